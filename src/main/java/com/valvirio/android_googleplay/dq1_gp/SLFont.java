/*
 * Wraps an Android Paint with a point size, a line height and a font name, and keeps a static list
 * that gives each distinct font name a stable index. Every constructor except the Paint one leaves
 * the instance on one static Paint, so setSize on any of them changes the text size that every
 * such font measures with. A font given its own Paint keeps that Paint's text size untouched.
 * Initialize resets the name list and registers the empty name as the default.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Arrays;

class SLFont extends SLObject {
	
	// 定数
	private static final String TAG = "SLib/SLFont";
	static final float DEFAULT_FONT_SIZE = 14.0f;					// フォント初期サイズ
	
	// 変数
	private static Paint gPaint = new Paint();										// 共通ペイントオブジェクト
	private static String gDefaultFontName = "";									// デフォルトフォント名
	private static float gDefaultFontSize = DEFAULT_FONT_SIZE;						// デフォルトフォントサイズ
	/**
	 * Starts with 256 entries and doubles when full.
	 */
	private static String[] gNameList = new String[256];							// 名前リスト
	/**
	 * Index of the default name in gNameList; getFontIndex returns it for any font whose name was
	 * never set.
	 */
	private static int gDefaultFontIdx;												// デフォルトのフォント
	/**
	 * Number of used slots in gNameList; only slots below it are searched, so Initialize
	 * effectively empties the list without clearing the array.
	 */
	private static int gNameListCnt;												// フォントのカウンタ

	// 変数
	private Paint mPaint = gPaint;													// ペイントオブジェクト
    private float mHeight;															// フォントの高さ
	private float mLeading;															// リーディング
	private SLFont mpFont;															// フォントオブジェクト
    private int	mFontIdx = -1;														// フォントの設定
    private String mFontName = null;                                                // フォントの設定
    private boolean mIsShare = true;                                                // 共有フォントリソースか否か

	
	public float pointSize;															// ポイント
	public float lineHeight;														// 行の高さ

	
	public SLFont() {
		setSize(DEFAULT_FONT_SIZE);
		mLeading = 0.0f;
		mpFont = this;
	}

	public SLFont(float size) {
        setSize(size);
        mLeading = 0.0f;
        mpFont = this;
	}
	
	public SLFont(Paint p) {
		mPaint = p;
        setSize(DEFAULT_FONT_SIZE);
        mLeading = 0.0f;
        mpFont = this;
        mIsShare = false;
    }
	
	public SLFont(String fontName) {
		setSize(gDefaultFontSize);
		setFontName(fontName);
		mLeading = 0.0f;
		mpFont = this;		
	}
	
	public SLFont(String fontName, float size) {
		setFontName(fontName);
		mLeading = 0.0f;
		setSize(size);
		mpFont = this;		
	}
	
	
	static public void Initialize() {
		gDefaultFontSize = DEFAULT_FONT_SIZE;
		
		gNameListCnt = 0;
		gDefaultFontIdx = -1;
		SLFont.SetDefaultFontName("");
	}

	// デフォルトフォント名の取得
	static public String GetDefaultFontName() { return (new String(gDefaultFontName)); }
	
	// デフォルトフォントサイズの取得
	static public float GetDefaultFontSize() { return gDefaultFontSize; }

	//  デフォルトフォント名の設定
	static public void SetDefaultFontName(String name) { gDefaultFontIdx = SetNameList(name); gDefaultFontName = new String(name); }
	
	// デフォルトフォントサイズの設定
	static public void SetDefaultFontSize(float size) { gDefaultFontSize = size; }

	//  指定された名前に対応する 0 ～ 255  の数値を取得
	static public int GetNameIndex(String name) {
		int idx = -1;

		// Linear search of the registered slots; returns -1 when the name is absent, which tells
		// SetNameList to append it.
		for (int i = 0; i < gNameListCnt; i++)
			if (name.equals(gNameList[i])) {
				idx = i;
				break;
			}

		return idx;
	}
	
	/****************************************************
	 
		指定されたフォント名をリストに登録
		指定されたフォント名に対応する 0 ～ 255  の数値を取得
	
	 ****************************************************/
	static private int SetNameList(String name) {
		int idx = GetNameIndex(name);

		if (idx == -1) {
			idx = gNameListCnt;
			// Grows when full: the 257th distinct name copies the array to 512 slots before being
			// stored at index 256.
			if (idx == gNameList.length)
				gNameList = Arrays.copyOf(gNameList, gNameList.length * 2);
			gNameList[idx] = new String(name);
			gNameListCnt++;
		}

		return idx;
	}
	


    // フォントサイズの設定
	public void setSize(float size) {
        pointSize = size;
        // Each call also resets the typeface to bold and the stroke width, including on a
        // caller-supplied Paint.
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);  // ボールド
        mPaint.setStrokeWidth(0.125f);              // 文字の縁取り
        // A Paint passed to the constructor keeps its own text size, so pointSize can differ from
        // what that Paint measures.
        if(mIsShare) {
            mPaint.setTextSize(size);
        }

        // Height spans from the top to the bottom of the current font metrics; lineHeight adds the
        // metrics' leading on top of that.
        mHeight = mPaint.getFontMetrics().bottom - mPaint.getFontMetrics().top;
        lineHeight = mHeight + mPaint.getFontMetrics().leading;
    }
	
	// フォントサイズの取得
    public float getSize() { return pointSize; }
	
	// フォント参照の取得
	public SLFont getFont() { return mpFont; }

	// リーディングの取得
	public float getOffset() { return -mLeading; }
	
	// フォントの高さを取得
	public float getHeight() { return mHeight; }
	
	// ペイントオブジェクトの取得
	public final Paint paint() { return mPaint; }

    // フォント名の取得
    public String getFontName()
    {
        // An instance with no name set falls back to the default, so changing the default later
        // changes what it reports.
        return mFontName == null ? (new String(gDefaultFontName)) : (new String(mFontName));
    }

    // フォント名の設定（未設定はデフォルトのフォント）
    public boolean setFontName(String name)
    {
        // A name already in the list reuses its index, so naming many fonts the same adds one
        // entry.
        mFontIdx = SetNameList(name);
        mFontName = new String(name);
        return true;
    }

    // フォント番号の取得
    public int getFontIndex() { return mFontName == null ? gDefaultFontIdx : mFontIdx; }
	
}
