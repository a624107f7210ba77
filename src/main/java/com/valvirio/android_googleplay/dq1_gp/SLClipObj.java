/*
 * Remembers up to eight rectangles and marks each free slot with index -1, so a caller can look up
 * whether an identical rectangle was already stored.
 */
package com.valvirio.android_googleplay.dq1_gp;

class SLClipObj {
	
	public SLRect[] rect;
	public int[] idx;
	
	public SLClipObj() {
		rect = new SLRect[8];
		idx = new int[8];
		for(int i = 0; i < rect.length; i++) {
			rect[i] = new SLRect();
			idx[i] = -1;
		}
	}
	
	public int checkRect(float x, float y, float w, float h) {
		int ret = -1;
		for(int i = 0; i < rect.length; i++) {
			if( idx[i] != -1 ) {
				if( rect[i].x == x && rect[i].y == y && rect[i].w == w && rect[i].h == h ) {
					ret = idx[i];
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Takes the first free slot. When all eight are used it frees every slot, reuses slot 0 and
	 * returns -1, which happens on the ninth call.
	 */
	public int setRect(float x, float y, float w, float h) {
		int k = 0;
		int ret = -1;
		for(int i = 0; i < rect.length; i++) {
			if( idx[i] == -1 ) {
				ret = i;
				k = i;
				break;
			}
		}
		if( ret == -1 ) {
			for(int i = 0; i < rect.length; i++) {
				idx[i] = -1;
			}
			k = 0;
		}
		rect[k].set(x, y, w, h);
		idx[k] = k;
		
		return ret;
	}
	
	public void clear() {
		for(int i = 0; i < rect.length; i++) {
			idx[i] = -1;
		}
	}
	
	static public SLClipObj[] CreateArray(int size) {
		SLClipObj[] obj = new SLClipObj[size];
		for(int i = 0; i < size; i++) {
			obj[i] = new SLClipObj();
		}
		return obj;
	}
	
	
	
	
	
}
