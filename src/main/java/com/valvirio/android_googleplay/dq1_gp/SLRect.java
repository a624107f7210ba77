/*
 * Holds four floats, and CreateArray builds arrays whose every slot is a fresh rectangle, never
 * null.
 */
package com.valvirio.android_googleplay.dq1_gp;

/*
    Float rectangle
 */
class SLRect {
	float x;
	float y;
	float w;
	float h;

    public static SLRect[]
    CreateArray(int tableSize) {
        SLRect[] retval = new SLRect[tableSize];
        
        for(int i = 0; i < tableSize; i++) {
            retval[i] = new SLRect();
        }
        
        return retval;
    }
	
	SLRect() {
		set(0, 0, 0, 0);
	}
	
	SLRect(float left, float top, float right, float bottom) {
		set(left, top, right, bottom);
	}
	
	void
	set(float left, float top, float right, float bottom) {
		// Values are stored unchanged; no width or height is computed from the right and bottom
		// arguments.
		this.x = left;
		this.y = top;
		this.w = right;
		this.h = bottom;
	}
}
