/*
 * Canvas whose clipRect takes a width and height, whose drawText takes the top of the text, and
 * whose current translation can be captured for drawing done outside the canvas.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;

class GameCanvas extends Canvas {
	private float[] matrixValues = new float[9];

	public GameCanvas() {
		super();
	}

	public GameCanvas(Bitmap bitmap) {
		super(bitmap);
	}
	
	@Override
	public boolean clipRect(float left, float top, float width, float height) {
		// clipRect(10, 20, 30, 40) clips to x 10..40 and y 20..60.
		return super.clipRect(left, top, left+width, top+height);
	}
	
	public void clearCanvas() {
		// Colour 0 in CLEAR mode sets every pixel to transparent.
		this.drawColor(0, PorterDuff.Mode.CLEAR);
	}

	@Override
	public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
		// The passed Paint is changed and keeps this alignment and style afterwards.
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		// y is the top of the text, not the baseline
		y -= paint.getFontMetrics().ascent;

		super.drawText(text, index, count, x, y, paint);
	}

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		// y is the top of the text, not the baseline
		y -= paint.getFontMetrics().ascent;

		super.drawText(text, x, y, paint);
	}

	public void captureMatrix() {
		// getTranslateX/Y read this snapshot; until it is called they return zeros.
		getMatrix().getValues(matrixValues);
	}

	public float getTranslateX() {
		return matrixValues[Matrix.MTRANS_X];
	}

	public float getTranslateY() {
		return matrixValues[Matrix.MTRANS_Y];
	}
}
