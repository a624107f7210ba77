/*
 * Draws lines, filled rectangles, text and images by passing them to SLRender3D, shifting each
 * position by the canvas's current translation. Color, line width and text size live in one shared
 * static paint, so a setting made by one call stays in force for every later call until it is
 * changed.
 */
package com.valvirio.android_googleplay.dq1_gp;

class SLDraw {
	private static final String TAG = "SLib/SLDraw";
	
	public static SLPaint mPaint = new SLPaint();
	
	/**
	 * Must run before any drawing so that the paint starts antialiased, black and one unit wide.
	 */
	public static void Initialize() {
		mPaint.get().setAntiAlias(true);
		SetColor(0, 0, 0);
		SetLineWidth(1);
	}
	
	public static void SetColor(int r, int g, int b) {
		mPaint.setColor(r, g, b);
	}

	public static void SetColor(int color) {
		mPaint.setColor(color);
	}
	
	public static void SetLineWidth(float width) {
		mPaint.setStrokeWidth(width);
	}
	
	public static void DrawLine(SLCanvas canvas, float x1, float y1, float x2, float y2) {
		// The matrix is read fresh on every draw so that translations applied since the last call
		// are included. Only the translation is passed on, so scale or rotation on the canvas does
		// not reach the renderer.
		canvas.updateValue();
		float xx = canvas.getX();
		float yy = canvas.getY();
		SLRender3D.SetLineWidth(mPaint.getStrokeWidth());
		SLRender3D.SetColor(mPaint.getColor().color);
		SLRender3D.DrawLine(xx+x1, yy+y1, xx+x2, yy+y2);
	}

	/**
	 * Sets the shared color first, so that color stays in effect for later calls that give no
	 * color.
	 */
	public static void DrawLine(SLCanvas canvas, float x1, float y1, float x2, float y2, int color) {
		SetColor(color);
		DrawLine(canvas, x1, y1, x2, y2);
	}

	public static void DrawLineEx(SLCanvas canvas, float x1, float y1, float x2, float y2, float lineWidth) {
		SetLineWidth(lineWidth);
		DrawLine(canvas, x1, y1, x2, y2);
	}

	public static void DrawLineEx(SLCanvas canvas, float x1, float y1, float x2, float y2, int color, float lineWidth) {
		SetColor(color);
		DrawLineEx(canvas, x1, y1, x2, y2, lineWidth);
	}
	
	public static void DrawRect(SLCanvas canvas, float x, float y, float w, float h) {
		
	}
	
	public static void DrawRect(SLCanvas canvas, float x, float y, float w, float h, int color) {
		SetColor(color);
		DrawRect(canvas, x, y, w, h);
	}

	public static void DrawRectEx(SLCanvas canvas, float x, float y, float w, float h, float lineWidth) {
		SetLineWidth(lineWidth);
		DrawRect(canvas, x, y, w, h);
	}
	
	public static void DrawRectEx(SLCanvas canvas, float x, float y, float w, float h, int color, float lineWidth) {
		SetColor(color);
		DrawRectEx(canvas, x, y, w, h, lineWidth);
	}
	
	/**
	 * The width and height pass through unchanged and only the corner is shifted. The shared line
	 * width is not passed on by this method.
	 */
	public static void DrawFillRect(SLCanvas canvas, float x, float y, float w, float h) {
		canvas.updateValue();
		SLRender3D.SetColor(mPaint.getColor().color);
		SLRender3D.DrawFillRect(canvas.getX()+x, canvas.getY()+y, w ,h);
	}
	
	public static void DrawFillRect(SLCanvas canvas, float x, float y, float w, float h, int color) {
		SetColor(color);
		DrawFillRect(canvas, x, y, w, h);
	}

	public static void DrawFillRectEx(SLCanvas canvas, float x, float y, float w, float h, float lineWidth) {
		SetLineWidth(lineWidth);
		DrawFillRect(canvas, x, y, w, h);
	}

	public static void DrawFillRectEx(SLCanvas canvas, float x, float y, float w, float h, int color, float lineWidth) {
		SetColor(color);
		DrawFillRectEx(canvas, x, y, w, h, lineWidth);
	}

	public static void DrawText(SLCanvas canvas, String text, float x, float y) {
		canvas.updateValue();
		SLRender3D.SetTextSize(mPaint.getTextSize());
		SLRender3D.SetColor(mPaint.getColor().color);
		SLRender3D.DrawText(text, canvas.getX()+x, canvas.getY()+y);
	}
	
	public static void DrawText(SLCanvas canvas, String text, float x, float y, int color) {
		SetColor(color);
		DrawText(canvas, text, x, y);
	}
	
	public static void DrawImage(SLCanvas canvas, SLBitmap image, float x, float y) {
		canvas.updateValue();
		// Gives the renderer white instead of the shared paint color, and the paint color stays
		// unchanged for later calls.
		SLRender3D.SetColor(SLColor.COLOR_WHITE);
		SLRender3D.DrawImage(image, canvas.getX()+x, canvas.getY()+y);
	}
	
	public static void SetTextSize(float size) {
		mPaint.setTextSize(size);
	}
}
