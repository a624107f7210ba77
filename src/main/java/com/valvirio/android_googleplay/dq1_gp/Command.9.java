package com.valvirio.android_googleplay.dq1_gp;

import java.util.ArrayList;

// ================================================================= //
//	コマンドクラス
// ------------------------------------------------------------------ //
public class Command extends SLObject
{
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
	
	public boolean			flg;
	public int				menuno;	

	public CCtrlView[]		mpUi = new CCtrlView[40];				/** サブメニューUI */

	//mpBackUiのサブフレームを表示するかフラグ
	public boolean[]		subflg = new boolean[2];

	//mpUiのIDリスト
	public int[]			id = new int[5];


	public CUIView			mpBackUi;			/** 背景ＵＩ */
	public CUIView			mpGoldUi;			/** 所持ゴールドＵＩ */
	public CCtrlView		mpDataUi;			/** 所持データＵＩ */
	public CUIImageView	mpDataImg;			/** 所持データＵＩ */
	public CCtrlView[]		mpDataChild = new CCtrlView[5];		/** 所持データＵＩ */
	public CCtrlView		mpKetteiUi;			/** はい　いいえUI */
	public CKeyView		mpKeyUi;

	public SLImageView		mpCancelView;
	public SLImage			mpCancel;
	public boolean			mbMapDraw;
	public int				mMapAlpha;
	public boolean			mbMapMode;
	public CUIImageView	mpMapImageUi;	//map	
	public CUIImageView	mpMapWingUi;	//map	
	public CUIView			mpModoruUi;		//map

	public SLTextView		mpGoldText;

	public SLColor[]		color = new SLColor[5];
	public int				miKeyNum;
	
	private boolean		mpBKeyTouch;
	private long		mpBKeyTouchTime;
	
	//オートコネクトでコネクトするように設定されているウィンドウの一時保管先。親が閉じた場合にウィンドウに繋がっているウィンドウを一気にupdateするために必要。親より先にアップデートされるとコネクトからきられる可能性がある。
	//ご注意
	ArrayList<CUIView>		windowConnectList = new ArrayList<CUIView>();

