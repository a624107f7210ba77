package com.valvirio.android_googleplay.dq1_gp;

/**
 * Builds and lays out the command, setting and text UI, and manages their
 * registration, removal and grey state.
 */
public class Command extends SLObject {
	public CCtrlView[] mpRect				= new CCtrlView[40];
	/**
	 * バック
	 */
	public CUIView mpBackUi;

	public CUIView mpGoldUi;
	public SLTextView mpGoldText;

	/**
	 * 決定ボタン
	 */
	public CCtrlView mpKetteiUi;

	/**
	 * 設定画面キー
	 */
	public CKeyView mpKeyUi;

	/**
	 * セッティングUI
	 */
	public CCtrlView[] mpSettingUi = new CCtrlView[2];
	public SLImage[] mpMapImage = new SLImage[2];
	public SLImage mpWingImage;
	public CUIImageView mpMapImageUi;
	public CUIImageView mpMapWingUi;

	/**
	 * データ呼び出しUI
	 */
	public CCtrlView mpDataUi;

	/**
	 *	データ呼び出しUI、使う「はい」「いいえ」
	 */
	public CCtrlView[] mpUseUi = new CCtrlView[3];

	public CCtrlView[] mpDataChild = new CCtrlView[5];
	public CUIImageView mpDataImg;

	public Dq1 app;

	/**
	 * ページ切り替え右のUI
	 */
	public CUIView mpPageUi;


	/**
	 * 文字出力用
	 */
	public CCtrlView[] mpLabelText = new CCtrlView[2];
	public boolean[] mbUiEnable		= new boolean[40];
	public CCtrlView[] mpUi				= new CCtrlView[40];
	public boolean[] mbTextEnable		= new boolean[40];
	public CCtrlView[] mpText			= new CCtrlView[40];
	public SLVec2[] UI_BASE_POS			= new SLVec2[12];
	public SLVec2[] UI_S_BASE_POS		= new SLVec2[12];
	public CUIView mpModoruUi;
	public SLImageView mpCancelView;
	public SLImage mpCancel;

	public CUIView mpTyudan;


