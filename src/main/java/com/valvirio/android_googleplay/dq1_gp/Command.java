/*
 * Runs the field command menu as a polled state machine: OpenCommand builds the main screen with
 * four buttons in mpUi slots 0–3, set() arms flg and cmdno, and each sync() call dispatches on
 * cmdno to normal(), system(), tyudan() or drawSekaichizu() and advances one step of the current
 * flow. Multi-step flows keep their step number in id[0] and their subject in id[1], and most
 * steps do nothing until app.mpMessage.flg clears, so the menu waits on the message window.
 * Controls live in the slot arrays mpUi and mpText, whose flags mbUiEnable and mbTextEnable say
 * which slots are filled. The add and Create methods fill a forced or first free slot and the
 * remove methods release it, so each screen is rebuilt by clearing slots and calling a draw
 * method. After a rebuild, updateConnectView re-links the data panel, the back panel mpBackUi and
 * the info panels in slots 13, 11, 17 and 20.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.util.ArrayList;

public class Command extends SLObject
{
	/**
	 * Icon side length and key scale factor; drawSettingUi and settingMenu use the same values
	 * written as the literals 32.4f and 0.6f, so a change here has to be repeated there.
	 */
	private static final float	STG_SIZE					= 32.4f;
	private static final float	STG_SCALE					= 0.6f;

	public static final int		COMMAND_COLOR_WHITE			= 0;	// 白(通常)

	/**
	 * Values for miKeyNum. normal(), the item and spell branches and menuno 2 treat 0 as a request
	 * to return to the main menu, OpenCommand resets it to KEY_NONE, and AllCloseMenu sets 0
	 * before calling normal() to close everything.
	 */
	public static final int		KEY_NONE					= -1;	// 何も選択していない場合(キーから選択)
	public static final int		KEY_CANCEL					= 0;	// キャンセル
	public static final int		KEY_OK						= 2;		// 決定

	public static final int		MAIN_UI						= 4;	
	public static final int		NEIRO_UI					= 5;	
	public static final int		SPEED_UI					= 8;	

	/**
	 * Fixed mpUi slots for the info panel drawn above mpBackUi: UpDateJumonText fills 11 and
	 * DrawDouguInfo fills 13, and updateConnectView takes slot 13 first, then 11, then 17 as the
	 * left-hand view to link.
	 */
	private static final int	UI_SPELL_INFO				= 11;	// 술 해설
	private static final int	UI_ITEM_INFO				= 13;	// 아이템 해설

	public static final int		SINFO_MODE					= 1;

	/**
	 * Default control size used by addCommandUi and addScrollCommandUi when the width or height
	 * argument is -1.
	 */
	public static final int		UI_WIDTH					= 128;
	public static final int		UI_HEIGHT					= 42;

	public static final int		UICHANGE_ENABLE				= 1;

	public static final int		COM_JUMON_MAX				= 6;

	public static final int		MAX_EQUIP					= 7;
	private static final boolean	MENU_ALLCLOSE				= true;
	
	/**
	 * Slot counts for mpUi and mpText; the constructor clears both arrays in one MAX_UI loop, and
	 * SetGrayAll reads both with one index, which relies on the two being equal.
	 */
	public static final int		MAX_UI						= 40;
	public static final int		MAX_TEXT					= 40;

	public static final int		KEY_TAP						= 3;

	private static final int	CUI_S_BACK					= 20;
	private static final int	MAP_SPEED					= 15;
	private static final int	SOUBI_WEAPON				= 0;
	
	private static final boolean	ADD_LANGAUGEMENU	= false;
	

	/**
	 * subflg[0] is set while a sub-screen of the current command is open; subflg[1] while a second
	 * level inside it runs, such as the use/discard choice or a spell's message steps. The subdraw
	 * entries request a redraw from draw().
	 */
	public boolean[]		subflg							= new boolean[2];
	public boolean[]		subdraw							= new boolean[2];

	public static final String 	ques_mes_string 	= "?????";
	
	/**
	 * flg keeps sync() active and is cleared when the menu closes; drawflg asks draw() to redraw
	 * once and is consumed there.
	 */
	public boolean	flg;
	public boolean	drawflg;																						//画面描画開始
	public int		page;

	/**
	 * cmdno selects the sync() branch: 0 main menu, 1 the system screens, 2 tyudan, 3 waiting for
	 * a message to close, 4 the map view. menuno selects the sub-screen inside the current branch.
	 */
	public int		cmdno;
	public int		menuno;
	public int		miTextFlg;
	public int		miUseNum;
	public boolean	mbFirst;
	public boolean	mbMessageWait;
	public int		tblcnt;
	public int		use;

	public CUIView	mpBackUi;
	public CUIView	mpPageUi;
	public CUIView	mpGoldUi;
	public CCtrlView mpDataUi;
	public CUIImageView mpDataImg;

	public SLTextView mpGoldText;
	public CCtrlView mpKetteiUi;
	public CUIView	mpModoruUi;
	public CKeyView	mpKeyUi;
	public CUIView mpTyudan;

	public SLImage mpCancel;
	public SLImageView mpCancelView;

	/**
	 * Step registers shared by the flows: id[0] holds the step number (0 is the start), id[1] the
	 * chosen item, spell or setting, id[2] a secondary value such as the spell message number or
	 * the mode a soubiMenu pass started in, and id[3] the soubiMenu phase (0 pick a slot, 100 pick
	 * an item).
	 */
	public int[] id = new int[5];
	/**
	 * tbl collects item or spell numbers in order and index the inventory position each came from;
	 * the steps that fill them reset every entry to -1 first.
	 */
	public int[] tbl = new int[10];
	public int[] index = new int[10];
	/**
	 * Message numbers written by Window.useItem: useno[0] is shown at once, useno[1] as the
	 * follow-up, and useno[2] decides in step 900 whether a map change, an event or a door
	 * follows.
	 */
	public int[] useno = new int[3];
	/**
	 * temptbl is the inventory snapshot shown by DrawEquimp while mbSort is false, with bit 0x100
	 * marking equipped entries; temptbl2 receives the live inventory entry when the snapshot is
	 * shown instead.
	 */
	public int[] temptbl = new int[10];
	public int[] temptbl2 = new int[10];

	/**
	 * A slot counts as present only when its flag is set; the loops over mpUi check the flag
	 * before touching the control, so a null control behind a cleared flag is expected.
	 */
	public boolean[] mbUiEnable = new boolean[MAX_UI];
	public CCtrlView[] mpUi = new CCtrlView[MAX_UI];
	public boolean[] mbTextEnable = new boolean[MAX_TEXT];
	public CCtrlView[] mpText = new CCtrlView[MAX_TEXT];
	/**
	 * Rectangle controls from the addRect overloads, placed at the first null index.
	 */
	public CCtrlView[] mpRect = new CCtrlView[40];
	public SLColor[] color = new SLColor[5];
	/**
	 * Twelve base positions filled by InitUi, where entries 6–11 repeat entries 0–5 shifted right
	 * by 320; AddPageUi reads UI_BASE_POS[2].y to place the page arrow.
	 */
	public SLVec2[] UI_BASE_POS = new SLVec2[12];
	public SLVec2[] UI_S_BASE_POS = new SLVec2[12];
	public CCtrlView[] mpDataChild = new CCtrlView[5];
	public CCtrlView[] mpUseUi = new CCtrlView[3];
	public CCtrlView[] mpLabelText = new CCtrlView[2];
	public CCtrlView[] mpSettingUi = new CCtrlView[2];

	/**
	 * Views whose connections updateConnectWindow refreshes and then drops; setWindowConnectList
	 * keeps each view in it at most once.
	 */
	ArrayList<CUIView> windowConnectList = new ArrayList<>();

	/**
	 * activeid is the slot highlighted by SelectId and selectid the slot confirmed by a select; -1
	 * means none. Several screens copy activeid into selectid so a highlighted entry counts as
	 * chosen.
	 */
	public int		activeid;			// 実際に選択されたコマンドのid
	public int		oldactiveid;
	public int		selectid;			// 色を強調するコマンドのid
	public int 		oldselectid;
	

	/**
	 * Item or spell value to focus on the next list rebuild; -1 makes drawDougu and drawJumonInfo
	 * focus their first entry, and both reset it to -1 afterwards.
	 */
	public int		lastuse;		//最後に使ったもの
	public int miKeyNum = -1;			//キーボード時に選択したアイテムナンバー

	/**
	 * Step of the equipment walk: 0, 1 and 2 show DrawBuki, DrawBougu and DrawTate, 3 shows
	 * DrawEquimp; drawSoubiInfo also reads it to pick the attack view, the defense view or the
	 * plain one.
	 */
	public int		miSoubiMode;		//装備窓の隠しステータス用フラグ
	public boolean	mbTouch;			//Viewのコントロールでタッチ開始を受けとるためのフラグ
	public boolean	mbChange;			//UI変更稼働中
	public boolean mbSort;
	public int		windowNestCnt;
	
	/**
	 * mbMapDraw is set on each map-view step and cleared by OpenCommand; mbMapMode tells
	 * drawSekaichizu whether mMapAlpha is rising or falling.
	 */
	public boolean	mbMapDraw;	//地図更新フラグ
	public boolean	mbMapMode;	//地図表示フラグ
	public int mMapAlpha;		//地図モード用のα値

	public SLImage[] mpMapImage = new SLImage[2];
	public SLImage mpWingImage;
	public CUIImageView mpMapImageUi;
	public CUIImageView mpMapWingUi;
	
	public Dq1	app;								

	/**
	 * Same text the spell flow passes to setContinuelocal in its step 10.
	 */
	final String sewaitkey_mes_str = "<37<1A<0C\n";


	/**
	 * Long-press tracking for the back button: set when a hold starts, with the start time taken
	 * from SLFunc.GetSysTime, and cleared when the hold ends.
	 */
	private boolean mpBKeyTouch = false;
	private long mpBKeyTouchTime = 0;

	/**
	 * Only allocates and clears state; the views are built by InitUi and app is set by SetGame,
	 * and OpenCommand needs both.
	 */
	public Command()
	{
		int i;

		// The vector and color slots are allocated up front because later code writes into them
		// with set() and by assigning their x and y fields.
		for ( i = 0 ; i < UI_BASE_POS.length ; i++ )
		{
			UI_BASE_POS[i] = new SLVec2();
		}
		for ( i = 0 ; i < UI_S_BASE_POS.length ; i++ )
		{
			UI_S_BASE_POS[i] = new SLVec2();
		}

		flg = false;
		drawflg = false;

		for ( i = 0 ; i < color.length ; i++ )
		{
			color[i] = new SLColor();
		}
		// Only color[0] is given a value here; UpDateGoldText reads it for the gold text.
		color[COMMAND_COLOR_WHITE].set( 255, 255, 255 );

		for ( i = 0 ; i < MAX_UI ; i++ )
		{
			mpUi[i] = null;
			mbUiEnable[i] = false;
			mpText[i] = null;
			mbTextEnable[i] = false;
		}

		page = 0;
		activeid = 0;
		oldactiveid = 0;
		selectid = 0;
		oldselectid = 0;
		// -1 is the "nothing remembered" value that makes the first list draw focus its first
		// entry.
		lastuse = -1;
		miSoubiMode = 0;
		mbTouch = false;
		mbChange = false;
		mbSort = true;
		windowNestCnt = 0;

		for ( i = 0 ; i < mpMapImage.length ; i++ )
		{
			mpMapImage[i] = null;
		}
		mpWingImage = null;
		mpMapImageUi = null;
		mpMapWingUi = null;
	}
	
	/**
	 * Needed before any method that reads app, which covers OpenCommand, sync and the draw
	 * methods.
	 */
	public void SetGame( Dq1 Gm )
	{
		app = Gm;
	}
	

		
	//私自身の破棄//
	public void release()
	{
		//ボタン
		if ( mpCancel != null )
		{
			// Releases only the images and image views created in initImage and nulls each field,
			// so a second call does nothing; the views built in InitUi are not touched here.
			SLFunc.ObjRelease( mpCancel );
			mpCancel = null;
		}

		//MAP用いらないもの刊解放//
		for ( int i=0;i<mpMapImage.length;i++ )
		{
			if ( mpMapImage[i] != null )
			{
				SLFunc.ObjRelease( mpMapImage[i] );
				mpMapImage[i] = null;
			}
		}
		if ( mpWingImage != null )
		{
			SLFunc.ObjRelease( mpWingImage );
			mpWingImage = null;
		}
		if ( mpMapImageUi != null )
		{
			SLFunc.ObjRelease( mpMapImageUi );
			mpMapImageUi = null;
		}
		if ( mpMapWingUi != null )
		{
			SLFunc.ObjRelease( mpMapWingUi );
			mpMapWingUi = null;
		}
	}

	
	
	//コマンドのＵＩを作成
	public void OpenCommand()
	{
		// Rebuilds the main screen from scratch: clears all slots, resets paging, lays out the
		// four command buttons, shows the shared panels and resets selection state. CloseCommand
		// followed by OpenCommand is how the flows in this class return to the main screen.
		int i;
		float sw,w2,h2;

		// ＵＩの削除
		removeUiAll();

		// ページの更新
		mpBackUi.setPageMax( 1, 0.0f );
		// Paging is reset to a single page with no arrows so a multi-page sub-screen does not
		// leave its page count behind.
		mpBackUi.updatePageText();
		mpBackUi.setPage( 0 );
		mpBackUi.deleteLRButton();

		// sw is one button's width, half of MAP_CMD_WIDTH less the margin, and w2 is the column
		// step, that width plus half the margin; h2 is the row step. With a width of 200 and a
		// margin of 10, sw is 95 and w2 is 100.
		sw = ( APP.v().MAP_CMD_WIDTH - APP.v().MAP_CMD_MARGIN_W )/2.0f;
		w2 = sw + APP.v().MAP_CMD_MARGIN_W/2.0f;
		h2 = APP.v().MAP_CMD_H + APP.v().MAP_CMD_MARGIN_H;

		final String[] command = new String[4];

		command[0] = APP.gamedata().getTextEx( 3 );
		command[1] = APP.gamedata().getTextEx( 1 );
		command[2] = APP.gamedata().getTextEx( 13 );
		command[3] = APP.gamedata().getTextEx( 115 );


		final float x = ( APP.v().MAP_CMD_WINDOW_W - APP.v().MAP_CMD_WIDTH )/2.0f;

		for(i=0;i<command.length;i++)
		{
			// i&1 picks the column and i/2 the row, giving a 2x2 grid; the last argument forces
			// slot i, so sync() case 0 can read the buttons as mpUi[0] to mpUi[3] in this order.
			addScrollCommandUi( (int)( x+( i&1 )*w2 ), (int)( APP.v().MAP_CMD_Y+h2*( i/2 ) ), (int)sw, (int)APP.v().MAP_CMD_H, command[i], true, 2, 0, i);
		}
		
		UpDateGoldText();

		// Right-aligns the gold window on the 320-wide screen, level with DISP_Y.
		mpGoldUi.setPos(320.0f - mpGoldUi.getSize().x, 0.0f + APP.v().DISP_Y);

		// BGサイズの変更
		changeBackSize( 0 );

		// 戻るを使用可能に
		setModoruGray( false );

		// 各ＵＩの表示
		mpBackUi.visible();
		mpGoldUi.visible();
		mpModoruUi.visible();
		mpTyudan.visible();
		mpTyudan.setGray(false);
		mpTyudan.setTouchActionChild(true);
		
		// ＵＩの登録
		app.registView( 0, mpBackUi );
		// The back button and the gold window go to layer 1, while mpBackUi went to layer 0.
		app.registView( 1, mpModoruUi );
		app.registView( 1, mpGoldUi );	//一応ここにも登録...	
		
		DrawData();

		// The key view and the UI view are hidden while the menu is open; CloseCommand shows them
		// again.
		app.mpCKeyView.hide();
		app.mpUIView.hide();
	
		set( 0 );

		
		// set(0) above has armed flg and drawflg; the sub flags are cleared after it, and
		// selectid, activeid and lastuse go to -1 so the first SelectId pass starts with nothing
		// chosen and lists focus their first entry.
		subflg[0] = false;
		subflg[1] = false;
		subdraw[ 0 ] = false;
		subdraw[ 1 ] = false;
		selectid = -1;
		activeid = -1;
		lastuse = -1;
		updateConnectView();
		// サブはまだ消えています
		setSubFrame( true, 0 );

		//MapView用 コマンド画面に移ったのでマップ表示フラグをオフに//
		mbMapDraw = false;

		miKeyNum = KEY_NONE;
	}

	// コマンドのＵＩを削除
	public void CloseCommand()
	{
		// テキストＵＩのかたづけ
		for(int i=0;i<MAX_TEXT;i++)
		{
			// Text slots that are enabled are flagged for auto-delete rather than released here,
			// and every flag is cleared so later CreateTextUi calls can reuse the slots.
			if(mbTextEnable[i])
			{
				mpText[i].setAutoDelete(true);
			}
			mbTextEnable[i] = false;
		}

		// ＵＩの削除
		removeUiAll();
		// ＵＩの削除
		app.removeView( mpBackUi );
		// Removes each shared view from the host; mpDataUi is built again by DrawData on the next
		// OpenCommand.
		app.removeView( mpModoruUi );
		app.removeView( mpDataUi );					
		app.removeView( mpGoldUi);
		app.removeView( mpPageUi );				
		app.removeView( mpTyudan );					
		app.mpCKeyView.visible();
		app.mpUIView.visible();
	}

	// コントロール系以外の操作禁止
	public void WaitAllCommand()
	{
		// Blocks touches on the back button and on every filled slot; mbMessageWait records the
		// blocked state, and ActiveAllCommand reverses both.
		mpModoruUi.setTouchAction( false );
		for(int i=0;i<MAX_UI;i++)
		{
			if(mbUiEnable[i])
			{
				mpUi[i].setTouchAction( false );
			}
		}
		mbMessageWait = true;
	}

	// コントロール系以外の操作許可
	public void ActiveAllCommand()
	{
		mpModoruUi.setTouchAction( true );
		for(int i=0;i<MAX_UI;i++)
		{
			if(mbUiEnable[i])
			{
				mpUi[i].setTouchAction( true );
			}
		}
		mbMessageWait = false;
	}

	public void set(int no)
	{
		// Arms the menu for sync(): flg and drawflg are set here, and only cmdno 2 also starts a
		// sub-step at once.
		cmdno = no;
		flg = true;
		drawflg = true;
	
		// このタイプは表示する
		switch(cmdno)
		{
		case 0:
		case 1:
			break;
		// For cmdno 2, subflg[0] with id[0] at 0 makes sync() run tyudan from its first step.
		case 2:
			subflg[0] = true;
			id[0] = 0;
			break;
		}
	}

	// コマンド同期
	public void sync()
	{
		int	i;

		boolean jumonflg = false;

		// Nothing runs while flg is clear; OpenCommand sets it only through its set(0) call.
		if ( flg )
		{
			app.mpCKeyView.hide();
			app.mpUIView.hide();

			// すべてのＵＩを閉じる
			ModoruAllClose();

			// 死んでる場合の問題時のテキスト位置
			if ( app.playerdata.hp == 0 ) 
			{
				// miTextFlg is the flag word later passed to text controls: 512 at zero HP, 256 at
				// or below a quarter of maxhp, else 0. With maxhp 30 the cut is 30/4 = 7 in
				// integer division, so HP 7 gives 256 and HP 8 gives 0.
				miTextFlg = 512;
			}
			else if ( app.playerdata.hp <= app.playerdata.maxhp/4 ) 
			{
				miTextFlg = 256;
			}
			else 
			{
				miTextFlg = 0;
			}

			switch ( cmdno )
			{
			case 0:
				normal();

				// サブＵＩ表示系が表示されているときはメニューの動作をしない
				if ( subflg[0] || !flg || app.mpMessage.flg ) break;

				//まだ選択されていない場合のみタッチ
				for ( i = 0 ; i < 4 ; i++ )
				{
					// Plays the touch sound for the first of the four buttons touched on this
					// pass; the choice itself is handled below.
					if ( mpUi[i].getCtrlView().isTouchTrig() ) 
					{
						app.sound.setSe( 32, 5 );
						break;
					}
				}
				if ( mpTyudan.isTouchTrig() ) 
				{
					app.sound.setSe( 32, 5 );
				}
				mpBackUi.setGray( false );

				// 戻る操作時はメニューを動かさない
				if ( mpModoruUi.isSelect() ||  app.mpTouchPanel.pushBackKey() ) break;
				// Each button opens its screen only after a check: slot 0 needs checkItem to
				// succeed for some item, slot 1 a spell within the player's level, slot 2 opens
				// the status pages and slot 3 switches cmdno to 1 for the system screens.
				if ( mpUi[0].getCtrlView().isSelect() )
				{
					// おろかものチェック
					for ( i = 0 ; i < 41 ; i++ )
					{
						// checkItem is tried for ids 0 to 40; with none found, message 8 is shown,
						// the buttons are greyed and cmdno 3 waits for the message to close before
						// rebuilding the main screen.
						if ( APP.mpPlayerData().checkItem( i ) )
						{
							jumonflg = true;
							break;
						}
					}

					if ( !jumonflg )
					{
						// ないからメッセージ
						app.mpMessage.set3( app.mpData.getMessageItem( 8 ) );

						// ＵＩを閉じる
						SetGrayAll( true );
						for ( i = 0 ; i < 4 ;i++ )
						{
							mpUi[i].getCtrlView().setTouchAction( false );
						}
						
						subdraw[0] = false;
						// メッセージ
						cmdno = 3; 
						break;
					}

					// The gold window is only detached; it stays allocated for the next
					// OpenCommand.
					CheckRemove( mpGoldUi );
					// どうぐが選択された
					// 情報を出す
					menuno = 0;
					// UI変更開始
					mbChange = false;
					// subflg[0] now routes later sync() calls into the item branch of normal(),
					// and subdraw[0] false means draw() will not redraw the list until a later
					// step sets it.
					subflg[0] = true;		// サブが表示したい
					subdraw[0] = false;		// サブがまだ表示されていない
					removeUiAll();
					page = 0;
					drawDougu( true );
					selectid = -1;

					// 中断は非表示
					mpTyudan.hide();
				}
				else if ( mpUi[1].getCtrlView().isSelect() )
				{
					// おろかものチェック
					for ( i = 0 ; i < 10 ; i++ )
					{
						// Looks for a spell among entries 0–9 whose type has bit 1 and whose level
						// is at or below the player's, the same test drawJumonInfo uses to enable
						// an entry.
						if ( (GameData.jumontbl[i].type&1) != 0 
						  && GameData.jumontbl[i].level <= app.mpPlayerData.level ) 
						{
							jumonflg = true;
						}
					}
					if ( !jumonflg )
					{
						// ＵＩを閉じる
						SetGrayAll( true );
						for ( i = 0 ; i < 4 ;i++ )
						{
							mpUi[i].getCtrlView().setTouchAction( false );
						}
						subdraw[0] = false;
						// ないからメッセージ
						app.mpMessage.set3( app.mpData.getMessageJumon( 7 ) );
						// メッセージ
						cmdno = 3; 
						break;
					}

					CheckRemove( mpGoldUi );
					page = 0;

					// じゅもんが選択された
					// 情報を出す
					menuno = 1; 
					// UI変更開始
					mbChange = false;
					subflg[0] = true;		// サブが表示したい
					subdraw[0] = false;		// サブがまだ表示されていない
					selectid = -1;
					drawJumonInfo( true );
					mbFirst = false;

					mpTyudan.hide();
				}
				else if ( mpUi[2].getCtrlView().isSelect() )
				{
					//つよさ小窓//
					menuno = 2;
					// UI変更開始
					mbChange = false;
					subflg[0] = true;		// サブが表示したい
					subdraw[0] = false;		// サブがまだ表示されていない
					drawTuyosa( true );

					// 戻るを使用可能に
					setModoruGray( false );
					
					mpTyudan.hide();
				}
				else if ( mpUi[3].getCtrlView().isSelect() )
				{
					// Sets cmdno 1 so the next sync() runs system() on the drawSakusen buttons;
					// subflg[0] false makes system() start at its top-level choice.
					CheckRemove( mpGoldUi );
					// さくせんが選択された
					cmdno = 1;
					// UI変更開始
					mbChange = false;
					subflg[0] = false;		// サブは表示しない
					subdraw[0] = false;		// サブがまだ表示されていない
					removeUiAll();
					page = 0;
					drawSakusen();
					selectid = -1;

					mpTyudan.hide();
				}
				else if( mpTyudan.isSelect() )
				{
					set( 2 );
					// Hides the panels while tyudan(0) runs its message steps, and deactivates
					// mpTyudan and resets its touch state.
					mpBackUi.hide();
					mpDataUi.hide();
					mpModoruUi.hide();
					mpTyudan.hide();
					mpTyudan.setActive( false );
					mpTyudan.resetTouchState( true );

				}
				break;

			case 1:
				system();
				break;

			case 2:
				// tyudan(0) runs while subflg[0] is set; otherwise the menu ends by clearing flg.
				if ( subflg[ 0 ] )
				{
					tyudan( 0 );
				}
				else
				{
					flg = false;
				}
				break;
			case 3:
				// メッセージウィンドウが閉じた
				if ( !app.mpMessage.flg )
				{
					// Rebuilds the main screen once the message closes; the message text view is
					// hidden and cmdno goes back to 0.
					CloseCommand();
					OpenCommand();
					
					app.mpMessage.mpTextView.hide();
							
					cmdno = 0; 
				}
				break;
			case 4:
				// Map view; its steps live in id[0], and cmdno 4 is left out of ScreenTapAllClose
				// below.
				drawSekaichizu();
				break;
			}

			// 更新
			mbFirst = true;

			// ページの更新
			page = mpBackUi.getPage();	

			// A tap outside every menu panel closes the menu, except in the map view.
			if ( cmdno != 4 ) ScreenTapAllClose();
		}
	}

		public void normal() {
			// With no sub-screen open, only miKeyNum 0 does anything: it closes the whole menu,
			// which is the path AllCloseMenu relies on.
			if(subflg[0] == false) {
				if(miKeyNum==0){
					miKeyNum = -1;
					flg = false;
					CloseCommand();
				}
			} else {
				// item
				if(menuno == 0) {
					// Item screen. While subflg[1] is set, id[0] is the step: 0 waits for use,
					// discard or equip; 4 and 5 show equip messages; 10 follows a use; 20 waits on
					// the discard answer; 800, 900, 910 and 999 finish after the last message
					// closes.
					SelectId();
					if(subflg[1]){
						if(id[0]==0) {
							// CheckUse sets miUseNum to 1, 2 or 5 for the three buttons and 0 when
							// none was selected on this pass.
							CheckUse();
							// miKeyNum 0 cancels the choice and returns to the list, drawing from
							// the top when page is 0.
							if(miKeyNum == 0) {
								subflg[1] = false;
								subdraw[0] = true;
								drawflg = true;
								selectid = -1;
								id[0] = id[1] = 0;
								RemoveUse();
								drawDougu(page==0);
								app.redrawflg =true;
								SetGrayAll(false);
							} else {
								if(miUseNum==1) {
									mpUi[UI_ITEM_INFO].setGray(true);
									mpText[5].setGray(true);
									mpText[6].setGray(true);
									setModoruGray(true);
									mpBackUi.setGray(true);
									setCharaGray(true);
									id[0] = 20;
									// Inventory entries keep the item number in the low 8 bits and
									// the equipped flag in bit 0x100, so the flag is masked off
									// before indexing tables or messages.
									id[1] = app.mpPlayerData.item[selectid]&0xff;
									app.mpMessage.setItemID(id[1]);
									lastuse = id[1];
									// Window.useItem applies the item and writes the message
									// numbers into useno.
									Window.useItem(selectid,app.mpMessage,useno,app);
									RemoveUse();
									// Item 30 bypasses useno: at level 30 or above a fixed message
									// is shown; below it, the number shown is levelup_exp[level]
									// minus exp. With levelup_exp[5] at 180 and exp 150, 30 is
									// shown.
									if(id[1]==30){
										useno[0] = useno[1] = useno[2] = -1;
										app.mpMessage.evtmode = true;
										app.mpMessage.messe = 1;
										if(app.mpPlayerData.level>=30) {
											app.mpMessage.set(0,5,1,false);
										} else {
											int n = (PlayerData.levelup_exp[app.mpPlayerData.level]-app.mpPlayerData.exp);
											app.mpMessage.setNumWord(0,n);
											app.mpMessage.set(0, 5, 0, false);
										}
									}else if(useno[0]>=0){
										app.mpMessage.set3(app.mpData.getMessageItem(useno[0]));
									} 
									// Step 10 waits for that message before rebuilding the data
									// panel.
									id[0] = 10;
								}else if(miUseNum==2){
									RemoveUse();
									mpUi[UI_ITEM_INFO].setGray(true);
									mpText[5].setGray(true);
									mpText[6].setGray(true);
									mpBackUi.setGray(true);
									setCharaGray(true);
									// Discard path; id[1] keeps the item number for the message
									// and for step 20.
									id[1] = app.mpPlayerData.item[selectid]&0xff;
									app.mpMessage.setItemID(id[1]);
									// Discard is refused when type bit 0x100 is set, and for item
									// 22 on map 3, which must be kept there. State 20 then
									// waits for the yes/no answer and 999 only closes the message.
									if( ((GameData.itemtbl[id[1]].type)&0x100)==0  && !( (id[1] == 22) && ( app.mpMap.miCurrentMap == 3 ) ) ) {
										app.mpMessage.set3(app.mpData.getMessageItem(9));
										id[0] = 20;
									} else  {
										app.mpMessage.set3(app.mpData.getMessageItem(10));
										id[0]=999;
									}
								} else if(miUseNum==5) {
									SetGrayAll(true);
	 								setCharaGray(true);
	 								for( int i=0; i<3; i++ )
	 								{
										mpUseUi[i].setGray( true );
										mpUseUi[i].setTouchActionChild( false );
	 								}									
	 								// Equip path. msgno starts at message 2 and is replaced per
	 								// case before the common set3 below; only items 33 and 34 take
	 								// the early return and their own two-message sequence through
	 								// step 4.
	 								int msgno = 2;
	 								id[1] = app.mpPlayerData.item[selectid]&0xff;
	 								lastuse = app.mpPlayerData.item[selectid];
									// Already equipped: type bit 0x20 keeps it equipped and shows
									// message 12; otherwise it is removed, message 3 is shown and
									// lastuse is cleared.
									if((app.mpPlayerData.item[selectid]&0x100)!=0){
										if((GameData.itemtbl[id[1]].type&0x20)!=0){	
											app.mpMessage.setContinuelocal(app.mpData.getMessageItem(12),true);
											msgno = 12;
										}else{
											app.mpMessage.setItemID(id[1]);
											app.mpPlayerData.removeSoubiItem(id[1]);
											msgno = 3;
											lastuse = -1;
										}
									} else {
										// Not equipped: when checkSoubiItem reports the same item
										// number equipped, message 43 is shown; items 33 and 34
										// are equipped, show message 28 now and 27 in step 4.
										if(app.mpPlayerData.checkSoubiItem(id[1])){
											msgno = 43;
											app.mpMessage.setItemID(id[1]);
										}else if(id[1] == 33 || id[1] == 34) {
											app.mpPlayerData.equipSoubiItem(selectid);
											app.mpMessage.setItemID(id[1]);
											useno[0] = 28;
											useno[1] = 27;
											app.mpMessage.set3(app.mpData.getMessageItem(useno[0]));
											id[0]=4;
											return;
										} else {
											app.mpMessage.setItemID(id[1]);
											app.mpPlayerData.equipSoubiItem(selectid);
										}
									}
									app.mpMessage.set3(app.mpData.getMessageItem(msgno));
									id[0]=5;
								}
							}
						} else if(id[0]==4&&!app.mpMessage.flg){
							// Step 4 shows the follow-up message useno[1], moves to step 5 and
							// runs checkNoroiEvent, which may close the menu.
							app.mpMessage.setContinuelocal(app.mpData.getMessageItem(useno[1]),true);
							id[0] = 5;
							checkNoroiEvent();
						} else if(id[0]==5&&!app.mpMessage.flg) {
							// Step 5 returns to the item list once the message closes.
							subflg[1] = false;
							app.mpMessage.mpTextView.hide();
							selectid = -1;
							drawDougu(false);
							id[0] = 0;
						} else if(id[0]==10&&!app.mpMessage.flg){
							// The data panel is released and rebuilt by DrawData so it shows the
							// HP and MP after the use.
							if(mpDataUi!=null){
								SLFunc.ObjRelease(mpDataUi);
								mpDataUi=null;
							}
							DrawData();
							setCharaGray(true);
							if(id[1]==30){
								app.mpMessage.evtmode = true;
								app.mpMessage.messe = 1;
								// Item 30 on map 0 reports offsets from the point (760, 752), in
								// units of 16 when MOVE_TYPE is true and 8 otherwise. At (728,
								// 784) with 16, fx = 32/16 = 2 and fy = -32/16 = -2, so text 7 is
								// chosen for y with the sign dropped, giving 2, and text 10 for x
								// with 2.
								if(app.mpMap.miCurrentMap == 0){
									// distance and direction from the reference point on the field map
									int fx = 0;
									int fy = 0;
									if(APP.v().MOVE_TYPE == true){
										fx = 760-app.mpChara.miMapPosX;
										fx = fx/+16;
										fy = 752-app.mpChara.miMapPosY;
										fy = fy/+16;
									} else {	
										fx = 760-app.mpChara.miMapPosX;
										fx = fx/+8;
										fy = 752-app.mpChara.miMapPosY;
										fy = fy/+8;
									}
									if(fy<=0){
										app.mpMessage.setWord(0,APP.gamedata().getText(7));
										fy = -fy;
									}else{
										app.mpMessage.setWord(0,APP.gamedata().getText(8));
									}
									app.mpMessage.setNumWord(0,fy);
									if(fx<=0){
										app.mpMessage.setWord(1,APP.gamedata().getText(9));
										fx = -fx;
									}else{
										app.mpMessage.setWord(1,APP.gamedata().getText(10));
									}
									app.mpMessage.setNumWord(1,fx);
									app.mpMessage.setContinuelocal(5);
								} else{
									app.mpMessage.setContinuelocal(6);
								}
							} else if(useno[1]>=0){
								app.mpMessage.rollpage = true;
								app.mpMessage.setContinuelocal(app.mpData.getMessageItem(useno[1]),true);
							}
							// Items 18 and 36 to 40 end in step 800, which rebuilds the item
							// table; any other item ends in step 900.
							if ( ( id[1] == 18 )
							  || ( id[1] == 36 )
							  || ( id[1] == 37 )
							  || ( id[1] == 38 )
							  || ( id[1] == 39 )
							  || ( id[1] == 40 ) )
							{
								id[0] = 800;
							}
							else
							{
								id[0] = 900;
							}
						} else if(id[0]==20 && !app.mpMessage.flg){
							// val[0] 0 is the accepted answer here. An entry that is equipped and
							// has type bit 0x20 is kept with message 12; anything else is deleted
							// with delItem and message 11, and both finish in step 999. Any other
							// answer goes back to step 0 and redraws the list.
							if( app.mpMessage.val[0]==0 )
							{
								mpModoruUi.setGray(true);
								mpModoruUi.setTouchAction(false);
								app.mpMessage.rollpage = true;
								if( ( ( app.mpPlayerData.item[selectid] & 0x100 ) != 0 )
									&& ( ( GameData.itemtbl[id[1]].type & 0x20 ) != 0 ) )
								{
									app.mpMessage.setContinuelocal(app.mpData.getMessageItem(12),true);
									id[0] = 999;
								}
								else
								{
									app.mpMessage.setContinuelocal(app.mpData.getMessageItem(11),true);
									app.mpPlayerData.delItem( selectid, false );
									id[0] = 999;
								}
							}else{
								id[0] = 0;
							}
							if( id[0]!=999)
							{
								drawflg = true;
								subdraw[0] = true;
								subflg[1] = false;
								drawDougu(page==0);
								selectid = -1;
								app.redrawflg = true;
								app.mpMessage.mpTextView.hide();
								app.mpMessage.setTextVisible(true);
								app.mpMessage.removeYesNo();
								SetGrayAll(true);
							}
						} else if(id[0] == 800 && !app.mpMessage.flg ){
							// Step 800 packs the nonzero inventory entries into tbl from index 0;
							// tbl[0] staying -1 means the bag is empty, and drawDougunai shows the
							// empty message.
							subflg[1] = false;
							subdraw[0] = true;
							drawflg = true;
							app.redrawflg =true;
							int i=0;
							int n = 0 ;
							for(i = 0;i<10;i++){
								tbl[i] = -1;
								if(app.mpPlayerData.item[i]>0) {
									tbl[n] = app.mpPlayerData.item[i];
									n++;		
								}
							}
							if(tbl[0]==-1) {
								subflg[1] = false;
								drawDougunai();
								app.redrawflg =true;
							}else {
								int first = tbl[0];
							}
							subflg[1] = false;
							drawDougu(page==0);
							selectid = -1;
							app.mpMessage.mpTextView.hide();
							checkNoroiEvent();
						} else if(id[0]==900&&!app.mpMessage.flg){
							// Step 900 picks what follows the use from useno[2]: for item 22 a
							// value of 0 or more starts the door countdown of step 910; for other
							// items 21 starts a map change and 32 an event, both closing the menu.
							app.redrawflg =true;
							if(id[1]==22){
								if(useno[2]>=0){
									id[0] = 910;
									id[1] = 5;
									flg = true;
								}
							} else {
								if(useno[2]==21){
									app.mpMap.changeDemoStart(-1,(int)(app.mpChara.mfPosNumX),(int)(app.mpChara.mfPosNumY));
									removeUiAll();
									if(mpUi[UI_ITEM_INFO]!=null){
										SLFunc.ObjRelease(mpUi[UI_ITEM_INFO]);
										mpUi[UI_ITEM_INFO] = null;
									}
									CloseCommand();
									flg = false;
									return;
								}else if(useno[2]==32){
									app.event.set(app.gamedata.event_map,0,1,0);
									flg = false;
									removeUiAll();
	 								CloseCommand();
									return;
								}
							}
							
							// Item 27 with no follow-up message sets an encounter and closes the
							// menu.
							if(id[1]==27&&useno[1]==-1){
 								APP.S_setEncount();
								flg = false;
								removeUiAll();
								CloseCommand();
							}else if(id[0]!=910){
								subflg[1] = false;
								drawDougu(page==0);
								selectid = -1;
								app.mpMessage.mpTextView.hide();
							}
							checkNoroiEvent();
						}else if(id[0]==910&&!app.mpMessage.flg){
							// Step 910 counts id[1] down from 5 on passes where the message is
							// closed and opens door useno[2] of the current map once it reads 0,
							// so the door fires on the sixth such pass.
							if(id[1]<=0){
								app.gamedata.eventSetDoor( app.gamedata.map[ app.mpMap.no ].door[ useno[2] ] );
								subflg[0] = false;
								subflg[1] = false;
								selectid = -1;
								app.mpMessage.mpTextView.hide();
								CloseCommand();
								flg =false;
							}else{
								id[1]--;
							}
						}else if(id[0]==999&&!app.mpMessage.flg){
							// Step 999 returns to the list after the last message.
							subflg[1] = false;
							drawDougu(page==0);
							selectid = -1;
							app.mpMessage.mpTextView.hide();
							checkNoroiEvent();
						}
					} else {
						// No choice open yet: miKeyNum 0 returns to the main menu, the page
						// control toggles between pages 0 and 1, and a confirmed entry opens the
						// use/discard/equip buttons.
						if(miKeyNum==0) {
							BackMainMenu();
							app.redrawflg = true;
						} else {
							if( mpPageUi.isSelect() )
							{
								page = (page==0)?1:0;
								removeUiAll();
								drawDougu( true );
							}else
								drawDouguInfo(!subflg[1]);
							updateScroll();
							// Opening the choice greys the list but keeps the info panel, the data
							// panel, the back button and mpBackUi active, and paging drops to one
							// page while the buttons show.
							if(selectid!=-1&&subflg[0]){
								id[0] = 0;
								id[1] = app.mpPlayerData.item[selectid];
								subflg[1] = true;
								DrawUseorDiscard();
								SetGrayAll(true);
								mpUi[UI_ITEM_INFO].setGray(false);
								setCharaGray(false);
								setModoruGray(false);
								mpBackUi.setGray(false);
								mpBackUi.setPageMax( 1, 0.0f );
								mpBackUi.deleteLRButton();
								APP.mpData().getTableStringEx(7,id[1]&0xff);
								mpText[5].visible();
								mpText[6].visible();
								mpText[5].setGray(false);
								mpText[6].setGray(false);								
							}
						}
					}
				}
				else if(menuno == 1) {
					// Spell screen. id[0] steps: 0 waits for the message opened by the choice, 10
					// waits for app.flashcnt to reach 0, 100 casts, 800 and 999 finish.
					SelectId();
					if(subflg[1]){
						if(id[0] == 0 && !app.mpMessage.flg) {
							// id[2] is 10 after a normal choice, so the flash step 10 runs; 0 goes
							// straight to casting.
							if(id[2] == 0) {
								id[0] = 100;
							} else {
								app.flashcnt = 8;
								app.mpMessage.drawflg = true;
								drawflg = true;
								subdraw[0] = true;
								id[0] = 10;
							}
						} else if(id[0] == 10 ) {
							app.mpMessage.drawflg = true;
							drawflg = true;
							subdraw[0] = true;
							// flashcnt was set to 8 on entering this step, which sets drawflg and
							// subdraw[0] on each pass until it reads 0.
							if( app.flashcnt == 0 ) {
								app.mpMessage.setContinuelocal("<37<1A<0C\n");
								id[0] = 100;
							}
						} else if(id[0]==100 &&!app.mpMessage.flg) {
							// useJumon returns a message number or -1 and sets use; the data panel
							// is rebuilt afterwards because useJumon changes HP and MP.
							int no = useJumon(id[1]);
							if(mpDataUi!=null){
								SLFunc.ObjRelease(mpDataUi);
								mpDataUi=null;
							}
							DrawData();
							setCharaGray(true);
							if(no>=0){
								app.mpMessage.rollpage = true;
								app.mpMessage.setContinuelocal(app.mpData.getMessageJumon(no),true);
							}
							// Spells 0 and 8 finish in step 800, which redraws the list; others
							// finish in 999, which acts on use.
							if(id[1] == 0 || id[1] == 8 ){
								id[0] = 800;
							} else {
								id[0] = 999;
							}
						} else if( id[0]==800 && !app.mpMessage.flg ){
							subflg[1] = false;
							subdraw[0] = true;
							drawflg = true;
							app.redrawflg = true;
							removeUiAll();
							SetGrayAll(false);
							drawJumonInfo(false);
							UpDateJumonText();
							app.mpMessage.mpTextView.hide();
							app.mpMessage.clearText();
						} else if(id[0]==999 &&!app.mpMessage.flg){
 							// use values come from useJumon: 6 and 5 start map changes with -1 and
 							// 999 as the first argument, 7 and 3 just close the menu, and any
 							// other value, including -1, returns to the spell list.
 							if(this.use==6){
								app.mpMap.changeDemoStart(-1,app.mpChara.x,app.mpChara.y);
								app.mpMessage.drawflg = false;
								flg = false;
								removeUiAll();
								CloseCommand();
							} else if(this.use==5){
								app.mpMap.changeDemoStart(999,app.mpChara.x,app.mpChara.y);
								app.mpMessage.drawflg = false;
								flg = false;
								removeUiAll();
								CloseCommand();
							} else if(this.use==7 || this.use==3){
								app.mpMessage.drawflg = false;
								flg = false;
								removeUiAll();
								CloseCommand();
							}else{
								subflg[1] = false;
								subdraw[0] = true;
								drawflg = true;
								app.redrawflg = true;
								SetGrayAll(false);
								drawJumonInfo(false);
								UpDateJumonText();
								app.mpMessage.mpTextView.hide();
								app.mpMessage.clearText();
							}
						}
					} else {
						if( miKeyNum == 0 ) {
							BackMainMenu();
							app.redrawflg = true;
						} else {
							// -1 and -12 are both treated as no choice here.
							if( selectid != -1 && selectid != -12 ) {
		 						subdraw[0] = true;
								subflg[1] = true;
								id[0] = 0;
								id[1] = selectid;
								lastuse = selectid;
								selectid = -1;
								String mes;
								// With too little MP, message 8 is shown, use is set to -1 and the
								// flow jumps to step 999, which then returns to the list;
								// otherwise the spell name is set into the message and message 10
								// is shown.
								if(app.mpPlayerData.mp<GameData.jumontbl[id[1]].syouhimp) {
	 								mes = app.mpData.getMessageJumon(8);
	 								app.mpMessage.set3(mes);
	 								SetGrayAll(true);
	 								use = -1;
	 								id[0] = 999;
								}else {
	 								APP.v().NOUNTYPE = 0;
	 								mes = app.mpData.getTableStringEx(10,id[1]);
	 								app.mpMessage.setValueName(mes);
	 								id[2] = 10;
	 								mes = app.mpData.getMessageJumon(id[2]);
									app.mpMessage.set3(mes);
	 								SetGrayAll(true);
	 							}
	 						} else if( mpPageUi.isSelect() ) {
								page = (page==0)?1:0;
		 						drawJumonInfo(false);
	 						}
	 					}
					}
				} else if (menuno == 2) {
					// Status pages: the L and R controls step the page by one, and the page text
					// is refreshed on each pass.
					if( mpBackUi.isSelectL() )
					{
						mpBackUi.setPage( mpBackUi.getPage() - 1);
						app.sound.setSe(32,5);
					}
					else if( mpBackUi.isSelectR() )
					{
						mpBackUi.setPage( mpBackUi.getPage() + 1);
						app.sound.setSe(32,5);
					}
					mpBackUi.updatePageText();
					if(subflg[1]==false){
						if( miKeyNum == 0 ) {
							removeTextAll();
							removeUiAll();
	 						BackMainMenu();
							app.redrawflg = true;
						}
		 			}
			 	}
				else if( menuno==3 )
				{
					// Equipment walk as reached from cmdno 0: back steps miSoubiMode down one
					// screen (mode 0 returns to the main screen), and a choice equips and moves on
					// to the next screen.
					SelectId();
					if( miSoubiMode==0 )
						updateScroll( 1 );
					if( mpModoruUi.isSelect()==true || app.mpTouchPanel.pushBackKey()==true )
					{
						subLabelText();
						CheckRemove( mpPageUi );
						// Backing out redraws the previous screen: mode 1 returns to DrawBuki with
						// mode 0, mode 2 to DrawBougu, mode 3 to DrawTate.
						switch( miSoubiMode )
						{
						case 0:
							CloseCommand();
							OpenCommand();
							break;
						case (1):
							miSoubiMode = 0;
							DrawBuki();
							break;
						case (2):
							miSoubiMode = 1;
							DrawBougu();
							break;
						case (3):
							miSoubiMode = 2;
							DrawTate();
							break;
						}
	 				}
					else if( this.mpBackUi.isSelectR() || this.mpBackUi.isSelectL() )
					{
						// Page arrows redraw the current screen; in mode 3 mbSort is cleared first
						// so DrawEquimp keeps the snapshot order.
						switch( miSoubiMode )
						{
						case 0:
							DrawBuki();
							break;
						case (1):
							DrawBougu();
							break;
						case (2):
							DrawTate();
							break;
						case (3):
							mbSort = false;
							DrawEquimp();
							break;
						}
					}
					else if ( selectid != -1 )
					{
						// Slot 12 is the extra entry DrawBuki, DrawBougu and DrawTate add after
						// the list; choosing it removes the current item of that kind instead of
						// equipping one.
						if( selectid != 12 )
						{
							CheckRemove( mpPageUi );
							page=0;
							switch( miSoubiMode )
							{
							case 0:
								app.mpPlayerData.equipSoubiItem( this.selectid );
								DrawBougu();
								miSoubiMode = 1;
								break;
							case (1):
								app.mpPlayerData.equipSoubiItem( this.selectid );
								DrawTate();
								miSoubiMode = 2;
								break;
							case (2):
								app.mpPlayerData.equipSoubiItem( this.selectid );
								mbSort = true;
								lastuse=-1;
								DrawEquimp();
								miSoubiMode = 3;
								break;
							case (3):
								int no = app.mpPlayerData.item[selectid];
								// With mbSort set the live inventory decides, otherwise temptbl:
								// an equipped entry is removed unless it is item 33 or 34, which
								// shows message 12, and an unequipped entry is equipped; temptbl
								// records the new bit either way.
								if( mbSort == true )
								{
									if((app.mpPlayerData.item[selectid]&0x100)!=0){
										no &= 0xff;
										if( no == 33 || no == 34 )
										{
											app.mpMessage.set3(app.mpData.getMessageItem(12));
										}
										else
										{
											app.mpPlayerData.removeSoubiItem( no );
											temptbl[selectid] = no;
										}
									} else { 
										app.mpPlayerData.equipSoubiItem( selectid );
										temptbl[selectid]|=0x100;
									}
									mbSort = false;
								}
								else
								{
									no = temptbl[selectid];
									if((temptbl[selectid]&0x100)!=0){
										no &= 0xff;
										if( no == 33 || no == 34 )
										{
											app.mpMessage.set3(app.mpData.getMessageItem(12));
										}
										else
										{
											app.mpPlayerData.removeSoubiItem( no );
											temptbl[selectid] = no;
										}
									} else { 
										app.mpPlayerData.equipSoubiItem( selectid );
										temptbl[selectid]|=0x100;
									}
								}
								lastuse = no;
								DrawEquimp();
								break;
							}
						}
						else
						{
							CheckRemove( mpPageUi );
 							page=0;
							switch( miSoubiMode )
							{
							case 0:
								app.mpPlayerData.removeSoubiItem( this.app.mpPlayerData.getSoubiItem(0) );
								DrawBougu();
								miSoubiMode = 1;
								break;
							case (1):
								app.mpPlayerData.removeSoubiItem( this.app.mpPlayerData.getSoubiItem(1) );
								DrawTate();
								miSoubiMode = 2;
								break;
							case (2):
								app.mpPlayerData.removeSoubiItem( this.app.mpPlayerData.getSoubiItem(2) );
								DrawEquimp();
								miSoubiMode = 3;
								break;
							case (3):
								CloseCommand();
								OpenCommand();
								miSoubiMode =0 ;
								break;
							}
						}
 						selectid = -1;
					}
					// Further handling while no second level is open, using id[0] as the equipment
					// mode and slot 12 as the remove or finish entry; items 33 and 34 get bit
					// 0x100, set noroi and switch the BGM with setBgm(8) when equipped.
					if( subflg[1]==false ) {
						int no = this.tbl[0];
						if(id[1] == 0) {
	 						if( selectid != -1 ) {
								id[0] =  miSoubiMode;
								if(id[0] < 3) {
									if( selectid == 12 )
									{
										app.mpPlayerData.resetSoubiItem( id[0] );
									}
									else
									{
										app.mpPlayerData.equipSoubiItem( selectid );
									}
									id[0]++;
								} else {
									if( selectid == 12 )
									{
										app.mpPlayerData.sortItem();								
										app.mpPlayerData.calcStatus();
										BackMainMenu();
									}
									else
									{
										int type;
										int data;
										type = app.mpPlayerData.item[selectid];
										if(type!=-1){
											data = (app.mpPlayerData.item[selectid])&0xff;
 											app.mpMessage.setItemID(app.mpPlayerData.item[selectid]&0xff);
											no = data;
											if(no == 33 || no == 34 ) {
												if((app.mpPlayerData.item[selectid]&0x100)!=0){
													app.mpMessage.set3(app.mpData.getMessageItem(12));
													subflg[1]=true;
												}else if(app.mpPlayerData.checkSoubiItem(data)){
													app.mpMessage.set3(app.mpData.getMessageItem(43));
													subflg[1]=true;
												}else{
													app.mpPlayerData.item[selectid]|=0x100;
													app.mpPlayerData.noroi = true;
													app.sound.setBgm(8);
													id[1] = 10;
													id[2] = 6;
												}
											}else{
												if((app.mpPlayerData.item[selectid]&0x100)!=0){	
													app.mpPlayerData.item[selectid] &= 0xff;
													app.mpPlayerData.calcStatus();
												}else{
													if(app.mpPlayerData.checkSoubiItem(data)){
														app.mpMessage.set3(app.mpData.getMessageItem(43));
														subflg[1]=true;
													}else{
														app.mpPlayerData.item[selectid]|=0x100;
 														app.mpPlayerData.calcStatus();
													}
												}
											}
										}
									}
								}
								subdraw[0] = true;
								getSoubiTbl(id[0]);
	 						}
						}
	 					app.redrawflg = true;
					}
				}
		}
	}

	// Spell use, the menu state machine, and the settings screens.
	public void system()
	{
		// Top level: a confirmed drawSakusen button sets menuno to its slot number, so the buttons
		// in slots 0 to 3 and the extra one in slot 6 each open their own screen.
		if(!subflg[0]){
			SelectId();
			if(activeid != -1){
				// A highlighted entry is treated as chosen, so highlighting an entry opens it.
				selectid = activeid;
				activeid = -1;				
			}
			
			// Back returns to the main screen; flg is cleared first, and OpenCommand sets it again
			// through set(0).
			if(mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()){
				flg = false;
				CloseCommand();
				OpenCommand();
			}				
			else if(selectid != -1) {	//項目選択
				drawflg = true;
				subflg[0] = true;//menuno決定
				subdraw[0] = true;	//変更したら描画する

				// drawSakusen fills slots 0–3 after removeUiAll, so menuno 0 opens drawSoubi, 1
				// drawSetting, 2 drawKokoroe and 3 hides the panels for tyudan(1); slot 6 leads to
				// backTitle.
				menuno = selectid;
				selectid = -1;
				id[0] = 0;
				if(menuno == 0) {//そうび
					removeUiAll();
					drawSoubi();
					id[3] = 0;
				}else if(menuno == 1) {//設定
					id[0] = 0;	//ステップ番号
					id[1] = 0;	//設定選択
					drawSetting();
				}else if(menuno == 2) {//こころえ
					drawKokoroe(false);
				}else if(menuno == 3) {//中断
					// For tyudan and backTitle the panels are hidden, and their steps run from the
					// subflg[0] branch below on later passes, starting from the id[0] of 0 set
					// above.
					mpBackUi.hide();
					mpModoruUi.hide();
					mpDataUi.hide();
					mpUi[6].hide();
					
				}else if(menuno == 6) {//タイトルヘ
					mpBackUi.hide();
					mpModoruUi.hide();
					mpDataUi.hide();
					mpUi[6].hide();
				}
				updateConnectView();
			}
		}else {
			if(menuno == 4) {//中断
				tyudan(0);
			}
			else if(menuno == 1){	//設定
				settingMenu();
			}
			else if(menuno == 2)// こころえ
			{				
				SelectId();
				if(activeid != -1){
					selectid = activeid;
					activeid = -1;				
				}
				
				// drawKokoroe screen: id[0] is 0 while the list shows and 10 while the chosen
				// entry's message shows; back from the list returns to drawSakusen.
				if(id[0] == 0)
				{
					if(mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey())
					{
						subflg[0] = false;
						removeUiAll();
						removeTextAll();
						selectid = -1;
						activeid = -1;
						drawSakusen();
					}
					else if(selectid != -1) {	//項目選択
						subdraw[0] = true;
						subflg[1] = true;//menuno決定
						
						// The message comes from getMessageData(2, 2, n) with n the chosen slot,
						// so the four buttons drawKokoroe creates map to entries 0 to 3.
						app.mpMessage.set3(app.gamedata.getMessageData(2, 2, selectid));//選んだ項目の説明
						removeUiAll();
						mpBackUi.hide();
						mpDataUi.hide();
						selectid = -1;
						activeid = -1;
						id[0] = 10;
					}						
				}
				else if(id[0] == 10)
				{
					// コメントをタッチで進める
					if(app.mpMessage.flg == false)
					{
						app.redrawflg = true;
						drawKokoroe(false);
						mpBackUi.visible();
						mpDataUi.visible();
						app.mpMessage.mpTextView.hide();
						id[0] = 0;
						selectid = -1;
						activeid = -1;
					}
					else
					{
						if(mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey())
						{
							// Back while the message shows resets the message and forces its flag
							// off, so the list returns at once.
							app.mpMessage.init();
							app.mpMessage.flg = false;
							app.mpMessage.mpTextView.hide();
							drawKokoroe(false);
							mpBackUi.visible();
							mpDataUi.visible();
							id[0] = 0;
							selectid = -1;
							activeid = -1;
						} 
					}
				}
			} //こころえ
			else if(menuno == 0)// そうび
			{
				soubiMenu();
			}else if(menuno == 3) {//中断
				tyudan(1);
			}
			else if(menuno == 6) {//タイトルヘ
				backTitle();
			}
		}
	}
	public void settingMenu() {
		// id[0] 0 waits for a choice among the drawSetting buttons; the choice goes to id[1] and
		// id[0] becomes 10, where id[1] 0 runs the drawSettingUi screen, 1 drawSpeed, 2 drawNeiro
		// and 3 drawLangauge.
		if(id[0] == 0){
			SelectId();
			if(activeid != -1){
				selectid = activeid;
				activeid = -1;				
			}
			
			//もどる
			if(mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()){
				subflg[0] = false;
				drawSakusen();
			}
			if(selectid != -1){	//項目選択
				id[1] = selectid;		
				selectid = -1;
				switch(id[1]){
					case 0: drawSettingUi();break;
					case 1: drawSpeed(); break;
					case 2: drawNeiro(); break;
					case 3: drawLangauge();break;
				}
				id[0] = 10;
			}
		}
		else if(id[0] == 10){
			// drawSettingUi screen: slots 0–3 pick app.mpData.key_pos, slots 4–6 pick key_scale,
			// and slot 20 holds the preview mpKeyUi and the two icons in mpSettingUi.
			if(id[1] == 0){	//UI
				if(mpKetteiUi.getCtrlView().isTouchTrig()) 
					app.sound.setSe(32, 5);
				//cancel
				if(mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey())
				{
					// Back releases the preview parts and mpKetteiUi before drawSetting rebuilds
					// the list; drawSettingUi creates them anew on each entry.
					if(mpKeyUi != null){
						SLFunc.ObjRelease(mpKeyUi);
						mpKeyUi = null;
					}
						
					if(mpSettingUi[0] != null){
						SLFunc.ObjRelease(mpSettingUi[0]);
						mpSettingUi[0] = null;
					}
					if(mpSettingUi[1] != null){
						SLFunc.ObjRelease(mpSettingUi[1]);
						mpSettingUi[1] = null;
					}					

					removeUiAll();
					removeTextAll();					
					drawSetting();
					updateConnectView();
					if(mpKetteiUi != null){
						SLFunc.ObjRelease(mpKetteiUi);
						mpKetteiUi = null;
					}			
					id[0] = 0;
					id[1] = 0;
				}
				//ENTER
				else if(mpKetteiUi.getCtrlView().isSelect()){
					// mpKetteiUi closes the whole menu; the values were already written when their
					// buttons were pressed.
					removeUiAll();
					removeTextAll();
					if(mpKetteiUi != null){
						SLFunc.ObjRelease(mpKetteiUi);
						mpKetteiUi = null;
					}
					CloseCommand();
					flg = false;
				}
				else{
					for(int i=0; i<4; i++){
						if(mpUi[i].getCtrlView().isTouchTrig())
							app.sound.setSe(32, 5);
						//location
						if(mpUi[i].getCtrlView().isSelect()){
							float pos = 0.0f;
							// Writes the position at once, moves the UI view, the change button
							// and the preview to match, and calls app.updateUiParam(1).
							app.mpData.key_pos = i;
							float buf = app.mpCKeyView.getScale().x;
							app.mpUIView.setPos(APP.v().COM_UI_POS[i].x, APP.v().COM_UI_POS[i].y);
							
							float y = 54.0f;
							float x = (app.mpUIView.getSize().x - app.mpUiChange.getCtrlView().getSize().x)/2;
							app.mpUiChange.setPos(app.mpUIView.getPos().x + x, app.mpUIView.getPos().y + app.mpUIView.getSize().y + y);
							
							app.updateUiParam(1/*UI*/);
							
							// At scale 2 the even positions snap to the frame edge: position 0
							// puts the key's centre KEY_X plus half its width from the left, other
							// even positions the same distance from the right edge of slot 20;
							// every other case uses STG_POS.
							if(i%2 == 0){
								if(app.mpData.key_scale == 2){
									if(i == 0){	//左
										pos = APP.v().KEY_X + 0f + mpKeyUi.getRealSize().x/2;
									}
									else{			//右
										pos = (mpUi[20].getCtrlView().getSize().x - APP.v().KEY_X) - mpKeyUi.getRealSize().x/2;
									}
								}
								else pos = APP.v().STG_POS[i].x;
							}
							else	pos = APP.v().STG_POS[i].x;
							
							// The preview is set to scale 1 and recalculated before it is moved,
							// then its previous scale is put back.
							buf = mpKeyUi.getScale().x;
							mpKeyUi.setScale(1,1);
							mpKeyUi.calc();
							mpKeyUi.setPos(pos, (APP.v().STG_BACK_H - APP.v().STG_POS[i].y + APP.v().DISP_Y));
							mpKeyUi.setScale(buf);
							
							// The two icons follow STG_POS2 measured from the right edge; 32.4 is
							// the icon size also used in drawSettingUi.
							mpSettingUi[0].setPos(APP.v().BACK_W - APP.v().STG_POS2[i].x, (APP.v().STG_BACK_H - APP.v().STG_POS2[i].y + APP.v().DISP_Y)-32.4f);
							mpSettingUi[1].setPos(APP.v().BACK_W - APP.v().STG_POS2[i].x + 6f, (APP.v().STG_BACK_H - APP.v().STG_POS2[i].y + 50f + APP.v().DISP_Y));
							mpUi[i].setTouchActive();
							//他のキーを無効に
							for(int k=0; k<4; k++){
								// Resets the other three position buttons so only one stays
								// active.
								if(i != k)	mpUi[k].resetTouchStateAll(0);
							}
							break;
						}
					}
					for(int i=4; i<7; i++){
						if(mpUi[i].getCtrlView().isTouchTrig())
								app.sound.setSe(32, 5);
						//サイズ
						if(mpUi[i].getCtrlView().isSelect()){
							// key_scale is 0 to 2 for slots 4 to 6; the preview scale is KEY_SIZE
							// times 0.6, the factor drawSettingUi uses, and the position is
							// recomputed with the same edge rule as above.
							app.mpData.key_scale = i-4;
							app.updateUiParam(0/*key*/);
							
							float scale = 0.0f;
							scale = APP.v().KEY_SIZE[i-4];
							
							mpKeyUi.setScale(APP.v().KEY_SIZE[i-4] * 0.6f);
								
							float x = 0f;
							int pos = app.mpData.key_pos;
							if(pos%2 == 0){
								if(app.mpData.key_scale == 2){
									if(pos == 0){	//左
										x = APP.v().KEY_X + 0f + mpKeyUi.getRealSize().x/2;
									}
									else{							//右
										x = (mpUi[20].getCtrlView().getSize().x - APP.v().KEY_X) - mpKeyUi.getRealSize().x/2;
									}
								}
								else	x = APP.v().STG_POS[pos].x;
							}
							else	x = APP.v().STG_POS[pos].x;
							mpKeyUi.setPos(x, (APP.v().STG_BACK_H - APP.v().STG_POS[app.mpData.key_pos].y + APP.v().DISP_Y));
							mpUi[i].setTouchActive();
							//他をFALSEに
							for(int k=4;k<7; k++){
								if(i != k)	mpUi[k].resetTouchStateAll(0);
							}
							break;
						}						
					}
				}
			}
			else if(id[1] == 1){
				// Speed screen from drawSpeed: eight buttons, the chosen index written to
				// app.gamedata.disp_speed and the others reset.
				if(mpKetteiUi.getCtrlView().isTouchTrig()) 
					app.sound.setSe(32, 5);

				//cancel
				if(mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()){
					id[0] = 0;
					id[1] = 0;
					if(mpKetteiUi != null){
						SLFunc.ObjRelease(mpKetteiUi);
						mpKetteiUi = null;
					}
					removeUiAll();
					removeTextAll();
					drawSetting();
					app.redrawflg = true;
				}
				//ENTER
				else if(mpKetteiUi.getCtrlView().isSelect()){
					removeUiAll();
					removeTextAll();
					CloseCommand();
					if(mpKetteiUi != null){
						SLFunc.ObjRelease(mpKetteiUi);
						mpKetteiUi = null;
					}
					flg = false;
				}
				else{
					for(int i=0; i<8; i++){
						if(mpUi[i].getCtrlView().isTouchTrig())
							app.sound.setSe(32, 5);
						//速度
						if(mpUi[i].getCtrlView().isSelect()){
							app.gamedata.disp_speed = i;
							for(int k=0; k<8; k++){
								if(i != k)	mpUi[k].resetTouchStateAll(0);
							}
							break;
						}
					}
					app.redrawflg = true;
				}
			}
			else if(id[1] == 2){	//音楽
				if(mpKetteiUi.getCtrlView().isTouchTrig()) 
					app.sound.setSe(32, 5);

				//cancel
				if(mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()){
					id[0] = 0;
					id[1] = 0;
					drawflg = true;
					if(mpKetteiUi != null){
						SLFunc.ObjRelease(mpKetteiUi);
						mpKetteiUi = null;
					}
					app.redrawflg = true;
					removeUiAll();
					removeTextAll();
					drawSetting();
				}
				//ENTER
				else if(mpKetteiUi.getCtrlView().isSelect()){
					removeUiAll();
					removeTextAll();
					CloseCommand();
					if(mpKetteiUi != null){
						SLFunc.ObjRelease(mpKetteiUi);
						mpKetteiUi = null;
					}
					flg = false;
				}
				else{
					for(int i=0; i<5; i++){
						if(mpUi[i].getCtrlView().isTouchTrig())
							app.sound.setSe(32, 5);
						//BGM音量
						if(mpUi[i].getCtrlView().isSelect()){
							// Volumes move in steps of 25: button 0 gives 0 and button 4 gives
							// 100; drawNeiro maps back with volume / 25 to pick the active button.
							app.sound.setBgmVolume(i*25);
							//他をFALSEに
							for(int k=0; k<5; k++){
								if(i != k)	mpUi[k].resetTouchStateAll(0);
							}
							break;
						}
					}
					for(int i=5; i<10; i++){
						if(mpUi[i].getCtrlView().isTouchTrig())
							app.sound.setSe(32, 5);
						//SE音量
						if(mpUi[i].getCtrlView().isSelect()){
							// The SE row is slots 5–9, so the index is shifted down by 5 before
							// scaling.
							app.sound.setSeVolume((i-5)*25);
							//他をFALSEに
							for(int k=5;k<10; k++){
								if(i != k)	mpUi[k].resetTouchStateAll(0);
							}
							break;
						}						
					}
				}
			}
			else if(id[1] == 3){
				// Language screen: the chosen slot is written to LANGAUGE, message data are
				// reloaded with setMessageLocalData, the default font is set, and UISetting
				// relabels the controls InitUi created once.
				SelectId();
				if(activeid != -1){
					selectid = activeid;
					activeid = -1;				
				}
				//もどる
				if(mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()){
					id[0] = 0;	//ステップ番号
					id[1] = 0;	//設定選択
					drawflg = true;
					app.redrawflg = true;
					removeUiAll();
					removeTextAll();
					drawSetting();
				}
				if(selectid != -1){	//項目選択
					id[1] = selectid;		
					selectid = -1;

					switch(id[1]){
					case 0: APP.v().LANGAUGE = 0; break;
					case 1: APP.v().LANGAUGE = 1; break;
					case 2: APP.v().LANGAUGE = 2; break;
					case 3: APP.v().LANGAUGE = 3; break;
					case 4: APP.v().LANGAUGE = 4; break;
					}
					
					APP.gamedata().setMessageLocalData();
					switch(APP.v().LANGAUGE)
					{
						case 0:
						case 2:
						case 3:
						case 4:
						{
							APP.DefaultFont().setFontName("HiraKakuProN-W6");
							APP.DefaultFont().setSize(14f);
						}break;
						case 1:
						{
							APP.DefaultFont().setFontName("HiraKakuProN-W6");
							APP.DefaultFont().setSize(14f);	
						}break;
					}
					APP.mpCommand().UISetting();//文字を選んだ言語に
					id[0] = 0;
					id[1] = 0;
					drawflg = true;
					app.redrawflg = true;
					removeUiAll();
					removeTextAll();
					drawSetting();
				}
			}
		}
	}
	public int useJumon(int no)
	{
		// Casts spell no and returns the message number to show, or -1; use records the follow-up
		// action for step 999 of the spell flow (5, 6, 7, 3 or -1). MP is subtracted in every
		// case, including when res is 1.
		use = -1;
		int res = -1;

		// Spells 0 and 8 heal by SLFunc.GetRand(25, 30) and GetRand(85, 100); the new HP becomes
		// the message number, and message 11 replaces 2 when HP ends at maxhp.
		if(no == 0)
		{
			app.mpPlayerData.addHp(SLFunc.GetRand(25, 30));
			res = 2;
			app.mpMessage.setNumWord(0, app.mpPlayerData.hp);
			if(app.mpPlayerData.hp == app.mpPlayerData.maxhp) res = 11;
		}
		else if(no == 8)
		{
			app.mpPlayerData.addHp(SLFunc.GetRand(85, 100));
			res = 2;
			app.mpMessage.setNumWord(0, app.mpPlayerData.hp);
			if(app.mpPlayerData.hp == app.mpPlayerData.maxhp) res = 11;
		}
		else if(no == 5)
		{
			// Spell 5 needs bit 0x08 in the current map's type and spell 3 bit 0x01; otherwise res
			// 1 is returned and use stays -1.
			if((GameData.maptbl[app.mpMap.miCurrentMap].type & 0x08) != 0)
			{
				use =  5;
			}
			else
				res = 1;
		}
		else if(no == 6)
		{
			use = 6;
		}
		else if(no == 7)//トヘロス
		{
			// Spell 7 works only on map 0 and sets toheros_cnt to 128; spell 3 sets lemira_cnt to
			// 256*3 = 768.
			if(app.mpMap.miCurrentMap == 0)
			{
				app.mpPlayerData.toheros_cnt = 128;
				res = 3;
				use = no;
			}
			else
				res = 1;
		}
		else if(no == 3)//レミーラ
		{
			if((GameData.maptbl[app.mpMap.miCurrentMap].type & 0x01) != 0)
			{
				use =  3;
				app.mpPlayerData.lemira_cnt = 256*3;
			}
			else
				res = 1;
		
		}

		app.mpPlayerData.subMp(GameData.jumontbl[no].syouhimp);
		return res;
	}

