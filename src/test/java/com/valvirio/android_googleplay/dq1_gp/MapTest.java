package com.valvirio.android_googleplay.dq1_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Map on a small 4x4 map (map 5, not the world map): cells are 4 bytes after the 256-byte header
 * (tile, variant, attribute, walk flag). Walk flag 1 is a wall. The game around the map is kept
 * to the few objects the checks read: Dq1Variable, the hero, the map table of GameData, the fade
 * mask and the message view. GameData, Mask and Message are made without their constructors,
 * which load the game's data and register views.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private static final int MAP_NO = 5;
	private Dq1 app;
	private Map map;

	private static Object allocate(Class<?> c) throws Exception {
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		return unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, c);
	}

	@Before
	public void setUp() throws Exception {
		app = Dq1.getInstance();
		app.v = new Dq1Variable();
		app.v.valiableInit(470.0f);

		GameData data = (GameData) allocate(GameData.class);
		data.eventflg = new boolean[64];
		data.map = new GameData.MapDataTable[35];
		for (int i = 0; i < data.map.length; i++) {
			data.map[i] = new GameData.MapDataTable();
		}
		// one link on map 5 at pixel (32,48): to map 7 at (416,256), facing 2
		data.map[MAP_NO].link = new GameData.MapLink[] { new GameData.MapLink(32, 48, 7, 416, 256, 2) };
		data.map[MAP_NO].link_cnt = 1;
		app.mpData = data;

		app.mpMask = (Mask) allocate(Mask.class);
		app.mpMessage = (Message) allocate(Message.class);
		app.mpMessage.mpTextView = new CUIView();

		map = new Map();
		app.mpMap = map;
		app.mpChara = new Player(0);
		map.SetChara(app.mpChara, 0);
		map.SetMask(app.mpMask);
		map.SetGame(app);

		// 4x4 cells: the border is wall, the inner 2x2 is floor
		byte[] cells = new byte[256 + 4 * 4 * 4];
		cells[0] = 4;
		cells[4] = 4;
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 4; x++) {
				boolean wall = x == 0 || y == 0 || x == 3 || y == 3;
				cells[256 + (y * 4 + x) * 4 + 3] = (byte) (wall ? 1 : 0);
			}
		}
		map.miMapData = cells;
		map.miMapSize = cells.length;
		map.miMapSizeX = 4;
		map.miMapSizeY = 4;
		map.miSkipNum = 256;
		map.miCurrentMap = MAP_NO;
	}

	@After
	public void tearDown() {
		Dq1.deleteInstance();
	}

	@Test
	public void heroPassesFloorAndIsBlockedByWall() {
		// the hero stands on cell (1,1); directions: 0 down, 1 right, 2 left, 3 up
		app.mpChara.setPosByMap(16, 16);
		assertTrue(map.MapHit(1, 1, 1, -1));   // (2,1) floor
		assertTrue(map.MapHit(1, 1, 0, -1));   // (1,2) floor
		assertFalse(map.MapHit(1, 1, 2, -1));  // (0,1) wall
		assertFalse(map.MapHit(1, 1, 3, -1));  // (1,0) wall
	}

	@Test
	public void puppetPassesFloorAndIsBlockedByWall() {
		assertTrue(map.MapHit(2, 2, 2, 0, false));   // (1,2) floor
		assertFalse(map.MapHit(2, 2, 1, 0, false));  // (3,2) wall
	}

	@Test
	public void wallHackModeWalksThroughWalls() {
		app.mpChara.setPosByMap(16, 16);
		app.v.WALLHACK_MODE = true;
		assertTrue(map.MapHit(1, 1, 3, -1));
	}

	@Test
	public void linkCellStartsMapChange() {
		assertEquals(0, map.CheckMapLink2(16, 16, 1));
		assertFalse(map.mbChanging);

		assertEquals(1, map.CheckMapLink2(32, 48, 1));
		assertTrue(map.mbChanging);
		assertEquals(7, map.miNextMap);
		assertEquals(416.0f, map.miNextPosX2, 0.0f);
		assertEquals(256.0f, map.miNextPosY2, 0.0f);
		assertEquals(2, map.miNextDir);
	}
}
