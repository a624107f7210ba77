package com.valvirio.android_googleplay.dq1_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Event scripts (events.txt) where the shop, battle and field tests don't take them: a place that
 * runs its script once (flag), a script that opens a shop; then the rules of Event's opcodes.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
	private GameHost h;
	private Dq1 app;

	@Before
	public void start() {
		h = FieldTest.newGame();
		app = h.app();
	}

	/** Runs a script of the given rows through Event.sync, one call a frame; returns the calls until it ended. */
	private int run(short[]... rows) {
		app.event.set(new short[][][] { rows }, 0, 0);
		int calls = 0;
		while (app.event.flg && calls < 20) {
			app.event.sync();
			calls++;
		}
		return calls;
	}

	private static short[] row(int... codes) {
		short[] r = new short[codes.length];
		for (int i = 0; i < codes.length; i++) r[i] = (short) codes[i];
		return r;
	}

	@Test
	public void placeInTheKingsRoomTellsOfTheKeysOnceThenItsFlagIsSet() {
		// map 3 row 2 runs at (13,19) while flag 34 is clear: MES, FLG_SET 34, END
		FieldTest.step(h, FieldTest.DOWN, 6);
		FieldTest.step(h, FieldTest.RIGHT, 2);
		FieldTest.step(h, FieldTest.DOWN, 1);
		assertTrue(h.until(() -> h.screen().contains("Take a key from the chests."), 60));
		FieldTest.close(h);
		assertTrue(app.mpData.eventflg[34]);
		assertFalse(h.until(() -> app.event.flg, 10));
		FieldTest.step(h, FieldTest.UP, 1);
		FieldTest.step(h, FieldTest.DOWN, 1);
		assertFalse(h.until(() -> app.mpMessage.flg, 30));
	}

	@Test
	public void kingsScriptSpeaksThenOpensTheKingsShop() {
		// map 2 event 1 (the king at 11,10): MES, SHOP 0x7000, END
		ShopTest.talk(h, 2, 11, 11, FieldTest.UP);
		ShopTest.see(h, "Welcome back.");
		ShopTest.see(h, "You need 7 more exp.");
		assertTrue(app.shopwin.flg);
		assertEquals(0x7000, app.shopwin.shopno);
		ShopTest.see(h, "Shall I record your deeds?");
		h.tap("No");
		ShopTest.see(h, "Will you go on?");
		h.tap("Yes");
		assertTrue(h.until(() -> !app.shopwin.flg && !app.event.flg, 300));
		assertEquals(2, app.proc);
	}

	@Test
	public void flagItemAndPlaceJumpsSkipTheirTargetWhenNotTaken() {
		boolean[] f = app.mpData.eventflg;
		PlayerData pd = app.mpPlayerData;
		java.util.Arrays.fill(pd.item, 0);
		int x = app.mpChara.miMapPosX, y = app.mpChara.miMapPosY;
		int calls = run(
				row(Event.EVT_FLG_SET, 37, Event.EVT_JP_FLG, 37, 2, Event.EVT_FLG_SET, 38, Event.EVT_END),
				row(Event.EVT_FLG_SET, 38, Event.EVT_END),
				row(Event.EVT_JPZ_FLG, 37, 1, Event.EVT_FLG_RESET, 37, Event.EVT_JPZ_FLG, 37, 3, Event.EVT_END),
				row(Event.EVT_CHECK_ITEM, 19, 1, Event.EVT_ITEM_ADD, 19, 1, Event.EVT_CHECK_ITEM, 19, 4, Event.EVT_END),
				row(Event.EVT_CHK_PLAYER_POS, x + 16, y, 1, Event.EVT_CHK_PLAYER_POS, x, y, 5, Event.EVT_END),
				row(Event.EVT_JP, 6, Event.EVT_FLG_SET, 38, Event.EVT_END),
				row(Event.EVT_FLG_SET, 35, Event.EVT_END));
		assertEquals("no opcode waits: one frame", 1, calls);
		assertFalse(f[37]);
		assertFalse(f[38]);
		assertTrue(f[35]);
		assertTrue(pd.checkItem(19));
		// an item that can't be added jumps
		for (int i = 0; i < 10; i++) pd.item[i] = 8;
		run(row(Event.EVT_ITEM_ADD, 20, 1, Event.EVT_END), row(Event.EVT_FLG_SET, 38, Event.EVT_END));
		assertTrue(f[38]);
		// the town's load script (map 1 event 0) speaks only to the cursed: JP_NOROI 1
		app.event.set(app.mpData.event_map, 1, 0, 0);
		app.event.sync();
		assertFalse(app.event.flg || app.mpMessage.flg);
		pd.noroi = true;
		app.event.set(app.mpData.event_map, 1, 0, 0);
		app.event.sync();
		assertTrue(h.until(() -> h.screen().contains("A curse is upon you."), 60));
	}

	@Test
	public void waitsHoldTheScriptAndMapWriteSetsTheCell() {
		boolean[] f = app.mpData.eventflg;
		// WAIT 90 holds three frames (30 each)
		assertEquals(4, run(row(Event.EVT_WAIT, 90, Event.EVT_FLG_SET, 37, Event.EVT_END)));
		assertTrue(f[37]);
		// a message holds the script until it closes; its word is the group (high byte) and string
		app.event.set(new short[][][] { { row(Event.EVT_MES, 0x0101, Event.EVT_FLG_SET, 38, Event.EVT_END) } }, 0, 0);
		app.event.sync();
		app.event.sync();
		assertTrue(app.mpMessage.flg);
		assertFalse(f[38]);
		assertTrue(h.until(() -> h.screen().contains("It is open already."), 60));
		FieldTest.close(h);
		assertTrue(h.until(() -> f[38], 30));
		// MAP_WRITE x y v: low byte to the cell's tile byte, high byte to its walk byte
		Map map = app.mpMap;
		run(row(Event.EVT_MAP_WRITE, 2, 1, 0x0105, Event.EVT_END));
		int adr = 256 + 2 * 4 + map.miMapSizeX * 4;
		assertEquals(5, map.miMapData[adr]);
		assertEquals(1, map.miMapData[adr + 3]);
	}
}