//-------------------------------------
//装備
//-------------------------------------
	public void soubiMenu(){
		// Equipment flow started from system(): id[3] 0 picks a row from drawSoubi, 100 walks the
		// equipment screens, and inside 100 id[0] holds the message steps 200, 300 and 310.
		int		i,equip;

		updateScroll();

//-- 何か選択
		if(id[3] == 0){
			SelectId();
			if(activeid!=-1){
				selectid=activeid;
				activeid=-1;
			}

//-- キャンセル
			if(mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()) {
				removeUiAll();
				subflg[0]=false;
				drawSakusen();
			}
			else if( selectid != -1 ){
				// The chosen row becomes the starting mode; rows above 3 are treated as mode 3,
				// and id[2] keeps the start so backing out returns to drawSoubi at that point.
				miSoubiMode = selectid;
				selectid=-1;
				if(miSoubiMode > 3){
					miSoubiMode = 3;
				}
				id[2]=miSoubiMode;
				switch(miSoubiMode){
				case 0:
					DrawBuki();
					break;
				case 1:
					DrawBougu();
					break;
				case 2:
					DrawTate();
					break;
				case 3:
					mbSort=true;
					DrawEquimp();
					break;
				}
				id[3] = 100;
			}
//-- 装備を選択
		}else if(id[3] == 100){
			SelectId();
//-- キャンセル（メッセージ表示中は受け付けない）
			if(!app.mpMessage.flg && (mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey())) {
				// Back while no message is open steps one screen back, or returns to drawSoubi
				// when the current mode is at or before the one the flow started in.
				selectid = -1;
				subLabelText();
				CheckRemove(mpPageUi);
				// Leaving from mode 3 copies temptbl back into the inventory.
				if(miSoubiMode <= id[2]){
					if(miSoubiMode == 3 ){
						for(i=0;i<10;i++){
							APP.mpPlayerData().item[i]=temptbl[i];
						}
					}
					removeUiAll();
					drawSoubi();
					id[3]=0;
					checkNoroiEvent();
				}
				else{
					switch(miSoubiMode){
					case 0:
						removeUiAll();
						drawSoubi();
						checkNoroiEvent();
						id[3]=0;
						break;
					case 1:
						miSoubiMode=0;
						DrawBuki();
						break;
					case 2:
						miSoubiMode=1;
						DrawBougu();
						break;
					case 3:
						if(!mbSort){
							for(i=0;i<10;i++){
								APP.mpPlayerData().item[i]=temptbl[i];
							}
							APP.mpPlayerData().sortItem();
						}
						miSoubiMode=2;
						DrawTate();
						break;
					}
				}
			}
			else if( selectid != -1 && id[0] != 200){
				// A normal entry equips and moves to the next screen, slot 12 removes the current
				// item of that kind, and in mode 3 the chosen entry is toggled.
				if( selectid != 12 ){
					CheckRemove(mpPageUi);
					page = 0;
					switch(miSoubiMode){
					case 0:
						app.mpPlayerData.equipSoubiItem(selectid);		
						DrawBougu();
						miSoubiMode=1;
						break;
					case 1:
						app.mpPlayerData.equipSoubiItem(selectid);		
						DrawTate();
						miSoubiMode=2;
						break;
					case 2:
						app.mpPlayerData.equipSoubiItem(selectid);		
						mbSort=true;
						DrawEquimp();
						miSoubiMode=3;
						break;
					case 3:
						 i = app.mpPlayerData.item[selectid];
						activeid = selectid;
						if( mbSort ){
							if( (app.mpPlayerData.item[selectid]&0x100)==0 ){
								i=temptbl[selectid]&0xff;
								equip = 0;
								// Before equipping an accessory, temptbl is scanned for another
								// equipped entry with the same item number; a match blocks it with
								// message 43 and step 200.
								for( int j=0; j<10; j++){
									if( temptbl[ j ] > 0 ){
										if( (temptbl[ j ]&0x100)!=0){
											if((temptbl[ j ]&0xff)==i){
												equip = 1;
											}
										}
									}
								}
								if( equip == 0 ){
									app.mpPlayerData.equipSoubiItem(selectid);		
									mpUi[selectid].setTouchActive();
									temptbl[selectid]|=0x100;
									lastuse=temptbl[selectid];
									// Items 33 and 34 go through step 310 with message 28 and then
									// step 300 with message useno[1] = 27, where APP.S_setMapBgm
									// runs before the list is redrawn.
									if( i == 33 || i == 34 ){
										id[0] = 310;
										SetGrayAll( true );
										app.mpMessage.setItemID(temptbl[selectid]&0xff);
										useno[0]=28;
										useno[1]=27;
										app.mpMessage.set3(app.mpData.getMessageItem(useno[0]));
									}
								}
								else{
									app.mpMessage.setItemID(temptbl[selectid]&0xff);
									app.mpMessage.set3(app.mpData.getMessageItem(43));
									lastuse=temptbl[selectid];
									selectid = -1;
									id[0]=200;
								}
							}
							else{
								// Removing an equipped 33 or 34 is refused with message 12.
								i&=0xff;
								if( i == 33 || i == 34 ){
									app.mpMessage.set3(app.mpData.getMessageItem(12));									
									id[0] = 200;
									SetGrayAll( true );
								}
								else{
									app.mpPlayerData.removeSoubiItem(i);		
									temptbl[selectid]=i;
									mpUi[selectid].resetTouchStateAll(0);
									lastuse=temptbl[selectid];
								}
							}
							// After the first toggle mbSort is cleared, so later toggles and
							// redraws read temptbl instead of the live inventory.
							mbSort=false;
						}
						else{
							i = temptbl[selectid];
							if( (temptbl[selectid]&0x100) == 0){
								i=temptbl[selectid]&0xff;
								equip=0;
								for( int j=0;j<10;j++ ){
									if( temptbl[j] > 0 ){
										if( (temptbl[j]&0x100)!= 0){
											if((temptbl[j]&0xff)==i){
												equip=1;
											}
										}
									}
								}
								if(equip==0){
									app.mpPlayerData.equipSoubiItem(selectid);		
									mpUi[selectid].setTouchActive();
									temptbl[selectid]|=0x100;
									lastuse=temptbl[selectid];
									if( i == 33 || i == 34 ){
										id[0] = 310;
										SetGrayAll( true );
										app.mpMessage.setItemID(temptbl[selectid]&0xff);
										useno[0]=28;
										useno[1]=27;
										app.mpMessage.set3(app.mpData.getMessageItem(useno[0]));
									}
								}
								else{
									app.mpMessage.setItemID(temptbl[selectid]&0xff);
									app.mpMessage.set3(app.mpData.getMessageItem(43));
									lastuse=temptbl[selectid];
									selectid = -1;
									id[0]=200;
								}
							}
							else{
								i&=0xff;
								if( i == 33 || i == 34 ){
									app.mpMessage.set3(app.mpData.getMessageItem(12));									
									id[0] = 200;
									SetGrayAll( true );
								}
								else{
									app.mpPlayerData.removeSoubiItem(i);		
									mpUi[selectid].resetTouchStateAll(0);
									temptbl[selectid]=i;
									lastuse=temptbl[selectid];
								}
							}
						}
						// The list is redrawn here only when no message step was started; steps
						// 200 and 300 redraw once their message closes.
						if( id[0] != 200 && id[0] != 300 && id[0] != 310 ){
							DrawEquimp();
						}
						break;
					}
				}
				else{
					CheckRemove(mpPageUi);
					switch(miSoubiMode){
					case 0:
						app.mpPlayerData.removeSoubiItem(app.mpPlayerData.getSoubiItem(0));		
						DrawBougu();
						miSoubiMode=1;
						break;
					case 1:
						app.mpPlayerData.removeSoubiItem(app.mpPlayerData.getSoubiItem(1));		
						DrawTate();
						miSoubiMode=2;
						break;
					case 2:
						app.mpPlayerData.removeSoubiItem(app.mpPlayerData.getSoubiItem(2));		
						mbSort=true;
						DrawEquimp();
						miSoubiMode=3;
						break;
					// Slot 12 in mode 3 finishes: the main screen is rebuilt, temptbl is copied
					// back if it was in use, and the inventory is sorted.
					case 3:
						CloseCommand();
						OpenCommand();
						miSoubiMode=0;
						checkNoroiEvent();
						if(!mbSort){
							for(i=0;i<10;i++){
								APP.mpPlayerData().item[i]=temptbl[i];
							}
						}
						APP.mpPlayerData().sortItem();
						break;
					}
				}
				selectid = -1;
			}
			else if( id[0] == 200 ){
				// Step 200 waits for the refusal message and redraws the accessory list.
				if(!app.mpMessage.flg) {
					app.mpMessage.mpTextView.hide();
					selectid = -1;
					SetGrayAll(false);
					DrawEquimp();
					id[0] = 0;
				}
			}else if( id[0] == 300 ){
				if(!app.mpMessage.flg) {
					if(!app.mpMessage.flg) {
						APP.S_setMapBgm( false, true );
						app.mpMessage.mpTextView.hide();
						selectid = -1;
						SetGrayAll(false);
						DrawEquimp();
						id[0] = 0;
					}
				}
			}
			else if( id[0] == 310 ){
				if(!app.mpMessage.flg){
					// Step 310 shows the follow-up message and runs checkNoroiEvent, which may
					// close the menu; step 300 then restores the map BGM.
					APP.mpMessage().setContinuelocal(app.mpData.getMessageItem(useno[1]), true);
					id[0] = 300;
					checkNoroiEvent();
				}
			}
		}
	}
	

