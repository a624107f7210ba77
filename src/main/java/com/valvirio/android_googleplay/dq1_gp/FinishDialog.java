package com.valvirio.android_googleplay.dq1_gp;

/**
 * Ends the activity once the dialog opens confirmed.
 */
public class FinishDialog extends DialogBase {

	@Override
	protected void init() {
		super.init();

		boolean confirmed = isConfirmed();
		if(confirmed) {
			ActivityUtil.finishActivity();
		}
	}


}
