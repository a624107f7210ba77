package com.valvirio.android_googleplay.dq1_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The field from a new game: the hero starts in the king's room (map 3) at cell (11,12) facing up;
 * the king stands at (11,10), chests at (12..14,13) hold gold, a torch and a key, the door at
 * (13,20..21) in the wall across rows 20 and 21 opens with a key and the link at (13,23) leads to
 * the town (map 1), whose top edge leads to the world map (map 0).
 */
@RunWith(RobolectricTestRunner.class)
public class FieldTest {
	static final int DOWN = 0, RIGHT = 1, LEFT = 2, UP = 3;
	private GameHost host;
	private Dq1 app;
	private PlayerData pd;

	/** Starts a new game and closes its welcome message. */
	static GameHost newGame() {
		GameHost host = new GameHost();
		host.newGame("AB");
		host.until(() -> host.app().mpMessage.flg, 200);
		host.tap(160, 200);
		host.until(() -> !host.app().mpMessage.flg, 50);
		return host;
	}

	/** Presses the pad's arm toward dir until the hero starts a step, n times. */
	static void step(GameHost host, int dir, int n) {
		for (int k = 0; k < n; k++) {
			SLVec2 c = host.app().mpCKeyView.getPos();
			float x = c.x + (dir == RIGHT ? 50 : dir == LEFT ? -50 : 0);
			float y = c.y + (dir == DOWN ? 50 : dir == UP ? -50 : 0);
			host.down(x, y);
			host.until(() -> host.app().mpMap.mbMove, 15);
			host.up(x, y);
			host.until(() -> !host.app().mpMap.mbMove, 30);
			host.frames(2);
		}
	}

	/** Taps the field; the hero acts toward what is next to him. */
	static void act(GameHost host) {
		host.tap(160, 200);
		host.frames(20);
	}

	/** Taps until the message window has closed. */
	static void close(GameHost host) {
		for (int i = 0; i < 10 && host.app().mpMessage.flg; i++) {
			host.tap(160, 200);
			host.frames(10);
		}
	}

	private void at(int x, int y) {
		assertEquals(x, (int) app.mpChara.mfPosNumX);
		assertEquals(y, (int) app.mpChara.mfPosNumY);
	}

	/** From the start with a key (as the door test takes it from its chest): the door opened, the link at (13,23) into the town. */
	static void toTown(GameHost host) {
		host.app().mpPlayerData.addItem(22);
		step(host, LEFT, 1);
		step(host, DOWN, 6);
		step(host, RIGHT, 3);
		step(host, DOWN, 1);		// (13,19): "take a key", the door below
		host.until(() -> host.app().mpMessage.flg, 30);
		close(host);
		act(host);
		step(host, DOWN, 4);
		host.until(() -> host.app().mpMap.miCurrentMap == 1 && !host.app().mpMap.mbChanging, 200);
	}

	@Before
	public void setUp() {
		host = newGame();
		app = host.app();
		pd = app.mpPlayerData;
		assertEquals(3, app.mpMap.miCurrentMap);
		at(11, 12);
	}

	@Test
	public void padWalksACellAStepWallsAndPeopleBlockAndLayoutButtonMovesThePad() {
		step(host, DOWN, 1);
		at(11, 13);
		step(host, UP, 3);
		at(11, 11);		// the king at (11,10) blocks
		assertEquals(UP, app.mpChara.miDir);
		step(host, LEFT, 12);
		at(1, 11);		// the wall at x 0
		int layout = (app.mpData.key_pos + 1) % 4;
		host.tap(app.mpUiChange.getCtrlView());
		assertEquals(layout, app.mpData.key_pos);
		assertEquals(app.v.KEY_POS[layout].x, app.mpCKeyView.getPos().x, 0.5f);
		step(host, RIGHT, 1);
		at(2, 11);
	}

	@Test
	public void linksChangeTheMapAndPlaceTheHero() {
		toTown(host);
		at(15, 8);		// (240,128)
		step(host, UP, 8);
		host.until(() -> app.mpMap.miCurrentMap == 0 && !app.mpMap.mbChanging, 200);
		assertEquals(0, app.mpMap.miCurrentMap);
		at(47, 48);		// (760,768)
	}