//-------------------------------------
//スピード
//-------------------------------------
	public void drawSpeed(){
		int i;
		int wkx,wky;
		SLVec2	pos = new SLVec2();
		String	str[]=new String [3];

		str[0]=APP.gamedata().getTextEx(81);
		str[1]=APP.gamedata().getTextEx(79);
		str[2]=APP.gamedata().getTextEx(80);
		// The button rows sit around the middle of the shorter back panel: the first at BACK_H2/2
		// - 40 and the second 45 below.
		float wkUiDy = APP.v().BACK_H2 / 2.0f - 40;
		removeUiAll();
		//画面準備
		changeBackSize(1);
		// Eight buttons in two rows of four at a 45-pixel pitch from x 25; button 5 is column 1 of
		// row 1, at x 70 and y wkUiDy + 45. Labels come from CreateNumString(i + 1), and slot i is
		// speed i in settingMenu.
		for (i = 0; i < 8; ++i) {
			wkx = i < 4 ? i : i - 4;
			wky = i < 4 ? 0 : 1;
			pos.x = 25.0f + (45.0f * wkx);
			pos.y = wkUiDy + (45.0f * wky);
			mpUi[i] = new CCtrlView();
			mpUi[i].setParam(7, pos.x, pos.y, 40, 40, CreateNumString( "", i + 1, 1 ), 1);
			mpBackUi.addChild(mpUi[i]);
			mbUiEnable[i] = true;
			mpUi[i].setTouchActionChild(true);
			if (i == app.mpData.disp_speed ) {
				mpUi[i].setTouchActive();
			}
		}
		// テキスト表示関係
		CreateTextUi( str[0], (int)(APP.v().BACK_W / 2.0f), 30, 1, 1, 0);
		// CreateTextUi does nothing on a filled slot, so text slots 0–2 need to be free on entry;
		// removeUiAll above clears controls, not texts.
		CreateTextUi( str[1], 25, (int)(wkUiDy - 20), 1, 0, 1);
		CreateTextUi( str[2], (int)(APP.v().BACK_W - 50), (int)(wkUiDy + 50 + 40), 1, 0, 2);

		mpBackUi.addChild(mpText[0]);
		mpBackUi.addChild(mpText[1]);
		mpBackUi.addChild(mpText[2]);
		// テキスト表示終終了
		// 決定
		mpKetteiUi = new CCtrlView();
		// mpKetteiUi is a new control on each call; the speed branch of settingMenu releases it on
		// back or confirm.
		mpKetteiUi.setParam(2, mpBackUi.getSize().x / 2.0f - APP.v().KETTEI_W / 2.0f, mpBackUi.getSize().y - APP.v().KETTEI_Y,
				APP.v().KETTEI_W, APP.v().KETTEI_H, APP.gamedata().getTextEx(85), 1);
		mpKetteiUi.setTouchActionChild(true);
		mpBackUi.addChild(mpKetteiUi);
	}

