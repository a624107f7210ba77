/*
 * A frame-based timer on SLFrameCtrl that takes its frame ratio from an SLFps. It stays paused
 * after construction and after set, until start is called.
 */
package com.valvirio.android_googleplay.dq1_gp;

class SLTimer extends SLFrameCtrl {
	protected SLFps mFpsObj = null;
	
	public SLTimer(SLFps fps){
		setFpsObj(fps);
		
	}
	
	public void setFpsObj(SLFps fps){
		mFpsObj = fps;
		setFrameRatio(mFpsObj.getFrameRatio());
		setPause(true);
	}
	
	public SLTimer set(float frame, boolean down){
		setFrameMax(frame);
		if(down){
			setSpeed(-1);
		}else{
			setSpeed(1);
		}
		set();
		setPause(true);
		return this;
	}
	
	public SLTimer setSec(float sec, boolean down){
		// Seconds become frames at 60 per second, so 2.5 s is 150 frames.
		return set(60.0f * sec, down);
	}
	
	public void start(){
		setPause(false);
	}
	
	public float getRatio(){
		// Current frame over the maximum, for example 30 of 120 gives 0.25.
		return mFrame / mFrameMax;
	}
	
}
