/*
 * Runs the field part of the game and draws the title, field and ending screens. gameInit creates
 * the shared images and game objects, setApp hands those objects to the app instance, and load
 * places the player from save data and builds the key pad and command buttons. Each frame, main
 * calls CheckTouch to turn touch and key-pad state into flags, then sync to advance commands,
 * shops, map, puppets, player, battle, messages and events. draw3D renders whatever APP.proc()
 * selects. When CHECK_EVENT_EX is on, the ten-slot prQueue holds what the player can examine:
 * checkPriorityEx fills it, fires its first entry or only places the exclamation mark, and
 * drawExclamationMark draws that mark.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.util.Locale;

class GameMain extends SLGameCtrl
{

	/**
	 * One prQueue slot. num indexes the current map's puppet, box, door or posevt array, picked by
	 * type (a PRIORITY_* code). priority is the rank returned by a collision check, and a lower
	 * value is placed earlier when flg is 1. A slot with -1 in all three fields is empty.
	 */
	public class PriorityQueue{
		public int num;
		public int priority;
		public int type;
		public PriorityQueue(int num,int priority,int type){
			this.num = num;
			this.priority = priority;
			this.type = type;
		}
	}

	/**
	 * Mode codes for updateUiParam: UPDATE_KEYSCALE rescales and re-places the key pad,
	 * UPDATE_UIPOS moves the key pad, the command button and the key-position button.
	 */
	static class UPDATE_MODE{
		public static final int UPDATE_KEYSCALE = 0;
		public static final int UPDATE_UIPOS = 1;
	}

	/**
	 * One queued sprite for DrawAllData: img is drawn at x,y from the source rectangle cx,cy,w,h.
	 * SortDrawData and DrawAllData order and draw by y only and never read pri.
	 */
	static class DrawData{
		public SLBitmap img;
		public float	x;
		public float	y;
		public float	cx;
		public float	cy;
		public float	w;
		public float	h;
		public int		pri;
	}

	public static final float KEYCHANGE_Y = (54.0f);
	public static final float KEY_SCALE = (0.45f);
	public static final float MESSAGE_SPEED = (4.0f);

	public static final int	GAME_FPS 			=  (30);
	public static final int MAX_BUTTON			=  (1);
	
	/**
	 * Exclamation-mark state written by checkPriorityEx(boolean). EMarkX/EMarkY are in unscaled
	 * map units and are multiplied by 1.25 when drawn. EMarkHigth picks the vertical offset, where
	 * 3 means draw over the player. ENum holds the priority of the chosen entry.
	 */
	private float EMarkX = 0f;
	private float EMarkY = 0f;
	private boolean EMark = false;
	private int EMarkHigth = 0;
	private float ENum = -1f;
	
	/**
	 * Snapshot of the player's facing and hosuu from the previous checkPriorityEx call. Starting
	 * at -1 makes the first call see a change and reset the queue.
	 */
	public int old_CharaDir = -1;
	public int old_CharaHsuu = -1;
	/**
	 * prinitflg is 1 right after a queue reset, which makes addPriorityQueue insert in priority
	 * order, and 2 after a full pass. boxUpdateFlg 0 means the boxes must be scanned again on the
	 * next checkPriorityEx call.
	 */
	public int prinitflg = 0;
	public int boxUpdateFlg = 0;
	
	/**
	 * Ten slots that stay null until initPriorityQueue fills them. load calls it at its end, and
	 * the debug listing in draw reads every slot.
	 */
	public PriorityQueue[] prQueue = new PriorityQueue[10];
	
	/**
	 * Set once localeCheck has run, so the language and font are chosen only once per instance.
	 */
	private boolean blocaleCheck = false;
	
	/**
	 * Type codes stored in PriorityQueue.type and passed as the type argument of addPriorityQueue
	 * and delPriorityQueue.
	 */
	public static final int	PRIORITY_PUPPET	=	0;
	public static final int	PRIORITY_BOX	=	1;
	public static final int	PRIORITY_DOOR	=	2;
	public static final int	PRIORITY_POSEVENT=	3;
	
	public Player			mpChara;
	/**
	 * Fixed pool of 32 puppets, created once in gameInit and reused across maps. mbPuppetEnable
	 * marks which slots are live on the current map.
	 */
	public Puppet[]		 	mpPuppet = new Puppet[32];
	public Map				mpMap;
	public Button[]			mpButton = new Button[MAX_BUTTON];
	public Command			mpCommand;
	public CKeyView			mpCKeyView;
	public CCtrlView		mpDebugUi;
	public Debug			mpDebug = new Debug();
	public boolean			mbPuppet;

	/**
	 * Replaced with the panel position each time a new touch starts in CheckTouch.
	 */
	public SLVec2			mvTouchVec = new SLVec2();
	public SLVec2			mvMoveVec = new SLVec2();

	public int				miTouchWait;
	public boolean			mbTouch;
	public boolean			mbTouchMove;
	public boolean			mbAction;
	public boolean			mbMissing;
	public int				flashcnt;
	public int				dmgflashcnt;
	public int				kaifukucnt;
	public int				statuscnt;
	public int				poisoncnt;

	/**
	 * Per-frame sprite buffer. InitDrawData empties it, AddDrawData appends, and at most 33
	 * entries may be added between two InitDrawData calls because AddDrawData does not check the
	 * index.
	 */
	public DrawData[] 		DrawCharaData = new DrawData[33];
	public int				miDrawNum;
    
    /**
     * Indexes into mpCCtrlImage. IMG_MAX gives the array length.
     */
    private static final int IMG_ALLOW  = 0;
    private static final int IMG_STATUS = 1;
    private static final int IMG_EQUIP  = 2;
    private static final int IMG_CURSOR = 3;
    private static final int IMG_MAX    = 4;
    
	public GameData			mpData;
	public Dq1				app;
	public boolean			disp;
	public boolean			labeldisp;

	public int				labeldispno;
	public int				labeldispno2;
	public boolean			statusdisp;
	public float			fpsratio;

    /**
     * Nine slots, but uiInit fills and deleteAll releases only indexes 0 to 2.
     */
    public SLImage[]        mpKeyImage = new SLImage[9];
    /**
     * Light images for drawRemira: index 0 for level 0, indexes 1 to 4 for level 1, indexes 5 to 8
     * for level 2.
     */
    public SLImage[]        mpLemira = new SLImage[9];

    public SLImage 			mpBaseImage;
    public SLImage 			mpPageImage;
    public SLImage 			mpFrame2;
    public SLImage          mpMapIcon;
    public SLImage          mpUIImage;
    public SLImageView      mpUIImageView;
    public CUIImageView     mpMapIconView;    
    public CUIView 			mpUIView;
    public CCtrlView 		mpUiChange;
    public CCtrlView 		mpMapUi;
    public SLImage  		mpChangeImage;
    public SLImageView 		mpChangeView;

	public SLImage[]		mpCCtrlImage = new SLImage[IMG_MAX];

	public Mask				mpMask;
	
	public PlayerData		mpPlayerData;
	public Message			mpMessage;
	public Battle			battle;
	public Event			event;
	public Shop				shopwin;
	public boolean 			mbTap;
	public boolean			mbTouchTrig;
	public int				oldCont;
	public int				nowCont;
	public int				trgEvent;
	public boolean[]		mbPuppetEnable = new boolean[32];
	public byte[]			mString;
	public int				cnt;
	public boolean			redrawflg;
	public int				col_enc;
	public int				rand_enc;
	public boolean			fadeflg;
	public FinishDialog 	mpFinishDialog;

    public boolean          puppet_lock;
    public boolean          mapchangeflg;
    
    /**
     * Accumulator for the message loop at the end of sync. Each whole unit runs one mpMessage sync
     * and draw.
     */
    public float framecount;
    
    public int debug_monster;

    private SLImage mpExMark;
	
	/**
	 * Only resets counters and allocates the draw buffer. The game objects themselves are created
	 * later in gameInit.
	 */
	public GameMain()
	{
	    mvTouchVec.x = 0;
	    mvTouchVec.y = 0;
	    mvMoveVec.x = 0;
	    mvMoveVec.y = 0;
	    
	    miTouchWait = 0;
	    mbTouch		= false;	
	    mbTouchMove	= false;	
	    mbAction	= false;	
	    mbMissing   = false;   
	    flashcnt    = 0;
	    dmgflashcnt = 0;
	    kaifukucnt  = 0;
        statuscnt   = 0;
        poisoncnt   = 0;
        framecount  = 0.0f;
        for(int i=0;i<33;i++)
        	DrawCharaData[i] = new DrawData();
        
        mbInitUI = false;
	    mpExMark = null;
	}
	
	/** 開放処理 */
	protected void ObjRelease(SLObject obj)
	{
		if (obj != null)
		{
			SLFunc.ObjRelease(obj);
		}
	}

    /**
     * Releases every image, view and game object and nulls the field so nothing is released twice.
     * mpButton[0] is only dropped, not released. Clearing mbInitUI at the end makes the next
     * load's uiInit create the UI images again.
     */
    public void deleteAll()
    {

    	ObjRelease(mpExMark);
    	mpExMark = null;
    	
    	ObjRelease(mpMapIcon);
    	ObjRelease(mpMapIconView);
    	ObjRelease(mpMapUi);

    	mpMapIcon = null;
    	mpMapIconView = null;
    	mpMapUi = null;
	  	
    	ObjRelease(mpChangeImage);
    	ObjRelease(mpChangeView);
    	ObjRelease(mpUiChange);

    	mpChangeImage = null;
    	mpChangeView = null;
    	mpUiChange = null;
    	
    	ObjRelease(mpUIImage);
    	ObjRelease(mpUIImageView);
    	ObjRelease(mpUIView);

    	mpUIImage = null;
    	mpUIImageView = null;
    	mpUIView = null;
		
		ObjRelease(mpDebugUi);
		mpDebugUi = null;

		// uiInit creates only these first three key images.
		for(int i=0;i<3;i++)
		{
			ObjRelease(mpKeyImage[i]);
			mpKeyImage[i] = null;
		}

		ObjRelease(mpCKeyView);
		mpCKeyView = null;

        ObjRelease(mpCommand);
        mpCommand = null;

        // The button is not passed to ObjRelease; only the reference is cleared.
        mpButton[0] = null;
        
        for(int i = 0; i < 32; i++)
        {
            ObjRelease(mpPuppet[i]);
            mpPuppet[i] = null;
        }
        
        for(int i=0;i<9;i++)
        {
        	ObjRelease(mpLemira[i]);
        	mpLemira[i] = null;
        }
        ObjRelease(mpData);
        mpData = null;
        
        ObjRelease(mpMap);
        mpMap = null;

        ObjRelease(mpChara);
        mpChara = null;
        
        ObjRelease(mpMask);
        mpMask = null;
        
        ObjRelease(mpPlayerData);
        mpPlayerData = null;
        
        ObjRelease(mpMessage);
        mpMessage = null;
        
        ObjRelease(battle);
        battle = null;

        ObjRelease(event);
        event = null;

        ObjRelease(shopwin);
        shopwin = null;
        
        ObjRelease(mpFinishDialog);
        mpFinishDialog = null;
        
		if(mpBaseImage!=null){
			SLFunc.ObjRelease(mpBaseImage);
			mpBaseImage=null;
		}

		if(mpPageImage!=null){
			SLFunc.ObjRelease(mpPageImage);
			mpPageImage=null;
		}

		if(mpFrame2!=null)
		{
			SLFunc.ObjRelease(mpFrame2);
			mpFrame2=null;
		}
		
		if(mpCCtrlImage[IMG_ALLOW]!=null)
		{
			SLFunc.ObjRelease(mpCCtrlImage[IMG_ALLOW]);
			mpCCtrlImage[IMG_ALLOW]=null;
		}
		if(mpCCtrlImage[IMG_STATUS]!=null)
		{
			SLFunc.ObjRelease(mpCCtrlImage[IMG_STATUS]);
			mpCCtrlImage[IMG_STATUS]=null;
		}
		if(mpCCtrlImage[IMG_EQUIP]!=null)
		{
			SLFunc.ObjRelease(mpCCtrlImage[IMG_EQUIP]);
			mpCCtrlImage[IMG_EQUIP]=null;
		}
		if(mpCCtrlImage[IMG_CURSOR]!=null)
		{
			SLFunc.ObjRelease(mpCCtrlImage[IMG_CURSOR]);
			mpCCtrlImage[IMG_CURSOR]=null;
		}

		// Pairs with CFrameView.CreateFrameImage in gameInit.
		CFrameView.ReleaseFrameImage();
        mbInitUI = false;
	}
	
    /**
     * Guards uiInit. The constructor and deleteAll reset it to false.
     */
    private boolean mbInitUI = false;

    /**
     * Loads the key pad, command icon, map icon and light images once per mbInitUI cycle. load
     * calls it before it registers the views that use these images.
     */
    private void uiInit()
    {
        String[] KeyName = {"pad_bass.png", "padArrow.png", "pad_base_center.png"};
    
        if (!mbInitUI)
        {
            mbInitUI  = true;
        	
            mpMapIcon = SLImage.CreateImage(APP.mpRes().getData("DQ1_mapicon.png"), 4);

            mpUIImage = SLImage.CreateImage(APP.mpRes().getData("command_icon.png"), 4);
            mpUIImageView = new SLImageView();
            mpUIImageView.setImage(mpUIImage);
            mpUIImageView.setScale(0.7f,0.7f);
            for(int i=0;i<3;i++)
            	mpKeyImage[i]=SLImage.CreateImage(APP.mpRes().getData(KeyName[i]), 4);
            
            // The key images must already be loaded here because CKeyView receives the array; it
            // also takes the touch panel from the superclass.
            mpCKeyView = new CKeyView(mpKeyImage,mpTouchPanel);
        	
            mpUIView = new CUIView();
            mpUIView.addChild(mpUIImageView);
            
            mpLemira[0] = SLImage.CreateImage(APP.mpRes().getData("lemira_0.png"), 4);
            mpLemira[1] = SLImage.CreateImage(APP.mpRes().getData("lemira_1_0.png"), 4);
            mpLemira[2] = SLImage.CreateImage(APP.mpRes().getData("lemira_1_1.png"), 4);
            mpLemira[3] = SLImage.CreateImage(APP.mpRes().getData("lemira_1_2.png"), 4);
            mpLemira[4] = SLImage.CreateImage(APP.mpRes().getData("lemira_1_3.png"), 4);
            mpLemira[5] = SLImage.CreateImage(APP.mpRes().getData("lemira_2_0.png"), 4);
            mpLemira[6] = SLImage.CreateImage(APP.mpRes().getData("lemira_2_1.png"), 4);
            mpLemira[7] = SLImage.CreateImage(APP.mpRes().getData("lemira_2_2.png"), 4);
            mpLemira[8] = SLImage.CreateImage(APP.mpRes().getData("lemira_2_3.png"), 4);

            // Nearest-neighbour filtering keeps the scaled light images sharp.
            for(int i=0;i<9;i++)
            	mpLemira[i].setNearest(true);
        }
    }

    /**
     * Maps the device locale to a language number once, then sets the default font.
     */
    public void localeCheck()
    {
    	if(!blocaleCheck)
    	{
    		// Locale.equals compares language, country and variant, so en_GB matches neither US
    		// nor ENGLISH and falls to the final else, while ja_JP matches JAPAN and plain ja
    		// matches JAPANESE.
    		Locale current = SLFunc.GetContext().getResources().getConfiguration().locale;
    		
    		// 0:日本語 1:英語 2:韓国語 3:繁体字 4:簡体字
    		if (Locale.JAPAN.equals(current) || Locale.JAPANESE.equals(current))
    			APP.v().LANGAUGE = 0;
    		else if (Locale.US.equals(current) || Locale.ENGLISH.equals(current))
    			APP.v().LANGAUGE = 1;
    		else if (Locale.KOREA.equals(current) || Locale.KOREAN.equals(current))
    			APP.v().LANGAUGE = 2;
    		else if (Locale.TAIWAN.equals(current) || Locale.TRADITIONAL_CHINESE.equals(current))
    			APP.v().LANGAUGE = 3;
    		else if (Locale.CHINA.equals(current) || Locale.CHINESE.equals(current))
    			APP.v().LANGAUGE = 4;
    		else
    			APP.v().LANGAUGE = 1;
    		
          	//アプリ起動言語設定コード
           	APP.v().LANGAUGE = 1;

           	// The assignment just above sets LANGAUGE to 1 whatever the chain chose, so case 1
           	// runs. Every case sets the same font name and size 14.
           	switch ( APP.v().LANGAUGE )
           	{
           		case 1:
        			APP.DefaultFont().setFontName("HiraKakuProN-W6");
        			APP.DefaultFont().setSize(14.0f);
   	           	    break;
           		case 0:
        			APP.DefaultFont().setFontName("HiraKakuProN-W6");
        			APP.DefaultFont().setSize(14.0f);
           	    	break;  

           		case 2:
        			APP.DefaultFont().setFontName("HiraKakuProN-W6");
        			APP.DefaultFont().setSize(14.0f);
	           	    break;  
           		case 3:
        			APP.DefaultFont().setFontName("HiraKakuProN-W6");
        			APP.DefaultFont().setSize(14.0f);
	           	    break;		           
           		case 4:
        			APP.DefaultFont().setFontName("HiraKakuProN-W6");
        			APP.DefaultFont().setSize(14.0f);
	           	    break;  
           	}
           	blocaleCheck = true;
    	}
    }
    
    /**
     * Loads the shared frame, button and icon images and registers them in the CUIView and
     * CCtrlView slots. It then creates all game objects, wires map, player and mask together, and
     * builds the frame images. It must run before setApp and load, which use the objects created
     * here.
     */
    public void gameInit()
    {
    	localeCheck();

    	// mpExMark is created only when null. deleteAll nulls it, so it is created again after a
    	// full release.
    	if (mpExMark==null)
	    	mpExMark = SLImage.CreateImage(APP.mpRes().getData("excla_01.png"), 4);
    	
		mpBaseImage=SLImage.CreateImage(APP.mpRes().getData("frame.png"), 4);
    	mpPageImage=SLImage.CreateImage(APP.mpRes().getData("arrow_r00.png"), 4);
    	mpFrame2=SLImage.CreateImage(APP.mpRes().getData("button.png"), 4);
		
    	mpBaseImage.setNearest(true);
    	mpPageImage.setNearest(true);
    	mpFrame2.setNearest(true);
    	
    	// CUIView slots 0, 1 and 3 get the frame, page arrow and button images. Slot 2 receives
    	// the cursor below, and slot 3 is read back when the frame images are built.
    	CUIView.SetImage(0,mpBaseImage);
		CUIView.SetImage(1,mpPageImage);
		CUIView.SetImage(3,mpFrame2);

        mpCCtrlImage[IMG_ALLOW]  = SLImage.CreateImage(APP.mpRes().getData("icon_arrow.png"), 4);
        mpCCtrlImage[IMG_STATUS] = SLImage.CreateImage(APP.mpRes().getData("icon_status.png"), 4);
        mpCCtrlImage[IMG_EQUIP]  = SLImage.CreateImage(APP.mpRes().getData("icon_e.png"), 4);
        mpCCtrlImage[IMG_CURSOR] = SLImage.CreateImage(APP.mpRes().getData("cursor_00.png"), 4);

    	// The CCtrlView slot numbers do not follow the IMG_* order: the equip icon goes to slot 0,
    	// the arrow to 1, the status icon to 2 and the cursor to 3.
    	CCtrlView.SetImage(1,mpCCtrlImage[IMG_ALLOW]);
    	CCtrlView.SetImage(2,mpCCtrlImage[IMG_STATUS]);
    	CCtrlView.SetImage(0,mpCCtrlImage[IMG_EQUIP]);
    	CCtrlView.SetImage(3,mpCCtrlImage[IMG_CURSOR]);
    	CUIView.SetImage(2,mpCCtrlImage[IMG_CURSOR]);

        mpCommand = new Command();

        for(int i = 0; i < MAX_BUTTON; i++)
        {
        	mpButton[i] = new Button(i);
        }
        
        // Every pooled puppet starts disabled. load and InitPuppet enable only as many as the
        // current map lists.
        for(int i = 0; i < 32; i++)
        {
        	mpPuppet[i] = new Puppet();
            mpPuppet[i].SetGame(app);
            mbPuppetEnable[i] = false;
        }

        miDrawNum = 0;
        
        mpData = new GameData();
        mpMap = new Map();
        mpChara = new Player(0);
        mpMask = new Mask();
        mpPlayerData = new PlayerData();
        mpMessage= new Message();
        battle = new Battle();
        event = new Event();
        shopwin = new Shop();
        
        // The map holds the player and the mask, and the player holds the map back. Movement and
        // collision code on either side relies on both links.
        mpMap.SetChara(mpChara, 0);
        mpMap.SetMask(mpMask);
        mpChara.setMap(mpMap);

        disp=true;
        labeldisp=true;
        labeldispno=-1;
        labeldispno2=-1;
        // フレーム画像の高さ一覧
        int[] height = new int[20];
        int i = 0;
        height[i++] = (int)APP.v().BACK_VIEW_H;
        height[i++] = (int)APP.v().MAP_CMD_H;
        height[i++] = (int)APP.v().MAP_VIEW_H;
        height[i++] = (int)APP.v().CMD_VIEW_H;
        height[i++] = 50;
        height[i++] = (int)APP.v().MAP_CMD_CHAR_H;
        height[i++] = 32;
        height[i++] = 13;
        height[i++] = (int)APP.v().MAP_CMD_BAG_H;
        height[i++] = 40;
        height[i++] = 26;
        height[i++] = 60;
        // The cast applies to BACK_H2 before the division, so the division is on integers: a
        // BACK_H2 of 101.0 gives 101/2 = 50.
        height[i++] = (int)APP.v().BACK_H2 / 2;
        
        CFrameView.CreateFrameImage(CUIView.GetImage(3), height, i);
        
        // ダイアログウィンドウ関連は作成しない(遅延化)
        mpFinishDialog = null;
        
    }

    /** View初期化 */
    public void initView()
    {
        // Registers the message text view on layer 1.
        registView(1, mpMessage.mpTextView);
    }
	
	/**ロード処理**/
	public void load()
	{
		
	    // The save file object shares the player data instance, so its load and save read and
	    // write mpPlayerData directly.
	    DataFile datafile = APP.datafile();
	    
        datafile.player = mpPlayerData;

		// Any slot number outside 0 to 4 is reset to 0 before loading.
		if (datafile.fileno>4 || datafile.fileno<0)
			datafile.fileno=0;
		
		if(datafile.loadflg)
		{
        	datafile.load();
			// After the load, a slot number above 4 is forced to 3 and copied into mpData.
			if(datafile.fileno>4)
			{
				datafile.fileno=3;
				mpData.fileno=datafile.fileno;
			}
		}
				
		// Slots 0 to 2 do not resume at the saved spot. With event flag 23 set they start on map 3
		// at 176,192 with muki 3; otherwise, when loading, they set flag 24 and start on map 2 at
		// the same point. Slots 3 and 4 keep the saved map and position.
		if(mpData.eventflg[23] && datafile.fileno<3)
		{
			datafile.map=3;
			datafile.x=176.0f;
			datafile.y=192.0f;
			datafile.muki = 3;
		}
		else if(datafile.loadflg && datafile.fileno<3)
		{
			mpData.eventflg[24]=true;
			datafile.map=2;
			datafile.x=176.0f;
			datafile.y=192.0f;
			datafile.muki = 3;
		}
			
        uiInit();
        
		// relemit_x and relemit_y are copied before the map change and position setup and written
		// back afterwards, so those steps cannot change the saved values.
		SLVec2  relemit = new SLVec2();
        relemit.set(APP.datafile().player.relemit_x,APP.datafile().player.relemit_y);
		mpMap.miNextMap=datafile.map;
		mpMap.ChangeMap();
		mpMap.SetCharaPos(datafile.x,datafile.y,datafile.muki);
		mpMap.mbSetPos = true;

		// miSkipNum is raised to 256 only for the roof check and then restored. Map 0 skips the
		// roof check entirely.
		int temp=APP.mpMap().miSkipNum;
		APP.mpMap().miSkipNum=256;
		if (APP.mpMap().miCurrentMap!=0)
			APP.mpChara().mbRoof = APP.mpMap().CheckRoof(APP.mpChara().miMapPosX,APP.mpChara().miMapPosY,datafile.muki,true);
		APP.mpMap().miSkipNum=temp;
	    // Seeds the movement history with the current position and facing, then resets it.
	    mpChara.UpDateHistory(0,mpChara.mfPosX,0,mpChara.mfPosY,mpChara.muki);
	    mpChara.initHistory();

        APP.mpPlayerData().relemit_x = relemit.x;
        APP.mpPlayerData().relemit_y = relemit.y;
 
		mpChara.disp=true;
		mpChara.hosuu=0;
		mpChara.wait=0;
        // Enables one puppet per entry in the current map's puppet list, loading each from its map
        // data.
        for(int i = 0; i < mpData.map[mpMap.miCurrentMap].puppet_cnt; i++)
        {
            mpPuppet[i].set(i, mpData.map[mpMap.miCurrentMap].puppet[i]);
            mbPuppetEnable[i] = true;
        }
        
        // Slots 3 and above run load2 only after the map and position are set, and set event flag
        // 36. sync clears that flag again once no event is running.
        if(datafile.loadflg && datafile.fileno>=3)
        {
        	datafile.load2();
        	mpData.eventflg[36]=true;
        }
		
		if(datafile.saveflg)
		{
			datafile.save();
		}
		
		event.setMap();
		
		statusdisp=false;
		statuscnt=0;

        puppet_lock=false;
		// Clearing both flags stops the next load from loading or saving again.
		datafile.saveflg=false;
		datafile.loadflg=false;
        event.sync();
        
		GameSys.setFade(-300);
		mpMap.Control();
        mpChara.Draw();

        // Key pad position and scale come from the saved key_pos and key_scale indexes into the
        // KEY_POS and KEY_SIZE tables.
        registView(1,mpCKeyView);
        mpCKeyView.setPos(APP.v().KEY_POS[mpData.key_pos]);
        mpCKeyView.setVisible(true);
        mpCKeyView.setPriority(1);
        mpCKeyView.setScale(APP.v().KEY_SIZE[mpData.key_scale]);
        mpCKeyView.visible();

        registView(1, mpUIView);
        mpUIView.setPos(APP.v().COM_UI_POS[mpData.key_pos]);
        mpUIView.setFrameType(1);
        // The command button is 54 by 54, and the icon is placed at 27,27, its centre.
        mpUIView.setSize(54f, 54f);
        mpUIImageView.setPos(27,27);
        mpUIImageView.setOffsetType(0);
        
        // キー位置切り替えボタン
        {
            mpChangeImage = SLImage.CreateImage(APP.mpRes().getData("arrow_icon.png"), 4);
            mpUiChange = new CCtrlView();
            float w = 40;
            float h = 26;

            // Centres the 40-wide button under the command button: a 54-wide view gives ofs =
            // (54-40)/2 = 7. The 162 y value is provisional, since updateUiParam(UPDATE_UIPOS)
            // below moves the button.
            float ofs = (mpUIView.getSize().x - w) / 2;
            mpUiChange.setParam(2, mpUIView.getPos().x+ofs, 162.0f, w, h, "", 1);
        	mpUiChange.setTouchActionChild(true);

            mpChangeView = new SLImageView();
            // The image is placed at half the button size minus half the image size, so it sits in
            // the button's centre.
            mpChangeView.setImage(mpChangeImage, 0, 0, mpChangeImage.getWidth(), mpChangeImage.getHeight());
            // ボタンの中央に画像を配置する
            mpChangeView.setPos(
            		(mpUiChange.getCtrlView().getSize().x / 2) - (mpChangeImage.getWidth() / 2),
            		(mpUiChange.getCtrlView().getSize().y / 2) - (mpChangeImage.getHeight() / 2));
            mpUiChange.getCtrlView().addChild(mpChangeView);
        }
        	
		registView(1, mpUiChange);

		// UPDATE_KEYSCALE runs first because UPDATE_UIPOS reads the key pad's current scale and
		// restores it after placing the pad.
		updateUiParam(UPDATE_MODE.UPDATE_KEYSCALE);
		updateUiParam(UPDATE_MODE.UPDATE_UIPOS);

        //ミニマップボタン
        {
            mpMapUi = new CCtrlView();
            // The minimap button sits at x 250, 10 units below DISP_Y. main hides it on every map
            // except 0.
            mpMapUi.setParam(2, 250f, APP.v().DISP_Y + 10, 54, 54, "", 0);
            mpMapUi.setTouchActionChild(true);
            registView(1, mpMapUi);
            
            mpMapIconView = new CUIImageView(new SLImageView(mpMapIcon));
            mpMapIconView.setPos(mpMapUi.getCtrlView().getSize().x / 2, mpMapUi.getCtrlView().getSize().y / 2);
            mpMapIconView.setScale(0.4f,0.4f);            
            mpMapIconView.getView().offsetTypeCenter();
            mpMapUi.addChildSub(mpMapIconView);
        }
        
        mpPlayerData.debugStatus();

        setMapBgm();
        
        // Empties prQueue and clears the mark, so the first checkPriorityEx and the debug listing
        // find initialised slots.
        initPriorityQueue();

	}

	/** 制御処理 */
	public void main()
	{
		// Per-frame entry. InitDrawData empties the sprite buffer before sync, so only sprites
		// added during this frame are sorted and later drawn by DrawAllData.
		fpsratio = mpFps.getFrameRatio();
		InitDrawData();
        CheckTouch();//色々なキーの更新
        if(!mpDebug.flg)
        {
	        // While app.reset is set, the main update is skipped but the mask still runs.
	        if(!app.reset)
	        {
	        sync();//メインの更新
	        }
	        // Sorting is skipped when nothing was queued this frame.
	        if(miDrawNum>0)
	        SortDrawData();		//描画順の並び替え
	        mpMask.Control();
        }
        
        // Button hit tests run only while a key is held and no damage flash is showing. Map 34 is
        // left out here because sync runs its own button check with extra position rules.
        if(mpCKeyView.getKeyState() != 0 && dmgflashcnt==0 && mpMap.miCurrentMap != 34)
			for(int i = 0; i < MAX_BUTTON; i++)
		    {
				mpButton[i].TouchJudg((int)mvMoveVec.x,(int)mvMoveVec.y);
		    }
        
        if(mpMap.changedemoflg)
        {
            mpCKeyView.hide();//画面から外す
            mpUIView.hide();
        }

        // mbTouch is cleared at the end of every frame. CheckTouch sets it again at the start of
        // the next one.
        mbTouch=false;
        // Releasing the panel resets the key pad so a held direction does not persist.
        if(!mpTouchPanel.isTouch())
        {
            mpCKeyView.resetState();
        }
       
        if (mpCKeyView.isTouch())
        {
            mpUIView.hide();
        }

        // The key-position and minimap buttons follow the command button's visibility, and the
        // minimap button is then hidden again off map 0.
        mpUiChange.setVisible(mpUIView.isVisible());
        mpMapUi.setVisible(mpUIView.isVisible());
        if (mpMap.miCurrentMap != 0)
        {
            mpMapUi.hide();
        }
	}
	
	/**
	 * Enables only the slots that are not already live, so puppets that are already active keep
	 * their state. Sets mbPuppet when done.
	 */
	public void InitPuppet()
	{
        for(int i = 0; i < mpData.map[mpMap.miCurrentMap].puppet_cnt; i++)
        {
        	if (!mbPuppetEnable[i])
        	{
	            mpPuppet[i].set(i, mpData.map[mpMap.miCurrentMap].puppet[i]);
	            mbPuppetEnable[i] = true;
        	}
        }
		mbPuppet =true;
	}

	/**
	 * Releases the image of every live puppet across all 32 slots and marks them disabled. The
	 * Puppet objects stay for reuse.
	 */
	public void DeletePuppet()
	{
        for(int i = 0; i < 32; i++)
        {
        	if (mbPuppetEnable[i])
        	{
        		if (mpPuppet[i].img!=null)
        		{
        			SLFunc.ObjRelease(mpPuppet[i].img);
        			mpPuppet[i].img=null;
        		}
        		mbPuppetEnable[i] = false;
        	}
        }
		mbPuppet =false;
	}

	public void InitDrawData()
	{
		for(int i = 0; i < 33; i++)
        {
            DrawCharaData[i].img=null;
            DrawCharaData[i].x=0;
            DrawCharaData[i].y=0;
            DrawCharaData[i].cx=0;
            DrawCharaData[i].cy=0;
            DrawCharaData[i].w=0;
            DrawCharaData[i].h=0;
            DrawCharaData[i].pri=0;
        }
		miDrawNum=0;
	}
	/**
	 * Appends at index miDrawNum and increments it. The caller must stay under 33 entries per
	 * frame.
	 */
	public void AddDrawData(SLBitmap img,float x,float y,float cx,float cy,float w,float h,int pri)
	{
		DrawCharaData[miDrawNum].img=img;
		DrawCharaData[miDrawNum].x=x;
		DrawCharaData[miDrawNum].y=y;
		DrawCharaData[miDrawNum].cx=cx;
		DrawCharaData[miDrawNum].cy=cy;
		DrawCharaData[miDrawNum].w=w;
		DrawCharaData[miDrawNum].h=h;
		DrawCharaData[miDrawNum].pri=pri;
		
		miDrawNum++;
	}
	/**
	 * Exchange sort on y divided by 10 and truncated. y 28 (key 2) goes before y 35 (key 3), while
	 * y 31 and y 38 share key 3 and are never swapped with each other directly, so their relative
	 * order is not guaranteed. At most 33 entries keep the quadratic cost small.
	 */
	public void SortDrawData    ()
	{
		int ys1,ys2;
        for(int i = 0; i < miDrawNum-1; i++)
        {
        	for(int j = i+1; j < miDrawNum; j++)
            {
        		ys1=((int)(DrawCharaData[i].y/10));
        		ys2=((int)(DrawCharaData[j].y/10));
    	        if(ys1 > ys2)
	            {
    	        	DrawData temp=DrawCharaData[i];
    	        	DrawCharaData[i]=DrawCharaData[j];
    	        	DrawCharaData[j]=temp;
	            }
            }
        }
	}
	/**
	 * Characters are drawn at scale 1.25, then the scale is reset to 1.0 so later draws are
	 * unaffected.
	 */
	public void DrawAllData()
	{
		SLRender3D.SetScale(1.25f, 1.25f);
        for(int i = 0; i < miDrawNum; i++)
        {
    		SLRender3D.DrawImage(DrawCharaData[i].img,DrawCharaData[i].x,DrawCharaData[i].y,DrawCharaData[i].cx,DrawCharaData[i].cy,DrawCharaData[i].w,DrawCharaData[i].h);
        }
		SLRender3D.SetScale(1.0f, 1.0f);

	}
	/**タッチパネルの状態取得**/
	public void CheckTouch()
	{
        // タップ判定処理
        boolean bTap = (mpTouchPanel.isTap());

        if(bTap)
        {
            // 方向キー入力中の長押しはタップとみなさない
            if(SLFunc.GetSysTime() - mpTouchPanel.getNowTime(0) > 150 && (oldCont & 0xf) != 0)
            {
            	bTap = false;
                trgEvent &= ~0x10;
                nowCont &= ~0x10;
            }

        	mbTap = true;
        }
        else
        {
        	mbTap = false;
        }

		if(mpTouchPanel.isTouchTrig(0))
        {
			// A new touch records its position and resets the map move speed to the default. When
			// no message, battle, command, event or shop is active, it also hides and clears the
			// message view.
			mvTouchVec = mpTouchPanel.getPos(0);
			mbTouchTrig		= true;
			mbTouch		= true;
            if(!mpMessage.flg && !battle.flg && !mpCommand.flg && !event.flg && !shopwin.flg)
            {
            	mpMessage.mpTextView.hide();
            	mpMessage.clearText();
            }

            APP.mpMap().mMoveSpeed = APP.v().MOV_DEF_SPE; 
        }
        else if(mpTouchPanel.isTouch())
        {
            mbTouch = true;
            mbTouchTrig = false;
        }
        else
        {
            mbTouch			= false;
            mbTouchTrig		= false;
        }

		// The command button hides while a key is held or the map is changing.
		if (mpCKeyView.getKeyState() != 0 || mpMap.mbChanging)
		{
            mpUIView.hide();
		}
		
		// The state is snapshotted after checkState, and the next frame's long-press test reads
		// this value.
		mpCKeyView.checkState();
		oldCont=mpCKeyView.getKeyState();

        if(!mpDebug.flg)
        {
            if(mpMapUi.getCtrlView().isTouchTrig())
            {
                APP.sound().setSe(32, 5);
            }
            //MiniMapButton Push Action
            if(mpMapUi.getCtrlView().isSelect())
            {
                mpCommand.flg = true;
                mpCommand.cmdno = 4;
                mpCommand.id[0] = 0;
                mpCommand.mbMapDraw = false;
            }
            
            
            // With no command open and no change demo running, a tap on the command button opens
            // the command menu. While a command is open, miKeyNum becomes 0 for the return button
            // or back key, 2 for a new touch, 3 for a tap, or -1.
            if(!mpCommand.flg && !mpMap.changedemoflg)
            {
                if(mpUIView.isTouchTrig())
                {
                    app.sound.setSe(32, 5);
                }
                if(mpUIView.isSelect())
                {
                    mpCommand.OpenCommand();
                	mpCommand.flg = true;
                }
            }
            else
            {
                if (mpCommand.mpModoruUi.isSelect() || mpTouchPanel.pushBackKey())
                    mpCommand.miKeyNum = 0;
				else if (mpTouchPanel.isTouchTrig(0))
                    mpCommand.miKeyNum = 2;
				else if (mpTouchPanel.isTap(0))
					mpCommand.miKeyNum = 3;
                else
                    mpCommand.miKeyNum = -1;
            }

	        // Counts down one per frame and stops at zero.
	        if(miTouchWait > 0)
	        	miTouchWait--;
			// Only when nothing else is running does input become an action. A tap outside the key
			// pad, or a key state of exactly 0x10, sets mbAction if the touch is at y 20 or lower
			// on screen (a y value of at least 20). Otherwise the back key opens the finish
			// dialog.
			if(!mpMap.mbRoofAnim && !mpMap.mbChanging && !mpMessage.flg && !event.flg && !mpMap.mbMove && !mpCommand.flg && !shopwin.flg && !battle.flg && !mpMask.mbEnable)
			{
				if((!mpCKeyView.isTap() && bTap) || mpCKeyView.getKeyState() == 0x10)	//そのままタッチ判定
				{
					if(mvTouchVec.y>=20){
						mbAction = true;
					}
				}
				//BackButtonPush Action
				else if(mpTouchPanel.pushBackKey())
				{
					showFinishDialog();
				}
			}
			
	        if(mpUiChange.isVisible() && mpUiChange.getCtrlView().isTouchTrig())
	        {
	            app.sound.setSe(32, 5);
	        }
	        if(mpUiChange.isVisible() && mpUiChange.getCtrlView().isSelect())
	        {
	            // Cycles key_pos through 0, 1, 2, 3 and back to 0. Clearing mbAction keeps this
	            // tap from also triggering an examine.
	            mpData.key_pos++;
	            if (mpData.key_pos >= 4)
	            {
	                mpData.key_pos = 0;
	            }
                updateUiParam(UPDATE_MODE.UPDATE_UIPOS);

	            mbAction = false;
	        }
		}
	}
	
	/**
	 * Releases any earlier dialog and builds a new yes/no dialog from game text on every call.
	 */
	public void showFinishDialog()
	{
        ObjRelease(mpFinishDialog);
        mpFinishDialog = null;
        // 終了ダイアログの表示
        mpFinishDialog = new FinishDialog();
        mpFinishDialog.createYesNo(APP.gamedata().getTextEx(125) , APP.gamedata().getMessageData(2 , 0 , 3) , APP.gamedata().getTextEx(54) , APP.gamedata().getTextEx(55));
        mpFinishDialog.show();
	}
	/**メインループ**/
	public void sync()	
	{
        // Frame counter kept to 16 bits: 65535 + 1 becomes 0.
        cnt = (cnt + 1) & 0xffff;

		// Snapshot of hosuu. The per-step checks at the end run only when this value changed
		// during the frame.
		int ox = mpChara.hosuu;

		// Counts idle frames up to 1000 and sets statusdisp on exactly the 40th. Any busy state
		// resets the counter and hides the status, requesting a redraw if it was showing.
		if(!mpMap.mbRoofAnim && !mpMap.mbChanging && !mpMessage.flg && !shopwin.flg && !battle.flg)
		{
			if (statuscnt<1000) statuscnt++;
			if (statuscnt==40)
			{
				statusdisp=true;
			}
		}
		else 
		{
			if (statusdisp)
				redrawflg=true;
			statuscnt=0;
			statusdisp=false;
		}
		
		// If the command menu closed during this sync while noroi is set on map 1 or 2, the field
		// is redrawn.
		if (mpCommand.flg)
		{
			mpCommand.sync();
            if(!mpCommand.flg && mpPlayerData.noroi && !mpMap.mbChanging)
			{	
            	if (mpMap.miCurrentMap==1 || mpMap.miCurrentMap==2)
            		redrawflg=true;
			}
		}
		else if (shopwin.flg)
		{
		    shopwin.sync();
		    shopwin.draw();
		}
		else if (!mpMap.yanedemoflg && !mpMap.changedemoflg && flashcnt==0 && dmgflashcnt==0 && !mpMessage.flg && !event.flg && !fadeflg && !mpCommand.flg && !shopwin.flg && !battle.flg && mbAction)
		{
			// The examine point is in units of 20 per cell, offset 10 in the facing direction: 0
			// adds to y, 1 adds to x, 2 subtracts from x, others subtract from y. For example,
			// mfPosNumX 3.5 facing 1 gives xx = 70 + 10 = 80.
			mbAction=false;
			// 向いている方向の調べる位置
			int xx=(int)(mpChara.mfPosNumX*20),yy=(int)(mpChara.mfPosNumY*20);
			if(mpChara.miDir==0)
				yy+=10;
			else if(mpChara.miDir==1)
				xx+=10;
			else if(mpChara.miDir==2)
				xx-=10;
			else
				yy-=10;

			 
			boolean flg=false;

			// The point in front is tried first at distance 1, then the player's own point at
			// distance 0. With CHECK_EVENT_EX the first try is skipped and the second checkEvent
			// passes to checkPriorityEx.
			if (!APP.v().CHECK_EVENT_EX)
				flg=checkEvent(xx,yy,1,0);

			if (flg==false)
				flg=checkEvent((int)(mpChara.mfPosNumX*20-0),(int)(mpChara.mfPosNumY*20),0,0);

			// When nothing was found and mbMissing is set, message 0 is shown once and the flag
			// cleared.
			if (flg==false && mbMissing)
			{
				mpMessage.set(0,0,0,false);
				mbMissing=false;
			}
			
			redrawflg=true;
		}

		boolean tmp=mpMap.mbChanging;
		// The map keeps moving unless a command or a battle is active.
		if (!mpCommand.flg && !battle.flg)
			mpMap.Control();
		
		// Puppets and player run their logic only when nothing is blocking. Otherwise they are
		// only drawn, so they stay on screen while frozen.
		if (!mpMap.mbRoofAnim && !mpMap.mbChanging && !mpMessage.flg && !battle.flg && !mpCommand.flg && !shopwin.flg)
		{
			for(int i = 0; i < mpData.map[mpMap.miCurrentMap].puppet_cnt; i++)
        	{
        		if (!mpPuppet[i].mask && mbPuppetEnable[i])
				{
	                mpPuppet[i].sync();
				}
        	}

			mpChara.Control();
			
		}else{
			for(int i = 0; i < mpData.map[mpMap.miCurrentMap].puppet_cnt; i++)
	    	{
		    	if (!mpPuppet[i].mask && mbPuppetEnable[i])
				{
		    		mpPuppet[i].Draw();
				}
        	}

			mpChara.Draw();
		}
        // On map 34, holding key state 1, 4 or 2 while at one of these positions and facing the
        // matching way shows map message 34, stops movement and puts the player back on the same
        // position.
        if(mpMap.miCurrentMap == 34)
        {
			if(mpCKeyView.getKeyState() != 0 && dmgflashcnt==0 && !mpMap.mbChanging)
			for(int i = 0; i < MAX_BUTTON; i++)
		    {
				mpButton[i].TouchJudg((int)mvMoveVec.x,(int)mvMoveVec.y);
				if(!mpMessage.flg)
				{
		            int xx=mpChara.miMapPosX, yy=mpChara.miMapPosY;
		            if ((xx==176&&yy==144&&mpCKeyView.getKeyState()==1&&mpChara.miDir==2) ||
		            	(xx==224&&yy==144&&mpCKeyView.getKeyState()==4&&mpChara.miDir==1) ||
		            	(xx==176&&yy==128&&mpCKeyView.getKeyState()==1&&mpChara.miDir==2) ||
		            	(xx==224&&yy==128&&mpCKeyView.getKeyState()==4&&mpChara.miDir==1) ||
		            	(yy==128&&mpCKeyView.getKeyState()==2&&mpChara.miDir==3))
		            {
		            	mpMessage.evtmode=true;
		                mpMessage.messe=0;
		                mpMessage.set2(34, 0, 0, false);
		                mpMap.mbMove=false;
		                mpMap.SetCharaPos(xx,yy,mpMap.miMoveDir);
		            }
				}
		    }
        }


        // Each flash counter drops by one per frame and forces a redraw while it runs.
        if(flashcnt>0){flashcnt--;redrawflg=true;}
        if(dmgflashcnt>0){dmgflashcnt--;redrawflg=true;}
		// The field is redrawn when nothing is open or a redraw was requested. The key pad and
		// command button reappear only when no key is held, nothing moves, every window is closed
		// and battle.end_wait is true.
		if ((!mpMessage.flg && !battle.flg && !mpCommand.flg && !shopwin.flg) || redrawflg)
		{
			redrawflg=false;
			if(disp)
				drawField();

			if(
			mpCKeyView.getKeyState()==0  && !mpMap.mbMove && 
			!mpMap.mbChanging && !mpMessage.flg && 
			!battle.flg && battle.end_wait && !mpCommand.flg && 
			!shopwin.flg && !app.event.flg && !event.flg)
			{
				mpCKeyView.visible();
				if (!mpCKeyView.isTouch())
				{
					mpUIView.visible();
				}
			}
		}

		// When a battle has just ended (flag off but end_wait still false), endWait runs once and
		// the priority queue is reset with prinitflg 1 so interactions are scanned again.
		if (battle.flg && !mpCommand.flg)
		{
			battle.sync();
		}
		else if (!battle.flg && !battle.end_wait)
		{
            battle.endWait();
			prinitflg = 1;
			boxUpdateFlg = 0;
			initPriorityQueue();
		}

		// The key pad blink is updated before the position events run, using this frame's position
		// and facing.
		checkKeyBlink();

		checkEvent();
		event.sync();

		// Event flag 36, set by load2 in load, lasts only while an event runs.
		if(!app.event.flg){app.gamedata.eventflg[36]=false;}

		// Outside battle, 4 is added per frame, so the loop below runs the message update four
		// times. In battle it is set to 1 for a single run. Since only whole numbers are added,
		// nothing is carried over.
		if (!battle.flg)
		{
            framecount += 4.0f;
		}
		else
		{
            framecount = 1.0f;
		}
		
		
		// Only the first pass may flush a page, and mbTap is cleared after each pass so one tap is
		// seen once.
		int count = 0;
		while (1 <= framecount)
		{
	        boolean bPageFlush = true;
	        if (0 < count)
	        {
	            bPageFlush = false;
	        }
            mpMessage.sync((mpCommand.flg | shopwin.flg ), bPageFlush );	
	        mpMessage.draw();
			framecount -= 1.0;
			++count;
			mbTap = false;
		}

		// These checks run once per step, when hosuu changed this frame and the map reports
		// mbFstMove, in the order map change, roof, kaifuku, map damage, position events,
		// encounter.
		if ((ox!=mpChara.hosuu) && mpMap.mbFstMove)
		{
			checkMapChange();
			checkYaneChange();
			checkKaifuku();
			checkMapDamage();
			checkPosEvent();

			if (!mpMap.mbChanging && !mpMessage.flg && !event.flg && !mpCommand.flg && !shopwin.flg && !battle.flg)
			{
				// A random encounter starts a battle and resets hosuu. The next encounter roll
				// then begins with the reduced early-step rates.
				int monster_no=checkEncount(mpChara);
				if (monster_no>=0)
				{
					battle.set(monster_no);
					mpChara.hosuu=0;
				}
				else
				{
					// Without an encounter, toheros_cnt and seisui_cnt drop by CNT_VALUE per step
					// on map 0 only, and their message fires only when the counter lands exactly
					// on 0. lemira_cnt drops on any map unless it holds the value 1024.
					if (mpPlayerData.toheros_cnt>0 && mpMap.miCurrentMap==0)
					{
						mpPlayerData.toheros_cnt-=APP.v().CNT_VALUE;
						if(mpPlayerData.toheros_cnt==0)
						{	mpMessage.set3(mpData.getMessageItem(44));
						}
					}
					if (mpPlayerData.seisui_cnt>0 && mpMap.miCurrentMap==0)
					{
						mpPlayerData.seisui_cnt-=APP.v().CNT_VALUE;
						if(mpPlayerData.seisui_cnt==0)
						{	mpMessage.set3(mpData.getMessageItem(19));
						}
					}
					if (mpPlayerData.lemira_cnt>0 && mpPlayerData.lemira_cnt!=1024)
					{
						mpPlayerData.lemira_cnt-=APP.v().CNT_VALUE;
					}
				}
			}
		}

	}

	/**
	 * Runs the change demo when one is active. Otherwise it reads the roof flag and does nothing
	 * more.
	 */
	public void drawField()
	{
		if (mpMap.changedemoflg)
			mpMap.changeDemo();
		else
		{
			boolean yanedemoflg = mpMap.yanedemoflg;
		}
	}
	
	
	
	/**
	 * Draws the light images and blacks out everything outside them, but only on maps whose maptbl
	 * type has bit 0 set and only when LIGHT_MODE is off.
	 */
	public void drawRemira()
	{
		int[] draw_ofs={0,95,59,35};
		
		
		if (mpMap.no>=0 && !APP.v().LIGHT_MODE)
		{
			if((GameData.maptbl[mpMap.no].type & 1)!=0)
			{
				int n;

				SLRender3D.SetScale(1.3333f, 1.3333f);
				SLRender3D.SetPriority(5);
	
				// 1024 counts as level 1; otherwise the level is lemira_cnt/256, capped at 2. For
				// example 100 gives 0, 300 gives 1, and 600 gives 2.
				if (mpPlayerData.lemira_cnt==1024)
					n=1;
				else
					n=(mpPlayerData.lemira_cnt/256);
	
				if (n>2)
					n=2;
				
		        if(n==0)
		        	SLRender3D.DrawImage(mpLemira[0], 110.6639f, 135.9971f+APP.v().DISP_Y);
		        else if(n==1)
		        {
		        	SLRender3D.DrawImage(mpLemira[1], 78.6647f, 98.6647f+APP.v().DISP_Y);
		        	SLRender3D.DrawImage(mpLemira[2], 78.6647f, 129.3306f+APP.v().DISP_Y);
		        	SLRender3D.DrawImage(mpLemira[3], 210.66139f, 129.3306f+APP.v().DISP_Y);
		        	SLRender3D.DrawImage(mpLemira[4], 78.6647f, 230.66139f+APP.v().DISP_Y);
		        }
		        else
		        {
		        	SLRender3D.DrawImage(mpLemira[5], 46.6655f, 66.6655f+APP.v().DISP_Y);
		        	SLRender3D.DrawImage(mpLemira[6], 46.6655f, 109.3311f+APP.v().DISP_Y);
		        	SLRender3D.DrawImage(mpLemira[7], 230.6609f, 109.3311f+APP.v().DISP_Y);
		        	SLRender3D.DrawImage(mpLemira[8], 46.6655f, 250.6609f+APP.v().DISP_Y);
		        }

		        // 明かりの範囲外を黒で塗りつぶす
		        n=draw_ofs[n+1];
		        // The level is first replaced by draw_ofs[level+1], which is 95, 59 or 35, so it
		        // is never 0. The else binds to the inner if: 95 (level 0) takes the second set of
		        // rectangles, while 59 and 35 take the first.
		        if (n!=0)
		        	if (n!=95)
		        {
		        	SLRender3D.DrawFillRect(0,0,240,n+20+APP.v().DISP_Y*0.75f,SLColor.RGB(0, 0, 0));
		        	SLRender3D.DrawFillRect(0,(240-n)*1.3333f+20+APP.v().DISP_Y,240,n,SLColor.RGB(0, 0, 0));
		        	SLRender3D.DrawFillRect(0,n*1.3333f+20+APP.v().DISP_Y,n,240-n*2,SLColor.RGB(0, 0, 0));
		        	SLRender3D.DrawFillRect((240-n)*1.3333f,n*1.3333f+20+APP.v().DISP_Y,240,240-n*2,SLColor.RGB(0, 0, 0));
		        	SLRender3D.DrawFillRect(0,(240-n)*1.3333f+n+20+APP.v().DISP_Y,240,320,SLColor.RGB(0, 0, 0));
		        }
		        else
		        {
		        	SLRender3D.DrawFillRect(0,0,240,n+20+APP.v().DISP_Y*0.75f-10,SLColor.RGB(0, 0, 0));
		        	SLRender3D.DrawFillRect(0,(240-n+5)*1.3333f+20+APP.v().DISP_Y,240,n,SLColor.RGB(0, 0, 0));
		        	SLRender3D.DrawFillRect(0,n*1.3333f+20+APP.v().DISP_Y-20,n-5,(240-n)*2+20,SLColor.RGB(0, 0, 0));
		        	SLRender3D.DrawFillRect((240-n+5)*1.3333f,n*1.3333f+20+APP.v().DISP_Y-20,240,240-n*2+20,SLColor.RGB(0, 0, 0));
		        	SLRender3D.DrawFillRect(0,(240-n)*1.3333f+n+20+APP.v().DISP_Y,240,320,SLColor.RGB(0, 0, 0));
		        }
		        
				// Restores priority 1 and scale 1 after the overlay at priority 5.
				SLRender3D.SetPriority(1);
				SLRender3D.SetScale(1f, 1f);
				
			}
		}
	}
	
	/**
	 * Boxes and doors are drawn from mpMap.no, and nothing is drawn while that index is negative.
	 */
	public void drawBox()
	{
		if (mpMap.no>=0)
    	{
			for(int i=0;i<mpData.map[mpMap.no].box_cnt;i++)
			{
				mpData.drawBox(mpData.map[mpMap.no].box[i]);
			}
    	}
	}

	public void drawDoor()
	{
		if (mpMap.no>=0)
    	{
			for(int i=0;i<mpData.map[mpMap.no].door_cnt;i++)
			{
				mpData.drawDoor(mpData.map[mpMap.no].door[i]);
			}
    	}
	}
	
	/**
	 * Stars appear only on posevts with sign set and when checkDrawStar allows it. Animation
	 * frames 0 and 2 both use source x 160 and frame 1 uses 180; other frame values draw nothing.
	 */
	public void drawStar()
	{
		if (mpMap.no>=0)
    	{
			for(int i=0;i<mpData.map[mpMap.no].posevt_cnt;i++)
			{
				if (!mpData.map[mpMap.no].posevt[i].sign)
					continue;

				if (checkDrawStar())
				{
					int n=mpMap.miAnimNum;
					
					if (n==0||n==1||n==2)
					{
						if (n==2) n=0;
						SLRender3D.DrawImage(mpMap.mpStar,
								mpMap.miMapPosX+mpData.map[mpMap.no].posevt[i].x*1.25f,
								mpMap.miMapPosY+mpData.map[mpMap.no].posevt[i].y*1.25f,
								(n+8)*20,0,20,20);
					}
				}
					
			}
    	}
	}
	 
	/**
	 * Decides per map whether stars show: map 8 while the posevt flag of its posevt[8] event is
	 * unset, map 12 the same for posevt[0], map 26 while event flag 28 is false. Every other map
	 * returns false.
	 */
	public boolean checkDrawStar()
	{
		switch (mpMap.miCurrentMap)
		{
			case 0: return false;
            case 8:
                if(!app.mpData.posevtflg[mpData.map[mpMap.miCurrentMap].posevt[8].event])
                {
                    return true;
                }
                break;
            case 12:
                if(!app.mpData.posevtflg[mpData.map[mpMap.miCurrentMap].posevt[0].event])
                {
                    return true;
                }
                break;

			case 26:
				if (!mpData.eventflg[28])
					return true;
				break;

		}
		return false;
	}
	
	public void setSoftLabel(int no)
	{
	}

	/**回復**/
	public void checkKaifuku()
	{
		int f,d=mpPlayerData.getSoubiItem(1);
		f=0;

		if (d==13)
		{
			f=4;
		}
		if (d==14)
		{
			f=1;
		}
		kaifukucnt++;
		if (f==0)
		{
			kaifukucnt=0;
		}
		else if(f!=0){
            if(kaifukucnt >= f)
            {
                kaifukucnt = 0;
	            mpPlayerData.addHp(1);
	        }
		}
	}

	/**マップの持続ダメージチェック**/
	public void checkMapDamage()
	{
        int dmg = 0;
        int B_DMG = 0;
		 // Per-step damage from special tiles, skipped while changing map, with event flag 1 set,
		 // or with equipment item 14. The base damage is 14 with MOVE_TYPE and 7 without.
		 if(APP.v().MOVE_TYPE)
			 B_DMG = 14;
		 else
			 B_DMG = 7;
			
		 if(!mpMap.mbChanging && !mpData.eventflg[1] && !mpPlayerData.checkSoubiItem(14))
		  {
			int mt=0;
			boolean flg=false;
			
			if (mpMap.miCurrentMap==0)
				mt=5;
			else
				mt=12;

			// The attribute is tested at the player's cell and again half a cell further on, so
			// straddling the tile counts. It is 5 on map 0 and 12 elsewhere.
			if (mt==mpMap.getAttribute((int)mpChara.mfPosNumX,(int)mpChara.mfPosNumY))
				flg=true;
			else if(mt==mpMap.getAttribute((int)(mpChara.mfPosNumX+0.5f),(int)(mpChara.mfPosNumY+0.5f)))
				flg=true;
			
        	// Without MOVE_TEST the damage alternates: poisoncnt 1 deals 1, poisoncnt 2 resets to
        	// 0 with no damage, so every other step on the tile hurts. Leaving the tile resets the
        	// counter.
        	if(flg)
        	{
        		if(APP.v().MOVE_TEST)
        			dmg=1;
        		else
        		{
					poisoncnt++;
					if(poisoncnt == 1)
						dmg=1;
					else if(poisoncnt >= 2)
						poisoncnt = 0;
        		}
			}else
				poisoncnt = 0;
			
			// Maps whose cell set is 23, 24 or 27 have a second damaging attribute (40, 44 or 73),
			// checked at pixel/16 with an 8-pixel offset. A hit replaces any damage from the first
			// check with the base damage.
			if (GameData.maptbl[mpMap.miCurrentMap].cell==23)
				mt=40;
			else if (GameData.maptbl[mpMap.miCurrentMap].cell==24)
				mt=44;
			else if (GameData.maptbl[mpMap.miCurrentMap].cell==27)
				mt=73;
			else
				mt=-1;
			
			if (mt==mpMap.getAttribute0(mpChara.miMapPosX/16,(mpChara.miMapPosY+8)/16))
				dmg=B_DMG;
			else if(mt==mpMap.getAttribute0((mpChara.miMapPosX+8)/16,(mpChara.miMapPosY+8)/16))
				dmg=B_DMG;
				
	    	// At 0 HP the player is hidden and the system event starts. Otherwise a 4-frame red
	    	// flash and sound 30 play.
	    	if(dmg>0)
	    	{
	    		mpPlayerData.subHp(dmg);
	    		if (mpPlayerData.hp == 0)
	    		{
	    			mpChara.disp=false;
	    			event.set(mpData.event_system, 1, 0);
	    		}
	    		else
	    		{
			        dmgflashcnt = 4;
		            app.sound.setSe(30, 5);
	    		}
		    }
		}
	}

	/**座標イベントのチェック**/
	public void checkPosEvent()
	{
		// Fixed trigger points compared in units of 16 per cell, so mfPosNumX 76 gives mpx 1216,
		// the left edge of the map 0 range 1216 to 1232 at mpy 1680.
		int mpx=(int)(mpChara.mfPosNumX*16),mpy=(int)(mpChara.mfPosNumY*16);

		// Each check also needs its own event flags in the state shown: map 0 battle 24, map 12
		// battle 33, and map events on maps 4 and 3. hosuu is reset only when a battle starts.
		if (!mpMap.mbRoofAnim && !mpMap.mbChanging && !mpMessage.flg && !mpCommand.flg && !shopwin.flg && !battle.flg)
		{
			if (mpMap.miCurrentMap==0)
			{
				if (!mpData.eventflg[1])
				{
					if (!mpData.eventflg[14] && mpx>=1216 && mpx<=1232 && mpy==1680)
					{
						battle.set(24);
						mpChara.hosuu=0;
					}
				}
			}
			else if (mpMap.miCurrentMap==12)
    		{
				if (!mpData.eventflg[1] && !mpData.eventflg[6] && mpx==368 && mpy==288)
				{
					battle.set(33);
					mpChara.hosuu=0;
				}
    		}
        	else if(mpMap.miCurrentMap == 4)
        	{
        		if (mpData.eventflg[3]&&!mpData.eventflg[25] && mpx==192 && mpy==240)
                {
                    event.set(mpData.event_map, 4,1,0);
        		}
        	}
        	else if(mpMap.miCurrentMap == 3)
        	{
        		if (!mpData.eventflg[34] && mpx==208 && mpy==304)
                {	
                    event.set(mpData.event_map, 3,0,2);
        		}
        	}
	    }
	}

	/**
	 * Starts the map-4 event once the player holds item 29 while event flag 3 is still false, but
	 * only when nothing else is running.
	 */
	public void checkEvent()
    {
		if (!mpMap.mbRoofAnim && !mpMap.mbChanging && !mpMessage.flg && !event.flg && !mpMap.mbMove && !mpCommand.flg && !shopwin.flg && !battle.flg)
    	{
	        if(mpMap.miCurrentMap == 4)
	    	{
		        if(!mpData.eventflg[3] && mpPlayerData.checkItem(29))
		    		{
		                event.set(mpData.event_map, mpMap.no, 1, 2);
		    		}
        	}
    	}
    }

	/**マップチェンジのチェック**/
	public void checkMapChange()
	{
		if (mpMap.mbFstMove) 
		mpMap.CheckMapLink2(mpChara.miMapPosX,mpChara.miMapPosY,1);
	}


	public void checkYaneChange()
	{
	}
	
	/**
	 * Fires the first interaction at x,y in units of 20 per cell, trying puppets, boxes, doors and
	 * then posevts, and returns true on the first hit. A nonzero type skips every search and
	 * returns false. With CHECK_EVENT_EX all of this is replaced by the priority queue.
	 */
	public boolean checkEvent(int x,int y,int distance,int type)
	{
		if (APP.v().CHECK_EVENT_EX)
			return checkPriorityEx(x,y,distance,false);
		// 各マップデータ内のイベント当たり判定処理.
		if (type==0)
		for(int i = 0;i < mpData.map[mpMap.miCurrentMap].puppet_cnt;i++)
		{
			if ( mbPuppetEnable[i] && mpPuppet[i].checkCollision(x,y) )
            {
				GameData.MapPuppet puppet = mpData.map[mpMap.miCurrentMap].puppet[i];

            	// On map 34, a puppet whose event has 1 in its low 16 bits also starts music track
            	// 25 before its event.
            	if (mpMap.miCurrentMap == 34)
        		{
            		int preEvent = puppet.event & 0xFFFF;
            		if (preEvent == 1)
            			app.sound.setBgm(25, false, false);
        		}
            	mpData.setPuppetEvent(puppet, mpChara, mpPuppet[i]);
                return true;
            }
		}

		if (type==0)
		for(int i = 0;i < mpData.map[mpMap.miCurrentMap].box_cnt;i++)
		{
			if (mpData.checkCollisionBox(mpData.map[mpMap.miCurrentMap].box[i],x,y))
            {
                mpData.eventSetBox(mpData.map[mpMap.miCurrentMap].box[i]);
                return true;
            }
		}
		
		if (type==0)
		for(int i = 0;i < mpData.map[mpMap.miCurrentMap].door_cnt;i++)
		{
			// A door uses up the first item 22 found in the first ten item slots. Without one, the
			// no-key message is shown, and the call still returns true.
			if (mpData.checkCollisionDoor(mpData.map[mpMap.miCurrentMap].door[i],x,y))
			{
			
				for(int j=0;j<10;j++)
				{
					if (mpPlayerData.item[j]==22)
					{
						mpData.eventSetDoor(mpData.map[mpMap.miCurrentMap].door[i]);
	                	mpPlayerData.delItem(j, true);
	                	return true;
	                }
				}
				//鍵が無い場合のメッセージ
				mpMessage.set3(APP.gamedata().getTextEx(53) + "<1A<0C<0B");
				return true;
			}

		}
		if (type==0)
		for(int i = 0;i < mpData.map[mpMap.miCurrentMap].posevt_cnt;i++)
		{
			if (mpData.checkCollisionPosEvent(mpData.map[mpMap.miCurrentMap].posevt[i],mpChara.miDir,x,y,distance))
            {
				// Mode bit 0x40 looks further out: the point moves event*1.25 in the facing
				// direction, so event 16 facing 1 adds 20 to xx. The first puppet found there
				// fires. If none is found, the search goes on to the next posevt.
				int	mode = mpData.map[mpMap.miCurrentMap].posevt[i].mode;

				// パペット連動イベント：指定距離先のパペットを調べる
	        	if((mode & 0x40) != 0)
	        	{
					int xx=x,yy=y;
					int event = mpData.map[mpMap.miCurrentMap].posevt[i].event;
                    if(mpChara.miDir == 3)
                    	yy -= event * 1.25f;
                    if(mpChara.miDir == 0)
                    	yy += event * 1.25f;
                    if(mpChara.miDir == 2)
                    	xx -= event * 1.25f;
                    if(mpChara.miDir == 1)
                    	xx += event * 1.25f;

                    for(int j = 0; j < mpData.map[mpMap.miCurrentMap].puppet_cnt; j++)
                    {
                		if(mpPuppet[j].checkCollision(xx, yy))
                		{
            				mpData.setPuppetEvent(mpData.map[mpMap.miCurrentMap].puppet[j], mpChara, mpPuppet[j]);
                            return true;
                		}
                	}
                
                    continue;
                }
				mpData.setPosEvent(mpData.map[mpMap.miCurrentMap].posevt[i]);
				
                return true;
            }
		}


		return false;
	}
	
	/**
	 * Same search as checkEvent without firing anything. It only reports whether an interaction
	 * exists.
	 */
	public boolean checkEventPre(int x,int y,int distance,int type)
	{
		// Runs the same search order as checkEvent. A door counts whether or not a key is held,
		// and with CHECK_EVENT_EX it calls checkPriorityEx with flg true, which only places the
		// mark.
		if (APP.v().CHECK_EVENT_EX)
			return checkPriorityEx(x,y,distance,true);
		if (type==0)
		for(int i = 0;i < mpData.map[mpMap.miCurrentMap].puppet_cnt;i++)
        {
            if ( mbPuppetEnable[i] && mpPuppet[i].checkCollision(x,y) )
            {	                
                return true;
            }
        }
		
		if (type==0)
		for(int i = 0;i < mpData.map[mpMap.miCurrentMap].box_cnt;i++)
		{
			if (mpData.checkCollisionBox(mpData.map[mpMap.miCurrentMap].box[i],x,y))
            {
                return true;
            }
		}
		
		if (type==0)
		for(int i = 0;i < mpData.map[mpMap.miCurrentMap].door_cnt;i++)
		{
			if (mpData.checkCollisionDoor(mpData.map[mpMap.miCurrentMap].door[i],x,y))
			{
			
				for(int j=0;j<10;j++)
				{
					if (mpPlayerData.item[j]==22)
	                	return true;
				}
				return true;
			}

		}
		
		if (type==0)
		for(int i = 0;i < mpData.map[mpMap.miCurrentMap].posevt_cnt;i++)
		{
			if (mpData.checkCollisionPosEvent(mpData.map[mpMap.miCurrentMap].posevt[i],mpChara.miDir,x,y,distance))
            {
				int	mode = mpData.map[mpMap.miCurrentMap].posevt[i].mode;

				// パペット連動イベント：指定距離先のパペットを調べる
	        	if((mode & 0x40) != 0)
	        	{
					int xx=x,yy=y;
					int event = mpData.map[mpMap.miCurrentMap].posevt[i].event;
                    if(mpChara.miDir == 3)
                    	yy -= event * 1.25f;
                    if(mpChara.miDir == 0)
                    	yy += event * 1.25f;
                    if(mpChara.miDir == 2)
                    	xx -= event * 1.25f;
                    if(mpChara.miDir == 1)
                    	xx += event * 1.25f;

                    for(int j = 0; j < mpData.map[mpMap.miCurrentMap].puppet_cnt; j++)
                    {
                		if(mpPuppet[j].checkCollision(xx, yy))
                		{
                			return true;
                		}
                	}
                
                    continue;
                }
				return true;
            }
		}


		return false;
	}
	
	public void checkKeyBlink()
	{
		boolean tmp=false;
		// Makes the key pad blink when something can be examined in front of the player or on the
		// player's own cell. With CHECK_EVENT_EX only the own-cell call runs, and it goes through
		// the priority queue.
		int xx=(int)(mpChara.mfPosNumX*20),yy=(int)(mpChara.mfPosNumY*20);

		if(mpChara.miDir==0)
			yy+=10;
		else if(mpChara.miDir==1)
			xx+=10;
		else if(mpChara.miDir==2)
			xx-=10;
		else
			yy-=10;

		if (!APP.v().CHECK_EVENT_EX)
		tmp=checkEventPre(xx,yy,1,0);
		
		if (tmp==false)
		{
			xx=(int)(mpChara.mfPosNumX*20);
			yy=(int)(mpChara.mfPosNumY*20);
			tmp=checkEventPre(xx,yy,0,0);
		}
		mpCKeyView.setBlink(tmp);
	}
	
	public int getTile()
	{
		int tile;
		
		// On map 0 the cell position picks one of 8 by 8 areas of 15 cells, clamped to 0..7:
		// mfPosNumX 50 and mfPosNumY 20 give x=(50-4)/15=3 and y=(20-4)/15=1, so index 1*8+3=11.
		// Other maps use one tile per map.
		if (mpMap.miCurrentMap==0)
		{
			int x=(int)mpChara.mfPosNumX,y=(int)mpChara.mfPosNumY;
			x-=4;
			y-=4;
			x/=15;
			y/=15;
			if (x<0) x=0;
			if (x>7) x=7;
			if (y<0) y=0;
			if (y>7) y=7;
			tile=GameData.encount_tile[y*8+x];
		}
		else
			tile=GameData.encount_tile2[mpMap.miCurrentMap];
		
		return tile;
	}
	
	/**エンカウントチェック**/
	public int checkEncount(Player player)
	{
		int rand = 0;
		int	param = 0;

	    if (APP.v().PEACEFUL_MODE)
	    	rand = -1;
	    else
	    {
			if (APP.v().MOVE_TYPE)
			{
				param = player.hosuu*2;
			}
			else
			{
				param = player.hosuu;
			}
			// 判定には移動タイプに関わらず実歩数を使う
			param = player.hosuu;
				
			// Steps are capped at 250, and zero steps or event flag 1 means no encounter.
			if (param>250)
				param=250;
			
	        if(param != 0 && !mpData.eventflg[1])
	        {
				int tile;
				if (mpMap.miCurrentMap==0)
				{
		            int x = (int)player.mfPosNumX;
		            int y = (int)player.mfPosNumY;
		            rand = mpMap.getAttribute(x, y);
		            rand &= 0xf;
		            // Only terrain codes 1 to 6 in the attribute's low four bits can cause an
		            // encounter. Other maps use table entry 0.
		            if (rand==0 || rand>6)
		            	return -1;
	
		            col_enc = GameData.collision_encount[rand];
				}
				else
					col_enc = GameData.collision_encount[0];

				// The step threshold comes from the rate before the tile 0 halving below: rate 16
				// gives threshold 16.
				int hosuu = 256 / col_enc;
				tile = getTile();

				if (tile<0)
					return -1;
				
				if (tile==0)
		    		col_enc /= 2;
				
				// トヘロス・聖水の効果中は弱い敵が出ない
				if (mpMap.miCurrentMap==0)
				{
					// While toheros or seisui is active on map 0, no encounter happens when the
					// tile level is below the player's level.
					if (mpPlayerData.toheros_cnt!=0 || mpPlayerData.seisui_cnt!=0)
						if (GameData.tile_level[tile]<mpPlayerData.level)
							return -1;
				}
	
					{	if (param<=4)//殆ど歩いていない時はかなり発生しにくい
							col_enc/=8;
						else if (param<=8)
							col_enc/=4;
						else if (param<=12)
							col_enc/=2;
					}
	
					// Example: rate 16 (threshold 16) after 40 steps is not cut (40 > 12), and 40
					// > 32 but not > 48, so the rate doubles to 32, giving an encounter when the
					// random byte is below 32, a 32-in-256 chance.
					if (param>hosuu*3)
						col_enc*=4;
					else if (param>hosuu*2)
						col_enc*=2;
					else if (param>hosuu*1)
						col_enc=col_enc*3/2;
					else
						col_enc=col_enc*3/4;
					
	            // The mask keeps the roll in 0 to 255. The monster is picked from the tile's
	            // five-entry row, and 1 is subtracted to turn table values into battle numbers.
	            rand_enc = (GameSys.getRand(app) & 0xff);
	            int enc = col_enc;

	            if(enc > rand_enc)
	            {
	            	return GameData.tile_monster[tile][GameSys.getRand(app)%5]-1;
	            }
	        }
	    }

		return -1;
	}
	
	/**
	 * Forces an encounter on the current tile, ignoring steps and rates. It still honours event
	 * flag 1, map 0 terrain 1 to 6 and a valid tile, then starts the battle and resets hosuu.
	 */
	public int setEncount()
	{
		if (!mpData.eventflg[1])
        {
			int tile,rand;
			
			if (mpMap.miCurrentMap==0)
			{
	            int x = mpChara.miMapPosX/16;
	            int y = mpChara.miMapPosY/16;
	            rand = mpMap.getAttribute(x, y);
	            rand &= 0xf;
	            if (rand==0 || rand>6)
	            	return -1;
			}
			
			tile = getTile();

			if (tile<0)
				return -1;

			// A GetRand result of -1 is mapped to column 0. A table entry of 0 gives -1, and then
			// no battle starts.
			int rnd=SLFunc.GetRand(5);
			rnd = (rnd==-1 ? 0 : rnd);
        	rand=GameData.tile_monster[tile][rnd]-1;
			if (rand>=0)
			{
	        	battle.set(rand);
	            mpChara.hosuu = 0;
	            return rand;
	        }
	    }
		return -1;
	}

	public boolean checkTapTime(int tm)
	{
		return (mpTouchPanel.isTap(0));
	}

	public void loadNextMapBgm()
	{
		app.sound.setBgm(GameData.maptbl[mpMap.miNextMap].bgm, false, false);
	}

	public void setMapBgm()
	{
		setMapBgm(false, false);
	}

	public void setMapBgm(boolean force, boolean fadeIn)
	{
		// Restarts the map music only when forced or when the check reports that this track is not
		// already set up (-1), so re-entering a map with the same track keeps it playing.
		if (force || app.sound.check(GameData.maptbl[mpMap.miCurrentMap].bgm, false)==-1)
			app.sound.setBgm(GameData.maptbl[mpMap.miCurrentMap].bgm, true, fadeIn);
	}
	
	public SLVec2 getMoveDir()
	{
		return mpTouchPanel.getMoveDist(0);
	}
	
	/**
	 * Each timer tick is handed to APP.OnTimer.
	 */
	@Override
	public int calc() {
		APP.OnTimer(APP.getInstance());
		return 0;
	}

    /**
     * Debug text and overlays for the field screen (APP.proc() 2, once the position is set), each
     * enabled by its own ENC_DRAW or DEBUG_FLG switch.
     */
    @Override
    public void draw(SLCanvas canvas) {

		int xx, yy;
		xx = 120;
		yy = 0;
		
		if (APP.proc() == 2)
		{
			if (mpMap.mbSetPos)
			{
				// エンカウント情報の表示
				if(APP.v().ENC_DRAW)
				{
					SLDraw.SetColor(255, 255 , 255);
					String s1, s2;
					int tile;
					
					s1= String.format("乱数 : %d", rand_enc );
					// The raw attribute is shown here without the low-nibble mask that
					// checkEncount applies, so only values 0 to 6 get a table lookup.
					int no = mpMap.getAttribute(mpChara.miMapPosX/16,mpChara.miMapPosY/16);
					if (no>=0 && no<=6)
						s2= String.format("地形 : %d", GameData.collision_encount[no] );
					else
						s2= String.format("地形 : --" );
					
					String s3=String.format("歩数 : %d",mpChara.hosuu);
					String s4;
					tile=getTile();
					
					if (tile>=0)
						s4=String.format("タイルレベル : %d", GameData.tile_level[tile] );
					else
						s4= String.format("タイルレベル : --" );

					String s5=String.format("エンカウント率 : %d/256" , col_enc );
				
	
					SLDraw.DrawText(canvas, s1 , xx, yy);
					yy +=20;
					SLDraw.DrawText(canvas, s2 , xx, yy);
					yy +=20;
					SLDraw.DrawText(canvas, s3 , xx, yy);
					yy +=20;
					SLDraw.DrawText(canvas, s4 , xx, yy);
					yy +=20;
					SLDraw.DrawText(canvas, s5 , xx, yy);
				}
				// 優先度キューの表示
				if(APP.v().DEBUG_FLG[0])
				{
						xx = 10;
						yy = 120;
					
					SLDraw.SetTextSize(12.0f);
					// Lists every slot, with empty ones as "--". Slot 0 is highlighted because
					// inserts and deletes keep filled slots at the front, so checkPriorityEx acts
					// on it first.
					for (int i = 0;i < prQueue.length;i ++)
					{
						if(prQueue[i].priority == -1 )
						{
							SLDraw.SetColor(255, 255 , 255);
							SLDraw.DrawText(canvas, "--" , xx, yy);
							yy +=13;
						}
						else
						{
							
							String ss = "";
                            if(prQueue[i].type == 0)
                            {
                            	ss+="NPC";
                            }
                            if(prQueue[i].type == 1)
                            {
                            	ss+="宝箱";
                            }
                            if(prQueue[i].type == 2)
                            {
                            	ss +="扉";
                            }
                            if(prQueue[i].type == 3)
                            {
                            	ss+="特殊";
                            }        
							ss += (":["+"num"+ prQueue[i].num+"]" );
							ss += (":["+"priority"+ prQueue[i].priority+"]" );
							if(i==0)
							{
								ss +="<< 選択中" ;
								SLDraw.SetColor(250, 250 , 0);
							}else
								SLDraw.SetColor(255, 255 , 255);
							SLDraw.DrawText(canvas, ss , xx, yy);
							yy +=13;
						}
					}
					SLDraw.SetColor(255, 255 , 255);
					SLDraw.DrawText(canvas, "prinitflg:"+prinitflg  , xx, yy);
					yy +=13;
					
					SLDraw.DrawText(canvas, "mbMove:"+ mpMap.mbMove  , xx, yy);
					yy +=13;
					
					SLDraw.DrawText(canvas, "X:"+ (int)(mpChara.mfPosNumX * 20.0f)  , xx, yy);
					yy +=13;
					
					SLDraw.DrawText(canvas, "Y:"+ (int)(mpChara.mfPosNumY * 20.0f)  , xx, yy);
					yy +=13;
					SLDraw.SetTextSize(14.0f);
				}
                
				// 所持・預かりアイテムの表示
				if(APP.v().DEBUG_FLG[1])
				{
                        xx = 10;
                        yy = 120;

                    SLDraw.SetTextSize(12.0f);
                    SLDraw.SetColor(255, 255, 255);
                    for (int i = 0;i < app.mpPlayerData.item.length;i ++)
                    {
                        if(app.mpPlayerData.item[i] == 0 )
                        {
                            SLDraw.DrawText(canvas, "--" , xx, yy);
                            yy +=13;
                        }
                        else
                        {
                            SLDraw.DrawText(canvas, ""+ app.mpPlayerData.item[i], xx, yy);
                            yy +=13;
                        }
                    }
                    
                    xx = 50;
                    yy = 120;
                    SLDraw.SetColor(255, 255, 0);                    
                    // Stored items are drawn in columns of ten, moving 30 units right after every
                    // tenth entry.
                    for (int i = 0;i < app.mpPlayerData.azuke_item.length;i ++)
                    {
                        if(app.mpPlayerData.azuke_item[i] == 0 )
                        {
                            SLDraw.DrawText(canvas, "--" , xx, yy);
                            yy +=13;
                        }
                        else
                        {
                            SLDraw.DrawText(canvas, ""+app.mpPlayerData.azuke_item[i], xx, yy);
                            yy +=13;
                        }
                        
                        if((i + 1) % 10 == 0)
                        {
                        	xx += 30;
                        	yy = 120;
                        }
                    }
                    SLDraw.SetTextSize(14.0f); 
				}
                    	
 
				// 座標と当たり判定の表示
            	if(APP.v().DEBUG_FLG[2])
	            {
                    	xx = 10;
						yy = 120;
                    SLDraw.SetColor(255, 255 , 255);                                 
					SLDraw.DrawText(canvas, "X"+((APP.mpChara().miMapPosX * 1.25)) , xx, yy);
					yy +=18;
					SLDraw.DrawText(canvas, "Y"+((APP.mpChara().miMapPosY * 1.25)) , xx, yy);
                    yy += 18 + 18;
                    SLDraw.DrawText(canvas, "X"+(APP.mpChara().mfBookingPosX) , xx, yy);
					yy +=18;
					SLDraw.DrawText(canvas, "Y"+(APP.mpChara().mfBookingPosY ) , xx, yy);
                    yy +=18;

    				// For each puppet with mode bit 0x10 clear, red marks its move target and blue
    				// its grid cell. The player's cell and booking position, and the map's
    				// posevts, follow.
    				for(int i = 0; i < 32; i++)
                	{
    	            	if ((mpPuppet[i].mode & 0x10) ==0)
    					{
    	                    int dx,dy,ddx,ddy;
    	                    dx=(int)(mpMap.miMapPosX+mpPuppet[i].numx*20);
    	                    dy=(int)(mpMap.miMapPosY+mpPuppet[i].numy*20);
    	                    ddx=(int)mpMap.miMapPosX+mpPuppet[i].move_px;
    	                    ddy=(int)mpMap.miMapPosY+mpPuppet[i].move_py;
    	                    SLRender3D.DrawFillRect(ddx,ddy,20,20,SLColor.RGBA(255, 0, 0, 110));

    	                    SLRender3D.DrawFillRect(dx,dy,20,20,SLColor.RGBA(0, 0, 255, 110));
    					}
                	}	
    				
    					int dx=(int)(mpMap.miMapPosX+APP.mpChara().miMapPosX*1.25f);
        	            int dy=(int)(mpMap.miMapPosY+APP.mpChara().miMapPosY*1.25f);
        	            SLRender3D.DrawFillRect(dx,dy,20,20,SLColor.RGBA(0, 0, 255, 110));

        	            dx=(int)(mpMap.miMapPosX+APP.mpChara().mfBookingPosX);
        	            dy=(int)(mpMap.miMapPosY+APP.mpChara().mfBookingPosY);
        	            SLRender3D.DrawFillRect(dx,dy,20,20,SLColor.RGBA(255, 0, 0, 110));
                    	
	                    	if(mpMap.miCurrentMap > 0)
      					{

                            for(int i = 0; i < mpData.map[mpMap.miCurrentMap].posevt_cnt; i++)
                            {
                	            dx=(int)(mpMap.miMapPosX+mpData.map[mpMap.miCurrentMap].posevt[i].x*1.25f);
                	            dy=(int)(mpMap.miMapPosY+mpData.map[mpMap.miCurrentMap].posevt[i].y*1.25f);
                	            SLRender3D.DrawFillRect(dx,dy,20,20,SLColor.RGBA(0, 255, 0, 110));
                            }
      					}
            	}
			}
		}
	}

	/**
	 * Draws only the priority 0 pass and nothing in debug mode. The case follows APP.proc(): 2 is
	 * the field, 1 uses the title() data, 3 uses the ending() data.
	 */
	@Override
	public void draw3D(int pri)
	{
		if (pri!=0 || mpDebug.flg);
		else
        {
			switch ( APP.proc() )
			{
				case 2:
					SLRender3D.SetAlphaTest(false);
					SLRender3D.SetDepthTest(false);
					// While a command requests the world map, it is drawn at scale 2 and centred
					// vertically: y = (DISP_HEIGHT - height*2)/2. Clearing mbMapDraw limits this
					// to one pass, and later passes draw the field below.
					if(mpCommand.flg && mpCommand.mbMapDraw)
					{
	                	float x = 0f;
	                	float y = (APP.v().DISP_HEIGHT - (mpCommand.mpMapImage[0].getHeight() * 2.0f)) / 2.0f;
						SLRender3D.SetScale(2.0f, 2.0f);
	                	mpCommand.mbMapDraw = false;
	                	SLRender3D.DrawImage(mpCommand.mpMapImage[0], x, y);
	                	mpCommand.mpMapImageUi.setPos(x, y);
						mpCommand.mpMapImageUi.setScale(2.0f, 2.0f);
						SLRender3D.SetScale(1.0f, 1.0f);
	                	// The marker is placed at 253*(world position/2048) plus 34 and 8:
	                	// miWmPosX 1024 gives x 126.5+34 = 160.5. The marker's image height is
	                	// subtracted from y so it stands above that point.
	                	x += 253 * (APP.mpChara().miWmPosX / 2048f);
	                	y += 253 * (APP.mpChara().miWmPosY / 2048f);
	                	x += 34;
	                	y += 8;
	                	mpCommand.mpMapWingUi.setPos(x, y - mpCommand.mpWingImage.getHeight());
					}
		            else
		            {
		            	// While an event runs behind a fully opaque mask (alpha 255), the field is
		            	// not drawn.
		            	if (APP.event().flg && APP.mpMask().miAlpha==255) break;
						// Layer order, back to front: map tiles, shared tiles (on maps other than
						// 0), boxes, doors, stars, mask layer, roof, sorted characters, upper
						// layer, mark, effects, light, battle, flashes.
						mpMap.DrawMap();
						if (APP.mpMap().miCurrentMap!=0)
						{
							SLRender3D.DrawImage (APP.mpMap().mpImage	,0,0,0,0,APP.mpMap().mStack,APP.mpMap().miDrawCount);
							SLRender3D.DrawImage (APP.mpMap().mpShareImage	,0,0,0,0,APP.mpMap().mShareStack,APP.mpMap().miShareCount);
						}
						else
							SLRender3D.DrawImage(APP.mpMap().mpImage,0,0,0,0,APP.mpMap().mStack,APP.mpMap().miDrawCount);

			            drawBox();
			            drawDoor();
						drawStar();
				        SLRender3D.DrawImage (APP.mpMap().mpShareImage	,0,0,0,0,APP.mpMap().mMaskStack,APP.mpMap().miMaskCount);
						SLRender3D.DrawImage (APP.mpMap().mpRoof	,0,0,0,0,APP.mpMap().mRoofStack,APP.mpMap().miRoofStackCount);

						DrawAllData();//Y座標順に並べたキャラを描画する
						
						mpMap.drawUpper();
						drawExclamationMark();
						
						if (event.effect[0])
							event.effect_draw(0);
						if (event.effect[1])
							event.effect_draw(1);
						if (event.effect[2])
							event.effect_draw(2);
			            
						drawRemira();
					
						if (battle.flg)
							battle.draw();
                        
						// The white flash shows on counter values whose remainder by 4 is 2 or 3
						// (7 and 6 show, 5 and 4 do not). The red damage tint shows only when no
						// white flash is showing.
						if (flashcnt%4>=2)
						{
	                        SLColor color = new SLColor();
	                        color.set(255 , 255 , 255);
	        				SLRender3D.DrawFillRect(0,0,320,APP.v().DISP_HEIGHT,color.color);
						}
						else if(dmgflashcnt>0)
						{
	                        SLColor color = new SLColor();
	                        color.set(200 , 0 , 0 ,128);
	        				SLRender3D.DrawFillRect(0,0,320,APP.v().DISP_HEIGHT,color.color);
						}
						
	            	}
					SLRender3D.SetAlphaTest(true);
					SLRender3D.SetDepthTest(true);
					break;
					
				case 1:
					for(int i = 0;i < 5;i++)
					{
						if(APP.title().drawimg[i] && APP.title().img[i] != null )
						{
							float scale = 0.55f;
				     		SLRender3D.SetScale(scale, scale);
				     		APP.title().img[i].setNearest(false);
		                	SLRender3D.DrawImage(APP.title().img[i], APP.title().drawpos[i].x * scale, APP.title().drawpos[i].y * scale + APP.v().DISP_Y);
						}
					}
					SLRender3D.SetScale(1.0f, 1.0f);
					SLRender3D.SetTextSize(14.0f);
					for(int i = 0; i < 2; i++)
					{
						if(APP.title().mbDrawText[i])
						{
							SLRender3D.SetColor(APP.title().miTextColor[i]);
							SLRender3D.DrawText(APP.title().mpStr[i] , APP.title().mTextPos[i].x , APP.title().mTextPos[i].y , true );
						}
					}
					
					if (
							APP.title().proc[0]==20 &&
							APP.title().proc[1]>=40 &&
							APP.title().proc[2]==10)
					{
						APP.title().drawCopyright();
					}					
					
					break;
					
				case 3:
					// Each ending image uses its own scale, with its position multiplied by that
					// scale, and up to 100 text lines are drawn.
					for(int i = 0;i < APP.ending().mbDraw3D.length;i++)
					{
						if(APP.ending().mbDraw3D[i] && APP.ending().mpImage[i] != null )
						{
							SLRender3D.SetScale(APP.ending().mpDrawScale[i].x, APP.ending().mpDrawScale[i].y);
							SLRender3D.DrawImage(APP.ending().mpImage[i],
												APP.ending().mpDrawPos[i].x * APP.ending().mpDrawScale[i].x,
												APP.ending().mpDrawPos[i].y * APP.ending().mpDrawScale[i].y);
						}
					}
					SLRender3D.SetScale(1.0f, 1.0f);
					for(int i = 0;i < 100;i++)
					{
						if(APP.ending().mbDrawText[i] )
						{
							SLRender3D.SetColor(APP.ending().miTextColor[i]);
							SLRender3D.DrawText(APP.ending().mpStr[i], APP.ending().mTextIndex[i] ,APP.ending().mTextCount[i] , APP.ending().mTextPos[i].x ,APP.ending().mTextPos[i].y  );
						}
					}
					break;
					
				default:
					break;
			}		
		}
	}
	
	/**
	 * Gives each subsystem the app and publishes the same objects in the app's fields. The save
	 * file gets the player data and mpData's flag arrays themselves, so saving and loading act on
	 * live game state. gameInit must have created these objects first.
	 */
	public void setApp(Dq1 game)
	{	
 		app = game;

 		mpMap.SetGame(app);
		mpChara.SetGame(app);
		mpData.setGame(app);
		mpPlayerData.SetGame(app);
		mpCommand.SetGame(app);
		mpMessage.setGame(app);
		battle.setGame(app);
		event.setGame(app);
		shopwin.setGame(app);
		mpMask.setGame(app);

		game.mpMap=mpMap;
		game.mpChara=mpChara;
		game.mpData=mpData;
		game.mpPlayerData=mpPlayerData;
		game.mpCommand=mpCommand;
		game.mpMessage=mpMessage;
		game.battle=battle;
		game.event=event;
		game.shopwin=shopwin;
		game.mpMask=mpMask;
		game.mpDebug=mpDebug;
		
		game.datafile.player=mpPlayerData;
		game.datafile.eventflg=mpData.eventflg;
		game.datafile.boxflg=mpData.boxflg;
		game.datafile.posevtflg=mpData.posevtflg;
		game.datafile.doorflg=mpData.doorflg;
		
		game.gamedata = mpData;
		game.playerdata = mpPlayerData;
		game.event = event;
		
		// The single button gets the player, map, mask and this controller.
		mpButton[0].setChara(mpChara);
		mpButton[0].setMap(mpMap);
		mpButton[0].setMask(mpMask);
		mpButton[0].setGame(this);
		
        for(int i = 0; i < 32; i++)
        	mpPuppet[i].SetGame(app);
	}

	/**
	 * Places the key pad for the current key_pos and key_scale. The position is set with scale 1
	 * and the chosen scale applied again afterwards.
	 */
	public void updateUiParam(int mode)
    {
		int pos = mpData.key_pos;
		int scalenum = mpData.key_scale;
		float x;
		
        switch(mode)
        {
            case UPDATE_MODE.UPDATE_KEYSCALE:
            {
                float scale = APP.v().KEY_SIZE[scalenum];
                app.mpCKeyView.setScale(scale);
                app.mpCKeyView.calc();
                // At scale index 2 with key_pos 0 or 2, the pad is placed so its edge sits KEY_X
                // from the screen edge: KEY_X 10 and real width 120 give x=70 for key_pos 0 and
                // 320-10-60=250 for key_pos 2. Other cases use the preset KEY_POS x.
                if (pos % 2==0 && scalenum==2)
                {
	                if (pos==0)
	                	x=APP.v().KEY_X + 0 + mpCKeyView.getRealSize().x / 2;
	                else
	                	x=320-APP.v().KEY_X - mpCKeyView.getRealSize().x / 2;
                }
                else
                	x=APP.v().KEY_POS[pos].x;
                // calc after setScale(1.0f) brings the view to unit scale before setPos. The
                // chosen scale is set again afterwards.
                app.mpCKeyView.setScale(1.0f);
                app.mpCKeyView.calc();
                mpCKeyView.setPos(x, APP.v().KEY_POS[pos].y);
                app.mpCKeyView.setScale(scale);
                
            }
            break;

            case UPDATE_MODE.UPDATE_UIPOS:
            {
                if (pos % 2==0 && scalenum==2)
                {
	                if (pos==0)
	                	x=APP.v().KEY_X + 0 + mpCKeyView.getRealSize().x / 2;
	                else
	                	x=320-APP.v().KEY_X - mpCKeyView.getRealSize().x / 2;
                }
                else
                	x=APP.v().KEY_POS[pos].x;
                // UIPOS keeps whatever scale the pad has now and reapplies it after moving the
                // pad.
                float scale = mpCKeyView.getScale().x;
                app.mpCKeyView.setScale(1.0f,1.0f);
                app.mpCKeyView.calc();
                app.mpCKeyView.setPos(x, APP.v().KEY_POS[pos].y);
                app.mpCKeyView.setScale(scale);
                app.mpUIView.setPos(APP.v().COM_UI_POS[pos]);
                // The key-position button is centred under the command button, with its top 27 +
                // height + 54 below the command button's y.
                float ofs = (app.mpUIView.getSize().x - app.mpUiChange.getCtrlView().getSize().x) / 2;
                app.mpUiChange.setPos(app.mpUIView.getPos().x + ofs, app.mpUIView.getPos().y + 27 + app.mpUIView.getSize().y + 54);
                break;
            }
        }
    }
	
	public SLTouchPanel getTouchPanel()
	{
		return mpTouchPanel;
	}

	/**カギのチェック**/
	public void checkKagi()
	{
	
		if(mpPlayerData.kagi>=7)
			mpPlayerData.kagi=6;
		if(mpPlayerData.kagi<0)
			mpPlayerData.kagi=0;
		
		if(mpPlayerData.kagi>0)
			if(!mpPlayerData.checkItem(22))
				mpPlayerData.kagi=0;

	}

    /**
     * Turns the player according to a code from the Ex collision checks, relative to the current
     * facing. 7 or 8 turns to the opposite facing (0 and 3, 1 and 2), 3 or 5 and 4 or 6 turn a
     * quarter turn in opposite senses, and any other code leaves the facing unchanged.
     */
    public void charaDirSetting(int dir)
	{
		switch (mpChara.miDir)
		{
			case 0:
                if(dir==3 || dir==5)
                	mpChara.SetDir(2);
                if(dir==4 || dir==6)
                	mpChara.SetDir(1);
                if(dir==7 || dir==8)
                	mpChara.SetDir(3);
				break;
				
			case 1:
                if(dir==3 || dir==5)
                	mpChara.SetDir(0);
                if(dir==4 || dir==6)
                	mpChara.SetDir(3);
                if(dir==7 || dir==8)
                	mpChara.SetDir(2);
				break;
				
			case 2:
                if(dir==3 || dir==5)
                	mpChara.SetDir(3);
                if(dir==4 || dir==6)
                	mpChara.SetDir(0);
                if(dir==7 || dir==8)
                	mpChara.SetDir(1);
				break;
			case 3:
                if(dir==3 || dir==5)
                	mpChara.SetDir(1);
                if(dir==4 || dir==6)
                	mpChara.SetDir(2);
                if(dir==7 || dir==8)
                	mpChara.SetDir(0);
				break;
			default:
				break;
		}
	}

    public void drawExclamationMark()
	{
		// Drawn only with CHECK_EVENT_EX, while no event runs, and after checkPriorityEx has set
		// EMark.
		if (APP.v().CHECK_EVENT_EX && !APP.event().flg)
		{
            if(EMark)
            {
                int n=0;                
                float xxx = mpMap.miMapPosX + EMarkX * 1.25f, yyy = mpMap.miMapPosY + EMarkY * 1.25f;
                
                // 当たり判定の表示
                if (APP.v().COLLISION_DRAW)
                {
	                // With COLLISION_DRAW, the target cell is drawn in blue, and the player's cell
	                // in red when ENum is 0.
	                SLRender3D.DrawFillRect(xxx,yyy,20,20,SLColor.RGBA(0, 0, 255, 110));

	                if (ENum==0)
	                {
	                    xxx=mpMap.miMapPosX+mpChara.mfPosNumX*20;
	                    yyy=mpMap.miMapPosY+mpChara.mfPosNumY*20;
		                SLRender3D.DrawFillRect(xxx,yyy,20,20,SLColor.RGBA(255, 0, 0, 110));
	                }

	                // Index 0 of each facing's probe list is skipped. The probe matching ENum is
	                // red, probes 1 and 2 are white, and later ones are black.
	                for(int i = 1; i < GameData.COLLISION_DIR[mpChara.miDir].length; i++)
	                {
	                	xxx=mpMap.miMapPosX+GameData.COLLISION_MAP[GameData.COLLISION_DIR[mpChara.miDir][i]][0]+mpChara.mfPosNumX*20;
	                	yyy=mpMap.miMapPosY+GameData.COLLISION_MAP[GameData.COLLISION_DIR[mpChara.miDir][i]][1]+mpChara.mfPosNumY*20;
	                    
	                	if (ENum==i)
			                SLRender3D.DrawFillRect(xxx,yyy,10,10,SLColor.RGBA(255, 0, 0, 110));
	                	else if (i<=2)
			                SLRender3D.DrawFillRect(xxx,yyy,10,10,SLColor.RGBA(255, 255, 255, 110));
	                	else
			                SLRender3D.DrawFillRect(xxx,yyy,10,10,SLColor.RGBA(0, 0, 0, 110));
	                     
	                }
                }
                
                // The mark goes over the target with a lift of 32, 20 or 3 for EMarkHigth 0, 1 or
                // 2. ENum 0 or EMarkHigth 3 puts it just above the player instead.
                if (ENum!=0 && EMarkHigth!=3)
                {
	                xxx = mpMap.miMapPosX + EMarkX * 1.25f;
	                yyy = mpMap.miMapPosY + EMarkY * 1.25f;

					// 位置を補正する
					if (EMarkHigth==0) yyy -=32; 
					if (EMarkHigth==1) yyy -=20;
					if (EMarkHigth==2) yyy -=3;
                }
                else
                {
                	xxx=mpChara.mfPosX;
                	yyy=mpChara.mfPosY;
                	xxx+=3;
                	yyy-=13;
                }
                n = mpMap.miAnimNum2;
                
                // Frame n of a strip of 16 by 18 images, nudged 2 units right.
                SLRender3D.DrawImage(mpExMark,2 + xxx, yyy, n*16, 0, 16, 18);
            }
		}
	}
    
    /**
     * New empty objects in all ten slots, and the mark switched off.
     */
    public void initPriorityQueue()
    {
    	for (int i=0;i<prQueue.length;i++)
    		prQueue[i] = new PriorityQueue(-1,-1,-1);

    	EMark = false;
    }
    
    /**
     * Adds an entry unless the same type and num is already queued, and returns false when the
     * queue is full. An empty slot is filled first. With flg 1 the entry goes before the first
     * occupied slot with a higher priority; with flg 3 it goes before a queued box that is already
     * open. Either way later slots shift down and the last one drops off. flg 2 only appends.
     */
    public boolean addPriorityQueue(int _num,int _priority,int _type,int flg)
    {
    	for (int i=0;i<prQueue.length;i++)
    	{
    		if (prQueue[i].type == _type 
    			&& prQueue[i].num == _num )
    		{
    			return false;
    		}
    	}
    	
    	for (int i=0;i<prQueue.length;i++)
    	{
    		// Example: with priorities [3,5,empty], adding 4 with flg 1 gives [3,4,5]. With flg 2
    		// it gives [3,5,4].
    		if (prQueue[i].priority == -1)
    		{
    			prQueue[i].num  = _num; 
    			prQueue[i].priority  = _priority; 
    			prQueue[i].type  = _type; 
				return true;
    		}
    		else if(flg == 1 && 
					_priority < prQueue[i].priority)
			{
				//順番に並び替え
				for(int q = prQueue.length - 1;q >= 0;q--)
				{
					// Walks down from the last slot, copying each predecessor, until slot i takes
					// the new entry.
					if(q == i )
					{
    					prQueue[q] = new PriorityQueue(_num , _priority , _type);
						break;
					}
					else
					{
	    				prQueue[q] = prQueue[q-1];
					}
				}
	    		return true;
    		}
    		else if(flg == 3 && 
					prQueue[i].type == 1 && 
					mpData.boxflg[mpData.map[mpMap.miCurrentMap].box[prQueue[i].num].no])
			{
				//順番に並び替え
				for(int q = prQueue.length - 1;q >= 0;q--)
				{
					if(q == i )
					{
    					prQueue[q] = new PriorityQueue(_num , _priority , _type);
						break;
					}
					else
					{
	    				prQueue[q] = prQueue[q-1];
					}
				}
	    		return true;
    		}
    	}
		return false;
    }

    /**
     * Removes the first matching entry by moving every later slot up one place and putting a new
     * empty slot at the end. Returns false if nothing matched.
     */
    public boolean delPriorityQueue(int _num,int _type)
    {
    	for (int i=0;i<prQueue.length;i++)
    	{
    		if (prQueue[i].type == _type 
    				&& prQueue[i].num == _num )
    		{
				//順番に並び替え
				for(int q = i;q < prQueue.length;q++)
				{
					if(prQueue.length - 1 == q )
					{
    					prQueue[q] = new PriorityQueue(-1,-1,-1);
						break;
					}
					else
					{
	    				prQueue[q] = prQueue[q+1];
					}
				}
    			
    			return true;
    		}
    	}
		return false;
    }
    //次の優先度を持ってくる
    public boolean nextPriorityQueue()
    {
		//順番に並び替え
    	for(int q = 0;q < prQueue.length;q++)
		{
			if(prQueue.length - 1 == q )
			{
				prQueue[q] = new PriorityQueue(-1 , -1 , -1);
				break;
			}
			else
			{
				prQueue[q] = prQueue[q+1];
			}
		}
    	    	
    	return true;
    }
    
    
    //allevent check
	public boolean checkPriorityEx(int x,int y,int distance,boolean flg)
    {
    	if(mpMask.mbEnable)
    	{//マスク状態の場合はイベント発動なし
        	prinitflg = 1;
    		boxUpdateFlg = 0;
        	initPriorityQueue();
    		return false;
    	}

    	if (!mpMessage.flg)
    	{
    		EMark = false;
    		//状態が変化した場合優先度リストをリセットする
    	if(old_CharaHsuu != mpChara.hosuu || old_CharaDir != mpChara.miDir)
    	{
        	prinitflg = 1;
    		boxUpdateFlg = 0;
        	initPriorityQueue();
    	}
    	old_CharaHsuu = mpChara.hosuu;
    	old_CharaDir = mpChara.miDir;
    	
    	int rc=0; 
    	// Puppets are checked on every call: a -1 result removes the entry, and any other value
    	// adds it with its priority.
    	for(int i = 0;i < mpData.map[mpMap.miCurrentMap].puppet_cnt;i++)
		{
    		rc=mpPuppet[i].checkCollisionEx((int)(mpChara.mfPosNumX*20),(int)(mpChara.mfPosNumY*20),mpChara.miDir);
			if(rc == -1 )
			{
				delPriorityQueue(i,0);
			}
			else
			{
				addPriorityQueue(i,rc,0,prinitflg);
			}
		}

        //boxの当たり判定処理を連続でしないように制御.
        if(boxUpdateFlg == 0)
        {
    		boxUpdateFlg = 1;
	    	if(prinitflg == 1)
	    	{
	    		boolean bSentou = false;
		    	// Boxes return codes below 13 in a first group and 13 or more in a second group,
		    	// stored after subtracting 13. The second group is added after the first, appended
		    	// when a first-group box had code 1 or 2, and inserted in order otherwise.
		    	for(int i = 0;i < mpData.map[mpMap.miCurrentMap].box_cnt;i++)
				{
		    		rc=mpData.checkCollisionBoxEx(mpData.map[mpMap.miCurrentMap].box[i],(int)(mpChara.mfPosNumX*20),(int)(mpChara.mfPosNumY*20),mpChara.miDir);
					if(rc == -1.0f )
					{
						delPriorityQueue(i,1);
					}
					if(rc == -1.0f)continue;
					if(rc < 13)
					{
						if(rc == 1 || rc == 2)
						{
							bSentou = true;
						}
						addPriorityQueue(i,rc,1,prinitflg);
					}
				}
		    	for(int i = 0;i < mpData.map[mpMap.miCurrentMap].box_cnt;i++)
				{
		    		rc=mpData.checkCollisionBoxEx(mpData.map[mpMap.miCurrentMap].box[i],(int)(mpChara.mfPosNumX*20),(int)(mpChara.mfPosNumY*20),mpChara.miDir);
					if(rc == -1.0f )
					{
						delPriorityQueue(i,1);
					}
					if(rc == -1.0f)continue;
					if(rc >= 13)
					{
						rc-=13;
						if(bSentou)
						{
							addPriorityQueue(i,rc,1,2);
						}
						else
						{
							addPriorityQueue(i,rc,1,1);
						}
					}
				}

	    	}
        	// On later passes, a second-group box is inserted with prinitflg 2 (append only), and
        	// a first-group box may go ahead of a queued box that is already open.
        	if(prinitflg == 2)
        	{
		    	for(int i = 0;i < mpData.map[mpMap.miCurrentMap].box_cnt;i++)
				{
		    		rc=mpData.checkCollisionBoxEx(mpData.map[mpMap.miCurrentMap].box[i],(int)(mpChara.mfPosNumX*20),(int)(mpChara.mfPosNumY*20),mpChara.miDir);
					if(rc == -1.0f)
					{
						delPriorityQueue(i,1);
					}
					else if(rc >= 13)
					{
						rc-=13;
						addPriorityQueue(i,rc,1,prinitflg);
					}
					else
					{
						addPriorityQueue(i,rc,1,3);
					}
				}
        	}
        }

		// Doors and posevts are checked on every call, and posevts always at distance 0.
		for(int i = 0;i < mpData.map[mpMap.miCurrentMap].door_cnt;i++)
		{
    		rc=mpData.checkCollisionDoorEx(mpData.map[mpMap.miCurrentMap].door[i],(int)(mpChara.mfPosNumX*20),(int)(mpChara.mfPosNumY*20),mpChara.miDir);
			if(rc == -1.0f )
			{
				delPriorityQueue(i,2);
			}
			else
			{
				addPriorityQueue(i,rc,2,prinitflg);
			}
		}

		for(int i = 0;i < mpData.map[mpMap.miCurrentMap].posevt_cnt;i++)
		{
    		rc=mpData.checkCollisionPosEventEx(mpData.map[mpMap.miCurrentMap].posevt[i],mpChara.miDir,(int)(mpChara.mfPosNumX*20),(int)(mpChara.mfPosNumY*20),0);

			if(rc == -1 )
			{
				delPriorityQueue(i,3);
			}
			else
			{
				addPriorityQueue(i,rc,3,prinitflg);
			}
		}
		// Later calls at the same position no longer insert puppets, doors and posevts in priority
		// order; they only append.
		prinitflg = 2;
		return checkPriorityEx(flg);
    	}
    
    	return false;
	}
	
	//優先度チェック（flgがtrueの時はマーク位置の設定のみ）
	public boolean checkPriorityEx(boolean flg)
	{
    	// Acts on the first slot with num, priority and type all set, and returns true once
    	// something fires or a mark is set.
    	for (int i=0;i<prQueue.length;i++)
		{
    		if (prQueue[i].priority != -1
				&& prQueue[i].num != -1
					&& prQueue[i].type != -1)
    		{
    			if(!flg)
    			{
    			switch (prQueue[i].type)
    			{
					case PRIORITY_DOOR:	//扉
	    	            EMark=true;
						{
							int rc=
								mpData.checkCollisionDoorEx(mpData.map[mpMap.miCurrentMap].door[prQueue[i].num],(int)(mpChara.mfPosNumX*20),(int)(mpChara.mfPosNumY*20),mpChara.miDir);

							// Each firing case first turns the player toward the target and
							// records the new facing in old_CharaDir, so the turn does not trigger
							// a queue reset on the next call. The entry is then removed.
							charaDirSetting(rc);
							// Opening needs item 22 in the first ten slots and uses it up. Without
							// one, the no-key message is shown and the entry is still removed.
							for(int ii=0;ii<10;ii++)
				        	{
								if (mpPlayerData.item[ii]==22)
								{
				                	mpData.eventSetDoor(mpData.map[mpMap.miCurrentMap].door[prQueue[i].num]);
			                	mpPlayerData.delItem(ii, true);
			                	old_CharaDir = mpChara.miDir;
								delPriorityQueue(prQueue[i].num,2);
				                return true;
				                }
							}
							//鍵が無い場合のメッセージ
							mpMessage.set3(APP.gamedata().getTextEx(53) + "<1A<0C<0B");
							old_CharaDir = mpChara.miDir;
							delPriorityQueue(prQueue[i].num,2);
							return true;
						}
	                case PRIORITY_BOX:	//宝箱
	    	            EMark=true;
						{
	
							int rc=mpData.checkCollisionBoxEx(mpData.map[mpMap.miCurrentMap].box[prQueue[i].num],(int)(mpChara.mfPosNumX*20),(int)(mpChara.mfPosNumY*20),mpChara.miDir);

							if(rc >= 13)
							{
								rc-=13;
							}
							charaDirSetting(rc);
			                mpData.eventSetBox(mpData.map[mpMap.miCurrentMap].box[prQueue[i].num]);
			                // The box entry is removed and boxUpdateFlg is cleared, so the boxes
			                // are scanned again on the next call.
			                boxUpdateFlg = 0;
			                old_CharaDir = mpChara.miDir;
							delPriorityQueue(prQueue[i].num,1);
			                
			                return true;
						}

	                case PRIORITY_PUPPET:	//パペット系
	    	            EMark=true;
						{
							int rc=mpPuppet[prQueue[i].num].checkCollisionEx((int)(mpChara.mfPosNumX*20),(int)(mpChara.mfPosNumY*20),mpChara.miDir);
	
							charaDirSetting(rc);
			            	mpData.setPuppetEvent(mpData.map[mpMap.miCurrentMap].puppet[prQueue[i].num], mpChara, mpPuppet[prQueue[i].num]);
			            old_CharaDir = mpChara.miDir;
			            	delPriorityQueue(prQueue[i].num,0);
			                return true;
						}
	                	
	                case PRIORITY_POSEVENT:	//イベント座標
	    	            EMark=true;
						int mode = mpData.map[mpMap.miCurrentMap].posevt[prQueue[i].num].mode;
						//puppet interlock event check
						if((mode & 0x40) != 0)
						{
							//まず方向を取ってくる！
							int xxx = (int)(mpData.map[mpMap.miCurrentMap].posevt[prQueue[i].num].x * 1.25f);
							int yyy = (int)(mpData.map[mpMap.miCurrentMap].posevt[prQueue[i].num].y * 1.25f);

							// Later tests override earlier ones, so the x side wins: an event to
							// the left and above gives direction 2. The first puppet at the event
							// point returning 0, 1 or 2 fires. If none does, the switch ends and
							// the loop moves on to the next slot.
							int direction = 0;
							if(yyy < (int)(mpChara.mfPosNumY * 20))
								direction = 3;
							if(yyy > (int)(mpChara.mfPosNumY * 20))
								direction = 0;
							if(xxx < (int)(mpChara.mfPosNumX * 20))
								direction = 2;
							if(xxx > (int)(mpChara.mfPosNumX * 20))
								direction = 1;
							
							for(int puppetinter = 0; puppetinter < mpData.map[mpMap.miCurrentMap].puppet_cnt; puppetinter++)
							{
	    						int rc = mpPuppet[puppetinter].checkCollisionEx(xxx,yyy,direction);
	    						if(rc > -1)
	    						{
	    							if(rc == 0 || rc == 1 || rc == 2)
	    							{
										rc=mpPuppet[puppetinter].checkCollisionEx(xxx,yyy,mpChara.miDir);
										charaDirSetting(rc);
			                        	mpData.setPuppetEvent(mpData.map[mpMap.miCurrentMap].puppet[puppetinter], mpChara, mpPuppet[puppetinter]);
						            old_CharaDir = mpChara.miDir;
										delPriorityQueue(prQueue[i].num,3);
	    								return true;
	    							}
	    						}
							}
	
						}
						else
						{
							{
			            int rc=
		    			mpData.checkCollisionPosEventEx(mpData.map[mpMap.miCurrentMap].posevt[prQueue[i].num],mpChara.miDir,(int)(mpChara.mfPosNumX*20),(int)(mpChara.mfPosNumY*20),0);
							charaDirSetting(rc);
	                        mpData.setPosEvent(mpData.map[mpMap.miCurrentMap].posevt[prQueue[i].num]);
	                        old_CharaDir = mpChara.miDir;
			                delPriorityQueue(prQueue[i].num,3);
			                    return true;
							}
						}
	        	}
				}
    			else
    			{
    				// Mark-only mode: nothing fires or is removed. A door gets the same mark at
    				// lift 1 whether or not a key is held.
    				switch (prQueue[i].type)
        			{
    					case PRIORITY_DOOR:	//扉
    						for(int ii=0;ii<10;ii++)
    			        	{
    							if (mpPlayerData.item[ii]==22)
    							{
    			                	EMarkX =mpData.map[mpMap.miCurrentMap].door[prQueue[i].num].x;
    			                	EMarkY =mpData.map[mpMap.miCurrentMap].door[prQueue[i].num].y;
    			                	EMarkHigth = 1;
    			                	EMark=true;
    			                	ENum=prQueue[i].priority;
    				            	return true;
    			                }
    						}
    						EMarkX =mpData.map[mpMap.miCurrentMap].door[prQueue[i].num].x;
    	                	EMarkY =mpData.map[mpMap.miCurrentMap].door[prQueue[i].num].y;
    	                	EMarkHigth = 1;
    			            EMark=true;
    			            ENum=prQueue[i].priority;
    			            return true;
    		                case PRIORITY_BOX:	//宝箱
    		                	EMarkX = mpData.map[mpMap.miCurrentMap].box[prQueue[i].num].x;
    		                	EMarkY = mpData.map[mpMap.miCurrentMap].box[prQueue[i].num].y;
    		                	EMarkHigth = 1;

    				            EMark=true;
    				            ENum=prQueue[i].priority;
    	    		            return true;

    		                case PRIORITY_PUPPET:	//パペット系
    	                	// Puppet x and y are divided by 1.25 because drawExclamationMark
    	                	// multiplies by 1.25 again. muki 4 uses the lower lift 1 instead of 0.
    	                	EMarkX =mpPuppet[prQueue[i].num].x / 1.25f;
    	                	EMarkY =mpPuppet[prQueue[i].num].y / 1.25f;
    	                	EMarkHigth = 0;
    	                	if(mpPuppet[prQueue[i].num].muki == 4)
    	                		EMarkHigth = 1;
    		        	    EMark=true;
    	            		ENum=prQueue[i].priority;
    		                return true;
    	                	
    		                case PRIORITY_POSEVENT:	//イベント座標
    		                	int mode = mpData.map[mpMap.miCurrentMap].posevt[prQueue[i].num].mode;
    		                	
    		                	//まずパペット連動イベントを確認
    		                	if((mode & 0x40) != 0)
    		                	{
    		                		int xxx = (int)(mpData.map[mpMap.miCurrentMap].posevt[prQueue[i].num].x * 1.25f);
    		        				int yyy = (int)(mpData.map[mpMap.miCurrentMap].posevt[prQueue[i].num].y * 1.25f);
    		        				
    		        				int direction = 0;
    		        				if(yyy < (int)(mpChara.mfPosNumY * 20))
    		        					direction = 3;
    		        				if(yyy > (int)(mpChara.mfPosNumY * 20))
    		        					direction = 0;
    		        				if(xxx < (int)(mpChara.mfPosNumX * 20))
    		        					direction = 2;
    		        				if(xxx > (int)(mpChara.mfPosNumX * 20))
    		        					direction = 1;
    		        				
    		        				for(int puppetinter = 0; puppetinter < mpData.map[mpMap.miCurrentMap].puppet_cnt; puppetinter++)
    		        				{
    			    						int rc = mpPuppet[puppetinter].checkCollisionEx(xxx,yyy,direction);
    			    						if(rc > -1)
    			    						{
    			    							if(rc == 0 || rc == 1 || rc == 2)
    			    							{
    			    								EMarkX = mpPuppet[puppetinter].x / 1.25f;
    			    								EMarkY = mpPuppet[puppetinter].y / 1.25f;
    			    		    						EMarkHigth = 0;
    			    		            	            EMark = true;
    			    		            	            // For a puppet found through a 0x40 posevt, ENum is
    			    		            	            // the collision code rather than the queued
    			    		            	            // priority.
    			    		            	            ENum = rc;
    			    		            	            return true;
			    		            			}
			    							}
    		        					
    		        				}
    		                	
    		                	}
    		                	else
    		                	{
                                    EMarkX = mpData.map[mpMap.miCurrentMap].posevt[prQueue[i].num].x;
                                    EMarkY = mpData.map[mpMap.miCurrentMap].posevt[prQueue[i].num].y;
	    		                	// A plain posevt marks over the player (lift 3). Mode bit 0x20
	    		                	// changes that to lift 1, and bit 0x10 to lift 0, which wins
	    		                	// when both bits are set.
	    		                	EMarkHigth = 3;
	    		                	if((mode & 0x20) != 0)
	    		                	{
	    	        					EMarkHigth = 1;
	    		                	}

                    if ((mode&0x10)!=0)
                    {
                        EMarkHigth = 0;
                    }
                    
			    		            EMark=true;
			    		            ENum=prQueue[i].priority;
			    		            return true;
    		                	}
    		                }
    			}
    		}
   		}
		return false;
	}
	
}
