/*
 * Measures the time in microseconds from TimeInit to CalcTimeEnd and from TimeInit to
 * Draw2DTimeEnd. When its flag is on, it draws both times as bars against a budget of 30 frames
 * per second.
 */
package com.valvirio.android_googleplay.dq1_gp;

final class SLDebug {
	private static final int DRAW_FLAG_DEFAULT = 0;
	private static final int DRAW_FLAG_FPS = 1;

	private static final String TAG = "SLib/SLDebug";

	private static SLBit mDrawFlag = new SLBit();
	private static int mDrawCnt;
	private static long mOldTime;
	private static long m2DDrawTime;
	private static long mCalcTime;

	public static void Initialize() {
		mDrawFlag.set(DRAW_FLAG_DEFAULT);
		mOldTime = 0;
		m2DDrawTime = 0;
		mCalcTime = 0;
	}

	public static void TimeInit() {
		mOldTime = SLFunc.GetSysTimeMicro();
	}
	
	public static void CalcTimeEnd() {
		long t = SLFunc.GetSysTimeMicro();
		mCalcTime = t-mOldTime;
	}

	public static void Draw2DTimeEnd() {
		long t = SLFunc.GetSysTimeMicro();
		m2DDrawTime = t-mOldTime;
	}

	public static void Draw(SLCanvas canvas) {
		if( !mDrawFlag.isOn(DRAW_FLAG_FPS) ) {
			return;
		}
		float x = 10;
		float y = 10;
		float w = 200;
		float h = 10;
		// One frame at 30 per second is about 33333 microseconds, and 100 pixels stand for one
		// frame, so 16667 microseconds of calculation gives a green bar 50 pixels long.
		float fpsTim = 1000000f/30f;
		
		SLDraw.DrawFillRect(canvas, x, y, w, h, 0xff000000);
		
		float ofs = 100*(mCalcTime/fpsTim);
		SLDraw.DrawFillRect(canvas, x, y, 100*(m2DDrawTime/fpsTim), h, 0xffff0000);
		SLDraw.DrawFillRect(canvas, x, y, ofs, h, 0xff00ff00);
		// A marker two pixels wide at the 100-pixel point shows where the frame budget ends.
		SLDraw.DrawFillRect(canvas, x+100-1, y, 2, h, 0xff0000ff);

		SLDraw.DrawRect(canvas, x-1, y-1, w+2, h+2, 0xff000000);		
	}
	
	public static long GetCalcTime() {
		return mCalcTime;
	}

	public static long GetDraw2DTime() {
		return m2DDrawTime;
	}
}
