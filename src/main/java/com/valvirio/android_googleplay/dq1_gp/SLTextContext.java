/*
 * Caches rendered characters in one square GL texture of 256*fontScale pixels, split into pitch x
 * pitch cells. A 256-bucket hash table keyed on the low byte of the char code, with chains, finds
 * cached cells. A doubly linked most-recently-used list picks which cell to overwrite. drawString
 * looks up each character or renders and uploads it into the least recently used cell, moves that
 * cell to the head of the list, and queues one quad per character in a shared static array. It
 * then submits all quads in a single DrawImage call and restores color and transform.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

class SLTextContext extends SLBitmap {
	private SLPaint mPaint = new SLPaint();
	private static final String TAG = "SLib/SLTextContext";
	private Bitmap mTextBmp;
	private ByteBuffer mByteBuffer;
	private SLCanvas mCanvas;
	public SLTextContext(int fsize) {
		
		fontSize = fsize;
		// A cell is the font size plus a quarter, in integer math. For fsize 16: size 20, pitch
		// 256/20 = 12, so 144 cells.
		size = fontSize + fontSize / 4;
		pitch = 256/size;
		// Glyphs are rendered at least 2x larger and scaled back by the 1/fontScale transform in
		// drawString. With scale 2 the texture is 512 px and 12 cells of 40 px fit in it.
		fontScale = (int)SLRender3D.RENDER_SCALE;
		if (fontScale < 2) fontScale = 2;
		glyph = new Glyph[pitch*pitch];
		for(int i=0;i<glyph.length;i++)glyph[i] = new Glyph();
		for(int i=0;i<table.length;i++)table[i] = -1;
		headMRU = 0;
		// The MRU list starts as 0,1,...,n-1, with -1 marking both ends; the tail cell is the next
		// one to be evicted.
		tailMRU = (short)(pitch*pitch-1);
		for(int i=0;i<pitch*pitch;i++) {
			glyph[i].next = -1;
			glyph[i].prevMRU = (short)(i-1);
			glyph[i].nextMRU = (short)(i+1);
			glyph[i].index = -1;
		}
		glyph[headMRU].prevMRU = -1;
		glyph[tailMRU].nextMRU = -1;
		create(0, 256 * fontScale, 256 * fontScale, true);
		createContext();
		genTexture();
		releaseContext();
		releaseBuffer();
		
		mTextBmp = Bitmap.createBitmap(size * fontScale, size * fontScale, android.graphics.Bitmap.Config.ARGB_8888);
		mByteBuffer = null;
		
		mCanvas = new SLCanvas(mTextBmp);
		mPaint.setColor(255, 255, 255, 255);
		mPaint.get().setAntiAlias(true);
		
	}
	public void release() {
		mTextBmp = null;
		if(mCanvas!=null) {
			SLFunc.ObjRelease(mCanvas);
			mCanvas = null;
		}
		super.release();
	}
	
	public void clear() {
		
	}
	public void update() {
		
	}
	
	public void drawString(String str, float x, float y, boolean aa, SLPaint paint) {
		drawString(str, x, y, false, 0.0f, aa, paint);
	}
	
	public void drawString(char[]str, int index, int count, float x, float y, boolean aa, SLPaint paint) {
		drawString(str, index, count, x, y, false, 0.0f, aa, paint);
	}
	public void drawString(String str, float x, float y, boolean ofs, float margin, boolean aa, SLPaint paint) {
		drawString(str.toCharArray(), 0, str.length(), x, y, ofs, margin, aa, paint);
	}
	public void drawString(char[]str, int index, int count, float x, float y, boolean ofs, float margin, boolean aa, SLPaint paint) {
		boolean draw = true;
		SLRender3D.SetColor(paint.getColor().color);
		// Coordinates are multiplied by fontScale further down, so this inverse scale brings quads
		// back to screen size.
		SLRender3D.SetTransform(1.0f/fontScale, 1.0f/fontScale, 0.0f);
		final float scaleTex = size * fontScale;
		int paintSize = (int)paint.getFont().getSize();
		y += paint.getFontOffset();
		int fontIdx = paint.getFont().getFontIndex();
		SLStackData[] pStackData = gStackData;
		int drawCnt = 0;
		boolean bindTex = false;
		float fsize = paint.getTextSize();
		mPaint.setTextSize(fontScale * fsize);  // 画面サイズに正しく合わせるためスケールを上げる
		mPaint.get().setTypeface(paint.get().getTypeface());
		for(int i=index;i<index+count;i++) {
			int code = str[i];
			// The bucket is the low byte only, so codes sharing it share a chain; a hit needs
			// code, size, font index and aa to match.
			int hash = code & 0x00FF;
			int itr = table[hash];
			while(itr != -1 ) {
				if ( glyph[itr].code == code && glyph[itr].size == paintSize && glyph[itr].index == fontIdx && glyph[itr].aa == aa )
					break;
				itr = glyph[itr].next;
			}
			int width = 0;
			if (itr != -1) {
				width = (short)glyph[itr].width;
			} else {
				// On a miss the least recently used cell is overwritten.
				itr = tailMRU;
				final int labelSize = size * fontScale;
				mCode[0] = (char)code;
				// Width is kept in hundredths of a screen pixel. A measured 30 px at scale 2 gives
				// 1500, and the advance later becomes 1500/100 = 15.
				width = (int)(mPaint.get().measureText(mCode, 0, 1) * 100.0f / fontScale);
				if(draw) {
					// 文字描画
					mCanvas.clear();
					mCanvas.drawText(mCode, 0, 1, 0, 0, mPaint.get());
					
				}
				if(draw) {
					// TEXTURE
					if(!bindTex) {
						// 描画直前にbindする
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTexName());
						bindTex = true;
					}
					if (aa) {
						// RGBを白にしてアルファのみ残す
						if (mByteBuffer==null)
							mByteBuffer = ByteBuffer.allocate(labelSize * labelSize * 4);
						// The buffer is allocated once per instance, as labelSize squared RGBA
						// bytes, and reused for every antialiased glyph.
						mByteBuffer.position(0);
						mTextBmp.copyPixelsToBuffer(mByteBuffer);
						for(int yy=0;yy<labelSize;yy++)
						{
							for(int xx=0;xx<labelSize;xx++)
							{
								mByteBuffer.put(((yy * labelSize + xx) * 4), (byte)255);
								mByteBuffer.put(((yy * labelSize + xx) * 4) + 1, (byte)255);
								mByteBuffer.put(((yy * labelSize + xx) * 4) + 2, (byte)255);
							}
						}
						mByteBuffer.position(0);

						// Cell itr sits at column itr%pitch and row itr/pitch, each labelSize
						// pixels wide.
						GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, (itr%pitch)*labelSize, (itr/pitch)*labelSize, labelSize, labelSize, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mByteBuffer);
					} else {
						GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, (itr%pitch)*labelSize, (itr/pitch)*labelSize, mTextBmp);
					}
					// UPDATE INFO
					int ii = glyph[itr].code & 0x00FF;
					int is = table[ ii ];
					int isPrev = is;
					while(is != -1){
						if(is == itr) {
							if(isPrev == is) {
								table[ ii ] = glyph[ itr ].next;
							} else {
								glyph[ isPrev ].next = glyph[ itr ].next;
							}
							break;
						}
						isPrev = is;
						is = glyph[ is ].next;
					}
					hash = code & 0x00FF;
					glyph[itr].code = code;
					glyph[itr].size = paintSize;	// font specific
					glyph[itr].index = fontIdx;		// font specific
					glyph[itr].aa = aa;
					// The reused cell is pushed onto the front of its new code's chain.
					glyph[itr].next = table[hash];
					glyph[itr].width = width;
					table[ hash ] = (short)itr;
				}
			}
			if(draw) {
				
				// 使用したグリフをMRUリストの先頭へ移動する
				if( glyph[itr].prevMRU == -1 ) headMRU = glyph[itr].nextMRU;
				else glyph[ glyph[itr].prevMRU ].nextMRU = glyph[itr].nextMRU;
				if( glyph[itr].nextMRU == -1 ) tailMRU = glyph[itr].prevMRU;
				else glyph[ glyph[itr].nextMRU ].prevMRU = glyph[itr].prevMRU;
				glyph[itr].prevMRU = -1;
				glyph[itr].nextMRU = headMRU;
				// Links the old head back to this cell before making it the new head.
				glyph[headMRU].prevMRU = (short)itr;
				headMRU = (short)itr;
				// 描画
				final float tu = itr%pitch;
				final float tv = itr/pitch;
				// Queues a quad whose source rectangle is this cell, in the scaled coordinates
				// that the inverse transform undoes.
				pStackData[drawCnt].x = fontScale * x;
				pStackData[drawCnt].y = fontScale * y;
				pStackData[drawCnt].cx = scaleTex * tu;
				pStackData[drawCnt].cy = scaleTex * tv;
				pStackData[drawCnt].w = scaleTex;
				pStackData[drawCnt].h = scaleTex;
				pStackData[drawCnt].color.set(paint.getColor().color);
				pStackData[drawCnt].pri = 0;
				drawCnt++;
			}
			float w;
			// With ofs, each character advances a fixed font size plus margin instead of its
			// measured width.
			if (ofs)
				w = paintSize + margin;
			else
				w = width / 100.0f;
			x += w;
		}
		
		// draw
		SLRender3D.DrawImage(this, 0.0f, 0.0f, 0.0f, 0.0f, pStackData, drawCnt);
		// 色と変換を元に戻す
		SLRender3D.SetColor(255, 255, 255, 255);
		SLRender3D.InitTransform();
	}
	
	// TEXT
	private int fontSize;	// フォントのサイズ
	private int size;		// 1文字のサイズ
	private char[]mCode = new char[1];
	/**
	 * Static, so every instance shares this quad buffer.
	 */
	private static SLStackData[] gStackData = SLStackData.CreateArray(1024);
	private int pitch;
	// ＭＲＵ
	private Glyph[] glyph;
	/**
	 * headMRU is the most recently drawn cell; tailMRU is the least recent one.
	 */
	private short headMRU;
	private short tailMRU;
	// テーブル
	private short[] table = new short[256];
	private int fontScale;	// フォントのスケール
	
	
	// 構造体
	class Glyph {
		/**
		 * size, code, index and aa together form the cache key checked on lookup.
		 */
		int size = 0;
		int code = 0;
		int index = 0;
		float width = 0;
		boolean aa = false;
		/**
		 * nextMRU and prevMRU link the MRU list and next links the hash chain; -1 ends each.
		 */
		short nextMRU = 0;
		short prevMRU = 0;
		short next = 0;
	}


}
