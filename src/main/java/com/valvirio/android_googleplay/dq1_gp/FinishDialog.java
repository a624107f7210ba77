package com.valvirio.android_googleplay.dq1_gp;

/**
 * Ends the activity once Yes is pressed.
 */
public class FinishDialog extends SLDialog {

	@Override
	protected void onClick() {
		super.onClick();

		if(isYes()) {
			ActivityUtil.finishActivity();
		}
	}


}
