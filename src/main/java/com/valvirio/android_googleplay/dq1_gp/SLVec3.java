/*
 * Mutable three-float vector, zero by default, set from components or copied from another vector.
 */
package com.valvirio.android_googleplay.dq1_gp;

class SLVec3
{
	SLVec3(){}

	SLVec3( SLVec3 other )
	{
		set( other );
	}

	void set( float x, float y, float z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	void set( SLVec3 other )
	{
		set( other.x, other.y, other.z );
	}

	float x = 0f;
	float y = 0f;
	float z = 0f;
}
