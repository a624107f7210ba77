/*
 * Runs the field-map scene: it creates and owns the map, the walker, up to 32 NPC characters, the
 * menus, and the battle and message windows, links them all to a shared GameContext2, and drives
 * them frame by frame. The calls must come in order. initScene creates the objects and shared
 * textures, attachContext hands them the context and publishes them in it, and enterMap restores
 * the player from the save state and lays out the on-screen pad. After that, updateFrame runs
 * handleInput and then updateWalk, and setPriority draws layer 0. Interaction goes either through
 * a probe of the tile the walker faces in handleTap, or, in touch mode, through a ten-entry
 * priority queue that handleTouchAction rebuilds and resolveTouchQueue acts on or previews as a
 * marker. When a step completes, updateWalk runs floor damage, fixed trigger tiles, healing and
 * the random encounter roll, and releaseResources frees everything so the scene can be set up
 * again.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.util.Locale;

class MapScene extends SceneNode {
    public MapData party;
    public FieldMap map;
    public FieldWalker walker;
    /**
     * One FieldCharacter per possible NPC slot. enterMap and loadMonsterSprites load only the
     * first npcCount of the current map, and characterLoaded records which slots hold a loaded
     * one.
     */
    public FieldCharacter[] characters = new FieldCharacter[32];
    /**
     * A single controller. attachContext routes the walker, map and fade effect to it, and
     * updateFrame and updateWalk feed it hitPos.
     */
    public InputController[] inputs = new InputController[1];
    private BmpTexture exclaImage;
    public GameSettings settings = new GameSettings();
    public FadeEffect encounter;
    public PlayerStatus playerStatus;
    public MessageWindow2 mapIconWindow;
    public ImageButton mapIconButton;
    public MessageWindow battle;
    public BattleScene battleScene;
    public MainMenuScreen menu;
    public MenuPanel itemMenu;
    public ItemMenuScreen itemScreen;
    public PopupDialog popupDialog;
    public BmpTexture frameTexture;
    public BmpTexture arrowTexture;
    public BmpTexture buttonTexture;
    public BmpTexture mapIconImage;
    public BmpTexture[] iconImages = new BmpTexture[4];
    public BmpTexture commandIcon;
    /**
     * Room for nine textures, though init loads and releaseResources frees only indexes 0 to 2,
     * one per entry of the three pad file names.
     */
    public BmpTexture[] padImages = new BmpTexture[9];
    /**
     * Nine overlay textures drawn by drawMapEffect: index 0 for glow level 0, 1 to 4 for level 1,
     * and 5 to 8 for level 2.
     */
    public BmpTexture[] lemiraImages = new BmpTexture[9];
    public TiledSprite commandSprite;
    public boolean touchDown;
    public boolean pointerActive;
    /**
     * Guards init so its textures load once. releaseResources clears it, so the next init reloads
     * them.
     */
    private boolean texturesLoaded;
    /**
     * Set after the first initFont call, so the locale is read and the language chosen only once
     * per scene object.
     */
    private boolean fontInitialized = false;
    public boolean sceneReady;
    public boolean needsInit;
    public GameContext2 context;
    public int lastTileX;
    public int lastTileY;
    public FieldCharacter2 commandMenu;
    public PagerView statusWindow;
    public int menuFlagsA;
    public int menuFlagsB;
    /**
     * Holds the command pad's value from the previous handleInput call. Its low four bits are
     * tested at the start of the next call, before the value is refreshed.
     */
    public int commandSelection;
    public boolean inputLocked;
    public TiledSprite arrowSprite;
    public BmpTexture arrowIcon;
    public MessageWindow2 pendingPanel;
    public MessageWindow2 messageWindow;
    /**
     * A reused pool of 33 entries. clearDrawQueue blanks them each frame, addDrawEntry fills them
     * in order, and drawCount tells how many are live.
     */
    public DrawEntry[] drawEntries = new DrawEntry[33];
    public int drawCount;
    public boolean monstersLoaded;
    /**
     * Parallel to characters. An entry becomes true once that slot's load call has run for the
     * current map, and false again after unloadMonsterSprites.
     */
    public boolean[] characterLoaded = new boolean[32];
    /**
     * Touch-mode marker state. resolveTouchQueue, in preview mode, stores the target's position in
     * map units, its marker mode and its queue priority; drawCursor reads them.
     */
    private float cursorX = 0.0F;
    private float cursorY = 0.0F;
    private boolean cursorVisible = false;
    private int cursorMode = 0;
    /**
     * Starts at -1, before any target is chosen. A value of 0 means the walker's own cell, which
     * makes drawCursor put the marker over the walker.
     */
    private float cursorPriority = -1.0F;
    /**
     * Facing and step count seen by the last handleTouchAction call. A mismatch means the walker
     * turned or moved, so the queue must be rebuilt.
     */
    public int lastDirection = -1;
    public int lastStepCount = -1;
    /**
     * Insert mode passed to addMessage during a rebuild: 1 lets new entries jump ahead by
     * priority, 2 only fills empty slots. A messagePass of 0 asks handleTouchAction to rescan
     * chests.
     */
    public int messageStage = 0;
    public int messagePass = 0;
    /**
     * Ten touch targets ordered best first, with priority -1 marking an empty entry. Index 0 is
     * the one resolveTouchQueue acts on or previews first.
     */
    public MessageEntry[] messageQueue = new MessageEntry[10];
    public Vec2 touchPos = new Vec2();
    public Vec2 hitPos;
    /**
     * Counts down by one per handleInput frame while positive.
     */
    public int cooldown;
    public boolean touching;
    /**
     * Set by a tap, or by pad value 16, in handleInput. updateWalk consumes it and then probes the
     * tile the walker faces.
     */
    public boolean needMode;
    public boolean autoStepping;
    public float frameDelta;
    public boolean walkRequested;
    public boolean tileTriggered;
    /**
     * Step counter for the healing interval in updateStepCounter. It is held at 0 when no healing
     * card applies.
     */
    public int idleTimer;
    /**
     * Frame countdowns. While either is above zero, updateWalk decrements it and forces an update,
     * and setPriority draws a white blink or a red hit flash.
     */
    public int blinkTimer;
    public int hitFlash;
    /**
     * Frames spent without a blocking state, capped at 1000. idleReady turns on when this reaches
     * exactly 40.
     */
    public int idleFrames;
    public boolean idleReady;
    /**
     * Forces the encounter and command-pad block of updateWalk to run even while a message, battle
     * or menu is active. That block consumes it.
     */
    public boolean updateRequested;
    /**
     * Encounter chance out of 256 and the last random byte from rollEncounterTile. The debug
     * overlay shows both.
     */
    public int encounterRateValue;
    public int randomValue;
    /**
     * Makes floor damage alternate in checkFieldEvent: a count of 1 deals damage, a count of 2
     * resets to 0 without damage.
     */
    public int stationaryCount;
    public int frameCounter;
    /**
     * Battle message ticks owed. updateWalk adds 4 per frame outside battle and spends them one
     * tick at a time.
     */
    public float tickAccumulator;

    /**
     * Puts the touch and hit positions at the origin and clears the timers and flags. It also
     * fills the draw pool with 33 DrawEntry objects, so addDrawEntry can overwrite fields without
     * allocating.
     */
    public MapScene() {
        this.touchPos.x = 0.0F;
        this.touchPos.y = 0.0F;
        this.hitPos = new Vec2();
        this.hitPos.x = 0.0F;
        this.hitPos.y = 0.0F;
        this.cooldown = 0;
        this.touching = false;
        this.walkRequested = false;
        this.needMode = false;
        this.tileTriggered = false;
        this.blinkTimer = 0;
        this.hitFlash = 0;
        this.idleTimer = 0;
        this.idleFrames = 0;
        this.stationaryCount = 0;
        this.tickAccumulator = 0.0F;
        for (int i = 0; i < 33; i++) {
            this.drawEntries[i] = new DrawEntry();
        }
        this.texturesLoaded = false;
        this.exclaImage = null;
    }

    /**
     * Null-safe release used by releaseResources, so slots that were never created are skipped.
     */
    protected void releaseObject(Releasable resource) {
        if (resource != null) {
            Engine.release(resource);
        }
    }

    /**
     * Frees everything created by init, initScene and enterMap, nulling each field after release
     * so a later call finds nulls and skips them. Clearing texturesLoaded at the end lets init
     * reload its textures the next time enterMap runs.
     */
    public void releaseResources() {
        this.releaseObject(this.exclaImage);
        this.exclaImage = null;
        this.releaseObject(this.mapIconImage);
        this.releaseObject(this.mapIconButton);
        this.releaseObject(this.mapIconWindow);
        this.mapIconImage = null;
        this.mapIconButton = null;
        this.mapIconWindow = null;
        this.releaseObject(this.arrowIcon);
        this.releaseObject(this.arrowSprite);
        this.releaseObject(this.messageWindow);
        this.arrowIcon = null;
        this.arrowSprite = null;
        this.messageWindow = null;
        this.releaseObject(this.commandIcon);
        this.releaseObject(this.commandSprite);
        this.releaseObject(this.statusWindow);
        this.commandIcon = null;
        this.commandSprite = null;
        this.statusWindow = null;
        this.releaseObject(this.pendingPanel);
        this.pendingPanel = null;
        // Only three pad textures are ever loaded, so only indexes 0 to 2 are freed.
        for (int i = 0; i < 3; i++) {
            this.releaseObject(this.padImages[i]);
            this.padImages[i] = null;
        }

        this.releaseObject(this.commandMenu);
        this.commandMenu = null;
        this.releaseObject(this.menu);
        this.menu = null;
        // The input controller is dropped rather than released.
        this.inputs[0] = null;
        for (int i = 0; i < 32; i++) {
            this.releaseObject(this.characters[i]);
            this.characters[i] = null;
        }

        for (int i = 0; i < 9; i++) {
            this.releaseObject(this.lemiraImages[i]);
            this.lemiraImages[i] = null;
        }

        this.releaseObject(this.party);
        this.party = null;
        this.releaseObject(this.map);
        this.map = null;
        this.releaseObject(this.walker);
        this.walker = null;
        this.releaseObject(this.encounter);
        this.encounter = null;
        this.releaseObject(this.playerStatus);
        this.playerStatus = null;
        this.releaseObject(this.battle);
        this.battle = null;
        this.releaseObject(this.battleScene);
        this.battleScene = null;
        this.releaseObject(this.itemMenu);
        this.itemMenu = null;
        this.releaseObject(this.itemScreen);
        this.itemScreen = null;
        this.releaseObject(this.popupDialog);
        this.popupDialog = null;
        if (this.frameTexture != null) {
            Engine.release(this.frameTexture);
            this.frameTexture = null;
        }

        if (this.arrowTexture != null) {
            Engine.release(this.arrowTexture);
            this.arrowTexture = null;
        }

        if (this.buttonTexture != null) {
            Engine.release(this.buttonTexture);
            this.buttonTexture = null;
        }

        if (this.iconImages[0] != null) {
            Engine.release(this.iconImages[0]);
            this.iconImages[0] = null;
        }

        if (this.iconImages[1] != null) {
            Engine.release(this.iconImages[1]);
            this.iconImages[1] = null;
        }

        if (this.iconImages[2] != null) {
            Engine.release(this.iconImages[2]);
            this.iconImages[2] = null;
        }

        if (this.iconImages[3] != null) {
            Engine.release(this.iconImages[3]);
            this.iconImages[3] = null;
        }

        // Clears the frame sprite cache built at the end of initScene.
        FrameSprite.releaseCache();
        this.texturesLoaded = false;
    }

    /**
     * Loads the textures and widgets enterMap needs: the map icon, the command icon and its
     * sprite, three pad images, the command pad, the pager holding the command sprite, and the
     * nine glow overlays. The texturesLoaded flag makes repeated calls do nothing until
     * releaseResources clears it.
     */
    private void init() {
        int i = 0;
        String[] padNames = {
                "pad_bass.png",
                "padArrow.png",
                "pad_base_center.png"};

        if (!this.texturesLoaded) {
            this.texturesLoaded = true;
            this.mapIconImage = BmpTexture.load(GameApp.assets().read("DQ1_mapicon.png"), 4);
            this.commandIcon = BmpTexture.load(GameApp.assets().read("command_icon.png"), 4);
            this.commandSprite = new TiledSprite();
            this.commandSprite.setTexture(this.commandIcon);
            this.commandSprite.setScale(0.7F, 0.7F);
            // Indexes 0 to 2 follow the order of padNames. The command pad below receives the
            // whole padImages array.
            for (int padIndex = 0; padIndex < 3; padIndex++) {
                this.padImages[padIndex] = BmpTexture.load(GameApp.assets().read(padNames[padIndex]), 4);
            }

            this.commandMenu = new FieldCharacter2(this.padImages, this.renderer);
            this.statusWindow = new PagerView();
            this.statusWindow.addChild(this.commandSprite);
            this.lemiraImages[0] = BmpTexture.load(GameApp.assets().read("lemira_0.png"), 4);
            this.lemiraImages[1] = BmpTexture.load(GameApp.assets().read("lemira_1_0.png"), 4);
            this.lemiraImages[2] = BmpTexture.load(GameApp.assets().read("lemira_1_1.png"), 4);
            this.lemiraImages[3] = BmpTexture.load(GameApp.assets().read("lemira_1_2.png"), 4);
            this.lemiraImages[4] = BmpTexture.load(GameApp.assets().read("lemira_1_3.png"), 4);
            this.lemiraImages[5] = BmpTexture.load(GameApp.assets().read("lemira_2_0.png"), 4);
            this.lemiraImages[6] = BmpTexture.load(GameApp.assets().read("lemira_2_1.png"), 4);
            this.lemiraImages[7] = BmpTexture.load(GameApp.assets().read("lemira_2_2.png"), 4);
            this.lemiraImages[8] = BmpTexture.load(GameApp.assets().read("lemira_2_3.png"), 4);
            // Uses the counter declared at the top, still 0 here, to turn on smoothing for all
            // nine glow textures.
            for (; i < 9; i++) {
                this.lemiraImages[i].setSmooth(true);
            }
        }
    }

    /**
     * Chooses the game language from the device locale and sets the font. Only the first call does
     * anything.
     */
    public void initFont() {
        if (!this.fontInitialized) {
            Locale locale = Engine.getContext().getResources().getConfiguration().locale;
            // Locale has no constants for Hong Kong and Macau, so they are built here and compared
            // as Traditional Chinese.
            Locale locale2 = new Locale("zh", "HK");
            Locale locale3 = new Locale("zh", "MO");
            // Matching uses equals, so language and country must both agree. zh_HK gives 3 and
            // ko_KR gives 2, while en_GB or ja_JP fall to the final branch and give 1, the same as
            // en_US.
            if (Locale.US.equals(locale) || Locale.ENGLISH.equals(locale)) {
                GameApp.config().language = 1;
            }
            else if (Locale.KOREA.equals(locale) || Locale.KOREAN.equals(locale)) {
                GameApp.config().language = 2;
            }
            else if (Locale.TAIWAN.equals(locale) || Locale.TRADITIONAL_CHINESE.equals(locale) ||
                    (locale2.equals(locale)) || (locale3.equals(locale))) {
                GameApp.config().language = 3;
            }
            else {
                GameApp.config().language = 1;
            }

            // Every listed language gets the same face at size 14. A language outside 0 to 4
            // leaves the font as it is.
            switch (GameApp.config().language) {
                case 0:
                case 2:
                case 3:
                case 4: {
                    GameApp.font().setFace("HiraKakuProN-W6");
                    GameApp.font().setSize(14.0F);
                    break;
                }
                case 1: {
                    GameApp.font().setFace("HiraKakuProN-W6");
                    GameApp.font().setSize(14.0F);
                    break;
                }
                default:
                    break;
            }

            this.fontInitialized = true;
        }
    }

    /**
     * Creates the scene's objects and shared textures. It must run before attachContext, which
     * wires these objects to the context, and before enterMap. The exclamation texture survives
     * between calls, while the frame, arrow, button and icon textures load fresh each time.
     */
    public void initScene() {
        this.initFont();
        if (this.exclaImage == null) {
            this.exclaImage = BmpTexture.load(GameApp.assets().read("excla_01.png"), 4);
        }

        this.frameTexture = BmpTexture.load(GameApp.assets().read("frame.png"), 4);
        this.arrowTexture = BmpTexture.load(GameApp.assets().read("arrow_r00.png"), 4);
        this.buttonTexture = BmpTexture.load(GameApp.assets().read("button.png"), 4);
        this.frameTexture.setSmooth(true);
        this.arrowTexture.setSmooth(true);
        this.buttonTexture.setSmooth(true);
        // Registers the window textures in PagerView's static slots. Slot 2 gets the cursor
        // texture further down, which is shared with MessageWindow2 slot 3.
        PagerView.setTexture(0, this.frameTexture);
        PagerView.setTexture(1, this.arrowTexture);
        PagerView.setTexture(3, this.buttonTexture);

        this.iconImages[0] = BmpTexture.load(GameApp.assets().read("icon_arrow.png"), 4);
        this.iconImages[1] = BmpTexture.load(GameApp.assets().read("icon_status.png"), 4);
        this.iconImages[2] = BmpTexture.load(GameApp.assets().read("icon_e.png"), 4);
        this.iconImages[3] = BmpTexture.load(GameApp.assets().read("cursor_00.png"), 4);
        MessageWindow2.setTexture(1, this.iconImages[0]);
        MessageWindow2.setTexture(2, this.iconImages[1]);
        MessageWindow2.setTexture(0, this.iconImages[2]);
        MessageWindow2.setTexture(3, this.iconImages[3]);
        PagerView.setTexture(2, this.iconImages[3]);
        this.menu = new MainMenuScreen();
        this.inputs[0] = new InputController(0);
        // The context may not be set yet at this point. attachContext repeats setFieldView for all
        // 32 characters once it is.
        for (int i = 0; i < 32; i++) {
            this.characters[i] = new FieldCharacter();
            this.characters[i].setFieldView(this.context);
            this.characterLoaded[i] = false;
        }

        this.drawCount = 0;
        this.party = new MapData();
        this.map = new FieldMap();
        this.walker = new FieldWalker(0);
        this.encounter = new FadeEffect();
        this.playerStatus = new PlayerStatus();
        this.battle = new MessageWindow();
        this.battleScene = new BattleScene();
        this.itemMenu = new MenuPanel();
        this.itemScreen = new ItemMenuScreen();
        // Links go in both directions: the map learns its player and its input, and the walker
        // learns its map.
        this.map.setPlayer(this.walker, 0);
        this.map.setInput(this.encounter);
        this.walker.setMap(this.map);
        this.sceneReady = true;
        this.needsInit = true;
        // -1 marks the last tile as unknown, so the first real position always differs.
        this.lastTileX = -1;
        this.lastTileY = -1;
        // layout values handed to the frame sprite cache
        int[] frameSizes = new int[20];
        // Thirteen sizes are passed, though the array holds 20. Most come from the configuration;
        // index 12 is half the screen width, so a width of 320 gives 160.
        frameSizes[0] = (int) GameApp.config().windowWidth;
        frameSizes[1] = (int) GameApp.config().windowHeight;
        frameSizes[2] = (int) GameApp.config().lineHeight;
        frameSizes[3] = (int) GameApp.config().windowMargin;
        frameSizes[4] = 50;
        frameSizes[5] = (int) GameApp.config().buttonWidth;
        frameSizes[6] = 32;
        frameSizes[7] = 13;
        frameSizes[8] = (int) GameApp.config().buttonHeight;
        frameSizes[9] = 40;
        frameSizes[10] = 26;
        frameSizes[11] = 60;
        frameSizes[12] = (int) GameApp.config().screenWidth / 2;
        FrameSprite.buildCache(PagerView.getTexture(3), frameSizes, 13);
        // No dialog exists until openStatusMenu creates one.
        this.popupDialog = null;
    }

    /**
     * Passes the battle message scene to hitTestHandle with 1, the same call enterMap makes for
     * each touchable widget.
     */
    public void onBattleStart() {
        this.hitTestHandle(1, this.battle.scene);
    }

    /**
     * Restores the player from the save state and builds the field. It normalises the slot, may
     * override stage and position, loads textures, changes map, places the hero and loads the
     * NPCs. It then lays out the pad, pager, arrow button and map icon and starts the map's music.
     * It expects initScene and attachContext to have run, since it uses their objects and the
     * context's pad.
     */
    public void enterMap() {
        GameState state = GameApp.saveState();
        state.player = this.playerStatus;
        // A slot outside 0 to 4 is treated as slot 0.
        if (state.slot > 4 || state.slot < 0) {
            state.slot = 0;
        }

        // A dirty state is read back from its slot first. If the slot is above 4 after that, it is
        // forced to 3 and copied into the map data.
        if (state.dirty) {
            state.readSlot();
            if (state.slot > 4) {
                state.slot = 3;
                this.party.saveSlot = state.slot;
            }
        }

        // Override for slots below 3. With defeat flag 23 set, the hero starts on stage 3;
        // otherwise a dirty state sets flag 24 and uses stage 2. Both use position (176, 192) and
        // move speed 3, and any other case keeps the saved stage and position.
        if (this.party.enemyDefeated[23] && state.slot < 3) {
            state.stage = 3;
            state.posX = 176.0F;
            state.posY = 192.0F;
            state.moveSpeed = 3;
        }
        else if (state.dirty && state.slot < 3) {
            this.party.enemyDefeated[24] = true;
            state.stage = 2;
            state.posX = 176.0F;
            state.posY = 192.0F;
            state.moveSpeed = 3;
        }

        // Must come before the layout code below, which uses the command pad, pager and icon
        // textures that init creates.
        this.init();
        // The saved offset is captured before the map change and written into the status
        // afterwards.
        Vec2 offset = new Vec2();
        offset.set(GameApp.saveState().player.savedX, GameApp.saveState().player.savedY);
        this.map.nextMapId = state.stage;
        this.map.changeMap();
        this.map.placeAt(state.posX, state.posY, state.moveSpeed);
        this.map.sceneReady = true;
        // Draw flags are forced to 256 only while the hero's layer is built, then restored.
        int savedFlags = GameApp.layers().drawFlags;
        GameApp.layers().drawFlags = 256;
        if (GameApp.layers().layerCount != 0) {
            GameApp.hero().layer = GameApp.layers().buildLayer(GameApp.hero().posX, GameApp.hero().posY, state.moveSpeed, true);
        }

        GameApp.layers().drawFlags = savedFlags;
        // Seeds the walker's movement history from its current screen position, then initialises
        // the history.
        this.walker.pushHistory(0.0F, this.walker.screenX, 0.0F, this.walker.screenY, this.walker.lastFrame);
        this.walker.initHistory();
        GameApp.status().savedX = offset.x;
        GameApp.status().savedY = offset.y;
        this.walker.visible = true;
        this.walker.pauseTicks = 0;
        this.walker.cooldown = 0;
        // Uses the map id set by changeMap, so the NPC list belongs to the new map.
        for (int i = 0; i < this.party.maps[this.map.mapId].npcCount; i++) {
            this.characters[i].load(i, this.party.maps[this.map.mapId].npcs[i]);
            this.characterLoaded[i] = true;
        }

        // Dirty saves in slot 3 or 4 also restore entities and set flag 36.
        if (state.dirty && state.slot >= 3) {
            state.readEntities();
            this.party.enemyDefeated[36] = true;
        }

        if (state.loaded) {
            state.writeSlot();
        }

        this.itemMenu.reset();
        this.idleReady = false;
        this.idleFrames = 0;
        this.autoStepping = false;
        // Clearing loaded and dirty keeps the restore logic above from running again on the next
        // enterMap.
        state.loaded = false;
        state.dirty = false;
        this.itemMenu.update();
        Camera.reset(-300);
        this.map.init();
        this.walker.draw();
        // The pad's anchor and scale come from the saved pad position and size, which index
        // padPositions and padScales.
        this.hitTestHandle(1, this.commandMenu);
        this.commandMenu.setAnchor(GameApp.config().padPositions[this.party.padPosition]);
        this.commandMenu.setVisible(true);
        this.commandMenu.setLayer(1);
        this.commandMenu.setUniformScale(GameApp.config().padScales[this.party.padSize]);
        this.commandMenu.enable();
        // The pager is a 54 by 54 box, so (27, 27) puts the command sprite at its centre.
        this.hitTestHandle(1, this.statusWindow);
        this.statusWindow.startPulse(GameApp.config().pagerPositions[this.party.padPosition]);
        this.statusWindow.setSide(1);
        this.statusWindow.setSize(54.0F, 54.0F);
        this.commandSprite.setPosition(27.0F, 27.0F);
        this.commandSprite.setFrame(0);
        this.arrowIcon = BmpTexture.load(GameApp.assets().read("arrow_icon.png"), 4);
        this.messageWindow = new MessageWindow2();
        // Centres the 40-wide window under the pager. A pager 54 wide gives (54 - 40) / 2 = 7.
        float centerOffset = (this.statusWindow.getSize().x - 40.0F) / 2.0F;
        this.messageWindow.open(2, this.statusWindow.getPosition().x + centerOffset, 162.0F, 40.0F, 26.0F, "", 1);
        this.messageWindow.setTouchable(true);
        this.arrowSprite = new TiledSprite();
        this.arrowSprite.setTextureRegion(this.arrowIcon, 0.0F, 0.0F, this.arrowIcon.getWidth(), this.arrowIcon.getHeight());
        // Centres the arrow inside the button label. The icon's half sizes use integer division,
        // so an odd width rounds down.
        this.arrowSprite.setPosition(this.messageWindow.getLabel().getSize().x / 2.0F - this.arrowIcon.getWidth() / 2,
                this.messageWindow.getLabel().getSize().y / 2.0F - this.arrowIcon.getHeight() / 2);
        this.messageWindow.getLabel().addChild(this.arrowSprite);
        this.hitTestHandle(1, this.messageWindow);
        // Page 0 places the command pad; page 1 places the context's pad, the pager and the pager
        // button.
        this.changeMenuPage(0);
        this.changeMenuPage(1);
        this.mapIconWindow = new MessageWindow2();
        // A 54 by 54 window at x 250, pushed down by the configured vertical offset. It holds the
        // map icon, scaled to 0.4 and centred.
        this.mapIconWindow.open(2, 250.0F, 10.0F + GameApp.config().offsetY, 54.0F, 54.0F, "", 0);
        this.mapIconWindow.setTouchable(true);
        this.hitTestHandle(1, this.mapIconWindow);
        this.mapIconButton = new ImageButton(new TiledSprite(this.mapIconImage));
        this.mapIconButton.setPosition(this.mapIconWindow.getLabel().getSize().x / 2.0F, this.mapIconWindow.getLabel().getSize().y / 2.0F);
        this.mapIconButton.setScale(0.4F, 0.4F);
        this.mapIconButton.getSprite().centerAnchor();
        this.mapIconWindow.addNode(this.mapIconButton);
        this.playerStatus.onHook();
        // Starts the map's background music only if it is not already found playing, then empties
        // the touch queue.
        this.showDefaultMessage();
        this.resetMessageQueue();
    }

    /**
     * Per-frame update. It clears the draw queue and reads input, then walks and sorts queued
     * sprites unless the settings screen is showing. Afterwards it sets which widgets are enabled:
     * scripts disable the pad and pager, an expanded pad disables the pager, and the arrow and map
     * icon windows follow the pager.
     */
    public void updateFrame() {
        this.frameDelta = this.frameLimiter.elapsed();
        this.clearDrawQueue();
        this.handleInput();
        if (!this.settings.visible) {
            if (!this.context.paused) {
                this.updateWalk();
            }

            if (this.drawCount > 0) {
                this.sortDrawQueue();
            }

            this.encounter.init();
        }

        // While the pad reports a value and no hit flash runs, hitPos goes to the input
        // controller. On map 34, updateWalk does this instead, with extra tile checks.
        if (this.commandMenu.clearText() != 0 && this.hitFlash == 0 && this.map.mapId != 34) {
            this.inputs[0].onPointerInput((int) this.hitPos.x, (int) this.hitPos.y);
        }

        if (this.map.scriptRunning) {
            this.commandMenu.disable();
            this.statusWindow.disable();
        }

        // Reset every frame; handleInput sets it again while the screen is touched.
        this.touching = false;
        // Releasing the screen resets the command pad.
        if (!this.renderer.isTouching()) {
            this.commandMenu.reset();
        }

        if (this.commandMenu.isExpanded()) {
            this.statusWindow.disable();
        }

        this.messageWindow.setVisible(this.statusWindow.isEnabled());
        this.mapIconWindow.setVisible(this.statusWindow.isEnabled());
        // The map icon window stays disabled on every map except map 0.
        if (this.map.mapId != 0) {
            this.mapIconWindow.disable();
        }
    }

    /**
     * Loads the NPCs of the current map that are not yet loaded. Slots already loaded are left as
     * they are.
     */
    public void loadMonsterSprites() {
        for (int i = 0; i < this.party.maps[this.map.mapId].npcCount; i++) {
            if (!this.characterLoaded[i]) {
                this.characters[i].load(i, this.party.maps[this.map.mapId].npcs[i]);
                this.characterLoaded[i] = true;
            }
        }

        this.monstersLoaded = true;
    }

    /**
     * Frees the textures of all loaded characters but keeps the FieldCharacter objects, so
     * loadMonsterSprites can load them again.
     */
    public void unloadMonsterSprites() {
        for (int i = 0; i < 32; i++) {
            if (this.characterLoaded[i]) {
                if (this.characters[i].texture != null) {
                    Engine.release(this.characters[i].texture);
                    this.characters[i].texture = null;
                }

                this.characterLoaded[i] = false;
            }
        }

        this.monstersLoaded = false;
    }

    /**
     * Blanks every pooled entry, not just the live ones, and sets the count to zero.
     */
    public void clearDrawQueue() {
        for (int i = 0; i < 33; i++) {
            this.drawEntries[i].texture = null;
            this.drawEntries[i].x = 0.0F;
            this.drawEntries[i].y = 0.0F;
            this.drawEntries[i].srcX = 0.0F;
            this.drawEntries[i].srcY = 0.0F;
            this.drawEntries[i].srcWidth = 0.0F;
            this.drawEntries[i].srcHeight = 0.0F;
            this.drawEntries[i].layer = 0;
        }

        this.drawCount = 0;
    }

    /**
     * Writes into the next pooled entry and advances drawCount. Callers must add at most 33
     * entries between clears, the size of the pool.
     */
    public void addDrawEntry(Texture texture, float x, float y, float srcX, float srcY, float srcWidth, float srcHeight, int layer) {
        this.drawEntries[this.drawCount].texture = texture;
        this.drawEntries[this.drawCount].x = x;
        this.drawEntries[this.drawCount].y = y;
        this.drawEntries[this.drawCount].srcX = srcX;
        this.drawEntries[this.drawCount].srcY = srcY;
        this.drawEntries[this.drawCount].srcWidth = srcWidth;
        this.drawEntries[this.drawCount].srcHeight = srcHeight;
        this.drawEntries[this.drawCount].layer = layer;
        this.drawCount++;
    }

    // orders the queued sprites by their y position in steps of 10
    public void sortDrawQueue() {
        // Exchange sort on y divided by 10 and truncated. y 34 and 38 both give 3, so that pair is
        // not swapped, while y 41 gives 4 and ends up after y 38. Truncation is toward zero, so y
        // -5 and y 5 share band 0.
        for (int i = 0; i < this.drawCount - 1; i++) {
            for (int j = i + 1; j < this.drawCount; j++) {
                if ((int) (this.drawEntries[i].y / 10.0F) > (int) (this.drawEntries[j].y / 10.0F)) {
                    DrawEntry swap = this.drawEntries[i];
                    this.drawEntries[i] = this.drawEntries[j];
                    this.drawEntries[j] = swap;
                }
            }
        }
    }

    /**
     * Draws the queued entries in their sorted order at UV scale 1.25, then restores 1.0 so later
     * draws are unaffected.
     */
    public void drawQueue() {
        SpriteRenderer.setUvScale(1.25F, 1.25F);
        for (int i = 0; i < this.drawCount; i++) {
            SpriteRenderer.drawSprite(this.drawEntries[i].texture, this.drawEntries[i].x, this.drawEntries[i].y, this.drawEntries[i].srcX,
                    this.drawEntries[i].srcY, this.drawEntries[i].srcWidth, this.drawEntries[i].srcHeight);
        }

        SpriteRenderer.setUvScale(1.0F, 1.0F);
    }

    /**
     * Reads touch state, updates the command pad and dispatches widget presses. During free
     * roaming, a short tap asks updateWalk for a facing check through needMode; a tap outside that
     * case opens the status popup. Presses on the map icon, pager and arrow button open the menu
     * or move the pad.
     */
    public void handleInput() {
        boolean tapCandidate;
        if (this.renderer.isActive()) {
            // commandSelection still holds last frame's pad value here. A press held over 150 ms
            // while its low four bits are set is not treated as a tap, and it clears bit 0x10 of
            // both flag fields.
            if (Engine.currentTimeMillis() - this.renderer.pressTime(0) > 150L && (this.commandSelection & 0xf) != 0) {
                this.menuFlagsB &= ~0x10;
                this.menuFlagsA &= ~0x10;
                tapCandidate = false;
            }
            else {
                tapCandidate = true;
            }

            this.pointerActive = true;
        }
        else {
            this.pointerActive = false;
            tapCandidate = false;
        }

        // A fresh press records the position. When no message, battle, menu or item screen is
        // open, it also hides the battle message scene and resets its lines.
        if (this.renderer.justPressed(0)) {
            this.touchPos = this.renderer.position(0);
            this.touchDown = true;
            this.touching = true;
            if (!this.battle.isActive && !this.battleScene.inBattle && !this.menu.active && !this.itemMenu.active && !this.itemScreen.active) {
                this.battle.scene.disable();
                this.battle.resetLines();
            }

            GameApp.layers().touchTick = GameApp.config().frameTick;
        }
        else if (this.renderer.isTouching()) {
            this.touching = true;
            this.touchDown = false;
        }
        else {
            this.touching = false;
            this.touchDown = false;
        }

        // Any pad value or pending event disables the pager for this frame.
        if (this.commandMenu.clearText() != 0 || this.map.eventPending) {
            this.statusWindow.disable();
        }

        // The pad is updated before its value is read, so commandSelection reflects this frame.
        this.commandMenu.update();
        this.commandSelection = this.commandMenu.clearText();
        if (!this.settings.visible) {
            if (this.mapIconWindow.getLabel().isPointerOver()) {
                GameApp.sound().playSe(32, 5);
            }

            // Dragging the map icon opens the menu directly in phase 4, with its step data
            // cleared.
            if (this.mapIconWindow.getLabel().isDragged()) {
                this.menu.active = true;
                this.menu.phase = 4;
                this.menu.stepData[0] = 0;
                this.menu.refreshed = false;
            }

            // Without an open menu or script, the pager works as a button that opens the menu.
            // Otherwise menuCursor becomes 2 on a fresh press, 3 on a release and -1 in between,
            // or 0 when the menu panel is dragged or the screen tapped.
            if (!this.menu.active && !this.map.scriptRunning) {
                if (this.statusWindow.isPointerOver()) {
                    this.context.sound.playSe(32, 5);
                }

                if (this.statusWindow.isDragged()) {
                    this.menu.init();
                    this.menu.active = true;
                }
            }
            else if (!this.menu.menuPanel.isDragged() && !this.renderer.isTapped()) {
                if (!this.menu.menuPanel.isDragged() && !this.renderer.isTapped()) {
                    if (this.renderer.justPressed(0)) {
                        this.menu.menuCursor = 2;
                    }
                    else if (this.renderer.justReleased(0)) {
                        this.menu.menuCursor = 3;
                    }
                    else {
                        this.menu.menuCursor = -1;
                    }
                }
                else {
                    this.menu.menuCursor = 0;
                }
            }
            else {
                this.menu.menuCursor = 0;
            }

            if (this.cooldown > 0) {
                this.cooldown--;
            }

            // Applies only while nothing blocks free roaming. A tap that is not a pad drag, or pad
            // value 16, sets needMode unless the touch is in the top 20 pixels; otherwise a tap
            // opens the status popup.
            if (!this.map.pushable && !this.map.eventPending && !this.battle.isActive && !this.itemMenu.active && !this.map.moving
                    && !this.menu.active && !this.itemScreen.active && !this.battleScene.inBattle && !this.encounter.active) {
                if (!this.commandMenu.isDragging() && tapCandidate || this.commandMenu.clearText() == 16) {
                    if (this.touchPos.y >= 20.0F) {
                        this.needMode = true;
                    }
                }
                else if (this.renderer.isTapped()) {
                    this.openStatusMenu();
                }
            }

            if (this.messageWindow.isEnabled() && this.messageWindow.getLabel().isPointerOver()) {
                this.context.sound.playSe(32, 5);
            }

            if (this.messageWindow.isEnabled() && this.messageWindow.getLabel().isDragged()) {
                // Cycles the pad position 0, 1, 2, 3 and back to 0, then re-lays out page 1.
                // Clearing needMode stops the same press from also probing a tile.
                this.party.padPosition++;
                if (this.party.padPosition >= 4) {
                    this.party.padPosition = 0;
                }

                this.changeMenuPage(1);
                this.needMode = false;
            }
        }
    }

    /**
     * Releases any previous dialog first, so at most one exists. It then shows a new one filled
     * from text entries 125, 54 and 55 and entry (2, 0, 3).
     */
    public void openStatusMenu() {
        this.releaseObject(this.popupDialog);
        this.popupDialog = null;
        this.popupDialog = new PopupDialog();
        this.popupDialog.setup(GameApp.texts().get(125), GameApp.texts().getEntry(2, 0, 3), GameApp.texts().get(54), GameApp.texts().get(55));
        this.popupDialog.show();
    }

    /**
     * Runs one frame of field logic in this order: idle tracking, menu or item screen updates, the
     * facing check, NPC and walker updates, map 34 tile checks, the encounter and pad block,
     * battle updates and message ticks. It finishes with the per-step checks when the walker has
     * just completed a step.
     */
    public void updateWalk() {
        // Wraps at 16 bits: 65535 plus one becomes 0.
        this.frameCounter = this.frameCounter + 1 & 0xffff;
        // Snapshot compared at the end of the frame. A changed pauseTicks together with
        // map.arrived means a step finished.
        int previousSteps = this.walker.pauseTicks;
        // Any blocking state resets the idle count. If the count had already reached 40, an update
        // is forced for this frame.
        if (!this.map.pushable && !this.map.eventPending && !this.battle.isActive && !this.itemScreen.active && !this.battleScene.inBattle) {
            if (this.idleFrames < 1000) {
                this.idleFrames++;
            }

            if (this.idleFrames == 40) {
                this.idleReady = true;
            }
        }
        else {
            if (this.idleReady) {
                this.updateRequested = true;
            }

            this.idleFrames = 0;
            this.idleReady = false;
        }

        if (this.menu.active) {
            this.menu.update();
            // When the menu has just closed on map 1 or 2, no event is pending and the player
            // status asks for a refresh, the update block below is forced.
            if (!this.menu.active && this.playerStatus.needsRefresh && !this.map.eventPending
                    && (this.map.mapId == 1 || this.map.mapId == 2)) {
                this.updateRequested = true;
            }
        }
        else if (this.itemScreen.active) {
            this.itemScreen.init();
            this.itemScreen.applyFlags();
        }
        else if (!this.map.initialized && !this.map.scriptRunning && this.blinkTimer == 0 && this.hitFlash == 0 && !this.battle.isActive
                && !this.itemMenu.active && !this.inputLocked && !this.menu.active && !this.itemScreen.active
                && !this.battleScene.inBattle && this.needMode) {
            // Consuming the request makes the facing check run once per tap. The branch needs
            // needMode set and no script, flash, message, menu, item screen, battle or input lock.
            this.needMode = false;
            // The target is the walker's position in 20-pixel units, pushed half a tile along its
            // facing. Facing 0 adds 10 to y, 1 adds 10 to x, 2 subtracts 10 from x, and any other
            // facing subtracts 10 from y. For example, world (3, 5) facing 1 gives (70, 100).
            int targetX = (int) (this.walker.worldX * 20.0F);
            int targetY = (int) (this.walker.worldY * 20.0F);
            if (this.walker.facing == 0) {
                targetY = (int) (targetY + 10.0F);
            }
            else if (this.walker.facing == 1) {
                targetX = (int) (targetX + 10.0F);
            }
            else if (this.walker.facing == 2) {
                targetX = (int) (targetX - 10.0F);
            }
            else {
                targetY = (int) (targetY - 10.0F);
            }

            boolean handled;
            // Outside touch mode, the faced point is probed first with range 1. In touch mode that
            // probe is skipped, and handleTap sends the own-tile probe to handleTouchAction.
            if (!GameApp.config().touchMode) {
                handled = this.handleTap(targetX, targetY, 1, 0);
            }
            else {
                handled = false;
            }

            // When neither probe finds anything and a tile trigger is pending, script text 0 is
            // shown and the trigger is cleared.
            if ((!handled ? !this.handleTap((int) (this.walker.worldX * 20.0F - 0.0F), (int) (this.walker.worldY * 20.0F), 0, 0) : !handled)
                    && this.tileTriggered) {
                this.battle.showScriptText(0, 0, 0, false);
                this.tileTriggered = false;
            }

            this.updateRequested = true;
        }

        if (!this.map.eventPending) {}
        // The map updates every frame except while the menu or a battle is active.
        if (!this.menu.active && !this.battleScene.inBattle) {
            this.map.init();
        }

        // Loaded NPCs that are not yet ready get init while nothing blocks, and clearText
        // otherwise. The walker likewise gets clearText or draw.
        if (!this.map.pushable && !this.map.eventPending && !this.battle.isActive && !this.battleScene.inBattle
                && !this.menu.active && !this.itemScreen.active) {
            for (int i = 0; i < this.party.maps[this.map.mapId].npcCount; i++) {
                if (!this.characters[i].ready && this.characterLoaded[i]) {
                    this.characters[i].init();
                }
            }

            this.walker.clearText();
        }
        else {
            for (int i = 0; i < this.party.maps[this.map.mapId].npcCount; i++) {
                if (!this.characters[i].ready && this.characterLoaded[i]) {
                    this.characters[i].clearText();
                }
            }

            this.walker.draw();
        }

        // Map 34 handles pad input here instead of in updateFrame. With no message showing,
        // pushing into the listed tile positions while facing the matching way starts script 34
        // automatically, stops movement and places the walker at its current tile.
        if (this.map.mapId == 34 && this.commandMenu.clearText() != 0 && this.hitFlash == 0 && !this.map.eventPending) {
            this.inputs[0].onPointerInput((int) this.hitPos.x, (int) this.hitPos.y);
            if (!this.battle.isActive) {
                int tileX = this.walker.tileX;
                int tileY = this.walker.tileY;
                if (tileX == 176 && tileY == 144 && this.commandMenu.clearText() == 1 && this.walker.facing == 2
                        || tileX == 224 && tileY == 144 && this.commandMenu.clearText() == 4 && this.walker.facing == 1
                        || tileX == 176 && tileY == 128 && this.commandMenu.clearText() == 1 && this.walker.facing == 2
                        || tileX == 224 && tileY == 128 && this.commandMenu.clearText() == 4 && this.walker.facing == 1
                        || tileY == 128 && this.commandMenu.clearText() == 2 && this.walker.facing == 3) {
                    this.battle.autoOn = true;
                    this.battle.pendingIndex = 0;
                    this.battle.showAltScriptText(34, 0, 0, false);
                    this.map.moving = false;
                    this.map.placeAt((float) tileX, (float) tileY, this.map.direction);
                }
            }
        }

        // Each flash counts down one frame at a time and keeps the update block below running
        // until it reaches zero.
        if (this.blinkTimer > 0) {
            this.blinkTimer--;
            this.updateRequested = true;
        }

        if (this.hitFlash > 0) {
            this.hitFlash--;
            this.updateRequested = true;
        }

        // Runs when nothing modal is active, or when a forced update was requested this frame. The
        // request is consumed either way.
        if (!this.battle.isActive && !this.battleScene.inBattle && !this.menu.active && !this.itemScreen.active || this.updateRequested) {
            this.updateRequested = false;
            if (this.sceneReady) {
                this.updateEncounterCheck();
            }

            // The pad is re-enabled, and the pager too when the pad is not expanded, only when the
            // pad is idle, the battle timer is running and nothing else is open, moving or
            // pending.
            if (this.commandMenu.clearText() == 0 && !this.map.moving && !this.map.eventPending && !this.battle.isActive
                    && !this.battleScene.inBattle && this.battleScene.timerRunning && !this.menu.active
                    && !this.itemScreen.active && !this.context.itemMenu.active && !this.itemMenu.active) {
                this.commandMenu.enable();
                if (!this.commandMenu.isExpanded()) {
                    this.statusWindow.enable();
                }
            }
        }

        if (this.idleReady) {}
        // Outside battle with its timer stopped, the battle scene is asked to resume and the touch
        // queue is reset for a full rebuild.
        if (this.battleScene.inBattle && !this.menu.active) {
            this.battleScene.updateState();
        }
        else if (!this.battleScene.inBattle && !this.battleScene.timerRunning) {
            this.battleScene.resumeIfReady();
            this.messageStage = 1;
            this.messagePass = 0;
            this.resetMessageQueue();
        }

        this.updateCommandHover();
        this.checkHiddenEvent();
        this.itemMenu.update();
        // Flag 36 on the context's map info is cleared whenever the context's item menu is
        // inactive. After attachContext, that map info is this scene's map data.
        if (!this.context.itemMenu.active) {
            this.context.mapInfo.enemyDefeated[36] = false;
        }

        // Outside battle, 4 is added and the loop below spends it, so battle.tick runs four times
        // per frame and the accumulator returns to 0. In battle it is set to 1 for exactly one
        // tick. Only the first tick of a frame passes firstTick as true.
        if (!this.battleScene.inBattle) {
            this.tickAccumulator += 4.0F;
        }
        else {
            this.tickAccumulator = 1.0F;
        }

        int ticks = 0;
        while (this.tickAccumulator >= 1.0F) {
            boolean firstTick = ticks <= 0;
            this.battle.tick(this.menu.active | this.itemScreen.active, firstTick);
            this.battle.clearText();
            this.tickAccumulator -= 1.0F;
            ticks++;
            this.pointerActive = false;
        }

        // Per-step sequence, run once when a step has finished: map event check, step counter,
        // floor damage and trigger tiles. A random encounter roll follows only if nothing has been
        // started or opened by then.
        if (previousSteps != this.walker.pauseTicks && this.map.arrived) {
            this.updateCursorPos();
            this.onTickEnd();
            this.updateStepCounter();
            this.checkFieldEvent();
            this.checkTriggerTile();
            if (!this.map.eventPending && !this.battle.isActive && !this.itemMenu.active && !this.menu.active
                    && !this.itemScreen.active && !this.battleScene.inBattle) {
                int monster = this.rollEncounterTile(this.walker);
                if (monster >= 0) {
                    // Resetting pauseTicks restarts the step count that rollEncounterTile uses to
                    // scale the encounter rate.
                    this.battleScene.startBattle(monster);
                    this.walker.pauseTicks = 0;
                }
                else {
                    // When no encounter starts, the defence and speed bonuses count down by
                    // stepCost per step on map 0 only. Their message shows only when they land
                    // exactly on 0. The attack bonus counts down on every map unless it holds
                    // 1024.
                    if (this.playerStatus.bonusDefense > 0 && this.map.mapId == 0) {
                        this.playerStatus.bonusDefense -= GameApp.config().stepCost;
                        if (this.playerStatus.bonusDefense == 0) {
                            this.battle.showRawText(this.party.getMonsterName(44));
                        }
                    }

                    if (this.playerStatus.bonusSpeed > 0 && this.map.mapId == 0) {
                        this.playerStatus.bonusSpeed -= GameApp.config().stepCost;
                        if (this.playerStatus.bonusSpeed == 0) {
                            this.battle.showRawText(this.party.getMonsterName(19));
                        }
                    }

                    if (this.playerStatus.bonusAttack > 0 && this.playerStatus.bonusAttack != 1024) {
                        this.playerStatus.bonusAttack -= GameApp.config().stepCost;
                    }
                }
            }
        }
    }

    /**
     * Runs the map's event while a script is running; otherwise it has no effect.
     */
    public void updateEncounterCheck() {
        if (this.map.scriptRunning) {
            this.map.runEvent();
        }
        else if (this.map.initialized) {}
    }

    /**
     * Draws the glow overlay and black borders on maps whose sprite flags have bit 0 set, unless
     * fullBright is on. The bonusAttack value picks the size: 1024 gives level 1, and any other
     * value is divided by 256 and capped at 2. So 100 gives 0, 300 gives 1 and 700 gives 2.
     */
    public void drawMapEffect() {
        int[] shadeSizes = {0, 95, 59, 35};
        if (this.map.currentMapId >= 0 && !GameApp.config().fullBright && (MapData.sprites[this.map.currentMapId].flags & 1) != 0) {
            SpriteRenderer.setUvScale(1.3333F, 1.3333F);
            SpriteRenderer.setOffsetX(5);
            int glowLevel;
            if (this.playerStatus.bonusAttack == 1024) {
                glowLevel = 1;
            }
            else {
                glowLevel = this.playerStatus.bonusAttack / 256;
            }

            if (glowLevel > 2) {
                glowLevel = 2;
            }

            if (glowLevel == 0) {
                SpriteRenderer.drawSpriteAt(this.lemiraImages[0], 110.6639F, 135.9971F + GameApp.config().offsetY);
            }
            else if (glowLevel == 1) {
                SpriteRenderer.drawSpriteAt(this.lemiraImages[1], 78.6647F, 98.6647F + GameApp.config().offsetY);
                SpriteRenderer.drawSpriteAt(this.lemiraImages[2], 78.6647F, 129.3306F + GameApp.config().offsetY);
                SpriteRenderer.drawSpriteAt(this.lemiraImages[3], 210.66139F, 129.3306F + GameApp.config().offsetY);
                SpriteRenderer.drawSpriteAt(this.lemiraImages[4], 78.6647F, 230.66139F + GameApp.config().offsetY);
            }
            else {
                SpriteRenderer.drawSpriteAt(this.lemiraImages[5], 46.6655F, 66.6655F + GameApp.config().offsetY);
                SpriteRenderer.drawSpriteAt(this.lemiraImages[6], 46.6655F, 109.3311F + GameApp.config().offsetY);
                SpriteRenderer.drawSpriteAt(this.lemiraImages[7], 230.6609F, 109.3311F + GameApp.config().offsetY);
                SpriteRenderer.drawSpriteAt(this.lemiraImages[8], 46.6655F, 250.6609F + GameApp.config().offsetY);
            }

            // Levels 0, 1 and 2 index shades 95, 59 and 35. The shade is the thickness of the
            // black border, so a higher level leaves a larger visible square. Index 0 holds 0,
            // which draws no border.
            glowLevel++;
            int shade = shadeSizes[glowLevel];
            if (shade != 0) {
                // Shades 59 and 35 draw top, bottom, left and right bands plus a fill below. For
                // example, shade 59 gives a top band 79 plus three quarters of offsetY tall and a
                // left band 59 wide. Shade 95 uses its own offsets of 5, 10 and 20 pixels.
                if (shade != 95) {
                    SpriteRenderer.drawRectMasked(0.0F, 0.0F, 240.0F, shade + 20 + GameApp.config().offsetY * 0.75F, RgbaColor.pack(0, 0, 0));
                    SpriteRenderer.drawRectMasked(0.0F, (240 - shade) * 1.3333F + 20.0F + GameApp.config().offsetY, 240.0F, shade, RgbaColor.pack(0, 0, 0));
                    SpriteRenderer.drawRectMasked(0.0F, shade * 1.3333F + 20.0F + GameApp.config().offsetY, shade, 240 - shade * 2, RgbaColor.pack(0, 0, 0));
                    SpriteRenderer.drawRectMasked((240 - shade) * 1.3333F, shade * 1.3333F + 20.0F + GameApp.config().offsetY, 240.0F, 240 - shade * 2,
                            RgbaColor.pack(0, 0, 0));
                    SpriteRenderer.drawRectMasked(0.0F, shade + (240 - shade) * 1.3333F + 20.0F + GameApp.config().offsetY, 240.0F, 320.0F,
                            RgbaColor.pack(0, 0, 0));
                }
                else {
                    SpriteRenderer.drawRectMasked(0.0F, 0.0F, 240.0F, shade + 20 + GameApp.config().offsetY * 0.75F - 10.0F, RgbaColor.pack(0, 0, 0));
                    SpriteRenderer.drawRectMasked(0.0F, (240 - shade + 5) * 1.3333F + 20.0F + GameApp.config().offsetY, 240.0F, shade,
                            RgbaColor.pack(0, 0, 0));
                    SpriteRenderer.drawRectMasked(0.0F, shade * 1.3333F + 20.0F + GameApp.config().offsetY - 20.0F, shade - 5, (240 - shade) * 2 + 20,
                            RgbaColor.pack(0, 0, 0));
                    SpriteRenderer.drawRectMasked((240 - shade + 5) * 1.3333F, shade * 1.3333F + 20.0F + GameApp.config().offsetY - 20.0F, 240.0F,
                            240 - shade * 2 + 20, RgbaColor.pack(0, 0, 0));
                    SpriteRenderer.drawRectMasked(0.0F, shade + (240 - shade) * 1.3333F + 20.0F + GameApp.config().offsetY, 240.0F, 320.0F,
                            RgbaColor.pack(0, 0, 0));
                }
            }

            // Restores the offset and UV scale changed at the start of the effect.
            SpriteRenderer.setOffsetX(1);
            SpriteRenderer.setUvScale(1.0F, 1.0F);
        }
    }

    /**
     * Draws each chest of the current map through drawItem. A negative current map id draws
     * nothing.
     */
    public void drawObjects() {
        if (this.map.currentMapId >= 0) {
            for (int i = 0; i < this.party.maps[this.map.currentMapId].chestCount; i++) {
                this.party.drawItem(this.party.maps[this.map.currentMapId].chests[i]);
            }
        }
    }

    /**
     * Draws each door of the current map through drawEnemy. A negative current map id draws
     * nothing.
     */
    public void drawEvents() {
        if (this.map.currentMapId >= 0) {
            for (int i = 0; i < this.party.maps[this.map.currentMapId].doorCount; i++) {
                this.party.drawEnemy(this.party.maps[this.map.currentMapId].doors[i]);
            }
        }
    }

    /**
     * Draws a star over each visible event when isSpriteVisible allows it. Only water frames 0 to
     * 2 draw, with frame 2 shown as 0, and 8 is added to pick the source column, so frame 1 reads
     * x 180 of the star texture. Positions are map units times 1.25 plus scroll, so an event at x
     * 32 lands 40 pixels right of scrollX.
     */
    public void drawSprites() {
        if (this.map.currentMapId >= 0) {
            for (int i = 0; i < this.party.maps[this.map.currentMapId].eventCount; i++) {
                if (this.party.maps[this.map.currentMapId].events[i].visible && this.isSpriteVisible()) {
                    int frame = this.map.waterFrame;
                    if (frame == 0 || frame == 1 || frame == 2) {
                        if (frame == 2) {
                            frame = 0;
                        }

                        BmpTexture texture = this.map.starTexture;
                        float x = this.map.scrollX + this.party.maps[this.map.currentMapId].events[i].x * 1.25F;
                        float y = this.map.scrollY + this.party.maps[this.map.currentMapId].events[i].y * 1.25F;
                        frame += 8;
                        SpriteRenderer.drawSprite(texture, x, y, frame * 20, 0.0F, 20.0F, 20.0F);
                    }
                }
            }
        }
    }

    /**
     * Decides star visibility by map alone, ignoring which event is drawn. Maps 8 and 12 show
     * stars while the chest flag named by a fixed event's param is unset, and map 26 while defeat
     * flag 28 is unset. Map 0 and all other maps never show them.
     */
    public boolean isSpriteVisible() {
        boolean visible = true;
        int mapId = this.map.mapId;
        switch (mapId) {
            case 0:
                return false;
            case 8:
                if (!this.context.mapData.chestOpened[this.party.maps[mapId].events[8].param]) {
                    return visible;
                }
                break;
            case 12:
                if (!this.context.mapData.chestOpened[this.party.maps[mapId].events[0].param]) {
                    return visible;
                }
                break;
            case 26:
                if (!this.party.enemyDefeated[28]) {
                    return visible;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Heals 1 HP at intervals set by the card with flag 1. Card 13 heals every 4 steps, card 14
     * every step, and any other card holds the counter at 0. With card 13 the counter goes 1, 2,
     * 3, then heals at 4 and resets.
     */
    public void updateStepCounter() {
        int card = this.playerStatus.findCardWithFlag(1);
        int interval;
        if (card == 13) {
            interval = 4;
        }
        else {
            interval = 0;
        }

        if (card == 14) {
            interval = 1;
        }

        this.idleTimer++;
        if (interval == 0) {
            this.idleTimer = 0;
        }
        else if (interval != 0 && this.idleTimer >= interval) {
            this.idleTimer = 0;
            this.playerStatus.addHp(1);
        }
    }

    /**
     * Applies floor damage after a step. It is skipped while an event is pending, while defeat
     * flag 1 is set, or while a card with flag 14 is held. Damage starts at 7, or 14 in hard mode.
     */
    public void checkFieldEvent() {
        int damage;
        if (GameApp.config().hardMode) {
            damage = 14;
        }
        else {
            damage = 7;
        }

        if (!this.map.eventPending && !this.party.enemyDefeated[1] && !this.playerStatus.hasCardWithFlag(14)) {
            int hazardAttr;
            if (this.map.mapId == 0) {
                hazardAttr = 5;
            }
            else {
                hazardAttr = 12;
            }

            int floorDamage;
            // The hazard attribute, 5 on map 0 and 12 elsewhere, is sampled at the walker's
            // position and half a tile further on. On a hazard floor the damage alternates step by
            // step unless alwaysDamage is set, and leaving the floor resets the alternation.
            if (hazardAttr == this.map.tileAttrAt((int) this.walker.worldX, (int) this.walker.worldY)
                    || hazardAttr == this.map.tileAttrAt((int) (this.walker.worldX + 0.5F), (int) (this.walker.worldY + 0.5F))) {
                if (GameApp.config().alwaysDamage) {
                    floorDamage = 1;
                }
                else {
                    this.stationaryCount++;
                    if (this.stationaryCount == 1) {
                        floorDamage = 1;
                    }
                    else if (this.stationaryCount >= 2) {
                        this.stationaryCount = 0;
                        floorDamage = 0;
                    }
                    else {
                        floorDamage = 0;
                    }
                }
            }
            else {
                this.stationaryCount = 0;
                floorDamage = 0;
            }

            // Floor types 23, 24 and 27 name a barrier tile id. Other types use -1, which no tile
            // matches.
            int barrierTile;
            if (MapData.sprites[this.map.mapId].floorType == 23) {
                barrierTile = 40;
            }
            else if (MapData.sprites[this.map.mapId].floorType == 24) {
                barrierTile = 44;
            }
            else if (MapData.sprites[this.map.mapId].floorType == 27) {
                barrierTile = 73;
            }
            else {
                barrierTile = -1;
            }

            // Tile ids are checked at two points in 16-pixel tiles; tile position (40, 56) gives
            // (2, 4) and (3, 4). Standing on the barrier keeps the full 7 or 14, even off the
            // hazard floor. Elsewhere the hazard result of 0 or 1 is used.
            if (barrierTile != this.map.tileIdAt(this.walker.tileX / 16, (this.walker.tileY + 8) / 16)
                    && barrierTile != this.map.tileIdAt((this.walker.tileX + 8) / 16, (this.walker.tileY + 8) / 16)) {
                damage = floorDamage;
            }

            // Damage that brings HP to 0 hides the walker and starts event 1 from the event table.
            // Otherwise a 4-frame red flash and sound 30 play.
            if (damage > 0) {
                this.playerStatus.subtractHp(damage);
                if (this.playerStatus.hp == 0) {
                    this.walker.visible = false;
                    this.itemMenu.startEvent(this.party.eventTable, 1, 0);
                }
                else {
                    this.hitFlash = 4;
                    this.context.sound.playSe(30, 5);
                }
            }
        }
    }

    /**
     * Fixed trigger spots checked after each step, in 16-pixel units. For example, world x 76.5
     * gives 1224, inside the 1216 to 1232 range on map 0. Each spot depends on defeat flags and
     * starts either a battle or an event script.
     */
    public void checkTriggerTile() {
        int x = (int) (this.walker.worldX * 16.0F);
        int y = (int) (this.walker.worldY * 16.0F);
        if (!this.map.pushable && !this.map.eventPending && !this.battle.isActive && !this.menu.active
                && !this.itemScreen.active && !this.battleScene.inBattle) {
            if (this.map.mapId == 0) {
                if (!this.party.enemyDefeated[1] && !this.party.enemyDefeated[14] && x >= 1216 && x <= 1232 && y == 1680) {
                    this.battleScene.startBattle(24);
                    this.walker.pauseTicks = 0;
                }
            }
            else if (this.map.mapId == 12) {
                if (!this.party.enemyDefeated[1] && !this.party.enemyDefeated[6] && x == 368 && y == 288) {
                    this.battleScene.startBattle(33);
                    this.walker.pauseTicks = 0;
                }
            }
            else if (this.map.mapId == 4) {
                if (this.party.enemyDefeated[3] && !this.party.enemyDefeated[25] && x == 192 && y == 240) {
                    this.itemMenu.startEventAt(this.party.eventScripts, 4, 1, 0);
                }
            }
            else if (this.map.mapId == 3 && !this.party.enemyDefeated[34] && x == 208 && y == 304) {
                this.itemMenu.startEventAt(this.party.eventScripts, 3, 0, 2);
            }
        }
    }

    /**
     * Runs every frame. On map 4, with defeat flag 3 unset and card 29 held, it starts event
     * script (1, 2) for the current map whenever nothing blocks.
     */
    public void checkHiddenEvent() {
        if (!this.map.pushable && !this.map.eventPending && !this.battle.isActive && !this.itemMenu.active && !this.map.moving
                && !this.menu.active && !this.itemScreen.active && !this.battleScene.inBattle && this.map.mapId == 4
                && !this.party.enemyDefeated[3] && this.playerStatus.hasCard(29)) {
            this.itemMenu.startEventAt(this.party.eventScripts, this.map.currentMapId, 1, 2);
        }
    }

    /**
     * Asks the map for an event at the walker's tile once the walker has arrived.
     */
    public void updateCursorPos() {
        if (this.map.arrived) {
            this.map.checkEvent((float) this.walker.tileX, (float) this.walker.tileY, 1);
        }
    }

    public void onTickEnd() {}

    /**
     * Acts on whatever is at (x, y). In touch mode it defers to handleTouchAction with acting
     * enabled. Otherwise, for mode 0, it tries NPCs, then chests, then doors, then events, acts on
     * the first hit and returns true. Any other mode returns false.
     */
    public boolean handleTap(int x, int y, int range, int mode) {
        int found = 0;
        if (GameApp.config().touchMode) {
            found = this.handleTouchAction(x, y, range, false) ? 1 : 0;
        }
        else {
            if (mode == 0) {
                for (int i = 0; i < this.party.maps[this.map.mapId].npcCount; i++) {
                    if (this.characterLoaded[i] && this.characters[i].hitTest(x, y)) {
                        SpriteSpec npc = this.party.maps[this.map.mapId].npcs[i];
                        // On map 34, an NPC whose event id has low 16 bits equal to 1 also starts
                        // music 25 before its event runs.
                        if (this.map.mapId == 34 && (npc.eventId & 0xffff) == 1) {
                            this.context.sound.playBgm(25, false, false);
                        }

                        this.party.useEvent(npc, this.walker, this.characters[i]);
                        return true;
                    }
                }

                for (int i = 0; i < this.party.maps[this.map.mapId].chestCount; i++) {
                    if (this.party.isItemNear(this.party.maps[this.map.mapId].chests[i], x, y)) {
                        this.party.collectItem(this.party.maps[this.map.mapId].chests[i]);
                        return true;
                    }
                }

                for (int i = 0; i < this.party.maps[this.map.mapId].doorCount; i++) {
                    if (this.party.isEnemyNear(this.party.maps[this.map.mapId].doors[i], x, y)) {
                        // A door needs item 22 in one of the first ten slots, and the first such
                        // slot is consumed. Without one, text 53 with a fixed control suffix is
                        // shown, and the tap still counts as handled.
                        for (; found < 10; found++) {
                            if (this.playerStatus.slots[found] == 22) {
                                this.party.encounterEnemy(this.party.maps[this.map.mapId].doors[i]);
                                this.playerStatus.removeSlot(found, true);
                                return true;
                            }
                        }

                        this.battle.showRawText(GameApp.texts().get(53) + "<1A<0C<0B");
                        return true;
                    }
                }
            }

            if (mode == 0) {
                for (int i = 0; i < this.party.maps[this.map.mapId].eventCount; i++) {
                    if (this.party.hitTestMove(this.party.maps[this.map.mapId].events[i], this.walker.facing, x, y, range)) {
                        // Events with flag 0x40 move the probe param times 1.25 pixels further
                        // along the facing, to reach an NPC standing beyond them. For example,
                        // param 16, facing 1 and x 70 probe x 90. If no NPC is there, the search
                        // moves on to the next event.
                        if ((this.party.maps[this.map.mapId].events[i].flags & 0x40) != 0) {
                            int distance = this.party.maps[this.map.mapId].events[i].param;
                            int probeY;
                            if (this.walker.facing == 3) {
                                probeY = (int) (y - distance * 1.25F);
                            }
                            else {
                                probeY = y;
                            }

                            if (this.walker.facing == 0) {
                                probeY = (int) (probeY + distance * 1.25F);
                            }

                            int probeX;
                            if (this.walker.facing == 2) {
                                probeX = (int) (x - distance * 1.25F);
                            }
                            else {
                                probeX = x;
                            }

                            if (this.walker.facing == 1) {
                                probeX = (int) (probeX + distance * 1.25F);
                            }

                            for (int j = 0; j < this.party.maps[this.map.mapId].npcCount; j++) {
                                if (this.characters[j].hitTest(probeX, probeY)) {
                                    this.party.useEvent(this.party.maps[this.map.mapId].npcs[j], this.walker, this.characters[j]);
                                    return true;
                                }
                            }
                            continue;
                        }

                        this.party.triggerEvent(this.party.maps[this.map.mapId].events[i]);
                        return true;
                    }
                }
            }
        }

        return found != 0;
    }

    /**
     * Same search as handleTap, but it only reports whether something is in reach.
     */
    public boolean isTapTarget(int x, int y, int range, int mode) {
        int found = 0;
        // In touch mode the preview still rebuilds the touch queue and moves the cursor marker
        // through handleTouchAction.
        if (GameApp.config().touchMode) {
            found = this.handleTouchAction(x, y, range, true) ? 1 : 0;
        }
        else {
            if (mode == 0) {
                for (int i = 0; i < this.party.maps[this.map.mapId].npcCount; i++) {
                    if (this.characterLoaded[i] && this.characters[i].hitTest(x, y)) {
                        return true;
                    }
                }

                for (int i = 0; i < this.party.maps[this.map.mapId].chestCount; i++) {
                    if (this.party.isItemNear(this.party.maps[this.map.mapId].chests[i], x, y)) {
                        return true;
                    }
                }

                for (int i = 0; i < this.party.maps[this.map.mapId].doorCount; i++) {
                    if (this.party.isEnemyNear(this.party.maps[this.map.mapId].doors[i], x, y)) {
                        // A door counts as in reach whether or not item 22 is held; the slot scan
                        // does not change the result.
                        for (; found < 10; found++) {
                            if (this.playerStatus.slots[found] == 22) {
                                return true;
                            }
                        }
                        return true;
                    }
                }
            }

            if (mode == 0) {
                for (int i = 0; i < this.party.maps[this.map.mapId].eventCount; i++) {
                    if (this.party.hitTestMove(this.party.maps[this.map.mapId].events[i], this.walker.facing, x, y, range)) {
                        if ((this.party.maps[this.map.mapId].events[i].flags & 0x40) != 0) {
                            int distance = this.party.maps[this.map.mapId].events[i].param;
                            int probeY;
                            if (this.walker.facing == 3) {
                                probeY = (int) (y - distance * 1.25F);
                            }
                            else {
                                probeY = y;
                            }

                            if (this.walker.facing == 0) {
                                probeY = (int) (probeY + distance * 1.25F);
                            }

                            int probeX;
                            if (this.walker.facing == 2) {
                                probeX = (int) (x - distance * 1.25F);
                            }
                            else {
                                probeX = x;
                            }

                            if (this.walker.facing == 1) {
                                probeX = (int) (probeX + distance * 1.25F);
                            }

                            for (int j = 0; j < this.party.maps[this.map.mapId].npcCount; j++) {
                                if (this.characters[j].hitTest(probeX, probeY)) {
                                    return true;
                                }
                            }
                            continue;
                        }

                        return true;
                    }
                }
            }
        }

        return found != 0;
    }

    /**
     * Runs every frame to tell the command pad whether an action is available. It uses the same
     * faced-point then own-point probes as updateWalk, but without acting. In touch mode only the
     * own-point probe runs, and it refreshes the touch queue and the marker.
     */
    public void updateCommandHover() {
        int targetX = (int) (this.walker.worldX * 20.0F);
        int targetY = (int) (this.walker.worldY * 20.0F);
        if (this.walker.facing == 0) {
            targetY = (int) (targetY + 10.0F);
        }
        else if (this.walker.facing == 1) {
            targetX = (int) (targetX + 10.0F);
        }
        else if (this.walker.facing == 2) {
            targetX = (int) (targetX - 10.0F);
        }
        else {
            targetY = (int) (targetY - 10.0F);
        }

        boolean targetFound;
        if (!GameApp.config().touchMode) {
            targetFound = this.isTapTarget(targetX, targetY, 1, 0);
        }
        else {
            targetFound = false;
        }

        boolean available = !targetFound ? this.isTapTarget((int) (this.walker.worldX * 20.0F), (int) (this.walker.worldY * 20.0F), 0, 0) : targetFound;
        this.commandMenu.setActionAvailable(available);
    }

    /**
     * Returns an encounter zone index, not a rate. On map 0 the world is an 8 by 8 grid of 15-tile
     * cells starting 4 tiles in, so world (50, 100) gives column 3 and row 6, which is index 51.
     * Other maps read one zone per map id. Callers treat a negative zone as no encounters.
     */
    public int getEncounterRate() {
        int row = 0;
        int maxRow = 7;
        int zone;
        if (this.map.mapId == 0) {
            int worldX = (int) this.walker.worldX;
            int worldY = (int) this.walker.worldY;
            // Division truncates toward zero, so x 0 to 3 already give column 0. Columns are
            // clamped to 0 to 7, negative rows become 0, and rows above 7 become 7.
            int column = (worldX - 4) / 15;
            int rawRow = (worldY - 4) / 15;
            if (column < 0) {
                column = 0;
            }

            if (column > 7) {
                column = 7;
            }

            if (rawRow >= 0) {
                row = rawRow;
            }

            int clampedRow = row <= 7 ? row : maxRow;
            zone = MapData.worldZones[clampedRow * 8 + column];
        }
        else {
            zone = MapData.dungeonZones[this.map.mapId];
        }

        return zone;
    }

    /**
     * Decides whether this step starts a random encounter and returns the monster index, or -1.
     * The steps since the last battle, capped at 250, scale a terrain-based rate out of 256, which
     * is then compared with a random byte.
     */
    public int rollEncounterTile(FieldWalker target) {
        int steps = 250;
        int monster = -1;
        if (!GameApp.config().noEncounters) {
            if (GameApp.config().hardMode) {
                int doubledSteps = target.pauseTicks * 2;
            }
            else {
                int stepCount = target.pauseTicks;
            }

            int stepCount = target.pauseTicks;
            if (stepCount <= 250) {
                steps = stepCount;
            }

            // There is no encounter with zero steps or with defeat flag 1 set. On map 0, the low
            // four bits of the tile attribute pick the terrain rate, and terrain 0 or above 6
            // never encounters. Other maps use entry 0.
            if (steps != 0 && !this.party.enemyDefeated[1]) {
                if (this.map.mapId == 0) {
                    int tileX = (int) target.worldX;
                    int tileY = (int) target.worldY;
                    int terrain = this.map.tileAttrAt(tileX, tileY) & 0xf;
                    if (terrain == 0 || terrain > 6) {
                        return monster;
                    }

                    this.encounterRateValue = MapData.terrainRates[terrain];
                }
                else {
                    this.encounterRateValue = MapData.terrainRates[0];
                }

                // Computed from the unscaled rate, so a rate of 16 gives 16 steps.
                int threshold = 256 / this.encounterRateValue;
                int zone = this.getEncounterRate();
                if (zone >= 0) {
                    if (zone == 0) {
                        this.encounterRateValue /= 2;
                    }

                    // On map 0, an active defence or speed bonus suppresses encounters in zones
                    // whose level is below the player's level.
                    if (this.map.mapId != 0 || this.playerStatus.bonusDefense == 0 && this.playerStatus.bonusSpeed == 0
                            || MapData.zoneLevels[zone] >= this.playerStatus.level) {
                        // Early steps cut the rate and long walks raise it. With rate 16 in a zone
                        // other than 0: 10 steps halve it to 8, and since 10 is not above 16 it
                        // becomes 8 * 3 / 4 = 6, a 6 in 256 chance. At 40 steps no cut applies,
                        // and 40 is above 32 but not above 48, so the rate doubles to 32.
                        if (steps <= 4) {
                            this.encounterRateValue /= 8;
                        }
                        else if (steps <= 8) {
                            this.encounterRateValue /= 4;
                        }
                        else if (steps <= 12) {
                            this.encounterRateValue /= 2;
                        }

                        if (steps > threshold * 3) {
                            this.encounterRateValue *= 4;
                        }
                        else if (steps > threshold * 2) {
                            this.encounterRateValue *= 2;
                        }
                        else if (steps > threshold) {
                            this.encounterRateValue = this.encounterRateValue * 3 / 2;
                        }
                        else {
                            this.encounterRateValue = this.encounterRateValue * 3 / 4;
                        }

                        // The monster comes from one of five columns of the zone's table, minus 1,
                        // so a table value of 0 yields -1.
                        this.randomValue = Camera.nextRandom(this.context) & 0xff;
                        if (this.encounterRateValue > this.randomValue) {
                            monster = MapData.zoneMonsters[zone][Camera.nextRandom(this.context) % 5] - 1;
                        }
                    }
                }
            }
        }

        return monster;
    }

    /**
     * Forces an encounter check without the rate roll. It tests the terrain on map 0, finds a
     * zone, picks one of five monsters and starts a battle. It returns the monster or -1.
     */
    public int tryRandomEncounter() {
        int monster;
        if (this.party.enemyDefeated[1]) {
            monster = -1;
        }
        else {
            if (this.map.mapId == 0) {
                int tileX = this.walker.tileX / 16;
                int tileY = this.walker.tileY / 16;
                int terrain = this.map.tileAttrAt(tileX, tileY) & 0xf;
                if (terrain == 0 || terrain > 6) {
                    return -1;
                }
            }

            int zone = this.getEncounterRate();
            if (zone < 0) {
                monster = -1;
            }
            else {
                int roll = Engine.nextRandomBelow(5);
                // A roll of -1 from nextRandomBelow falls back to column 0.
                int column = roll == -1 ? 0 : roll;
                monster = MapData.zoneMonsters[zone][column] - 1;
                if (monster < 0) {
                    monster = -1;
                }
                else {
                    this.battleScene.startBattle(monster);
                    this.walker.pauseTicks = 0;
                }
            }
        }

        return monster;
    }

    /**
     * Plays the music of the map about to be entered.
     */
    public void showMessage() {
        this.context.sound.playBgm(MapData.sprites[this.map.nextMapId].bgm, false, false);
    }

    public void showDefaultMessage() {
        this.showNameMessage(false, false);
    }

    /**
     * Plays the current map's music unless it is already found playing. force restarts it
     * regardless, and loop is passed through.
     */
    public void showNameMessage(boolean force, boolean loop) {
        if (force || this.context.sound.findBgm(MapData.sprites[this.map.mapId].bgm, false) == -1) {
            this.context.sound.playBgm(MapData.sprites[this.map.mapId].bgm, true, loop);
        }
    }

    /**
     * Switches to the default scene as a side effect and returns 0.
     */
    @Override
    public int getType() {
        GameApp.changeScene(GameApp.defaultScene());
        return 0;
    }

    /**
     * In scene mode 2, once the map is ready, draws debug text and boxes on the canvas. Each
     * overlay has its own configuration switch.
     */
    @Override
    public void handleEvent(GameCanvas canvas) {
        if (GameApp.sceneMode() == 2 && this.map.sceneReady) {
            // Five lines at x 120, 20 pixels apart: the last random byte, the rate of the tile's
            // terrain (a dash outside 0 to 6), the step count, the zone level, and the encounter
            // rate out of 256.
            if (GameApp.config().showDebug) {
                TextRenderer.setColor(255, 255, 255);
                String randomText = String.format("\u4e71\u6570 : %d", Integer.valueOf(this.randomValue));
                int terrain = this.map.tileAttrAt(this.walker.tileX / 16, this.walker.tileY / 16);
                String terrainText = terrain >= 0 && terrain <= 6
                        ? String.format("\u5730\u5f62 : %d", Integer.valueOf(MapData.terrainRates[terrain]))
                        : String.format("\u5730\u5f62 : --");
                String stepText = String.format("\u6b69\u6570 : %d", Integer.valueOf(this.walker.pauseTicks));
                int zone = this.getEncounterRate();
                String levelText = zone >= 0
                        ? String.format("\u30bf\u30a4\u30eb\u30ec\u30d9\u30eb : %d", Integer.valueOf(MapData.zoneLevels[zone]))
                        : String.format("\u30bf\u30a4\u30eb\u30ec\u30d9\u30eb : --");
                String rateText = String.format("\u30a8\u30f3\u30ab\u30a6\u30f3\u30c8\u7387 : %d/256", Integer.valueOf(this.encounterRateValue));
                TextRenderer.drawText(canvas, randomText, 120, 0);
                TextRenderer.drawText(canvas, terrainText, 120, 20);
                TextRenderer.drawText(canvas, stepText, 120, 40);
                TextRenderer.drawText(canvas, levelText, 120, 60);
                TextRenderer.drawText(canvas, rateText, 120, 80);
            }

            // Lists the touch queue at 13 pixels per line from y 120, with empty entries shown as
            // dashes. Entry 0, the one resolved first, is highlighted in yellow. The stage, the
            // moving flag and the position in 20-pixel units follow.
            if (GameApp.config().debugFlags[0]) {
                TextRenderer.setStroke(12.0F);
                int lineY = 120;
                for (int i = 0; i < this.messageQueue.length; i++) {
                    if (this.messageQueue[i].priority == -1) {
                        TextRenderer.setColor(255, 255, 255);
                        TextRenderer.drawText(canvas, "--", 10, lineY);
                        lineY += 13;
                    }
                    else {
                        String label = "";
                        if (this.messageQueue[i].kind == 0) {
                            label = label + "NPC";
                        }

                        if (this.messageQueue[i].kind == 1) {
                            label = label + "\u5b9d\u7bb1";
                        }

                        if (this.messageQueue[i].kind == 2) {
                            label = label + "\u6249";
                        }

                        if (this.messageQueue[i].kind == 3) {
                            label = label + "\u7279\u6b8a";
                        }

                        String withIndex = label + ":[num" + this.messageQueue[i].index + "]";
                        String line = withIndex + ":[priority" + this.messageQueue[i].priority + "]";
                        if (i == 0) {
                            line = line + "<< \u9078\u629e\u4e2d";
                            TextRenderer.setColor(250, 250, 0);
                        }
                        else {
                            TextRenderer.setColor(255, 255, 255);
                        }

                        TextRenderer.drawText(canvas, line, 10, lineY);
                        lineY += 13;
                    }
                }

                TextRenderer.setColor(255, 255, 255);
                TextRenderer.drawText(canvas, "prinitflg:" + this.messageStage, 10, lineY);
                lineY += 13;
                TextRenderer.drawText(canvas, "mbMove:" + this.map.moving, 10, lineY);
                lineY += 13;
                TextRenderer.drawText(canvas, "X:" + (int) (this.walker.worldX * 20.0F), 10, lineY);
                lineY += 13;
                TextRenderer.drawText(canvas, "Y:" + (int) (this.walker.worldY * 20.0F), 10, lineY);
                lineY += 13;
                TextRenderer.setStroke(14.0F);
            }

            // Shows item slots in one column and counters in columns of ten, 30 pixels apart.
            // Counter 10 starts a second column at x 80, back at y 120.
            if (GameApp.config().debugFlags[1]) {
                TextRenderer.setStroke(12.0F);
                TextRenderer.setColor(255, 255, 255);
                int lineY = 120;
                for (int i = 0; i < this.context.playerStatus.slots.length; i++) {
                    if (this.context.playerStatus.slots[i] == 0) {
                        TextRenderer.drawText(canvas, "--", 10, lineY);
                        lineY += 13;
                    }
                    else {
                        TextRenderer.drawText(canvas, "" + this.context.playerStatus.slots[i], 10, lineY);
                        lineY += 13;
                    }
                }

                TextRenderer.setColor(255, 255, 0);
                int columnY = 120;
                int columnX = 50;
                for (int i = 0; i < this.context.playerStatus.counters.length; i++) {
                    if (this.context.playerStatus.counters[i] == 0) {
                        TextRenderer.drawText(canvas, "--", columnX, columnY);
                        columnY += 13;
                    }
                    else {
                        TextRenderer.drawText(canvas, "" + this.context.playerStatus.counters[i], columnX, columnY);
                        columnY += 13;
                    }

                    if ((i + 1) % 10 == 0) {
                        columnX += 30;
                        columnY = 120;
                    }
                }

                TextRenderer.setStroke(14.0F);
            }

            // Prints hero positions and draws boxes. Characters without flag 0x10 get a red box at
            // their target and a blue box at their tile. Two boxes mark the hero, and on maps
            // above 0 green boxes mark the events.
            if (GameApp.config().debugFlags[2]) {
                TextRenderer.setColor(255, 255, 255);
                TextRenderer.drawText(canvas, "X" + GameApp.hero().posX * 1.25, 10, 120);
                TextRenderer.drawText(canvas, "Y" + GameApp.hero().posY * 1.25, 10, 138);
                TextRenderer.drawText(canvas, "X" + GameApp.hero().screenX, 10, 174);
                TextRenderer.drawText(canvas, "Y" + GameApp.hero().screenY, 10, 192);
                for (int i = 0; i < 32; i++) {
                    if ((this.characters[i].flags & 0x10) == 0) {
                        int boxX = (int) (this.map.scrollX + this.characters[i].tileX * 20.0F);
                        int boxY = (int) (this.map.scrollY + this.characters[i].tileY * 20.0F);
                        SpriteRenderer.drawRectMasked((int) this.map.scrollX + this.characters[i].targetX, (int) this.map.scrollY + this.characters[i].targetY,
                                20.0F, 20.0F, RgbaColor.pack(255, 0, 0, 110));
                        SpriteRenderer.drawRectMasked(boxX, boxY, 20.0F, 20.0F, RgbaColor.pack(0, 0, 255, 110));
                    }
                }

                SpriteRenderer.drawRectMasked((int) (this.map.scrollX + GameApp.hero().posX * 1.25F), (int) (this.map.scrollY + GameApp.hero().posY * 1.25F),
                        20.0F, 20.0F, RgbaColor.pack(0, 0, 255, 110));
                SpriteRenderer.drawRectMasked((int) (this.map.scrollX + GameApp.hero().screenX), (int) (this.map.scrollY + GameApp.hero().screenY),
                        20.0F, 20.0F, RgbaColor.pack(255, 0, 0, 110));
                if (this.map.mapId > 0) {
                    for (int i = 0; i < this.party.maps[this.map.mapId].eventCount; i++) {
                        SpriteRenderer.drawRectMasked((int) (this.map.scrollX + this.party.maps[this.map.mapId].events[i].x * 1.25F),
                                (int) (this.map.scrollY + this.party.maps[this.map.mapId].events[i].y * 1.25F), 20.0F, 20.0F,
                                RgbaColor.pack(0, 255, 0, 110));
                    }
                }
            }
        }
    }

    /**
     * Draws layer 0 when the settings screen is hidden, chosen by scene mode: 1 the prologue, 2
     * the field map, 3 the epilogue.
     */
    @Override
    public void setPriority(int layer) {
        int textIndex = 0;
        if (layer == 0 && !this.settings.visible) {
            switch (GameApp.sceneMode()) {
                case 1:
                    // Prologue images draw at 0.55 scale with smoothing off. The prologue finishes
                    // once its counters reach 20, at least 40, and 10.
                    for (int i = 0; i < 5; i++) {
                        if (GameApp.prologue().visible[i] && GameApp.prologue().images[i] != null) {
                            SpriteRenderer.setUvScale(0.55F, 0.55F);
                            GameApp.prologue().images[i].setSmooth(false);
                            SpriteRenderer.drawSpriteAt(GameApp.prologue().images[i], GameApp.prologue().positions[i].x * 0.55F,
                                    0.55F * GameApp.prologue().positions[i].y + GameApp.config().offsetY);
                        }
                    }

                    SpriteRenderer.setUvScale(1.0F, 1.0F);
                    SpriteRenderer.setTextSize(14.0F);
                    for (int i = 0; i < 2; i++) {
                        if (GameApp.prologue().textVisible[i]) {
                            SpriteRenderer.setTextMode(GameApp.prologue().textColors[i]);
                            SpriteRenderer.drawTextOptions(GameApp.prologue().texts[i], GameApp.prologue().textPositions[i].x,
                                    GameApp.prologue().textPositions[i].y, true);
                        }
                    }

                    if (GameApp.prologue().counters[0] == 20 && GameApp.prologue().counters[1] >= 40 && GameApp.prologue().counters[2] == 10) {
                        GameApp.prologue().finish();
                    }
                    break;
                case 2:
                    // Smoothing and stencil stay off while the field is drawn and are turned back
                    // on after it.
                    SpriteRenderer.setSmoothing(false);
                    SpriteRenderer.setStencilEnabled(false);
                    // When the menu has refreshed, its map image is drawn once at double size,
                    // centred vertically, and the refreshed flag is cleared. The hand marker maps
                    // a 2048-unit world onto 253 pixels, so mapX 1024 puts it at 126.5 plus 34.
                    if (this.menu.active && this.menu.refreshed) {
                        float top = (GameApp.config().screenHeight - this.menu.images[0].getHeight() * 2.0F) / 2.0F;
                        SpriteRenderer.setUvScale(2.0F, 2.0F);
                        this.menu.refreshed = false;
                        SpriteRenderer.drawSpriteAt(this.menu.images[0], 0.0F, top);
                        this.menu.mapSprite.setPosition(0.0F, top);
                        this.menu.mapSprite.setScale(2.0F, 2.0F);
                        SpriteRenderer.setUvScale(1.0F, 1.0F);
                        float handX = 0.0F + 253.0F * (GameApp.hero().mapX / 2048.0F);
                        float handY = top + 253.0F * (GameApp.hero().mapY / 2048.0F);
                        this.menu.handSprite.setPosition(handX + 34.0F, handY + 8.0F - this.menu.handIcon.getHeight());
                    }
                    else {
                        // During a transition at full fade alpha 255, nothing of the field is
                        // drawn this frame.
                        if (GameApp.transition().active && GameApp.fader().alpha == 255) {
                            break;
                        }

                        // The draw order sets the stacking: base layer, chests, doors, stars,
                        // upper and top layers, queued sprites, marker and cursor, item menu
                        // layers, darkness, battle, then flashes.
                        this.map.buildDrawList();
                        if (GameApp.layers().layerCount != 0) {
                            SpriteRenderer.drawSprite(GameApp.layers().baseLayer, 0.0F, 0.0F, 0.0F, 0.0F, GameApp.layers().baseWidth, GameApp.layers().baseHeight);
                            SpriteRenderer.drawSprite(GameApp.layers().overLayer, 0.0F, 0.0F, 0.0F, 0.0F, GameApp.layers().overWidth, GameApp.layers().overHeight);
                        }
                        else {
                            SpriteRenderer.drawSprite(GameApp.layers().baseLayer, 0.0F, 0.0F, 0.0F, 0.0F, GameApp.layers().baseWidth, GameApp.layers().baseHeight);
                        }

                        this.drawObjects();
                        this.drawEvents();
                        this.drawSprites();
                        SpriteRenderer.drawSprite(GameApp.layers().overLayer, 0.0F, 0.0F, 0.0F, 0.0F, GameApp.layers().upperWidth, GameApp.layers().upperHeight);
                        SpriteRenderer.drawSprite(GameApp.layers().topLayer, 0.0F, 0.0F, 0.0F, 0.0F, GameApp.layers().topWidth, GameApp.layers().topHeight);
                        this.drawQueue();
                        this.map.drawMarker();
                        this.drawCursor();
                        if (this.itemMenu.layerVisible[0]) {
                            this.itemMenu.drawLayer(0);
                        }

                        if (this.itemMenu.layerVisible[1]) {
                            this.itemMenu.drawLayer(1);
                        }

                        if (this.itemMenu.layerVisible[2]) {
                            this.itemMenu.drawLayer(2);
                        }

                        this.drawMapEffect();
                        if (this.battleScene.inBattle) {
                            this.battleScene.updateFrame();
                        }

                        // The white blink shows on two frames out of four: blinkTimer 7 and 6 give
                        // 3 and 2 and draw, while 5 and 4 do not. The red hit flash draws only
                        // when the blink is off.
                        if (this.blinkTimer % 4 >= 2) {
                            RgbaColor flashColor = new RgbaColor();
                            flashColor.set(255, 255, 255);
                            SpriteRenderer.drawRectMasked(0.0F, 0.0F, 320.0F, GameApp.config().screenHeight, flashColor.value);
                        }
                        else if (this.hitFlash > 0) {
                            RgbaColor flashColor = new RgbaColor();
                            flashColor.set(200, 0, 0, 128);
                            SpriteRenderer.drawRectMasked(0.0F, 0.0F, 320.0F, GameApp.config().screenHeight, flashColor.value);
                        }
                    }

                    SpriteRenderer.setSmoothing(true);
                    SpriteRenderer.setStencilEnabled(true);
                    break;
                case 3:
                    // Epilogue images use their own scales, and up to 100 text lines draw with
                    // their own sizes and flags.
                    for (int i = 0; i < GameApp.epilogue().visible.length; i++) {
                        if (GameApp.epilogue().visible[i] && GameApp.epilogue().images[i] != null) {
                            SpriteRenderer.setUvScale(GameApp.epilogue().scales[i].x, GameApp.epilogue().scales[i].y);
                            SpriteRenderer.drawSpriteAt(GameApp.epilogue().images[i], GameApp.epilogue().positions[i].x * GameApp.epilogue().scales[i].x,
                                    GameApp.epilogue().positions[i].y * GameApp.epilogue().scales[i].y);
                        }
                    }

                    SpriteRenderer.setUvScale(1.0F, 1.0F);
                    for (; textIndex < 100; textIndex++) {
                        if (GameApp.epilogue().textVisible[textIndex]) {
                            SpriteRenderer.setTextMode(GameApp.epilogue().textColors[textIndex]);
                            SpriteRenderer.drawTextLine(GameApp.epilogue().texts[textIndex], GameApp.epilogue().textSizes[textIndex],
                                    GameApp.epilogue().textFlags[textIndex], GameApp.epilogue().textPositions[textIndex].x,
                                    GameApp.epilogue().textPositions[textIndex].y);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hands the context to every component and publishes the components in it, so other code can
     * reach them through the context. It must follow initScene, which creates them. The save data
     * receives the flag arrays themselves, so flags set later are seen there without copying.
     */
    public void attachContext(GameContext2 gameContext) {
        int i = 0;
        this.context = gameContext;
        this.map.setGame(this.context);
        this.walker.setContext(this.context);
        this.party.setContext(this.context);
        this.playerStatus.setCallback(this.context);
        this.menu.setGame(this.context);
        this.battle.setGameState(this.context);
        this.battleScene.setContext(this.context);
        this.itemMenu.setContext(this.context);
        this.itemScreen.setOwner(this.context);
        this.encounter.setListener(this.context);
        gameContext.map = this.map;
        gameContext.walker = this.walker;
        gameContext.mapData = this.party;
        gameContext.playerStatus = this.playerStatus;
        gameContext.menu = this.menu;
        gameContext.messageWindow = this.battle;
        gameContext.battleScene = this.battleScene;
        gameContext.itemMenu = this.itemMenu;
        gameContext.itemScreen = this.itemScreen;
        gameContext.fade = this.encounter;
        gameContext.settings = this.settings;
        gameContext.saveData.status = this.playerStatus;
        gameContext.saveData.defeatFlags = this.party.enemyDefeated;
        gameContext.saveData.takenFlags = this.party.enemyTaken;
        gameContext.saveData.openedFlags = this.party.chestOpened;
        gameContext.saveData.itemFlags = this.party.itemTaken;
        gameContext.mapInfo = this.party;
        gameContext.playerInfo = this.playerStatus;
        gameContext.itemMenu = this.itemMenu;
        // The input controller receives the walker, the map, the fade effect and this scene as its
        // targets.
        this.inputs[0].onScreenEvent(this.walker);
        this.inputs[0].onTapEvent(this.map);
        this.inputs[0].onDragEvent(this.encounter);
        this.inputs[0].setController(this);

        for (; i < 32; i++) {
            this.characters[i].setFieldView(this.context);
        }
    }

    /**
     * Lays out the pads for the saved position and size. Page 0 places the command pad. Page 1
     * places the context's pad, restarts the pager's pulse at its position, and centres the pager
     * button below it.
     */
    public void changeMenuPage(int page) {
        int position = this.party.padPosition;
        int size = this.party.padSize;
        switch (page) {
            case 0: {
                float scale = GameApp.config().padScales[size];
                this.context.pad.setUniformScale(scale);
                this.context.pad.updateTransform();
                // For even positions at size 2, x is pinned to a screen edge. Position 0 sits at
                // margin plus half of commandMenu.init().x, and position 2 at 320 minus margin
                // minus that half. Any other case uses the configured position.
                float padX = position % 2 == 0 && size == 2
                        ? position == 0 ? GameApp.config().padMargin + 0.0F + this.commandMenu.init().x / 2.0F
                                : 320.0F - GameApp.config().padMargin - this.commandMenu.init().x / 2.0F
                        : GameApp.config().padPositions[position].x;
                this.context.pad.setUniformScale(1.0F);
                this.context.pad.updateTransform();
                this.commandMenu.setPosition(padX, GameApp.config().padPositions[position].y);
                this.context.pad.setUniformScale(scale);
                break;
            }

            case 1: {
                float padX = position % 2 == 0 && size == 2
                        ? position == 0 ? GameApp.config().padMargin + 0.0F + this.commandMenu.init().x / 2.0F
                                : 320.0F - GameApp.config().padMargin - this.commandMenu.init().x / 2.0F
                        : GameApp.config().padPositions[position].x;
                float scale = this.commandMenu.getScale().x;
                this.context.pad.setScale(1.0F, 1.0F);
                this.context.pad.updateTransform();
                this.context.pad.setPosition(padX, GameApp.config().padPositions[position].y);
                this.context.pad.setUniformScale(scale);
                this.context.pager.startPulse(GameApp.config().pagerPositions[position]);
                // Centres the button under the pager: a pager width of 54 and a label width of 40
                // give 7. The button sits 27 plus the pager height plus 54 below the pager's top.
                float offsetX = (this.context.pager.getSize().x - this.context.pagerButton.getLabel().getSize().x) / 2.0F;
                this.context.pagerButton.setPosition(offsetX + this.context.pager.getPosition().x,
                        this.context.pager.getPosition().y + 27.0F + this.context.pager.getSize().y + 54.0F);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Returns the scene's touch renderer.
     */
    public TouchInput getPlayerInput() {
        return this.renderer;
    }

    /**
     * Keeps code22Uses within 0 to 6, and at zero without card 22. For example, 9 becomes 6 and -2
     * becomes 0.
     */
    public void clampFlags() {
        if (this.playerStatus.code22Uses >= 7) {
            this.playerStatus.code22Uses = 6;
        }

        if (this.playerStatus.code22Uses < 0) {
            this.playerStatus.code22Uses = 0;
        }

        if (this.playerStatus.code22Uses > 0 && !this.playerStatus.hasCard(22)) {
            this.playerStatus.code22Uses = 0;
        }
    }

    /**
     * Turns the walker toward a cell returned by the cell finders. Cells 3 and 5 give one new
     * facing and cells 4 and 6 another, while 7 or 8 reverse it (0 with 3, 1 with 2). Cells 0 to 2
     * and any other value leave the facing as it is. For example, facing 0 with cell 4 becomes
     * facing 1.
     */
    public void rotateDirection(int cell) {
        switch (this.walker.facing) {
            case 0: {
                if (cell == 3 || cell == 5) {
                    this.walker.setFacing(2);
                }
                else if (cell == 4 || cell == 6) {
                    this.walker.setFacing(1);
                }
                else if (cell == 7 || cell == 8) {
                    this.walker.setFacing(3);
                }
                break;
            }

            case 1: {
                if (cell == 3 || cell == 5) {
                    this.walker.setFacing(0);
                }
                else if (cell == 4 || cell == 6) {
                    this.walker.setFacing(3);
                }
                else if (cell == 7 || cell == 8) {
                    this.walker.setFacing(2);
                }
                break;
            }

            case 2: {
                if (cell == 3 || cell == 5) {
                    this.walker.setFacing(3);
                }
                else if (cell == 4 || cell == 6) {
                    this.walker.setFacing(0);
                }
                else if (cell == 7 || cell == 8) {
                    this.walker.setFacing(1);
                }
                break;
            }

            case 3: {
                if (cell == 3 || cell == 5) {
                    this.walker.setFacing(1);
                }
                else if (cell == 4 || cell == 6) {
                    this.walker.setFacing(2);
                }
                else if (cell == 7 || cell == 8) {
                    this.walker.setFacing(0);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Draws the touch marker over the current target in touch mode, outside transitions and while
     * cursorVisible is set. With debugTouch on, it also shows the cursor cell, the walker's cell
     * when that is the target, and the neighbour cells in facing order.
     */
    public void drawCursor() {
        if (GameApp.config().touchMode && !GameApp.transition().active && this.cursorVisible) {
            float boxX = this.map.scrollX + this.cursorX * 1.25F;
            float boxY = this.map.scrollY + this.cursorY * 1.25F;
            if (GameApp.config().debugTouch) {
                SpriteRenderer.drawRectMasked(boxX, boxY, 20.0F, 20.0F, RgbaColor.pack(0, 0, 255, 110));
                if (this.cursorPriority == 0.0F) {
                    SpriteRenderer.drawRectMasked(this.map.scrollX + this.walker.worldX * 20.0F, this.map.scrollY + this.walker.worldY * 20.0F,
                            20.0F, 20.0F, RgbaColor.pack(255, 0, 0, 110));
                }

                for (int i = 1; i < MapData.cellOrder[this.walker.facing].length; i++) {
                    float cellX = this.map.scrollX + MapData.cellOffsets[MapData.cellOrder[this.walker.facing][i]][0] + this.walker.worldX * 20.0F;
                    float cellY = this.map.scrollY + MapData.cellOffsets[MapData.cellOrder[this.walker.facing][i]][1] + this.walker.worldY * 20.0F;
                    // The chosen cell is red, cells 1 and 2 are white, and the rest are black, all
                    // semi-transparent.
                    if (this.cursorPriority == i) {
                        SpriteRenderer.drawRectMasked(cellX, cellY, 10.0F, 10.0F, RgbaColor.pack(255, 0, 0, 110));
                    }
                    else if (i <= 2) {
                        SpriteRenderer.drawRectMasked(cellX, cellY, 10.0F, 10.0F, RgbaColor.pack(255, 255, 255, 110));
                    }
                    else {
                        SpriteRenderer.drawRectMasked(cellX, cellY, 10.0F, 10.0F, RgbaColor.pack(0, 0, 0, 110));
                    }
                }
            }

            float markY;
            float markX;
            // Priority 0 or mode 3 puts the marker above the walker. Otherwise it sits over the
            // target, raised 32 for mode 0, 20 for mode 1 and 3 for mode 2. For example, cursorY
            // 40 in mode 1 gives scrollY + 50 - 20.
            if (this.cursorPriority != 0.0F && this.cursorMode != 3) {
                float scrollX = this.map.scrollX;
                markX = this.cursorX * 1.25F + scrollX;
                float baseY = this.map.scrollY + this.cursorY * 1.25F;
                if (this.cursorMode == 0) {
                    baseY -= 32.0F;
                }

                if (this.cursorMode == 1) {
                    baseY -= 20.0F;
                }

                markY = this.cursorMode == 2 ? baseY - 3.0F : baseY;
            }
            else {
                float screenX = this.walker.screenX;
                markY = this.walker.screenY - 13.0F;
                markX = screenX + 3.0F;
            }

            // The walk frame picks the 16 by 18 source cell, so the marker animates with the map.
            int frame = this.map.walkFrame;
            SpriteRenderer.drawSprite(this.exclaImage, markX + 2.0F, markY, frame * 16, 0.0F, 16.0F, 18.0F);
        }
    }

    /**
     * Fills the queue with fresh empty entries and hides the marker.
     */
    public void resetMessageQueue() {
        for (int i = 0; i < this.messageQueue.length; i++) {
            this.messageQueue[i] = new MessageEntry(this, -1, -1, -1);
        }

        this.cursorVisible = false;
    }

    /**
     * Adds target (index, kind) to the queue and returns false if it is already there, without
     * changing its priority. The first empty slot takes it in any mode, but it can also overtake
     * earlier entries. Mode 1 inserts before the first entry with a larger priority, and mode 3
     * before a chest entry whose chest is taken. Inserting shifts later entries down and drops the
     * last one.
     */
    public boolean addMessage(int index, int priority, int kind, int mode) {
        boolean added = false;
        for (int i = 0; i < this.messageQueue.length; i++) {
            if (this.messageQueue[i].kind == kind && this.messageQueue[i].index == index) {
                return added;
            }
        }

        for (int i = 0; i < this.messageQueue.length; i++) {
            if (this.messageQueue[i].priority == -1) {
                this.messageQueue[i].index = index;
                this.messageQueue[i].priority = priority;
                this.messageQueue[i].kind = kind;
                return true;
            }

            // Example in mode 1: priorities [2, 5, empty] plus a new 3 give [2, 3, 5].
            if (mode == 1 && priority < this.messageQueue[i].priority) {
                for (int j = this.messageQueue.length - 1; j >= 0; j--) {
                    if (j == i) {
                        this.messageQueue[j] = new MessageEntry(this, index, priority, kind);
                        break;
                    }

                    this.messageQueue[j] = this.messageQueue[j - 1];
                }

                return true;
            }

            if (mode == 3 && this.messageQueue[i].kind == 1
                    && this.party.enemyTaken[this.party.maps[this.map.mapId].chests[this.messageQueue[i].index].id]) {
                for (int j = this.messageQueue.length - 1; j >= 0; j--) {
                    if (j == i) {
                        this.messageQueue[j] = new MessageEntry(this, index, priority, kind);
                        break;
                    }

                    this.messageQueue[j] = this.messageQueue[j - 1];
                }

                return true;
            }
        }

        return added;
    }

    /**
     * Removes the first entry for (index, kind), shifting the rest up and putting an empty entry
     * at the end. Returns whether one was found.
     */
    public boolean removeMessage(int index, int kind) {
        boolean removed = false;
        for (int i = 0; i < this.messageQueue.length; i++) {
            if (this.messageQueue[i].kind == kind && this.messageQueue[i].index == index) {
                for (; i < this.messageQueue.length; i++) {
                    if (this.messageQueue.length - 1 == i) {
                        this.messageQueue[i] = new MessageEntry(this, -1, -1, -1);
                        break;
                    }

                    this.messageQueue[i] = this.messageQueue[i + 1];
                }

                return true;
            }
        }

        return removed;
    }

    /**
     * Rebuilds the touch queue around the walker, then resolves it: acting on the best target, or,
     * with previewOnly, only placing the marker. A running fade resets the queue and a showing
     * message blocks; both return false.
     */
    public boolean handleTouchAction(int x, int y, int range, boolean previewOnly) {
        boolean result;
        if (this.encounter.active) {
            this.messageStage = 1;
            this.messagePass = 0;
            this.resetMessageQueue();
            result = false;
        }
        else if (this.battle.isActive) {
            result = false;
        }
        else {
            this.cursorVisible = false;
            // A step or turn since the last call starts a full rebuild at stage 1, where
            // addMessage inserts by priority. Later calls run at stage 2, which only fills empty
            // slots.
            if (this.lastStepCount != this.walker.pauseTicks || this.lastDirection != this.walker.facing) {
                this.messageStage = 1;
                this.messagePass = 0;
                this.resetMessageQueue();
            }

            this.lastStepCount = this.walker.pauseTicks;
            this.lastDirection = this.walker.facing;
            // Each NPC is added with its touch slot as priority, or removed when it is out of
            // reach.
            for (int i = 0; i < this.party.maps[this.map.mapId].npcCount; i++) {
                int slot = this.characters[i].findTouchSlot((int) (this.walker.worldX * 20.0F), (int) (this.walker.worldY * 20.0F), this.walker.facing);
                if (slot == -1) {
                    this.removeMessage(i, 0);
                }
                else if (!this.addMessage(i, slot, 0, this.messageStage)) {}
            }

            // Chests are scanned once per rebuild, and again after resolveTouchQueue collects one.
            // In stage 1, cells below 13 go in first. Cells 13 and above are reduced by 13 and may
            // jump ahead only when no chest sits in front cell 1 or 2. For example, cell 15
            // becomes priority 2.
            if (this.messagePass == 0) {
                this.messagePass = 1;
                if (this.messageStage == 1) {
                    boolean frontChest = false;
                    for (int i = 0; i < this.party.maps[this.map.mapId].chestCount; i++) {
                        int cell = this.party.findItemCell(this.party.maps[this.map.mapId].chests[i], (int) (this.walker.worldX * 20.0F),
                                (int) (this.walker.worldY * 20.0F), this.walker.facing);
                        if (cell == -1) {
                            this.removeMessage(i, 1);
                        }

                        if (cell != -1 && cell < 13) {
                            if (cell == 1 || cell == 2) {
                                frontChest = true;
                            }

                            this.addMessage(i, cell, 1, this.messageStage);
                        }
                    }

                    for (int i = 0; i < this.party.maps[this.map.mapId].chestCount; i++) {
                        int cell = this.party.findItemCell(this.party.maps[this.map.mapId].chests[i], (int) (this.walker.worldX * 20.0F),
                                (int) (this.walker.worldY * 20.0F), this.walker.facing);
                        if (cell == -1) {
                            this.removeMessage(i, 1);
                        }

                        if (cell != -1 && cell >= 13) {
                            cell -= 13;
                            if (frontChest) {
                                this.addMessage(i, cell, 1, 2);
                            }
                            else {
                                this.addMessage(i, cell, 1, 1);
                            }
                        }
                    }
                }

                // On a later pass, reduced cells only fill empty slots, while plain cells are
                // inserted ahead of a chest that is already taken.
                if (this.messageStage == 2) {
                    for (int i = 0; i < this.party.maps[this.map.mapId].chestCount; i++) {
                        int cell = this.party.findItemCell(this.party.maps[this.map.mapId].chests[i], (int) (this.walker.worldX * 20.0F),
                                (int) (this.walker.worldY * 20.0F), this.walker.facing);
                        if (cell == -1) {
                            this.removeMessage(i, 1);
                        }
                        else if (cell >= 13) {
                            cell -= 13;
                            this.addMessage(i, cell, 1, this.messageStage);
                        }
                        else {
                            this.addMessage(i, cell, 1, 3);
                        }
                    }
                }
            }

            // Doors and events are refreshed on every call, using the current stage as the insert
            // mode.
            for (int i = 0; i < this.party.maps[this.map.mapId].doorCount; i++) {
                int cell = this.party.findEnemyCell(this.party.maps[this.map.mapId].doors[i], (int) (this.walker.worldX * 20.0F),
                        (int) (this.walker.worldY * 20.0F), this.walker.facing);
                if (cell == -1) {
                    this.removeMessage(i, 2);
                }
                else if (!this.addMessage(i, cell, 2, this.messageStage)) {}
            }

            for (int i = 0; i < this.party.maps[this.map.mapId].eventCount; i++) {
                int cell = this.party.findCellIndex(this.party.maps[this.map.mapId].events[i], this.walker.facing, (int) (this.walker.worldX * 20.0F),
                        (int) (this.walker.worldY * 20.0F), 0);
                if (cell == -1) {
                    this.removeMessage(i, 3);
                }
                else if (!this.addMessage(i, cell, 3, this.messageStage)) {}
            }

            this.messageStage = 2;
            result = this.resolveTouchQueue(previewOnly);
        }

        return result;
    }

    /**
     * Walks the queue best first and handles the first valid entry. Acting turns the walker toward
     * it, runs the action, stores the new facing so the turn does not trigger a rebuild, and
     * removes the entry. Preview only sets the marker. Returns false if no entry qualifies.
     */
    public boolean resolveTouchQueue(boolean previewOnly) {
        int slot = 0;
        boolean handled = true;
        for (int i = 0; i < this.messageQueue.length; i++) {
            MessageEntry entry = this.messageQueue[i];
            if (entry.priority != -1 && entry.index != -1 && entry.kind != -1) {
                if (!previewOnly) {
                    switch (entry.kind) {
                        case 0: {
                            this.cursorVisible = true;
                            this.rotateDirection(this.characters[entry.index].findTouchSlot((int) (this.walker.worldX * 20.0F),
                                    (int) (this.walker.worldY * 20.0F), this.walker.facing));
                            this.party.useEvent(this.party.maps[this.map.mapId].npcs[entry.index], this.walker, this.characters[entry.index]);
                            this.lastDirection = this.walker.facing;
                            this.removeMessage(entry.index, 0);
                            return handled;
                        }

                        case 1: {
                            this.cursorVisible = true;
                            int cell = this.party.findItemCell(this.party.maps[this.map.mapId].chests[entry.index], (int) (this.walker.worldX * 20.0F),
                                    (int) (this.walker.worldY * 20.0F), this.walker.facing);
                            // Chest cells 13 and above are reduced by 13 before turning. Clearing
                            // messagePass makes the next call rescan chests.
                            this.rotateDirection(cell >= 13 ? cell - 13 : cell);
                            this.party.collectItem(this.party.maps[this.map.mapId].chests[entry.index]);
                            this.messagePass = 0;
                            this.lastDirection = this.walker.facing;
                            this.removeMessage(entry.index, 1);
                            return handled;
                        }

                        case 2: {
                            this.cursorVisible = true;
                            this.rotateDirection(this.party.findEnemyCell(this.party.maps[this.map.mapId].doors[entry.index],
                                    (int) (this.walker.worldX * 20.0F), (int) (this.walker.worldY * 20.0F), this.walker.facing));
                            // The first slot holding item 22 is consumed to open the door; without
                            // one, the door message is shown. The entry is removed either way.
                            for (; slot < 10; slot++) {
                                if (this.playerStatus.slots[slot] == 22) {
                                    this.party.encounterEnemy(this.party.maps[this.map.mapId].doors[entry.index]);
                                    this.playerStatus.removeSlot(slot, true);
                                    this.lastDirection = this.walker.facing;
                                    this.removeMessage(entry.index, 2);
                                    return handled;
                                }
                            }

                            this.battle.showRawText(GameApp.texts().get(53) + "<1A<0C<0B");
                            this.lastDirection = this.walker.facing;
                            this.removeMessage(entry.index, 2);
                            return handled;
                        }

                        case 3: {
                            this.cursorVisible = true;
                            // Events with flag 0x40 act through an NPC standing near them. The
                            // direction from walker to event is worked out with horizontal
                            // winning, so an event above and to the left gives 2. The first NPC
                            // whose slot from the event is 0 to 2 is used; if there is none, the
                            // search goes on to the next entry.
                            if ((this.party.maps[this.map.mapId].events[entry.index].flags & 0x40) != 0) {
                                int eventX = (int) (this.party.maps[this.map.mapId].events[entry.index].x * 1.25F);
                                int eventY = (int) (this.party.maps[this.map.mapId].events[entry.index].y * 1.25F);
                                int direction = eventY < (int) (this.walker.worldY * 20.0F) ? 3 : 0;
                                if (eventY > (int) (this.walker.worldY * 20.0F)) {
                                    direction = 0;
                                }

                                if (eventX < (int) (this.walker.worldX * 20.0F)) {
                                    direction = 2;
                                }

                                if (eventX > (int) (this.walker.worldX * 20.0F)) {
                                    direction = 1;
                                }

                                for (int j = 0; j < this.party.maps[this.map.mapId].npcCount; j++) {
                                    int cell = this.characters[j].findTouchSlot(eventX, eventY, direction);
                                    if (cell > -1 && (cell == 0 || cell == 1 || cell == 2)) {
                                        this.rotateDirection(this.characters[j].findTouchSlot(eventX, eventY, this.walker.facing));
                                        this.party.useEvent(this.party.maps[this.map.mapId].npcs[j], this.walker, this.characters[j]);
                                        this.lastDirection = this.walker.facing;
                                        this.removeMessage(entry.index, 3);
                                        return handled;
                                    }
                                }
                                break;
                            }

                            this.rotateDirection(this.party.findCellIndex(this.party.maps[this.map.mapId].events[entry.index], this.walker.facing,
                                    (int) (this.walker.worldX * 20.0F), (int) (this.walker.worldY * 20.0F), 0));
                            this.party.triggerEvent(this.party.maps[this.map.mapId].events[entry.index]);
                            this.lastDirection = this.walker.facing;
                            this.removeMessage(entry.index, 3);
                            return handled;
                        }

                        default:
                            break;
                    }
                }
                else {
                    switch (entry.kind) {
                        case 0:
                            // NPC screen positions are divided by 1.25 to get back to map units.
                            // An NPC facing 4 uses marker mode 1.
                            this.cursorX = this.characters[entry.index].posX / 1.25F;
                            this.cursorY = this.characters[entry.index].posY / 1.25F;
                            this.cursorMode = 0;
                            if (this.characters[entry.index].facing == 4) {
                                this.cursorMode = 1;
                            }

                            this.cursorVisible = true;
                            this.cursorPriority = entry.priority;
                            return handled;
                        case 1:
                            this.cursorX = this.party.maps[this.map.mapId].chests[entry.index].x;
                            this.cursorY = this.party.maps[this.map.mapId].chests[entry.index].y;
                            this.cursorMode = 1;
                            this.cursorVisible = true;
                            this.cursorPriority = entry.priority;
                            return handled;
                        case 2:
                            for (; slot < 10; slot++) {
                                if (this.playerStatus.slots[slot] == 22) {
                                    this.cursorX = this.party.maps[this.map.mapId].doors[entry.index].x;
                                    this.cursorY = this.party.maps[this.map.mapId].doors[entry.index].y;
                                    this.cursorMode = 1;
                                    this.cursorVisible = true;
                                    this.cursorPriority = entry.priority;
                                    return handled;
                                }
                            }

                            // The marker is placed on the door the same way whether or not item 22
                            // is held.
                            this.cursorX = this.party.maps[this.map.mapId].doors[entry.index].x;
                            this.cursorY = this.party.maps[this.map.mapId].doors[entry.index].y;
                            this.cursorMode = 1;
                            this.cursorVisible = true;
                            this.cursorPriority = entry.priority;
                            return handled;
                        case 3: {
                            int flags = this.party.maps[this.map.mapId].events[entry.index].flags;
                            if ((flags & 0x40) != 0) {
                                int eventX = (int) (this.party.maps[this.map.mapId].events[entry.index].x * 1.25F);
                                int eventY = (int) (this.party.maps[this.map.mapId].events[entry.index].y * 1.25F);
                                int direction = eventY < (int) (this.walker.worldY * 20.0F) ? 3 : 0;
                                if (eventY > (int) (this.walker.worldY * 20.0F)) {
                                    direction = 0;
                                }

                                if (eventX < (int) (this.walker.worldX * 20.0F)) {
                                    direction = 2;
                                }

                                if (eventX > (int) (this.walker.worldX * 20.0F)) {
                                    direction = 1;
                                }

                                for (int j = 0; j < this.party.maps[this.map.mapId].npcCount; j++) {
                                    int cell = this.characters[j].findTouchSlot(eventX, eventY, direction);
                                    if (cell > -1 && (cell == 0 || cell == 1 || cell == 2)) {
                                        this.cursorX = this.characters[j].posX / 1.25F;
                                        this.cursorY = this.characters[j].posY / 1.25F;
                                        this.cursorMode = 0;
                                        this.cursorVisible = true;
                                        this.cursorPriority = cell;
                                        return handled;
                                    }
                                }
                                break;
                            }

                            // Plain events default to marker mode 3, which puts the marker over
                            // the walker. Flag 0x20 gives mode 1 and flag 0x10 gives mode 0; when
                            // both are set, mode 0 wins.
                            this.cursorX = this.party.maps[this.map.mapId].events[entry.index].x;
                            this.cursorY = this.party.maps[this.map.mapId].events[entry.index].y;
                            this.cursorMode = 3;
                            if ((flags & 0x20) != 0) {
                                this.cursorMode = 1;
                            }

                            if ((flags & 0x10) != 0) {
                                this.cursorMode = 0;
                            }

                            this.cursorVisible = true;
                            this.cursorPriority = entry.priority;
                            return handled;
                        }
                        default:
                            break;
                    }
                }
            }
        }

        return false;
    }
}
