/*
 * Stores a pair of 16-bit values; set keeps only the low 16 bits of each int, e.g. 65537 becomes
 * 1.
 */
package com.valvirio.android_googleplay.dq1_gp;

/*
    Two shorts/int16s...
 */
class ShortVec {
    public short x;
    public short y;
    
    public ShortVec() {
        x = 0;
        y = 0;
    }

    public
    ShortVec(int x, int y) {
        set(x, y);
    }

    public void
    set(int x, int y) {
        this.x = (short)x;
        this.y = (short)y;
    }
}
