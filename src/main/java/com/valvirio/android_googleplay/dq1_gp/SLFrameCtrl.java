/*
 * Advances a float frame counter between a minimum and a maximum by a step of ratio times speed on
 * each update, clamping at the end bound or, with looping on, jumping back to the start bound. A
 * negative speed runs the counter from the maximum down to the minimum. Callers set the range and
 * speed, call set to place the frame at the start bound, then call update once per tick and read
 * the frame or the end state it returns.
 */
package com.valvirio.android_googleplay.dq1_gp;

// フレーム制御
class SLFrameCtrl extends SLObject {

	// フラグ
	public static final int FLAG_DEFAULT = 0x0000;								// デフォルト設定
	public static final int FLAG_LOOP = 0x0001;									// ループ設定
	
	
	// 変数
	protected short mFlag;														// 設定
	protected float mFrame, mFrameMin, mFrameMax;								// フレーム
	protected float mFrameRatio;												// フレーム比率
	protected float mSpeed;														// スピード
	protected float mStepFrame;													// 更新フレーム(フレームレートを乗算後の値) mStepFrame = mFrameRatio * mSpeed
	protected boolean mPause;													// ポーズフラグ
	/**
	 * Counts how often update moved the frame onto the end bound; set resets it.
	 */
	protected int mLoopCnt;		                                                // ループ回数


	// コンストラクタ
	public SLFrameCtrl() {
		init();
	}
	

	// 初期化
	private void init() {	
		_init();
	}
	
	// メンバーの初期化処理
	private void _init() {
        mLoopCnt = 0;

		mFrame = 0.0f;
		mFrameMin = 0.0f;
		mFrameMax = 0.0f;
		mPause = false;
		mFlag = FLAG_DEFAULT;

		// Passing false defers the step calculation so updateStepFrame computes it once after both
		// values are set.
		setFrameRatio(1.0f, false);
		setSpeed(1.0f, false);
		updateStepFrame();
	}
	
	
	// 更新(pause時はフレーム更新なし)
	public boolean update() {
		
		if (!mPause) {
			boolean ck = true;
			float oldframe = mFrame;

			// ループ判定
			if ((mFlag & FLAG_LOOP) != 0) {
				
				if ( mSpeed >= 0.0f ) {
					// 正スピード
					
					// 最大値の場合
					if (mFrame == mFrameMax) {
						mFrame = mFrameMin;
						ck = true;					// フレーム更新
					}					
					
				} else {
					// 負のスピード
					
					if (mFrame == mFrameMin) {
						mFrame = mFrameMax;
						ck = true;					// フレーム更新
					}
				}

			}
			
			// フレーム追加
			if (ck == true) mFrame += mStepFrame;
			
			// 現在のフレームがフレーム最大値、または最小値を越えている場合は調整
			if (mSpeed >= 0.0f) {
				// Example: min 0, max 10, step 3 from frame 9 gives 12, clamped to 10, and the
				// loop count rises because 10 is past 9; an update that starts on 10 without
				// looping stays on 10 and does not count again.
				if (mFrame >= mFrameMax) {
					mFrame = mFrameMax;
					if(mFrame > oldframe) mLoopCnt++;
				}
			} else if (mSpeed < 0.0f) {
				if (mFrame <= mFrameMin) {
					mFrame = mFrameMin;
					if(mFrame < oldframe) mLoopCnt++;
				}
			}
		}

		return isEnd();
	}
	
	// 終了フレーム判定
	public boolean isEnd() {
		// Only a non-looping counter can end; a looping one returns false here in every case.
		boolean ret = false;
		
		// ループ判定無しの場合のみ判定
		if ((mFlag & FLAG_LOOP) == 0) {
			
			if ( mSpeed >= 0.0f) {
				// 正のスピード
				if (mFrame == mFrameMax) {
					ret = true;
				}
			} else {
				if (mFrame == mFrameMin) {
					ret = true;
				}
			}
			
		}
		
		return ret;
	}

	// ループカウントの取得
	public int getLoopCnt() { return mLoopCnt; }
	// スタート値に設定
	public void set() {
		if(mSpeed >= 0.0f) setFrame(mFrameMin);
		else setFrame(mFrameMax);
		mLoopCnt = 0;
	}

	// ポーズ設定
	public void setPause(boolean flag) { mPause = flag; } 
	
	// ポーズ状態判定
	public boolean isPause() { return mPause; }
	
	// 更新フレームの算出
	protected void updateStepFrame() {
		mStepFrame = mFrameRatio * mSpeed;  // 更新フレームの算出(フレームレートを乗算後の値)
	}

	// フレーム設定
    public void setFrame(float frame) { mFrame = frame; }

	// フレーム取得
    public float getFrame() { return mFrame; }

	// 最小フレーム設定
    public void setFrameMin(float frame) { mFrameMin = frame; }

	// 最小フレーム取得
    public float getFrameMin() { return mFrameMin; }

	// 最大フレーム設定
    public void setFrameMax(float frame) { mFrameMax = frame; }

	// 最大フレーム取得
    public float getFrameMax() { return mFrameMax; }

	// スピード設定
	public void setSpeed(float speed) {
		setSpeed(speed, true);
	}
	
	// スピード設定(更新フレームを読み込むかどうか)
	public void setSpeed(float speed, boolean update) {
		// When update is false the previous step stays in effect until updateStepFrame runs.
		mSpeed = speed;
		if (update) updateStepFrame();
	}
	
	// スピード取得
	public float getSpeed() { return mSpeed; }

	// フレームレート設定
    public void setFrameRatio(float framerate) {
        setFrameRatio(framerate, true);
    }

	public void setFrameRatio(float ratio, boolean update) {
        mFrameRatio = ratio;
        if (update) updateStepFrame();
	}

	// ループ設定
	public void setLoop(boolean flag) {
		if(flag) mFlag |= FLAG_LOOP;
		else mFlag &= ~FLAG_LOOP;
	}



}
