/*
 * Runs one battle between the player and a single monster as a state machine that advances one
 * step per call. set() picks the music, the background images and the monster's stats. Each sync()
 * call then moves proc[0] (the phase) and proc[1], proc[2] and proc[3] (sub-steps and counters)
 * through the intro, the start, command choice, action resolution, and win or loss. Most steps
 * wait for the message box to go idle, so messages pace the battle. draw() and drawBg() composite
 * the background, monster and effects into an off-screen buffer, while the command, spell and item
 * menus are touch views held in mpUi slots tracked by mbUiEnable. end() releases the battle's
 * resources and may autosave, and endWait() brings the field UI back after a short delay.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class Battle extends SLObject
{
	/**
	 * Y coordinate of the main UI anchor; B_UI_BASE_POS places the main position at this value
	 * plus 2, so 212.
	 */
	public static final int B_BACKYUI_H		=  210;
	public static final int B_INFOUI_H		=   18;		// 情報ＵＩのバーの高さ
	/**
	 * Half of the 320-pixel layout width. The code uses it as the horizontal centre for the main
	 * position, the name label and the page text, and doubles it for full-width panels.
	 */
	public static final int B_PAGE_X		=  160;
	public static final int B_INFO_TEXT_Y	=    3;		// 情報文字Ｙ座標
	
	public static final int B_ALPHA_BASE	=  128;		// 背景黒背景アルファ基準値
	/**
	 * Width of every command, spell and item button. The second column starts at the first
	 * column's X plus this width plus BATTLE_CMD_MARGIN_W.
	 */
	public static final float B_UI_WIDTH	=  134.f;	// ＵＩ基準幅
	
	// プロセス番号
	public static final int PROC_INIT		=    0;		// 初期化
	/**
	 * These phase numbers are stored in proc[0]. sync runs the case that matches it, and each
	 * phase then steps through its own values of proc[1].
	 */
	public static final int PROC_START		=    1;		// 開始
	public static final int PROC_PLAYER_ACT	=    2;		// プレイヤー行動
	public static final int PROC_MONSTER_ACT=    3;		// モンスター行動
	public static final int PROC_BATTLE		=    4;		// 戦闘
	public static final int PROC_WIN		=    5;		// 勝利
	public static final int PROC_LOSE		=    6;		// 敗北
	public static final int PROC_END		=    7;		// 終了
	
	private static final int INFO_UI_TEXT	=   18;

	/**
	 * mMonPos is centred vertically on this line using half the scaled monster height.
	 */
	public static final int MON_POSY		=  210;		// モンスター描画Ｙ座標

	/**
	 * Net on-screen scale of the battle view. drawBg renders into its buffer at 2x and then draws
	 * that buffer at HARF_SIZE, and 2 × 0.66665 gives this value.
	 */
	public static final float MAIN_SIZE		= 1.3333f;
	public static final float SUB_SIZE		= 1.3333f;
	
	/**
	 * Scale used when the composited background buffer is drawn to the screen; it is half of
	 * MAIN_SIZE.
	 */
	public static final float HARF_SIZE		= 0.66665f;

	/**
	 * Indexed by B_UI_BASE_NUM. Entry data (0) is the status window origin, and entry main (1) is
	 * the centre of the battle view at (160, 212).
	 */
	public static final SLVec2[] B_UI_BASE_POS = new SLVec2[]	// ＵＩ基準位置
	{
		new SLVec2(    0.0f,   0.0f), 	// データ用
		new SLVec2(    B_PAGE_X, B_BACKYUI_H + 2.f), 	// メイン用
	};
	
	// エフェクトフラグ等
	public static final int EFFECT_NULL			= 0x0000;	// なし
	/**
	 * The upper hex digit (mask 0xf000) is the effect type that setEffect reads. For
	 * EFFECT_ATTACK, the lower twelve bits carry the weapon, item or spell code that getEffectNo
	 * turns into an effect_tbl row; for example, EFFECT_ATTACK | 3 selects row 3.
	 */
	public static final int EFFECT_FLASH		= 0x1000;	// 敵フラッシュ
	public static final int EFFECT_BRINK		= 0x2000;	// 敵点滅
	public static final int EFFECT_SHAKE		= 0x3000;	// 画面揺らす
	public static final int EFFECT_ATTACK		= 0x4000;	// 攻撃エフェクト

	public static final int EFF_ROTO			= 7;
	public static final int EFF_POS_X			= -50;		// エフェクト位置X
	public static final int EFF_POS_Y			= 50;		// エフェクト位置Y

	public static final int EFF_FLG				= 0;

	public static final float WIN_SPEED			=    8.f;
	
	/**
	 * endWait compares the difference of two SLFunc.GetSysTime readings against this value.
	 */
	private static final long WAIT_TIME			=  500l;	// 終了待ち時間
	/**
	 * Used as the second message after a successful escape in playerAction.
	 */
	private final String wait_mes_str			= "<0D3C";
	
	/**
	 * Used by set() on every map other than 0, indexed by app.mpMap.miCurrentMap. The 35 entries
	 * cover map numbers 0 to 34, and the result becomes bgno, which indexes bg_tbl and
	 * GameData.bgTex_Name.
	 */
	private static final int[] bgtbl =	// 迷宮ＩＤ→背景ＩＤ変換配列
	{
		0, 0, 0, 0, 0, 0, 0, 0, 
		0, 0, 0, 0, 5, 0, 0, 0, 
		0, 0, 0, 6, 6, 7, 8, 8, 
		8, 8, 9, 10, 10, 10, 10, 10, 
		10, 9, 0
	};
	
	/**
	 * Forty entries indexed by monster number 0 to 39, the same range monsterno takes.
	 */
	private static final int[] monster_index =	// モンスターＩＤ → グラフィックＩＤ変換
	{
		0, 0, 1, 2, 3, 1, 4, 5, 
		2, 6, 1, 7, 8, 4, 9, 7, 
		0, 2, 9, 5, 6, 10, 4, 11, 
		12, 12, 13, 10, 7, 9, 14, 10, 
		8, 15, 14, 12, 15, 14, 16, 17
	};
	
	/**
	 * Twelve rows, one for each bgno value 0 to 11 that set() can produce; init2 reads columns 0
	 * to 2 of the current row.
	 */
	private static final int[][] bg_tbl =	// 背景テーブル
	{
		{ 173, -1,  0},
		{ 174, -1, -1},
		{ 173, 175,  1},
		{ 176, -1, -1},
		{ 177, -1, -1},
		{ 176, 178, -1},
		{ 179, -1,  2},
		{ 179, -1,  3},
		{ 181, 180,  4},
		{ 181, -1,  5},
		{ 179, -1,  6},
		{ 182, -1, -1}
	};

	/**
	 * Rows are the effect numbers returned by getEffectNo. Column 1 is the frame count, and
	 * drawEffect shows each frame for two ticks, so 5 frames run for 11 ticks. Column 3, when not
	 * negative, is the sound id passed to setSe as the effect starts.
	 */
	public static final int[][] effect_tbl = 
	{
		{ 184, 5, 0, 50},				// 0
		{ 184, 5, 1, 50},				// 1
		{ 184, 5, 2, 50},				// 2
		{ 189, 5, 3, 46},				// 3
		{ 189, 5, 4, 46},				// 4
		{ 189, 5, 5, 46},				// 5
		{ 189, 5, 6, 46},				// 6
		{ 189, 5, 7, 51},				// 7
		{ 199, 5,-1, 47},				// 8
		{ 204, 5, 8, 48},				// 9
		{ 199, 5,-1, 54},				// 10
		{   0, 0,-1, -1},				// 11
		{   0, 0,-1, -1},				// 12
		{   0, 0,-1, -1},				// 13
		{   0, 0,-1, -1},				// 14
		{   0, 0,-1, -1},				// 15
		{ 194, 5,-1, 43},				// 16
		{ 199, 5,-1, 54},				// 17
		{ 204, 5, 9, 44},				// 18
		{ 209, 5,-1, 55},				// 19
		{ 214, 6,-1, 43},				// 20
		{ 220, 6,-1, 45},				// 21
		{ 226, 6,-1, 52},				// 22
	};
	
	/**
	 * Replaces a rolled monster HP of 9 or less. The row is the HP value and GetRand(8) picks the
	 * column, so an HP of 0 becomes 1, and an HP of 3 stays 3 unless the last column gives 2.
	 */
	private static final int[][] monster_hp_tbl =		// モンスターＨＰ別テーブル
	{
		{ 1, 1, 1, 1, 1, 1, 1, 1 },
		{ 1, 1, 1, 1, 1, 1, 1, 1 },
		{ 2, 2, 2, 2, 2, 2, 2, 2 },
		{ 3, 3, 3, 3, 3, 3, 3, 2 },
		{ 4, 4, 4, 4, 4, 4, 3, 3 },
		{ 5, 5, 5, 5, 4, 4, 4, 4 },
		{ 6, 6, 6, 6, 5, 5, 5, 5 },
		{ 7, 7, 6, 6, 6, 6, 6, 6 },
		{ 8, 8, 7, 7, 7, 7, 7, 7 },
		{ 9, 9, 8, 8, 8, 8, 8, 7 },
	};
	
	/**
	 * Wake-up thresholds for checkRariho, compared against GetRand(65536). Row 0 is the player and
	 * row 1 the monster; the column is the remaining sleep count, capped at 3. 49152 is three
	 * quarters of that range.
	 */
	private static final int[][] wakeup_tbl =
	{
		{ 49152, 32768, 16384, 16384 },
		{ 65536, 49152, 32768, 16384 },
	};
	
	public Dq1 app;										// メインクラス
	public Message message;								// メッセージクラス

	public SLVec2 mMainPos = new SLVec2();				// メイン表示位置
	public SLVec2 mMonPos = new SLVec2();				// モンスター表示位置
	public SLVec2 mDataPos = new SLVec2();				// データ表示位置
	/**
	 * drawBg fills entries 0 to 3 with the four corner pieces of the frame around the battle view.
	 */
	public SLStackData[] mpStack = 
		new SLStackData[8];
	/**
	 * Entry 0 is the visible part of the background buffer and grows during the intro zoom. Entry
	 * 1 is the source rectangle in the monster image; the flash effect switches it between the
	 * image's left and right halves.
	 */
	public CutData mCutData[] = new CutData[4];									// カットデータ
	/**
	 * Slots 0 to 3 hold the command buttons, 0 to 9 the spell or item entries, and 18 and 19 the
	 * spell info texts. mbUiEnable marks the live slots, and waitSelect, setGrayAll and
	 * removeUiAll touch only those.
	 */
	public CCtrlView[] mpUi = new CCtrlView[20];					// 戦闘画面用ＵＩ
	public boolean[] mbUiEnable = new boolean[20];					// ＵＩ有効フラグ
	public SLImage[] mpEffect = new SLImage[10];					// エフェクト用
	public CCtrlView mpModoruUi;											// 戻る用ＵＩ
	public SLImageView mpCancelView;										// キャンセルビュー	

	/**
	 * True when the player acts first this round; PROC_BATTLE uses it to route between the player
	 * step and the monster step.
	 */
	public boolean order;										// 行動順
	public int first_attack;									// 先制攻撃判断	(1:先制,-1:奇襲)
	/**
	 * Position in the monster's action list for attack patterns 5 and 6, kept across turns.
	 */
	public int actioncnt;
	
	/**
	 * proc[0] is the phase and proc[1] the step within it; command() also uses proc[1]. proc[2] is
	 * the sub-step of playerAction and monsterAction or a short countdown, and proc[3] counts down
	 * while a jingle plays.
	 */
	public int[] proc = new int[4];								// プロセス
	/**
	 * Index 0 means the command window is up, 1 that a spell or item list is open, and 2 that an
	 * item is awaiting confirmation. windraw holds the matching redraw requests that draw
	 * consumes.
	 */
	public boolean[] winflg = new boolean[3];					// ウィンドウフラグ
	public boolean[] windraw = new boolean[3];					// 描画フラグ
	/**
	 * id[0] is the spell list state (0 for normal, 999 while the not-enough-MP message shows), and
	 * id[1] is the chosen list slot.
	 */
	public int[] id = new int[5];								// コマンドID
	/**
	 * Filled with -1 before each list is built. For spells it holds jumontbl indices; for items it
	 * holds the raw item values, including the 0x100 flag. tbl[0] == -1 therefore means the list
	 * is empty.
	 */
	public int[] tbl = new int[12];								// リストのＩＤ保存
	/**
	 * The command button slot that was chosen: 0 attack, 1 item, 2 spell, 3 run, as command()
	 * interprets it.
	 */
	public int menuno;											// メニュー番号
	/**
	 * actmes[0] is shown before the effect plays and actmes[1] after the damage is applied; a null
	 * entry skips that message.
	 */
	public String[] actmes = new String[2];						// 行動メッセージ

	public SLImage bgimg;										// 背景
	public SLImage bgimg2;										// 背景
	public SLImage monimg;										// モンスター
	public boolean mbBack;										// ２枚背景フラグ
	/**
	 * Stays true while the battle runs; PROC_LOSE and PROC_END clear it just before calling end().
	 */
	public boolean flg;											// 実行フラグ
	/**
	 * draw() redraws the field once when this is set and then clears it.
	 */
	public boolean drawflg;										// 描画フラグ
	public int mode;											// 戦闘モード(0:通常、1:ボス)
	public int bgno;											// 背景番号
	public int monsterno;										// モンスターＩＤ
	public int monx;											// モンスター描画Ｘ座標
	public int mony;											// モンスター描画Ｙ座標
	public GameData.MonsterTable monster;						// モンスターデータ
	public SLRectView mpInfoUi;									// 情報ＵＩ
	public CCtrlView mpDataUi;									// データＵＩ
	public boolean mbDraw;										// 描画中フラグ
	public boolean mbDrawBg;									// 背景描画フラグ
	public boolean mbDrawMonster;								// モンスター描画フラグ
	public SLBitmap mpBgBuff;									// 背景描画用バッファ

	/**
	 * While this is positive, sync does nothing, and draw counts it down by one per call.
	 */
	public int wait;											// 待ち時間
	/**
	 * Horizontal shake offset in pixels, added to the background layers and the frame in drawBg.
	 */
	public int ofsx;											// 揺れる時使う座標

	/**
	 * Effect code chosen while an action is resolved and passed to setEffect at a later sub-step.
	 */
	public int effect;											// エフェクト
	/**
	 * Non-zero while an effect runs. The action routines hold their later steps until drawEffect
	 * sets it back to 0.
	 */
	public int effecttype;										// エフェクトタイプ
	public int effectno;										// エフェクト番号
	/**
	 * Counts down for the flash, blink and shake effects, and counts up for attack animations.
	 */
	public int effecttime;										// エフェクト時間
	
	public float miRatio;										// 現在拡大率

	/**
	 * end() clears this, and endWait sets it again once the delay has passed.
	 */
	public boolean end_wait;									// 終了待ち
	public long end_count;										// 終了カウンタ
	/**
	 * Set on victory and when the monster flees. end() saves to file slot 4 while it is still
	 * true.
	 */
	public boolean mbAutoSave;									// セーブフラグ
	
	// プレイヤー用の変数
	public int player_action;				// 行動
	/**
	 * Counts failed escapes; checkNigeru raises the odds after 2 failures and again after 3 or
	 * more.
	 */
	public int player_nigemiss;				// 逃げ失敗回数
	public boolean player_nigeru;			// 逃げる
	public boolean player_mahoton;			// マホトーン中
	/**
	 * Remaining sleep turns; a successful sleep spell sets it to 4.
	 */
	public int player_sleep;				// 眠っている

	// モンスター用の変数
	public int monster_action;				// 行動
	/**
	 * monster_action holds 0 for no action, 1 attack, 2 guard, 3 flee, 16 plus a spell index, or
	 * 32 to 34 for special moves, as monsterAction decodes it.
	 */
	public int monster_hp;					// 現在ＨＰ
	public int monster_mp;					// 現在ＭＰ
	public int monster_sleep;				// 眠り
	public boolean monster_mahoton;			// マホトーン中
	/**
	 * Set when the monster chooses to guard. The player's next damage is halved and the flag is
	 * then cleared.
	 */
	public boolean monster_mamori;			// まもり中
	public boolean monster_disp;			// 見えるか否か
	/**
	 * Set by getEffectNo when attack effect 7 is shown, and recorded as event flag 16 when monster
	 * 39 is defeated.
	 */
	public boolean rotoflg;
	/**
	 * ORed into the style of the info texts: 512 when the player's HP is 0, and 256 when it is at
	 * or below a quarter of max HP.
	 */
	public int miTextFlg;
	
	public int damage;						// ダメージ量
	
	/**
	 * Number of effect frames loaded (5 or 6); miEffectOfs is the first index into
	 * GameData.eff_TexName.
	 */
	public int miEffectNum;
	public int miEffectOfs;
	public SLVec2 mEffPos;
	
	public CUIView mpFrame;
	public SLImage mpFrameImage;
	public int miAlpha;
	public GameMain mpGame;
	public int miSelect;
	public int miActive;
	public CUIView mpNameUi;												// 名前用ＵＩ
	public CUIView mpBackUi;
	public int windowNestCnt;
	
	private int mBgmPosition = 0;
	private int mBgmNo = -1;

	/**
	 * Creates every stack entry and cut rectangle up front so the drawing code can index them
	 * directly. It also creates the 512 by 512 render buffer that drawBg composites the scene
	 * into. end_wait starts true, the same state endWait leaves behind.
	 */
	public Battle()
	{
		end_wait = true;
		for ( int i = 0; i < mpStack.length; i++ )
			mpStack[i] = new SLStackData();
		for ( int i = 0; i < mCutData.length; i++ )
			mCutData[i] = new CutData();
		mpBgBuff = SLBitmap.CreateRenderBuffer( 512, 512 );
		mpBgBuff.genTexture();
	}

	/**
	 * Must be called before set(), which reads app for sound, map and resources.
	 */
	public void setGame( Dq1 game )
	{
		app = game;
	}

	/**
	 * Releases the same images and views as end(), plus mpBgBuff, which only the constructor
	 * creates, so drawBg has no buffer after this.
	 */
	@Override
	public void release()
	{
		if ( monimg != null ){
			SLFunc.ObjRelease( monimg );
			monimg = null;
		}
		if ( bgimg != null ){
			SLFunc.ObjRelease( bgimg );
			bgimg = null;
		}
		if ( bgimg2 != null ){
			SLFunc.ObjRelease( bgimg2 );
			bgimg2 = null;
		}
		if ( mpDataUi != null ){
			SLFunc.ObjRelease( mpDataUi );
			mpDataUi = null;
		}
		if ( mpNameUi != null ){
			SLFunc.ObjRelease( mpNameUi );
			mpNameUi = null;
		}
		if ( mpBgBuff != null ){
			SLFunc.ObjRelease( mpBgBuff );
			mpBgBuff = null;
		}
	}
	
	/**
	 * Starts a battle against monster number no. It chooses the music, decides the background from
	 * the map, loads the background images, builds this battle's monster stats, marks boss fights
	 * with mode 1 and puts the field UI into battle state. The monster image is loaded later, from
	 * sync.
	 */
	public void set( int no )
	{
		// Monster 39 gets BGM 14 and all others BGM 0; sync makes the same choice again once the
		// intro fade has finished.
		if ( no == 39 ){
			app.sound.setBgm( 14, false, false );
		} else {
			app.sound.setBgm( 0, false, false );
		}
		flg = true;
		mode = 0;
		monsterno = no;
		message = app.mpMessage;
		// Every proc entry returns to PROC_INIT, so the next sync call starts the intro at step 0.
		for ( int i = 0; i < proc.length; i++ )
			proc[i] = PROC_INIT;
		
		// On map 0 the background comes from the tile attribute under the character minus 1, and
		// anything outside 0 to 4 falls back to 0. For example, attribute 3 gives bgno 2, which
		// loads two layers.
		if ( app.mpMap.miCurrentMap == 0 )
		{
			bgno = app.mpMap.getAttribute( (int)app.mpChara.mfPosNumX, (int)app.mpChara.mfPosNumY ) - 1;
			if ( bgno < 0 || bgno >= 5 ){
				bgno = 0;
			}
		} else {
			bgno = bgtbl[ app.mpMap.miCurrentMap ];
		}
		// Backgrounds 2, 5 and 8 are drawn as two layered images (mbBack); for example, bgno 5
		// uses bgTex_Name[3] under bgTex_Name[5]. Every other value uses a single image.
		if ( bgno == 2 ){
			bgimg = SLImage.CreateImage( app.mpRes.getData( GameData.bgTex_Name[ bgno ] ), 4 );
			bgimg2 = SLImage.CreateImage( app.mpRes.getData( GameData.bgTex_Name[ 12 ] ), 4 );
			bgimg.setNearest( true );
			bgimg2.setNearest( true );
			mbBack = true;
		} else if ( bgno == 5 )	{
			bgimg = SLImage.CreateImage( app.mpRes.getData( GameData.bgTex_Name[ 3 ] ), 4 );
			bgimg2 = SLImage.CreateImage( app.mpRes.getData( GameData.bgTex_Name[ bgno ] ), 4 );
			bgimg.setNearest( true );
			bgimg2.setNearest( true );
			mbBack = true;
		} else if ( bgno == 8 )	{
			bgimg = SLImage.CreateImage( app.mpRes.getData( GameData.bgTex_Name[ bgno ] ), 4 );
			bgimg2 = SLImage.CreateImage( app.mpRes.getData( GameData.bgTex_Name[ 13 ] ), 4 );
			bgimg.setNearest( true );
			bgimg2.setNearest( true );
			mbBack = true;
		} else {
			bgimg = SLImage.CreateImage( app.mpRes.getData( GameData.bgTex_Name[ bgno ] ), 4 );
			mbBack = false;
		}

		// The overrides below write to this MonsterTable instance, which is built from
		// monstertbl[no].
		monster = new GameData.MonsterTable( GameData.monstertbl[ no ] );
		// Mode 1 marks a boss battle: checkNigeru then refuses escape, and PROC_START skips the
		// preemptive and ambush roll. Monster 30 on map 21 also gets fixed stats, and monster
		// numbers 38 and above also switch to background 11.
		if ( app.mpMap.miCurrentMap == 21 && no == 30 )
		{
			monster.subayasa = 47;
			monster.kougeki = 68;
			monster.syubi = 72;
			monster.maxhp = 150;
			monster.maxmp = 0;
			monster.exp = 950;
			monster.gold = 250;
			mode = 1;
		} else if ( no == 24 ){
			mode = 1;
		}else if ( APP.mpMap().miCurrentMap == 12 && no == 33 ){
			mode = 1;
		}else if ( no >= 38 ){
			bgno = 11;
			// The background loaded above is released before background 11 replaces it.
			if ( bgimg != null ){
				SLFunc.ObjRelease( bgimg );
			}
			if ( bgimg2 != null ){
				SLFunc.ObjRelease( bgimg2 );
				bgimg2 = null;
			}
			bgimg = SLImage.CreateImage( app.mpRes.getData( GameData.bgTex_Name[ bgno ] ), 4 );
			mbBack = false;
			mode = 1;
		}
		
		// Resets the per-battle display flags, hides the field key view, the UI view and the
		// character, and moves the message view up to sit above the command window.
		rotoflg = false;
		mbDrawMonster = false;
		mbDrawBg = false;
		APP.mpCKeyView().hide();
		APP.mpUIView().hide();
		APP.mpMessage().mpTextView.setPos( 0.f, 480.f - APP.v().BATTLE_CMD_WINDOW_H - 65.f );
		APP.mpChara().disp = false;
		mbAutoSave = false;
		// Releases command slot views still held from a previous battle.
		for ( int i = 0; i < 20; i++ )
		{
			if ( mpUi[i] != null ) {
				SLFunc.ObjRelease( mpUi[i] );
				mpUi[i] = null;
			}
		}
	}

	/**
	 * Called from sync at intro step 0, after set(). It loads the monster image, places the
	 * monster, builds the hidden monster name label, and clears the selection state, the UI flags
	 * and the effect frame slots.
	 */
	public void init()
	{
		monimg = SLImage.CreateImage( app.mpRes.getData( GameData.mon_TexName[ monsterno ] ), 4 );
		monimg.setNearest( true );
		int i = 153 + 1 + monster_index[ monsterno ];
		for ( int k=0; k < 16; k++ )
		{
		}
		// Monster 39 is drawn 12 pixels lower; drawEffect restores these same coordinates when a
		// shake ends.
		if ( monsterno == 39 ){
			monx = 25; mony = 12;
		} else {
			monx = 25; mony = 0;
		}
		APP.mpCKeyView().hide();
		APP.mpUIView().hide();
		// mMainPos is the centre of the battle view that drawBg crops and frames.
		mMainPos.set( B_UI_BASE_POS[B_UI_BASE_NUM.main] );
		mMonPos.set( 0.f, 0.f );
		
		mpNameUi = new CUIView();
		mpNameUi.setSize( 160, 30 );
		mpNameUi.setTouchAction( false );
		mpNameUi.hide();
		CCtrlView name = new CCtrlView();
		name.setParam( 1, 8, 8.5f, 0, 0, APP.mpData().getMonsterTable( monsterno, false ), 4 );
		name.getCtrlView().setOffsetType( 16 );
		mpNameUi.addChild(name);
		APP.S_registView( 2, mpNameUi );
		
		// 選択をオフ
		miSelect = -1;		
		// A value of -1 means no slot is selected or highlighted; waitSelect compares new touches
		// against these.
		miActive = -1;		
		wait = 0;
		for ( int k = 0; k < 20; k++ )
			mbUiEnable[k] = false;
		
		for ( int k = 0; k < mpEffect.length; k++ )
			mpEffect[k] = null;
	}

	/**
	 * Called once the intro fade has finished. It clears both sides' status, fills the monster's
	 * HP and MP, and rolls the HP down for ordinary monsters.
	 */
	public void init2()
	{
		// 背景選択
		int i = bg_tbl[bgno][0];
		if ( i >= 0 && EFF_FLG != 0 ){
			i = bg_tbl[bgno][2];
		}
		if( bg_tbl[bgno][1] >= 0 ){
		}
		
		player_sleep = 0;
		player_mahoton = false;
		player_nigeru = false;
		player_nigemiss = 0;
		// Each battle starts with no sleep, silence or guard on either side, and with the monster
		// at full HP and MP.
		monster_hp = monster.maxhp;
		monster_mp = monster.maxmp;
		monster_sleep = 0;
		monster_mahoton = false;
		monster_mamori = false;
		monster_disp = true;
		
		// Monster 39 and monster 30 on map 21 keep full HP; every other monster's HP is reduced by
		// a random percentage.
		if ( monsterno == 39 || ( APP.mpMap().miCurrentMap == 21 && monsterno == 30 ) )
		{
		} else {
			// i is 100 minus GetRand(26), since 100 / 4 + 1 is 26. For example, maxhp 20 with a
			// roll of 10 gives i = 90 and monster_hp = 20 * 90 / 100 = 18.
			i = 100 - SLFunc.GetRand( 100 / 4 + 0x1 );
			monster_hp = monster_hp * i / 100;
			
			// Small HP values are remapped through monster_hp_tbl, so even an HP rounded down to 0
			// becomes at least 1; an HP of 5 becomes 5 or 4, depending on the random column.
			if ( monster_hp <= 9 )
				monster_hp = monster_hp_tbl[monster_hp][SLFunc.GetRand( 8 )];
		}
	}

	/**
	 * Advances the battle by one step per call. It first derives the low-HP text style; then, only
	 * once wait has run out, it runs the case for proc[0]. Most steps wait for APP.mpMessage().flg
	 * to go false, so the message box paces the battle.
	 */
	public void sync()
	{
		// Example: with maxhp 40, an HP of 10 or less gives 256, and an HP of 11 gives 0.
		if ( app.playerdata.hp == 0 ){
			miTextFlg = 512;
		} else if ( app.playerdata.hp <= app.playerdata.maxhp / 4 )	{
			miTextFlg = 256;
		} else {
			miTextFlg = 0;
		}
		
		if ( wait <= 0 ){
			switch ( proc[0] )
			{
			// Intro steps: 0 starts a fade and calls init, 10 starts the second fade, 20 waits for
			// the mask and calls init2, 30 waits one tick and starts the music, 40 zooms the
			// background in over eight ticks, and 50 shows the monster and the status window, then
			// moves to PROC_START.
			case PROC_INIT:
				if ( proc[1] == 0 ){
					APP.mpMask().setFade( -50, 1, true );
					init();
					proc[1] = 10;
				} else if ( proc[1] == 10 ){
					APP.mpMask().setFade( -270, 1, false );
					proc[1] = 20;
				} else if ( proc[1] == 20 ){
					// Keeps requesting a redraw every tick until the mask reports the fade is
					// done.
					if ( APP.mpMask().mbMaskEnd == false ) {			// フェード待ち
						APP.S_setRedrawFlg( true );
					} else {
						init2();
						proc[1] = 30;
						// With proc[2] at 1, step 30 decrements it to 0 on its first run, so the
						// music starts on that tick.
						proc[2] = 1;
					}
				} else if ( proc[1] == 30 ){
					proc[2]--;
					if ( proc[2] == 0 ){
						if ( monsterno == 39 ){
							app.sound.setBgm( 14 );
						} else {
							app.sound.setBgm( 0 );
						}
						proc[1] = 40;
						proc[2] = 8;
					}
				} else if ( proc[1] == 40 ){
					proc[2]--;
					// proc[2] is decremented before use, so the ratio runs 1/8, 2/8 ... 8/8 over
					// eight ticks, and miAlpha rises 16, 32 ... 128 with it.
					float ratio = (float)(8 - proc[2])/8.f;
					miRatio = ratio;
					SLVec2 size = new SLVec2();
					size.x = bgimg.getWidth()*MAIN_SIZE*ratio;
					size.y = bgimg.getHeight()*MAIN_SIZE*ratio;
					miAlpha = (int)( (float)B_ALPHA_BASE*ratio );
					// The background sits at 2x in the buffer, so its full extent is twice its
					// image size. At ratio r the crop is 2*w*r wide and starts at w - w*r, which
					// keeps its centre at w. For w = 128 and r = 0.5, the crop starts at 64 and is
					// 128 wide.
					mCutData[0].cx = bgimg.getWidth() - bgimg.getWidth()*ratio;
					mCutData[0].cy = bgimg.getHeight() - bgimg.getHeight()*ratio;
					mCutData[0].w = bgimg.getWidth()*2*ratio;
					mCutData[0].h = bgimg.getHeight()*2*ratio;
					mbDrawBg = true;
					if ( proc[2] == 0 ){
						proc[1] = 50;
					}
				} else if ( proc[1] == 50 )	{
					// The monster image holds two frames side by side, so the position uses a
					// quarter of its scaled width, and the cut rectangle below takes the left
					// half.
					mMonPos.set( B_PAGE_X - monimg.getWidth()*MAIN_SIZE/4.f, MON_POSY - monimg.getHeight()*MAIN_SIZE/2.f);
					mbDrawMonster = true;
					mCutData[1].cx = 0.f;
					mCutData[1].cy = 0.f;
					mCutData[1].w = monimg.getWidth()/2;
					mCutData[1].h = monimg.getHeight();
					mpNameUi.setPos( B_PAGE_X, 282.f + APP.v().DISP_Y );
					// 戦闘画面のデータウィンドウを追加
					drawData();
					// Requests one field redraw through draw() before the start phase.
					drawflg = true;
					proc[0] = PROC_START;
					proc[1] = 0;
				}
				break;
				
			// Start phase. It shows the encounter message; once that closes, normal battles roll
			// for a preemptive strike or an ambush and show the result. The phase then moves to
			// command selection.
			case PROC_START:	// 開始
			if ( proc[1] == 0 ){
				APP.mpMessage().battle = true;
				APP.mpMessage().setMonsterID( monsterno );
                APP.mpMessage().set3( APP.mpData().getMessageData( 1, 0, 0 ) );
				proc[1] = 10;
			} else if ( proc[1] == 10 ){
				if ( APP.mpMessage().flg == false ){
					APP.mpMessage().battle = false;
					// Boss battles (mode 1) set first_attack to 0 without a roll.
					if ( mode == 0 ){
						first_attack = checkFirstAttack();	// 先制攻撃チェック
						if ( first_attack == 1 ){
							APP.mpMessage().battle = true;
							APP.mpMessage().set3( APP.mpData().getMessageData( 1, 0, 1 ) );
						} else if ( first_attack == -1 ){
							APP.mpMessage().battle = true;
							APP.mpMessage().set3( APP.mpData().getMessageData( 1, 0, 2 ) );
						}
					} else	{
						first_attack = 0;
					}
					proc[1] = 20;
				}
			} else if ( proc[1] == 20 )	{
				if ( APP.mpMessage().flg == false )	{
					proc[0] = PROC_PLAYER_ACT;
					proc[1] = 0;
				}
			}
			break;
			
			case PROC_PLAYER_ACT:			// プレイヤー行動
				// On an ambush (-1), or while asleep, the player takes action 0 without a menu.
				// Otherwise command() is polled each tick until it returns 0 or more.
				if ( first_attack == -1 ){	// 奇襲
					player_action = 0;
				} else if ( player_sleep > 0 ){
					player_action = 0;
				} else {
					// The label is shown only while a message that waits for a selection is open.
					if ( APP.mpMessage().flg == true && APP.mpMessage().selflg == true ){
						APP.S_setLabelDisp( true );
					} else{
						APP.S_setLabelDisp( false );
					}
					player_action = command();			// コマンド選択(-1以外が選択完了)
				}
				
				// Once an action is fixed, the command panel is removed (unless an ambush skipped
				// building it), and all window flags are cleared before the monster chooses.
				if ( player_action >= 0 ){				// 各選択コマンド
					APP.S_setLabelDisp( false );
					proc[0] = PROC_MONSTER_ACT;
					proc[1] = 0;
					drawflg = true;
					if( first_attack != -1 ) mainUi( false );
					for ( int i = 0; i < winflg.length; i++ )
						winflg[i] = false;
					for ( int i = 0; i < windraw.length; i++ )
						windraw[i] = false;
				}
				break;

			case PROC_MONSTER_ACT:			// モンスター行動
				// After a preemptive strike, or while the monster sleeps, the monster takes action
				// 0. Otherwise getMonsterAction(true) may also set monster_mamori for a guard.
				if ( first_attack == 1 ){
					monster_action = 0;
				} else if ( monster_sleep > 0 )	{
					monster_action = 0;
				} else {
					monster_action = getMonsterAction( true );
				}
				
				proc[0] = PROC_BATTLE;
				proc[1] = 0;
				break;

			// Round resolution. Step 0 decides the order, step 10 runs the player's action and
			// step 20 the monster's. With order true the path is 10, 20, 30; with order false it
			// is 20, 10, 30. Steps 30 and 999 wait for messages and return to PROC_PLAYER_ACT;
			// step 100 handles victory and step 200 defeat.
			case PROC_BATTLE:				// 戦闘
				if ( proc[1] == 0 ){
					order = checkOrder();	// 行動順チェック
					if ( order == true ){
						proc[1] = 10;
					} else {
						proc[1] = 20;
					}
					// proc[2] is reset so playerAction and monsterAction start from their setup
					// step. Both share proc[2], damage, effect and actmes, so only one of them
					// runs at a time.
					proc[2] = 0;
				} else if ( proc[1] == 10 )	{	// 自分の行動
					if ( APP.mpMessage().flg == false )	{
						// playerAction returns false until its sub-steps reach 999, so this step
						// repeats every tick while the effect and messages play.
						if ( playerAction() == true ){
							// The monster's HP is lowered in playerAction's last sub-step, so this
							// defeat check follows the damage message.
							if ( monster_hp <= 0 ){		// モンスターが終わり
								monster_disp = false;
								mbDrawMonster = false;
								drawflg = true;
								proc[1] = 100;
								APP.mpMessage().battle = true;
								APP.mpMessage().drawflg = true;
								APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 1, 0, 36 ), true );
							} else if ( player_action == 3 && player_nigeru == true ){
								proc[0] = PROC_END;
								proc[1] = 0;
							} else if ( order == true ){
								proc[1] = 20;
							} else {
								proc[1] = 30;
							}
							proc[2] = 0;
						}
					}
				} else if ( proc[1] == 20 )	{	// モンスターの行動
					if ( APP.mpMessage().flg == false )	{
						if ( monsterAction() == true )	{
							// The player's HP is checked after monsterAction has subtracted the
							// damage.
							if ( APP.mpPlayerData().hp <= 0 ){	// プレイヤーが終わり
								APP.mpMessage().battle = true;
								APP.mpMessage().set3( APP.mpData().getMessageData( 1, 0, 6 ) );
								proc[1] = 200;
							} else	if ( monster_action == 3 )	{	// モンスターが逃げる
								proc[0] = PROC_END;
								proc[1] = 0;
								mbAutoSave = true;
							} else if ( order == true )	{
								proc[1] = 30;
							} else {
								proc[1] = 10;
							}
							proc[2] = 0;
						}
					}
				} else if ( proc[1] == 30 ){
					// After both sides have acted, the round closes once the message box is idle.
					if ( APP.mpMessage().flg == false ){
						proc[1] =  999;
					}
				} else if ( proc[1] == 100 ){	// モンスター終わり
					if ( APP.mpMessage().flg == false )	{
						// Victory clean-up: the player's ailments clear and the status window is
						// redrawn. Monster numbers 38 and above go straight to PROC_END; others go
						// to PROC_WIN with autosave set.
						player_sleep = 0;
						player_mahoton = false;
						drawData();
						if ( monsterno >= 38 ){
							proc[0] = PROC_END;
							proc[1] = 0;
						} else {
							proc[0] = PROC_WIN;
							proc[1] = 0;
							mbAutoSave = true;
						}
						
						APP.mpMessage().set3( APP.mpData().getMessageData( 1, 0, 37 ));
						
						// Boss defeats set their event flags; defeating monster 38 or 39 turns
						// autosave back off.
						if ( APP.mpMap().miCurrentMap == 21 && monsterno == 30 ){
							APP.mpData().eventflg[12] = true;
						} else if (monsterno == 24){
							APP.mpData().eventflg[14] = true;
						} else if ( APP.mpMap().miCurrentMap == 12 && monsterno == 33 ){
							APP.mpData().eventflg[6] = true;
						} else if ( monsterno == 38 )	{
							mbAutoSave = false;
						} else if ( monsterno == 39 )	{
							APP.mpData().eventflg[1] = true;
							if ( rotoflg == true ){
								APP.mpData().eventflg[16] = true;
							}
							if ( APP.mpPlayerData().checkSoubiItem( 7 ) ){
								APP.mpData().eventflg[2] = true;
							}
							mbAutoSave = false;
						}
					}
				} else if ( proc[1] == 200 ){	// プレイヤー終わり
					if ( APP.mpMessage().flg == false )	{
						proc[0] = PROC_LOSE;
						proc[1] = 0;
					}
				} else if ( proc[1] == 999 ){
					if ( APP.mpMessage().flg == false )		{
						// first_attack is cleared so a preemptive strike or an ambush affects only
						// the first round.
						first_attack = 0;
						proc[0] = PROC_PLAYER_ACT;
						proc[1] = 0;
					}
				}
				break;
				
			// Victory phase. Step 0 grants experience, 10 checks for a level-up, 15 waits for the
			// fanfare, 20 to 60 report each stat gain, 70 announces a newly learned spell, and 80
			// applies the level-up and returns to 10, so several levels can be gained in a row.
			// Step 90 grants gold, and 999 moves to PROC_END.
			case PROC_WIN:		// 勝利
				if ( proc[1] == 0 ){
					if ( APP.mpMessage().flg == false ){
						APP.mpMessage().battle = false;
						APP.mpMessage().setNumWord( 0, monster.exp );
						APP.mpPlayerData().addExp( monster.exp );
						APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 1, 0, 38 ), true );
						proc[1] = 10;
					}
				} else if ( proc[1] == 10 ){
					if ( APP.mpMessage().flg == false )	{
						if ( APP.mpPlayerData().checkLevelup() == true ){
							proc[1] = 15;
							// proc[3] counts down from 6, so step 15 lasts at least seven ticks,
							// and also until sound.check(15) returns -1.
							proc[3] = 6 ;
							app.sound.setBgm( 15 );
						} else {
							proc[1] = 90;
						}
					}
				} else if ( proc[1] == 15 )	{
					proc[3]--;
					if(app.sound.check( 15 ) == -1 && proc[3] < 0){
						// The level is raised only for drawData and restored at once. The
						// stat-gain tables below are still read at the pre-level-up index, while
						// the message shows level + 1.
						APP.mpPlayerData().level ++ ;
						drawData();
						APP.mpPlayerData().level -- ;
						APP.mpMessage().setNumWord( 0, APP.mpPlayerData().level + 1 );
						APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 1, 0, 40 ) );
						proc[1] = 20;				
					}
				} else if ( proc[1] == 20 ){
					if ( APP.mpMessage().flg == false ){
						// A gain of 0 shows no message for that stat, and the step still advances.
						int i = PlayerData.levelup_tikara[APP.mpPlayerData().tikara_type][ APP.mpPlayerData().level ] ;
						if ( i != 0 ){
							APP.mpMessage().setNumWord( 0, i );
							APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 1, 0, 41 ) );
						}
						proc[1] = 30;
					}
				} else if ( proc[1] == 30 ){
					if ( APP.mpMessage().flg == false ){
						int i = PlayerData.levelup_subayasa[ APP.mpPlayerData().subayasa_type ][ APP.mpPlayerData().level ] ;
						if ( i != 0 ){
							APP.mpMessage().setNumWord( 0, i );
							APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 1, 0, 42 ) );
						}
						proc[1] = 40;
					}
				} else if ( proc[1] == 40 ){
					if ( APP.mpMessage().flg == false ){
						int i = PlayerData.levelup_minomamori[ APP.mpPlayerData().minomamori_type ][ APP.mpPlayerData().level ];
						if ( i != 0 ){
							APP.mpMessage().setNumWord( 0, i );
							APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 1, 0, 43 ) );
						}
						proc[1] = 50;
					}
				} else if ( proc[1] == 50 ){
					if ( APP.mpMessage().flg == false ){
						int i = PlayerData.levelup_maxhp[ APP.mpPlayerData().maxhp_type ][ APP.mpPlayerData().level ];
						if ( i != 0 ){
							APP.mpMessage().setNumWord( 0, i );
							APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 1, 0, 44 ) );
						}
						proc[1] = 60;
					}
				} else if ( proc[1] == 60 ){
					if ( APP.mpMessage().flg == false ){
						int i = PlayerData.levelup_maxmp[ APP.mpPlayerData().maxmp_type ][ APP.mpPlayerData().level ];
						if ( i != 0 ){
							APP.mpMessage().setNumWord( 0, i );
							APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 1, 0, 45 ) );
						}
						proc[1] = 70;
					}
				} else if ( proc[1] == 70 ){
					if ( APP.mpMessage().flg == false ){
						int i=0, j=0;
						// 新しく覚えたじゅもんを表示
						for (i=0;i<10 && j==0;i++ )	{
							// Only the first spell whose learn level equals the new level is
							// announced; incrementing j ends the loop.
							if ( GameData.jumontbl[i].level == APP.mpPlayerData().level + 1 ) {
								APP.v().NOUNTYPE = 0;
								APP.mpMessage().setValueName( APP.mpData().getTableStringEx( 10, i ) ) ;
								APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 1, 0, 46 ) ) ;
							j++ ;
							}
						}
						proc[1] = 80;
					}
				} else if ( proc[1] == 80 ){
					if ( APP.mpMessage().flg == false ){
						// setLevelup is applied after all the gain messages; then step 10 checks
						// again for another level.
						APP.mpPlayerData().setLevelup();
						proc[1] = 10;
					}
				} else if ( proc[1] == 90 ){
					if ( APP.mpMessage().flg == false )	{
						// Gold is added and announced only when the monster's gold is not 0.
						int i = monster.gold;
						if ( i != 0 ){
							APP.mpPlayerData().addGold( i );
							APP.mpMessage().setNumWord( 0, i );
							APP.mpMessage().setContinuelocal( APP.mpData().getMessageData( 1, 0, 39 ) );
						}
						proc[1] = 999;
					}
				} else if( proc[1] == 999 ){
					if(APP.mpMessage().flg == false){
						proc[0] = PROC_END;
						proc[1] = 0;
					}
				}
				break;
			// Defeat phase. It plays BGM 9 and waits at least seven ticks and until that BGM has
			// finished; a touch or the back key then starts a fade. After the fade, end() runs and
			// the system event is started.
			case PROC_LOSE:	// 敗北
				if ( proc[1] == 0 ){
					app.sound.setBgm( 9 );
					proc[1] = 10;
					proc[3] = 6 ;
				} else if ( proc[1] == 10 ){
					proc[3]--;
					if(app.sound.check( 9 ) == -1 && proc[3] < 0) {
						if( APP.mbTouch() || (app.mpTouchPanel.pushBackKey() == true)){
							GameSys.setFade( 300 );
							APP.mpMask().setFade( 300, 0, true );
							proc[1] = 20;
						}
					}
				} else if ( proc[1] == 20 )	{
					if ( APP.fadeflg() == false )	{
						flg = false;
						APP.mpMessage().drawflg = false;
						APP.mpMessage().battle = false;
						end();
						APP.event().set(APP.mpData().event_system,1,1);
					}
				}
				break;
				
			// End phase: restores the map music once the last message closes, then waits for a
			// touch or the back key before ending.
			case PROC_END:		// 終わり
				if ( proc[1] == 0 ){
					if ( APP.mpMessage().flg == false ){
						APP.S_setMapBgm(false, true);
						proc[1] = 10;
					}
				} else if ( proc[1] == 10 ){
					if ( APP.mbTouch() || (app.mpTouchPanel.pushBackKey() == true) ){ 
						flg = false;
						APP.mpMessage().drawflg = false;
						APP.mpMessage().battle = false;
						end();
					}
				}
				break;
			}
		}				
	}

	/**
	 * A source rectangle in image pixels: cx and cy are its top-left corner, and w and h its size.
	 */
	static public class CutData
	{
		public float cx;
		public float cy;
		public float w;
		public float h;
	};
	
	/**
	 * Releases the per-battle images and views and the command panel, and restores the field
	 * character and the message box. It records end_count so endWait can delay the return of the
	 * field UI, and saves to slot 4 when mbAutoSave is still set.
	 */
	public void end()
	{
		if ( monimg != null ){
			SLFunc.ObjRelease( monimg );
			monimg = null;
		}
		monster = null;
		if ( bgimg != null ){
			SLFunc.ObjRelease( bgimg );
			bgimg = null;
		}
		if ( bgimg2 != null ){
			SLFunc.ObjRelease( bgimg2 );
			bgimg2 = null;
		}
		if ( mpDataUi != null ){
			SLFunc.ObjRelease( mpDataUi );
			mpDataUi = null;
		}
		if ( mpNameUi != null ){
			SLFunc.ObjRelease( mpNameUi );
			mpNameUi = null;
		}
			
		mainUi( false );
		
		// Clears the mask's begin flag, then hides and empties the message box.
		APP.mpMask().mbMaskBegin = false;
		APP.mpMessage().mpTextView.hide();
		APP.mpMessage().clearText();
		miAlpha = 0;
		APP.mpChara().disp = true;

		mbDrawBg = false;
		end_count = SLFunc.GetSysTime();
		end_wait = false;
		
		// オートセーブを行う
		if ( mbAutoSave )
		{
			// The save targets file slot 4, and the previous slot number is restored afterwards,
			// so later saves go to the slot that was selected before.
			int f = app.datafile.fileno;
			app.datafile.fileno = 4;
			app.datafile.save();
			app.datafile.fileno = f;
			mbAutoSave = false;
		}
		
		System.gc();
	}
	
	/**
	 * Polled after end(). Once more than WAIT_TIME has passed since end_count, it shows the field
	 * key and UI views again and sets end_wait.
	 */
	public void endWait()
	{
		if ( SLFunc.GetSysTime() - end_count > WAIT_TIME )
		{
			APP.mpCKeyView().visible();
			APP.mpUIView().visible();
			end_wait = true;
		}
	}
	
	/**
	 * Polled each tick of PROC_PLAYER_ACT; returns -1 until the player has chosen. The results are
	 * 1 to attack, 3 to run, 16 plus a jumontbl index for a spell, and 4096 plus a list slot for
	 * an item. It shares proc[1] with sync, and winflg[1] separates the top menu from an open
	 * spell or item list.
	 */
	public int command()
	{
		int action = -1;
		// sync sets proc[1] to 0 when it enters PROC_PLAYER_ACT, so the panel is built on the
		// first call of each turn.
		if ( proc[1] == 0 ){
			drawflg = true;
			winflg[0] = true;
			windraw[0] = true;
			for ( int i = 1; i < winflg.length; i++ )
			{
				winflg[i] = false;
				windraw[i] = false;
			}
			proc[1] = 10;
			mainUi( true );
			mbDraw = false;
			APP.mpMessage().mpTextView.hide();
		} else {
			// The top menu reacts only while no list is open and no message is shown.
			if ( winflg[1] == false &&
					app.mpMessage.flg == false ){
				 
				app.mpMessage.mpTextView.hide();
				// mbDraw is set when an empty list produced a message; the command buttons are
				// rebuilt once that message closes.
				if ( mbDraw == true ){
					// コマンドまた表示
					mainUi( true );
					mbDraw = false;
				}
				waitSelect();
				// A command button was chosen: every live slot is removed and released, the list
				// flags are opened, tbl is reset to -1, and the chosen slot becomes menuno.
				if ( miSelect != -1 ){
					for ( int i = 0; i < 20; i++ )
					{
						if ( mbUiEnable[i] == true ){
							mpUi[i].removeFromParent();
							SLFunc.ObjRelease( mpUi[i] );
							mbUiEnable[i] = false;
						}
					}
					windraw[0] = true;
					winflg[1] = true;
					windraw[1] = true;
					id[0] = 0;
					for ( int i = 0; i < tbl.length; i++ )
						tbl[i] = -1;
					menuno = miSelect;
					miSelect = -1;
					miActive = -1;
					// The spell list keeps only spells with type bit 0x02 whose learn level is at
					// or below the player's level; tbl[0] stays -1 when none qualify.
					if ( menuno == 2 ){
						int i=0, j=0;
						for ( i=0;i<10;i++ ){
							if ( (GameData.jumontbl[i].type & 0x02) != 0 &&
								  GameData.jumontbl[i].level <= APP.mpPlayerData().level ){
								tbl[j++]=i;
							}
						}
						// With no spell available, a message is shown and -1 returned. winflg[1]
						// stays true, so later calls take the list branch, which returns to the
						// top menu once the message closes.
						if ( tbl[0] == -1 ){
							windraw[1] = false;
							APP.mpMessage().set3( APP.mpData().getMessageJumon( 7 ) );
							mbDraw = true;
							mainUi( false );
							return action;
						}
						backUiChange();
						drawJumon();
						modoruUi( true );
						mpNameUi.hide();
						addLabelText( "\u3058\u3085\u3082\u3093", false );
					} else if ( menuno == 1 ){
						// The item list copies each positive inventory value in order, so tbl is
						// packed even when inventory slots between them are empty.
						int i=0, j=0;
						for ( i=0;i<10;i++ )
							if ( APP.mpPlayerData().item[i] > 0 )
								tbl[j++] = APP.mpPlayerData().item[i];
						if ( tbl[0] == -1 )	{
							windraw[1] = false;
							APP.mpMessage().set3( APP.mpData().getMessageItem( 8 ) );
							mainUi( false );
							mbDraw = true;
							return action;
						}
						backUiChange();
						drawDougu();
						mpNameUi.hide();
						modoruUi( true );
						addLabelText( "\u3069\u3046\u3050", false );
					}
				}
			} else {
				// Attack and run need no list, so they return on the call after the button was
				// chosen.
				if ( menuno == 0 ){	// こうげき
					action = 1;
				} else if ( menuno == 2 ){	// じゅもん
					waitSelect();
					if ( tbl[0] == -1 ){
						if ( APP.mpMessage().flg == false ){
							drawflg = true;
							windraw[0] = true;
							winflg[1] = false;
						}
					} else {
						// id[0] is 0 for the normal spell list and 999 while the not-enough-MP
						// message is shown.
						if ( id[0] == 0 ){
							// The cancel button or the back key returns to the top menu.
							if ( mpModoruUi.getCtrlView().isSelect() == false && 
								app.mpTouchPanel.pushBackKey() == false )
							{
								// drawJumon places spell i in slot i, so the selected slot is the
								// jumontbl index; for example, slot 2 gives action 18.
								if ( miSelect != -1 ){
									modoruUi( false );
									id[1] = miSelect;
									// MP足りない場合は表示
									if ( APP.mpPlayerData().mp < GameData.jumontbl[id[1]].syouhimp ){
										// When MP is short, the panel and all live slots are
										// grayed, touch is turned off on the panel's children, and
										// id[0] stays at 999 until the message closes.
										APP.mpMessage().set3( APP.mpData().getMessageJumon( 8 ) );
										mpBackUi.setTouchActionChild( false );
										id[0] = 999;
										setGrayAll( true );
									} else {
										drawJumonInfo( false );
										action = 16 + id[1];
									}
								} else {
									APP.S_setLabelDisp( true );
								}
							} else {
								winflg[1] = false;
								windraw[0] = true;
								drawflg = true;
								// The command panel is released and then built again from scratch.
								mainUi( false );
								mainUi( true );
								modoruUi( false );
								drawJumonInfo( false );
							}
						} else if ( id[0] == 999 ){ // 足りない情報描画用
							// After the message closes, the spell list is rebuilt and touch is
							// turned back on.
							if ( APP.mpMessage().flg == false ){
								drawflg = true;
								drawJumonInfo( false );
								removeUiAll();
								drawJumon();
								modoruUi( true );
								id[0] = 0;
								mpBackUi.setTouchActionChild( true );
								APP.mpMessage().mpTextView.hide();
							} else {
								// The info texts stay gray while the message is still open.
								mpUi[18].setGray( true );
								mpUi[19].setGray( true );
							}
						}
					}
					
				} else if ( menuno == 3 ){	// にげる
					action = 3;
				} else if ( menuno == 1 ){	// どうぐ
					if ( tbl[0] == -1 ){
						if ( APP.mpMessage().flg == false  )	{
							drawflg = true;
							windraw[0] = true;
							winflg[1] = false;
						}
					} else {
						// winflg[2] false means the item list is showing; the left and right page
						// buttons move between its pages.
						if ( winflg[2] == false ){
							waitSelect();
							mpBackUi.updatePageText();
							if ( mpBackUi.isSelectL() ){
								app.sound.setSe( 32, 5 );
								mpBackUi.setPage( mpBackUi.getPage() - 1 );
							} else if ( mpBackUi.isSelectR() )	{
								app.sound.setSe( 32, 5 );
								mpBackUi.setPage( mpBackUi.getPage() + 1 );
							}
							
							if ( mpModoruUi.getCtrlView().isSelect() == false && 
								 app.mpTouchPanel.pushBackKey() == false )
							{
								if ( miSelect != -1 ) {
									id[1] = miSelect;
									miSelect = -1;
									// Items whose itemtbl type has bit 0x01 go to the confirmation
									// stage; the others return 4096 plus the slot at once. The &
									// 0xff drops the 0x100 equipped flag before the lookup.
									if ( (GameData.itemtbl[ tbl[ id[1] ] & 0xff ].type & 0x01) != 0 ){
										windraw[1] = true;
										winflg[2] = true;
										windraw[2] = true;
									} else {
										action = 4096 + id[1];
										drawDouguInfo( false );
										modoruUi( false );
									}
								}
							} else	{
								winflg[1] = false;
								windraw[0] = true;
								drawflg = true;
								mainUi( false );
								mainUi( true );
								modoruUi( false );
								drawDouguInfo( false );
							}
						} else if ( mpModoruUi.getCtrlView().isSelect() == false && 
									 app.mpTouchPanel.pushBackKey() == false)
						{
							// In the confirmation stage, any call without the cancel button or the
							// back key returns the item action.
							modoruUi( false );
							drawDouguInfo( false );
							action = 4096 + id[1];
						} else {
							// Cancelling in the confirmation stage closes it and rebuilds the
							// command panel.
							winflg[2] = false;
							windraw[1] = true;
							windraw[0] = true;
							drawflg = true;
							mainUi( false );
							mainUi( true );
							modoruUi( false );
						}
					}
				}
			}
		}
		return action;
	}
	
	/**
	 * Chooses one of the monster's eight action slots and returns monster.action for it. Pattern 5
	 * steps through the slots in order, pattern 6 takes a random one of each pair in turn, and
	 * other patterns use the cumulative weights in attack_pttern. flg is true for the first choice
	 * of a turn; re-rolls from monsterAction pass false.
	 */
	public int getMonsterAction( boolean flg )
	{
		// Guarding lasts only until the monster's next choice.
		monster_mamori = false;
		// テーブルから数字を求める
		int per = SLFunc.GetRand( 256 );
		// per is compared with running sums of the pattern's first seven weights. For example,
		// weights 64 and 64 with per 100 give sums of 64 and then 128, so slot 1 is chosen. If no
		// sum exceeds per, the loop leaves i at 7.
		int i;
		int ptn = monster.atkptn;
		
		if ( ptn == 5 )	{
			// The old count is used, then the count advances and wraps after 7, giving slots 0 to
			// 7 in turn.
			i = actioncnt++;
			if ( actioncnt > 7 )
				actioncnt = 0;
		} else if ( ptn == 6 )	{
			// actioncnt moves to the next even number, so successive turns pick from slots 0–1,
			// 2–3, 4–5 and 6–7, then back to 0–1.
			i = actioncnt + SLFunc.GetRand( 2 );
			actioncnt = ( actioncnt / 2 + 1 ) * 2;
			if ( actioncnt > 7 )
				actioncnt = 0;
		} else {
			int n = 0;
			for ( i = 0; i < 7; i++ )
			{
				n += GameData.attack_pttern[ptn][i];
				if ( n > per )
					break;
			}
		}
		if ( i < 0 )
			i = 0;
		if ( i > 7 )
			i = 7;
		// A guard on the first choice sets monster_mamori. On a re-roll it moves to the next slot
		// instead, wrapping 7 to 0 through & 7.
		if ( monster.action[i] == 2 )	{
			if ( flg == true ){
				monster_mamori = true;
			} else {
				i++;
				i &= 7;
			}
		}
		return monster.action[i];
	}

	// プレイヤーの行動
	public boolean playerAction()
	{
		// Resolves the player's action over several calls, driven by proc[2]. Sub-step 0 computes
		// the result and the messages, 10 shows the first message, 20 starts the effect, 30 blinks
		// the monster when there is damage, 40 subtracts the damage and shows the second message,
		// and 999 returns true. Sub-steps 30 and 40 wait until effecttype is 0.
		boolean flg = false;
		
		if ( proc[2] == 0 ){
			damage = 0;
			actmes[0] = null;
			actmes[1] = null;
			effect = 0;	

			// While asleep, one turn is used up and checkRariho rolls on the remaining count. A
			// failed roll that reaches 0 is set back to 1, so sleep lasts until a roll succeeds.
			// From 4, the thresholds are 16384, 16384, 32768, and then 49152 on each later turn.
			if ( player_sleep > 0 )	{
				player_sleep--;
				if ( checkRariho( 0, player_sleep ) == true ){
					actmes[0] = APP.mpData().getMessageData( 1, 0, 14 );
					player_sleep = 0;
				} else {
					actmes[0] = APP.mpData().getMessageData( 1, 0, 13 );
					if ( player_sleep == 0 )	{
						player_sleep = 1;
					}
				}
				player_action = 0;
			} else if ( player_action != 0 ){
				if ( player_action == 1 ){	// こうげき
					// The equipped weapon id goes in the low bits so getEffectNo picks its
					// animation. A critical hit, one chance in 32, skips both the monster's
					// defence and its evasion.
					effect = EFFECT_ATTACK | APP.mpPlayerData().getSoubiItem( 0 );
					if ( checkKaisin() )	{
						actmes[0] = APP.mpData().getMessageData( 1, 0, 11 );
						damage = getKaisinDamage( APP.mpPlayerData().kougeki );
						actmes[1] = APP.mpData().getMessageData( 1, 0, 8 );
					} else {
						actmes[0] = APP.mpData().getMessageData( 1, 0, 7 );
						
						if ( checkMonsterMikawasi() ){			// みかわしチェック
							actmes[1] = APP.mpData().getMessageData( 1, 0, 10 );
						} else {
							damage = getNormalDamage( APP.mpPlayerData().kougeki, monster.syubi );
							actmes[1] = APP.mpData().getMessageData( 1, 0, 8 );
						}
					}
				} else if ( player_action == P_ACT_NUM.P_ACT_NIGERU ){
					actmes[0] = APP.mpData().getMessageData( 1, 0, 4 );
					// On success, player_nigeru lets PROC_BATTLE end the battle; on failure, the
					// raised count improves the next chance.
					if ( checkNigeru( player_nigemiss ) ){	// 逃げるチェック
						player_nigeru = true;
						actmes[1] = wait_mes_str;
					} else {
						player_nigeru = false;
						player_nigemiss++;
						actmes[1] = APP.mpData().getMessageData( 1, 0, 5 );
					}
				} else if ( player_action >= EFFECT_BRINK ){	// 装備変更
					// Action codes at or above 0x2000 are tested before the 0x1000 item range
					// because they are also above 0x1000.
					if ( APP.mpPlayerData().getSoubiItem( 0 ) == 0 )	{
                        actmes[0] = APP.mpData().getMessageData( 1, 0, 47 );
					} else {
                        actmes[0] = APP.mpData().getMessageData( 1, 0, 48 );
					}
					
					int index = player_action - EFFECT_BRINK;
					APP.mpPlayerData().equipSoubiItem( index );
					effect = EFFECT_ATTACK | APP.mpPlayerData().getSoubiItem( 0 );
					APP.mpMessage().setItemID( tbl[index] & 0xff );
					if ( checkMonsterMikawasi() == true ){
						actmes[1] = APP.mpData().getMessageData( 1, 0, 10 );
					} else {
						damage = getNormalDamage( APP.mpPlayerData().kougeki, monster.syubi );
						actmes[1] = APP.mpData().getMessageData( 1, 0, 8 );
					}
				} else if ( player_action >= EFFECT_FLASH ){	// アイテムを使う
					// The slot is the action minus 0x1000. The effect 0x4100 | item number lets
					// getEffectNo choose an item animation; for example, item 6 gives effect row
					// 10.
					int index = player_action - EFFECT_FLASH;
					int no = tbl[ index ] & 0xff;
					damage = useItem( index );
					effect = 0x4100 | no;
					APP.mpMessage().setItemID( no );
					APP.mpMessage().setDamageValue( damage );
				} else if ( player_action >= 16 ){	// じゅもん
					// Healing spells 0 and 8 show no effect here; every other spell uses 0x4200 |
					// its index.
					int no = player_action - 16;
					if ( no == 0 || no == 8 ){
					} else {
						effect = 0x4200 | no;
					}
					APP.v().NOUNTYPE = 0;
					APP.mpMessage().setValueName( APP.mpData().getTableStringEx( 10, no ) ) ;
					APP.mpMessage().setDamageValue( damage );
					actmes[0] = APP.mpData().getMessageJumon( 0 );
					
					// A silenced player gets message 12 and no effect, and spends no MP, because
					// the deduction is inside the else branch.
					if ( player_mahoton == true ){		// マホトーンはじく
						actmes[1] = APP.mpData().getMessageData( 1, 0, 12 );
						effect = 0;
					} else {
						if ( no == 0 || no == 8 ){						// 回復
							// useJumon takes the action code, 16 plus the spell index, matching
							// its own case numbers. A heal that fills HP shows message 11 instead
							// of the new HP.
							APP.mpPlayerData().addHp( useJumon(0, player_action) );
							if ( APP.mpPlayerData().hp == APP.mpPlayerData().maxhp ){
								actmes[1] = APP.mpData().getMessageJumon( 11 );
							} else {
								APP.mpMessage().setNumWord( 0, APP.mpPlayerData().hp );
								actmes[1] = APP.mpData().getMessageJumon( 2 );
							}
						} else if ( no == 1 || no == 9 ){				// 攻撃
							damage = useJumon(0, player_action);
							if ( damage != 0 ){
                                actmes[1] = APP.mpData().getMessageJumon( 4 ) ;
							} else {
								actmes[1] = APP.mpData().getMessageJumon( 9 );
							}
						} else if ( no == 2 ){				// 眠り
							if ( monster_sleep != 0 ){
								actmes[1] = APP.mpData().getMessageData( 1, 0, 15 );
								effect = 0;
							} else {
								if ( useJumon(0, player_action) == 1 ){
									actmes[1] = APP.mpData().getMessageJumon( 5 );
									monster_sleep = 4;
								} else {
									actmes[1] = APP.mpData().getMessageJumon( 9 );
									effect = 0;
								}
							}
						} else if ( no == 4 ){	// マホトーン
							if ( monster_mahoton ){		// 重複防ぐ
								actmes[1] = null;
								effect = 0;
							} else if ( useJumon(0, player_action) == 1 )	{
								actmes[1] = APP.mpData().getMessageJumon( 6 );
								monster_mahoton = true;
							} else {
								actmes[1] = APP.mpData().getMessageJumon( 9 );
								effect = 0;
							}
						}
						// MP is spent for every cast not blocked by silence, including failed
						// sleep or silence attempts.
						APP.mpPlayerData().subMp( GameData.jumontbl[no].syouhimp );
					}
				}
			}
			
			// Guarding halves the damage, rounding down; 13 becomes 6.
			if ( monster_mamori ){
				damage = damage >> 1;
				monster_mamori = false;
			}
			APP.mpMessage().setDamageValue( damage );
			
			// When the hit message was chosen but the damage came out as 0, the no-damage message
			// 9 is used instead.
			if ( damage == 0 &&
				 actmes[1] == APP.mpData().getMessageData( 1, 0, 8 ) )	{
				actmes[1] = APP.mpData().getMessageData( 1, 0, 9 );
			}
			drawData();
			proc[2] = 10;
		} else if ( proc[2] == 10 ){
			APP.mpMessage().battle = true;
			if ( actmes[0] != null )
				APP.mpMessage().set3( actmes[0] );
			proc[2] = 20;
		} else if ( proc[2] == 20 )	{
			setEffect( effect );
			proc[2] = 30;
		} else if ( proc[2] == 30 && effecttype == 0 ){
			if ( damage != 0 ){
				app.sound.setSe( 30, 5 );
				setEffect( EFFECT_BRINK );
			}
			proc[2] = 40;
		} else if ( proc[2] == 40 && effecttype == 0 ){
			// HP falls only here, after the effects, so PROC_BATTLE's defeat check follows the
			// damage message.
			monster_hp -= damage;
			if ( actmes[1] != null )
						APP.mpMessage().setContinuelocal( actmes[1], true );
			
			proc[2] = 999;
		} else if ( proc[2] == 999 ){
			APP.mpMessage().battle = false;
			flg = true;
		}
		return flg;
	}

	/**
	 * Resolves the monster's action with the same proc[2] sub-steps as playerAction. Several
	 * branches re-roll with getMonsterAction(false) and return false while proc[2] is still 0, so
	 * the next call computes the result again with the new action.
	 */
	public boolean monsterAction()
	{
		boolean flg = false;
		

		if ( proc[2] == 0 )	{
			int atk_type = 0;	// 攻撃タイプリセット
			damage = 0;
			actmes[0] = null;
			actmes[1] = null;
			effect = 0;
			// Same wake-up rule as the player's, using row 1 of wakeup_tbl.
			if ( monster_sleep > 0 ){
				monster_sleep--;
				if ( checkRariho( 1, monster_sleep ) ){
					actmes[0] = APP.mpData().getMessageData( 1, 0, 35 );
					monster_sleep = 0;
				} else {
					actmes[0] = APP.mpData().getMessageData( 1, 0, 34 );
					if ( monster_sleep == 0 ) {
						monster_sleep = 1;
					}
				}
				monster_action = 0;
			} else if ( monster_action != 0 ){
				if ( monster_action == 1 )	{	// こうげき
					actmes[0] = APP.mpData().getMessageData( 1, 0, 16 );
					
					if ( checkPlayerMikawasi() )		// みかわしチェック
					{
						actmes[1] = APP.mpData().getMessageData( 1, 0, 20 );
					} else {
						damage = getNormalDamage( monster.kougeki, APP.mpPlayerData().syubi );
						actmes[1] = APP.mpData().getMessageData( 1, 0, 18 );
					}
					
				} else if ( monster_action == 2 ){	// まもる
					actmes[0] = APP.mpData().getMessageData( 1, 0, 21 );
				} else if ( monster_action == 3 ){	// にげる
					// Monster 16 always flees. Others flee when the player's level exceeds the
					// tile's level by more than 5, and otherwise re-roll. When the tile is outside
					// 0 to 19, no message is set and the action stays a flee.
					if ( monsterno == 16 ) {
						actmes[0] = APP.mpData().getMessageData( 1, 0, 22 );
						actmes[1] = APP.mpData().getMessageData( 1, 0, 3 );
					} else {
						int tile = APP.S_getTile();
						if ( tile >= 0 && tile <= 19 ){
							if ( ( APP.mpPlayerData().level - GameData.tile_level[tile] ) > 5 ){
								actmes[0] = APP.mpData().getMessageData( 1, 0, 22 );
								actmes[1] = APP.mpData().getMessageData( 1, 0, 3 );
							} else {
								monster_action = getMonsterAction( false );
								flg = false;
								return flg;
							}
						}
					}
				} else if ( monster_action == 32 )	{
					// Actions 32 to 34 are special moves; their damage is tagged as type 2 for the
					// armour reduction below.
					actmes[0] = APP.mpData().getMessageData( 1, 0, 29 );
					actmes[1] = APP.mpData().getMessageData( 1, 0, 18 );
					damage = useJumon(1, monster_action);
					atk_type = 2;
					
				} else if ( monster_action == 33 )	{
					actmes[0] = APP.mpData().getMessageData( 1, 0, 30 );
					actmes[1] = APP.mpData().getMessageData( 1, 0, 18 );
					damage = useJumon(1, monster_action);
					atk_type = 2;
					
				} else if ( monster_action == 34 )	{
					actmes[0] = APP.mpData().getMessageData( 1, 0, 31 );
					actmes[1] = APP.mpData().getMessageData( 1, 0, 18 );
					damage = useJumon(1, monster_action);
					atk_type = 2;
					
				} else if ( monster_action >= 16 ){	// じゅもん
					int no = monster_action - 16;
					// checkUseJumon returning true means the monster skips this spell and
					// re-rolls.
					if ( checkUseJumon( no ) ){
						monster_action = getMonsterAction( false );
						flg = false;
						return flg;
					}
					APP.v().NOUNTYPE = 0;
					APP.mpMessage().setValueName( APP.mpData().getTableStringEx( 10, no ) ) ;
					APP.mpMessage().setDamageValue( damage );
					actmes[0] = APP.mpData().getMessageData( 1, 0, 17 );
					int dummy_mp = monster_mp - GameData.jumontbl[no].syouhimp;
					// Without enough MP, the monster gets message 32 and its MP is left unchanged;
					// otherwise its MP is reduced at the end of this branch.
					if ( dummy_mp < 0 ){	// mpがないとき
						actmes[1] = APP.mpData().getMessageData( 1, 0, 32 );
					} else {
						if ( monster_mahoton ){
							actmes[1] = APP.mpData().getMessageData( 1, 0, 33 );
						} else if ( no == 0 || no == 8 ){			// かいふく呪文
							// A monster at full HP never casts a heal; it re-rolls instead.
							if ( monster_hp >= monster.maxhp )	{
								monster_action = getMonsterAction( false );		// 満タンなら再抽選
								flg = false;
								return flg;
							}
							effect = 0x4200 | no;
							actmes[1] = APP.mpData().getMessageData( 1, 0, 24 );
							monster_hp += useJumon(1, monster_action);
						} else if ( no == 1 || no == 9 )	{		// 攻撃系
							actmes[1] = APP.mpData().getMessageData( 1, 0, 18 );
							damage = useJumon(1, monster_action);
							atk_type = 1;					// 攻撃タイプセット
						} else if ( no == 2 ){				// 眠り呪文
							// A sleep spell on an already sleeping player is re-rolled.
							if ( player_sleep != 0 )
							{
								actmes[1] = null;
								monster_action = getMonsterAction( false );
								flg = false;
								return flg;
							} else {
								if ( useJumon(1, monster_action) == 1 )	{
									actmes[1] = APP.mpData().getMessageData( 1, 0, 25 );
									player_sleep = 4;
								} else {
									actmes[1] = APP.mpData().getMessageData( 1, 0, 26 );
								}
							}
							
						} else if ( no == 4 ){	// マホトーン
							// Silence on an already silenced player is re-rolled.
							if ( player_mahoton ){		// 重複防ぐ
								actmes[1] = null;
								monster_action = getMonsterAction( false );
								flg = false;
								return flg;
							} else if ( useJumon(1, monster_action) == 1 )	{
								actmes[1] = APP.mpData().getMessageData( 1, 0, 27 );
								player_mahoton = true;
							} else {
								actmes[1] = APP.mpData().getMessageData( 1, 0, 28 );
							}
						}
						monster_mp = dummy_mp;
					}
				}
			}
			// Caps HP after a heal, so a heal brings it at most back to maxhp.
			if ( monster_hp > monster.maxhp ){
				monster_hp = monster.maxhp;
			}
			// 攻撃タイプによってダメージ軽減
			if ( atk_type == 1 ){			// 呪文
				// Spell damage is cut to three quarters when equipment 13 or 14 is worn, and
				// special-move damage only with 14; for example, 20 becomes 15.
				if ( APP.mpPlayerData().checkSoubiItem( 13 ) ||
					 APP.mpPlayerData().checkSoubiItem( 14 ) ){
					damage = damage * 3 / 4;
				}
			} else if ( atk_type == 2 ){	// 特技
				if ( APP.mpPlayerData().checkSoubiItem( 14 ) ){
					damage = damage * 3 / 4;
				}
			}
			
            APP.mpMessage().setDamageValue( damage );
			if ( damage == 0 &&
				 actmes[1] == APP.mpData().getMessageData( 1, 0, 18 ) )	{
				actmes[1] = APP.mpData().getMessageData( 1, 0, 19 );
			}
			proc[2] = 10;
		} else if ( proc[2] == 10 ){
			// 特技またはじゅもん時
			if ( monster_action == 32 || 
				 monster_action == 33 ||
				 monster_action == 34 ) {
				 // 特技時の場合
				 if ( monsterno == 39 ){
					// Monster 39's special moves show effect row 22 through the 0x300 code; other
					// monsters play only sound 52.
					setEffect( EFFECT_ATTACK | 0x300 );
				} else {
					app.sound.setSe( 52, 5 );
				}
			} else {
				if ( monster_action >= 16 ){ // 呪文時
					// Spells make the monster flash before the message.
					setEffect( EFFECT_FLASH );
				}
			}
			
			// メッセージを流す
			APP.mpMessage().battle = true;
			if ( actmes[0] != null )
				APP.mpMessage().set3( actmes[0] );

			proc[2] = 30;
		} else if ( proc[2] == 30 && effecttype == 0 ){
			// A heal plays its queued effect. Otherwise, damage shakes the screen, and a flee
			// hides the monster.
			if ( effect != 0 ){
				setEffect( effect );
			} else {
				if ( damage != 0 ){
					app.sound.setSe( 53, 5 );
					setEffect( EFFECT_SHAKE );
				} else if ( monster_action == 3 ) {	// 逃げるコマンドの時。
					monster_disp = false;
					mbDrawMonster = false;
					drawflg = true;
					APP.mpMessage().drawflg = true;
				}
			}
			proc[2] = 40;
		} else if ( proc[2] == 40 && effecttype == 0 ){
			// Damage reaches the player only here, after the effect, and the status window is
			// redrawn with the new HP.
			APP.mpPlayerData().subHp( damage );
			drawData();
			if ( actmes[1] != null )
						APP.mpMessage().setContinuelocal( actmes[1], true );

			proc[2] = 999;
		} else if ( proc[2] == 999 ){
			APP.mpMessage().battle = false;
			flg = true;
		}
		return flg;
	}

	// 先制攻撃チェック
	public int checkFirstAttack(){
		// 先制攻撃チェック(1/32)
		if ( SLFunc.GetRand( 32 ) == 1 ){
			// Two separate 1-in-32 rolls. The preemptive roll comes first, so an ambush can happen
			// only if it fails.
			return 1;
		} else if ( SLFunc.GetRand( 32 ) == 1 ){	// 奇襲チェック(1/32)
			return -1;
		}
		return 0;
	}
	
	// 行動順チェック
	public boolean checkOrder(){
		// The player acts first when running or when the monster sleeps, and last when the player
		// sleeps. Otherwise the first-attack result or a speed roll decides, and ties go to the
		// player.
		boolean act = true;
		if ( player_action == 3 || monster_sleep != 0 ){	// 逃げる用
			act = true;
		} else {
			if ( player_sleep != 0 ){
				act = false;
			} else if ( first_attack == 1 ){
				act = true;
			} else if ( first_attack == -1 ){
				act = false;
			} else {
				// Example: player speed 20 with roll 10 gives 20 * 90 / 100 = 18; monster speed 30
				// with roll 45 gives 30 * 55 / 100 = 16, so the player goes first.
				int speed1 = APP.mpPlayerData().subayasa * ( 100 - SLFunc.GetRand( 35 ) ) / 100;
				int speed2 = monster.subayasa * ( 100 - SLFunc.GetRand( 51 ) ) / 100;
				if ( speed1 >= speed2 ){
					act = true;
				} else {
					act = false;
				}
			}
		}
		return act;
	}
	
	// モンスター見かわし判定
	public boolean checkMonsterMikawasi()
	{
		// A sleeping monster never dodges. Otherwise the threshold is mikawasi * 1024 out of
		// 65536, so a value of 2 gives 2048, one chance in 32.
		boolean act = false;
		// みかわし値の計算
		if ( monster_sleep <= 0 ){	// 眠り時除外
			if ( SLFunc.GetRand( 65536 ) < monster.mikawasi * 1024 )
				act = true;
		}
		return act;
	}
	
	// プレイヤー見かわし
	public boolean checkPlayerMikawasi()
	{
		// 1024 out of 65536 is one chance in 64; there is no dodge while running or asleep.
		boolean act = false;
		// みかわし判定(1/64)
		if ( player_action != 3 && player_sleep <= 0 )	{	// 逃げる、眠り除外
			if ( SLFunc.GetRand( 65536 ) < 1024 )
				act = true;
		}
		return act;
	}
	
	public boolean checkUseJumon( int no )
	{
		// Returns true when the monster should not cast spell no: when it is out of MP with brain
		// above 0, or silenced with brain 2. So a brain-0 monster still tries without MP and gets
		// the no-MP message, and brains 0 and 1 still try while silenced.
		boolean act = false;
		int dummy_mp = monster_mp - GameData.jumontbl[no].syouhimp;
		if ( dummy_mp < 0 ){	// mpがないとき
			// 頭が知力１以上
			if ( monster.brain > 0 )	{
				act = true;
			}
		} else {
			// 呪文封じの時の智力２チェック
			if ( monster_mahoton == true )	{	// 呪文封じ時
				if ( monster.brain == 2 ){
					act = true;
				}
			}
		}
		return act;
	}
	
	// 眠りからの覚醒チェック
	public boolean checkRariho( int type, int cnt ) {
		// The remaining sleep count picks the column, capped at 3.
		int i = cnt;
		if ( i > 3 )
			i = 3;
		if ( SLFunc.GetRand( 65536 ) < wakeup_tbl[type][i] ){
			return true;
		}
		return false;
	}
	
	public boolean checkNigeru( int cnt )
	{
		boolean flg = false;
		
		// Thresholds out of 65536, chosen by the number of failed attempts: 0x8000 is one half for
		// 0 or 1 failures, 0xC000 three quarters after 2, and 0xE000 seven eighths after 3 or
		// more.
		int[] dat = 
		{	// 逃げ失敗回数によるパーセント指定
			0x8000, 0x8000, 0xC000, 0xE000
		};

		// Bosses never escape. A sleeping monster or a preemptive strike always lets the player
		// escape.
		if ( mode == 1 ){	// ボスの場合は逃げられない
		} else if ( monster_sleep != 0 ){
			flg = true;
		} else if ( first_attack == 1 ){	// 先制攻撃の時は必ず逃げられる
			flg = true;
		} else {
			int tile = APP.S_getTile();		// マップタイルを取得
			// A tile outside 0 to 19 leaves flg false, so escape fails there.
			if ( tile < 0 || tile > 19 ){
			
			} else if ( ( APP.mpPlayerData().level - GameData.tile_level[tile] ) > 5 ){	
				// A player more than 5 levels above the tile's level always escapes.
				flg = true;
			} else {
				int i = cnt;
				if ( i > 3 )
					i = 3;
				if ( SLFunc.GetRand( 65536 ) < dat[i] ){
					flg = true;
				}
			}
		}
		return flg;
	}
	
	public boolean checkKaisin()
	{
		// 2048 out of 65536 is one chance in 32.
		if ( SLFunc.GetRand( 65536 ) < 2048 )		// 1/32
			return true;
		return false;
	}

	public int getKaisinDamage( int kougeki )
	{
		// Attack is scaled by 55 to 65 sixty-fourths through GetRand(11) + 55; attack 64 with roll
		// 5 gives 60. The result is capped at 254.
		int dmg = ( SLFunc.GetRand(11) + 55 ) * kougeki / 64;
		if ( dmg > 254 ){
			dmg = 254;
		}
		return dmg;
	}
	
	public int getNormalDamage( int kougeki, int syubi )
	{
		// Defence below 255 is halved.
		if ( syubi < 0xFF )
			syubi = syubi / 2;
		
		int dmg = (kougeki - syubi) / 2;
			
		// Three bands: a base of 1 or less gives GetRand(2), a base up to 9 adds GetRand(3) - 2,
		// and larger bases give seven eighths of the base plus a random share of base/4 + 1. For
		// example, attack 40 and defence 30 give defence 15, a base of 12, and damage 10 plus 4 *
		// roll / 256, so 10 to 13.
		if ( dmg <= 1 )	{
			dmg = SLFunc.GetRand( 2 );
		} else if ( dmg <= 9 ){
			dmg = dmg + SLFunc.GetRand( 3 ) - 2;
		} else {
			dmg = ( dmg/4 + 1 ) * SLFunc.GetRand( 256 ) / 256 + dmg * 7 / 8;
		}
		
		if ( dmg > 254 ){
			dmg = 254;
		}
		return dmg;
	}

	/**
	 * Applies the item in inventory slot index, returns the damage it deals to the monster, and
	 * fills actmes. The low 8 bits of an inventory value are the item number, and bit 0x100 marks
	 * the item as equipped.
	 */
	public int useItem( int index )
	{
		int[] mesno = new int[3];
		int no = APP.mpPlayerData().item[index] & 0xff;
		int dmg = 0;
		
		actmes[0] = APP.mpData().getMessageItem( 0 );
		actmes[1] = APP.mpData().getMessageItem( 4 );
		
		// Item 6 deals GetRand(12, 36) damage, cancelled when GetRand(100) exceeds the monster's
		// msyubi[0].
		if ( no == 6 )	{
			actmes[0] = APP.mpData().getMessageItem( 34 );
			actmes[1] = APP.mpData().getMessageItem( 7 );
			// 攻撃
			dmg = SLFunc.GetRand( 12, 36 );
			if ( SLFunc.GetRand( 100 ) > monster.msyubi[0] ){
				dmg = 0;
			}
		} else if ( no == 19 )	{
			actmes[0] = APP.mpData().getMessageItem( 35 );
			actmes[1] = APP.mpData().getMessageItem( 7 );
			// Items 19 and 23 are used up; monster 16 takes only GetRand(2) damage from them.
			if ( monsterno == 16 ){
				dmg = SLFunc.GetRand( 2 );
			} else {
				dmg = SLFunc.GetRand( 4, 6 );
			}
			APP.mpPlayerData().delItem( index, true );	// 使ったアイテムを削除
		} else if ( no == 20 )	{
			actmes[1] = null;											// 表示なし
			if ( ( APP.mpPlayerData().item[index] & 0x100 ) != 0 ){
				actmes[0] = APP.mpData().getMessageItem( 3 );
				APP.mpPlayerData().removeSoubiItem( no );
			} else if ( APP.mpPlayerData().checkSoubiItem( no ) )	{
				actmes[0] = APP.mpData().getMessageItem( 43 );
			} else {
				actmes[0] = APP.mpData().getMessageItem( 2 );
				actmes[1] = APP.mpData().getMessageItem( 36 );
				APP.mpPlayerData().equipSoubiItem( index );
			}
		} else if ( no == 21 )	{
			actmes[0] = APP.mpData().getMessageItem( 15 );
			actmes[1] = APP.mpData().getMessageItem( 16 );
		} else if ( no == 23 )	{
			actmes[0] = APP.mpData().getMessageItem( 37 );
			actmes[1] = APP.mpData().getMessageItem( 7 );
			if ( monsterno == 16 )
			{
				dmg = SLFunc.GetRand( 2 );
			} else {
				dmg = SLFunc.GetRand( 16, 20 );
			}
			APP.mpPlayerData().delItem( index, true );	// 使ったアイテムを削除
		} else if ( no == 26 )	{
			actmes[0] = APP.mpData().getMessageItem( 20 );
			if ( monster_sleep != 0 )	{
				actmes[1] = null;										// 表示なし
			} else {
				// Sleep threshold out of 65536, by monster: 65536 for monster 24, 8192 (one chance
				// in 8) for 25 and 35, and 0 for the rest, which sleep only on a roll of 0.
				int i = 0;
				if ( monsterno == 24 ){
					i = 65536;
				} else if ( monsterno == 25 ){
					i = 8192;
				} else if ( monsterno == 35 )	{
					i = 8192;
				}
				
				if ( SLFunc.GetRand( 65536 ) > i ){	
					actmes[1] = APP.mpData().getMessageItem( 4 );
				} else {
					actmes[1] = APP.mpData().getMessageItem( 38 );
					monster_sleep = 4;
				}
			}
		} else if ( no == 27 )	{
			actmes[0] = APP.mpData().getMessageItem( 21 );
			actmes[1] = APP.mpData().getMessageItem( 39 );
		} else if ( no == 30 )	{
			actmes[0] = APP.mpData().getMessageItem( 40 );
			actmes[1] = APP.mpData().getMessageItem( 41 );
		} else if ( no==18 || no==33 || no==34 || no==35 || no==36 || no==37 || no==38 || no==39 || no==40 ) {
			// These items are handled by Window.useItem, which fills mesno; a negative entry
			// leaves that message null.
			Window.useItem( index, message, mesno, app );
			actmes[0] = ( mesno[0] >= 0 ) ? APP.mpData().getMessageItem( mesno[0] ) : null;
			actmes[1] = ( mesno[1] >= 0 ) ? APP.mpData().getMessageItem( mesno[1] ) : null;
		}

		// A damage message with 0 damage becomes the no-effect message 42.
		if ( dmg == 0 && actmes[1] == APP.mpData().getMessageItem( 7 ) )	{
			actmes[1] = APP.mpData().getMessageItem( 42 );
		}
		return dmg;
	}
	
	// type 0:プレイヤー側 1:モンスター側
	public int useJumon( int type, int no )
	{
		// Returns the amount for spell action no (16 plus the spell index, or a special move 32 to
		// 34): HP healed, damage dealt, or 1 when a sleep or silence succeeds and 0 when it fails.
		// type 0 is the player casting and 1 the monster.
		int ret = 0;
		// Action 16 is the smaller heal and action 24 the larger one.
		if ( no == 16 )	{
			if ( type == 0 )	{
				ret = SLFunc.GetRand( 25, 30 );
			} else {
				ret = SLFunc.GetRand( 15, 30 );
			}
		} else if ( no == 24 ){
			ret = SLFunc.GetRand( 85, 100 );
		} else if ( no == 17 )	{

			// The player's attack spells 17 and 25 do nothing when GetRand(100) exceeds the
			// monster's msyubi[0]. The monster's versions use lower ranges and have no resistance
			// check.
			if ( type == 0 )	{
				ret = SLFunc.GetRand( 16, 20 );
				if ( SLFunc.GetRand( 100 ) > monster.msyubi[0] ){
					ret = 0;
				}
			} else {
				ret = SLFunc.GetRand( 6, 12 );
			}
		} else if ( no == 25 )	{
			if ( type == 0 )	{
				ret = SLFunc.GetRand( 50, 65 );
				if ( SLFunc.GetRand( 100 ) > monster.msyubi[0] ){
					ret = 0;
				}
			} else {
				ret = SLFunc.GetRand( 30, 45 );
			}
		} else if ( no == 18 )	{
			// The player's sleep lands when GetRand(100) is below msyubi[1], and silence (action
			// 20) when it is below msyubi[2]. A monster lands either with 24576 out of 65536,
			// three chances in eight.
			if ( type == 0 )	{
				if ( SLFunc.GetRand( 100 ) < monster.msyubi[1] ) {
					ret = 1;
				}
			} else {
				if ( SLFunc.GetRand( 65536 ) < 24576 ){
					ret = 1;
				}
			}
		} else if ( no == 20 )	{
			if ( type == 0 )	{
				if ( SLFunc.GetRand( 100 ) < monster.msyubi[2] ){
					ret = 1;
				}
			} else {
				if ( SLFunc.GetRand( 65536 ) < 24576 ){
					ret = 1;
				}
			}
		// ここからモンスター側の特技
		} else if ( no == 32 )	{
			// Special moves 32 to 34 deal fixed damage ranges, later reduced by equipment 14.
			ret = SLFunc.GetRand( 12, 20 );
		} else if ( no == 33 )	{
			ret = SLFunc.GetRand( 16, 23 );
		} else if ( no == 34 ){
			ret = SLFunc.GetRand( 65, 72 );
		}
		return ret;
	}
	
		
	
	/**
	 * Per-frame drawing: counts wait down, redraws the field when drawflg is set, composites the
	 * battle view when mbDrawBg is set, and consumes the redraw requests in windraw.
	 */
	public void draw()
	{
		if ( wait > 0  ){
			wait--;
		}
		if ( drawflg == true ){
			drawflg = false;
			APP.S_drawField();
		}

		if ( mbDrawBg ){
			drawBg();
		}
		
		if ( winflg[0] == true ){
			if ( windraw[0] == true ){
				windraw[0] = false;
				drawCommandWin( !winflg[1] );
			}
			if ( menuno == 1 ){
				if ( windraw[1] == true ){
					windraw[1] = false;
				}
			} else if ( menuno == 3 ){
				if ( windraw[1] == true ){
					windraw[1] = false;
				}
				if ( windraw[2] == true ){
					windraw[2] = false;
				}
			}
		}
	}
	
	public void setEffect( int type ){
		// The upper hex digit picks the effect kind. Flash and blink run 20 ticks and shake 8, and
		// an attack effect loads its frames and lasts as long as effect_tbl says. Any other type
		// clears effecttype, so nothing runs.
		effecttype = type & 0xf000;
		effecttime = 0;
		if ( effecttype == 0x1000 )	{					// フラッシュ
			effecttime = 20;
		} else if ( effecttype == 0x2000 ){			// 点滅
			effecttime = 20;
		} else if ( effecttype == 0x3000 ){			// 左右に動く
			effecttime = 8;
		} else if ( effecttype == 0x4000 ){			// エフェクト
			effectno = getEffectNo( type );
			effecttime = 0;
			
			// When no effect row matches, the effect is dropped, and the caller's wait on
			// effecttype ends at once.
			if ( effectno == -1 ){
				effecttype = 0;
				return;
			}
			if ( effect_tbl[effectno][3] >= 0 )	{		// 効果音
				app.sound.setSe( effect_tbl[effectno][3], 5 );

				// Blocks the calling thread for 320 ms after starting sound 44, 45, 54 or 55.
				try {
					switch ( effect_tbl[effectno][3] )
					{	
					case 44:	case 45:
					case 54: case 55:
						Thread.sleep(320);
						break;
					}
				} catch(Exception e) {}
			}
			
			// エフェクト画像の開始番号と枚数
			int ofs = 0;
			// ofs is the first frame in GameData.eff_TexName. The listed effects use five
			// consecutive frames, except rows 20, 14, 21 and 22, which use six.
			if( effectno == 0 ){
				ofs = 0;
				miEffectNum = 5;
			}else if(effectno == 1 ){
				ofs = 5;
				miEffectNum = 5;
			}else if(effectno == 2 ){
				ofs = 10;
				miEffectNum = 5;
			}else if(effectno == 3 ){
				ofs = 15;
				miEffectNum = 5;
			}else if(effectno == 4 ){
				ofs = 20;
				miEffectNum = 5;
			}else if(effectno == 5 ){
				ofs = 25;
				miEffectNum = 5;
			}else if(effectno == 6 ){
				ofs = 30;
				miEffectNum = 5;
			}else if(effectno == 7 ){
				ofs = 35;
				miEffectNum = 5;
			}else if(effectno == 11 ){
				ofs = 55;
				miEffectNum = 5;
			}else if(effectno == 9 ){
				ofs = 40;
				miEffectNum = 5;
			}else if(effectno == 8 || effectno == 17 ){
				ofs = 50;
				miEffectNum = 5;
			}else if(effectno == 18 ){
				ofs = 55;
				miEffectNum = 5;
			}else if(effectno == 12 ){
				ofs = 60;
				miEffectNum = 5;
			}else if(effectno == 19 ){
				ofs = 60;
			}else if(effectno == 20 ){
				ofs = 65;
				miEffectNum = 6;
			}else if(effectno == 14 ){
				ofs = 70;
				miEffectNum = 6;
			}else if(effectno == 21 ){
				ofs = 71;
				miEffectNum = 6;
			}else if(effectno == 22 ){
				ofs = 77;
				miEffectNum = 6;
			}else if(effectno == 10 ){
				ofs = 50;
			}else if(effectno == 16 ){
				ofs = 45;
			}
			
			// 古いデータを削除
			for ( int i = 0; i < mpEffect.length; i++ ){
				// The frames of the previous effect are released before the new set is loaded.
				if ( mpEffect[i] != null ){
					SLFunc.ObjRelease( mpEffect[i] );
					mpEffect[i] = null;
				}
			}
			miEffectOfs = ofs;
			
			// 新しいデータを設定
			mpEffect[0] = SLImage.CreateImage( app.mpRes.getData( GameData.eff_TexName[ofs] ), 4 );
			// Five frames are always loaded, and a sixth when miEffectNum is 6.
			mpEffect[1] = SLImage.CreateImage( app.mpRes.getData( GameData.eff_TexName[ofs+1] ), 4 );
			mpEffect[2] = SLImage.CreateImage( app.mpRes.getData( GameData.eff_TexName[ofs+2] ), 4 );
			mpEffect[3] = SLImage.CreateImage( app.mpRes.getData( GameData.eff_TexName[ofs+3] ), 4 );
			mpEffect[4] = SLImage.CreateImage( app.mpRes.getData( GameData.eff_TexName[ofs+4] ), 4 );
			if ( miEffectNum == 6 ){
				mpEffect[5] = SLImage.CreateImage( app.mpRes.getData( GameData.eff_TexName[ofs+5] ), 4 );
				mpEffect[5].setNearest( true );
			}
			
			// フィルタリングを設定
			mpEffect[0].setNearest( true );
			mpEffect[1].setNearest( true );
			mpEffect[2].setNearest( true );
			mpEffect[3].setNearest( true );
			mpEffect[4].setNearest( true );
		} else {
			effecttype = 0;
		}
	}
	
	/**
	 * Maps an effect code to an effect_tbl row, or to -1. 0x4000 plus a weapon id uses its low
	 * three bits (rows 0 to 7, where 7 also sets rotoflg). 0x41xx maps items 6, 0x13 and 0x17 to
	 * rows 10, 8 and 9. 0x42xx maps spell indices 0, 1, 2, 4, 8 and 9 to rows 16 to 21. 0x43xx
	 * gives row 22; for example, 0x4200 | 9 gives 21.
	 */
	public int getEffectNo( int type )
	{
		int no = -1;
		if ( ( type & 0xf000 ) == 0x4000 ){
			int i = type & 0xfff;
			if ( ( i & 0xf00 ) == 0x000 ){
				no = i & 0x007;
				if ( no == 0x007 ){
					rotoflg = true;
				}
			} else if ( ( i & 0xf00 ) == 0x100 )	{
				switch ( i & 0x0ff )
				{
				case 0x6		:
					no = 10;
					break;
				case 0x13		:
					no = 8;
					break;
				case 0x17		:
					no = 9;
					break;
				}
			} else if ( ( i & 0xf00 ) == 0x200 )	{
				switch ( i & 0x00f )
				{
					case 0x0: no = 16; break;
					case 0x1: no = 17; break;
					case 0x2: no = 18; break;
					case 0x4: no = 19; break;
					case 0x8: no = 20; break;
					case 0x9: no = 21; break;
				}
			} else if ( ( i & 0xf00 ) == 0x300 )	{
				no = 22;
			}
		}
		return no;
	}
	
	
	public void drawEffect()
	{
		// Shake offsets in pixels, read using the remaining tick count modulo 4.
		int[] offsettbl =
		{
			2,-2,2,-2							
		};
		// Called from drawBg while the buffer is the render target; it advances the running effect
		// by one tick per call.
		if ( effecttype != 0 )
		{
			if ( effecttype == 0x1000 )	{	// フラッシュ
				if ( effecttime > 0 ){
					effecttime--;
					// The flash shows the right half of the monster image when the count modulo 4
					// is 2 and the left half when it is 0. Twenty ticks end at 0, with the left
					// half showing.
					if ( effecttime % 4 == 2 ){
						mCutData[1].cx = monimg.getWidth()/2;
						mCutData[1].cy = 0.f;
						mCutData[1].w = monimg.getWidth()/2;
						mCutData[1].h = monimg.getHeight();
					} else if ( effecttime % 4 == 0 ){
						mCutData[1].cx = 0.f;
						mCutData[1].cy = 0.f;
						mCutData[1].w = monimg.getWidth()/2;
						mCutData[1].h = monimg.getHeight();
					}
				} else {
					effecttype = 0;
				}
			} else if ( effecttype == 0x2000 ){
				if ( effecttime > 0 )	{
					effecttime--;
					// The blink hides the monster when the count modulo 4 is 2 and shows it at 0,
					// so it is visible again when the count reaches 0.
					if ( effecttime % 4 == 2 ){
						mbDrawMonster = false;
					} else if ( effecttime % 4 == 0 ){
						mbDrawMonster = true;
					}
				} else {
					effecttype = 0;
				}
			} else if ( effecttype == 0x3000 )	{
				if ( effecttime > 0 ){
					effecttime--;
					// From 8, the count runs 7 down to 0, giving offsets -2, 2, -2, 2 … and 0 on
					// the last tick. The data window, the background and the message text move by
					// the offset times 1.25.
					int offset = offsettbl[ effecttime % 4];
					if ( effecttime == 0 )
						offset = 0;
					ofsx = (int)( offset * 1.25f );
					mDataPos.set( (B_UI_BASE_POS[B_UI_BASE_NUM.data].x + offset * 1.25f ),
							 B_UI_BASE_POS[B_UI_BASE_NUM.data].y );
					mpDataUi.setPos( mDataPos.x, mDataPos.y + APP.v().DISP_Y );
					APP.mpMessage().drawflg = true;
					APP.mpMessage().offset_x = offset;
					APP.mpMessage().mpTextView.setPos( offset, APP.mpMessage().mpTextView.getPos().y );
				} else {
					// After a shake, the monster is put back at its init() position (12 pixels
					// lower for monster 39), and the text view returns to x 0.
					effecttype = 0;
					if ( monsterno == 39 ){
						monx = 25; mony = 12;
					} else {
						monx = 25; mony = 0;
					}
					APP.mpMessage().mpTextView.setPos( 0.f, APP.mpMessage().mpTextView.getPos().y );
				}
			} else if ( effecttype == 0x4000 )	{
				// 攻撃エフェクトのパターン
				if ( effecttime < effect_tbl[effectno][1] * 2 + 1 ){
					// エフェクト切り替えタイミングのカウント
					effecttime++;
					// effecttime rises by one per call, and each frame is shown for two ticks.
					// With 5 frames, ticks 1 to 9 draw frames 0 to 4, ticks 10 and 11 draw
					// nothing, and the next call ends the effect.
					int no = effecttime / 2;
					if ( no < effect_tbl[effectno][1] ){
						int i = effect_tbl[effectno][0] + no;
						int flag = effect_tbl[effectno][2];
						int index = no;
						SLRender3D.SetPriority( 9 );
						// Row 22 is drawn at y -6; rows 17, 21, 8 and 10 at y 12; all others at y
						// 1.
						if ( effectno == 22 ){
							SLRender3D.DrawImage( mpEffect[index], -1.f, -6.f );
						} else if ( effectno == 17 || effectno == 21 || effectno == 8 || effectno == 10 ){								 
							SLRender3D.DrawImage( mpEffect[index], -1.f, 12.f );
						} else {
							SLRender3D.DrawImage( mpEffect[index], -1.f, 1.f );
						}
					}
				} else {
					// 終わったので終端処理
					effecttype = 0;
					// Once the animation has finished, releases the loaded frames up to index
					// miEffectNum.
					for ( int i=0; i < mpEffect.length; i++ ){
						if ( i <= miEffectNum && mpEffect[i] != null ) {

							SLFunc.ObjRelease( mpEffect[i] );
							mpEffect[i] = null;
						}
					}
				}
			} else {
				effecttype = 0; effecttime = 0;
			}
		}
	}
	
	public void drawCommandWin( boolean flg )
	{
	}
	
	public void drawJumonWin( boolean flg )
	{
	}
	

	public void drawDouguWin( boolean flg )
	{
		int id = 0;
		int x = 0;
		int y = 150;
		int h = 90;
		int i, k;
		// Draws the window frame, then a border line inside it.
		Window.draw( x, y, 240, h, flg);
		
		// ボーダー描画
		Window.drawLine( 3, 212, 236, 212 );	

		for ( i = 0; i < 3; i++ ) {
			for ( k = 0; k < 2; k++ ) {
				if( id > 0 ) {
					id&=0xff;
				}
			}
		}
		// アイテム数を確認
		for ( i = 0; i < 10 && tbl[i] > 0; i++ ) {
		}
	}
	
	public void drawDouguDousuruWin( boolean flg )
	{
	}
	
	/**
	 * Builds the command panel when flg is true and releases it when false. The four buttons sit
	 * in a 2 by 2 grid: slot 0 top left, slot 1 top right, slot 2 bottom left, slot 3 bottom
	 * right; the chosen slot number becomes menuno. With flg false it also hides the name label
	 * and clears every mbUiEnable flag.
	 */
	public void mainUi( boolean flg )
	{
		float x = APP.v().BATTLE_CMD_X2;
		float y = APP.v().BATTLE_CMD_Y;
		// x2 is the second column and y2 the second row, each one button size plus a margin from
		// the first.
		float x2 = B_UI_WIDTH + x + APP.v().BATTLE_CMD_MARGIN_W;
		float y2 = APP.v().BATTLE_CMD_H + y + APP.v().BATTLE_CMD_MARGIN_H;
		
		if ( flg ){
			mpBackUi = new CUIView();
			// The panel spans the full 320-pixel width and sits at the bottom of the 480-pixel
			// layout, above the back view.
			mpBackUi.setSize( B_PAGE_X*2, APP.v().BATTLE_CMD_WINDOW_H );
			mpBackUi.setPos( 0, 480.f - APP.v().BATTLE_CMD_WINDOW_H - APP.v().BACK_VIEW_H + APP.v().DISP_Y );
			mpBackUi.setTouchAction(false);
			new SLColor().set( 255, 255, 255 );
			
			mpUi[0] = new CCtrlView();
			mpUi[1] = new CCtrlView();
			mpUi[2] = new CCtrlView();
			mpUi[3] = new CCtrlView();
			
			mpUi[0].setParam( 2, x, y, B_UI_WIDTH, APP.v().BATTLE_CMD_H, APP.gamedata().getTextEx( 0 ), 1 );
			mpUi[1].setParam( 2, x2, y, B_UI_WIDTH, APP.v().BATTLE_CMD_H, APP.gamedata().getTextEx( 3 ), 1 );
			mpUi[2].setParam( 2, x, y2, B_UI_WIDTH, APP.v().BATTLE_CMD_H, APP.gamedata().getTextEx( 1 ), 1 );
			mpUi[3].setParam( 2, x2, y2, B_UI_WIDTH, APP.v().BATTLE_CMD_H, APP.gamedata().getTextEx( 2 ), 1 );
			
			for ( int i = 0; i < 4; i++ )
			{
				mpUi[i].setTouchAction(true);
				mpUi[i].setTouchActionChild(true);
				mpUi[i].getCtrlView().setTouchAction(true);
				mpUi[i].getCtrlView().setTouchActionChild(true);
			}
			
			mpBackUi.addChild( mpUi[0] );
			mpBackUi.addChild( mpUi[1] );
			mpBackUi.addChild( mpUi[2] );
			mpBackUi.addChild( mpUi[3] );
			
			mbUiEnable[0] = true;
			mbUiEnable[1] = true;
			mbUiEnable[2] = true;
			mbUiEnable[3] = true;
			mpNameUi.visible();
			APP.S_registView( 0, mpBackUi );
			
			addLabelText( APP.mpPlayerData().nameStr, true );
		} else {
			if ( mpBackUi != null )	{
				SLFunc.ObjRelease( mpBackUi );
				mpBackUi = null;
			}
			if ( mpNameUi != null )
			{
				mpNameUi.hide();
			}
			
			for ( int i = 0; i < 20; i++ )
			{
				mbUiEnable[i] = false;
			}
		}
	}
	
	public void backUiChange()
	{
		// Resizes the panel to the taller list height and moves it so its bottom edge stays in the
		// same place.
		mpBackUi.setSize( B_PAGE_X*2, APP.v().BATTLE_CMD_WINDOW_H2 );
		mpBackUi.setPos( 0, 480.f - mpBackUi.getSize().y - APP.v().BACK_VIEW_H + APP.v().DISP_Y );
	}
	
	public void modoruUi( boolean flg )
	{
		// flg true creates the cancel button at the bottom right, showing the left half of the
		// cancel image centred in it. flg false removes and releases the button made by the last
		// true call, so the calls must be paired.
		if ( flg ){
			mpModoruUi = new CCtrlView();
			mpModoruUi.setParam( 2, B_PAGE_X*2-APP.v().BACK_VIEW_W, APP.v().DISP_HEIGHT-APP.v().BACK_VIEW_H, APP.v().BACK_VIEW_W, APP.v().BACK_VIEW_H, "", 1 );
			mpCancelView = new SLImageView();
			mpCancelView.setImage( APP.mpCommand().mpCancel, 0, 0, APP.mpCommand().mpCancel.getWidth()/2, APP.mpCommand().mpCancel.getHeight() );
			mpCancelView.setOffsetType( 0 );
			mpCancelView.setPos( mpModoruUi.getCtrlView().getSize().x/2, mpModoruUi.getCtrlView().getSize().y/2 );
			mpModoruUi.addChild( mpCancelView );
			mpModoruUi.setTouchActionChild( true );
			APP.S_registView( 1, mpModoruUi );
			mpModoruUi.getCtrlView().setFrameType( 1 );
		} else {
			mpModoruUi.removeFromParent();
			SLFunc.ObjRelease( mpModoruUi );
		}
	}

	/**
	 * Scans the live slots for input. The first newly selected slot becomes miSelect and ends the
	 * scan. Otherwise, the first of slots 0 to 9 newly made active becomes miActive and is
	 * highlighted, together with slot +10 when that slot is live; in the spell or item list, the
	 * info bar is rebuilt for it. The other live slots then lose their active state.
	 */
	public void waitSelect()
	{
		boolean select = false;
		boolean active = false;
		int num = 0;

		for ( int i = 0; i < 20; i++ )
		{
			if ( mbUiEnable[i] ){
				// Any touch on a live slot plays the cursor sound.
				if ( mpUi[i].getCtrlView().isTouchTrig() == true ){
					app.sound.setSe( 32, 5 );
				}
				if ( miSelect != i && mpUi[i].getCtrlView().isSelect() )	{
					miSelect = i;
					miActive = -1;
					num = i;
					select = true;
					break;
				}
				// 下２列は選択項目反映
				if ( i <= 9 && miActive != i && mpUi[i].getCtrlView().isActive() ){
						mpUi[i].setTouchActive();
						miSelect = -1;
						miActive = i;
						if ( miActive >= 10 ){
							miActive -= 10;
							mpUi[i-10].setTouchActive();
						} else {
							if ( mbUiEnable[i+10] ){
								mpUi[i+10].setTouchActive();
							}
						}
						num = miActive;
						active = true;
						if ( menuno == 2 ){
							drawJumonInfo( false );
							drawJumonInfo( true );
							break;
						} else if ( menuno == 1 ){
							drawDouguInfo( false );
							drawDouguInfo( true );
							break;
						}
					break;
				}
			}
			// When the scan reaches the last slot without a selection, miSelect is reset to -1, so
			// a slot that stays selected is not reported again on the next call.
			if ( i == 19 ){
				miSelect = -1;
			}
		}
			
		// Every live slot except the chosen one and its +10 or -10 partner is deactivated, and its
		// touch state is reset.
		if ( select == true || active == true ){
			for ( int i = 0; i < 20; i++ )	{
				if ( num <= 9 )	{
					if ( mbUiEnable[i] && num != i && num + 10 != i )	{
						mpUi[i].getCtrlView().setActive( false );
						mpUi[i].resetTouchStateAll( 0 );
					}
				} else {
					if ( mbUiEnable[i] && num != i && num - 10 != i ){
						mpUi[i].getCtrlView().setActive( false );
						mpUi[i].resetTouchStateAll( 0 );
					}
				}
			}
		}
	}

	/**
	 * Builds the item list from the player's ten inventory slots. Each slot i with a positive
	 * value gets a button in mpUi[i]: equipped items use style 16 with no touch setup, and items
	 * 22 and 18 show the counts kagi and yakusou. Slots 6 to 9 go on the second page.
	 */
	public void drawDougu()
	{
		int i;
		int count = 0;
		int no;
		boolean equip = false;
		String[] temp = new String[10];
		String[] str = new String[10];
		String[] str2 = new String[10];
		String[] str3 = new String[10];
		SLVec2[] pos = new SLVec2[10];
		int[] flg = new int[10];
		String[] numstr = new String[10];
		CCtrlView[] text = new CCtrlView[10];
		boolean[] numtext = new boolean[10];

		float x = APP.v().BATTLE_CMD_X2;
		float y = APP.v().BATTLE_CMD_Y;
		float margin_x = APP.v().BATTLE_CMD_MARGIN_W;
		float margin_y = APP.v().BATTLE_CMD_MARGIN_H; // ブロックごとの間隔
		float h = APP.v().BATTLE_CMD_H;
		
		for ( i = 0; i < 10; i++ ){
			no = APP.mpPlayerData().item[i];
			if ( no <= 0 )
				continue;
			
			temp[i] = "";
			str[i] = "";
			str2[i] = "";
			str3[i] = "";
			pos[i] = new SLVec2();
			pos[i].set( 0, 0 );
			flg[i] = 0;
			numstr[i] = "";
			numtext[i] = false;
			
			// 装備中のアイテム
			if ( ( no & 0x100 ) != 0 )
			{
				no &= 0xff;
				str2[i] = APP.mpData().getTableStringEx( 7, no ) ;		// 道具テーブル文字列
 				// Two columns of three rows per page; slots 6 and up start again at row 0, 320
 				// pixels to the right. For example, slot 7 is at column 1, row 0 of the second
 				// page.
 				pos[i].x = ( i >= 6 ? 320:0 ) + ( x + ( B_UI_WIDTH + margin_x ) * ( i % 2 ) );
				pos[i].y = ( i >= 6 ? (i-6) / 2:i / 2 ) * ( h + margin_y ) + y;
				mpUi[i] = new CCtrlView();
				mpUi[i].setParam( 8, pos[i].x, pos[i].y, B_UI_WIDTH, h, str2[i], 16 );
				mpUi[i].setTouchActionChild(true);
				mpBackUi.addScrollChild(mpUi[i]);
				
				mbUiEnable[i] = true;
				flg[i] = 16;
				equip = true;
			} else {
				no &= 0xff;
				str2[i] = APP.mpData().getTableStringEx( 7, no ) ;		// 道具テーブル文字列
			}
			
			// 個数表示がある時
			if ( no == 22 )
			{
				numstr[i] = SLFunc.ValueToStr( APP.mpPlayerData().kagi );
				text[i] = new CCtrlView();
				text[i].setParam( 1, ( 134.f - 1.f ), h - 10.f, 0, 0, numstr[i], 2 );
				text[i].setFontSize(10);
				numtext[i] = true;
			} else if ( no == 18 ){
				numstr[i] = SLFunc.ValueToStr( APP.mpPlayerData().yakusou );
				text[i] = new CCtrlView();
				text[i].setParam( 1, ( 134.f - 1.f ), h - 10.f, 0, 0, numstr[i], 2 );
				text[i].setFontSize(10);
				numtext[i] = true;
			}
			
			str2[i] = ( str2[i] + str3[i] );
			
			// equip records that the equipped branch already created this slot's button, so the
			// touchable button below is built only for unequipped items; equip is reset for the
			// next slot.
			if ( equip == false )
			{
				pos[i].x = ( i >= 6 ? 320:0 ) + ( x + ( B_UI_WIDTH + margin_x ) * ( i % 2 ) );
				pos[i].y = ( i >= 6 ? (i-6) / 2:i / 2 ) * ( h + margin_y ) + y;
				mpUi[i] = new CCtrlView();
				mpUi[i].setParam( 8, pos[i].x, pos[i].y, B_UI_WIDTH, h, str2[i], 0 );
				mpUi[i].setTouchAction(true);
				mpUi[i].setTouchActionChild(true);
				mpUi[i].getCtrlView().setTouchAction(true);
				mpUi[i].getCtrlView().setTouchActionChild(true);
				mpBackUi.addScrollChild(mpUi[i]);
				mbUiEnable[i] = true;
				flg[i] = 0;
				// 数字置き
				if ( numtext[i] == true )
					mpUi[i].setSubText( numstr[i], 132.f, h - 20.f, 33, 301989888 );
					
			}
			equip = false;
			count++;
		}
		
		// スクロールの設定
		if ( count >= 7 )
		{	// 2ページ分
			// Seven or more items need the second page and its page text.
			mpBackUi.setPageMax( 2, 0 );
			mpBackUi.setPageTextPos( B_PAGE_X, mpBackUi.getSize().y - 17.f );
		}
		
		// Slot 0 starts highlighted, with its description shown.
		miActive = 0;
		drawDouguInfo( true );
		mpUi[miActive].setTouchActive();
	}

	// じゅもんUI
	public void drawJumon()
	{
		// Builds the spell list. Every spell with type bit 0x02 gets a button in mpUi at its table
		// index: named when learned, gray with a placeholder text when not. Positions advance by
		// count, so the buttons stay packed in two columns, while each slot keeps the table index
		// that command() turns into a spell action.
		int count = 0;
		
		float x = APP.v().BATTLE_CMD_X2;
		float y = APP.v().BATTLE_CMD_Y;
		float margin_x = APP.v().BATTLE_CMD_MARGIN_W;
		float margin_y = APP.v().BATTLE_CMD_MARGIN_H;
		float h = APP.v().BATTLE_CMD_H;
		
		for ( int i = 0; i < 10; i++ ) {
			SLVec2 pos = new SLVec2();
			if ( ( GameData.jumontbl[i].type & 0x02 ) != 0 ) {
				if ( GameData.jumontbl[i].level <= APP.mpPlayerData().level ){
					APP.v().NOUNTYPE = 0;
					String str = APP.mpData().getTableStringEx( 10, i );
					
					pos.x = x + ( B_UI_WIDTH + margin_x ) * ( count % 2 );
					pos.y = y + ( h + margin_y ) * ( count / 2 );
					mpUi[i] = new CCtrlView();
					mpUi[i].setParam( 8, pos.x, pos.y, B_UI_WIDTH, h, str, 0 );
					mpUi[i].setTouchAction(true);
					mpUi[i].setTouchActionChild(true);
					mpUi[i].getCtrlView().setTouchAction(true);
					mpUi[i].getCtrlView().setTouchActionChild(true);
					mbUiEnable[i] = true;
					mpBackUi.addChild( mpUi[i] );
				} else {
					// まだ覚えていないじゅもんはグレー表示
					pos.x = x + ( B_UI_WIDTH + margin_x ) * ( count % 2 );
					pos.y = y + ( h + margin_y ) * ( count / 2 );
					mpUi[i] = new CCtrlView();
					mpUi[i].setParam( 8, pos.x, pos.y, B_UI_WIDTH, h, APP.gamedata().getTextEx( 4 ), 0 );
					mpUi[i].setGray(true);
					mbUiEnable[i] = true;
					mpBackUi.addChild( mpUi[i] );
				}
				count++;
			}
		}
		// Slot 0 starts highlighted, and the info bar shows spell 0.
		mpUi[0].setTouchActive();
		miActive = 0;
		
		drawJumonInfo( true );
	}
	
	/**
	 * flg true builds a translucent bar just above the panel, holding the description of spell
	 * miActive and its MP cost over the player's current MP. flg false releases the bar and its
	 * texts and disables slots 18 and 19.
	 */
	public void drawJumonInfo( boolean flg )
	{
		if ( flg ){
			mpInfoUi = new SLRectView( 0.f, 0.f, 0 );
			mpInfoUi.setSize( B_PAGE_X*2, B_INFOUI_H );
			mpInfoUi.setPos( 0, mpBackUi.getPos().y-mpInfoUi.getSize().y-2 );
			mpInfoUi.setColor( SLColor.RGBA( 0, 0, 0, 128 ) );
			
			String setumeistr = APP.mpData().getTableStringEx( 11, miActive );
			mpUi[18] = new CCtrlView();
			mpUi[18].setParam( 1, 5.f, B_INFO_TEXT_Y, 0, 0, setumeistr, miTextFlg | 4 );

			// 消費MP/現在MP
			String syouhistr = String.format("%d/%d", GameData.jumontbl[ miActive ].syouhimp , APP.mpPlayerData().mp );
			// For a cost of 3 with 12 MP the text reads 3/12; miTextFlg sets the low-HP style.
			mpUi[19] = new CCtrlView();
			mpUi[19].setParam( 1, 315.f, B_INFO_TEXT_Y, 0, 0, syouhistr, 0x1000002 | miTextFlg );
			APP.S_registView( 0, mpInfoUi );
			
			mpInfoUi.addChild( mpUi[18] );
			mpInfoUi.addChild( mpUi[19] );
			mbUiEnable[18] = true;
			mbUiEnable[19] = true;
		} else {
			if ( mpUi[18] != null){
				SLFunc.ObjRelease( mpUi[18] );
				mpUi[18] = null;
			}
			if ( mpUi[19] != null ){
				SLFunc.ObjRelease( mpUi[19] );
				mpUi[19] = null;
			}
			if ( mpInfoUi != null )
			{
				SLFunc.ObjRelease( mpInfoUi );
				mpInfoUi = null;
			}

			mbUiEnable[18] = false;
			mbUiEnable[19] = false;
		}
	}
	
	/**
	 * Builds the same kind of bar for the item in inventory slot miActive, looked up by its low 8
	 * bits; flg false releases the bar.
	 */
	public void drawDouguInfo( boolean flg )
	{
		if ( flg ){
			int num = APP.mpPlayerData().item[miActive] & 0xff;
			CCtrlView setumei = new CCtrlView();
			String setumeistr = APP.mpData().getTableStringEx( 9, num );
			mpInfoUi = new SLRectView( 0.f, 0.f, 0 );
			mpInfoUi.setSize( B_PAGE_X*2, B_INFOUI_H );
			mpInfoUi.setPos( 0, mpBackUi.getPos().y-mpInfoUi.getSize().y-2 );
			mpInfoUi.setColor( SLColor.RGBA( 0, 0, 0, 128 ) );
			setumei.setParam( 1, 5.f, 3.f, 0, 0, setumeistr, miTextFlg );
			setumei.setPos( 5, 5 );

			APP.S_registView( 2, mpInfoUi );
			
			mpInfoUi.addChild( setumei );
		} else {
			if ( mpInfoUi != null ){
				SLFunc.ObjRelease( mpInfoUi );
				mpInfoUi = null;
			}
		}
	}
	
	public void addLabelText( String str , boolean clear )
	{
	}

	public void updateLabelText( String str  )
	{
	}
	
	/**
	 * Composites the battle view. The background layers, the monster and the running effect are
	 * drawn at 2x into mpBgBuff. The buffer is then drawn at HARF_SIZE, cropped by mCutData[0] and
	 * centred on mMainPos, and a frame is drawn around it.
	 */
	public void drawBg()
	{
		// Dims the field behind the battle view with alpha miAlpha.
		SLRender3D.DrawFillRect( 0.f, 0.f, 320.f, APP.v().DISP_HEIGHT, SLColor.RGBA( 0, 0, 0, miAlpha ) );	
		SLRender3D.SetPriority( 7 );
		// Drawing goes into the off-screen buffer until SwapReset.
		SLRender3D.SwapSubBuffer( mpBgBuff );
		SLRender3D.SetScale( 2.f, 2.f );
		
		SLRender3D.DrawImage( bgimg, ofsx, 0.f );
		if ( mbBack ){
			SLRender3D.DrawImage( bgimg2, ofsx, 0.f );
		}
		if ( mbDrawMonster )
		{
			drawMonster();
		}
	
		drawEffect();
										
		SLRender3D.SwapReset();
							
		// The 2x buffer drawn at 0.66665 gives the MAIN_SIZE scale on screen, and the crop grows
		// with the intro zoom.
		SLRender3D.SetScale( HARF_SIZE, HARF_SIZE );
		SLRender3D.DrawImage( mpBgBuff, mMainPos.x-mCutData[0].w*HARF_SIZE/2, 1+mMainPos.y-mCutData[0].h*HARF_SIZE/2+APP.v().DISP_Y,
										mCutData[0].cx, mCutData[0].cy,
										mCutData[0].w, mCutData[0].h);

		// 枠の描画
		SLRender3D.SetScale( 1, 1 );
		SLImage baseImage = CUIView.GetImage(0);
		baseImage.setNearest( false );
		// 0==左上　1==右上　2==左下　3==右下
		mpStack[0].x = mMainPos.x - mCutData[0].w*0.65f/2-5+ofsx;
		// The corners are placed at 0.65 times the crop size, close to HARF_SIZE, around mMainPos,
		// and shift with ofsx.
		mpStack[0].y = mMainPos.y - mCutData[0].h*0.65f/2-2+APP.v().DISP_Y;
		mpStack[0].cx = 0;
		mpStack[0].cy = 0;
		mpStack[0].w = 12.f;
		mpStack[0].h = 12.f;
		mpStack[0].pri = 9;
		
		mpStack[1].x = mMainPos.x + mCutData[0].w*0.65f/2-7+ofsx;
		mpStack[1].y = mMainPos.y - mCutData[0].h*0.65f/2-2+APP.v().DISP_Y;
		mpStack[1].cx = 12.f;
		mpStack[1].cy = 0;
		mpStack[1].w = 12.f;
		mpStack[1].h = 12.f;
		mpStack[1].pri = 9;
		
		mpStack[2].x = mMainPos.x - mCutData[0].w*0.65f/2-5+ofsx;
		mpStack[2].y = mMainPos.y + mCutData[0].h*0.65f/2-7+APP.v().DISP_Y;
		mpStack[2].cx = 0;
		mpStack[2].cy = 12;
		mpStack[2].w = 12.f;
		mpStack[2].h = 12.f;
		mpStack[2].pri = 9;
		
		mpStack[3].x = mMainPos.x + mCutData[0].w*0.65f/2-7+ofsx;
		mpStack[3].y = mMainPos.y + mCutData[0].h*0.65f/2-7+APP.v().DISP_Y;
		mpStack[3].cx = 12;
		mpStack[3].cy = 12;
		mpStack[3].w = 12.f;
		mpStack[3].h = 12.f;
		mpStack[3].pri = 9;
	
		SLRender3D.DrawImage( baseImage, 0, 0, 0, 0, mpStack, 4 );

		float x, y, cx, cy, w, h, sx, sy;
		// Each edge stretches a thin strip of the frame image between two corners. For the top
		// edge cx is 11 and w is 12 + 1 - 11 = 2, and sx scales that strip across the gap between
		// the top corners.
		x = mpStack[0].x + mpStack[0].w;
		y = mpStack[0].y;
		cx = mpStack[0].cx + mpStack[0].w - 1;
		cy = mpStack[0].cy;
		w = mpStack[1].cx + 1 - cx;
		h = mpStack[0].h;
		sx = ( mpStack[1].x - x )/w;
		sy = 1;
		SLRender3D.SetScale( sx, sy );
		SLRender3D.DrawImage( baseImage, x, y, cx, cy, w, h );

		x = mpStack[2].x + mpStack[2].w;
		y = mpStack[2].y;
		cx = mpStack[2].cx + mpStack[2].w - 1;
		cy = mpStack[2].cy;
		w = mpStack[3].cx + 1 - cx;
		h = mpStack[2].h;
		sx = ( mpStack[3].x - x )/w;
		sy = 1;
		SLRender3D.SetScale( sx, sy );
		SLRender3D.DrawImage( baseImage, x, y, cx, cy, w, h );

		// The side edges do the same vertically, with sy.
		x = mpStack[0].x;
		y = mpStack[0].y + mpStack[0].h;
		cx = mpStack[0].cx;
		cy = mpStack[0].cy + mpStack[0].h - 1;
		w = mpStack[0].w;
		h = mpStack[2].cy + 1 - cy;
		sx = 1;
		sy = ( mpStack[2].y - y )/h;
		SLRender3D.SetScale( sx, sy );
		SLRender3D.DrawImage( baseImage, x, y, cx, cy, w, h );

		x = mpStack[1].x;
		y = mpStack[1].y + mpStack[1].h;
		cx = mpStack[1].cx;
		cy = mpStack[1].cy + mpStack[1].h - 1;
		w = mpStack[1].w;
		h = mpStack[3].cy + 1 - cy;
		sx = 1;
		sy = ( mpStack[3].y - y )/h;
		SLRender3D.SetScale( sx, sy );
		SLRender3D.DrawImage( baseImage, x, y, cx, cy, w, h );
		
		// Priority and scale are reset so that later drawing is unaffected.
		SLRender3D.SetPriority( 0 );
		SLRender3D.SetScale( 1, 1 );
	}
	
	// モンスター描画用
	public void drawMonster()
	{
		// Draws the part of the monster image chosen by mCutData[1] at monx, mony inside the
		// buffer.
		SLRender3D.DrawImage( monimg, monx, mony, mCutData[1].cx, mCutData[1].cy, mCutData[1].w, mCutData[1].h );
	}

	/**
	 * Rebuilds the status window through Command.DrawDataUi on each call, releasing the previous
	 * one, and places it at mDataPos, which the shake effect moves.
	 */
	public void drawData()
	{
		if ( mpDataUi != null ) {
			SLFunc.ObjRelease( mpDataUi );
		}
		mpDataUi = Command.DrawDataUi();
		mpDataUi.setPos( mDataPos.x, mDataPos.y + APP.v().DISP_Y );
	}
	
	public void setGrayAll( boolean flg ){
		// Grays or restores the panel and every live slot.
		mpBackUi.setGray( flg );
		for ( int i = 0; i < 20; i++ )
		{
			if ( mbUiEnable[i] ){
				mpUi[i].setGray( flg );
			}
		}
	}
	
	public void removeUiAll()
	{
		// Releases every live slot view and clears its flag; disabled slots are left as they are.
		for ( int i = 0; i < 20; i++ )
		{
			if ( mbUiEnable[i] ){
				if ( mpUi[i] != null ){
					SLFunc.ObjRelease( mpUi[i] );
					mpUi[i] = null;
				}
				mbUiEnable[i] = false;
			}
		}
	}
	
	/**
	 * Indices into B_UI_BASE_POS.
	 */
	public static class B_UI_BASE_NUM
	{
		public static final int data = 0;
		public static final int main = 1;
	};

	/**
	 * Named player action codes; playerAction compares against P_ACT_NIGERU.
	 */
	public static class P_ACT_NUM
	{
		public static final int P_ACT_ATTACK	= 0;
		public static final int P_ACT_DOUGU		= 1;
		public static final int P_ACT_JUMON		= 2;
		public static final int P_ACT_NIGERU	= 3;
	};
	
}