//-------------------------------------
//ネイロ
//-------------------------------------
	public void drawNeiro(){
		int i,j,wk;
		SLVec2	pos = new SLVec2();
		String	str[]=new String[5];

		str[0]=APP.gamedata().getTextEx(47);
		str[1]=APP.gamedata().getTextEx(76);
		str[2]=APP.gamedata().getTextEx(77);
		str[3]=APP.gamedata().getTextEx(100);
		str[4]=APP.gamedata().getTextEx(101);

		float[]	wkUiDy = new float[2];
		// Two rows, BGM above and SE below, 33 pixels either side of the panel's middle less 16.
		wkUiDy[0] = (APP.v().BACK_H2 / 2.0f - 16) - 33;
		wkUiDy[1] = (APP.v().BACK_H2 / 2.0f - 16) + 33;
		removeUiAll();
		//画面準備
		changeBackSize(1);
		for( j=0; j<2; j++) {
			// wk offsets the controls by 5 for the second row, so BGM buttons are slots 0–4 and SE
			// buttons 5–9, the ranges settingMenu reads.
			wk = (j == 0) ? 0 : 5;
			for (i = 0; i < 5; i++) {
				pos.x = 14.0f + 40.0f * i;
				pos.y = wkUiDy[j];
				mpUi[i + wk] = new CCtrlView();
				mpUi[i + wk].setParam(7, pos.x, pos.y, 37, 40, CreateNumString("", i + 1, 1), 1);
				mpBackUi.addChild(mpUi[i + wk]);
				mbUiEnable[i + wk] = true;
				mpUi[i + wk].setTouchActionChild(true);
				if (j == 0 ) {
					// The active button is volume / 25, so a BGM volume of 75 highlights button 3
					// and a volume of 60 highlights button 2.
					if ((app.sound.getBgmVolume() / 25) == i ) {
						mpUi[i + wk].setTouchActive();
					}
				}
				else {
					if( (app.sound.getSeVolume() / 25) == i ) {
						mpUi[i + wk].setTouchActive();
					}
				}
			}
			// Texts use an offset of 4 per row, so each row fills four text slots, 0–3 and 4–7.
			wk = j == 0 ? 0 : 4;
			// テキスト表示関係
			CreateTextUi( str[0], (int) (APP.v().BACK_W / 2.0f), 20, 1, 1, 0 + wk);
			CreateTextUi( str[1], 14, (int) (wkUiDy[j] - 20), 1, 0, 1 + wk);
			CreateTextUi( str[2], 171, (int) (wkUiDy[j] - 20), 1, 0, 2 + wk);
			CreateTextUi( str[3 + j], (int) (APP.v().BACK_W / 2.0f), (int) (wkUiDy[j] - 12), 1, 9, 3 + wk);

			mpBackUi.addChild(mpText[0 + wk]);
			mpBackUi.addChild(mpText[1 + wk]);
			mpBackUi.addChild(mpText[2 + wk]);
			mpBackUi.addChild(mpText[3 + wk]);
			// テキスト表示終終了
		}
		// 決定
		mpKetteiUi = new CCtrlView();
		mpKetteiUi.setParam(2, mpBackUi.getSize().x / 2.0f - APP.v().KETTEI_W / 2.0f, mpBackUi.getSize().y - APP.v().KETTEI_Y,
				APP.v().KETTEI_W, APP.v().KETTEI_H, APP.gamedata().getTextEx(85), 1);
		mpKetteiUi.setTouchActionChild(true);
		mpBackUi.addChild(mpKetteiUi);
	}

//-------------------------------------
//言語選択
//-------------------------------------
	public void drawLangauge(){
		SLVec2[]	pos= new SLVec2[6];
		float		x = APP.v().SAKUSEN_X;
		float		y = APP.v().SAKUSEN_Y + APP.v().BATTLE_CMD_H / 2.0f + 5.0f;
		float		w = APP.v().MAINUI_W;
		float		h = APP.v().BATTLE_CMD_H;
		float		my = APP.v().SAKUSEN_M_Y;
		removeUiAll();
		//画面準備
		changeBackSize(2);
		mpBackUi.setPageMax(0, 0.0f,0);
		mpBackUi.setPage(0);
		// Five buttons placed in the first free slots, so slot n selects language n in
		// settingMenu.
		String[] sakusen = { "日本語", "英語", "韓国語", "中国語(繁体字)","中国語(簡体字)" };
		for (int i = 0; i < sakusen.length; i++ ) {
			pos[i] = new SLVec2();
			pos[i].set(x - w/2.0f, (h/2.0f) + (i * (h+my)));
			addScrollCommandUi((int)pos[i].x, (int)pos[i].y, (int)w, (int)h, sakusen[i], true, 2, 1);
		}
		// Clears the sub-frame and its clipping set up by setSubFrame.
		resetSubFrame();
	}

//-------------------------------------
//中断
//-------------------------------------
	public void tyudan(int eventid){
		// Message-driven save flow; eventid 0 returns to the main screen on cancel and 1 to
		// drawSakusen. Step 0 asks, 20 reads the answer, 100 saves, 105 and 110 follow with
		// messages, 115 and 999 fade out and reset, 200 cancels and 300 closes.
		if( id[0] == 0 ){
			app.mpMessage.set3(app.mpData.getMessageData(2,0,1));
			id[0] = 20;
		}
		else if( id[0] == 10 ){
			// Step 10 reads the save data and, when slot 3 holds a file, asks again with its hero
			// name before moving to step 20.
			if( !app.mpMessage.flg ){
				app.redrawflg = true;
				if( app.mpMessage.val[0] == 0 ){
					app.datafile.read();
					if( app.datafile.checkfile( 3 ) == 1 ){
						app.mpMessage.setHero(app.datafile.getNameString( 3 ));
						app.mpMessage.setContinuelocal(app.mpData.getMessageData(2,0,1), true);
						id[0] = 20;
					}
					else{
						id[0] = 100;
					}
				}
				else{
					id[0] = 200;
				}
			}
		}
		else if( id[0] == 20 ){
			// val[0] 0 goes on to saving; any other answer cancels.
			if( !app.mpMessage.flg ){
				drawflg = true;
				app.redrawflg = true;
				if( app.mpMessage.val[0] == 0 ){
					id[0] = 100;
				}
				else{
					id[0] = 200;
				}
			}
		}
		else if( id[0] == 100 ){
			// The save goes to file slot 3.
			app.datafile.fileno = 3;
			app.datafile.save();
			app.mpMessage.set3(app.mpData.getMessageData(2,0,5));
			id[0] = 105;
		}
		else if( id[0] == 105 ){
			if( !app.mpMessage.flg ){
				app.mpMessage.set3(app.mpData.getMessageData(2,0,6));
				id[0] = 110;
			}
		}
		else if( id[0] == 110 ){
			if( !app.mpMessage.flg ){
				drawflg = true;
				app.redrawflg = true;
				// After the save, answer 0 closes the menu through step 300; anything else shows
				// message 7 and then fades out.
				if( app.mpMessage.val[0] == 0 ){
					id[0] = 300;
				}
				else{
					app.mpMessage.set3(app.mpData.getMessageData(2,0,7));
					id[0] = 115;
				}
			}
		}
		else if( id[0] == 115 ){
			if( !app.mpMessage.flg ){
				// Both the fade and the mask run with 300; step 999 waits for mpMask.mbMaskEnd and
				// then sets app.proc to 1 and app.reset.
				GameSys.setFade( 300 );
				app.mpMask.setFade( 300, 0, true );
				id[0] = 999;
			}
		}
		else if( id[0] == 999 ){
			if( !app.mpMessage.flg ){
				if( app.mpMask.mbMaskEnd ){
					flg = false;
					app.proc = 1;
					app.reset = true;
				}
			}
		}
		else if( id[0] == 200 ){
			if( !app.mpMessage.flg ){
				drawflg = true;
				app.redrawflg = true;
				if( eventid == 0 ){
					CloseCommand();
					OpenCommand();
				}
				else if( eventid == 1 ){
					// eventid 1 rebuilds the main screen and then switches to the system screen
					// the same way sync() does for slot 3, showing the slot 6 button again.
					CloseCommand();
					OpenCommand();
					CheckRemove(mpGoldUi);
					cmdno = 1;
					mbChange = false;		//コマンド変更不可にする
					subflg[0]=false;
					subdraw[0]=false;
					removeUiAll();
					page = 0;
					drawSakusen();
					selectid = -1;
					mpTyudan.hide();
					mpUi[6].visible();
				}
				APP.mpMessage().clearText();
				APP.mpMessage().flg = false;
				APP.mpMessage().mpTextView.hide();
			}
		}
		else if( id[0] == 300 ){
			// Step 300 closes the menu and clears the message.
			if( !app.mpMessage.flg ){
				drawflg = true;
				app.redrawflg = true;
				CloseCommand();
				flg = false;
				APP.mpMessage().clearText();
				APP.mpMessage().flg = false;
				APP.mpMessage().mpTextView.hide();
			}
		}
	}
