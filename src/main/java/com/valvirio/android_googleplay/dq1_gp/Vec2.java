package com.valvirio.android_googleplay.dq1_gp;

/**
 * A mutable 2D vector. add and subtract change it in place and return this for chaining.
 */
class Vec2
{
	public static Vec2 []createArray( int count )
	{
		Vec2 []r = new Vec2[ count ];
		for( int i = 0; i < count; ++i )
		{
			r[ i ] = new Vec2();
		}
		return r;
	}

	Vec2(){}
	Vec2( float x, float y )
	{
		set( x, y );
	}

	Vec2( Vec2 other )
	{
		set( other );
	}

	void set( float x, float y )
	{
		this.x = x;
		this.y = y;
	}

	void set( Vec2 other )
	{
		set( other.x, other.y );
	}

	Vec2 add( Vec2 other )
	{
		set( x + other.x, y + other.y );
		return this;
	}

	Vec2 subtract( Vec2 other )
	{
		set( x - other.x, y - other.y );
		return this;
	}

	float x = 0;
	float y = 0;
}
