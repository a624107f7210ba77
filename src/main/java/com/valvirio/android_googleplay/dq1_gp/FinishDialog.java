package com.valvirio.android_googleplay.dq1_gp;

/**
 * Ends the activity once Yes is pressed.
 */
public class FinishDialog extends SLDialog {

	@Override
	protected void onClick() {
		super.onClick();

		boolean confirmed = isYes();
		if(confirmed) {
			ActivityUtil.finishActivity();
		}
	}


}
