package com.valvirio.android_googleplay.dq1_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Battles started from the shipped scripts. */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {
	@Test
	public void guardsScriptFightIsWonWithExperienceGoldAndAutosave() {
		GameHost h = FieldTest.newGame();
		Dq1 app = h.app();
		// The guard wanders; he is held at the hero's right, and the hero turns to him.
		app.mpPuppet[1].x = 240;
		app.mpPuppet[1].y = 240;
		app.mpPuppet[1].mode = 0;
		h.frames(5);
		FieldTest.step(h, FieldTest.RIGHT, 1);
		FieldTest.act(h);
		assertTrue(h.screen(), h.until(() -> h.screen().contains("Yes"), 300));
		assertTrue(h.screen().contains("Spar with me?"));
		h.tap("Yes");
		h.frames(20);
		h.tap(10, 300);
		assertTrue(h.until(() -> app.battle.flg && app.battle.proc[0] == 2, 600));
		assertTrue(h.screen().contains("Beast 0"));
		for (int i = 0; i < 10 && app.battle.flg && app.battle.monster_hp > 0; i++) {
			h.until(() -> app.battle.proc[0] == 2 && app.battle.proc[1] == 10 || !app.battle.flg, 600);
			h.tap("Fight");
			h.until(() -> app.battle.proc[0] != 4 || app.battle.monster_hp <= 0, 300);
			if (app.mpMessage.flg) h.tap(10, 300);
		}
		assertTrue(h.until(() -> app.battle.proc[0] == 7, 600));
		assertTrue(app.mpPlayerData.exp > 0);
		assertTrue(app.mpPlayerData.gold > 0);
		for (int i = 0; i < 5 && app.battle.flg; i++) h.tap(10, 300);
		assertFalse(app.battle.flg);
		assertEquals(1, app.datafile.checkfile(4));
	}
}
