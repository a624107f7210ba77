package com.valvirio.android_googleplay.dq1_gp;

/**
 * The game: the one GameMain, reached through getInstance() and APP. proc selects the part that
 * runs each frame: 1 title, 2 field, 3 ending.
 */
class Dq1 extends GameMain
{
	private static Dq1 mInstance = null;

	public Dq1Variable	v;
	public SLFont		mpDefaultFont;
	public SLResData	mpRes;
	public DataFile		datafile;
	public GameData		gamedata;
	public PlayerData	playerdata;
	public Sound		sound;
	public Title		title;
	public Ending		ending;
	public int			proc;
	private int			oldproc;
	/** Set on leaving to the title: the game is rebuilt on the next frame. */
	public boolean		reset;
	/** Time of one frame in ms. */
	public int			synctime = 1000 / GAME_FPS;

	public static Dq1 getInstance()
	{
		if (mInstance == null)
			mInstance = new Dq1();
		return mInstance;
	}

	/** Drops the instance when its activity ends; the next game view gets a new one. */
	public static void deleteInstance()
	{
		if (mInstance != null && mInstance.sound != null)
			mInstance.sound.release();
		mInstance = null;
	}

	/** Called by GameLoop.init after initCtrlView. */
	@Override
	public void init()
	{
		v = new Dq1Variable();
		v.valiableInit(getHeight());
		mpDefaultFont = new SLFont();
		// ゲームデータのアーカイブ
		mpRes = SLResData.CreateObject(R.raw.dq1data, 0);
		sound = new Sound();
		sound.init();
		datafile = new DataFile(this);
		setup();
	}

	/** Builds the game and starts the title. */
	private void setup()
	{
		gameInit();
		setApp(this);
		initView();
		mpCommand.InitUi();
		title = new Title(this);
		title.init();
		ending = new Ending();
		proc = 1;
		oldproc = 1;
		reset = false;
	}

	/** One frame; GameMain.calc calls it through APP.OnTimer. */
	public void OnTimer()
	{
		if (reset || (proc == 1 && oldproc == 3))
		{
			// タイトルへ戻る
			deleteAll();
			setup();
		}
		if (proc != oldproc)
		{
			oldproc = proc;
			if (proc == 2)
				load();
			else if (proc == 3)
				ending.init();
		}
		switch (proc)
		{
			case 1:
				title.sync();
				break;
			case 2:
				main();
				break;
			case 3:
				ending.sync();
				break;
		}
		sound.store();
	}
}
