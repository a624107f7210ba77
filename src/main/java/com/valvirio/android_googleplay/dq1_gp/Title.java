/*
 * Runs the startup sequence one frame at a time: a logo, three name cards, then the title screen
 * with its menu, and finally hands control to the game. sync() is called once per frame and moves
 * through a state machine held in proc[0] (phase), proc[1] (step within the phase) and proc[2]
 * (name-card index or menu sub-state). The fields wait, waitcount and skip carry timing and
 * tap-skip state from one frame to the next. Each sync() first clears every draw flag through
 * initFlg and then marks the images and text to show with setFlg and setTextData, so a renderer
 * reading drawimg and drawpos sees only what was flagged in that frame. init() must run before the
 * first sync(), because it creates the SLVec2 objects that setFlg writes into.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class Title {

	/**
	 * proc[0] takes the phases 0, 5, 10, 20 and 999. proc[2] is the name-card index in phase 10,
	 * and the menu sub-state in phase 20 step 40: 0 means set up, 10 means running.
	 */
	public int[] proc;
	protected static final long INTRO_TIME = 11500;
	protected static final long INTRO_TIME2 = 7800;

	public Open openwin;
	public int time;
	public SLImage[] img;
	public int imgnum;
	private static final int LOGO_TIME = 3500;
	private static final int NAME_TIME = 2700;
	/**
	 * Holds the start time from SLFunc.GetSysTime for timed steps. In phase 20 step 10 it also
	 * acts as a flag: it is set to 0 once INTRO_TIME has passed, which sends the next frame into
	 * the image-loading branch.
	 */
	public long waitcount;
	public Dq1 app;
	public boolean[] mbDrawText;
	public String[] mpStr;
	public SLVec2[] mTextPos;
	public int[] miTextColor;


	/**
	 * Countdown reduced by app.synctime at the start of every sync and clamped at 0; steps that
	 * wait on it act once it reaches 0.
	 */
	public int wait;
	public SLImage efeimg;
	/**
	 * Set by a tap or back key; it blocks further skips in the logo and name phases and makes the
	 * last name card lead straight to the menu step.
	 */
	public boolean skip;
	/**
	 * When true on entering phase 0, message (0, 6) is shown once and the flag is cleared; phase 5
	 * then waits until message.flg is false.
	 */
	public boolean caution;
	
	public static final int TITLE_TEXT = 2;
	public static final int TITLE_IMG = 5;
	/**
	 * Visibility and position for each image, indexed like img; initFlg clears these every frame
	 * and setFlg sets them.
	 */
	public boolean[] drawimg;
	public SLVec2[] drawpos;
	private static final boolean near = true;

	private static final int LOGO_OFSX = 20;
	private static final int LOGO_OFSY = 120;
	private static final int LOGO_OFSX2 = 60;
	private static final int LOGO_OFSY2 = 40;
	private static final int LOGO_OFSY3 = 184;
	private static final int NAME_OFSY = 24;
	private static final int NAME_OFSY2 = 53;

	private static final String[] title_texname = { "DQ1_dragon.png",
			"DQ1_rogo.png",
			"DQ1_kira.png",
			"DQ1_sub.png",
			"DQ1_TM.png",
	};

	private static final String[] title_locallogo = { 
			"DQ1_sub_jp.png",
			"DQ1_sub_English.png",
			"DQ1_sub_Korea.png",
			"DQ1_sub_China1.png",
			"DQ1_sub_China2.png",

	};

	/**
	 * Offsets added to LOGO_OFSX and LOGO_OFSY3 for the title image with the same index; for
	 * example, index 3 is placed at (20+163, 184+27) = (183, 211).
	 */
	private static final SLVec2[] logoPos = { new SLVec2( 0, 0 ),
			new SLVec2( 19, 37 ),
			new SLVec2( 0, 0 ),
			new SLVec2( 163, 27 ),
			new SLVec2( 440, 155 ),

	};


	/**
	 * Shown one after another in phase 10, chosen by proc[2] from 0 to 2.
	 */
	private final String[] nameFile = { "HORII.png", "TORIYAMA.png", "SUGIYAMA.png" };
	private static String[] copyright = { "ARMOR PROJECT/BIRD STUDIO/SPIKE CHUNSOFT/SQUARE ENIX",
		"All Rights Reserved.",
		"SUGIYAMA KOBO"
	};

	public void setApp(Dq1 app){
		this.app = app;
	}

	public Message message;

	/**
	 * drawpos and mTextPos entries stay null here; init fills them.
	 */
	public Title(Dq1 app) {
		this.proc = new int[3];
		this.openwin = new Open();
		this.img = new SLImage[5];
		this.mbDrawText = new boolean[2];
		this.mpStr = new String[2];
		this.mTextPos = new SLVec2[2];
		this.miTextColor = new int[2];
		this.drawimg = new boolean[5];
		this.drawpos = new SLVec2[5];
		setApp(app);
		this.openwin.setApp(app);
		this.message = APP.mpMessage();
		this.caution = false;

		for(int i = 0; i < 5; i++){
			this.img[i] = null;
			this.drawimg[i] = false;
		}

		this.logocnt = 0;
		this.skip = false;
	}

	/**
	 * Also called from the menu when openwin.sync returns 2, which restarts the whole sequence
	 * from phase 0.
	 */
	public void init(){

		GameSys.initSoftLabel();
		
		this.proc[0] = 0;
		this.proc[1] = 0;
		this.proc[2] = 0;
		for( int i=0; i<5; i++ ){
			if( this.img[i] != null ){
				SLFunc.ObjRelease( this.img[i] );
			}
			this.img[i] = null;
		}
		Window.setColor( 0, 0, 0 );
		Window.fillRect( 0, 0, 240, 240 );

		this.wait = 0;
		this.imgnum = 0;
		this.efeimg = null;
		this.skip = false;

		// New vectors are needed because setFlg and setTextData call set on these entries rather
		// than replacing them.
		for( int i=0; i<5; i++ ){
			this.drawpos[i] = new SLVec2();
		}


		for( int i=0; i<2; i++ ){
			this.mTextPos[i] = new SLVec2();
		}
		this.initFlg();
	}

	public void initFlg(){

		for( int i=0; i<5; i++ ){
			this.drawimg[i] = false;
		}

		for( int i=0; i<2; i++ ){
			this.mbDrawText[i] = false;
		}
	}
	public void setFlg( int num, float x, float y ){

		if( num <= 5 ){
			this.drawimg[num] = true;
			this.drawpos[num].set(x, y);
		}
	}
	float logocnt;
	public void sync()
	{
		boolean maskskip = false;
		// Clearing first means any image not flagged later in this frame is hidden.
		this.initFlg();
		this.wait -= this.app.synctime;
		if( this.wait < 0 )
			this.wait = 0;

		int drawy;

		if( this.proc[0] == 0 ){
			if( this.caution == true ){
				message.set(0, 6, 0, false);
				this.caution = false;
			}
			//注意文表示
			this.proc[0] = 5;
		}
		else if( this.proc[0] == 5 ){
			if( !message.flg )
			{
				drawy = (int)(((APP.v().DISP_HEIGHT - 26.95f ) / 2 - APP.v().DISP_Y)/0.55f );
				// A skip is accepted only up to step 20. It loads the logo if it is still missing,
				// keeps it drawn, jumps to step 30 and starts a fade at rate 75.
				if( (app.getTouchPanel().isTap()|| app.getTouchPanel().pushBackKey()) && skip == false && proc[1] <= 20  ){
					if( img[0] == null ){
						img[0] = SLImage.CreateImage(app.mpRes.getData("squeni_logo.png"), 4 );
						img[0].setNearest(true);
					}
					if( proc[1] < 10 )maskskip = true;
					skip = true;
					waitcount = 0;
					this.setFlg(0, LOGO_OFSX2, drawy);
					proc[1] = 30; 
					APP.mpMask().setFade(75, 0, true);
				}

				if( proc[1] == 0 ){
					proc[1] = 10;
					this.wait = 0;
				}
				else if( proc[1] == 10 ){
					if( this.wait == 0 ) {

						this.img[0] = SLImage.CreateImage(this.app.mpRes.getData("squeni_logo.png"), 4 );
						this.img[0].setNearest(true);
						APP.mpMask().setFade(-500, 0, true);
						proc[1] = 20;
						this.waitcount = SLFunc.GetSysTime();

					}
				}
				else if( proc[1] == 20 ){
					this.setFlg( 0, LOGO_OFSX2, drawy );
					// Step 20 ends only when the mask has finished and LOGO_TIME (3500 ms) has
					// passed since the logo loaded; a skip bypasses only the time test.
					if( (APP.mpMask().mbMaskEnd||maskskip) &&  (SLFunc.GetSysTime()-this.waitcount >= LOGO_TIME||skip)) { 
						this.waitcount = 0;
						this.wait = 0;
						proc[1] = 25;
					}
				}
				else if( proc[1] == 25 ){
					this.setFlg( 0, LOGO_OFSX2, drawy );
					if(this.wait == 0 ){ 
						APP.mpMask().setFade(500, 0, true);
						proc[1] = 30;
					}
				}

				
				else if(proc[1] == 30){

					// The logo stays flagged while app.fadeflg is set, so it keeps drawing through
					// the fade; it is freed only once that fade is over.
					if(!app.fadeflg ){

						if(img[0] != null){
							SLFunc.ObjRelease( img[0]);
							this.img[0] = null;
						}

						this.proc[0] = 10;
						this.proc[1] = 0;
						this.proc[2] = 0;
					}
					else
						this.setFlg( 0, LOGO_OFSX2, drawy );

				}
			}
		}
		else if( this.proc[0] == 10 ){

			if( (app.getTouchPanel().isTap()|| app.getTouchPanel().pushBackKey() ) && skip == false ){
				// Before step 20 the name image is freed and a fade starts at rate 75; from step
				// 20 on, the mask alpha is zeroed at once. Both paths go to the title menu step.
				if( proc[1] < 20 ){
					proc[0] = 20;
					proc[1] = 40;
					proc[2] = 0;
					for( int i=0; i<5; i++ ){
						if( this.img[i] != null ){
							SLFunc.ObjRelease( this.img[i] );	
							this.img[i] = null;
						}
					}
					app.sound.setBgm( 18 );
					APP.mpMask().setFade( 75, 0, true );
				}
				else{
					proc[0] = 20;
					proc[1] = 40;
					proc[2] = 0;
					app.sound.setBgm( 18 );
					APP.mpMask().miAlpha = 0;
				}
				skip = true;
				// Returning here skips mask Control and the message sync and draw at the end of
				// sync for this frame.
				return;
			}
			if( this.proc[1] == 0 ){
				Window.setColor( 0, 0, 0 );
				Window.fillRect( 0, 0, 240, 240 );
				GameSys.setFade(-500);
				this.app.mpMask.InitFlag( false );
				APP.mpMask().setFade(-500, 0, true);
				this.proc[1] = 10;
				this.wait = 0;
				this.waitcount = SLFunc.GetSysTime();
				skip = false;
			}
			else if( this.proc[1] == 10 ){ 
				Window.setColor( 255, 255, 255 );
				if( this.img[0] != null ){
					SLFunc.ObjRelease( this.img[0] );
				}
				this.img[0] = SLImage.CreateImage(this.app.mpRes.getData(nameFile[proc[2]]), 4 );
				this.img[0].setNearest(true);
				// 581.8182 equals 320 / 0.55, so x centres the image on a 320-wide screen in
				// 0.55-scaled units; for example, width 200 gives x ≈ 190.9. drawy centres it
				// vertically in the same units.
				drawy = (int)(((APP.v().DISP_HEIGHT - this.img[0].getHeight()*0.55f ) / 2 - APP.v().DISP_Y)/0.55f );
				this.setFlg( 0, (581.8182f - this.img[0].getWidth()) / 2, drawy );
				this.proc[1] = 15;
			}
			else if( this.proc[1] == 15 ){
				drawy = (int)(((APP.v().DISP_HEIGHT - this.img[0].getHeight()*0.55f ) / 2 - APP.v().DISP_Y)/0.55f );
				this.setFlg( 0,  (581.8182f - this.img[0].getWidth()) / 2, drawy );
				// Each name card stays for NAME_TIME (2700 ms) from the moment waitcount was
				// stamped in step 0.
				if( SLFunc.GetSysTime()-this.waitcount >= NAME_TIME) { 
					GameSys.setFade(500);
					APP.mpMask().setFade(500, 0, true);
					this.proc[1] = 20;
				}
			} 
			else if( this.proc[1] == 20 ){ 
				Window.setColor( 255, 255, 255 );
				if( this.proc[1] == 20 && this.app.mpMask.mbMaskEnd == true ) {
					// After each fade-out, proc[2] goes 0→1→2 back through step 0. After the third
					// card, or once skipped, the sequence moves to phase 20.
					if( this.proc[2] < 2 && skip == false ){ 
						this.proc[2]++;
						this.proc[1] = 0;
					}
					else{
						this.proc[0] = 20;
						this.proc[1] = 0;
						this.proc[2] = 0;
						if( skip == true ) proc[1] = 40;
					}
				}
				else {
					drawy = (int)(((APP.v().DISP_HEIGHT - this.img[0].getHeight()*0.55f ) / 2 - APP.v().DISP_Y)/0.55f );
					this.setFlg( 0,  (581.8182f - this.img[0].getWidth()) / 2, drawy );
				}
			}
		}	
		else if( this.proc[0] == 20 ){
			if( this.proc[1] < 40 ){
				// The jump to step 40 with proc[2] = 0 takes effect in this same frame, because
				// the step-40 branch below checks proc[1] afterwards and loads the images and the
				// menu.
				if( (app.getTouchPanel().isTap()|| app.getTouchPanel().pushBackKey()) && skip == false  ){
					proc[0] = 20;
					proc[1] = 40;
					proc[2] = 0;
					this.openwin.initflg = false;
					this.app.mpMask.InitFlag( false );
					skip = false;
				}
			}

			if( this.proc[1] == 0 ){
				app.sound.setBgm( 18 );
				this.wait = 1;
				this.waitcount = SLFunc.GetSysTime();
				this.proc[1] = 10;
				this.app.mpMask.InitFlag( false );
				skip = false;
			}
			else if( this.proc[1] == 10 && this.waitcount != 0 ) {
				// The title images are not loaded until INTRO_TIME of 11500 ms has passed since
				// BGM 18 started.
				if( SLFunc.GetSysTime()-this.waitcount >= INTRO_TIME ) { 
					this.wait = 0; 
					this.waitcount = 0;
				}
			}
			else if( this.proc[1] == 10 && this.waitcount == 0 ) {
				// Runs once the intro wait has cleared waitcount. It loads all five title images,
				// then starts a fade at rate -1000.
				for( int cnt1 = 0; cnt1 < 5; cnt1++ ){
					if( img[cnt1] != null ){
						SLFunc.ObjRelease( img[cnt1] );
					}
					img[cnt1] = SLImage.CreateImage(this.app.mpRes.getData( title_texname[cnt1] ), 4 );
					img[cnt1].setNearest(true);
				}
				GameSys.setFade(-1000);
				this.app.mpMask.setFade( -1000, 0, false );
				this.proc[1] = 20;
			}
			else if( this.proc[1] == 20 ) {
				proc[1] = 30;
				this.waitcount = SLFunc.GetSysTime();
				time = 0;
			}
			else if( this.proc[1] == 30 ){
				// Until INTRO_TIME2 (7800 ms) only images 1 and 4 are drawn by effect(0). After
				// that, images 0 and 3 are added and the menu is shown with its rectangle hidden.
				this.effect(0);

				if( SLFunc.GetSysTime()-this.waitcount >= INTRO_TIME2 ) { 
	
					this.setFlg( 0, LOGO_OFSX+logoPos[0].x, LOGO_OFSY3+logoPos[0].y );
					this.setFlg( 3, LOGO_OFSX+logoPos[3].x, LOGO_OFSY3+logoPos[3].y );
					this.proc[1] = 40;
					this.openwin.initflg = false;
					this.openwin.set();
					this.openwin.mpRect.hide();
					this.proc[2] = 10; 
				} 
			}
			else if( this.proc[1] == 40 ){ 
				if( this.proc[2] == 0 ){

					for( int cnt1 = 0; cnt1 < 5; cnt1++ ){
						if( img[cnt1] != null ){
							SLFunc.ObjRelease( img[cnt1] );
						}
						img[cnt1] = SLImage.CreateImage(this.app.mpRes.getData( title_texname[cnt1] ), 4 );
						img[cnt1].setNearest(true);
					}
					
					this.openwin.initflg = false;
					this.openwin.set();
					this.effect(1);
					if( this.openwin.mpRect != null ) this.openwin.mpRect.hide();
					this.openwin.sync();

					this.proc[2] = 10;

					this.app.mpMask.InitFlag( false );
					this.effect(1);
				}
				else if( this.proc[2] == 10 ){
					this.effect(2);
					int selResult = this.openwin.sync();
					// Any other result keeps the menu running on later frames.
					if( selResult == 0 )
					{
						//ゲーム開始
						this.proc[0] = 999;
					}
					else if(selResult == 2 )
					{
						//初期化
						this.init();
					}
				}

				// When neither BGM 18 nor 17 is playing (check returns a negative value), the
				// screen fades out. Step 50 then returns to the name cards in phase 10, not the
				// logo.
				if( APP.sound().check( 18 ) < 0 && APP.sound().check( 17 ) < 0 )		
				{	
					this.proc[1] = 50;
					APP.mpMask().setFade( 1000, 0, true );
				}
			}
			else if( this.proc[1] == 50 ){
				if( this.app.mpMask.mbMaskEnd == true ){
					this.proc[0] = 10;
					this.proc[1] = 0;
					this.proc[2] = 0;
					APP.sound().stopBgm();
					this.openwin.deleteUiAll();
					this.openwin.deleteBaseUi();
				}
				else{
					this.effect(1);
				}
			}
		}
		else if( this.proc[0] == 999 ){

			// Frees all images and sets app.proc to 2, which passes control away from the title;
			// the mask and message still update at the end of this frame.
			for( int cnt1 = 0; cnt1 < 5; cnt1++ ){
				if( img[cnt1] != null ){
					SLFunc.ObjRelease( img[cnt1] );
				}
				img[cnt1] = null; 

			}


			
			APP.mpMessage().clearText();
			app.proc = 2;
			APP.mpMask().setFade( -300, 0, true );
		}

		APP.mpMask().Control(); 
		this.message.sync(true, true );
		this.message.draw();
		}
	/**
	 * Called each frame while the title is shown. It always flags images 1 and 4, adds images 0
	 * and 3 when flg is 1 or more, and advances logocnt by 0.75 per call.
	 */
	public void effect(int flg){

		String[] particle = {
				"title_2_01.png",
				"title_2_02.png",
				"title_2_03.png",
				"title_2_04.png",
				"title_2_05.png",
		};
		int i;
		i = 12 - time;

		this.logocnt += 0.75f;



		this.setFlg( 1, LOGO_OFSX+logoPos[1].x, LOGO_OFSY3+logoPos[1].y );
		this.setFlg( 4, LOGO_OFSX+logoPos[4].x, LOGO_OFSY3+logoPos[4].y );
		if( flg >= 1 ){
			this.setFlg( 0, LOGO_OFSX+logoPos[0].x, LOGO_OFSY3+logoPos[0].y );
			this.setFlg( 3, LOGO_OFSX+logoPos[3].x, LOGO_OFSY3+logoPos[3].y );
		}

		if( flg == 2 ){
			if( this.openwin.mpRect != null )
			{
				boolean frg = this.openwin.mpRect.isVisible();
			}
		}

		// A negative time is replaced with SLFunc.GetRand(20, 139).
		if( this.time < 0 ){ 
			this.time = SLFunc.GetRand( 20, 139 );
		}
	}
	/**
	 * Fills the first of the two text slots not yet used this frame; a third call in the same
	 * frame is dropped, since both slots are reset only by initFlg.
	 */
	public void setTextData( String str, float textPosX, float textPosY, int color )
	{
		for( int i=0; i<2; i++ ){
			if( this.mbDrawText[i] ) continue;

			this.mpStr[i] = str;
			this.mTextPos[i].set(textPosX, textPosY);
			this.miTextColor[i] = color;
			this.mbDrawText[i] = true;
			break;
		}
	}
	/**
	 * Worked trace with y0 = DISP_HEIGHT - 59: the three text lines land at y0, y0+15 and y0+30,
	 * and the two © marks at y0 and y0+30. baseX centres the © plus the first line within 320.
	 */
	public void drawCopyright()
	{

		int offsetY = (int)(APP.v().DISP_HEIGHT - 59.0f);
		SLRender3D.SetTextSize(9);
		SLFont font = new SLFont(9);
		float stringWidth = SLFunc.TextWidth( copyright[0], font );
		float chWidth = SLFunc.TextWidth( "©", font ); 
		// 文字の表示開始位置 
		float baseX = (320 - stringWidth - chWidth)/2; 
		SLRender3D.DrawText( "©", baseX, offsetY ); offsetY += 30; 

		SLRender3D.DrawText("©", baseX, offsetY ); offsetY += 30; 
		SLRender3D.DrawText( copyright[0], baseX + chWidth, offsetY -60); offsetY += 15; 
		SLRender3D.DrawText(copyright[1], baseX + chWidth, offsetY -60 ); offsetY +=15; 
		SLRender3D.DrawText( copyright[2], baseX + chWidth, offsetY -60); 

		SLFunc.ObjRelease(font);

	}
}
