/*
 * One position record holding a point, a trail point and a frame number; the copy constructor
 * copies all five fields.
 */
package com.valvirio.android_googleplay.dq1_gp;

class PositionSnapshot implements Cloneable
{
    public float posX;
    public float posY;
    public float trailX;
    public float trailY;
    public int frame;

    public PositionSnapshot()
    {
    }

    public PositionSnapshot(PositionSnapshot other)
    {
        posX = other.posX;
        posY = other.posY;
        trailX = other.trailX;
        trailY = other.trailY;
        frame = other.frame;
    }
}
