package com.valvirio.android_googleplay.dq1_gp;

/**
 * A short-based position and size pair; values go through ShortPoint and ShortVec.
 */
class Placement {
	public ShortPoint position = new ShortPoint(0, 0);
	public ShortVec size = new ShortVec(0, 0);

	public Placement() {
	}

	public Placement(int x, int y, int width, int height) {
		set(x, y, width, height);
	}

	public void set(int x, int y, int width, int height) {
		position.set(x, y);
		size.set(width, height);
	}
}
