/*
 * A colour as four channels of 0 to 255 plus a packed int with red in the top byte and alpha in
 * the lowest, so RGBA rather than Android's ARGB.
 */
package com.valvirio.android_googleplay.dq1_gp;

class RgbaColor {
	static public RgbaColor[] createArray(int count) {
		RgbaColor[] array = new RgbaColor[count];
		for (int i = 0; i < array.length; i++) {
			array[i] = new RgbaColor();
		}
		return array;
	}
	
	static public int pack(int red, int green, int blue) {
		// pack(255, 128, 0) gives 0xFF8000FF, with alpha forced to 255.
		return (red & 0xff) << 24 | (green & 0xff) << 16 | (blue & 0xff) << 8 | 0xff;
	}

	static public int pack(int red, int green, int blue, int alpha) {
		return (red & 0xff) << 24 | (green & 0xff) << 16 | (blue & 0xff) << 8 | (alpha & 0xff);
	}

	public int red;
	public int green;
	public int blue;
	public int alpha;
	public int packed;

	public RgbaColor() {
		set(0, 0, 0);
	}

	public RgbaColor(int red, int green, int blue) {
		set(red, green, blue);
	}

	public RgbaColor(int red, int green, int blue, int alpha) {
		set(red, green, blue, alpha);
	}

	public void set(int red, int green, int blue) {
		set(red, green, blue, 255);
	}

	public void set(int red, int green, int blue, int alpha) {
		// Channels keep only their low 8 bits: 300 becomes 44 and -1 becomes 255.
		this.red = red & 0xff;
		this.green = green & 0xff;
		this.blue = blue & 0xff;
		this.alpha = alpha & 0xff;

		this.packed = pack(red, green, blue, alpha);
	}

	public void setPacked(int p) {
		// The shifts sign-extend, but each mask keeps just the wanted byte.
		this.red = (p >> 24) & 0xff;
		this.green = (p >> 16) & 0xff;
		this.blue = (p >> 8) & 0xff;
		this.alpha = p & 0xff;

		this.packed = p;
	}

	/**
	 * rgba must hold at least four floats; each channel maps to 0.0..1.0.
	 */
	public void toFloats(float[] rgba) {
		rgba[0] = this.red / 255.0f;
		rgba[1] = this.green / 255.0f;
		rgba[2] = this.blue / 255.0f;
		rgba[3] = this.alpha / 255.0f;
	}
}
