/*
 * Connects the framework view to the game object. init hands the touch panel, screen size, 2D
 * control view and frame counter to the game and then initialises it, and ctrl runs one frame. A
 * frame updates touch input and game logic, draws three 3D layers, then draws the 2D views and
 * canvas above them. It then submits the render and reports the frame's elapsed time to mFps.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.Context;

class GameLoop extends SLGameView
{
	private static final String TAG = "SLib/GameLoop";
	private GameMain mpGame;
	private SLView mpView2D;

	public GameLoop(Context context, boolean _3dmode)
	{
		super(context, _3dmode);
		this.setFocusable(true);
		this.requestFocus();
	}

	/**
	 * Every game setter runs before mpGame.init(), so init can rely on the touch panel, size,
	 * control view and fps object already being set.
	 */
	@Override
	public void init() {
		mpView2D = new SLView();
		super.init();
		mpGame = Dq1.getInstance();

		mpGame.setTouchPanel(mTouchPanel);
		mTouchPanel.setUpdateRatio( mFps.getFrameRatio() );

		mpGame.setSize( mWidth, mHeight );

		mpGame.initCtrlView(mpView2D);

		mpGame.setFpsObj( mFps );
		mpGame.init();
	}

	@Override
	public void ctrl() {
		long tim1 = SLFunc.GetSysTime();

		mTouchPanel.update();

		SLDebug.TimeInit();
		mpGame.updateCtrlViewTouchState();
		mpGame.updateCtrlViewAnim();
		mpGame.calc();

		SLRender3D.RenderBegin();
		int i;
		// Layers 0 to 2 each get their own base priority, starting at priority 0; the 2D pass
		// below uses base 3.
		for(i = 0; i < 3; i ++) {
			SLRender3D.SetBasePriority(i);
			SLRender3D.SetPriority(0);
			mpGame.draw3D(i);
		}

		SLRender3D.InitTransform();
		SLRender3D.InitPriority();
		SLRender3D.InitParam();
		SLRender3D.SetColor(255, 255, 255, 255);
		SLRender3D.SetBasePriority(3);
		mpGame.updateCtrlViewCalc();
		SLRender3D.InitTransform();

		SLRender3D.SetBasePriority(3);
		// Depth and alpha tests are turned off before the 2D views and the canvas are drawn.
		SLRender3D.SetDepthTest(false);
		SLRender3D.SetAlphaTest(false);
		SLRender3D.SetColor(255, 255, 255, 255);

		mpView2D.renderAll();
		mpGame.draw(mCanvas);

		SLRender3D.InitTransform();
		SLRender3D.SetColor(255, 255, 255, 255);
		SLRender3D.RenderEnd();

		SLDebug.CalcTimeEnd();
		SLRender3D.Render();
		SLDebug.Draw2DTimeEnd();

		long tim2 = SLFunc.GetSysTime();

		// Elapsed frame time, in SLFunc.GetSysTime units, is narrowed to int and given to mFps.
		int t = (int)(tim2-tim1);
		mFps.setTime(t);
	}

	@Override
	public void downBackKey()
	{
		// The back key reaches the game as key push 1 through the touch panel, and is ignored
		// before the panel exists.
		if (mTouchPanel != null) {
			mTouchPanel.setKeyPush(1);
		}
	}

	@Override
	public void suspend() {
		if (!isSetup()) return;
	}

	@Override
	public void resume(){
		// Suspend and resume do nothing until setup is complete; resume restarts the touch panel
		// before the game.
		if (!isSetup()) return;
		mTouchPanel.resume();
		mpGame.resume();
	}
}
