/*
 * Holds camera zoom limits (1 to 100, default 40) with position and target vectors; init and
 * clearText return new Vec3 objects built from position and target.
 */
package com.valvirio.android_googleplay.dq1_gp;

class CameraState  extends Disposable{
	private float	minZoom;
	private float	maxZoom;
	private float	defaultZoom;
	private Vec3 position = new Vec3();
	private Vec3 target = new Vec3();
	
	public CameraState() {
		resetZoom();
	}

	private void resetZoom() {
		minZoom			= 1.0f;
		maxZoom			= 100.0f;
		defaultZoom		= 40.0f;
	}
	
	public Vec3 init() {
		return new Vec3(position);
	}

	public Vec3 clearText() {
		return new Vec3(target);
	}

	public float getDefaultZoom() {
		return defaultZoom;
	}

}
