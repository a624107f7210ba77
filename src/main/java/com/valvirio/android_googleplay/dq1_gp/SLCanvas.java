/*
 * Wraps an Android Canvas so that callers give rectangles as origin plus width and height, give
 * text y as the top of the glyphs instead of the baseline, and can copy part of a bitmap. It also
 * caches the canvas matrix, and getX and getY read the translation back after updateValue.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

class SLCanvas extends Canvas {
	private static final String TAG = "SLib/SLCanvas";
	
	public SLCanvas() {
	}
	
	public SLCanvas(Bitmap bmp) {
		super(bmp);
	}
	
	public void setContext(Bitmap bmp) {
		setBitmap(bmp);
	}
	
	/**
	 * This has the same four-float signature as Canvas.clipRect, so it overrides it, and every
	 * four-float call on this canvas reads the last two values as a size: (10, 20, 30, 40) clips
	 * to right 40 and bottom 60.
	 */
	public boolean clipRect(float x, float y, float w, float h) {
		return super.clipRect(x, y, x+w, y+h);
	}
	
	/**
	 * Builds four strips around the rectangle that reach x 320 and y 480. Their union is that area
	 * minus the rectangle, so later drawing is limited to outside it.
	 */
	public void clipRectEx(float x, float y, float w, float h) {
		Path path = new Path();
		
		path.moveTo(0, 0);
		path.lineTo(x, 0);
		path.lineTo(x, y+h);
		path.lineTo(0, y+h);
		
		path.moveTo(x, 0);
		path.lineTo(x, y);
		path.lineTo(320, y);
		path.lineTo(320, 0);
		
		path.moveTo(x+w, y);
		path.lineTo(320, y);
		path.lineTo(320, 480);
		path.lineTo(x+w, 480);
		
		path.moveTo(0, y+h);
		path.lineTo(x+w, y+h);
		path.lineTo(x+w, 480);
		path.lineTo(0, 480);
		
		super.clipPath(path);
	}

	public void clipRectEx(SLVec2[] line, int size) {
		Path path = new Path();
		path.moveTo(line[0].x, line[0].y);
		for(int i = 1; i < size; i++) {
			path.lineTo(line[i].x, line[i].y);
		}
		super.clipPath(path);
	}

	public void clear() {
		drawColor(0, PorterDuff.Mode.CLEAR);
	}
	
	/**
	 * Calls super.clipRect directly because the override would read x+w and y+h as a size, and
	 * save and restore keep the clip change local.
	 */
	public void clear(int x, int y, int w, int h) {
		save();
		super.clipRect(x, y, x+w, y+h);
		drawColor(0, PorterDuff.Mode.CLEAR);
		restore();
	}
	
	public void drawFillRect(float left, float top, float right, float bottom, Paint paint) {
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		super.drawRect(left, top, right, bottom, paint);
	}

	public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		float ofs = -paint.getFontMetrics().ascent;
		super.drawText(text, index, count, x, y+ofs, paint);
	}
	
	/**
	 * Sets left alignment and fill style on the caller's paint, and these stay set afterwards;
	 * adding minus the ascent moves the baseline down so that y is the top of the text.
	 */
	public void drawText(String text, float x, float y, Paint paint) {
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		float ofs = -paint.getFontMetrics().ascent;
		super.drawText(text, x, y+ofs, paint);
	}
	
	public void drawTextEx(String text, float x, float y, Paint paint, float ofs) {
		float w = paint.getTextSize()+ofs;
		for(int i = 0; i < text.length(); i++) {
			String s = text.substring(i, i+1);
			float wid = paint.measureText(s);
			float adj = (w-wid)/2;			
			drawText(s, x, y, paint);
			x += w;
		}
	}
	
	public void drawImage(Bitmap img, Paint paint) {
		super.drawBitmap(img, 0, 0, paint);
	}
	
	public void drawImage(Bitmap img, int alpha, Paint paint) {
		Paint p = (paint != null) ? new Paint(paint) : new Paint();
		p.setAlpha(alpha);
		super.drawBitmap(img, 0, 0, p);
	}

	public void drawImage(Bitmap img, float x, float y, Paint paint) {
		super.drawBitmap(img, x, y, paint);
	}
	
	/**
	 * Clips to the w by h box at (x, y), then shifts so that the source point (cx, cy) lands on
	 * (x, y); cx 32 draws the bitmap's column 32 at x.
	 */
	public void drawImage(Bitmap img, float x, float y, float cx, float cy, float w, float h, Paint paint) {
		save();
		clipRect(x, y, w, h);
		translate(x-cx, y-cy);
		super.drawBitmap(img, 0, 0, paint);
		restore();
	}

	private float mValue[] = new float[9];

	public void updateValue() {
		getMatrix().getValues(mValue);
	}

	public float getX() {
		return mValue[Matrix.MTRANS_X];
	}

	public float getY() {
		return mValue[Matrix.MTRANS_Y];
	}
}
