/*
 * Gives the game classes static access to the running Dq1 instance, so they can read its shared
 * objects and state and call its methods without holding a reference to it. Each accessor calls
 * Dq1.getInstance() again on every use, so it always reaches whatever instance is current at that
 * moment. If that call returns null, every member here throws a NullPointerException. Setters
 * write straight into the instance's fields, and the matching getters read them back.
 */
package com.valvirio.android_googleplay.dq1_gp;

/**
 * Static access to the one running game (Dq1.getInstance()): its shared objects and the calls
 * the game classes make on it.
 */
class APP
{
	/**
	 * Nothing is cached here, so replacing the instance in Dq1 takes effect on the very next call.
	 */
	public static Dq1 getInstance() { return Dq1.getInstance(); }

	/** The frame call of GameMain.calc. */
	public static void OnTimer(Dq1 app) { app.OnTimer(); }

	// 共有オブジェクト
	public static Dq1Variable v() { return getInstance().v; }
	/**
	 * These return the live fields, not copies; Button.TouchJudg reads the flg fields of several
	 * of them on every touch to decide whether input is allowed.
	 */
	public static SLFont DefaultFont() { return getInstance().mpDefaultFont; }
	public static SLResData mpRes() { return getInstance().mpRes; }
	public static DataFile datafile() { return getInstance().datafile; }
	public static GameData gamedata() { return getInstance().gamedata; }
	public static GameData mpData() { return getInstance().mpData; }
	public static PlayerData playerdata() { return getInstance().playerdata; }
	public static PlayerData mpPlayerData() { return getInstance().mpPlayerData; }
	public static Message mpMessage() { return getInstance().mpMessage; }
	public static Map mpMap() { return getInstance().mpMap; }
	public static Player mpChara() { return getInstance().mpChara; }
	/**
	 * This returns the array itself, so writes into its elements change the instance directly.
	 */
	public static Puppet[] mpPuppet() { return getInstance().mpPuppet; }
	public static Mask mpMask() { return getInstance().mpMask; }
	public static SLTouchPanel mpTouchPanel() { return getInstance().mpTouchPanel; }
	public static CKeyView mpCKeyView() { return getInstance().mpCKeyView; }
	public static CUIView mpUIView() { return getInstance().mpUIView; }
	public static CCtrlView mpUiChange() { return getInstance().mpUiChange; }
	public static Command mpCommand() { return getInstance().mpCommand; }
	public static Battle battle() { return getInstance().battle; }
	public static Event event() { return getInstance().event; }
	public static Shop shopwin() { return getInstance().shopwin; }
	public static Sound sound() { return getInstance().sound; }
	public static Title title() { return getInstance().title; }
	public static Ending ending() { return getInstance().ending; }

	// 状態
	public static int proc() { return getInstance().proc; }
	/**
	 * These return primitive values at the moment of the call; a value a caller already holds does
	 * not follow later changes.
	 */
	public static boolean fadeflg() { return getInstance().fadeflg; }
	public static int flashcnt() { return getInstance().flashcnt; }
	public static boolean mbTap() { return getInstance().mbTap; }
	public static boolean mbTouch() { return getInstance().mbTouch; }
	public static boolean mbTouchTrig() { return getInstance().mbTouchTrig; }
	/**
	 * The array and the SLVec2 on the next line are handed out by reference, unlike the primitive
	 * getters above.
	 */
	public static boolean[] mbPuppetEnable() { return getInstance().mbPuppetEnable; }
	public static SLVec2 mvTouchVec() { return getInstance().mvTouchVec; }

	// GameMain の処理
	public static SLTouchPanel S_getTouchPanel() { return getInstance().getTouchPanel(); }
	/**
	 * This returns exactly what Dq1.registView returns and adds no logic of its own.
	 */
	public static boolean S_registView(int pri, SLView view) { return getInstance().registView(pri, view); }
	public static void S_initView() { getInstance().initView(); }
	public static void S_load() { getInstance().load(); }
	public static void S_InitPuppet() { getInstance().InitPuppet(); }
	public static void S_DeletePuppet() { getInstance().DeletePuppet(); }
	public static void S_InitDrawData() { getInstance().InitDrawData(); }
	public static void S_drawField() { getInstance().drawField(); }
	public static int S_getTile() { return getInstance().getTile(); }
	public static int S_setEncount() { return getInstance().setEncount(); }
	public static void S_setMapBgm(boolean force, boolean fadeIn) { getInstance().setMapBgm(force, fadeIn); }
	public static void S_showFinishDialog() { getInstance().showFinishDialog(); }

	// GameMain の値の設定
	public static void S_setProc(int proc) { getInstance().proc = proc; }
	/**
	 * These setters do no range check; for example, S_setProc(5) makes the next proc() call return
	 * 5, unless the instance changes the field in between.
	 */
	public static void S_setFadeFlg(boolean flg) { getInstance().fadeflg = flg; }
	public static void S_setFlashCnt(int cnt) { getInstance().flashcnt = cnt; }
	public static void S_setDisp(boolean flg) { getInstance().disp = flg; }
	public static void S_setLabelDisp(boolean flg) { getInstance().labeldisp = flg; }
	public static void S_setRedrawFlg(boolean flg) { getInstance().redrawflg = flg; }
	public static void S_setPuppetLock(boolean flg) { getInstance().puppet_lock = flg; }
	public static void S_setFramecount(float cnt) { getInstance().framecount = cnt; }
	public static void S_setDebugMonster(int no) { getInstance().debug_monster = no; }
}
