/*
 * Per-slot tap bookkeeping: press and release timestamps and a tap count, all zeroed by init.
 */
package com.valvirio.android_googleplay.dq1_gp;

class SLTapData {
	public long touchTime;
	public long releaseTime;
	public int tapCnt;
	
	public static SLTapData[] CreateArray(int num){
		SLTapData[] obj = new SLTapData[num];
		for(int i=0;i<num;i++)obj[i] = new SLTapData();
		return obj;
	}
	public SLTapData(){
		init();
	}
	public void init(){
		this.touchTime = this.releaseTime = 0;
		this.tapCnt = 0;
	}
}
