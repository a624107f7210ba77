/*
 * A view that shows multiline text. setText splits the string into lines and counts their
 * characters. calc can resize the view to fit the text, calcRedraw places each line by the
 * offset-type bits, and render draws up to mDrawCnt characters so text can be revealed gradually.
 * Setters turn on bits in the inherited mFlag only when a value actually changes.
 */
package com.valvirio.android_googleplay.dq1_gp;

/**************************************************
 * 文字列を表示するViewクラス<br>
 **************************************************/

class SLTextView extends SLView {
	/****************************************
	* デバッグログ用タグ<br>
	****************************************/
	private static final String TAG = "SLib/SLTextView";
	static final int TEXT_FLAG_DEFAULT = 1<<0;
	/**
	 * This has the same bit as TEXT_FLAG_DEFAULT, so the default set in init turns fit-to-text
	 * sizing on.
	 */
	static final int TEXT_FLAG_JUSTFIT_SIZE = 1<<0;
	static final int TEXT_FLAG_CHAR_OFS = 1<<4;

	/****************************************
	* インスタンス変数<br>
	****************************************/
	protected int mDrawCnt;			///< 描画するキャラ数
	protected int mStrLen;			///< 文字列の長さ（キャラ単位）
	protected float mDrawHeight;	///< 描画する全体の高さ
	protected float mDrawWidth;		///< 描画する全体の幅
	protected String mText;		///< メインの文字列（\nで改行分割する）
	protected float	mMargin;			///< 行間
	protected String[] mDrawText = new String[0];	///< 実際に描画する文字列
	protected SLVec2[] mDrawTextPos = new SLVec2[0];
	protected int mTextOffsetType;	///< テキストの表示開始から何オフセットするか
	protected SLPaint mTextPaint = new SLPaint();	///< フォントパラメータ
	protected float mCharOfs;
	private SLBit mLocalFlag = new SLBit();
	
	/****************************************
	* コンストラクタ<br>
	****************************************/
	public SLTextView() {
		init();
		setSize(320, 480);
	}
	
	public SLTextView(String text, int color) {
		init();
		setSize(320, 480);
		setText(text);
		setTextColor(color);
	}
	
	private void init() {
		mTextPaint.setColor(0, 0, 0);
		mTextPaint.setTextSize(14);
		mText = null;
		mLocalFlag.set(TEXT_FLAG_DEFAULT);
		setTextOffsetType(0);
		// The starting line gap is the UI font's line height minus the font's glyph height.
		mMargin = mTextPaint.getUIFont().lineHeight - getFont().getHeight();
		mCharOfs = 0;
		mDrawHeight = mDrawWidth = 0;
		mStrLen = mDrawCnt = 0;
		mFlag.on(128);
	}

	/****************************************
	* 描画データ設定<br>
	****************************************/
	public void setText(String str) {
		if(str==null) str = "";
		// 中身がおなじなら何もしない
		if(mText!=null && mText.equals(str) == true) return;
		// 古いオブジェクトを破棄
		if(mText!=null) {
			SLFunc.ObjRelease(mText);
			mText = null;
		}
		mText = new String(str);
		// 文字列を改行で分割
		mDrawText = mText.split(SLFunc.GetEscapeString("\n"));
		// 文字列描画座標を用意する
		mDrawTextPos = new SLVec2[mDrawText.length];
		int len = 0;
		for(int i=0;i<mDrawText.length;i++) {
			len += mDrawText[i].length();
			mDrawTextPos[i] = new SLVec2();
		}
		// The count holds line characters only; newlines are not counted.
		mStrLen = len;
		// New text starts fully shown until setDrawCount lowers the count.
		mDrawCnt = len;
		mFlag.on(32);
		mFlag.on(64);
	}
	
	public void addText(String str) {
		// The added string goes on a new line after the current text.
		str = "\n" + str;
		setText(mText + str);
	}
	
	public String getText() {
		if(mText==null) return "";
		return new String(mText);
	}

	/****************************************
	* フォントサイズを指定（実サイズ）<br>
	****************************************/
	public void setFontSize(float value) {
		mFlag.on(96);
		mTextPaint.setTextSize(value);

	}
	
	/****************************************
	* フォントサイズを取得（実サイズ）<br>
	****************************************/
	public float getFontSize() {
		return mTextPaint.getTextSize();
	}
	
	/****************************************
	* フォントパラメータを取得（実サイズ）<br>
	****************************************/
	public SLFont getFont() {
		return mTextPaint.getFont();
	}
	
