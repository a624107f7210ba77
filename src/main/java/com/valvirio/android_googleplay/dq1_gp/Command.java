package com.valvirio.android_googleplay.dq1_gp;

import java.util.ArrayList;

public class Command extends SLObject
{
	private static final float	STG_SIZE					= 32.4f;
	private static final float	STG_SCALE					= 0.6f;

	public static final int		COMMAND_COLOR_WHITE			= 0;	// 白(通常)

	public static final int		KEY_NONE					= -1;	// 何も選択していない場合(キーから選択)
	public static final int		KEY_CANCEL					= 0;	// キャンセル
	public static final int		KEY_OK						= 2;		// 決定

	public static final int		MAIN_UI						= 4;	
	public static final int		NEIRO_UI					= 5;	
	public static final int		SPEED_UI					= 8;	

	private static final int	UI_SPELL_INFO				= 11;	// 술 해설
	private static final int	UI_ITEM_INFO				= 13;	// 아이템 해설

	public static final int		SINFO_MODE					= 1;

	public static final int		UI_WIDTH					= 128;
	public static final int		UI_HEIGHT					= 42;

	public static final int		UICHANGE_ENABLE				= 1;

	public static final int		COM_JUMON_MAX				= 6;

	public static final int		MAX_EQUIP					= 7;
	private static final boolean	MENU_ALLCLOSE				= true;
	
	public static final int		MAX_UI						= 40;
	public static final int		MAX_TEXT					= 40;

	public static final int		KEY_TAP						= 3;

	private static final int	CUI_S_BACK					= 20;
	private static final int	MAP_SPEED					= 15;
	private static final int	SOUBI_WEAPON				= 0;
	
	private static final boolean	ADD_LANGAUGEMENU	= false;
	

	public boolean[]		subflg							= new boolean[2];
	public boolean[]		subdraw							= new boolean[2];

	public static final String 	ques_mes_string 	= "?????";
	
	public boolean	flg;
	public boolean	drawflg;																						//画面描画開始
	public int		page;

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

	public int[] id = new int[5];
	public int[] tbl = new int[10];
	public int[] index = new int[10];
	public int[] useno = new int[3];
	public int[] temptbl = new int[10];
	public int[] temptbl2 = new int[10];

	public boolean[] mbUiEnable = new boolean[40];
	public CCtrlView[] mpUi = new CCtrlView[40];
	public boolean[] mbTextEnable = new boolean[40];
	public CCtrlView[] mpText = new CCtrlView[40];
	public CCtrlView[] mpRect = new CCtrlView[40];
	public SLColor[] color = new SLColor[5];
	public SLVec2[] UI_BASE_POS = new SLVec2[12];
	public SLVec2[] UI_S_BASE_POS = new SLVec2[12];
	public CCtrlView[] mpDataChild = new CCtrlView[5];
	public CCtrlView[] mpUseUi = new CCtrlView[3];
	public CCtrlView[] mpLabelText = new CCtrlView[2];
	public CCtrlView[] mpSettingUi = new CCtrlView[2];

	ArrayList<CUIView> windowConnectList = new ArrayList<>();

	public int		activeid;			// 実際に選択されたコマンドのid
	public int		oldactiveid;
	public int		selectid;			// 色を強調するコマンドのid
	public int 		oldselectid;
	

	public int		lastuse;		//最後に使ったもの
	public int miKeyNum = -1;			//キーボード時に選択したアイテムナンバー

	public int		miSoubiMode;		//装備窓の隠しステータス用フラグ
	public boolean	mbTouch;			//Viewのコントロールでタッチ開始を受けとるためのフラグ
	public boolean	mbChange;			//UI変更稼働中
	public boolean mbSort;
	public int		windowNestCnt;
	
	public boolean	mbMapDraw;	//地図更新フラグ
	public boolean	mbMapMode;	//地図表示フラグ
	public int mMapAlpha;		//地図モード用のα値

	public SLImage[] mpMapImage = new SLImage[2];
	public SLImage mpWingImage;
	public CUIImageView mpMapImageUi;
	public CUIImageView mpMapWingUi;
	
	public Dq1	app;								

	final String sewaitkey_mes_str = "<37<1A<0C\n";


	private boolean mpBKeyTouch = false;
	private long mpBKeyTouchTime = 0;

