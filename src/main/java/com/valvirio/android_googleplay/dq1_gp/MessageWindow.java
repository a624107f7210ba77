/*
 * Runs the dialogue window. Script text first has its name codes replaced by expandNames, then its
 * conditional sections filtered by expandTags, then is word-wrapped; showMessage, appendMessage or
 * setMessage then stores it as level 0 of a 16-level script stack and restarts reading. tick calls
 * runScript, which types characters into four rotating text labels, scrolls them, and runs
 * embedded control codes: a "<" plus a two-character code, decoded by readOpcode. Those codes
 * pause, wait for a key or a yes/no pick, test and set game flags, jump to or call other table
 * entries, and start or stop music and sounds. Pending waits live in fields such as waitKey,
 * pauseTicks, delayA and choiceMode, and readPos with stackDepth records where reading resumes, so
 * one message spans many runScript calls.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.util.Log;

/**
 * Holds both the display (a PagerView with four TextLabel rows, a blinking arrow sprite and
 * optional yes/no buttons) and the interpreter state that walks the script. setGameState must be
 * called before any show method, clearText or runScript, since they read gameState directly.
 */
public class MessageWindow extends TextHolder {

    /**
     * Percentages, falling by 9 from 82 to 0, that place the ten effect points of opcode 57 along
     * the offset from the character's base point toward the effect origin; the last entry puts
     * point 9 exactly on the base.
     */
    public static final int[] shakeScales = {82, 72, 63, 54, 45, 36, 27, 18, 9, 0};

    public int spareValue;
    /**
     * Music slot started by opcode 19; the opcode 21 wait watches this slot, and a negative value
     * ends that wait at once.
     */
    public int pendingSlot;
    /**
     * Music that was playing before opcode 19 changed it, restored by opcode 20; a negative value
     * makes opcode 20 stop music instead.
     */
    public int savedSlot;
    /**
     * Label index that findFreeLine returned after the latest row change.
     */
    public int activeSlot;
    /**
     * Unread rest of the current script level, rebuilt before each character or code is handled.
     */
    public String currentLine;
    /**
     * Pixel width handed to TextFormatter.wrapText, set by computeWidth just before each wrap.
     */
    public float wrapWidth;
    public GameContext2 gameState;
    public BmpTexture bgTexture;
    /**
     * Group of the table message being shown; jumps and calls resolve their targets against this
     * group and entryIndex. A value of -1 shifts those lookups to two-level addressing through
     * entryIndex and scriptRows.
     */
    public int groupIndex;
    public int entryIndex;
    /**
     * Result (0 or 1) of the latest test code or yes/no pick, read by the conditional jump codes
     * 39, 40, 42 and 43.
     */
    public int flagResult;
    /**
     * Counts runScript calls that get past the end handling; drives the 48-frame arrow blink.
     */
    public int frameCounter;
    /**
     * Horizontal advance on the current row: 12 per character, 6 per space, plus any indent. Most
     * logic only tests it for zero to detect a line start.
     */
    public int lineX;
    /**
     * Row counter in steps of 18: rowY/18 picks the visual row in findFreeLine, and a row break
     * that reaches 72 (a fifth row) queues a scroll.
     */
    public int rowY;
    /**
     * Calls left before the next character or code; set to charSpeed after each character, so
     * charSpeed 1 handles one per loop pass.
     */
    public int charWait;
    public int charSpeed;
    /**
     * Timed pause budget; the reader halts while it is positive. It drops by 30 per call in
     * fastMode, otherwise by 8 in effect (7.5 subtracted, then truncated).
     */
    public int pauseTicks;

    /**
     * Three-level message table (group, entry, line) that calls and jumps read; the main or
     * alternate set, chosen by the show method that last ran.
     */
    public String[][][] scriptTable;

    /**
     * Entries of the current group; read instead of scriptTable when groupIndex is -1, or when a
     * long call passes -1 as its group.
     */
    public String[][] scriptRows;

    /**
     * Operands decoded by readOpcode for the code just read; a yes/no pick also writes its answer
     * into element 0. Slots a code does not read keep older values.
     */
    public int[] operands = new int[4];

    /**
     * Read offset into each stack level's script, indexed by stackDepth.
     */
    private int[] readPos = new int[16];

    /**
     * Script text per call level: level 0 is the shown message, higher levels hold subroutine text
     * pushed by opcodes 41 and 45.
     */
    public String[] scripts = new String[16];
    public String[] spareLines = new String[16];
    public String[] spareTexts = new String[16];

    /**
     * Numbers substituted by name code 3, taken in order of appearance; filled by setNameSlot.
     */
    private String[] nameSlots = new String[2];

    /**
     * Words substituted by name code 4, taken in order of appearance.
     */
    private String[] wordSlots = new String[2];

    /**
     * Per name slot, 1 when expandNames fell back to the number 1 for it; tag 90 in expandTags
     * branches on this.
     */
    private int nameSlotDefault[] = new int[2];

    /**
     * The four row labels. Their screen order changes as scrollLines wraps them to the bottom, so
     * findFreeLine sorts them by y before choosing one.
     */
    public TextLabel[] textLines = new TextLabel[4];

    /**
     * Current position of each label, kept in step with textLines by scrollLines and resetLines.
     */
    public Vec2[] linePositions = new Vec2[4];

    /**
     * Timed pause lengths for opcode 12 in fastMode, indexed by messageSpeed 0 to 6; speeds of 7
     * and up wait for a key instead. At 30 ticks per call, 350 halts reading for 12 calls.
     */
    private final int []waitTable = { 100, 200, 350, 500, 650, 800, 1000 };

    /**
     * Pairs textual command patterns with numeric codes; each ([+-]?\\d+) group captures a signed
     * decimal argument, with several arguments separated by colons.
     */
    private final PatternEntry[] commands = {
        new PatternEntry("^end]", 1),                             // row 0
        new PatternEntry("^ret]", 2),                             // row 1
        new PatternEntry("^home]", 3),                            // row 2
        new PatternEntry("^clear]", 4),                           // row 3
        new PatternEntry("^page]", 5),                            // row 4
        new PatternEntry("^rollup]", 6),                          // row 5
        new PatternEntry("^csr]", 7),                             // row 6
        new PatternEntry("^name]", 8),                            // row 7
        new PatternEntry("^key]", 9),                             // row 8
        new PatternEntry("^rollpage]", 10),                       // row 9
        new PatternEntry("^buf:([+-]?\\d+)]", 20),                // row 10
        new PatternEntry("^flg:([+-]?\\d+)]", 21),                // row 11
        new PatternEntry("^flg_set:([+-]?\\d+)]", 22),            // row 12
        new PatternEntry("^flg_reset:([+-]?\\d+)]", 23),          // row 13
        new PatternEntry("^jp:([+-]?\\d+)]", 30),                 // row 14
        new PatternEntry("^jpz:([+-]?\\d+)]", 31),                // row 15
        new PatternEntry("^jpnz:([+-]?\\d+)]", 32),               // row 16
        new PatternEntry("^long_jp:([+-]?\\d+):([+-]?\\d+):([+-]?\\d+)]", 33), // row 17
        new PatternEntry("^long_jpz:([+-]?\\d+):([+-]?\\d+):([+-]?\\d+)]", 34), // row 18
        new PatternEntry("^long_jpnz:([+-]?\\d+):([+-]?\\d+):([+-]?\\d+)]", 35), // row 19
        new PatternEntry("^flg_jp:([+-]?\\d+):([+-]?\\d+)]", 36), // row 20
        new PatternEntry("^jsr:([+-]?\\d+)]", 37),                // row 21
        new PatternEntry("^long_jsr:([+-]?\\d+):([+-]?\\d+):([+-]?\\d+)]", 38), // row 22
        new PatternEntry("^yesno:([+-]?\\d+)]", 40),              // row 23
        new PatternEntry("^wait:([+-]?\\d+)]", 50),               // row 24
        new PatternEntry("^flush:([+-]?\\d+)]", 51),              // row 25
        new PatternEntry("^evtmode:([+-]?\\d+)]", 52),            // row 26
        new PatternEntry("^rollpage:([+-]?\\d+)]", 53),           // row 27
        new PatternEntry("^shop:([+-]?\\d+)]", 54),               // row 28
        new PatternEntry("^check_item:([+-]?\\d+)]", 100),        // row 29
        new PatternEntry("^check_item2:([+-]?\\d+)]", 101),       // row 30
        new PatternEntry("^check_soubi:([+-]?\\d+)]", 102),       // row 31
        new PatternEntry("^flash:([+-]?\\d+)]", 103),             // row 32
        new PatternEntry("^flash_wait]", 104),                    // row 33
        new PatternEntry("^bgm:([+-]?\\d+)]", 105),               // row 34
        new PatternEntry("^bgm_wait]", 106),                      // row 35
        new PatternEntry("^mapbgm]", 107),                        // row 36
        new PatternEntry("^bgm_continue]", 108),                  // row 37
        new PatternEntry("^hpmax]", 110),                         // row 38
        new PatternEntry("^mpmax]", 111),                         // row 39
        new PatternEntry("^remove_noroi]", 112),                  // row 40
        new PatternEntry("^check_turugi]", 113),                  // row 41
        new PatternEntry("^subgold:([+-]?\\d+):([+-]?\\d+)]", 120), // row 42
        new PatternEntry("^stalk]", 121),                         // row 43
        new PatternEntry("^endheisi]", 122),                      // row 44
        new PatternEntry("^se:([+-]?\\d+)]", 130),                // row 45
        new PatternEntry("^se_wait]", 131),                       // row 46
        new PatternEntry("^messe:([+-]?\\d+)]", 132),             // row 47
    };
    /**
     * Per nesting depth in expandTags: tagFlags holds the condition of the open section, tagValues
     * which part is being read (1 before the switch tag 112, 0 after). Text is kept where the two
     * are equal; depths run from 0 to 9.
     */
    public int[] tagFlags = new int[10];
    public int[] tagValues = new int[10];

