package com.valvirio.android_googleplay.dq1_gp;

import android.graphics.Paint;

class TextPaint extends Disposable {
    private Paint paint = new Paint();
    /**
     * rgba mirrors color as floats and paint mirrors it as ARGB; every setter below updates all
     * three.
     */
    private RgbaColor color = new RgbaColor();
    private float[] rgba = new float[4];
    private TextMeasure font;
    
    public
    TextPaint() {
        paint.reset();
        paint.setAntiAlias(true);
        // The measure is built on the same Paint, after reset and anti-alias, before stroke width
        // and bold are set.
        font = new TextMeasure(paint);
        paint.setStrokeWidth(1.0f);
        color.toFloats(rgba);
        getPaint().setFakeBoldText(true);
    }
    
    public RgbaColor
    getColor() {
        return color;
    }
    
    public Paint
    getPaint() {
        return paint;
    }
    
    /**
     * Returns true only when the packed color changed, so callers can skip redundant work.
     */
    public boolean
    setColorRgb(int red, int green, int blue) {
        int temp = color.packed;
        color.setRgb(red, green, blue);
        color.toFloats(rgba);
        paint.setARGB(color.alpha, color.red, color.green, color.blue);

        return temp != color.packed;
    }

    public boolean
    setColorArgb(int alpha, int red, int green, int blue) {
        int temp = color.packed;
        color.setArgb(alpha, red, green, blue);
        color.toFloats(rgba);
        paint.setARGB(color.alpha, color.red, color.green, color.blue);

        return temp != color.packed;
    }

    public boolean
    setColor(int packedColor) {
        int temp = color.packed;
        color.setPacked(packedColor);       
        color.toFloats(rgba);
        paint.setARGB(color.alpha, color.red, color.green, color.blue);

        return temp != color.packed;
    }

    public void
    setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public TextMeasure
    getFont() {
        return font;
    }

    public TextMeasure
    copyFont() {
        return font.getSelf();
    }

    public float
    getFontSize() {
        return font.getBaselineOffset();
    }

    /**
     * Sets the size on both the Paint and the measure so the two stay in step.
     */
    public void
    setTextSize(float size) {
        paint.setTextSize(size);
        font.setTextSize(size);
    }

    public float
    getTextSize() {
        return paint.getTextSize();
    }
}
