package com.valvirio.android_googleplay.dq1_gp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On a shutdown broadcast, pauses sound, destroys the screen view, and unregisters itself.
 */
class ShutdownReceiver extends BroadcastReceiver {
	final Game game;

	ShutdownReceiver(final Game game) {
		super();
		this.game = game;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SoundManager.pauseSound();
		if (game.mGameScreenView != null) {
			game.mGameScreenView.onDestroy();
		}
		game.unregisterReceiver(game.shutdownReceiver);
	}
}
