package com.valvirio.android_googleplay.dq1_gp;

/**
 * A position and size pair; the position is an SLVec2, the size goes through SLSizeS (shorts).
 */
class SLCutPos {
	public SLVec2 pos = new SLVec2(0, 0);
	public SLSizeS size = new SLSizeS(0, 0);

	public SLCutPos() {
	}

	public SLCutPos(int x, int y, int width, int height) {
		set(x, y, width, height);
	}

	public void set(int x, int y, int width, int height) {
		pos.set(x, y);
		size.set(width, height);
	}
}
