/*
 * Runs a turn-based fight against one enemy as a state machine that is stepped once per frame.
 * startBattle loads the music, background images and enemy stats. updateState then moves
 * phaseState[0] through the intro zoom (0), the encounter roll (1), command choice (2), the
 * enemy's move choice (3), turn resolution through playerTurn and enemyTurn (4), victory rewards
 * and level-ups (5), defeat (6) and exit (7); phaseState[1] is the step inside a phase.
 * updateFrame calls drawBattle, which renders the background, the monster and the effect started
 * by startEffect into an off-screen target and scales it onto the screen. Menus share the 20-slot
 * buttons array, gated by buttonActive, and endBattle frees the per-battle resources.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class BattleScene extends Disposable {
    /**
     * Index 0 is the base position of the status window, and the screen shake shifts statusPos
     * away from it. Index 1 is the screen point that the scaled battle view and its frame are
     * centred on.
     */
    public static final Vec2[] anchorPoints;
    /**
     * Background kind for each map id other than the field map; map 0 instead derives the kind
     * from the tile under the avatar.
     */
    private static final int[] stageKinds;
    private static final int[] stageRows;
    private static final int[][] branchTable;
    /**
     * One row per effect index returned by getEffectIndex. Column 1 is the number of animation
     * frames and column 3 is the sound played when the effect starts, where a negative value means
     * no sound. updateEffectAnim also reads columns 0 and 2 into locals. Rows with a frame count
     * of 0 end after a single tick without drawing.
     */
    public static final int[][] effectTable;
    /**
     * Replacement hit points for an enemy whose rolled HP is 9 or less. The row is the rolled
     * value and the column is a draw below 8. A roll of 3 stays 3 seven times in eight and becomes
     * 2 otherwise, and a roll of 0 always becomes 1.
     */
    private static final int[][] lowHpTable;
    /**
     * Thresholds out of 65536 used by rollWakeUp. Row 0 is for the player's statusTurns and row 1
     * for the enemy's paralysisTurns; the column is the number of turns left, capped at 3. Row 1
     * column 0 equals 65536, so the enemy always recovers once its counter reaches 0.
     */
    private static final int[][] wakeChances;
    /**
     * The enemy's action code for the current round. 0 does nothing, 1 attacks, 2 guards (see
     * enemyGuarding), 3 takes the enemy out of the fight, 16 plus a spell index casts that spell,
     * and 32 to 34 are fixed-damage attacks that only equipment 14 reduces.
     */
    public int enemyMove;
    /**
     * The player's command for the round. 0 is no action, 1 attack, 3 run, 16 plus a spell index
     * casts that spell, 4096 plus an item slot uses that item, and 8192 plus a slot equips it and
     * strikes; selectCommand returns -1 while the player is still choosing.
     */
    public int commandId;
    /**
     * Set by decidePlayerFirst at phase 4 step 0. After a side's turn it also decides whether
     * phase 4 hands control to the other side or ends the round.
     */
    public boolean playerFirst;
    /**
     * The enemy's current hit points. enemyData.hp keeps the unrolled base value, and enemy
     * healing is capped to that base.
     */
    public int hp;
    public int mp;
    /**
     * Turns the enemy stays disabled; spell 2 and item 26 set it to 4 and enemyTurn counts it
     * down. While it is positive, the enemy never dodges, phase 3 gives it move 0, the player
     * moves first and, outside forced fights, every escape succeeds.
     */
    public int paralysisTurns;
    /**
     * Set by player spell 4. Enemy spells then fail with a message but still spend MP, and enemies
     * whose spellGroup is 2 pick another move instead.
     */
    public boolean enemySpellBlocked;
    /**
     * Set when the chosen enemy move is 2 and canGuard was true. It halves the damage of the
     * player's next turn, and that turn or the next chooseEnemyAction call clears it.
     */
    public boolean enemyGuarding;
    /**
     * Cleared when the enemy falls or leaves the fight; initEnemyStats sets it again for the next
     * battle.
     */
    public boolean canAct;
    /**
     * Turns the player stays disabled; enemy spell 2 sets it to 4 and playerTurn counts it down.
     * While it is positive, the command is forced to 0, the enemy moves first and the player
     * cannot dodge.
     */
    public int statusTurns;
    /**
     * Set by enemy spell 4. The player's spells then show a failure message, play no effect and
     * cost no MP. The victory step clears it.
     */
    public boolean playerSpellBlocked;
    /**
     * Result of the latest run attempt. Phase 4 only reads it when commandId is 3.
     */
    public boolean escaped;
    /**
     * Number of failed run attempts in this fight. rollEscape uses it, capped at 3, as the index
     * into its chance table.
     */
    public int escapeTries;
    /**
     * 1 for fights set up in startBattle that can never be escaped and that skip the surprise
     * roll.
     */
    public int forcedBattle;
    /**
     * Time of the latest endBattle; resumeIfReady waits until more than 500 ms have passed since
     * then.
     */
    public long lastTimeMillis;
    public EnemyData enemyData;
    /**
     * Set by getEffectIndex when a weapon effect code ends in 7. Winning battle 39 then sets story
     * flag 16.
     */
    public boolean hasSpecial;
    /**
     * True when backgroundOverlay was loaded and drawBattle must draw it over backgroundSprite.
     */
    public boolean hasOverlay;
    /**
     * Gates drawBattle in updateFrame; the zoom step sets it and endBattle clears it.
     */
    public boolean sceneVisible;
    public boolean monsterVisible;
    /**
     * When set, endBattle writes save slot 4 and then clears the flag.
     */
    public boolean saveAfterBattle;
    public MessageWindow2 backButton;
    public TiledSprite backIcon;
    public PagerView nameWindow;
    public ScaledSprite infoBar;
    public PagerView menuWindow;
    /**
     * Alpha, from 0 to 128, of the black rectangle drawn under the battle view; the intro zoom
     * raises it.
     */
    public int fadeAlpha;
    public float appearProgress;
    /**
     * Index of the button clicked in the latest updateSelection scan, or -1 for none.
     * selectCommand consumes it and resets it to -1.
     */
    public int pendingSelection;
    /**
     * Index of the focused list entry. The spell and item info bars describe that entry.
     */
    public int lastSelection;
    /**
     * Asks the top menu to be rebuilt once the message saying a submenu list is empty has closed.
     */
    public boolean needsReopen;
    /**
     * Style flags for the info bar labels, taken from the hero's HP in updateState: 512 at 0 HP,
     * 256 at a quarter of max HP or less, 0 otherwise.
     */
    public int textColor;
    /**
     * Number of frame images loaded for the current sprite effect, 5 or 6. Cleanup releases effect
     * slots up to this index.
     */
    public int effectLimit;
    /**
     * First index into MapData.effectImages for the current sprite effect.
     */
    public int effectBase;
    public GameContext2 game;
    public BmpTexture backgroundSprite;
    public BmpTexture backgroundOverlay;
    public MessageWindow textWindow;
    /**
     * Index into MapData.enemyGroups and MapData.monsterImages. Values of 38 and above use
     * background 11, cannot be escaped and skip the reward phase.
     */
    public int battleId;
    public int backgroundKind;
    /**
     * The top-menu button that opened the current submenu: 0 attacks, 1 lists items, 2 lists
     * spells, 3 runs. The mapping follows the button order built in setupBattleMenu.
     */
    public int menuMode;
    public int monsterX;
    public int monsterY;
    /**
     * Position in the enemy's eight-move list for patterns 5 and 6. It is kept between calls.
     */
    public int cycleIndex;
    /**
     * Damage or healing worked out in sub-step 0 of a turn. It is applied in sub-step 40.
     */
    public int damageValue;
    /**
     * Code passed to startEffect. Bits 0xF000 hold the effect type, bits 0xF00 the class (0
     * weapon, 0x100 item, 0x200 spell, 0x300 the other class) and the low bits the id; for
     * example, item 23 gives 0x4100 | 23 = 0x4117.
     */
    public int effectFlags;
    public int effectIndex;
    public int effectType;
    public int effectTimer;
    /**
     * Result of rollSurprise for the opening round. 1 means the enemy cannot act and the player
     * goes first, -1 means the player's command is skipped and the enemy goes first, 0 is a normal
     * round. Phase 4 resets it to 0 when the first round ends.
     */
    public int encounterMode;
    /**
     * [0] is the phase, [1] the step within the phase, [2] the sub-step inside playerTurn or
     * enemyTurn, and [3] a frame countdown used while music plays.
     */
    public int[] phaseState;
    /**
     * [0] means the top menu is shown, [1] that a submenu or a chosen top command is active, and
     * [2] that a picked item is waiting for confirmation.
     */
    public boolean[] menuOpen;
    public boolean[] menuDirty;
    /**
     * [0] is the spell submenu state (0 browsing, 999 while the not-enough-MP message shows); [1]
     * is the chosen spell index or item slot.
     */
    public int[] menuState;
    /**
     * Compact list of the usable spell indexes or nonzero inventory entries for the open submenu.
     * The unused tail is -1, so an entry 0 of -1 means the list is empty.
     */
    public int[] listEntries;
    /**
     * The two lines shown during a turn: [0] before the effect plays and [1] after the damage is
     * applied. null skips a line.
     */
    public String[] messages;
    public Vec2 monsterCenter;
    public Vec2 monsterOrigin;
    /**
     * Only the first four entries are used, as the frame corners drawn by drawBattle.
     */
    public SpriteData[] frameParts;
    /**
     * [0] is the region of the render target shown on screen, which grows during the intro zoom.
     * [1] is the half of the monster sheet being drawn.
     */
    public FloatRect[] srcRects;
    /**
     * Shared widget slots. 0 to 3 hold the top menu, 0 to 9 the list entries (indexed by spell
     * index or item slot), and 18 and 19 the spell info labels; updateSelection pairs any entry at
     * 10 or above with the one ten lower.
     */
    public MessageWindow2[] buttons;
    /**
     * Only active slots are polled, disabled or released, so a slot must be marked active whenever
     * a widget is placed in it.
     */
    public boolean[] buttonActive;
    /**
     * Frame images of the current sprite effect, released before the next one loads and after the
     * animation ends.
     */
    public BmpTexture[] effectSprites;
    /**
     * Position of the status window, moved sideways during the screen shake.
     */
    public Vec2 statusPos;
    private int loadStage;
    private int selectedSlot;
    /**
     * The same fixed text that playerTurn uses as the second message after a successful escape.
     */
    private final String sentinelText;
    public BmpTexture monsterSprite;
    public boolean inBattle;
    public boolean needsRedraw;
    public MessageWindow2 statusWindow;
    /**
     * While this is positive, updateState does nothing; updateFrame counts it down once per frame.
     */
    public int waitFrames;
    /**
     * Horizontal shift in pixels applied to the background and the frame during the screen shake.
     */
    public int shakeOffset;
    /**
     * Cleared by endBattle; resumeIfReady sets it again once the field layers reappear.
     */
    public boolean layersVisible;
    /**
     * 512x512 off-screen texture, created once and freed only in release, so every battle reuses
     * it.
     */
    public BitmapTexture renderTarget;

    /**
     * Allocates the fixed-size arrays and the render target once. Per-battle state is set later by
     * startBattle, init and initEnemyStats.
     */
    public BattleScene() {
        int i = 0;
        this.phaseState = new int[4];
        this.menuOpen = new boolean[3];
        this.menuDirty = new boolean[3];
        this.menuState = new int[5];
        this.listEntries = new int[12];
        this.messages = new String[2];
        this.monsterCenter = new Vec2();
        this.monsterOrigin = new Vec2();
        this.frameParts = new SpriteData[8];
        this.srcRects = new FloatRect[4];
        this.buttons = new MessageWindow2[20];
        this.buttonActive = new boolean[20];
        this.effectSprites = new BmpTexture[10];
        this.statusPos = new Vec2();
        this.loadStage = 0;
        this.selectedSlot = -1;
        this.sentinelText = "<0D3C";
        this.monsterSprite = null;
        this.inBattle = false;
        this.needsRedraw = false;
        messages[0] = null;
        messages[1] = null;
        this.statusWindow = null;
        this.waitFrames = 0;
        this.shakeOffset = 0;
        this.layersVisible = true;
        for (int n = 0; n < this.frameParts.length; n++) {
            this.frameParts[n] = new SpriteData();
        }
        for (; i < this.srcRects.length; i++) {
            this.srcRects[i] = new FloatRect();
        }
        // The texture is created right away, so drawBattle can push it as a target in the first
        // battle.
        this.renderTarget = BitmapTexture.create(512, 512);
        this.renderTarget.createTexture();
    }

    /**
     * Must be called before startBattle, which reaches sound, the archive and field state through
     * game.
     */
    public void setContext(final GameContext2 game) {
        this.game = game;
    }

    /**
     * Frees what endBattle frees plus the render target. Menu windows, buttons and effect sprites
     * are not touched here.
     */
    @Override
    public void release() {
        if (this.monsterSprite != null) {
            Engine.release(this.monsterSprite);
            this.monsterSprite = null;
        }
        if (this.backgroundSprite != null) {
            Engine.release(this.backgroundSprite);
            this.backgroundSprite = null;
        }
        if (this.backgroundOverlay != null) {
            Engine.release(this.backgroundOverlay);
            this.backgroundOverlay = null;
        }
        if (this.statusWindow != null) {
            Engine.release(this.statusWindow);
            this.statusWindow = null;
        }
        if (this.nameWindow != null) {
            Engine.release(this.nameWindow);
            this.nameWindow = null;
        }
        if (this.renderTarget != null) {
            Engine.release(this.renderTarget);
            this.renderTarget = null;
        }
    }

    /**
     * Prepares a new fight. It loads the music without starting it, chooses the background images,
     * builds enemy stats from the group row for battleId, applies overrides for special fights,
     * hides the field layers and disables touch. Phase 0 of updateState continues the setup
     * through init and initEnemyStats, so phaseState is zeroed here to restart that state machine.
     */
    public void startBattle(final int battleId) {
        int i = 0;
        // Battle 39 loads music 14, the same track phase 0 step 30 starts for it; all other
        // battles use track 0.
        if (battleId == 39) {
            this.game.sound.loadMusic(14, false, false);
        }
        else {
            this.game.sound.loadMusic(0, false, false);
        }
        this.inBattle = true;
        this.forcedBattle = 0;
        this.battleId = battleId;
        this.textWindow = this.game.messageWindow;
        for (int i1 = 0; i1 < this.phaseState.length; ++i1) {
            this.phaseState[i1] = 0;
        }
        // On the field map, the tile value under the avatar minus one picks the background.
        // Anything outside 0 to 4 falls back to 0; for example, a tile value of 0 gives -1 and
        // thus kind 0.
        if (this.game.fieldState.mapId == 0) {
            this.backgroundKind = this.game.fieldState.findCell((int) this.game.avatar.tileX, (int) this.game.avatar.tileY) - 1;
            if (this.backgroundKind < 0 || this.backgroundKind >= 5) {
                this.backgroundKind = 0;
            }
        }
        else {
            // Other maps look up their background kind in stageKinds by map id.
            this.backgroundKind = BattleScene.stageKinds[this.game.fieldState.mapId];
        }
        // Kinds 2, 5 and 8 draw a second image over the first. Both images are pinned, and
        // hasOverlay tells drawBattle to draw the overlay.
        if (this.backgroundKind == 2) {
            this.backgroundSprite = BmpTexture.load(this.game.archive.getEntryByName(MapData.backgroundImages[this.backgroundKind]), 4);
            this.backgroundOverlay = BmpTexture.load(this.game.archive.getEntryByName(MapData.backgroundImages[12]), 4);
            this.backgroundSprite.setPinned(true);
            this.backgroundOverlay.setPinned(true);
            this.hasOverlay = true;
        }
        else if (this.backgroundKind == 5) {
            // Kind 5 uses background image 3 as its base and image 5 as the overlay.
            this.backgroundSprite = BmpTexture.load(this.game.archive.getEntryByName(MapData.backgroundImages[3]), 4);
            this.backgroundOverlay = BmpTexture.load(this.game.archive.getEntryByName(MapData.backgroundImages[this.backgroundKind]), 4);
            this.backgroundSprite.setPinned(true);
            this.backgroundOverlay.setPinned(true);
            this.hasOverlay = true;
        }
        else if (this.backgroundKind == 8) {
            this.backgroundSprite = BmpTexture.load(this.game.archive.getEntryByName(MapData.backgroundImages[this.backgroundKind]), 4);
            this.backgroundOverlay = BmpTexture.load(this.game.archive.getEntryByName(MapData.backgroundImages[13]), 4);
            this.backgroundSprite.setPinned(true);
            this.backgroundOverlay.setPinned(true);
            this.hasOverlay = true;
        }
        else {
            this.backgroundSprite = BmpTexture.load(this.game.archive.getEntryByName(MapData.backgroundImages[this.backgroundKind]), 4);
            this.hasOverlay = false;
        }
        // The override below changes stats only for battle 30 on map 21. The same fight is exempt
        // from the HP roll in initEnemyStats and sets story flag 12 on victory.
        this.enemyData = new EnemyData(MapData.enemyGroups[battleId]);
        if (this.game.fieldState.mapId == 21 && battleId == 30) {
            this.enemyData.agility = 47;
            this.enemyData.attack = 68;
            this.enemyData.defense = 72;
            this.enemyData.hp = 150;
            this.enemyData.mp = 0;
            this.enemyData.exp = 950;
            this.enemyData.gold = 250;
            this.forcedBattle = 1;
        }
        else if (battleId == 24) {
            // Battles 24 and 33 (the latter only on map 12) are marked as forced; forced fights
            // cannot be escaped and skip the surprise roll.
            this.forcedBattle = 1;
        }
        else if (GameContext.getMapInfo().mapId == 12 && battleId == 33) {
            this.forcedBattle = 1;
        }
        else if (battleId >= 38) {
            // Battles 38 and above replace whatever background was chosen with kind 11 and no
            // overlay, and are forced as well.
            this.backgroundKind = 11;
            if (this.backgroundSprite != null) {
                Engine.release(this.backgroundSprite);
            }
            if (this.backgroundOverlay != null) {
                Engine.release(this.backgroundOverlay);
                this.backgroundOverlay = null;
            }
            this.backgroundSprite = BmpTexture.load(this.game.archive.getEntryByName(MapData.backgroundImages[this.backgroundKind]), 4);
            this.hasOverlay = false;
            this.forcedBattle = 1;
        }
        this.hasSpecial = false;
        this.monsterVisible = false;
        this.sceneVisible = false;
        // The field layers stay hidden for the whole fight; resumeIfReady shows them again some
        // time after endBattle.
        GameContext.getMessageLayer().hide();
        GameContext.getOverlayLayer().hide();
        // Places the message window so its bottom sits 65 pixels above the header area at the
        // bottom of the 480-pixel screen.
        GameContext.getMessageWindow().scene.setPosition(0.0F, 480.0F - GameContext.getLayoutInfo().headerHeight - 65.0F);
        GameContext.getInput().touchEnabled = false;
        this.saveAfterBattle = false;
        // Releases buttons left from an earlier fight so every slot starts empty.
        for (; i < 20; ++i) {
            if (this.buttons[i] != null) {
                Engine.release(this.buttons[i]);
                this.buttons[i] = null;
            }
        }
    }

    /**
     * Called from phase 0 step 0, after startBattle has set battleId. It loads and pins the
     * monster image and sets where the monster is drawn. It then builds the monster-name window on
     * layer 2 (hidden until setupBattleMenu shows it) and clears the selection state and effect
     * slots.
     */
    public void init() {
        this.monsterSprite = BmpTexture.load(this.game.archive.getEntryByName(MapData.monsterImages[this.battleId]), 4);
        this.monsterSprite.setPinned(true);
        final int monsterId = BattleScene.stageRows[this.battleId] + 153 + 1;
        if (this.monsterSprite != null) {}
        for (int n = 0; n < 16; ++n) {}
        // Battle 39 draws its monster 12 pixels lower. updateEffectAnim restores these same
        // coordinates when a shake ends.
        if (this.battleId == 39) {
            this.monsterX = 25;
            this.monsterY = 12;
        }
        else {
            this.monsterX = 25;
            this.monsterY = 0;
        }
        GameContext.getMessageLayer().hide();
        GameContext.getOverlayLayer().hide();
        // The whole battle view, frame included, is centred on anchorPoints[1].
        this.monsterCenter.set(BattleScene.anchorPoints[1]);
        this.monsterOrigin.set(0.0F, 0.0F);
        this.nameWindow = new PagerView();
        this.nameWindow.setSize(160.0F, 30.0F);
        this.nameWindow.setTouchable(false);
        this.nameWindow.hide();
        final MessageWindow2 window = new MessageWindow2();
        // The label text is the name entry for battleId from the map data.
        window.show(1, 8.0F, 8.5F, 0.0F, 0.0F, GameContext.getMapData().getLabel(this.battleId, false), 4);
        window.getLabel().setAlignment(16);
        this.nameWindow.addChild(window);
        GameContext.addToLayer(2, this.nameWindow);
        // Selection state is reset so that no click from a previous menu carries over.
        this.pendingSelection = -1;
        this.lastSelection = -1;
        this.waitFrames = 0;
        for (int i = 0; i < 20; ++i) {
            this.buttonActive[i] = false;
        }
        for (int j = 0; j < this.effectSprites.length; ++j) {
            this.effectSprites[j] = null;
        }
    }

    /**
     * Runs once the intro camera scroll finishes. It clears both sides' status counters and run
     * state, copies HP and MP from enemyData, and then randomises HP for every fight except battle
     * 39 and battle 30 on map 21.
     */
    public void initEnemyStats() {
        if (BattleScene.branchTable[this.backgroundKind][0] >= 0 && 0 != 0 && BattleScene.branchTable[this.backgroundKind][2] >= 0) {}
        if (BattleScene.branchTable[this.backgroundKind][1] >= 0 && 0 != 0) {}
        // These resets make each fight start with no status effects, no spell blocks and no failed
        // runs.
        this.statusTurns = 0;
        this.playerSpellBlocked = false;
        this.escaped = false;
        this.escapeTries = 0;
        this.hp = this.enemyData.hp;
        this.mp = this.enemyData.mp;
        this.paralysisTurns = 0;
        this.enemySpellBlocked = false;
        this.enemyGuarding = false;
        this.canAct = true;
        if (this.battleId != 39 && (GameContext.getMapInfo().mapId != 21 || this.battleId != 30)) {
            // HP becomes 80 to 100 percent of the base. With a base of 30 and a draw of 20, (100 -
            // 20) * 30 / 100 = 24.
            this.hp = (100 - Engine.nextRandomBelow(21)) * this.hp / 100;
            // Results of 9 or less are remapped through lowHpTable, so an enemy never starts at 0
            // HP; a rolled value of 4, for example, becomes 4 six times in eight and 3 otherwise.
            if (this.hp <= 9) {
                this.hp = BattleScene.lowHpTable[this.hp][Engine.nextRandomBelow(8)];
            }
        }
    }

    public void updateState() {
        // With maxHp 43, the low-HP style applies at 43 / 4 = 10 HP or less, using integer
        // division.
        if (this.game.hero.hp == 0) {
            this.textColor = 512;
        }
        else if (this.game.hero.hp <= this.game.hero.maxHp / 4) {
            this.textColor = 256;
        }
        else {
            this.textColor = 0;
        }
        // Each branch below handles one step and then breaks. Most steps also wait until the
        // message window is idle, so every message is read before the next action runs.
        if (this.waitFrames <= 0) {
            switch (this.phaseState[0]) {
                case 0:
                    if (this.phaseState[1] == 0) {
                        // Phase 0 runs the intro: two camera scrolls, then a wait for the camera
                        // before the enemy stats are rolled.
                        GameContext.getCamera().scrollTo(-50, 1, true);
                        this.init();
                        this.phaseState[1] = 10;
                        break;
                    }
                    if (this.phaseState[1] == 10) {
                        GameContext.getCamera().scrollTo(-270, 1, false);
                        this.phaseState[1] = 20;
                        break;
                    }
                    if (this.phaseState[1] == 20) {
                        if (!GameContext.getCamera().finished) {
                            // Marks the game as waiting while the camera is still moving; the step
                            // repeats until the scroll has finished.
                            GameContext.setWaiting(true);
                            break;
                        }
                        this.initEnemyStats();
                        this.phaseState[1] = 30;
                        // phaseState[2] works as a countdown here, giving a one-frame delay before
                        // the battle music starts.
                        this.phaseState[2] = 1;
                        break;
                    }
                    if (this.phaseState[1] == 30) {
                        this.phaseState[2]--;
                        if (this.phaseState[2] == 0) {
                            if (this.battleId == 39) {
                                this.game.sound.playMusic(14);
                            }
                            else {
                                this.game.sound.playMusic(0);
                            }
                            this.phaseState[1] = 40;
                            this.phaseState[2] = 8;
                        }
                        break;
                    }
                    // Zooms in over 8 frames while progress runs from 1/8 to 1. srcRects[0] is a
                    // region of the render target centred on (w, h), where w and h are the
                    // background image size, and it grows to the full 2w by 2h. With w = 128 and 4
                    // frames left, progress 0.5 gives x = 64 and width = 128. fadeAlpha rises to
                    // 128 at the end.
                    if (this.phaseState[1] == 40) {
                        this.phaseState[2]--;
                        final float progress = (8.0F - this.phaseState[2]) / 8.0F;
                        this.appearProgress = progress;
                        final Vec2 size = new Vec2();
                        size.x = this.backgroundSprite.getImageWidth() * 1.3333F * progress;
                        size.y = this.backgroundSprite.getImageHeight() * 1.3333F * progress;
                        this.srcRects[0].x = this.backgroundSprite.getImageWidth() - this.backgroundSprite.getImageWidth() * progress;
                        this.srcRects[0].y = this.backgroundSprite.getImageHeight() - this.backgroundSprite.getImageHeight() * progress;
                        this.srcRects[0].width = this.backgroundSprite.getImageWidth() * 2 * progress;
                        this.srcRects[0].height = this.backgroundSprite.getImageHeight() * 2 * progress;
                        this.sceneVisible = true;
                        this.fadeAlpha = (int) (progress * 128.0F);
                        if (this.phaseState[2] == 0) {
                            this.phaseState[1] = 50;
                        }
                        break;
                    }
                    if (this.phaseState[1] == 50) {
                        // Centres the monster on x = 160 using one quarter of its scaled sheet
                        // width, since the sheet holds two frames side by side. srcRects[1] starts
                        // on the left frame.
                        this.monsterOrigin.set(160.0F - this.monsterSprite.getImageWidth() * 1.3333F / 4.0F, 210.0F - this.monsterSprite.getImageHeight() * 1.3333F / 2.0F);
                        this.monsterVisible = true;
                        this.srcRects[1].x = 0.0F;
                        this.srcRects[1].y = 0.0F;
                        this.srcRects[1].width = this.monsterSprite.getImageWidth() / 2;
                        this.srcRects[1].height = this.monsterSprite.getImageHeight();
                        // The name window sits under the battle view, shifted by the layout's
                        // vertical offset.
                        this.nameWindow.setPosition(160.0F, 282.0F + GameContext.getLayoutInfo().offsetY);
                        this.refreshStatusWindow();
                        this.needsRedraw = true;
                        this.phaseState[0] = 1;
                        this.phaseState[1] = 0;
                    }
                    break;
                case 1:
                    if (this.phaseState[1] == 0) {
                        // Phase 1 shows the encounter message, then rolls for a surprise unless
                        // the fight is forced. Forced fights always start with encounterMode 0.
                        GameContext.getMessageWindow().show = true;
                        GameContext.getMessageWindow().setMonsterName(this.battleId);
                        GameContext.getMessageWindow().showRawText(GameContext.getMapData().getString(1, 0, 0));
                        this.phaseState[1] = 10;
                        break;
                    }
                    if (this.phaseState[1] == 10 && !GameContext.getMessageWindow().isActive) {
                        GameContext.getMessageWindow().show = false;
                        if (this.forcedBattle == 0) {
                            this.encounterMode = this.rollSurprise();
                            if (this.encounterMode == 1) {
                                GameContext.getMessageWindow().show = true;
                                GameContext.getMessageWindow().showRawText(GameContext.getMapData().getString(1, 0, 1));
                            }
                            else if (this.encounterMode == -1) {
                                GameContext.getMessageWindow().show = true;
                                GameContext.getMessageWindow().showRawText(GameContext.getMapData().getString(1, 0, 2));
                            }
                        }
                        else {
                            this.encounterMode = 0;
                        }
                        this.phaseState[1] = 20;
                        break;
                    }
                    if (this.phaseState[1] == 20 && !GameContext.getMessageWindow().isActive) {
                        this.phaseState[0] = 2;
                        this.phaseState[1] = 0;
                    }
                    break;
                // Phase 2 gets the command. If the enemy struck first, or the player still has
                // statusTurns, the command is 0 at once; otherwise selectCommand is polled every
                // frame until it returns 0 or more.
                case 2:
                    if (this.encounterMode == -1) {
                        this.commandId = 0;
                    }
                    else if (this.statusTurns > 0) {
                        this.commandId = 0;
                    }
                    else {
                        // Input is enabled only while the message window is waiting for a choice.
                        if (GameContext.getMessageWindow().isActive && GameContext.getMessageWindow().choiceMode) {
                            GameContext.setInputEnabled(true);
                        }
                        else {
                            GameContext.setInputEnabled(false);
                        }
                        this.commandId = this.selectCommand();
                    }
                    // Once a command exists, the menu is torn down and the menu flags cleared.
                    // setupBattleMenu is skipped when encounterMode is -1, because no menu was
                    // built in that case.
                    if (this.commandId >= 0) {
                        GameContext.setInputEnabled(false);
                        this.phaseState[0] = 3;
                        this.phaseState[1] = 0;
                        this.needsRedraw = true;
                        if (this.encounterMode != -1) {
                            this.setupBattleMenu(false);
                        }
                        for (int k = 0; k < this.menuOpen.length; ++k) {
                            this.menuOpen[k] = false;
                            this.menuDirty[k] = false;
                        }
                    }
                    break;
                // Phase 3 fixes the enemy's move before the turn order is known. A guard chosen
                // here therefore halves the player's damage even when the player acts first.
                case 3:
                    if (this.encounterMode == 1) {
                        this.enemyMove = 0;
                    }
                    else if (this.paralysisTurns > 0) {
                        this.enemyMove = 0;
                    }
                    else {
                        this.enemyMove = this.chooseEnemyAction(true);
                    }
                    this.phaseState[0] = 4;
                    this.phaseState[1] = 0;
                    break;
                // Phase 4 runs both turns. Step 10 is the player and step 20 the enemy; after the
                // first side acts, playerFirst sends control to the other side, and after the
                // second side it goes to 30 and then 999. Step 999 starts the next round at phase
                // 2, while steps 100 and 200 handle victory and defeat.
                case 4:
                    if (this.phaseState[1] == 0) {
                        this.playerFirst = this.decidePlayerFirst();
                        if (this.playerFirst) {
                            this.phaseState[1] = 10;
                        }
                        else {
                            this.phaseState[1] = 20;
                        }
                        this.phaseState[2] = 0;
                        break;
                    }
                    if (this.phaseState[1] == 10 && !GameContext.getMessageWindow().isActive) {
                        if (this.playerTurn()) {
                            // Enemy HP at or below zero ends the round at once. The monster is
                            // hidden and the victory message shown before step 100 runs.
                            if (this.hp <= 0) {
                                this.canAct = false;
                                this.monsterVisible = false;
                                this.needsRedraw = true;
                                this.phaseState[1] = 100;
                                GameContext.getMessageWindow().show = true;
                                GameContext.getMessageWindow().showing = true;
                                GameContext.getMessageWindow().showWrapped(GameContext.getMapData().getString(1, 0, 36), true);
                            }
                            else if (this.commandId == 3 && this.escaped) {
                                // A successful run goes straight to the exit phase, with no
                                // rewards and no auto-save.
                                this.phaseState[0] = 7;
                                this.phaseState[1] = 0;
                            }
                            else if (this.playerFirst) {
                                this.phaseState[1] = 20;
                            }
                            else {
                                this.phaseState[1] = 30;
                            }
                            this.phaseState[2] = 0;
                        }
                        break;
                    }
                    if (this.phaseState[1] == 20 && !GameContext.getMessageWindow().isActive) {
                        if (this.enemyTurn()) {
                            // Player HP at or below zero goes to the defeat step after the
                            // message.
                            if (GameContext.getPlayerStatus().hp <= 0) {
                                GameContext.getMessageWindow().show = true;
                                GameContext.getMessageWindow().showRawText(GameContext.getMapData().getString(1, 0, 6));
                                this.phaseState[1] = 200;
                            }
                            else if (this.enemyMove == 3) {
                                // An enemy move 3 that gets this far ends the fight through phase
                                // 7. There are no rewards, but the auto-save is set.
                                this.phaseState[0] = 7;
                                this.phaseState[1] = 0;
                                this.saveAfterBattle = true;
                            }
                            else if (this.playerFirst) {
                                this.phaseState[1] = 30;
                            }
                            else {
                                this.phaseState[1] = 10;
                            }
                            this.phaseState[2] = 0;
                        }
                        break;
                    }
                    if (this.phaseState[1] == 30 && !GameContext.getMessageWindow().isActive) {
                        // Step 30 waits for the last message, then step 999 opens the next round.
                        this.phaseState[1] = 999;
                        break;
                    }
                    // Victory. Both player statuses are cleared; battles 38 and above skip the
                    // reward phase, and every other battle sets the auto-save.
                    if (this.phaseState[1] == 100 && !GameContext.getMessageWindow().isActive) {
                        this.statusTurns = 0;
                        this.playerSpellBlocked = false;
                        this.refreshStatusWindow();
                        if (this.battleId >= 38) {
                            this.phaseState[0] = 7;
                            this.phaseState[1] = 0;
                        }
                        else {
                            this.phaseState[0] = 5;
                            this.phaseState[1] = 0;
                            this.saveAfterBattle = true;
                        }
                        GameContext.getMessageWindow().showRawText(GameContext.getMapData().getString(1, 0, 37));
                        // Each special fight sets its own story flag, and the break skips the
                        // checks after it.
                        if (GameContext.getMapInfo().mapId == 21 && this.battleId == 30) {
                            GameContext.getMapData().storyFlags[12] = true;
                            break;
                        }
                        if (this.battleId == 24) {
                            GameContext.getMapData().storyFlags[14] = true;
                            break;
                        }
                        if (GameContext.getMapInfo().mapId == 12 && this.battleId == 33) {
                            GameContext.getMapData().storyFlags[6] = true;
                            break;
                        }
                        // Battles 38 and 39 cancel the auto-save that step 100 would otherwise
                        // leave set.
                        if (this.battleId == 38) {
                            this.saveAfterBattle = false;
                            break;
                        }
                        // Battle 39 also sets flag 16 if a weapon effect code ending in 7 was
                        // shown during the fight, and flag 2 if equipment 7 is worn.
                        if (this.battleId == 39) {
                            GameContext.getMapData().storyFlags[1] = true;
                            if (this.hasSpecial) {
                                GameContext.getMapData().storyFlags[16] = true;
                            }
                            if (GameContext.getPlayerStatus().hasEquipped(7)) {
                                GameContext.getMapData().storyFlags[2] = true;
                            }
                            this.saveAfterBattle = false;
                        }
                        break;
                    }
                    if (this.phaseState[1] == 200 && !GameContext.getMessageWindow().isActive) {
                        this.phaseState[0] = 6;
                        this.phaseState[1] = 0;
                        break;
                    }
                    // Clearing encounterMode here means a surprise only affects the first round.
                    if (this.phaseState[1] == 999 && !GameContext.getMessageWindow().isActive) {
                        this.encounterMode = 0;
                        this.phaseState[0] = 2;
                        this.phaseState[1] = 0;
                    }
                    break;
                // Phase 5 grants the experience, repeats steps 10 to 80 once for each level
                // gained, and then grants the gold.
                case 5:
                    if (this.phaseState[1] == 0 && !GameContext.getMessageWindow().isActive) {
                        GameContext.getMessageWindow().show = false;
                        GameContext.getMessageWindow().setNameSlot(0, this.enemyData.exp);
                        GameContext.getPlayerStatus().addExp(this.enemyData.exp);
                        GameContext.getMessageWindow().showWrapped(GameContext.getMapData().getString(1, 0, 38), true);
                        this.phaseState[1] = 10;
                        break;
                    }
                    if (this.phaseState[1] == 10 && !GameContext.getMessageWindow().isActive) {
                        // A level-up starts music 15 and sets phaseState[3] to 6 as a minimum
                        // frame count.
                        if (GameContext.getPlayerStatus().canLevelUp()) {
                            this.phaseState[1] = 15;
                            this.phaseState[3] = 6;
                            this.game.sound.playMusic(15);
                            break;
                        }
                        this.phaseState[1] = 90;
                        break;
                    }
                    if (this.phaseState[1] == 15) {
                        this.phaseState[3]--;
                        // Waits until music 15 has stopped (state -1) and at least 7 calls have
                        // passed: the counter goes 5, 4, ..., -1.
                        if (this.game.sound.getState(15) == -1 && this.phaseState[3] < 0) {
                            // The level is raised only while the status window is rebuilt, so the
                            // window shows the new level, and is then restored. The real change
                            // happens in levelUp at step 80, and the message shows level + 1.
                            GameContext.getPlayerStatus().level++;
                            this.refreshStatusWindow();
                            GameContext.getPlayerStatus().level--;
                            GameContext.getMessageWindow().setNameSlot(0, GameContext.getPlayerStatus().level + 1);
                            GameContext.getMessageWindow().showText(GameContext.getMapData().getString(1, 0, 40));
                            this.phaseState[1] = 20;
                        }
                        break;
                    }
                    if (this.phaseState[1] == 20 && !GameContext.getMessageWindow().isActive) {
                        // Each gain is read at the current, still old, level index, from the
                        // GrowthTable row that the player's growth index selects. A gain of 0
                        // skips its message.
                        final int gain = GrowthTable.hpGain[GameContext.getPlayerStatus().hpGrowthIndex][GameContext.getPlayerStatus().level];
                        if (gain != 0) {
                            GameContext.getMessageWindow().setNameSlot(0, gain);
                            GameContext.getMessageWindow().showText(GameContext.getMapData().getString(1, 0, 41));
                        }
                        this.phaseState[1] = 30;
                        break;
                    }
                    if (this.phaseState[1] == 30 && !GameContext.getMessageWindow().isActive) {
                        final int gain = GrowthTable.mpGain[GameContext.getPlayerStatus().mpGrowthIndex][GameContext.getPlayerStatus().level];
                        if (gain != 0) {
                            GameContext.getMessageWindow().setNameSlot(0, gain);
                            GameContext.getMessageWindow().showText(GameContext.getMapData().getString(1, 0, 42));
                        }
                        this.phaseState[1] = 40;
                        break;
                    }
                    if (this.phaseState[1] == 40 && !GameContext.getMessageWindow().isActive) {
                        final int gain = GrowthTable.attackGain[GameContext.getPlayerStatus().attackGrowthIndex][GameContext.getPlayerStatus().level];
                        if (gain != 0) {
                            GameContext.getMessageWindow().setNameSlot(0, gain);
                            GameContext.getMessageWindow().showText(GameContext.getMapData().getString(1, 0, 43));
                        }
                        this.phaseState[1] = 50;
                        break;
                    }
                    if (this.phaseState[1] == 50 && !GameContext.getMessageWindow().isActive) {
                        final int gain = GrowthTable.defenseGain[GameContext.getPlayerStatus().defenseGrowthIndex][GameContext.getPlayerStatus().level];
                        if (gain != 0) {
                            GameContext.getMessageWindow().setNameSlot(0, gain);
                            GameContext.getMessageWindow().showText(GameContext.getMapData().getString(1, 0, 44));
                        }
                        this.phaseState[1] = 60;
                        break;
                    }
                    if (this.phaseState[1] == 60 && !GameContext.getMessageWindow().isActive) {
                        final int gain = GrowthTable.speedGain[GameContext.getPlayerStatus().speedGrowthIndex][GameContext.getPlayerStatus().level];
                        if (gain != 0) {
                            GameContext.getMessageWindow().setNameSlot(0, gain);
                            GameContext.getMessageWindow().showText(GameContext.getMapData().getString(1, 0, 45));
                        }
                        this.phaseState[1] = 70;
                        break;
                    }
                    if (this.phaseState[1] == 70 && !GameContext.getMessageWindow().isActive) {
                        int learned = 0;
                        // Announces at most one spell: the first of the ten whose learning level
                        // equals the new level. learned stops the loop after the first match.
                        for (int l = 0; l < 10 && learned == 0; ++l) {
                            if (MapData.spellTable[l].level == GameContext.getPlayerStatus().level + 1) {
                                GameContext.getLayoutInfo().textIndex = 0;
                                GameContext.getMessageWindow().setPlayerName(GameContext.getMapData().getFormattedString(10, l));
                                GameContext.getMessageWindow().showText(GameContext.getMapData().getString(1, 0, 46));
                                learned++;
                            }
                        }
                        this.phaseState[1] = 80;
                        break;
                    }
                    if (this.phaseState[1] == 80 && !GameContext.getMessageWindow().isActive) {
                        // levelUp applies the new level, then step 10 checks again, so several
                        // levels gained in one fight are shown one after another.
                        GameContext.getPlayerStatus().levelUp();
                        this.phaseState[1] = 10;
                        break;
                    }
                    if (this.phaseState[1] == 90 && !GameContext.getMessageWindow().isActive) {
                        // The gold is added and shown only when it is nonzero.
                        final int gold = this.enemyData.gold;
                        if (gold != 0) {
                            GameContext.getPlayerStatus().addGold(gold);
                            GameContext.getMessageWindow().setNameSlot(0, gold);
                            GameContext.getMessageWindow().showText(GameContext.getMapData().getString(1, 0, 39));
                        }
                        this.phaseState[1] = 999;
                        break;
                    }
                    if (this.phaseState[1] == 999 && !GameContext.getMessageWindow().isActive) {
                        this.phaseState[0] = 7;
                        this.phaseState[1] = 0;
                    }
                    break;
                // Defeat. Music 9 plays; once it has ended, at least 7 frames have passed and the
                // player taps or presses back, the camera shakes and scrolls.
                case 6:
                    if (this.phaseState[1] == 0) {
                        this.game.sound.playMusic(9);
                        this.phaseState[1] = 10;
                        this.phaseState[3] = 6;
                        break;
                    }
                    if (this.phaseState[1] == 10) {
                        this.phaseState[3]--;
                        if (this.game.sound.getState(9) == -1 && this.phaseState[3] < 0 && (GameContext.isTapped() || this.game.input.isBackPressed())) {
                            Camera.setShake(300);
                            GameContext.getCamera().scrollTo(300, 0, true);
                            this.phaseState[1] = 20;
                        }
                        break;
                    }
                    // Once the transition is no longer running, the battle ends and a new
                    // transition starts from the map's event table.
                    if (this.phaseState[1] == 20 && !GameContext.isTransitioning()) {
                        this.inBattle = false;
                        GameContext.getMessageWindow().showing = false;
                        GameContext.getMessageWindow().show = false;
                        this.endBattle();
                        GameContext.getTransition().startTransition(GameContext.getMapData().eventTable, 1, 1);
                    }
                    break;
                // Normal exit. The screen fades after the last message, and the battle ends on a
                // tap or back press.
                case 7:
                    if (this.phaseState[1] == 0 && !GameContext.getMessageWindow().isActive) {
                        GameContext.fadeScreen(false, true);
                        this.phaseState[1] = 10;
                        break;
                    }
                    if (this.phaseState[1] == 10 && (GameContext.isTapped() || this.game.input.isBackPressed())) {
                        this.inBattle = false;
                        GameContext.getMessageWindow().showing = false;
                        GameContext.getMessageWindow().show = false;
                        this.endBattle();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Frees the per-battle images and windows, tears down the menu, restores touch and the message
     * window, and records the time that resumeIfReady uses. The render target stays alive for the
     * next battle.
     */
    public void endBattle() {
        if (this.monsterSprite != null) {
            Engine.release(this.monsterSprite);
            this.monsterSprite = null;
        }
        // enemyData is cleared here, so startBattle must run again before updateState steps
        // another fight.
        this.enemyData = null;
        if (this.backgroundSprite != null) {
            Engine.release(this.backgroundSprite);
            this.backgroundSprite = null;
        }
        if (this.backgroundOverlay != null) {
            Engine.release(this.backgroundOverlay);
            this.backgroundOverlay = null;
        }
        if (this.statusWindow != null) {
            Engine.release(this.statusWindow);
            this.statusWindow = null;
        }
        if (this.nameWindow != null) {
            Engine.release(this.nameWindow);
            this.nameWindow = null;
        }
        // Releases the menu window and marks every button slot inactive.
        this.setupBattleMenu(false);
        GameContext.getCamera().locked = false;
        GameContext.getMessageWindow().scene.hide();
        GameContext.getMessageWindow().clear();
        this.fadeAlpha = 0;
        GameContext.getInput().touchEnabled = true;
        this.sceneVisible = false;
        // resumeIfReady measures its 500 ms delay from this time.
        this.lastTimeMillis = Engine.currentTimeMillis();
        this.layersVisible = false;
        if (this.saveAfterBattle) {
            // Writes save slot 4, then restores the slot number that was selected before, so the
            // player's own choice of slot is unchanged.
            final int slot = this.game.saveManager.slot;
            this.game.saveManager.slot = 4;
            this.game.saveManager.writeSlot();
            this.game.saveManager.slot = slot;
            this.saveAfterBattle = false;
        }
        System.gc();
    }

    /**
     * Shows the message and overlay layers once more than 500 ms have passed since endBattle. It
     * can be called repeatedly and shows them on every call after that point.
     */
    public void resumeIfReady() {
        if (Engine.currentTimeMillis() - this.lastTimeMillis > 500L) {
            GameContext.getMessageLayer().show();
            GameContext.getOverlayLayer().show();
            this.layersVisible = true;
        }
    }

    /**
     * Polled by phase 2 each frame. It returns -1 while the player is still choosing, otherwise 1
     * to attack (top button 0), 3 to run (button 3), 16 plus a spell index, or 4096 plus an item
     * slot. Step 0 builds the top menu. Step 10 waits for a top-menu click, then handles the
     * submenu or command that click opened.
     */
    public int selectCommand() {
        int result = 1;
        // Step 0 opens only the top menu and returns -1, so the first real poll happens on the
        // next frame.
        if (this.phaseState[1] == 0) {
            this.needsRedraw = true;
            this.menuOpen[0] = true;
            this.menuDirty[0] = true;
            for (int i = 1; i < this.menuOpen.length; ++i) {
                this.menuOpen[i] = false;
                this.menuDirty[i] = false;
            }
            this.phaseState[1] = 10;
            this.setupBattleMenu(true);
            this.needsReopen = false;
            GameContext.getMessageWindow().scene.hide();
            result = -1;
        }
        else {
            if (this.phaseState[1] == 10) {
                // The top-level branch runs only while no submenu is open and no message is
                // showing.
                if (!this.menuOpen[1] && !this.game.messageWindow.isActive) {
                    this.game.messageWindow.scene.hide();
                    // The menu was closed for an empty-list message and is rebuilt now that the
                    // message is gone.
                    if (this.needsReopen) {
                        this.setupBattleMenu(true);
                        this.needsReopen = false;
                    }
                    this.updateSelection();
                    // A click releases every active button so the submenu can reuse the slots,
                    // then stores the clicked top button as menuMode.
                    if (this.pendingSelection != -1) {
                        for (int j = 0; j < 20; ++j) {
                            if (this.buttonActive[j]) {
                                this.buttons[j].detachFromParent();
                                Engine.release(this.buttons[j]);
                                this.buttonActive[j] = false;
                            }
                        }
                        this.menuDirty[0] = true;
                        this.menuOpen[1] = true;
                        this.menuDirty[1] = true;
                        this.menuState[0] = 0;
                        for (int k = 0; k < this.listEntries.length; ++k) {
                            this.listEntries[k] = -1;
                        }
                        this.menuMode = this.pendingSelection;
                        this.pendingSelection = -1;
                        this.lastSelection = -1;
                        // Lists the battle-usable spells (flag bit 2) that the player's level
                        // allows. If none qualify, a message is shown and the menu closed, and
                        // needsReopen rebuilds it once the message is gone.
                        if (this.menuMode == 2) {
                            int n = 0;
                            for (int l = 0; l < 10; ++l) {
                                if ((MapData.spellTable[l].flags & 2) != 0 && MapData.spellTable[l].level <= GameContext.getPlayerStatus().level) {
                                    this.listEntries[n++] = l;
                                }
                            }
                            if (this.listEntries[0] == -1) {
                                this.menuDirty[1] = false;
                                GameContext.getMessageWindow().showRawText(GameContext.getMapData().getSpellText(7));
                                this.needsReopen = true;
                                this.setupBattleMenu(false);
                            }
                            else {
                                this.layoutCommandList();
                                this.buildSpellMenu();
                                this.setBackButtonVisible(true);
                                this.nameWindow.hide();
                                this.showText("\u3058\u3085\u3082\u3093", false);
                            }
                        }
                        else if (this.menuMode == 1) {
                            // Lists every nonzero inventory entry; an empty inventory is handled
                            // the same way as an empty spell list.
                            int n2 = 0;
                            for (int n3 = 0; n3 < 10; ++n3) {
                                if (GameContext.getPlayerStatus().slots[n3] > 0) {
                                    this.listEntries[n2++] = GameContext.getPlayerStatus().slots[n3];
                                }
                            }
                            if (this.listEntries[0] == -1) {
                                this.menuDirty[1] = false;
                                GameContext.getMessageWindow().showRawText(GameContext.getMapData().getItemText(8));
                                this.setupBattleMenu(false);
                                this.needsReopen = true;
                            }
                            else {
                                this.layoutCommandList();
                                this.buildItemMenu();
                                this.nameWindow.hide();
                                this.setBackButtonVisible(true);
                                this.showText("\u3069\u3046\u3050", false);
                            }
                        }
                        // The click itself always yields -1. The command is returned on a later
                        // call, from the branch below.
                        return -1;
                    }
                }
                else {
                    // Modes 0 and 3 return their command on the frame after the click, because
                    // menuOpen[1] is set by then.
                    if (this.menuMode == 0) {
                        return result;
                    }
                    // Spell submenu; the spell buttons are indexed by spell index, so
                    // pendingSelection is the spell index itself.
                    if (this.menuMode == 2) {
                        this.updateSelection();
                        // Empty list: once the message closes, clearing menuOpen[1] lets the
                        // top-level branch rebuild the menu.
                        if (this.listEntries[0] == -1) {
                            if (!GameContext.getMessageWindow().isActive) {
                                this.needsRedraw = true;
                                this.menuDirty[0] = true;
                                this.menuOpen[1] = false;
                                return -1;
                            }
                        }
                        else {
                            if (this.menuState[0] == 0) {
                                // Without back: a pick either shows the not-enough-MP message or
                                // returns the spell. With back, the code after this block closes
                                // the submenu and rebuilds the top menu.
                                if (!this.backButton.getLabel().isClicked() && !this.game.input.isBackPressed()) {
                                    if (this.pendingSelection != -1) {
                                        this.setBackButtonVisible(false);
                                        this.menuState[1] = this.pendingSelection;
                                        // Not enough MP: a message is shown, touch is disabled and
                                        // the state becomes 999 until the message closes.
                                        // Otherwise the spell index plus 16 is returned; spell 2,
                                        // for example, gives 18.
                                        if (GameContext.getPlayerStatus().mp < MapData.spellTable[this.menuState[1]].mpCost) {
                                            GameContext.getMessageWindow().showRawText(GameContext.getMapData().getSpellText(8));
                                            this.menuWindow.setTouchChildren(false);
                                            this.menuState[0] = 999;
                                            this.setMenuState(true);
                                            return -1;
                                        }
                                        this.setSpellInfoVisible(false);
                                        return this.menuState[1] + 16;
                                    }
                                    // Input stays on while the player browses the list with no
                                    // pick yet.
                                    GameContext.setInputEnabled(true);
                                    return -1;
                                }
                                this.menuOpen[1] = false;
                                this.menuDirty[0] = true;
                                this.needsRedraw = true;
                                this.setupBattleMenu(false);
                                this.setupBattleMenu(true);
                                this.setBackButtonVisible(false);
                                this.setSpellInfoVisible(false);
                                return -1;
                            }
                            // State 999 waits for the MP message. When it closes, the spell list
                            // is rebuilt and touch is enabled again.
                            if (this.menuState[0] == 999) {
                                if (!GameContext.getMessageWindow().isActive) {
                                    this.needsRedraw = true;
                                    this.setSpellInfoVisible(false);
                                    this.clearMenuItems();
                                    this.buildSpellMenu();
                                    this.setBackButtonVisible(true);
                                    this.menuState[0] = 0;
                                    this.menuWindow.setTouchChildren(true);
                                    GameContext.getMessageWindow().scene.hide();
                                    return -1;
                                }
                                // While the message is still up, the two info labels are kept in
                                // the enabled state that setMenuState gave them.
                                this.buttons[18].setEnabledState(true);
                                this.buttons[19].setEnabledState(true);
                                return -1;
                            }
                        }
                    }
                    else {
                        if (this.menuMode == 3) {
                            return 3;
                        }
                        if (this.menuMode == 1) {
                            // An empty item list is handled the same way as an empty spell list
                            // above.
                            if (this.listEntries[0] == -1) {
                                if (!GameContext.getMessageWindow().isActive) {
                                    this.needsRedraw = true;
                                    this.menuDirty[0] = true;
                                    this.menuOpen[1] = false;
                                    return -1;
                                }
                            }
                            else {
                                // A confirmable item was picked on the previous frame. Unless back
                                // is pressed, it is returned as slot + 4096; slot 2, for example,
                                // gives 4098.
                                if (this.menuOpen[2]) {
                                    if (!this.backButton.getLabel().isClicked() && !this.game.input.isBackPressed()) {
                                        this.setBackButtonVisible(false);
                                        this.setItemInfoVisible(false);
                                        return this.menuState[1] + 4096;
                                    }
                                    this.menuOpen[2] = false;
                                    this.menuDirty[1] = true;
                                    this.menuDirty[0] = true;
                                    this.needsRedraw = true;
                                    this.setupBattleMenu(false);
                                    this.setupBattleMenu(true);
                                    this.setBackButtonVisible(false);
                                    return -1;
                                }
                                // The pager arrows move between the two item pages, with a click
                                // sound.
                                this.updateSelection();
                                this.menuWindow.updatePageText();
                                if (this.menuWindow.isLeftArrowShown()) {
                                    this.game.sound.playSound(32, 5);
                                    this.menuWindow.setPageIndex(this.menuWindow.getPageIndex() - 1);
                                }
                                else if (this.menuWindow.isRightArrowShown()) {
                                    this.game.sound.playSound(32, 5);
                                    this.menuWindow.setPageIndex(this.menuWindow.getPageIndex() + 1);
                                }
                                if (this.backButton.getLabel().isClicked() || this.game.input.isBackPressed()) {
                                    this.menuOpen[1] = false;
                                    this.menuDirty[0] = true;
                                    this.needsRedraw = true;
                                    this.setupBattleMenu(false);
                                    this.setupBattleMenu(true);
                                    this.setBackButtonVisible(false);
                                    this.setItemInfoVisible(false);
                                    return -1;
                                }
                                // Items whose itemTable flags have bit 1 set go through the
                                // menuOpen[2] state first, which leaves one more poll in which
                                // back can cancel. Other items are returned at once.
                                if (this.pendingSelection != -1) {
                                    this.menuState[1] = this.pendingSelection;
                                    this.pendingSelection = -1;
                                    if ((MapData.itemTable[this.listEntries[this.menuState[1]] & 0xFF].flags & 1) != 0) {
                                        this.menuDirty[1] = true;
                                        this.menuOpen[2] = true;
                                        this.menuDirty[2] = true;
                                        return -1;
                                    }
                                    result = this.menuState[1] + 4096;
                                    this.setItemInfoVisible(false);
                                    this.setBackButtonVisible(false);
                                    return result;
                                }
                            }
                        }
                    }
                }
            }
            // Every path that has no command yet ends here with -1.
            result = -1;
        }
        return result;
    }

    /**
     * Picks one of the eight slots of enemyData.moves according to the enemy's patternIndex and
     * returns the move code stored there. canGuard is false when enemyTurn rerolls; in that case a
     * guard move yields the next slot instead, wrapping from 7 to 0.
     */
    public int chooseEnemyAction(final boolean canGuard) {
        int index = 7;
        int picked = 0;
        this.enemyGuarding = false;
        // Draw below 256 for the weighted patterns.
        final int roll = Engine.nextRandomBelow(256);
        final int pattern = this.enemyData.patternIndex;
        int choice;
        // Pattern 5 plays the eight slots in order.
        if (pattern == 5) {
            choice = this.cycleIndex;
            this.cycleIndex++;
            if (this.cycleIndex > 7) {
                this.cycleIndex = 0;
            }
        }
        else if (pattern != 6) {
            int weight = 0;
            for (choice = 0; choice < 7; choice++) {
                weight += MapData.patternWeights[pattern][choice];
                if (weight > roll) {
                    break;
                }
            }
        }
        else {
            // Pattern 6 plays the pairs (0,1), (2,3), (4,5), (6,7) in order and picks one slot of
            // each pair at random. From cycleIndex 2, the choice is 2 or 3 and the next pair
            // starts at (2 / 2 + 1) * 2 = 4; from 6 it wraps to 0.
            choice = this.cycleIndex + Engine.nextRandomBelow(2);
            this.cycleIndex = (this.cycleIndex / 2 + 1) * 2;
            if (this.cycleIndex > 7) {
                this.cycleIndex = 0;
            }
        }
        if (choice >= 0) {
            picked = choice;
        }
        if (picked <= 7) {
            index = picked;
        }
        // Move 2 is a guard. With canGuard it sets enemyGuarding and is still returned; otherwise
        // the next slot's move is returned instead.
        if (this.enemyData.moves[index] == 2) {
            if (canGuard) {
                this.enemyGuarding = true;
            }
            else {
                index++;
                index &= 7;
            }
        }
        return this.enemyData.moves[index];
    }

    /**
     * Resolves the player's command over several calls, one sub-step per call, and returns true
     * only on the call that finishes. Sub-step 0 works out the outcome and the messages without
     * changing enemy HP. Sub-step 10 shows the first message, 20 starts the command's effect, 30
     * flashes the monster if there is damage, and 40 subtracts the damage and shows the second
     * message. Sub-steps 30 and 40 wait until effectType is back to 0.
     */
    public boolean playerTurn() {
        boolean done = false;
        if (this.phaseState[2] == 0) {
            this.damageValue = 0;
            this.messages[0] = null;
            this.messages[1] = null;
            this.effectFlags = 0;
            // A disabled player loses the command. Each turn counts down and rolls to recover.
            if (this.statusTurns > 0) {
                --this.statusTurns;
                // The chance comes from wakeChances row 0 using the turns left, capped at 3. From
                // 4, the first check is at 3 turns left and succeeds with 16384 / 65536 = 1 in 4.
                if (this.rollWakeUp(0, this.statusTurns)) {
                    this.messages[0] = GameContext.getMapData().getString(1, 0, 14);
                    this.statusTurns = 0;
                }
                else {
                    this.messages[0] = GameContext.getMapData().getString(1, 0, 13);
                    // A failed roll at 0 turns left puts the counter back to 1. The player
                    // therefore stays disabled until a roll succeeds, at 3 in 4 per turn from then
                    // on.
                    if (this.statusTurns == 0) {
                        this.statusTurns = 1;
                    }
                }
                // Whatever command was chosen is replaced by 0.
                this.commandId = 0;
            }
            else if (this.commandId != 0) {
                if (this.commandId == 1) {
                    // The effect code is the equipped weapon id with effect type 0x4000, which
                    // startEffect turns into the weapon animation.
                    this.effectFlags = GameContext.getPlayerStatus().getEquipped(0) | 0x4000;
                    // A 1-in-32 critical hit ignores both the enemy's defense and its dodge.
                    if (this.rollCriticalHit()) {
                        this.messages[0] = GameContext.getMapData().getString(1, 0, 11);
                        this.damageValue = this.calcCriticalDamage(GameContext.getPlayerStatus().attack);
                        this.messages[1] = GameContext.getMapData().getString(1, 0, 8);
                    }
                    else {
                        this.messages[0] = GameContext.getMapData().getString(1, 0, 7);
                        if (this.rollEnemyDodge()) {
                            this.messages[1] = GameContext.getMapData().getString(1, 0, 10);
                        }
                        else {
                            this.damageValue = this.calcDamage(GameContext.getPlayerStatus().attack, this.enemyData.defense);
                            this.messages[1] = GameContext.getMapData().getString(1, 0, 8);
                        }
                    }
                }
                else if (this.commandId == 3) {
                    // Running never deals damage. A failure raises escapeTries, which improves the
                    // odds of the next try.
                    this.messages[0] = GameContext.getMapData().getString(1, 0, 4);
                    if (this.rollEscape(this.escapeTries)) {
                        this.escaped = true;
                        this.messages[1] = "<0D3C";
                    }
                    else {
                        this.escaped = false;
                        ++this.escapeTries;
                        this.messages[1] = GameContext.getMapData().getString(1, 0, 5);
                    }
                }
                else if (this.commandId >= 8192) {
                    // Equips the item in slot commandId - 8192, then strikes like a normal attack
                    // with no critical chance. The first message depends on whether weapon slot 0
                    // was empty before equipping.
                    if (GameContext.getPlayerStatus().getEquipped(0) == 0) {
                        this.messages[0] = GameContext.getMapData().getString(1, 0, 47);
                    }
                    else {
                        this.messages[0] = GameContext.getMapData().getString(1, 0, 48);
                    }
                    final int slot = this.commandId - 8192;
                    GameContext.getPlayerStatus().equip(slot);
                    this.effectFlags = GameContext.getPlayerStatus().getEquipped(0) | 0x4000;
                    GameContext.getMessageWindow().setItemSlot(this.listEntries[slot] & 0xFF);
                    if (this.rollEnemyDodge()) {
                        this.messages[1] = GameContext.getMapData().getString(1, 0, 10);
                    }
                    else {
                        this.damageValue = this.calcDamage(GameContext.getPlayerStatus().attack, this.enemyData.defense);
                        this.messages[1] = GameContext.getMapData().getString(1, 0, 8);
                    }
                }
                else if (this.commandId >= 4096) {
                    // Item use: useItem fills both messages and returns the damage. The effect
                    // code puts the item id in class 0x100.
                    final int slot = this.commandId - 4096;
                    final int itemId = this.listEntries[slot] & 0xFF;
                    this.damageValue = this.useItem(slot);
                    this.effectFlags = itemId | 0x4100;
                    GameContext.getMessageWindow().setItemSlot(itemId);
                    GameContext.getMessageWindow().setDamageValue(this.damageValue);
                }
                else if (this.commandId >= 16) {
                    // Spell cast: the spell index is commandId - 16, and the spell's name is
                    // placed in the message window for the text.
                    final int spell = this.commandId - 16;
                    // Healing spells 0 and 8 get no effect code here, so no animation plays for
                    // them.
                    if (spell != 0 && spell != 8) {
                        this.effectFlags = spell | 0x4200;
                    }
                    GameContext.getLayoutInfo().textIndex = 0;
                    GameContext.getMessageWindow().setPlayerName(GameContext.getMapData().getFormattedString(10, spell));
                    GameContext.getMessageWindow().setDamageValue(this.damageValue);
                    this.messages[0] = GameContext.getMapData().getSpellText(0);
                    // A blocked spell shows failure, plays nothing and costs no MP, since the MP
                    // is subtracted only in the else branch.
                    if (this.playerSpellBlocked) {
                        this.messages[1] = GameContext.getMapData().getString(1, 0, 12);
                        this.effectFlags = 0;
                    }
                    else {
                        // Heals the player through calcSpellEffect: between 25 and 30 for spell 0,
                        // between 85 and 100 for spell 8. The message reports whether HP reached
                        // its maximum.
                        if (spell == 0 || spell == 8) {
                            GameContext.getPlayerStatus().addHp(this.calcSpellEffect(0, this.commandId));
                            if (GameContext.getPlayerStatus().hp == GameContext.getPlayerStatus().maxHp) {
                                this.messages[1] = GameContext.getMapData().getSpellText(11);
                            }
                            else {
                                GameContext.getMessageWindow().setNameSlot(0, GameContext.getPlayerStatus().hp);
                                this.messages[1] = GameContext.getMapData().getSpellText(2);
                            }
                        }
                        else if (spell == 1 || spell == 9) {
                            // Damage spells can miss completely according to resistances[0]; a
                            // miss shows the no-effect text.
                            this.damageValue = this.calcSpellEffect(0, this.commandId);
                            if (this.damageValue != 0) {
                                this.messages[1] = GameContext.getMapData().getSpellText(4);
                            }
                            else {
                                this.messages[1] = GameContext.getMapData().getSpellText(9);
                            }
                        }
                        else if (spell == 2) {
                            // Spell 2 does nothing new while the enemy is still disabled. On
                            // success it disables the enemy for 4 turns.
                            if (this.paralysisTurns != 0) {
                                this.messages[1] = GameContext.getMapData().getString(1, 0, 15);
                                this.effectFlags = 0;
                            }
                            else if (this.calcSpellEffect(0, this.commandId) == 1) {
                                this.messages[1] = GameContext.getMapData().getSpellText(5);
                                this.paralysisTurns = 4;
                            }
                            else {
                                this.messages[1] = GameContext.getMapData().getSpellText(9);
                                this.effectFlags = 0;
                            }
                        }
                        else if (spell == 4) {
                            // Spell 4 on an enemy that is already blocked shows no second message.
                            if (this.enemySpellBlocked) {
                                this.messages[1] = null;
                                this.effectFlags = 0;
                            }
                            else if (this.calcSpellEffect(0, this.commandId) == 1) {
                                this.messages[1] = GameContext.getMapData().getSpellText(6);
                                this.enemySpellBlocked = true;
                            }
                            else {
                                this.messages[1] = GameContext.getMapData().getSpellText(9);
                                this.effectFlags = 0;
                            }
                        }
                        // MP is spent for every spell that was not blocked, including ones that
                        // missed.
                        GameContext.getPlayerStatus().subtractMp(MapData.spellTable[spell].mpCost);
                    }
                }
            }
            // A guarding enemy halves the damage with integer division, so 15 becomes 7, and the
            // guard is used up.
            if (this.enemyGuarding) {
                this.damageValue /= 2;
                this.enemyGuarding = false;
            }
            GameContext.getMessageWindow().setDamageValue(this.damageValue);
            // A hit message with zero damage is swapped for the no-damage message.
            if (this.damageValue == 0 && this.messages[1] == GameContext.getMapData().getString(1, 0, 8)) {
                this.messages[1] = GameContext.getMapData().getString(1, 0, 9);
            }
            // The status window is rebuilt now, so player HP or MP changes from healing or casting
            // show together with the first message.
            this.refreshStatusWindow();
            this.phaseState[2] = 10;
        }
        else if (this.phaseState[2] == 10) {
            GameContext.getMessageWindow().show = true;
            if (this.messages[0] != null) {
                GameContext.getMessageWindow().showRawText(this.messages[0]);
            }
            this.phaseState[2] = 20;
        }
        else if (this.phaseState[2] == 20) {
            this.startEffect(this.effectFlags);
            this.phaseState[2] = 30;
        }
        else if (this.phaseState[2] == 30 && this.effectType == 0) {
            if (this.damageValue != 0) {
                this.game.sound.playSound(30, 5);
                this.startEffect(8192);
            }
            this.phaseState[2] = 40;
        }
        else if (this.phaseState[2] == 40 && this.effectType == 0) {
            // Enemy HP may go below zero here; phase 4 checks for hp <= 0 when the turn ends.
            this.hp -= this.damageValue;
            if (this.messages[1] != null) {
                GameContext.getMessageWindow().showWrapped(this.messages[1], true);
            }
            this.phaseState[2] = 999;
        }
        else if (this.phaseState[2] == 999) {
            GameContext.getMessageWindow().show = false;
            done = true;
        }
        return done;
    }

    /**
     * Works like playerTurn for enemyMove, with the same sub-step protocol except that sub-step 20
     * is skipped. Some cases draw a new move with chooseEnemyAction(false) and return without
     * advancing phaseState[2]. The next call then evaluates the new move from the start.
     */
    public boolean enemyTurn() {
        boolean done = false;
        if (this.phaseState[2] == 0) {
            this.damageValue = 0;
            this.messages[0] = null;
            this.messages[1] = null;
            this.effectFlags = 0;
            // 0: no reduction, 1: spell damage, 2: breath damage
            int damageKind;
            // A disabled enemy does nothing this turn, counts down and rolls to recover.
            if (this.paralysisTurns > 0) {
                --this.paralysisTurns;
                // wakeChances row 1 gives 1 in 4 at 3 turns left, 1 in 2 at 2, 3 in 4 at 1 and
                // certainty at 0.
                if (this.rollWakeUp(1, this.paralysisTurns)) {
                    this.messages[0] = GameContext.getMapData().getString(1, 0, 35);
                    this.paralysisTurns = 0;
                }
                else {
                    this.messages[0] = GameContext.getMapData().getString(1, 0, 34);
                    if (this.paralysisTurns == 0) {
                        this.paralysisTurns = 1;
                    }
                }
                this.enemyMove = 0;
                damageKind = 0;
            }
            else if (this.enemyMove == 0) {
                // Move 0 does nothing and shows no message.
                damageKind = 0;
            }
            else if (this.enemyMove == 1) {
                // A normal attack uses calcDamage with the enemy's attack and the player's
                // defense, unless the player dodges.
                this.messages[0] = GameContext.getMapData().getString(1, 0, 16);
                if (this.rollPlayerDodge()) {
                    this.messages[1] = GameContext.getMapData().getString(1, 0, 20);
                    damageKind = 0;
                }
                else {
                    this.damageValue = this.calcDamage(this.enemyData.attack, GameContext.getPlayerStatus().defense);
                    this.messages[1] = GameContext.getMapData().getString(1, 0, 18);
                    damageKind = 0;
                }
            }
            else if (this.enemyMove == 2) {
                // Move 2 only shows a message; its damage halving was set in chooseEnemyAction.
                this.messages[0] = GameContext.getMapData().getString(1, 0, 21);
                damageKind = 0;
            }
            else if (this.enemyMove == 3) {
                // Move 3 always goes through for battle 16.
                if (this.battleId == 16) {
                    this.messages[0] = GameContext.getMapData().getString(1, 0, 22);
                    this.messages[1] = GameContext.getMapData().getString(1, 0, 3);
                    damageKind = 0;
                }
                else {
                    // Elsewhere, in field areas 0 to 19, the move goes through only when the
                    // player's level is more than 5 above the area's levelRequired; otherwise
                    // another move is drawn. Outside those areas it goes through with no messages.
                    final int fieldIndex = GameContext.getFieldIndex();
                    if (fieldIndex >= 0 && fieldIndex <= 19) {
                        if (GameContext.getPlayerStatus().level - MapData.levelRequired[fieldIndex] <= 5) {
                            this.enemyMove = this.chooseEnemyAction(false);
                            return done;
                        }
                        this.messages[0] = GameContext.getMapData().getString(1, 0, 22);
                        this.messages[1] = GameContext.getMapData().getString(1, 0, 3);
                        damageKind = 0;
                    }
                    else {
                        damageKind = 0;
                    }
                }
            }
            else if (this.enemyMove == 32) {
                // Moves 32 to 34 deal fixed-range damage and use damageKind 2, so only equipment
                // 14 reduces it.
                this.messages[0] = GameContext.getMapData().getString(1, 0, 29);
                this.messages[1] = GameContext.getMapData().getString(1, 0, 18);
                this.damageValue = this.calcSpellEffect(1, this.enemyMove);
                damageKind = 2;
            }
            else if (this.enemyMove == 33) {
                this.messages[0] = GameContext.getMapData().getString(1, 0, 30);
                this.messages[1] = GameContext.getMapData().getString(1, 0, 18);
                this.damageValue = this.calcSpellEffect(1, this.enemyMove);
                damageKind = 2;
            }
            else if (this.enemyMove == 34) {
                this.messages[0] = GameContext.getMapData().getString(1, 0, 31);
                this.messages[1] = GameContext.getMapData().getString(1, 0, 18);
                this.damageValue = this.calcSpellEffect(1, this.enemyMove);
                damageKind = 2;
            }
            else if (this.enemyMove >= 16) {
                // Spells are encoded as 16 plus the spell index.
                final int spell = this.enemyMove - 16;
                // cannotCast makes the enemy draw another move instead of casting.
                if (this.cannotCast(spell)) {
                    this.enemyMove = this.chooseEnemyAction(false);
                    return done;
                }
                GameContext.getLayoutInfo().textIndex = 0;
                GameContext.getMessageWindow().setPlayerName(GameContext.getMapData().getFormattedString(10, spell));
                GameContext.getMessageWindow().setDamageValue(this.damageValue);
                this.messages[0] = GameContext.getMapData().getString(1, 0, 17);
                // An enemy without enough MP shows the failure message and keeps its MP.
                final int remainingMp = this.mp - MapData.spellTable[spell].mpCost;
                if (remainingMp < 0) {
                    this.messages[1] = GameContext.getMapData().getString(1, 0, 32);
                    damageKind = 0;
                }
                else {
                    // A blocked spell still costs MP, because the remaining MP is stored below for
                    // every branch of this else.
                    if (this.enemySpellBlocked) {
                        this.messages[1] = GameContext.getMapData().getString(1, 0, 33);
                        damageKind = 0;
                    }
                    else if (spell == 0 || spell == 8) {
                        // Healing at full HP is pointless, so another move is drawn. The heal is
                        // capped to the base HP below.
                        if (this.hp >= this.enemyData.hp) {
                            this.enemyMove = this.chooseEnemyAction(false);
                            return done;
                        }
                        this.effectFlags = spell | 0x4200;
                        this.messages[1] = GameContext.getMapData().getString(1, 0, 24);
                        this.hp += this.calcSpellEffect(1, this.enemyMove);
                        damageKind = 0;
                    }
                    else if (spell == 1 || spell == 9) {
                        this.messages[1] = GameContext.getMapData().getString(1, 0, 18);
                        this.damageValue = this.calcSpellEffect(1, this.enemyMove);
                        damageKind = 1;
                    }
                    else if (spell == 2) {
                        // Spell 2 on a player who is already disabled is replaced by another move.
                        // It succeeds three times in eight and then disables the player for 4
                        // turns.
                        if (this.statusTurns != 0) {
                            this.messages[1] = null;
                            this.enemyMove = this.chooseEnemyAction(false);
                            return done;
                        }
                        if (this.calcSpellEffect(1, this.enemyMove) == 1) {
                            this.messages[1] = GameContext.getMapData().getString(1, 0, 25);
                            this.statusTurns = 4;
                            damageKind = 0;
                        }
                        else {
                            this.messages[1] = GameContext.getMapData().getString(1, 0, 26);
                            damageKind = 0;
                        }
                    }
                    else if (spell == 4) {
                        // Spell 4 on a player who is already blocked is replaced by another move.
                        if (this.playerSpellBlocked) {
                            this.messages[1] = null;
                            this.enemyMove = this.chooseEnemyAction(false);
                            return done;
                        }
                        if (this.calcSpellEffect(1, this.enemyMove) == 1) {
                            this.messages[1] = GameContext.getMapData().getString(1, 0, 27);
                            this.playerSpellBlocked = true;
                            damageKind = 0;
                        }
                        else {
                            this.messages[1] = GameContext.getMapData().getString(1, 0, 28);
                            damageKind = 0;
                        }
                    }
                    else {
                        damageKind = 0;
                    }
                    // The MP is spent for any spell that reached this point, whether it worked or
                    // not.
                    this.mp = remainingMp;
                }
            }
            else {
                damageKind = 0;
            }
            // Keeps the healed HP from going above the enemy's base HP.
            if (this.hp > this.enemyData.hp) {
                this.hp = this.enemyData.hp;
            }
            // Equipment 13 or 14 cuts spell damage to three quarters, and only 14 cuts damageKind
            // 2 damage; 20 becomes 20 * 3 / 4 = 15.
            if (damageKind == 1) {
                if (GameContext.getPlayerStatus().hasEquipped(13) || GameContext.getPlayerStatus().hasEquipped(14)) {
                    this.damageValue = this.damageValue * 3 / 4;
                }
            }
            else if (damageKind == 2 && GameContext.getPlayerStatus().hasEquipped(14)) {
                this.damageValue = this.damageValue * 3 / 4;
            }
            GameContext.getMessageWindow().setDamageValue(this.damageValue);
            // A hit message with zero damage is swapped for the no-damage message.
            if (this.damageValue == 0 && this.messages[1] == GameContext.getMapData().getString(1, 0, 18)) {
                this.messages[1] = GameContext.getMapData().getString(1, 0, 19);
            }
            this.phaseState[2] = 10;
        }
        else if (this.phaseState[2] == 10) {
            // Spells flicker the monster sprite (effect 4096). Moves 32 to 34 play a sprite effect
            // in battle 39 (0x4300, effect index 22) and sound 52 in other battles.
            if (this.enemyMove != 32 && this.enemyMove != 33 && this.enemyMove != 34) {
                if (this.enemyMove >= 16) {
                    this.startEffect(4096);
                }
            }
            else if (this.battleId == 39) {
                this.startEffect(17152);
            }
            else {
                this.game.sound.playSound(52, 5);
            }
            GameContext.getMessageWindow().show = true;
            if (this.messages[0] != null) {
                GameContext.getMessageWindow().showRawText(this.messages[0]);
            }
            this.phaseState[2] = 30;
        }
        else if (this.phaseState[2] == 30 && this.effectType == 0) {
            // After the first effect, a heal plays its spell animation, damage shakes the screen
            // (effect 12288), and a move 3 with neither hides the monster.
            if (this.effectFlags != 0) {
                this.startEffect(this.effectFlags);
            }
            else if (this.damageValue != 0) {
                this.game.sound.playSound(53, 5);
                this.startEffect(12288);
            }
            else if (this.enemyMove == 3) {
                this.canAct = false;
                this.monsterVisible = false;
                this.needsRedraw = true;
                GameContext.getMessageWindow().showing = true;
            }
            this.phaseState[2] = 40;
        }
        else if (this.phaseState[2] == 40 && this.effectType == 0) {
            // The player's HP is reduced only now, after the animations. Phase 4 then checks it
            // for defeat.
            GameContext.getPlayerStatus().subtractHp(this.damageValue);
            this.refreshStatusWindow();
            if (this.messages[1] != null) {
                GameContext.getMessageWindow().showWrapped(this.messages[1], true);
            }
            this.phaseState[2] = 999;
        }
        else if (this.phaseState[2] == 999) {
            GameContext.getMessageWindow().show = false;
            done = true;
        }
        return done;
    }

    /**
     * Returns 1 with chance 1 in 32; failing that, -1 with chance 1 in 32 of the rest (31 in 1024,
     * about 3 percent); otherwise 0.
     */
    public int rollSurprise() {
        int n = 0;
        if (Engine.nextRandomBelow(32) == 1) {
            n = 1;
        }
        else if (Engine.nextRandomBelow(32) == 1) {
            n = -1;
        }
        return n;
    }

    /**
     * Running and a disabled enemy always let the player go first. A disabled player always goes
     * second, and a surprise decides the opening round.
     */
    public boolean decidePlayerFirst() {
        boolean b = true;
        if (this.commandId != 3 && this.paralysisTurns == 0) {
            if (this.statusTurns != 0) {
                b = false;
            }
            else if (this.encounterMode != 1) {
                if (this.encounterMode == -1) {
                    b = false;
                }
                else if ((100 - Engine.nextRandomBelow(35)) * GameContext.getPlayerStatus().agility / 100 < (100 - Engine.nextRandomBelow(51)) * this.enemyData.agility / 100) {
                    // Otherwise player agility at 66 to 100 percent is compared with enemy agility
                    // at 50 to 100 percent. With 20 agility each and draws of 10 and 30, 18 beats
                    // 14, so the player goes first; a tie also lets the player go first.
                    b = false;
                }
            }
        }
        return b;
    }

    /**
     * A disabled enemy never dodges. Otherwise the chance is evasion * 1024 / 65536, so an evasion
     * of 4 gives 1 in 16.
     */
    public boolean rollEnemyDodge() {
        return this.paralysisTurns <= 0 && Engine.nextRandomBelow(65536) < this.enemyData.evasion * 1024;
    }

    /**
     * The player dodges 1 time in 64, but never while running or disabled.
     */
    public boolean rollPlayerDodge() {
        return this.commandId != 3 && this.statusTurns <= 0 && Engine.nextRandomBelow(65536) < 1024;
    }

    /**
     * True when the enemy lacks the MP and its spellGroup is above 0, or when spells are blocked
     * and its spellGroup is 2. Enemies with spellGroup 0 therefore still try the spell and show
     * the failure message.
     */
    public boolean cannotCast(final int spell) {
        return this.mp - MapData.spellTable[spell].mpCost < 0 ? this.enemyData.spellGroup > 0 : this.enemySpellBlocked && this.enemyData.spellGroup == 2;
    }

    public boolean rollWakeUp(final int side, final int turns) {
        // Turns left above 3 use the last column of the row.
        final int n3 = turns > 3 ? 3 : turns;
        return Engine.nextRandomBelow(65536) < BattleScene.wakeChances[side][n3];
    }

    /**
     * Forced fights never let the player escape. A disabled enemy or an encounterMode of 1 always
     * does. In other cases the result depends on the area level and on the number of tries.
     */
    public boolean rollEscape(final int tries) {
        boolean b = true;
        // Chances out of 65536: 1 in 2 for the first two tries, then 3 in 4, then 7 in 8 from the
        // fourth try on.
        final int[] array = {32768, 32768, 49152, 57344};
        if (this.forcedBattle == 1) {
            b = false;
        }
        else if (this.paralysisTurns == 0 && this.encounterMode != 1) {
            final int fieldIndex = GameContext.getFieldIndex();
            // A player more than 5 levels above the requirement of field areas 0 to 19 always
            // escapes; in other areas, or at a smaller level gap, the table applies.
            if (fieldIndex < 0 || fieldIndex > 19 || GameContext.getPlayerStatus().level - MapData.levelRequired[fieldIndex] <= 5) {
                final int n2 = tries > 3 ? 3 : tries;
                b = Engine.nextRandomBelow(65536) < array[n2];
            }
        }
        return b;
    }

    /**
     * 2048 out of 65536 is a chance of 1 in 32.
     */
    public boolean rollCriticalHit() {
        return Engine.nextRandomBelow(65536) < 2048;
    }

    /**
     * Scales attack by a draw from 55 to 65 over 64, capped at 254. Attack 100 with a draw of 60
     * gives 6000 / 64 = 93.
     */
    public int calcCriticalDamage(final int attack) {
        int n2 = Engine.nextRandomBelow(11) + 55;
        n2 = n2 * attack / 64;
        if (n2 > 254) {
            n2 = 254;
        }
        return n2;
    }

    /**
     * The base is attack minus half the defense, halved, with defense subtracted in full once it
     * reaches 255. With attack 40 and defense 20 the base is 15, so the damage is 13 plus a spread
     * of 0 to 3. The result is capped at 254.
     */
    public int calcDamage(final int attack, final int defense) {
        final int cap = 254;
        final int base = (attack - (defense < 255 ? defense / 2 : defense)) / 2;
        int damage;
        // A base of 1 or less, negative included, gives 0 or 1.
        if (base <= 1) {
            damage = Engine.nextRandomBelow(2);
        }
        else if (base <= 9) {
            // A small base of 2 to 9 varies between base - 2 and base, so a base of 5 gives 3 to
            // 5.
            damage = base + Engine.nextRandomBelow(3) - 2;
        }
        else {
            // The spread is up to base / 4 + 1 points, scaled by a draw below 256 and added to
            // seven eighths of the base.
            final int spread = (base / 4 + 1) * Engine.nextRandomBelow(256) / 256;
            damage = base * 7 / 8 + spread;
        }
        return damage <= 254 ? damage : cap;
    }

    /**
     * Applies the item in the given inventory slot and sets both turn messages. It returns the
     * damage dealt to the enemy, which is 0 for items that deal none. Unlisted item ids keep the
     * default messages.
     */
    public int useItem(final int slot) {
        int result = 0;
        final int[] array = new int[3];
        // The low 8 bits of a slot entry are the item id; bit 0x100 marks it as equipped.
        final int itemId = GameContext.getPlayerStatus().slots[slot] & 0xFF;
        this.messages[0] = GameContext.getMapData().getItemText(0);
        this.messages[1] = GameContext.getMapData().getItemText(4);
        // Item 6 deals between 12 and 36 damage when a draw below 100 is at most resistances[0];
        // unlike items 19 and 23, its slot is not removed here.
        if (itemId == 6) {
            this.messages[0] = GameContext.getMapData().getItemText(34);
            this.messages[1] = GameContext.getMapData().getItemText(7);
            final int amount = Engine.nextRandomInRange(12, 36);
            if (Engine.nextRandomBelow(100) <= this.enemyData.resistances[0]) {
                result = amount;
            }
        }
        else if (itemId == 19) {
            // Item 19 deals 0 or 1 in battle 16 and between 4 and 6 elsewhere, and is removed from
            // the slot.
            this.messages[0] = GameContext.getMapData().getItemText(35);
            this.messages[1] = GameContext.getMapData().getItemText(7);
            result = this.battleId == 16 ? Engine.nextRandomBelow(2) : Engine.nextRandomInRange(4, 6);
            GameContext.getPlayerStatus().removeSlot(slot, true);
        }
        else if (itemId == 20) {
            // Item 20 unequips when its slot is marked equipped, refuses when another copy is
            // already worn, and equips it otherwise.
            this.messages[1] = null;
            if ((GameContext.getPlayerStatus().slots[slot] & 0x100) != 0) {
                this.messages[0] = GameContext.getMapData().getItemText(3);
                GameContext.getPlayerStatus().unequip(itemId);
            }
            else if (GameContext.getPlayerStatus().hasEquipped(itemId)) {
                this.messages[0] = GameContext.getMapData().getItemText(43);
            }
            else {
                this.messages[0] = GameContext.getMapData().getItemText(2);
                this.messages[1] = GameContext.getMapData().getItemText(36);
                GameContext.getPlayerStatus().equip(slot);
            }
        }
        else if (itemId == 21) {
            this.messages[0] = GameContext.getMapData().getItemText(15);
            this.messages[1] = GameContext.getMapData().getItemText(16);
        }
        else if (itemId == 23) {
            this.messages[0] = GameContext.getMapData().getItemText(37);
            this.messages[1] = GameContext.getMapData().getItemText(7);
            result = this.battleId == 16 ? Engine.nextRandomBelow(2) : Engine.nextRandomInRange(16, 20);
            GameContext.getPlayerStatus().removeSlot(slot, true);
        }
        else if (itemId == 26) {
            // Item 26 disables the enemy for 4 turns, unless it is already disabled.
            this.messages[0] = GameContext.getMapData().getItemText(20);
            if (this.paralysisTurns != 0) {
                this.messages[1] = null;
            }
            else {
                // A draw above the threshold fails. Battle 24 always succeeds, battles 25 and 35
                // succeed for draws up to 8192 (about 1 in 8), and all others only when the draw
                // is 0.
                final int threshold = this.battleId == 24 ? 65536 : this.battleId != 25 && this.battleId != 35 ? 0 : 8192;
                if (Engine.nextRandomBelow(65536) > threshold) {
                    this.messages[1] = GameContext.getMapData().getItemText(4);
                }
                else {
                    this.messages[1] = GameContext.getMapData().getItemText(38);
                    this.paralysisTurns = 4;
                }
            }
        }
        else if (itemId == 27) {
            this.messages[0] = GameContext.getMapData().getItemText(21);
            this.messages[1] = GameContext.getMapData().getItemText(39);
        }
        else if (itemId == 30) {
            this.messages[0] = GameContext.getMapData().getItemText(40);
            this.messages[1] = GameContext.getMapData().getItemText(41);
        }
        else if (itemId == 18 || itemId == 33 || itemId == 34 || itemId == 35 || itemId == 36 || itemId == 37 || itemId == 38 || itemId == 39 || itemId == 40) {
            MapEventHandler.resolveEventAction(slot, this.textWindow, array, this.game);
            if (array[0] >= 0) {
                this.messages[0] = GameContext.getMapData().getItemText(array[0]);
            }
            else {
                this.messages[0] = null;
            }
            if (array[1] >= 0) {
                this.messages[1] = GameContext.getMapData().getItemText(array[1]);
            }
            else {
                this.messages[1] = null;
            }
        }
        // A damage message with no damage is swapped for text 42.
        if (result == 0 && this.messages[1] == GameContext.getMapData().getItemText(7)) {
            this.messages[1] = GameContext.getMapData().getItemText(42);
        }
        return result;
    }

    /**
     * Returns an amount or a success flag (1 or 0) for a spell or for moves 32 to 34. caster 0 is
     * the player and 1 the enemy, and action is 16 plus a spell index or a move code. Unknown
     * actions give 0.
     */
    public int calcSpellEffect(final int caster, final int action) {
        int n3 = 0;
        // Spell 0 heals between 25 and 30 for the player and between 15 and 30 for the enemy;
        // spell 8 heals between 85 and 100 for either.
        if (action == 16) {
            n3 = ((caster == 0) ? Engine.nextRandomInRange(25, 30) : Engine.nextRandomInRange(15, 30));
        }
        else if (action == 24) {
            n3 = Engine.nextRandomInRange(85, 100);
        }
        else if (action == 17) {
            if (caster == 0) {
                final int nextRandomInRange = Engine.nextRandomInRange(16, 20);
                n3 = nextRandomInRange;
                // The player's damage spells land when a draw below 100 is at most resistances[0],
                // so a value of 50 hits 51 times in 100; otherwise they do 0.
                if (Engine.nextRandomBelow(100) > this.enemyData.resistances[0]) {
                    n3 = 0;
                }
            }
            else {
                n3 = Engine.nextRandomInRange(6, 12);
            }
        }
        else if (action == 25) {
            if (caster == 0) {
                n3 = Engine.nextRandomInRange(50, 65);
                if (Engine.nextRandomBelow(100) > this.enemyData.resistances[0]) {
                    n3 = 0;
                }
            }
            else {
                n3 = Engine.nextRandomInRange(30, 45);
            }
        }
        else if (action == 18) {
            if (caster == 0) {
                int n4 = 0;
                // The player's status spells succeed with resistances[1] or resistances[2]
                // percent. The enemy's succeed 24576 times in 65536, three in eight.
                if (Engine.nextRandomBelow(100) < this.enemyData.resistances[1]) {
                    n4 = 1;
                }
                n3 = n4;
            }
            else {
                int n5 = 0;
                if (Engine.nextRandomBelow(65536) < 24576) {
                    n5 = 1;
                }
                n3 = n5;
            }
        }
        else if (action == 20) {
            if (caster == 0) {
                int n6 = 0;
                if (Engine.nextRandomBelow(100) < this.enemyData.resistances[2]) {
                    n6 = 1;
                }
                n3 = n6;
            }
            else {
                int n7 = 0;
                if (Engine.nextRandomBelow(65536) < 24576) {
                    n7 = 1;
                }
                n3 = n7;
            }
        }
        else if (action == 32) {
            // Moves 32 to 34 deal between 12 and 20, between 16 and 23, and between 65 and 72,
            // reduced afterwards only by equipment 14.
            n3 = Engine.nextRandomInRange(12, 20);
        }
        else if (action == 33) {
            n3 = Engine.nextRandomInRange(16, 23);
        }
        else if (action == 34) {
            n3 = Engine.nextRandomInRange(65, 72);
        }
        return n3;
    }

    /**
     * Called every frame. It counts down waitFrames, refreshes the status display when asked,
     * draws the battle once it is visible, and clears the menu dirty flags.
     */
    public void updateFrame() {
        if (this.waitFrames > 0) {
            --this.waitFrames;
        }
        if (this.needsRedraw) {
            this.needsRedraw = false;
            GameContext.refreshStatus();
            if (this.canAct) {}
        }
        if (this.sceneVisible) {
            this.drawBattle();
        }
        // menuDirty[0] triggers onEndTurn once; its argument is true when no submenu is open.
        if (this.menuOpen[0]) {
            if (this.menuDirty[0]) {
                this.menuDirty[0] = false;
                this.onEndTurn(!this.menuOpen[1]);
            }
            if (this.menuMode == 1) {
                if (this.menuDirty[1]) {
                    this.menuDirty[1] = false;
                }
            }
            else if (this.menuMode == 3) {
                if (this.menuDirty[1]) {
                    this.menuDirty[1] = false;
                }
                if (this.menuDirty[2]) {
                    this.menuDirty[2] = false;
                }
            }
        }
    }

    /**
     * Starts the effect named by bits 0xF000 of flags and sets its timer. 4096 flickers the
     * monster frames for 20 ticks, 8192 blinks the monster for 20 ticks, 12288 shakes the screen
     * for 8 ticks, and 16384 plays a sprite animation chosen by getEffectIndex. Any other type
     * means no effect.
     */
    public void startEffect(final int flags) {
        this.effectType = (flags & 0xF000);
        this.effectTimer = 0;
        if (this.effectType == 4096) {
            this.effectTimer = 20;
        }
        else if (this.effectType == 8192) {
            this.effectTimer = 20;
        }
        else if (this.effectType == 12288) {
            this.effectTimer = 8;
        }
        else if (this.effectType == 16384) {
            this.effectIndex = this.getEffectIndex(flags);
            this.effectTimer = 0;
            // An effect index of -1 means there is no animation, so the effect ends at once.
            if (this.effectIndex == -1) {
                this.effectType = 0;
            }
            else {
                if (BattleScene.effectTable[this.effectIndex][3] >= 0) {
                    this.game.sound.playSound(BattleScene.effectTable[this.effectIndex][3], 5);
                    try {
                        // Sounds 44, 45, 54 and 55 pause the calling thread for 320 ms after they
                        // start.
                        switch (BattleScene.effectTable[this.effectIndex][3]) {
                            case 44:
                            case 45:
                            case 54:
                            case 55: {
                                Thread.sleep(320L);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    catch (Exception ex) {}
                }
                int n2;
                // Picks the first image in MapData.effectImages and the frame count. Effects 0 to
                // 7 use blocks of five starting at 0, 5, and so on up to 35; others have their own
                // starts, and effects 20, 14, 21 and 22 use six frames.
                if (this.effectIndex == 0) {
                    this.effectLimit = 5;
                    n2 = 0;
                }
                else if (this.effectIndex == 1) {
                    this.effectLimit = 5;
                    n2 = 5;
                }
                else if (this.effectIndex == 2) {
                    n2 = 10;
                    this.effectLimit = 5;
                }
                else if (this.effectIndex == 3) {
                    n2 = 15;
                    this.effectLimit = 5;
                }
                else if (this.effectIndex == 4) {
                    n2 = 20;
                    this.effectLimit = 5;
                }
                else if (this.effectIndex == 5) {
                    n2 = 25;
                    this.effectLimit = 5;
                }
                else if (this.effectIndex == 6) {
                    n2 = 30;
                    this.effectLimit = 5;
                }
                else if (this.effectIndex == 7) {
                    n2 = 35;
                    this.effectLimit = 5;
                }
                else if (this.effectIndex == 11) {
                    n2 = 55;
                    this.effectLimit = 5;
                }
                else if (this.effectIndex == 9) {
                    n2 = 40;
                    this.effectLimit = 5;
                }
                else if (this.effectIndex != 8 && this.effectIndex != 17) {
                    if (this.effectIndex == 18) {
                        n2 = 55;
                        this.effectLimit = 5;
                    }
                    else if (this.effectIndex == 12) {
                        n2 = 60;
                        this.effectLimit = 5;
                    }
                    else if (this.effectIndex == 19) {
                        n2 = 60;
                    }
                    else if (this.effectIndex == 20) {
                        n2 = 65;
                        this.effectLimit = 6;
                    }
                    else if (this.effectIndex == 14) {
                        n2 = 70;
                        this.effectLimit = 6;
                    }
                    else if (this.effectIndex == 21) {
                        n2 = 71;
                        this.effectLimit = 6;
                    }
                    else if (this.effectIndex == 22) {
                        n2 = 77;
                        this.effectLimit = 6;
                    }
                    else if (this.effectIndex == 10) {
                        n2 = 50;
                    }
                    else if (this.effectIndex == 16) {
                        n2 = 45;
                    }
                    else {
                        n2 = 0;
                    }
                }
                else {
                    n2 = 50;
                    this.effectLimit = 5;
                }
                // Releases the previous effect's images before loading the new ones into the same
                // slots.
                for (int i = 0; i < this.effectSprites.length; ++i) {
                    if (this.effectSprites[i] != null) {
                        Engine.release(this.effectSprites[i]);
                        this.effectSprites[i] = null;
                    }
                }
                this.effectBase = n2;
                this.effectSprites[0] = BmpTexture.load(this.game.archive.getEntryByName(MapData.effectImages[n2]), 4);
                this.effectSprites[1] = BmpTexture.load(this.game.archive.getEntryByName(MapData.effectImages[n2 + 1]), 4);
                this.effectSprites[2] = BmpTexture.load(this.game.archive.getEntryByName(MapData.effectImages[n2 + 2]), 4);
                this.effectSprites[3] = BmpTexture.load(this.game.archive.getEntryByName(MapData.effectImages[n2 + 3]), 4);
                this.effectSprites[4] = BmpTexture.load(this.game.archive.getEntryByName(MapData.effectImages[n2 + 4]), 4);
                // The sixth frame is loaded only for six-frame effects.
                if (this.effectLimit == 6) {
                    this.effectSprites[5] = BmpTexture.load(this.game.archive.getEntryByName(MapData.effectImages[n2 + 5]), 4);
                    this.effectSprites[5].setPinned(true);
                }
                this.effectSprites[0].setPinned(true);
                this.effectSprites[1].setPinned(true);
                this.effectSprites[2].setPinned(true);
                this.effectSprites[3].setPinned(true);
                this.effectSprites[4].setPinned(true);
            }
        }
        else {
            this.effectType = 0;
        }
    }

    /**
     * Maps an effect code to a row of effectTable, or -1 for none. Only type 16384 has rows: class
     * 0 uses the weapon id's low 3 bits, class 0x100 has rows for items 6, 19 and 23, class 0x200
     * for spells 0, 1, 2, 4, 8 and 9, and class 0x300 maps to 22.
     */
    public int getEffectIndex(final int flags) {
        int index = 8;
        if ((0xF000 & flags) == 16384) {
            final int code = flags & 0xFFF;
            // Weapon code 9 gives row 1, because only bits 0 to 2 count. Row 7 also sets
            // hasSpecial.
            if ((code & 0xF00) == 0) {
                index = code & 7;
                if (index == 7) {
                    this.hasSpecial = true;
                }
                return index;
            }
            if ((code & 0xF00) == 256) {
                final int itemId = code & 0xFF;
                if (itemId == 6) {
                    return 10;
                }
                if (itemId == 19) {
                    // Item 19 reuses row 8, the starting value of index.
                    return index;
                }
                if (itemId == 23) {
                    return 9;
                }
            }
            else if ((code & 0xF00) == 512) {
                final int spell = code & 0xF;
                if (spell == 0) {
                    return 16;
                }
                if (spell == 1) {
                    return 17;
                }
                if (spell == 2) {
                    return 18;
                }
                if (spell == 4) {
                    return 19;
                }
                if (spell == 8) {
                    return 20;
                }
                if (spell == 9) {
                    return 21;
                }
            }
            else if ((code & 0xF00) == 768) {
                // Class 0x300 is used by the enemy's moves 32 to 34 in battle 39.
                return 22;
            }
        }
        return -1;
    }

    /**
     * Advances the running effect by one tick. drawBattle calls it while the render target is
     * active, so sprite effects are drawn into the battle view. Each type resets effectType to 0
     * when its timer runs out, and the turn sub-steps wait for that.
     */
    public void updateEffectAnim() {
        int i = 0;
        // Alternating sideways offsets for the screen shake.
        final int[] shakeSteps = {2, -2, 2, -2};
        if (this.effectType != 0) {
            if (this.effectType == 4096) {
                if (this.effectTimer > 0) {
                    this.effectTimer--;
                    // Counting down from 20, ticks where timer % 4 is 2 show the right half of the
                    // sheet and ticks where it is 0 the left half. Because the last tick is 0, the
                    // flicker always ends on the left frame.
                    if (this.effectTimer % 4 == 2) {
                        this.srcRects[1].x = this.monsterSprite.getImageWidth() / 2;
                        this.srcRects[1].y = 0.0F;
                        this.srcRects[1].width = this.monsterSprite.getImageWidth() / 2;
                        this.srcRects[1].height = this.monsterSprite.getImageHeight();
                    }
                    else if (this.effectTimer % 4 == 0) {
                        this.srcRects[1].x = 0.0F;
                        this.srcRects[1].y = 0.0F;
                        this.srcRects[1].width = this.monsterSprite.getImageWidth() / 2;
                        this.srcRects[1].height = this.monsterSprite.getImageHeight();
                    }
                }
                else {
                    this.effectType = 0;
                }
            }
            else if (this.effectType == 8192) {
                // Blinks the monster on the same 4-tick rhythm and ends visible at tick 0.
                if (this.effectTimer > 0) {
                    this.effectTimer--;
                    if (this.effectTimer % 4 == 2) {
                        this.monsterVisible = false;
                    }
                    else if (this.effectTimer % 4 == 0) {
                        this.monsterVisible = true;
                    }
                }
                else {
                    this.effectType = 0;
                }
            }
            else if (this.effectType == 12288) {
                if (this.effectTimer > 0) {
                    this.effectTimer--;
                    // From 8, the offset goes -2, 2, -2, 2, -2, 2, -2, with 0 on the last tick.
                    // Scaled by 1.25 and truncated, the background moves by plus or minus 2
                    // pixels, and the status window by plus or minus 2.5.
                    int n = shakeSteps[this.effectTimer % 4];
                    if (this.effectTimer == 0) {
                        n = 0;
                    }
                    this.shakeOffset = (int) (n * 1.25F);
                    this.statusPos.set(BattleScene.anchorPoints[0].x + n * 1.25F, BattleScene.anchorPoints[0].y);
                    this.statusWindow.setPosition(this.statusPos.x, this.statusPos.y + GameContext.getLayoutInfo().offsetY);
                    GameContext.getMessageWindow().showing = true;
                    GameContext.getMessageWindow().slideX = n;
                    GameContext.getMessageWindow().scene.setPosition(n, GameContext.getMessageWindow().scene.getPosition().y);
                }
                else {
                    // When the shake ends, the monster position and the message window's x are
                    // restored.
                    this.effectType = 0;
                    if (this.battleId == 39) {
                        this.monsterX = 25;
                        this.monsterY = 12;
                    }
                    else {
                        this.monsterX = 25;
                        this.monsterY = 0;
                    }
                    GameContext.getMessageWindow().scene.setPosition(0.0F, GameContext.getMessageWindow().scene.getPosition().y);
                }
            }
            else if (this.effectType == 16384) {
                // Runs frames * 2 + 1 ticks and shows each image for two ticks. With 5 frames the
                // timer goes 1 to 11, frame is timer / 2, and images 0 to 4 are drawn; the last
                // ticks draw nothing.
                if (this.effectTimer < BattleScene.effectTable[this.effectIndex][1] * 2 + 1) {
                    this.effectTimer++;
                    final int frame = this.effectTimer / 2;
                    if (frame < BattleScene.effectTable[this.effectIndex][1]) {
                        final int frameId = BattleScene.effectTable[this.effectIndex][0] + frame;
                        final int variant = BattleScene.effectTable[this.effectIndex][2];
                        RenderHelper.setBlendMode(9);
                        // Effect 22 is drawn 6 pixels above and effects 8, 10, 17 and 21 12 pixels
                        // below; the rest sit at y = 1.
                        if (this.effectIndex == 22) {
                            RenderHelper.drawSpriteAt(this.effectSprites[frame], -1.0F, -6.0F);
                        }
                        else if (this.effectIndex != 17 && this.effectIndex != 21 && this.effectIndex != 8 && this.effectIndex != 10) {
                            RenderHelper.drawSpriteAt(this.effectSprites[frame], -1.0F, 1.0F);
                        }
                        else {
                            RenderHelper.drawSpriteAt(this.effectSprites[frame], -1.0F, 12.0F);
                        }
                    }
                }
                else {
                    // When it ends, the effect slots up to effectLimit are released.
                    this.effectType = 0;
                    for (; i < this.effectSprites.length; ++i) {
                        if (i <= this.effectLimit && this.effectSprites[i] != null) {
                            Engine.release(this.effectSprites[i]);
                            this.effectSprites[i] = null;
                        }
                    }
                }
            }
            else {
                this.effectType = 0;
                this.effectTimer = 0;
            }
        }
    }

    public void onEndTurn(final boolean b) {
    }

    /**
     * true builds the top menu as a 2-by-2 grid in a new pager window on layer 0 and shows the
     * name window. false releases the menu window, hides the name window and marks every button
     * slot inactive.
     */
    public void setupBattleMenu(final boolean b) {
        final float startX = GameContext.getLayoutInfo().startX;
        final float startY = GameContext.getLayoutInfo().startY;
        // The right column starts one 134-pixel button plus columnGap to the right; the bottom row
        // starts one row plus rowGap lower.
        final float rightColumnX = 134.0F + startX + GameContext.getLayoutInfo().columnGap;
        final float bottomRowY = GameContext.getLayoutInfo().rowHeight + startY + GameContext.getLayoutInfo().rowGap;
        if (b) {
            this.menuWindow = new PagerView();
            this.menuWindow.setSize(320.0F, GameContext.getLayoutInfo().headerHeight);
            this.menuWindow.setPosition(0.0F, 480.0F - GameContext.getLayoutInfo().headerHeight - GameContext.getLayoutInfo().bottomMargin + GameContext.getLayoutInfo().offsetY);
            this.menuWindow.setTouchable(false);
            new RgbaColor().set(255, 255, 255);
            this.buttons[0] = new MessageWindow2();
            this.buttons[1] = new MessageWindow2();
            this.buttons[2] = new MessageWindow2();
            this.buttons[3] = new MessageWindow2();
            // The slot order is what gives menuMode its meaning. Slot 0 (top left, menu string 0)
            // attacks, slot 1 (top right, string 3) opens items, slot 2 (bottom left, string 1)
            // opens spells and slot 3 (bottom right, string 2) runs.
            this.buttons[0].show(2, startX, startY, 134.0F, GameContext.getLayoutInfo().rowHeight, GameContext.getMenuStrings().get(0), 1);
            this.buttons[1].show(2, rightColumnX, startY, 134.0F, GameContext.getLayoutInfo().rowHeight, GameContext.getMenuStrings().get(3), 1);
            this.buttons[2].show(2, startX, bottomRowY, 134.0F, GameContext.getLayoutInfo().rowHeight, GameContext.getMenuStrings().get(1), 1);
            this.buttons[3].show(2, rightColumnX, bottomRowY, 134.0F, GameContext.getLayoutInfo().rowHeight, GameContext.getMenuStrings().get(2), 1);
            for (int i = 0; i < 4; ++i) {
                this.buttons[i].setTouchable(true);
                this.buttons[i].setTouchChildren(true);
                this.buttons[i].getLabel().setTouchable(true);
                this.buttons[i].getLabel().setTouchChildren(true);
            }
            this.menuWindow.addChild(this.buttons[0]);
            this.menuWindow.addChild(this.buttons[1]);
            this.menuWindow.addChild(this.buttons[2]);
            this.menuWindow.addChild(this.buttons[3]);
            // The slots must be marked active, or updateSelection will not poll them.
            this.buttonActive[0] = true;
            this.buttonActive[1] = true;
            this.buttonActive[2] = true;
            this.buttonActive[3] = true;
            this.nameWindow.show();
            GameContext.addToLayer(0, this.menuWindow);
            this.showText(GameContext.getPlayerStatus().name, true);
        }
        else {
            if (this.menuWindow != null) {
                Engine.release(this.menuWindow);
                this.menuWindow = null;
            }
            if (this.nameWindow != null) {
                this.nameWindow.hide();
            }
            for (int j = 0; j < 20; ++j) {
                this.buttonActive[j] = false;
            }
        }
    }

    /**
     * Resizes the menu window to the list height and keeps its bottom edge at the same margin
     * above the screen bottom.
     */
    public void layoutCommandList() {
        this.menuWindow.setSize(320.0F, GameContext.getLayoutInfo().listHeight);
        this.menuWindow.setPosition(0.0F, 480.0F - this.menuWindow.getSize().y - GameContext.getLayoutInfo().bottomMargin + GameContext.getLayoutInfo().offsetY);
    }

    /**
     * true creates the back button on layer 1 in the bottom-right margin, with the left half of
     * the window texture as its centred icon. false detaches and releases that button, so calls
     * must alternate, each true followed by one false.
     */
    public void setBackButtonVisible(final boolean b) {
        if (b) {
            this.backButton = new MessageWindow2();
            this.backButton.show(2, 320.0F - GameContext.getLayoutInfo().rightMargin, GameContext.getLayoutInfo().screenHeight - GameContext.getLayoutInfo().bottomMargin, GameContext.getLayoutInfo().rightMargin, GameContext.getLayoutInfo().bottomMargin, "", 1);
            this.backIcon = new TiledSprite();
            this.backIcon.setTextureRegion(GameContext.getAssets().windowTexture, 0.0F, 0.0F, GameContext.getAssets().windowTexture.getImageWidth() / 2, GameContext.getAssets().windowTexture.getImageHeight());
            this.backIcon.setAlignment(0);
            this.backIcon.setPosition(this.backButton.getLabel().getSize().x / 2.0F, this.backButton.getLabel().getSize().y / 2.0F);
            this.backButton.addChild(this.backIcon);
            this.backButton.setTouchChildren(true);
            GameContext.addToLayer(1, this.backButton);
            this.backButton.getLabel().setSide(1);
        }
        else {
            this.backButton.detachFromParent();
            Engine.release(this.backButton);
        }
    }

    /**
     * Scans the active buttons once. A click sets pendingSelection. A change of focus on entries 0
     * to 9 selects that entry and its partner and refreshes the info bar. A scan that finds
     * neither clears pendingSelection.
     */
    public void updateSelection() {
        int reset = 1;
        int index = 0;
        int selected;
        while (true) {
            // The full scan finished with no click or focus change, so neither flag asks for the
            // others to be unfocused.
            if (index >= 20) {
                reset = 0;
                selected = 0;
                index = 0;
                break;
            }
            // Any press plays click sound 32, whether or not it becomes a click.
            if (this.buttonActive[index]) {
                if (this.buttons[index].getLabel().isPressed()) {
                    this.game.sound.playSound(32, 5);
                }
                // Clicking the button that is already pending does not count again, so each click
                // is reported once.
                if (this.pendingSelection != index && this.buttons[index].getLabel().isClicked()) {
                    this.pendingSelection = index;
                    this.lastSelection = -1;
                    selected = 1;
                    reset = 0;
                    break;
                }
                // Only a newly focused entry counts; refocusing the current one does nothing.
                if (index <= 9 && this.lastSelection != index && this.buttons[index].getLabel().isFocused()) {
                    this.buttons[index].select();
                    this.pendingSelection = -1;
                    this.lastSelection = index;
                    // a focused entry and its partner ten slots away are highlighted together
                    if (this.lastSelection >= 10) {
                        this.lastSelection -= 10;
                        index -= 10;
                        this.buttons[index].select();
                    }
                    else if (this.buttonActive[index + 10]) {
                        index += 10;
                        this.buttons[index].select();
                    }
                    // index ends as the focused entry below 10, and the clean-up after the loop
                    // keeps it and its partner focused.
                    index = this.lastSelection;
                    if (this.menuMode == 2) {
                        this.setSpellInfoVisible(false);
                        this.setSpellInfoVisible(true);
                        selected = 0;
                        break;
                    }
                    if (this.menuMode == 1) {
                        this.setItemInfoVisible(false);
                        this.setItemInfoVisible(true);
                        selected = 0;
                        break;
                    }
                    selected = 0;
                    break;
                }
            }
            // Reaching the last slot with no new click clears any pendingSelection that was left
            // over.
            if (index == 19) {
                this.pendingSelection = -1;
            }
            index++;
        }
        // After a click or a focus change, every other active button loses focus and state, except
        // the chosen one and the one ten slots away.
        if (selected != 0 || reset != 0) {
            for (int other = 0; other < 20; other++) {
                if (index <= 9) {
                    if (this.buttonActive[other] && index != other && index + 10 != other) {
                        this.buttons[other].getLabel().setFocused(false);
                        this.buttons[other].setState(0);
                    }
                }
                else if (this.buttonActive[other] && index != other && index - 10 != other) {
                    this.buttons[other].getLabel().setFocused(false);
                    this.buttons[other].setState(0);
                }
            }
        }
    }

    /**
     * Builds one button per nonzero inventory slot, indexed by slot, on a two-column pager.
     * Equipped entries use style 16, and herb and key entries show a count. It then focuses slot 0
     * and shows its info bar.
     */
    public void buildItemMenu() {
        int count = 0;
        int equipped = 0;
        final String[] prefixes = new String[10];
        final String[] suffixes = new String[10];
        final String[] itemNames = new String[10];
        final String[] extraTexts = new String[10];
        final Vec2[] positions = new Vec2[10];
        final int[] styles = new int[10];
        final String[] countTexts = new String[10];
        final MessageWindow2[] countLabels = new MessageWindow2[10];
        final boolean[] hasCount = new boolean[10];
        final float startX = GameContext.getLayoutInfo().startX;
        final float startY = GameContext.getLayoutInfo().startY;
        final float columnGap = GameContext.getLayoutInfo().columnGap;
        final float rowGap = GameContext.getLayoutInfo().rowGap;
        final float rowHeight = GameContext.getLayoutInfo().rowHeight;
        for (int slot = 0; slot < 10; slot++) {
            final int entry = GameContext.getPlayerStatus().slots[slot];
            if (entry > 0) {
                prefixes[slot] = "";
                suffixes[slot] = "";
                itemNames[slot] = "";
                extraTexts[slot] = "";
                positions[slot] = new Vec2();
                positions[slot].set(0.0F, 0.0F);
                styles[slot] = 0;
                countTexts[slot] = "";
                hasCount[slot] = false;
                int itemId;
                // An equipped entry gets its button here, and equipped = 1 skips the second
                // creation below.
                if ((entry & 0x100) != 0) {
                    itemId = entry & 0xFF;
                    itemNames[slot] = GameContext.getMapData().getFormattedString(7, itemId);
                    // Slots 0 to 5 fill three rows of page 1; slots 6 to 9 move 320 pixels right
                    // onto page 2. Slot 7, for example, is in column 1 and row (7 - 6) / 2 = 0 of
                    // page 2.
                    positions[slot].x = (slot >= 6 ? 320 : 0) + (startX + (134.0F + columnGap) * (slot % 2));
                    positions[slot].y = (slot >= 6 ? (slot - 6) / 2 : slot / 2) * (rowHeight + rowGap) + startY;
                    this.buttons[slot] = new MessageWindow2();
                    this.buttons[slot].show(8, positions[slot].x, positions[slot].y, 134.0F, rowHeight, itemNames[slot], 16);
                    this.buttons[slot].setTouchChildren(true);
                    this.menuWindow.addItem(this.buttons[slot]);
                    this.buttonActive[slot] = true;
                    styles[slot] = 16;
                    equipped = 1;
                }
                else {
                    itemId = entry & 0xFF;
                    itemNames[slot] = GameContext.getMapData().getFormattedString(7, itemId);
                }
                // Items 22 and 18 show the herb and key counts.
                if (itemId == 22) {
                    countTexts[slot] = Engine.formatNumber(GameContext.getPlayerStatus().herbCount);
                    countLabels[slot] = new MessageWindow2();
                    countLabels[slot].show(1, 133.0F, rowHeight - 10.0F, 0.0F, 0.0F, countTexts[slot], 2);
                    countLabels[slot].setFontSize(10.0F);
                    hasCount[slot] = true;
                }
                else if (itemId == 18) {
                    countTexts[slot] = Engine.formatNumber(GameContext.getPlayerStatus().keyCount);
                    countLabels[slot] = new MessageWindow2();
                    countLabels[slot].show(1, 133.0F, rowHeight - 10.0F, 0.0F, 0.0F, countTexts[slot], 2);
                    countLabels[slot].setFontSize(10.0F);
                    hasCount[slot] = true;
                }
                itemNames[slot] = itemNames[slot] + extraTexts[slot];
                if (equipped == 0) {
                    positions[slot].x = (slot >= 6 ? 320 : 0) + (startX + (134.0F + columnGap) * (slot % 2));
                    positions[slot].y = (slot >= 6 ? (slot - 6) / 2 : slot / 2) * (rowHeight + rowGap) + startY;
                    this.buttons[slot] = new MessageWindow2();
                    this.buttons[slot].show(8, positions[slot].x, positions[slot].y, 134.0F, rowHeight, itemNames[slot], 0);
                    this.buttons[slot].setTouchable(true);
                    this.buttons[slot].setTouchChildren(true);
                    this.buttons[slot].getLabel().setTouchable(true);
                    this.buttons[slot].getLabel().setTouchChildren(true);
                    this.menuWindow.addItem(this.buttons[slot]);
                    this.buttonActive[slot] = true;
                    styles[slot] = 0;
                    // Only buttons created in this second branch get the count as sub-text.
                    if (hasCount[slot]) {
                        this.buttons[slot].addSubText(countTexts[slot], 132.0F, rowHeight - 20.0F, 33, 301989888);
                    }
                }
                equipped = 0;
                count++;
            }
        }
        // Seven or more items turn on the pager layout with its arrows near the bottom of the
        // window.
        if (count >= 7) {
            this.menuWindow.setLayout(2, 0.0F);
            this.menuWindow.setPagerPosition(160.0F, this.menuWindow.getSize().y - 17.0F);
        }
        this.lastSelection = 0;
        this.setItemInfoVisible(true);
        this.buttons[0].select();
    }

    /**
     * Makes one button per battle-usable spell (flag bit 2), indexed by spell index and laid out
     * in a compact grid in learning order. Spells above the player's level show a placeholder
     * label. It then focuses button 0 and shows its info bar.
     */
    public void buildSpellMenu() {
        int count = 0;
        final float startX = GameContext.getLayoutInfo().startX;
        final float startY = GameContext.getLayoutInfo().startY;
        final float columnGap = GameContext.getLayoutInfo().columnGap;
        final float rowGap = GameContext.getLayoutInfo().rowGap;
        final float rowHeight = GameContext.getLayoutInfo().rowHeight;
        for (int spell = 0; spell < 10; spell++) {
            final Vec2 pos = new Vec2();
            // A spell index is a button slot, so pendingSelection in selectCommand is the spell
            // index itself.
            if ((MapData.spellTable[spell].flags & 2) != 0) {
                if (MapData.spellTable[spell].level <= GameContext.getPlayerStatus().level) {
                    GameContext.getLayoutInfo().textIndex = 0;
                    final String name = GameContext.getMapData().getFormattedString(10, spell);
                    // Learned and unlearned spells share the running count, so each takes the next
                    // grid cell.
                    pos.x = (134.0F + columnGap) * (count % 2) + startX;
                    pos.y = (rowHeight + rowGap) * (count / 2) + startY;
                    this.buttons[spell] = new MessageWindow2();
                    this.buttons[spell].show(8, pos.x, pos.y, 134.0F, rowHeight, name, 0);
                    this.buttons[spell].setTouchable(true);
                    this.buttons[spell].setTouchChildren(true);
                    this.buttons[spell].getLabel().setTouchable(true);
                    this.buttons[spell].getLabel().setTouchChildren(true);
                    this.buttonActive[spell] = true;
                    this.menuWindow.addChild(this.buttons[spell]);
                }
                else {
                    pos.x = (134.0F + columnGap) * (count % 2) + startX;
                    pos.y = (rowHeight + rowGap) * (count / 2) + startY;
                    this.buttons[spell] = new MessageWindow2();
                    this.buttons[spell].show(8, pos.x, pos.y, 134.0F, rowHeight, GameContext.getMenuStrings().get(4), 0);
                    // Unlearned entries are still marked active and so take part in the selection
                    // scan.
                    this.buttons[spell].setEnabledState(true);
                    this.buttonActive[spell] = true;
                    this.menuWindow.addChild(this.buttons[spell]);
                }
                count++;
            }
        }
        this.buttons[0].select();
        this.lastSelection = 0;
        this.setSpellInfoVisible(true);
    }

    /**
     * true draws a translucent 18-pixel bar just above the menu window, holding the description of
     * the focused spell (slot 18) and its cost against current MP (slot 19). false releases both
     * labels and the bar.
     */
    public void setSpellInfoVisible(final boolean b) {
        if (b) {
            this.infoBar = new ScaledSprite(0.0F, 0.0F, 0);
            this.infoBar.setSize(320.0F, 18.0F);
            this.infoBar.setPosition(0.0F, this.menuWindow.getPosition().y - this.infoBar.getSize().y - 2.0F);
            this.infoBar.setPaintMode(RgbaColor.pack(0, 0, 0, 128));
            final String description = GameContext.getMapData().getFormattedString(11, this.lastSelection);
            this.buttons[18] = new MessageWindow2();
            this.buttons[18].show(1, 5.0F, 3.0F, 0.0F, 0.0F, description, this.textColor | 4);
            this.buttons[19] = new MessageWindow2();
            // A spell costing 3 with 12 MP left shows 3/12. The label is anchored near x = 315
            // with a style bit that is absent from slot 18's label.
            final String cost = String.format("%d/%d", Integer.valueOf(MapData.spellTable[this.lastSelection].mpCost), Integer.valueOf(GameContext.getPlayerStatus().mp));
            this.buttons[19].show(1, 315.0F, 3.0F, 0.0F, 0.0F, cost, this.textColor | 0x1000002);
            GameContext.addToLayer(0, this.infoBar);
            this.infoBar.addChild(this.buttons[18]);
            this.infoBar.addChild(this.buttons[19]);
            this.buttonActive[18] = true;
            this.buttonActive[19] = true;
        }
        else {
            // Slots 18 and 19 are released and marked inactive, so a later scan does not poll
            // them.
            if (this.buttons[18] != null) {
                Engine.release(this.buttons[18]);
                this.buttons[18] = null;
            }
            if (this.buttons[19] != null) {
                Engine.release(this.buttons[19]);
                this.buttons[19] = null;
            }
            if (this.infoBar != null) {
                Engine.release(this.infoBar);
                this.infoBar = null;
            }
            this.buttonActive[18] = false;
            this.buttonActive[19] = false;
        }
    }

    /**
     * true draws the same translucent bar with the description of the item in slot lastSelection,
     * on layer 2. false releases the bar.
     */
    public void setItemInfoVisible(final boolean b) {
        if (b) {
            // The item is looked up by inventory slot, the same index buildItemMenu gives its
            // buttons.
            final int itemId = GameContext.getPlayerStatus().slots[this.lastSelection] & 0xFF;
            final MessageWindow2 label = new MessageWindow2();
            final String description = GameContext.getMapData().getFormattedString(9, itemId);
            this.infoBar = new ScaledSprite(0.0F, 0.0F, 0);
            this.infoBar.setSize(320.0F, 18.0F);
            this.infoBar.setPosition(0.0F, this.menuWindow.getPosition().y - this.infoBar.getSize().y - 2.0F);
            this.infoBar.setPaintMode(RgbaColor.pack(0, 0, 0, 128));
            label.show(1, 5.0F, 3.0F, 0.0F, 0.0F, description, this.textColor);
            label.setPosition(5.0F, 5.0F);
            GameContext.addToLayer(2, this.infoBar);
            this.infoBar.addChild(label);
        }
        else if (this.infoBar != null) {
            // Only the bar is released here; the label was added as a child of it.
            Engine.release(this.infoBar);
            this.infoBar = null;
        }
    }

    public void showText(final String text, final boolean b) {
    }

    /**
     * Draws one frame of the battle view. The background, the monster and the current effect are
     * rendered at double scale into the render target, which is then drawn at 0.66665 scale,
     * cropped to srcRects[0] and centred on monsterCenter. A border is built from four corner
     * tiles and stretched edges.
     */
    public void drawBattle() {
        // A black rectangle over the whole screen, with alpha fadeAlpha, dims the field behind the
        // view.
        RenderHelper.drawRectMasked(0.0F, 0.0F, 320.0F, GameContext.getLayoutInfo().screenHeight, RgbaColor.pack(0, 0, 0, this.fadeAlpha));
        RenderHelper.setBlendMode(7);
        // Everything up to endFrame goes into the off-screen texture, with the background shifted
        // by the shake.
        RenderHelper.pushRenderTarget(this.renderTarget);
        // A UV scale of 2 doubles the background and monster sizes, which is why the full
        // srcRects[0] is 2w by 2h.
        RenderHelper.setUvScale(2.0F, 2.0F);
        RenderHelper.drawSpriteAt(this.backgroundSprite, this.shakeOffset, 0.0F);
        if (this.hasOverlay) {
            RenderHelper.drawSpriteAt(this.backgroundOverlay, this.shakeOffset, 0.0F);
        }
        if (this.monsterVisible) {
            this.drawMonster();
        }
        // The effect is advanced here so its sprites land in the render target together with the
        // monster.
        this.updateEffectAnim();
        RenderHelper.endFrame();
        // 2 times 0.66665 is about 1.3333, the same display scale the intro and monster placement
        // use; a full-width 2w region appears about 1.333w wide.
        RenderHelper.setUvScale(0.66665F, 0.66665F);
        RenderHelper.drawSprite(this.renderTarget, this.monsterCenter.x - this.srcRects[0].width * 0.66665F / 2.0F, this.monsterCenter.y + 1.0F - this.srcRects[0].height * 0.66665F / 2.0F + GameContext.getLayoutInfo().offsetY, this.srcRects[0].x, this.srcRects[0].y, this.srcRects[0].width, this.srcRects[0].height);
        RenderHelper.setUvScale(1.0F, 1.0F);
        // The first pager texture supplies the 12x12 corner tiles, laid out in a 2-by-2 grid.
        final BmpTexture texture = PagerView.getTexture(0);
        texture.setPinned(false);
        // four 12x12 frame corners around the battle scene
        this.frameParts[0].x = this.monsterCenter.x - this.srcRects[0].width * 0.65F / 2.0F - 5.0F + this.shakeOffset;
        // Corners are placed from 0.65 rather than 0.66665 of the region size, with small pixel
        // offsets, so they overlap the view edge; the left ones sit 5 pixels out, the right ones 7
        // pixels in.
        this.frameParts[0].y = this.monsterCenter.y - this.srcRects[0].height * 0.65F / 2.0F - 2.0F + GameContext.getLayoutInfo().offsetY;
        this.frameParts[0].srcX = 0.0F;
        this.frameParts[0].srcY = 0.0F;
        this.frameParts[0].width = 12.0F;
        this.frameParts[0].height = 12.0F;
        this.frameParts[0].flags = 9;
        this.frameParts[1].x = this.monsterCenter.x + this.srcRects[0].width * 0.65F / 2.0F - 7.0F + this.shakeOffset;
        this.frameParts[1].y = this.monsterCenter.y - this.srcRects[0].height * 0.65F / 2.0F - 2.0F + GameContext.getLayoutInfo().offsetY;
        this.frameParts[1].srcX = 12.0F;
        this.frameParts[1].srcY = 0.0F;
        this.frameParts[1].width = 12.0F;
        this.frameParts[1].height = 12.0F;
        this.frameParts[1].flags = 9;
        this.frameParts[2].x = this.monsterCenter.x - this.srcRects[0].width * 0.65F / 2.0F - 5.0F + this.shakeOffset;
        this.frameParts[2].y = this.monsterCenter.y + this.srcRects[0].height * 0.65F / 2.0F - 7.0F + GameContext.getLayoutInfo().offsetY;
        this.frameParts[2].srcX = 0.0F;
        this.frameParts[2].srcY = 12.0F;
        this.frameParts[2].width = 12.0F;
        this.frameParts[2].height = 12.0F;
        this.frameParts[2].flags = 9;
        this.frameParts[3].x = this.monsterCenter.x + this.srcRects[0].width * 0.65F / 2.0F - 7.0F + this.shakeOffset;
        this.frameParts[3].y = this.monsterCenter.y + this.srcRects[0].height * 0.65F / 2.0F - 7.0F + GameContext.getLayoutInfo().offsetY;
        this.frameParts[3].srcX = 12.0F;
        this.frameParts[3].srcY = 12.0F;
        this.frameParts[3].width = 12.0F;
        this.frameParts[3].height = 12.0F;
        this.frameParts[3].flags = 9;
        RenderHelper.addTextBatch(texture, 0.0F, 0.0F, 0.0F, 0.0F, this.frameParts, 4);
        // stretched edges between the corners
        final float topX = this.frameParts[0].x + this.frameParts[0].width;
        // Each edge samples a 2-pixel strip across the seam between corner tiles (source x 11 to
        // 13 for the top) and stretches it with setUvScale to fill the gap. A 100-pixel gap, for
        // example, gives a scale of 50.
        final float topY = this.frameParts[0].y;
        final float topSrcX = this.frameParts[0].srcX + this.frameParts[0].width - 1.0F;
        final float topSrcY = this.frameParts[0].srcY;
        final float topWidth = this.frameParts[1].srcX + 1.0F - topSrcX;
        final float topHeight = this.frameParts[0].height;
        RenderHelper.setUvScale((this.frameParts[1].x - topX) / topWidth, 1.0F);
        RenderHelper.drawSprite(texture, topX, topY, topSrcX, topSrcY, topWidth, topHeight);
        final float bottomX = this.frameParts[2].x + this.frameParts[2].width;
        final float bottomY = this.frameParts[2].y;
        final float bottomSrcX = this.frameParts[2].srcX + this.frameParts[2].width - 1.0F;
        final float bottomSrcY = this.frameParts[2].srcY;
        final float bottomWidth = this.frameParts[3].srcX + 1.0F - bottomSrcX;
        final float bottomHeight = this.frameParts[2].height;
        RenderHelper.setUvScale((this.frameParts[3].x - bottomX) / bottomWidth, 1.0F);
        RenderHelper.drawSprite(texture, bottomX, bottomY, bottomSrcX, bottomSrcY, bottomWidth, bottomHeight);
        final float leftX = this.frameParts[0].x;
        final float leftY = this.frameParts[0].y + this.frameParts[0].height;
        final float leftSrcX = this.frameParts[0].srcX;
        final float leftSrcY = this.frameParts[0].srcY + this.frameParts[0].height - 1.0F;
        final float leftWidth = this.frameParts[0].width;
        final float leftHeight = this.frameParts[2].srcY + 1.0F - leftSrcY;
        RenderHelper.setUvScale(1.0F, (this.frameParts[2].y - leftY) / leftHeight);
        RenderHelper.drawSprite(texture, leftX, leftY, leftSrcX, leftSrcY, leftWidth, leftHeight);
        final float rightX = this.frameParts[1].x;
        final float rightY = this.frameParts[1].y + this.frameParts[1].height;
        final float rightSrcX = this.frameParts[1].srcX;
        final float rightSrcY = this.frameParts[1].srcY + this.frameParts[1].height - 1.0F;
        final float rightWidth = this.frameParts[1].width;
        final float rightHeight = this.frameParts[3].srcY + 1.0F - rightSrcY;
        RenderHelper.setUvScale(1.0F, (this.frameParts[3].y - rightY) / rightHeight);
        RenderHelper.drawSprite(texture, rightX, rightY, rightSrcX, rightSrcY, rightWidth, rightHeight);
        // Resets the blend mode and UV scale for later drawing.
        RenderHelper.setBlendMode(0);
        RenderHelper.setUvScale(1.0F, 1.0F);
    }

    /**
     * Draws the current half of the monster sheet at monsterX, monsterY in render-target space.
     */
    public void drawMonster() {
        RenderHelper.drawSprite(this.monsterSprite, this.monsterX, this.monsterY, this.srcRects[1].x, this.srcRects[1].y, this.srcRects[1].width, this.srcRects[1].height);
    }

    /**
     * Builds a new status window and places it at statusPos. This runs after every HP, MP or level
     * change, and the shake moves the current window directly.
     */
    public void refreshStatusWindow() {
        if (this.statusWindow != null) {
            Engine.release(this.statusWindow);
        }
        this.statusWindow = MainMenuScreen.createPlayerStatus();
        this.statusWindow.setPosition(this.statusPos.x, this.statusPos.y + GameContext.getLayoutInfo().offsetY);
    }

    /**
     * Enables or disables the menu window and every active button together.
     */
    public void setMenuState(final boolean enabledState) {
        this.menuWindow.setEnabledState(enabledState);
        for (int i = 0; i < 20; ++i) {
            if (this.buttonActive[i]) {
                this.buttons[i].setEnabledState(enabledState);
            }
        }
    }

    /**
     * Releases and deactivates the active button slots, leaving inactive slots untouched.
     */
    public void clearMenuItems() {
        for (int i = 0; i < 20; ++i) {
            if (this.buttonActive[i]) {
                if (this.buttons[i] != null) {
                    Engine.release(this.buttons[i]);
                    this.buttons[i] = null;
                }
                this.buttonActive[i] = false;
            }
        }
    }

    static {
		// Index 0 is the status window's base position and index 1 the centre of the battle view.
		anchorPoints = new Vec2[] { new Vec2(0.0F, 0.0F), new Vec2(160.0F, 212.0F) };
		// One entry per map id from 0 to 34. Map 12 and maps 19 to 33 select the other
		// backgrounds.
		stageKinds = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 6, 6, 7, 8, 8, 8, 8, 9, 10, 10, 10, 10, 10, 10, 9, 0 };
		stageRows = new int[] { 0, 0, 1, 2, 3, 1, 4, 5, 2, 6, 1, 7, 8, 4, 9, 7, 0, 2, 9, 5, 6, 10, 4, 11, 12, 12, 13, 10, 7, 9, 14, 10, 8, 15, 14, 12, 15, 14, 16, 17 };
		branchTable = new int[][] { { 173, -1, 0 }, { 174, -1, -1 }, { 173, 175, 1 }, { 176, -1, -1 }, { 177, -1, -1 }, { 176, 178, -1 }, { 179, -1, 2 }, { 179, -1, 3 }, { 181, 180, 4 }, { 181, -1, 5 }, { 179, -1, 6 }, { 182, -1, -1 } };
		// Rows 0 to 2 share the same first image and differ in column 2; rows 11 to 15 have no
		// frames or sound.
		effectTable = new int[][] { { 184, 5, 0, 50 }, { 184, 5, 1, 50 }, { 184, 5, 2, 50 }, { 189, 5, 3, 46 }, { 189, 5, 4, 46 }, { 189, 5, 5, 46 }, { 189, 5, 6, 46 }, { 189, 5, 7, 51 }, { 199, 5, -1, 47 }, { 204, 5, 8, 48 }, { 199, 5, -1, 54 }, { 0, 0, -1, -1 }, { 0, 0, -1, -1 }, { 0, 0, -1, -1 }, { 0, 0, -1, -1 }, { 0, 0, -1, -1 }, { 194, 5, -1, 43 }, { 199, 5, -1, 54 }, { 204, 5, 9, 44 }, { 209, 5, -1, 55 }, { 214, 6, -1, 43 }, { 220, 6, -1, 45 }, { 226, 6, -1, 52 } };
		// Each row holds the value itself or one less, with more of the lower value in higher
		// rows, except rows 0 and 1, which both hold 1.
		lowHpTable = new int[][] { { 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1, 1, 1 }, { 2, 2, 2, 2, 2, 2, 2, 2 }, { 3, 3, 3, 3, 3, 3, 3, 2 }, { 4, 4, 4, 4, 4, 4, 3, 3 }, { 5, 5, 5, 5, 4, 4, 4, 4 }, { 6, 6, 6, 6, 5, 5, 5, 5 }, { 7, 7, 6, 6, 6, 6, 6, 6 }, { 8, 8, 7, 7, 7, 7, 7, 7 }, { 9, 9, 8, 8, 8, 8, 8, 7 } };
		// Row 0 is for the player and row 1 for the enemy, with columns for 0, 1, 2 and 3 or more
		// turns left.
		wakeChances = new int[][] { { 49152, 32768, 16384, 16384 }, { 65536, 49152, 32768, 16384 } };
	}
}