	public Command()
	{
		int i;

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
		int i;
		float sw,w2,h2;

		// ＵＩの削除
		removeUiAll();

		// ページの更新
		mpBackUi.setPageMax( 1, 0.0f );
		mpBackUi.updatePageText();
		mpBackUi.setPage( 0 );
		mpBackUi.deleteLRButton();

		// Each command button is half of the usable width, after one horizontal margin is removed;
		// buttons are laid out two per row.
		sw = ( APP.v().MAP_CMD_WIDTH - APP.v().MAP_CMD_MARGIN_W )/2.0f;
		w2 = sw + APP.v().MAP_CMD_MARGIN_W/2.0f;
		h2 = APP.v().MAP_CMD_H + APP.v().MAP_CMD_MARGIN_H;

		final String[] command = new String[4];

		command[0] = APP.gamedata().getTextEx( 3 );
		command[1] = APP.gamedata().getTextEx( 1 );
		command[2] = APP.gamedata().getTextEx( 13 );
		command[3] = APP.gamedata().getTextEx( 115 );


		// Left offset that centres the command block in the window: half of the space left over
		// after MAP_CMD_WIDTH.
		final float x = ( APP.v().MAP_CMD_WINDOW_W - APP.v().MAP_CMD_WIDTH )/2.0f;

		for(i=0;i<command.length;i++)
		{
			// Index i places the button: i&1 gives the column (0 left, 1 right) and i/2 gives the
			// row, so indices 0..3 form a 2x2 grid. Button i is also mpUi[i], which sync() reads
			// back by index.
			addScrollCommandUi( (int)( x+( i&1 )*w2 ), (int)( APP.v().MAP_CMD_Y+h2*( i/2 ) ), (int)sw, (int)APP.v().MAP_CMD_H, command[i], true, 2, 0, i);
		}
		
		UpDateGoldText();

		// Right-aligns the gold window against a 320-unit-wide screen, e.g. a 100-wide window
		// lands at x = 220, shifted down by DISP_Y.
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
		app.registView( 1, mpModoruUi );
		app.registView( 1, mpGoldUi );	//一応ここにも登録...	
		
		DrawData();

		app.mpCKeyView.hide();
		app.mpUIView.hide();
	
		set( 0 );

		
		subflg[0] = false;
		subflg[1] = false;
		subdraw[ 0 ] = false;
		subdraw[ 1 ] = false;
		// -1 means nothing is selected or active yet. It is set after set(0), so the reset is not
		// undone.
		selectid = -1;
		activeid = -1;
		lastuse = -1;
		updateConnectView();
		// サブはまだ消えています
		setSubFrame( true, 0 );

		//MapView用 コマンド画面に移ったのでマップ表示フラグをオフに//
		mbMapDraw = false;

		// Keyboard selection starts empty each time the command screen opens.
		miKeyNum = KEY_NONE;
	}

	// コマンドのＵＩを削除
	public void CloseCommand()
	{
		// テキストＵＩのかたづけ
		for(int i=0;i<MAX_TEXT;i++)
		{
			// Only slots that are flagged as enabled hold a view; the others may be null, so the
			// flag is checked before the call.
			if(mbTextEnable[i])
			{
				mpText[i].setAutoDelete(true);
			}
			// Every flag is cleared, even for unused slots, so a later open starts with all text
			// slots free.
			mbTextEnable[i] = false;
		}

		// ＵＩの削除
		removeUiAll();
		// ＵＩの削除
		app.removeView( mpBackUi );
		app.removeView( mpModoruUi );
		app.removeView( mpDataUi );					
		app.removeView( mpGoldUi);
		app.removeView( mpPageUi );				
		app.removeView( mpTyudan );					
		// Gives back the map-side key and UI views that OpenCommand hid.
		app.mpCKeyView.visible();
		app.mpUIView.visible();
	}

	// コントロール系以外の操作禁止
	public void WaitAllCommand()
	{
		mpModoruUi.setTouchAction( false );
		// Walks all MAX_UI slots and touches only the enabled ones. WaitAllCommand and
		// ActiveAllCommand must stay symmetric, or buttons stay locked after a message.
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
		cmdno = no;
		flg = true;
		drawflg = true;
	
		// このタイプは表示する
		switch(cmdno)
		{
		case 0:
		case 1:
			break;
		case 2:
			// Case 2 (suspend) shows the sub frame at once, so the next sync() calls tyudan
			// instead of clearing flg.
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

		if ( flg )
		{
			app.mpCKeyView.hide();
			app.mpUIView.hide();

			// すべてのＵＩを閉じる
			ModoruAllClose();

			// 死んでる場合の問題時のテキスト位置
			if ( app.playerdata.hp == 0 ) 
			{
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
				if ( mpUi[0].getCtrlView().isSelect() )
				{
					// おろかものチェック
					for ( i = 0 ; i < 41 ; i++ )
					{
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

					CheckRemove( mpGoldUi );
					// どうぐが選択された
					// 情報を出す
					menuno = 0;
					// UI変更開始
					mbChange = false;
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
						// A spell counts only when type bit 0 is set and its level is at or below
						// the player's level. Unlike the item check, this loop does not stop
						// early.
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
					CloseCommand();
					// Closing before reopening makes removeUiAll and removeView run first, so
					// views are not registered twice.
					OpenCommand();
					
					app.mpMessage.mpTextView.hide();
							
					cmdno = 0; 
				}
				break;
			case 4:
				drawSekaichizu();
				break;
			}

			// 更新
			mbFirst = true;

			// ページの更新
			page = mpBackUi.getPage();	

			ScreenTapAllClose();
		}
	}

}
