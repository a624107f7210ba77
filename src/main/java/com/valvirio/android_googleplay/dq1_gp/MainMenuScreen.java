/*
 * Runs the in-field menu as a per-frame state machine that draws into a FieldView. The call order
 * is setGame, then createWidgets, then init; after that the owner calls update() each frame while
 * active is true. update() dispatches on phase (0 top grid, 1 the 'other' list, 2 save dialog, 3
 * wait for a message and then rebuild, 4 map view), and inside a screen on mode, subMode and the
 * step codes kept in stepData. Buttons and labels live in two 40-entry slot tables, and a slot
 * number doubles as the button id the update code tests: for list entries it is the inventory slot
 * or the spell index. handleButtonTouch turns presses into pendingIndex (highlighted) and
 * hoverIndex (chosen), the build methods clear and refill the slots for each list, and inventory
 * values keep the item id in the low 8 bits with bit 0x100 marking an equipped item.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.util.ArrayList;

/**
 * Field menu: items, spells, status and the "other" screens (settings,
 * save, help, quit).
 */
public class MainMenuScreen extends Disposable {
    /**
     * Gate checked by handleButtonTouch before it records a choice or a highlight. update() sets
     * it to true at the end of every frame in which the menu is active.
     */
    public boolean touchReady;
    /**
     * This class only writes it: updateMapView sets it while the map view runs and init clears it.
     */
    public boolean transitionActive;
    /**
     * Cancel button panel at the lower right. A tap on it, or the back key, counts as 'back' in
     * the list screens, holding it for more than 750 ms closes the menu, and checkOutsideTap
     * ignores touches that land on it.
     */
    public Panel menuPanel;
    /**
     * Sprite inside menuPanel that shows one half of cancelIcon: the left half while the button is
     * live, the right half while setCancelEnabled(true) has locked it.
     */
    public TiledSprite cancelSprite;
    /**
     * Paged container holding every list button added by addButton. Its current page is copied
     * into selectedIndex each frame, and setPanelLayout switches its height and position between
     * the full grid and the shorter list area.
     */
    public Panel mainPanel;
    /**
     * Hero status frame built by buildStatusWidget. relinkPanels dereferences it to link it with
     * mainPanel, so it must exist before relinkPanels runs.
     */
    public Widget statusWidget;
    /**
     * Portrait sprite inside statusWidget, greyed together with the status labels by
     * setStatusEnabled and setMenuEnabled.
     */
    public SpriteWidget portraitView;
    /**
     * Panel at the top right that shows the gold amount through titleText; init anchors it to the
     * right edge and the sub-screens detach it while they are open.
     */
    public Panel detailPanel;
    /**
     * Single-character panel; a tap on it in the item or spell list flips selectedIndex between 0
     * and 1 and rebuilds that list.
     */
    public Panel cursorPanel;
    /**
     * Close button of the settings pages; every exit from a settings page passes it to
     * GameUtil.updateObject and sets it to null.
     */
    public Widget confirmButton;
    /**
     * Gold label inside detailPanel, replaced on each updateGoldLabel call rather than edited.
     */
    public TextLabel titleText;
    /**
     * Hero preview figure on the appearance settings page, built from the hero texture and palette
     * and released when that page is left through back.
     */
    public FieldCharacter2 itemIcon;
    /**
     * Two-part texture for the cancel button: the left half is the live look and the right half
     * the locked look.
     */
    public Texture cancelIcon;
    /**
     * Top-level state read by update(): 0 top grid and its sub-screens, 1 the 'other' list and its
     * screens, 2 save dialog, 3 waiting for a message before rebuilding the grid, 4 map view.
     */
    public int phase;
    /**
     * Direction of the map's blinking: true while fadeAlpha rises, false while it falls.
     */
    public boolean fadingIn;
    /**
     * Alpha of the map sprite, stepped by 15 between 0 and 255 in updateMapView.
     */
    public int fadeAlpha;
    public FieldView game;
    public Panel textPanel;
    /**
     * Sub-screen inside the current phase. In phase 0: 0 items, 1 spells, 2 status, 3 equipment.
     * In phase 1 it is the id of the tapped 'other' button (0 equipment, 1 settings, 2 help, 3
     * save, 6 quit). closeToTop and closeMenu set it to -1 so none of the mode branches match.
     */
    public int mode;
    public int slotCount;
    /**
     * Effect code set by castFieldSpell (5, 6, 7 or 3, otherwise -1) and read in the spell flow's
     * step 999 to choose between warping, closing the menu and returning to the spell list.
     */
    public int lastResult;
    /**
     * Read by the item step 0 in updateFieldMenu right after pollItemActions writes it; 0 leaves
     * the step waiting for another frame.
     */
    public int selectedAction;
    /**
     * Style flags picked from hero HP: 512 at 0 HP, 256 at a quarter of max HP or less, otherwise
     * 0. It is passed as the flags argument of labels and info boxes so their look follows the
     * hero's condition.
     */
    public int scrollOffset;
    /**
     * busy[0] is set while a sub-screen of the top grid or of the 'other' list is open; busy[1]
     * while an action inside it (a message, a confirmation, a cast) runs and list choices must not
     * be taken.
     */
    public boolean[] busy;
    /**
     * pendingFlags[0] is set when an action starts or finishes and cleared when a screen is
     * entered; this class only writes it.
     */
    public boolean[] pendingFlags;
    /**
     * Scratch state of the running flow: [0] is the step code, [1] the chosen item value, spell
     * index or a frame countdown, [2] the spell message index or the category the equipment screen
     * was entered with, [3] the equipment screen state (0 overview, 100 category list).
     */
    public int[] stepData;
    /**
     * Scratch list of item values or spell indexes where -1 marks an empty entry;
     * buildSpellSummary and the item step 800 both overwrite it.
     */
    public int[] itemIds;
    public int[] slotIndexes;
    /**
     * Three results used by the item flow: [0] first message index, [1] follow-up message index,
     * [2] event code. They come from MapEventHandler.resolveEventAction or from the equip code; -1
     * means none.
     */
    public int[] eventResults;
    /**
     * Working copy of the inventory while special equipment is edited. buildAccessoryList fills it
     * when equipListFresh is true, edits change it, and leaving the category copies it back into
     * the player's items.
     */
    public int[] savedSlots;
    /**
     * Live inventory values recorded by buildAccessoryList while it displays savedSlots instead.
     */
    public int[] originalSlots;
    /**
     * Occupied flags for slotWidgets. The add methods skip an occupied slot and removeButton
     * clears the flag, so a slot must be removed before it can take a new button.
     */
    public boolean[] slotVisible;
    /**
     * Forty button slots. The slot number is the id the update code tests: list buttons use the
     * inventory slot or spell index, 12 is the extra 'none' or back entry of equipment lists, 11,
     * 13 and 17 hold the info boxes, 20 the appearance preview, and 20 to 29 the copies made by
     * the equipment overview.
     */
    public Widget[] slotWidgets;
    /**
     * Occupied flags for textWidgets, handled like slotVisible.
     */
    public boolean[] textVisible;
    /**
     * Forty label slots. Builders use fixed numbers (5 and 6 for info lines, 8 to 13 for equipment
     * info, 4 to 36 on the status pages) so one label can be replaced without touching the others.
     */
    public Widget[] textWidgets;
    /**
     * Backdrop widgets made by addBackdrop; the array records them while the target panel holds
     * them as children.
     */
    public Widget[] backdropWidgets;
    /**
     * Five colors; only colors[0], set to white in the constructor, is read, for the gold text.
     */
    public RgbaColor[] colors;
    /**
     * Twelve positions for a two-column, three-row grid spanning two screens, computed in
     * createWidgets; entries 6 to 11 are entries 0 to 5 moved 320 to the right.
     */
    public Vec2[] leftPositions;
    /**
     * Same two-screen layout as leftPositions, computed from the list grid sizes.
     */
    public Vec2[] rightPositions;
    /**
     * The five status labels (name, HP, MP and the two level parts) of the latest statusWidget,
     * greyed together by setStatusEnabled.
     */
    public Widget[] statusWidgets;
    /**
     * Item action buttons created once in createWidgets and reattached by showItemActions;
     * pollItemActions maps index 0 to use, 1 to discard and 2 to equip.
     */
    public Widget[] menuButtons;
    /**
     * Two header labels inside mainPanel; the second is hidden at creation and only the first is
     * greyed by setMenuEnabled.
     */
    public Widget[] headerLabels;
    /**
     * Two badge widgets on the appearance preview, moved with the preview character.
     */
    public Widget[] gaugeWidgets;
    /**
     * Two map textures loaded by loadTextures; mapSprite draws tiles[1].
     */
    public Texture[] tiles;
    ArrayList<Panel> pendingPanels;
    /**
     * Holds the same string that the spell flow passes to showPlain before a cast.
     */
    final String clearCode;
    /**
     * Long-press state for the cancel button: whether a hold is in progress, and when it began in
     * GameUtil.now() units, compared against 750.
     */
    private boolean touchHeld;
    private long touchStartTime;
    /**
     * Master switch: update() does nothing while it is false, and the closing paths set it false.
     */
    public boolean active;
    /**
     * Set when the menu contents change; this class only writes it.
     */
    public boolean needsRedraw;
    /**
     * Page or list toggle read by the item and spell lists; update() overwrites it with
     * mainPanel.currentPage() at the end of each active frame.
     */
    public int selectedIndex;
    /**
     * Slot highlighted by a first press, or -1. Several builders set it just around a
     * showItemInfo, showSpellInfo or showEquipInfo call because those read the slot from this
     * field.
     */
    public int pendingIndex;
    /**
     * hoverIndex value saved when a press moves the highlight.
     */
    public int previousIndex;
    /**
     * Slot chosen this frame by a tap or by a press that acts at once, or -1; each consumer sets
     * it back to -1 after acting.
     */
    public int hoverIndex;
    /**
     * Previous hoverIndex, saved when a tap sets a new one.
     */
    public int lastHoverIndex;
    /**
     * Item value or spell index to highlight when a list is rebuilt; -1 highlights the first
     * entry, and the builders reset it to -1 once used.
     */
    public int focusIndex;
    /**
     * Close request: closeMenu sets 0 and updateFieldMenu then tears the menu down or returns to
     * the top grid; -1 otherwise.
     */
    public int menuCursor;
    /**
     * Equipment category 0 to 3, listed by buildWeaponList, buildArmorList, buildShieldList and
     * buildAccessoryList; picking an entry moves to the next category and back moves to the
     * previous one.
     */
    public int subMode;
    public boolean paused;
    public boolean confirmed;
    /**
     * When true, buildAccessoryList copies the inventory into savedSlots; after the first edit it
     * is false and the list is drawn from savedSlots instead.
     */
    public boolean equipListFresh;
    public int frameCounter;
    public Texture handIcon;
    public SpriteWidget mapSprite;
    public SpriteWidget handSprite;

    /**
     * Allocates the fixed-size slot tables, position arrays and colors and sets neutral defaults;
     * no widget or texture exists until createWidgets runs.
     */
    public MainMenuScreen() {
        int index = 0;
        busy = new boolean[2];
        pendingFlags = new boolean[2];
        stepData = new int[5];
        itemIds = new int[10];
        slotIndexes = new int[10];
        eventResults = new int[3];
        savedSlots = new int[10];
        originalSlots = new int[10];
        slotVisible = new boolean[40];
        slotWidgets = new Widget[40];
        textVisible = new boolean[40];
        textWidgets = new Widget[40];
        backdropWidgets = new Widget[40];
        colors = new RgbaColor[5];
        leftPositions = new Vec2[12];
        rightPositions = new Vec2[12];
        statusWidgets = new Widget[5];
        menuButtons = new Widget[3];
        headerLabels = new Widget[2];
        gaugeWidgets = new Widget[2];
        tiles = new Texture[2];
        pendingPanels = new ArrayList<>();
        clearCode = "<37<1A<0C\n";
        touchHeld = false;
        touchStartTime = 0L;
        for (int i = 0; i < leftPositions.length; i++) {
            leftPositions[i] = new Vec2();
        }
        for (int i = 0; i < rightPositions.length; i++) {
            rightPositions[i] = new Vec2();
        }
        active = false;
        needsRedraw = false;
        for (int i = 0; i < colors.length; i++) {
            colors[i] = new RgbaColor();
        }
        colors[0].set(255, 255, 255);
        // Clears all 40 slot entries; the bound matches the length of slotWidgets, slotVisible,
        // textWidgets and textVisible.
        for (int i = 0; i < 40; i++) {
            slotWidgets[i] = null;
            slotVisible[i] = false;
            textWidgets[i] = null;
            textVisible[i] = false;
        }
        selectedIndex = 0;
        pendingIndex = 0;
        previousIndex = 0;
        hoverIndex = 0;
        lastHoverIndex = 0;
        // -1 in focusIndex and menuCursor means "nothing to reselect" and "no close request".
        focusIndex = -1;
        menuCursor = -1;
        subMode = 0;
        paused = false;
        confirmed = false;
        // Starts true so the first special-equipment list snapshots the inventory into savedSlots.
        equipListFresh = true;
        frameCounter = 0;
        for (; index < tiles.length; index++) {
            tiles[index] = null;
        }
        handIcon = null;
        mapSprite = null;
        handSprite = null;
    }

    /**
     * Stores the field the menu draws into; init, update and nearly every builder dereference
     * game, so this must run before them.
     */
    public void setGame(FieldView field) {
        game = field;
    }

