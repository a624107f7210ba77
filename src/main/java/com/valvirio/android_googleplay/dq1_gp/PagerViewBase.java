/*
 * Gives a pager view empty hooks for section changes, enabled state and alpha.
 */
package com.valvirio.android_googleplay.dq1_gp;

class PagerViewBase extends SceneNode2 {
	public PagerViewBase() {}
	public void onIndex(int sectionIndex)
    {
        
    }
	public void setEnabledState(boolean disabled){}
	/**
	 * Always false, because setEnabledState stores nothing.
	 */
	public boolean isDisabled(){
		return false;
	}
	public void setAlpha(float a){}
}
