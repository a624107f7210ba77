/*
 * Stores one touch's pressed state, position and time, and can preallocate, reset or copy points
 * in place.
 */
package com.valvirio.android_googleplay.dq1_gp;

class TouchPoint
{
	public static TouchPoint []createArray( int count )
	{
		TouchPoint []r = new TouchPoint[ count ];
		for( int i = 0; i < count; ++i )
		{
			r[ i ] = new TouchPoint();
		}
		return r;
	}

	public TouchPoint()
	{
		reset();
	}
	
	public void reset()
	{
		pressed = false;
		position.set( 0, 0 );
		time = 0;
	}
	
	public void copyFrom( TouchPoint other )
	{
		pressed = other.pressed;
		// Writes into this point's own Vec2, so the field keeps its reference.
		position.set( other.position );
		time = other.time;
	}
	
	public boolean pressed;
	public Vec2 position = new Vec2();
	public long time;
}