    /**
     * Index of the script level being read; 0 is the message itself, and calls are capped so it
     * stays below 16.
     */
    private int stackDepth = 0;

    /**
     * Set by every show call; runScript does nothing while it is false, and clears it when it
     * applies an end.
     */
    public boolean isActive = false;
    /**
     * Asks the next runScript pass to recreate the labels, which empties the window.
     */
    public boolean needsRebuild = false;
    /**
     * Whether the window should be on screen; clearText shows or hides the scene from this and
     * hideRequested.
     */
    public boolean showing = false;
    /**
     * Starts a one-row scroll that runScript spreads over three calls.
     */
    public boolean scrollPending = false;
    /**
     * Progress of the pending scroll: 0, 9, then 18 after two scrollLines calls.
     */
    public int scrollStep = 0;
    /**
     * Halts the reader until a key press or tap is seen.
     */
    public boolean waitKey = false;
    /**
     * Makes the next key wait blink the arrow and play a confirm sound when dismissed; set by
     * opcode 26 and by opcode 12 in fastMode.
     */
    public boolean choicePending = false;
    /**
     * A yes/no pick is on screen; runScript only polls the buttons until one is chosen.
     */
    public boolean choiceMode = false;
    /**
     * While set, timed pauses are cancelled and the interpreter loop keeps running within the same
     * call.
     */
    public boolean pauseFlag = false;
    public boolean skipLine = false;
    /**
     * Skips confirm sounds, shortens pauses, disables the flush codes 51 and 115, and keeps the
     * interpreter loop running within a call.
     */
    public boolean fastMode = false;
    /**
     * Set when the script runs out or hits an end code; the next runScript call turns it into a
     * full reset.
     */
    public boolean ended = false;
    /**
     * When set, key waits, choices and codes 51 and 115 first scroll finished text away through
     * flushNext.
     */
    public boolean fastScroll = false;
    /**
     * Scrolls rows away by 9 units of savedRowY per call until it drops below 9; set by codes 12,
     * 51, 59 and 115.
     */
    public boolean flushNext = false;
    /**
     * rowY where the current block began; a flush scrolls until this is used up, and every scroll
     * lowers it together with rowY.
     */
    public int savedRowY = 0;
    /**
     * Makes the next character printed at a line start record savedRowY and clear lineLocked and
     * pendingTap.
     */
    public boolean holdLine = false;
    /**
     * Speaker text printed at the start of an auto-mode speech instead of text 88; null selects
     * text 88.
     */
    public String pendingText = null;
    /**
     * In auto mode, marks that the next line start begins a new speech and gets a prefix; cleared
     * once that prefix is handled.
     */
    public boolean autoAdvance = false;
    /**
     * Pixel indent for continuation lines of an auto-mode speech, derived from the prefix printed
     * at its start.
     */
    public int indentWidth = 0;
    /**
     * Auto mode from opcode 27: speeches get a prefix and indented continuation lines, and
     * characters come one per call.
     */
    public boolean autoOn = false;
    /**
     * Suppresses auto-mode indenting for the current block after opcode 18.
     */
    public boolean lineLocked = false;
    /**
     * Holds the reader until gameState.motionTimer reaches 0; set by opcode 29.
     */
    public boolean waitMotion = false;
    /**
     * Countdowns from opcodes 21 and 55: about five calls pass, then reading holds while the music
     * slot or a sound effect still plays.
     */
    public int delayA = 0;
    public int delayB = 0;
    /**
     * Set by flag, test and jump codes so the loop runs the next code within the same call.
     */
    public boolean flagDirty = false;
    public int extraIndex = 0;
    /**
     * Set together with lineLocked; while set, auto mode stops limiting typing to one character
     * per call.
     */
    public boolean pendingTap = false;
    /**
     * Set by opcode 48; the values 0 and 1 stop the loop after each character, so text is typed
     * one character per call even outside auto mode.
     */
    public int pendingIndex = -1;
    /**
     * Requests another loop pass after a character, which lets text appear at once up to the next
     * wait.
     */
    public boolean loopAgain = false;
    /**
     * False on the first call of a key wait, so input is only accepted from the next call on.
     */
    public boolean keyHeld = false;
    /**
     * Lets clearText hide the window as soon as the script is no longer active; show calls clear
     * it.
     */
    public boolean hideRequested = false;
    /**
     * Makes jumps read the alternate message table; set by showAltScriptText, cleared by
     * showScriptText.
     */
    public boolean useAltScript = false;
    /**
     * Set by opcode 17: the next speech start uses a fixed per-language indent instead of printing
     * text 88.
     */
    public boolean speedReset = false;
    /**
     * Set by opcode 18: the next auto-mode line start prints no prefix and locks the block against
     * indenting.
     */
    public boolean pendingSkip = false;

    /**
     * Actor whose name fills code 0 and its variant codes; -1 yields the placeholder [M_NAME].
     */
    private int actorId = -1;

    /**
     * Item names for codes 1 and 2 and their variants; -1 yields a placeholder. Also read by
     * expandTags conditions.
     */
    private int itemSlot = -1;

    private int itemSlot2 = -1;

    private String playerName;

    private String playerNameId;

    private String heroName;

    /**
     * 1 when name code 10 fell back to the number 1; tag 92 in expandTags branches on it.
     */
    private int nameDefault;

    public PagerView scene;

    public BmpTexture iconTexture;

    public TiledSprite iconSprite;

    /**
     * Yes/no buttons made by createChoices; the left one answers 0, the right one 1.
     */
    public MessageWindow2 leftChoice;
    
    public MessageWindow2 rightChoice;
    
    /**
     * When a pick leaves this false, the yes/no widgets are kept for that one pick instead of
     * released, and it is set back to true.
     */
    public boolean keepChoice;

    /**
     * Builds the hidden 320x100 window with four empty rows and the arrow sprite. Every
     * substitution value starts empty and every item or actor index at -1, so expandNames emits
     * placeholders or empty text until setters run.
     */
    public MessageWindow() {
        nameSlots[0] = "";
        nameSlots[1] = "";
        wordSlots[0] = "";
        wordSlots[1] = "";
        playerName = "";
        playerNameId = "";
        heroName = "";
        nameSlotDefault[0] = 0;
        nameSlotDefault[1] = 0;
        nameDefault = 0;

        this.scene = new PagerView();
        this.scene.setSize(320.0F, 100.0F);
        // Same height runScript uses during battle; outside battle runScript moves the window
        // further up.
        this.scene.moveTo(0.0F, GameContext.settings().screenHeight - 180.0F);
        this.scene.hide();
        this.scene.setTouchable(false);

        this.scene.setClipEnabled(true);
        for (int i = 0; i < 4; i++) {
            this.textLines[i] = new TextLabel();
            this.textLines[i].setText("");
            this.textLines[i].setLineSpacing(3.0F);
            this.scene.addChild(this.textLines[i]);

            this.linePositions[i] = new Vec2();
            // This 14-pixel spacing is replaced when resetLines places rows 22 pixels apart.
            this.linePositions[i].set(10.0F, (float) (i * 14 + 9));
        }

        // Arrow icon that blinks while waiting for a key press
        iconTexture = BmpTexture.load(GameContext.assets().open("icon_arrow.png"), 4);
        iconSprite = new TiledSprite(iconTexture, 0.0F, 0.0F, iconTexture.getWidth(), iconTexture.getHeight());
        iconTexture.setSmooth((boolean)true);
        // Region is half the texture width and a quarter of its height, one cell of a 2-by-4 grid;
        // cell 0 is selected below.
        this.iconSprite.setRegion(0.0F, 0.0F, iconTexture.getWidth() / 2, iconTexture.getHeight() / 4);
        this.iconSprite.moveTo(160.0F, 95.0F);
        this.iconSprite.setFrame(0);
        this.scene.addChild(this.iconSprite);

        for (int i = 0; i < 16; ++i) {
            scripts[i] = null;
        }
        if (bgTexture != null) {
            init();
        }
        leftChoice = null;
        rightChoice = null;
        keepChoice = true;
    }

    public void setHideRequested(boolean v) { hideRequested = v; }
    public void setGameState(GameContext2 gs) { gameState = gs; }

    /**
     * Releases the arrow texture through Engine.updateObject and nulls the field, so a second call
     * does nothing.
     */
    @Override
    public void dispose() {
        if (iconTexture != null) {
            Engine.updateObject(this.iconTexture);
            iconTexture = null;
        }
    }

    /**
     * Resets the reader to the start of level 0 with one-call character speed and no pending
     * waits, then recreates the labels; the stored script text is left in place.
     */
    void init() {
        ended = false;
        showing = false;
        stackDepth = 0;
        readPos[stackDepth] = 0;
        charWait = 0;
        charSpeed = 1;
        scrollStep = 0;
        pauseTicks = 0;
        lineX = 0;
        rowY = 0;
        indentWidth = 0;
        flagDirty = false;
        pauseFlag = false;
        skipLine = false;
        savedRowY = rowY;
        pendingIndex = -1;
        waitKey = false;
        choicePending = false;
        choiceMode = false;
        waitMotion = false;
        delayA = 0;
        delayB = 0;
        activeSlot = findFreeLine();
        resetLines();
    }

