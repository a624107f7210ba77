/*
 * Static services shared by the rest of the code. It holds the Android context, a random
 * generator, the frame limiter and two scale factors. It also wraps resource and private-file
 * access, clocks, random draws, text measurement, UTF-8 conversion and literal string replacement.
 * setContext must run before the resource and file helpers, and initRandom before any random draw,
 * because both fields start null. File-open and UTF-8 failures are swallowed and returned as null.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.Context;
import android.content.res.Resources;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

final class Engine {
    
    private static String ENCODING = "UTF-8";
    
    /*
     * シングルトン
     */
    /**
     * コンテキスト
     */
    private static Context context = null;
    
    /**
     * ランダムジェネレータ
     */
    private static Random random = null;
    
    /**
     * フレームリミッタ
     */
    private static FrameLimiter frameLimiter = null;
    
    /**
     * 拡大率
     */
    private static float scale = 1.0f;
    
    /**
     * ディスプレイ解像度の倍率
     */
    private static float dpiScale = 1.0f;
    
    /**
     * 測定用ペイント
     */
    private static TextPaint measurePaint = new TextPaint();

    /*
     * シングルトン初期化
     */
    /**
     * ランダム取得を初期化
     */
    static void initRandom()
    {
        random = new Random();
    }
    
    /**
     * コンテキストを設定
     */
    static void setContext(Context context)
    {
        Engine.context = context;
    }
    
    /**
     * コンテキストを取得
     * @return コンテキスト
     */
    static Context getContext()
    {
        return context;
    }
    
    /**
     * フレームリミッタを設定
     * @param フレームリミッタ
     */
    static void setFrameLimiter(FrameLimiter frameLimiter)
    {
        Engine.frameLimiter = frameLimiter;
    }
    
    /**
     * フレームリミッタを取得
     * @return フレームリミッタ
     */
    static FrameLimiter getFrameLimiter()
    {
        return frameLimiter;
    }
    
    /*
     * 画像拡大率
     */
    /**
     * 画像拡大率を設定
     * @param スケール
     */
    static void setScale(float scale)
    {
        Engine.scale = scale;
    }
    
    /**
     * 画像拡大率を取得
     * @return スケール
     */
    static float getScale()
    {
        return scale;
    }
    
    /*
     * ディスプレイ解像度
     */
    static float getDpiScale()
    {
        return dpiScale;
    }
    
    static void setDpiScale(float scale)
    {
        dpiScale = scale;
    }
    
    /*
     * コンテキスト経由のリソースアクセス
     */
    static InputStream openRawResource2(int resourceId) {
        // Returns null instead of throwing when no context is set; openRawResource itself throws
        // for an unknown id.
        if (context == null) {
            return null;
        }
        Resources resources = context.getResources();
        return resources.openRawResource(resourceId);
    }
    
    /**
     * Keeps only the text before the first dot, so "title.bmp" looks up raw resource "title";
     * getIdentifier gives 0 when no such resource exists. A context must already be set.
     */
    static int getRawResourceId(String name) {
        String[] fields = name.split("\\.");
        String res = fields[0];
        
        return context.getResources().getIdentifier(res, "raw", context.getPackageName());
    }
    
    static String getResourceName(int id) {
        // Needs a context already set; there is no null check here.
        return context.getResources().getResourceEntryName(id);
    }
    
    /**
     * Returns null when no context is set or the private file cannot be opened, for example when
     * it does not exist yet.
     */
    static FileInputStream openFileForRead(String path) {
        FileInputStream ret = null;
        if(context != null) {
            try {
                ret = context.openFileInput(path);
            } catch (Exception e) {
            }
        }
        return ret;
    }
    
    static FileOutputStream openFileForWrite(String path) {
        FileOutputStream ret = null;
        if(context != null) {
            try {
                // MODE_PRIVATE replaces any existing content of the file; any failure yields null.
                ret = context.openFileOutput(path, Context.MODE_PRIVATE);
            } catch (Exception e) {
            }
        }
        return ret;
    }
    
    /*
     * システム時刻取得
     */
    /**
     * システムから現在時刻を取得(mSec)
     * @return 現在時刻（ミリ秒)
     */
    static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long nanoTime() {
        // Divides nanoseconds by 1000, so the result is in microseconds from an arbitrary origin
        // and only useful for intervals.
        return System.nanoTime() / 1000;
    }

    /*
     * 乱数取得
     */
    /**
     * 乱数取得
     * @return 乱数値
     */
    static int nextRandomInt() {
        return random.nextInt();
    }
    
    /**
     * 最大指定値未満の乱数を取得
     * @param below 最大値
     * @return 最大値未満の乱数
     */
    static int nextRandomBelow(int below) {
        // Gives 0 to below-1; Random.nextInt throws when below is not positive.
        return random.nextInt(below);
    }

    static int nextRandomInRange(int min, int max) {
        // Both ends are inclusive: min 3 and max 5 draw nextInt(3), giving 0 to 2, so the result
        // is 3 to 5.
        return min + random.nextInt(max - min + 1);
    }
    
    public static String intToString(int v) {
        return Integer.toString(v);
    }
    
    public static float estimateTextWidth(String text, TextMeasure measure) {
        // Rough estimate that treats every character as one full text size wide, so "HP" at size
        // 12 gives 24.
        return text.length() * measure.textSize;
    }
    
    /**
     * Measures at an enlarged size and scales back. renderScale is truncated to an int with a
     * floor of 2: size 10 at renderScale 3.5 measures at 30 and divides by 3, and renderScale 1.0
     * measures at 20 and divides by 2.
     */
    public static float measureText2(String text, TextMeasure measure) {
        float realSize = measure.getPaint().getTextSize();
        float Scale = SpriteRenderer.renderScale;
        int scale = (int)Scale;
        if (scale < 2) {
            scale = 2;
        }
        
        measurePaint.setTextSize(realSize * scale);
        float width = measurePaint.clearText().measureText(text);
        
        return width / scale;
    }
    
    public static float measureChars(char[] characters, int start, int length, TextMeasure measure) {
        float width = measure.getPaint().measureText(characters, start, length);
        return width;
    }
    
    public static void ignore(Object o) {
    }

    public static void updateObject(Disposable object) {
        // load uses this to free a texture whose decode failed.
        object.release();
    }

    public static byte[] getUtf8Bytes(String s) {
        byte[] ret = null;
        try {
            // Yields null if the encoding lookup throws.
            ret = s.getBytes(ENCODING);
        } catch (Exception ex) {
        }
        return ret;
    }

    public static String newUtf8String(byte[] buffer, int offset, int length) {
        String s = null;
        try {
            s = new String(buffer, offset, length, ENCODING);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Both search and replace are treated literally, because search is escaped and replace is
     * quoted. For example, regexReplace("a.b.c", ".", "$") gives "a$b$c".
     */
    public static String regexReplace(String str, String search, String replace) {
        String ret = str.replaceAll(escapeRegex(search), java.util.regex.Matcher.quoteReplacement(replace));
        return ret;
    }

    /**
     * Backslashes each regex metacharacter in the list so search is matched literally; backslash
     * itself is in the list.
     */
    public static String escapeRegex(String src) {
        String ret = "";
        for (int i = 0; i < src.length(); i++) {
            String c = src.substring(i, i + 1);
            if ("*+.?{}()[]^$-|\\".indexOf(c) >= 0) {
                ret = ret.concat("\\" + c);
            } else {
                ret = ret.concat(c);
            }
        }
        return ret;
    }
}
