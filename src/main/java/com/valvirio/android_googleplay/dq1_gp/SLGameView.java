/*
 * Builds the game screen: a FrameLayout holding this SurfaceView, an OpenGL ES 2.0 GLSurfaceView
 * and a touch panel on top, with a logical canvas 320 units wide scaled up to the display width. A
 * background thread waits until the window has gained focus and the OpenGL view reports it is in
 * use, then requests renders, paced by the FPS object once initialization has finished. calc runs
 * init on its first call after focus, which initializes the library and creates the canvas, and
 * runs ctrl on each later call. Subclasses override ctrl, init and the suspend hooks.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

class SLGameView extends SurfaceView implements Runnable, SLIGameViewCtrl {

	public static final int 		PRI_BACK = 0;
	public static final int 		PRI_CENTER = 1;
	public static final int 		PRI_FRONT = 2;
	public static final int 		PRI_MAX = 3;
	
	private static final String TAG = "SLib//SLIGameViewCtrl";

	// 画面描画制御
	private FrameLayout mViewList = null;													// View制御
	private Paint mPaint = null;                                    										// 共通ペイントオブジェクト

	// ゲーム
	protected SLFps mFps = null;
	protected SLTouchPanel mTouchPanel = null;
	/*****************************************************************
	 * 基本変数定義
	 * ***************************************************************/
	protected final int DEFAULT_WIDTH = 320;                                                          // 標準X幅
	protected final int DEFAULT_HEIGHT = 420;                                                           // 標準Y幅
	protected int mWidth = DEFAULT_WIDTH;
	protected int mHeight = DEFAULT_HEIGHT;
	protected float mScale = 1.0f;
	/**
	 * Drawing rectangle inside the view; SetDrawOffset and SetDrawSize change it, and GetWidth and
	 * GetHeight report its size, not the view's.
	 */
	private SLCutPos mCanvasCutPos = new SLCutPos(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);     // 画面描画範囲
	private SLColor mBgColor = new SLColor(255, 255, 255);                                      // 背景色
	private Matrix mCanvasMtx = new Matrix();                                                           // 画像変換用Matrix
	private Bitmap mCanvasTex = null;                                                                   // ゲーム画面テクスチャ

	protected SLCanvas mCanvas = null;
    private GLSurfaceView mSView = null;                                                        // OpenGLの制御クラス
    private SLOpenGLView mSLView = null;                                                        // OpenGL制御
    private Display mDisp = null;                                                               // Displayへのインターフェース

    /**
     * Volatile because run reads these flags on its own thread while other threads change them.
     */
    private volatile boolean mFirstFlag = true;                                                          // 初回確認
    private volatile boolean mInitFlag = true;                                                           // 初期化済み確認
	protected SLBitmap mRenderBmp = new SLBitmap();                                             // 描画用のテクスチャ

	protected volatile Thread mThread;
	
	public SLGameView(Context context, boolean flag) {super(context);   // Viewのコントロール

        Runtime.getRuntime();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisp = wm.getDefaultDisplay();

        SLFunc.SetContext(context);

		FrameLayout.LayoutParams lp;

		if(!flag) {	// フルスクリーン
            mWidth = mDisp.getWidth();
            mHeight = mDisp.getHeight();
            int width = mWidth;
            int height = mHeight;
            // Example: a 1080 by 2340 display gives a scale of 3.375 and a logical height of 693,
            // capped to 570; the layout itself stays at full display size.
            mScale = (float)mWidth / DEFAULT_WIDTH;
            mWidth = DEFAULT_WIDTH;
            mHeight = (int)((float)height / mScale);
            if(mHeight > 570) mHeight = 570;
            SLRender3D.CLIP_WIDTH = mWidth;
            SLRender3D.CLIP_HEIGHT = mHeight;
			mViewList = new FrameLayout(context);
			mViewList.addView(this);
			lp = new FrameLayout.LayoutParams(width, height);
			// width and height equal the display size here, so both margins come out as 0.
			lp.setMargins((mDisp.getWidth() - width)/2, mDisp.getHeight() - height, 0, 0);
		} else {	// 中央寄せ
            mWidth = mDisp.getWidth();
            mHeight = mDisp.getHeight();
            Rect rectgle= new Rect();
            // The cast throws unless the context is a Game; the height taken below is the bottom
            // edge of the visible frame, not its height.
            Game game = (Game) context;
			Window window= game.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
            int Height = rectgle.bottom;
            int Width = rectgle.right - rectgle.left;
            int width = Width;
            int height = Height;
            // The scale still comes from the full display width, while the logical height comes
            // from the visible frame.
            mScale = (float)mWidth / DEFAULT_WIDTH;
            mWidth = DEFAULT_WIDTH;
            mHeight = (int)((float)height / mScale);
            if(mHeight > 570) mHeight = 570;
            SLRender3D.CLIP_WIDTH = mWidth;
            SLRender3D.CLIP_HEIGHT = mHeight;
			mViewList = new FrameLayout(context);
			mViewList.addView(this);
			lp = new FrameLayout.LayoutParams(width, height);
			lp.setMargins((Width - width)/2, Height - height, 0, 0);
		}

        // 自作のOpenGLViewを準備する
        mSView = new GLSurfaceView(context);
        mSView.setEGLContextClientVersion(2); //OpenGL ES 2.0
        // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        mSView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
		mSLView = new SLOpenGLView(context, this);
        mSView.setRenderer(mSLView);
        // Mode 0 renders only on requestRender, so frames come only from the loop in run.
        mSView.setRenderMode(0);    // スレッドにより制御
        mViewList.addView(mSView, lp);

		mTouchPanel = new SLTouchPanel(context);

		mViewList.addView(mTouchPanel, lp);

		// The thread starts here, and onAttachedToWindow starts a new one only after
		// onDetachedFromWindow has cleared this one.
		mThread = new Thread(this);
		mThread.start(); // スレッドの実行開始
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(mThread == null) {
			mThread = new Thread(this);
			mThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if(mThread != null) {
			// Clearing mThread ends the loop in run at its next check, and the interrupt cuts
			// short a pending sleep, which returns at once.
			mThread.interrupt();
			mThread = null;
		}
		super.onDetachedFromWindow();
	}

	public ViewGroup GetViewList() { return mViewList; }
	public boolean isSetup() {return !mInitFlag;}   // 初期化終了を確認

    // SurfaceView上のウィンドウのフォーカスが変更されたとき
    @Override
    public void onWindowFocusChanged(boolean flag) {
        // 透過する設定
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        if(mFirstFlag) {    // 初回の時
            mFirstFlag = false;
        }

        // 親クラスの処理を呼び出す
        super.onWindowFocusChanged(flag);
    }
    // ライブラリとしての初期化処理
	public final boolean LibInit() {
		// Resets the library's static state first, then applies this view's scale and height to
		// the renderer, helpers and touch panel.
		SLDebug.Initialize();
		SLFunc.Initialize();
		SLFile.Initialize();
		SLFont.Initialize();    // フォントの初期化
        SLDraw.Initialize();
		SLRender3D.Initialize();

		SLFunc.SetDpiScale(mScale);
        SLRender3D.RENDER_HEIGHT = mHeight;
		SLRender3D.RENDER_SCALE = mScale;	// スケール設定をしている

    	DisplayMetrics dm = new DisplayMetrics();
		mDisp.getMetrics(dm);
		// Example: a 489 dpi display gives 326 divided by 489, about 0.67.
		SLFunc.SetDpiRatio(326f / (float)dm.densityDpi);

        float RATIO = mScale;
        SLRender3D.SetDefaultScale(RATIO);
        mTouchPanel.setScale(RATIO);
    	boolean b = true;
		// ペイント系の設定
    	mPaint = new Paint();
    	mPaint.setAntiAlias(true);          // アンチエイリアス
    	if (mPaint == null)
    		b = false;

   		// Created with 30; run calls its fpsWait between renders only after init has finished.
   		mFps = new SLFps(30);

   		// FPSオブジェクトの設定
   		SLFunc.SetFpsObj(mFps);

		return b;
	}

	// ライブラリとしての解放処理
	public final void LibRelease() {
		mPaint = null;
	}

	// スレッド駆動
	@Override
	public final void run() {

		// The loop runs until the view leaves its window and drops this thread.
		while(mThread == Thread.currentThread()) {

			// 準備ができるまで待機
			if(mFirstFlag == true || mSLView.isUsed() == false) {
				// Polls every 100 ms until focus has arrived and the GL view is in use; an
				// interrupt ends the thread.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) { return; }
				continue;
			}

			// 毎回の計算
			if(mInitFlag) {	// 初期化前
				// Before init, renders are requested back to back with no wait, since mFps is only
				// created by LibInit.
				mSView.requestRender();
			} else {
				mFps.fpsWait();

                mSView.requestRender();
			}
		}

	}
	@Override
	public void calc() {
		if(!mFirstFlag) {
			// The first call after focus runs init once and skips ctrl; later calls run ctrl.
			if(mInitFlag) {
				init();
				mInitFlag = false;
			} else ctrl();
		}}

	// コントロール
	@Override
	public void ctrl() {}

    /*****************************************************************
	// 初期化処理
	 * ***************************************************************/
	@Override
	public void init() {
		// ライブラリの初期化処理
        LibInit();

		mCanvas = new SLCanvas();

	}

	public void downBackKey() {};

	public void suspend() {};
	public void resume() {};


	// ＦＰＳオブジェクトの取得.
	public final SLFps GetFpsObj() { return mFps; }

	// 背景色の設定
	public void SetBgColor(int r, int g, int b) { mBgColor.set(r, g, b); }
	public void SetBgColor(int color) { mBgColor.color = color; }
	public int GetBgColor() { return mBgColor.color; }

	// オフセット位置設定
	public void SetDrawOffset(int x, int y) {
		mCanvasCutPos.pos.set(x, y);
		// The matrix translation adds up across calls while the cut position is replaced, so two
		// calls with 10 leave the position at 10 but the matrix moved by 20.
		mCanvasMtx.postTranslate(x, y);
		mTouchPanel.setOffset(x,  y);
	}

	// サイズの設定
	public void SetDrawSize(int w, int h) { mCanvasCutPos.size.set(w, h); }

	// オフセット位置補正
	public void UpcateDrawOffset() {
		// Centers the drawing rectangle: a 1080-wide view with a 320-wide rectangle gets an x
		// offset of 380.
		int x = (getWidth() - mCanvasCutPos.size.w) / 2;
		int y = (getHeight() - mCanvasCutPos.size.h) / 2;
		SetDrawOffset(x, y);
	}


	// サイズの取得
	public int GetWidth() { return mCanvasCutPos.size.w; }
	public int GetHeight() { return mCanvasCutPos.size.h; }



}
