/*
 * Drives the title sequence frame by frame through a GameHost and checks it through Title's state.
 * Its proc[0] reads 5 for the logo, 10 for the names and 20 after a skip tap, while the menu
 * window's proc[0] reads 50 when open and 75 while the licence shows. Each test builds a fresh
 * host in start(), so no state carries between tests, and the back-key tests press buttons on the
 * dialog Robolectric last showed.
 */
package com.valvirio.android_googleplay.dq1_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The title: logo, staff names, menu and the attract loop; the licence view; the finish dialog. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	private GameHost host;
	private Title title;

	@Before
	public void start() {
		host = new GameHost();
		title = host.app().title;
	}

	@Test
	public void logoNamesMenuAndBackToTheNames() {
		assertTrue("logo", host.until(() -> title.proc[0] == 5 && title.drawimg[0] && title.img[0] != null, 30));
		Set<Integer> names = new HashSet<>();
		assertTrue("menu", host.until(() -> {
			// proc[2] is recorded only on frames where a names image is drawn; repeats collapse in
			// the set, so its size counts the distinct names shown.
			if (title.proc[0] == 10 && title.drawimg[0] && title.img[0] != null) names.add(title.proc[2]);
			return title.openwin.proc[0] == 50;
		}, 1500));
		assertEquals("three staff names", 3, names.size());
		// Text 89 serves as the mark that the menu is on screen, and its absence later shows the
		// title has left it.
		assertTrue(host.screen().contains(host.app().gamedata.getTextEx(89)));

		// left alone until the title music ends, the title goes back to the names
		assertTrue(host.until(() -> title.proc[0] == 10 && title.drawimg[0], 900));
		assertFalse(host.screen().contains(host.app().gamedata.getTextEx(89)));
	}

	@Test
	public void tapsSkipLogoAndNames() {
		assertTrue(host.until(() -> title.proc[0] == 5 && title.drawimg[0], 30));
		host.tap(160, 10);
		assertTrue("names start before the logo's time is up", host.until(() -> title.proc[0] == 10 && title.drawimg[0], 40));
		// The skip tap starts the names from the first one.
		assertEquals(0, title.proc[2]);
		host.tap(160, 10);
		// The second tap sets stage 20 within the tap call itself, before any frame runs.
		assertEquals(20, title.proc[0]);
		assertTrue("menu", host.until(() -> title.openwin.proc[0] == 50, 30));
	}

	@Test
	public void licenceOpensAndCloses() {
		host.titleMenu();
		Open open = title.openwin;
		host.tap(open.mpUi[5]);
		assertEquals(75, open.proc[0]);
		assertTrue(open.mpLicenseBase.hasParent());
		host.tap("Close");
		assertEquals(50, open.proc[0]);
		assertFalse(open.mpLicenseBase.hasParent());
		assertTrue(host.screen().contains(host.app().gamedata.getTextEx(89)));
	}

	@Test
	public void backKeyOnTheTitleAsksToFinish() {
		host.titleMenu();
		host.back();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// The negative button cancels: the activity keeps running and the menu stays at 50.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.frames(3);
		assertFalse(host.game.isFinishing());
		assertEquals(50, title.openwin.proc[0]);

		host.back();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.frames(1);
		assertTrue(host.game.isFinishing());
	}

	@Test
	public void backKeyOnTheIdleFieldAsksToFinish() {
		host.newGame("AB");
		Message m = host.app().mpMessage;
		host.until(() -> m.flg, 100);
		// Taps through at most ten pages of the new game's opening message, stopping once it
		// closes, so the back key reaches the idle field.
		for (int i = 0; i < 10 && m.flg; i++) host.tap(160, 200);
		host.frames(10);
		host.back();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.frames(3);
		assertFalse(dialog.isShowing());
		assertFalse(host.game.isFinishing());
		assertEquals(2, host.app().proc);
	}
}