	public void initImage() {
		mpCancel		= SLImage.CreateImage(APP.mpRes().getData("cancel_icon.png"), 4);
		mpCancel.setNearest(true);

		mpMapImage[0]	= SLImage.CreateImage(APP.mpRes().getData("DQ1_tizu.png"), 4);
		mpMapImage[1]	= SLImage.CreateImage(APP.mpRes().getData("DQ1_tizu2.png"), 4);
		mpWingImage		= SLImage.CreateImage(APP.mpRes().getData("hane.png"), 4);
		mpMapImage[0].setNearest(true);
		mpMapImage[1].setNearest(true);
		mpWingImage.setNearest(true);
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
		mpModoruUi.setPos( 320 - APP.v().BACK_VIEW_W, APP.v().DISP_HEIGHT - APP.v().BACK_VIEW_H);

		//テクスチャを左半分だけにする
		mpCancelView = new SLImageView();
		// Only the left half of the cancel texture is shown at first, which is the normal look.
		// setModoruGray switches halves.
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
		// UI_BASE_POS[2] is read here, yet it is filled in only by the loop further down. Its
		// elements must already exist when InitUi runs.
		mpPageUi.setPos(270, UI_BASE_POS[2].y);
		mpPageUi.setText("→");

		// 「使う」UI
		mpUseUi[0] = new CCtrlView();
		mpUseUi[1] = new CCtrlView();
		mpUseUi[2] = new CCtrlView();

		mpUseUi[0].setParam(2, APP.v().BACK_W/2 - APP.v().USE_UI_WIDTH/2, APP.v().BACK_H2/2 - 40 - APP.v().USE_UI_HEIGHT/2, APP.v().USE_UI_WIDTH, APP.v().USE_UI_HEIGHT, APP.gamedata().getTextEx(5), 1);
		mpUseUi[1].setParam(2, APP.v().BACK_W/2 - APP.v().USE_UI_WIDTH/2, APP.v().BACK_H2/2 + 40 - APP.v().USE_UI_HEIGHT/2, APP.v().USE_UI_WIDTH, APP.v().USE_UI_HEIGHT, APP.gamedata().getTextEx(19), 1);
		mpUseUi[2].setParam(2, APP.v().BACK_W/2 - APP.v().USE_UI_WIDTH/2, APP.v().BACK_H2/2 - APP.v().USE_UI_HEIGHT/2, APP.v().USE_UI_WIDTH, APP.v().USE_UI_HEIGHT, APP.gamedata().getTextEx(6), 1);

		float ofs_x = APP.v().MAP_CMD_WIDTH/2;
		float ofs_y = APP.v().MAP_CMD_H + APP.v().MAP_CMD_MARGIN_H;

		float b_ofs_x = APP.v().BATTLE_CMD_WIDTH/2;
		float b_ofs_y = APP.v().BATTLE_CMD_H + APP.v().BATTLE_CMD_MARGIN_H;

		// Six slots laid out as 2 columns by 3 rows. i & 1 picks the column and i/2 the row. Slots
		// 6 to 11 are the same grid shifted 320 to the right.
		for( int i = 0; i < 6; i++ ){
			UI_BASE_POS[i].x = -125 + APP.v().MAP_CMD_X + (i & 1)*ofs_x + ( ofs_x-APP.v().MAP_CMD_MARGIN_W );
			UI_BASE_POS[i].y = 230 + APP.v().MAP_CMD_Y + (i/2)*ofs_y + APP.v().MAP_CMD_H;
			UI_BASE_POS[i+6].x = -125 + APP.v().MAP_CMD_X + (i & 1)*ofs_x + ( ofs_x-APP.v().MAP_CMD_MARGIN_H ) + 320;
			UI_BASE_POS[i+6].y = 230 + APP.v().MAP_CMD_Y + (i/2)*ofs_y + APP.v().MAP_CMD_H;

			UI_S_BASE_POS[i].x = 0 + (i & 1)*b_ofs_x + ( b_ofs_x-APP.v().BATTLE_CMD_MARGIN_W );
			UI_S_BASE_POS[i].y = 0 + (i/2)*b_ofs_y + APP.v().BATTLE_CMD_H;
			UI_S_BASE_POS[i+6].x = 0 + (i & 1)*b_ofs_x + ( b_ofs_x-APP.v().BATTLE_CMD_MARGIN_W ) + 320;
			UI_S_BASE_POS[i+6].y = UI_S_BASE_POS[i].y;
		}

		mpTyudan = new CUIView();
		mpTyudan.setFrameType(1);
		mpTyudan.setSize(APP.v().BACK_VIEW_W, APP.v().BACK_VIEW_H);
		mpTyudan.setPos(0, APP.v().DISP_HEIGHT - APP.v().BACK_VIEW_H);
		mpTyudan.setText(APP.gamedata().getTextEx(98));

	}

