/*
 * Plain mutable rectangle given by its four edges.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class FloatRect {
	public float	left;
	public float	top;
	public float	right;
	public float	bottom;
}
