/*
 * Runnable that clears the keep-screen-on flag on the game's window once the credits screen has
 * finished.
 */
package com.valvirio.android_googleplay.dq1_gp;

class ClearScreenOnTask implements Runnable {

  final CreditsScreen owner;
  final Game game;

  ClearScreenOnTask(CreditsScreen owner, Game game) {
    this.owner = owner;
    this.game = game;
  }

  @Override
  public void run() {
    game.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

}