    /**
     * Releases the textures and sprites made by loadTextures, nulling each field so a second call
     * skips it; widgets in the slot tables are left alone here.
     */
    @Override
    public void release() {
        if (cancelIcon != null) {
            GameUtil.updateObject(cancelIcon);
            cancelIcon = null;
        }
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] != null) {
                GameUtil.updateObject(tiles[i]);
                tiles[i] = null;
            }
        }
        if (handIcon != null) {
            GameUtil.updateObject(handIcon);
            handIcon = null;
        }
        if (mapSprite != null) {
            GameUtil.updateObject(mapSprite);
            mapSprite = null;
        }
        if (handSprite != null) {
            GameUtil.updateObject(handSprite);
            handSprite = null;
        }
    }

    /** Builds the top-level 2x2 menu grid and the surrounding panels. */
    public void init() {
        // Old buttons go first because addButton does nothing for a slot still marked visible, and
        // the grid reuses slots 0 to 3.
        removeAllButtons();
        // The top grid has a single page and does not scroll.
        mainPanel.setPageCount(1, 0.0F);
        mainPanel.updatePages();
        mainPanel.setPage(0);
        mainPanel.resetPages();
        // Two columns share the grid width minus one gap, and the column step is a button plus
        // half the gap. Example: grid 240 and gap 10 give buttons 115 wide and a step of 120.
        float buttonWidth = (GameEngine.layout().menuGridWidth - GameEngine.layout().menuColumnGap) / 2.0F;
        float columnStep = buttonWidth + GameEngine.layout().menuColumnGap / 2.0F;
        float rowStep = GameEngine.layout().menuButtonHeight + GameEngine.layout().menuRowGap;
        // Slot i gets labels[i], and update() tests slots 0 to 3 in that order as items, spells,
        // status and other.
        String[] labels = {GameEngine.strings().menuText(3), GameEngine.strings().menuText(1),
                GameEngine.strings().menuText(13), GameEngine.strings().menuText(115)};
        // Left margin that centres the grid inside the menu area.
        float left = (GameEngine.layout().menuAreaWidth - GameEngine.layout().menuGridWidth) / 2.0F;
        for (int i = 0; i < labels.length; i++) {
            // i & 1 picks the column and i / 2 the row. Example: slot 3 lands in column 1, row 1,
            // at x left + columnStep and y menuGridTop + rowStep.
            addButton((int) ((i & 1) * columnStep + left), (int) (GameEngine.layout().menuGridTop + i / 2 * rowStep),
                    (int) buttonWidth, (int) GameEngine.layout().menuButtonHeight, labels[i], true, 2, 0, i);
        }
        updateGoldLabel();
        // Anchors the gold panel to the right edge of the 320-wide screen, below the top offset.
        detailPanel.setPosition(320.0F - detailPanel.getSize().x, 0.0F + GameEngine.layout().topOffset);
        // Layout 0 gives mainPanel its full height for the grid.
        setPanelLayout(0);
        // false makes the cancel button live and shows the left half of its icon.
        setCancelEnabled(false);
        mainPanel.show();
        detailPanel.show();
        menuPanel.show();
        textPanel.show();
        // The text panel starts un-greyed and takes touches.
        textPanel.setEnabledState(false);
        textPanel.setTouchChildren(true);
        // Layer 0 holds the grid; layer 1 holds the cancel button and the gold panel drawn over
        // it.
        game.addNode(0, mainPanel);
        game.addNode(1, menuPanel);
        game.addNode(1, detailPanel);
        // Built before relinkPanels below, which dereferences statusWidget.
        buildStatusWidget();
        // The field's own status and hero frames are hidden while the menu is up; clearText shows
        // them again.
        game.statusFrame.hide();
        game.heroFrame.hide();
        // Phase 0 also sets active and needsRedraw through setPhase.
        setPhase(0);
        busy[0] = false;
        busy[1] = false;
        pendingFlags[0] = false;
        pendingFlags[1] = false;
        // Clears any choice, highlight or focus left from the previous screen so the grid starts
        // with nothing selected.
        hoverIndex = -1;
        pendingIndex = -1;
        focusIndex = -1;
        relinkPanels();
        updateCursorBar(true, 0);
        transitionActive = false;
        menuCursor = -1;
    }

    /** Removes the menu's labels, buttons and panels from the field. */
    public void clearText() {
        // Flags each visible label for auto-disposal and marks every label slot free; the
        // references stay in textWidgets until a slot is reused.
        for (int i = 0; i < 40; i++) {
            if (textVisible[i]) {
                textWidgets[i].setAutoDispose(true);
            }
            textVisible[i] = false;
        }
        // Buttons go through removeAllButtons so their slots are freed before the panels leave the
        // field.
        removeAllButtons();
        ((SceneNode) game).removeNode(mainPanel);
        ((SceneNode) game).removeNode(menuPanel);
        ((SceneNode) game).removeNode(statusWidget);
        ((SceneNode) game).removeNode(detailPanel);
        ((SceneNode) game).removeNode(cursorPanel);
        ((SceneNode) game).removeNode(textPanel);
        // Shows again the field frames that init and update hide.
        game.statusFrame.show();
        game.heroFrame.show();
    }

    /**
     * Switches the top-level state and marks the menu active and in need of a redraw.
     */
    public void setPhase(int newPhase) {
        phase = newPhase;
        active = true;
        needsRedraw = true;
        // The condition reduces to phase == 2: entering the save dialog sets busy[0], which keeps
        // update() calling updateSaveDialog, and restarts its step at 0 so the first question is
        // shown.
        if (phase != 0 && phase != 1 && phase == 2) {
            busy[0] = true;
            stepData[0] = 0;
        }
    }

    /**
     * Per-frame entry point; does nothing while active is false.
     */
    public void update() {
        if (active) {
            // The field frames are hidden again on every active frame, not once; only clearText
            // shows them.
            game.statusFrame.hide();
            game.heroFrame.hide();
            // Style from hero status HP. Example: max HP 40 and HP 10 give 10 <= 40 / 4, so 256;
            // HP 0 gives 512; HP 11 gives 0.
            if (game.heroStatus.hp == 0) {
                scrollOffset = 512;
            } else if (game.heroStatus.hp <= game.heroStatus.maxHp / 4) {
                scrollOffset = 256;
            } else {
                scrollOffset = 0;
            }
            switch (phase) {
                case 0:
                    // The long-press check runs before the sub-screen update, so a close it
                    // requests is handled within the same frame.
                    checkLongPress();
                    updateFieldMenu();
                    // Grid choices are read only when no sub-screen is open, the menu is still
                    // active and no message is showing.
                    if (!busy[0] && active && !game.messageWindow.isOpen) {
                        // Plays the touch sound for a press starting on any of the four grid
                        // buttons, at most once per frame.
                        for (int i = 0; i < 4; i++) {
                            if (slotWidgets[i].panel().isTouchStarted()) {
                                game.sound.playSe(32, 5);
                                break;
                            }
                        }
                        if (textPanel.isTouchStarted()) {
                            game.sound.playSe(32, 5);
                        }
                        mainPanel.setEnabledState(false);
                        // Grid actions are skipped in a frame where the cancel button was tapped
                        // or back was pressed.
                        if (!menuPanel.isTapped() && !game.input.backPressed()) {
                            if (slotWidgets[0].panel().isTapped()) {
                                // Items: scans item ids 0 to 40 with hasItem. With none held it
                                // shows message 8, locks the grid and moves to phase 3, which
                                // rebuilds the grid once the message closes.
                                int index = 0;
                                int hasItems;
                                while (true) {
                                    if (index >= 41) {
                                        hasItems = 0;
                                        break;
                                    }
                                    if (GameEngine.player().hasItem(index)) {
                                        hasItems = 1;
                                        break;
                                    }
                                    index++;
                                }
                                if (hasItems == 0) {
                                    game.messageWindow.show(game.gameData.itemMessage(8));
                                    // Greys the menu and makes the grid buttons untouchable while
                                    // the message is up.
                                    setMenuEnabled(true);
                                    for (int i = 0; i < 4; i++) {
                                        slotWidgets[i].panel().setTouchable(false);
                                    }
                                    pendingFlags[0] = false;
                                    phase = 3;
                                } else {
                                    // Opening the item list detaches the gold panel, marks a
                                    // sub-screen open, clears the grid and builds the list on its
                                    // first page.
                                    detachPanel(detailPanel);
                                    mode = 0;
                                    confirmed = false;
                                    busy[0] = true;
                                    pendingFlags[0] = false;
                                    removeAllButtons();
                                    selectedIndex = 0;
                                    buildItemList(true);
                                    hoverIndex = -1;
                                    textPanel.hide();
                                }
                            } else if (slotWidgets[1].panel().isTapped()) {
                                // Spells: the list opens if any of the ten spells has flag bit 1
                                // and a required level at or below the hero's; otherwise message 7
                                // and phase 3, as for items.
                                int hasSpells = 0;
                                for (int i = 0; i < 10; i++) {
                                    if ((SpriteTables.spells[i].flags & 1) != 0
                                            && SpriteTables.spells[i].requiredLevel <= game.player.level) {
                                        hasSpells = 1;
                                    }
                                }
                                if (hasSpells == 0) {
                                    setMenuEnabled(true);
                                    for (int i = 0; i < 4; i++) {
                                        slotWidgets[i].panel().setTouchable(false);
                                    }
                                    pendingFlags[0] = false;
                                    game.messageWindow.show(game.gameData.spellMessage(7));
                                    phase = 3;
                                } else {
                                    detachPanel(detailPanel);
                                    selectedIndex = 0;
                                    mode = 1;
                                    confirmed = false;
                                    busy[0] = true;
                                    pendingFlags[0] = false;
                                    hoverIndex = -1;
                                    buildSpellList(true);
                                    touchReady = false;
                                    textPanel.hide();
                                }
                            } else if (slotWidgets[2].panel().isTapped()) {
                                // Status: mode 2 is driven by the swipe code in updateFieldMenu;
                                // the cancel button is made live for leaving.
                                mode = 2;
                                confirmed = false;
                                busy[0] = true;
                                pendingFlags[0] = false;
                                buildStatusPage(true);
                                setCancelEnabled(false);
                                textPanel.hide();
                            } else if (slotWidgets[3].panel().isTapped()) {
                                // Other: switches to phase 1 and builds the four-button list plus
                                // the quit button in overlay slot 6.
                                detachPanel(detailPanel);
                                phase = 1;
                                confirmed = false;
                                busy[0] = false;
                                pendingFlags[0] = false;
                                removeAllButtons();
                                selectedIndex = 0;
                                buildOtherMenu();
                                hoverIndex = -1;
                                textPanel.hide();
                            } else if (textPanel.isTapped()) {
                                setPhase(2);
                                mainPanel.hide();
                                statusWidget.hide();
                                menuPanel.hide();
                                textPanel.hide();
                                textPanel.setSelected(false);
                                textPanel.setDimmed(true);
                            }
                        }
                    }
                    // The outside-tap check runs after the sub-screen update in both list phases.
                    checkOutsideTap();
                    break;
                case 1:
                    checkLongPress();
                    updateOtherMenu();
                    checkOutsideTap();
                    break;
                case 2:
                    // The save dialog runs while busy[0] is set; once it has cleared busy[0] the
                    // menu turns inactive.
                    if (busy[0]) {
                        updateSaveDialog(0);
                        break;
                    }
                    active = false;
                    break;
                case 3:
                    // Phase 3 waits for the message from an empty item or spell check, then
                    // rebuilds the grid from scratch and returns to phase 0.
                    if (!game.messageWindow.isOpen) {
                        clearText();
                        init();
                        game.messageWindow.cursor.hide();
                        phase = 0;
                    }
                    break;
                case 4:
                    updateMapView();
                    break;
                default:
                    break;
            }
            // Arms handleButtonTouch for the frames that follow.
            touchReady = true;
            // Copies the current page into selectedIndex, overriding any change made to it earlier
            // in the frame.
            selectedIndex = mainPanel.currentPage();
        }
    }

    /**
     * Runs the open sub-screen of the top grid, or completes a close request when none is open.
     * The item and spell flows are step machines on stepData[0], and each step that follows a
     * message also waits for messageWindow.isOpen to be false.
     */
    public void updateFieldMenu() {
        // Default message for the equip action: 2 after a plain equip.
        int resultMessage = 2;
        // keepPage and firstPageFlag are fixed values used only to form the boolean passed to
        // buildItemList.
        boolean keepPage = false;
        int firstPageFlag = 1;
        if (!busy[0]) {
            // menuCursor 0 with no sub-screen open is the close path set up by closeMenu: the menu
            // turns inactive and its parts leave the field.
            if (menuCursor == 0) {
                menuCursor = -1;
                active = false;
                clearText();
            }
        } else if (mode == 0) {
            // Item list (mode 0). busy[1] false means the list waits for a choice; true means an
            // action step is running.
            handleButtonTouch();
            if (!busy[1]) {
                // A close request while the list is showing returns to the top grid rather than
                // closing the menu.
                if (menuCursor == 0) {
                    closeToTop();
                    game.needsRefresh = true;
                } else {
                    if (cursorPanel.isTapped()) {
                        selectedIndex = selectedIndex == 0 ? 1 : 0;
                        removeAllButtons();
                        buildItemList(true);
                    } else {
                        onItemPageSwitch(!busy[1]);
                    }
                    scrollPages();
                    // A choice indexes the inventory only when it is below items.length; ids of
                    // other buttons such as 12 or 13 are not inventory slots.
                    if (hoverIndex != -1 && hoverIndex < game.player.items.length && busy[0]) {
                        // Step 0 waits for an action button. stepData[1] takes the raw slot value,
                        // so the equipped bit stays visible to later code.
                        stepData[0] = 0;
                        stepData[1] = game.player.items[hoverIndex];
                        busy[1] = true;
                        showItemActions();
                        // setMenuEnabled(true) greys everything, then the info box in slot 13, its
                        // two lines, the status box, the cancel button and mainPanel are restored,
                        // leaving only the list locked.
                        setMenuEnabled(true);
                        slotWidgets[13].setEnabledState(false);
                        setStatusEnabled(false);
                        setCancelEnabled(false);
                        mainPanel.setEnabledState(false);
                        // A single page so the action buttons are not paged away.
                        mainPanel.setPageCount(1, 0.0F);
                        mainPanel.resetPages();
                        GameEngine.gameData().text(7, stepData[1] & 0xff);
                        textWidgets[5].show();
                        textWidgets[6].show();
                        textWidgets[5].setEnabledState(false);
                        textWidgets[6].setEnabledState(false);
                    }
                }
            } else if (stepData[0] == 0) {
                // Step 0: selectedAction tells which action button was tapped this frame.
                pollItemActions();
                // A pending close request during the action choice hides the action buttons and
                // returns to the list with selection and focus reset.
                if (menuCursor == 0) {
                    busy[1] = false;
                    pendingFlags[0] = true;
                    needsRedraw = true;
                    hoverIndex = -1;
                    stepData[1] = 0;
                    stepData[0] = 0;
                    hideItemActions();
                    buildItemList(selectedIndex == 0);
                    game.needsRefresh = true;
                    setMenuEnabled(false);
                } else if (selectedAction == 1) {
                    slotWidgets[13].setEnabledState(true);
                    textWidgets[5].setEnabledState(true);
                    textWidgets[6].setEnabledState(true);
                    setCancelEnabled(true);
                    mainPanel.setEnabledState(true);
                    setStatusEnabled(true);
                    stepData[0] = 20;
                    stepData[1] = game.player.items[hoverIndex] & 0xff;
                    game.messageWindow.setItem(stepData[1]);
                    focusIndex = stepData[1];
                    MapEventHandler.resolveEventAction(hoverIndex, game.messageWindow, eventResults, game);
                    hideItemActions();
                    // Item 30 clears the resolver's results. Its first message reports the
                    // experience still needed for the next level, or a fixed message at level 30
                    // and above.
                    if (stepData[1] == 30) {
                        eventResults[2] = -1;
                        eventResults[1] = -1;
                        eventResults[0] = -1;
                        game.messageWindow.keepOpen = true;
                        game.messageWindow.lineMode = 1;
                        if (game.player.level >= 30) {
                            game.messageWindow.showFormatted(0, 5, 1, false);
                        } else {
                            // Example: a threshold of 500 for the current level and experience 420
                            // give 80 as number parameter 0.
                            int nextLevelExperience = PlayerStatus.levelThresholds[game.player.level] - game.player.experience;
                            game.messageWindow.setNumberParam(0, nextLevelExperience);
                            game.messageWindow.showFormatted(0, 5, 0, false);
                        }
                    } else if (eventResults[0] >= 0) {
                        game.messageWindow.show(game.gameData.itemMessage(eventResults[0]));
                    }
                    stepData[0] = 10;
                } else if (selectedAction == 2) {
                    hideItemActions();
                    slotWidgets[13].setEnabledState(true);
                    textWidgets[5].setEnabledState(true);
                    textWidgets[6].setEnabledState(true);
                    mainPanel.setEnabledState(true);
                    setStatusEnabled(true);
                    stepData[1] = game.player.items[hoverIndex] & 0xff;
                    game.messageWindow.setItem(stepData[1]);
                    int messageIndex;
                    if ((SpriteTables.items[stepData[1]].flags & 0x100) == 0 && (stepData[1] != 22 || game.map.areaId != 3)) {
                        messageIndex = 9;
                        stepData[0] = 20;
                    } else {
                        messageIndex = 10;
                        stepData[0] = 999;
                    }
                    game.messageWindow.show(game.gameData.itemMessage(messageIndex));
                } else if (selectedAction == 5) {
                    setMenuEnabled(true);
                    setStatusEnabled(true);
                    for (int i = 0; i < 3; i++) {
                        menuButtons[i].setEnabledState(true);
                        menuButtons[i].setTouchChildren(false);
                    }
                    stepData[1] = game.player.items[hoverIndex] & 0xff;
                    focusIndex = game.player.items[hoverIndex];
                    // Already equipped: items with flag 0x20 stay on with message 12; others come
                    // off with message 3 and the highlight falls back to the first slot.
                    if ((game.player.items[hoverIndex] & 0x100) != 0) {
                        if ((SpriteTables.items[stepData[1]].flags & 0x20) != 0) {
                            game.messageWindow.append(game.gameData.itemMessage(12), true);
                            resultMessage = 12;
                        } else {
                            game.messageWindow.setItem(stepData[1]);
                            game.player.unequipItem(stepData[1]);
                            resultMessage = 3;
                            focusIndex = -1;
                        }
                    } else if (game.player.isEquipped(stepData[1])) {
                        resultMessage = 43;
                        game.messageWindow.setItem(stepData[1]);
                    } else {
                        // Items 33 and 34 are equipped with message 28 now and message 27 at step
                        // 4, which is followed by the curse check.
                        if (stepData[1] == 33 || stepData[1] == 34) {
                            game.player.equipSlot(hoverIndex);
                            game.messageWindow.setItem(stepData[1]);
                            eventResults[0] = 28;
                            eventResults[1] = 27;
                            game.messageWindow.show(game.gameData.itemMessage(eventResults[0]));
                            stepData[0] = 4;
                            return;
                        }
                        game.messageWindow.setItem(stepData[1]);
                        game.player.equipSlot(hoverIndex);
                    }
                    // resultMessage is 2 for a plain equip, or the index chosen above.
                    game.messageWindow.show(game.gameData.itemMessage(resultMessage));
                    stepData[0] = 5;
                }
            } else if (stepData[0] == 4 && !game.messageWindow.isOpen) {
                game.messageWindow.append(game.gameData.itemMessage(eventResults[1]), true);
                stepData[0] = 5;
                checkCursedEvent();
            } else if (stepData[0] == 5 && !game.messageWindow.isOpen) {
                busy[1] = false;
                game.messageWindow.cursor.hide();
                hoverIndex = -1;
                buildItemList(false);
                stepData[0] = 0;
            } else if (stepData[0] == 10 && !game.messageWindow.isOpen) {
                if (statusWidget != null) {
                    GameUtil.updateObject(statusWidget);
                    statusWidget = null;
                }
                buildStatusWidget();
                setStatusEnabled(true);
                // Item 30 in area 0 reports direction and distance from the hero to the pixel
                // point (752, 760), counted in tiles of 16 or 8 pixels; elsewhere it shows preset
                // 6.
                if (stepData[1] == 30) {
                    game.messageWindow.keepOpen = true;
                    game.messageWindow.lineMode = 1;
                    if (game.map.areaId == 0) {
                        int distanceX;
                        if (GameEngine.layout().largeTiles) {
                            // Example: pixelX 560 with large tiles gives (752 - 560) / 16 = 12,
                            // positive, so direction text 8 and 12; pixelX 800 gives -3, so text 7
                            // and 3. A distance of 0 also takes text 7; the vertical part works
                            // the same way with texts 9 and 10.
                            distanceX = (752 - game.hero.pixelX) / 16;
                        } else {
                            distanceX = (752 - game.hero.pixelX) / 8;
                        }
                        String directionX;
                        if (distanceX <= 0) {
                            directionX = GameEngine.strings().directionText(7);
                            distanceX = -distanceX;
                        } else {
                            directionX = GameEngine.strings().directionText(8);
                        }
                        game.messageWindow.setTextParam(0, directionX);
                        game.messageWindow.setNumberParam(0, distanceX);
                        int distanceY;
                        if (GameEngine.layout().largeTiles) {
                            distanceY = (760 - game.hero.pixelY) / 16;
                        } else {
                            distanceY = (760 - game.hero.pixelY) / 8;
                        }
                        String directionY;
                        if (distanceY <= 0) {
                            directionY = GameEngine.strings().directionText(9);
                            distanceY = -distanceY;
                        } else {
                            directionY = GameEngine.strings().directionText(10);
                        }
                        game.messageWindow.setTextParam(1, directionY);
                        game.messageWindow.setNumberParam(1, distanceY);
                        game.messageWindow.showPreset(5);
                    } else {
                        game.messageWindow.showPreset(6);
                    }
                } else if (eventResults[1] >= 0) {
                    game.messageWindow.appendMode = true;
                    game.messageWindow.append(game.gameData.itemMessage(eventResults[1]), true);
                }
                // Items 18 and 36 to 40 go to step 800, which rebuilds the list from a compacted
                // copy of the inventory; all other items go to step 900 for event handling.
                if (stepData[1] != 18 && stepData[1] != 36 && stepData[1] != 37 && stepData[1] != 38
                        && stepData[1] != 39 && stepData[1] != 40) {
                    stepData[0] = 900;
                } else {
                    stepData[0] = 800;
                }
            } else if (stepData[0] == 20 && !game.messageWindow.isOpen) {
                if (game.messageWindow.choices[0] == 0) {
                    menuPanel.setEnabledState(true);
                    menuPanel.setTouchable(false);
                    game.messageWindow.appendMode = true;
                    if ((game.player.items[hoverIndex] & 0x100) != 0 && (SpriteTables.items[stepData[1]].flags & 0x20) != 0) {
                        game.messageWindow.append(game.gameData.itemMessage(12), true);
                        stepData[0] = 999;
                    } else {
                        game.messageWindow.append(game.gameData.itemMessage(11), true);
                        game.player.removeItem(hoverIndex, false);
                        stepData[0] = 999;
                    }
                } else {
                    stepData[0] = 0;
                }
                // Only the 'no' answer reaches this block: the list is rebuilt at once, the
                // message cursor reset and the menu unlocked.
                if (stepData[0] != 999) {
                    needsRedraw = true;
                    pendingFlags[0] = true;
                    busy[1] = false;
                    buildItemList(selectedIndex == 0 ? true : keepPage);
                    hoverIndex = -1;
                    game.needsRefresh = true;
                    game.messageWindow.cursor.hide();
                    game.messageWindow.setWaiting(true);
                    game.messageWindow.resetCursor();
                    setMenuEnabled(true);
                }
            } else if (stepData[0] == 800 && !game.messageWindow.isOpen) {
                busy[1] = false;
                pendingFlags[0] = true;
                needsRedraw = true;
                game.needsRefresh = true;
                int count = 0;
                for (int slot = 0; slot < 10; slot++) {
                    itemIds[slot] = -1;
                    if (game.player.items[slot] > 0) {
                        itemIds[count] = game.player.items[slot];
                        count++;
                    }
                }
                if (itemIds[0] == -1) {
                    busy[1] = false;
                    showNothingMessage();
                    game.needsRefresh = true;
                } else if (itemIds[0] == -1) {}
                busy[1] = false;
                buildItemList(selectedIndex != 0 ? false : firstPageFlag != 0);
                hoverIndex = -1;
                game.messageWindow.cursor.hide();
                checkCursedEvent();
            } else if (stepData[0] == 900 && !game.messageWindow.isOpen) {
                game.needsRefresh = true;
                if (stepData[1] == 22) {
                    if (eventResults[2] >= 0) {
                        stepData[0] = 910;
                        stepData[1] = 5;
                        active = true;
                    }
                } else {
                    if (eventResults[2] == 21) {
                        game.map.warp(-1, (int) game.hero.posX, (int) game.hero.posY);
                        removeAllButtons();
                        if (slotWidgets[13] != null) {
                            GameUtil.updateObject(slotWidgets[13]);
                            slotWidgets[13] = null;
                        }
                        clearText();
                        active = false;
                        return;
                    }
                    if (eventResults[2] == 32) {
                        game.eventRunner.run(game.events.currentEvent, 0, 1, 0);
                        active = false;
                        removeAllButtons();
                        clearText();
                        return;
                    }
                }
                // Item 27 with no follow-up message hands control to GameEngine.finishItemEvent
                // and closes the menu; otherwise the list is rebuilt unless step 910 is pending.
                if (stepData[1] == 27 && eventResults[1] == -1) {
                    GameEngine.finishItemEvent();
                    active = false;
                    removeAllButtons();
                    clearText();
                } else if (stepData[0] != 910) {
                    busy[1] = false;
                    buildItemList(selectedIndex != 0 ? false : firstPageFlag != 0);
                    hoverIndex = -1;
                    game.messageWindow.cursor.hide();
                }
                checkCursedEvent();
            } else if (stepData[0] == 910 && !game.messageWindow.isOpen) {
                if (stepData[1] <= 0) {
                    game.events.start(game.events.maps[game.map.mapIndex].eventIds[eventResults[2]]);
                    busy[0] = false;
                    busy[1] = false;
                    hoverIndex = -1;
                    game.messageWindow.cursor.hide();
                    clearText();
                    active = false;
                } else {
                    stepData[1]--;
                }
            } else if (stepData[0] == 999 && !game.messageWindow.isOpen) {
                busy[1] = false;
                buildItemList(selectedIndex != 0 ? false : firstPageFlag != 0);
                hoverIndex = -1;
                game.messageWindow.cursor.hide();
                checkCursedEvent();
            }
        } else if (mode == 1) {
            handleButtonTouch();
            if (!busy[1]) {
                if (menuCursor == 0) {
                    closeToTop();
                    game.needsRefresh = true;
                } else if (hoverIndex != -1 && hoverIndex != -12) {
                    pendingFlags[0] = true;
                    busy[1] = true;
                    stepData[0] = 0;
                    stepData[1] = hoverIndex;
                    focusIndex = hoverIndex;
                    hoverIndex = -1;
                    // Not enough MP: message 8 and step 999 with lastResult -1, which leads back
                    // to the list.
                    if (game.player.mp < SpriteTables.spells[stepData[1]].mpCost) {
                        game.messageWindow.show(game.gameData.spellMessage(8));
                        setMenuEnabled(true);
                        lastResult = -1;
                        stepData[0] = 999;
                    } else {
                        // The spell name becomes the message subject and message 10 opens; the
                        // cast itself waits until it closes.
                        GameEngine.layout().textVariant = 0;
                        game.messageWindow.setSubject(game.gameData.text(10, stepData[1]));
                        stepData[2] = 10;
                        game.messageWindow.show(game.gameData.spellMessage(stepData[2]));
                        setMenuEnabled(true);
                    }
                } else if (cursorPanel.isTapped()) {
                    selectedIndex = selectedIndex != 0 ? 0 : firstPageFlag;
                    buildSpellList(false);
                }
            } else if (stepData[0] == 0 && !game.messageWindow.isOpen) {
                // Step 0: stepData[2] was set to 10 when the spell was chosen, so the branch sets
                // an 8-frame wait and locks the message window before step 10.
                if (stepData[2] == 0) {
                    stepData[0] = 100;
                } else {
                    game.waitFrames = 8;
                    game.messageWindow.locked = true;
                    needsRedraw = true;
                    pendingFlags[0] = true;
                    stepData[0] = 10;
                }
            } else if (stepData[0] == 10) {
                game.messageWindow.locked = true;
                needsRedraw = true;
                pendingFlags[0] = true;
                if (game.waitFrames == 0) {
                    game.messageWindow.showPlain("<37<1A<0C\n");
                    stepData[0] = 100;
                }
            } else if (stepData[0] == 100 && !game.messageWindow.isOpen) {
                int spellResult = castFieldSpell(stepData[1]);
                if (statusWidget != null) {
                    GameUtil.updateObject(statusWidget);
                    statusWidget = null;
                }
                buildStatusWidget();
                setStatusEnabled(true);
                if (spellResult >= 0) {
                    game.messageWindow.appendMode = true;
                    game.messageWindow.append(game.gameData.spellMessage(spellResult), true);
                }
                // Spells 0 and 8, the two that heal in castFieldSpell, go back to the list through
                // step 800; all others finish at step 999.
                if (stepData[1] != 0 && stepData[1] != 8) {
                    stepData[0] = 999;
                } else {
                    stepData[0] = 800;
                }
            } else if (stepData[0] == 800 && !game.messageWindow.isOpen) {
                busy[1] = false;
                pendingFlags[0] = true;
                needsRedraw = true;
                game.needsRefresh = true;
                removeAllButtons();
                setMenuEnabled(false);
                buildSpellList(false);
                showSpellInfo();
                game.messageWindow.cursor.hide();
                game.messageWindow.close();
            } else if (stepData[0] == 999 && !game.messageWindow.isOpen) {
                if (lastResult == 6) {
                    game.map.warp(-1, game.hero.returnX, game.hero.returnY);
                    game.messageWindow.locked = false;
                    active = false;
                    removeAllButtons();
                    clearText();
                } else if (lastResult == 5) {
                    game.map.warp(999, game.hero.returnX, game.hero.returnY);
                    game.messageWindow.locked = false;
                    active = false;
                    removeAllButtons();
                    clearText();
                } else if (lastResult != 7 && lastResult != 3) {
                    busy[1] = false;
                    pendingFlags[0] = true;
                    needsRedraw = true;
                    game.needsRefresh = true;
                    setMenuEnabled(false);
                    buildSpellList(false);
                    showSpellInfo();
                    game.messageWindow.cursor.hide();
                    game.messageWindow.close();
                } else {
                    game.messageWindow.locked = false;
                    active = false;
                    removeAllButtons();
                    clearText();
                }
            }
        } else if (mode == 2) {
            // Status (mode 2): a swipe moves one page and plays the touch sound; a close request
            // returns to the top grid.
            if (mainPanel.swipedLeft()) {
                mainPanel.setPage(mainPanel.currentPage() - 1);
                game.sound.playSe(32, 5);
            } else if (mainPanel.swipedRight()) {
                mainPanel.setPage(mainPanel.currentPage() + 1);
                game.sound.playSe(32, 5);
            }
            mainPanel.updatePages();
            if (!busy[1] && menuCursor == 0) {
                removeAllLabels();
                removeAllButtons();
                closeToTop();
                game.needsRefresh = true;
            }
        } else if (mode == 3) {
            // Equipment (mode 3): picking an entry equips it and moves to the next category, slot
            // 12 clears the category or, in category 3, returns to the top grid, and back steps to
            // the previous category.
            handleButtonTouch();
            if (subMode == 0) {
                scrollPagesBy(1);
            }
            if (!menuPanel.isTapped() && !game.input.backPressed()) {
                // A swipe rebuilds the current category's list instead of acting on a choice.
                if (!mainPanel.swipedRight() && !mainPanel.swipedLeft()) {
                    if (hoverIndex != -1) {
                        if (hoverIndex != 12) {
                            detachPanel(cursorPanel);
                            selectedIndex = 0;
                            switch (subMode) {
                                case 0:
                                    game.player.equipSlot(hoverIndex);
                                    buildArmorList();
                                    subMode = 1;
                                    break;
                                case 1:
                                    game.player.equipSlot(hoverIndex);
                                    buildShieldList();
                                    subMode = 2;
                                    break;
                                case 2:
                                    game.player.equipSlot(hoverIndex);
                                    equipListFresh = true;
                                    focusIndex = -1;
                                    buildAccessoryList();
                                    subMode = 3;
                                    break;
                                case 3:
                                    {
                                        // Category 3 toggles the slot's equipped bit. The first
                                        // edit reads the live inventory and later edits read
                                        // savedSlots; items 33 and 34 cannot be taken off and give
                                        // message 12.
                                        int value = game.player.items[hoverIndex];
                                        if (equipListFresh) {
                                            if ((game.player.items[hoverIndex] & 0x100) != 0) {
                                                value &= 0xff;
                                                if (value != 33 && value != 34) {
                                                    game.player.unequipItem(value);
                                                    savedSlots[hoverIndex] = value;
                                                } else {
                                                    game.messageWindow.show(game.gameData.itemMessage(12));
                                                }
                                            } else {
                                                game.player.equipSlot(hoverIndex);
                                                savedSlots[hoverIndex] |= 0x100;
                                            }
                                            equipListFresh = false;
                                        } else {
                                            value = savedSlots[hoverIndex];
                                            if ((savedSlots[hoverIndex] & 0x100) != 0) {
                                                value &= 0xff;
                                                if (value != 33 && value != 34) {
                                                    game.player.unequipItem(value);
                                                    savedSlots[hoverIndex] = value;
                                                } else {
                                                    game.messageWindow.show(game.gameData.itemMessage(12));
                                                }
                                            } else {
                                                game.player.equipSlot(hoverIndex);
                                                savedSlots[hoverIndex] |= 0x100;
                                            }
                                        }
                                        focusIndex = value;
                                        buildAccessoryList();
                                        break;
                                    }
                                default:
                                    break;
                            }
                        } else {
                            detachPanel(cursorPanel);
                            selectedIndex = 0;
                            switch (subMode) {
                                case 0:
                                    game.player.unequipItem(game.player.equippedItem(0));
                                    buildArmorList();
                                    subMode = 1;
                                    break;
                                case 1:
                                    game.player.unequipItem(game.player.equippedItem(1));
                                    buildShieldList();
                                    subMode = 2;
                                    break;
                                case 2:
                                    game.player.unequipItem(game.player.equippedItem(2));
                                    buildAccessoryList();
                                    subMode = 3;
                                    break;
                                case 3:
                                    clearText();
                                    init();
                                    subMode = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                        hoverIndex = -1;
                    }
                } else {
                    switch (subMode) {
                        case 0:
                            buildWeaponList();
                            break;
                        case 1:
                            buildArmorList();
                            break;
                        case 2:
                            buildShieldList();
                            break;
                        case 3:
                            equipListFresh = false;
                            buildAccessoryList();
                            break;
                        default:
                            break;
                    }
                }
            } else {
                onBack();
                detachPanel(cursorPanel);
                switch (subMode) {
                    case 0:
                        clearText();
                        init();
                        break;
                    case 1:
                        subMode = 0;
                        buildWeaponList();
                        break;
                    case 2:
                        subMode = 1;
                        buildArmorList();
                        break;
                    case 3:
                        subMode = 2;
                        buildShieldList();
                        break;
                    default:
                        break;
                }
            }
            // Direct commit path: with stepData[1] 0 and a choice made, stepData[0] takes the
            // category, categories below 3 equip or clear and advance, and category 3 toggles the
            // bit in the player's items.
            if (!busy[1]) {
                if (itemIds[0] == -1) {}
                if (stepData[1] == 0 && hoverIndex != -1) {
                    stepData[0] = subMode;
                    if (stepData[0] < 3) {
                        if (hoverIndex == 12) {
                            game.player.clearEquipSlot(stepData[0]);
                        } else {
                            game.player.equipSlot(hoverIndex);
                        }
                        stepData[0]++;
                    } else if (hoverIndex == 12) {
                        game.player.normalizeInventory();
                        game.player.updateStats();
                        closeToTop();
                    } else {
                        int value = game.player.items[hoverIndex];
                        if (value != -1) {
                            int itemId = value & 0xff;
                            game.messageWindow.setItem(itemId);
                            int slot = hoverIndex;
                            // Ordinary items flip their equipped bit unless the same id is already
                            // equipped (message 43). Items 33 and 34 cannot come off (message 12);
                            // putting one on sets the cursed flag, plays jingle 8 and loads
                            // stepData[1] and [2] with 10 and 6.
                            if (itemId != 33 && itemId != 34) {
                                if ((game.player.items[slot] & 0x100) != 0) {
                                    game.player.items[slot] &= 0xff;
                                    game.player.updateStats();
                                } else if (game.player.isEquipped(itemId)) {
                                    game.messageWindow.show(game.gameData.itemMessage(43));
                                    busy[1] = true;
                                } else {
                                    game.player.items[slot] |= 0x100;
                                    game.player.updateStats();
                                }
                            } else if ((game.player.items[slot] & 0x100) != 0) {
                                game.messageWindow.show(game.gameData.itemMessage(12));
                                busy[1] = true;
                            } else if (game.player.isEquipped(itemId)) {
                                game.messageWindow.show(game.gameData.itemMessage(43));
                                busy[1] = true;
                            } else {
                                game.player.items[slot] |= 0x100;
                                game.player.cursed = true;
                                game.sound.playJingle(8);
                                stepData[1] = 10;
                                stepData[2] = 6;
                            }
                        }
                    }
                    pendingFlags[0] = true;
                    resetSlotLists(stepData[0]);
                }
                game.needsRefresh = true;
            } else if (mode == 4) {}
        }
    }

    /** Applies a spell cast from the field menu; returns the result message index or -1. */
    public int castFieldSpell(int spell) {
        // Default result 2 is the plain success message; 11 replaces it when HP ends at its
        // maximum, 1 means the spell cannot act in this area, and -1 means no message.
        int resultMessage = 2;
        lastResult = -1;
        if (spell == 0) {
            // Heals by GameUtil.nextRandomInRange(25, 30); the resulting HP becomes number
            // parameter 0 of the result message.
            game.player.healHp(GameUtil.nextRandomInRange(25, 30));
            game.messageWindow.setNumberParam(0, game.player.hp);
            if (game.player.hp == game.player.maxHp) {
                resultMessage = 11;
            }
        } else if (spell == 8) {
            game.player.healHp(GameUtil.nextRandomInRange(85, 100));
            game.messageWindow.setNumberParam(0, game.player.hp);
            if (game.player.hp == game.player.maxHp) {
                resultMessage = 11;
            }
        } else if (spell == 5) {
            // Spell 5 needs area flag 8; it sets lastResult 5, which makes step 999 warp with map
            // 999.
            if ((SpriteTables.areas[game.map.areaId].flags & 8) != 0) {
                lastResult = 5;
                resultMessage = -1;
            } else {
                resultMessage = 1;
            }
        } else if (spell == 6) {
            // Spell 6 has no area test and warps with map -1 at step 999.
            lastResult = 6;
            resultMessage = -1;
        } else if (spell == 7) {
            // Spell 7 acts only in area 0, where it starts lightTimer at 128 and closes the menu
            // at step 999.
            if (game.map.areaId == 0) {
                game.player.lightTimer = 128;
                lastResult = 7;
                resultMessage = 3;
            } else {
                resultMessage = 1;
            }
        } else if (spell == 3) {
            // Spell 3 needs area flag 1; when it acts it sets repelTimer to 768 and closes the
            // menu at step 999.
            if ((SpriteTables.areas[game.map.areaId].flags & 1) != 0) {
                lastResult = 3;
                game.player.repelTimer = 768;
                resultMessage = -1;
            } else {
                resultMessage = 1;
            }
        } else {
            // Any other spell index gives no message.
            resultMessage = -1;
        }
        // MP is charged on every call, including a spell that returned 1 because it could not act
        // here.
        game.player.useMp(SpriteTables.spells[spell].mpCost);
        return resultMessage;
    }

    /**
     * Runs the 'other' list in phase 1 and whichever screen was opened from it.
     */
    public void updateOtherMenu() {
        if (!busy[0]) {
            handleButtonTouch();
            // Promotes a first-press highlight straight into a choice, so a single press on these
            // buttons acts.
            if (pendingIndex != -1) {
                hoverIndex = pendingIndex;
                pendingIndex = -1;
            }
            if (!menuPanel.isTapped() && !game.input.backPressed()) {
                if (hoverIndex != -1) {
                    needsRedraw = true;
                    busy[0] = true;
                    pendingFlags[0] = true;
                    // The tapped slot id becomes the mode: 0 equipment, 1 settings, 2 help, 3
                    // save, 6 quit (the overlay button in slot 6).
                    mode = hoverIndex;
                    hoverIndex = -1;
                    stepData[0] = 0;
                    if (mode == 0) {
                        removeAllButtons();
                        buildEquipmentOverview();
                        // stepData[3] 0 starts updateEquipment at its overview.
                        stepData[3] = 0;
                    } else if (mode == 1) {
                        stepData[0] = 0;
                        stepData[1] = 0;
                        buildSettingsMenu();
                    } else if (mode == 2) {
                        buildHelpMenu(false);
                    } else if (mode == 3) {
                        // Save and quit hide the menu parts; their dialogs run from the next
                        // frame, starting at stepData[0] 0.
                        mainPanel.hide();
                        menuPanel.hide();
                        statusWidget.hide();
                        slotWidgets[6].hide();
                    } else if (mode == 6) {
                        mainPanel.hide();
                        menuPanel.hide();
                        statusWidget.hide();
                        slotWidgets[6].hide();
                    }
                    relinkPanels();
                }
            } else {
                // Back from the 'other' list: clearText and init rebuild the top grid, and init's
                // setPhase(0) turns active back on.
                active = false;
                clearText();
                init();
            }
        } else if (mode == 4) {
            updateSaveDialog(0);
        } else if (mode == 1) {
            updateSettings();
        } else if (mode == 2) {
            handleButtonTouch();
            if (pendingIndex != -1) {
                hoverIndex = pendingIndex;
                pendingIndex = -1;
            }
            // Help, step 0: a choice shows the help text for that slot and hides the list; back
            // returns to the 'other' list.
            if (stepData[0] == 0) {
                if (!menuPanel.isTapped() && !game.input.backPressed()) {
                    if (hoverIndex != -1) {
                        pendingFlags[0] = true;
                        busy[1] = true;
                        game.messageWindow.show(game.events.message(2, 2, hoverIndex));
                        removeAllButtons();
                        mainPanel.hide();
                        statusWidget.hide();
                        hoverIndex = -1;
                        pendingIndex = -1;
                        stepData[0] = 10;
                    }
                } else {
                    busy[0] = false;
                    removeAllButtons();
                    removeAllLabels();
                    hoverIndex = -1;
                    pendingIndex = -1;
                    buildOtherMenu();
                }
            } else if (stepData[0] == 10) {
                if (!game.messageWindow.isOpen) {
                    game.needsRefresh = true;
                    buildHelpMenu(false);
                    mainPanel.show();
                    statusWidget.show();
                    game.messageWindow.cursor.hide();
                    stepData[0] = 0;
                    hoverIndex = -1;
                    pendingIndex = -1;
                } else if (menuPanel.isTapped() || game.input.backPressed()) {
                    game.messageWindow.abort();
                    game.messageWindow.isOpen = false;
                    game.messageWindow.cursor.hide();
                    buildHelpMenu(false);
                    mainPanel.show();
                    statusWidget.show();
                    stepData[0] = 0;
                    hoverIndex = -1;
                    pendingIndex = -1;
                }
            }
        } else if (mode == 0) {
            updateEquipment();
        } else if (mode == 3) {
            updateSaveDialog(1);
        } else if (mode == 6) {
            updateQuitDialog();
        }
    }

    /**
     * Settings: stepData[0] 0 is the page list and 10 an open page; stepData[1] names the page (0
     * appearance, 1 message speed, 2 volume, 3 language).
     */
    public void updateSettings() {
        if (stepData[0] == 0) {
            handleButtonTouch();
            if (pendingIndex != -1) {
                hoverIndex = pendingIndex;
                pendingIndex = -1;
            }
            // Back from the page list returns to the 'other' list; clearing busy[0] hands control
            // back to its list code.
            if (menuPanel.isTapped() || game.input.backPressed()) {
                busy[0] = false;
                buildOtherMenu();
            }
            if (hoverIndex != -1) {
                stepData[1] = hoverIndex;
                hoverIndex = -1;
                switch (stepData[1]) {
                    case 0:
                        buildAppearancePage();
                        break;
                    case 1:
                        buildMessageSpeedPage();
                        break;
                    case 2:
                        buildVolumePage();
                        break;
                    case 3:
                        buildLanguagePage();
                        break;
                    default:
                        break;
                }
                stepData[0] = 10;
            }
        } else if (stepData[0] == 10) {
            // Appearance page: slots 0 to 3 move the preview, slots 4 to 6 set its scale, the
            // confirm button closes the whole menu and back returns to the settings list.
            if (stepData[1] == 0) {
                if (confirmButton.panel().isTouchStarted()) {
                    game.sound.playSe(32, 5);
                }
                if (!menuPanel.isTapped() && !game.input.backPressed()) {
                    if (!confirmButton.panel().isTapped()) {
                        int index = 0;
                        while (index < 4) {
                            if (slotWidgets[index].panel().isTouchStarted()) {
                                game.sound.playSe(32, 5);
                            }
                            if (!slotWidgets[index].panel().isTapped()) {
                                index++;
                                continue;
                            }
                            // Stores the chosen preview position and moves the field's hero frame
                            // to it; the hero label is centred under the frame, 54 below its
                            // bottom edge.
                            game.gameData.previewCharacter = index;
                            float frameScale = game.statusFrame.getScale().x;
                            game.heroFrame.setPosition(GameEngine.layout().heroFramePositions[index].x,
                                    GameEngine.layout().heroFramePositions[index].y);
                            float centerOffset = (game.heroFrame.getSize().x - game.heroLabel.panel().getSize().x) / 2.0F;
                            game.heroLabel.setPosition(centerOffset + game.heroFrame.getPosition().x,
                                    game.heroFrame.getPosition().y + game.heroFrame.getSize().y + 54.0F);
                            game.setPreviewMode(1);
                            // Preview x comes from the layout table unless the scale is 2 and the
                            // position is 0 or 2, which pin the figure to the left or right edge.
                            // Example: margin 10 and frame width 40 give 30 for position 0, and
                            // 320 - 10 - 20 = 290 for position 2 on a 320-wide preview.
                            float previewX = index % 2 != 0 && index != 0 || game.gameData.previewScale != 2
                                    ? GameEngine.layout().previewPositions[index].x
                                    : index == 0 ? 0.0F + GameEngine.layout().previewEdgeMargin + itemIcon.frameSize().x / 2.0F
                                    : slotWidgets[20].panel().getSize().x - GameEngine.layout().previewEdgeMargin
                                            - itemIcon.frameSize().x / 2.0F;
                            // The current scale is kept, set to 1 for resetPose and the move, then
                            // put back.
                            float iconScale = itemIcon.getScale().x;
                            itemIcon.setScaleXY(1.0F, 1.0F);
                            itemIcon.resetPose();
                            itemIcon.setPosition(previewX, GameEngine.layout().previewHeight
                                    - GameEngine.layout().previewPositions[index].y + GameEngine.layout().topOffset);
                            itemIcon.setScale(iconScale);
                            // Both badges follow the chosen position through badgeOffsets; 32.4 is
                            // the first badge's own size.
                            gaugeWidgets[0].setPosition(GameEngine.layout().pageWidth - GameEngine.layout().badgeOffsets[index].x,
                                    GameEngine.layout().previewHeight - GameEngine.layout().badgeOffsets[index].y
                                            + GameEngine.layout().topOffset - 32.4F);
                            gaugeWidgets[1].setPosition(GameEngine.layout().pageWidth - GameEngine.layout().badgeOffsets[index].x + 6.0F,
                                    GameEngine.layout().previewHeight - GameEngine.layout().badgeOffsets[index].y + 50.0F
                                            + GameEngine.layout().topOffset);
                            // Radio behaviour: the tapped button is selected and the other three
                            // cleared.
                            slotWidgets[index].select();
                            for (int other = 0; other < 4; other++) {
                                if (index != other) {
                                    slotWidgets[other].setSelection(0);
                                }
                            }
                            break;
                        }
                        // Scale buttons 4 to 6 store scale 0 to 2 and size the figure at 0.6 of
                        // the layout scale; x is recomputed because scale 2 can pin the figure to
                        // an edge.
                        for (int scaleButton = 4; scaleButton < 7; scaleButton++) {
                            if (slotWidgets[scaleButton].panel().isTouchStarted()) {
                                game.sound.playSe(32, 5);
                            }
                            if (slotWidgets[scaleButton].panel().isTapped()) {
                                game.gameData.previewScale = scaleButton - 4;
                                game.setPreviewMode(0);
                                float baseScale = GameEngine.layout().previewScales[scaleButton - 4];
                                float iconScale = GameEngine.layout().previewScales[scaleButton - 4] * 0.6F;
                                itemIcon.setScale(iconScale);
                                int character = game.gameData.previewCharacter;
                                float previewX = character % 2 != 0 && character != 0 || game.gameData.previewScale != 2
                                        ? GameEngine.layout().previewPositions[character].x
                                        : character == 0 ? 0.0F + GameEngine.layout().previewEdgeMargin + itemIcon.frameSize().x / 2.0F
                                        : slotWidgets[20].panel().getSize().x - GameEngine.layout().previewEdgeMargin
                                                - itemIcon.frameSize().x / 2.0F;
                                itemIcon.setPosition(previewX, GameEngine.layout().previewHeight
                                        - GameEngine.layout().previewPositions[game.gameData.previewCharacter].y
                                        + GameEngine.layout().topOffset);
                                slotWidgets[scaleButton].select();
                                for (int other = 4; other < 7; other++) {
                                    if (scaleButton != other) {
                                        slotWidgets[other].setSelection(0);
                                    }
                                }
                                return;
                            }
                        }
                        // No tap on any button this frame: the page stays open.
                        return;
                    }
                    // Confirm closes the whole menu, not just the page.
                    removeAllButtons();
                    removeAllLabels();
                    if (confirmButton != null) {
                        GameUtil.updateObject(confirmButton);
                        confirmButton = null;
                    }
                    clearText();
                    active = false;
                } else {
                    // Back releases the preview figure and badges before the settings list is
                    // rebuilt.
                    if (itemIcon != null) {
                        GameUtil.updateObject(itemIcon);
                        itemIcon = null;
                    }
                    if (gaugeWidgets[0] != null) {
                        GameUtil.updateObject(gaugeWidgets[0]);
                        gaugeWidgets[0] = null;
                    }
                    if (gaugeWidgets[1] != null) {
                        GameUtil.updateObject(gaugeWidgets[1]);
                        gaugeWidgets[1] = null;
                    }
                    removeAllButtons();
                    removeAllLabels();
                    buildSettingsMenu();
                    relinkPanels();
                    if (confirmButton != null) {
                        GameUtil.updateObject(confirmButton);
                        confirmButton = null;
                    }
                    stepData[0] = 0;
                    stepData[1] = 0;
                }
            } else if (stepData[1] == 1) {
                if (confirmButton.panel().isTouchStarted()) {
                    game.sound.playSe(32, 5);
                }
                if (!menuPanel.isTapped() && !game.input.backPressed()) {
                    if (!confirmButton.panel().isTapped()) {
                        int index = 0;
                        while (index < 8) {
                            if (slotWidgets[index].panel().isTouchStarted()) {
                                game.sound.playSe(32, 5);
                            }
                            if (!slotWidgets[index].panel().isTapped()) {
                                index++;
                                continue;
                            }
                            // Message speed is stored on game.events and on
                            // game.gameData.messageSpeed, which buildMessageSpeedPage reads.
                            game.events.messageSpeed = index;
                            game.gameData.messageSpeed = index;
                            for (int other = 0; other < 8; other++) {
                                if (other != index) {
                                    slotWidgets[other].setSelection(0);
                                }
                            }
                            break;
                        }
                        game.needsRefresh = true;
                        return;
                    }
                    removeAllButtons();
                    removeAllLabels();
                    clearText();
                    if (confirmButton != null) {
                        GameUtil.updateObject(confirmButton);
                        confirmButton = null;
                    }
                    active = false;
                } else {
                    stepData[0] = 0;
                    stepData[1] = 0;
                    if (confirmButton != null) {
                        GameUtil.updateObject(confirmButton);
                        confirmButton = null;
                    }
                    removeAllButtons();
                    removeAllLabels();
                    buildSettingsMenu();
                    game.needsRefresh = true;
                }
            } else if (stepData[1] == 2) {
                if (confirmButton.panel().isTouchStarted()) {
                    game.sound.playSe(32, 5);
                }
                if (!menuPanel.isTapped() && !game.input.backPressed()) {
                    if (!confirmButton.panel().isTapped()) {
                        int index = 0;
                        while (index < 5) {
                            if (slotWidgets[index].panel().isTouchStarted()) {
                                game.sound.playSe(32, 5);
                            }
                            if (!slotWidgets[index].panel().isTapped()) {
                                index++;
                                continue;
                            }
                            game.sound.setBgmVolume(index * 25);
                            for (int other = 0; other < 5; other++) {
                                if (other != index) {
                                    slotWidgets[other].setSelection(0);
                                }
                            }
                            break;
                        }
                        for (int seButton = 5; seButton < 10; seButton++) {
                            if (slotWidgets[seButton].panel().isTouchStarted()) {
                                game.sound.playSe(32, 5);
                            }
                            if (slotWidgets[seButton].panel().isTapped()) {
                                game.sound.setSeVolume((seButton - 5) * 25);
                                for (int other = 5; other < 10; other++) {
                                    if (other != seButton) {
                                        slotWidgets[other].setSelection(0);
                                    }
                                }
                                return;
                            }
                        }
                        return;
                    }
                    removeAllButtons();
                    removeAllLabels();
                    clearText();
                    if (confirmButton != null) {
                        GameUtil.updateObject(confirmButton);
                        confirmButton = null;
                    }
                    active = false;
                } else {
                    stepData[0] = 0;
                    stepData[1] = 0;
                    needsRedraw = true;
                    if (confirmButton != null) {
                        GameUtil.updateObject(confirmButton);
                        confirmButton = null;
                    }
                    game.needsRefresh = true;
                    removeAllButtons();
                    removeAllLabels();
                    buildSettingsMenu();
                }
            } else if (stepData[1] == 3) {
                handleButtonTouch();
                if (pendingIndex != -1) {
                    hoverIndex = pendingIndex;
                    pendingIndex = -1;
                }
                if (menuPanel.isTapped() || game.input.backPressed()) {
                    stepData[0] = 0;
                    stepData[1] = 0;
                    needsRedraw = true;
                    game.needsRefresh = true;
                    removeAllButtons();
                    removeAllLabels();
                    buildSettingsMenu();
                }
                if (hoverIndex != -1) {
                    // stepData[1] holds the tapped index only until it is reset to 0 below.
                    stepData[1] = hoverIndex;
                    hoverIndex = -1;
                    switch (stepData[1]) {
                        case 0:
                            GameEngine.layout().language = 0;
                            break;
                        case 1:
                            GameEngine.layout().language = 1;
                            break;
                        case 2:
                            GameEngine.layout().language = 2;
                            break;
                        case 3:
                            GameEngine.layout().language = 3;
                            break;
                        case 4:
                            GameEngine.layout().language = 4;
                            break;
                        default:
                            break;
                    }
                    GameEngine.strings().reload();
                    // Every listed language sets the same font name and size.
                    switch (GameEngine.layout().language) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                            {
                                GameEngine.font().setName("HiraKakuProN-W6");
                                GameEngine.font().setSize(14.0F);
                                break;
                            }
                        case 1:
                            {
                                GameEngine.font().setName("HiraKakuProN-W6");
                                GameEngine.font().setSize(14.0F);
                                break;
                            }
                        default:
                            break;
                    }
                    GameEngine.display().refresh();
                    stepData[0] = 0;
                    stepData[1] = 0;
                    needsRedraw = true;
                    game.needsRefresh = true;
                    removeAllButtons();
                    removeAllLabels();
                    buildSettingsMenu();
                }
            }
        }
    }

    /**
     * Equipment from the 'other' list. stepData[3] 0 is the overview and 100 a category list;
     * stepData[2] is the category entered, so back goes to the overview from there and otherwise
     * steps one category down.
     */
    public void updateEquipment() {
        int index = 0;
        // Swipes are handled before any other input each frame.
        scrollPages();
        if (stepData[3] == 0) {
            handleButtonTouch();
            if (pendingIndex != -1) {
                hoverIndex = pendingIndex;
                pendingIndex = -1;
            }
            if (!menuPanel.isTapped() && !game.input.backPressed()) {
                if (hoverIndex != -1) {
                    // Overview rows 0 to 2 open their own category; row 3 and the special rows
                    // after it all open category 3. Example: row 5 gives subMode 3.
                    subMode = hoverIndex;
                    hoverIndex = -1;
                    if (subMode > 3) {
                        subMode = 3;
                    }
                    stepData[2] = subMode;
                    switch (subMode) {
                        case 0:
                            buildWeaponList();
                            break;
                        case 1:
                            buildArmorList();
                            break;
                        case 2:
                            buildShieldList();
                            break;
                        case 3:
                            // Entering category 3 fresh snapshots the inventory into savedSlots.
                            equipListFresh = true;
                            buildAccessoryList();
                            break;
                        default:
                            break;
                    }
                    stepData[3] = 100;
                }
            } else {
                removeAllButtons();
                busy[0] = false;
                buildOtherMenu();
            }
        } else if (stepData[3] == 100) {
            handleButtonTouch();
            // Back is ignored while a message is open.
            if (!game.messageWindow.isOpen && (menuPanel.isTapped() || game.input.backPressed())) {
                hoverIndex = -1;
                onBack();
                detachPanel(cursorPanel);
                // At or below the category entered, back returns to the overview; in category 3
                // the working copy in savedSlots is written into the inventory first.
                if (subMode <= stepData[2]) {
                    if (subMode == 3) {
                        for (int slot = 0; slot < 10; slot++) {
                            GameEngine.player().items[slot] = savedSlots[slot];
                        }
                    }
                    removeAllButtons();
                    buildEquipmentOverview();
                    stepData[3] = 0;
                    checkCursedEvent();
                } else {
                    switch (subMode) {
                        case 0:
                            removeAllButtons();
                            buildEquipmentOverview();
                            checkCursedEvent();
                            stepData[3] = 0;
                            break;
                        case 1:
                            subMode = 0;
                            buildWeaponList();
                            break;
                        case 2:
                            subMode = 1;
                            buildArmorList();
                            break;
                        case 3:
                            // Leaving category 3 for category 2 writes savedSlots back only if the
                            // list was edited, then normalises the inventory.
                            if (!equipListFresh) {
                                for (; index < 10; index++) {
                                    GameEngine.player().items[index] = savedSlots[index];
                                }
                                GameEngine.player().normalizeInventory();
                            }
                            subMode = 2;
                            buildShieldList();
                            break;
                        default:
                            break;
                    }
                }
            } else if (hoverIndex != -1 && stepData[0] != 200) {
                // Slots other than 12 equip and advance through weapon, armor and shield lists to
                // the special list.
                if (hoverIndex != 12) {
                    detachPanel(cursorPanel);
                    selectedIndex = 0;
                    switch (subMode) {
                        case 0:
                            game.player.equipSlot(hoverIndex);
                            buildArmorList();
                            subMode = 1;
                            break;
                        case 1:
                            game.player.equipSlot(hoverIndex);
                            buildShieldList();
                            subMode = 2;
                            break;
                        case 2:
                            game.player.equipSlot(hoverIndex);
                            equipListFresh = true;
                            buildAccessoryList();
                            subMode = 3;
                            break;
                        case 3:
                            {
                                // Category 3 toggles an entry and pendingIndex keeps the highlight
                                // on it. The fresh and edited branches differ only in whether the
                                // equipped bit is read from the inventory or from savedSlots.
                                int value = game.player.items[hoverIndex];
                                pendingIndex = hoverIndex;
                                if (equipListFresh) {
                                    if ((game.player.items[hoverIndex] & 0x100) != 0) {
                                        int itemId = value & 0xff;
                                        // Items 33 and 34 cannot be taken off: message 12, step
                                        // 200 and a locked menu.
                                        if (itemId != 33 && itemId != 34) {
                                            game.player.unequipItem(itemId);
                                            savedSlots[hoverIndex] = itemId;
                                            slotWidgets[hoverIndex].setSelection(0);
                                            focusIndex = savedSlots[hoverIndex];
                                        } else {
                                            game.messageWindow.show(game.gameData.itemMessage(12));
                                            stepData[0] = 200;
                                            setMenuEnabled(true);
                                        }
                                    } else {
                                        int itemId = savedSlots[hoverIndex] & 0xff;
                                        int alreadyEquipped = 0;
                                        // Before equipping, savedSlots is scanned for an equipped
                                        // entry with the same item id; a match gives message 43
                                        // and step 200 instead.
                                        for (int slot = 0; slot < 10; slot++) {
                                            if (savedSlots[slot] > 0 && (savedSlots[slot] & 0x100) != 0
                                                    && (savedSlots[slot] & 0xff) == itemId) {
                                                alreadyEquipped = 1;
                                            }
                                        }
                                        if (alreadyEquipped == 0) {
                                            game.player.equipSlot(hoverIndex);
                                            slotWidgets[hoverIndex].select();
                                            savedSlots[hoverIndex] |= 0x100;
                                            focusIndex = savedSlots[hoverIndex];
                                            // Putting on item 33 or 34 shows message 28 and moves
                                            // to step 310, which adds message 27 and the curse
                                            // check.
                                            if (itemId == 33 || itemId == 34) {
                                                stepData[0] = 310;
                                                setMenuEnabled(true);
                                                game.messageWindow.setItem(savedSlots[hoverIndex] & 0xff);
                                                eventResults[0] = 28;
                                                eventResults[1] = 27;
                                                game.messageWindow.show(game.gameData.itemMessage(eventResults[0]));
                                            }
                                        } else {
                                            game.messageWindow.setItem(savedSlots[hoverIndex] & 0xff);
                                            game.messageWindow.show(game.gameData.itemMessage(43));
                                            focusIndex = savedSlots[hoverIndex];
                                            hoverIndex = -1;
                                            stepData[0] = 200;
                                        }
                                    }
                                    equipListFresh = false;
                                } else {
                                    int savedValue = savedSlots[hoverIndex];
                                    if ((savedSlots[hoverIndex] & 0x100) != 0) {
                                        int itemId = savedValue & 0xff;
                                        if (itemId != 33 && itemId != 34) {
                                            game.player.unequipItem(itemId);
                                            slotWidgets[hoverIndex].setSelection(0);
                                            savedSlots[hoverIndex] = itemId;
                                            focusIndex = savedSlots[hoverIndex];
                                        } else {
                                            game.messageWindow.show(game.gameData.itemMessage(12));
                                            stepData[0] = 200;
                                            setMenuEnabled(true);
                                        }
                                    } else {
                                        int itemId = savedSlots[hoverIndex] & 0xff;
                                        int alreadyEquipped = 0;
                                        for (int slot = 0; slot < 10; slot++) {
                                            if (savedSlots[slot] > 0 && (savedSlots[slot] & 0x100) != 0
                                                    && (savedSlots[slot] & 0xff) == itemId) {
                                                alreadyEquipped = 1;
                                            }
                                        }
                                        if (alreadyEquipped == 0) {
                                            game.player.equipSlot(hoverIndex);
                                            slotWidgets[hoverIndex].select();
                                            savedSlots[hoverIndex] |= 0x100;
                                            focusIndex = savedSlots[hoverIndex];
                                            if (itemId == 33 || itemId == 34) {
                                                stepData[0] = 310;
                                                setMenuEnabled(true);
                                                game.messageWindow.setItem(savedSlots[hoverIndex] & 0xff);
                                                eventResults[0] = 28;
                                                eventResults[1] = 27;
                                                game.messageWindow.show(game.gameData.itemMessage(eventResults[0]));
                                            }
                                        } else {
                                            game.messageWindow.setItem(savedSlots[hoverIndex] & 0xff);
                                            game.messageWindow.show(game.gameData.itemMessage(43));
                                            focusIndex = savedSlots[hoverIndex];
                                            hoverIndex = -1;
                                            stepData[0] = 200;
                                        }
                                    }
                                }
                                // The list is rebuilt at once unless a message step is waiting.
                                if (stepData[0] != 200 && stepData[0] != 300 && stepData[0] != 310) {
                                    buildAccessoryList();
                                }
                                break;
                            }
                        default:
                            break;
                    }
                } else {
                    // Slot 12 clears the current category and advances; in category 3 it returns
                    // to the top grid, writing savedSlots back if the list was edited.
                    detachPanel(cursorPanel);
                    switch (subMode) {
                        case 0:
                            game.player.unequipItem(game.player.equippedItem(0));
                            buildArmorList();
                            subMode = 1;
                            break;
                        case 1:
                            game.player.unequipItem(game.player.equippedItem(1));
                            buildShieldList();
                            subMode = 2;
                            break;
                        case 2:
                            game.player.unequipItem(game.player.equippedItem(2));
                            equipListFresh = true;
                            buildAccessoryList();
                            subMode = 3;
                            break;
                        case 3:
                            clearText();
                            init();
                            subMode = 0;
                            checkCursedEvent();
                            if (!equipListFresh) {
                                for (int slot = 0; slot < 10; slot++) {
                                    GameEngine.player().items[slot] = savedSlots[slot];
                                }
                            }
                            GameEngine.player().normalizeInventory();
                            break;
                        default:
                            break;
                    }
                }
                hoverIndex = -1;
            } else if (stepData[0] == 200) {
                if (!game.messageWindow.isOpen) {
                    game.messageWindow.cursor.hide();
                    hoverIndex = -1;
                    setMenuEnabled(false);
                    buildAccessoryList();
                    stepData[0] = 0;
                }
            } else if (stepData[0] == 300 && !game.messageWindow.isOpen) {
                if (!game.messageWindow.isOpen) {
                    GameEngine.refresh(false, true);
                    game.messageWindow.cursor.hide();
                    hoverIndex = -1;
                    setMenuEnabled(false);
                    buildAccessoryList();
                    stepData[0] = 0;
                }
            } else if (stepData[0] == 310 && !game.messageWindow.isOpen) {
                GameEngine.messageWindow().append(game.gameData.itemMessage(eventResults[1]), true);
                stepData[0] = 300;
                checkCursedEvent();
            }
        }
    }

    /**
     * Builds the message speed page: eight numbered buttons in two rows of four, three labels and
     * a confirm button.
     */
    public void buildMessageSpeedPage() {
        Vec2 position = new Vec2();
        String[] labels = {GameEngine.strings().menuText(81), GameEngine.strings().menuText(79),
                GameEngine.strings().menuText(80)};
        float top = GameEngine.layout().subPanelHeight / 2.0F - 40.0F;
        removeAllButtons();
        setPanelLayout(1);
        for (int i = 0; i < 8; i++) {
            // 45-pixel pitch from x 25. Example: button 5 sits in column 1, row 1, at x 70 and y
            // top + 45.
            position.x = (i >= 4 ? i - 4 : i) * 45.0F + 25.0F;
            position.y = (i >= 4 ? 1 : 0) * 45.0F + top;
            slotWidgets[i] = new Widget();
            // padNumber with width 1 gives the labels 1 to 8.
            slotWidgets[i].create(7, position.x, position.y, 40.0F, 40.0F, padNumber("", i + 1, 1), 1);
            mainPanel.addChild(slotWidgets[i]);
            slotVisible[i] = true;
            slotWidgets[i].setTouchChildren(true);
            // Highlights the button of the stored speed.
            if (i == game.gameData.messageSpeed) {
                slotWidgets[i].select();
            }
        }
        // Label slots 0 to 2 are added to mainPanel by hand because addLabel only creates the
        // widget.
        addLabel(labels[0], (int) (GameEngine.layout().pageWidth / 2.0F), 30, 1, 1, 0);
        addLabel(labels[1], 25, (int) (top - 20.0F), 1, 0, 1);
        addLabel(labels[2], (int) (GameEngine.layout().pageWidth - 50.0F), (int) (90.0F + top), 1, 0, 2);
        mainPanel.addChild(textWidgets[0]);
        mainPanel.addChild(textWidgets[1]);
        mainPanel.addChild(textWidgets[2]);
        confirmButton = new Widget();
        confirmButton.create(2, mainPanel.getSize().x / 2.0F - GameEngine.layout().closeButtonWidth / 2.0F,
                mainPanel.getSize().y - GameEngine.layout().closeButtonBottomMargin, GameEngine.layout().closeButtonWidth,
                GameEngine.layout().closeButtonHeight, GameEngine.strings().menuText(85), 1);
        confirmButton.setTouchChildren(true);
        mainPanel.addChild(confirmButton);
    }

    /**
     * Builds the volume page: two rows of five buttons (music in slots 0 to 4, effects in 5 to 9),
     * their labels and a confirm button.
     */
    public void buildVolumePage() {
        Vec2 position = new Vec2();
        String[] labels = {GameEngine.strings().menuText(47), GameEngine.strings().menuText(76),
                GameEngine.strings().menuText(77), GameEngine.strings().menuText(100), GameEngine.strings().menuText(101)};
        float center = GameEngine.layout().subPanelHeight / 2.0F - 16.0F;
        float[] rowY = {center - 33.0F, center + 33.0F};
        removeAllButtons();
        setPanelLayout(1);
        for (int row = 0; row < 2; row++) {
            int slotOffset;
            if (row == 0) {
                slotOffset = 0;
            } else {
                slotOffset = 5;
            }
            for (int column = 0; column < 5; column++) {
                // 40-pixel pitch from x 14. Example: column 4 sits at x 174.
                position.x = 14.0F + 40.0F * column;
                position.y = rowY[row];
                slotWidgets[column + slotOffset] = new Widget();
                slotWidgets[column + slotOffset].create(7, position.x, position.y, 37.0F, 40.0F,
                        padNumber("", column + 1, 1), 1);
                mainPanel.addChild(slotWidgets[column + slotOffset]);
                slotVisible[column + slotOffset] = true;
                slotWidgets[column + slotOffset].setTouchChildren(true);
                if (row == 0) {
                    // The stored volume picks its button by integer division. Example: volume 60
                    // gives 60 / 25 = 2, so the third button.
                    if (game.sound.bgmVolume() / 25 == column) {
                        slotWidgets[column + slotOffset].select();
                    }
                } else if (game.sound.seVolume() / 25 == column) {
                    slotWidgets[column + slotOffset].select();
                }
            }
            int labelOffset;
            if (row == 0) {
                labelOffset = 0;
            } else {
                labelOffset = 4;
            }
            // Each row adds four labels in slots 0 to 3 or 4 to 7; the page title is added in both
            // passes at the same spot.
            addLabel(labels[0], (int) (GameEngine.layout().pageWidth / 2.0F), 20, 1, 1, labelOffset + 0);
            addLabel(labels[1], 14, (int) (rowY[row] - 20.0F), 1, 0, labelOffset + 1);
            addLabel(labels[2], 171, (int) (rowY[row] - 20.0F), 1, 0, labelOffset + 2);
            addLabel(labels[row + 3], (int) (GameEngine.layout().pageWidth / 2.0F), (int) (rowY[row] - 12.0F), 1, 9,
                    labelOffset + 3);
            mainPanel.addChild(textWidgets[labelOffset + 0]);
            mainPanel.addChild(textWidgets[labelOffset + 1]);
            mainPanel.addChild(textWidgets[labelOffset + 2]);
            mainPanel.addChild(textWidgets[labelOffset + 3]);
        }
        confirmButton = new Widget();
        confirmButton.create(2, mainPanel.getSize().x / 2.0F - GameEngine.layout().closeButtonWidth / 2.0F,
                mainPanel.getSize().y - GameEngine.layout().closeButtonBottomMargin, GameEngine.layout().closeButtonWidth,
                GameEngine.layout().closeButtonHeight, GameEngine.strings().menuText(85), 1);
        confirmButton.setTouchChildren(true);
        mainPanel.addChild(confirmButton);
    }

    /**
     * Builds the language page: five buttons in slots 0 to 4, one per language index, stacked down
     * the list area.
     */
    public void buildLanguagePage() {
        Vec2[] positions = new Vec2[6];
        float top = GameEngine.layout().listTop + GameEngine.layout().listButtonHeight / 2.0F + 5.0F;
        float buttonWidth = GameEngine.layout().listButtonWidth;
        float buttonHeight = GameEngine.layout().listButtonHeight;
        float rowGap = GameEngine.layout().optionRowGap;
        removeAllButtons();
        setPanelLayout(2);
        mainPanel.setPageLayout(0, 0.0F, 0);
        mainPanel.setPage(0);
        String[] labels = {"\u65e5\u672c\u8a9e", "\u82f1\u8a9e", "\u97d3\u56fd\u8a9e",
                "\u4e2d\u56fd\u8a9e(\u7e41\u4f53\u5b57)", "\u4e2d\u56fd\u8a9e(\u7c21\u4f53\u5b57)"};
        for (int i = 0; i < labels.length; i++) {
            positions[i] = new Vec2();
            positions[i].set(GameEngine.layout().listCenterX - buttonWidth / 2.0F, buttonHeight / 2.0F + (buttonHeight + rowGap) * i);
            addButtonAuto((int) positions[i].x, (int) positions[i].y, (int) buttonWidth, (int) buttonHeight, labels[i], true, 2, 1);
        }
        resetPageIndicator();
    }

    /** Save confirmation flow; {@code returnTo} 0 goes back to the top menu, 1 to the other menu. */
    public void updateSaveDialog(int returnTo) {
        // Step 0 asks the save question (message 2, 0, 1) and waits at step 20 for the answer.
        if (stepData[0] == 0) {
            game.messageWindow.show(game.gameData.message(2, 0, 1));
            stepData[0] = 20;
        } else if (stepData[0] == 10 && !game.messageWindow.isOpen) {
            game.needsRefresh = true;
            if (game.messageWindow.choices[0] == 0) {
                game.adventureLog.reload();
                if (game.adventureLog.slotState(3) == 1) {
                    game.messageWindow.setName(game.adventureLog.slotLabel(3));
                    game.messageWindow.append(game.gameData.message(2, 0, 1), true);
                    stepData[0] = 20;
                } else {
                    stepData[0] = 100;
                }
            } else {
                stepData[0] = 200;
            }
        } else if (stepData[0] == 20 && !game.messageWindow.isOpen) {
            needsRedraw = true;
            game.needsRefresh = true;
            if (game.messageWindow.choices[0] == 0) {
                stepData[0] = 100;
            } else {
                stepData[0] = 200;
            }
        } else if (stepData[0] == 100) {
            game.adventureLog.slot = 3;
            game.adventureLog.write();
            game.messageWindow.show(game.gameData.message(2, 0, 5));
            stepData[0] = 105;
        } else if (stepData[0] == 105 && !game.messageWindow.isOpen) {
            game.messageWindow.show(game.gameData.message(2, 0, 6));
            stepData[0] = 110;
        } else if (stepData[0] == 110 && !game.messageWindow.isOpen) {
            needsRedraw = true;
            game.needsRefresh = true;
            if (game.messageWindow.choices[0] == 0) {
                stepData[0] = 300;
            } else {
                game.messageWindow.show(game.gameData.message(2, 0, 7));
                stepData[0] = 115;
            }
        } else if (stepData[0] == 115 && !game.messageWindow.isOpen) {
            // Step 115 schedules 300 with ActionPicker and fades out over 300; step 999 switches
            // to scene 1 once the fader has finished.
            ActionPicker.schedule(300);
            game.fader.start(300, 0, true);
            stepData[0] = 999;
        } else if (stepData[0] == 999 && !game.messageWindow.isOpen && game.fader.finished) {
            active = false;
            game.nextScene = 1;
            game.sceneChanging = true;
        } else if (stepData[0] == 200 && !game.messageWindow.isOpen) {
            needsRedraw = true;
            game.needsRefresh = true;
            if (returnTo == 0) {
                clearText();
                init();
            } else if (returnTo == 1) {
                clearText();
                init();
                detachPanel(detailPanel);
                phase = 1;
                confirmed = false;
                busy[0] = false;
                pendingFlags[0] = false;
                removeAllButtons();
                selectedIndex = 0;
                buildOtherMenu();
                hoverIndex = -1;
                textPanel.hide();
                slotWidgets[6].show();
            }
            GameEngine.messageWindow().close();
            GameEngine.messageWindow().isOpen = false;
            GameEngine.messageWindow().cursor.hide();
        } else if (stepData[0] == 300 && !game.messageWindow.isOpen) {
            needsRedraw = true;
            game.needsRefresh = true;
            clearText();
            active = false;
            GameEngine.messageWindow().close();
            GameEngine.messageWindow().isOpen = false;
            GameEngine.messageWindow().cursor.hide();
        }
    }

    /**
     * Quit dialog: message 4 asks; choice 1 returns to the 'other' list, and any other choice
     * fades out and, once the fade has finished, requests scene 4.
     */
    public void updateQuitDialog() {
        if (stepData[0] == 0) {
            GameEngine.messageWindow().show(GameEngine.gameData().message(2, 0, 4));
            stepData[0] = 1;
        } else if (stepData[0] == 1 && !GameEngine.messageWindow().isOpen) {
            if (GameEngine.messageWindow().choices[0] == 1) {
                clearText();
                init();
                detachPanel(detailPanel);
                phase = 1;
                confirmed = false;
                busy[0] = false;
                pendingFlags[0] = false;
                removeAllButtons();
                selectedIndex = 0;
                buildOtherMenu();
                hoverIndex = -1;
                slotWidgets[6].show();
                GameEngine.messageWindow().cursor.hide();
            } else {
                game.fader.start(300, 0, true);
                stepData[0] = 2;
            }
        } else if (stepData[0] == 2 && GameEngine.fader().finished) {
            active = false;
            game.nextScene = 1;
            game.sceneChanging = true;
            GameEngine.scenes().request(4);
        }
    }

    /**
     * Resets itemIds and slotIndexes to -1 and slotCount to 0.
     */
    public void resetSlotLists(int filter) {
        int index = 0;
        int[] categoryMasks = {1, 4, 2, 16};
        slotCount = 0;
        for (int i = 0; i < 10; i++) {
            itemIds[i] = -1;
            slotIndexes[i] = -1;
        }
        slotCount = 0;
        for (; index < 10; index++) {}
    }

    /** Builds the inventory page; equipped items are marked. */
    public void buildItemList(boolean firstPage) {
        // Buttons use the inventory slot as their slot id, so the item code can index
        // items[hoverIndex] directly.
        int shownCount = 0;
        Vec2[] positions = new Vec2[10];
        int[] flags = new int[10];
        String[] counts = new String[10];
        boolean[] hasCount = new boolean[10];
        int equippedShown = 0;
        setPanelLayout(1);
        mainPanel.setPageLayout(0, 0.0F, 0);
        mainPanel.setPage(0);
        // Action buttons from an earlier choice are detached before the list is drawn.
        hideItemActions();
        float buttonWidth = GameEngine.layout().listButtonWidth;
        float buttonHeight = GameEngine.layout().listButtonHeight;
        // An empty first inventory slot is treated as an empty inventory and returns to the top
        // grid.
        if (GameEngine.player().items[0] == 0) {
            closeToTop();
        } else {
            for (int slot = 0; slot < 10; slot++) {
                positions[slot] = new Vec2();
                positions[slot].set(0.0F, 0.0F);
                flags[slot] = 0;
                counts[slot] = "";
                hasCount[slot] = false;
                int value = game.player.items[slot];
                if (value > 0) {
                    int itemId;
                    if ((value & 0x100) != 0) {
                        itemId = value & 0xff;
                        // Slots 0 to 4 go on page 1 and 5 to 9 one page width to the right.
                        // Example: slot 7 sits in row 2 of page 2, at y 2 * (height + 5) + 15.
                        positions[slot].set(GameEngine.layout().pageWidth / 2.0F - buttonWidth / 2.0F
                                        + (slot <= 4 ? 0.0F : GameEngine.layout().pageWidth),
                                (slot >= 5 ? slot - 5 : slot) * (buttonHeight + 5.0F) + 15.0F);
                        // Equipped entries use flags 17, others 1; equippedShown stops the second
                        // button from being added for the same slot.
                        flags[slot] = 16;
                        addButton((int) positions[slot].x, (int) positions[slot].y, (int) buttonWidth, (int) buttonHeight,
                                GameEngine.gameData().text(7, itemId), true, 8, 17, slot);
                        equippedShown = 1;
                    } else {
                        itemId = value & 0xff;
                    }
                    // Items 22 and 18 carry a count from herbCount or keyCount; the count is drawn
                    // only on unequipped buttons.
                    if (itemId == 22) {
                        counts[slot] = GameUtil.intToString(game.player.herbCount);
                        hasCount[slot] = true;
                        game.refreshCounters();
                    } else if (itemId == 18) {
                        counts[slot] = GameUtil.intToString(game.player.keyCount);
                        hasCount[slot] = true;
                    }
                    if (equippedShown == 0) {
                        positions[slot].set(GameEngine.layout().pageWidth / 2.0F - buttonWidth / 2.0F
                                        + (slot <= 4 ? 0.0F : GameEngine.layout().pageWidth),
                                (slot >= 5 ? slot - 5 : slot) * (buttonHeight + 5.0F) + 15.0F);
                        flags[slot] = 0;
                        addButton((int) positions[slot].x, (int) positions[slot].y, (int) buttonWidth, (int) buttonHeight,
                                GameEngine.gameData().text(7, itemId), true, 8, 1, slot);
                        if (hasCount[slot]) {
                            slotWidgets[slot].addSubText(counts[slot], buttonWidth - 2.0F, buttonHeight - 20.0F, 33, 301989888);
                        }
                    }
                    // Selection: with no focus slot 0 is highlighted; otherwise the slot holding
                    // the focused item is highlighted, and slot 0 when nothing matches.
                    // pendingIndex is set only for the showItemInfo call, which reads it.
                    if (slot == 0 && focusIndex == -1) {
                        slotWidgets[0].select();
                        pendingIndex = 0;
                        showItemInfo();
                        pendingIndex = -1;
                    } else if (focusIndex != itemId && focusIndex != (itemId & 0xff)) {
                        if (slot == 0) {
                            slotWidgets[0].select();
                            pendingIndex = 0;
                            showItemInfo();
                            pendingIndex = -1;
                        }
                    } else {
                        if (slot != 0) {
                            slotWidgets[0].setSelection(0);
                        }
                        slotWidgets[slot].select();
                        pendingIndex = slot;
                        showItemInfo();
                        pendingIndex = -1;
                    }
                    equippedShown = 0;
                    shownCount++;
                }
            }
            // Six or more items need the second page.
            if (shownCount >= 6) {
                mainPanel.setPageCount(2, 0.0F);
                mainPanel.setIndicatorPosition(GameEngine.layout().pageIndicatorX, GameEngine.layout().pageIndicatorY);
            }
            setMenuEnabled(false);
            // Focus lasts for one rebuild only.
            focusIndex = -1;
            setTitle(GameEngine.strings().menuText(3), true);
        }
    }

    public void onItemPageSwitch(boolean enabled) {}

    /**
     * Lists spells with flag bit 1 in index order. Buttons use the spell index as their slot id
     * but stack by shown count, so spells without the flag leave no gap on screen.
     */
    public void buildSpellList(boolean firstPage) {
        int shownCount = 0;
        removeAllButtons();
        float buttonWidth = GameEngine.layout().listButtonWidth;
        float buttonHeight = GameEngine.layout().listButtonHeight;
        setPanelLayout(1);
        for (int spell = 0; spell < 10; spell++) {
            Vec2 position = new Vec2();
            position.set(GameEngine.layout().pageWidth / 2.0F - buttonWidth / 2.0F,
                    GameEngine.layout().spellListTop + (GameEngine.layout().spellRowGap + buttonHeight) * shownCount);
            if ((SpriteTables.spells[spell].flags & 1) != 0) {
                if (SpriteTables.spells[spell].requiredLevel <= game.player.level) {
                    GameEngine.layout().textVariant = 0;
                    addButton((int) position.x, (int) position.y, (int) buttonWidth, (int) buttonHeight,
                            GameEngine.gameData().text(10, spell), true, 8, 1, spell);
                } else {
                    addButton((int) position.x, (int) position.y, (int) buttonWidth, (int) buttonHeight,
                            GameEngine.strings().menuText(4), true, 7, 1, spell);
                    slotWidgets[spell].setEnabledState(true);
                    slotWidgets[spell].panel().setTouchable(false);
                }
                // The focused spell is highlighted and its info box shown; pendingIndex is set
                // back to focusIndex afterwards.
                if (spell == focusIndex) {
                    slotWidgets[spell].select();
                    pendingIndex = spell;
                    showSpellInfo();
                    pendingIndex = focusIndex;
                }
                shownCount++;
            }
        }
        // With no focus, slot 0 is highlighted and described.
        if (focusIndex == -1) {
            slotWidgets[0].select();
            pendingIndex = 0;
            showSpellInfo();
            pendingIndex = -1;
        }
        focusIndex = -1;
        detailPanel.hide();
        setTitle(GameEngine.strings().menuText(1), true);
    }

    /** Builds the three-page status screen (hero, stats, equipment and spells). */
    public void buildStatusPage(boolean firstPage) {
        // Layout: hero labels in text slots 4 to 6 and stats in 9 to 16 share the first page
        // (stats half a page right), equipment titles 17 to 19 and names 20 to 22 sit one page
        // right, and buildSpellSummary fills the third page.
        String[] heroLabels = {game.player.name,
                TextWrapper.wrapText(GameEngine.strings().menuText(30), GameEngine.font(), 100.0F),
                GameEngine.strings().menuText(31)};
        String[] statLabels = {GameEngine.strings().menuText(35), GameEngine.strings().menuText(36),
                GameEngine.strings().menuText(37), GameEngine.strings().menuText(38), GameEngine.strings().menuText(39),
                GameEngine.strings().menuText(40), GameEngine.strings().menuText(41), GameEngine.strings().menuText(42)};
        String[] equipTitles = {GameEngine.strings().menuText(20), GameEngine.strings().menuText(21),
                GameEngine.strings().menuText(22)};
        String[] heroValues = new String[3];
        heroValues[0] = null;
        heroValues[1] = null;
        GameEngine.gameData();
        // Only the level gets a value; the first two hero lines have none.
        heroValues[2] = SpriteTables.formatNumber(game.player.level, 2);
        String[] statValues = new String[8];
        GameEngine.gameData();
        // Stats are padded to width 3, experience to 5.
        statValues[0] = SpriteTables.formatNumber(game.player.strength, 3);
        GameEngine.gameData();
        statValues[1] = SpriteTables.formatNumber(game.player.agility, 3);
        GameEngine.gameData();
        statValues[2] = SpriteTables.formatNumber(game.player.resilience, 3);
        GameEngine.gameData();
        statValues[3] = SpriteTables.formatNumber(game.player.maxHp, 3);
        GameEngine.gameData();
        statValues[4] = SpriteTables.formatNumber(game.player.maxMp, 3);
        GameEngine.gameData();
        statValues[5] = SpriteTables.formatNumber(game.player.attack, 3);
        GameEngine.gameData();
        statValues[6] = SpriteTables.formatNumber(game.player.defense, 3);
        GameEngine.gameData();
        statValues[7] = SpriteTables.formatNumber(game.player.experience, 5);
        String[] equipNames = new String[3];
        for (int i = 0; i < 3; i++) {
            // An empty equipment slot (id 0) shows menuText(34).
            if (game.player.equippedItem(i + 0) == 0) {
                equipNames[i] = GameEngine.strings().menuText(34);
            } else {
                equipNames[i] = GameEngine.gameData().text(7, game.player.equippedItem(i + 0));
            }
        }
        removeAllLabels();
        removeAllButtons();
        setPanelLayout(1);
        for (int i = 4; i < 22; i++) {
            removeLabel(i);
        }
        float heroX = GameEngine.layout().statusLeft;
        float heroY = GameEngine.layout().statusTop;
        for (int i = 0; i < heroLabels.length; i++) {
            int slot = i + 4;
            addLabel(heroLabels[i], (int) heroX, (int) heroY, 1, scrollOffset, slot);
            mainPanel.attach(textWidgets[slot]);
            if (heroValues[i] != null) {
                textWidgets[slot].addSubText(heroValues[i], 60.0F, 0.0F, 33, 0x1000000 | scrollOffset);
            }
            // Each hero line goes below the previous one by its height plus 6.
            heroY += textWidgets[slot].labelPanel().getSize().y + 6.0F;
        }
        float statY = GameEngine.layout().statusTop;
        float statX = GameEngine.layout().statusLeft + GameEngine.layout().pageWidth / 2.0F;
        float valueX = GameEngine.layout().pageWidth / 2.0F - GameEngine.layout().statusLeft * 2.0F;
        int stat = 0;
        while (stat < statLabels.length) {
            int slot = stat + 9;
            addLabel(statLabels[stat], (int) statX, (int) statY, 1, scrollOffset, slot);
            mainPanel.attach(textWidgets[slot]);
            // Each stat label gets a copy three pages to the right, and both receive the ':value'
            // subtext.
            Widget sideCopy = addSideLabel(textWidgets[slot], statLabels[stat], 1, scrollOffset, 0);
            if (statValues[stat] != null) {
                textWidgets[slot].addSubText(":" + statValues[stat], valueX, 0.0F, 33, scrollOffset | 0x1000000);
                sideCopy.addSubText(":" + statValues[stat], valueX, 0.0F, 33, 0x1000000 | scrollOffset);
            }
            stat++;
            // Stat rows are 20 pixels apart.
            statY += 20.0F;
        }
        float equipX = GameEngine.layout().equipColumnX + GameEngine.layout().pageWidth;
        float equipY = GameEngine.layout().statusTop;
        int equip = 0;
        while (equip < equipTitles.length) {
            int slot = equip + 17;
            addLabel(equipTitles[equip], (int) equipX, (int) equipY, 1, scrollOffset, slot);
            mainPanel.attach(textWidgets[slot]);
            if (equipNames[equip] != null) {
                int nameSlot = equip + 20;
                // Names sit 10 right and 14 below their titles with flag 0x10 added; rows are 34
                // apart.
                addLabel(equipNames[equip], (int) (10.0F + equipX), (int) (14.0F + equipY), 1, scrollOffset | 0x10, nameSlot);
                mainPanel.attach(textWidgets[nameSlot]);
            }
            equip++;
            equipY += 34.0F;
        }
        // Three pages for the swipe code in mode 2.
        mainPanel.setPageLayout(3, 0.0F, 0);
        mainPanel.setIndicatorPosition(GameEngine.layout().pageIndicatorX, GameEngine.layout().pageIndicatorY);
        buildSpellSummary(true);
    }

    /** Third status page: the two learned-spell lists. */
    public void buildSpellSummary(boolean firstPage) {
        // itemIds is reused as scratch, first for spells with flag bit 2, then for those with flag
        // bit 1, each limited to the hero's level.
        String[] firstNames = new String[10];
        String[] secondNames = new String[10];
        String[] headers = {GameEngine.strings().menuText(43), GameEngine.strings().menuText(44)};
        for (int i = 0; i < 10; i++) {
            itemIds[i] = -1;
        }
        int count = 0;
        for (int spell = 0; spell < 10; spell++) {
            if ((SpriteTables.spells[spell].flags & 2) != 0 && SpriteTables.spells[spell].requiredLevel <= game.player.level) {
                itemIds[count] = spell;
                count++;
            }
        }
        // Six entries per list; missing ones show the menuText(4) placeholder.
        for (int i = 0; i < 6; i++) {
            if (itemIds[i] >= 0) {
                GameEngine.layout().textVariant = 0;
                firstNames[i] = GameEngine.gameData().text(10, itemIds[i]);
            } else {
                firstNames[i] = GameEngine.strings().menuText(4);
            }
        }
        float columnWidth = GameEngine.layout().pageWidth / 2.0F;
        float left = GameEngine.layout().statusLeft + 10.0F;
        float top = GameEngine.layout().abilityListTop;
        // Two columns, three rows 20 apart. Example: entry 3 sits in the right column at y top +
        // 25.
        Vec2[] positions = {new Vec2(left, 5.0F + top), new Vec2(left + columnWidth, 5.0F + top), new Vec2(left, 25.0F + top),
                new Vec2(left + columnWidth, 25.0F + top), new Vec2(left, 45.0F + top), new Vec2(columnWidth + left, 45.0F + top)};
        // Everything here is placed two page widths right, on the third page.
        addLabel(headers[0], (int) (positions[0].x + GameEngine.layout().pageWidth * 2.0F), (int) (positions[0].y - 20.0F), 1,
                scrollOffset, 35);
        mainPanel.attach(textWidgets[35]);
        // Each header gets a copy three pages to the left (side 1); the list labels go into slots
        // 23 to 28 and 29 to 34.
        addSideLabel(textWidgets[35], headers[0], 1, 0, 1);
        for (int i = 0; i < 6; i++) {
            removeLabel(i + 23);
            addLabel(firstNames[i], (int) (positions[i].x + GameEngine.layout().pageWidth * 2.0F), (int) positions[i].y, 1,
                    scrollOffset, i + 23);
            mainPanel.attach(textWidgets[i + 23]);
        }
        for (int i = 0; i < itemIds.length; i++) {
            itemIds[i] = -1;
        }
        int secondCount = 0;
        for (int spell = 0; spell < 10; spell++) {
            if ((SpriteTables.spells[spell].flags & 1) != 0 && SpriteTables.spells[spell].requiredLevel <= game.player.level) {
                itemIds[secondCount] = spell;
                secondCount++;
            }
        }
        for (int i = 0; i < 6; i++) {
            if (itemIds[i] >= 0) {
                GameEngine.layout().textVariant = 0;
                secondNames[i] = GameEngine.gameData().text(10, itemIds[i]);
            } else {
                secondNames[i] = GameEngine.strings().menuText(4);
            }
        }
        // The second list sits abilitySectionHeight below the first.
        addLabel(headers[1], (int) (positions[0].x + GameEngine.layout().pageWidth * 2.0F),
                (int) (positions[0].y + GameEngine.layout().abilitySectionHeight - 20.0F), 1, scrollOffset, 36);
        mainPanel.attach(textWidgets[36]);
        addSideLabel(textWidgets[36], headers[1], 1, 0, 1);
        for (int i = 0; i < 6; i++) {
            removeLabel(i + 29);
            addLabel(secondNames[i], (int) (positions[i].x + GameEngine.layout().pageWidth * 2.0F),
                    (int) (positions[i].y + GameEngine.layout().abilitySectionHeight), 1, scrollOffset, i + 29);
            mainPanel.attach(textWidgets[i + 29]);
        }
    }

    /**
     * The four list buttons take slots 0 to 3 through addButtonAuto in label order, and the quit
     * button goes into overlay slot 6; updateOtherMenu maps these ids to modes.
     */
    public void buildOtherMenu() {
        String[] labels = {GameEngine.strings().menuText(6), GameEngine.strings().menuText(82),
                GameEngine.strings().menuText(48), GameEngine.strings().menuText(98)};
        Vec2[] positions = new Vec2[6];
        float buttonWidth = GameEngine.layout().listButtonWidth;
        float buttonHeight = GameEngine.layout().listButtonHeight;
        removeAllButtons();
        setPanelLayout(2);
        mainPanel.setPageLayout(0, 0.0F, 0);
        mainPanel.setPage(0);
        for (int i = 0; i < labels.length; i++) {
            positions[i] = new Vec2();
            positions[i].set(GameEngine.layout().listCenterX - buttonWidth / 2.0F,
                    GameEngine.layout().listTop + (GameEngine.layout().optionRowGap + buttonHeight) * i);
        }
        for (int i = 0; i < labels.length; i++) {
            addButtonAuto((int) positions[i].x, (int) positions[i].y, (int) buttonWidth, (int) buttonHeight, labels[i], true, 2, 1);
        }
        // Overlay slot 6 sits at the right edge, one button height below the top offset, outside
        // mainPanel.
        addOverlayButton((int) (320.0F - buttonWidth), (int) (GameEngine.layout().topOffset + buttonHeight), (int) buttonWidth,
                (int) buttonHeight, GameEngine.strings().menuText(97), true, 2, 0, 6);
        resetPageIndicator();
    }

    /**
     * Three buttons in slots 0 to 2 become settings pages 0 to 2 in updateSettings.
     */
    public void buildSettingsMenu() {
        Vec2[] positions = new Vec2[6];
        // The first row starts half a button plus 5 below listTop.
        float top = GameEngine.layout().listTop + GameEngine.layout().listButtonHeight / 2.0F + 5.0F;
        float buttonWidth = GameEngine.layout().listButtonWidth;
        float buttonHeight = GameEngine.layout().listButtonHeight;
        float rowGap = GameEngine.layout().optionRowGap;
        removeAllButtons();
        setPanelLayout(2);
        mainPanel.setPageLayout(0, 0.0F, 0);
        mainPanel.setPage(0);
        String[] labels = {GameEngine.strings().menuText(116), GameEngine.strings().menuText(81),
                GameEngine.strings().menuText(47)};
        for (int i = 0; i < labels.length; i++) {
            positions[i] = new Vec2();
            positions[i].set(GameEngine.layout().listCenterX - buttonWidth / 2.0F, (buttonHeight + rowGap) * i + top);
            addButtonAuto((int) positions[i].x, (int) positions[i].y, (int) buttonWidth, (int) buttonHeight, labels[i], true, 2, 1);
        }
        resetPageIndicator();
    }

    /** Lists the equipped weapon, armor, shield and special equipment. */
    public void buildEquipmentOverview() {
        // Rows 0 to 2 show the item in equipment slots 0 to 2 or the category title; rows 3 onward
        // list equipped special items (ids 35, 34, 33, 20), or one title row when none is
        // equipped.
        int specialShown = 0;
        int[] flags = new int[10];
        boolean[] visible = new boolean[10];
        String[] labels = new String[10];
        Vec2[] positions = new Vec2[10];
        String[] categoryNames = {GameEngine.strings().menuText(20), GameEngine.strings().menuText(21),
                GameEngine.strings().menuText(22), GameEngine.strings().menuText(108), "\u3076\u304d", "\u3088\u308d\u3044",
                "\u305f\u3066", "\u305d\u3046\u3057\u3087\u304f\u3072\u3093"};
        String[] emptyTitles = {GameEngine.strings().menuText(20), GameEngine.strings().menuText(21),
                GameEngine.strings().menuText(22), GameEngine.strings().menuText(108), "\u3076\u304d", "\u3088\u308d\u3044",
                "\u305f\u3066", "\u305d\u3046\u3057\u3087\u304f\u3072\u3093"};
        int[] specialItems = {35, 34, 33, 20};
        removeAllButtons();
        setPanelLayout(1);
        float buttonWidth = GameEngine.layout().listButtonWidth;
        float buttonHeight = GameEngine.layout().listButtonHeight;
        for (int i = 0; i < 10; i++) {
            labels[i] = GameEngine.strings().menuText(34);
            visible[i] = false;
        }
        for (int i = 0; i < 3; i++) {
            // equippedItem gives 0 for an empty slot; otherwise its low 8 bits name the item.
            if (game.player.equippedItem(i) != 0) {
                int equipped = game.player.equippedItem(i);
                labels[i] = GameEngine.gameData().text(7, equipped & 0xff);
                visible[i] = true;
                flags[i] = 16;
            } else {
                labels[i] = emptyTitles[i];
                visible[i] = true;
                flags[i] = 0;
            }
        }
        int row = 3;
        // The scan stops at the first empty inventory slot. Special items that are not equipped
        // are skipped.
        for (int slot = 0; slot < 10; slot++) {
            visible[row] = false;
            flags[row] = 0;
            int value = game.player.items[slot];
            int isSpecial = 0;
            for (int j = 0; j < 4; j++) {
                if ((value & 0xff) == specialItems[j]) {
                    isSpecial = 1;
                }
            }
            // Special items are listed only when equipped; the limit of row 7 caps them at four
            // rows.
            if (isSpecial != 0) {
                if ((value & 0xff) <= 0 || (value & 0x100) == 0) {
                    continue;
                }
                labels[row] = GameEngine.gameData().text(7, value & 0xff);
                visible[row] = true;
                specialShown = 1;
                flags[row] = 16;
                row++;
                if (row == 7) {
                    specialShown = 1;
                    break;
                }
            } else if (value <= 0) {
                break;
            }
        }
        // With no special item equipped, the title fills the next row without advancing row.
        if (specialShown == 0) {
            labels[row] = emptyTitles[3];
            visible[row] = true;
            flags[row] = 0;
        }
        // Rows 0 to 4 on page 1 and rows 5 and 6 on page 2, with the same spacing as
        // buildItemList.
        for (int i = 0; i < 7; i++) {
            if (visible[i]) {
                positions[i] = new Vec2();
                positions[i].set(GameEngine.layout().pageWidth / 2.0F - buttonWidth / 2.0F
                                + (i <= 4 ? 0.0F : GameEngine.layout().pageWidth),
                        (i >= 5 ? i - 5 : i) * (buttonHeight + 5.0F) + 15.0F);
                // flags[i] | 1 gives 17 for equipped rows and 1 for title rows.
                addButtonAuto((int) positions[i].x, (int) positions[i].y, (int) buttonWidth, (int) buttonHeight, labels[i], true, 2,
                        flags[i] | 1);
            }
        }
        // row 6 or more means rows 3 to 5 are filled, so page 2 is needed; each visible button
        // also gets a copy two pages away in slots 20 to 29, rows 0 to 4 to the right and later
        // rows to the left.
        if (row >= 6) {
            mainPanel.setPageLayout(2, 0.0F, 0);
            mainPanel.setIndicatorPosition(GameEngine.layout().pageIndicatorX, GameEngine.layout().pageIndicatorY);
            for (int copy = 20; copy < 30; copy++) {
                int source = copy - 20;
                if (slotVisible[source]) {
                    Vec2 position = positions[source];
                    float x = position.x;
                    position.x = (source >= 5 ? -GameEngine.layout().pageWidth * 2.0F : GameEngine.layout().pageWidth * 2.0F) + x;
                    addButton((int) position.x, (int) position.y, (int) buttonWidth, (int) buttonHeight, labels[source], true,
                            2, 17, copy);
                }
            }
        } else {
            mainPanel.setPageLayout(1, 0.0F, 0);
            mainPanel.setPage(0);
        }
        updateCursorBar(true, 0);
        // No highlight or choice carries over into the overview.
        pendingIndex = -1;
        hoverIndex = -1;
        relinkPanels();
    }

    /**
     * Lists items with flag bit 1 by inventory slot with the equipped one highlighted, and ends
     * with the menuText(83) entry in slot 12, highlighted when nothing is equipped.
     */
    public void buildWeaponList() {
        int shownCount = 0;
        String[] names = new String[11];
        Vec2[] positions = new Vec2[11];
        int[] types = new int[11];
        int[] states = new int[11];
        int equippedShown = 0;
        removeAllButtons();
        detailPanel.hide();
        for (int i = 0; i < 11; i++) {
            names[i] = "";
        }
        setPanelLayout(1);
        float buttonWidth = GameEngine.layout().listButtonWidth;
        float buttonHeight = GameEngine.layout().listButtonHeight;
        for (int slot = 0; slot < 10; slot++) {
            int equipped = 0;
            positions[shownCount] = new Vec2();
            positions[shownCount].set(0.0F, 0.0F);
            states[shownCount] = 0;
            int value = game.player.items[slot];
            int itemId = value & 0xff;
            if ((SpriteTables.items[itemId].flags & 1) != 0) {
                if ((value & 0x100) != 0) {
                    equipped = 1;
                }
                if (equipped == 0) {
                    // Placed by shown count, five per page. Example: the seventh entry (count 6)
                    // is on page 2 at y 15 + (5 + height).
                    positions[shownCount].set(GameEngine.layout().pageWidth / 2.0F - buttonWidth / 2.0F
                            + shownCount / 5 * GameEngine.layout().pageWidth, 15.0F + (5.0F + buttonHeight) * (shownCount % 5));
                    names[shownCount] = GameEngine.gameData().text(7, itemId);
                    types[shownCount] = 8;
                    states[shownCount] = 0;
                    addButton((int) positions[shownCount].x, (int) positions[shownCount].y, (int) buttonWidth, (int) buttonHeight,
                            names[shownCount], true, 8, 0, slot);
                } else {
                    positions[shownCount].set(GameEngine.layout().pageWidth / 2.0F - buttonWidth / 2.0F
                            + shownCount / 5 * GameEngine.layout().pageWidth, 15.0F + (5.0F + buttonHeight) * (shownCount % 5));
                    names[shownCount] = GameEngine.gameData().text(7, itemId);
                    types[shownCount] = 8;
                    states[shownCount] = 16;
                    addButton((int) positions[shownCount].x, (int) positions[shownCount].y, (int) buttonWidth, (int) buttonHeight,
                            names[shownCount], true, 8, 16, slot);
                    equippedShown = 1;
                    slotWidgets[slot].select();
                    pendingIndex = slot;
                    showEquipInfo(true);
                    pendingIndex = -1;
                }
                shownCount++;
            }
        }
        positions[shownCount] = new Vec2();
        positions[shownCount].set(GameEngine.layout().pageWidth / 2.0F - buttonWidth / 2.0F
                + shownCount / 5 * GameEngine.layout().pageWidth, 15.0F + (5.0F + buttonHeight) * (shownCount % 5));
        positions[10] = positions[shownCount];
        types[10] = 8;
        states[10] = 0;
        addButton((int) positions[shownCount].x, (int) positions[shownCount].y, (int) buttonWidth, (int) buttonHeight,
                GameEngine.strings().menuText(83), true, 8, 0, 12);
        // subMode is also reset to 0 so showEquipInfo reads the weapon category.
        if (equippedShown == 0) {
            slotWidgets[12].select();
            subMode = 0;
            pendingIndex = 12;
            showEquipInfo(true);
            pendingIndex = -1;
        }
        // The page count includes the extra entry: with 5 weapons it falls at count 5, on page 2.
        if (shownCount >= 10) {
            mainPanel.setPageCount(3, 0.0F);
            mainPanel.setIndicatorPosition(GameEngine.layout().pageIndicatorX, GameEngine.layout().pageIndicatorY);
            mainPanel.setPage(0);
        } else if (shownCount >= 5) {
            mainPanel.setPageCount(2, 0.0F);
            mainPanel.setIndicatorPosition(GameEngine.layout().pageIndicatorX, GameEngine.layout().pageIndicatorY);
            mainPanel.setPage(0);
        } else {
            mainPanel.setPageCount(1, 0.0F);
            mainPanel.setIndicatorPosition(GameEngine.layout().pageIndicatorX, GameEngine.layout().pageIndicatorY);
            mainPanel.setPage(0);
        }
        relinkPanels();
        updateCursorBar(true, 0);
    }

    /**
     * Same layout as buildWeaponList for items with flag bit 4.
     */
    public void buildArmorList() {
        int shownCount = 0;
        int slot = 0;
        Vec2 position = new Vec2();
        int equippedShown = 0;
        removeAllButtons();
        setPanelLayout(1);
        float buttonWidth = GameEngine.layout().listButtonWidth;
        float buttonHeight = GameEngine.layout().listButtonHeight;
        position.set(GameEngine.layout().pageWidth / 2.0F - buttonWidth / 2.0F, 15.0F + (5.0F + buttonHeight) * 0);
        for (; slot < 10; slot++) {
            int equipped = 0;
            position.set(0.0F, 0.0F);
            int value = game.player.items[slot];
            int itemId = value & 0xff;
            if ((SpriteTables.items[itemId].flags & 4) != 0) {
                if ((value & 0x100) != 0) {
                    equipped = 1;
                }
                if (equipped == 0) {
                    position.set(GameEngine.layout().pageWidth / 2.0F - buttonWidth / 2.0F
                            + shownCount / 5 * GameEngine.layout().pageWidth, 15.0F + (5.0F + buttonHeight) * (shownCount % 5));
                    addButton((int) position.x, (int) position.y, (int) buttonWidth, (int) buttonHeight,
                            GameEngine.gameData().text(7, itemId), true, 8, 0, slot);
                } else {
                    position.set(GameEngine.layout().pageWidth / 2.0F - buttonWidth / 2.0F
                            + shownCount / 5 * GameEngine.layout().pageWidth, 15.0F + (5.0F + buttonHeight) * (shownCount % 5));
                    addButton((int) position.x, (int) position.y, (int) buttonWidth, (int) buttonHeight,
                            GameEngine.gameData().text(7, itemId), true, 8, 16, slot);
                    equippedShown = 1;
                    slotWidgets[slot].select();
                    pendingIndex = slot;
                    showEquipInfo(true);
                    pendingIndex = -1;
                }
                shownCount++;
            }
        }
        position.set(GameEngine.layout().pageWidth / 2.0F - buttonWidth / 2.0F + shownCount / 5 * GameEngine.layout().pageWidth,
                15.0F + (5.0F + buttonHeight) * (shownCount % 5));
        addButton((int) position.x, (int) position.y, (int) buttonWidth, (int) buttonHeight, GameEngine.strings().menuText(83),
                true, 8, 0, 12);
        if (equippedShown == 0) {
            slotWidgets[12].select();
            pendingIndex = 12;
            showEquipInfo(true);
            pendingIndex = -1;
        }
        if (shownCount >= 10) {
            mainPanel.setPageCount(3, 0.0F);
            mainPanel.setIndicatorPosition(GameEngine.layout().pageIndicatorX, GameEngine.layout().pageIndicatorY);
            mainPanel.setPage(0);
        } else if (shownCount >= 5) {
            mainPanel.setPageCount(2, 0.0F);
            mainPanel.setIndicatorPosition(GameEngine.layout().pageIndicatorX, GameEngine.layout().pageIndicatorY);
            mainPanel.setPage(0);
        } else {
            mainPanel.setPageCount(1, 0.0F);
            mainPanel.setIndicatorPosition(GameEngine.layout().pageIndicatorX, GameEngine.layout().pageIndicatorY);
            mainPanel.setPage(0);
        }
        relinkPanels();
        updateCursorBar(true, 0);
    }

    /**
     * Same layout for items with flag bit 2; it also clears focusIndex at the end.
     */
    public void buildShieldList() {
        int shownCount = 0;
        int equippedShown = 0;
        Vec2 position = new Vec2();
        removeAllButtons();
        setPanelLayout(1);
        float buttonWidth = GameEngine.layout().listButtonWidth;
        float buttonHeight = GameEngine.layout().listButtonHeight;
        for (int slot = 0; slot < 10; slot++) {
            int equipped = 0;
            position.set(0.0F, 0.0F);
            int value = game.player.items[slot];
            int itemId = value & 0xff;
            if ((SpriteTables.items[itemId].flags & 2) != 0) {
                if ((value & 0x100) != 0) {
                    equipped = 1;
                    equippedShown = 1;
                }
                if (equipped == 0) {
                    position.set(GameEngine.layout().pageWidth / 2.0F - buttonWidth / 2.0F
                            + shownCount / 5 * GameEngine.layout().pageWidth, 15.0F + (5.0F + buttonHeight) * (shownCount % 5));
                    addButton((int) position.x, (int) position.y, (int) buttonWidth, (int) buttonHeight,
                            GameEngine.gameData().text(7, itemId), true, 8, 0, slot);
                } else {
                    position.set(GameEngine.layout().pageWidth / 2.0F - buttonWidth / 2.0F
                            + shownCount / 5 * GameEngine.layout().pageWidth, 15.0F + (5.0F + buttonHeight) * (shownCount % 5));
                    addButton((int) position.x, (int) position.y, (int) buttonWidth, (int) buttonHeight,
                            GameEngine.gameData().text(7, itemId), true, 8, 16, slot);
                    slotWidgets[slot].select();
                    pendingIndex = slot;
                    showEquipInfo(true);
                    pendingIndex = -1;
                }
                shownCount++;
            }
        }
        position.set(GameEngine.layout().pageWidth / 2.0F - buttonWidth / 2.0F + shownCount / 5 * GameEngine.layout().pageWidth,
                15.0F + (5.0F + buttonHeight) * (shownCount % 5));
        addButton((int) position.x, (int) position.y, (int) buttonWidth, (int) buttonHeight, GameEngine.strings().menuText(83),
                true, 8, 0, 12);
        if (equippedShown == 0) {
            slotWidgets[12].select();
            pendingIndex = 12;
            showEquipInfo(true);
            pendingIndex = -1;
        }
        if (shownCount >= 10) {
            mainPanel.setPageCount(3, 0.0F);
            mainPanel.setIndicatorPosition(GameEngine.layout().pageIndicatorX, GameEngine.layout().pageIndicatorY);
            mainPanel.setPage(0);
        } else if (shownCount >= 5) {
            mainPanel.setPageCount(2, 0.0F);
            mainPanel.setIndicatorPosition(GameEngine.layout().pageIndicatorX, GameEngine.layout().pageIndicatorY);
            mainPanel.setPage(0);
        } else {
            mainPanel.setPageCount(1, 0.0F);
            mainPanel.setIndicatorPosition(GameEngine.layout().pageIndicatorX, GameEngine.layout().pageIndicatorY);
            mainPanel.setPage(0);
        }
        relinkPanels();
        updateCursorBar(true, 0);
        focusIndex = -1;
    }

    /** Lists special equipment; works on {@link #savedSlots} once the list has been edited. */
    public void buildAccessoryList() {
        // Lists items with flag 0x10 and ends with a menuText(25) entry in slot 12. While
        // equipListFresh is false the list is drawn from savedSlots, so edits made in this
        // category show before they are written back.
        int shownCount = 0;
        int matchedSlot = -1;
        int firstSlot = -1;
        int equipped = 0;
        int selectionDone = 0;
        Vec2[] positions = new Vec2[10];
        String[] names = new String[10];
        int[] states = new int[10];
        for (int i = 0; i < 10; i++) {
            names[i] = "";
        }
        setPanelLayout(1);
        float buttonWidth = GameEngine.layout().listButtonWidth;
        float buttonHeight = GameEngine.layout().listButtonHeight;
        mainPanel.setPageLayout(0, 0.0F, 0);
        removeAllButtons();
        int slot = 0;
        while (slot < 10) {
            positions[slot] = new Vec2();
            positions[slot].set(0.0F, 0.0F);
            int value = game.player.items[slot];
            int itemId = value & 0xff;
            int itemFlags = SpriteTables.items[itemId].flags;
            // originalSlots keeps the live value while savedSlots is displayed; in the fresh case
            // savedSlots becomes the snapshot.
            if (!equipListFresh) {
                originalSlots[slot] = value;
                value = savedSlots[slot];
                itemId = value & 0xff;
                itemFlags = SpriteTables.items[itemId].flags;
            } else {
                savedSlots[slot] = value;
            }
            if ((itemFlags & 0x10) != 0) {
                if ((value & 0x100) != 0) {
                    equipped = 1;
                }
                if (equipListFresh) {}
                if (equipped == 0) {
                    names[slot] = GameEngine.gameData().text(7, itemId);
                    positions[slot].set(GameEngine.layout().pageWidth / 2.0F - buttonWidth / 2.0F
                            + shownCount / 5 * GameEngine.layout().pageWidth, 15.0F + (5.0F + buttonHeight) * (shownCount % 5));
                    addButton((int) positions[slot].x, (int) positions[slot].y, (int) buttonWidth, (int) buttonHeight, names[slot],
                            true, 8, 0, slot);
                    slotVisible[slot] = true;
                    states[slot] = 0;
                    if (shownCount == 0) {
                        firstSlot = slot;
                    }
                } else {
                    names[slot] = GameEngine.gameData().text(7, itemId);
                    positions[slot].set(GameEngine.layout().pageWidth / 2.0F - buttonWidth / 2.0F
                            + shownCount / 5 * GameEngine.layout().pageWidth, 15.0F + (5.0F + buttonHeight) * (shownCount % 5));
                    addButton((int) positions[slot].x, (int) positions[slot].y, (int) buttonWidth, (int) buttonHeight, names[slot],
                            true, 8, 16, slot);
                    slotVisible[slot] = true;
                    states[slot] = 16;
                    if (shownCount == 0) {
                        firstSlot = slot;
                    }
                }
                // focusIndex is compared with the full value, equipped bit included, so the entry
                // is reselected in its edited state.
                if (focusIndex != -1 && focusIndex == value && matchedSlot == -1) {
                    pendingIndex = slot;
                    matchedSlot = slot;
                }
                shownCount++;
                // The first match is highlighted once and its info box shown.
                if (selectionDone == 0 && pendingIndex != -1 && matchedSlot != -1) {
                    pendingIndex = matchedSlot;
                    slotWidgets[matchedSlot].select();
                    showEquipInfo(false);
                    selectionDone = 1;
                }
            }
            slot++;
            equipped = 0;
        }
        // Without focus, any leftover highlight is dropped so the first shown entry is highlighted
        // instead.
        if (focusIndex == -1) {
            selectionDone = 0;
            pendingIndex = -1;
        }
        if (selectionDone == 0 && pendingIndex == -1 && shownCount != 0) {
            pendingIndex = firstSlot;
            slotWidgets[pendingIndex].select();
            deselectOthers(pendingIndex);
            subMode = 3;
            showEquipInfo(true);
        }
        Vec2 backPosition = new Vec2(GameEngine.layout().pageWidth / 2.0F - buttonWidth / 2.0F
                + shownCount / 5 * GameEngine.layout().pageWidth, 15.0F + (5.0F + buttonHeight) * (shownCount % 5));
        // The back entry is created directly rather than through addButton, so it replaces
        // whatever widget slot 12 held.
        slotWidgets[12] = new Widget();
        slotWidgets[12].create(7, backPosition.x, backPosition.y, buttonWidth, buttonHeight, GameEngine.strings().menuText(25), 0);
        slotWidgets[12].setTouchChildren(true);
        slotVisible[12] = true;
        mainPanel.attach(slotWidgets[12]);
        // The page count includes the back entry: 5 items make 6 buttons, which need two pages.
        int totalButtons = shownCount + 1;
        if (totalButtons > 10) {
            mainPanel.setPageCount(3, 0.0F);
            mainPanel.setIndicatorPosition(GameEngine.layout().pageIndicatorX, GameEngine.layout().pageIndicatorY);
            mainPanel.setPage(0);
        } else if (totalButtons > 5) {
            mainPanel.setPageCount(2, 0.0F);
            mainPanel.setIndicatorPosition(GameEngine.layout().pageIndicatorX, GameEngine.layout().pageIndicatorY);
            mainPanel.setPage(0);
        } else {
            mainPanel.setPageCount(1, 0.0F);
            mainPanel.setIndicatorPosition(GameEngine.layout().pageIndicatorX, GameEngine.layout().pageIndicatorY);
            mainPanel.setPage(0);
        }
        mainPanel.setIndicatorPosition(GameEngine.layout().pageIndicatorX, GameEngine.layout().pageIndicatorY);
        if (equipListFresh) {
            mainPanel.setPage(0);
        }
        relinkPanels();
        updateCursorBar(true, 0);
    }

    /**
     * Four help buttons in slots 0 to 3; the help flow shows the message for the tapped slot id.
     * The third label is wrapped to the button width plus 5.
     */
    public void buildHelpMenu(boolean firstPage) {
        removeAllButtons();
        String[] labels = {GameEngine.strings().menuText(49), GameEngine.strings().menuText(50),
                TextWrapper.wrapText(GameEngine.strings().menuText(51), GameEngine.font(),
                        GameEngine.layout().listButtonWidth + 5.0F),
                GameEngine.strings().menuText(52)};
        float buttonWidth = GameEngine.layout().listButtonWidth;
        float buttonHeight = GameEngine.layout().listButtonHeight;
        setPanelLayout(1);
        for (int i = 0; i < 4; i++) {
            addButtonAuto((int) (GameEngine.layout().listCenterX - buttonWidth / 2.0F),
                    (int) (35.0F + (GameEngine.layout().optionRowGap + buttonHeight) * i), (int) buttonWidth, (int) buttonHeight,
                    labels[i], true, 2, 1);
        }
    }

    /** Settings page with the hero preview and its position/size buttons. */
    public void buildAppearancePage() {
        // Buttons 0 to 3 choose the preview position and 4 to 6 the scale (65 wide); each group
        // highlights the stored setting.
        String[] labels = {GameEngine.strings().menuText(117), GameEngine.strings().menuText(102),
                GameEngine.strings().menuText(118), GameEngine.strings().menuText(103), GameEngine.strings().menuText(104),
                GameEngine.strings().menuText(105), GameEngine.strings().menuText(106)};
        String[] titles = {GameEngine.strings().menuText(119), GameEngine.strings().menuText(120)};
        float buttonWidth = GameEngine.layout().settingsButtonWidth;
        float buttonHeight = GameEngine.layout().menuButtonHeight;
        Vec2[] positions = {new Vec2(13.0F, 35.0F), new Vec2(13.0F, 40.0F + buttonHeight), new Vec2(18.0F + buttonWidth, 35.0F),
                new Vec2(18.0F + buttonWidth, 40.0F + buttonHeight), new Vec2(6.0F, 140.0F), new Vec2(78.0F, 140.0F),
                new Vec2(150.0F, 140.0F)};
        Vec2[] titlePositions = {new Vec2(GameEngine.layout().pageWidth / 2.0F, 10.0F),
                new Vec2(GameEngine.layout().pageWidth / 2.0F, 120.0F)};
        mainPanel.setPageLayout(0, 0.0F, 0);
        removeAllButtons();
        setPanelLayout(1);
        for (int i = 0; i < labels.length; i++) {
            addButton((int) positions[i].x, (int) positions[i].y, (int) (i >= 4 ? 65.0F : buttonWidth), (int) buttonHeight,
                    labels[i], true, 7, 0, i);
            if (i <= 3 && game.gameData.previewCharacter == i) {
                slotWidgets[i].select();
            } else if (i >= 4 && game.gameData.previewScale == i - 4) {
                slotWidgets[i].select();
            }
        }
        for (int i = 0; i < titles.length; i++) {
            addLabel(titles[i], (int) titlePositions[i].x, (int) titlePositions[i].y, 1, 1, i);
            mainPanel.addChild(textWidgets[i]);
        }
        // Slot 20 holds the preview area on layer 0, placed just above mainPanel with 3 pixels of
        // overlap.
        float previewHeight = GameEngine.layout().previewHeight;
        slotWidgets[20] = new Widget();
        slotWidgets[20].create(14, mainPanel.getPosition().x, mainPanel.getPosition().y - previewHeight + 3.0F,
                GameEngine.layout().pageWidth, previewHeight, "", 0);
        GameEngine.addToLayer(0, slotWidgets[20]);
        slotVisible[20] = true;
        int character = game.gameData.previewCharacter;
        int scale = game.gameData.previewScale;
        // The figure is scaled to 0.6 of the layout scale, as in updateSettings, and pinned to an
        // edge for scale 2 with position 0 or 2.
        itemIcon = new FieldCharacter2(game.heroTexture, game.heroPalette());
        itemIcon.setPosition(GameEngine.layout().previewPositions[character].x,
                previewHeight - GameEngine.layout().previewPositions[character].y + GameEngine.layout().topOffset);
        itemIcon.setScale(GameEngine.layout().previewScales[scale] * 0.6F);
        if ((character % 2 == 0 || character == 0) && scale == 2) {
            float previewX = character == 0
                    ? 0.0F + GameEngine.layout().previewEdgeMargin + itemIcon.frameSize().x / 2.0F
                    : GameEngine.layout().pageWidth - GameEngine.layout().previewEdgeMargin - itemIcon.frameSize().x / 2.0F;
            itemIcon.setPosition(previewX,
                    previewHeight - GameEngine.layout().previewPositions[character].y + GameEngine.layout().topOffset);
        }
        // The first badge is a 32.4 square with the icon centred at scale 0.42; the second holds
        // the arrow texture at scale 0.6.
        gaugeWidgets[0] = new Widget();
        gaugeWidgets[0].create(14, GameEngine.layout().pageWidth - GameEngine.layout().badgeOffsets[character].x,
                previewHeight - GameEngine.layout().badgeOffsets[character].y - 32.4F + GameEngine.layout().topOffset, 32.4F,
                32.4F, "", 0);
        gaugeWidgets[0].panel().setAlignment(1);
        gaugeWidgets[0].panel().setSize(32.4F, 32.4F);
        TiledSprite iconSprite = new TiledSprite();
        iconSprite.setTexture(game.iconTexture);
        iconSprite.setScale(0.42000002F);
        iconSprite.setPosition(16.2F, 16.2F);
        iconSprite.setAlignment(0);
        gaugeWidgets[0].attach(iconSprite);
        gaugeWidgets[1] = new Widget();
        gaugeWidgets[1].create(14, gaugeWidgets[0].getPosition().x + 5.67F,
                previewHeight - GameEngine.layout().badgeOffsets[character].y + 50.0F + GameEngine.layout().topOffset, 22.68F,
                16.2F, "", 0);
        gaugeWidgets[1].panel().setAlignment(1);
        gaugeWidgets[1].panel().setSize(22.68F, 16.2F);
        TiledSprite arrowSprite = new TiledSprite();
        arrowSprite.setRegion(game.arrowTexture, 0.0F, 0.0F, game.arrowTexture.getWidth(), game.arrowTexture.getHeight());
        arrowSprite.setPosition(gaugeWidgets[1].panel().getSize().x * 0.75F - game.arrowTexture.getWidth() / 2,
                gaugeWidgets[1].panel().getSize().y * 0.75F - game.arrowTexture.getHeight() / 2);
        arrowSprite.setScale(0.6F);
        gaugeWidgets[1].attach(arrowSprite);
        slotWidgets[20].attach(itemIcon);
        slotWidgets[20].attach(gaugeWidgets[0]);
        slotWidgets[20].attach(gaugeWidgets[1]);
        confirmButton = new Widget();
        confirmButton.create(7, mainPanel.getSize().x / 2.0F - GameEngine.layout().closeButtonWidth / 2.0F,
                mainPanel.getSize().y - GameEngine.layout().closeButtonBottomMargin, GameEngine.layout().closeButtonWidth,
                GameEngine.layout().closeButtonHeight, GameEngine.strings().menuText(85), 1);
        confirmButton.setTouchChildren(true);
        mainPanel.addChild(confirmButton);
        // relinkPanels links the preview in slot 20 to mainPanel.
        relinkPanels();
    }

    /**
     * Loads the cancel icon, two map images and a marker image, and wraps the second map and the
     * marker in sprites for the map view.
     */
    public void loadTextures() {
        cancelIcon = Texture.load(GameEngine.assets().open("cancel_icon.png"), 4);
        cancelIcon.setSmooth(true);
        tiles[0] = Texture.load(GameEngine.assets().open("DQ1_tizu.png"), 4);
        tiles[1] = Texture.load(GameEngine.assets().open("DQ1_tizu2.png"), 4);
        handIcon = Texture.load(GameEngine.assets().open("hane.png"), 4);
        tiles[0].setSmooth(true);
        tiles[1].setSmooth(true);
        handIcon.setSmooth(true);
        mapSprite = new SpriteWidget(new TiledSprite(tiles[1]));
        handSprite = new SpriteWidget(new TiledSprite(handIcon));
    }

    /**
     * Builds the widgets that live for the whole menu; loadTextures runs first because the cancel
     * sprite is cut from cancelIcon's size.
     */
    public void createWidgets() {
        loadTextures();
        mainPanel = new Panel();
        mainPanel.setSize(GameEngine.layout().pageWidth, GameEngine.layout().mainPanelHeight);
        mainPanel.setPosition(GameEngine.layout().panelX, GameEngine.layout().mainPanelY);
        mainPanel.setTouchable(false);
        mainPanel.setYOffset(-GameEngine.layout().mainPanelYOffset);
        for (int i = 0; i < 2; i++) {
            headerLabels[i] = new Widget();
            // Header labels are centred at x 160 of the 320-wide panel; only the first is shown.
            headerLabels[i].create(1, 160.0F, 4.0F, 0.0F, 0.0F, "", 0);
            headerLabels[i].setAlignment(17);
            mainPanel.addChild(headerLabels[i]);
            if (i != 0) {
                headerLabels[i].hide();
            }
        }
        menuPanel = new Panel();
        menuPanel.setAlignment(1);
        menuPanel.setSize(GameEngine.layout().cancelButtonWidth, GameEngine.layout().cancelButtonHeight);
        // Cancel button in the bottom right corner of the screen.
        menuPanel.setPosition(320.0F - GameEngine.layout().cancelButtonWidth,
                GameEngine.layout().screenHeight - GameEngine.layout().cancelButtonHeight);
        cancelSprite = new TiledSprite();
        // Left half of the icon, the live look.
        cancelSprite.setRegion(cancelIcon, 0.0F, 0.0F, cancelIcon.getWidth() / 2, cancelIcon.getHeight());
        cancelSprite.setAlignment(0);
        cancelSprite.setPosition(menuPanel.getSize().x / 2.0F, menuPanel.getSize().y / 2.0F);
        menuPanel.addChild(cancelSprite);
        detailPanel = new Panel();
        detailPanel.setSize(GameEngine.layout().goldPanelWidth, GameEngine.layout().goldPanelHeight);
        detailPanel.setTouchable(false);
        titleText = new TextLabel();
        detailPanel.addChild(titleText);
        cursorPanel = new Panel();
        cursorPanel.setSize(50.0F, 50.0F);
        cursorPanel.setPosition(270.0F, leftPositions[2].y);
        cursorPanel.setText("\u2192");
        menuButtons[0] = new Widget();
        menuButtons[1] = new Widget();
        menuButtons[2] = new Widget();
        // Action buttons: use 40 above the centre, discard 40 below, equip at the centre;
        // showItemActions moves the first two to 30 when equip is not offered.
        menuButtons[0].create(2, GameEngine.layout().pageWidth / 2.0F - GameEngine.layout().actionButtonWidth / 2.0F,
                GameEngine.layout().subPanelHeight / 2.0F - 40.0F - GameEngine.layout().actionButtonHeight / 2.0F,
                GameEngine.layout().actionButtonWidth, GameEngine.layout().actionButtonHeight, GameEngine.strings().menuText(5), 1);
        menuButtons[1].create(2, GameEngine.layout().pageWidth / 2.0F - GameEngine.layout().actionButtonWidth / 2.0F,
                GameEngine.layout().subPanelHeight / 2.0F + 40.0F - GameEngine.layout().actionButtonHeight / 2.0F,
                GameEngine.layout().actionButtonWidth, GameEngine.layout().actionButtonHeight, GameEngine.strings().menuText(19), 1);
        menuButtons[2].create(2, GameEngine.layout().pageWidth / 2.0F - GameEngine.layout().actionButtonWidth / 2.0F,
                GameEngine.layout().subPanelHeight / 2.0F - GameEngine.layout().actionButtonHeight / 2.0F,
                GameEngine.layout().actionButtonWidth, GameEngine.layout().actionButtonHeight, GameEngine.strings().menuText(6), 1);
        float halfGrid = GameEngine.layout().menuGridWidth / 2.0F;
        float buttonHeight = GameEngine.layout().menuButtonHeight;
        float rowStep = GameEngine.layout().menuRowGap + buttonHeight;
        float halfList = GameEngine.layout().listGridWidth / 2.0F;
        float listButtonHeight = GameEngine.layout().listButtonHeight;
        float listStep = GameEngine.layout().listRowGap + listButtonHeight;
        // Grid positions: i & 1 picks the column and i / 2 the row, and entries 6 to 11 repeat
        // entries 0 to 5 one screen width to the right.
        for (int i = 0; i < 6; i++) {
            leftPositions[i].x = -125.0F + GameEngine.layout().menuGridLeft + (i & 1) * halfGrid
                    + (halfGrid - GameEngine.layout().menuColumnGap);
            leftPositions[i].y = 230.0F + GameEngine.layout().menuGridTop + i / 2 * rowStep + GameEngine.layout().menuButtonHeight;
            leftPositions[i + 6].x = -125.0F + GameEngine.layout().menuGridLeft + (i & 1) * halfGrid
                    + (halfGrid - GameEngine.layout().menuColumnGap) + 320.0F;
            leftPositions[i + 6].y = 230.0F + GameEngine.layout().menuGridTop + i / 2 * rowStep
                    + GameEngine.layout().menuButtonHeight;
            rightPositions[i].x = 0.0F + (i & 1) * halfList + (halfList - GameEngine.layout().listColumnInset);
            rightPositions[i].y = 0.0F + i / 2 * listStep + GameEngine.layout().listButtonHeight;
            rightPositions[i + 6].x = 0.0F + (i & 1) * halfList + (halfList - GameEngine.layout().listColumnInset) + 320.0F;
            rightPositions[i + 6].y = rightPositions[i].y;
        }
        textPanel = new Panel();
        textPanel.setAlignment(1);
        textPanel.setSize(GameEngine.layout().cancelButtonWidth, GameEngine.layout().cancelButtonHeight);
        // Text panel at the bottom left, across from the cancel button; a tap on it starts the
        // save dialog.
        textPanel.setPosition(0.0F, GameEngine.layout().screenHeight - GameEngine.layout().cancelButtonHeight);
        textPanel.setText(GameEngine.strings().menuText(98));
    }

    /**
     * Recreates the three action buttons and the text panel label from the current strings, with
     * the same geometry as createWidgets.
     */
    public void refreshButtonLabels() {
        menuButtons[0].create(2, GameEngine.layout().pageWidth / 2.0F - GameEngine.layout().actionButtonWidth / 2.0F,
                GameEngine.layout().subPanelHeight / 2.0F - 40.0F - GameEngine.layout().actionButtonHeight / 2.0F,
                GameEngine.layout().actionButtonWidth, GameEngine.layout().actionButtonHeight, GameEngine.strings().menuText(5), 1);
        menuButtons[1].create(2, GameEngine.layout().pageWidth / 2.0F - GameEngine.layout().actionButtonWidth / 2.0F,
                GameEngine.layout().subPanelHeight / 2.0F + 40.0F - GameEngine.layout().actionButtonHeight / 2.0F,
                GameEngine.layout().actionButtonWidth, GameEngine.layout().actionButtonHeight, GameEngine.strings().menuText(19), 1);
        menuButtons[2].create(2, GameEngine.layout().pageWidth / 2.0F - GameEngine.layout().actionButtonWidth / 2.0F,
                GameEngine.layout().subPanelHeight / 2.0F - GameEngine.layout().actionButtonHeight / 2.0F,
                GameEngine.layout().actionButtonWidth, GameEngine.layout().actionButtonHeight, GameEngine.strings().menuText(6), 1);
        textPanel.setText(GameEngine.strings().menuText(98));
    }

    /**
     * true greys and locks the menu (setEnabledState(true) is the grey state, as the placeholder
     * rule below shows); false restores it. List buttons are locked through setTouchable, and the
     * text panel takes touches only while not greyed.
     */
    public void setMenuEnabled(boolean enabled) {
        boolean touchable = !enabled;
        mainPanel.setEnabledState(enabled);
        setCancelEnabled(enabled);
        headerLabels[0].setEnabledState(enabled);
        statusWidget.setEnabledState(enabled);
        textPanel.setEnabledState(enabled);
        textPanel.setTouchChildren(touchable);
        for (int i = 0; i < 5; i++) {
            statusWidgets[i].setEnabledState(enabled);
        }
        portraitView.setEnabledState(enabled);
        for (int i = 0; i < 40; i++) {
            if (slotVisible[i]) {
                // placeholder buttons stay greyed out
                if (slotWidgets[i].panel().label().getText().equals(GameEngine.strings().menuText(4))) {
                    slotWidgets[i].setEnabledState(true);
                    continue;
                }
                slotWidgets[i].setEnabledState(enabled);
                if (enabled) {
                    slotWidgets[i].panel().setTouchable(false);
                } else {
                    slotWidgets[i].panel().setTouchable(true);
                }
            }
            if (textVisible[i]) {
                textWidgets[i].setEnabledState(enabled);
            }
        }
    }

    /**
     * Greys or restores the status frame, its five labels and the portrait.
     */
    public void setStatusEnabled(boolean enabled) {
        statusWidget.setEnabledState(enabled);
        for (int i = 0; i < statusWidgets.length; i++) {
            statusWidgets[i].setEnabledState(enabled);
        }
        portraitView.setEnabledState(enabled);
    }

    /**
     * true greys the cancel button, stops it taking touches and shows the right half of its icon;
     * false makes it live with the left half.
     */
    public void setCancelEnabled(boolean enabled) {
        menuPanel.setEnabledState(enabled);
        if (enabled) {
            menuPanel.setTouchable(false);
            menuPanel.setTouchChildren(false);
            cancelSprite.setRegionRect(cancelIcon.getWidth() / 2, 0.0F, cancelIcon.getWidth() / 2, cancelIcon.getHeight());
        } else {
            menuPanel.setTouchable(true);
            menuPanel.setTouchChildren(true);
            cancelSprite.setRegionRect(0.0F, 0.0F, cancelIcon.getWidth() / 2, cancelIcon.getHeight());
        }
    }

    /**
     * Overlay button in the first free slot.
     */
    public void addOverlayButtonAuto(int x, int y, int width, int height, String text, boolean touchChildren, int type, int flags) {
        addOverlayButton(x, y, width, height, text, touchChildren, type, flags, -1);
    }

    /** Adds a button on the field's overlay layer; slot -1 takes the first free slot. */
    public void addOverlayButton(int x, int y, int width, int height, String text, boolean touchChildren, int type, int flags,
            int slot) {
        // Free-slot search; an explicit slot that is already occupied keeps its existing widget.
        if (slot == -1) {
            for (int i = 0; i < 40; i++) {
                if (!slotVisible[i]) {
                    slot = i;
                    break;
                }
            }
        }
        if (!slotVisible[slot]) {
            slotWidgets[slot] = new Widget();
            Vec2 size;
            // -1 for width or height means 128 or 42. Example: (-1, 30) gives a 128 by 30 button.
            if (width != -1 && height != -1) {
                size = new Vec2(width, height);
            } else if (width == -1 && height != -1) {
                size = new Vec2(128.0F, height);
            } else if (width != -1 && height == -1) {
                size = new Vec2(width, 42.0F);
            } else {
                size = new Vec2(128.0F, 42.0F);
            }
            slotWidgets[slot].create(type, x, y, size.x, size.y, text, flags);
            if (touchChildren) {
                slotWidgets[slot].setTouchChildren(true);
            }
            // Overlay buttons go on field layer 1 instead of into mainPanel.
            game.addNode(1, slotWidgets[slot]);
            slotVisible[slot] = true;
        }
    }

    public void addButtonAuto(int x, int y, int width, int height, String text, boolean touchChildren, int type, int flags) {
        addButton(x, y, width, height, text, touchChildren, type, flags, -1);
    }

    /** Adds a button to the main panel; slot -1 takes the first free slot. */
    public void addButton(int x, int y, int width, int height, String text, boolean touchChildren, int type, int flags, int slot) {
        // Same slot rules as addOverlayButton.
        if (slot == -1) {
            for (int i = 0; i < 40; i++) {
                if (!slotVisible[i]) {
                    slot = i;
                    break;
                }
            }
        }
        if (!slotVisible[slot]) {
            slotWidgets[slot] = new Widget();
            Vec2 size;
            if (width != -1 && height != -1) {
                size = new Vec2(width, height);
            } else if (width == -1 && height != -1) {
                size = new Vec2(128.0F, height);
            } else if (width != -1 && height == -1) {
                size = new Vec2(width, 42.0F);
            } else {
                size = new Vec2(128.0F, 42.0F);
            }
            slotWidgets[slot].create(type, x, y, size.x, size.y, text, flags);
            if (touchChildren) {
                slotWidgets[slot].setTouchChildren(true);
            }
            // Attached to mainPanel, where an x beyond pageWidth puts the button on a later page,
            // as the list builders do.
            mainPanel.attach(slotWidgets[slot]);
            slotVisible[slot] = true;
        }
    }

    /**
     * Frees a slot: the widget is passed to GameUtil.updateObject and the reference cleared.
     */
    public void removeButton(int slot) {
        if (slotVisible[slot]) {
            if (slotWidgets[slot] != null) {
                GameUtil.updateObject(slotWidgets[slot]);
                slotWidgets[slot] = null;
            }
            slotVisible[slot] = false;
        }
    }

    public void removeAllButtons() {
        for (int i = 0; i < 40; i++) {
            removeButton(i);
        }
    }

    /** Adds a text label; when the slot is given explicitly the label is not auto-disposed. */
    public void addLabel(String text, int x, int y, int type, int flags, int slot) {
        // searched is 1 only when the search found a free slot; an explicit slot leaves it 0, and
        // the new label is then kept from auto-disposal.
        int searched;
        found: {
            if (slot == -1) {
                for (int i = 0; i < 40; i++) {
                    if (!textVisible[i]) {
                        searched = 1;
                        slot = i;
                        break found;
                    }
                }
            }
            searched = 0;
        }
        // An occupied slot is left untouched, so callers remove a label before giving its slot new
        // text.
        if (!textVisible[slot]) {
            textWidgets[slot] = new Widget();
            textWidgets[slot].create(type, x, y, 0.0F, 0.0F, text, flags);
            if (searched == 0) {
                textWidgets[slot].setAutoDispose(false);
            }
            textVisible[slot] = true;
        }
    }

    public void removeLabel(int slot) {
        if (textVisible[slot] && textWidgets[slot] != null) {
            if (textWidgets[slot] != null) {
                GameUtil.updateObject(textWidgets[slot]);
                textWidgets[slot] = null;
            }
            textVisible[slot] = false;
        }
    }

    public void removeAllLabels() {
        for (int i = 0; i < 40; i++) {
            if (textVisible[i]) {
                removeLabel(i);
            }
        }
    }

    public void addBackdropAuto(Widget target, float x, float y) {
        addBackdrop(target, x, y, -1);
    }

    /**
     * Creates a type-3 widget the size of target's panel at (x, y) as a child of that panel and
     * records it in backdropWidgets.
     */
    public void addBackdrop(Widget target, float x, float y, int slot) {
        Panel targetPanel = target.panel();
        int index;
        found: {
            if (slot == -1) {
                for (index = 0; index < 40; index++) {
                    if (backdropWidgets[index] == null) {
                        break found;
                    }
                }
            }
            index = 0;
        }
        Vec2 size = targetPanel.getSize();
        backdropWidgets[index] = new Widget();
        backdropWidgets[index].create(3, x, y, size.x, size.y, "", 0);
        targetPanel.addChild(backdropWidgets[index]);
        backdropWidgets[index].show();
    }

    /** Bottom info box for the highlighted spell: name and MP cost / current MP. */
    public void showSpellInfo() {
        // Replaces the spell info box in overlay slot 11; the old box and labels 5 and 6 go first
        // because addOverlayButton and addLabel skip occupied slots.
        GameEngine.layout().textVariant = 0;
        String spellName = GameEngine.gameData().text(11, pendingIndex);
        String mpLabel = GameEngine.strings().menuText(29);
        // Cost and current MP padded to width 3. Example: cost 4 and MP 12 give '  4/ 12'.
        String mpText = padNumber("", SpriteTables.spells[pendingIndex].mpCost, 3) + "/" + padNumber("", game.player.mp, 3);
        if (slotVisible[11]) {
            ((SceneNode) game).removeNode(slotWidgets[11]);
            removeLabel(5);
            removeLabel(6);
            GameUtil.updateObject(slotWidgets[11]);
            slotWidgets[11] = null;
            slotVisible[11] = false;
        }
        removeLabel(5);
        removeLabel(6);
        // The 50-high box is placed so its bottom overlaps mainPanel's top by 3 pixels.
        addOverlayButton(0, (int) (mainPanel.getPosition().y - 50.0F + 3.0F), 320, (int) 50.0F, "", false, 14, scrollOffset, 11);
        slotWidgets[11].setTouchable(false);
        addLabel(spellName, 8, 7, 1, scrollOffset, 5);
        textWidgets[5].setAutoDispose(false);
        addLabel(mpLabel, 8, (int) (7.0F + 23.0F), 1, scrollOffset, 6);
        textWidgets[6].addSubText(mpText, 140.0F, 0.0F, 33, 16777216);
        textWidgets[6].setAutoDispose(false);
        slotWidgets[11].attach(textWidgets[5]);
        slotWidgets[11].attach(textWidgets[6]);
        // Backdrop at y 24 inside the 50-high box.
        addBackdropAuto(slotWidgets[11], 0.0F, 50.0F / 2.0F - 1.0F);
        relinkPanels();
    }

    /** Bottom info box for the highlighted equipment: current value and value after equipping. */
    public void showEquipInfo(boolean fadeIn) {
        // Compares the stat the highlighted entry affects before and after equipping, for the
        // category in subMode.
        String[] slotTitles = {GameEngine.strings().menuText(20), GameEngine.strings().menuText(21),
                GameEngine.strings().menuText(22), GameEngine.strings().menuText(108)};
        String[] values = new String[2];
        int itemId = 0;
        int rawValue = 0;
        int showBoth = 0;
        // pendingIndex outside 0 to 10, for example 12, leaves item 0, which is named with
        // menuText(34).
        if (pendingIndex >= 0 && pendingIndex <= 10) {
            rawValue = game.player.items[pendingIndex];
            itemId = game.player.items[pendingIndex] & 0xff;
            // In an edited special list, the shown state comes from savedSlots.
            if (subMode == 3 && !equipListFresh) {
                rawValue = savedSlots[pendingIndex];
                itemId = rawValue & 0xff;
            }
        }
        String itemName;
        if (itemId != 0) {
            itemName = GameEngine.gameData().text(7, itemId);
        } else {
            itemName = GameEngine.strings().menuText(34);
        }
        String statLabel;
        // Weapons: attack now against strength plus the item's bonus. Example: strength 10 and
        // bonus 5 give 15. An equipped item shows only the current value.
        if (subMode == 0) {
            int current = game.player.attack;
            int afterEquip = game.player.strength + SpriteTables.items[itemId].bonus;
            if ((rawValue & 0x100) == 0) {
                values[0] = padNumber("", current, 3);
                values[1] = padNumber("", afterEquip, 3);
                showBoth = 1;
            } else {
                values[0] = padNumber("", current, 3);
                showBoth = 0;
            }
            statLabel = GameEngine.strings().menuText(27);
        } else if (subMode != 1 && subMode != 2) {
            if (itemId != 0) {
                statLabel = GameEngine.strings().menuText(26);
                values[0] = "";
                showBoth = 0;
            } else {
                showBoth = 0;
                statLabel = "";
            }
        } else {
            // Armor and shield: defense now against resilience plus the other slot's bonus and
            // this item's bonus, plus item 20's bonus while it is equipped. Example: resilience 8,
            // shield bonus 4 and armor bonus 10 give 22.
            int current = game.player.defense;
            int afterEquip;
            if (subMode == 1) {
                afterEquip = game.player.resilience + SpriteTables.items[game.player.equippedItem(2)].bonus
                        + SpriteTables.items[itemId].bonus;
                if (GameEngine.player().isEquipped(20)) {
                    afterEquip += SpriteTables.items[20].bonus;
                }
            } else {
                afterEquip = game.player.resilience + SpriteTables.items[game.player.equippedItem(1)].bonus
                        + SpriteTables.items[itemId].bonus;
                if (GameEngine.player().isEquipped(20)) {
                    afterEquip += SpriteTables.items[20].bonus;
                }
            }
            if ((rawValue & 0x100) == 0) {
                values[0] = padNumber("", current, 3);
                values[1] = padNumber("", afterEquip, 3);
                showBoth = 1;
            } else {
                values[0] = padNumber("", current, 3);
            }
            statLabel = GameEngine.strings().menuText(28);
        }
        // Label slots 8 to 13 are freed so they can be refilled.
        for (int i = 8; i < 14; i++) {
            removeLabel(i);
        }
        // The box goes into overlay slot 17 in both cases; categories 0 to 2 show name, stat line,
        // category title and one or two values, category 3 only the stat line and name.
        if (subMode != 3) {
            removeButton(17);
            addOverlayButton(0, (int) (mainPanel.getPosition().y - 50.0F + 3.0F), 320, (int) 50.0F, "", false, 14, scrollOffset,
                    17);
            slotWidgets[17].setTouchable(false);
            addLabel(itemName, 8, 9, 1, scrollOffset, 8);
            addLabel(statLabel, 8, 31, 1, scrollOffset, 9);
            addLabel(slotTitles[subMode], 165, 9, 1, scrollOffset, 12);
            if (showBoth != 0) {
                addLabel(values[0], 160, 31, 1, scrollOffset | 0x1000000, 10);
                addLabel(values[1], 205, 31, 1, scrollOffset | 0x1000000, 11);
                // Empty label 13 with flag 0x20 sits between the two values.
                addLabel("", 202, 31, 1, scrollOffset | 0x20, 13);
                slotWidgets[17].attach(textWidgets[13]);
                slotWidgets[17].attach(textWidgets[10]);
                slotWidgets[17].attach(textWidgets[11]);
            } else {
                addLabel(values[0], 205, 31, 1, scrollOffset | 0x1000000, 11);
                // With one value, a separate label with flag 16 takes the place between the
                // columns.
                Widget separator = new Widget();
                separator.create(1, 176.0F, 31.0F, 0.0F, 0.0F, "", 16);
                separator.setAutoDispose(true);
                slotWidgets[17].attach(separator);
                slotWidgets[17].attach(textWidgets[11]);
            }
            slotWidgets[17].attach(textWidgets[8]);
            slotWidgets[17].attach(textWidgets[9]);
            slotWidgets[17].attach(textWidgets[12]);
            addBackdropAuto(slotWidgets[17], 0.0F, 25.0F);
        } else {
            removeButton(17);
            removeLabel(8);
            removeLabel(9);
            removeLabel(12);
            addOverlayButton(0, (int) (mainPanel.getPosition().y - 50.0F + 3.0F), 320, (int) 50.0F, "", false, 14, scrollOffset,
                    17);
            slotWidgets[17].setTouchable(false);
            addLabel(statLabel, 8, 29, 1, scrollOffset, 8);
            addLabel(itemName, 8, 6, 1, scrollOffset, 9);
            slotWidgets[17].attach(textWidgets[8]);
            slotWidgets[17].attach(textWidgets[9]);
            addBackdropAuto(slotWidgets[17], 0.0F, 25.0F);
        }
        relinkPanels();
    }

    /** Right-aligns {@code value} to {@code width} characters and prepends {@code prefix}. */
    public static String padNumber(String prefix, int value, int width) {
        // Left-pads with five spaces and keeps the last width characters. Example: value 7 and
        // width 3 give '  7'; 1234 with width 3 gives '234'. width must not exceed five plus the
        // length of the value's text.
        String padded = "     " + value;
        return String.format("%s%s", prefix, padded.substring(padded.length() - width));
    }

    /** Tracks button presses: a first press highlights, a press on the highlighted button selects it. */
    public void handleButtonTouch() {
        // Input is ignored while a message window is open.
        if (!game.messageWindow.isOpen) {
            int index = 0;
            int highlighted;
            // Scans slots in order and stops at the first visible one that is pressed (other than
            // the highlighted slot or its +20 copy) or tapped.
            while (true) {
                if (index >= 40) {
                    highlighted = 0;
                    index = -1;
                    break;
                }
                if (slotVisible[index]) {
                    Panel panel = slotWidgets[index].panel();
                    if (panel.isTouchStarted()) {
                        game.sound.playSe(32, 5);
                    }
                    // A press on a new button highlights it; highlighted 1 marks a highlight only.
                    if (index != pendingIndex && index - 20 != pendingIndex && panel.isPressed()) {
                        slotWidgets[index].select();
                        // This holds for mode 4 outside phase 1; there, and for slot 12 in
                        // category 3, a press counts as a choice at once.
                        if (mode == 4 && (phase != 1 || mode != 4)) {
                            highlighted = 0;
                            break;
                        }
                        if (subMode == 3 && index == 12) {
                            highlighted = 0;
                            break;
                        }
                        if (phase == 1 && mode == 4 && stepData[3] == 100 && subMode == 3) {
                            deselectOthers(index);
                            highlighted = 1;
                            break;
                        }
                        deselectOthers(index);
                        highlighted = 1;
                        break;
                    }
                    // A tap counts as a choice.
                    if (panel.isTapped()) {
                        highlighted = 0;
                        break;
                    }
                }
                index++;
            }
            // Results count only when touchReady is set.
            if (index != -1 && touchReady) {
                if (highlighted == 0) {
                    // A choice goes to hoverIndex, keeping the old value in lastHoverIndex.
                    lastHoverIndex = hoverIndex;
                    hoverIndex = index;
                    return;
                }
                // A new highlight: pendingIndex moves, other buttons are cleared (except in phase
                // 1, mode 4) and the info box for the current list is refreshed.
                if (pendingIndex != index) {
                    previousIndex = hoverIndex;
                    pendingIndex = index;
                    if (phase != 1 || mode != 4) {
                        for (int other = 0; other < 40; other++) {
                            if (slotVisible[other] && other != index && other != -1) {
                                slotWidgets[other].setSelection(0);
                            }
                        }
                    }
                    if (phase == 0) {
                        if (mode == 0) {
                            showItemInfo();
                            return;
                        }
                        if (mode == 1) {
                            showSpellInfo();
                            return;
                        }
                        if (mode == 3) {
                            showEquipInfo(true);
                        }
                        return;
                    }
                    // Outside phase 0, only the equipment screen (busy[0] with mode 0) refreshes
                    // its info box.
                    if (busy[0]) {
                        if (mode == 0 && stepData[3] != 100) {
                            showEquipInfo(true);
                            return;
                        }
                        if (mode == 0) {
                            showEquipInfo(true);
                            return;
                        }
                    }
                    return;
                }
            }
            return;
        }
    }

    /**
     * Clears other buttons' selection, skipping index and its +20 copy; in mode 0 nothing is
     * cleared.
     */
    public void deselectOthers(int index) {
        for (int i = 0; i < 40; i++) {
            if (slotVisible[i] && i != index && mode != 0 && i != index + 20) {
                slotWidgets[i].setSelection(0);
            }
        }
    }

    /**
     * Replaces the list with a one-line overlay at y 360 and greys the menu.
     */
    public void showNothingMessage() {
        String message = GameEngine.strings().menuText(63);
        removeAllButtons();
        setMenuEnabled(true);
        addOverlayButtonAuto(0, 360, 320, 30, message, false, 0, 0);
    }

    /** Shows the use/discard buttons, plus the equip button for equippable or equipped items. */
    public void showItemActions() {
        // Clears the list and info lines, redraws the info box for pendingIndex, then attaches the
        // action buttons.
        removeAllButtons();
        removeLabel(5);
        removeLabel(6);
        showItemInfo();
        int itemFlags = SpriteTables.items[game.player.items[hoverIndex] & 0xff].flags;
        // Equippable means any of flags 0x10, 1, 4 or 2.
        int equippable = (itemFlags & 0x10) == 0 && (itemFlags & 1) == 0 && (itemFlags & 4) == 0 && (itemFlags & 2) == 0 ? 0 : 1;
        // Unequipped, non-equippable items get use and discard 30 above and below the centre; the
        // others also get equip, placed between them.
        if ((game.player.items[hoverIndex] & 0x100) == 0 && equippable == 0) {
            mainPanel.addChild(menuButtons[0]);
            mainPanel.addChild(menuButtons[1]);
            menuButtons[0].setTouchChildren(true);
            menuButtons[1].setTouchChildren(true);
            menuButtons[0].setPosition(GameEngine.layout().pageWidth / 2.0F - GameEngine.layout().actionButtonWidth / 2.0F,
                    GameEngine.layout().subPanelHeight / 2.0F - 30.0F - GameEngine.layout().actionButtonHeight / 2.0F);
            menuButtons[1].setPosition(GameEngine.layout().pageWidth / 2.0F - GameEngine.layout().actionButtonWidth / 2.0F,
                    GameEngine.layout().subPanelHeight / 2.0F + 30.0F - GameEngine.layout().actionButtonHeight / 2.0F);
        } else {
            mainPanel.addChild(menuButtons[0]);
            mainPanel.addChild(menuButtons[1]);
            menuButtons[0].setTouchChildren(true);
            menuButtons[1].setTouchChildren(true);
            mainPanel.addChild(menuButtons[2]);
            menuButtons[2].setTouchChildren(true);
            menuButtons[0].setPosition(GameEngine.layout().pageWidth / 2.0F - GameEngine.layout().actionButtonWidth / 2.0F,
                    GameEngine.layout().subPanelHeight / 2.0F - 40.0F - GameEngine.layout().actionButtonHeight / 2.0F);
            menuButtons[1].setPosition(GameEngine.layout().pageWidth / 2.0F - GameEngine.layout().actionButtonWidth / 2.0F,
                    GameEngine.layout().subPanelHeight / 2.0F + 40.0F - GameEngine.layout().actionButtonHeight / 2.0F);
            menuButtons[2].setPosition(GameEngine.layout().pageWidth / 2.0F - GameEngine.layout().actionButtonWidth / 2.0F,
                    GameEngine.layout().subPanelHeight / 2.0F - 0.0F - GameEngine.layout().actionButtonHeight / 2.0F);
        }
        ((SceneNode) game).removeNode(cursorPanel);
    }

    /**
     * Detaches the action buttons that are attached; the widgets are kept for the next
     * showItemActions.
     */
    public void hideItemActions() {
        for (int i = 0; i < 3; i++) {
            if (menuButtons[i] != null && menuButtons[i].hasParent()) {
                menuButtons[i].detach();
            }
        }
    }

    /** Sets {@link #selectedAction}: 1 use, 2 discard, 5 equip, 0 none. */
    public void pollItemActions() {
        // The touch sound plays for at most one button per frame.
        if (menuButtons[0].panel().isTouchStarted()) {
            game.sound.playSe(32, 5);
        } else if (menuButtons[1].panel().isTouchStarted()) {
            game.sound.playSe(32, 5);
        } else if (menuButtons[2].hasParent() && menuButtons[2].panel().isTouchStarted()) {
            game.sound.playSe(32, 5);
        }
        if (menuButtons[0].panel().isTapped()) {
            menuButtons[0].setSelection(0);
            selectedAction = 1;
        } else if (menuButtons[1].panel().isTapped()) {
            menuButtons[1].setSelection(0);
            selectedAction = 2;
        } else if (menuButtons[2].hasParent() && menuButtons[2].panel().isTapped()) {
            menuButtons[2].setSelection(0);
            selectedAction = 5;
        } else {
            selectedAction = 0;
        }
    }

    /** Bottom info box for the highlighted item. */
    public void showItemInfo() {
        // Replaces the item info box in overlay slot 13 for the item in pendingIndex: a
        // description from text table 9, and a second line from menuText(15) or menuText(16) by
        // flag 0x80.
        String usableText = GameEngine.strings().menuText(15);
        String unusableText = GameEngine.strings().menuText(16);
        int itemId = game.player.items[pendingIndex] & 0xff;
        String description = GameEngine.gameData().text(9, itemId);
        if (slotVisible[13]) {
            removeLabel(5);
            removeLabel(6);
            if (slotWidgets[13] != null) {
                GameUtil.updateObject(slotWidgets[13]);
                slotWidgets[13] = null;
            }
            slotVisible[13] = false;
        }
        // Raises the style to 256 at low HP but does not lower it; update() sets the value each
        // frame.
        if (game.heroStatus.hp <= game.heroStatus.maxHp / 4) {
            scrollOffset = 256;
        }
        addOverlayButton(0, (int) (mainPanel.getPosition().y - 50.0F + 3.0F), 320, (int) 50.0F, "", false, 14, scrollOffset, 13);
        addLabel(description, 8, 7, 1, scrollOffset, 5);
        textWidgets[5].setAutoDispose(false);
        float secondLineY = 7.0F + 23.0F;
        if ((SpriteTables.items[itemId].flags & 0x80) != 0) {
            addLabel(usableText, 8, (int) secondLineY, 1, scrollOffset, 6);
            textWidgets[6].setAutoDispose(false);
        } else {
            addLabel(unusableText, 8, (int) secondLineY, 1, scrollOffset, 6);
            textWidgets[6].setAutoDispose(false);
        }
        slotWidgets[13].attach(textWidgets[5]);
        slotWidgets[13].attach(textWidgets[6]);
        addBackdropAuto(slotWidgets[13], 0.0F, 50.0F / 2.0F - 1.0F);
        // Ends by un-greying the menu, so callers that want it greyed call setMenuEnabled(true)
        // afterwards.
        setMenuEnabled(false);
        relinkPanels();
    }

    /**
     * Detaches without disposing.
     */
    public void detachPanel(Panel panel) {
        removePanel(panel, false);
    }

    public void removePanel(Panel panel, boolean dispose) {
        if (panel != null && panel.hasParent()) {
            panel.detach();
            if (dispose) {
                GameUtil.updateObject(panel);
            }
        }
    }

    public void setTitle(String text, boolean visible) {}

    public void onBack() {}

    /**
     * Rebuilds the gold label, right-aligned 10 pixels from the panel's right edge and centred
     * vertically. Example: 125 gold shows '125G'.
     */
    public void updateGoldLabel() {
        Vec2 size = detailPanel.getSize();
        // The old label is removed and released first.
        detailPanel.removeChild(titleText);
        GameUtil.updateObject(titleText);
        titleText = new TextLabel();
        titleText.setColor(colors[0].red, colors[0].green, colors[0].blue);
        titleText.setPosition(size.x - 10.0F, size.y / 2.0F);
        titleText.setAlignment(32);
        titleText.setRightAligned(true);
        titleText.setFontSize(11.0F);
        String goldText = String.format("%dG", Integer.valueOf(game.player.gold));
        titleText.setText(goldText);
        detailPanel.addChild(titleText);
    }

    /** Builds the hero status box (name, HP, MP, level and portrait). */
    public void buildStatusWidget() {
        // Builds a new status frame and overwrites statusWidget; callers replacing it release the
        // old one first, as the item and spell flows do.
        Widget[] levelLabels = new Widget[2];
        new RgbaColor().set(255, 255, 255);
        String[] hpTexts = new String[2];
        String[] mpTexts = new String[2];
        String[] levelTexts = new String[4];
        hpTexts[0] = "HP:";
        hpTexts[1] = GameUtil.intToString(game.player.hp);
        mpTexts[0] = "MP:";
        mpTexts[1] = GameUtil.intToString(game.player.mp);
        levelTexts[0] = ":";
        // Level line: HP 0, an enabled ailment or the secondary ailment replace the number with
        // menuText(121), (122) or (123).
        if (game.player.hp == 0) {
            levelTexts[1] = GameEngine.strings().menuText(121);
        } else if (game.conditions.enabled && game.conditions.ailment != 0) {
            levelTexts[1] = GameEngine.strings().menuText(122);
        } else if (game.conditions.enabled && game.conditions.secondaryAilment) {
            levelTexts[1] = GameEngine.strings().menuText(123);
        } else if (game.player.level >= 10) {
            levelTexts[1] = GameUtil.intToString(game.player.level);
        } else {
            levelTexts[1] = GameUtil.intToString(game.player.level);
        }
        int color;
        // Same HP scheme as scrollOffset.
        if (game.heroStatus.hp == 0) {
            color = 512;
        } else if (game.heroStatus.hp <= game.heroStatus.maxHp / 4) {
            color = 256;
        } else {
            color = 0;
        }
        Widget frame = new Widget();
        // Frame at the bottom left, just above the cancel button row.
        frame.create(14, 0.0F, GameEngine.layout().screenHeight - GameEngine.layout().cancelButtonHeight
                        - GameEngine.layout().statusPanelHeight, GameEngine.layout().panelX + 3.0F,
                GameEngine.layout().statusPanelHeight, "", 0);
        Widget nameLabel = new Widget();
        nameLabel.create(1, 50.0F, 8.0F, 0.0F, 0.0F, game.player.name, color | 1);
        nameLabel.setFontSize(11.0F);
        nameLabel.setTag("name");
        TiledSprite portraitSprite = new TiledSprite(game.hero.texture, 0.0F, 0.0F, 20.0F, 30.0F);
        SpriteWidget portrait = new SpriteWidget(portraitSprite);
        portrait.setPosition(10.0F, 30.0F);
        portrait.setTag("img");
        Widget hpLabel = new Widget();
        hpLabel.create(1, 35.0F, 25.0F, 0.0F, 0.0F, hpTexts[0], color | 0);
        hpLabel.addSubText(hpTexts[1], 52.0F, 0.0F, 33, 0);
        hpLabel.setFontSize(11.0F);
        hpLabel.setTag("hp");
        Widget mpLabel = new Widget();
        mpLabel.create(1, 35.0F, 40.0F, 0.0F, 0.0F, mpTexts[0], color | 0);
        mpLabel.addSubText(mpTexts[1], 52.0F, 0.0F, 33, 0);
        mpLabel.setFontSize(11.0F);
        mpLabel.setTag("mp");
        levelTexts[0] = "Lv:";
        levelLabels[0] = new Widget();
        levelLabels[0].create(1, 50.0F, 55.0F, 0.0F, 0.0F, levelTexts[0], color | 2);
        levelLabels[0].setFontSize(11.0F);
        levelLabels[0].setTag("lev0");
        levelLabels[1] = new Widget();
        levelLabels[1].create(1, 87.0F, 55.0F, 0.0F, 0.0F, levelTexts[1], color | 0 | 2);
        levelLabels[1].setFontSize(11.0F);
        levelLabels[1].setTag("lev1");
        game.addNode(0, frame);
        frame.attach(nameLabel);
        frame.attach(hpLabel);
        frame.attach(mpLabel);
        frame.attach(levelLabels[0]);
        frame.attach(levelLabels[1]);
        frame.attach(portrait);
        // Kept so setStatusEnabled can grey the labels and portrait.
        statusWidgets[0] = nameLabel;
        statusWidgets[1] = hpLabel;
        statusWidgets[2] = mpLabel;
        statusWidgets[3] = levelLabels[0];
        statusWidgets[4] = levelLabels[1];
        portraitView = portrait;
        statusWidget = frame;
        // relinkPanels links the new statusWidget to mainPanel.
        updateCursorBar(true, 0);
        relinkPanels();
    }

    /**
     * Default variant 0.
     */
    public static Widget createStatusBox() {
        return buildStatusBox(0);
    }

    /** Builds a compact status box on layer 2; the level value is only filled in for variant 0. */
    public static Widget buildStatusBox(int variant) {
        // Static builder that reads the field from GameEngine, adds an 85 by 70 box to layer 2 and
        // returns it.
        FieldView field = GameEngine.field();
        Widget[] hpLabels = new Widget[2];
        Widget[] mpLabels = new Widget[2];
        Widget[] levelLabels = new Widget[4];
        RgbaColor lineColor = new RgbaColor();
        lineColor.set(255, 255, 255);
        String[] levelTexts = new String[4];
        String hpText = padNumber("", field.player.hp, 3);
        String mpText = padNumber("", field.player.mp, 3);
        levelTexts[0] = "Lv :";
        int levelColor;
        // A status text with color 512 replaces the level when HP is 0 or an ailment is on;
        // otherwise the level number (filled in only for variant 0) uses 0x1000000.
        if (field.player.hp == 0) {
            levelTexts[1] = GameEngine.strings().menuText(121);
            levelColor = 512;
        } else if (field.conditions.enabled && field.conditions.ailment != 0) {
            levelTexts[1] = GameEngine.strings().menuText(122);
            levelColor = 512;
        } else if (field.conditions.enabled && field.conditions.secondaryAilment) {
            levelTexts[1] = GameEngine.strings().menuText(123);
            levelColor = 512;
        } else {
            if (variant == 0) {
                levelTexts[1] = SpriteTables.formatNumber(field.player.level, 2);
            }
            levelColor = 16777216;
        }
        int color;
        if (field.heroStatus.hp == 0) {
            color = 512;
        } else if (field.heroStatus.hp <= field.heroStatus.maxHp / 4) {
            color = 256;
        } else {
            color = 0;
        }
        Widget box = new Widget();
        box.create(14, 0.0F, 0.0F, 85.0F, 70.0F, "", 0);
        Widget nameLabel = new Widget();
        // shrink long names so they fit in 70 px
        float fontSize = GameUtil.measureText2(GameEngine.player().name, GameEngine.font()) > 70.0F
                ? 70.0F / GameEngine.player().name.length() : 11.0F;
        // Example: a 10-character name measuring over 70 gets size 7.
        nameLabel.create(1, 44.0F, 6.0F, 0.0F, 0.0F, GameEngine.player().name, color | 1);
        nameLabel.setFontSize(fontSize);
        hpLabels[0] = new Widget();
        hpLabels[0].create(1, 22.0F, 25.0F, 0.0F, 0.0F, "HP:", color | 4);
        hpLabels[0].setFontSize(11.0F);
        hpLabels[1] = new Widget();
        hpLabels[1].create(1, 64.0F, 25.0F, 0.0F, 0.0F, hpText, color | 2);
        hpLabels[1].setFontSize(11.0F);
        mpLabels[0] = new Widget();
        mpLabels[0].create(1, 22.0F, 39.0F, 0.0F, 0.0F, "MP:", color | 4);
        mpLabels[0].setFontSize(11.0F);
        mpLabels[1] = new Widget();
        mpLabels[1].create(1, 64.0F, 39.0F, 0.0F, 0.0F, mpText, color | 2);
        mpLabels[1].setFontSize(11.0F);
        levelLabels[0] = new Widget();
        levelLabels[0].create(1, 22.0F, 53.0F, 0.0F, 0.0F, levelTexts[0], color | 4);
        levelLabels[0].setFontSize(11.0F);
        levelLabels[1] = new Widget();
        // Language 1 moves the status text 4 pixels right.
        if (levelColor == 512 && GameEngine.layout().language == 1) {
            levelLabels[1].create(1, 68.0F, 53.0F, 0.0F, 0.0F, levelTexts[1], levelColor | 2 | color);
        } else {
            levelLabels[1].create(1, 64.0F, 53.0F, 0.0F, 0.0F, levelTexts[1], levelColor | 2 | color);
        }
        levelLabels[1].setFontSize(11.0F);
        field.addNode(2, box);
        box.addChild(nameLabel);
        box.addChild(hpLabels[0]);
        box.addChild(mpLabels[0]);
        box.addChild(hpLabels[1]);
        box.addChild(mpLabels[1]);
        box.addChild(levelLabels[0]);
        box.addChild(levelLabels[1]);
        box.addChild(new RectShape(0.0F, 20.0F, 83.0F, 2.0F, lineColor.packed));
        return box;
    }

    public void scrollPages() {
        scrollPagesBy(0);
    }

    /**
     * A swipe left moves forward and a swipe right back, by 1 page when pageStep() is 2 and by 2
     * otherwise; updatePages runs on every call.
     */
    public void scrollPagesBy(int direction) {
        if (mainPanel.swipedLeft()) {
            game.sound.playSe(32, 5);
            if (mainPanel.pageStep() == 2) {
                mainPanel.setPage(mainPanel.currentPage() + 1);
            } else {
                mainPanel.setPage(mainPanel.currentPage() + 2);
            }
        } else if (mainPanel.swipedRight()) {
            game.sound.playSe(32, 5);
            if (mainPanel.pageStep() == 2) {
                mainPanel.setPage(mainPanel.currentPage() - 1);
            } else {
                mainPanel.setPage(mainPanel.currentPage() - 2);
            }
        }
        mainPanel.updatePages();
    }

    /**
     * 0 is the full grid height; 1 and 2 both use subPanelHeight, anchored on the cancel button
     * row. Example: screen 480, cancel row 40 and sub panel 200 put the panel at y 240.
     */
    public void setPanelLayout(int layout) {
        if (mainPanel != null) {
            switch (layout) {
                case 0:
                    mainPanel.setSize(GameEngine.layout().pageWidth, GameEngine.layout().mainPanelHeight);
                    mainPanel.setPosition(GameEngine.layout().panelX, GameEngine.layout().mainPanelY);
                    break;
                case 1:
                    mainPanel.setSize(GameEngine.layout().pageWidth, GameEngine.layout().subPanelHeight);
                    mainPanel.setPosition(GameEngine.layout().panelX, GameEngine.layout().screenHeight
                            - GameEngine.layout().cancelButtonHeight - GameEngine.layout().subPanelHeight);
                    break;
                case 2:
                    mainPanel.setSize(GameEngine.layout().pageWidth, GameEngine.layout().subPanelHeight);
                    mainPanel.setPosition(GameEngine.layout().panelX, GameEngine.layout().screenHeight
                            - GameEngine.layout().cancelButtonHeight - GameEngine.layout().subPanelHeight);
                    break;
                default:
                    break;
            }
        }
    }

    /** Adds a copy of a label three pages to the right (side 0) or left of it. */
    public Widget addSideLabel(Widget source, String text, int type, int flags, int side) {
        // The copy is a child of source, three page widths away at y 0 and the same size as the
        // source.
        Panel sourcePanel = source.panel();
        Widget copy;
        if (side == 0) {
            copy = new Widget();
            copy.create(type, sourcePanel.getPosition().x + GameEngine.layout().pageWidth * 3.0F, 0.0F, sourcePanel.getSize().x,
                    sourcePanel.getSize().y, text, flags);
            source.attach(copy);
        } else {
            copy = new Widget();
            copy.create(type, sourcePanel.getPosition().x + -GameEngine.layout().pageWidth * 3.0F, 0.0F, sourcePanel.getSize().x,
                    sourcePanel.getSize().y, text, flags);
            source.attach(copy);
        }
        return copy;
    }

    /**
     * Rebuilds the top grid; mode -1 keeps the mode branches of updateFieldMenu from matching.
     */
    public void closeToTop() {
        menuCursor = -1;
        clearText();
        init();
        busy[0] = false;
        busy[1] = false;
        mode = -1;
    }

    /** Map view: fade out, show the map with a blinking marker until cancelled, fade back. */
    public void updateMapView() {
        // Step 0: fades out over 500 and resets the blink to alpha 0.
        if (stepData[0] == 0) {
            GameEngine.fader().start(500, 0, true);
            stepData[0] = 1;
            menuPanel.setEnabledState(false);
            cancelSprite.setRegionRect(0.0F, 0.0F, cancelIcon.getWidth() / 2, cancelIcon.getHeight());
            fadeAlpha = 0;
            mapSprite.sprite().setAlpha(fadeAlpha);
            fadingIn = true;
        } else if (stepData[0] == 1 && GameEngine.fader().finished) {
            if (menuPanel != null) {
                GameEngine.addToLayer(0, menuPanel);
                menuPanel.show();
                menuPanel.setEnabledState(false);
                menuPanel.setTouchable(true);
            }
            GameEngine.fader().start(-500, 0, false);
            stepData[0] = 2;
        } else if (stepData[0] == 2 && GameEngine.fader().running) {
            transitionActive = true;
            GameEngine.addToLayer(0, mapSprite);
            GameEngine.addToLayer(0, handSprite);
        } else if (stepData[0] == 2 && !GameEngine.fader().running) {
            transitionActive = true;
            if (menuPanel.isTapped() || game.input.backPressed()) {
                stepData[0] = 3;
                ((SceneNode) game).removeNode(mapSprite);
                ((SceneNode) game).removeNode(handSprite);
            }
            transitionActive = true;
            if (fadingIn) {
                fadeAlpha += 15;
                if (fadeAlpha >= 255) {
                    fadingIn = false;
                }
            } else {
                fadeAlpha -= 15;
                if (fadeAlpha <= 0) {
                    fadingIn = true;
                }
            }
            mapSprite.sprite().setAlpha(fadeAlpha);
        } else if (stepData[0] == 3) {
            transitionActive = true;
            GameEngine.fader().start(500, 0, true);
            stepData[0] = 4;
        } else if (stepData[0] == 4 && !GameEngine.fader().finished) {
            transitionActive = true;
        } else if (stepData[0] == 4 && GameEngine.fader().finished) {
            GameEngine.fader().start(-500, 0, false);
            stepData[0] = 0;
            menuPanel.detach();
            menuPanel.hide();
            active = false;
        }
    }

    /**
     * If the player is cursed while the game state mode is 1 or 2, requests mode 1, steps the
     * state machine once, restores the requested mode to the saved value and closes the menu.
     */
    public void checkCursedEvent() {
        if (GameEngine.player().cursed && (GameEngine.gameState().mode == 1 || GameEngine.gameState().mode == 2)) {
            int savedMode = GameEngine.gameState().mode;
            GameEngine.gameState().requestedMode = 1;
            GameEngine.stateMachine().step();
            GameEngine.gameState().requestedMode = savedMode;
            hideItemActions();
            clearText();
            active = false;
        }
    }

    /** Re-links the main panel with the status box, info box and preview so they move together. */
    public void relinkPanels() {
        // The info box is taken from slot 13, then 11, then 17, whichever exists first.
        int index = 0;
        Panel infoPanel = null;
        Panel previewPanel = null;
        if (slotWidgets[13] != null) {
            infoPanel = slotWidgets[13].panel();
        } else if (slotWidgets[11] != null) {
            infoPanel = slotWidgets[11].panel();
        } else if (slotWidgets[17] != null) {
            infoPanel = slotWidgets[17].panel();
        }
        if (slotWidgets[20] != null) {
            previewPanel = slotWidgets[20].panel();
        }
        Panel[] panels = {statusWidget.panel(), mainPanel, infoPanel, previewPanel};
        // mainPanel is detached and re-added to layer 0 before relinking.
        mainPanel.detach();
        GameEngine.addToLayer(0, mainPanel);
        for (int i = 0; i < panels.length; i++) {
            if (panels[i] != null) {
                // Old links are cleared first; then the status box and preview link to mainPanel,
                // the info box to mainPanel, the status box and the preview, and each panel
                // applies its links.
                panels[i].clearLinks();
            }
        }
        statusWidget.panel().link(true, mainPanel);
        if (previewPanel != null) {
            previewPanel.link(true, mainPanel);
            previewPanel.applyLinks();
        }
        if (infoPanel != null) {
            infoPanel.link(true, mainPanel);
            infoPanel.link(true, statusWidget.panel());
            if (previewPanel != null) {
                infoPanel.link(true, previewPanel);
            }
        }
        for (; index < panels.length; index++) {
            if (panels[index] != null) {
                panels[index].applyLinks();
            }
        }
    }

    /**
     * Positions mainPanel's cursor bar: x starts at 48 + tabHeight - tabSpacing and moves index +
     * 2 steps of bar width plus spacing.
     */
    public void updateCursorBar(boolean firstPage, int index) {
        int selectedFlag = firstPage ? 1 : 0;
        int barWidth = (int) (GameEngine.layout().statusPanelHeight - 7.0F);
        float barX = 48.0F + (GameEngine.layout().tabHeight - GameEngine.layout().tabSpacing);
        float width = barWidth;
        float barY = GameEngine.layout().tabY - 6.0F;
        for (int i = 0; i < index + 2; i++) {
            barX += barWidth + GameEngine.layout().tabSpacing;
        }
        // Example: index 0 with firstPage true gives selectedFlag 1, so the two flags are true and
        // false.
        mainPanel.setCursorBar(barX, barY, width, GameEngine.layout().tabHeight + GameEngine.layout().tabPadding * 3.0F,
                index == 0, index == selectedFlag);
    }

    public void resetPageIndicator() {
        mainPanel.layoutPages();
        mainPanel.pageIndicator().reset();
    }

    /**
     * Close path, taken only with no message open and with no sub-screen open or mode 0 to 4. It
     * frees settings widgets, sets menuCursor 0 and busy[0] false, then calls updateFieldMenu,
     * whose first branch closes the menu in the same frame.
     */
    private void closeMenu() {
        if (!GameEngine.messageWindow().isOpen && (!busy[0] || mode == 0 || mode == 1 || mode == 2 || mode == 3 || mode == 4)) {
            removeAllLabels();
            if (confirmButton != null) {
                GameUtil.updateObject(confirmButton);
                confirmButton = null;
            }
            if (itemIcon != null) {
                GameUtil.updateObject(itemIcon);
                itemIcon = null;
            }
            hideItemActions();
            mode = -1;
            menuCursor = 0;
            touchHeld = false;
            busy[0] = false;
            updateFieldMenu();
        }
    }

    /** Closes the menu when the cancel button is held for more than 750 ms. */
    private void checkLongPress() {
        // The hold is timed only while no message shows, the window is unlocked and the cancel
        // button is visible and not animating.
        if (!game.messageWindow.isOpen && !game.messageWindow.locked && menuPanel.isVisible() && !menuPanel.isAnimating()) {
            // The first touching frame records the start, later frames close the menu once more
            // than 750 ms have passed, and letting go resets the hold.
            if (menuPanel.isTouching() && menuPanel.isTouchInside()) {
                if (!touchHeld) {
                    touchStartTime = GameUtil.now();
                    touchHeld = true;
                } else if (GameUtil.now() - touchStartTime > 750L) {
                    closeMenu();
                }
            } else {
                touchHeld = false;
            }
        }
    }

    /** Closes the menu when the screen is touched outside all menu panels. */
    private void checkOutsideTap() {
        // keepOpen is the result: 1 keeps the menu, 0 closes it.
        int index = 0;
        int keepOpen = 1;
        if (!game.messageWindow.isOpen && !game.messageWindow.locked && menuPanel.isVisible() && !menuPanel.isAnimating()
                && GameEngine.isTouching()) {
            Vec2 point = GameEngine.touchPoint();
            // Touches on the cancel button are left to the other checks.
            if (!menuPanel.contains(point)) {
                int inside;
                // Inside if the point falls in the gold panel, mainPanel, the preview figure or a
                // visible status panel.
                if (detailPanel != null && detailPanel.contains(point)) {
                    inside = 1;
                } else if (mainPanel != null && mainPanel.contains(point)) {
                    inside = 1;
                } else if (itemIcon != null && itemIcon.contains(point)) {
                    inside = 1;
                } else if (statusWidget != null) {
                    Panel statusPanel = statusWidget.panel();
                    if (statusPanel != null && statusPanel.isVisible() && statusPanel.contains(point)) {
                        inside = 1;
                    } else {
                        inside = 0;
                    }
                } else {
                    inside = 0;
                }
                // Leaving the block through break keeps keepOpen at 1; falling through copies
                // inside into it.
                check: {
                    if (inside == 0) {
                        // The info boxes in slots 11, 13, 6 and 17 and the preview panel in slot 20
                        // also count as inside. They are not children of mainPanel.
                        int[] infoSlots = {11, 13, 6, 17, 20};
                        for (; index < infoSlots.length; index++) {
                            if (slotWidgets[infoSlots[index]] != null && slotWidgets[infoSlots[index]].isVisible()) {
                                Panel infoPanel = slotWidgets[infoSlots[index]].panel();
                                if (infoPanel != null && infoPanel.isVisible() && infoPanel.contains(point)) {
                                    break check;
                                }
                            }
                        }
                    }
                    keepOpen = inside;
                }
                if (keepOpen == 0) {
                    closeMenu();
                }
            }
        }
    }
}
