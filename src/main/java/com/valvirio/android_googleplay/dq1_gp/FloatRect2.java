package com.valvirio.android_googleplay.dq1_gp;

/*
    Float rectangle
 */
class FloatRect2 {
	float left;
	float top;
	float right;
	float bottom;

    /**
     * Every slot is filled with a zero rectangle, so no element is null.
     */
    public static FloatRect2[]
    createArray(int tableSize) {
        FloatRect2[] retval = new FloatRect2[tableSize];
        
        for(int i = 0; i < tableSize; i++) {
            retval[i] = new FloatRect2();
        }
        
        return retval;
    }
	
	FloatRect2() {
		set(0, 0, 0, 0);
	}
	
	FloatRect2(float left, float top, float right, float bottom) {
		set(left, top, right, bottom);
	}
	
	void
	set(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