//-------------------------------------
//タイトルに戻る
//-------------------------------------
	public void backTitle(){
		// Step 0 asks, 1 reads the answer, 2 waits for the fade; val[0] 1 cancels back to
		// drawSakusen.
		if( id[0] == 0 ){
			APP.mpMessage().set3(APP.mpData().getMessageData(2, 0, 4));
			id[0] = 1;
		}
		else if( id[0] == 1 ){
			if( !APP.mpMessage().flg ){
				if( APP.mpMessage().val[0] == 1 ){
					CloseCommand();
					OpenCommand();
					CheckRemove(mpGoldUi);
					cmdno = 1;
					mbChange = false;		//コマンド変更不可にする
					subflg[0]=false;
					subdraw[0]=false;
					removeUiAll();
					page = 0;
					drawSakusen();
					selectid = -1;
					mpUi[6].visible();
					APP.mpMessage().mpTextView.hide();
				}
				else {
					// Any other answer fades out with 300; when the mask ends, flg is cleared,
					// app.proc set to 1, app.reset set and save slot 4 deleted.
					app.mpMask.setFade( 300, 0, true );
					id[0] = 2;
				}
			}
		}
		else if( id[0] == 2 ){
			if( APP.mpMask().mbMaskEnd ){
				flg = false;
				app.proc = 1;
				app.reset = true;
				APP.datafile().kill(4);
			}
		}
	}

	public void draw() {
		switch(cmdno) {
			case	0:	// メインメニュー群
				// Redraw requests are consumed: drawflg and each subdraw entry are cleared before
				// their draw call, so each request draws once.
				if( drawflg == true ) {
					drawflg = false;
					drawMain( (subflg[0] == true) ? false : true );
				}
				if( subflg[0] == true ) {	// サブがある場合
					menuno = 0;
					if( menuno == 0 ) {
						if( subdraw[0]  == true ) {
							subdraw[0] = false;
							drawDougu( ( subflg[1] == true ) ? false : true  );
							drawDouguInfo( ( subflg[1] == true ) ? false : true );
						}
						if( subdraw[1]  == true ) {
							subdraw[1] = false;
							drawDouguDousuru(true);
						}
					} else if( menuno == 1 ) {
						if( subdraw[0]  == true ) {
							subdraw[0] = false;
							drawJumon( (subflg[1] == true) ? false : true );
							drawJumonInfo( ( subflg[1] == true ) ? false : true );
						}
					} else if( menuno == 2 ) {
						if( subdraw[0]  == true ) {
							subdraw[0] = false;
							drawTuyosa( (subflg[1] == true) ? false : true  );
						}
						if( subdraw[1]  == true ) {
							subdraw[1] = false;
							drawTuyosa2(true);
						}
					} else {
						if( subdraw[0]  == true ) {
							subdraw[0] = false;
							drawSoubi( (subflg[1] == true) ? false : true  );
							drawSoubiInfo( (subflg[1] == true) ? false : true  );
						}
					}
				}
				break;
			case	1:	// システム群
				if( drawflg == true ) {
					drawflg = false;
					drawSysMain( (subflg[0] == true) ? false : true );
				}
				if( subflg[0] == true ) {	// サブがある場合
					menuno = 0;
					if( menuno == 1 ) {
						if( subdraw[0]  == true ) {
							subdraw[0] = false;
						}
					} else if( menuno == 2 ) {
						if( subdraw[0]  == true ) {
							subdraw[0] = false;
						}
					} else if( menuno == 3 ) {
						if( subdraw[0]  == true ) {
							subdraw[0] = false;
							drawKokoroe( (subflg[1] == true) ? false : true );
						}
					}
				}
				break;
			}
	}

	public void getSoubiTbl(int type) {
		// 装備種類ごとのアイテム属性ビット
		int [] type1 = {
				1,
				4,
				2,
				16,
		};
		int itemno = 0;
		tblcnt = 0;
		for( int i = 0; i < 10;i++ ) {
			tbl[i] = -1;
			index[i] = -1;
		}
		int j = 0;
		for( int i = 0;i < 10;i++ ) {
			if( (itemno > 0) && ( GameData.itemtbl[0].type & type1[type] ) != 0 ) {
				tbl[j] = itemno;
				index[j] = i;
				j++;
			}
		}
		tblcnt = j;
	}

	public void drawMain(boolean flg) {

	}

	public void drawDougu(boolean flg) {
		// Lists the inventory as scroll buttons, one per nonzero entry, forced into slot i so the
		// slot number is the inventory index; equipped entries get flags 17, the others 1.
		int i = 0,no;
		int cnt = 0;
		SLVec2 []  v = new SLVec2[10];
		int [] uiflg = new int[10];
		String [] numstr = new String[10];
		boolean [] numtext = new boolean[10];
		float x,y;
		float w = APP.v().MAINUI_W;
		float h = APP.v().BATTLE_CMD_H;
		boolean tukattayo = false;

		changeBackSize(1);
		mpBackUi.setPageMax(0, 0, 0);
		mpBackUi.setPage(0);
		RemoveUse();
		// An empty first entry is taken as an empty bag and returns to the main menu without
		// building anything.
		if( APP.mpPlayerData().item[0] == 0 ) {	// アイテム0だったら
			BackMainMenu();
		} else {
			for( i = 0; i < 10;i++ ) {
				v[i] = new SLVec2();
				v[i].set(0,0);
				uiflg[i] = 0;
				numstr[i] = "";
				numtext[i] = false;
				no = app.mpPlayerData.item[i];
				if( no > 0 ) {	// アイテムが存在する
					if( (no & 0x100) != 0 ) {	// 装備フラグ
						no &= 0xff;
						// Entries 0–4 form the first column and 5–9 sit one BACK_W to the right,
						// rows h + 5 apart from y 15. Entry 7 lands at x BACK_W/2 - w/2 + BACK_W
						// and y 15 + 2*(h + 5).
						x = APP.v().BACK_W/2 - w/2 + ( (i <= 4) ? 0 : APP.v().BACK_W);
						y = 15 + ( (i >= 5) ? (i-5) : i ) * (h+5);
						v[i].set(x,y);
						uiflg[i] = 16;
						addScrollCommandUi((int)v[i].x,(int) v[i].y,(int) w,(int)h,
								   APP.mpData().getTableStringEx(7, no),
								   true,8,17,i/*targetno*/
						);
						tukattayo = true;
					} else {
						no &= 0xff;
					}
					// Items 22 and 18 carry the counts kagi and yakusou, drawn as subtext on
					// unequipped buttons; item 22 also calls app.checkKagi.
					if( no == 22 ) {
						numstr[i] = SLFunc.ValueToStr(app.mpPlayerData.kagi);
						numtext[i] = true;
						app.checkKagi();
	 				} else if( no == 18 ) {
						numstr[i] = SLFunc.ValueToStr(app.mpPlayerData.yakusou);
						numtext[i] = true;
	 				}
					// tukattayo marks that the equipped branch already made this entry's button;
					// it is reset after each entry.
					if( tukattayo == false ) {
						x = APP.v().BACK_W/2 - w/2 + ( (i <= 4) ? 0 : APP.v().BACK_W);
						y = 15 + ( (i >= 5) ? (i-5) : i ) * (h+5);
						v[i].set(x,y);
						uiflg[i] = 0;
						addScrollCommandUi((int)v[i].x,(int) v[i].y,(int) w,(int)h,
								   APP.mpData().getTableStringEx(7, no),
								   true,8,1,i/*targetno*/
						);
						if( numtext[i] == true ) {
							mpUi[i].setSubText(numstr[i], w-2.f, h-20.f,
								33,
								301989888 );
						}
					}
					// With lastuse -1, entry 0 is focused; otherwise the entry whose number
					// matches lastuse with or without the 0x100 bit.
					if( (i == 0) && (lastuse == -1) ) {	// 一番はじめ
						mpUi[0].setTouchActive();
						activeid = 0;
						DrawDouguInfo();
						activeid = -1;
					} else {
						// If nothing matches, focus stays on slot 0, which the first item set.
						if( lastuse == no || lastuse == (no&0xff) ) {
							if( i != 0 ) {
								mpUi[0].resetTouchStateAll(0);
							}
							mpUi[i].setTouchActive();
							activeid = i;
							DrawDouguInfo();
							activeid = -1;
						} else if( i == 0 ) {
							mpUi[0].setTouchActive();
							activeid = 0;
							DrawDouguInfo();
							activeid = -1;
						}
					}
					tukattayo = false;
					cnt++;
				}
			}
			// Six or more entries need the second page.
			if( cnt >= 6 ) {	// ページが必要
				mpBackUi.setPageMax(2, 0);	// ページ設定
				mpBackUi.setPageTextPos( APP.v().PAGETEXT_X, APP.v().PAGETEXT_Y );
			}
			SetGrayAll(false);
			// lastuse is consumed, so the next rebuild starts at the top unless a flow sets it
			// again.
			lastuse = -1;
			addLabelText(APP.gamedata().getTextEx(3),true);
		}

	}

	public void drawDouguInfo(boolean flg) {
		
	}

	public void drawDouguDousuru(boolean flg) {
		
	}

	public void drawSoubi(boolean flg) {
		int no,targetno;

		if( (id[0] != 0) && (id[0] != 1) ) {
			targetno = id[0];
		}
		for( int i = 0;i < 5;i++ ) {	
			no = tbl[0];
		}
		targetno = id[0];

		if( tblcnt > 5 ) {
		}
	}

	public void drawJumon(boolean flg) {

	}

	public void drawJumonInfo(boolean flg) {
		int i,cnt = 0;
		float w,h;
		SLVec2 v;

		// Lists spells 0–9 with type bit 1; slot i is forced to spell i while rows are packed by
		// cnt, so the slot number is the spell number and not the row.
		removeUiAll();
		w = APP.v().MAINUI_W;
		h = APP.v().BATTLE_CMD_H;
		changeBackSize(1);
		for( i = 0;i < 10;i++ ) {
			v = new SLVec2();
			// Row cnt sits at JUMONUI_Y + cnt*(JUMONUI_MERGIN_H + h).
			v.set( APP.v().BACK_W/2 - w/2, APP.v().JUMONUI_Y + (APP.v().JUMONUI_MERGIN_H+h)*cnt );
			if( (GameData.jumontbl[i].type & 1) != 0 ) {
				if( GameData.jumontbl[i].level <= app.mpPlayerData.level ) {
					APP.v().NOUNTYPE = 0;
					addScrollCommandUi((int)v.x,(int) v.y,(int) w,(int)h,
							   APP.mpData().getTableStringEx(10,i),
								true,8,1,i/*targetno*/);
				} else {
					// A spell above the player's level shows text 4, greyed and untouchable;
					// SetGrayAll keeps any entry with that text grey.
					addScrollCommandUi((int)v.x,(int) v.y,(int) w,(int)h,
							   APP.gamedata().getTextEx(4),
							   true,7,1,i/*targetno*/);
					mpUi[i].setGray(true);
					mpUi[i].getCtrlView().setTouchAction(false);
				}
    			// Focuses the spell equal to lastuse; UpDateJumonText draws the info panel for
    			// activeid, which is then left at lastuse.
    			if( i == lastuse ) {
					mpUi[i].setTouchActive();
					activeid = i;
					UpDateJumonText();
					activeid = lastuse;
				}
				cnt++;
			}
		}
		// With no lastuse, slot 0 is focused, so mpUi[0] has to exist.
		if( lastuse == -1 ) {	// はじめ
			mpUi[0].setTouchActive();
			activeid = 0;
			UpDateJumonText();
			activeid = -1;
		}
		lastuse = -1;
		mpGoldUi.hide();
		addLabelText(APP.gamedata().getTextEx(1),true);
	}

	public void drawTuyosa(boolean flg) {
		String [] namestr = {
				app.mpPlayerData.nameStr,
				Main_Function.getConvLFString(APP.gamedata().getTextEx(30),APP.DefaultFont(),100),
				APP.gamedata().getTextEx(31),
		};
		String [] statusstr = {
				APP.gamedata().getTextEx(35),
				APP.gamedata().getTextEx(36),
				APP.gamedata().getTextEx(37),
				APP.gamedata().getTextEx(38),
				APP.gamedata().getTextEx(39),
				APP.gamedata().getTextEx(40),
				APP.gamedata().getTextEx(41),
				APP.gamedata().getTextEx(42),
		};
		String [] sele = {
				APP.gamedata().getTextEx(20),
				APP.gamedata().getTextEx(21),
				APP.gamedata().getTextEx(22),
		};
		// 名前欄はレベルの位置だけ値を持つ
		String [] namevaluestr = new String[3];
		// Only the third name row, the level, has a value; the loop below adds subtext only where
		// namevaluestr is non-null.
		namevaluestr[2] = GameData.format(app.mpPlayerData.level, 2);
		String [] valuestr = {
				GameData.format(app.mpPlayerData.tikara, 3),
				GameData.format(app.mpPlayerData.subayasa, 3),
				GameData.format(app.mpPlayerData.minomamori, 3),
				GameData.format(app.mpPlayerData.maxhp, 3),
				GameData.format(app.mpPlayerData.maxmp, 3),
				GameData.format(app.mpPlayerData.kougeki, 3),
				GameData.format(app.mpPlayerData.syubi, 3),
				GameData.format(app.mpPlayerData.exp, 5),
		};
		String [] seletest = new String[3];
		for( int i = 0; i < 3;i++ ) {
			if( app.mpPlayerData.getSoubiItem(i) == 0 ) {
				seletest[i] = APP.gamedata().getTextEx(34);
			} else {
				seletest[i] = APP.mpData().getTableStringEx(7,app.mpPlayerData.getSoubiItem(i) );
			}
		}
		// Lays out three pages side by side on the scroll: names and stats on page 0, equipment on
		// page 1 at BACK_W + TSUYOSA_X3, and drawTuyosa2's spell lists on page 2.
		removeTextAll();
		removeUiAll();
		changeBackSize(1);
		for( int i = 4; i < 22;i++ )
			removeText(i);
		
		float x = APP.v().TSUYOSA_X1;
		float y = APP.v().TSUYOSA_Y1;
		float deltax = 0;
		float deltay = 20;
		// Text slots: 4–6 names, 9–16 stats, 17–19 equipment labels, 20–22 equipment names;
		// drawTuyosa2 uses 23–36.
		for( int i = 0; i < namestr.length;i++ ) {
			CreateTextUi(namestr[i], (int)x, (int)y,
					1,
					miTextFlg,i + 4 );
			mpBackUi.addScrollChild(mpText[i+4]);
			if( namevaluestr[i] != null ) {
				mpText[i+4].setSubText(namevaluestr[i], deltax+60, 0, 33, 0x1000000 | miTextFlg );		
			}
			// Each name row steps down by the measured text height plus 6, so a name wrapped by
			// getConvLFString pushes the rows below it.
			deltay = mpText[i+4].getTextView().getSize().y + 6;
			y += deltay;
		}

		y = APP.v().TSUYOSA_Y1;
		// Stats use the right half of page 0; ww is that half less two margins and offsets the
		// ":value" subtext.
		x = APP.v().TSUYOSA_X1 + APP.v().BACK_W/2;
		float ww = APP.v().BACK_W/2 - APP.v().TSUYOSA_X1*2;
		for( int i = 0; i < statusstr.length;i++ ) {
			CreateTextUi(statusstr[i], (int)x, (int)y,
				1,
				miTextFlg,i + 9 );
			mpBackUi.addScrollChild(mpText[i + 9]);
			// createUiCopy adds a duplicate of each stat row three back widths to the right, with
			// the same value subtext.
			CCtrlView uiview = createUiCopy(mpText[i + 9],statusstr[i],1,miTextFlg,0);
			if( valuestr[i] != null ) {
				mpText[i + 9].setSubText(":" + valuestr[i], ww, 0, 33, 0x1000000 | miTextFlg );		
				uiview.setSubText(":" + valuestr[i], ww, 0, 33, 0x1000000 | miTextFlg );		
			}
			y += 20;
		}
		x = APP.v().BACK_W + APP.v().TSUYOSA_X3;
		y = APP.v().TSUYOSA_Y1;
		for( int i = 0; i < sele.length;i++ ) {
			CreateTextUi(sele[i], (int)x, (int)y,
				1,
				miTextFlg,i + 17 );
			mpBackUi.addScrollChild(mpText[i + 17]);
			if( seletest[i] != null ) {
				CreateTextUi(seletest[i], (int)(x+10), (int)(y+14),
					1,
					miTextFlg | 0x10,i + 20 );
				mpBackUi.addScrollChild(mpText[i + 20]);
				
			}
			y += 34;
		}
		// ページ番号描画
		mpBackUi.setPageMax(3, 0, 0);
		mpBackUi.setPageTextPos( APP.v().PAGETEXT_X, APP.v().PAGETEXT_Y );

		drawTuyosa2(true);
	}

	public void drawTuyosa2(boolean flg) {
		float x,y;
		String [] yazirusi = new String[10];		
		String [] titlestr = {
			APP.gamedata().getTextEx(43),
			APP.gamedata().getTextEx(44),
		};
		int i,j;
		
		// Fills tbl twice, first with spells having type bit 2 and then bit 1, each within the
		// player's level; each list shows six names, padded with text 4.
		for( i = 0;i < 10;i++ ) {
			tbl[i] = -1;
		}
		for( i = 0, j = 0;i < 10;i++ ) {
			if( (((GameData.jumontbl[i].type & 2) != 0)) &&
				(GameData.jumontbl[i].level <= app.mpPlayerData.level) ) {
				tbl[j++] = i;
			}
		}
		for( i = 0;i < 6;i++ ) {
			if( tbl[i] >= 0) {
				APP.v().NOUNTYPE = 0;
				yazirusi[i] = APP.mpData().getTableStringEx(10,tbl[i]);
			} else {
				yazirusi[i] = APP.gamedata().getTextEx(4);
			}
		}
		float sw = APP.v().BACK_W/2;
		float addx = 10;
		x = APP.v().TSUYOSA_X1 + addx;
		y = APP.v().TSUYOSA_Y4 + 5;
		// Six positions in two columns half a page apart and three rows 20 apart.
		SLVec2 [] v = {
			new SLVec2(x,y),
			new SLVec2(x + sw,y),
			new SLVec2(x,y + 20),
			new SLVec2(x + sw,y + 20),
			new SLVec2(x,y + 40),
			new SLVec2(x + sw,y + 40),
		}; 
		// Everything is shifted by BACK_W*2 onto the third page; the second list sits TSUYOSA_Y5
		// lower.
		CreateTextUi(titlestr[0],
			(int)(v[0].x + APP.v().BACK_W*2),
			(int)(v[0].y-20),
			1,
			miTextFlg,35);		

		mpBackUi.addScrollChild(mpText[35]);
		createUiCopy(mpText[35],titlestr[0],1,0,1);
		for( i = 0;i < 6;i++ ) {
			removeText(i+23);
			CreateTextUi(yazirusi[i],
					(int)(v[i].x + APP.v().BACK_W*2),
					(int)v[i].y,
					1,
					miTextFlg,i+23);
			mpBackUi.addScrollChild(mpText[i+23]);
		}
		for( i = 0;i < tbl.length;i++ )
			tbl[i] = -1;
		for( i = 0, j = 0;i < 10;i++ ) {
			if( (((GameData.jumontbl[i].type & 1) != 0)) &&
				(GameData.jumontbl[i].level <= app.mpPlayerData.level) ) {
				tbl[j++] = i;
			}
		}
		for( i = 0;i < 6;i++ ) {
			if( tbl[i] >= 0) {
				APP.v().NOUNTYPE = 0;
				yazirusi[i] = APP.mpData().getTableStringEx(10,tbl[i]);
			} else {
				yazirusi[i] = APP.gamedata().getTextEx(4);
			}
		}
		CreateTextUi(titlestr[1],
				(int)(v[0].x + APP.v().BACK_W*2),
				(int)(v[0].y + APP.v().TSUYOSA_Y5-20),
			1,
			miTextFlg,36);		
		mpBackUi.addScrollChild(mpText[36]);
		createUiCopy(mpText[36],titlestr[1],1,0,1);
		for( i = 0;i < 6;i++ ) {
			removeText(i+29);
			CreateTextUi(yazirusi[i],
					(int)(v[i].x + APP.v().BACK_W*2),
					(int)(v[i].y + APP.v().TSUYOSA_Y5),
					1,
					miTextFlg,i+29);
			mpBackUi.addScrollChild(mpText[i+29]);
		}

	}

	public void drawSakusen() {
		float w,h;
		SLVec2 []	v 	=	new SLVec2[6];
		String [] buttonName = {
			APP.gamedata().getTextEx(6),
            APP.gamedata().getTextEx(82),
            APP.gamedata().getTextEx(48),
            APP.gamedata().getTextEx(98),
		};

		w = APP.v().MAINUI_W;
		h = APP.v().BATTLE_CMD_H;
		removeUiAll();
		changeBackSize(2);
		mpBackUi.setPageMax(0, 0, 0);
		mpBackUi.setPage(0);
		for( int i = 0; i < buttonName.length;i++ ) {
			v[i] = new SLVec2();
			// Buttons are stacked from SAKUSEN_Y with a pitch of SAKUSEN_M_Y + h, centred on
			// SAKUSEN_X.
			v[i].set(APP.v().SAKUSEN_X -w/2,APP.v().SAKUSEN_Y + (APP.v().SAKUSEN_M_Y + h) * i );
		}
		// No slot is forced, so after removeUiAll the four buttons take slots 0–3, which system()
		// uses as menuno.
		for( int i = 0; i < buttonName.length;i++ ) {
			addScrollCommandUi((int)v[i].x,(int) v[i].y,(int) w,(int)h,buttonName[i],
					true,2,1);
		}
 		// A registered, non-scrolling button in slot 6 at the top right, x = 320 - w; system()
 		// sends slot 6 to backTitle.
 		addCommandUi((int)(320-w),(int)(APP.v().DISP_Y+h),(int)(w),(int)(h),
    			APP.gamedata().getTextEx(97),
    			true,2,0,6/*targetno*/);

		resetSubFrame();
	}

	public void drawSetting() {
		float w,h,y,mergin;

		SLVec2 []	v 	=	new SLVec2[6];
		// Same stacking as drawSakusen but starting half a button plus 5 lower; the three buttons
		// take slots 0–2, which settingMenu reads as id[1].
		y = APP.v().SAKUSEN_Y + APP.v().BATTLE_CMD_H/2 + 5;
		w = APP.v().MAINUI_W;
		h = APP.v().BATTLE_CMD_H;
		mergin = APP.v().SAKUSEN_M_Y;

		removeUiAll();
		changeBackSize(2);
		mpBackUi.setPageMax(0, 0, 0);
		mpBackUi.setPage(0);
		String [] buttonName = {
			APP.gamedata().getTextEx(116),
			APP.gamedata().getTextEx(81),
			APP.gamedata().getTextEx(47)
		};
			
		for( int i = 0; i < buttonName.length;i++ ) {
			v[i] = new SLVec2();
			v[i].set(APP.v().SAKUSEN_X - w/2,(h + mergin) * i + y );
			addScrollCommandUi((int)v[i].x,(int) v[i].y,(int) w,(int)h,buttonName[i],
					true,2,1);
		}

		resetSubFrame();
		
	}

	/**
	 * そうびのリストを表示
	 */
	public void drawSoubi(){
		int i;
		boolean uiflg= false;
		int[] flg=new int[10];
		boolean[] uiEnable=new boolean[10];
		String[] str=new String[10];
		SLVec2[] pos=new SLVec2[10];
		String[] soubiName =new String[]{APP.gamedata().getTextEx(20),APP.gamedata().getTextEx(21)
					,APP.gamedata().getTextEx(22),APP.gamedata().getTextEx(108),"ぶき"
					,"よろい","たて","そうしょくひん"};

		String[] soubiName2 =new String[]{
				APP.gamedata().getTextEx(20)
				,APP.gamedata().getTextEx(21)
				,APP.gamedata().getTextEx(22)
				,APP.gamedata().getTextEx(108)
				,"ぶき"
				,"よろい"
				,"たて"
				,"そうしょくひん"};
		 // Item numbers treated as accessories in this list; a matching entry is shown only when
		 // it carries bit 0x100.
		 int[] m_Sousyokuhin =new int[] {35,34,33,20};
		//消えているUIを消す
		this.removeUiAll();
		//背景サイズの変更
		changeBackSize(1);

		float w = APP.v().MAINUI_W;
		float h = APP.v().BATTLE_CMD_H;

		for(i=0;i<10;i++){
			str[i]=APP.gamedata().getTextEx(34);
			uiEnable[i]=false;
		}
		// Rows 0–2 show the equipped items from getSoubiItem, or the names from soubiName2 when
		// empty; both are enabled, equipped ones with flag 16.
		for(i=0;i<3;i++){
			if(app.mpPlayerData.getSoubiItem(i)!=0){
				int no=app.mpPlayerData.getSoubiItem(i);
				no=no&0xff;

				str[i]=APP.mpData().getTableStringEx(7,no);
				uiEnable[i]=true;
				flg[i]=16;
			}else{
				str[i]=soubiName2[i];
				uiEnable[i]=true;
				flg[i]=0;
			}
		}
		boolean equip=false;
		int num=3;
		// Accessory rows start at row 3; the scan stops at the first empty non-accessory entry or
		// when row 7 is reached.
		for(i=0;i<10;i++){
			uiflg=false;
			uiEnable[num]=false;
			flg[num]=0;
			{
				int no=app.mpPlayerData.item[i];
				for(int j=0;j<4;j++){
					if((no&0xff)==m_Sousyokuhin[j]){
						uiflg=true;
					}
				}
				if(uiflg){
					// An accessory that is empty or lacks the 0x100 equipped bit is skipped, and
					// the scan goes on to later slots.
					if(((no&0xff)<=0) || ((no&0x100)==0)){
						continue;
					}
					str[num]= APP.mpData().getTableStringEx(7,no&0xff);
					uiEnable[num]=true;
					equip=true;
					flg[num]=16;
					num++;
					if(num==7)break;
				}else{
					if(no<=0){
						break;
					}
				}

			}
		}
		// With no equipped accessory, row 3 shows the accessory heading so the row can still be
		// chosen.
		if(!equip){
			//でも表示する
			str[num]=soubiName2[3];
			uiEnable[num]=true;
			flg[num]=0;
		}
		// Rows 0–4 on the first page and 5–6 one BACK_W to the right, at the same 15 + row*(h + 5)
		// pitch as drawDougu.
		for(i=0;i<7;i++){
			if(uiEnable[i]){
				pos[i]= new SLVec2();
				pos[i].set(APP.v().BACK_W/2.0f-w/2.0f+(i<=4?0.0f:APP.v().BACK_W) ,15+((i>=5)?(i-5):i)*(h+5));
				addScrollCommandUi((int)pos[i].x,(int)pos[i].y,(int)w,(int)h,str[i],true,2,flg[i]|1);
			}


		}

		// With six or more rows, copies go into slots 20–29 two BACK_W away, to the left for rows
		// 5 and up and to the right for the others; SelectId skips slot activeid + 20 so a copy
		// does not take the highlight from its original.
		if(num>=6){
			mpBackUi.setPageMax(2,0.0f,0);
			mpBackUi.setPageTextPos(APP.v().PAGETEXT_X,APP.v().PAGETEXT_Y);
			int ofs=20;
			for(i=ofs;i<30;i++){
				if(mbUiEnable[i-ofs]){
					SLVec2 spos=pos[i-ofs];
					spos.x+=(i>=(5+ofs))?-APP.v().BACK_W*2.0f:APP.v().BACK_W*2.0f;

					addScrollCommandUi((int)spos.x,(int)spos.y,(int)w,(int)h,str[i-ofs],true,2,17,i);

				}
			}
		}else{
			mpBackUi.setPageMax(1,0.0f,0);
			mpBackUi.setPage(0);
		}
		setSubFrame(true,0);
		activeid=-1;
		selectid=-1;
		updateConnectView();
	}
	/**
	 * そうびのリストを表示
	 */
	public void DrawBuki(){
		// Weapon list: entries with type bit 1, each forced into slot i (the inventory index) but
		// placed by count, five per page column; the third weapon found (count 2) sits in row 2
		// whatever its inventory position.
		int count=0; //当てはまった要素の数
		String[] str=new String[11];
		SLVec2[] pos=new SLVec2[11];
		int[] uitype=new int[11];
		int[] uiflg=new int[11];
		boolean isEquip=false;
		this.removeUiAll();
		mpGoldUi.hide();

		for(int i=0;i<11;i++){

			str[i]="";

		}
		//背景サイズの変更
		changeBackSize(1);

		float w = APP.v().MAINUI_W;
		float h = APP.v().BATTLE_CMD_H;

		for(int i=0;i<10;i++){
			boolean equip=false;
			pos[count]= new SLVec2();
			pos[count].set(0.0f ,0.0f);
			uiflg[count]=0;
			int num=app.mpPlayerData.item[i];
			int num2=num&0xff;
			int type=GameData.itemtbl[num2].type;
			if((type&1)!=0){
				if((num&0x100)!=0){
					equip=true;
				}
				if(!equip){

					pos[count].set(APP.v().BACK_W/2.0f-w/2.0f+ (count/5)*APP.v().BACK_W,15f+(5.0f+h)*(count%5));
					str[count]= APP.mpData().getTableStringEx(7,num2);
					uitype[count]=8;
					uiflg[count]=0;
					addScrollCommandUi((int)pos[count].x,(int)pos[count].y,(int)w,(int)h,str[count]
							,true,8,0,i);
				}else{
					pos[count].set(APP.v().BACK_W/2.0f-w/2.0f+(count/5)*APP.v().BACK_W,15f+(5.0f+h)*(count%5));
					str[count]=APP.mpData().getTableStringEx(7,num2);
					uitype[count]=8;
					uiflg[count]=16;
					addScrollCommandUi((int)pos[count].x,(int)pos[count].y,(int)w,(int)h,str[count]
							,true,8, 16,i);
					isEquip=true;

					// The equipped weapon is focused and its comparison drawn by drawSoubiInfo.
					mpUi[i].setTouchActive();

					activeid=i; //現在選択されている要素のIDを持つようにする
					drawSoubiInfo(true);
					activeid=-1;
				}
				count++;
			}
		}
		// The remove entry follows the last weapon in slot 12, so with three weapons it takes row
		// 3; with none equipped it receives the focus.
		pos[count]= new SLVec2();
		pos[count].set(APP.v().BACK_W/2.0f-w/2.0f+(count/5)*APP.v().BACK_W,15f+(5.0f+h)*(count%5));
		pos[10]=pos[count];
		uitype[10]=8;
		uiflg[10]=0;
		addScrollCommandUi((int)pos[count].x,(int)pos[count].y,(int)w,(int)h, APP.gamedata().getTextEx(83),true,8,0,12);

		if(!isEquip){
			mpUi[12].setTouchActive();
			miSoubiMode=0;
			activeid=12; //現在選択されている要素のIDを持つようにする
			drawSoubiInfo(true);
			activeid=-1;
		}

		// Page count: 10 or more entries give 3 pages, 5 or more give 2; the remove entry is not
		// counted.
		if(count>=10){
			mpBackUi.setPageMax(3,0.0f);
			mpBackUi.setPageTextPos(APP.v().PAGETEXT_X,APP.v().PAGETEXT_Y);
			mpBackUi.setPage(0);
		}
		else if(count>=5){
			mpBackUi.setPageMax(2,0.0f);
			mpBackUi.setPageTextPos(APP.v().PAGETEXT_X,APP.v().PAGETEXT_Y);
			mpBackUi.setPage(0);
		}else{
			mpBackUi.setPageMax(1,0.0f);
			mpBackUi.setPageTextPos(APP.v().PAGETEXT_X,APP.v().PAGETEXT_Y);
			mpBackUi.setPage(0);
		}
		updateConnectView();
		setSubFrame(true,0);
	}

	public void DrawBougu(){
		int count=0; //当てはまった要素の数
		int ofs=0;
		SLVec2 pos=new SLVec2();
		boolean isEquip=false;
		this.removeUiAll();
		//背景サイズの変更
		changeBackSize(1);

		float w = APP.v().MAINUI_W;
		float h = APP.v().BATTLE_CMD_H;

		pos.set(APP.v().BACK_W/2.0f-w/2.0f   ,15f+(5.0f+h)*count);
		for(int i=ofs;i<10;i++){

			boolean equip=false;
			pos.set(0.0f ,0.0f);
			int num=app.mpPlayerData.item[i];
			int num2=num&0xff;
			int type=GameData.itemtbl[num2].type;
			// Same layout as DrawBuki for entries with type bit 4; slot 12 again holds the remove
			// entry.
			if((type&4)!=0){
				if((num&0x100)!=0){
					equip=true;
				}
				if(!equip){

					pos.set(APP.v().BACK_W/2.0f-w/2.0f+(count/5)*APP.v().BACK_W,15f+(5.0f+h)*(count%5));

					addScrollCommandUi((int)pos.x,(int)pos.y,(int)w,(int)h, APP.mpData().getTableStringEx(7,num2)
							,true,8,0,i);
				}else{
					pos.set(APP.v().BACK_W/2.0f-w/2.0f+(count/5)*APP.v().BACK_W,15f+(5.0f+h)*(count%5));
					addScrollCommandUi((int)pos.x,(int)pos.y,(int)w,(int)h, APP.mpData().getTableStringEx(7,num2)
							,true,8, 16,i);
					isEquip=true;

					mpUi[i].setTouchActive();
					activeid=i; //現在選択されている要素のIDを持つようにする
					drawSoubiInfo(true);
					activeid=-1;
				}
				count++;
			}
		}
		pos.set(APP.v().BACK_W/2.0f-w/2.0f+(count/5)*APP.v().BACK_W,15f+(5.0f+h)*(count%5));
		addScrollCommandUi((int)pos.x,(int)pos.y,(int)w,(int)h, APP.gamedata().getTextEx(83),true,8,0,12);

		if(!isEquip){
			mpUi[12].setTouchActive();
			activeid=12; //現在選択されている要素のIDを持つようにする
			drawSoubiInfo(true);
			activeid=-1;
		}

		if(count>=10){
			mpBackUi.setPageMax(3,0.0f);
			mpBackUi.setPageTextPos(APP.v().PAGETEXT_X,APP.v().PAGETEXT_Y);
			mpBackUi.setPage(0);
		}else if(count>=5){
			mpBackUi.setPageMax(2,0.0f);
			mpBackUi.setPageTextPos(APP.v().PAGETEXT_X,APP.v().PAGETEXT_Y);
			mpBackUi.setPage(0);
		}else{
			mpBackUi.setPageMax(1,0.0f);
			mpBackUi.setPageTextPos(APP.v().PAGETEXT_X,APP.v().PAGETEXT_Y);
			mpBackUi.setPage(0);
		}
		updateConnectView();
		setSubFrame(true,0);

	}

	public void DrawTate(){
		int count=0; //当てはまった要素の数
		boolean isEquip=false;
		SLVec2 pos=new SLVec2();
		//消えているUIを消す
		this.removeUiAll();
		//背景サイズの変更
		changeBackSize(1);

		float w = APP.v().MAINUI_W;
		float h = APP.v().BATTLE_CMD_H;

		for(int i=0;i<10;i++){

			boolean equip=false;
			pos.set(0.0f ,0.0f);
			int num=app.mpPlayerData.item[i];
			int num2=num&0xff;
			int type=GameData.itemtbl[num2].type;
			// Same layout for type bit 2; isEquip is set as soon as an equipped entry is found.
			if((type&2)!=0){
				if((num&0x100)!=0){
					equip=true;
					isEquip=true;
				}

				if(!equip){

					pos.set(APP.v().BACK_W/2.0f-w/2.0f+(count/5)*APP.v().BACK_W,15f+(5.0f+h)*(count%5));

					addScrollCommandUi((int)pos.x,(int)pos.y,(int)w,(int)h, APP.mpData().getTableStringEx(7, num2)
							,true,8,0,i);
				}else{
					pos.set(APP.v().BACK_W/2.0f-w/2.0f+(count/5)*APP.v().BACK_W,15f+(5.0f+h)*(count%5));
					addScrollCommandUi((int)pos.x,(int)pos.y,(int)w,(int)h, APP.mpData().getTableStringEx(7, num2)
							,true,8, 16,i);

					mpUi[i].setTouchActive();
					activeid=i; //現在選択されている要素のIDを持つようにする
					drawSoubiInfo(true);
					activeid=-1;
				}
				count++;
			}
		}
		pos.set(APP.v().BACK_W/2.0f-w/2.0f+(count/5)*APP.v().BACK_W,15f+(5.0f+h)*(count%5));
		addScrollCommandUi((int)pos.x,(int)pos.y,(int)w,(int)h, APP.gamedata().getTextEx(83),true,8,0,12);

		if(!isEquip){
			mpUi[12].setTouchActive();
			activeid=12; //現在選択されている要素のIDを持つようにする
			drawSoubiInfo(true);
			activeid=-1;
		}

		if(count>=10){
			mpBackUi.setPageMax(3,0.0f);
			mpBackUi.setPageTextPos(APP.v().PAGETEXT_X,APP.v().PAGETEXT_Y);
			mpBackUi.setPage(0);
		}
		else if(count>=5){
			mpBackUi.setPageMax(2,0.0f);
			mpBackUi.setPageTextPos(APP.v().PAGETEXT_X,APP.v().PAGETEXT_Y);
			mpBackUi.setPage(0);
		}else{
			mpBackUi.setPageMax(1,0.0f);
			mpBackUi.setPageTextPos(APP.v().PAGETEXT_X,APP.v().PAGETEXT_Y);
			mpBackUi.setPage(0);
		}
		updateConnectView();
		setSubFrame(true,0);
		lastuse=-1;
	}

	public void DrawEquimp(){
		// Accessory list for type bit 0x10 with slot 12 built by hand; focus follows lastuse, else
		// the first accessory listed.
		int count=0; //当てはまった要素の数
		int fstindex=-1;
		int fstcreate=-1;
		boolean equip=false;
		boolean selectflg=false;
		SLVec2[] pos=new SLVec2[10];
		String[] str=new String[10];
		int[] flg=new int[10];
		int i;
		for(i=0;i<10;i++){
			str[i]="";
		}
		//背景サイズの変更
		changeBackSize(1);

		float w = APP.v().MAINUI_W;
		float h = APP.v().BATTLE_CMD_H;

		mpBackUi.setPageMax(0,0.0f,0);
		this.removeUiAll();
		for(i=0;i<10;i++){
			pos[i]= new SLVec2();
			pos[i].set(0.0f ,0.0f);
			int num=app.mpPlayerData.item[i];
			int num2=num&0xff;
			int type=GameData.itemtbl[num2].type;
			// 並べ替えない時は前回の並びを使う
			if(!mbSort){
				temptbl2[i]=num;
				num=temptbl[i];
				num2=num&0xff;
				type=GameData.itemtbl[num2].type;
			}else{
				temptbl[i]=num;
			}
			if((type&0x10)!=0){
				if((num&0x100)!=0){
					equip=true;
				}
				int index;
				if(mbSort){
					index=i;
				}else{
					index=i;
				}
				if(!equip){
					str[i]=APP.mpData().getTableStringEx(7,num2);
					pos[i].set(APP.v().BACK_W/2.0f-w/2.0f+(count/5)*APP.v().BACK_W,15f+(5.0f+h)*(count%5));
					addScrollCommandUi((int)pos[i].x,(int)pos[i].y,(int)w,(int)h,str[i],true,8,0,index);
					mbUiEnable[i]=true;
					flg[i]=0;
					if(count==0){
						fstcreate=i;
					}
				}else{
					str[i]=APP.mpData().getTableStringEx(7,num2);
					pos[i].set(APP.v().BACK_W/2.0f-w/2.0f+(count/5)*APP.v().BACK_W,15f+(5.0f+h)*(count%5));
					addScrollCommandUi((int)pos[i].x,(int)pos[i].y,(int)w,(int)h,str[i],true,8,16,index);
					mbUiEnable[i]=true;
					flg[i]=16;
					if(count==0){
						fstcreate=i;
					}
				}
				// The first entry equal to lastuse, including its 0x100 bit, becomes the focus.
				if(lastuse!=-1 && lastuse==num && fstindex==-1){
					fstindex=i;
					activeid=i;
				}
				count++;
				if(!selectflg && activeid!=-1 && fstindex!=-1){
					activeid=fstindex;
					mpUi[fstindex].setTouchActive();
					drawSoubiInfo(false);
					selectflg=true;
				}
			}
			equip=false;
		}
		if(lastuse==-1){
			selectflg=false;
			activeid=-1;
		}
		// 何も選択されていなければ最初の要素を選択する
		if(!selectflg && activeid==-1 && count!=0){
			// Without a focus, the first accessory listed is focused, which also sets miSoubiMode
			// to 3.
			fstindex=fstcreate;
			activeid=fstindex;
			mpUi[activeid].setTouchActive();
			SetActiveAll(activeid);
			miSoubiMode=3;
			drawSoubiInfo(true);
		}
		SLVec2 pos2=new SLVec2(APP.v().BACK_W/2.0f-w/2.0f+(count/5)*APP.v().BACK_W,15f+(5.0f+h)*(count%5));
		// Slot 12 is built directly with text 25 instead of through addScrollCommandUi, but marked
		// in mbUiEnable so removeUiAll releases it.
		mpUi[12]=new CCtrlView();
		mpUi[12].setParam(7,pos2.x,pos2.y,w,h,APP.gamedata().getTextEx(25),0);
		mpUi[12].setTouchActionChild(true);
		mbUiEnable[12]=true;
		mpBackUi.addScrollChild(mpUi[12]);

		// count includes slot 12 after the increment: five accessories make 6 and give two pages,
		// ten make 11 and give three.
		if(++count>10){
			mpBackUi.setPageMax(3,0.0f);
			mpBackUi.setPageTextPos(APP.v().PAGETEXT_X,APP.v().PAGETEXT_Y);
			mpBackUi.setPage(0);
		}
		else if(count>5){
			mpBackUi.setPageMax(2,0.0f);
			mpBackUi.setPageTextPos(APP.v().PAGETEXT_X,APP.v().PAGETEXT_Y);
			mpBackUi.setPage(0);
		}else{
			mpBackUi.setPageMax(1,0.0f);
			mpBackUi.setPageTextPos(APP.v().PAGETEXT_X,APP.v().PAGETEXT_Y);
			mpBackUi.setPage(0);
		}
		mpBackUi.setPageTextPos(APP.v().PAGETEXT_X,APP.v().PAGETEXT_Y);
		if(mbSort){
			mpBackUi.setPage(0);
		}
		updateConnectView();
		setSubFrame(true,0);
	}

	public void drawSysMain(boolean b){
	}

	public void drawKokoroe(boolean b){
		removeUiAll();

		float w = APP.v().MAINUI_W;
		float h = APP.v().BATTLE_CMD_H;
		// The third label is wrapped to MAINUI_W + 5 by getConvLFString; the buttons fill the
		// first free slots 0–3, which system() passes to getMessageData.
		String[] str={APP.gamedata().getTextEx(49),APP.gamedata().getTextEx(50),Main_Function.getConvLFString(APP.gamedata().getTextEx(51),APP.DefaultFont(),APP.v().MAINUI_W+5.0f),APP.gamedata().getTextEx(52)};
		changeBackSize(1);
		for(int i=0;i<4;i++){
			addScrollCommandUi((int)(APP.v().SAKUSEN_X-w/2.0f),(int)(35f+ (APP.v().SAKUSEN_M_Y+h)*i) ,(int)w,(int)h,str[i],true,2,1);
		}
	}

