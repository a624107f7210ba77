package com.valvirio.android_googleplay.dq1_gp;

public class Command extends SLObject {
	public Dq1 app;
	public CUIView mpBackUi;
	public CUIView mpGoldUi;
	public int[] index= new int[10];
	public int[] temptbl= new int[10];
	public int[] temptbl2= new int[10];
	public boolean[] mbUiEnable=new boolean[40];
	public CCtrlView[] mpUi= new CCtrlView[40];

	public boolean flg;

	public int activeid; //現在触れているボタンのID
	public int selectid; //前回選択されていたボタンのID

	public int lastuse;

	public int miSoubiMode;
	public boolean mbSort;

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
		for(i=0;i<10;i++){
			uiflg=false;
			uiEnable[num]=false;
			flg[num]=0;
			{
				int no=app.mpPlayerData.item[i];
				// Any item whose low byte matches one of the four ids in m_Sousyokuhin counts as
				// an accessory here; the other equipment types are not checked in this loop.
				for(int j=0;j<4;j++){
					if((no&0xff)==m_Sousyokuhin[j]){
						uiflg=true;
					}
				}
				if(uiflg){
					// The first accessory that is empty or lacks the 0x100 equipped bit ends the
					// scan, so a later equipped accessory is never listed.
					if(((no&0xff)<=0) || ((no&0x100)==0)){
						break;
					}
					str[num]= APP.mpData().getTableStringEx(7,no&0xff);
					uiEnable[num]=true;
					equip=true;
					flg[num]=16;
					num++;
					// At most four accessory rows are added, in slots 3 through 6, because the
					// layout below only places seven buttons.
					if(num==7)break;
				}else{
					// A non-accessory slot only stops the scan when it is zero or negative, so the
					// item array is read as packed: the first empty slot ends the list.
					if(no<=0){
						break;
					}
				}

			}
		}
		// When no accessory is equipped, slot num (always 3 here) gets the generic accessory
		// label, so that row still appears.
		if(!equip){
			//でも表示する
			str[num]=soubiName2[3];
			uiEnable[num]=true;
			flg[num]=0;
		}
		for(i=0;i<7;i++){
			if(uiEnable[i]){
				pos[i]= new SLVec2();
				// Slots 0-4 go in the first column and slots 5-6 go one BACK_W to the right,
				// restarting at row 0. For example, i=6 lands at row 1 of the second page.
				pos[i].set(APP.v().BACK_W/2.0f-w/2.0f+(i<=4?0.0f:APP.v().BACK_W) ,15+((i>=5)?(i-5):i)*(h+5));
				addScrollCommandUi((int)pos[i].x,(int)pos[i].y,(int)w,(int)h,str[i],true,2,flg[i]|1);
			}


		}