	/****************************************
	* フォントカラー設定<br>
	****************************************/
	public void setTextColor(int color) {
		if(mTextPaint.setColor(color)) mFlag.on(64);
	}
	
	/****************************************
	* フォントカラー設定<br>
	****************************************/
	public void setTextColor(int r, int g, int b) {
		if(mTextPaint.setColor(r, g, b)) mFlag.on(64);
	}
	
	/****************************************
	* 現在のフォントカラーを取得<br>
	****************************************/
	public int getTextColor() {
		return mTextPaint.getColor().color;
	}
	
	/****************************************
	* 指定文字数を加算して描画（アニメ）<br>
	****************************************/
	public void addDrawCount(int cnt) {
		setDrawCount(mDrawCnt + cnt);
	}
	
	/****************************************
	* 指定文字数で描画<br>
	****************************************/
	public void setDrawCount(int cnt) {
		int oc = mDrawCnt;
		mDrawCnt = cnt;
		// The count is clamped to 0..mStrLen; with a length of 10, a request of 15 becomes 10 and
		// -3 becomes 0.
		if(mDrawCnt < 0 ) mDrawCnt = 0;
		else if(mDrawCnt > mStrLen) mDrawCnt = mStrLen;
		if(oc != mDrawCnt) {
			mFlag.on(64);
		}
	}
	
	public int getDrawCount() {
		return mDrawCnt;
	}
	
	/****************************************
	* 文字列の長さを取得<br>
	****************************************/
	public int getLength() {
		return mStrLen;
	}
	
	/****************************************
	* 行間を設定<br>
	****************************************/
	public void setMargin(float margin) {
		if(mMargin != margin) mFlag.on(96);
		mMargin = margin;
	}
	
	/****************************************
	* 行間を取得<br>
	****************************************/
	public float getMargin() {
		return mMargin;
	}
	
	/****************************************
	* 文字のオフセットタイプを設定<br>
	****************************************/
	public void setTextOffsetType(int type) {
		if(mTextOffsetType != type) mFlag.on(96);
		mTextOffsetType = type;
	}
	
	/****************************************
	* 文字のオフセットタイプを取得<br>
	****************************************/
	public int getTextOffsetType() {
		return mTextOffsetType;
	}
	
	/****************************************
	* 文字内容によりサイズを調整する<br>
	****************************************/
	public void setJustfitSize(boolean flag) {
		if(mLocalFlag.isOn(TEXT_FLAG_JUSTFIT_SIZE) != flag) {
			mFlag.on(96);
			mLocalFlag.setBool(TEXT_FLAG_JUSTFIT_SIZE, flag);
		}
	}
	
	/****************************************
	* 文字内容によりサイズを調整する<br>
	****************************************/
	public boolean isJustfitSize() {
		return mLocalFlag.isOn(TEXT_FLAG_JUSTFIT_SIZE);
	}
	
	/****************************************
	* 文字間に間隔を追加する<br>
	****************************************/
	public void setCharOfs(boolean flag) {
		if(mLocalFlag.isOn(TEXT_FLAG_CHAR_OFS) != flag) {
			mFlag.on(96);
			mLocalFlag.setBool(TEXT_FLAG_CHAR_OFS, flag);
		}
	}
	public void setCharOfs(boolean flag, float size) {
		setCharOfs(flag);
		setCharOfsSize(size);
	}
	
	/****************************************
	* 文字間に間隔を追加する<br>
	****************************************/
	public boolean isCharOfs() {
		return mLocalFlag.isOn(TEXT_FLAG_CHAR_OFS);
	}
	
	public void setCharOfsSize(float ofs) {
		if(mCharOfs != ofs) {
			mCharOfs = ofs;
			if(isCharOfs()) {
				mFlag.on(96);
			}
		}
	}
	
	public float getCharOfsSize() {
		return mCharOfs;
	}
	
	/****************************************
	* 座標の計算<br>
	****************************************/
	public void calc() {
		if(isJustfitSize()) {
			SLFont font = mTextPaint.getUIFont();
			float w = 0;
			// The height is lines times font height plus the gaps between lines. Three lines of
			// height 14 with margin 4 give 42+8 = 50.
			float h = (mDrawText.length - 1) * mMargin;
			float sz = getFont().getHeight();
			
			for(int i=0;i<mDrawText.length;i++) {
				String s = mDrawText[i];
				h += sz;
				float ww;
				if(mLocalFlag.isOn(TEXT_FLAG_CHAR_OFS)) {
					// With character spacing, each character adds mCharOfs to the measured width.
					ww = SLFunc.TextWidthEx(s, font) + s.length() * mCharOfs;
				}else {
					ww = SLFunc.TextWidth(s, font);
				}

				if(w < ww) w = ww;
			}
			
			// A negative margin can drive the total below zero, so it is clamped.
			if(h<0) h = 0;
			mDrawHeight = h;
			mDrawWidth = w;
			setSize(w, h);
			mFlag.on(64);
		}
		super.calc();
	}

