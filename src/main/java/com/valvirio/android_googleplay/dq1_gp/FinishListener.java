/*
 * Calls finish on the stored Game when a button of the dialog is clicked.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.DialogInterface;

class FinishListener implements DialogInterface.OnClickListener {
	final Game game;

	FinishListener(final Game game) {
		this.game = game;
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int n) {
		this.game.finish();
	}
}
