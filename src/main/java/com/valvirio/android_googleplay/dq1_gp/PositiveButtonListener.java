/*
 * On a positive-button press, sets flag 1 on the dialog owner, then runs its init hook.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.DialogInterface;

class PositiveButtonListener implements DialogInterface.OnClickListener {
	final ShowDialogTask task;

	PositiveButtonListener(ShowDialogTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.owner.setFlag(1);
		task.owner.init();
	}
}
