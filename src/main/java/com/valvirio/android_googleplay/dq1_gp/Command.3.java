package com.valvirio.android_googleplay.dq1_gp;

// This file shows one part of the Command class, the menu controller for the in-game command
// window. This part handles spell use, the menu state machine, and the settings screens.
// Members used here that are declared in other parts of the class:
//   public void OpenCommand()
//   public void CloseCommand()
//   public void soubiMenu()
//   public void drawSpeed()
//   public void drawNeiro()
//   public void drawLangauge()
//   public void tyudan(int type)
//   public void backTitle()
//   public void drawSoubi(boolean flg)
//   public void drawSoubi()
//   public void drawSakusen()
//   public void drawSetting()
//   public void drawKokoroe(boolean flg)
//   public void drawSettingUi()
//   public void removeUiAll()
//   public void removeTextAll()
//   public void SelectId()
//   public void updateConnectView()
public class Command extends SLObject {
	/**
	 * Per-frame driver for the command window. subflg[0] false means the top-level list is
	 * showing; true means menuno is fixed and its sub-screen handler runs each frame.
	 */
	public void system()
	{
		if(!subflg[0]){
			SelectId();
			// A highlighted item (activeid) is promoted to a selection, so keyboard or pad focus
			// and touch both end in selectid.
			if(activeid != -1){
				selectid = activeid;
				activeid = -1;				
			}
			
			// Back closes and reopens the whole command window, which rebuilds the top-level list
			// rather than just hiding this screen.
			if(mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey()){
				flg = false;
				CloseCommand();
				OpenCommand();
			}				
			else if(selectid != -1) {	//項目選択
				drawflg = true;
				subflg[0] = true;//menuno決定
				subdraw[0] = true;	//変更したら描画する

				// selectid is cleared after being copied so that the same choice is not handled
				// again on the next frame.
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
					// Suspend and back-to-title only hide the frame widgets here; the actual work
					// runs on the following frames through tyudan(1) or backTitle().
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
			// menuno 4 is never set by the top-level branch above, which maps only 0, 1, 2, 3 and
			// 6.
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
				
				// id[0] is the step for the guide screen: 0 is the topic list, 10 shows the chosen
				// topic's text.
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
						
						// The topic index picks the message in group 2, 2, so the list order must
						// match the message data order.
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
							// Back while the text is still running resets the message and hides it
							// by hand, because flg will not clear by itself.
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
	/**
	 * Settings screen. id[0] is the step (0 list, 10 inside an item) and id[1] is the chosen item:
	 * 0 UI layout, 1 speed, 2 sound, 3 language.
	 */
	public void settingMenu() {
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
			// Each branch below calls getCtrlView() on mpKetteiUi before its null checks. After it
			// is released, the branch must be left in the same frame by resetting id[0].
			if(id[1] == 0){	//UI
				if(mpKetteiUi.getCtrlView().isTouchTrig()) 
					app.sound.setSe(32, 5);
				//cancel
				if(mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey())
				{
					// The preview key and the two settings markers exist only for the UI item, so
					// only this cancel path releases them.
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
					// mpKetteiUi is released after drawSetting() and updateConnectView(); the
					// ENTER path releases it before closing the window.
					if(mpKetteiUi != null){
						SLFunc.ObjRelease(mpKetteiUi);
						mpKetteiUi = null;
					}			
					id[0] = 0;
					id[1] = 0;
				}
				//ENTER
				else if(mpKetteiUi.getCtrlView().isSelect()){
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
					// mpUi[0..3] are the four layout positions and mpUi[4..6] are the three key
					// sizes. Each group works like radio buttons: the other buttons in the group
					// are reset.
					for(int i=0; i<4; i++){
						if(mpUi[i].getCtrlView().isTouchTrig())
							app.sound.setSe(32, 5);
						//location
						if(mpUi[i].getCtrlView().isSelect()){
							float pos = 0.0f;
							app.mpData.key_pos = i;
							float buf = app.mpCKeyView.getScale().x;
							app.mpUIView.setPos(APP.v().COM_UI_POS[i].x, APP.v().COM_UI_POS[i].y);
							
							float y = 54.0f;
							float x = (app.mpUIView.getSize().x - app.mpUiChange.getCtrlView().getSize().x)/2;
							app.mpUiChange.setPos(app.mpUIView.getPos().x + x, app.mpUIView.getPos().y + app.mpUIView.getSize().y + y);
							
							app.updateUiParam(1/*UI*/);
							
							// Even positions at size index 2 are pinned to a screen edge, using
							// half the key's real width. For example, the left edge sits at KEY_X
							// plus half the width. The other positions use the STG_POS table.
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
							
							// The scale is dropped to 1 and calc() is run so that the position is
							// set at unit scale; then the saved scale is put back.
							buf = mpKeyUi.getScale().x;
							mpKeyUi.setScale(1,1);
							mpKeyUi.calc();
							// The Y value is flipped from the table (STG_BACK_H - y) and shifted
							// by DISP_Y, so table values count from the bottom of the settings
							// background.
							mpKeyUi.setPos(pos, (APP.v().STG_BACK_H - APP.v().STG_POS[i].y + APP.v().DISP_Y));
							mpKeyUi.setScale(buf);
							
							mpSettingUi[0].setPos(APP.v().BACK_W - APP.v().STG_POS2[i].x, (APP.v().STG_BACK_H - APP.v().STG_POS2[i].y + APP.v().DISP_Y)-32.4f);
							mpSettingUi[1].setPos(APP.v().BACK_W - APP.v().STG_POS2[i].x + 6f, (APP.v().STG_BACK_H - APP.v().STG_POS2[i].y + 50f + APP.v().DISP_Y));
							mpUi[i].setTouchActive();
							//他のキーを無効に
							for(int k=0; k<4; k++){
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
							// key_scale is set before the position is worked out, because the edge
							// pinning below depends on it being 2.
							app.mpData.key_scale = i-4;
							app.updateUiParam(0/*key*/);
							
							float scale = 0.0f;
							scale = APP.v().KEY_SIZE[i-4];
							
							// The preview is drawn at 0.6 of the real key size.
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
							// The speed index 0..7 is stored as given, so it must match the number
							// of speed buttons.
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
							// Five steps give the volumes 0, 25, 50, 75 and 100. BGM uses buttons
							// 0..4 and SE uses buttons 5..9.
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
				// This is the language pick. id[1] is reused here to hold the language index
				// before it is reset to 0.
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
					
					// The message data is reloaded first, then the font is set, then UISetting()
					// relabels the widgets in the new language.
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
	/**
	 * Casts spell no and returns a result code: -1 means nothing extra, 1 means the spell cannot
	 * be used here, 2 means healed, 3 means the field spell took effect, and 11 means healed to
	 * full. use is set to the spell number when the caller has more to do.
	 */
	public int useJumon(int no)
	{
		use = -1;
		int res = -1;

		if(no == 0)
		{
			// The heal is random in a range, for example 25 to 30 for spell 0. The shown HP is
			// captured after addHp, so it is the new total.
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
			// Map type bit 0x08 allows spell 5. Otherwise it fails with res 1, but MP is still
			// charged below.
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
			// Spell 7 works only on map 0 and sets the counter to 128.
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
			// Map type bit 0x01 allows spell 3, and its counter is set to 256*3 = 768.
			if((GameData.maptbl[app.mpMap.miCurrentMap].type & 0x01) != 0)
			{
				use =  3;
				app.mpPlayerData.lemira_cnt = 256*3;
			}
			else
				res = 1;
		
		}

		// MP is subtracted for every spell number, including failed casts and spells not handled
		// above.
		app.mpPlayerData.subMp(GameData.jumontbl[no].syouhimp);
		return res;
	}

	public boolean[]		subflg				= new boolean[2];
	public boolean[]		subdraw				= new boolean[2];
	public int				menuno;
	public boolean			flg;
	public int				use;		//使用される呪文
	public int[]			id					= new int[5];
	
	public CUIView			mpBackUi;//背景　
	public CUIView			mpModoruUi;//「もどる」
	public CCtrlView		mpDataUi;				//コマンドデータ
	public CCtrlView		mpKetteiUi;//「ケッテイ」
	public CCtrlView[]		mpUi = new CCtrlView[40];
	public CCtrlView[] mpSettingUi = new CCtrlView[2];


	public CKeyView mpKeyUi;
	public boolean drawflg;
	public int activeid;
	public int selectid;
	public Dq1 app;

}
