/*
 * Runnable that adds the keep-screen-on flag to the game's window so the display stays lit while
 * the credits run.
 */
package com.valvirio.android_googleplay.dq1_gp;

class KeepScreenOnTask implements Runnable {

  final CreditsScreen owner;
  final Game game;

  KeepScreenOnTask(CreditsScreen owner, Game game) {
    this.owner = owner;
    this.game = game;
  }

  @Override
  public void run() {
    game.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

}
