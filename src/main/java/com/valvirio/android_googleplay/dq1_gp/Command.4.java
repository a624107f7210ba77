package com.valvirio.android_googleplay.dq1_gp;

public class Command extends SLObject{
	public boolean	flg;
	public boolean	drawflg;
	public int		cmdno;
	public int		page;
	public boolean []subflg=new boolean[2];
	public boolean []subdraw=new boolean[2];
	public int		id[] = new int[5];
	public int		activeid;			//タッチされたID
	public int		selectid;			//選択されたID
	public int		lastuse;			//最後に選択されたアイテム
	public int		useno[]=new int[3];

	public int		miSoubiMode;
	public boolean	mbSort;
	public boolean	mbChange;

	public int		temptbl[] = new int[ 10 ];

	public boolean [] mbUiEnable = new boolean[40];

	public CCtrlView [] mpUi = new CCtrlView[40];
	public CCtrlView [] mpText = new CCtrlView[40];
	public CUIView mpPageUi;
	public CUIView mpBackUi;
	public CCtrlView mpKetteiUi;
	public CUIView mpModoruUi;

	public CUIView mpGoldUi;

	public CUIView mpTyudan;

	public Dq1 app;


//-------------------------------------
//装備
//-------------------------------------
	public void soubiMenu(){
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
				miSoubiMode = selectid;
				selectid=-1;
				// Any selection above 3 opens the item page, so every value from 4 upward acts
				// like 3.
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
				// 100 means a category page is open and taps now equip items.
				id[3] = 100;
			}
//-- 装備を選択
		}else if(id[3] == 100){
			SelectId();
//-- キャンセル（メッセージ表示中は受け付けない）
			if(!app.mpMessage.flg && (mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey())) {
				selectid = -1;
				subLabelText();
				CheckRemove(mpPageUi);
				// Cancel with miSoubiMode at or below the entry mode in id[2] leaves the equipment
				// menu; above it, it steps back one category.
				if(miSoubiMode <= id[2]){
					// Leaving from the item page restores the ten slots saved in temptbl, so
					// unsaved equip flags on the shown list are dropped.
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
						// Once the list was edited, temptbl holds the current flags; they are
						// written back and sorted before returning to the shield page.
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
				// Slot 12 is the unequip entry: it removes whatever is worn in the current
				// category and moves on, the same as choosing an item.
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
								// In the sorted list the live inventory decides whether the slot
								// is equipped; bit 0x100 marks an equipped entry and the low 8
								// bits hold the item id.
								i=temptbl[selectid]&0xff;
								equip = 0;
								// An item id may sit in several slots; equipping is refused when
								// any slot with the same id already carries the 0x100 bit, so only
								// one copy is ever worn.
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
									// Ids 33 and 34 get a two-part message: useno[0] is shown now,
									// useno[1] is queued by state 310 once the first message
									// closes.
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
								// Ids 33 and 34 can never be unequipped here; the player sees
								// message 12 and the list stays grayed until state 200 clears it.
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
							// After the first change the list is no longer in sorted order, so
							// later taps read temptbl instead of the player's item array.
							mbSort=false;
						}
						else{
							// Unsorted branch: the same rules as above, but state is read from
							// temptbl because the live array may differ from what is drawn.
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
						// States 200, 300 and 310 are waiting on a message and redraw the list
						// themselves when it closes, so an immediate redraw is skipped.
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
					case 3:
						CloseCommand();
						OpenCommand();
						miSoubiMode=0;
						checkNoroiEvent();
						// Writing temptbl back only when mbSort is false keeps an untouched sorted
						// list as is; the sort afterwards always runs.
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
				// Shows the second half of the two-part message and moves to 300, which waits for
				// it to close.
				if(!app.mpMessage.flg){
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
		// Eight buttons in a 4x2 grid, 45 units apart; for example button 6 lands at x = 25 + 45*1
		// = 70 on the second row.
		float wkUiDy = APP.v().BACK_H2 / 2.0f - 40;
		removeUiAll();
		//画面準備
		changeBackSize(1);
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
			// disp_speed is 0-based while the labels are i + 1, so speed 0 highlights the button
			// labeled 1.
			if (i == app.mpData.disp_speed ) {
				mpUi[i].setTouchActive();
			}
		}
		// テキスト表示関係
		CreateTextUi( str[0], (int)(APP.v().BACK_W / 2.0f), 30, 1, 1, 0);
		CreateTextUi( str[1], 25, (int)(wkUiDy - 20), 1, 0, 1);
		CreateTextUi( str[2], (int)(APP.v().BACK_W - 50), (int)(wkUiDy + 50 + 40), 1, 0, 2);

		mpBackUi.addChild(mpText[0]);
		mpBackUi.addChild(mpText[1]);
		mpBackUi.addChild(mpText[2]);
		// テキスト表示終終了
		// 決定
		mpKetteiUi = new CCtrlView();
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
		// Two rows 66 units apart around the panel middle: the first for BGM volume, the second
		// for SE volume.
		wkUiDy[0] = (APP.v().BACK_H2 / 2.0f - 16) - 33;
		wkUiDy[1] = (APP.v().BACK_H2 / 2.0f - 16) + 33;
		removeUiAll();
		//画面準備
		changeBackSize(1);
		for( j=0; j<2; j++) {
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
					// Volume divided by 25 picks one of five buttons, so 0..24 lights the first
					// and 100 lights the fifth; values above 124 light none.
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
			// Each row uses four text slots, 0..3 and 4..7, so the second row's texts do not
			// overwrite the first; the title is created again but looks the same.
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
		// The language list is one page and is laid out as a scroll list, one entry per row, h+my
		// apart.
		mpBackUi.setPageMax(0, 0.0f,0);
		mpBackUi.setPage(0);
		String[] sakusen = { "日本語", "英語", "韓国語", "中国語(繁体字)","中国語(簡体字)" };
		for (int i = 0; i < sakusen.length; i++ ) {
			pos[i] = new SLVec2();
			pos[i].set(x - w/2.0f, (h/2.0f) + (i * (h+my)));
			addScrollCommandUi((int)pos[i].x, (int)pos[i].y, (int)w, (int)h, sakusen[i], true, 2, 1);
		}
		resetSubFrame();
	}

//-------------------------------------
//中断
//-------------------------------------
	public void tyudan(int eventid){
		if( id[0] == 0 ){
			app.mpMessage.set3(app.mpData.getMessageData(2,0,1));
			id[0] = 20;
		}
		else if( id[0] == 10 ){
			if( !app.mpMessage.flg ){
				app.redrawflg = true;
				if( app.mpMessage.val[0] == 0 ){
					app.datafile.read();
					// Only when file 3 already holds data is the player asked about overwriting
					// it, with that file's hero name shown.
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
			// Suspending always saves to file 3.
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
				GameSys.setFade( 300 );
				app.mpMask.setFade( 300, 0, true );
				id[0] = 999;
			}
		}
		else if( id[0] == 999 ){
			if( !app.mpMessage.flg ){
				// The reset to the title waits until the mask fade has finished, so the screen is
				// dark when the state is rebuilt.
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
				// eventid 1 rebuilds the strategy menu as the entry screen with command changes
				// locked; eventid 0 only reopens the command window.
				if( eventid == 0 ){
					CloseCommand();
					OpenCommand();
				}
				else if( eventid == 1 ){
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
		if( id[0] == 0 ){
			APP.mpMessage().set3(APP.mpData().getMessageData(2, 0, 4));
			id[0] = 1;
		}
		else if( id[0] == 1 ){
			if( !APP.mpMessage().flg ){
				// Answer 1 cancels and rebuilds the strategy menu; any other answer fades out and
				// returns to the title.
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
				// File 4 is deleted when returning to the title.
				APP.datafile().kill(4);
			}
		}
	}
}
