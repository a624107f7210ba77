/*
 * Holds per-sprite drawing values (position, scale, rotation, origin, depth, flags and colour),
 * kept in tables built by createArray and reused through reset.
 */
package com.valvirio.android_googleplay.dq1_gp;

class SpriteData {
    public float posX;
    public float posY;
    public float scaleX;
    public float scaleY;
    public float rotation;
    public float originX;
    public float originY;
    public float depth;
    public short flags;
    public RgbaColor color;
    
    public static SpriteData[]
    createArray(int size) {
        SpriteData retval[] = new SpriteData[size];
        
        for(int i = 0; i < size; i++) {
            retval[i] = new SpriteData();
        }
        
        return retval;
    }
    
    public
    SpriteData() {
        color = new RgbaColor();
        
        reset();
    }
    
    public void
    reset() {
        // Scale is zeroed along with position, so a reset sprite has no size until scale is set;
        // the colour goes back to 0xff in all four channels.
        depth = 0.0f;
        posX = posY = 0.0f;
        scaleX = scaleY = 0.0f;
        rotation = 0.0f;
        originX = originY = 0.0f;
        depth = 0.0f;
        flags = 0;
        color.setPacked(RgbaColor.pack(0xff, 0xff, 0xff, 0xff));
    }
}