    /**
     * Starts a new message and restarts reading at level 0. With sameLine false the window is
     * cleared on the next runScript pass and writing starts at the top row; with sameLine true the
     * text continues below what is shown, moving to a fresh row only when the current one already
     * has characters.
     */
    public void showMessage(String newScript, boolean sameLine) {
        if (sameLine) {
            if (lineX != 0 ) {
                lineX = 0;
                // Example: rowY 54 becomes 72, past the bottom row 3, so findFreeLine clamps to
                // the bottom label and a scroll is queued before the next character.
                this.rowY += 18;
                activeSlot = findFreeLine();
                if (this.rowY >= 72) {
                    this.scrollPending = true;
                }
            }
            
        } else {
            // The labels are rebuilt on the next runScript pass, not here.
            needsRebuild = true;
            lineX = 0;
            this.rowY = 0;
            activeSlot = findFreeLine();
        }
        isActive = true;
        ended = false;
        showing = true;
        stackDepth = 0;
        readPos[stackDepth] = 0;
        scripts[stackDepth] = newScript;
        this.charWait = 0;
        charSpeed = 1;
        scrollStep = 0;
        pauseTicks = 0;
        indentWidth = 0;
        flagDirty = false;
        pauseFlag = false;
        skipLine = false;
        // An active auto mode carries over, so the first line of the new message starts a speech
        // with its prefix and fast scrolling.
        if (autoOn) {
            autoAdvance = true;
            fastScroll = true;
        }
        // The new block starts at the current row, so a later flush scrolls away only the rows
        // above it.
        savedRowY = this.rowY;
        pendingIndex = -1;
        scene.show();
        // Colours are reset each time because labels survive when sameLine keeps the old text.
        for (int i = 0; i < 4; i++) {
            this.textLines[i].setColor(255, 255, 255);
        }
        if (gameState.upperPanel != null) {
            gameState.upperPanel.hide();
        }
        if (gameState.lowerPanel != null) {
            gameState.lowerPanel.hide();
        }

        setHideRequested((boolean)false);
    }

    /**
     * Continues with more text without clearing: row position, charSpeed, pauses and indent stay
     * as they are, unlike showMessage. A row break is added only when sameLine is set and the
     * current row has text.
     */
    public void appendMessage(String newScript, boolean sameLine) {
        if (sameLine && lineX != 0) {
            lineX = 0;
            this.rowY += 18;
            activeSlot = findFreeLine();
            if (this.rowY >= 72) {
                this.scrollPending = true;
            }
        }
        setMessage(newScript);
        if (isActive) {
            skipLine = false;
        }
    }

    /**
     * Swaps in new level-0 text and restarts reading from its start, keeping the row position and
     * speed. It drops any open call levels, so text jumped to from a subroutine does not return.
     * holdLine makes its first printed character mark the new block start for flushes.
     */
    public void setMessage(String newScript) {
        isActive = true;
        ended = false;
        showing = true;
        stackDepth = 0;
        readPos[stackDepth] = 0;
        scripts[stackDepth] = newScript;
        this.charWait = 0;
        scrollStep = 0;
        flagDirty = false;
        holdLine = true;
        scene.show();
        setHideRequested((boolean)false);
    }

    public void tick(boolean button_a_state, boolean isButtonPressed) {
        runScript(button_a_state, isButtonPressed);
    }

    /**
     * Keeps visibility in step with state. The window shows while a message is showing and no hide
     * is requested; otherwise it is hidden only when no battle, menu or active script needs it,
     * and then the yes/no widgets are released too.
     */
    public void clearText() {
        if (this.showing && !hideRequested) {
            this.scene.show();
        } else {
            if (gameState.battle.active == false && gameState.commandMenu.visible == false && this.isActive == false && gameState.subMenu.visible == false && gameState.statusMenu.visible == false) {
                this.scene.hide();
                if (leftChoice != null) {
                    Engine.updateObject(leftChoice);
                }
                if (rightChoice != null) {
                    Engine.updateObject(rightChoice);
                }
                leftChoice = null;
                rightChoice = null;
            }
            // A hide request takes effect as soon as the script stops, even while menus are open.
            if (hideRequested && !isActive) {
                this.scene.hide();
            }
        }
        // During a fade whose first level is 0 the window is hidden, overriding the checks above.
        if (GameContext.fade().active && GameContext.fade().levels[0] == 0) {
            this.scene.hide();
        }
        if (choiceMode) {
        }
    }

    /**
     * Replaces any yes/no widgets with two 100x30 buttons 110 pixels below the window top,
     * labelled by texts 54 and 55, and registers both in widget layer 2; runScript maps a tap on
     * the left one to 0 and on the right one to 1.
     */
    public void createChoices() {
        if ((frameCounter % 12) < 6 && operands[0] == 0 || (frameCounter % 12) >= 6 || operands[0] != 1) {
        }
        // Releasing the old pair first leaves at most one pair referenced by this window.
        disposeChoices();
        leftChoice = new MessageWindow2();
        leftChoice.create(13, 40.0f, scene.getPosition().y + 110.0f, 100.0f, 30.0f, GameContext.texts().label(54), 1);
        leftChoice.setActive(true);
        
        rightChoice = new MessageWindow2();
        rightChoice.create(13, 180.0f, scene.getPosition().y + 110.0f, 100.0f, 30.0f, GameContext.texts().label(55), 1);
        rightChoice.setActive(true);
        gameState.addWidget(2, leftChoice);
        gameState.addWidget(2, rightChoice);
    }

    /**
     * Appends str to the label of the row that rowY selects, so rowY must already point at the row
     * being written. The label is re-placed at its stored position each time, which applies any
     * indent written into linePositions.
     */
    public void addLine(String str) {
        int slot = findFreeLine();
        String newline = this.textLines[slot].getText() + str;
        this.textLines[slot].setPosition(this.linePositions[slot]);
        this.textLines[slot].setAlign(0x10);
        this.textLines[slot].setText(newline); scene.show();
    }

    /**
     * Returns the label index for visual row rowY/18, counted from the top. scrollLines wraps
     * labels to the bottom, so positions are sorted along with their indices first. Example: after
     * one full scroll the labels sit at y 75, 9, 31 and 53, giving the order 1, 2, 3, 0; rowY 54
     * then selects row 3, which is label 0, just emptied at the bottom.
     */
    public int findFreeLine() {
        int []a = {0, 0, 0, 0};
        int []b = {0, 1, 2, 3};
        int temp_a, a_mid;

        for (int i = 0; i < 4; i++) {
            a_mid = (int) textLines[i].getPosition().y;
            a[i] = a_mid;
            b[i] = i;
        }
        // sort line indices by their vertical position
        for (int index1 = 0; index1 < 3; ++index1) {
            // Exchange sort over four values, moving each index along with its y.
            for (int index2 = index1 + 1; index2 < 4; ++index2) {
                if (a[index1] > a[index2]) {
                    temp_a = a[index1];
                    a[index1] = a[index2];
                    a[index2] = temp_a;
                    a_mid = b[index1];
                    b[index1] = b[index2];
                    b[index2] = a_mid;
                }
            }
        }
        // Rows past 3 clamp to the bottom label; this happens while rowY sits at 72 before the
        // queued scroll lowers it.
        if (MathUtil.absInt(this.rowY) / 18 > 3) {
            Log.e("Message", "添え字範囲外"); // Index out of range
            return b[3];
        }
        return b[MathUtil.absInt(this.rowY) / 18];
    }

    /**
     * Empties the window by releasing each label and putting a fresh, empty, white one in the
     * current font at its home spot, 22 pixels apart (y 9, 31, 53, 75) at x 10. This also undoes
     * any scroll rotation and indent.
     */
    public void resetLines() {
        for (int i = 0; i < 4; i++) {
            scene.removeChild(this.textLines[i]);
            Engine.updateObject(this.textLines[i]);
            this.textLines[i] = null;
            this.textLines[i] = new TextLabel();
            this.textLines[i].setText("");
            this.textLines[i].setColor(255, 255, 255);
            this.linePositions[i].set(10.0F, (float) (i * 22 + 9));
            this.textLines[i].setText("");
            this.textLines[i].setTypeface(GameContext.font().typeface());
            this.textLines[i].setPosition(this.linePositions[i]);
            this.textLines[i].setAlign(0x10);
            scene.addChild(this.textLines[i]);
        }
    }

    /**
     * Moves every label up 11 pixels; a label that rises above y 9 is emptied and moved 88 pixels
     * down (four rows of 22) to become the new bottom row. Two calls move text exactly one row: a
     * label at 9 goes to 86, then 75.
     */
    public void scrollLines(int mode) {
        for (int i = 0; i < 4; i++) {
            this.linePositions[i].y -= 11.0F;

            if (this.linePositions[i].y < 9.0F) {
                this.linePositions[i].set(10.0F, this.linePositions[i].y + 88.0F);
                this.textLines[i].setText("");
            }
            this.textLines[i].moveTo(this.linePositions[i].x, this.linePositions[i].y);
        }
    }

    /**
     * Releases both yes/no widgets if present and nulls the fields; with none present it does
     * nothing.
     */
    public void disposeChoices() {
        if (leftChoice != null) {
            Engine.updateObject(leftChoice);
            leftChoice = null;
        }
        if (rightChoice != null) {
            Engine.updateObject(rightChoice);
            rightChoice = null;
        }
    }

