/*
 * The static part interns strings in a growing table that is searched linearly. Instances wrap a
 * Paint, shared and static unless one is given, and derive text and line heights from its font
 * metrics. getIndex gives an instance's own interned index after setText2, otherwise the index of
 * the last static text.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Arrays;

/**
 * The static part interns strings in a table of initially 256; the instance part measures text with a
 * Paint.
 */
class TextMeasure extends Disposable {
	/**
	 * Count of used entries in textCache; entries past it are ignored.
	 */
	static private int cachedCount;
	static private int lastIndex;
	static private Paint defaultPaint = new Paint();
	static private String lastText = "";
	static private float defaultSize = 14.0f;
	static private String[] textCache = new String[256];
	private boolean applyTextSize = true;

	/**
	 * Old array entries are not cleared, only overwritten later. The empty string lands at index
	 * 0.
	 */
	static public void init() {
		defaultSize = 14.0f;
		cachedCount = 0;
		lastIndex = -1;
		setStaticText("");
	}

	static public void setStaticText(String text) {
		lastIndex = getOrAddIndex(text);
		lastText = new String(text);
	}

	static public int indexOf(String text) {
		for (int i = 0; i < cachedCount; i++) {
			if (text.equals(textCache[i]))
				return i;
		}
		return -1;
	}

	/**
	 * The table grows when full, so further distinct strings are still added.
	 */
	static private int getOrAddIndex(String text) {
		int i = indexOf(text);
		if (i == -1) {
			i = cachedCount;
			if (i == textCache.length)
				textCache = Arrays.copyOf(textCache, textCache.length * 2);
			textCache[i] = new String(text);
			cachedCount++;
		}
		return i;
	}

	// Public fields:
	public float lineHeight;
	public float textSize;
	private float baselineOffset; // returned as a negative number
	private Paint paint;
	private int index = -1;
	private String text2 = null;
	private TextMeasure self;

	/**
	 * Uses the shared static Paint, so setTextSize here changes typeface, stroke and size for
	 * every instance built without a Paint.
	 */
	public TextMeasure() {
		paint = defaultPaint;
		index = -1;
		text2 = null;
		setTextSize(14.0f);
		baselineOffset = 0;
		self = this;
	}

	public void setTextSize(float size) {
		textSize = size;
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		paint.setStrokeWidth(0.125f);

		if (applyTextSize)
			paint.setTextSize(size);
		// top is negative and bottom positive, so the difference is the full glyph height;
		// lineHeight adds the font's leading.
		textHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
		lineHeight = textHeight + paint.getFontMetrics().leading;
	}

	public float clearText() {
		return this.textSize;
	}

	public TextMeasure getSelf() {
		return this.self;
	}

	public float getBaselineOffset() {
		return -baselineOffset;
	}

	public float getTextHeight() {
		return this.textHeight;
	}

	public TextMeasure(float size) {
		this.paint = defaultPaint;
		index = -1;
		text2 = null;
		baselineOffset = 0;
		setTextSize(size);
		self = this;
	}

	/**
	 * setTextSize runs before applyTextSize is cleared, so the given paint gets size 14 here and
	 * later calls leave its size alone.
	 */
	public TextMeasure(Paint paint) {
		this.paint = paint;
		index = -1;
		text2 = null;
		setTextSize(14.0f);
		baselineOffset = 0;
		self = this;
		applyTextSize = false;
	}

	public final Paint getPaint() {
		return this.paint;
	}

	public boolean setText2(String text) {
		index = getOrAddIndex(text);
		text2 = new String(text);
		return true;
	}

	/**
	 * Falls back to the last static text's index until setText2 is called.
	 */
	public int getIndex() {
		if (text2 == null) {
			return lastIndex;
		} else {
			return index;
		}
	}

	private float textHeight;
}
