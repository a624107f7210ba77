/*
 * Builds the owner's AlertDialog on first run, adding only the parts whose labels are non-null,
 * stores it on the owner and shows it. Later runs reuse that dialog, so label changes made after
 * the first run are not applied.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.app.AlertDialog;

class ShowDialogTask implements Runnable {
	final DialogBase owner;

	ShowDialogTask(DialogBase owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Engine.getContext());
			if (owner.title != null) builder.setTitle(owner.title);
			if (owner.message != null) builder.setMessage(owner.message);
			if (owner.positiveLabel != null) builder.setPositiveButton(owner.positiveLabel, new PositiveButtonListener(this));
			if (owner.negativeLabel != null) builder.setNegativeButton(owner.negativeLabel, new NegativeButtonListener(this));
			if (owner.neutralLabel != null) builder.setNeutralButton(owner.neutralLabel, new NeutralButtonListener(this));
			// Back presses and outside touches do not close it, so it ends only through a button.
			builder.setCancelable(false);

			AlertDialog dialog = builder.create();
			owner.dialog = dialog;
		}

		owner.dialog.show();
	}
}