/**
 * Builds and lays out the command, setting and text UI, and manages their
 * registration, removal and grey state.
 */
	public void initImage() {
		// Loads the images InitUi needs, so InitUi calls it first; setModoruGray shows the left
		// half of the cancel image when enabled and the right half when greyed.
		mpCancel		= SLImage.CreateImage(APP.mpRes().getData("cancel_icon.png"), 4);
		mpCancel.setNearest(true);

		mpMapImage[0]	= SLImage.CreateImage(APP.mpRes().getData("DQ1_tizu.png"), 4);
		mpMapImage[1]	= SLImage.CreateImage(APP.mpRes().getData("DQ1_tizu2.png"), 4);
		mpWingImage		= SLImage.CreateImage(APP.mpRes().getData("hane.png"), 4);
		mpMapImage[0].setNearest(true);
		mpMapImage[1].setNearest(true);
		mpWingImage.setNearest(true);
		// The map view is built on mpMapImage[1].
		mpMapImageUi	= new CUIImageView(new SLImageView(mpMapImage[1]));
		mpMapWingUi		= new CUIImageView(new SLImageView(mpWingImage));
	}

	public void InitUi(){
		initImage();
		// バックUI
		mpBackUi = new CUIView();
		mpBackUi.setSize(APP.v().BACK_W, APP.v().BACK_H);
		mpBackUi.setPos( APP.v().DATAUI_W, APP.v().BACK_Y );
		mpBackUi.setTouchAction(false);
		mpBackUi.setOffsetY(-APP.v().CMD_MARGIN_Y);

		// Two label controls are added; only index 0 starts visible, and SetGrayAll greys only
		// index 0.
		for (int i = 0; i < mpLabelText.length; i++) {
			mpLabelText[i]	= new CCtrlView();
			mpLabelText[i].setParam(1, 160, 4, 0, 0, "", 0);
			mpLabelText[i].setOffsetType(17);
			mpBackUi.addChild(mpLabelText[i]);
			if( i != 0 ){
				mpLabelText[i].hide();
			}
		}

		// 戻るボタン
		mpModoruUi = new CUIView();
		mpModoruUi.setFrameType(1);
		mpModoruUi.setSize(APP.v().BACK_VIEW_W, APP.v().BACK_VIEW_H);
		// Back button at the bottom right of the 320-wide screen.
		mpModoruUi.setPos( 320 - APP.v().BACK_VIEW_W, APP.v().DISP_HEIGHT - APP.v().BACK_VIEW_H);

		//テクスチャを左半分だけにする
		mpCancelView = new SLImageView();
		// Starts on the left half of the cancel icon, the same cut setModoruGray(false) uses.
		mpCancelView.setImage(mpCancel, 0, 0, mpCancel.getWidth()/2, mpCancel.getHeight());
		mpCancelView.setOffsetType(0);
		mpCancelView.setPos(mpModoruUi.getSize().x / 2, mpModoruUi.getSize().y / 2);
		mpModoruUi.addChild(mpCancelView);

		// GOLD
		mpGoldUi = new CUIView();
		mpGoldUi.setSize(APP.v().WINDOW_GOLD_W, APP.v().WINDOW_GOLD_H);
		mpGoldUi.setTouchAction(false);
		mpGoldText = new SLTextView();
		mpGoldUi.addChild(mpGoldText);

		// PageUi
		mpPageUi = new CUIView();
		mpPageUi.setSize(50, 50);
		mpPageUi.setPos(270, UI_BASE_POS[2].y);
		mpPageUi.setText("→");

		// 「使う」UI
		mpUseUi[0] = new CCtrlView();
		mpUseUi[1] = new CCtrlView();
		mpUseUi[2] = new CCtrlView();

		// The three use/discard/equip buttons are created once and re-added to mpBackUi by
		// DrawUseorDiscard; UISetting rewrites their labels after a language change.
		mpUseUi[0].setParam(2, APP.v().BACK_W/2 - APP.v().USE_UI_WIDTH/2, APP.v().BACK_H2/2 - 40 - APP.v().USE_UI_HEIGHT/2, APP.v().USE_UI_WIDTH, APP.v().USE_UI_HEIGHT, APP.gamedata().getTextEx(5), 1);
		mpUseUi[1].setParam(2, APP.v().BACK_W/2 - APP.v().USE_UI_WIDTH/2, APP.v().BACK_H2/2 + 40 - APP.v().USE_UI_HEIGHT/2, APP.v().USE_UI_WIDTH, APP.v().USE_UI_HEIGHT, APP.gamedata().getTextEx(19), 1);
		mpUseUi[2].setParam(2, APP.v().BACK_W/2 - APP.v().USE_UI_WIDTH/2, APP.v().BACK_H2/2 - APP.v().USE_UI_HEIGHT/2, APP.v().USE_UI_WIDTH, APP.v().USE_UI_HEIGHT, APP.gamedata().getTextEx(6), 1);

		float ofs_x = APP.v().MAP_CMD_WIDTH/2;
		float ofs_y = APP.v().MAP_CMD_H + APP.v().MAP_CMD_MARGIN_H;

		float b_ofs_x = APP.v().BATTLE_CMD_WIDTH/2;
		float b_ofs_y = APP.v().BATTLE_CMD_H + APP.v().BATTLE_CMD_MARGIN_H;

		for( int i = 0; i < 6; i++ ){
			// Column from i & 1 and row from i / 2 as in OpenCommand; UI_S_BASE_POS uses the
			// BATTLE_ values with no offsets. Entries 6–11 add 320 to x.
			UI_BASE_POS[i].x = -125 + APP.v().MAP_CMD_X + (i & 1)*ofs_x + ( ofs_x-APP.v().MAP_CMD_MARGIN_W );
			UI_BASE_POS[i].y = 230 + APP.v().MAP_CMD_Y + (i/2)*ofs_y + APP.v().MAP_CMD_H;
			UI_BASE_POS[i+6].x = -125 + APP.v().MAP_CMD_X + (i & 1)*ofs_x + ( ofs_x-APP.v().MAP_CMD_MARGIN_W ) + 320;
			UI_BASE_POS[i+6].y = 230 + APP.v().MAP_CMD_Y + (i/2)*ofs_y + APP.v().MAP_CMD_H;

			UI_S_BASE_POS[i].x = 0 + (i & 1)*b_ofs_x + ( b_ofs_x-APP.v().BATTLE_CMD_MARGIN_W );
			UI_S_BASE_POS[i].y = 0 + (i/2)*b_ofs_y + APP.v().BATTLE_CMD_H;
			UI_S_BASE_POS[i+6].x = 0 + (i & 1)*b_ofs_x + ( b_ofs_x-APP.v().BATTLE_CMD_MARGIN_W ) + 320;
			UI_S_BASE_POS[i+6].y = UI_S_BASE_POS[i].y;
		}

		mpTyudan = new CUIView();
		mpTyudan.setFrameType(1);
		mpTyudan.setSize(APP.v().BACK_VIEW_W, APP.v().BACK_VIEW_H);
		// mpTyudan mirrors the back button at the bottom left.
		mpTyudan.setPos(0, APP.v().DISP_HEIGHT - APP.v().BACK_VIEW_H);
		mpTyudan.setText(APP.gamedata().getTextEx(98));

	}

	/**
	 * Repeats the label setup from InitUi with the current language's texts; the language step of
	 * settingMenu calls it.
	 */
	public void UISetting() {
		// 「使う」UI
		mpUseUi[0].setParam(2, APP.v().BACK_W/2 - APP.v().USE_UI_WIDTH/2, APP.v().BACK_H2/2 - 40 - APP.v().USE_UI_HEIGHT/2, APP.v().USE_UI_WIDTH, APP.v().USE_UI_HEIGHT, APP.gamedata().getTextEx(5), 1);
		mpUseUi[1].setParam(2, APP.v().BACK_W/2 - APP.v().USE_UI_WIDTH/2, APP.v().BACK_H2/2 + 40 - APP.v().USE_UI_HEIGHT/2, APP.v().USE_UI_WIDTH, APP.v().USE_UI_HEIGHT, APP.gamedata().getTextEx(19), 1);
		mpUseUi[2].setParam(2, APP.v().BACK_W/2 - APP.v().USE_UI_WIDTH/2, APP.v().BACK_H2/2 - APP.v().USE_UI_HEIGHT/2, APP.v().USE_UI_WIDTH, APP.v().USE_UI_HEIGHT, APP.gamedata().getTextEx(6), 1);

		mpTyudan.setText(APP.gamedata().getTextEx(98));
	}

	/**
	 * 全部のタッチ切るとき
	 */
	public void SetGrayAll(boolean flg){
		// Greys or restores the shared panels and every filled slot; DrawData has to have set
		// mpDataUi, mpDataChild and mpDataImg first.
		boolean touchflg;
		if (flg) {
			touchflg = false;
		} else {
			touchflg = true;
		}

		mpBackUi.setGray(flg);
		setModoruGray(flg);
		mpLabelText[0].setGray(flg);

		mpDataUi.setGray(flg);
		mpTyudan.setGray(flg);
		mpTyudan.setTouchActionChild(touchflg);

		for( int i=0; i < 5;i++) {
			mpDataChild[i].setGray(flg);
		}

		mpDataImg.setGray(flg);

		for( int i=0; i < MAX_UI;i++) {
			if(mbUiEnable[i]){
				// Entries labelled with text 4, which drawJumonInfo gives to spells above the
				// player's level, stay grey and untouchable even on restore.
				if(mpUi[i].getCtrlView().getTextView().getText().equals(APP.gamedata().getTextEx(4))){
					mpUi[i].setGray(true);
					continue;
				}else{
					mpUi[i].setGray(flg);
					if(flg){
						mpUi[i].getCtrlView().setTouchAction(false);
					}else{
						mpUi[i].getCtrlView().setTouchAction(true);
					}
				}
			}
			if(mbTextEnable[i]){
				mpText[i].setGray(flg);
			}
		}
	}

	public void setCharaGray(boolean flg) {
		mpDataUi.setGray(flg);
		for (int i = 0; i < mpDataChild.length; i++) {
			mpDataChild[i].setGray(flg);
		}
		mpDataImg.setGray(flg);
	}

	public void setModoruGray(boolean flg) {
		mpModoruUi.setGray(flg);
		if (flg) {
			mpModoruUi.setTouchAction(false);
			mpModoruUi.setTouchActionChild(false);
			// Greyed shows the right half of the cancel icon and blocks touches; enabled shows the
			// left half.
			mpCancelView.setCutData(mpCancel.getWidth()/2, 0, mpCancel.getWidth() / 2, mpCancel.getHeight());
		} else {
			mpModoruUi.setTouchAction(true);
			mpModoruUi.setTouchActionChild(true);
			mpCancelView.setCutData(0, 0, mpCancel.getWidth() / 2, mpCancel.getHeight());
		}
	}

	/**
	 * コントロールの登録
	 * デフォルトサイズ 128　x 42
	 */
	public void addCommandUi(int x, int y, int width,int height, String text,boolean isTouch,int type, int flags){
		// Overload that takes the first free slot.
		addCommandUi( x, y, width,height, text,isTouch, type,  flags, -1);
	}

	/**
	 * コントロールの登録
	 * @param force	 登録番号 -1なら空いている番号
	 */
	public void addCommandUi(int x, int y, int width,int height,  String text,boolean isTouch,int type, int flags, int force){
		SLVec2	size;
		// -1 picks the first slot whose flag is clear; there has to be one, since force stays -1
		// otherwise and the flag lookup then indexes -1.
		if( force == -1 ){
			for( int i = 0; i < MAX_UI; i++ ){
				if( !mbUiEnable[i] ){
					force = i;
					break;
				}
			}
		}
		// A forced slot that is already filled is left as it is and nothing is created, so callers
		// reusing a fixed slot free it first, as UpDateJumonText and drawSoubiInfo do.
		if( mbUiEnable[force] == false ){
			// CCtrlVIew
			mpUi[force] = new CCtrlView();
			// -1 for a dimension falls back to UI_WIDTH or UI_HEIGHT, 128 by 42.
			if(width != -1 && height != -1){
				size = new SLVec2(width ,height);
			}else if(width == -1 && height != -1){
				size = new SLVec2(UI_WIDTH ,height);
			}else if(width != -1 && height == -1){
				size = new SLVec2(width ,UI_HEIGHT);
			}else{
				size = new SLVec2(UI_WIDTH ,UI_HEIGHT);
			}
			mpUi[force].setParam(type,  x, y, size.x,  size.y,  text,  flags);
			if (isTouch) {
				mpUi[force].setTouchActionChild(true);
			}

			// Registered with the host in layer 1, so it does not scroll with mpBackUi, unlike
			// addScrollCommandUi.
			app.registView(1, mpUi[force]);
			mbUiEnable[force] = true;
		}
	}

	/**
	 * スクロールコントロールの登録
	 * デフォルトサイズ 128　x 42
	 */
	public void addScrollCommandUi(int x, int y, int width,int height, String text,boolean isTouch,int type, int flags){
		addScrollCommandUi( x, y, width,height, text,isTouch, type,  flags, -1);
	}

	/**
	 * スクロールコントロールの登録
	 * @param force	 登録番号 -1なら空いている番号
	 */
	public void addScrollCommandUi(int x, int y, int width,int height,  String text,boolean isTouch,int type, int flags, int force){
		SLVec2	size;
		if(force == -1){
			for( int i = 0; i < MAX_UI; i++ ){
				if( !mbUiEnable[i] ){
					force = i;
					break;
				}
			}
		}
		if( mbUiEnable[force] == false ){
			// CCtrlVIew
			mpUi[force] = new CCtrlView();
			if(width != -1 && height != -1){
				size = new SLVec2(width ,height);
			}else if(width == -1 && height != -1){
				size = new SLVec2(UI_WIDTH ,height);
			}else if(width != -1 && height == -1){
				size = new SLVec2(width ,UI_HEIGHT);
			}else{
				size = new SLVec2(UI_WIDTH ,UI_HEIGHT);
			}
			mpUi[force].setParam(type,  x, y, size.x,  size.y,  text,  flags);
			if (isTouch) {
				mpUi[force].setTouchActionChild(true);
			}

			// Added as a scroll child of mpBackUi, so it moves with the page.
			mpBackUi.addScrollChild(mpUi[force]);
			mbUiEnable[force] = true;
		}
	}

	/**
	 * UIの消去
	 */
	public void removeUi(int num){
		// Releases the control and clears the flag; an empty slot is left alone, so a second call
		// does nothing.
		if( mbUiEnable[num] ){
			if (mpUi[num] != null) {
				SLFunc.ObjRelease(mpUi[num]);
				mpUi[num] = null;
			}
			mbUiEnable[num] = false;
		}
	}

	/**
	 * 全UIの消去
	 */
	public void removeUiAll(){
		for( int i = 0; i < MAX_UI; i++ ){
			removeUi(i);
		}
	}

	/**
	 * 文字配置
	 *
	 * @param x		X座標
	 * @param y		Y座標
	 * @param type		コントロールの種類
	 */
	public void CreateTextUi(String name, int x, int y, int type, int flag,  int num){
		boolean autoflag = false;
		// -1 picks the first free text slot. The text is not attached to any parent, so callers
		// add mpText[num] themselves.
		if(num == -1){
			for( int i = 0; i < MAX_TEXT; i++ ){
				if( mbTextEnable[i] == false ){
					autoflag = true;
					num = i;
					break;
				}
			}
		}

		if( mbTextEnable[num] == false ){
			// CCtrlVIew
			mpText[num] = new CCtrlView();
			mpText[num].setParam(type,  x, y,0,0,  name,  flag);
			// Texts at an explicit slot have auto-delete turned off; auto-picked ones keep the
			// control's default.
			if (!autoflag) {
				mpText[num].setAutoDelete(false);
			}

			mbTextEnable[num] = true;
		}
	}

	/**
	 * 文字の消去
	 */
	public void removeText(int num){
		if( mbTextEnable[num] == true && mpText[num] != null ){
			if (mpText[num] != null) {
				SLFunc.ObjRelease(mpText[num]);
				mpText[num] = null;
			}
			mbTextEnable[num] = false;
		}
	}

	/**
	 * 全文字の消去
	 */
	public void removeTextAll(){
		for( int i = 0; i < MAX_TEXT; i++ ){
			if( mbTextEnable[i] == true ){
				removeText(i);
			}
		}
	}

	/**
	 * 四角
	 */
	public void addRect(CUIView parent, float x ,float y,  int num) {
		int index = 0;

		if(num == -1){
			// With -1 the first null mpRect index is used; the rectangle takes the parent's full
			// size at (x, y) and is named "rect".
			for( int i = 0; i < 40; i++ ){
				if( mpRect[i] == null ){
					index = i;
					break;
				}
			}
		}

		SLVec2 size = parent.getSize();
		mpRect[index] = new CCtrlView();
		mpRect[index].setParam(3,  x, y, size.x, size.y, "", 0);
		parent.addChild(mpRect[index]);
		mpRect[index].visible();
		mpRect[index].setName("rect");
	}

	public void drawSettingUi(){
		float set_w = APP.v().MAP_CMD_W_S;
		float set_h = APP.v().MAP_CMD_H;
		String[] elem_text = new String[7];
		elem_text[ 0 ] = APP.gamedata().getTextEx(117);
		elem_text[ 1 ] = APP.gamedata().getTextEx(102);
		elem_text[ 2 ] = APP.gamedata().getTextEx(118);
		elem_text[ 3 ] = APP.gamedata().getTextEx(103);
		elem_text[ 4 ] = APP.gamedata().getTextEx(104);
		elem_text[ 5 ] = APP.gamedata().getTextEx(105);
		elem_text[ 6 ] = APP.gamedata().getTextEx(106);

		float ofs_x = set_w;
		float ofs_y = set_h;

		String[] arrow_text = new String[]{
				APP.gamedata().getTextEx(119),
				APP.gamedata().getTextEx(120),
		};

		SLVec2[] add_pos = new SLVec2[7];
		// Position buttons 0–3 form a 2x2 block of width MAP_CMD_W_S, the right column ofs_x
		// further over; size buttons 4–6 are 65 wide in a row at y 140, 72 apart.
		add_pos[ 0] = new SLVec2(12+1,30+5);
		add_pos[ 1] = new SLVec2(12+1,35+ofs_y + 5);
		add_pos[ 2] = new SLVec2(12+5+1+ofs_x, 35);
		add_pos[ 3] = new SLVec2(12+5+1+ofs_x,40+ofs_y);

		add_pos[ 4] = new SLVec2(1+5,135 + 5);
		add_pos[ 5] = new SLVec2(73+5,135 + 5);
		add_pos[ 6] = new SLVec2(145+5,135 + 5);

		SLVec2[] arrow_pos = new SLVec2[2];
		arrow_pos[0] = new SLVec2( APP.v().BACK_W / 2 , 10 );
		arrow_pos[1] = new SLVec2( APP.v().BACK_W / 2 , 120 );
		//ページ数をリセット
		mpBackUi.setPageMax(0, 0, 0);

		//コントロールUIの消去
		removeUiAll();

		changeBackSize( 1 );

		int i;

		for( i = 0; i < elem_text.length; ++i ){
			addScrollCommandUi(  (int)add_pos[ i ].x, (int)add_pos[ i ].y,  ( i >= 4 ? 65 : (int)set_w ),  (int)set_h,
					elem_text[ i ], true, 7, 0, i);

			// The buttons for the stored key_pos and key_scale start active, matching the index
			// ranges settingMenu reads.
			if( i <= 3 && app.mpData.key_pos == i ) {
				mpUi[i].setTouchActive();
			} else if( i >= 4 && app.mpData.key_scale == i - 4) {
				mpUi[i].setTouchActive();
			}
		}

		for (i = 0; i < arrow_text.length; i++) {
			// The two arrow texts take forced slots 0 and 1, centred at y 10 and y 120.
			CreateTextUi(arrow_text[i], (int) arrow_pos[i].x, (int) arrow_pos[i].y, 1, 1, i);
			mpBackUi.addChild(mpText[i]);
		}

		// コントロールの登録
		float kondo_w = APP.v().BACK_W;
		float kondo_h = APP.v().STG_BACK_H;
		float kondo_x = mpBackUi.getPos().x;
		float kondo_y = mpBackUi.getPos().y - kondo_h + 3;
		// CCtrlVIew
		mpUi[20] = new CCtrlView();
		mpUi[20].setParam(14,  kondo_x, kondo_y, kondo_w,  kondo_h, "", 0);
		APP.S_registView(0, mpUi[20]);
		mbUiEnable[20] = true;

		int SettingPos = app.mpData.key_pos;
		int SettingScale = app.mpData.key_scale;
		//キー表示
		mpKeyUi = new CKeyView(app.mpKeyImage, app.getTouchPanel());
		// The preview starts at STG_POS[key_pos], with y measured up from the frame's bottom, at
		// KEY_SIZE[key_scale] times 0.6.
		mpKeyUi.setPos(APP.v().STG_POS[SettingPos].x, kondo_h - APP.v().STG_POS[SettingPos].y + APP.v().DISP_Y);
		mpKeyUi.setScale(APP.v().KEY_SIZE[SettingScale] * 0.6f);

		//位置のみ補正
		float ofs_ui;
		// Same edge snap as settingMenu: at scale 2, position 0 sits KEY_X plus half the key width
		// from the left and other even positions the same distance from BACK_W.
		if( ( SettingPos%2 == 0 || SettingPos == 0 ) && SettingScale == 2 ){
			if( SettingPos == 0 )
			{
				ofs_ui = 0 + APP.v().KEY_X + mpKeyUi.getRealSize().x/2;
			}else{
				ofs_ui = APP.v().BACK_W - APP.v().KEY_X - mpKeyUi.getRealSize().x/2;
			}

			mpKeyUi.setPos(ofs_ui, kondo_h - APP.v().STG_POS[SettingPos].y + APP.v().DISP_Y);
		}


		//セッティングアイコン
		mpSettingUi[0] = new CCtrlView();
		// The first icon is 32.4 square, placed from the right edge by STG_POS2 and raised by its
		// own height; its image is scaled 0.42 and centred at 16.2, half the side.
		mpSettingUi[0].setParam(14,  APP.v().BACK_W - APP.v().STG_POS2[SettingPos].x, kondo_h - APP.v().STG_POS2[SettingPos].y - 32.4f + APP.v().DISP_Y, 32.4f, 32.4f, "", 0);
		mpSettingUi[0].getCtrlView().setFrameType(1);
		mpSettingUi[0].getCtrlView().setSize(32.4f, 32.4f);
		SLImageView img = new SLImageView();
		img.setImage(app.mpUIImage);
		img.setScale(0.42000002f);
		img.setPos(16.2f, 16.2f);
		img.setOffsetType(0);
		mpSettingUi[0].addChildSub(img);
		//セッティングアイコン 上下
		mpSettingUi[1] = new CCtrlView();
		// The second icon is 22.68 by 16.2, 5.67 right of the first and 50 below its base line,
		// with its image scaled 0.6.
		mpSettingUi[1].setParam(14,  mpSettingUi[0].getPos().x + 5.67f, kondo_h - APP.v().STG_POS2[SettingPos].y + 50.0f + APP.v().DISP_Y, 22.68f, 16.2f, "", 0);
		mpSettingUi[1].getCtrlView().setFrameType(1);
		mpSettingUi[1].getCtrlView().setSize(22.68f, 16.2f);
		img = new SLImageView();
		img.setImage(app.mpChangeImage, 0, 0,  app.mpChangeImage.getWidth(), app.mpChangeImage.getHeight());
		img.setPos(mpSettingUi[1].getCtrlView().getSize().x*0.75f - app.mpChangeImage.getWidth()/2, mpSettingUi[1].getCtrlView().getSize().y*0.75f - app.mpChangeImage.getHeight()/2);
		img.setScale(0.6f);
		mpSettingUi[1].addChildSub(img);
		// The preview and both icons are attached as children of slot 20.
		mpUi[20].addChildSub(mpKeyUi);
		mpUi[20].addChildSub(mpSettingUi[0]);
		mpUi[20].addChildSub( mpSettingUi[1] );

		//--------------------------------------
		//決定ボタン
		mpKetteiUi = new CCtrlView();
		// mpKetteiUi is centred at the bottom of mpBackUi, KETTEI_Y up from its lower edge.
		mpKetteiUi.setParam(7, mpBackUi.getSize().x/2 - APP.v().KETTEI_W/2, mpBackUi.getSize().y - APP.v().KETTEI_Y, APP.v().KETTEI_W, APP.v().KETTEI_H, APP.gamedata().getTextEx(85), 1);
		mpKetteiUi.setTouchActionChild(true);
		mpBackUi.addChild(mpKetteiUi);

		updateConnectView();
	}

	public static String CreateNumString( String format, int num, int length )
	{
		// Right-aligns num in length characters by prefixing five spaces and keeping the last
		// length characters, then prepends format: 7 with length 3 gives "  7", and 1234 with
		// length 3 keeps only "234".
		String tmp = new String("     ");
		tmp += num;
		tmp = tmp.substring(tmp.length()-length);
		return String.format("%s%s", format, tmp);
	}

	public void addRect( CCtrlView p, float Sub_x, float Sub_y )
	{
		addRect(p, Sub_x, Sub_y, -1);
	}
	
	public void addRect( CCtrlView p, float Sub_x, float Sub_y, int n )
	{
		// Same as the CUIView version but sized on and attached to the control's inner view; the
		// rectangle is not named.
		CUIView pUiViw = p.getCtrlView();
		
		int idx = 0;
		if( n == -1 )
		{
			for( int i = 0; i<40; ++i )
			{
				if( mpRect[i] == null )
				{
					idx = i;
					break;
				}
			}
		}
		
		SLVec2 vec = pUiViw.getSize();
		
		mpRect[idx] = new CCtrlView();
		mpRect[idx].setParam(3, Sub_x, Sub_y, vec.x, vec.y, "", 0);
		pUiViw.addChild(mpRect[idx]);
		mpRect[idx].visible();
	}
	
	// 呪文の説明と消費MP/現在MPを表示する
	public void UpDateJumonText()
	{
		int x, y;
		float base_x;
		float base_y;
		float plus_y;
		float backUiH;

		base_x = 8;
		base_y = 7;
		plus_y = 23;
		backUiH = 50;
		APP.v().NOUNTYPE = 0;
		// Uses activeid as the spell number, so it has to be a valid spell index when called; the
		// callers set it just before.
		String setJumonStr = APP.mpData().getTableStringEx(11, activeid);
		String jyumonmpwkstr=APP.gamedata().getTextEx(29);
		
		String jyumonmpstr;
		// Cost and current MP are each padded to three characters: cost 4 with 12 MP gives "  4/
		// 12".
		jyumonmpstr = CreateNumString("", GameData.jumontbl[activeid].syouhimp, 3);
		jyumonmpstr += "/" + CreateNumString("", app.mpPlayerData.mp, 3);

		// The old panel is released and its flag cleared so addCommandUi below can build slot 11
		// again; texts 5 and 6 are replaced too.
		if( mbUiEnable[UI_SPELL_INFO] )
		{
			SLFunc.ObjRelease(mpUi[UI_SPELL_INFO]);
			mbUiEnable[UI_SPELL_INFO] = false;
		}
		removeText(5);
		removeText(6);
		
		// A 320-wide panel of height 50 whose bottom overlaps mpBackUi's top by 3 pixels.
		addCommandUi( 0, (int)(mpBackUi.getPos().y - backUiH + 3), 320, (int) backUiH, "", false, 14, miTextFlg, UI_SPELL_INFO );
		mpUi[UI_SPELL_INFO].setTouchAction(false);
		
		x = (int)(base_x + 0);
		CreateTextUi(setJumonStr, x, (int)base_y, 1, miTextFlg, 5);
		mpText[5].setAutoDelete(false);
		y = (int)(base_y + 0+plus_y);

		CreateTextUi(jyumonmpwkstr, x, y, 1, miTextFlg, 6);
		mpText[6].setSubText(jyumonmpstr, 140, 0, 33, 16777216);
		mpText[6].setAutoDelete(false);

		mpUi[UI_SPELL_INFO].addChildSub(mpText[5]);
		mpUi[UI_SPELL_INFO].addChildSub(mpText[6]);
		// A divider rectangle at y 24, half the panel height less one.
		addRect(mpUi[UI_SPELL_INFO], (float)0, backUiH/2-1);
		
		updateConnectView();
	}

	public void drawSoubiInfo( boolean first )
	{
		String itemname="";
		String uistr[]=new String[2];
		String swapstr[] = { 
				APP.gamedata().getTextEx(20),
				APP.gamedata().getTextEx(21),
				APP.gamedata().getTextEx(22),
				APP.gamedata().getTextEx(108) };
		String nameStr = "";
		
		int no = 0;
		int itemno = 0;
		float base_x, base_y, backUiH;
		int x, y;
		boolean enableNum;
		
		base_x = 8;
		base_y = 9;
		enableNum = false;
		backUiH = 50;
		
		// activeid 0–10 reads the inventory entry; other values, such as 12 for the remove entry,
		// leave no and itemno at 0, so the name shows text 34 and the numbers use itemtbl[0].
		if( activeid >= 0 && activeid <= 10 )
		{
			itemno = app.mpPlayerData.item[activeid];
			no = app.mpPlayerData.item[activeid] & 0xff;
			
			// In mode 3 with mbSort cleared, the snapshot entry is shown, matching what DrawEquimp
			// lists.
			if( miSoubiMode == 3 && mbSort == false )
			{
				itemno = temptbl[activeid];
				no = itemno & 0xff;
			}
		}

		// itemの名前
		if( no != 0 )
			nameStr = APP.mpData().getTableStringEx(7, no);
		else
			nameStr = APP.gamedata().getTextEx(34);
		
		// Attack view: the current value is kougeki and the new one tikara plus the item's addval,
		// so tikara 10 with addval 5 shows 15 beside the current attack.
		if( miSoubiMode == 0 )	// 攻撃力
		{
			int a = app.mpPlayerData.kougeki;
			int b = app.mpPlayerData.tikara + GameData.itemtbl[no].addval;
			
			// An entry already equipped shows only the current value.
			if( (itemno & 0x100) == 0 )
			{
				uistr[0] = CreateNumString("", a, 3);
				uistr[1] = CreateNumString("", b, 3);
				enableNum = true;
			}
			else
				uistr[0] = CreateNumString("", a, 3);
			
			itemname = APP.gamedata().getTextEx(27);
		}
		else if( miSoubiMode == 1 || miSoubiMode == 2 )	// 守備力
		{
			int a = app.mpPlayerData.syubi;
			int b;
			
			if( miSoubiMode == 1 )
			{
				// Defense view: minomamori plus the addval of getSoubiItem(2) in mode 1 or
				// getSoubiItem(1) in mode 2, plus the chosen item's addval, plus item 20's addval
				// when item 20 is equipped.
				b = app.mpPlayerData.minomamori + GameData.itemtbl[app.mpPlayerData.getSoubiItem(2)].addval;
				b += GameData.itemtbl[no].addval;
				if( APP.mpPlayerData().checkSoubiItem(20) )
					b += GameData.itemtbl[20].addval;
			}
			else
			{
				b = app.mpPlayerData.minomamori + GameData.itemtbl[app.mpPlayerData.getSoubiItem(1)].addval;
				b += GameData.itemtbl[no].addval;
				if( APP.mpPlayerData().checkSoubiItem(20) )
					b += GameData.itemtbl[20].addval;
			}
			
			if( (itemno & 0x100) == 0 )
			{
				uistr[0] = CreateNumString("", a, 3);
				uistr[1] = CreateNumString("", b, 3);
				enableNum = true;
			}
			else
				uistr[0] = CreateNumString("", a, 3);
			
			itemname = APP.gamedata().getTextEx(28);
		}
		else if( no != 0 )
		{
			itemname = APP.gamedata().getTextEx(26);
			uistr[0] = "";
		}

		// Text slots 8–13 belong to this panel and are cleared before it is rebuilt.
		for( int i=8; i< 14; ++i )
			removeText(i);
				
		// Modes 0–2 show the name, the value label, the slot name and either a before/after pair
		// with text 13 between or a single value; mode 3 shows only the name and text 26.
		if( miSoubiMode != 3 )
		{
			removeUi(17);
			addCommandUi( 0, (int)(mpBackUi.getPos().y - backUiH + 3), 320, (int) backUiH, "", false, 14, miTextFlg, 17 );
			mpUi[17].setTouchAction(false);
			
			// 黒枠の中にitemの名前
			x = (int)(base_x + 0);
			CreateTextUi(nameStr, x, (int)base_y, 1, miTextFlg, 8);
			
			y = 31;
			// 黒枠の中に付属文字列（攻撃力、守備力）
			CreateTextUi(itemname, x, y, 1, miTextFlg, 9);
			
			// 黒枠の中になに装備か
			x = 165;
			CreateTextUi(swapstr[miSoubiMode], x, (int)base_y, 1, miTextFlg, 12);
			
			if( enableNum )	// 守備力or攻撃力 0＿＞1
			{
				x = 160;
				CreateTextUi(uistr[0], x, y, 1, 0x1000000|miTextFlg, 10);
				
				x = 205;
				CreateTextUi(uistr[1], x, y, 1, 0x1000000|miTextFlg, 11);
				
				CreateTextUi("", 202, y, 1, miTextFlg|0x20, 13);
				
				mpUi[17].addChildSub(mpText[13]);	// 矢印
				mpUi[17].addChildSub(mpText[10]);	// 変更前
				mpUi[17].addChildSub(mpText[11]);	// 変更後
			}
			else
			{
				x = 205;
				CreateTextUi(uistr[0], x, y, 1, 0x1000000|miTextFlg, 11);
			
				// pView is made per call with auto-delete on and is held only as a child of slot
				// 17.
				CCtrlView pView = new CCtrlView();
				pView.setParam(1, 176, 31, 0, 0, "", 16);
				pView.setAutoDelete(true);
				mpUi[17].addChildSub(pView);
				mpUi[17].addChildSub(mpText[11]);	// 変更前
			}
			mpUi[17].addChildSub(mpText[8]);	// 名前
			mpUi[17].addChildSub(mpText[9]);	// 守備力or攻撃力
			mpUi[17].addChildSub(mpText[12]);	// 武器or防具
			addRect(mpUi[17], (float)0, (float)25);
		}
		else
		{
			removeUi(17);
			removeText(8);
			removeText(9);
			removeText(12);
			
			addCommandUi( 0, (int)(mpBackUi.getPos().y - backUiH + 3), 320, (int) backUiH, "", false, 14, miTextFlg, 17 );
			mpUi[17].setTouchAction(false);
		
			// 左側に表示
			x = (int)(base_x + 0);
			y = 29;
			CreateTextUi(itemname, x, y, 1, miTextFlg, 8);
		
			y = 6;
			CreateTextUi(nameStr, x, y, 1, miTextFlg, 9);

			mpUi[17].addChildSub(mpText[8]);
			mpUi[17].addChildSub(mpText[9]);
			addRect(mpUi[17], (float)0, (float)25);
		}
		
		updateConnectView();
	}

	// ターゲットの選択
	public void SelectId()
	{
		CUIView	p;
		boolean f=false;
		int t=-1;
		int u=-1;

		// Does nothing while a message is open, so touches made then are not read as choices.
		if( app.mpMessage.flg )
		{
			return;
		}
		
		// Scans the filled slots in order and stops at the first one that became active while
		// being neither activeid nor its page copy activeid + 20, or that reports a select.
		for( int i=0; i<MAX_UI; ++i )
		{
			if( mbUiEnable[i] )
			{
				p = mpUi[i].getCtrlView();
				
				if( p.isTouchTrig() )
					app.sound.setSe(32,5);
				
				if( i != activeid && i-20 != activeid && p.isActive() )
				{
 					mpUi[i].setTouchActive();
					
					// With menuno 4 outside cmdno 1, the highlight is taken without resetting the
					// other slots.
					if( menuno == 4 && ( cmdno != 1 || menuno != 4 ) )
					{
						t=i;
						break;
					}
					// In the accessory screen, slot 12 is taken without resetting the other
					// highlights.
					if( miSoubiMode == 3 && i == 12 )
					{
						t=i;
						break;
					}
					
					if( cmdno == 1 && menuno == 4 && id[3] == 100 && miSoubiMode == 3 )
					{
						SetActiveAll(i);
						f=true;
						t=i;
						break;
					}
					
					// Default: the other slots are reset by SetActiveAll and f marks a highlight
					// change.
					SetActiveAll(i);
					f=true;
					t=i;
					break;
				}
				else if( p.isSelect() )
				{
					// A select with no highlight change goes to selectid.
					t=i;
					break;
				}
			}
		}

		// mbFirst gates the result: while it is false nothing is recorded.
		if( t != -1 && mbFirst )
		{
			if( !f )
			{
				oldselectid = selectid;
				selectid = t;
			}
			// アクティブが変わった
			else if( activeid != t )
			{
				oldactiveid = selectid;
				activeid = t;

				// On a highlight change every other filled slot is reset, except for cmdno 1 with
				// menuno 4, and the info panel for the new activeid is redrawn: DrawDouguInfo for
				// items, UpDateJumonText for spells and drawSoubiInfo for equipment.
				if( cmdno != 1 || menuno != 4 )
				{
					for( int n=0; n<MAX_UI; ++n )
					{
						if( mbUiEnable[n] && n != t && n != u )
							mpUi[n].resetTouchStateAll(0);
					}
				}
				
				if( cmdno == 0 )
				{				
					if( menuno == 0 )
						DrawDouguInfo();
					else if( menuno == 1 )
					{
						UpDateJumonText();
					}
					else if( menuno == 3 )
						drawSoubiInfo(true);
				}
				else if( subflg[0] )
				{
					if( menuno == 0 && id[3] != 100 )
					{
						drawSoubiInfo(true);
					}
					else if( menuno == 0 )
					{
						drawSoubiInfo(true);
					}
				}
			}
		}		
	}

	public void SetActiveAll( int n )
	{
		int			i;

		for( i=0; i<MAX_UI; ++i )
		{
			// Resets every filled slot except n and its page copy n + 20; with menuno 0 it resets
			// nothing.
			if( mbUiEnable[i] && i != n && menuno != 0 && i != n+20 )
				mpUi[i].resetTouchStateAll(0);
		}
	}

	/**
	 * 道具がない時のメッセージ表示
	 */
	public void		drawDougunai()
	{
		String doko = APP.gamedata().getTextEx(63);

		removeUiAll();
		SetGrayAll(true);
		// Clears the list, greys the panels and shows text 63 in a non-touch bar at y 360.
		addCommandUi(0, 360, 320, 30, doko, false, 0, 0);
	}

	// ステータスメニュー：つかう・すてる
	public void		DrawUseorDiscard()
	{
		int		flag;
		int		item_type;
		
		final boolean bEnable = true;
		
		// Replaces the list with the use and discard buttons, plus the equip button mpUseUi[2] for
		// equipment types and equipped entries.
		removeUiAll();
		removeText(5);
		removeText(6);
		
		DrawDouguInfo();
		item_type = GameData.itemtbl[app.mpPlayerData.item[selectid] & 0xff].type;
		flag = 0;
		// Type bits 0x10, 1, 4 and 2 mark equipment; any of them sets flag.
		if( ( item_type & 0x10) != 0 )
			flag = 1;
		else if( ( item_type & 1) != 0 )
			flag = 1;
		else if( ( item_type & 4) != 0 )
			flag = 1;
		else if( ( item_type & 2) != 0 )
			flag = 1;

		// Two buttons sit 30 either side of the panel's middle; with the third they spread to 40
		// and the third takes the middle.
		if( ( app.mpPlayerData.item[selectid] & 0x100 ) == 0 && flag == 0 )
		{
			mpBackUi.addChild( mpUseUi[0] );
			mpBackUi.addChild( mpUseUi[1] );
			mpUseUi[0].setTouchActionChild(bEnable);
			mpUseUi[1].setTouchActionChild(bEnable);
			mpUseUi[0].setPos(APP.v().BACK_W / 2.0F - APP.v().USE_UI_WIDTH / 2.0F, ( APP.v().BACK_H2 / 2.0F ) - 30.0F - APP.v().USE_UI_HEIGHT / 2.0F);
			mpUseUi[1].setPos(APP.v().BACK_W / 2.0F - APP.v().USE_UI_WIDTH / 2.0F, ( APP.v().BACK_H2 / 2.0F ) + 30.0F - APP.v().USE_UI_HEIGHT / 2.0F);
		}
		else
		{
			mpBackUi.addChild( mpUseUi[0] );
			mpBackUi.addChild( mpUseUi[1] );
			mpUseUi[0].setTouchActionChild(bEnable);
			mpUseUi[1].setTouchActionChild(bEnable);
			mpBackUi.addChild( mpUseUi[2] );
			mpUseUi[2].setTouchActionChild(bEnable);

			mpUseUi[0].setPos(APP.v().BACK_W / 2.0F - APP.v().USE_UI_WIDTH / 2.0F, ( APP.v().BACK_H2 / 2.0F ) - 40.0F - APP.v().USE_UI_HEIGHT / 2.0F);
			mpUseUi[1].setPos(APP.v().BACK_W / 2.0F - APP.v().USE_UI_WIDTH / 2.0F, ( APP.v().BACK_H2 / 2.0F ) + 40.0F - APP.v().USE_UI_HEIGHT / 2.0F);
			mpUseUi[2].setPos(APP.v().BACK_W / 2.0F - APP.v().USE_UI_WIDTH / 2.0F, ( APP.v().BACK_H2 / 2.0F ) - 0.0F - APP.v().USE_UI_HEIGHT / 2.0F);
		}
		// The page control is removed while the buttons show.
		app.removeView(mpPageUi);
	}

	public void RemoveUse()
	{
		for(int i = 0; i < 3; ++i )
		{
			// Detaches the three buttons without releasing them, since they are reused from
			// InitUi.
			if( mpUseUi[i] != null && mpUseUi[i].hasParent() )
				mpUseUi[i].removeFromParent();
		}
	}
	
	public void CheckUse()
	{
		// The third button only counts when it is attached, and DrawUseorDiscard attaches it only
		// for equipment.
		if( mpUseUi[0].getCtrlView().isTouchTrig() )
			app.sound.setSe(32,5);
		else if( mpUseUi[1].getCtrlView().isTouchTrig() )
			app.sound.setSe(32,5);
		else if( mpUseUi[2].hasParent() && mpUseUi[2].getCtrlView().isTouchTrig() )
			app.sound.setSe(32,5);

		// Maps the selected button to miUseNum 1, 2 or 5 and resets its touch state.
		if( mpUseUi[0].getCtrlView().isSelect() )
		{
			mpUseUi[0].resetTouchStateAll(0);
			miUseNum = 1;
		}
		else if( mpUseUi[1].getCtrlView().isSelect() )
		{
			mpUseUi[1].resetTouchStateAll(0);
			miUseNum = 2;
		}
		else if( mpUseUi[2].hasParent() && mpUseUi[2].getCtrlView().isSelect() )
		{
			mpUseUi[2].resetTouchStateAll(0);
			miUseNum = 5;
		}
		else
			miUseNum = 0;
	}	

	public void DrawDouguInfo()
	{
		final float base_x = 8;
		float base_y = 7;
		final float plus_y = 23;
		final float backUiH = 50;
		
		String JohoStr = APP.gamedata().getTextEx(15);	
		String JohoUseStr = APP.gamedata().getTextEx(16);	

		String NowSelectStr = new String("");
		
		// Uses activeid as the inventory index; the callers set it just before.
		int itemno = app.mpPlayerData.item[activeid] & 0xff;

		NowSelectStr = APP.mpData().getTableStringEx(9, itemno);

		// The previous panel and texts 5 and 6 are removed so slot 13 can be rebuilt.
		if( mbUiEnable[UI_ITEM_INFO] )
		{
			removeText(5);
			removeText(6);
			if( mpUi[UI_ITEM_INFO] != null )
			{
				SLFunc.ObjRelease( mpUi[UI_ITEM_INFO] );
				mpUi[UI_ITEM_INFO] = null;
			}
			
			mbUiEnable[UI_ITEM_INFO] = false;
		}
			
		// Sets miTextFlg to 256 at or below a quarter of maxhp and leaves it unchanged otherwise.
		if( app.playerdata.hp <= app.playerdata.maxhp/4 )
			miTextFlg = 256;
		
		addCommandUi( 0, (int)(mpBackUi.getPos().y - backUiH + 3), 320, (int) backUiH, "", false, 14, miTextFlg, UI_ITEM_INFO );
		
		int x = (int)(base_x + 0);
		CreateTextUi(NowSelectStr, x, (int)base_y, 1, miTextFlg, 5);
		mpText[5].setAutoDelete(false);
		int y = (int)(base_y + 0 + plus_y);

		// Type bit 0x80 selects text 15 for the second line, otherwise text 16.
		if( (GameData.itemtbl[itemno].type & 0x80) != 0 )
		{
			CreateTextUi(JohoStr, x, y, 1, miTextFlg, 6);
			mpText[6].setAutoDelete(false);
		}
		else
		{
			CreateTextUi(JohoUseStr, x, y, 1, miTextFlg, 6);
			mpText[6].setAutoDelete(false);
		}

		mpUi[UI_ITEM_INFO].addChildSub(mpText[5]);
		mpUi[UI_ITEM_INFO].addChildSub(mpText[6]);

		addRect(mpUi[UI_ITEM_INFO], (float)0, backUiH/2-1);
		SetGrayAll(false);
		updateConnectView();
	}

	// 装備状況の表示（キャラ用）
	public void GetSoubiString(CUIView p)
	{
		// Writes weapon, armor and shield lines (text 34 when empty, else "E " and the name) into
		// text slots 5–7 and the player's name into slot 11, and attaches them to p.
		final String Equip = "E ";
		String str = new String("");
			
		str = app.mpPlayerData.nameStr + "\n";

		String weapon;
		String armor;
		String shield;
		if( app.mpPlayerData.getSoubiItem(0) == 0 )
			weapon = APP.gamedata().getTextEx(34);
		else
			weapon = Equip + APP.mpData().getTableStringEx(7, app.mpPlayerData.getSoubiItem(0));
		if( app.mpPlayerData.getSoubiItem(1) == 0 )
			armor = APP.gamedata().getTextEx(34);
		else
			armor = Equip + APP.mpData().getTableStringEx(7, app.mpPlayerData.getSoubiItem(1));
		if( app.mpPlayerData.getSoubiItem(2) == 0 )
			shield = APP.gamedata().getTextEx(34);
		else
			shield = Equip + APP.mpData().getTableStringEx(7, app.mpPlayerData.getSoubiItem(2));
		
		removeText(5);
		removeText(6);
		removeText(7);
		removeText(11);

		SLVec2 vec = p.getSize();
		
		CreateTextUi(weapon, 5, 35, 1, 16, 5);
		CreateTextUi(armor, 5, 55, 1, 16, 6);
		CreateTextUi(shield, 5, 75, 1, 16, 7);
		CreateTextUi(str, (int)(vec.x/2), 9, 1, 1, 11);

		p.addChild(mpText[5]);
		p.addChild(mpText[6]);
		p.addChild(mpText[7]);
		p.addChild(mpText[11]);
	}
	
	// 装備状況の表示（キャラ用）
	public void GetSoubiString(CCtrlView p)
	{
		String str = new String("");

		String weapon = null;
		String armor = null;
		String shield = null;
		
		str = app.mpPlayerData.nameStr;
		if( app.mpPlayerData.getSoubiItem(0) == 0 )
			weapon = APP.gamedata().getTextEx(34);
		else
			weapon = APP.mpData().getTableStringEx(7, app.mpPlayerData.getSoubiItem(0));
		if( app.mpPlayerData.getSoubiItem(1) == 0 )
			armor = APP.gamedata().getTextEx(34);
		else
			armor = APP.mpData().getTableStringEx(7, app.mpPlayerData.getSoubiItem(1));
		if( app.mpPlayerData.getSoubiItem(2) == 0 )
			shield = APP.gamedata().getTextEx(34);
		else
			shield = APP.mpData().getTableStringEx(7, app.mpPlayerData.getSoubiItem(2));
		
		removeText(5);
		removeText(6);
		removeText(7);
		removeText(11);

		SLVec2 vec = p.getCtrlView().getSize();
		
		CreateTextUi(weapon, 20, 35, 1, 16, 5);
		CreateTextUi(armor,  20, 55, 1, 16, 6);
		CreateTextUi(shield, 20, 75, 1, 16, 7);
		// The name is placed by moving left 5 pixels per character from the middle: a 4-character
		// name on a 100-wide view starts at x 30.
		CreateTextUi(str,   (int)(vec.x/2-str.length()*5), 10, 1, 0, 11);
		p.addChild(mpText[5]);
		p.addChild(mpText[6]);
		p.addChild(mpText[7]);
		p.addChild(mpText[11]);
	}

	public void CheckRemove( CUIView p )
	{
		CheckRemove( p, false );
	}
	
	public void CheckRemove( CUIView p, boolean flg )
	{
		// Detaches p only when it has a parent, releasing it too when flg is set; null or detached
		// views are left alone.
		if( p != null && p.hasParent() )
		{
			p.removeFromParent();
			if( flg )
				SLFunc.ObjRelease( p );
		}
	}
		
	public void	AddPageUi( int n )
	{
		// Places the page arrow: "→" at x 270 for going forward, "←" at x 0 on page 1, both at the
		// y of UI_BASE_POS[2].
		CheckRemove( mpPageUi );
		
		// menuno 0 shows the forward arrow only on page 0 with 6 or more entries, menuno 3 with 6
		// or more when not on page 1, and other screens by page alone.
		if( menuno == 0 )
		{
			if( page == 0 && n >= 6 )
			{
				mpPageUi.setText("→");
				mpPageUi.setPos(270, UI_BASE_POS[2].y);
				app.registView(2,mpPageUi);				
			}
			else if( page == 1 )
			{
				mpPageUi.setText("←");
				mpPageUi.setPos(0, UI_BASE_POS[2].y);
				app.registView(2,mpPageUi);
			}
		}
		else if( menuno == 3 )
		{
			if( page == 1 )
			{
				mpPageUi.setText("←");
				mpPageUi.setPos(0, UI_BASE_POS[2].y);
				app.registView(2,mpPageUi);
			}
			else if( n >= 6 )
			{
				mpPageUi.setText("→");
				mpPageUi.setPos(270, UI_BASE_POS[2].y);
				app.registView(2,mpPageUi);
			}
		}
		else
		{
			if( page == 0 )
			{
				mpPageUi.setText("→");
				mpPageUi.setPos(270, UI_BASE_POS[2].y);
				app.registView(2,mpPageUi);
			}
			else if( page == 1 )
			{
				mpPageUi.setText("←");
				mpPageUi.setPos(0, UI_BASE_POS[2].y);
				app.registView(2,mpPageUi);
			}
		}
	}

	public static class KEYNUM
	{
		/** 選択待ち */
		public static final int KEY_WAIT	= 0;
		/** 使用の選択受付 */
		public static final int KEY_USE		= 1;
		/** 中止の選択受付 */
		public static final int KEY_DIS		= 2;
		/** はいの選択受付 */
		public static final int KEY_YES		= 3;
		/** いいえの選択受付 */
		public static final int KEY_NO		= 4;
		/** 装備の選択受付 */
		public static final int KEY_EQUIP	= 5;
	}

	public void addLabelText(String textStr, boolean ui)
	{
	}
	
	
	public void subLabelText()
	{
	}
	

	public void UpDateLabelText( String szTextLabel )
	{
	}
		

	public void UpDateGoldText()
	{
		// Replaces the gold text on each call: the old one is removed and released, and the new
		// one is placed 10 pixels in from the right edge with offset type 32, reading "120G" for
		// 120 gold.
		SLVec2 tempvec = mpGoldUi.getSize();
		mpGoldUi.removeChild( mpGoldText );
		SLFunc.ObjRelease( mpGoldText );
		
		mpGoldText = new SLTextView();
		mpGoldText.setTextColor( color[0].r, color[0].g, color[0].b );
		mpGoldText.setPos( tempvec.x - 10,tempvec.y / 2 );
		mpGoldText.setOffsetType( 32 );
		mpGoldText.setCharOfs( true );
		mpGoldText.setFontSize( 11);
		String name = String.format( "%dG", app.mpPlayerData.gold );
		mpGoldText.setText( name.toString() );
		mpGoldUi.addChild( mpGoldText );
		
	}


	/* ====================================================== */
	/**	所持データＵＩの作成 */
	/* ====================================================== */
	public void DrawData()
	{
		CCtrlView[] lev = new CCtrlView[2];
		SLColor col = new SLColor();
		col.set( 255, 255, 255 );
		String[] hpstr = new String[2];
		String[] mpstr = new String[2];
		String[] lvstr = new String[4];
		int death = 0;
		
		hpstr[0] = "HP:";
		hpstr[1] = SLFunc.ValueToStr( app.mpPlayerData.hp );
		mpstr[0] = "MP:";
		mpstr[1] = SLFunc.ValueToStr( app.mpPlayerData.mp );
		lvstr[0] = ":";
		// Status text: text 121 at zero HP, 122 while sleeping in battle, 123 under player_mahoton
		// in battle, else the level.
		if( app.mpPlayerData.hp == 0 ){
			lvstr[1] = APP.gamedata().getTextEx( 121 );
		}else if( app.battle.flg && app.battle.player_sleep != 0 ){
			lvstr[1] = APP.gamedata().getTextEx( 122 );
		}else if( app.battle.flg && app.battle.player_mahoton ){
			lvstr[1] = APP.gamedata().getTextEx( 123 );
		}else if( app.mpPlayerData.level >= 10 ){
			lvstr[1] = SLFunc.ValueToStr( app.mpPlayerData.level );
		}else{
			lvstr[1] = SLFunc.ValueToStr( app.mpPlayerData.level );
		}
		
		//瀕死・死亡時の表示色
		if( app.playerdata.hp == 0 ){
			death = 512;
		}else if( app.playerdata.hp <= app.playerdata.maxhp / 4 ){
			death = 256;
		}
		
		CCtrlView mainview = new CCtrlView();
		// The panel sits just above the back button, DATAUI_H tall and DATAUI_W + 3 wide.
		mainview.setParam( 14, 0, APP.v().DISP_HEIGHT - APP.v().BACK_VIEW_H - APP.v().DATAUI_H,
				APP.v().DATAUI_W + 3, APP.v().DATAUI_H, "", 0 );
		
		CCtrlView name = new CCtrlView();
		name.setParam( 1, 50, 8, 0, 0, app.mpPlayerData.nameStr, death | 1 );
		name.setFontSize( 11 );
		name.setName( "name" );
		
		SLImageView temp = new SLImageView( app.mpChara.mpImage, 0, 0, 20, 30 );
		CUIImageView img = new CUIImageView( temp );
		img.setPos( 10, 30 );
		img.setName( "img" );
		
		CCtrlView hp = new CCtrlView();
		hp.setParam( 1, 35, 25, 0, 0, hpstr[0], death );
		hp.setSubText( hpstr[1], 52, 0, 33, 0 );
		hp.setFontSize( 11 );
		hp.setName( "hp" );
		
		CCtrlView mp = new CCtrlView();
		mp.setParam( 1, 35, 40, 0, 0, mpstr[0], death );
		mp.setSubText( mpstr[1], 52, 0, 33, 0 );
		mp.setFontSize( 11 );
		mp.setName( "mp" );
		
		lvstr[0] = "Lv:";
		lev[0] = new CCtrlView();
		lev[0].setParam( 1, 50, 55, 0, 0, lvstr[0], death | 2 );
		lev[0].setFontSize( 11 );
		lev[0].setName( "lev0" );
		lev[1] = new CCtrlView();
		lev[1].setParam( 1, 87, 55, 0, 0, lvstr[1], death | 2 );
		lev[1].setFontSize( 11 );
		lev[1].setName( "lev1" );
		
		app.registView( 0, mainview );
		mainview.addChildSub( name );
		mainview.addChildSub( hp );
		mainview.addChildSub( mp );
		mainview.addChildSub( lev[0] );
		mainview.addChildSub( lev[1] );
		mainview.addChildSub( img );
		
		// These references are what SetGrayAll and setCharaGray grey, so DrawData has to run
		// before either of them.
		mpDataChild[0] = name;
		mpDataChild[1] = hp;
		mpDataChild[2] = mp;
		mpDataChild[3] = lev[0];
		mpDataChild[4] = lev[1];
		mpDataImg = img;
		mpDataUi = mainview;
		
		setSubFrame( true, 0 );
		updateConnectView();
	}
	
	
	public static CCtrlView DrawDataUi()
	{
		return DrawDataUi( 0 );
	}
	
	/* ====================================================== */
	/**	所持データＵＩを作成して返す（flgが0以外ならレベル値を表示しない） */
	/* ====================================================== */
	public static CCtrlView DrawDataUi( int flg )
	{
		// Builds a smaller 85x70 status panel, registers it in layer 2 and returns it to the
		// caller.
		Dq1 app = APP.getInstance();
		CCtrlView[] hp = new CCtrlView[2];
		CCtrlView[] mp = new CCtrlView[2];
		CCtrlView[] lev = new CCtrlView[4];
		SLColor col = new SLColor();
		col.set( 255, 255, 255 );
		// uiflg 16777216 is the default flag for the status text and becomes 512 in the three
		// special states; x 68 instead of 64 is used for it with LANGAUGE 1.
		int uiflg = 16777216;
		String[] lvstr = new String[4];
		int death = 0;
		
		String hpstr = CreateNumString( "", app.mpPlayerData.hp, 3 );
		String mpstr = CreateNumString( "", app.mpPlayerData.mp, 3 );
		lvstr[0] = "Lv :";
		if( app.mpPlayerData.hp == 0 ){
			lvstr[1] = APP.gamedata().getTextEx( 121 );
			uiflg = 512;
		}else if( app.battle.flg && app.battle.player_sleep != 0 ){
			lvstr[1] = APP.gamedata().getTextEx( 122 );
			uiflg = 512;
		}else if( app.battle.flg && app.battle.player_mahoton ){
			lvstr[1] = APP.gamedata().getTextEx( 123 );
			uiflg = 512;
		}else if( flg == 0 ){
			lvstr[1] = GameData.format( app.mpPlayerData.level, 2 );
		}
		
		//瀕死・死亡時の表示色
		if( app.playerdata.hp == 0 ){
			death = 512;
		}else if( app.playerdata.hp <= app.playerdata.maxhp / 4 ){
			death = 256;
		}
		
		CCtrlView mainview = new CCtrlView();
		mainview.setParam( 14, 0, 0, 85, 70, "", 0 );
		
		//名前が長い場合は枠に収まるようにフォントを縮める
		CCtrlView name = new CCtrlView();
		float size = SLFunc.TextWidth( APP.mpPlayerData().nameStr, APP.DefaultFont() );
		float fsize = 11;
		// A name wider than 70 pixels is shrunk to 70 / length: a 10-character name gets size 7.
		if( size > 70 ){
			fsize = 70.0f / APP.mpPlayerData().nameStr.length();
		}
		name.setParam( 1, 44, 6, 0, 0, APP.mpPlayerData().nameStr, death | 1 );
		name.setFontSize( fsize );
		
		hp[0] = new CCtrlView();
		hp[0].setParam( 1, 22, 25, 0, 0, "HP:", death | 4 );
		hp[0].setFontSize( 11 );
		hp[1] = new CCtrlView();
		hp[1].setParam( 1, 64, 25, 0, 0, hpstr, death | 2 );
		hp[1].setFontSize( 11 );
		
		mp[0] = new CCtrlView();
		mp[0].setParam( 1, 22, 39, 0, 0, "MP:", death | 4 );
		mp[0].setFontSize( 11 );
		mp[1] = new CCtrlView();
		mp[1].setParam( 1, 64, 39, 0, 0, mpstr, death | 2 );
		mp[1].setFontSize( 11 );
		
		lev[0] = new CCtrlView();
		lev[0].setParam( 1, 22, 53, 0, 0, lvstr[0], death | 4 );
		lev[0].setFontSize( 11 );
		lev[1] = new CCtrlView();
		if( uiflg == 512 && APP.v().LANGAUGE == 1 ){
			lev[1].setParam( 1, 68, 53, 0, 0, lvstr[1], uiflg | 2 | death );
		}else{
			lev[1].setParam( 1, 64, 53, 0, 0, lvstr[1], uiflg | 2 | death );
		}
		lev[1].setFontSize( 11 );
		
		app.registView( 2, mainview );
		mainview.addChild( name );
		mainview.addChild( hp[0] );
		mainview.addChild( mp[0] );
		mainview.addChild( hp[1] );
		mainview.addChild( mp[1] );
		mainview.addChild( lev[0] );
		mainview.addChild( lev[1] );
		
		//名前の下の区切り線
		SLRectView rect = new SLRectView( 0, 20, 83, 2, col.color );
		mainview.addChild( rect );
		return mainview;
	}
	
	
	public void updateScroll()
	{
		updateScroll( 0 );
	}
	
	/* ====================================================== */
	/**	背景ＵＩのページ送り */
	/* ====================================================== */
	public void updateScroll( int mode )
	{
		// Moves the page by one when the page max is 2 and by two otherwise.
		if( mpBackUi.isSelectL() ){
			app.sound.setSe( 32, 5 );
			if( mpBackUi.getPageMax() == 2 ){
				mpBackUi.setPage( mpBackUi.getPage() + 1 );
			}else{
				mpBackUi.setPage( mpBackUi.getPage() + 2 );
			}
		}else if( mpBackUi.isSelectR() ){
			app.sound.setSe( 32, 5 );
			if( mpBackUi.getPageMax() == 2 ){
				mpBackUi.setPage( mpBackUi.getPage() - 1 );
			}else{
				mpBackUi.setPage( mpBackUi.getPage() - 2 );
			}
		}
		mpBackUi.updatePageText();
	}
	
	/* ====================================================== */
	/**	背景ＵＩのサイズ変更 */
	/* ====================================================== */
	public void changeBackSize( int type )
	{
		if( mpBackUi != null ){
			switch( type ){
			// Type 0 is the tall panel at BACK_Y; 1 and 2 are the shorter BACK_H2 panel with its
			// bottom on top of the back button, y = DISP_HEIGHT - BACK_VIEW_H - BACK_H2. Other
			// values leave it unchanged.
			case 0:
				mpBackUi.setSize( APP.v().BACK_W, APP.v().BACK_H );
				mpBackUi.setPos( APP.v().DATAUI_W, APP.v().BACK_Y );
				break;
			case 1:
				mpBackUi.setSize( APP.v().BACK_W, APP.v().BACK_H2 );
				mpBackUi.setPos( APP.v().DATAUI_W, APP.v().DISP_HEIGHT - APP.v().BACK_VIEW_H - APP.v().BACK_H2 );
				break;
			case 2:
				mpBackUi.setSize( APP.v().BACK_W, APP.v().BACK_H2 );
				mpBackUi.setPos( APP.v().DATAUI_W, APP.v().DISP_HEIGHT - APP.v().BACK_VIEW_H - APP.v().BACK_H2 );
				break;
			default:
				break;
			}
		}
	}
	
	/* ====================================================== */
	/**	同じサイズのＵＩを画面外（postypeが0なら右、それ以外は左）に作成する */
	/* ====================================================== */
	public CCtrlView createUiCopy( CCtrlView p, String str, int type, int flg, int postype )
	{
		CUIView ctrlview = p.getCtrlView();
		CCtrlView view;
		// The copy takes p's inner size and sits BACK_W*3 to the right for postype 0 or to the
		// left otherwise, at y 0 relative to p.
		if( postype == 0 ){
			view = new CCtrlView();
			float x = ctrlview.getPos().x;
			view.setParam( type, APP.v().BACK_W * 3 + x, 0, ctrlview.getSize().x, ctrlview.getSize().y, str, flg );
			p.addChildSub( view );
		}else{
			view = new CCtrlView();
			float x = ctrlview.getPos().x;
			view.setParam( type, -APP.v().BACK_W * 3 + x, 0, ctrlview.getSize().x, ctrlview.getSize().y, str, flg );
			p.addChildSub( view );
		}
		return view;
	}
	
	/* ====================================================== */
	/**	メインメニューへ戻る */
	/* ====================================================== */
	public void BackMainMenu()
	{
		// Rebuilds the main screen and sets menuno to -1 so no sub-screen branch in normal()
		// matches.
		miKeyNum = -1;
		CloseCommand();
		OpenCommand();
		subflg[0] = false;
		subflg[1] = false;
		menuno = -1;
	}

	public void drawSekaichizu(){
		if( id[0] == 0 ){
			//第1
			APP.mpMask().setFade( 500, 0, true );
				
			// Steps: 0 starts a fade with 500, 1 waits for it and fades back while showing the
			// back button, 2 shows the map and blinks it until back, 3 and 4 fade out and tear
			// down.
			id[0] = 1;
			mpModoruUi.setGray( false );
			
			//キャンセル画像の表示範囲設定
			mpCancelView.setCutData( 0,0,mpCancel.getWidth()/2,mpCancel.getHeight() );
			mMapAlpha = 0;
			mpMapImageUi.getView().setAlpha( mMapAlpha );
			mbMapMode = true;
			
		}else if( id[0] == 1 && APP.mpMask().mbMaskEnd ){
			//第二
			if( mpModoruUi != null ){
				APP.S_registView( 0, mpModoruUi);
				mpModoruUi.visible();
				mpModoruUi.setGray( false );
				mpModoruUi.setTouchAction(true);
			}
			
			
			APP.mpMask().setFade( -500, 0, false );
			id[0] = 2;
			
		}else if( id[0] == 2 && APP.mpMask().mbEnable ) {
			// Registers the map views on each pass while the mask is enabled.
			mbMapDraw = true;
			APP.S_registView( 0, mpMapImageUi );
			APP.S_registView( 0, mpMapWingUi );
			
		}else if( id[0] == 2 && !APP.mpMask().mbEnable ){			

			mbMapDraw = true;
			
			if( mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey() ){
				id[0] = 3;
				app.removeView( mpMapImageUi );
				app.removeView( mpMapWingUi );
			}
			
			//点滅
			mbMapDraw = true;				
				
			// Blink: alpha moves 15 per pass between 0 and 255; from 0 it reaches 255 after 17
			// passes (17 * 15 = 255) and turns back.
			if( mbMapMode == true ){
				mMapAlpha += 15;
				if( mMapAlpha >= 255 ){
					mbMapMode = false;
				}
			}else{
				mMapAlpha -= 15;
				if( mMapAlpha <= 0 ){
					mbMapMode = true;
				}				
			}
			mpMapImageUi.getView().setAlpha( mMapAlpha );
			
		}else if(  id[0] == 3 ){
			//第二
			mbMapDraw = true;
			APP.mpMask().setFade( 500, 0, true );
			id[0] = 4;
			
		}else if( id[0] == 4 && !APP.mpMask().mbMaskEnd ){
			mbMapDraw = true;
			
		}else if( id[0] == 4 && APP.mpMask().mbMaskEnd ){
			//第2最終
			APP.mpMask().setFade( -500, 0, false );
			// The last step resets id[0] to 0 and detaches the back button; flg false ends the
			// command.
			id[0] = 0;

			//戻るボタン解除
			mpModoruUi.removeFromParent();
			mpModoruUi.hide();
			flg = false;
		}
	}
	
	/* ====================================================== */
	/**	呪いイベント */ 
	/* ====================================================== */
	public void checkNoroiEvent()
	{
		// Acts only when noroi is set and the current map is 1 or 2: mpMap.no is set to 1 for
		// setMap and then restored, and the menu closes.
		if( APP.mpPlayerData().noroi == true ){
			if( APP.mpMap().miCurrentMap == 1 || APP.mpMap().miCurrentMap == 2 ){
				//勇者ｴﾘｱヘ移動させるためにﾉｰ1にしてからｾｯﾄ
				int bak = APP.mpMap().miCurrentMap;
				APP.mpMap().no = 1;
				APP.event().setMap();				
				
				APP.mpMap().no = bak;

				
				//使用メニューを閉じておく
				RemoveUse();
				CloseCommand();
			
				flg = false;
			}
		}
	}
		
	/* ====================================================== */
	/**	ウィンドウのアップデートをコネクトタイミングに合わせて更新する	
		基準になるのは、コマンドウィンドウ、コマンドサブウィンドウ、戦闘メインウィンドウ、戦闘コマンドウィンドウ、戦闘サブウィンドウ */
	/* ====================================================== */
	public void setWindowConnectList( CUIView view ){
		// Removing first keeps each view in the list at most once.
		deleteWindowConnectList( view );
		windowConnectList.add( view );
	}
	
	/* ====================================================== */
	/** 消す処理。デリートせずﾌﾟｯｼｭしている場合ないと思われるが、before判定のために対応 */
	/* ====================================================== */
	public void deleteWindowConnectList( CUIView view ){
		for( int i = 0; i < windowConnectList.size(); i++ ){
			CUIView temp = windowConnectList.get( i );				
			if( view == temp ){
				windowConnectList.remove( i );
				break;
			}
		}
	}
	
	/* ====================================================== */
	/** コネクトのｱｯﾌﾟﾃﾞｰﾄと、ウィンドウの登録解除。listを空にする。  */
	/* ====================================================== */
	public void updateConnectWindow(){
		// Each view is updated and then disconnected, and the list is emptied.
		for( int i = 0; i < windowConnectList.size(); i++ ){
			CUIView winView = windowConnectList.get( i );
			winView.connectViewUpdate();
			winView.disconnectViewAll();
		}
		windowConnectList.clear();
	}
	
	/* ====================================================== */
	/** コネクトの再構築。UI再設定後にコールすれば左右のウィンドウが動的に再構成されます */
	/* ====================================================== */
	public void updateConnectView(){
		CUIView leftView = null;
		CUIView rightView = null;
		
		// The left view is the first present of slots 13, 11 and 17; the right view is slot 20
		// from drawSettingUi.
		if( mpUi[ UI_ITEM_INFO ] != null ){
			leftView = mpUi[ UI_ITEM_INFO ].getCtrlView();
		}else if( mpUi[ UI_SPELL_INFO ] != null ){
			leftView = mpUi[ UI_SPELL_INFO ].getCtrlView();
		}else if( mpUi[ 17 ] != null ){
			leftView = mpUi[ 17 ].getCtrlView();
		}
		
		if( mpUi[ 20 ] != null ){
			rightView = mpUi[ 20 ].getCtrlView();
		}
		
		CUIView[] views = { mpDataUi.getCtrlView(), mpBackUi, leftView, rightView };
		
		//とりあえず全部解除
		mpBackUi.removeFromParent();
		// mpBackUi is detached and registered again in layer 0 before relinking; mpDataUi has to
		// exist since its view is used without a check.
		APP.S_registView( 0, mpBackUi );
		
		for( int i = 0; i < views.length; i++ ){
			if( views[i] != null ){
				views[i].disconnectViewAll();
			}
		}
		// Links the data panel and the right view to the back panel, and the left view to the back
		// panel, the data panel and the right view; each view then gets connectViewUpdate.
		mpDataUi.getCtrlView().connectView( true,  mpBackUi);
		//もし装備選択枠があるなら一番画面外の右側のﾃﾞｰﾀウィンドウを接続
		if( rightView != null ){
			rightView.connectView( true, mpBackUi);
			rightView.connectViewUpdate();
		}
			
		//もしデータ選択画面があるなら接続
		if( leftView != null ){
			leftView.connectView(  true, mpBackUi );
			leftView.connectView( true, mpDataUi.getCtrlView() );
			if( rightView != null ){
				leftView.connectView( true, rightView );
			}
		}
		
		for( int i = 0; i < views.length; i++ ){
			if( views[i] != null ){
				views[i].connectViewUpdate();
			}
		}
		
	}

	public void setSubFrame( boolean kesu,int sel ){
		int flg = 0;
		//サービスなどだと場所が違うので場合分け
		if( kesu == true ){
			flg = 1;
		}
		// ofs starts at MAP_CMD_CHAR_OFS_Y - MAP_CMD_CHAR_MARGIN + 48 and adds DATAUI_H - 7 plus
		// the margin for each of sel + 2 steps, so sel 0 adds two steps. The last argument is true
		// when sel is 1 with kesu true, or 0 with kesu false.
		float ofshh = (int)( APP.v().DATAUI_H - 7.0f );
		float ofs = APP.v().MAP_CMD_CHAR_OFS_Y - APP.v().MAP_CMD_CHAR_MARGIN + 48;
		float ofs2 = ofshh;
		float ofs2w = APP.v().MAP_CMD_CHAR_WINDOW_W - 6;
		for( int i = 0; i < sel + 2; i++ ){
			ofs += ofshh + APP.v().MAP_CMD_CHAR_MARGIN;
		}
		mpBackUi.setSubFrame( ofs, ofs2w, ofs2, APP.v().MAP_CMD_CHAR_OFS_Y + APP.v().DATAUI_H_ADD * 3, sel==0, sel == flg );		
	}

	public void resetSubFrame(){
		mpBackUi.removeSubFrame();
		mpBackUi.getFrameView().clipRectOff();
				
	}

	
	/**
	 * 表示しているメニューをすべて閉じる
	 * グローバルメッセージやSubフラグが立っていた場合には閉じない
	 */
	private void AllCloseMenu()
	{
		// グローバルメッセージ展開中の場合は画面を閉じない
		// Subフラグが立っていた場合は画面を閉じない（サブにもItemWindowがある為）
		if (APP.mpMessage().flg) return;
		// With a sub-screen open, only menuno 0 to 4 may be closed; any other menuno keeps the
		// menu.
		if (subflg[0] == true && menuno != 0 && menuno != 1 && menuno != 2 && menuno != 3 && menuno != 4) return;
		
		removeTextAll();
		if( mpKetteiUi != null ){
			SLFunc.ObjRelease( mpKetteiUi );
			mpKetteiUi = null;
		}
		if( mpKeyUi != null ){
			SLFunc.ObjRelease( mpKeyUi );
			mpKeyUi = null;
		}
		
		RemoveUse();	
		// miKeyNum 0 with subflg[0] cleared makes normal() take its close path: CloseCommand and
		// flg false.
		menuno = -1;
		miKeyNum = 0;
		mpBKeyTouch = false;
		subflg[0] = false;
		normal();

	}
	
	/**
	 * 戻るボタンを長押しすると画面を閉じる
	 */
	private void ModoruAllClose()
	{
		// Holding the back button for more than 750 ms closes every screen through AllCloseMenu;
		// each pass measures from the first pass of the hold, and releasing clears the state.
		if (mpModoruUi.isTouchActive() && mpModoruUi.isTouch()) {
			if (mpBKeyTouch == false) {
				mpBKeyTouchTime = SLFunc.GetSysTime();
				mpBKeyTouch = true;
			} 
			else {
				long tim = SLFunc.GetSysTime();		
				if ((tim - mpBKeyTouchTime) > 750)
				{
					AllCloseMenu();
				}
			}
		}
		else {
			mpBKeyTouch = false;
		}
	}
	
	/**
	 * 戦うや呪文などの選択項目以外を選択すると画面が閉じる
	 */
	private void ScreenTapAllClose() {
		// A tap outside the back button and all menu panels closes the menu.
		if (mpModoruUi.isVisible() && APP.mbTouchTrig()) {
			SLVec2	pos = APP.mvTouchVec();
			if (mpModoruUi.checkHit(pos) == false) {
				boolean CloseCheck = false;
				if (mpGoldUi != null && mpGoldUi.checkHit(pos)) {
					CloseCheck = true;
				}
				else if (mpBackUi != null && mpBackUi.checkHit(pos)){
					CloseCheck = true;
				}
				else if (mpKeyUi != null && mpKeyUi.checkHit(pos)){
					CloseCheck = true;
				}
				else if (mpDataUi != null) {
					CUIView view = mpDataUi.getCtrlView();
					if (view != null && view.isVisible() && view.checkHit(pos)) {
						CloseCheck = true;
					}
				}
				if (CloseCheck == false) {
					// 判定対象のサブメニューUI番号
					int [] num = { UI_SPELL_INFO, UI_ITEM_INFO, 6, 17, 20 };
					// Slots 11, 13, 6, 17 and 20 also count as inside when present and visible.
					for (int i = 0; i < num.length; i++) {
						if (mpUi[num[i]] != null && mpUi[num[i]].isVisible()) {
							CUIView view = mpUi[num[i]].getCtrlView();
							if (view != null && view.isVisible() && view.checkHit(pos)) {
								CloseCheck = true;
								break;
							}
						}
					}
				}
				if (CloseCheck == false) {
					AllCloseMenu();
				}
			}
		}
	}

}
