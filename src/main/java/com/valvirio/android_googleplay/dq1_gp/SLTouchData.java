/*
 * Holds one touch point's position, pressed state and timestamp. CreateArray preallocates slots
 * and copy mirrors another slot's values.
 */
package com.valvirio.android_googleplay.dq1_gp;

class SLTouchData {
	public SLVec2 pos = new SLVec2();
	public boolean touch;
	public long time;
	public static SLTouchData[] CreateArray(int num){
		SLTouchData[] obj = new SLTouchData[num];
		for(int i=0;i<num;i++)obj[i] = new SLTouchData();
		return obj;
	}
	
	/**************************************************
	 * @desc コンストラクタ
	 **************************************************/
	public SLTouchData(){
		init();
	}
	public void init(){
		this.touch = false;
		this.pos.set(0, 0);
		this.time = 0;
	}
	public void copy(SLTouchData obj){
		this.touch = obj.touch;
		// The values are written into this object's own vector, and the pos reference is not
		// replaced.
		this.pos.set(obj.pos);
		this.time = obj.time;
	}
}
