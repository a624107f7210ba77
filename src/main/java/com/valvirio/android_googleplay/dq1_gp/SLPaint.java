/*
 * Wraps an Android Paint together with an SLColor, a four-float copy of that color and an SLFont
 * built on the same Paint, and keeps them in step. Each color setter updates the SLColor,
 * refreshes the float copy and pushes the ARGB value into the Paint. setTextSize updates both the
 * Paint and the font.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.graphics.Paint;

class SLPaint extends SLObject {
    private Paint paint = new Paint();
    private SLColor color = new SLColor();
    private float[] rgba = new float[4];
    private SLFont font;
    
    public
    SLPaint() {
        // Antialiasing, a stroke width of 1 and fake bold text are set once here, and the rgba
        // copy starts from the default SLColor.
        paint.reset();
        paint.setAntiAlias(true);
        font = new SLFont(paint);
        paint.setStrokeWidth(1.0f);
        color.conv(rgba);
        get().setFakeBoldText(true);
    }
    
    public SLColor
    getColor() {
        return color;
    }
    
    public Paint
    get() {
        return paint;
    }
    
    public boolean
    setColor(int red, int green, int blue) {
        // Returns true only when the packed color differs from its value before the call, so
        // callers can skip work when the same color is set again.
        int temp = color.color;
        color.set(red, green, blue);
        color.conv(rgba);
        paint.setARGB(color.a, color.r, color.g, color.b);

        return temp != color.color;
    }

    public boolean
    setColor(int red, int green, int blue, int alpha) {
        int temp = color.color;
        color.set(red, green, blue, alpha);
        color.conv(rgba);
        paint.setARGB(color.a, color.r, color.g, color.b);

        return temp != color.color;
    }

    public boolean
    setColor(int packedColor) {
        int temp = color.color;
        color.set(packedColor);       
        color.conv(rgba);
        paint.setARGB(color.a, color.r, color.g, color.b);

        return temp != color.color;
    }

    public void
    setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public float
    getStrokeWidth() {
        return paint.getStrokeWidth();
    }

    public SLFont
    getFont() {
        return font;
    }

    public SLFont
    getUIFont() {
        return font.getFont();
    }

    public float
    getFontOffset() {
        return font.getOffset();
    }

    public void
    setTextSize(float size) {
        paint.setTextSize(size);
        font.setSize(size);
    }

    public float
    getTextSize() {
        return paint.getTextSize();
    }
}