	public Dq1				app;				/**< アプリ本体 */ 




	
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
		SLVec2 tempvec = mpGoldUi.getSize();
		// The old gold text is detached and released before a new one is built, so only one gold
		// label hangs under mpGoldUi at a time.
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
		// Priority is dead, then asleep, then spell-sealed, then the level; the sleep and seal
		// text shows only while a battle is active.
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
		Dq1 app = APP.getInstance();
		CCtrlView[] hp = new CCtrlView[2];
		CCtrlView[] mp = new CCtrlView[2];
		CCtrlView[] lev = new CCtrlView[4];
		SLColor col = new SLColor();
		col.set( 255, 255, 255 );
		// Left as 16777216 unless the player is dead, asleep or sealed, which sets 512; with flg
		// nonzero and no status, lvstr[1] stays null.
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
		// A name wider than 70 shrinks the font to 70 divided by its character count; a
		// 10-character name gets size 7.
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
		// For a status word with LANGAUGE 1, the level value is shifted 4 pixels to the right.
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
		if( mpBackUi.isSelectL() ){
			app.sound.setSe( 32, 5 );
			// With a page max of 2 the page moves by one; otherwise it moves by two, since pages
			// are shown in pairs. L raises the page number and R lowers it.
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
		if( postype == 0 ){
			view = new CCtrlView();
			float x = ctrlview.getPos().x;
			// The copy is placed three background widths off screen to the right of the source's
			// x, or to the left for a nonzero postype, with the same size as the source.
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
		// CloseCommand and OpenCommand run in this order so the main menu is rebuilt from a closed
		// state; menuno is set to -1 only after reopening.
		miKeyNum = -1;
		CloseCommand();
		OpenCommand();
		subflg[0] = false;
		subflg[1] = false;
		menuno = -1;
	}

	/**
	 * Runs once per frame as a state machine on id[0]: 0 fade out, 1 show the back button and fade
	 * in, 2 show and blink the map until back is pressed, 3 fade out, 4 fade in, hide the button
	 * and end with flg false.
	 */
	public void drawSekaichizu(){
		if( id[0] == 0 ){
			//第1
			APP.mpMask().setFade( 500, 0, true );
				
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
			mbMapDraw = true;
			APP.S_registView( 0, mpMapImageUi );
			APP.S_registView( 0, mpMapWingUi );
			
		}else if( id[0] == 2 && !APP.mpMask().mbEnable ){			

			mbMapDraw = true;
			
			// The map images are removed here, but the back button stays until the final fade in
			// state 4 completes.
			if( mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey() ){
				id[0] = 3;
				app.removeView( mpMapImageUi );
				app.removeView( mpMapWingUi );
			}
			
			//点滅
			mbMapDraw = true;				
				
			// The map alpha moves by 15 per frame between 0 and 255, so one full blink takes about
			// 34 frames; it can step past either bound by up to 14 before reversing.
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
		if( APP.mpPlayerData().noroi == true ){
			// The curse event fires only on maps 1 and 2.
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
		// Removing first keeps each view in the list at most once, so re-adding only moves it to
		// the end.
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
				// Only the first match is removed, which is enough because setWindowConnectList
				// never leaves duplicates.
				windowConnectList.remove( i );
				break;
			}
		}
	}
	
	/* ====================================================== */
	/** コネクトのｱｯﾌﾟﾃﾞｰﾄと、ウィンドウの登録解除。listを空にする。  */
	/* ====================================================== */
	public void updateConnectWindow(){
		// Each window is updated before it is disconnected, so it settles in its connected
		// position; the list is then cleared so the next parent close starts empty.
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
		
		// The left window comes from the first non-null of mpUi 13, 11 and 17, in that order, so
		// 13 takes priority when several exist.
		if( mpUi[ 13 ] != null ){
			leftView = mpUi[ 13 ].getCtrlView();
		}else if( mpUi[ 11 ] != null ){
			leftView = mpUi[ 11 ].getCtrlView();
		}else if( mpUi[ 17 ] != null ){
			leftView = mpUi[ 17 ].getCtrlView();
		}
		
		if( mpUi[ 20 ] != null ){
			rightView = mpUi[ 20 ].getCtrlView();
		}
		
		// mpDataUi and mpBackUi must already be set; null entries in this array are skipped below,
		// but these two are dereferenced directly.
		CUIView[] views = { mpDataUi.getCtrlView(), mpBackUi, leftView, rightView };
		
		//とりあえず全部解除
		mpBackUi.removeFromParent();
		APP.S_registView( 0, mpBackUi );
		
		for( int i = 0; i < views.length; i++ ){
			if( views[i] != null ){
				views[i].disconnectViewAll();
			}
		}
		// The data window is always connected to the background; left and right windows are
		// connected only when present, and the left window also attaches to the data window and to
		// the right window.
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
		
		// Positions are refreshed only after all links are made, so each window updates against
		// the final connection set.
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
		// Cast to int to drop the fraction, so each row step is a whole number of pixels.
		float ofshh = (int)( APP.v().DATAUI_H - 7.0f );
		float ofs = APP.v().MAP_CMD_CHAR_OFS_Y - APP.v().MAP_CMD_CHAR_MARGIN + 48;
		float ofs2 = ofshh;
		float ofs2w = APP.v().MAP_CMD_CHAR_WINDOW_W - 6;
		// The offset moves down sel + 2 rows, each DATAUI_H - 7 plus the margin high; for example
		// sel 0 adds two rows.
		for( int i = 0; i < sel + 2; i++ ){
			ofs += ofshh + APP.v().MAP_CMD_CHAR_MARGIN;
		}
		// The last flag is true when sel equals 1 for kesu true or 0 for kesu false.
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
		// Inside a sub-frame, only menu numbers 0 to 4 may be closed from here; any other menuno
		// with subflg[0] set returns early and leaves every window open.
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
		if (mpModoruUi.isTouchActive() && mpModoruUi.isTouch()) {
			// The first touched frame only records the start time; later frames compare against
			// it.
			if (mpBKeyTouch == false) {
				mpBKeyTouchTime = SLFunc.GetSysTime();
				mpBKeyTouch = true;
			} 
			else {
				long tim = SLFunc.GetSysTime();		
				// The back button must stay held for more than 750 ms of system time, measured
				// from the first frame it was seen pressed, before everything closes; releasing it
				// at any point restarts the count.
				if ((tim - mpBKeyTouchTime) > 750)
				{
					AllCloseMenu();
				}
			}
		}
		else {
			// Any frame without a touch clears the hold, so two short taps never add up to a long
			// press.
			mpBKeyTouch = false;
		}
	}
	
	/**
	 * 戦うや呪文などの選択項目以外を選択すると画面が閉じる
	 */
	private void ScreenTapAllClose() {
		if (mpModoruUi.isVisible() && APP.mbTouchTrig()) {
			SLVec2	pos = APP.mvTouchVec();
			// A tap on the back button itself never closes the menus; only taps that miss every
			// menu window do.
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
					int [] num = { 11, 13, 6 };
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
				// Reached only when the tap hit none of the gold, background, key, data or listed
				// sub-menu windows.
				if (CloseCheck == false) {
					AllCloseMenu();
				}
			}
		}
	}
	
}	// class Command