	/****************************************
	* 再描画<br>
	****************************************/
	public void calcRedraw() {
		boolean isCharOfs = mLocalFlag.isOn(TEXT_FLAG_CHAR_OFS);
		SLFont font = mTextPaint.getUIFont();
		// mDrawWidth and mDrawHeight are only updated by calc when fit-to-text is on; otherwise
		// they keep earlier values, which start at 0.
		float w = mDrawWidth;
		float h = mDrawHeight;
		float sz = getFont().getHeight();
		float fh = sz + mMargin;
		
		float x = 0;
		float y;
		// Bit 0x01 aligns to the top and 0x02 to the bottom, otherwise the block is centred. With
		// a height of 100 and a block of 50, y = 25, then 26 after the shift below.
		if( (mTextOffsetType & 0x01) != 0){
			y = 0;
		}else if ((mTextOffsetType & 0x02) != 0) {
			y = mSize.y - h;
		}else{
			y = (mSize.y - h) / 2;
		}
		y += 1;	// 1ピクセル下へ補正
 		// Bit 0x10 aligns left and 0x20 right, otherwise the block is centred horizontally.
 		if( (mTextOffsetType & 0x10) != 0){
			x = 0;
		}else if ((mTextOffsetType & 0x20) != 0) {
			x = mSize.x - w;
		}else{
			x = (mSize.x - w) / 2;
		}
		
		for(int i=0;i<mDrawText.length;i++) {

			String str = mDrawText[i];
			float ofx = 0;
			// Each line is then right-aligned or centred inside the block width w, using the same
			// width measure as calc.
			if( (mTextOffsetType & 0x20) != 0){
				if(isCharOfs) {
					ofx = w - (SLFunc.TextWidthEx(str, font) + str.length() * mCharOfs);
				}else {
					ofx = w - SLFunc.TextWidth(str, font);
				}
			}else if( (mTextOffsetType & 0x10) == 0) {
				if(isCharOfs) {
					ofx = (w - (SLFunc.TextWidthEx(str, font) + str.length() * mCharOfs)) / 2;
				}else {
					ofx = (w - SLFunc.TextWidth(str, font)) / 2;
				}
			}

			mDrawTextPos[i].set(x + ofx, y);
			// Lines advance by font height plus margin.
			y += fh;
		}
	}

	/****************************************
	* 画面描画<br>
	* @param dx,dy	描画座標
	****************************************/
	public void render(float dx, float dy) {
		boolean isCharOfs = mLocalFlag.isOn(TEXT_FLAG_CHAR_OFS);
		int cnt = mDrawCnt;
		SLRender3D.SetTextSize(mTextPaint.getFont().getSize());
		for(int i=0;i<mDrawText.length;i++) {
			SLRender3D.SetColor(mTextPaint.getColor().color);
			String str = mDrawText[i];
			SLVec2 p = mDrawTextPos[i];
			int c = str.length();
			// cnt is the budget of characters left. With mDrawCnt 7 and lines "abcd","efgh", the
			// first line leaves 3; the second goes to -1, so c = 3 draws "efg" and the loop stops.
			cnt -= c;
			if (cnt >= 0) {
				if(isCharOfs) {
					SLRender3D.DrawTextEx(str, p.x + dx, p.y + dy, mCharOfs, mTextPaint);
				}else {
					SLRender3D.DrawText(str, p.x + dx, p.y + dy);
				}
			} else {
				c = c + cnt;
				if(c > 0) {
					str = str.substring(0, c);
					if(isCharOfs) {
						SLRender3D.DrawTextEx(str, p.x + dx, p.y + dy, mCharOfs, mTextPaint);
					}else {
						SLRender3D.DrawText(str, p.x + dx, p.y + dy);
					}
				}
				break;
			}
		}
	}
	
	public float getLineHeight() {
		// This uses the font size, while calcRedraw steps by the font height.
		return getFontSize() + getMargin();
	}
	
}