	/**
	 * Resets the texts of the use buttons and the suspend button, for instance after the language
	 * changes, without rebuilding them.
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
		// touchflg is the inverse of flg: greyed controls lose touch.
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

		for( int i=0; i < 40;i++) {
			if(mbUiEnable[i]){
				// A control whose label equals text 4 is always greyed and its touch is left
				// unchanged, so ungreying all does not revive it.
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
			// The cancel texture holds two frames side by side. The right half is the grey look
			// and the left half is the normal one.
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
	public void addCommandUi(int x, int y, int width,int height, String flg,boolean isTouch,int type, int flip){
		// Passing -1 as force makes the overload pick the lowest free slot in mpUi.
		addCommandUi( x, y, width,height, flg,isTouch, type,  flip, -1);
	}

	/**
	 * コントロールの登録
	 * @param force	 登録番号 -1なら空いている番号
	 */
	public void addCommandUi(int x, int y, int width,int height,  String flg,boolean isTouch,int type, int flip, int force){
		SLVec2	size;
		// A force of -1 means the first slot with mbUiEnable false is taken. If all 40 are in use,
		// force stays -1 and the index below is out of range.
		if( force == -1 ){
			for( int i = 0; i < 40; i++ ){
				if( !mbUiEnable[i] ){
					force = i;
					break;
				}
			}
		}
		// An occupied slot is left as it is, so registering a second time under the same number
		// does nothing.
		if( mbUiEnable[force] == false ){
			// CCtrlVIew
			mpUi[force] = new CCtrlView();
			// A width or height of -1 falls back to the default 128 x 42 for that side alone. For
			// example, (-1, 60) gives 128 x 60.
			if(width != -1 && height != -1){
				size = new SLVec2(width ,height);
			}else if(width == -1 && height != -1){
				size = new SLVec2(128 ,height);
			}else if(width != -1 && height == -1){
				size = new SLVec2(width ,42);
			}else{
				size = new SLVec2(128 ,42);
			}
			mpUi[force].setParam(type,  x, y, size.x,  size.y,  flg,  flip);
			if (isTouch) {
				mpUi[force].setTouchActionChild(true);
			}

			// Unlike the scroll variant, the control is registered with the app view under 1
			// rather than added to mpBackUi.
			app.registView(1, mpUi[force]);
			mbUiEnable[force] = true;
		}
	}

	/**
	 * スクロールコントロールの登録
	 * デフォルトサイズ 128　x 42
	 */
	public void addScrollCommandUi(int x, int y, int width,int height, String flg,boolean isTouch,int type, int flip){
		addScrollCommandUi( x, y, width,height, flg,isTouch, type,  flip, -1);
	}

	/**
	 * スクロールコントロールの登録
	 * @param force	 登録番号 -1なら空いている番号
	 */
	public void addScrollCommandUi(int x, int y, int width,int height,  String flg,boolean isTouch,int type, int flip, int force){
		SLVec2	size;
		if(force == -1){
			for( int i = 0; i < 40; i++ ){
				if( !mbUiEnable[i] ){
					force = i;
					break;
				}
			}
		}
		// An occupied slot is left as it is. Both variants share mpUi and mbUiEnable, so plain and
		// scroll controls share one pool of 40 numbers.
		if( mbUiEnable[force] == false ){
			// CCtrlVIew
			mpUi[force] = new CCtrlView();
			if(width != -1 && height != -1){
				size = new SLVec2(width ,height);
			}else if(width == -1 && height != -1){
				size = new SLVec2(128 ,height);
			}else if(width != -1 && height == -1){
				size = new SLVec2(width ,42);
			}else{
				size = new SLVec2(128 ,42);
			}
			mpUi[force].setParam(type,  x, y, size.x,  size.y,  flg,  flip);
			if (isTouch) {
				mpUi[force].setTouchActionChild(true);
			}

			// The control is added as a scroll child of mpBackUi, so it moves with the back
			// panel's scrolling.
			mpBackUi.addScrollChild(mpUi[force]);
			mbUiEnable[force] = true;
		}
	}

