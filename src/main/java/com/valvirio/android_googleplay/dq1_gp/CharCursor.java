/*
 * Pairs a char array with an index into it; both are public and can be changed.
 */
package com.valvirio.android_googleplay.dq1_gp;

class CharCursor
{
    public char[] chars;
    public int position;

    public CharCursor(char[] chars, int position)
    {
        this.chars = chars;
        this.position = position;
    }
}
