package com.valvirio.android_googleplay.dq1_gp;

/**
 * A mutable 2D vector. add and sub change it in place and return this for chaining.
 */
class SLVec2
{
	public static SLVec2 []CreateArray( int count )
	{
		SLVec2 []r = new SLVec2[ count ];
		for( int i = 0; i < count; ++i )
		{
			r[ i ] = new SLVec2();
		}
		return r;
	}

	SLVec2(){}
	SLVec2( float x, float y )
	{
		set( x, y );
	}

	SLVec2( SLVec2 other )
	{
		set( other );
	}

	void set( float x, float y )
	{
		this.x = x;
		this.y = y;
	}

	void set( SLVec2 other )
	{
		set( other.x, other.y );
	}

	SLVec2 add( SLVec2 other )
	{
		set( x + other.x, y + other.y );
		return this;
	}

	SLVec2 sub( SLVec2 other )
	{
		set( x - other.x, y - other.y );
		return this;
	}

	float x = 0;
	float y = 0;
}
