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
import org.robolectric.util.ReflectionHelpers;

/**
 * The ending: the old man of map 4 (at 192,256) asks whether the tale ends; yes runs the story
 * pages, the logo, the credits timed to their music (sound 25), the end screen, then the title.
 */
@RunWith(RobolectricTestRunner.class)
public class EndingTest {
	private GameHost h;
	private Ending ending;
	private final Set<String> seen = new HashSet<>();

	/** Puts the hero below the old man, talks and says yes. */
	@Before
	public void start() {
		h = FieldTest.newGame();
		ShopTest.talk(h, 4, 12, 17, FieldTest.UP);
		ShopTest.see(h, "Shall the tale end here?");
		ShopTest.see(h, "Yes");
		h.tap("Yes");
		for (int i = 0; i < 10 && h.app().proc == 2; i++) {
			h.frames(10);
			h.tap(10, 300);
		}
		assertEquals(3, h.app().proc);
		ending = h.app().ending;
	}

	/** Runs frames until the condition holds, keeping the texts the ending queued. */
	private boolean until(java.util.function.BooleanSupplier done, int max) {
		return h.until(() -> {
			for (int i = 0; i < Ending.ENDING_TEXT; i++) {
				if (ending.mbDrawText[i]) seen.add(new String(ending.mpStr[i], ending.mTextIndex[i], ending.mTextCount[i]));
			}
			return done.getAsBoolean();
		}, max);
	}

	/** Moves the credits' music to the position (ms), as if it had played so far. */
	private void music(long position) {
		long[] start = ReflectionHelpers.getField(h.app().sound, "mStartTime");
		long[] delay = ReflectionHelpers.getField(h.app().sound, "mDelayTime");
		start[0] = System.currentTimeMillis() - delay[0] - position;
	}

	/** The roll's progress from the place of a visible credit line "Crew i" (line i is 18 below line i-1). */
	private float rollProgress() {
		float length = 333 * 18 + h.app().v.DISP_HEIGHT;
		for (int i = 0; i < Ending.ENDING_TEXT; i++) {
			String s = ending.mbDrawText[i] ? new String(ending.mpStr[i], ending.mTextIndex[i], ending.mTextCount[i]) : "";
			if (s.startsWith("Crew ")) {
				int line = Integer.parseInt(s.substring(5));
				return (h.app().v.DISP_HEIGHT + 18 * line - ending.mTextPos[i].y + 1) / length;
			}
		}
		return -1;
	}

	@Test
	public void storyPagesCreditsWithTheMusicEndScreenThenTitle() {
		assertTrue(until(() -> ending.proc[0] == 20, 2000));
		assertTrue(seen.toString(), seen.containsAll(java.util.Arrays.asList("The end", "Thanks for", "Tale", "Made", "Bye")));
		assertTrue(until(() -> ending.proc[0] == 30, 600));
		assertTrue(h.app().sound.check(25) >= 0);
		// The roll follows the music: halfway from where it started to 15 s before its end (146 s).
		long begin = ReflectionHelpers.getField(ending, "mStaffrollStartPosition");
		music(begin + (131000 - begin) / 2);
		h.frames(1);
		assertEquals(0.5f, rollProgress(), 0.02f);
		assertEquals(30, ending.proc[0]);
		// a little past that point the last line has left the top
		music(133000);
		assertTrue(until(() -> ending.proc[0] == 40, 3));
		assertTrue(until(() -> ending.proc[0] == 50, 600));
		assertTrue(seen.toString(), seen.contains("Text and art"));
		// The end screen waits for a tap (or 29.5 s), then the game goes back to the title.
		assertTrue(h.until(() -> ending.proc[1] == 10 && h.app().mpMask.mbMaskComp, 600));
		assertTrue(ending.mbDraw3D[0] && ending.mpImage[0] != null);
		h.tap(160, 200);
		assertTrue(h.until(() -> h.app().proc == 1, 200));
		h.titleMenu();
	}

	@Test
	public void backKeyDuringTheEndingAsksToFinish() {
		h.frames(30);
		h.back();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		int page = ending.proc[2];
		assertTrue(until(() -> ending.proc[2] > page, 600));
		assertFalse(h.game.isFinishing());
		assertEquals(3, h.app().proc);
		h.back();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		h.frames(1);
		assertTrue(h.game.isFinishing());
	}
}
