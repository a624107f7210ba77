package com.valvirio.android_googleplay.dq1_gp;

	public class Command extends SLObject{
		
		public Dq1 app;
		public int menuno;
		public int miUseNum;
		public CUIView mpBackUi;
		public CCtrlView mpDataUi;
		public CUIView mpModoruUi;
		public CUIView mpPageUi;
		public int use;
		public boolean[] subflg = new boolean[2];
		public boolean[] subdraw = new boolean[2];
		public int[] id = new int[5];
		public int[] tbl = new int[10];
		public int[] useno = new int[3];
		public int[] temptbl = new int[10];
		public CCtrlView[] mpUi = new CCtrlView[40];
		public CCtrlView[] mpText = new CCtrlView[40];
		public CCtrlView[] mpUseUi = new CCtrlView[3];
		public boolean flg;
		public boolean drawflg;
		public int page;
		public int selectid;
		public int lastuse;
		public int miKeyNum;
		public int miSoubiMode;
		public boolean mbSort;
		
		/**
		 * Per-frame input step for the open command menu. subflg[0] false means no submenu is
		 * open, so only a key press of 0 closes the whole command window; miKeyNum is set to -1
		 * afterwards so the same press is not handled again.
		 */
		public void normal() {
			if(subflg[0] == false) {
				if(miKeyNum==0){
					miKeyNum = -1;
					flg = false;
					CloseCommand();
				}
			} else {
				// item
				if(menuno == 0) {
					SelectId();
					if(subflg[1]){
						if(id[0]==0) {
							// CheckUse sets miUseNum from the pressed button (1 use, 2 discard, 5
							// equip) and miKeyNum 0 means the back button was pressed instead.
							CheckUse();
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
									mpUi[13].setGray(true);
									mpText[5].setGray(true);
									mpText[6].setGray(true);
									setModoruGray(true);
									mpBackUi.setGray(true);
									setCharaGray(true);
									id[0] = 20;
									// Item slots carry the item number in the low byte and an
									// equipped flag in bit 0x100, so the mask keeps only the item
									// number.
									id[1] = app.mpPlayerData.item[selectid]&0xff;
									app.mpMessage.setItemID(id[1]);
									lastuse = id[1];
									Window.useItem(selectid,app.mpMessage,useno,app);
									RemoveUse();
									// Item 30 bypasses the useItem message: at level 30 or above a
									// fixed message is shown, otherwise the remaining experience,
									// e.g. levelup_exp[5]=110 with exp 90 shows 20. useno is
									// cleared so the later steps print nothing further.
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
									id[0] = 10;
								}else if(miUseNum==2){
									RemoveUse();
									mpUi[13].setGray(true);
									mpText[5].setGray(true);
									mpText[6].setGray(true);
									mpBackUi.setGray(true);
									setCharaGray(true);
									id[1] = app.mpPlayerData.item[selectid]&0xff;
									app.mpMessage.setItemID(id[1]);
									// Discard is refused when type bit 0x100 is set, except item
									// 22 on map 3, which can be discarded there. State 20 then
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
	 								int msgno = 2;
	 								id[1] = app.mpPlayerData.item[selectid]&0xff;
	 								lastuse = app.mpPlayerData.item[selectid];
									// Bit 0x100 on the slot means this item is equipped; type bit
									// 0x20 marks an item that cannot be unequipped, so message 12
									// is shown instead of removing it.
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
										// An item of the same kind already equipped blocks
										// equipping (message 43) and leaves the slot unchanged.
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
							app.mpMessage.setContinuelocal(app.mpData.getMessageItem(useno[1]),true);
							id[0] = 5;
							checkNoroiEvent();
						} else if(id[0]==5&&!app.mpMessage.flg) {
							subflg[1] = false;
							app.mpMessage.mpTextView.hide();
							selectid = -1;
							drawDougu(false);
							id[0] = 0;
						} else if(id[0]==10&&!app.mpMessage.flg){
							// The status panel is released and rebuilt so it shows values changed
							// by the item.
							if(mpDataUi!=null){
								SLFunc.ObjRelease(mpDataUi);
								mpDataUi=null;
							}
							DrawData();
							setCharaGray(true);
							if(id[1]==30){
								app.mpMessage.evtmode = true;
								app.mpMessage.messe = 1;
								// On map 0 the offset from the point (760,752) is turned into
								// tiles, 16 pixels each in one move type and 8 in the other. E.g.
								// miMapPosX 728 with 16-pixel tiles gives fx=2. A zero or negative
								// offset picks text 7/9 and is printed as its absolute value.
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
							// These items can change the inventory, so state 800 rebuilds the
							// list; all others go to 900.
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
							// val[0]==0 is the yes answer of the discard question; any other
							// answer returns to state 0 without deleting.
							if( app.mpMessage.val[0]==0 )
							{
								mpModoruUi.setGray(true);
								mpModoruUi.setTouchAction(false);
								app.mpMessage.rollpage = true;
								// An equipped item whose type has bit 0x20 cannot be discarded;
								// message 12 is shown and the slot is kept.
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
							subflg[1] = false;
							subdraw[0] = true;
							drawflg = true;
							app.redrawflg =true;
							int i=0;
							int n = 0 ;
							// Packs the non-empty slots into tbl; if tbl[0] stays -1 the bag is
							// empty and the empty-bag view is drawn.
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
							app.redrawflg =true;
							// For item 22 with a door index in useno[2], state 910 waits 5 more
							// frames (id[1] counts down) before the door event starts.
							if(id[1]==22){
								if(useno[2]>=0){
									id[0] = 910;
									id[1] = 5;
									flg = true;
								}
							} else {
								// useno[2] 21 and 32 end the menu for a map demo or an event, so
								// the list is not redrawn afterwards.
								if(useno[2]==21){
									app.mpMap.changeDemoStart(-1,(int)(app.mpChara.mfPosNumX),(int)(app.mpChara.mfPosNumY));
									removeUiAll();
									if(mpUi[13]!=null){
										SLFunc.ObjRelease(mpUi[13]);
										mpUi[13] = null;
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
							
							// Item 27 with no follow-up message triggers the encounter call and
							// closes the menu.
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
							subflg[1] = false;
							drawDougu(page==0);
							selectid = -1;
							app.mpMessage.mpTextView.hide();
							checkNoroiEvent();
						}
					} else {
						if(miKeyNum==0) {
							BackMainMenu();
							app.redrawflg = true;
						} else {
							if( mpPageUi.isSelect() )
							{
								// The page button switches between the two item pages and rebuilds
								// the list.
								page = (page==0)?1:0;
								removeUiAll();
								drawDougu( true );
							}else
								drawDouguInfo(!subflg[1]);
							updateScroll();
							// A chosen slot opens the use/discard buttons and greys out everything
							// but those, the back button and the character panel.
							if(selectid!=-1&&subflg[0]){
								id[0] = 0;
								id[1] = app.mpPlayerData.item[selectid];
								subflg[1] = true;
								DrawUseorDiscard();
								SetGrayAll(true);
								mpUi[13].setGray(false);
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
					SelectId();
					if(subflg[1]){
						if(id[0] == 0 && !app.mpMessage.flg) {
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
							if( app.flashcnt == 0 ) {
								app.mpMessage.setContinuelocal("<37<1A<0C\n");
								id[0] = 100;
							}
						} else if(id[0]==100 &&!app.mpMessage.flg) {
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
							// Spells 0 and 8 change MP-dependent entries, so state 800 rebuilds
							// the spell list without closing the menu.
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
 							// use, set by useJumon, decides how the menu closes: 6 and 5 start a
 							// map demo, 7 and 3 just close, anything else returns to the spell
 							// list.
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
							// -12 is not a spell, so it does not select one.
							if( selectid != -1 && selectid != -12 ) {
		 						subdraw[0] = true;
								subflg[1] = true;
								id[0] = 0;
								id[1] = selectid;
								lastuse = selectid;
								selectid = -1;
								String mes;
								// With too little MP the spell is not cast; use is set to -1 so
								// state 999 only returns to the list.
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
					SelectId();
					if( miSoubiMode==0 )
						updateScroll( 1 );
					if( mpModoruUi.isSelect()==true || app.mpTouchPanel.pushBackKey()==true )
					{
						subLabelText();
						CheckRemove( mpPageUi );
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
						// Selection 12 removes the piece worn in the current step; any other
						// selection equips the chosen item and moves to the next step.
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
								// mbSort true means the item list was just drawn from player data;
								// afterwards temptbl holds the on-screen equipped flags, so later
								// toggles read temptbl.
								if( mbSort == true )
								{
									if((app.mpPlayerData.item[selectid]&0x100)!=0){
										no &= 0xff;
										// Items 33 and 34 cannot be taken off here; message 12 is
										// shown instead.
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
													// Equipping item 33 or 34 sets the noroi flag and
													// changes the background music; id[1]=10 and id[2]=6
													// start that sequence.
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

}
