/*
 * Stores a point as two 16-bit values; set casts ints down to their low 16 bits, so 40000 becomes
 * -25536.
 */
package com.valvirio.android_googleplay.dq1_gp;

/*
    Two shorts/int16s...
 */
class ShortPoint {
    public short x;
    public short y;
    
    public ShortPoint() {
        x = 0;
        y = 0;
    }

    public
    ShortPoint(int x, int y) {
        set(x, y);
    }

    public void
    set(int left, int top) {
        x = (short)left;
        y = (short)top;
    }
}
