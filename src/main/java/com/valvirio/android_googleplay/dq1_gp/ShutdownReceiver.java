package com.valvirio.android_googleplay.dq1_gp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On a shutdown broadcast, suspends sound and the screen view, and unregisters itself.
 */
class ShutdownReceiver extends BroadcastReceiver {
	final Game game;

	ShutdownReceiver(final Game game) {
		super();
		this.game = game;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Sound.soundSuspend();
		if (game.mGameScreenView != null) {
			game.mGameScreenView.suspend();
		}
		game.unregisterReceiver(game.shutdownReceiver);
	}
}
