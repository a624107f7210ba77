/*
 * Holds the data and logic for field maps. Static tables hold asset names, encounter and reward
 * parameters, and cell geometry, and the constructor registers per-layer spot arrays into layers.
 * It also loads the string tables from two assets chosen by the settings nextIndex and parses
 * event.bin into nested short arrays through a shared readPos cursor. The interaction methods
 * scale spot coordinates by 1.25 and test them against the player position. They then award points
 * or cards through listener and mark spots in the flag arrays. setListener must be called before
 * any method that touches listener, and the string getters only work while loadStrings has left
 * mainStrings and subStrings set.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MapData extends TextHolder {
	/**
	 * Asset names for sounds; the static block fills it with 61 entries, ending in five empty
	 * strings.
	 */
	public static final String[] soundFiles;

	/**
	 * Holds 61 values, the same count as soundFiles; most entries are 0.
	 */
	public static final float[] soundVolumes;

	public static final String[] effectImages;

	/**
	 * Forty monster image names numbered in hex from 00 to 27.
	 */
	public static final String[] monsterImages;

	public static final String[] symbolImages;

	/**
	 * Has 35 entries, the same count as layers and mapNames.
	 */
	static final String[] townMapImages;

	/**
	 * Lookup for setDirection, covering ids 0 to 23; any id outside that range gets -1 there
	 * instead of an entry from this table.
	 */
	private static final int[] tileDirections = {
			0, 1, 0, 0, 0, 0, 0, 0,
			1, 0, 0, 1, 1, 0, 1, 0,
			1, 1, 0, 0, 0, 0, 0, 0
	};

	/**
	 * Five pairs of asset names, selected by the settings nextIndex; element 0 feeds mainStrings
	 * and element 1 feeds subStrings in loadStrings.
	 */
	private static final String[][] stringFileNames = {
			{"stringData.bin"  , "stringMap.bin"  },
			{"stringDataEn.bin", "stringMapEn.bin"},
			{"stringDataKo.bin", "stringMapKo.bin"},
			{"stringDataCh1.bin", "stringMapCh1.bin"},
			{"stringDataCh2.bin", "stringMapCh2.bin"}
	};

	public int lastX;

	public int lastY;

	public int bonusCount;

	public int dropCount;

	/**
	 * Target of almost every side effect in the interaction methods (message window, player
	 * status, pending event, menus); it is null until setListener runs.
	 */
	public GameContext2 listener;

	/**
	 * Forty flags; the constructor sets entry 23, and encounterEnemy reads entry 0x1A to gate the
	 * rare card swap.
	 */
	public boolean[] bonusFlags = new boolean[40];

	/**
	 * Indexed by the enemy spot index; encounterEnemy sets it, and drawEnemy, findEnemyCell and
	 * the next encounterEnemy call read it.
	 */
	public boolean[] enemyDefeated = new boolean[40];

	public boolean[] chestOpened = new boolean[24];

	/**
	 * Indexed by the item spot index; collectItem sets entries, init clears them, and drawItem,
	 * isItemNear and findItemCell skip entries that are set.
	 */
	public boolean[] itemTaken = new boolean[8];

	/**
	 * One LayerSet per layer id 0x00 to 0x22, all created by the constructor through setLayerData.
	 */
	public LayerSet[] layers = new LayerSet[35];

	public TriggerSpot[] triggers = new TriggerSpot[41];

	public DoorSpot[] doors = new DoorSpot[10];

	public NpcSpot[] npcs = new NpcSpot[40];

	/**
	 * Filled by loadEventData from the first block of event.bin; each level ends with a null slot
	 * added by the reader.
	 */
	public short[][][] eventTable;

	/**
	 * Read from event.bin right after eventTable; useEvent and openChest pass it to
	 * eventRunner.runEvent.
	 */
	public short[][][][] eventScripts;

	public boolean flagSet = false;

	/**
	 * Stream over the main string asset, kept after loadStrings returns; unloadStrings calls init
	 * on it and drops it.
	 */
	private ByteStream stringReader;

	/**
	 * Indexed [category][group][entry]; some categories hold one string per group, and others hold
	 * groups of several strings (see loadStrings).
	 */
	public String[][][] mainStrings;

	/**
	 * Stream over the sub string asset, handled the same way as stringReader.
	 */
	private ByteStream subStringReader;

	/**
	 * Indexed [category][group][entry]; every category from 0 to 0x22 uses the grouped layout.
	 */
	public String[][][] subStrings;

	/**
	 * Byte cursor into the event.bin data, shared by all four readShort methods; each read
	 * advances it, so they must run in file order from a cursor of 0.
	 */
	int readPos;

	/**
	 * Distinct final characters collected by loadStrings, only when nextIndex is 2; endsWithVowel
	 * checks it after its fixed character set.
	 */
	String vowelChars;

	/**
	 * Guards clearText so the string tables load only while this is false.
	 */
	private boolean loaded;

	/**
	 * Sprite sheet loaded from door&box.png; drawEnemy and drawItem cut 20 by 20 cells from it,
	 * and release hands it to Engine.updateObject.
	 */
	public BmpTexture doorImage;

	static {
		soundFiles = new String[] {
				"RDQ1_bgm07_battle.akb",
				"RDQ1_bgm06_battleI.akb",
				"RDQ1_bgm08_chika.akb",
				"RDQ1_bgm08_chika.akb",
				"RDQ1_bgm08_chika.akb",
				"RDQ1_bgm08_chika.akb",
				"RDQ1_bgm08_chika.akb",
				"RDQ_me01_church.akb",
				"RDQ_me02_cursed.akb",
				"RDQ_me03_death.akb",
				"RDQ_me07_fairy.akb",
				"RDQ2_bgm11_hokora.akb",
				"RDQ_me04_Inn1.akb",
				"RDQ_me11_item.akb",
				"RDQ1_bgm13_king.akb",
				"RDQ_me05_level.akb",
				"RDQ1_bgm04_machi.akb",
				"RDQ1_bgm02_name.akb",
				"RDQ1_bgm01_overture.akb",
				"RDQ_me08_princess.akb",
				"RDQ1_bgm03_radatomu.akb",
				"RDQ_me10_rainbow.akb",
				"RDQ2_bgm08_requiem.akb",
				"RDQ_me09_silver.akb",
				"RDQ1_bgm05_unknown.akb",
				"RDQ1_bgm14_finale.akb",
				"RDQ1_se_01.akb",
				"RDQ1_se_03.akb",
				"RDQ1_se_04.akb",
				"RDQ1_se_05.akb",
				"RDQ1_se_56.akb",
				"RDQ1_se_07.akb",
				"RDQ1_se_08.akb",
				"RDQ1_se_09.akb",
				"RDQ1_se_0a.akb",
				"RDQ1_se_0b.akb",
				"RDQ1_se_13.akb",
				"RDQ1_se_16.akb",
				"RDQ_me06_win.akb",
				"RDQ1_se_19.akb",
				"RDQ1_se_1b.akb",
				"RDQ1_se_1c.akb",
				"RDQ1_se_1d.akb",
				"RDQ1_se_1e.akb",
				"RDQ1_se_22.akb",
				"RDQ1_se_25.akb",
				"RDQ1_se_35.akb",
				"RDQ1_se_48.akb",
				"RDQ1_se_49.akb",
				"RDQ1_se_4a.akb",
				"RDQ1_se_4f.akb",
				"RDQ1_se_51.akb",
				"RDQ1_se_53.akb",
				"RDQ1_se_06.akb",
				"RDQ1_se_58.akb",
				"RDQ1_se_59.akb",
				"",
				"",
				"",
				"",
				"",
		};
		// Most entries are 0; the nonzero values sit among the first 25 entries.
		soundVolumes = new float[] {
				45.183F, 0F, 22.984F, 22.984F, 22.984F, 22.984F, 22.984F, 0F,
				0F, 0F, 0F, 6.873F, 0F, 0F, 24.001F, 0F,
				7.097F, 1.908F, 0F, 0F, 6.56F, 0F, 0F, 0F,
				2.457F, 0F, 0F, 0F, 0F, 0F, 0F, 0F,
				0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F,
				0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F,
				0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F,
				0F, 0F, 0F, 0F, 0F
		};
		effectImages = new String[] {
				"ef_00_01.png", "ef_00_02.png", "ef_00_03.png", "ef_00_04.png", "ef_00_05.png",
				"ef_01_01.png", "ef_01_02.png", "ef_01_03.png", "ef_01_04.png", "ef_01_05.png",
				"ef_02_01.png", "ef_02_02.png", "ef_02_03.png", "ef_02_04.png", "ef_02_05.png",
				"ef_03_01.png", "ef_03_02.png", "ef_03_03.png", "ef_03_04.png", "ef_03_05.png",
				"ef_04_01.png", "ef_04_02.png", "ef_04_03.png", "ef_04_04.png", "ef_04_05.png",
				"ef_05_01.png", "ef_05_02.png", "ef_05_03.png", "ef_05_04.png", "ef_05_05.png",
				"ef_06_01.png", "ef_06_02.png", "ef_06_03.png", "ef_06_04.png", "ef_06_05.png",
				"ef_07_01.png", "ef_07_02.png", "ef_07_03.png", "ef_07_04.png", "ef_07_05.png",
				"ef_09_01.png", "ef_09_02.png", "ef_09_03.png", "ef_09_04.png", "ef_09_05.png",
				"ef_10_01.png", "ef_10_02.png", "ef_10_03.png", "ef_10_04.png", "ef_10_05.png",
				"ef_11_01.png", "ef_11_02.png", "ef_11_03.png", "ef_11_04.png", "ef_11_05.png",
				"ef_12_01.png", "ef_12_02.png", "ef_12_03.png", "ef_12_04.png", "ef_12_05.png",
				"ef_13_01.png", "ef_13_02.png", "ef_13_03.png", "ef_13_04.png", "ef_13_05.png",
				"ef_14_01.png", "ef_14_02.png", "ef_14_03.png", "ef_14_04.png", "ef_14_05.png",
				"ef_14_06.png", "ef_15_01.png", "ef_15_02.png", "ef_15_03.png", "ef_15_04.png",
				"ef_15_05.png", "ef_15_06.png", "ef_16_01.png", "ef_16_02.png", "ef_16_03.png",
				"ef_16_04.png", "ef_16_05.png", "ef_16_06.png",
		};
		monsterImages = new String[] {
				"mon_00.png", "mon_01.png", "mon_02.png", "mon_03.png", "mon_04.png", "mon_05.png",
				"mon_06.png", "mon_07.png", "mon_08.png", "mon_09.png", "mon_0a.png", "mon_0b.png",
				"mon_0c.png", "mon_0d.png", "mon_0e.png", "mon_0f.png", "mon_10.png", "mon_11.png",
				"mon_12.png", "mon_13.png", "mon_14.png", "mon_15.png", "mon_16.png", "mon_17.png",
				"mon_18.png", "mon_19.png", "mon_1a.png", "mon_1b.png", "mon_1c.png", "mon_1d.png",
				"mon_1e.png", "mon_1f.png", "mon_20.png", "mon_21.png", "mon_22.png", "mon_23.png",
				"mon_24.png", "mon_25.png", "mon_26.png", "mon_27.png",
		};
		symbolImages = new String[] {
				"s01.png", "s02.png", "s03_00.png", "s04.png", "s05.png", "s06.png", "s07.png",
				"s08.png", "s09_pal.png", "s10.png", "s11.png", "s12.png", "s03.png", "s09.png",
		};
		townMapImages = new String[] {
				"wm.png", "townmap1.png", "townmap1.png", "townmap1.png", "townmap1.png",
				"townmap1.png", "townmap1.png", "townmap2.png", "townmap2.png", "townmap2.png",
				"townmap2.png", "townmap2.png", "townmap2.png", "townmap2.png", "dun2.png",
				"townmap1.png", "dun2.png", "dun1.png", "dun1.png", "dun2.png", "dun2.png",
				"dun2a.png", "dun1.png", "dun1.png", "dun1.png", "dun1.png", "dun3.png",
				"dun2.png", "dun2.png", "dun2.png", "dun2.png", "dun2.png", "dun2.png",
				"dun3.png", "townmap1.png",
		};
	}

	/**
	 * Thirty-five names, one per layer slot.
	 */
	static String[] mapNames = {
			"wm", "m10", "m11", "m11OP", "m12", "m20", "m30", "m40", "m50", "m60", "m61",
			"m62", "m70", "H10", "H11", "H20", "H21", "D10", "D11", "D20", "D21", "D30",
			"D40", "D41", "D42", "D43", "D50", "D51", "D52", "D53", "D54", "D55", "D56",
			"D57", "M10ED"
	};

	public static String[] spriteImages = {
			"sd_00.png", "sd_01.png", "sd_02.png", "sd_03.png", "sd_04.png",
			"sd_05.png", "sd_06.png", "sd_07.png", "sd_08.png", "sd_09.png",
			"sd_0b.png", "sd_0c.png", "sd_0d.png", "sd_0e.png", "sd_0f.png",
			"sd_11.png", "sd_12.png", "sd_13.png", "sd_14.png", "sd_15.png",
			"sd_16.png", "sd_17.png",
	};

	/**
	 * Row per enemy spot index, used by encounterEnemy as {points, card}. A nonzero first value is
	 * a point award, where 335, 500, 530 and 417 get a random amount added. Otherwise a second
	 * value other than -1 is a card id. For example row 1, {120, -1}, awards 120 points, and row
	 * 2, {0, 19}, offers card 19.
	 */
	public static final int[][] eventParams = {
			{0, -1}, {120, -1}, {0, 19}, {0, 22}, {335, -1}, {0, 22},
			{0, 37}, {0, 36}, {0, 29}, {630, -1}, {0, 19}, {0, 3}, {0, 28}, {0, 38},
			{0, 32}, {335, -1}, {530, -1}, {0, 19}, {0, 35}, {0, 16}, {0, 39}, {0, 37},
			{0, 22}, {530, -1}, {0, 38}, {335, -1}, {0, 27}, {0, 7}, {0, 18}, {500, -1},
			{0, -1}, {500, -1}, {0, 21}, {0, 22}, {0, 33}, {0, -1}, {417, -1}, {0, 18},
			{0, 37}, {0, -1},
	};

	/**
	 * Twenty-four rows, one per chest index, with the same {points, card} layout as eventParams;
	 * openChest adds a random amount to the value 117.
	 */
	public static final int[][] chestParams = {
			{0, -1}, {0, 18}, {0, -1}, {0, -1}, {0, 18}, {0, 38}, {0, -1}, {0, -1}, {0, 21},
			{0, -1}, {0, 39}, {0, -1}, {0, 8}, {117, -1}, {0, 40}, {0, 21}, {0, -1}, {0, 40},
			{0, 22}, {0, 37}, {0, -1}, {0, 31}, {0, 26}, {0, 14},
	};

	public static final CropRect[] sprites = {
			new CropRect(22, 31, 24, 6), new CropRect(23, 32, 20, 4), new CropRect(23, 33, 20, 4),
			new CropRect(23, 34, 20, 4), new CropRect(23, 35, 20, 0), new CropRect(23, 36, 16, 4),
			new CropRect(23, 37, 16, 4), new CropRect(24, 38, 16, 4), new CropRect(24, 39, 16, 4),
			new CropRect(24, 40, 16, 4), new CropRect(24, 41, 16, 4), new CropRect(24, 42, 16, 4),
			new CropRect(24, 43, 22, 6), new CropRect(24, 44, 11, 4), new CropRect(26, 45, 11, 0),
			new CropRect(23, 46, 11, 4), new CropRect(26, 47, 11, 0), new CropRect(25, 48, 2, 9),
			new CropRect(25, 49, 3, 9), new CropRect(26, 50, 2, 11), new CropRect(26, 51, 3, 11),
			new CropRect(26, 52, 2, 11), new CropRect(25, 53, 2, 11), new CropRect(25, 54, 3, 11),
			new CropRect(25, 55, 4, 11), new CropRect(25, 56, 5, 11), new CropRect(27, 57, 2, 10),
			new CropRect(26, 58, 2, 11), new CropRect(26, 59, 3, 11), new CropRect(26, 60, 4, 11),
			new CropRect(26, 61, 5, 11), new CropRect(26, 62, 5, 11), new CropRect(26, 63, 5, 11),
			new CropRect(27, 64, 6, 10), new CropRect(23, 65, 20, 4),
	};

	/**
	 * Thirteen x and y offsets on a 10-unit grid; entry 12 is {0, 0}, the centre cell.
	 */
	public static final int[][] cellOffsets = {
			{-10, -10}, {0, -10}, {10, -10}, {20, -10}, {-10, 0}, {20, 0}, {-10, 10}, {20, 10},
			{-10, 20}, {0, 20}, {10, 20}, {20, 20}, {0, 0},
	};

	/**
	 * Four rows of nine indexes into cellOffsets, picked by a direction argument. Each row starts
	 * with 12, the zero offset, so position 0 always tests the exact spot. The hit-test methods
	 * return the position within the row, not the cellOffsets index.
	 */
	public static final int[][] cellOrder = {
			{12, 9, 10, 6, 7, 4, 5, 1, 2}, {12, 7, 5, 10, 2, 9, 1, 6, 4},
			{12, 4, 6, 1, 9, 2, 10, 5, 7}, {12, 2, 1, 5, 4, 7, 6, 10, 9}
	};

	public static final MonsterStat[] monsterStats = {
			new MonsterStat(0, 0, 0), new MonsterStat(1, 2, 5), new MonsterStat(1, 4, 30),
			new MonsterStat(1, 10, 90), new MonsterStat(1, 15, 280),
			new MonsterStat(1, 20, 750), new MonsterStat(65, 28, 4900),
			new MonsterStat(257, 40, 0), new MonsterStat(4, 2, 10),
			new MonsterStat(4, 4, 35), new MonsterStat(4, 10, 150),
			new MonsterStat(4, 16, 500), new MonsterStat(4, 24, 1500),
			new MonsterStat(4, 24, 3850), new MonsterStat(260, 28, 0),
			new MonsterStat(2, 4, 45), new MonsterStat(2, 10, 400),
			new MonsterStat(2, 20, 7400), new MonsterStat(128, 0, 5),
			new MonsterStat(192, 0, 4), new MonsterStat(16, 5, 10),
			new MonsterStat(128, 0, 12), new MonsterStat(128, 0, 26),
			new MonsterStat(192, 0, 19), new MonsterStat(0, 0, 0),
			new MonsterStat(0, 0, 0), new MonsterStat(320, 0, 0),
			new MonsterStat(256, 0, 0), new MonsterStat(256, 0, 0),
			new MonsterStat(256, 0, 0), new MonsterStat(256, 0, 0),
			new MonsterStat(256, 0, 0), new MonsterStat(256, 0, 0),
			new MonsterStat(48, 0, 180), new MonsterStat(48, 0, 1200),
			new MonsterStat(16, 0, 15), new MonsterStat(128, 0, 100),
			new MonsterStat(128, 0, 100), new MonsterStat(128, 0, 150),
			new MonsterStat(128, 0, 112), new MonsterStat(128, 0, 100),
	};

	public static final EnemyGroup[] enemyGroups = {
			new EnemyGroup(2, 5, 3, 3, 0, 1, 2, 0, 1, new int[] {1, 1, 1, 1, 1, 3, 3, 3}, 0, new int[] {100, 100, 0}),
			new EnemyGroup(4, 7, 3, 4, 0, 2, 4, 0, 1, new int[] {1, 1, 3, 1, 3, 1, 3, 1}, 0, new int[] {100, 100, 0}),
			new EnemyGroup(5, 9, 6, 6, 0, 3, 6, 0, 0, new int[] {1, 1, 1, 1, 1, 1, 1, 1}, 2, new int[] {100, 100, 0}),
			new EnemyGroup(6, 11, 8, 7, 0, 4, 8, 0, 0, new int[] {1, 1, 1, 1, 1, 1, 1, 1}, 4, new int[] {100, 100, 0}),
			new EnemyGroup(6, 8, 12, 12, 8, 8, 16, 1, 0, new int[] {17, 1, 17, 1, 17, 1, 17, 3}, 0, new int[] {100, 100, 100}),
			new EnemyGroup(8, 13, 13, 15, 8, 12, 20, 0, 0, new int[] {1, 17, 1, 17, 17, 1, 17, 1}, 1, new int[] {100, 100, 100}),
			new EnemyGroup(4, 18, 35, 15, 0, 16, 25, 0, 0, new int[] {1, 1, 1, 1, 1, 1, 1, 1}, 0, new int[] {100, 100, 0}),
			new EnemyGroup(11, 20, 18, 22, 0, 14, 21, 1, 0, new int[] {1, 1, 1, 1, 1, 1, 3, 3}, 4, new int[] {100, 100, 0}),
			new EnemyGroup(14, 18, 20, 23, 10, 15, 19, 1, 2, new int[] {17, 1, 17, 1, 17, 1, 3, 3}, 1, new int[] {100, 100, 100}),
			new EnemyGroup(9, 24, 6, 35, 0, 18, 30, 0, 0, new int[] {1, 1, 1, 1, 1, 1, 1, 1}, 0, new int[] {100, 100, 0}),
			new EnemyGroup(16, 22, 26, 20, 10, 20, 25, 1, 2, new int[] {16, 17, 1, 17, 1, 16, 17, 3}, 4, new int[] {100, 100, 100}),
			new EnemyGroup(17, 28, 22, 30, 0, 25, 42, 0, 0, new int[] {1, 1, 1, 1, 1, 1, 1, 1}, 2, new int[] {100, 100, 0}),
			new EnemyGroup(15, 26, 24, 28, 10, 28, 50, 1, 4, new int[] {1, 17, 17, 18, 18, 1, 3, 3}, 1, new int[] {100, 100, 100}),
			new EnemyGroup(25, 36, 60, 22, 0, 31, 48, 0, 0, new int[] {1, 2, 1, 1, 2, 1, 1, 1}, 0, new int[] {100, 100, 0}),
			new EnemyGroup(21, 40, 30, 34, 0, 40, 60, 0, 0, new int[] {1, 1, 1, 1, 1, 1, 1, 1}, 2, new int[] {100, 100, 0}),
			new EnemyGroup(23, 44, 34, 36, 9, 42, 62, 1, 1, new int[] {1, 1, 16, 1, 1, 16, 1, 16}, 0, new int[] {100, 100, 100}),
			new EnemyGroup(153, 18, 254, 4, 6, 775, 6, 0, 0, new int[] {1, 3, 1, 3, 1, 3, 1, 17}, 0, new int[] {0, 0, 0}),
			new EnemyGroup(26, 40, 38, 33, 14, 47, 72, 1, 0, new int[] {1, 18, 17, 1, 17, 1, 20, 3}, 2, new int[] {100, 36, 100}),
			new EnemyGroup(23, 50, 36, 38, 6, 52, 80, 2, 2, new int[] {1, 1, 1, 20, 1, 20, 1, 1}, 1, new int[] {100, 100, 100}),
			new EnemyGroup(28, 41, 40, 35, 30, 56, 95, 0, 0, new int[] {1, 16, 1, 16, 17, 17, 1, 16}, 8, new int[] {100, 0, 100}),
			new EnemyGroup(11, 44, 16, 55, 10, 58, 110, 2, 0, new int[] {18, 1, 18, 1, 1, 18, 3, 1}, 0, new int[] {100, 85, 100}),
			new EnemyGroup(31, 56, 48, 42, 0, 64, 105, 1, 0, new int[] {1, 1, 1, 3, 1, 3, 1, 1}, 1, new int[] {100, 100, 0}),
			new EnemyGroup(33, 55, 90, 35, 0, 70, 110, 1, 0, new int[] {1, 1, 1, 3, 1, 1, 3, 1}, 0, new int[] {100, 48, 0}),
			new EnemyGroup(36, 62, 46, 46, 12, 72, 120, 2, 3, new int[] {16, 1, 1, 1, 3, 1, 1, 1}, 0, new int[] {60, 12, 100}),
			new EnemyGroup(39, 120, 60, 155, 0, 2500, 10, 0, 0, new int[] {1, 1, 1, 1, 1, 1, 1, 1}, 0, new int[] {48, 0, 0}),
			new EnemyGroup(26, 48, 30, 99, 0, 6, 650, 0, 0, new int[] {1, 2, 1, 1, 3, 1, 1, 1}, 1, new int[] {100, 24, 0}),
			new EnemyGroup(45, 70, 71, 55, 6, 78, 150, 2, 6, new int[] {1, 1, 20, 1, 1, 1, 20, 1}, 1, new int[] {100, 85, 60}),
			new EnemyGroup(44, 68, 62, 50, 12, 83, 135, 1, 1, new int[] {18, 1, 1, 18, 1, 16, 1, 16}, 4, new int[] {100, 85, 85}),
			new EnemyGroup(40, 79, 51, 43, 0, 90, 148, 1, 0, new int[] {1, 1, 1, 3, 1, 1, 3, 1}, 15, new int[] {38, 24, 0}),
			new EnemyGroup(45, 80, 65, 60, 0, 95, 155, 0, 0, new int[] {1, 1, 1, 1, 1, 1, 1, 1}, 2, new int[] {100, 100, 0}),
			new EnemyGroup(47, 88, 72, 67, 0, 135, 160, 0, 0, new int[] {32, 1, 32, 1, 32, 1, 1, 1}, 0, new int[] {60, 0, 0}),
			new EnemyGroup(52, 82, 65, 73, 15, 105, 169, 2, 1, new int[] {24, 1, 32, 1, 32, 1, 24, 1}, 2, new int[] {0, 85, 100}),
			new EnemyGroup(49, 71, 60, 70, 16, 120, 185, 1, 1, new int[] {1, 25, 1, 25, 1, 1, 20, 1}, 1, new int[] {48, 0, 60}),
			new EnemyGroup(53, 94, 92, 79, 4, 130, 165, 2, 0, new int[] {1, 1, 18, 1, 1, 18, 1, 18}, 1, new int[] {85, 0, 100}),
			new EnemyGroup(52, 98, 80, 98, 0, 180, 150, 0, 0, new int[] {1, 32, 1, 1, 32, 1, 32, 32}, 2, new int[] {24, 24, 0}),
			new EnemyGroup(40, 100, 40, 160, 0, 155, 148, 0, 0, new int[] {1, 1, 1, 1, 1, 1, 1, 1}, 0, new int[] {0, 85, 0}),
			new EnemyGroup(57, 105, 99, 95, 14, 172, 152, 2, 1, new int[] {24, 1, 1, 24, 25, 1, 24, 25}, 4, new int[] {100, 0, 85}),
			new EnemyGroup(62, 115, 104, 105, 3, 350, 143, 2, 5, new int[] {32, 20, 1, 32, 1, 1, 32, 1}, 2, new int[] {0, 12, 100}),
			new EnemyGroup(55, 107, 110, 240, 40, 0, 0, 2, 0, new int[] {1, 18, 25, 1, 24, 25, 24, 1}, 2, new int[] {38, 0, 0}),
			new EnemyGroup(90, 130, 150, 300, 0, 0, 0, 1, 6, new int[] {34, 34, 1, 1, 33, 32, 1, 32}, 0, new int[] {60, 0, 0})
	};

	public static final int[][] expTables = {
			{32, 32, 32, 32, 32, 32, 32, 288},
			{38, 38, 34, 34, 30, 30, 26, 282},
			{46, 42, 38, 34, 30, 26, 22, 274},
			{100, 50, 30, 25, 20, 15, 10, 262},
			{64, 64, 64, 13, 13, 13, 13, 268}
	};

	public static final int[] tileGroups = {
			3, 3, 2, 2, 3, 5, 4, 5, 3, 2, 1, 2, 3, 3, 4,
			5, 4, 1, 0, 0, 2, 3, 4, 5, 5, 1, 1, 12, 6, 6,
			6, 6, 5, 5, 4, 12, 9, 7, 7, 7, 10, 9, 8, 12, 12,
			12, 8, 7, 10, 10, 11, 12, 13, 13, 9, 8, 11, 11, 12, 13,
			13, 12, 9, 9
	};

	public static final int[] spriteIndexMap = {
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 13,
			-1, -1, -1, -1, -1, -1, 19, 14, 19, 14, 7, 15, 15,
			16, 16, 17, 17, 17, 18, 18, 18, -1
	};

	public static final int[] stepLimits = {
			7, 6, 8, 12, 8, 10, 8
	};

	public static final int[][] encounterIds = {
			{1, 1, 1, 2, 2}, {1, 2, 2, 2, 3}, {1, 2, 3, 4, 4}, {2, 2, 3, 4, 3}, {4, 5, 6, 6, 7},
			{4, 5, 6, 7, 12}, {6, 7, 12, 13, 5}, {12, 13, 14, 15, 15}, {14, 16, 14, 19, 26},
			{16, 16, 19, 22, 26}, {22, 23, 24, 27, 29}, {24, 27, 28, 29, 17}, {27, 28, 29, 30, 32},
			{30, 31, 32, 32, 33}, {9, 10, 11, 12, 13}, {18, 19, 20, 21, 24}, {30, 31, 32, 33, 34},
			{33, 34, 35, 35, 36}, {33, 36, 37, 37, 38}, {4, 5, 7, 8, 8}
	};

	public static final int[] warpIds = {
			0, 1, 2, 4, 5, 8, 9, 12, 14, 15, 20, 21, 22, 23, 11, 13, 24, 25, 26, 7
	};

	static final EventSlot[] eventSlots = {
			new EventSlot(0x03, 0x03, 0x03), new EventSlot(0x02, 0x04, 0x02),
			new EventSlot(0x02, 0x07, 0x02), new EventSlot(0x01, 0x09, 0x02),
			new EventSlot(0x02, 0x0A, 0x02), new EventSlot(0x01, 0x0C, 0x06),
			new EventSlot(0x01, 0x0D, 0x01), new EventSlot(0x01, 0x0F, 0x02),
			new EventSlot(0x03, 0x11, 0x08), new EventSlot(0x02, 0x13, 0x05),
	};

	/**
	 * Each row has exactly one value other than -1, and the column it sits in varies; row i holds
	 * i, except rows 3 to 6, which hold 0x02.
	 */
	public static final int[][] doorMap = {
			{-1, 0x00, -1, -1}, {0x01, -1, -1, -1}, {0x02, -1, -1, -1},
			{0x02, -1, -1, -1}, {0x02, -1, -1, -1}, {0x02, -1, -1, -1},
			{0x02, -1, -1, -1}, {-1, -1, 0x07, -1}, {-1, -1, 0x08, -1},
			{-1, 0x09, -1, -1}, {-1, -1, 0x0A, -1}, {0x0B, -1, -1, -1},
			{0x0C, -1, -1, -1}, {-1, -1, 0x0D, -1}, {-1, 0x0E, -1, -1},
			{-1, 0x0F, -1, -1}, {0x10, -1, -1, -1}, {0x11, -1, -1, -1},
			{0x12, -1, -1, -1}, {-1, -1, 0x13, -1}, {0x14, -1, -1, -1},
			{-1, -1, 0x15, -1}, {0x16, -1, -1, -1}, {-1, -1, 0x17, -1},
			{0x18, -1, -1, -1}, {0x19, -1, -1, -1}, {-1, -1, -1, 0x1A},
			{-1, -1, -1, 0x1B}, {-1, -1, -1, 0x1C}, {-1, -1, -1, 0x1D},
			{-1, -1, -1, 0x1E}, {-1, -1, -1, 0x1F}, {-1, -1, -1, 0x20},
			{-1, -1, -1, 0x21}, {-1, -1, -1, 0x22}, {-1, -1, -1, 0x23},
			{-1, -1, -1, 0x24}, {-1, -1, -1, 0x25}, {-1, 0x26, -1, -1},
			{-1, -1, -1, 0x27}, {-1, -1, -1, 0x28}, {-1, -1, -1, 0x29},
			{-1, -1, -1, 0x2A}, {-1, -1, -1, 0x2B}, {-1, -1, -1, 0x2C},
			{-1, -1, -1, 0x2D}, {-1, -1, -1, 0x2E}, {-1, -1, -1, 0x2F},
			{-1, -1, -1, 0x30}, {-1, -1, -1, 0x31}, {-1, -1, -1, 0x32},
			{-1, -1, -1, 0x33}, {-1, -1, -1, 0x34}, {-1, -1, -1, 0x35},
			{-1, -1, -1, 0x36}, {-1, -1, -1, 0x37}, {0x38, -1, -1, -1},
	};

	/**
	 * The rectsN, spritesN, chestsN, enemiesN and itemsN arrays below are registered by the
	 * constructor under layer N, with layer 0x22 taking rects34, sprites34, chests34 and
	 * enemies34.
	 */
	private final MapRect[] rects0 = {
			new MapRect(752, 752, 1, 200, 480, 3), new MapRect(760, 752, 1, 200, 480, 3),
			new MapRect(768, 752, 1, 200, 480, 3), new MapRect(824, 720, 5, 48, 296, 1),
			new MapRect(832, 720, 5, 48, 296, 1), new MapRect(840, 720, 5, 48, 296, 1),
			new MapRect(1688, 1216, 6, 496, 256, 2), new MapRect(1696, 1216, 6, 496, 256, 2),
			new MapRect(1704, 1216, 6, 496, 256, 2), new MapRect(88, 96, 7, 416, 256, 2),
			new MapRect(96, 96, 7, 416, 256, 2), new MapRect(104, 96, 7, 416, 256, 2),
			new MapRect(1728, 224, 8, 448, 496, 3), new MapRect(1736, 224, 8, 448, 496, 3),
			new MapRect(1216, 1696, 9, 280, 32, 0), new MapRect(1224, 1696, 9, 280, 32, 0),
			new MapRect(1232, 1696, 9, 280, 32, 0), new MapRect(448, 1488, 12, 96, 208, 1),
			new MapRect(456, 1488, 12, 96, 208, 1), new MapRect(464, 1488, 12, 96, 208, 1),
			new MapRect(1360, 80, 13, 128, 96, 3), new MapRect(1792, 1808, 15, 128, 128, 3),
			new MapRect(512, 256, 17, 64, 64, 0), new MapRect(528, 976, 19, 320, 240, 0),
			new MapRect(1728, 768, 21, 32, 32, 0), new MapRect(1728, 848, 21, 32, 960, 0),
			new MapRect(848, 816, 26, 232, 456, 3), new MapRect(856, 816, 26, 232, 456, 3),
			new MapRect(864, 816, 26, 232, 456, 3)
	};

	private final ChestSpot[] chests0 = {new ChestSpot(1408, 1872, 143, 21, true)};

	private final MapRect[] rects1 = {
			new MapRect(-1, -1, 0, 760, 768, 0), new MapRect(240, 128, 2, 208, 368, 0),
			new MapRect(496, 480, 4, 192, 304, 0)
	};

	private final SpriteSpec[] sprites1 = {
			new SpriteSpec(5, 256, 112, 2, 0, 0), new SpriteSpec(5, 256, 144, 2, 0, 1),
			new SpriteSpec(13, 208, 208, 0, 33, 2), new SpriteSpec(14, 160, 240, 0, 33, 3),
			new SpriteSpec(5, 176, 448, 1, 0, 4), new SpriteSpec(5, 224, 448, 2, 0, 4),
			new SpriteSpec(5, 336, 320, 0, 1, 5), new SpriteSpec(5, 272, 336, 4, 0, 6),
			new SpriteSpec(6, 352, 432, 2, 0, 7), new SpriteSpec(7, 96, 368, 1, 1, 8),
			new SpriteSpec(11, 128, 416, 0, 0, 9), new SpriteSpec(4, 48, 144, 1, 0, 10),
			new SpriteSpec(13, 160, 48, 0, 0, 11), new SpriteSpec(14, 144, 48, 0, 0, 12),
			new SpriteSpec(5, 304, 48, 1, 2, 13), new SpriteSpec(4, 416, 208, 0, 1, 14),
			new SpriteSpec(12, 352, 224, 0, 0, 15), new SpriteSpec(9, 344, 192, 0, 0, 16),
			new SpriteSpec(5, 448, 256, 2, 0, 17), new SpriteSpec(4, 416, 352, 3, 0, 18),
			new SpriteSpec(14, 464, 96, 2, 0, 19), new SpriteSpec(7, 416, 32, 0, 0, 20),
			new SpriteSpec(5, 80, 256, 3, 0, 21)
	};

	private final ChestSpot[] chests1 = {
			new ChestSpot(320, 288, 42, 1, false), new ChestSpot(336, 288, 40, 2, false),
			new ChestSpot(352, 288, 40, 3, false), new ChestSpot(336, 432, 66, 16, false),
			new ChestSpot(64, 144, 68, 16, false), new ChestSpot(416, 48, 72, 16, false)
	};

	private final EnemySpot[] enemies1 = {
			new EnemySpot(32, 208, 4), new EnemySpot(48, 224, 5), new EnemySpot(32, 240, 6),
			new EnemySpot(48, 256, 7)
	};

	private final ItemSpot[] items1 = {new ItemSpot(0, 320, 112, 2), new ItemSpot(0, 96, 240, 3)};

	private final MapRect[] rects2 = {new MapRect(208, 368, 1, 240, 128, 0)};

	private final SpriteSpec[] sprites2 = {
			new SpriteSpec(2, 176, 160, 0, 0, 65537), new SpriteSpec(3, 240, 208, 3, 9, 1),
			new SpriteSpec(5, 176, 304, 1, 0, 2), new SpriteSpec(5, 240, 304, 2, 0, 3),
			new SpriteSpec(3, 144, 208, 3, 16, 4), new SpriteSpec(1, 240, 160, 0, 16, 65538)
	};

	private final MapRect[] rects3 = {new MapRect(208, 368, 1, 240, 128, 0)};

	private final SpriteSpec[] sprites3 = {
			new SpriteSpec(2, 176, 160, 0, 0, 1), new SpriteSpec(3, 240, 208, 3, 1, 65537),
			new SpriteSpec(5, 176, 304, 1, 0, 2), new SpriteSpec(5, 240, 304, 2, 0, 3)
	};

	private final EnemySpot[] enemies3 = {
			new EnemySpot(192, 208, 1), new EnemySpot(208, 208, 2), new EnemySpot(224, 208, 3)
	};

	private final ItemSpot[] items3 = {
			new ItemSpot(265, 192, 320, 1), new ItemSpot(10, 208, 320, 1), new ItemSpot(267, 224, 320, 1),
			new ItemSpot(268, 192, 336, 1), new ItemSpot(13, 208, 336, 1), new ItemSpot(270, 224, 336, 1)
	};

	private final MapRect[] rects4 = {new MapRect(192, 304, 1, 496, 480, 0)};

	private final SpriteSpec[] sprites4 = {
			new SpriteSpec(6, 192, 256, 0, 0, 65537), new SpriteSpec(6, 344, 256, 4, 16, 1)
	};

	private final ChestSpot[] chests4 = {
			new ChestSpot(336, 224, 26, 4, false), new ChestSpot(352, 224, 28, 5, false)
	};

	private final EnemySpot[] enemies4 = {new EnemySpot(192, 192, 8)};

	private final MapRect[] rects5 = {new MapRect(-1, -1, 0, 832, 728, 0)};

	private final SpriteSpec[] sprites5 = {
			new SpriteSpec(13, 128, 304, 0, 1, 0), new SpriteSpec(12, 112, 192, 0, 0, 1),
			new SpriteSpec(4, 224, 256, 3, 0, 2), new SpriteSpec(5, 224, 144, 0, 33, 3),
			new SpriteSpec(7, 288, 192, 2, 33, 4), new SpriteSpec(13, 368, 224, 0, 0, 5),
			new SpriteSpec(6, 432, 224, 1, 0, 65538), new SpriteSpec(5, 504, 80, 4, 0, 7),
			new SpriteSpec(5, 464, 304, 0, 1, 8), new SpriteSpec(4, 368, 352, 0, 0, 9),
			new SpriteSpec(14, 288, 432, 1, 0, 10), new SpriteSpec(7, 384, 448, 0, 0, 11),
			new SpriteSpec(13, 384, 512, 0, 3, 65537), new SpriteSpec(6, 232, 496, 4, 0, 13),
			new SpriteSpec(4, 128, 480, 1, 1, 14), new SpriteSpec(7, 128, 128, 0, 0, 15),
			new SpriteSpec(8, 448, 128, 2, 0, 16), new SpriteSpec(12, 224, 400, 2, 0, 17),
			new SpriteSpec(7, 464, 464, 2, 0, 18), new SpriteSpec(12, 176, 496, 3, 0, 19)
	};

	private final ChestSpot[] chests5 = {
			new ChestSpot(448, 224, 45, 6, false), new ChestSpot(96, 400, 24, 7, false),
			new ChestSpot(208, 464, 28, 8, false), new ChestSpot(128, 144, 72, 16, false),
			new ChestSpot(432, 128, 66, 16, false), new ChestSpot(208, 400, 66, 16, false),
			new ChestSpot(448, 464, 66, 16, false), new ChestSpot(176, 480, 65, 16, false)
	};

	private final ItemSpot[] items5 = {new ItemSpot(0, 400, 160, 1), new ItemSpot(0, 144, 432, 2)};

	private final MapRect[] rects6 = {new MapRect(-1, -1, 0, 1696, 1224, 0)};

	private final SpriteSpec[] sprites6 = {
			new SpriteSpec(14, 416, 256, 2, 1, 0), new SpriteSpec(11, 256, 224, 1, 1, 1),
			new SpriteSpec(18, 432, 336, 3, 0, 2), new SpriteSpec(5, 176, 288, 0, 1, 3),
			new SpriteSpec(7, 144, 384, 0, 0, 4), new SpriteSpec(14, 144, 400, 3, 0, 5),
			new SpriteSpec(4, 128, 432, 3, 33, 6), new SpriteSpec(17, 80, 400, 1, 0, 7),
			new SpriteSpec(4, 288, 448, 2, 1, 8), new SpriteSpec(6, 128, 240, 2, 0, 9),
			new SpriteSpec(5, 416, 208, 3, 1, 10), new SpriteSpec(14, 288, 144, 0, 0, 11),
			new SpriteSpec(13, 208, 160, 3, 1, 12), new SpriteSpec(14, 480, 48, 0, 1, 13),
			new SpriteSpec(13, 32, 448, 1, 0, 14), new SpriteSpec(12, 288, 320, 1, 0, 15),
			new SpriteSpec(7, 416, 144, 0, 0, 16), new SpriteSpec(6, 96, 144, 1, 6, 17),
			new SpriteSpec(6, 360, 400, 4, 0, 18), new SpriteSpec(7, 384, 96, 0, 0, 19)
	};

	private final ChestSpot[] chests6 = {
			new ChestSpot(112, 80, 40, 13, false), new ChestSpot(128, 80, 40, 14, false),
			new ChestSpot(288, 128, 26, 15, false), new ChestSpot(400, 320, 28, 16, false),
			new ChestSpot(96, 400, 68, 16, false), new ChestSpot(304, 320, 68, 16, false),
			new ChestSpot(416, 160, 72, 16, false), new ChestSpot(96, 128, 65, 16, false),
			new ChestSpot(112, 128, 65, 16, false)
	};

	private final EnemySpot[] enemies6 = {new EnemySpot(432, 384, 13)};

	private final ItemSpot[] items6 = {new ItemSpot(0, 384, 368, 1), new ItemSpot(0, 400, 400, 2)};

	private final MapRect[] rects7 = {
			new MapRect(-1, -1, 0, 96, 104, 0), new MapRect(400, 48, 22, 256, 432, 0)
	};

	private final SpriteSpec[] sprites7 = {
			new SpriteSpec(15, 368, 272, 2, 0, 0), new SpriteSpec(14, 304, 272, 0, 1, 1),
			new SpriteSpec(4, 224, 304, 0, 1, 2), new SpriteSpec(6, 144, 336, 3, 0, 3),
			new SpriteSpec(13, 144, 224, 0, 0, 4), new SpriteSpec(12, 384, 304, 2, 0, 5),
			new SpriteSpec(7, 272, 336, 3, 0, 6), new SpriteSpec(7, 192, 240, 2, 0, 7),
			new SpriteSpec(13, 400, 176, 0, 33, 8), new SpriteSpec(5, 368, 160, 3, 0, 9),
			new SpriteSpec(5, 336, 160, 3, 0, 10), new SpriteSpec(7, 288, 96, 0, 1, 11),
			new SpriteSpec(17, 176, 128, 0, 0, 65538), new SpriteSpec(6, 352, 48, 1, 0, 65537)
	};

	private final ChestSpot[] chests7 = {
			new ChestSpot(368, 304, 66, 16, false), new ChestSpot(272, 320, 65, 16, false),
			new ChestSpot(176, 240, 66, 16, false)
	};

	private final EnemySpot[] enemies7 = {
			new EnemySpot(256, 96, 9), new EnemySpot(272, 96, 10), new EnemySpot(272, 112, 11)
	};

	private final ItemSpot[] items7 = {new ItemSpot(0, 384, 224, 1), new ItemSpot(0, 176, 160, 2)};

	private final MapRect[] rects8 = {new MapRect(-1, -1, 0, 1728, 232, 0)};

	private final SpriteSpec[] sprites8 = {
			new SpriteSpec(13, 464, 416, 3, 1, 0), new SpriteSpec(12, 368, 336, 3, 0, 1),
			new SpriteSpec(14, 384, 320, 2, 0, 2), new SpriteSpec(5, 336, 288, 2, 1, 3),
			new SpriteSpec(4, 480, 336, 1, 4, 4), new SpriteSpec(17, 480, 256, 0, 1, 5),
			new SpriteSpec(18, 504, 128, 4, 0, 6), new SpriteSpec(14, 352, 144, 0, 0, 7),
			new SpriteSpec(14, 272, 144, 0, 0, 65537), new SpriteSpec(7, 272, 240, 1, 1, 9),
			new SpriteSpec(6, 160, 144, 0, 0, 10), new SpriteSpec(13, 256, 432, 0, 1, 11),
			new SpriteSpec(5, 176, 496, 1, 5, 12), new SpriteSpec(18, 512, 320, 2, 0, 13),
			new SpriteSpec(7, 448, 192, 3, 0, 14), new SpriteSpec(7, 368, 464, 3, 8, 15),
			new SpriteSpec(6, 192, 336, 2, 0, 16)
	};

	private final ChestSpot[] chests8 = {
			new ChestSpot(272, 112, 24, 9, false), new ChestSpot(288, 112, 24, 10, false),
			new ChestSpot(304, 112, 24, 11, false), new ChestSpot(320, 112, 24, 12, false),
			new ChestSpot(160, 160, 72, 16, false), new ChestSpot(496, 320, 66, 16, false),
			new ChestSpot(448, 176, 65, 16, false), new ChestSpot(352, 464, 66, 16, false),
			new ChestSpot(304, 224, 143, 22, true)
	};

	private final ItemSpot[] items8 = {new ItemSpot(0, 256, 320, 1), new ItemSpot(0, 160, 352, 2)};

	private final MapRect[] rects9 = {
			new MapRect(-1, -1, 0, 1224, 1680, 0), new MapRect(80, 80, 10, 112, 128, 0),
			new MapRect(496, 80, 11, 112, 112, 0)
	};

	private final SpriteSpec[] sprites9 = {
			new SpriteSpec(5, 288, 144, 2, 1, 0), new SpriteSpec(4, 224, 160, 3, 1, 2),
			new SpriteSpec(5, 96, 144, 2, 0, 3), new SpriteSpec(18, 80, 240, 1, 0, 4),
			new SpriteSpec(12, 96, 320, 3, 7, 5), new SpriteSpec(14, 176, 368, 3, 1, 6),
			new SpriteSpec(7, 448, 304, 0, 1, 7), new SpriteSpec(8, 448, 368, 3, 1, 8),
			new SpriteSpec(7, 400, 112, 3, 1, 9), new SpriteSpec(7, 176, 96, 0, 0, 10),
			new SpriteSpec(7, 160, 240, 2, 0, 11), new SpriteSpec(14, 400, 256, 2, 0, 12),
			new SpriteSpec(6, 496, 160, 3, 0, 65538), new SpriteSpec(18, 448, 240, 1, 0, 14),
			new SpriteSpec(13, 400, 448, 0, 1, 15), new SpriteSpec(8, 480, 512, 3, 1, 16),
			new SpriteSpec(17, 272, 304, 0, 0, 17), new SpriteSpec(6, 280, 560, 3, 0, 18),
			new SpriteSpec(7, 96, 512, 0, 0, 65537)
	};

	private final ChestSpot[] chests9 = {
			new ChestSpot(208, 80, 28, 17, false), new ChestSpot(112, 464, 26, 18, false),
			new ChestSpot(448, 448, 28, 19, false), new ChestSpot(96, 240, 68, 16, false),
			new ChestSpot(384, 112, 66, 16, false), new ChestSpot(384, 128, 66, 16, false),
			new ChestSpot(176, 112, 72, 16, false), new ChestSpot(144, 240, 66, 16, false),
			new ChestSpot(384, 256, 66, 16, false), new ChestSpot(496, 176, 72, 16, false),
			new ChestSpot(464, 240, 68, 16, false), new ChestSpot(400, 464, 72, 16, false),
			new ChestSpot(416, 464, 72, 16, false), new ChestSpot(464, 512, 66, 16, false),
			new ChestSpot(464, 528, 66, 16, false), new ChestSpot(464, 544, 66, 16, false),
			new ChestSpot(272, 544, 65, 16, false), new ChestSpot(288, 544, 65, 16, false)
	};

	private final ItemSpot[] items9 = {
			new ItemSpot(0, 464, 192, 1), new ItemSpot(0, 112, 400, 2), new ItemSpot(0, 176, 464, 3),
			new ItemSpot(0, 272, 448, 4), new ItemSpot(0, 288, 448, 5)
	};

	private final MapRect[] rects10 = {new MapRect(112, 128, 9, 80, 80, 0)};

	private final SpriteSpec[] sprites10 = {new SpriteSpec(12, 112, 80, 0, 0, 0)};

	private final ChestSpot[] chests10 = {new ChestSpot(112, 96, 72, 16, false)};

	private final MapRect[] rects11 = {
			new MapRect(112, 112, 9, 496, 80, 0), new MapRect(160, 112, -2, 528, 80, 0)
	};

	private final SpriteSpec[] sprites11 = {new SpriteSpec(5, 128, 96, 0, 0, 0)};

	private final MapRect[] rects12 = {new MapRect(-1, -1, 0, 456, 1496, 0)};

	private final SpriteSpec[] sprites12 = {new SpriteSpec(15, 176, 208, 2, 16, 65537)};

	private final ChestSpot[] chests12 = {new ChestSpot(384, 288, 143, 23, true)};

	private final MapRect[] rects13 = {
			new MapRect(128, 112, 0, 1360, 88, 0), new MapRect(128, 64, 14, 112, 176, 3)
	};

	private final MapRect[] rects14 = {new MapRect(112, 176, 13, 128, 64, 0)};

	private final SpriteSpec[] sprites14 = {new SpriteSpec(6, 96, 112, 0, 0, 65537)};

	private final EnemySpot[] enemies14 = {new EnemySpot(96, 80, 12)};

	private final MapRect[] rects15 = {
			new MapRect(128, 144, 0, 1792, 1816, 0), new MapRect(128, 64, 16, 176, 192, 3)
	};

	private final MapRect[] rects16 = {new MapRect(176, 192, 15, 128, 64, 0)};

	private final SpriteSpec[] sprites16 = {new SpriteSpec(6, 112, 144, 0, 0, 65537)};

	private final EnemySpot[] enemies16 = {new EnemySpot(112, 96, 14)};

	private final MapRect[] rects17 = {
			new MapRect(64, 64, 0, 512, 264, 0), new MapRect(368, 368, 18, 320, 352, 0)
	};

	private final MapRect[] rects18 = {new MapRect(320, 352, 17, 368, 368, 0)};

	private final ChestSpot[] chests18 = {
			new ChestSpot(336, 96, 8, 65536, false), new ChestSpot(352, 96, 8, 65536, false)
	};

	private final MapRect[] rects19 = {
			new MapRect(320, 240, 0, 528, 976, 0), new MapRect(112, 80, 20, 64, 64, 0),
			new MapRect(112, 544, 20, 64, 512, 0), new MapRect(624, 640, 20, 576, 672, 0)
	};

	private final EnemySpot[] enemies19 = {new EnemySpot(320, 512, 15)};

	private final ItemSpot[] items19 = {
			new ItemSpot(1, 64, 576, 1), new ItemSpot(2, 80, 576, 1), new ItemSpot(3, 64, 592, 1),
			new ItemSpot(4, 80, 592, 1)
	};

	private final MapRect[] rects20 = {
			new MapRect(64, 64, 19, 112, 80, 0), new MapRect(64, 512, 19, 112, 544, 0),
			new MapRect(576, 672, 19, 624, 640, 0)
	};

	private final EnemySpot[] enemies20 = {
			new EnemySpot(384, 80, 16), new EnemySpot(528, 80, 17), new EnemySpot(368, 368, 18),
			new EnemySpot(592, 352, 19), new EnemySpot(352, 576, 20), new EnemySpot(352, 592, 21)
	};

	private final MapRect[] rects21 = {
			new MapRect(32, 32, 0, 1728, 768, 0), new MapRect(32, 960, 0, 1728, 856, 0)
	};

	private final SpriteSpec[] sprites21 = {
			new SpriteSpec(1, 176, 624, 1, 0, 65537), new SpriteSpec(22, 200, 688, 0, 0, 65538)
	};

	private final ItemSpot[] items21 = {
			new ItemSpot(1, 96, 672, 1), new ItemSpot(2, 112, 672, 1), new ItemSpot(3, 96, 688, 1),
			new ItemSpot(4, 112, 688, 1)
	};

	private final MapRect[] rects22 = {
			new MapRect(256, 432, 7, 400, 48, 0), new MapRect(112, 640, 23, 384, 128, 0)
	};

	private final EnemySpot[] enemies22 = {
			new EnemySpot(432, 80, 22), new EnemySpot(448, 80, 23), new EnemySpot(464, 80, 24)
	};

	private final ItemSpot[] items22 = {
			new ItemSpot(1, 608, 608, 3), new ItemSpot(2, 624, 608, 3), new ItemSpot(3, 608, 624, 3),
			new ItemSpot(4, 624, 624, 3)
	};

	private final MapRect[] rects23 = {
			new MapRect(384, 128, 22, 112, 640, 0), new MapRect(64, 96, 24, 512, 112, 0),
			new MapRect(432, 96, 24, 656, 112, 0), new MapRect(64, 400, 24, 128, 608, 0),
			new MapRect(432, 400, 24, 640, 480, 0), new MapRect(192, 256, 24, 256, 416, 0)
	};

	private final MapRect[] rects24 = {
			new MapRect(512, 112, 23, 64, 96, 0), new MapRect(656, 112, 23, 432, 96, 0),
			new MapRect(128, 608, 23, 64, 400, 0), new MapRect(640, 480, 23, 432, 400, 0),
			new MapRect(256, 416, 23, 192, 256, 0), new MapRect(352, 224, 25, 64, 192, 0),
			new MapRect(400, 352, 25, 224, 192, 0)
	};

	private final EnemySpot[] enemies24 = {new EnemySpot(80, 80, 25), new EnemySpot(496, 288, 26)};

	private final MapRect[] rects25 = {
			new MapRect(64, 192, 24, 352, 224, 0), new MapRect(224, 192, 24, 400, 352, 0)
	};

	private final MapRect[] rects26 = {
			new MapRect(240, 64, 27, 336, 48, 0), new MapRect(224, 464, 0, 856, 832, 0),
			new MapRect(232, 464, 0, 856, 832, 0), new MapRect(240, 464, 0, 856, 832, 0),
			new MapRect(128, 352, 27, 176, 544, 0), new MapRect(352, 352, 27, 496, 544, 0)
	};

	private final ChestSpot[] chests26 = {
			new ChestSpot(240, 112, 8, 65536, false), new ChestSpot(240, 64, 271, 1, true)
	};

	private final ItemSpot[] items26 = {
			new ItemSpot(5, 112, 208, 1), new ItemSpot(6, 128, 208, 1), new ItemSpot(7, 112, 224, 1),
			new ItemSpot(8, 128, 224, 1), new ItemSpot(5, 336, 208, 2), new ItemSpot(6, 352, 208, 2),
			new ItemSpot(7, 336, 224, 2), new ItemSpot(8, 352, 224, 2)
	};

	private final MapRect[] rects27 = {
			new MapRect(176, 544, 26, 128, 352, 0), new MapRect(496, 544, 26, 352, 352, 0),
			new MapRect(336, 48, 26, 240, 64, 0), new MapRect(496, 640, 28, 256, 528, 0),
			new MapRect(336, 480, 28, 320, 304, 0)
	};

	private final EnemySpot[] enemies27 = {new EnemySpot(336, 416, 27)};

	private final ItemSpot[] items27 = {
			new ItemSpot(1, 320, 96, 3), new ItemSpot(2, 336, 96, 3), new ItemSpot(3, 320, 112, 3),
			new ItemSpot(4, 336, 112, 3)
	};

	private final MapRect[] rects28 = {
			new MapRect(256, 528, 27, 496, 640, 0), new MapRect(320, 304, 27, 336, 480, 0),
			new MapRect(352, 528, 29, 256, 416, 0), new MapRect(304, 320, 29, 304, 320, 0)
	};

	private final MapRect[] rects29 = {
			new MapRect(256, 416, 28, 352, 528, 0), new MapRect(304, 320, 28, 304, 320, 0),
			new MapRect(96, 64, 30, 96, 112, 0), new MapRect(192, 176, 30, 144, 304, 0),
			new MapRect(368, 96, 30, 400, 32, 0)
	};

	private final EnemySpot[] enemies29 = {new EnemySpot(80, 272, 28), new EnemySpot(96, 288, 29)};

	private final MapRect[] rects30 = {
			new MapRect(96, 112, 29, 96, 64, 0), new MapRect(144, 304, 29, 192, 176, 0),
			new MapRect(400, 32, 29, 368, 96, 0), new MapRect(256, 400, 31, 144, 368, 0),
			new MapRect(592, 144, 31, 656, 64, 0)
	};

	private final MapRect[] rects31 = {
			new MapRect(144, 368, 30, 256, 400, 0), new MapRect(656, 64, 30, 592, 144, 0),
			new MapRect(176, 64, 31, 144, 368, 0), new MapRect(384, 64, 32, 64, 192, 0)
	};

	private final MapRect[] rects32 = {
			new MapRect(64, 192, 31, 384, 64, 0), new MapRect(400, 192, 33, 192, 576, 0)
	};

	private final MapRect[] rects33 = {new MapRect(192, 576, 32, 400, 192, 3)};

	private final SpriteSpec[] sprites33 = {
			new SpriteSpec(19, 288, 464, 0, 0, 65537), new SpriteSpec(20, 288, 464, 0, 16, 65537)
	};

	private final EnemySpot[] enemies33 = {
			new EnemySpot(208, 224, 30), new EnemySpot(224, 224, 31), new EnemySpot(240, 224, 32),
			new EnemySpot(208, 240, 33), new EnemySpot(256, 240, 34), new EnemySpot(208, 256, 35),
			new EnemySpot(224, 256, 36), new EnemySpot(240, 256, 37), new EnemySpot(256, 256, 38)
	};

	private final ItemSpot[] items33 = {new ItemSpot(15, 320, 224, 4), new ItemSpot(16, 320, 240, 4)};

	private final MapRect[] rects34 = {new MapRect(-1, -1, 0, 760, 760, 0)};

	private final SpriteSpec[] sprites34 = {
			new SpriteSpec(2, 192, 128, 0, 0, 65537), new SpriteSpec(1, 240, 160, 0, 16, 0),
			new SpriteSpec(5, 176, 224, 1, 0, 2), new SpriteSpec(5, 224, 224, 2, 0, 3),
			new SpriteSpec(5, 176, 208, 1, 0, 4), new SpriteSpec(5, 224, 208, 2, 0, 4),
			new SpriteSpec(5, 176, 192, 1, 0, 5), new SpriteSpec(5, 224, 192, 2, 0, 5),
			new SpriteSpec(5, 176, 176, 1, 0, 4), new SpriteSpec(5, 224, 176, 2, 0, 4),
			new SpriteSpec(5, 176, 160, 1, 0, 6), new SpriteSpec(5, 224, 160, 2, 0, 2),
			new SpriteSpec(14, 112, 272, 0, 0, 7), new SpriteSpec(5, 272, 336, 4, 0, 8),
			new SpriteSpec(6, 352, 432, 2, 0, 9), new SpriteSpec(7, 112, 384, 1, 33, 10),
			new SpriteSpec(11, 80, 352, 0, 33, 11)
	};

	private final ChestSpot[] chests34 = {
			new ChestSpot(320, 288, 42, 1, false), new ChestSpot(336, 288, 40, 2, false),
			new ChestSpot(352, 288, 40, 3, false), new ChestSpot(336, 432, 66, 16, false)
	};

	private final EnemySpot[] enemies34 = {
			new EnemySpot(32, 208, 4), new EnemySpot(48, 224, 5), new EnemySpot(32, 240, 6),
			new EnemySpot(48, 256, 7)
	};

	private final ItemSpot[] items34 = {new ItemSpot(0, 320, 112, 2), new ItemSpot(0, 96, 240, 3)};

	/**
	 * Construction needs GameContext assets and settings to be ready, because it reads string
	 * files, event.bin and a texture before returning.
	 */
	public MapData() {
		// One call per layer id 0x00 to 0x22, so all 35 layers entries are non-null afterwards; an
		// array passed as null leaves that part's count at zero.
		setLayerData(0x00, rects0, null, chests0, null, null);
		setLayerData(0x01, rects1, sprites1, chests1, enemies1, items1);
		setLayerData(0x02, rects2, sprites2, null, null, null);
		setLayerData(0x03, rects3, sprites3, null, enemies3, items3);
		setLayerData(0x04, rects4, sprites4, chests4, enemies4, null);
		setLayerData(0x05, rects5, sprites5, chests5, null, items5);
		setLayerData(0x06, rects6, sprites6, chests6, enemies6, items6);
		setLayerData(0x07, rects7, sprites7, chests7, enemies7, items7);
		setLayerData(0x08, rects8, sprites8, chests8, null, items8);
		setLayerData(0x09, rects9, sprites9, chests9, null, items9);
		setLayerData(0x0A, rects10, sprites10, chests10, null, null);
		setLayerData(0x0B, rects11, sprites11, null, null, null);
		setLayerData(0x0C, rects12, sprites12, chests12, null, null);
		setLayerData(0x0D, rects13, null, null, null, null);
		setLayerData(0x0E, rects14, sprites14, null, enemies14, null);
		setLayerData(0x0F, rects15, null, null, null, null);
		setLayerData(0x10, rects16, sprites16, null, enemies16, null);
		setLayerData(0x11, rects17, null, null, null, null);
		setLayerData(0x12, rects18, null, chests18, null, null);
		setLayerData(0x13, rects19, null, null, enemies19, items19);
		setLayerData(0x14, rects20, null, null, enemies20, null);
		setLayerData(0x15, rects21, sprites21, null, null, items21);
		setLayerData(0x16, rects22, null, null, enemies22, items22);
		setLayerData(0x17, rects23, null, null, null, null);
		setLayerData(0x18, rects24, null, null, enemies24, null);
		setLayerData(0x19, rects25, null, null, null, null);
		setLayerData(0x1A, rects26, null, chests26, null, items26);
		setLayerData(0x1B, rects27, null, null, enemies27, items27);
		setLayerData(0x1C, rects28, null, null, null, null);
		setLayerData(0x1D, rects29, null, null, enemies29, null);
		setLayerData(0x1E, rects30, null, null, null, null);
		setLayerData(0x1F, rects31, null, null, null, null);
		setLayerData(0x20, rects32, null, null, null, null);
		setLayerData(0x21, rects33, sprites33, null, enemies33, items33);
		// Layer 0x22 is given items1, the same array object as layer 0x01, so both layers see the
		// same ItemSpot instances.
		setLayerData(0x22, rects34, sprites34, chests34, enemies34, items1);
		// Clears the string state first, so the clearText call starts from nothing.
		stringReader = null;
		mainStrings = null;
		subStringReader = null;
		subStrings = null;
		vowelChars = null;
		// loaded still holds its default false here, so clearText loads the strings now; the next
		// line sets it back to false, so a later clearText call loads them again.
		clearText();
		loaded = false;
		// Runs after clearText, which also zeroes readPos; loadEventData sets readPos to 0 itself
		// before parsing.
		loadEventData();
		doorImage = BmpTexture.load(GameContext.getAssets().openAsset("door&box.png"), 4);
		doorImage.setNearestMin(true);
		// Starts the game with bonus flag 23 set.
		bonusFlags[23] = true;
	}

	public void setListener(GameContext2 g) {
		listener = g;
	}

	@Override
	public void release() {
		if(doorImage != null) {
			Engine.updateObject(doorImage);
			doorImage = null;
		}
	}

	/**
	 * Wraps the five arrays in a fresh LayerSet and stores each array's length as its count. A
	 * null array gives a count of 0, so loops driven by the counts need no null test.
	 */
	private void setLayerData(int layerNum, MapRect[] rects, SpriteSpec[] sprites,
			ChestSpot[] chests, EnemySpot[] enemies, ItemSpot[] items) {
		layers[layerNum] = new LayerSet();
		layers[layerNum].rects = rects;
		layers[layerNum].rectCount = (rects != null) ? rects.length : 0;
		layers[layerNum].specs = sprites;
		layers[layerNum].specCount = (sprites != null) ? sprites.length : 0;
		layers[layerNum].chests = chests;
		layers[layerNum].chestCount = (chests != null) ? chests.length : 0;
		layers[layerNum].enemies = enemies;
		layers[layerNum].enemyCount = (enemies != null) ? enemies.length : 0;
		layers[layerNum].items = items;
		layers[layerNum].itemCount = (items != null) ? items.length : 0;
	}

	/**
	 * Plays sound 32 and turns the player to face the NPC, except when player.facing is 4. It then
	 * sets the pending direction from sprite.id and dispatches on bits 16 to 19 of sprite.flags.
	 * Zero shows alternate script text numbered by the low 16 bits, and 1 runs that event from
	 * eventScripts. Any other value does neither.
	 */
	public void useEvent(SpriteSpec sprite, FieldWalker npc, FieldCharacter player) {
		GameContext.getSound().play(32, 5);
		if(player.facing != 4) {
			// Opposite facing pairs are 1 and 2, and 0 and 3: an NPC facing 1 leaves the player
			// facing 2. Any other NPC facing leaves the player unchanged.
			if(npc.facing == 1) {
				player.facing = 2;
			} else if(npc.facing == 2) {
				player.facing = 1;
			} else if(npc.facing == 0) {
				player.facing = 3;
			} else if(npc.facing == 3) {
				player.facing = 0;
			}
		}
		setDirection(sprite.id);
		// Example: flags 0x10001 runs event 1 on currentMapId, while flags 5 shows alternate text
		// 5 for mapId.
		if((sprite.flags & 0xF0000) == 0) {
			listener.messageWindow.autoOn = true;
			GameContext.getMessageWindow().showAltScriptText(listener.fieldMap.mapId,
					sprite.flags & 0xFFFF, 0, false);
		} else if((sprite.flags & 0xF0000) == 0x10000) {
			listener.eventRunner.runEvent(
					eventScripts, listener.fieldMap.currentMapId, sprite.flags & 0xFFFF, 0);
		}
	}

	/**
	 * Writes messageWindow.pendingIndex, so listener must be set. For example, id 1 gives 1, id 2
	 * gives 0, and id 30 gives -1.
	 */
	public void setDirection(int tileId) {
		int direction = -1;
		if((tileId >= 0) && (tileId < 24)) {
			direction = tileDirections[tileId];
		}
		listener.messageWindow.pendingIndex = direction;
	}
	
	/**
	 * Returns true only when the chest accepts the facing and the position matches. The low four
	 * flag bits are a direction mask, and facing 0 to 3 selects bit 1, 2, 4 or 8; any other facing
	 * is outside dirAngles and throws.
	 */
	public boolean hitTestMove(ChestSpot chest, int facing, int x, int y, int mode) {
		int angle = 0;
		int[] dirAngles = {1, 2, 4, 8};
		angle = dirAngles[facing];
		boolean result = false;
		if((chest.flags & 0x0F & angle) != 0) {
			// With neither bit 0x80 nor 0x100 set, the test is a box around the chest's scaled
			// position, open at ±20 on each axis. Example: chest.x 320 scales to 400, so x 415
			// gives dx 15 and hits, while x 420 gives dx 20 and misses.
			if(((chest.flags & 0x80) == 0) && ((chest.flags & 0x100) == 0)) {
				int dx = (int)(x - chest.x * 1.25f);
				int dy = (int)(y - chest.y * 1.25f);
				if(!(dx <= -20) && !(dx >= 20)) {
					if(!(dy <= -20) && !(dy >= 20)) {
						result = true;
					}
				}
			} else if(mode == 0) {
				int dx = (int)(chest.x * 1.25f);
				int dy = (int)(chest.y * 1.25f);
				if(dx == x && dy == y) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the position in cellOrder[checkDir] of the first cell that reaches the chest, or -1.
	 * Position 0 needs an exact match, and positions 1 to 8 accept dx and dy in 0 to 10 inclusive.
	 * Example: chest scaled to (400, 400), x 400 and y 385 with checkDir 0. Position 0 gives dy
	 * -15, then position 1 uses cell 9, offset {0, 20}, giving dx 0 and dy 5, so the result is 1.
	 */
	public int findCellIndex(ChestSpot chest, int checkDir, int x, int y, int mode) {
		int result = -1;
		if(((chest.flags & 0x80) == 0) && ((chest.flags & 0x100) == 0)) {
			for(int j = 0; j < 9; ++j) {
				int dx = (int)(cellOffsets[cellOrder[checkDir][j]][0] + x - (chest.x * 1.25f));
				int dy = (int)(cellOffsets[cellOrder[checkDir][j]][1] + y - (chest.y * 1.25f));
				if(j == 0) {
					// A miss at position 0 does not try the box test; the loop moves on to
					// position 1.
					if(dx == 0 && dy == 0) {
						result = j;
						break;
					}
				} else if(dx >= 0 && dx <= 10 && dy >= 0 && dy <= 10) {
					result = j;
					break;
				}
			}
		} else if(mode == 0) {
			int dx = (int)(chest.x * 1.25f);
			int dy = (int)(chest.y * 1.25f);
			if(dx == x && dy == y) {
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Plays sound 32 and takes one of three paths chosen by chest.flags. It hides the command menu
	 * and status window on every path. The first two paths index chestParams and
	 * progress.chestOpened by chest.index, so that index must stay below 24 there.
	 */
	public void openChest(ChestSpot chest) {
		GameContext.getSound().play(32, 5);
		// Bit 0x20 or 0x10 wins over 0x80 when both are set; the text row shown is 0x02 with 0x20
		// set and 0x03 otherwise.
		if(((chest.flags & 0x20) != 0) || ((chest.flags & 0x10) != 0)) {
			int msgId = 2;
			// Message ids on this path: 0 for already opened or empty, 1 for points, 2 for a card
			// added, and 3 for a card that could not be added.
			if(!listener.progress.chestOpened[chest.index]) {
				int chestIndex = chest.index;
				int chestCategory = chestParams[chestIndex][0];
				if(chestCategory != 0) {
					// Example: a chest whose row holds 117 awards 117 plus nextRandomBelow(8), and
					// that total is also shown in name slot 0.
					if(chestCategory == 117) {
						chestCategory += Engine.nextRandomBelow(8);
					}
					listener.messageWindow.setNameSlot(0x00, chestCategory);
					listener.playerStatus.addPoints(chestCategory);
					msgId = 0x01;
				} else if(chestParams[chestIndex][1] != -1) {
					listener.messageWindow.setItemSlot(chestParams[chestIndex][1]);
					if(listener.playerStatus.canAddCard(chestParams[chestIndex][1])) {
						listener.playerStatus.addCard(chestParams[chestIndex][1]);
						msgId = 0x02;
					} else {
						// Records the chest so the pending event knows which card was refused.
						listener.pendingEvent.slot = chest.index;
						msgId = 0x03;
					}
				} else {
					msgId = 0x00;
				}
			} else {
				msgId = 0x00;
			}
			listener.messageWindow.showScriptText(
					0x00, ((chest.flags & 0x20) == 0) ? 0x03 : 0x02, msgId, false);
			// Marked opened even when the card was refused, so a second open reports message 0.
			listener.progress.chestOpened[chest.index] = true;
			listener.needsRefresh = true;
		} else if((chest.flags & 0x80) != 0) {
			int msgId = 0x00;
			if(!listener.progress.chestOpened[chest.index]) {
				// Reads chestParams row 1 without a -1 check, so every bit 0x80 chest index must
				// map to a real card id.
				listener.messageWindow.setItemSlot(chestParams[chest.index][1]);
				if(listener.playerStatus.canAddCard(chestParams[chest.index][1])) {
					listener.playerStatus.addCard(chestParams[chest.index][1]);
					msgId = 0x01;
				} else {
					listener.pendingEvent.slot = chest.index;
					msgId = 0x02;
				}
			} else {
				msgId = 0x00;
			}
			listener.messageWindow.showScriptText(0x00, 0x00, msgId, false);
			listener.progress.chestOpened[chest.index] = true;
			listener.needsRefresh = true;
		} else {
			// Remaining chests act as event triggers: an index below 0x10000 runs that event on
			// mapId, and a larger index shows alternate text for its low 16 bits. For example,
			// 0x10000 shows text 0.
			listener.messageWindow.pendingIndex = -1;
			if(chest.index < 0x10000) {
				listener.eventRunner.runEvent(
						eventScripts, listener.fieldMap.mapId, chest.index, 0);
			} else {
				listener.messageWindow.autoOn = true;
				listener.messageWindow.showAltScriptText(
						listener.fieldMap.mapId, chest.index & 0xFFFF, 0, false);
			}
		}
		listener.commandMenu.hide();
		listener.statusWindow.hide();
	}

	/**
	 * Draws only defeated enemies, using the cell at (20, 0) of doorImage placed at the scaled
	 * spot plus the map scroll; an enemy not yet defeated draws nothing.
	 */
	public void drawEnemy(EnemySpot enemy) {
		int x1 = (int)listener.fieldMap.scrollX;
		int y1 = (int)listener.fieldMap.scrollY;
		if(enemyDefeated[enemy.index]) {
			SpriteRenderer.drawSprite(doorImage,
					(enemy.x * 1.25f) + listener.fieldMap.scrollX,
					(enemy.y * 1.25f) + listener.fieldMap.scrollY,
					20.0f, 0.0f, 20.0f, 20.0f);
		}
	}

	/**
	 * Same ±20 open box as hitTestMove, with no direction mask and no defeated check.
	 */
	public boolean isEnemyNear(EnemySpot enemy, int x, int y) {
		boolean result = false;
		int dx = (int)(x - (enemy.x * 1.25f));
		int dy = (int)(y - (enemy.y * 1.25f));
		if(!(dx <= -20) && !(dx >= 20)) {
			if(!(dy <= -20) && !(dy >= 20)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Scans positions 1 to 8 of cellOrder[pattern], skipping the centre cell, and accepts dx and
	 * dy in 0 to 10. A defeated enemy has 0x0D added, so live hits return 1 to 8, defeated hits 14
	 * to 21, and a miss -1.
	 */
	public int findEnemyCell(EnemySpot enemy, int pattern, int x, int y) {
		int result = -1;
		for(int i = 1; i < 9; ++i) {
			int dx = (int)(cellOffsets[cellOrder[pattern][i]][0] + x - (enemy.x * 1.25f));
			int dy = (int)(cellOffsets[cellOrder[pattern][i]][1] + y - (enemy.y * 1.25f));
			if(!((dx < 0) || (dx > 10))) {
				if(!((dy < 0) || (dy > 10))) {
					result = i;
					if(enemyDefeated[enemy.index]) {
						result += 0x0D;
					}
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Resolves the reward from eventParams and shows it with a status code on text row 0x01. The
	 * codes are 1 for already defeated, 2 for points, 3 for a card added and 4 for a card refused,
	 * each card code raised by 2 for certain card ids. It is 0 when the row holds neither. The
	 * spot is then marked defeated, so every later call reports status 1.
	 */
	public void encounterEnemy(EnemySpot enemy) {
		// The encounter sound plays only the first time.
		if(!enemyDefeated[enemy.index]) {
			listener.sound.play(0x1B, 4);
		}
		int value = eventParams[enemy.index][0];
		int status = 0;
		if(enemyDefeated[enemy.index]) {
			status = 1;
		} else if(value != 0) {
			// 335 gains nextRandomBelow(16) and 500 gains nextRandomBelow(4), through the default
			// branch; 530 and 417 gain nextRandomBelow(8). Other nonzero values, such as 120 or
			// 630, are awarded as they are.
			switch(value) {
				default:
					if(value == 335) {
						value += Engine.nextRandomBelow(0x10);
					} else if(value == 500) {
						value += Engine.nextRandomBelow(4);
					}
					break;
				case 530:
				case 417:
					value += Engine.nextRandomBelow(8);
					break;
			}
			listener.messageWindow.setNameSlot(0, value);
			listener.playerStatus.addPoints(value);
			status = 2;
		} else if(eventParams[enemy.index][1] != -1) {
			// Slot and card are stored before the add is tried, so a refused card leaves
			// pendingEvent describing it.
			listener.pendingEvent.slot = enemy.index;
			listener.pendingEvent.itemId = eventParams[enemy.index][1];
			// For spot 0x11, while bonus flag 0x1A is clear, a draw below 0x1000 from
			// nextRandomBelow(0x10000) swaps the card for 0x22.
			if(enemy.index == 0x11) {
				if(!bonusFlags[0x1A]) {
					if(Engine.nextRandomBelow(0x10000) < 0x1000) {
						listener.pendingEvent.itemId = 0x22;
					}
				}
			}
			listener.messageWindow.setItemSlot(listener.pendingEvent.itemId);
			if(listener.playerStatus.canAddCard(listener.pendingEvent.itemId)) {
				listener.playerStatus.addCard(listener.pendingEvent.itemId);
				status = 3;
			} else {
				status = 4;
			}
			// These five card ids turn status 3 into 5 and status 4 into 6.
			if((listener.pendingEvent.itemId == 0x1D)
					|| (listener.pendingEvent.itemId == 0x1C)
					|| (listener.pendingEvent.itemId == 0x20)
					|| (listener.pendingEvent.itemId == 0x1B)
					|| (listener.pendingEvent.itemId == 0x07)) {
				status += 2;
			}
		}
		listener.messageWindow.showScriptText(0, 0x01, status, false);
		enemyDefeated[enemy.index] = true;
		listener.needsRefresh = true;
		listener.commandMenu.hide();
		listener.statusWindow.hide();
	}

	/**
	 * Draws untaken items from doorImage. The cell is i1 = low byte of kind plus 2, with source x
	 * (i1 & 0x0F) * 20 and source y i1 & 0xF0 used as is. Example: kind 0 gives i1 2 and source
	 * (40, 0), and kind 0x109 gives i1 11 and source (220, 0).
	 */
	public void drawItem(ItemSpot item) {
		if(!itemTaken[item.index]) {
			int i1 = (item.kind & 0xFF) + 2;
			SpriteRenderer.drawSprite(doorImage,
					(item.x * 1.25f) + listener.fieldMap.scrollX,
					(item.y * 1.25f) + listener.fieldMap.scrollY,
					(i1 & 0x0F) * 20.0f, (i1 & 0xF0), 20.0f, 20.0f);
		}
	}

	public boolean isItemNear(ItemSpot item, int x, int y) {
		boolean result = false;
		// Items whose kind is above 0x100, such as 265, are never near; kind 0x100 itself still
		// passes.
		if((!itemTaken[item.index]) && ((item.kind) <= 0x100)) {
			int dx = (int)(x - (item.x * 1.25f));
			int dy = (int)(y - (item.y * 1.25f));
			if(!(dx <= -20) && !(dx >= 20)) {
				if(!(dy <= -20) && !(dy >= 20)) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Same kind and taken filters as isItemNear. Every position 0 to 8 of cellOrder[dir],
	 * including 0, accepts an exact match or a box of 0 to 10, and the first hit ends the search.
	 */
	public int findItemCell(ItemSpot item, int dir, int x, int y) {
		int result = -1;
		if((!itemTaken[item.index]) && ((item.kind) <= 0x100)) {
			for(int j = 0; j < 9; ++j) {
				int dx = (int)(cellOffsets[cellOrder[dir][j]][0] + x - (item.x * 1.25f));
				int dy = (int)(cellOffsets[cellOrder[dir][j]][1] + y - (item.y * 1.25f));
				if(dx == 0 && dy == 0) {
					result = j;
					break;
				}
				if(!(dx < 0) && !(dx > 10)) {
					if(!(dy < 0) && !(dy > 10)) {
						result = j;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Plays the pickup sound and sets the flag only the first time, so repeated calls do nothing.
	 */
	public void collectItem(ItemSpot item) {
		if(!itemTaken[item.index]) {
			listener.sound.play(0x31, 5);
			itemTaken[item.index] = true;
		}
	}

	/**
	 * Resets only the item flags; enemyDefeated and bonusFlags keep their values.
	 */
	public void init() {
		for(int i = 0; i < itemTaken.length; ++i) {
			itemTaken[i] = false;
		}
	}

	/**
	 * Loads the strings once per time loaded is false and also rewinds readPos, the event.bin
	 * cursor.
	 */
	public void clearText() {
		if(!loaded) {
			loaded = true;
			readPos = 0;
			loadStrings();
		}
	}

	/**
	 * Parses both string assets for the current nextIndex after dropping any earlier ones. The
	 * main file is a category count, then for each category a chunk count followed by
	 * length-prefixed strings. Each string's bytes are followed by one extra byte, which
	 * skip(length + 1) passes over.
	 */
	public void loadStrings() {
		unloadStrings();
		stringReader =
				GameContext.getAssets().openAsset(stringFileNames[GameContext.getSettings().nextIndex][0]);
		subStringReader =
				GameContext.getAssets().openAsset(stringFileNames[GameContext.getSettings().nextIndex][1]);
		int categoryCount = stringReader.readShort();
		mainStrings = new String[categoryCount][][];
		for(int categoryIndex = 0; categoryIndex < categoryCount; ++categoryIndex) {
			int chunkCount = stringReader.readShort();
			// Any category index not listed reads only its count, leaves its slot null and
			// consumes none of its strings.
			switch(categoryIndex) {
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 14:
				case 16:
					// These categories store one string per group, so getters read them with entry
					// index 0.
					mainStrings[categoryIndex] = new String[chunkCount][];
					for(int i = 0; i < chunkCount; ++i) {
						mainStrings[categoryIndex][i] = new String[1];
						int length = stringReader.readShort();
						int position = stringReader.getPosition();
						mainStrings[categoryIndex][i][0] =
								Engine.newUtf8String(stringReader.getData(), position, length);
						stringReader.skip(length + 1);
					}
					break;
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 13:
				// In these categories the strings come in groups, each starting with its own
				// count, and chunkCount counts strings rather than groups. Example: chunkCount 5
				// split as groups of 2 and 3 yields two arrays, of length 2 and 3.
				case 15: {
					int group = 0;
					int position = stringReader.getPosition();
					// first pass only counts the groups, then the strings are read from the same position
					for(int i = 0; i < chunkCount;) {
						int subCount = stringReader.readShort();
						for(int j = 0; j < subCount; ++j) {
							int length = stringReader.readShort();
							stringReader.skip(length + 1);
							++i;
						}
						++group;
					}
					mainStrings[categoryIndex] = new String[group][];
					// Rewinds to the first group so the second pass can size each group array
					// before filling it.
					stringReader.setPosition(position);
					for(int i = 0, j = 0; i < chunkCount;) {
						int subCount = stringReader.readShort();
						mainStrings[categoryIndex][j] = new String[subCount];
						for(int k = 0; k < subCount; ++k) {
							int length = stringReader.readShort();
							position = stringReader.getPosition();
							mainStrings[categoryIndex][j][k] =
									Engine.newUtf8String(stringReader.getData(), position, length);
							Log.d("", "M:" + categoryIndex + j + k + ":" + mainStrings[categoryIndex][j][k]);
							stringReader.skip(length + 1);
							++i;
						}
						++j;
					}
					break;
				}
				default:
					break;
			}
		}
		categoryCount = subStringReader.readShort();
		subStrings = new String[categoryCount][][];
		for(int categoryIndex = 0; categoryIndex < categoryCount; ++categoryIndex) {
			// Categories 0 to 0x22 use the grouped layout, with the same two passes as above;
			// categories beyond 0x22 read nothing, not even their count.
			if((categoryIndex >= 0x00) && (categoryIndex <= 0x22)) {
				int chunkCount = subStringReader.readShort();
				int group = 0;
				int position = subStringReader.getPosition();
				// first pass only counts the groups, then the strings are read from the same position
				for(int i = 0; i < chunkCount;) {
					int subCount = subStringReader.readShort();
					for(int j = 0; j < subCount;) {
						int length = subStringReader.readShort();
						subStringReader.skip(length + 1);
						++j;
						++i;
					}
					++group;
				}
				subStrings[categoryIndex] = new String[group][];
				subStringReader.setPosition(position);
				for(int i = 0, j = 0; i < chunkCount;) {
					int subCount = subStringReader.readShort();
					subStrings[categoryIndex][j] = new String[subCount];
					for(int k = 0; k < subCount;) {
						int length = subStringReader.readShort();
						position = subStringReader.getPosition();
						subStrings[categoryIndex][j][k] =
								Engine.newUtf8String(subStringReader.getData(), position, length);
						subStringReader.skip(length + 1);
						++i;
						++k;
					}
					++j;
				}
			}
		}
		// Only for nextIndex 2, scans section 0x08 entries 1 to 0x27, 0x0A entries 0 to 9 and 0x0C
		// entries 0 to 0x26. For each entry it splits on "/", and where the first field is
		// non-empty and the second is exactly "0", it collects the last character of the first
		// field once. Example: "abc/0/x" adds "c", and a second "xbc/0" adds nothing.
		if(GameContext.getSettings().nextIndex == 2) {
			int[] malePronounSections = {0x08, 0x0A, 0x0C};
			int startIndex = 1;
			String pron = "";
			int endIndex = 0;
			for(int m = 0; m < malePronounSections.length; ++m) {
				if(m == 0) {
					endIndex = 0x28;
					startIndex = 1;
				} else {
					endIndex = 0;
					startIndex = 0;
				}
				if(m == 1) {
					endIndex = 0x0A;
					startIndex = 0;
				}
				if(m == 2) {
					endIndex = 0x27;
					startIndex = 0;
				}
				for(int i = startIndex; i < endIndex; ++i) {
					String str = getStringAt(malePronounSections[m], i);
					String[] splitStr = str.split("/");
					if(splitStr.length > 1) {
						if(!splitStr[0].equals("")) {
							if(splitStr[1].equals("0")) {
								int pronLength = splitStr[0].length();
								String sub = splitStr[0].substring(pronLength - 1, pronLength);
								if(pron.indexOf(sub) < 0) {
									pron += sub;
								}
							}
						}
					}
				}
			}
			vowelChars = pron;
			Log.d("", "vowelWord:" + vowelChars);
			Log.d("", "voewl cnt:" + vowelChars.length());
		}
	}

	/**
	 * Calls init on both streams and then drops every string table, including vowelChars, so the
	 * getters fail until loadStrings runs again.
	 */
	public void unloadStrings() {
		if(stringReader != null) {
			stringReader.init();
		}
		if(subStringReader != null) {
			subStringReader.init();
		}
		stringReader = null;
		mainStrings = null;
		subStringReader = null;
		subStrings = null;
		vowelChars = null;
	}

	/**
	 * Looks only at the last char of str, which must be non-empty or substring throws. Returns
	 * true when that character is in the fixed list or in vowelChars; vowelChars is only checked
	 * when the fixed list misses.
	 */
	public boolean endsWithVowel(String str) {
		int strLength = str.length();
		String str2 = str.substring(strLength - 1, strLength);
		String vowels = "adefhijoqrsuvwxyzADEFHIJOQRSUVWXYZ2459" + "\u2161" + "\u2163" + "\u2164" + "\u2168"; 
		if(vowels.indexOf(str2) < 0) {
			if(vowelChars.indexOf(str2) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Direct lookup with no bounds or null checks; an index out of range throws.
	 */
	public String getString(int chunkIndex, int index, int subIndex) {
		return mainStrings[chunkIndex][index][subIndex];
	}

	public String getSubString(int section, int subSection, int subIndex) {
		return subStrings[section][subSection][subIndex];
	}

	public String getMonsterName(int id) {
		return getString(0x05, id, 0x00);
	}

	public String getMonsterDesc(int id) {
		return getString(0x06, id, 0x00);
	}

	/**
	 * Reads the same slot as getItemName, category 0x10 entry 0.
	 */
	public String getTitle(int id) {
		return mainStrings[0x10][id][0];
	}

	public String getItemName(int id) {
		return getString(0x10, id, 0x00);
	}

	/**
	 * Returns entry textId of category 0x0C. For nextIndex 1 and 2 it keeps only the text before
	 * the first "/", so "abc/0" becomes "abc". For nextIndex 1 it also applies MarkupUtil and,
	 * when asked, capitalizes the first character.
	 */
	public String getLabel(int textId, boolean capitalize) {
		String str = getStringAt(0x0C, textId);
		switch(GameContext.getSettings().nextIndex) {
			default:
				break;
			case 0x01:
			case 0x02:
				String[] strArray = str.split("/");
				str = strArray[0];
				if(GameContext.getSettings().nextIndex == 1) {
					str = MarkupUtil.applyMarkup(str, capitalize);
					if(capitalize) {
						str = MarkupUtil.capitalizeFirst(str);
					}
				}
				break;
		}
		return str;
	}

	/**
	 * Negative indexes give the empty string, which lets callers pass -1 for no text; there is no
	 * upper bound check.
	 */
	public String getStringAt(int chunkIndex, int index) {
		if(index >= 0) {
			return mainStrings[chunkIndex][index][0];
		}
		return "";
	}

	/**
	 * Settings variant works as a one-shot selector: every path resets it to 0 before expanding
	 * names, so it affects only the next call. For nextIndex 1 and 2, sections 0x08, 0x0A and 0x0C
	 * keep the first "/" field unless the variant rewrites it; other sections and other nextIndex
	 * values are expanded as they are.
	 */
	public String getFormattedString(int category, int index) {
		String str = getStringAt(category, index);
		String postfix = "";
		switch(GameContext.getSettings().nextIndex) {
			default:
				GameContext.getSettings().variant = 0;
				return GameContext.getMessageWindow().expandNames(str);
			case 0x01:
			case 0x02:
				switch(category) {
					case 0x08:
					case 0x0A:
					case 0x0C:
						String[] splitStr = str.split("/");
						str = splitStr[0];
						// Only nextIndex 1 uses the variant. Variants 1 to 3 use field 3 as the
						// base and 4 to 6 use field 6, with field[variant] as a prefix except for
						// variants 3 and 6. Example: "a/b/c/d/e/f/g" gives "cd" for variant 2, "d"
						// for variant 3 and "fg" for variant 5. A string with too few fields
						// throws.
						if(GameContext.getSettings().nextIndex == 1) {
							if(GameContext.getSettings().variant != 0) {
								postfix = splitStr[GameContext.getSettings().variant];
								switch(GameContext.getSettings().variant) {
									case 1:
									case 2:
									case 3:
										str = splitStr[3];
										if(GameContext.getSettings().variant == 3) {
											postfix = "";
										}
										break;
									case 4:
									case 5:
									case 6:
										str = splitStr[6];
										if(GameContext.getSettings().variant == 6) {
											postfix = "";
										}
										break;
								}
								if(!postfix.equals("")) {
									str = postfix + str;
								}
							}
						}
						GameContext.getSettings().variant = 0;
						return GameContext.getMessageWindow().expandNames(str);
					default:
						GameContext.getSettings().variant = 0;
						return GameContext.getMessageWindow().expandNames(str);
				}
		}
	}

	/**
	 * Each reader takes a two-byte count k (low byte first, each made unsigned by adding 256 to
	 * negatives) and allocates k + 1 slots, leaving the last one null. Example: bytes 0x03 and
	 * 0x01 give k = 3 + 256 = 259, so the largest count is 65535.
	 */
	public short[][][][] readShort4D(byte[] data) {
		int i = data[readPos++];
		if(i < 0) {
			i += 256;
		}
		int j = data[readPos++];
		if(j < 0) {
			j += 256;
		}
		int k = i + (j * 256);
		short[][][][] result = new short[k + 1][][][];
		for(int l = 0; l < k; ++l) {
			result[l] = readShort3D(data);
		}
		result[k] = null;
		return result;
	}

	public short[][][] readShort3D(byte[] data) {
		int i = data[readPos++];
		if(i < 0) {
			i += 256;
		}
		int j = data[readPos++];
		if(j < 0) {
			j += 256;
		}
		int k = i + (j * 256);
		short[][][] result = new short[k + 1][][];
		for(int l = 0; l < k; ++l) {
			result[l] = readShort2D(data);
		}
		result[k] = null;
		return result;
	}

	public short[][] readShort2D(byte[] data) {
		int i = data[readPos++];
		if(i < 0) {
			i += 256;
		}
		int j = data[readPos++];
		if(j < 0) {
			j += 256;
		}
		int k = i + (j * 256);
		short[][] result = new short[k + 1][];
		for(int l = 0; l < k; ++l) {
			result[l] = readShortArray(data);
		}
		result[k] = null;
		return result;
	}

	/**
	 * The leaf level has no null terminator: it copies k little-endian shorts starting at readPos
	 * and advances readPos by 2k. Too few bytes left makes wrap throw.
	 */
	public short[] readShortArray(byte[] data) {
		int i = data[readPos++];
		if(i < 0) {
			i += 256;
		}
		int j = data[readPos++];
		if(j < 0) {
			j += 256;
		}
		int k = i + (j * 256);
		short[] result = new short[k];
		ByteBuffer buffer = ByteBuffer.wrap(data, readPos, k * 2);
		// The order must be set before asShortBuffer, because the view takes the buffer's byte
		// order when it is created.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.asShortBuffer().get(result);
		readPos = readPos + k * 2;
		return result;
	}

	/**
	 * eventTable and eventScripts are read back to back from the same bytes, so the order of these
	 * two calls must match the file layout.
	 */
	public void loadEventData() {
		readPos = 0;
		byte[] data = GameContext.getAssets().openAsset("event.bin").getData();
		eventTable = readShort3D(data);
		eventScripts = readShort4D(data);
	}

	/**
	 * Builds the decimal digits of MathUtil.absInt(num), emitting at least one digit, so 0 gives
	 * "0". It then left-pads with spaces to width format and never truncates. Example: 42 with
	 * format 5 gives "   42", and 12345 with format 3 stays "12345".
	 */
	public static String formatNumber(int num, int format) {
		String[] digits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
		String result = "";
		int n = MathUtil.absInt(num);
		int j = 0;
		while((j == 0) || (n != 0)) {
			int digit = n % 10;
			result = digits[digit] + result;
			n /= 10;
			++j;
		}
		for(; j < format; ++j) {
			result = " " + result;
		}
		return result;
	}

}