	/**
	 * UIの消去
	 */
	public void removeUi(int num){
		// Only enabled slots are released. mbUiEnable is cleared even when mpUi holds null, which
		// keeps the flag and the array in step.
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
		for( int i = 0; i < 40; i++ ){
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
		// A num of -1 means the first free text slot. Text whose slot is picked automatically
		// keeps auto delete on, and text given an explicit number has it turned off.
		if(num == -1){
			for( int i = 0; i < 40; i++ ){
				if( mbTextEnable[i] == false ){
					autoflag = true;
					num = i;
					break;
				}
			}
		}

		// An occupied number is left as it is. The new view is not attached to any parent here, so
		// the caller has to add it.
		if( mbTextEnable[num] == false ){
			// CCtrlVIew
			mpText[num] = new CCtrlView();
			mpText[num].setParam(type,  x, y,0,0,  name,  flag);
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
		// Both the flag and a non-null view are needed. A slot flagged but holding null keeps its
		// flag.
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
		for( int i = 0; i < 40; i++ ){
			if( mbTextEnable[i] == true ){
				removeText(i);
			}
		}
	}

	/**
	 * 四角
	 */
	public void addRect(CUIView parent, float x ,float y,  int num) {
		// index starts at 0, so a given num other than -1 is not used and slot 0 is overwritten.
		// With -1 and no null slot, slot 0 is reused as well.
		int index = 0;

		if(num == -1){
			for( int i = 0; i < 40; i++ ){
				if( mpRect[i] == null ){
					index = i;
					break;
				}
			}
		}

		SLVec2 size = parent.getSize();
		mpRect[index] = new CCtrlView();
		// The rectangle takes the parent's full size, placed at the given x, y within it.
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

		// Slots 0 to 3 are key position choices and slots 4 to 6 are key scale choices that are 65
		// wide. The current setting is marked active.
		for( i = 0; i < elem_text.length; ++i ){
			addScrollCommandUi(  (int)add_pos[ i ].x, (int)add_pos[ i ].y,  ( i >= 4 ? 65 : (int)set_w ),  (int)set_h,
					elem_text[ i ], true, 7, 0, i);

			// key_pos maps straight onto slots 0 to 3 and key_scale onto slots 4 to 6, so each
			// must stay within those ranges.
			if( i <= 3 && app.mpData.key_pos == i ) {
				mpUi[i].setTouchActive();
			} else if( i >= 4 && app.mpData.key_scale == i - 4) {
				mpUi[i].setTouchActive();
			}
		}

		for (i = 0; i < arrow_text.length; i++) {
			// Arrow texts use explicit slots 0 and 1, so auto delete is off and they are attached
			// to mpBackUi by hand.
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
		// The key preview is laid out with a Y measured from the bottom of the settings panel,
		// kondo_h minus the position's y.
		mpKeyUi.setPos(APP.v().STG_POS[SettingPos].x, kondo_h - APP.v().STG_POS[SettingPos].y + APP.v().DISP_Y);
		mpKeyUi.setScale(APP.v().KEY_SIZE[SettingScale] * 0.6f);

		//位置のみ補正
		float ofs_ui;
		// At scale 2 the key preview is pulled in against the left or right edge. Position 0 goes
		// left, and other even positions go right.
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
		// The setting icon is 32.4 square and its image is centred at 16.2, which is half of 32.4.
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
		mpSettingUi[1].setParam(14,  mpSettingUi[0].getPos().x + 5.67f, kondo_h - APP.v().STG_POS2[SettingPos].y + 50.0f + APP.v().DISP_Y, 22.68f, 16.2f, "", 0);
		mpSettingUi[1].getCtrlView().setFrameType(1);
		mpSettingUi[1].getCtrlView().setSize(22.68f, 16.2f);
		img = new SLImageView();
		img.setImage(app.mpChangeImage, 0, 0,  app.mpChangeImage.getWidth(), app.mpChangeImage.getHeight());
		img.setPos(mpSettingUi[1].getCtrlView().getSize().x*0.75f - app.mpChangeImage.getWidth()/2, mpSettingUi[1].getCtrlView().getSize().y*0.75f - app.mpChangeImage.getHeight()/2);
		img.setScale(0.6f);
		mpSettingUi[1].addChildSub(img);
		mpUi[20].addChildSub(mpKeyUi);
		mpUi[20].addChildSub(mpSettingUi[0]);
		mpUi[20].addChildSub( mpSettingUi[1] );

		//--------------------------------------
		//決定ボタン
		mpKetteiUi = new CCtrlView();
		mpKetteiUi.setParam(7, mpBackUi.getSize().x/2 - APP.v().KETTEI_W/2, mpBackUi.getSize().y - APP.v().KETTEI_Y, APP.v().KETTEI_W, APP.v().KETTEI_H, APP.gamedata().getTextEx(85), 1);
		mpKetteiUi.setTouchActionChild(true);
		mpBackUi.addChild(mpKetteiUi);

		// The connected views are refreshed once all controls exist.
		updateConnectView();
	}

}
