/*
 * Gathers static helpers shared by the library: a Context for raw resources and private files, the
 * FPS object, DPI values, a random generator, text width measurement, string formatting and
 * escaping, array zeroing, and conversion between strings and UTF-8 bytes. All state is static, so
 * SetContext must run before the resource helpers and Initialize before any GetRand call, or they
 * read a null field. The file helpers return null instead of throwing when no Context is set or a
 * file cannot be opened.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;

// 汎用処理系関数 //


final class SLFunc {
	private static final String TAG  = "SLib/SLFunc";
static final String DEFAULT_ENCODE = "UTF-8";
private static String	mEncode = DEFAULT_ENCODE;
private static Context mContext = null;                                // コンテキストオブジェクト
private static SLFps	mFps = null;										// FPSオブジェクト
private static float	mDpiScale = 1.0f;									// DPI補正値
private static float	mDpiRatio = 1.0f;									// デバイスDPI比
private static Random	mRand = null;										// 乱数生成
/**
 * Scratch paint reused by TextWidth; its text size is overwritten on each call.
 */
private static SLPaint mPaint = new SLPaint();								// ペイントの取得


	// 文字コードの取得
	static String GetEncode() {return mEncode;}

   static void Initialize() {
        mRand = new Random();
   }

   
    static void SetContext(Context c) {
        mContext = c;
    }

    static Context GetContext() {
    	return mContext;
    }

	// ＦＰＳオブジェクトの設定.
   static void SetFpsObj(SLFps fps) { mFps = fps; }

	// ＦＰＳオブジェクトの取得.
	static SLFps GetFpsObj() { return mFps; }
	// DPIスケールの設定
	static void SetDpiScale(float scale) { mDpiScale = scale; }
	/*****************************************************************
		 * DPIスケールの取得.
		 *
		 * @return DPIスケール値
		 * ***************************************************************/
		static float GetDpiScale() { return mDpiScale; }

		/*****************************************************************
		 * DPI比の取得.
		* ***************************************************************/
		static float GetDpiRatio() { return mDpiRatio; }
		static void SetDpiRatio(float dpi) { mDpiRatio = dpi; }

		/*****************************************************************
		 * リソースIdよりInputStreamを取得
		 * @param objId リソースID
		 * ***************************************************************/
    static InputStream GetInputStream(int objId) {
        // Returns null instead of a stream when no Context has been set.
        return (mContext == null) ? null : mContext.getResources().openRawResource(objId);
    }

	/*****************************************************************
	 * 指定したリソース名からリソースIDを取得
	 * @param fileName リソース名
	 * ***************************************************************/
	static int GetResourceId(String fileName) {
		//拡張子を除いたファイル名のみ取り出し
		String nameWithoutExtention = fileName.split("\\.")[0];
		//ファイル名からリソースIDを取得
		return mContext.getResources().getIdentifier(nameWithoutExtention , "raw", mContext.getPackageName());
	}
	/**
	 * Uses mContext without a null check, so SetContext must have run.
	 */
	static String GetResourceName(int objId) {
    	return mContext.getResources().getResourceEntryName(objId);
    }

	/*****************************************************************
	 * ファイルストリームを取得
	 * @param fileName ファイル名
	 * ***************************************************************/
	static FileInputStream GetFileInputStream(String fileName) {
		FileInputStream stream = null;

		if(mContext == null) return null;
		else {
			try {
				// Opens a file in the app's private storage; a missing file or any other failure
				// yields null.
				stream = mContext.openFileInput(fileName);
			} catch (Exception e) {
				stream = null;
			}
		}
		return stream;
	}
	/*****************************************************************
	 *ファイルアウトプットストリームを取得
	 * @param fileName 出力ファイル名
	 * ***************************************************************/
	static FileOutputStream GetFileOutputStream(String fileName) {
		FileOutputStream stream = null;

		if(mContext == null) return null;
		else {
			try {
				// MODE_PRIVATE creates the file or truncates an existing one, so the new content
				// replaces the old.
				stream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			} catch (Exception e) {
				stream = null;
			}
		}
		return stream;
	}
	
	/*****************************************************************
	 * システム時間の取得
	 * ***************************************************************/
	// ミリ秒単位
	static long GetSysTime() { return System.currentTimeMillis(); }
	// マイクロ秒単位
	public static long GetSysTimeMicro() { return System.nanoTime() / 1000; }
	// ナノ秒単位
	public static long GetSysTimeNano() { return System.nanoTime(); }

	/*****************************************************************
	 * ランダム値の取得
	 * ***************************************************************/
	// 任意数
	static int GetRand() { return mRand.nextInt(); }
	// 0 ～ 値の範囲
	static int GetRand(int cnt) { return mRand.nextInt(cnt); }
	// 任意の値の範囲
	static int GetRand(int min, int max) { return mRand.nextInt(max - min + 1) + min; }


	/*****************************************************************
	 * データ型の文字列への変換
	 * ***************************************************************/
	// int型
	public static String ValueToStr(int num) { return Integer.toString(num); }
	// short型
	public static String ValueToStr(short num) {  return Short.toString(num); }
	// long型
	public static String ValueToStr(long num) { return Long.toString(num); }
	// float型
	public static String ValueToStr(float num) { return Float.toString(num); }
	// double型
	public static String ValueToStr(double num) { return Double.toString(num); }

	/*****************************************************************
	 * 置換文字列の取得
	 * ***************************************************************/
	public static String getFormatString(String fmt, String... args) {
		// Each argument replaces the leftmost remaining specifier, a percent sign followed by one
		// word character or @; for example "%s has %d" with "A" and "3" gives "A has 3". Leftover
		// specifiers stay in the text, and arguments with no specifier left change nothing.
		String ret = fmt;
		// 書式指定子を先頭から順に引数で置換
		for(String str : args) {
			// The argument is quoted so that a $ or backslash is inserted literally.
			ret = ret.replaceFirst("\\%[\\w@]", Matcher.quoteReplacement(str));
		}
		return ret;
	}

	/*****************************************************************
	 * 文字列の幅の取得
	 * ***************************************************************/
	public static  float TextWidthEx(String str, SLFont font) {
		// 等幅である場合は、文字列数とフォントサイズから算出
    	int len = str.length();
		// Treats every character as one point size wide: 5 characters at size 14 give 70, whatever
		// the glyphs.
		return len * font.pointSize;
	}

	public static  float TextWidth(String str, SLFont font) {
		float fsize = font.paint().getTextSize();
		// Measures at an enlarged size and divides back: a render scale of 3.4 truncates to 3, so
		// a 14-point font is measured at 42 and the width divided by 3; scales below 2 are raised
		// to 2.
		int fontScale = (int)SLRender3D.RENDER_SCALE;	//スケールによって適応させるフォントサイズを変更する
		if(fontScale < 2) fontScale = 2;	// 最小倍率は2
		mPaint.setTextSize(fsize * fontScale);
		return (mPaint.get().measureText(str) / fontScale);
    }

	public static float TextWidth(char[] str, int index, int count, SLFont font) {
		// Measures with the font's own Paint at its current size, without the scaling of the
		// String overload.
		return font.paint().measureText(str, index, count);
	}


	/*****************************************************************
	 * オブジェクトの解放
	 * ***************************************************************/
	public static void ObjRelease(Object obj) {}
	/**
	 * Overloads are chosen by static type, so an SLObject held in an Object variable reaches the
	 * empty overload and is not released.
	 */
	public static void ObjRelease(SLObject obj) { obj.release();  }
	
	/*****************************************************************
	 * 配列データの初期化
	 * ***************************************************************/
	public static void ArrayInit(int[] ary) {
		Arrays.fill(ary, 0, ary.length, 0);
	}
	public static void ArrayInit(short[] ary) {
		Arrays.fill(ary, 0, ary.length, (short) 0);
	}
	public static void ArrayInit(byte[] ary) {
		Arrays.fill(ary, 0, ary.length, (byte) 0);
	}
	public static void ArrayInit(boolean[] ary) {
		Arrays.fill(ary, 0, ary.length, false);
	}
	/**
	 * Zeros each row in place using that row's own length, so ragged rows are handled.
	 */
	public static void ArrayInit(int[][] ary) {
		for(int i = 0; i < ary.length; i++) {
			Arrays.fill(ary[i], 0, ary[i].length, 0);
		}
	}
	public static void ArrayInit(short[][] ary) {
		for(int i = 0; i < ary.length; i++) {
			Arrays.fill(ary[i], 0, ary[i].length, (short) 0);
		}		
	}
	public static void ArrayInit(byte[][] ary) {
		for(int i = 0; i < ary.length; i++) {
			Arrays.fill(ary[i], 0, ary[i].length, (byte) 0);
		}
	}
	public static void ArrayInit(boolean[][] ary) {
		for(int i = 0; i < ary.length; i++) {
			Arrays.fill(ary[i], 0, ary[i].length, false);
		}
	}


	
	/*****************************************************************
	 * 文字列からbyteへの変換
	 * @param str 文字列
	 * ***************************************************************/
	public static byte[] GetStringBytes(String str) {
		byte[] buf = null;
		try {
			// Any exception inside the try, including one from the encoding or a null string,
			// leaves the result null.
			buf = str.getBytes(GetEncode());
		} catch (Exception e) {
			// 例外発生
		}
		return buf;
	}
	
	/*****************************************************************
	 * 文字列の生成(byte配列を文字列に変換)
	 * ***************************************************************/
	public static String CreateString(byte[] buf, int ofs, int len) {
		
		String str = null;
		

		try {
			// A failure such as an offset or length outside buf is caught and gives null.
			str = new String(buf, ofs, len,  GetEncode());
		} catch (Exception e) {
			// 例外発生
		}

		return str;
	}
	
	public static String CreateString(byte[] buf, int ofs) {
		// Scans from ofs to the first zero byte or the end of buf; for bytes 65, 66, 0, 67 and ofs
		// 0 the length is 2 and the result is "AB".
		int len = ofs;

		while(len < buf.length) {
			if(buf[len] == (byte)0x00) break;
			len++;
		}

		return CreateString(buf, ofs, len - ofs);
	}

	// 文字列置換
	public static String StringGSub(String str, String key, String word) {
		// The key is matched literally through GetEscapeString and the word is inserted literally,
		// so replacing "a.b" in "a.bxa.b" with "$" gives "$x$".
		return str.replaceAll(GetEscapeString(key), Matcher.quoteReplacement(word));
	}
	// 指定した文字列の出現数のカウントを取得する
	public static int StringGetCount(String str, String word) {
		// Trailing empty parts are kept by split, so a match at the very end of the string is
		// counted.
		return ( str.split(GetEscapeString(word), -1).length - 1 );
	}
	// エスケープ文字列の生成
	public static String GetEscapeString(String str) {
		// Backslash is in this list, so a backslash in the key is escaped as well.
		String s = "\\*+.?{}()[]^$-|";
		// Builds the pattern one character at a time, putting a backslash before each regex
		// metacharacter in the list, so "a+b" becomes "a\+b".
		String ret = "";
		for(int i = 0; i < str.length(); i++) {
			String tmp = str.substring(i, i + 1);
			if(s.indexOf(tmp) >= 0) ret = ret.concat("\\" + tmp);
			else ret = ret.concat(tmp);
		}
		return ret;
	}


	/*****************************************************************
	 * String型からSLBinary型へ
	 * ***************************************************************/
	public static SLBinary StringToBytes(String str) {
		
		// The binary takes the UTF-8 bytes with their full length.
		byte[] buf = GetStringBytes(str);
		return new SLBinary(buf, buf.length);
	}

	// ローディング画面表示処理
	public static void StartIndicator() {
	}
	// ローディング画面終了処理
	public static void EndIndicator() {
	}

}
