package com.valvirio.android_googleplay.dq1_gp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program from its launcher activity and reads commands from standard input, one a line:
 * tap X Y (logical coordinates, 320 wide), down X Y, move X Y, up X Y (a finger put down, moved,
 * lifted), back, press LABEL (a button of the open dialog), wait N (frames), restart, quit. It prints
 * the state at the start and after each command: the running mode (on the field the map and the
 * hero's cell), the open dialog, and the texts and images that show with their positions. It ends
 * when the program does.
 * Run (see README): mvn -q test -Dtest=Launcher -DforkCount=0 -Drobolectric.usePreinstrumentedJars=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		BootActivity boot = GameHost.launch();
		GameHost host = GameHost.started(boot);
		for (String line = "start"; line != null && !line.trim().equals("quit"); line = in.readLine()) {
			String[] w = line.trim().split("\\s+");
			if (w[0].equals("press")) {
				GameHost.press(line.trim().substring(5).trim());
				if (host != null) host.frames(3);
			} else if (w[0].equals("wait")) {
				if (host != null) host.frames(Integer.parseInt(w[1]));
				else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33L * Integer.parseInt(w[1])));
			} else if (w[0].equals("start")) {
				// prints the state
			} else if (host == null) {
				continue;	// before the game starts only the launcher's dialog answers
			} else if (w[0].equals("tap")) host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			else if (w[0].equals("down")) host.down(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			else if (w[0].equals("move")) host.move(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			else if (w[0].equals("up")) host.up(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			else if (w[0].equals("back")) host.back();
			else if (w[0].equals("restart")) {
				host.close();
				boot = GameHost.launch();
			} else continue;
			if (host == null || host.game.isDestroyed()) host = GameHost.started(boot);
			System.out.print("> " + line + "\n" + mode(host) + GameHost.dialogText() + (host == null ? "" : host.screen()));
			if (host == null ? boot.isFinishing() : host.game.isFinishing()) break;
		}
	}

	private static String mode(GameHost host) {
		if (host == null) return "[launcher]\n";
		Dq1 app = host.app();
		String[] procs = { "start", "title", "field", "ending" };
		String mode = app.proc < procs.length ? procs[app.proc] : "proc " + app.proc;
		if (app.proc == 2) {
			mode += ", map " + app.mpMap.miCurrentMap + ", cell " + (int) app.mpChara.mfPosNumX + "," + (int) app.mpChara.mfPosNumY;
			if (app.battle.flg) mode += ", battle";
			if (app.shopwin.flg) mode += ", shop";
			if (app.mpCommand.flg) mode += ", menu";
			if (app.mpMessage.flg) mode += ", message";
		}
		return "[" + mode + "]\n";
	}
}