		// A second page is set up only once num reaches 6; the copies below are read from
		// mbUiEnable and pos at the same index, so pos must be non-null wherever mbUiEnable is
		// set.
		if(num>=6){
			mpBackUi.setPageMax(2,0.0f,0);
			mpBackUi.setPageTextPos(APP.v().PAGETEXT_X,APP.v().PAGETEXT_Y);
			int ofs=20;
			for(i=ofs;i<30;i++){
				if(mbUiEnable[i-ofs]){
					SLVec2 spos=pos[i-ofs];
					// Copies on ids 20-24 shift right by two page widths, and copies from 25 on
					// shift left by the same amount, so the scroll wraps around. The shift changes
					// the shared pos object in place.
					spos.x+=(i>=(5+ofs))?-APP.v().BACK_W*2.0f:APP.v().BACK_W*2.0f;

					addScrollCommandUi((int)spos.x,(int)spos.y,(int)w,(int)h,str[i-ofs],true,2,17);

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

		// Only weapons (type bit 1) are listed. count is the layout slot and i is the inventory
		// index passed as the button id, so mpUi[i] is the weapon's own button.
		for(int i=0;i<10;i++){
			boolean equip=false;
			pos[count]= new SLVec2();
			pos[count].set(0.0f ,0.0f);
			uiflg[count]=0;
			int num=app.mpPlayerData.item[i];
			int num2=num&0xff;
			// itemtbl is indexed by the low byte, so an empty slot (0) reads itemtbl[0]; it is
			// skipped only if that entry lacks the type bit.
			int type=GameData.itemtbl[num2].type;
			if((type&1)!=0){
				if((num&0x100)!=0){
					equip=true;
				}
				if(!equip){

					// Five rows per page: the column moves by BACK_W every 5 entries. For example,
					// count=7 gives page 1, row 2.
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

					// activeid is set only for the length of the drawSoubiInfo call, so the
					// equipped item's info is shown without leaving a selection active.
					mpUi[i].setTouchActive();

					activeid=i; //現在選択されている要素のIDを持つようにする
					drawSoubiInfo(true);
					activeid=-1;
				}
				count++;
			}
		}
		pos[count]= new SLVec2();
		pos[count].set(APP.v().BACK_W/2.0f-w/2.0f+(count/5)*APP.v().BACK_W,15f+(5.0f+h)*(count%5));
		// The trailing "remove equipment" button always uses id 12, which is outside the 0-9
		// inventory ids, so it cannot collide with an item button.
		pos[10]=pos[count];
		uitype[10]=8;
		uiflg[10]=0;
		addScrollCommandUi((int)pos[count].x,(int)pos[count].y,(int)w,(int)h, APP.gamedata().getTextEx(83),true,8,0,12);

		// With nothing equipped, the remove button becomes the highlighted choice instead.
		if(!isEquip){
			mpUi[12].setTouchActive();
			miSoubiMode=0;
			activeid=12; //現在選択されている要素のIDを持つようにする
			drawSoubiInfo(true);
			activeid=-1;
		}

		// Page count comes from item rows alone; the extra id-12 button is not counted, so exactly
		// 5 items spill it onto page 2.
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
			// Armour uses type bit 4; otherwise this is the same layout as the weapon list.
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
			// Shields use type bit 2. Here isEquip is set as soon as the equipped bit is seen,
			// before the button is added.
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
		// lastuse is cleared so that the next item list does not restore an earlier selection.
		lastuse=-1;
	}

	public void DrawEquimp(){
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
			// Only entries with type bit 0x10 are listed. Button ids are inventory positions, not
			// display positions.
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
				// The first listed entry whose full item value equals lastuse becomes the
				// selection, so the cursor stays on the item just used.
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
		// With no remembered item, any selection from the loop is dropped and the first created
		// entry is chosen below.
		if(lastuse==-1){
			selectflg=false;
			activeid=-1;
		}
		// 何も選択されていなければ最初の要素を選択する
		if(!selectflg && activeid==-1 && count!=0){
			fstindex=fstcreate;
			activeid=fstindex;
			mpUi[activeid].setTouchActive();
			SetActiveAll(activeid);
			miSoubiMode=3;
			drawSoubiInfo(true);
		}
		SLVec2 pos2=new SLVec2(APP.v().BACK_W/2.0f-w/2.0f+(count/5)*APP.v().BACK_W,15f+(5.0f+h)*(count%5));
		// Id 12 is built directly rather than through addScrollCommandUi, so it uses control type
		// 7 and a different label.
		mpUi[12]=new CCtrlView();
		mpUi[12].setParam(7,pos2.x,pos2.y,w,h,APP.gamedata().getTextEx(25),0);
		mpUi[12].setTouchActionChild(true);
		mbUiEnable[12]=true;
		mpBackUi.addScrollChild(mpUi[12]);

		// Here the id-12 button is counted before paging, so the thresholds are strict: 5 items
		// plus the button gives 6 and needs 2 pages.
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
		// Page 0 is reset only on a sorted redraw; otherwise the page chosen above stands.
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
		// Text 51 is line-wrapped to just over the menu width before it becomes a button label.
		String[] str={APP.gamedata().getTextEx(49),APP.gamedata().getTextEx(50),Main_Function.getConvLFString(APP.gamedata().getTextEx(51),APP.DefaultFont(),APP.v().MAINUI_W+5.0f),APP.gamedata().getTextEx(52)};
		changeBackSize(1);
		for(int i=0;i<4;i++){
			addScrollCommandUi((int)(APP.v().SAKUSEN_X-w/2.0f),(int)(35f+ (APP.v().SAKUSEN_M_Y+h)*i) ,(int)w,(int)h,str[i],true,2,1);
		}
	}
}