	@Test
	public void worldMapViewOpensWithTheMapButtonAndBackClosesIt() {
		toTown(host);
		step(host, UP, 8);
		host.until(() -> app.mpMap.miCurrentMap == 0 && !app.mpMap.mbChanging, 200);
		host.frames(10);
		assertTrue(app.mpMapUi.isVisible());
		host.tap(app.mpMapUi.getCtrlView());
		assertTrue(app.mpCommand.flg);
		assertEquals(4, app.mpCommand.cmdno);
		assertTrue(host.until(() -> app.mpCommand.id[0] == 2 && !app.mpMask.mbEnable, 100));
		host.frames(2);
		// the whole map at twice its size, the hero's place marked on it
		assertTrue(app.mpCommand.mpMapImageUi.getParent() != null);
		assertEquals(34 + 253 * app.mpChara.miWmPosX / 2048f, app.mpCommand.mpMapWingUi.getPos().x, 1f);
		host.tap(160, 200);		// away from its back button: the map stays
		host.frames(5);
		assertTrue(app.mpCommand.flg);
		assertTrue(app.mpCommand.mpMapImageUi.getParent() != null);
		host.back();
		assertTrue(host.until(() -> !app.mpCommand.flg, 100));
	}

	@Test
	public void tapTalksToTheTownspersonAheadOrRunsItsEventAndDoesNothingOnEmptyGround() {
		act(host);
		assertFalse(app.mpMessage.flg);
		step(host, DOWN, 6);
		at(11, 18);
		act(host);
		assertTrue(app.mpMessage.flg);
		assertFalse(host.screen().isEmpty());
	}

	@Test
	public void chestGivesItsContentsOnceAndAFullBagRefuses() {
		step(host, RIGHT, 1);		// (12,12), the gold chest below
		act(host);
		assertEquals(120, pd.gold);
		host.tap(160, 200);
		act(host);
		assertEquals(120, pd.gold);
		assertTrue(app.mpMessage.flg);
		host.tap(160, 200);
		for (int i = 0; i < pd.item.length; i++)
			pd.item[i] = 18;
		step(host, RIGHT, 1);		// the torch chest below
		act(host);
		assertTrue(host.screen().contains(app.mpData.getMessageData(0, 1, 4).split("<")[0]));
		assertFalse(pd.checkItem(19));
	}

	@Test
	public void potGivesItsItemOnce() {
		toTown(host);
		step(host, RIGHT, 5);
		step(host, DOWN, 9);
		at(20, 17);
		act(host);
		assertTrue(pd.checkItem(18));
		host.tap(160, 200);
		pd.delItem(0, true);
		act(host);
		assertFalse(pd.checkItem(18));
	}

	@Test
	public void lockedDoorOpensWithAKeyThatIsUsedUpAndStaysShutWithout() {
		step(host, LEFT, 1);
		step(host, DOWN, 6);
		step(host, RIGHT, 3);
		step(host, DOWN, 1);		// (13,19), the door below
		at(13, 19);
		host.until(() -> !app.mpMessage.flg, 100);
		host.until(() -> app.mpMessage.flg, 30);	// "take a key"
		host.tap(160, 200);
		host.until(() -> !app.mpMessage.flg, 100);
		act(host);
		assertTrue(host.screen().contains(app.mpData.getTextEx(53)));
		assertFalse(app.mpData.doorflg[1]);
		close(host);
		step(host, DOWN, 1);
		at(13, 19);		// the shut door blocks
		APP.v().CHECK_EVENT_EX = false;		// the older event check, as the debug menu sets it
		host.frames(30);
		assertFalse(app.mpMessage.flg);		// facing the door only makes the key blink
		APP.v().CHECK_EVENT_EX = true;
		step(host, UP, 5);
		step(host, RIGHT, 1);		// (14,14), the key chest above
		act(host);
		assertTrue(pd.checkItem(22));
		host.tap(160, 200);
		step(host, LEFT, 1);
		step(host, DOWN, 5);
		at(13, 19);
		act(host);
		assertTrue(app.mpData.doorflg[1]);
		assertFalse(pd.checkItem(22));
		step(host, DOWN, 1);
		at(13, 20);
	}

	@Test
	public void mapRulesWallsAndLinks() {
		Map map = app.mpMap;
		// for a townsperson (puppet 3): (1,12) has the wall at x 0 to its left and floor below
		assertFalse(map.MapHit(1, 12, LEFT, 3, false));
		assertTrue(map.MapHit(1, 12, DOWN, 3, false));
		// for the hero, from where he stands (11,12)
		assertTrue(map.MapHit(0, 0, DOWN, -1));
		app.v.WALLHACK_MODE = true;
		assertTrue(map.MapHit(1, 12, LEFT, 3, false));
		app.v.WALLHACK_MODE = false;
		// links are checked at pixels: (176,192) is none, (208,368) leads to map 1 at (240,128)
		assertEquals(0, map.CheckMapLink2(176, 192, 1));
		assertFalse(map.mbChanging);
		assertEquals(1, map.CheckMapLink2(208, 368, 1));
		assertTrue(map.mbChanging);
		assertEquals(1, map.miNextMap);
		assertEquals(240f, map.miNextPosX2, 0f);
		assertEquals(128f, map.miNextPosY2, 0f);
	}
}