    /**
     * Wrap width is 300 pixels minus the width of text 88, the text and width runScript prints and
     * indents by at the start of an auto-mode speech, so indented lines keep room for it.
     */
    public void computeWidth() {
        this.wrapWidth = 300.0f - Engine.textWidth(GameContext.texts().text(88), GameContext.font());
    }

    /**
     * Shows line skip of entry script_a in group script_b from the main table, remembering the
     * table, group and entry so later jumps and calls resolve against them. Names are expanded
     * before tags because expandNames records the number fallbacks that tags 90 and 92 test;
     * wrapping comes last so it measures the final text.
     */
    public void showScriptText(int script_b, int script_a, int skip, boolean reuse_previous_scene) {
        this.scriptTable = gameState.scriptData.messages;
        this.scriptRows = gameState.scriptData.messages[script_b];
        this.useAltScript = false;

        this.groupIndex = script_b;
        this.entryIndex = script_a;

        String text = expandTags(expandNames(gameState.scriptData.getMessage(script_b, script_a, skip)));
        this.computeWidth();
        this.showMessage(TextFormatter.wrapText(text, GameContext.font(), wrapWidth), reuse_previous_scene);
    }

    /**
     * Same as showScriptText but reads the alternate tables, and useAltScript keeps later jumps in
     * them.
     */
    public void showAltScriptText(int script_b, int script_a, int skip, boolean reuse_previous_scene) {
        this.scriptTable = gameState.scriptData.altMessages;
        this.scriptRows = gameState.scriptData.altMessages[script_b];
        this.useAltScript = true;

        this.groupIndex = script_b;
        this.entryIndex = script_a;

        String text = expandTags(expandNames(gameState.scriptData.getAltMessage(script_b, script_a, skip)));
        this.computeWidth();
        this.showMessage(TextFormatter.wrapText(text, GameContext.font(), wrapWidth), reuse_previous_scene);
    }

    /**
     * Shows literal text as a new message from the top, expanded and wrapped the same way. The
     * group, entry and table fields are left unchanged, so jumps inside it resolve against the
     * last table message.
     */
    public void showRawText(String text) {
        text = expandTags(expandNames(text));

        this.computeWidth();
        text = TextFormatter.wrapText(text, GameContext.font(), wrapWidth);
        this.showMessage(text, false);
    }
    
    /**
     * Expanded, wrapped text continued through appendMessage; continued adds a row break when the
     * current row has text.
     */
    public void showWrapped(String text, boolean continued) {
        text = expandTags(expandNames(text));

        this.computeWidth();
        text = TextFormatter.wrapText(text, GameContext.font(), wrapWidth);
        this.appendMessage(text, continued);
    }
  
    /**
     * Expanded, wrapped text that replaces the running script through setMessage without moving
     * the row; the jump methods below use it.
     */
    public void showText(String text) {
        text = expandTags(expandNames(text));

        this.computeWidth();
        text = TextFormatter.wrapText(text, GameContext.font(), wrapWidth);
        this.setMessage(text);
    }

    public void showScriptLine(int skip) {
        if (this.groupIndex == -1) {
            if (useAltScript) {
                showText(gameState.scriptData.getAltMessage(this.entryIndex, skip, 0));
            }
            else {
                showText(gameState.scriptData.getMessage(this.entryIndex, skip, 0));
            }
        } else {
            if (useAltScript) {
                showText(gameState.scriptData.getAltMessage(this.groupIndex, this.entryIndex, skip));
            }
            else {
                showText(gameState.scriptData.getMessage(this.groupIndex, this.entryIndex, skip));
            }
        }

        // In auto mode the jump target starts as a new speech with its prefix.
        if (this.autoOn) {
            this.autoAdvance = true;
            this.fastScroll = true;
        }

        if ((GameContext.settings().language == 1) && (this.groupIndex == 1) && (this.entryIndex == 4) && (skip == 1)) {
            this.holdLine = false;
            this.autoAdvance = false;
            this.fastScroll = false;
        }
    }

    /**
     * Long jump for opcodes 42 to 44. While groupIndex is -1 the group argument is ignored and
     * entry becomes the first lookup index; otherwise group and entry are both stored, so later
     * short jumps and calls use the new entry.
     */
    public void showScriptLineAt(int group, int entry, int skip) {
        if (this.groupIndex == -1) {
            this.entryIndex = entry;
            if (useAltScript) {
                showText(gameState.scriptData.getAltMessage(this.entryIndex, skip, 0));
            } else {
                showText(gameState.scriptData.getMessage(this.entryIndex, skip, 0));
            }
        } else {
            this.groupIndex = group;
            this.entryIndex = entry;
            if (useAltScript) {
                showText(gameState.scriptData.getAltMessage(this.groupIndex, this.entryIndex, skip));
            } else {
                showText(gameState.scriptData.getMessage(this.groupIndex, this.entryIndex, skip));
            }
        }

        if (this.autoOn) {
            this.autoAdvance = true;
            this.fastScroll = true;
        }
    }

    public void setActorId(int a) {
        this.actorId = a;
    }

    public void setItemSlot(int a) {
        this.itemSlot = a;
    }

    public void setItemSlot2(int a) {
        this.itemSlot2 = a;
    }

    /**
     * Stores the number as text; expandNames treats a slot holding "1" like an unset one and marks
     * it as defaulted.
     */
    public void setNameSlot(int a, int b) {
        this.nameSlots[a] = Engine.toText(b);
    }

    public void setWordSlot(int a, String b) {
        this.wordSlots[a] = b;
    }

    public void setPlayerName(String a) {
        this.playerName = a;
    }

    /**
     * Stored as text for name code 10, which treats "1" like an unset value.
     */
    public void setPlayerNameId(int a) {
        this.playerNameId = Engine.toText(a);
    }

    public void setHeroName(String a) {
        this.heroName = a;
    }

