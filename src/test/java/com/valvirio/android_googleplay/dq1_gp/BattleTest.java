package com.valvirio.android_googleplay.dq1_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Battles: the guard's spar in the king's room (map 3, a script: BATTLE 0) and a world-map
 * encounter, fought with the command buttons; then the rules of turn order, escape and level-up.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {
	private static final int PLAYER_ACT = 2, BATTLE = 4, LOSE = 6, END = 7;
	private static final int LOW = 0, HIGH = Integer.MAX_VALUE;

	@After
	public void normalDice() {
		dice(null);
	}

	/** Fixes the game's dice: every roll gives roll, or the highest value below its bound; null: random again. */
	private static void dice(Integer roll) {
		ReflectionHelpers.setStaticField(SLFunc.class, "mRand", roll == null ? new Random() : new Random() {
			@Override
			public int nextInt(int bound) {
				return Math.min(roll, bound - 1);
			}
		});
	}

	/**
	 * A new game; the guard held at the hero's right, talked to, "Yes": the battle's command
	 * buttons wait. The guard's monster would also run away; here it only attacks.
	 */
	private static GameHost spar() {
		GameHost h = FieldTest.newGame();
		Dq1 app = h.app();
		Puppet guard = app.mpPuppet[1];
		guard.x = 240;
		guard.y = 240;
		guard.mode = 0;
		guard.move_x = guard.move_y = 0;
		h.frames(5);
		FieldTest.step(h, FieldTest.RIGHT, 1);
		FieldTest.act(h);
		assertTrue(h.screen(), h.until(() -> h.screen().contains("Yes"), 300));
		h.tap("Yes");
		h.frames(20);
		h.tap(10, 300);
		menu(h);
		assertEquals(0, app.battle.monsterno);
		java.util.Arrays.fill(app.battle.monster.action, 1);
		return h;
	}

	/** Waits for the command buttons. */
	private static void menu(GameHost h) {
		Battle b = h.app().battle;
		assertTrue(h.screen(), play(h, () -> b.proc[0] == PLAYER_ACT && b.proc[1] == 10 && b.mpBackUi != null));
	}

	private static boolean play(GameHost h, BooleanSupplier done) {
		return h.until(done, 1200);
	}

	private static String text(Dq1 app, int no) {
		return app.mpData.getMessageData(1, 0, no);
	}

	@Test
	public void guardsScriptFightIsWonWithExperienceGoldALevelUpItsNewSpellAndTheAutosave() {
		GameHost h = spar();
		Dq1 app = h.app();
		PlayerData pd = app.mpPlayerData;
		Battle b = app.battle;
		assertEquals(0, app.datafile.checkfile(4));
		pd.level = 2;
		pd.exp = PlayerData.levelup_exp[2] - 1;
		int gold = pd.gold, maxhp = pd.maxhp;
		b.monster_hp = 1;
		b.monster.syubi = 0;
		for (int i = 0; i < 10 && b.monster_hp > 0; i++) {
			h.tap("Fight");
			assertTrue(play(h, () -> b.monster_hp <= 0 || b.proc[0] == PLAYER_ACT && b.mpBackUi != null));
		}
		assertTrue(play(h, () -> b.proc[0] == END && b.proc[1] == 10));
		String s = h.screen();
		assertEquals(PlayerData.levelup_exp[2] - 1 + b.monster.exp, pd.exp);
		assertEquals(gold + b.monster.gold, pd.gold);
		assertEquals(3, pd.level);
		int gain = PlayerData.levelup_maxhp[pd.maxhp_type][2];
		assertEquals(maxhp + gain, pd.maxhp);
		assertTrue(s, s.contains(text(app, 40).replace("<03", "3")));
		assertTrue(s, s.contains(text(app, 44).replace("<03", "" + gain)));
		assertTrue(s, s.contains(text(app, 46).replace("<08", app.mpData.getTableStringEx(10, 0))));
		h.tap(10, 300);
		assertFalse(b.flg);
		assertEquals(1, app.datafile.checkfile(4));
	}

	@Test
	public void worldMapEncounterIsLeftByRunningWhichCanFailAndGiveTheMonsterItsTurn() {
		GameHost h = FieldTest.newGame();
		Dq1 app = h.app();
		Battle b = app.battle;
		FieldTest.toTown(h);
		FieldTest.step(h, FieldTest.UP, 8);
		assertTrue(h.until(() -> app.mpMap.miCurrentMap == 0 && !app.mpMap.mbChanging, 200));
		// (47,49): grass, encounter attribute 1, zone 0 (monster row 0); every roll low: a battle
		dice(LOW);
		FieldTest.step(h, FieldTest.DOWN, 1);
		dice(null);
		assertTrue(b.flg);
		assertEquals(GameData.tile_monster[0][0] - 1, b.monsterno);
		assertEquals(0, b.bgno);
		menu(h);
		assertTrue(h.screen().contains(app.mpData.getMonsterTable(b.monsterno, false)));
		java.util.Arrays.fill(b.monster.action, 1);
		b.first_attack = 0;		// no first strike (it would let the hero escape surely)
		int hp = app.mpPlayerData.hp;
		dice(HIGH);
		h.tap("Run");
		assertTrue(play(h, () -> b.proc[0] == BATTLE && b.proc[1] == 20));
		assertTrue(h.screen(), h.screen().contains(text(app, 5)));
		menu(h);
		assertTrue(app.mpPlayerData.hp < hp);
		dice(LOW);
		h.tap("Run");
		assertTrue(play(h, () -> b.proc[0] == END && b.proc[1] == 10));
		h.tap(10, 300);
		assertFalse(b.flg);
		assertTrue(h.until(() -> b.end_wait && app.mpCKeyView.isVisible(), 100));
		assertEquals(0, app.mpMap.miCurrentMap);
	}

	@Test
	public void spellChecksMpAndItemIsUsedUpBetweenTheMonstersTurns() {
		GameHost h = spar();
		Dq1 app = h.app();
		PlayerData pd = app.mpPlayerData;
		Battle b = app.battle;
		pd.level = 4;		// knows spells 0 (3 MP) and 1 (2 MP)
		pd.maxmp = 10;
		pd.mp = 2;
		pd.item[0] = 18;	// herbs
		pd.yakusou = 2;
		pd.hp = 5;
		b.monster_hp = 200;
		h.tap("Spell");
		h.tap(b.mpUi[0]);	// spell 0, highlighted first: cast at once, refused
		assertTrue(h.screen().contains(app.mpData.getMessageJumon(8).split("<")[0]));
		assertEquals(2, pd.mp);
		h.tap(10, 300);
		h.frames(5);
		h.tap(b.mpUi[1]);	// highlights spell 1, the second tap casts it
		h.tap(b.mpUi[1]);
		assertTrue(play(h, () -> b.proc[0] == BATTLE && b.proc[1] == 20));
		assertEquals(0, pd.mp);
		assertTrue(b.monster_hp < 200);
		menu(h);
		int hurt = pd.hp;
		assertTrue(hurt < 5);	// the monster's turn
		h.tap("Item");
		h.tap(b.mpUi[0]);
		menu(h);
		assertTrue(pd.hp > hurt);
		assertEquals(1, pd.yakusou);
	}

	@Test
	public void defeatRunsTheDeathEventHpAndMpBackHalfTheGold() {
		GameHost h = spar();
		Dq1 app = h.app();
		PlayerData pd = app.mpPlayerData;
		Battle b = app.battle;
		pd.hp = 1;
		pd.maxmp = 4;
		pd.mp = 0;
		pd.gold = 101;
		b.monster_hp = 200;
		b.monster.kougeki = 200;
		dice(HIGH);		// no dodging
		h.tap("Fight");
		assertTrue(play(h, () -> b.proc[0] == LOSE && b.proc[1] == 10));
		dice(null);
		assertTrue(h.screen().contains(text(app, 6)));
		assertTrue(play(h, () -> app.sound.check(9) < 0));	// the defeat tune ends by itself
		h.tap(10, 300);
		assertTrue(h.until(() -> !b.flg && app.event.flg, 100));
		// system event 1 from its row 1: fade, to the king's room (map 2), DEAD, its last message
		assertTrue(h.until(() -> app.mpMap.miCurrentMap == 2 && app.mpMessage.flg, 600));
		assertEquals(pd.maxhp, pd.hp);
		assertEquals(4, pd.mp);
		assertEquals(50, pd.gold);
	}

	/** A battle on its own, outside a running game, against monster no on map m. */
	private static Battle battle(int no, int m) {
		Dq1.deleteInstance();
		Dq1 app = Dq1.getInstance();
		app.mpPlayerData = new PlayerData();
		app.mpMap = new Map();
		app.mpMap.miCurrentMap = m;
		Battle b = new Battle();
		b.setGame(app);
		b.monster = new GameData.MonsterTable(GameData.monstertbl[no]);
		return b;
	}

	@Test
	public void turnOrderRules() {
		Battle b = battle(0, 3);
		PlayerData pd = APP.mpPlayerData();
		pd.subayasa = 1;
		b.monster.subayasa = 100;
		dice(LOW);
		assertFalse(b.checkOrder());			// slower
		b.first_attack = 1;
		assertTrue(b.checkOrder());				// striking first
		b.first_attack = 0;
		b.monster_sleep = 2;
		assertTrue(b.checkOrder());				// monster asleep
		b.monster_sleep = 0;
		b.player_action = 3;
		assertTrue(b.checkOrder());				// running acts first
		b.player_action = 1;
		pd.subayasa = b.monster.subayasa = 10;
		assertTrue(b.checkOrder());				// a tie is the player's
		b.player_sleep = 1;
		assertFalse(b.checkOrder());			// asleep
		b.player_sleep = 0;
		b.first_attack = -1;
		assertFalse(b.checkOrder());			// ambushed
	}

	@Test
	public void escapeRules() {
		Battle b = battle(0, 19);				// map 19: zone 19, monster level 7
		PlayerData pd = APP.mpPlayerData();
		pd.level = 7;
		dice(0x9000);							// by failed tries: 1/2, 1/2, 3/4, then 7/8
		assertFalse(b.checkNigeru(0));
		assertFalse(b.checkNigeru(1));
		assertTrue(b.checkNigeru(2));
		dice(0xD000);
		assertFalse(b.checkNigeru(2));
		assertTrue(b.checkNigeru(9));
		dice(HIGH);
		pd.level = 13;
		assertTrue(b.checkNigeru(0));			// more than 5 levels above the zone: always
		pd.level = 7;
		b.monster_sleep = 1;
		assertTrue(b.checkNigeru(0));			// monster asleep: always
		b.monster_sleep = 0;
		dice(LOW);
		b.mode = 1;								// a boss: never
		pd.level = 30;
		assertFalse(b.checkNigeru(3));
		b.mode = 0;
		APP.mpMap().miCurrentMap = 3;			// no zone (the guard's spar): never
		assertFalse(b.checkNigeru(0));
	}

	@Test
	public void levelUpRules() {
		PlayerData pd = new PlayerData();
		pd.addExp(PlayerData.levelup_exp[2]);	// enough for two levels at once
		int hp = pd.maxhp, mp = pd.maxmp, str = pd.tikara;
		int levels = 0;
		while (pd.checkLevelup()) {
			pd.setLevelup();
			levels++;
		}
		assertEquals(2, levels);
		assertEquals(3, pd.level);
		assertEquals(hp + PlayerData.levelup_maxhp[pd.maxhp_type][1] + PlayerData.levelup_maxhp[pd.maxhp_type][2], pd.maxhp);
		assertEquals(mp + PlayerData.levelup_maxmp[pd.maxmp_type][1] + PlayerData.levelup_maxmp[pd.maxmp_type][2], pd.maxmp);
		assertEquals(str + PlayerData.levelup_tikara[pd.tikara_type][1] + PlayerData.levelup_tikara[pd.tikara_type][2], pd.kougeki);
		pd.level = PlayerData.MAX_LEVEL;
		pd.addExp(PlayerData.MAX_EXP);
		assertFalse(pd.checkLevelup());
		pd.setLevelup();
		assertEquals(PlayerData.MAX_LEVEL, pd.level);
	}
}
