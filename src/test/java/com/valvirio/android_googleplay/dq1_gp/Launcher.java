package com.valvirio.android_googleplay.dq1_gp;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program from its launcher activity and reads commands from standard input, one a line:
 * tap X Y (logical coordinates, 320 wide), back, wait N (frames), quit. After each it prints the
 * running mode and the texts of the visible views with their positions.
 * Run (see README): mvn -q test -Dtest=Launcher -DforkCount=0 -Drobolectric.usePreinstrumentedJars=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() throws Exception {
		GameHost host = GameHost.boot();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+");
			if (w[0].equals("quit")) break;
			if (w[0].equals("tap")) host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			else if (w[0].equals("back")) host.back();
			else if (w[0].equals("wait")) host.frames(Integer.parseInt(w[1]));
			else continue;
			System.out.println("> " + line + "\n" + mode(host.app()));
			System.out.print(host.screen());
		}
	}

	private static String mode(Dq1 app) {
		String[] procs = { "start", "title", "field", "ending" };
		String mode = app.proc < procs.length ? procs[app.proc] : "proc " + app.proc;
		if (app.proc == 2) {
			if (app.battle.flg) mode += ", battle";
			if (app.shopwin.flg) mode += ", shop";
			if (app.mpCommand.flg) mode += ", menu";
			if (app.mpMessage.flg) mode += ", message";
		}
		return "[" + mode + "]";
	}
}
