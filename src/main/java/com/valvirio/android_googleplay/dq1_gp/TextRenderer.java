/*
 * One static TextPaint holds the current text style. drawText sends its size and packed colour to
 * RenderHelper and offsets the position by the canvas's current translation. setSize changes
 * stroke width, and setStroke changes text size.
 */
package com.valvirio.android_googleplay.dq1_gp;

class TextRenderer {

	static public TextPaint textStyle = new com.valvirio.android_googleplay.dq1_gp.TextPaint();

	public static void resetStyle() {
		textStyle.clearText().setAntiAlias(true);
		setColor(0, 0, 0);
		setSize(1f);
	}

	public static void setColor(int r, int g, int b) {
		textStyle.setColorRgb(r, g, b);
	}

	public static void setSize(float size) {
		textStyle.setStrokeWidth(size);
	}

	public static void drawText(GameCanvas canvas, String text, float x, float y) {
		// Captured first so the translation added below matches the canvas's present matrix.
		canvas.captureMatrix();
		RenderHelper.setTextSize(textStyle.getTextSize());
		RenderHelper.setTextMode(textStyle.init().packed);
		RenderHelper.drawText(text, x+canvas.getTranslateX(), y+canvas.getTranslateY());
	}

	public static void setStroke(float size) {
		textStyle.setTextSize(size);
	}

}
