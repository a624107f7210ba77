/*
 * Holds a color both as separate 0–255 channels and as one int packed red, green, blue, alpha from
 * the high byte to the low byte. It can copy the channels into float or byte arrays.
 */
package com.valvirio.android_googleplay.dq1_gp;

class SLColor {
	
	static public final int COLOR_RED = 0xff0000ff;
	static public final int COLOR_GREEN = 0x00ff00ff;
	static public final int COLOR_BLUE = 0x0000ffff;
	static public final int COLOR_WHITE = 0xffffffff;
	static public final int COLOR_BLACK = 0x000000ff;

	static public SLColor[] CreateArray(int size) {
		SLColor[] obj = new SLColor[size];
		for(int i = 0; i < obj.length; i++) {
			obj[i] = new SLColor();
		}
		return obj;
	}
	
	public int r;
	public int g;
	public int b;
	public int a;
	public int color;
	
	/**
	 * Alpha is fixed at 255, so RGB(255, 128, 0) gives 0xff8000ff.
	 */
	static public int RGB(int r, int g, int b) {
		return ((r&0xFF)<<24) | ((g&0xFF)<<16) | ((b&0xFF)<<8) | 0xff;
	}
	
	static public int RGBA(int r, int g, int b, int a) {
		return ((r&0xFF)<<24) | ((g&0xFF)<<16) | ((b&0xFF)<<8) | (a&0xFF);
	}
	
	public SLColor() {
		set(0, 0, 0);
	}
	
	public SLColor(int r, int g, int b) {
		set(r, g, b);
	}
	
	public SLColor(int r, int g, int b, int a) {
		set(r, g, b, a);
	}

	public SLColor(int color) {
		set(color);
	}
	
	public void set(int r, int g, int b) {
		set(r, g, b, 255);
	}
	
	public void set(int r, int g, int b, int a) {
		this.r = r&0xFF;
		this.g = g&0xFF;
		this.b = b&0xFF;
		this.a = a&0xFF;
		this.color = RGBA(r, g, b, a);
	}
	
	/**
	 * Unpacks the same layout that RGBA packs, and keeps the int as given.
	 */
	public void set(int color) {
		this.r = (color>>24)&0xFF;
		this.g = (color>>16)&0xFF;
		this.b = (color>>8)&0xFF;
		this.a = (color>>0)&0xFF;
		this.color = color;
	}
	
	/**
	 * Scales each channel to the range 0.0–1.0, so 255 becomes 1.0 and 51 becomes 0.2; buf needs
	 * at least four entries.
	 */
	public void conv(float[] buf) {
		buf[0] = (float)r/255.0f;
		buf[1] = (float)g/255.0f;
		buf[2] = (float)b/255.0f;
		buf[3] = (float)a/255.0f;
	}

	public void conv(byte[] buf) {
		buf[0] = (byte)(r&0xFF);
		buf[1] = (byte)(g&0xFF);
		buf[2] = (byte)(b&0xFF);
		buf[3] = (byte)(a&0xFF);
	}
}