    // Conditional sections: tags 90-111 open a branch with a condition, 112 switches
    // to its other part and 113 closes it; text is kept only where the condition matches.
    public String expandTags(String input) {
        // Walks the text one character at a time, copying characters and unknown tags only where
        // visible. index is the current nesting depth; tag_open_pos is the deepest open level
        // whose outer levels all show, or -1 outside any section. Example, with a section whose
        // condition is 1: "A", open, "B", switch, "C", close, "D" gives "ABD"; with condition 0
        // the same input gives "ACD".
        String output = "";
        for (int i = 0; i < 10; i++) {
            this.tagFlags[i] = 0;
            this.tagValues[i] = 0;
        }
        int index = 0;
        int tag_open_pos = -1;
        int nameslot_index = 0;
        int current_length = 0;
        int max_length = input.length();
        while (current_length < max_length) {
            // Each tag is "<" plus a two-character code, so three characters are consumed for it.
            String next_op = input.substring(current_length, current_length + 1);
            current_length++;
            boolean printable = true;
            int next_index;

            if (next_op.equals("<")) {
                String code = input.substring(current_length, current_length + 2);
                current_length += 2;
                int branch_value = 1;
                switch (MarkupUtil.parseHexByte(code)) {
                    // Condition: the next name slot fell back to the number 1 in expandNames. This
                    // tag shares its slot counter with tag 111, so slots are used in order across
                    // both.
                    case 90:
                        next_index = index + 1;
                        this.tagFlags[index] = (this.nameSlotDefault[nameslot_index] == 1) ? 1 : 0;
                        nameslot_index++;
                        printable = false;
                        break;
                    case 92:
                        next_index = index + 1;
                        this.tagFlags[index] = (this.nameDefault == 1) ? 1 : 0;
                        printable = false;
                        break;
                    // Condition from field 7 (counting from 0) of the item's "/"-separated entry
                    // in text table 8, tested only for language 1; other languages get 0.
                    case 105: {
                        int flag = 0;
                        String item_data = GameContext.texts().entry(8, this.itemSlot);
                        switch (GameContext.settings().language) {
                            case 1:
                                if (item_data.split("/")[7].equals("Y")) {
                                    flag = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        this.tagFlags[index] = flag;
                        printable = false;
                        next_index = index + 1;
                        break;
                    }
                    // Tags 106 to 110 test hasNameFlag on the hero's current name, the player
                    // name, the two item names and the actor name.
                    case 106:
                        next_index = index + 1;
                        this.tagFlags[index] = GameContext.texts().hasNameFlag(gameState.hero.name) ? 1 : 0;
                        printable = false;
                        break;
                    case 107:
                        next_index = index + 1;
                        this.tagFlags[index] = GameContext.texts().hasNameFlag(this.playerName) ? 1 : 0;
                        printable = false;
                        break;
                    case 108:
                        next_index = index + 1;
                        this.tagFlags[index] = GameContext.texts().hasNameFlag(GameContext.texts().name(7, this.itemSlot)) ? 1 : 0;
                        printable = false;
                        break;
                    case 109:
                        next_index = index + 1;
                        this.tagFlags[index] = GameContext.texts().hasNameFlag(GameContext.texts().name(7, this.itemSlot2)) ? 1 : 0;
                        printable = false;
                        break;
                    case 110:
                        next_index = index + 1;
                        this.tagFlags[index] = GameContext.texts().hasNameFlag(GameContext.texts().name(12, this.actorId)) ? 1 : 0;
                        printable = false;
                        break;
                    case 111:
                        next_index = index + 1;
                        this.tagFlags[index] = GameContext.texts().hasNameFlag(this.nameSlots[nameslot_index]) ? 1 : 0;
                        nameslot_index++;
                        printable = false;
                        break;
                    // Switches the innermost section to its second part; depth and tag_open_pos
                    // stay as they are.
                    case 112:
                        this.tagValues[index - 1] = 0;
                        branch_value = 0;
                        printable = false;
                        next_index = index;
                        break;
                    // Closes the innermost section; if it was the deepest shown level,
                    // tag_open_pos moves to its parent, reaching -1 when a top-level section
                    // closes.
                    case 113:
                        next_index = index - 1;
                        if (next_index <= tag_open_pos) {
                            tag_open_pos = next_index - 1;
                        }
                        printable = false;
                        break;
                    // Unknown codes are kept as text for readOpcode to run later; inside a hidden
                    // part they are dropped like text.
                    default:
                        next_op = "<" + code;
                        printable = true;
                        next_index = index;
                        break;
                }

                // A section was opened and starts in its first part (value 1). If the enclosing
                // level is in its shown part, the new level becomes the deepest shown one; at top
                // level it becomes level 0.
                if (index < next_index) {
                    this.tagValues[next_index - 1] = branch_value;
                    if (next_index > 1) {
                        if (this.tagValues[tag_open_pos] == this.tagFlags[tag_open_pos]) {
                            tag_open_pos++;
                        }
                    } else {
                        tag_open_pos = next_index - 1;
                    }
                }
            } else {
                next_index = index;
            }

            // Visible only at the deepest shown level and in the part that matches its condition;
            // outside any section everything is kept.
            if (printable) {
                boolean visible = true;
                if (tag_open_pos != -1) {
                    visible = next_index - 1 == tag_open_pos && this.tagValues[tag_open_pos] == this.tagFlags[tag_open_pos];
                }
                if (visible) {
                    output = output + next_op;
                }
            }
            index = next_index;
        }
        return output;
    }

    // Replaces name tags with the names of monsters, items, the hero and so on.
    public String expandNames(String input) {
        // Builds the result piece by piece, each piece being one plain character or one
        // substituted value, capitalized when code 63 came just before. Codes sharing a name
        // source pick a nameForm value, 0 to 6, stored in GameContext.settings() before the lookup
        // and left there afterward. Separate counters walk the word and name slots in order of
        // appearance.
        String ret = "";
        int length = input.length();
        boolean capitalize = false;
        int word_index = 0;
        int nameslot_index = 0;
        int pos = 0;

        while (pos < length) {
            String next_op = input.substring(pos, pos + 1);
            String part = "";
            pos++;
            if (next_op.equals((String) "<")) {
                String code = input.substring(pos, pos + 2);
                pos += 2;
                int oper_val = MarkupUtil.parseHexByte(code);
                switch (oper_val) {
                    // Actor codes map to nameForm as follows: 0 gives 0, 81 gives 1, 80 gives 2,
                    // 72 gives 3, 83 gives 4, 82 gives 5, 73 gives 6. With no actor set, nameForm
                    // is reset to 0 and the placeholder [M_NAME] is emitted.
                    case 0:
                    case 72:
                    case 73:
                    case 80:
                    case 81:
                    case 82:
                    case 83:
                        if (this.actorId == -1) {
                            GameContext.settings().nameForm = 0;
                            part = "[M_NAME]";
                            break;
                        }
                        if (oper_val == 0) {
                            GameContext.settings().nameForm = 0;
                        }
                        if (oper_val == 72) {
                            GameContext.settings().nameForm = 3;
                        }
                        if (oper_val == 73) {
                            GameContext.settings().nameForm = 6;
                        }
                        if (oper_val == 81) {
                            GameContext.settings().nameForm = 1;
                        }
                        if (oper_val == 80) {
                            GameContext.settings().nameForm = 2;
                        }
                        if (oper_val == 83) {
                            GameContext.settings().nameForm = 4;
                        }
                        if (oper_val == 82) {
                            GameContext.settings().nameForm = 5;
                        }
                        part = GameContext.texts().name(12, this.actorId);
                        break;
                    // First item: 1 gives nameForm 0, 77 gives 1, 74 gives 2, 66 gives 3, 69 gives
                    // 6. An unset slot leaves nameForm untouched and emits a placeholder.
                    case 1:
                    case 66:
                    case 69:
                    case 74:
                    case 77:
                        if (this.itemSlot == -1) {
                            part = "[I_NAME]";
                            break;
                        }
                        if (oper_val == 1) {
                            GameContext.settings().nameForm = 0;
                        }
                        if (oper_val == 66) {
                            GameContext.settings().nameForm = 3;
                        }
                        if (oper_val == 69) {
                            GameContext.settings().nameForm = 6;
                        }
                        if (oper_val == 77) {
                            GameContext.settings().nameForm = 1;
                        }
                        if (oper_val == 74) {
                            GameContext.settings().nameForm = 2;
                        }
                        part = GameContext.texts().name(8, this.itemSlot);
                        break;
                    // Second item, same forms as the first: 2 gives 0, 78 gives 1, 75 gives 2, 67
                    // gives 3, 70 gives 6.
                    case 2:
                    case 67:
                    case 70:
                    case 75:
                    case 78:
                        if (this.itemSlot2 == -1) {
                            part = "[I_NAME2]";
                            break;
                        }
                        if (oper_val == 2) {
                            GameContext.settings().nameForm = 0;
                        }
                        if (oper_val == 67) {
                            GameContext.settings().nameForm = 3;
                        }
                        if (oper_val == 70) {
                            GameContext.settings().nameForm = 6;
                        }
                        if (oper_val == 78) {
                            GameContext.settings().nameForm = 1;
                        }
                        if (oper_val == 75) {
                            GameContext.settings().nameForm = 2;
                        }
                        part = GameContext.texts().name(8, this.itemSlot2);
                        break;
                    case 3:
                        // Uses the slot text unless it is null or "1", in which case
                        // formatNumber(1, 1) is shown and nameSlotDefault records the fallback for
                        // tag 90.
                        if (this.nameSlots[nameslot_index] != null && !this.nameSlots[nameslot_index].equals("1")) {
                            part = this.nameSlots[nameslot_index];
                            nameSlotDefault[nameslot_index] = 0;
                        } else {
                            part = TextFormatter.formatNumber(1, 1);
                            nameSlotDefault[nameslot_index] = 1;
                        }
                        nameslot_index++;
                        break;
                    case 4:
                        // Words come from wordSlots in order; a null slot yields the placeholder
                        // [WORD].
                        if (this.wordSlots[word_index] != null) {
                            part = this.wordSlots[word_index];
                        } else {
                            part = "[WORD]";
                        }
                        word_index++;
                        break;
                    case 7:
                        // In sceneMode 2 the hero's current name takes priority over heroName.
                        if (gameState.sceneMode == 2) {
                            part = gameState.hero.name;
                        } else if (this.heroName.isEmpty() == false) {
                            part = this.heroName;
                        } else {
                            part = "[HERO]";
                        }
                        break;
                    case 8:
                        if (this.playerName.isEmpty() == false) {
                            part = this.playerName;
                        } else {
                            part = "[NAME]";
                        }
                        break;
                    case 9:
                        // Prints the progress level plus one, so level 0 shows as 1.
                        part = Engine.toText(GameContext.progress().level + 1);
                        break;
                    case 10:
                        // Same fallback rule as code 3, but recorded in nameDefault for tag 92.
                        if (this.playerNameId != null && !this.playerNameId.equals("1")) {
                            part = this.playerNameId;
                            nameDefault = 0;
                        } else {
                            part = TextFormatter.formatNumber(1, 1);
                            nameDefault = 1;
                        }
                        break;
                    case 63:
                        // capitalizes the next part
                        capitalize = true;
                        // The continue appends nothing, so the flag carries over to the next
                        // piece, whether a character or a name.
                        continue;
                    default:
                        // Unknown codes pass through unchanged for expandTags and readOpcode.
                        ret = ret + "<" + code;
                        break;
                }
            } else {
                part = next_op;
            }

            if (capitalize) {
                // The whole piece goes through capitalizeFirst, so for a substituted name that is
                // the name's first letter.
                part = MarkupUtil.capitalizeFirst(part);
                capitalize = false;
            }
            ret = ret + part;
        }
        return ret;
    }

    // Reads a control code and its hex operands; returns -1 for an unknown code.
    public int readOpcode() {
        // Expects readPos at a "<"; it moves past it and the two-character code, then reads
        // fixed-width hex operands chosen by the opcode: none; one two-digit value; for 42 to 45
        // two one-digit values and then a two-digit one; four digits for 56; two two-digit values
        // for 58. Example: code 44 followed by "1203" gives operands 1, 2 and 3 and leaves readPos
        // 7 characters past the "<".
        int opcode;
        int i = 0;

        readPos[stackDepth] += 1;

        String code = scripts[stackDepth].substring(readPos[stackDepth], readPos[stackDepth] + 2);
        readPos[stackDepth] += 2;
        opcode = MarkupUtil.parseHexByte(code);
        
        switch (opcode) {
            case 11:
            case 12:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
            case 25:
            case 26:
            case 29:
            case 37:
            case 46:
            case 47:
            case 49:
            case 50:
            case 51:
            case 53:
            case 55:
            case 57:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 115:
                break;

            case 13:
            case 19:
            case 22:
            case 23:
            case 24:
            case 27:
            case 28:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 38:
            case 39:
            case 40:
            case 41:
            case 48:
            case 52:
            case 54:
            case 59: {
                String arg = scripts[stackDepth].substring(readPos[stackDepth], readPos[stackDepth] + 2);
                readPos[stackDepth] += 2;
                operands[0] = HexParser.parseHex("0x" + arg);
                break;
            }

            case 42:
            case 43:
            case 44:
            case 45: {
                for (int j = 0; j < 2; j++) {
                    String arg = scripts[stackDepth].substring(readPos[stackDepth], readPos[stackDepth] + 1);
                    readPos[stackDepth]++;
                    operands[i] = HexParser.parseHex("0x" + arg);
                    i++;
                }
                String arg = scripts[stackDepth].substring(readPos[stackDepth], readPos[stackDepth] + 2);
                readPos[stackDepth] += 2;
                operands[i] = HexParser.parseHex("0x" + arg);
                break;
            }
                
            case 56: {
                String arg = scripts[stackDepth].substring(readPos[stackDepth], readPos[stackDepth] + 4);
                readPos[stackDepth] += 4;
                operands[0] = HexParser.parseHex("0x" + arg);
                break;
            }
            case 58:
                for (int j = 0; j < 2; j++) {
                    String arg = scripts[stackDepth].substring(readPos[stackDepth], readPos[stackDepth] + 2);
                    readPos[stackDepth] += 2;
                    operands[i] = HexParser.parseHex("0x" + arg);
                    i++;
                }
                break;
            // Unknown codes consume only their three characters and return -1, which runScript
            // treats as the end of the current level.
            default:
                opcode = -1;
                break;
        }

        return opcode;
    }

    /**
     * Advances the message by one frame, one call counting as one frame for all counters here.
     * After positioning and end handling, each loop pass deals with at most one pending wait, or
     * one character or code, and returns on any wait. The loop repeats within the call while
     * flagDirty, pauseFlag, loopAgain or fastMode is set. Waits are checked in a fixed order:
     * rebuild, flush, scroll, motion, music, sound, key, choice, then timed pause.
     */
    public void runScript(boolean button_a_state, boolean isButtonPressed) {
        int limit;
        String str;

        if (isActive == false) {
            ended = false;
            return;
        }

        // Outside battle the window sits two thirds of its height higher: at height 100, about
        // 66.7 pixels above the battle position.
        if (gameState.battle.active) {
            scene.moveTo(0.0F, GameContext.settings().screenHeight - 180.0F);
        } else {
            scene.moveTo(0.0F, GameContext.settings().screenHeight - 180.0F - scene.getSize().y / 3.0F * 2.0F);
        }

        if (gameState.upperPanel != null) {
            gameState.upperPanel.hide();
        }
        if (gameState.lowerPanel != null) {
            gameState.lowerPanel.hide();
        }

        // An end found by an earlier call is applied here, at the start of the next call, clearing
        // auto mode and related flags so the next message starts plain.
        if (ended) {
            ended = false;
            isActive = false;
            showing = false;
            autoAdvance = false;
            pendingText = null;
            autoOn = false;
            lineLocked = false;
            pendingTap = false;
            fastScroll = false;
            holdLine = false;
            pendingIndex = -1;
            speedReset = false;
            pendingSkip = false;
            return;
        }

        // The mask keeps the counter in 0..65535, so the modulo tests below stay non-negative.
        frameCounter = (frameCounter + 1) & 0xFFFF;
        
        do {

        loopAgain = false;
        // Deferred rebuild requested by showMessage or codes 14 and 15; it runs before any
        // character so new text lands in empty labels.
        if (needsRebuild) {
            resetLines();
            needsRebuild = false;
        }
        // Scrolls finished rows away, half a row per call: each call lowers savedRowY and rowY by
        // 9 and moves labels 11 pixels, at time scale 1. Example: savedRowY 36 with rowY 54 takes
        // four calls, leaving savedRowY 0 and rowY 18; the following call clears the flag.
        if (flushNext) {
            GameContext.setTimeScale(1.0F);
            if (savedRowY >= 9) {
                savedRowY -= 9;
                this.rowY -= 9;
                scrollLines(1);
                return;
            }
            if (this.rowY < 0) {
                this.rowY = 0;
            }
            this.activeSlot = findFreeLine();
            savedRowY = this.rowY;
            flushNext = false;
            return;
        }
        // One-row scroll over three calls: two calls move the labels 11 pixels each, the third
        // lowers rowY and savedRowY by 18. Example: rowY 72 ends at 54, the bottom row, whose
        // label was just wrapped and emptied.
        if (scrollPending) {
            GameContext.setTimeScale(1.0F);
         
            if (scrollStep < 18) {
                scrollStep += 9;
                scrollLines(1);
                return;
            }
            this.rowY -= 18;
            savedRowY -= 18;
            if (this.rowY < 0) {
                this.rowY = 0;
            }
            scrollStep = 0;
            scrollPending = false;
            return;
        }

        // Code 28 sets the timer and code 29 waits here until it reaches zero.
        if (waitMotion) {
            if (gameState.motionTimer > 0) {
                return;
            } else {
                waitMotion = false;
            }
        }

        // Opcode 21 sets 6: the count falls to 1 over five calls, then reading holds while
        // bgmState of pendingSlot is non-negative; a negative slot ends the wait at once.
        if (delayA > 0) {
            if (delayA == 1) {
                if (pendingSlot >= 0 && gameState.sound.bgmState(pendingSlot) >= 0) {
                    return;
                } else {
                    delayA = 0;
                }
            } else {
                delayA--;
                return;
            }
        }
        // Same pattern for opcode 55, holding while any sound effect plays.
        if (delayB > 0) {
            if (delayB == 1) {
                if (gameState.sound.isSePlaying()) { 
                    return;
                } else {
                    delayB = 0;
                }
            } else {
                delayB--;
                return;
            }
        }

        // waiting for a key press; the arrow icon blinks meanwhile
        if (waitKey) {
            limit = this.rowY + 24 + 12;
            if (lineX == 0) {
                limit -= 18;
            }
            if (limit > 87) {

            }
   
            // Input type 2 accepts taps or the back button; other types read the keypad.
            if (GameContext.inputType() == 2) {
                // The first call of a wait returns here because keyHeld is still false, so input
                // is only accepted from the following call on.
                if (keyHeld == false || (GameContext.isTapped() == false && gameState.input.isBackPressed() == false)) {
                    // The arrow shows only for choicePending waits while isButtonPressed is set,
                    // visible for 24 of every 48 frames.
                    if (choicePending && isButtonPressed) {
                        if (frameCounter % 48 < 24) {
                            this.iconSprite.show();
                        } else {
                            this.iconSprite.hide();
                        }
                    }
                    keyHeld = true;
                    return;
                }
            } else {
                if (keyHeld == false || GameContext.keypad().isPressed() == false) {
                    if (choicePending && isButtonPressed) {
                        if (frameCounter % 48 < 24) {
                            this.iconSprite.show();
                        } else {
                            this.iconSprite.hide();
                        }
                    }
                    keyHeld = true;
                    return;
                }
            }
            // The confirm sound is skipped in fastMode; auto mode resumes with a new speech, and
            // holdLine marks where the next block starts.
            if (choicePending) {
                if (fastMode == false) {
                    gameState.sound.playSe(32, 5);
                }
                choicePending = false;
                if (autoOn) {
                    autoAdvance = true;
                }
                holdLine = true;
            }
            
            waitKey = false;
            keyHeld = false;
            return;
        }

        // Hidden on every pass that is not waiting for a key.
        this.iconSprite.hide();
        
        // yes/no choice
        if (choiceMode) {
            if (leftChoice != null && leftChoice.getButton().isPressed()) {
                gameState.sound.playSe(32, 5);
            }
            if (rightChoice != null && rightChoice.getButton().isPressed()) {
                gameState.sound.playSe(32, 5);
            }
            // Left gives 0; right, the menu cancel buttons or back give 1. In sceneMode 1 the
            // field menu's cancel also gives 1.
            boolean clicked = false;

            if (leftChoice != null && leftChoice.getButton().isTapped()) {
                operands[0] = 0;
                keepChoice = true;
                leftChoice.setState(0);
                clicked = true;
            } else if (rightChoice != null && rightChoice.getButton().isTapped()) {
                operands[0] = 1;
                rightChoice.setState(0);
                clicked = true;
                // Picking the right button while the command menu is on page 0 with cursor 0
                // clears keepChoice, so the widgets survive this pick.
                if (gameState.commandMenu.visible && gameState.commandMenu.page == 0 && gameState.commandMenu.cursor == 0) {
                    keepChoice = false;
                }
            } else if ((gameState.commandMenu.visible && gameState.commandMenu.cancelButton.isTapped()) || (gameState.subMenu.visible && gameState.subMenu.closeButton.isTapped()) || gameState.input.isBackPressed()) {
                operands[0] = 1;
                clicked = true;
                if (gameState.commandMenu.visible && gameState.commandMenu.page == 0 && gameState.commandMenu.cursor == 0) {
                    keepChoice = false;
                }
            } else if (gameState.sceneMode == 1 && (gameState.field.menu.cancelButton.isTapped() || gameState.input.isBackPressed())) {
                operands[0] = 1;
                clicked = true;
            }
    
            // A pick becomes flagResult for the conditional codes, restores the 320x100 size, and
            // reading resumes on the next call.
            if (clicked) {
                if (keepChoice) {
                    Engine.updateObject(leftChoice);
                    Engine.updateObject(rightChoice);
                    leftChoice = null;
                    rightChoice = null;
                } else {
                    keepChoice = true;
                }
                flagResult = this.operands[0];
                choiceMode = false;
                scene.setSize(320.0F, 100.0F);
                if (button_a_state == false) {
                    gameState.choiceMade = true;
                }
                if (autoOn) {
                    autoAdvance = true;
                }
                holdLine = true;
            }
            return;
        }
      
        // pauseFlag cancels any timed pause.
        if (pauseFlag == true) {
            pauseTicks = 0;
        }

        // Example without fastMode: 500 drops by 8 per call (500, 492, ... 4, then -3), halting
        // for 63 calls; fastMode drops 30 per call.
        if (pauseTicks > 0 ) {
            if (fastMode) {
                pauseTicks -= 30;
            } else {
                pauseTicks = (int) (pauseTicks - 7.5f);
            }
            return;
        } else {
            pauseTicks = 0;
        }

        // At the end of a level: level 0 ends the message, while a call level returns to its
        // caller, which continues after the call code in this same pass.
        if (readPos[stackDepth] >= scripts[stackDepth].length()) {
           if (stackDepth == 0) {
                ended = true;
                return;   
           }
           stackDepth--;
        }
        
        // A character or code is handled each time charWait runs out; with charSpeed 1 that is
        // every pass.
        charWait--;
        if (charWait <= 0) {
 
        currentLine = scripts[stackDepth].substring(readPos[stackDepth], scripts[stackDepth].length());

        if (!currentLine.substring(0, 1).equals("<")) {
            String ch = currentLine.substring(0, 1);
            boolean newline;
            // A newline moves to the next row and queues a scroll when it passes the bottom row.
            if (ch.equals("\n")) {
                lineX = 0;
                this.rowY += 18;
                activeSlot = findFreeLine();
                if (this.rowY >= 72) {
                    this.scrollPending = true;
                }
                newline = true;
            } else if (lineX != 0 && autoOn && ch.equals("\u300c")) {
                // an opening quote inside a line is pulled back half a character
                lineX -= 6;
                // With the 12 added below, the quote advances lineX by only 6.
                newline = false;
            } else {
                // First character after holdLine: the current row becomes the block start for
                // later flushes.
                if (lineX == 0 && holdLine) {
                    holdLine = false;
                    savedRowY = this.rowY;
                    lineLocked = false;
                    pendingTap = false;
                }
                // speaker name or indentation at the start of a line
                if (lineX == 0 && autoOn) {
                    // After opcode 18 the line gets no prefix or indent, and lineLocked keeps
                    // later lines of the block unindented.
                    if (pendingSkip) {
                        autoAdvance = false;
                        indentWidth = 0;
                        lineLocked = true;
                        pendingTap = true;
                        pendingSkip = false;
                    } else if (!lineLocked) {
                        // Continuation line of a speech: indented by indentWidth by moving the
                        // row's label to x = indentWidth + 10.
                        if (!autoAdvance) {
                            lineX += indentWidth;
                            linePositions[findFreeLine()].x = indentWidth + 10;
                            textLines[findFreeLine()].setPosition(linePositions[findFreeLine()]);
                        } else {
                            // First line of a speech: print the prefix and set indentWidth for the
                            // lines that follow.
                            autoAdvance = false;
                            if (pendingText == null) {
                                // speedReset uses a fixed indent with nothing printed: 14 for
                                // languages 0, 3 and 4, 7 for languages 1 and 2.
                                if (speedReset) {
                                    if (GameContext.settings().language == 0) {
                                        indentWidth = 14;
                                    }
                                    if (GameContext.settings().language == 1) {
                                        indentWidth = 7;
                                    }
                                    if (GameContext.settings().language == 2) {
                                        indentWidth = 7;
                                    }
                                    if (GameContext.settings().language == 3) {
                                        indentWidth = 14;
                                    }
                                    if (GameContext.settings().language == 4) {
                                        indentWidth = 14;
                                    }
                                    lineX = indentWidth;
                                    speedReset = false;
                                } else {
                                    // Default prefix is text 88, and the indent is its pixel
                                    // width, matching the space computeWidth reserves.
                                    addLine(GameContext.texts().text(88));
                                    indentWidth = (int) Engine.textWidth(GameContext.texts().text(88), GameContext.font());
                                    lineX = indentWidth;
                                }
                            } else {
                                // Custom speaker text: the indent is half its length times 12,
                                // minus 8, so 6 characters give 28; the text and an opening quote
                                // are printed first.
                                indentWidth = pendingText.length() / 2 * 12 - 8;
                                addLine(pendingText);
                                addLine("\u300c");
                                lineX += indentWidth;
                            }
                        }
                    }
                }
                newline = false;
            }

            if (!newline) {
                String line = currentLine;
                // Spaces advance 6, every other character 12.
                if (line.substring(0, 1).equals(" ")) {
                    lineX += 6;
                } else {
                    lineX += 12;
                }
                readPos[stackDepth]++;
                String letter = line.substring(0, 1);
                if (!letter.isEmpty()) {
                    addLine(letter);
                } else {
                    addLine(" ");
                }
                // The next character waits charSpeed calls.
                charWait = charSpeed;
                flagDirty = false;
                // Auto mode without pendingTap types one character per call; otherwise, unless
                // pendingIndex is 0 or 1, loopAgain keeps the loop going so text appears at once
                // up to the next wait.
                if (autoOn && !pendingTap) {
                    if (!pauseFlag) {
                    }
                } else if (pendingIndex != 0 && pendingIndex != 1) {
                    loopAgain = true;
                } else if (!pauseFlag) {
                }
            } else {
                // The newline itself is consumed without printing.
                readPos[stackDepth]++;
                flagDirty = false;
            }
        } else {
            // Cleared before each code; codes that set it again keep the loop running within this
            // call.
            flagDirty = false;

            switch (readOpcode()) {
                // Unknown code or code 11: end of this level; a call level returns to its caller.
                case -1:
                    if (stackDepth == 0) {
                        ended = true;
                        break;
                    }
                    stackDepth--;
                    break;

                case 11:
                    if (stackDepth == 0) {
                        ended = true;
                        break;
                    }
                    stackDepth--;
                    break;

                // Page wait. In fastMode, speeds below 7 use a timed pause from waitTable instead
                // of a key. With fastScroll the finished text is flushed before the wait is
                // served, since flushNext is checked first.
                case 12:
                    if (fastMode) {
                        if (gameState.scriptData.messageSpeed >= 7) {
                            choicePending = true;
                            pauseFlag = false;
                            waitKey = true;
                        } else {
                            pauseTicks = waitTable[gameState.scriptData.messageSpeed];
                        }
                    } else {
                        pauseFlag = false;
                        waitKey = true;
                    }
                    if (fastScroll) {
                        flushNext = true;
                    }
                    break;

                // Timed pause scaled so an operand of 30 gives 500 ticks; 15 gives 250, about 32
                // calls at normal speed.
                case 13:
                    if (operands[0] == 30) {  
                        pauseTicks = 500;
                        break;
                    }
                    pauseTicks = (int) (500.0f * (operands[0] / 30.0f));
                    break;

                // Clears the window and returns writing to the top row.
                case 14:
                    needsRebuild = true;
                    lineX = 0;
                    rowY = 0;
                    activeSlot = findFreeLine();
                    savedRowY = rowY;
                    break;

                // Clears the labels but keeps the row position.
                case 15:
                    needsRebuild = true;
                    break;

                case 17:
                    speedReset = true;
                    break;

                case 18:
                    pendingSkip = true;
                    break;

                // Plays music operands[0], remembering the previous music for code 20.
                case 19:
                    pendingSlot = operands[0];
                    savedSlot = gameState.sound.currentBgm();
                    if (pendingSlot >= 0) {
                        gameState.sound.playBgm(pendingSlot);
                        break;
                    }
                    gameState.sound.stopBgm();
                    break;

                case 20:
                    if (savedSlot < 0) {
                        gameState.sound.stopBgm();
                        break;
                    }
                    gameState.sound.resumeBgm(savedSlot, true, true);
                    break;

                case 21:
                    delayA = 6;
                    break;

                // Item tests set flagResult to 1 or 0: carried or stored (22), carried (23),
                // equipped (24).
                case 22:
                    flagResult = gameState.hero.hasItem(operands[0]) | gameState.hero.hasStoredItem(operands[0]) ? 1 : 0;
                    flagDirty = true;
                    break;

                case 23:
                    flagResult = gameState.hero.hasItem(operands[0]) ? 1 : 0;
                    flagDirty = true;
                    break;

                case 24:
                    flagResult = gameState.hero.isEquipped(operands[0]) ? 1 : 0;
                    flagDirty = true;
                    break;

                // Tests equipment slot 0 for the values 3, 5, 6 or 7; unlike the other tests it
                // leaves flagDirty clear.
                case 25: {
                    int mode = gameState.hero.equipmentAt(0);
                    if (mode != 3 && mode != 5 && mode != 6 && mode != 7) {
                        flagResult = 0;
                        break;
                    }
                    flagResult = 1;
                    break;
                }

                case 26:
                    choicePending = true;
                    break;

                // Operand 0 turns auto mode off; any other value turns it and fast scrolling on,
                // starting a speech at once when at a line start.
                case 27:
                    if (operands[0] == 0) {
                        autoOn = false;
                        autoAdvance = false;
                        break;
                    }
                    fastScroll = true;
                    autoOn = true;
                    if (lineX == 0) {
                        autoAdvance = true;
                        holdLine = true;
                    }
                    break;

                // Motion timer in units of 4: an operand of 5 sets 20.
                case 28:
                    gameState.motionTimer = operands[0] * 4;
                    break;

                case 29:
                    waitMotion = true;
                    break;

                // Flag test; the operand 255 tests the hero's curse instead of a flag.
                case 30:
                    if (operands[0] == 255) {
                        flagResult = gameState.hero.cursed ? 1 : 0;
                    } else {
                        flagResult = gameState.scriptData.flags[operands[0]] ? 1 : 0;
                    }
                    flagDirty = true;
                    break;

                case 31:
                case 34:
                    gameState.scriptData.flags[operands[0]] = false;
                    flagDirty = true;
                    break;

                case 32:
                case 35:
                    gameState.scriptData.flags[operands[0]] = true;
                    flagDirty = true;
                    break;

                // Operand 0 clears pauseFlag, any other value sets it.
                case 33:
                case 36:
                    if (operands[0] == 0) {
                        pauseFlag = false;
                        break;
                    }
                    pauseFlag = true;
                    break;

                case 37:
                    gameState.hero.hp = gameState.hero.maxHp;
                    break;

                // Unconditional jump within the current entry; codes 39 and 40 jump only when
                // flagResult is non-zero or zero.
                case 38:
                    showScriptLine(operands[0]);
                    flagDirty = true;
                    break;

                case 39:
                    if (flagResult != 0) {
                        showScriptLine(operands[0]);
                    }
                    flagDirty = true;
                    break;

                case 40:
                    if (flagResult == 0) {
                        showScriptLine(operands[0]);
                    }
                    flagDirty = true;
                    break;

                // Call: pushes line operands[0] of the current entry as a new level, expanded and
                // wrapped like shown text, with a newline added so the caller resumes on a fresh
                // row. With 16 levels in use, the call is dropped and reading continues.
                case 41:
                    stackDepth += 1;
                    if (stackDepth >= 16) {
                        stackDepth--;
                    } else {
                        readPos[stackDepth] = 0;
                        if (groupIndex == -1) {
                            str = this.expandTags(this.expandNames(scriptRows[this.entryIndex][operands[0]]));
                            this.computeWidth();
                            str = TextFormatter.wrapText(str, GameContext.font(), this.wrapWidth);
                            scripts[stackDepth] = str + "\n";
                        } else {
                            str = this.expandTags(this.expandNames(scriptTable[this.groupIndex][this.entryIndex][operands[0]]));
                            this.computeWidth();
                            str = TextFormatter.wrapText(str, GameContext.font(), this.wrapWidth);
                            scripts[stackDepth] = str + "\n";
                        }
                    }
                    flagDirty = true;
                    break;

                // Long jumps: 42 when flagResult is non-zero, 43 when it is zero, 44 always.
                case 42:
                    if (flagResult != 0) {
                        showScriptLineAt(operands[0], operands[1], operands[2]);
                    }
                    flagDirty = true;
                    break;

                case 43:
                    if (flagResult == 0) {
                        showScriptLineAt(operands[0], operands[1], operands[2]);
                    }
                    flagDirty = true;
                    break;

                case 44:
                    showScriptLineAt(operands[0], operands[1], operands[2]);
                    flagDirty = true;
                    break;

                // Long call: operands are group, entry and line; a group of -1 reads scriptRows
                // instead.
                case 45:
                    stackDepth += 1;
                    if (stackDepth >= 16) {
                        stackDepth--;
                    } else {
                        readPos[stackDepth] = 0;
                        if (operands[0] == -1) {
                            str = this.expandTags(this.expandNames(scriptRows[operands[1]][operands[2]]));
                            this.computeWidth();
                            str = TextFormatter.wrapText(str, GameContext.font(), this.wrapWidth);
                            scripts[stackDepth] = str + "\n";
                        } else {
                            str = this.expandTags(this.expandNames(scriptTable[operands[0]][operands[1]][operands[2]]));
                            this.computeWidth();
                            str = TextFormatter.wrapText(str, GameContext.font(), this.wrapWidth);
                            scripts[stackDepth] = str + "\n";
                        }
                    }
                    flagDirty = true;
                    break;

                // Copies each sprite's depth for characters 2 to 11.
                case 46:
                    for (int index = 0; index < 10; index++) {
                        gameState.characters[index + 2].depth = gameState.characters[index + 2].sprite.depth;
                    }
                    break;

                case 47:
                    gameState.refresh(false, true);
                    break;

                case 48:
                    pendingIndex = operands[0];
                    break;

                case 49:
                    gameState.hero.mp = gameState.hero.maxMp;
                    break;

                // Removes items 33 and 34 and clears the curse flag.
                case 50:
                    gameState.hero.removeItem(33);
                    gameState.hero.removeItem(34);
                    gameState.hero.cursed = false;
                    break;

                // Flush: starts a new row, then scrolls the finished text away; does nothing in
                // fastMode or without fastScroll.
                case 51:
                    if (fastMode == false && fastScroll) {
                        lineX = 0;
                        rowY = rowY + 18;
                        activeSlot = findFreeLine();
                        flushNext = true;
                    }
                    break;

                case 52:
                    if (operands[0] == 0) {
                        fastScroll = false;
                        break;
                    }
                    fastScroll = true;
                    break;

                case 53:
                    scrollPending = true;
                    break;

                // Plays sound effect operands[0] with argument 5.
                case 54:
                    if (operands[0] >= 0) {
                        gameState.sound.playSe(operands[0], 5);
                        break;
                    }
                    gameState.sound.stopSe();
                    break;

                case 55:
                    delayB = 6;
                    break;

                case 56:
                    gameState.subMenu.open(operands[0]);
                    break;
                
                // Sets flag 31, puts character 10 in state 16 and lays ten effect points from the
                // effect origin toward the character's base point (its tile position minus 3 and
                // 18). Point i sits at shakeScales[i] percent of the offset, truncated toward
                // zero: an offset of (50, -20) puts point 0 at base plus (41, -16) and point 9 on
                // the base.
                case 57: {
                    gameState.scriptData.flags[31] = true;
                    gameState.characters[10].state = 16;
                    final int baseX = gameState.characters[10].tileX - 3;
                    final int baseY = gameState.characters[10].tileY - 18;
                    final int shakeX = (int) (gameState.effect.originX - baseX);
                    final int shakeY = (int) (gameState.effect.originY - baseY);
                    gameState.effect.points[0].x = MessageWindow.shakeScales[0] * shakeX / 100;
                    gameState.effect.points[0].y = MessageWindow.shakeScales[0] * shakeY / 100;
                    gameState.effect.points[1].x = MessageWindow.shakeScales[1] * shakeX / 100;
                    gameState.effect.points[1].y = MessageWindow.shakeScales[1] * shakeY / 100;
                    gameState.effect.points[2].x = MessageWindow.shakeScales[2] * shakeX / 100;
                    gameState.effect.points[2].y = MessageWindow.shakeScales[2] * shakeY / 100;
                    gameState.effect.points[3].x = MessageWindow.shakeScales[3] * shakeX / 100;
                    gameState.effect.points[3].y = MessageWindow.shakeScales[3] * shakeY / 100;
                    gameState.effect.points[4].x = MessageWindow.shakeScales[4] * shakeX / 100;
                    gameState.effect.points[4].y = MessageWindow.shakeScales[4] * shakeY / 100;
                    gameState.effect.points[5].x = MessageWindow.shakeScales[5] * shakeX / 100;
                    gameState.effect.points[5].y = MessageWindow.shakeScales[5] * shakeY / 100;
                    gameState.effect.points[6].x = MessageWindow.shakeScales[6] * shakeX / 100;
                    gameState.effect.points[6].y = MessageWindow.shakeScales[6] * shakeY / 100;
                    gameState.effect.points[7].x = MessageWindow.shakeScales[7] * shakeX / 100;
                    gameState.effect.points[7].y = MessageWindow.shakeScales[7] * shakeY / 100;
                    gameState.effect.points[8].x = MessageWindow.shakeScales[8] * shakeX / 100;
                    gameState.effect.points[8].y = MessageWindow.shakeScales[8] * shakeY / 100;
                    gameState.effect.points[9].x = shakeX * MessageWindow.shakeScales[9] / 100;
                    gameState.effect.points[9].y = shakeY * MessageWindow.shakeScales[9] / 100;
                    
                    // All points take character 10's depth.
                    for (int index = 0; index < 10; ++index) {
                        gameState.effect.points[index].x += (float) baseX;
                        gameState.effect.points[index].y += (float) baseY;
                        gameState.effect.points[index].depth = gameState.characters[10].depth;
                    }
                    break;
                }

                // Gold check: with too little gold, jumps to line operands[1] and spends nothing;
                // otherwise operands[0] is spent and reading continues.
                case 58:
                    if (gameState.hero.gold < operands[0]) {
                        showScriptLine(operands[1]);
                        break;
                    }
                    gameState.hero.spendGold(operands[0]);
                    break;
                
                // Yes/no pick: sound 35 plays, the buttons are created, and polling starts on the
                // next pass; with fastScroll the flush runs first.
                case 59:
                    pauseFlag = false;
                    gameState.sound.playSe(35, 5);
                    createChoices();
                    choiceMode = true;
                    if (fastScroll) {
                        flushNext = true;
                    }
                    break;

                // Like code 51 but stays on the current row.
                case 115:
                    if (fastMode == false && fastScroll) {
                        lineX = 0;
                        activeSlot = findFreeLine();
                        flushNext = true;
                    }
                    break;

                default:
                    break;
            }
        }

        }
        } while ((flagDirty || pauseFlag || loopAgain || fastMode) && isActive);
    }
}
