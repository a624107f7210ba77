/*
 * A reusable record for one queued draw command. It holds a TYPE_ code, vertex, texture-coordinate
 * and color buffers, a texture name, eight float parameters addressed by the FD_ constants, FLAG_
 * bits kept in an SLBit, a priority and a count. init resets the fields (but not fd) to TYPE_NONE
 * with a count of 4. CreateArray fills an array with fresh instances so callers can reuse them.
 * set copies another record into this one.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

class SLStackObj {
	public static final int TYPE_LINE = 0;
	public static final int TYPE_FILL_RECT = 1;
	public static final int TYPE_RECT = 2;
	public static final int TYPE_POLYGON = 3;
	public static final int TYPE_STRING = 4;
	public static final int TYPE_IMAGE = 5;
	public static final int TYPE_CLIP = 6;
	public static final int TYPE_CLIP_CLEAR = 7;
	public static final int TYPE_MAG_FILTER_NEAREST = 8;
	public static final int TYPE_MAG_FILTER_LINEAR = 9;
	public static final int TYPE_MAX = 10;
	public static final int TYPE_NONE = -1;
	public int type;
	public FloatBuffer vtx;
	public FloatBuffer uv;
	public ByteBuffer color;
	public int texName;
	/**
	 * Indexed by the FD_ constants (offset, translation, scale, Z rotation, line width); FD_MAX is
	 * its length.
	 */
	public float fd[] = new float[8];
	public static final int FD_OFS_X = 0;
	public static final int FD_OFS_Y = 1;
	public static final int FD_TRANS_X = 2;
	public static final int FD_TRANS_Y = 3;
	public static final int FD_SCALE_X = 4;
	public static final int FD_SCALE_Y = 5;
	public static final int FD_ROTATE_Z = 6;
	public static final int FD_LINE_W = 7;
	public static final int FD_NONE = -1;
	public static final int FD_MAX = 8;
	public SLBit flag = new SLBit();
	public static final int FLAG_BLEND_ADD = 1<<0;
	public static final int FLAG_BLEND_SUB = 1<<1;
	public static final int FLAG_BLEND_NONE = 1<<2;
	public static final int FLAG_DEPTH_TEST_NONE = 1<<4;
	public static final int FLAG_ALPHA_TEST_NONE = 1<<5;
	public short pri;
	public short cnt;
	public byte alphaTest;
	public void init() {
		type = TYPE_NONE;
		vtx = null;
		uv = null;
		color = null;
		texName = 0;
		// The count defaults to 4, the value used unless a command sets its own.
		cnt = 4;
		pri = 0;
		alphaTest = 0;
		flag.clear();
	}
	public static SLStackObj[] CreateArray(int num) {SLStackObj[] obj = new SLStackObj[num];for (int i=0; i<num; i++)obj[i] = new SLStackObj();return obj;}
	public SLStackObj() {init();}
	public void set(SLStackObj obj) {
		this.type = obj.type;
		// The buffers are shared by reference, so both records point at the same vertex, uv and
		// color data.
		this.vtx = obj.vtx;
		this.uv = obj.uv;
		this.color = obj.color;
		// fd is copied element by element into this object's own array, so later edits to either
		// record's parameters stay separate.
		System.arraycopy(obj.fd, 0, this.fd, 0, FD_MAX);
		this.cnt = obj.cnt;
		this.pri = obj.pri;
		this.alphaTest = obj.alphaTest;
		this.texName = obj.texName;
		this.flag.set(obj.flag.get());
	}
}
