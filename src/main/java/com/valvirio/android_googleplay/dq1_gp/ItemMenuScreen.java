/*
 * Runs the town menus for shops, stored gold and items, single-item counters, the inn, item offers
 * and the save screen. Each flow is a step machine kept in state[0] (main step) and state[1]
 * (sub-step). startMenu stores the command and resets those steps. After that, each updateBuyMenu
 * call masks command to its group and advances one flow by at most one step. Most steps wait until
 * owner.message is no longer busy, then show messageId(3, group, k) or read
 * owner.message.choices[0]. Lists are built into the shared widgets and itemIds arrays, and clicks
 * come back through selectedSlot. commitFrameState applies the needsUpdate and redrawPending flags
 * that the steps raise.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class ItemMenuScreen extends Disposable
{
	private static final String[] LABEL_TEXTS = { "\u3082\u3069\u308b", "\u304b\u3044\u306b\u304d\u305f",
			"\u3046\u308a\u306b\u304d\u305f", "\u3042\u305a\u3051\u308b", "\u3072\u304d\u3060\u3059",
			"\u3069\u3046\u3050", "\u304a\u304b\u306d", "G", "000", " 0 0 0 G", "\u3042\u305a\u304b\u308aG",
			"\u3082\u3063\u3066\u3044\u308b", "\u3082\u3063\u3066\u3044\u306a\u3044", "\u3053\u3046\u3052\u304d\u529b",
			"\u3057\u3085\u3073\u529b", "\u3064\u304b\u3046\u3068\u3000\u306a\u304f\u306a\u308b",
			"\u306a\u3093\u304b\u3044\u3067\u3082\u3000\u3064\u304b\u3048\u308b", "\u3084\u3081\u308b",
			"\u4f7f\u7528\u3057\u3066\u307e\u305b\u3093", "+", "-", "\u3051\u3063\u3066\u3044" };

	// Goods on sale, indexed by shop kind, then shop number; -1 ends a row.
	private static final int[][][] itemEffectLookup = { { { 1, 2, 3, 8, 9, 15 }, { 3, 4, 5, 11, 12, 13 }, { 2, 3, 4, 9, 10, 16 },
			{ 3, 4, 11, 12, 15, -1 }, { 1, 2, 3, 9, 10, 16 }, { 4, 5, 12, 13, -1, -1 }, { 6, 17, -1, -1, -1, -1 } },
			{ { 18, 19, 20, -1, -1, -1 }, { 18, 19, 21, -1, -1, -1 }, { 18, 19, 20, -1, -1, -1 }, { 18, 19, 20, 21, -1, -1 },
			{ 20, 21, -1, -1, -1, -1 }, { 20, 21, -1, -1, -1, -1 } } };

	/**
	 * Length of widgets and the bound of every loop over it. Slots 0 to 40 hold list cells, or
	 * bank-grid cells whose index is the item id. Slots 10 to 19 hold price or save-slot text, and
	 * 50 to 52 hold the info box and its two lines. The amount picker and the save screen reuse
	 * the low slots for their own controls.
	 */
	private static final int WIDGET_INVENTORY_COUNT = 61;

	// Command group masks.
	private static final int CMD_GROUP_MASK = 0xf000;
	/**
	 * Group codes sit in the top four bits of command and are compared only after masking with
	 * CMD_GROUP_MASK. The low byte carries a shop row or option number, and bits 0x0f00 carry the
	 * source selector that updateUse reads.
	 */
	private static final int CMD_BUY = 0x0000;
	private static final int CMD_SELL = 0x1000;
	private static final int CMD_RECOVER = 0x2000;
	private static final int CMD_RECOVER_HEAL = 0x3000;
	private static final int CMD_RECOVER_CONCENTRATE = 0x4000;
	private static final int CMD_REST = 0x5000;
	private static final int CMD_USE = 0x6000;
	/**
	 * clearWidgets compares the whole command against this value, not the masked group. It
	 * therefore skips rebuilding panels only when the low twelve bits are zero as well.
	 */
	private static final int CMD_LEVEL_BASE = 0x7000;

	/**
	 * Box inside the amount picker that shows the stored gold. createShopLayoutPanels builds it
	 * and sizes it from goldPanel's height, so goldPanel must already exist.
	 */
	public MessageWindow2 priceBox;

	/**
	 * Set by startMenu. The top nibble picks the update method. The lower bits are read per group:
	 * the shop row for the buy list, option 1 or 2 in updateLevelUp, and the source selector plus
	 * low-byte item id in updateUse.
	 */
	public int command;

	// Number of entries filled into itemIds.
	public int count;

	/**
	 * Set back to false after scrollList in the storage item list and the stored-items grid.
	 */
	public boolean scrolling;

	/**
	 * Row index into SpriteTables.chestParams and into the scenario's pending-item or
	 * pending-chest flags for the updateUse flow. It is not assigned in this class.
	 */
	public int slot;

	/**
	 * Item offered by updateUse when command bits 0x0f00 equal 0x100. It is not assigned in this
	 * class.
	 */
	public int itemId;

	/**
	 * Index that updateSelection compares against to spot a newly focused widget. layoutItemGrid
	 * seeds it with the first shown stored kind.
	 */
	public int prevFocus;

	/**
	 * 0 or 1 picks doubled or plain pricing in layoutBuyList and the comparison style in
	 * updateDescription. The storage flow's first choice sets 2 or 3. With mode 3,
	 * updateDescription uses focusSlot itself as the item id, which matches the stored-items grid
	 * where widget index equals item id.
	 */
	public int mode;

	/**
	 * True while the two buttons from toggleChoiceButtons exist. While it is set, updateBuy shows
	 * the message view again on every call.
	 */
	public boolean choiceOpen;

	/**
	 * Field screen that supplies the message window, sound, player, scenario, save data and
	 * display layers. Every update method and createPanels reach through it, so setOwner must come
	 * first.
	 */
	public FieldView owner;

	/**
	 * Left frame of the cursor texture, centred on menuPanel. It is recreated by every
	 * createPanels call.
	 */
	public TiledSprite cursorSprite;

	public MessageWindow2 goldLabel;

	/**
	 * Carried gold padded to five places with a trailing G. refreshGoldLabel rebuilds it each
	 * time.
	 */
	public String goldText;

	/**
	 * Five dirty flags. Only entry 1 is read here: commitFrameState hides the shop window while it
	 * is set. The flows raise and lower the other entries as they change what is on screen.
	 */
	public boolean[] needsRedraw;

	/**
	 * Pending-work flags that commitFrameState consumes. Entry 0 refreshes the shop window or
	 * reshows the storage menu, entry 2 forces a gold redraw in the storage group, and entry 1 is
	 * only cleared.
	 */
	public boolean[] needsUpdate;

	/**
	 * choice[0] holds the first two-way answer. choice[1] holds the picked item id or gold amount.
	 * choice[2] holds the storage flow's gold-or-items answer.
	 */
	public int[] choice;

	/**
	 * Entries of the current list; -1 means empty. The low byte is the item id. Bit 0x100 marks
	 * entries drawn with style 16, and such entries are refused when the item's stats carry flag
	 * 32.
	 */
	public int[] itemIds;

	/**
	 * Gold picker digits. [0] counts tens of thousands and [1] thousands, each 0 to 9, so 4 and 7
	 * mean 47000. [2] is an index into this same array, used to wrap one digit in the take-back
	 * picker.
	 */
	public int[] amountDigits;

	/**
	 * state[0] is the main step and state[1] the sub-step inside it; state[2] is only ever reset
	 * to 0. Steps 900 and 999 appear in every flow, and 910 in the shop and storage flows.
	 */
	public int[] state;

	/**
	 * Two side-by-side buttons under the message window. They carry getLabelText 1 and 2, 3 and 4,
	 * or 6 and 5, depending on which builder created them.
	 */
	public MessageWindow2[] choiceButtons;

	/**
	 * Up to three stat lines inside descPanel: a heading plus the current and new values.
	 * updateDescription releases them before each rebuild.
	 */
	public MessageWindow2[] popupLabels;

	public MessageWindow2[] widgets;

	/**
	 * Count badges on stacked items in the list layouts. In the amount picker, slots 0 and 1 hold
	 * the stored-gold caption and its value.
	 */
	public MessageWindow2[] numberLabels;

	public SpriteNode[] frameSprites;

	/**
	 * Only slot 0 is used. It holds the divider across the info box, which setListDimmed
	 * recolours.
	 */
	public ScaledSprite[] highlights;

	/**
	 * Digit sprites cut from fontImage. Cells 0 and 1 show the picker digits, and cells 3 to 6 sit
	 * in widgets[2]'s row.
	 */
	public SpriteNode[] iconCells;

	/**
	 * Width of one list cell, read once from the engine metrics in the constructor.
	 */
	public float cellWidth;

	/**
	 * True from startMenu until a flow reaches its final teardown, which is step 999 or the scene
	 * exit in updateLevelUp.
	 */
	public boolean active;

	/**
	 * Raised whenever gold or windows change. commitFrameState consumes it: it invalidates the map
	 * window for the shop groups and rebuilds the gold label for the storage, counter and inn
	 * groups.
	 */
	public boolean redrawPending;

	/**
	 * Widget index clicked in the current list, or -1. Only updateSelection sets it, and flows
	 * clear it after use.
	 */
	public int selectedSlot;

	/**
	 * Widget index whose item the description shows. Every list layout resets it to its first
	 * cell.
	 */
	public int focusSlot;

	/**
	 * Bottom info panel rebuilt by updateDescription. refreshPanels dereferences it, so it must
	 * exist before that call.
	 */
	public MessageWindow2 descPanel;

	/**
	 * Bottom-right panel. Every list step treats menuPanel.isClicked() or an open system menu as a
	 * cancel.
	 */
	public PagerView menuPanel;

	/**
	 * Pager holding the item cells. createLabel with layers 1 or 2 and createPanel with addToList
	 * attach to it, so it must exist before any list layout.
	 */
	public PagerView listPanel;

	/**
	 * Top-right carried-gold panel, replaced on every refreshGoldLabel call.
	 */
	public PagerView goldPanel;

	/**
	 * Digit sheet cut into 5 columns by 3 rows for the picker. release frees it.
	 */
	public Texture fontImage;

	/**
	 * Allocates the fixed-size arrays and loads the digit sheet. Panels are not built here; each
	 * flow's first step calls createPanels.
	 */
	public ItemMenuScreen()
	{
		this.needsRedraw = new boolean[5];
		this.needsUpdate = new boolean[5];
		this.choice = new int[5];
		this.itemIds = new int[41];
		this.amountDigits = new int[4];
		this.state = new int[5];
		this.choiceButtons = new MessageWindow2[2];
		this.popupLabels = new MessageWindow2[3];
		this.widgets = new MessageWindow2[WIDGET_INVENTORY_COUNT];
		this.numberLabels = new MessageWindow2[41];
		this.frameSprites = new SpriteNode[4];
		this.highlights = new ScaledSprite[10];
		this.iconCells = new SpriteNode[7];
		this.cellWidth = GameEngine.metrics().itemCellWidth;
		this.active = false;
		this.redrawPending = false;
		this.selectedSlot = -1;
		this.focusSlot = -1;
		this.descPanel = null;
		this.menuPanel = null;
		this.listPanel = null;
		this.goldPanel = null;
		for (int i = 0; i < WIDGET_INVENTORY_COUNT; i++)
		{
			this.widgets[i] = null;
		}
		for (int i = 0; i < 41; i++)
		{
			this.numberLabels[i] = null;
		}
		for (int i = 0; i < 3; i++)
		{
			this.popupLabels[i] = null;
		}
		for (int i = 0; i < 10; i++)
		{
			this.highlights[i] = null;
		}
		// The sheet lives as long as this object and is the only resource release frees.
		this.fontImage = Texture.create(GameEngine.assets().load("font_k00.png"), 4);
	}

	/**
	 * Must be called before startMenu and any update call, since those dereference owner.
	 */
	public void setOwner(FieldView t)
	{
		this.owner = t;
	}

	/**
	 * Maps a label index to a fixed string or to an entry of the engine string table. Indexes 0,
	 * 7, 8, 9, 19, 20 and 22 are fixed strings. Any index outside 0 to 22 falls through to the
	 * empty string.
	 */
	private String getLabelText(int i)
	{
		String str = "";
		switch (i)
		{
		case 0:
			str = "もどる";
			break;
		case 1:
			str = GameEngine.strings().get(58);
			break;
		case 2:
			str = GameEngine.strings().get(59);
			break;
		case 3:
			str = GameEngine.strings().get(68);
			break;
		case 4:
			str = GameEngine.strings().get(69);
			break;
		case 5:
			str = GameEngine.strings().get(3);
			break;
		case 6:
			str = GameEngine.strings().get(71);
			break;
		case 7:
			str = "G";
			break;
		case 8:
			str = "000";
			break;
		case 9:
			str = " 0 0 0 G";
			break;
		case 10:
			str = GameEngine.strings().get(73);
			break;
		case 11:
			str = GameEngine.strings().get(62);
			break;
		case 12:
			str = GameEngine.strings().get(63);
			break;
		case 13:
			str = GameEngine.strings().get(40);
			break;
		case 14:
			str = GameEngine.strings().get(41);
			break;
		case 15:
			str = GameEngine.strings().get(15);
			break;
		case 16:
			str = GameEngine.strings().get(16);
			break;
		case 17:
			str = GameEngine.strings().get(60);
			break;
		case 18:
			str = GameEngine.strings().get(74);
			break;
		case 19:
			str = "+";
			break;
		case 20:
			str = "-";
			break;
		case 21:
			str = GameEngine.strings().get(85);
			break;
		case 22:
			str = "";
			break;
		}
		return str;
	}

	/**
	 * Frees the digit sheet once; nulling the field makes a second call do nothing. Panels and
	 * labels are released by the flows and clearWidgets, not here.
	 */
	@Override
	public void release()
	{
		if (this.fontImage != null)
		{
			GameUtil.release(this.fontImage);
			this.fontImage = null;
		}
	}

	/**
	 * Starts a new menu. It stores the command, marks the menu active, clears the dirty flags and
	 * the three step counters, and drops references to earlier widgets, badges, popups and the
	 * divider. Call it once before the first updateBuyMenu; the chosen flow builds its own panels
	 * in its first step.
	 */
	public void startMenu(int cmd)
	{
		this.command = cmd;
		this.active = true;
		for (int i = 0; i < this.needsRedraw.length; i++)
		{
			this.needsRedraw[i] = false;
			this.needsUpdate[i] = false;
		}
		this.state[0] = 0;
		this.state[1] = 0;
		this.state[2] = 0;
		for (int i = 0; i < WIDGET_INVENTORY_COUNT; i++)
		{
			this.widgets[i] = null;
		}
		for (int j = 0; j < 41; j++)
		{
			this.numberLabels[j] = null;
		}
		for (int j = 0; j < 3; j++)
		{
			this.popupLabels[j] = null;
		}
		for (int j = 0; j < 10; j++)
		{
			this.highlights[j] = null;
		}
	}

	/**
	 * Per-call entry point. Groups 0x0000 and 0x1000 both run updateBuy, with shop kind 0 or 1.
	 * Groups 0x3000 and 0x4000 run the single-item counter with 0 or 1. Any other top nibble does
	 * nothing.
	 */
	public void updateBuyMenu()
	{
		switch (this.command & CMD_GROUP_MASK)
		{
		case CMD_BUY:
			updateBuy(0);
			break;
		case CMD_SELL:
			updateBuy(1);
			break;
		case CMD_RECOVER:
			updateRecover();
			break;
		case CMD_RECOVER_HEAL:
			updateRecover(0);
			break;
		case CMD_RECOVER_CONCENTRATE:
			updateRecover(1);
			break;
		case CMD_REST:
			updateRest();
			break;
		case CMD_USE:
			updateUse();
			break;
		case CMD_LEVEL_BASE:
			updateLevelUp();
			break;
		}
	}

	/**
	 * i is the shop kind: the first index into itemEffectLookup and the message group. Step 0
	 * opens the greeting and builds panels. Step 10 shows the two buttons, and 100 waits for a
	 * choice. Step 200 handles the goods list and 300 the inventory list. Steps 900 and 910 show
	 * message 2 and return to 100, and 999 tears down. Every step after 0 waits for the message
	 * window to go idle, so one call advances at most one step.
	 */
	public void updateBuy(int i)
	{
		// commitFrame hides the message view during list steps, so while the buttons are up it is
		// shown again on every call.
		if (this.choiceOpen)
		{
			this.owner.message.view.show();
		}
		if (this.state[0] == 0)
		{
			this.state[0] = 10;
			this.owner.message.open(this.owner.scenario.messageId(3, i, 0));
			this.redrawPending = true;
			createPanels();
		}
		else if (this.state[0] == 10 && !this.owner.message.busy)
		{
			this.needsRedraw[0] = true;
			this.needsUpdate[0] = true;
			this.state[0] = 100;
			this.state[1] = 0;
			this.state[2] = 0;
			showButtons();
			this.menuPanel.show();
		}
		else if (this.state[0] == 100 && !this.owner.message.busy)
		{
			scrollList();
			// Sub-step 0. A press on either button only plays the tick sound; a click acts. A
			// menuPanel click or an open system menu sets sub-step 999 instead, which shows
			// message 1 and ends the menu.
			if (this.state[1] == 0)
			{
				if (this.choiceButtons[0].getView().isPressed() || this.choiceButtons[1].getView().isPressed())
				{
					this.owner.sound.playSe(32, 5);
				}
				if (!this.menuPanel.isClicked() && !this.owner.systemMenu.isOpen())
				{
					if (this.choiceButtons[0].getView().isClicked() || this.choiceButtons[1].getView().isClicked())
					{
						// The shop window is hidden and itemIds wiped to -1 before either branch
						// refills the list.
						setWindowVisible(false);
						this.count = 0;
						for (int j = 0; j < this.itemIds.length; j++)
						{
							this.itemIds[j] = -1;
						}
						if (this.choiceButtons[0].getView().isClicked())
						{
							this.choice[0] = 0;
							this.mode = 0;
						}
						else if (this.choiceButtons[1].getView().isClicked())
						{
							this.choice[0] = 1;
							this.mode = 1;
						}
						toggleChoiceButtons(false);
						if (this.choice[0] == 0)
						{
							this.owner.message.showText(this.owner.scenario.messageId(3, i, 3), true);
							this.choiceOpen = false;
							this.state[1] = 10;
						}
						else if (this.choice[0] == 1)
						{
							// The second button needs a non-zero first inventory slot. Otherwise
							// message 11 is shown and the flow jumps to step 900 without a list.
							if (this.owner.player.items[0] != 0)
							{
								this.owner.message.showText(this.owner.scenario.messageId(3, i, 10), true);
								this.choiceOpen = false;
								this.state[1] = 10;
							}
							else
							{
								this.owner.message.showText(this.owner.scenario.messageId(3, i, 11), true);
								this.needsUpdate[0] = true;
								this.needsRedraw[1] = true;
								this.choiceOpen = false;
								this.state[0] = 900;
							}
						}
						else
						{
							this.state[1] = 999;
						}
					}
				}
				else
				{
					this.state[1] = 999;
				}
			}
			else if (this.state[1] == 10 && !this.owner.message.busy)
			{
				// Sub-step 10 runs once the prompt ends. It hides the message view and loads the
				// list for the chosen side.
				commitFrame();
				this.selectedSlot = -1;
				if (this.choice[0] == 0)
				{
					this.needsUpdate[0] = true;
					this.needsRedraw[1] = true;
					this.needsUpdate[1] = true;
					// The low byte of command picks the row. The copy stops at the first -1 or
					// after six entries, the width of every row. For example, kind 0, row 3 copies
					// 3, 4, 11, 12 and 15 and leaves count at 5.
					int id = this.command & 255;
					for (int j = 0; j < itemEffectLookup[0][0].length && itemEffectLookup[i][id][j] >= 0; j++)
					{
						this.itemIds[j] = itemEffectLookup[i][id][j];
						this.count++;
					}
					layoutBuyList(true);
					this.state[0] = 200;
					this.state[1] = 0;
					this.state[2] = 0;
				}
				else if (this.choice[0] == 1)
				{
					this.needsUpdate[0] = true;
					this.needsRedraw[1] = true;
					this.needsUpdate[1] = true;
					this.count = 0;
					// Copies each positive inventory entry, flag bits included, packed to the
					// front. Slots holding 5, 0 and 12 give the list 5, 12 and a count of 2.
					for (int j = 0; j < 10; j++)
					{
						if (this.owner.player.items[j] > 0)
						{
							this.itemIds[this.count++] = this.owner.player.items[j];
						}
					}
					layoutSellList(true);
					this.state[0] = 300;
					this.state[1] = 0;
					this.state[2] = 0;
				}
			}
			else if (this.state[1] == 999 && !this.owner.message.busy)
			{
				// Exit from the top menu. It shows message 1, removes the buttons, and lets step
				// 999 release everything on the next idle call.
				this.owner.refreshRequested = true;
				this.redrawPending = true;
				this.owner.message.showText(this.owner.scenario.messageId(3, i, 1), true);
				this.needsRedraw[0] = false;
				toggleChoiceButtons(false);
				this.state[0] = 999;
			}
		}
		else if (this.state[0] == 200 && !this.owner.message.busy)
		{
			scrollList();
			if (this.state[1] == 0)
			{
				updateSelection();
				if (!this.menuPanel.isClicked() && !this.owner.systemMenu.isOpen())
				{
					if (this.selectedSlot != -1)
					{
						// The clicked entry's id goes to choice[1], the message is opened for that
						// id, and value 0 is set to the doubled price. Item 6 uses message 18
						// instead of 4, and the list is dimmed while the prompt is up.
						this.choice[1] = this.itemIds[this.selectedSlot];
						this.selectedSlot = -1;
						this.owner.message.open(this.choice[1]);
						// Buying always costs twice the stats-table price, the same figure
						// layoutBuyList shows. A table price of 60 is offered and charged as 120.
						this.owner.message.setValue(0, SpriteTables.monsterStats[this.choice[1]].price * 2);
						this.owner.message.showText(this.owner.scenario.messageId(3, i, (this.choice[1] == 6) ? 18 : 4), true);
						this.state[1] = 5;
						setListDimmed(true);
					}
				}
				else
				{
					// Cancelling from the goods list goes through 900, which returns to the top
					// menu instead of leaving.
					this.state[0] = 900;
					this.menuPanel.setState(0);
				}
			}
			else if (this.state[1] == 5 && !this.owner.message.busy)
			{
				this.owner.refreshRequested = true;
				this.owner.message.choiceDone = true;
				this.redrawPending = true;
				this.needsUpdate[1] = true;
				this.needsRedraw[2] = true;
				// Reads the yes/no answer of the buy prompt. Answer 0 moves on to the checks in
				// sub-step 10. Answer 1 shows message 17, and sub-step 6 rebuilds the list for
				// another pick.
				if (this.owner.message.choices[0] == 0)
				{
					this.state[1] = 10;
				}
				else if (this.owner.message.choices[0] == 1)
				{
					this.owner.message.showText(this.owner.scenario.messageId(3, i, 17), true);
					this.state[1] = 6;
				}
			}
			else if (this.state[1] == 6 && !this.owner.message.busy)
			{
				this.needsUpdate[1] = true;
				this.needsRedraw[2] = false;
				this.state[1] = 0;
				layoutBuyList(true);
				commitFrame();
			}
			else if (this.state[1] == 10 && !this.owner.message.busy)
			{
				// The checks run in order: too little gold (message 5), item 18 with six or more
				// stacked (message 7), then no room according to canAdd (message 6). Each refusal
				// goes to 900. Gold is taken only when all three pass.
				if (this.owner.player.gold < SpriteTables.monsterStats[this.choice[1]].price * 2)
				{
					this.owner.message.showText(this.owner.scenario.messageId(3, i, 5), true);
					this.state[0] = 900;
				}
				else if ((this.choice[1] == 18) && this.owner.player.stackCount18 >= 6)
				{
					this.owner.message.showText(this.owner.scenario.messageId(3, i, 7), true);
					this.state[0] = 900;
				}
				else if (!this.owner.player.canAdd(this.choice[1]))
				{
					this.owner.message.showText(this.owner.scenario.messageId(3, i, 6), true);
					this.state[0] = 900;
				}
				else
				{
					this.owner.player.spendGold(SpriteTables.monsterStats[this.choice[1]].price * 2);
					this.redrawPending = true;
					// Kind 0 shows message 7 after paying and reads its answer in sub-step 20.
					// Kind 1 shows message 9 and only adds the item.
					if (i == 0)
					{
						this.owner.message.showText(this.owner.scenario.messageId(3, i, 7), true);
						this.state[1] = 20;
					}
					else
					{
						this.owner.message.showText(this.owner.scenario.messageId(3, i, 9), true);
						this.state[1] = 200;
					}
				}
			}
			else if (this.state[1] == 20 && !this.owner.message.busy)
			{
				this.owner.refreshRequested = true;
				this.owner.message.choiceDone = true;
				this.redrawPending = true;
				this.needsUpdate[1] = true;
				this.needsRedraw[2] = true;
				// Answer 0 shows message 8, and sub-step 100 adds and equips the item. Any other
				// answer shows message 9, and sub-step 200 only adds it. The gold was already
				// spent in sub-step 10 in both cases.
				if (this.owner.message.choices[0] == 0)
				{
					this.owner.message.showText(this.owner.scenario.messageId(3, i, 8), true);
					this.state[1] = 100;
				}
				else
				{
					this.owner.message.showText(this.owner.scenario.messageId(3, i, 9), true);
					this.state[1] = 200;
				}
			}
			else if (this.state[1] == 100 && !this.owner.message.busy)
			{
				this.owner.player.addItem(this.choice[1]);
				int j;
				// Scans from inventory slot 9 downward to the first slot holding the bought id,
				// then equips that index.
				for (j = 9; (j >= 0) && (this.owner.player.items[j] != this.choice[1]); j--)
				{
				}
				this.owner.player.equip(j);
				this.state[0] = 900;
			}
			else if (this.state[1] == 200 && !this.owner.message.busy)
			{
				this.owner.player.addItem(this.choice[1]);
				this.state[0] = 900;
			}
		}
		else if (this.state[0] == 300 && !this.owner.message.busy)
		{
			scrollList();
			if (this.state[1] == 0)
			{
				updateSelection();
				if (!this.menuPanel.isClicked() && !this.owner.systemMenu.isOpen())
				{
					if (this.selectedSlot != -1)
					{
						// Inventory entries keep their flag bits; only the low byte is used as the
						// id for table lookups. Items whose stats carry flag 256 cannot be sold
						// and get message 12. Others are offered at the plain table price, half
						// the shop's selling figure.
						this.choice[1] = (this.itemIds[this.selectedSlot] & 255);
						this.owner.message.open(this.choice[1]);
						if ((SpriteTables.monsterStats[this.choice[1]].flags & 256) != 0)
						{
							this.owner.message.showText(this.owner.scenario.messageId(3, i, 12), true);
							this.state[0] = 900;
						}
						else
						{
							this.owner.message.setValue(0, SpriteTables.monsterStats[this.choice[1]].price);
							this.owner.message.showText(this.owner.scenario.messageId(3, i, 13), true);
							this.state[1] = 10;
						}
						setListDimmed(true);
					}
				}
				else
				{
					this.state[0] = 900;
				}
			}
			else if (this.state[1] == 10 && !this.owner.message.busy)
			{
				this.owner.refreshRequested = true;
				this.owner.message.choiceDone = true;
				this.redrawPending = true;
				this.needsUpdate[0] = true;
				this.needsUpdate[1] = true;
				this.needsRedraw[2] = true;
				if (this.owner.message.choices[0] == 0)
				{
					// Even with answer 0, an entry with bit 0x100 whose stats carry flag 32 is
					// refused with message 16. Otherwise the table price is added to carried gold
					// here, and sub-step 100 removes the item afterwards.
					if (((this.itemIds[this.selectedSlot] & 256) != 0) && (SpriteTables.monsterStats[this.choice[1]].flags & 32) != 0)
					{
						this.owner.message.showText(this.owner.scenario.messageId(3, i, 16), true);
						this.state[0] = 900;
					}
					else if (this.owner.message.choices[0] == 0)
					{
						this.owner.player.addGold(SpriteTables.monsterStats[this.choice[1]].price);
						this.owner.message.showText(this.owner.scenario.messageId(3, i, 14), true);
						this.state[1] = 100;
					}
				}
				else if ((this.owner.message.choices[0] == 1) || this.menuPanel.isClicked() || this.owner.systemMenu.isOpen())
				{
					this.owner.message.showText(this.owner.scenario.messageId(3, i, 15), true);
					this.state[0] = 900;
				}
			}
			else if (this.state[1] == 100 && !this.owner.message.busy)
			{
				// Removes the sold entry by its list index, then rebuilds the packed list from the
				// ten inventory slots.
				this.owner.player.removeItem(this.selectedSlot, false);
				this.selectedSlot = -1;
				for (int j = 0; j < this.itemIds.length; j++)
				{
					this.itemIds[j] = -1;
				}
				this.count = 0;
				for (int j = 0; j < 10; j++)
				{
					if (this.owner.player.items[j] > 0)
					{
						this.itemIds[this.count++] = this.owner.player.items[j];
					}
				}
				this.state[0] = 900;
			}
		}
		else if (this.state[0] == 900 && !this.owner.message.busy)
		{
			// Shared closing path. It shows message 2 and clears the widgets; clearWidgets also
			// rebuilds menuPanel and listPanel for the next round.
			this.owner.refreshRequested = true;
			this.redrawPending = true;
			this.owner.message.showText(this.owner.scenario.messageId(3, i, 2), true);
			this.state[0] = 910;
			clearWidgets();
			this.selectedSlot = -1;
		}
		else if (this.state[0] == 910 && !this.owner.message.busy)
		{
			// Returns to the top menu. It creates fresh buttons, resets the sub-steps, and
			// releases the stat popups and descPanel so step 100 starts clean.
			this.owner.refreshRequested = true;
			this.owner.message.choiceDone = true;
			this.needsRedraw[0] = true;
			this.needsUpdate[0] = true;
			this.needsRedraw[1] = false;
			this.needsRedraw[2] = false;
			this.state[0] = 100;
			this.state[1] = 0;
			this.state[2] = 0;
			this.selectedSlot = -1;
			showButtons();
			if (this.popupLabels[0] != null)
			{
				GameUtil.release(this.popupLabels[0]);
				this.popupLabels[0] = null;
			}
			if (this.popupLabels[1] != null)
			{
				GameUtil.release(this.popupLabels[1]);
				this.popupLabels[1] = null;
			}
			if (this.popupLabels[2] != null)
			{
				GameUtil.release(this.popupLabels[2]);
				this.popupLabels[2] = null;
			}
			if (this.descPanel != null)
			{
				GameUtil.release(this.descPanel);
				this.descPanel = null;
			}
		}
		else if (this.state[0] == 999 && !this.owner.message.busy)
		{
			// Final teardown. The menu is marked inactive and the three panels and any remaining
			// buttons are released.
			this.active = false;
			GameUtil.release(this.listPanel);
			GameUtil.release(this.menuPanel);
			GameUtil.release(this.goldPanel);
			this.listPanel = null;
			this.menuPanel = null;
			this.goldPanel = null;
			toggleChoiceButtons(false);
		}
	}

	/**
	 * Runs the storage service with all messages from group 2. Step 100 offers labels 3 and 4. The
	 * first leads to step 200, which moves gold or items from the player into storage. The second
	 * leads to 500, which moves them back. Steps 300 and 600 run the two-digit gold picker, 400
	 * the inventory list, and 700 the stored-items grid. Step 800 shows message 29, 900 and 910
	 * close a round, and 999 tears down.
	 */
	public void updateRecover()
	{
		if (this.state[0] == 0)
		{
			this.state[0] = 10;
			this.owner.message.open(this.owner.scenario.messageId(3, 2, 0));
			this.redrawPending = true;
			createPanels();
		}
		else if (this.state[0] == 10 && !this.owner.message.busy)
		{
			this.needsRedraw[0] = true;
			this.needsUpdate[0] = true;
			this.state[0] = 100;
			this.state[1] = 0;
			this.state[2] = 0;
			showConfirmButtons();
			this.menuPanel.show();
		}
		else if (this.state[0] == 100 && !this.owner.message.busy)
		{
			if (this.state[1] == 0)
			{
				if (this.choiceButtons[0].getView().isPressed() || this.choiceButtons[1].getView().isPressed())
				{
					this.owner.sound.playSe(32, 5);
				}
				if (!this.menuPanel.isClicked() && !this.owner.systemMenu.isOpen())
				{
					if (this.choiceButtons[0].getView().isClicked() || this.choiceButtons[1].getView().isClicked())
					{
						if (this.choiceButtons[0].getView().isClicked())
						{
							this.mode = 2;
							this.choice[0] = 0;
						}
						else if (this.choiceButtons[1].getView().isClicked())
						{
							this.mode = 3;
							this.choice[0] = 1;
						}
						disposeLabel(this.choiceButtons[0]);
						disposeLabel(this.choiceButtons[1]);
						// The picker starts at zero thousands. Setting amountDigits[2] to 1 makes
						// the wrap in step 600 act on the thousands digit.
						this.amountDigits[0] = 0;
						this.amountDigits[1] = 0;
						this.amountDigits[2] = 1;
						this.amountDigits[3] = 0;
						if (this.choice[0] == 0)
						{
							this.owner.refreshRequested = true;
							this.redrawPending = true;
							this.owner.message.showText(this.owner.scenario.messageId(3, 2, 3), true);
							this.state[1] = 10;
						}
						else if (this.choice[0] == 1)
						{
							// Taking back needs stored gold or at least one stored kind. With
							// neither, message 4 is shown and the round closes at 900.
							if ((this.owner.player.bankGold == 0) && (this.owner.player.bankItemKinds() == 0))
							{
								this.owner.message.showText(this.owner.scenario.messageId(3, 2, 4), true);
								setBankMenuShown(false);
								this.state[0] = 900;
							}
							else
							{
								this.owner.refreshRequested = true;
								this.redrawPending = true;
								this.owner.message.showText(this.owner.scenario.messageId(3, 2, 5), true);
								this.state[1] = 10;
							}
						}
						else
						{
							this.state[1] = 999;
						}
					}
				}
				else
				{
					this.state[1] = 999;
				}
			}
			else if (this.state[1] == 10 && !this.owner.message.busy)
			{
				this.needsRedraw[2] = true;
				this.needsUpdate[2] = true;
				this.state[1] = 0;
				this.state[2] = 0;
				// Both branches show labels 6 and 5 as the gold-or-items choice. Step 200 handles
				// moving into storage and step 500 moving out.
				if (this.choice[0] == 0)
				{
					this.state[0] = 200;
					showSwapButtons();
				}
				else if (this.choice[0] == 1)
				{
					this.state[0] = 500;
					showSwapButtons();
				}
			}
			else if (this.state[1] == 999 && !this.owner.message.busy)
			{
				this.owner.refreshRequested = true;
				this.redrawPending = true;
				this.owner.message.showText(this.owner.scenario.messageId(3, 2, 1), true);
				this.needsRedraw[0] = false;
				if (this.choiceButtons[0] != null)
				{
					GameUtil.release(this.choiceButtons[0]);
					this.choiceButtons[0] = null;
				}
				if (this.choiceButtons[1] != null)
				{
					GameUtil.release(this.choiceButtons[1]);
					this.choiceButtons[1] = null;
				}
				this.state[0] = 999;
			}
		}
		else if (this.state[0] == 200 && !this.owner.message.busy)
		{
			if (this.state[1] == 0)
			{
				if (this.choiceButtons[0].getView().isPressed() || this.choiceButtons[1].getView().isPressed())
				{
					this.owner.sound.playSe(32, 5);
				}
				if (!this.menuPanel.isClicked() && !this.owner.systemMenu.isOpen())
				{
					if (this.choiceButtons[0].getView().isClicked() || this.choiceButtons[1].getView().isClicked())
					{
						if (this.choiceButtons[0].getView().isClicked())
						{
							this.choice[2] = 0;
						}
						else if (this.choiceButtons[1].getView().isClicked())
						{
							this.choice[2] = 1;
						}
						disposeLabel(this.choiceButtons[0]);
						disposeLabel(this.choiceButtons[1]);
						setDepositMenuShown(false);
						this.count = 0;
						for (int j = 0; j < this.itemIds.length; j++)
						{
							this.itemIds[j] = -1;
						}
						if (this.choice[2] == 0)
						{
							// Stored gold is capped at 99000. At or above the cap, message 7 ends
							// the round before any picker appears.
							if (this.owner.player.bankGold >= 99000)
							{
								this.owner.message.showText(this.owner.scenario.messageId(3, 2, 7), true);
								this.needsUpdate[2] = true;
								this.needsRedraw[1] = true;
								this.state[0] = 900;
							}
							else
							{
								this.owner.message.showText(this.owner.scenario.messageId(3, 2, 6), true);
								this.state[1] = 10;
							}
						}
						else if (this.choice[2] == 1)
						{
							// Storing items needs a non-zero first inventory slot, the same test
							// updateBuy uses before selling.
							if (this.owner.player.items[0] != 0)
							{
								this.owner.message.showText(this.owner.scenario.messageId(3, 2, 12), true);
								this.state[1] = 10;
							}
							else
							{
								this.owner.message.showText(this.owner.scenario.messageId(3, 2, 10), true);
								this.needsUpdate[2] = true;
								this.needsRedraw[1] = true;
								this.state[0] = 900;
							}
						}
						else
						{
							this.state[0] = 900;
						}
					}
				}
				else
				{
					this.state[0] = 900;
					disposeLabel(this.choiceButtons[0]);
					disposeLabel(this.choiceButtons[1]);
				}
			}
			else if (this.state[1] == 10 && !this.owner.message.busy)
			{
				if (this.choice[2] == 0)
				{
					this.needsUpdate[2] = true;
					this.needsRedraw[1] = true;
					this.needsUpdate[1] = true;
					this.state[0] = 300;
					this.state[1] = 0;
					this.state[2] = 0;
					// The gold path builds the digit picker. The item path packs the inventory
					// into itemIds and lays it out for step 400.
					createShopLayoutPanels();
				}
				else if (this.choice[2] == 1)
				{
					this.needsUpdate[2] = true;
					this.needsRedraw[1] = true;
					this.needsUpdate[1] = true;
					this.count = 0;
					for (int j = 0; j < 10; j++)
					{
						if (this.owner.player.items[j] > 0)
						{
							this.itemIds[this.count++] = this.owner.player.items[j];
						}
					}
					this.state[0] = 400;
					this.state[1] = 0;
					this.state[2] = 0;
					layoutInventory(true);
				}
			}
		}
		else if (this.state[0] == 300 && !this.owner.message.busy)
		{
			if (this.state[1] == 0)
			{
				updateAmountSelect();
				if (!this.menuPanel.isClicked() && !this.owner.systemMenu.isOpen())
				{
					if (this.widgets[3].getView().isClicked())
					{
						disposeLabel(this.widgets[5]);
						this.widgets[5] = null;
						// The amount is tens times 10000 plus thousands times 1000, so digits 4
						// and 7 give 47000. Zero simply closes. Otherwise the amount may not
						// exceed carried gold (message 9) nor push stored gold past 99000 (message
						// 7). For example, 92000 stored plus 8000 makes 100000 and is refused.
						this.choice[1] = (this.amountDigits[0] * 10000 + this.amountDigits[1] * 1000);
						if (this.choice[1] == 0)
						{
							this.state[0] = 900;
						}
						else
						{
							setFirstDigitShown(false);
							setSecondDigitShown(false);
							if (this.choice[1] > this.owner.player.gold)
							{
								this.owner.message.showText(this.owner.scenario.messageId(3, 2, 9), true);
								this.state[0] = 900;
							}
							else if (this.owner.player.bankGold + this.choice[1] > 99000)
							{
								this.owner.message.showText(this.owner.scenario.messageId(3, 2, 7), true);
								this.state[0] = 900;
							}
							else
							{
								this.owner.message.setValue(0, this.choice[1]);
								this.owner.message.showText(this.owner.scenario.messageId(3, 2, 8), true);
								this.state[1] = 10;
							}
						}
					}
				}
				else
				{
					this.state[0] = 900;
					disposeLabel(this.widgets[5]);
					this.widgets[5] = null;
				}
			}
			else if (this.state[1] == 10 && !this.owner.message.busy)
			{
				// Gold moves only after the confirmation message has finished.
				this.owner.player.spendGold(this.choice[1]);
				this.owner.player.bankGold += this.choice[1];
				this.state[0] = 900;
			}
		}
		else if (this.state[0] == 400 && !this.owner.message.busy)
		{
			if (this.state[1] == 0)
			{
				// Step 400 keeps the message view hidden and polls clicks and paging on every
				// call.
				commitFrame();
				updateSelection();
				scrollList();
				this.scrolling = false;
				if (!this.menuPanel.isClicked() && !this.owner.systemMenu.isOpen())
				{
					if (this.selectedSlot != -1)
					{
						this.choice[1] = (this.itemIds[this.selectedSlot] & 255);
						this.owner.message.open(this.choice[1]);
						// Each stored kind holds at most 99. A full kind is refused with message
						// 13.
						if (this.owner.player.bankItems[this.choice[1]] >= 99)
						{
							this.owner.message.showText(this.owner.scenario.messageId(3, 2, 13), true);
							this.state[0] = 900;
						}
						else
						{
							this.owner.message.showText(this.owner.scenario.messageId(3, 2, 14), true);
							this.state[1] = 10;
						}
						setListDimmed(true);
					}
				}
				else
				{
					this.state[0] = 900;
				}
			}
			else if (this.state[1] == 10 && !this.owner.message.busy)
			{
				// An entry with bit 0x100 whose stats carry flag 32 is refused with messages 16
				// and then 17. Otherwise the stored count for that id goes up by one and the
				// inventory slot at the list index is removed.
				if (((this.itemIds[this.selectedSlot] & 256) != 0) && (SpriteTables.monsterStats[this.choice[1]].flags & 32) != 0)
				{
					this.owner.message.showText(this.owner.scenario.messageId(3, 2, 16), true);
					this.state[1] = 100;
				}
				else
				{
					this.owner.message.showText(this.owner.scenario.messageId(3, 2, 15), true);
					this.state[1] = 200;
					this.owner.player.bankItems[this.choice[1]]++;
					this.owner.player.removeItem(this.selectedSlot, false);
					this.selectedSlot = -1;
				}
			}
			else if (this.state[1] == 100 && !this.owner.message.busy)
			{
				this.owner.message.showText(this.owner.scenario.messageId(3, 2, 17), true);
				this.state[1] = 200;
			}
			else if (this.state[1] == 200 && !this.owner.message.busy)
			{
				// With the first inventory slot empty, the round closes. Otherwise message 18 asks
				// whether to store more.
				if (this.owner.player.items[0] == 0)
				{
					this.state[0] = 900;
				}
				else
				{
					this.owner.message.showText(this.owner.scenario.messageId(3, 2, 18), true);
					this.state[1] = 210;
				}
			}
			else if (this.state[1] == 210 && !this.owner.message.busy)
			{
				// Answer 0 rebuilds the list over two steps. Sub-step 215 clears widgets and lays
				// out the inventory once the prompt ends. Sub-step 220 repacks itemIds and returns
				// to sub-step 0.
				if (this.owner.message.choices[0] == 0)
				{
					this.owner.refreshRequested = true;
					this.owner.message.choiceDone = true;
					this.redrawPending = true;
					this.needsUpdate[2] = true;
					this.needsUpdate[1] = true;
					this.needsRedraw[2] = true;
					this.needsRedraw[3] = true;
					this.owner.message.showText(this.owner.scenario.messageId(3, 2, 12), true);
					this.state[1] = 215;
					this.owner.message.clear();
				}
				else
				{
					this.state[0] = 900;
				}
			}
			else if (this.state[1] == 215 && !this.owner.message.busy)
			{
				this.state[1] = 220;
				clearWidgets();
				layoutInventory(true);
			}
			else if (this.state[1] == 220 && !this.owner.message.busy)
			{
				this.needsUpdate[1] = true;
				this.needsRedraw[3] = false;
				for (int j = 0; j < this.itemIds.length; j++)
				{
					this.itemIds[j] = -1;
				}
				this.count = 0;
				for (int j = 0; j < 10; j++)
				{
					if (this.owner.player.items[j] > 0)
					{
						this.itemIds[this.count++] = this.owner.player.items[j];
					}
				}
				this.state[0] = 400;
				this.state[1] = 0;
				this.state[2] = 0;
			}
		}
		else if (this.state[0] == 500 && !this.owner.message.busy)
		{
			if (this.state[1] == 0)
			{
				if (this.choiceButtons[0].getView().isPressed() || this.choiceButtons[1].getView().isPressed())
				{
					this.owner.sound.playSe(32, 5);
				}
				if (!this.menuPanel.isClicked() && !this.owner.systemMenu.isOpen())
				{
					if (this.choiceButtons[0].getView().isClicked() || this.choiceButtons[1].getView().isClicked())
					{
						if (this.choiceButtons[0].getView().isClicked())
						{
							this.choice[2] = 0;
						}
						else if (this.choiceButtons[1].getView().isClicked())
						{
							this.choice[2] = 1;
						}
						disposeLabel(this.choiceButtons[0]);
						disposeLabel(this.choiceButtons[1]);
						setWithdrawMenuShown(false);
						this.count = 0;
						for (int j = 0; j < this.itemIds.length; j++)
						{
							this.itemIds[j] = -1;
						}
						if (this.choice[2] == 0)
						{
							// Taking gold needs stored gold (otherwise message 20) and passes the
							// stored amount as value 0. Taking items needs at least one stored
							// kind (otherwise message 24).
							if (this.owner.player.bankGold == 0)
							{
								this.owner.message.showText(this.owner.scenario.messageId(3, 2, 20), true);
								this.needsUpdate[2] = true;
								this.needsRedraw[1] = true;
								this.state[0] = 900;
							}
							else
							{
								this.owner.message.setValue(0, this.owner.player.bankGold);
								this.owner.message.showText(this.owner.scenario.messageId(3, 2, 19), true);
								this.state[1] = 10;
							}
						}
						else if (this.choice[2] == 1)
						{
							if (this.owner.player.bankItemKinds() == 0)
							{
								this.owner.message.showText(this.owner.scenario.messageId(3, 2, 24), true);
								this.needsUpdate[2] = true;
								this.needsRedraw[1] = true;
								this.state[0] = 900;
							}
							else
							{
								this.owner.message.showText(this.owner.scenario.messageId(3, 2, 25), true);
								this.state[1] = 10;
							}
						}
						else
						{
							this.state[0] = 900;
						}
					}
				}
				else
				{
					this.state[0] = 900;
					disposeLabel(this.choiceButtons[0]);
					disposeLabel(this.choiceButtons[1]);
				}
			}
			else if (this.state[1] == 10 && !this.owner.message.busy)
			{
				if (this.choice[2] == 0)
				{
					this.needsUpdate[2] = true;
					this.needsRedraw[1] = true;
					this.needsUpdate[1] = true;
					this.state[0] = 600;
					this.state[1] = 0;
					this.state[2] = 0;
					createShopLayoutPanels();
				}
				else if (this.choice[2] == 1)
				{
					this.needsUpdate[2] = true;
					this.needsRedraw[1] = true;
					this.needsUpdate[1] = true;
					this.count = 0;
					// Fills the list with every index of bankItems. layoutItemGrid then overwrites
					// itemIds with ids 1 to 40 and shows only kinds with a positive count.
					for (int j = 0; j < this.owner.player.bankItems.length; j++)
					{
						this.itemIds[this.count++] = j;
					}
					setDepositMenuShown(true);
					layoutItemGrid();
					this.state[0] = 700;
					this.state[1] = 0;
					this.state[2] = 0;
				}
			}
		}
		else if (this.state[0] == 600 && !this.owner.message.busy)
		{
			if (this.state[1] == 0)
			{
				updateAmountSelect();
				if (!this.menuPanel.isClicked() && !this.owner.systemMenu.isOpen())
				{
					if (this.widgets[3].getView().isClicked())
					{
						disposeLabel(this.widgets[5]);
						this.widgets[5] = null;
						// Same amount formula as step 300. Zero goes to message 29 through 800.
						// The amount may not exceed stored gold (message 21) nor raise carried
						// gold past 99999 (message 22). For example, 95000 carried plus 5000 makes
						// 100000 and is refused.
						this.choice[1] = (this.amountDigits[0] * 10000 + this.amountDigits[1] * 1000);
						setFirstDigitShown(false);
						setSecondDigitShown(false);
						if (this.choice[1] == 0)
						{
							this.state[0] = 800;
						}
						else if (this.choice[1] > this.owner.player.bankGold)
						{
							this.owner.message.showText(this.owner.scenario.messageId(3, 2, 21), true);
							this.state[0] = 900;
						}
						else if (this.owner.player.gold + this.choice[1] > 99999)
						{
							this.owner.message.showText(this.owner.scenario.messageId(3, 2, 22), true);
							this.state[0] = 900;
						}
						else
						{
							this.owner.message.setValue(0, this.choice[1]);
							this.owner.message.showText(this.owner.scenario.messageId(3, 2, 23), true);
							this.state[1] = 10;
						}
					}
					else
					{
						// Runs on every call without a confirm click. It brings the digit at index
						// amountDigits[2], set to 1 in step 100, back into 0 to 9; a digit already
						// in range is unchanged.
						this.amountDigits[this.amountDigits[2]] = (this.amountDigits[this.amountDigits[2]] + 10) % 10;
						setDigitsShown(true);
					}
				}
				else
				{
					setFirstDigitShown(false);
					setSecondDigitShown(false);
					disposeLabel(this.widgets[5]);
					this.widgets[5] = null;
					this.state[0] = 800;
				}
			}
			else if (this.state[1] == 10 && !this.owner.message.busy)
			{
				this.owner.player.addGold(this.choice[1]);
				this.owner.player.bankGold -= this.choice[1];
				this.state[0] = 900;
			}
		}
		else if (this.state[0] == 700 && !this.owner.message.busy)
		{
			if (this.state[1] == 0)
			{
				updateSelection();
				scrollList();
				this.scrolling = false;
				if (!this.menuPanel.isClicked() && !this.owner.systemMenu.isOpen())
				{
					if (this.selectedSlot != -1)
					{
						// In the grid the widget index is the item id, so the clicked index is
						// used directly as the id. A canAdd failure gives message 26.
						this.choice[1] = this.selectedSlot;
						this.owner.message.open(this.choice[1]);
						if (!this.owner.player.canAdd(this.choice[1]))
						{
							this.owner.message.showText(this.owner.scenario.messageId(3, 2, 26), true);
							this.state[0] = 900;
						}
						else
						{
							this.owner.message.showText(this.owner.scenario.messageId(3, 2, 14), true);
							this.state[1] = 10;
						}
						setListDimmed(true);
					}
				}
				else
				{
					clearWidgets();
					this.state[0] = 800;
				}
			}
			else if (this.state[1] == 10 && !this.owner.message.busy)
			{
				this.owner.message.showText(this.owner.scenario.messageId(3, 2, 27), true);
				this.state[1] = 100;
			}
			else if (this.state[1] == 100 && !this.owner.message.busy)
			{
				// When exactly one stored kind remains, one unit is taken and the round ends.
				// Otherwise message 28 asks whether to continue. Both answers take one unit, and
				// answer 0 then rebuilds the grid in sub-step 120.
				if (this.owner.player.bankItemKinds() == 1)
				{
					this.owner.player.bankItems[this.choice[1]]--;
					this.owner.player.addItem(this.choice[1]);
					this.state[0] = 900;
				}
				else
				{
					this.owner.message.showText(this.owner.scenario.messageId(3, 2, 28), true);
					this.state[1] = 110;
					clearWidgets();
				}
			}
			else if (this.state[1] == 110 && !this.owner.message.busy)
			{
				if (this.owner.message.choices[0] == 0)
				{
					this.owner.refreshRequested = true;
					this.owner.message.choiceDone = true;
					this.redrawPending = true;
					this.needsUpdate[2] = true;
					this.needsUpdate[1] = true;
					this.needsRedraw[2] = true;
					this.needsRedraw[3] = true;
					this.owner.message.showText(this.owner.scenario.messageId(3, 2, 25), true);
					this.state[1] = 120;
				}
				else
				{
					this.owner.player.bankItems[this.choice[1]]--;
					this.owner.player.addItem(this.choice[1]);
					this.state[0] = 900;
				}
			}
			else if (this.state[1] == 120 && !this.owner.message.busy)
			{
				this.owner.player.bankItems[this.choice[1]]--;
				this.owner.player.addItem(this.choice[1]);
				this.needsUpdate[1] = true;
				this.needsRedraw[3] = false;
				for (int j = 0; j < this.itemIds.length; j++)
				{
					this.itemIds[j] = -1;
				}
				this.count = 0;
				// Repacks the kinds that still have a positive count. The grid is then rebuilt
				// from the stored counts.
				for (int j = 0; j < this.owner.player.bankItems.length; j++)
				{
					if (this.owner.player.bankItems[j] > 0)
					{
						this.itemIds[this.count++] = j;
					}
				}
				layoutItemGrid();
				this.selectedSlot = -1;
				this.state[0] = 700;
				this.state[1] = 0;
				this.state[2] = 0;
			}
		}
		else if (this.state[0] == 800 && !this.owner.message.busy)
		{
			this.owner.message.showText(this.owner.scenario.messageId(3, 2, 29), true);
			this.state[0] = 900;
		}
		else if (this.state[0] == 900 && !this.owner.message.busy)
		{
			// Closing path for every storage branch. It shows message 2, clears widgets and
			// rebuilds panels, and clears the message text. Step 910 then shows the first pair of
			// buttons again.
			this.owner.refreshRequested = true;
			this.redrawPending = true;
			this.owner.message.showText(this.owner.scenario.messageId(3, 2, 2), true);
			this.state[0] = 910;
			clearWidgets();
			this.owner.message.clear();
		}
		else if (this.state[0] == 910 && !this.owner.message.busy)
		{
			this.owner.refreshRequested = true;
			this.owner.message.choiceDone = true;
			this.needsRedraw[0] = true;
			this.needsUpdate[0] = true;
			this.needsRedraw[1] = false;
			this.needsRedraw[2] = false;
			this.state[0] = 100;
			this.state[1] = 0;
			this.state[2] = 0;
			showConfirmButtons();
		}
		else if (this.state[0] == 999 && !this.owner.message.busy)
		{
			// Releases the three panels and both buttons and clears their references, so a later
			// startMenu starts from nothing.
			this.active = false;
			disposePanel(this.listPanel);
			disposePanel(this.menuPanel);
			disposePanel(this.goldPanel);
			disposeLabel(this.choiceButtons[0]);
			disposeLabel(this.choiceButtons[1]);
			this.listPanel = null;
			this.menuPanel = null;
			this.goldPanel = null;
			this.choiceButtons[0] = null;
			this.choiceButtons[1] = null;
		}
	}

	/**
	 * Single-item counter. With i == 0 it sells item 22 for 24 in town 1, 16 in town 6 and 32
	 * elsewhere. With i == 1 it sells item 23 for 12. Step 0 opens message 0 of group i + 3 with
	 * the price as value 0. Step 10 reads the answer, then checks gold, the six-stack limit for
	 * item 22 and canAdd before charging and adding the item. Refusals and the farewell go through
	 * 900 to 999.
	 */
	public void updateRecover(int i)
	{
		int item;
		int price;
		if (i == 0)
		{
			item = 22;
			if (this.owner.town.id == 1)
			{
				price = 24;
			}
			else if (this.owner.town.id == 6)
			{
				price = 16;
			}
			else
			{
				price = 32;
			}
		}
		else
		{
			item = 23;
			price = 12;
		}
		if (this.state[0] == 0)
		{
			this.redrawPending = true;
			// The price is set as value 0 before the message opens so the greeting can show it.
			this.owner.message.setValue(0, price);
			this.owner.message.open(this.owner.scenario.messageId(3, i + 3, 0));
			this.state[0] = 10;
			createPanels();
		}
		else if (this.state[0] == 10 && !this.owner.message.busy)
		{
			this.owner.refreshRequested = true;
			this.redrawPending = true;
			if (this.owner.message.choices[0] == 0)
			{
				// syncItemCounts runs before the checks read stackCount22.
				this.owner.syncItemCounts();
				if (this.owner.player.gold < price)
				{
					this.owner.message.showText(this.owner.scenario.messageId(3, i + 3, 2), true);
					this.state[0] = 900;
				}
				else if (i == 0 && this.owner.player.stackCount22 >= 6)
				{
					this.owner.message.showText(this.owner.scenario.messageId(3, i + 3, 5), true);
					this.state[0] = 999;
				}
				else if (!this.owner.player.canAdd(item))
				{
					this.owner.message.showText(this.owner.scenario.messageId(3, i + 3, 3), true);
					this.state[0] = 999;
				}
				else
				{
					this.owner.player.spendGold(price);
					this.redrawPending = true;
					this.owner.player.addItem(item);
					this.owner.message.showText(this.owner.scenario.messageId(3, i + 3, 4), true);
				}
			}
			else
			{
				this.owner.message.showText(this.owner.scenario.messageId(3, i + 3, 1), true);
				this.state[0] = 999;
			}
		}
		else if (this.state[0] == 900 && !this.owner.message.busy)
		{
			this.owner.message.showText(this.owner.scenario.messageId(3, i + 3, 1), true);
			this.state[0] = 999;
		}
		else if (this.state[0] == 999 && !this.owner.message.busy)
		{
			this.active = false;
			GameUtil.release(this.listPanel);
			GameUtil.release(this.goldPanel);
			GameUtil.release(this.menuPanel);
			this.listPanel = null;
			this.goldPanel = null;
			this.menuPanel = null;
		}
		if (this.owner.message.busy && this.owner.message.waiting)
		{
		}
	}

	/**
	 * Inn flow. The price is 3, 24, 6 or 12 in towns 5 to 8 and 50 elsewhere. After payment, step
	 * 100 restores hp and mp and starts a fade. Step 110 waits for the fader, plays music 12 and
	 * hides the field view. Step 120 counts calls and waits for the music to end. Step 130 fades
	 * back and pauses, and 200 waits for the owner before the closing message.
	 */
	public void updateRest()
	{
		int price;
		if (this.owner.town.id == 5)
		{
			price = 3;
		}
		else if (this.owner.town.id == 6)
		{
			price = 24;
		}
		else if (this.owner.town.id == 7)
		{
			price = 6;
		}
		else if (this.owner.town.id == 8)
		{
			price = 12;
		}
		else
		{
			price = 50;
		}
		if (this.state[0] == 0)
		{
			this.redrawPending = true;
			this.owner.message.setValue(0, price);
			this.owner.message.open(this.owner.scenario.messageId(3, 5, 0));
			this.state[0] = 10;
			createPanels();
		}
		else if (this.state[0] == 10 && !this.owner.message.busy)
		{
			this.owner.refreshRequested = true;
			this.redrawPending = true;
			// Answer 0 pays if carried gold covers the price. Any other answer shows message 5 and
			// ends.
			if (this.owner.message.choices[0] == 0)
			{
				if (this.owner.player.gold < price)
				{
					this.owner.message.showText(this.owner.scenario.messageId(3, 5, 2), true);
					this.state[0] = 900;
				}
				else
				{
					this.owner.player.spendGold(price);
					this.redrawPending = true;
					this.owner.message.showText(this.owner.scenario.messageId(3, 5, 1), true);
					this.state[0] = 100;
				}
			}
			else
			{
				this.owner.message.showText(this.owner.scenario.messageId(3, 5, 5), true);
				this.state[0] = 999;
			}
		}
		else if (this.state[0] == 100 && !this.owner.message.busy)
		{
			this.owner.player.hp = this.owner.player.maxHp;
			this.owner.player.mp = this.owner.player.maxMp;
			this.owner.fade.start(300, 0, true);
			GameEngine.field().mainView.getAnimator().setFrame(0);
			GameEngine.field().mainView.refresh();
			this.state[0] = 110;
		}
		else if (this.state[0] == 110)
		{
			// While the fade runs, choiceDone and both refresh flags are set again on every call.
			if (!GameEngine.fader().finished)
			{
				this.owner.message.choiceDone = true;
				this.owner.refreshRequested = true;
				this.redrawPending = true;
			}
			else
			{
				this.owner.sound.playBgm(12);
				this.state[0] = 120;
				// state[1] becomes a countdown of calls for step 120.
				this.state[1] = 6;
				GameEngine.field().mainView.hide();
				GameEngine.field().sleeping = true;
			}
		}
		else if (this.state[0] == 120)
		{
			this.state[1]--;
			// Leaves only when music 12 reports -1 and the counter, starting at 6, has gone below
			// 0, which takes at least seven calls.
			if (this.owner.sound.bgmState(12) == -1 && this.state[1] < 0)
			{
				this.owner.message.choiceDone = false;
				if (this.state[1] <= 0)
				{
					this.owner.refreshRequested = true;
					this.owner.fade.start(-300, 0, false);
					this.state[0] = 130;
					this.state[1] = 1000;
					// reloadField runs in the same call that starts the reverse fade.
					this.owner.reloadField(true, false);
				}
			}
		}
		else if (this.state[0] == 130)
		{
			if (GameEngine.fader().finished)
			{
				// After the fade finishes, 1000 minus 50 per call reaches 0 on the 20th call,
				// giving a short pause before step 200.
				this.state[1] -= 50;
				if (this.state[1] <= 0)
				{
					this.state[0] = 200;
				}
			}
		}
		else if (this.state[0] == 200)
		{
			if (this.owner.busy)
			{
				this.owner.refreshRequested = true;
			}
			else
			{
				this.owner.refreshRequested = true;
				// Message 4 is chosen when scenario flag 0 is set and flags 4 and 13 are clear;
				// otherwise message 3 is used.
				if (this.owner.scenario.flags[0] && !this.owner.scenario.flags[4] && !this.owner.scenario.flags[13])
				{
					this.owner.message.open(this.owner.scenario.messageId(3, 5, 4));
				}
				else
				{
					this.owner.message.open(this.owner.scenario.messageId(3, 5, 3));
				}
				GameEngine.field().mainView.getAnimator().setFrame(2);
				GameEngine.field().sleeping = false;
				this.state[0] = 999;
			}
		}
		else if (this.state[0] == 900 && !this.owner.message.busy)
		{
			this.owner.message.showText(this.owner.scenario.messageId(3, 5, 5), true);
			this.state[0] = 999;
		}
		else if (this.state[0] == 999 && !this.owner.message.busy)
		{
			this.active = false;
			GameUtil.release(this.listPanel);
			GameUtil.release(this.goldPanel);
			GameUtil.release(this.menuPanel);
			this.listPanel = null;
			this.goldPanel = null;
			this.menuPanel = null;
		}
	}

	/**
	 * Offers one item to the player. Bits 0x0f00 of command pick its id: 0x100 takes itemId, 0x200
	 * takes column 1 of chestParams at row slot, and any other value takes the low byte. If the
	 * player accepts, step 120 lists the inventory so one entry can be given up, and sub-step 100
	 * swaps it for the offered item. Declining or refusals pass through 900, which clears the
	 * pending flag for that source.
	 */
	public void updateUse()
	{
		int n2;
		if ((this.command & 3840) == 256)
		{
			n2 = this.itemId;
		}
		else if ((this.command & 3840) == 512)
		{
			n2 = SpriteTables.chestParams[this.slot][1];
		}
		else
		{
			n2 = (this.command & 255);
		}
		if (this.state[0] == 0)
		{
			createPanels();
			GameUtil.release(this.goldPanel);
			this.goldPanel = null;
			this.owner.message.setItem(n2);
			// Items 22 and 18 are capped at six stacked. At the cap, message 7 ends the offer
			// before any question.
			if ((n2 == 22 && this.owner.player.stackCount22 >= 6) || (n2 == 18 && this.owner.player.stackCount18 >= 6))
			{
				this.owner.message.showText(this.owner.scenario.messageId(3, 6, 7), true);
				this.state[0] = 900;
			}
			else
			{
				this.owner.message.showText(this.owner.scenario.messageId(3, 6, 0), true);
				this.state[0] = 100;
			}
		}
		else if (this.state[0] == 100 && !this.owner.message.busy)
		{
			this.owner.message.showText(this.owner.scenario.messageId(3, 6, 1), true);
			this.state[0] = 110;
		}
		else if (this.state[0] == 110 && !this.owner.message.busy)
		{
			this.owner.refreshRequested = true;
			if (this.owner.message.choices[0] == 0)
			{
				this.owner.message.showText(this.owner.scenario.messageId(3, 6, 2), true);
				this.state[0] = 120;
			}
			else
			{
				this.owner.message.showText(this.owner.scenario.messageId(3, 6, 6), true);
				this.state[0] = 900;
				setListDimmed(true);
			}
		}
		else if (this.state[0] == 120 && !this.owner.message.busy)
		{
			this.needsRedraw[1] = true;
			this.needsUpdate[1] = true;
			// Packs the positive inventory entries into itemIds. createShopLayout sets mode 1, so
			// the description shows stats as if the chosen entry were given up.
			for (int j = 0; j < this.itemIds.length; j++)
			{
				this.itemIds[j] = -1;
			}
			this.count = 0;
			for (int j = 0; j < 10; j++)
			{
				if (this.owner.player.items[j] > 0)
				{
					this.itemIds[this.count++] = this.owner.player.items[j];
				}
			}
			disposeLabels();
			createShopLayout();
			this.listPanel.setEnabled(true);
			setWidgetsTouchable(false);
			this.menuPanel.show();
			commitFrame();
			this.state[0] = 200;
			this.state[1] = 0;
			this.state[2] = 0;
			this.selectedSlot = -1;
		}
		else if (this.state[0] == 200 && !this.owner.message.busy)
		{
			if (this.state[1] == 0)
			{
				scrollList();
				updateSelection();
				if (!this.menuPanel.isClicked() && !this.owner.systemMenu.isOpen())
				{
					if (this.selectedSlot != -1)
					{
						this.choice[1] = (this.itemIds[this.selectedSlot] & 255);
						this.owner.message.open(this.choice[1]);
						// An entry may be given up only if its stats lack flag 256 and, for items
						// 22 and 18, exactly one is stacked. Entries with bit 0x100 whose stats
						// carry flag 32 get message 8. Like the other refusals, they then pass
						// through sub-step 900, which returns to step 120 and rebuilds the list.
						if ((SpriteTables.monsterStats[this.choice[1]].flags & 256) == 0 && (this.choice[1] != 22 || this.owner.player.stackCount22 == 1) && (this.choice[1] != 18 || this.owner.player.stackCount18 == 1))
						{
							if (((this.itemIds[this.selectedSlot] & 256) != 0) && (SpriteTables.monsterStats[this.choice[1]].flags & 32) != 0)
							{
								this.owner.message.reset();
								this.owner.message.showText(this.owner.scenario.messageId(3, 6, 8), true);
								this.state[1] = 900;
								this.selectedSlot = -1;
								setListDimmed(true);
							}
							else
							{
								this.owner.message.showText(this.owner.scenario.messageId(3, 6, 3), true);
								this.state[1] = 10;
								setListDimmed(true);
							}
						}
						else
						{
							this.owner.message.showText(this.owner.scenario.messageId(3, 6, 4), true);
							setListDimmed(true);
							this.state[1] = 900;
						}
					}
				}
				else
				{
					// Cancelling the list returns to step 100, which asks the message 1 question
					// again.
					this.owner.refreshRequested = true;
					this.owner.message.choiceDone = true;
					this.needsRedraw[1] = false;
					this.state[0] = 100;
					setListDimmed(true);
				}
			}
			else if (this.state[1] == 10 && !this.owner.message.busy)
			{
				this.owner.refreshRequested = true;
				this.owner.message.choiceDone = true;
				this.needsRedraw[1] = false;
				if (this.owner.message.choices[0] == 0)
				{
					this.owner.message.showText(this.owner.scenario.messageId(3, 6, 5), true);
					this.state[1] = 100;
				}
				else
				{
					this.owner.message.showText(this.owner.scenario.messageId(3, 6, 6), true);
					this.state[0] = 900;
				}
			}
			else if (this.state[1] == 100 && !this.owner.message.busy)
			{
				// The chosen entry is removed before the offered item is added. This path goes
				// straight to 999, so the pending flag cleared in step 900 is left as it is.
				this.owner.player.removeItem(this.selectedSlot, false);
				this.owner.player.addItem(n2);
				this.selectedSlot = -1;
				this.state[0] = 999;
			}
			else if (this.state[1] == 800 && !this.owner.message.busy)
			{
				this.owner.message.showText(this.owner.scenario.messageId(3, 6, 8), true);
				this.state[0] = 900;
			}
			else if (this.state[1] == 900 && !this.owner.message.busy)
			{
				this.owner.message.showText(this.owner.scenario.messageId(3, 6, 2), true);
				this.state[0] = 120;
				this.selectedSlot = -1;
			}
		}
		else if (this.state[0] == 900 && !this.owner.message.busy)
		{
			// Clears the pending flag of the offer's source at index slot. Offers taken from the
			// command's low byte have no flag here.
			if ((this.command & 3840) == 256)
			{
				this.owner.scenario.pendingItems[this.slot] = false;
			}
			else if ((this.command & 3840) == 512)
			{
				this.owner.scenario.pendingChests[this.slot] = false;
			}
			setListDimmed(true);
			this.state[0] = 999;
		}
		else if (this.state[0] == 999 && !this.owner.message.busy)
		{
			this.active = false;
			disposeLabels();
			disposePanel(this.listPanel);
			disposePanel(this.goldPanel);
			disposePanel(this.menuPanel);
			disposeLabel(this.descPanel);
			this.listPanel = null;
			this.goldPanel = null;
			this.menuPanel = null;
			this.descPanel = null;
		}
	}

	/**
	 * Status and save flow. Step 0 shows message 1 at level 30 or above; otherwise it shows
	 * message 0 with the experience still needed as value 0. Low byte 2 of command skips to step
	 * 400. Other values ask about saving (10, 20), list the three slots (110 to 130), save (200),
	 * then ask whether to go on (220, 310, 320). Step 800 fades out and leaves the scene, while
	 * 900 and 999 close normally.
	 */
	public void updateLevelUp()
	{
		if (this.goldPanel != null)
		{
			this.goldPanel.hide();
		}
		// message.mode and the hidden gold panel are reasserted on every call, whatever the step.
		this.owner.message.mode = 0;
		if (this.state[0] == 0)
		{
			this.selectedSlot = -1;
			if (this.owner.player.level >= 30)
			{
				this.owner.message.showText(this.owner.scenario.messageId(3, 7, 1), true);
			}
			else
			{
				// The level indexes the threshold table. For example, level 5 with threshold 1000
				// and exp 700 shows 300.
				int i = PlayerStatus.levelThresholds[this.owner.player.level] - this.owner.player.exp;
				this.owner.message.setValue(0, i);
				this.owner.message.showText(this.owner.scenario.messageId(3, 7, 0), true);
			}
			if ((this.command & 0xFF) == 1)
			{
				this.state[0] = 10;
			}
			else if ((this.command & 0xFF) == 2)
			{
				this.state[0] = 400;
			}
			else
			{
				this.state[0] = 10;
			}
		}
		else if (this.state[0] == 10 && !this.owner.message.busy)
		{
			this.owner.message.showText(this.owner.scenario.messageId(3, 7, 2), true);
			this.state[0] = 20;
			createPanels();
			this.goldPanel.hide();
			GameEngine.field().saving = true;
		}
		else if (this.state[0] == 20 && !this.owner.message.busy)
		{
			this.owner.refreshRequested = true;
			this.owner.message.choiceDone = true;
			if (this.owner.message.choices[0] == 0)
			{
				this.state[0] = 100;
			}
			else
			{
				this.owner.message.showText(this.owner.scenario.messageId(3, 7, 5), true);
				this.owner.message.cancelled = true;
				this.state[0] = 300;
			}
		}
		else if (this.state[0] == 100 && !this.owner.message.busy)
		{
			this.owner.message.showText(this.owner.scenario.messageId(3, 7, 3), true);
			this.state[0] = 110;
		}
		else if (this.state[0] == 110 && !this.owner.message.busy)
		{
			this.needsRedraw[0] = true;
			this.needsUpdate[0] = true;
			this.state[0] = 120;
			layoutSaveSlots(false);
		}
		else if (this.state[0] == 120 && !this.owner.message.busy)
		{
			updateSelection();
			if (!this.menuPanel.isClicked() && !this.owner.systemMenu.isOpen())
			{
				if (this.selectedSlot != -1)
				{
					this.needsUpdate[0] = true;
					this.needsRedraw[1] = true;
					setListDimmed(true);
					// widgets[1] to widgets[3] are the slot rows, so the clicked index minus one
					// is save slot 0 to 2. A slot in state 1 that is not the current game's slot
					// first asks message 4 with that slot's name.
					int current = this.selectedSlot - 1;
					if (this.owner.saveData.slotState(current) == 1 && current != this.owner.scenario.saveSlot)
					{
						setListDimmed(true);
						this.owner.message.setName(this.owner.saveData.slotName(current));
						this.owner.message.showText(this.owner.scenario.messageId(3, 7, 4), true);
						this.state[0] = 130;
					}
					else
					{
						this.state[0] = 200;
					}
				}
			}
			else
			{
				this.owner.refreshRequested = true;
				this.needsRedraw[0] = false;
				this.owner.message.showText(this.owner.scenario.messageId(3, 7, 5), true);
				this.state[0] = 300;
			}
		}
		else if (this.state[0] == 130 && !this.owner.message.busy)
		{
			this.owner.refreshRequested = true;
			this.owner.message.choiceDone = true;
			this.needsUpdate[0] = true;
			if (this.owner.message.choices[0] == 0)
			{
				this.state[0] = 200;
			}
			else
			{
				this.owner.message.showText(this.owner.scenario.messageId(3, 7, 3), true);
				this.owner.refreshRequested = true;
				this.owner.message.choiceDone = true;
				this.needsRedraw[1] = false;
				this.state[0] = 120;
			}
		}
		else if (this.state[0] == 200 && !this.owner.message.busy)
		{
			this.owner.message.showText(this.owner.scenario.messageId(3, 7, 10), true);
			// The slot index is stored before save(), and selectedSlot is cleared so the next poll
			// starts clean.
			this.owner.saveData.slot = this.selectedSlot - 1;
			this.selectedSlot = -1;
			this.owner.saveData.save();
			this.state[0] = 210;
		}
		else if (this.state[0] == 210 && !this.owner.message.busy)
		{
			disposeLabels();
			this.owner.refreshRequested = true;
			this.owner.message.choiceDone = true;
			this.needsRedraw[0] = false;
			this.owner.message.showText(this.owner.scenario.messageId(3, 7, 6), true);
			this.state[0] = 220;
		}
		else if (this.state[0] == 220 && !this.owner.message.busy)
		{
			disposeLabels();
			this.owner.refreshRequested = true;
			this.owner.message.choiceDone = true;
			// Answer 0 closes normally. Any other answer goes to 800 and leaves the scene.
			if (this.owner.message.choices[0] == 0)
			{
				this.state[0] = 900;
			}
			else
			{
				this.state[0] = 800;
			}
		}
		else if (this.state[0] == 300 && !this.owner.message.busy)
		{
			disposeLabels();
			this.owner.message.showText(this.owner.scenario.messageId(3, 7, 6), true);
			this.state[0] = 310;
		}
		else if (this.state[0] == 310 && !this.owner.message.busy)
		{
			this.owner.refreshRequested = true;
			this.owner.message.choiceDone = true;
			if (this.owner.message.choices[0] == 0)
			{
				this.state[0] = 900;
			}
			else
			{
				// After declining to save, message 7 offers a final choice. Answer 0 leaves
				// through 800; anything else returns to step 100 and the slot list.
				this.owner.message.showText(this.owner.scenario.messageId(3, 7, 7), true);
				this.state[0] = 320;
			}
		}
		else if (this.state[0] == 320 && !this.owner.message.busy)
		{
			this.owner.refreshRequested = true;
			this.owner.message.choiceDone = true;
			if (this.owner.message.choices[0] == 0)
			{
				this.state[0] = 800;
			}
			else
			{
				this.state[0] = 100;
			}
		}
		else if (this.state[0] == 400 && !this.owner.message.busy)
		{
			// Option 2 shows message 11 below level 30 and nothing extra at the cap, then closes.
			if (this.owner.player.level >= 30)
			{
				this.state[0] = 900;
			}
			else
			{
				this.owner.message.showText(this.owner.scenario.messageId(3, 7, 11), true);
				this.state[0] = 900;
			}
		}
		else if (this.state[0] == 800 && !this.owner.message.busy)
		{
			this.owner.message.showText(this.owner.scenario.messageId(3, 7, 9), true);
			this.state[0] = 810;
		}
		else if (this.state[0] == 810 && !this.owner.message.busy)
		{
			// The delay runs before the fade starts. Step 820 waits for the owner's fade to stop,
			// and 826 waits for the global fader to finish.
			ActionPicker.delay(300);
			this.owner.fade.start(300, 0, true);
			this.state[0] = 820;
		}
		else if (this.state[0] == 820 && !this.owner.message.busy)
		{
			if (!this.owner.fade.running)
			{
				this.state[0] = 825;
			}
		}
		else if (this.state[0] == 825 && !this.owner.message.busy)
		{
			this.owner.message.choiceDone = true;
			this.state[0] = 826;
		}
		else if (this.state[0] == 826 && !this.owner.message.busy)
		{
			if (GameEngine.fader().finished)
			{
				this.owner.message.choiceDone = false;
				// Clears a 240 by 240 area to black, then hands control back through nextScene 1
				// and exitRequested.
				MapEventHandler.setClearColor(0, 0, 0);
				MapEventHandler.clear(0, 0, 240, 240);
				this.active = false;
				this.owner.nextScene = 1;
				GameUtil.release(this.menuPanel);
				this.menuPanel = null;
				this.owner.exitRequested = true;
			}
		}
		else if (this.state[0] == 900 && !this.owner.message.busy)
		{
			this.owner.message.showText(this.owner.scenario.messageId(3, 7, 8), true);
			this.state[0] = 999;
		}
		else if (this.state[0] == 999 && !this.owner.message.busy)
		{
			this.active = false;
			disposePanel(this.menuPanel);
			this.menuPanel = null;
		}
	}

	/**
	 * Applies the flags raised during a step, per group. The shop groups toggle the map window and
	 * invalidate it. The storage group reshows its menu and rebuilds the gold label. The counter
	 * and inn groups only rebuild the gold label. The use and level groups have no case, so their
	 * flags stay as set.
	 */
	public void commitFrameState()
	{
		switch (this.command & CMD_GROUP_MASK)
		{
		case CMD_BUY:
		case CMD_SELL:
			if ((this.command & CMD_GROUP_MASK) == CMD_SELL)
			{
			}
			if (this.needsUpdate[0])
			{
				this.needsUpdate[0] = false;
				// The window is shown unless needsRedraw[1] is set, which the shop steps raise
				// while a list covers it.
				setWindowVisible(!this.needsRedraw[1]);
				this.redrawPending = true;
			}
			if (this.redrawPending)
			{
				this.redrawPending = false;
				MapEventHandler.invalidate(true);
			}
			if (this.needsUpdate[1])
			{
				this.needsUpdate[1] = false;
			}
			break;
		case CMD_RECOVER:
			if (this.needsUpdate[0])
			{
				this.needsUpdate[0] = false;
				setBankMenuShown(true);
				this.redrawPending = true;
			}
			if (this.needsUpdate[2])
			{
				this.needsUpdate[2] = false;
				this.redrawPending = true;
			}
			if (this.redrawPending)
			{
				this.redrawPending = false;
				refreshGoldLabel();
			}
			if (this.needsUpdate[1])
			{
				this.needsUpdate[1] = false;
			}
			break;
		case CMD_RECOVER_HEAL:
		case CMD_RECOVER_CONCENTRATE:
		case CMD_REST:
			if (this.redrawPending)
			{
				this.redrawPending = false;
				refreshGoldLabel();
			}
			break;
		}
	}

	/**
	 * Toggles map window 0, a 92 by 66 area at the origin.
	 */
	public void setWindowVisible(boolean visible)
	{
		MapEventHandler.showWindow(0, 0, 92, 66, visible);
	}

	/**
	 * Lays out the goods from the first six itemIds entries. Each positive entry gets a name cell
	 * and a price label, in two columns of five rows, with a second page once six are shown. Mode
	 * 0 prices at twice the table value and mode 1 at the value itself. A non-positive price shows
	 * wrapped string 124 instead. The method then focuses the first cell and rebuilds the
	 * description.
	 */
	public void layoutBuyList(boolean visible)
	{
		float width = this.cellWidth;
		float height = GameEngine.metrics().rowHeight;
		float priceOffset = 8.0f;
		int[] ids = new int[6];
		Vec2[] positions = new Vec2[6];
		String[] names = new String[6];
		String[] prices = new String[6];
		int[] priceFlags = new int[6];
		int shown = 0;
		for (int i = 0; i < 6; ++i)
		{
			ids[i] = this.itemIds[i];
			names[i] = "";
			positions[i] = new Vec2();
			positions[i].set(0.0f, 0.0f);
			if (ids[i] > 0)
			{
				if (this.widgets[i] != null)
				{
					GameUtil.release(this.widgets[i]);
					this.widgets[i] = null;
				}
				ids[i] &= 0xFF;
				// Indexes 0 to 4 sit at x 20, and 5 onward shift by one list width. The row is
				// index mod 5, spaced height + 5 apart from y 15. With height 30, index 2 lands at
				// y 85 and index 5 at y 15 in the second column.
				positions[i].set(20.0f + (i <= 4 ? 0.0f : GameEngine.metrics().listWidth), (i >= 5 ? i - 5 : i) * (height + 5.0f) + 15.0f);
				names[i] = GameEngine.names().get(7, ids[i]);
				this.widgets[i] = createLabel(8, 0, positions[i].x, positions[i].y, width, height, names[i], 2, true);
				switch (this.mode)
				{
				case 0:
					if (SpriteTables.monsterStats[ids[i]].price * 2 > 0)
					{
						prices[i] = String.format("%dG", SpriteTables.monsterStats[ids[i]].price * 2);
						priceFlags[i] = 16777216;
						break;
					}
					prices[i] = TextFormatter.wrap(GameEngine.strings().get(124), GameEngine.font(), 40.0f);
					if (prices[i].indexOf("\n") >= 0)
					{
						// Wrapped text spans two lines, so the vertical offset drops from 8 to 0.
						// Once dropped, it stays 0 for the remaining rows.
						priceOffset = 0.0f;
					}
					priceFlags[i] = 0;
					break;
				case 1:
					if (SpriteTables.monsterStats[ids[i]].price > 0)
					{
						prices[i] = String.format("%dG", SpriteTables.monsterStats[ids[i]].price);
						priceFlags[i] = 16777216;
						break;
					}
					prices[i] = TextFormatter.wrap(GameEngine.strings().get(124), GameEngine.font(), 40.0f);
					if (prices[i].indexOf("\n") >= 0)
					{
						priceOffset = 0.0f;
					}
					priceFlags[i] = 0;
					break;
				}
				if (this.widgets[i + 10] != null)
				{
					GameUtil.release(this.widgets[i + 10]);
					this.widgets[i + 10] = null;
				}
				// Price labels sit at widgets[i + 10], 54 beyond the cell's right edge, with 0x2
				// added to the price style.
				this.widgets[i + 10] = createLabel(1, priceFlags[i] | 0x2, positions[i].x + width + 54.0f, positions[i].y + priceOffset, 0.0f, 0.0f, prices[i], 2, false);
				++shown;
			}
		}
		if (shown >= 6)
		{
			this.listPanel.setPages(2, 0.0f, 0);
			this.listPanel.setPagerOffset(GameEngine.metrics().pagerOffsetX, GameEngine.metrics().pagerOffsetY);
		}
		this.listPanel.show();
		this.listPanel.setDimmed(false);
		this.listPanel.setEnabled(true);
		this.focusSlot = 0;
		// Requires the first entry to have been positive, since widgets[0] is selected without a
		// null check.
		this.widgets[this.focusSlot].select();
		updateDescription(false, 0, 0);
	}

	/**
	 * Inventory-side twin of layoutBuyList over ten entries. Bit 0x100 draws an entry with style
	 * 16, items 22 and 18 get a count badge, and prices are the plain table value. Unlike
	 * layoutBuyList, it resets the pager to one page when fewer than six cells are shown.
	 */
	public void layoutSellList(boolean visible)
	{
		boolean[] created = new boolean[10];
		int[] types = new int[10];
		int[] styles = new int[10];
		Vec2[] positions = new Vec2[10];
		String[] names = new String[10];
		String[] prices = new String[10];
		int[] priceFlags = new int[10];
		boolean[] hasCount = new boolean[10];
		String[] counts = new String[10];
		int shown = 0;
		float width = this.cellWidth;
		float height = GameEngine.metrics().rowHeight;
		float priceOffset = 8.0f;
		for (int i = 0; i < 10; ++i)
		{
			created[i] = false;
			types[i] = 8;
			positions[i] = new Vec2();
			positions[i].set(20.0f + (i <= 4 ? 0.0f : GameEngine.metrics().listWidth), (i >= 5 ? i - 5 : i) * (height + 5.0f) + 15.0f);
			styles[i] = 0;
			names[i] = "";
			hasCount[i] = false;
			int entry = this.itemIds[i];
			if (entry > 0)
			{
				if ((entry & 0x100) != 0)
				{
					styles[i] = 16;
				}
				int id = entry & 0xFF;
				if (id == 22)
				{
					// syncItemCounts runs before stackCount22 is read for the badge.
					this.owner.syncItemCounts();
					names[i] = GameEngine.names().get(7, id);
					counts[i] = String.format("%d", this.owner.player.stackCount22);
					hasCount[i] = true;
					this.widgets[i] = createLabel(types[i], styles[i], positions[i].x, positions[i].y, width, height, names[i], 2, true);
					created[i] = true;
					this.numberLabels[i] = createLabel(1, 16777218, width - 2.0f, height - 12.0f, 0.0f, 0.0f, counts[i], 0, false);
					this.widgets[i].getView().addChild(this.numberLabels[i]);
					++shown;
				}
				else if (id == 18)
				{
					names[i] = GameEngine.names().get(7, id);
					counts[i] = String.format("%d", this.owner.player.stackCount18);
					hasCount[i] = true;
					this.widgets[i] = createLabel(types[i], styles[i], positions[i].x, positions[i].y, width, height, names[i], 2, true);
					created[i] = true;
					this.numberLabels[i] = createLabel(1, 16777218, width - 2.0f, height - 12.0f, 0.0f, 0.0f, counts[i], 0, false);
					this.widgets[i].getView().addChild(this.numberLabels[i]);
					++shown;
				}
				else
				{
					names[i] = GameEngine.names().get(7, id);
					this.widgets[i] = createLabel(types[i], styles[i], positions[i].x, positions[i].y, width, height, names[i], 2, true);
					created[i] = true;
					++shown;
				}
				if (SpriteTables.monsterStats[id].price > 0)
				{
					prices[i] = String.format("%dG", SpriteTables.monsterStats[id].price);
					priceFlags[i] = 16777216;
				}
				else
				{
					prices[i] = TextFormatter.wrap(GameEngine.strings().get(124), GameEngine.font(), 40.0f);
					priceOffset = prices[i].indexOf("\n") >= 0 ? 0.0f : priceOffset;
					priceFlags[i] = 0;
				}
				this.widgets[i + 10] = createLabel(1, priceFlags[i] | 0x2, positions[i].x + width + 54.0f, positions[i].y + priceOffset, 0.0f, 0.0f, prices[i], 2, false);
			}
		}
		if (shown >= 6)
		{
			this.listPanel.setPages(2, 0.0f, 0);
			this.listPanel.setPagerOffset(GameEngine.metrics().pagerOffsetX, GameEngine.metrics().pagerOffsetY);
		}
		else
		{
			this.listPanel.setPages(1, 0.0f, 0);
		}
		this.listPanel.show();
		this.listPanel.setDimmed(false);
		this.focusSlot = 0;
		this.widgets[this.focusSlot].select();
		updateDescription(false, 0, 0);
	}

	/**
	 * Inventory list for the offer flow. It uses the same cells and count badges as layoutSellList
	 * but no prices, centred horizontally in listPanel. It forces mode 1 so updateDescription
	 * compares stats as if the entry were given up.
	 */
	public void createShopLayout()
	{
		boolean[] created = new boolean[10];
		int[] types = new int[10];
		int[] styles = new int[10];
		Vec2[] positions = new Vec2[10];
		String[] names = new String[10];
		boolean[] hasCount = new boolean[10];
		String[] counts = new String[10];
		int shown = 0;
		float width = this.cellWidth;
		// Centring is half the panel width minus half a cell.
		float left = this.listPanel.getSize().x / 2.0f - width / 2.0f;
		float height = GameEngine.metrics().rowHeight;
		this.mode = 1;
		for (int i = 0; i < 10; ++i)
		{
			created[i] = false;
			types[i] = 8;
			positions[i] = new Vec2();
			positions[i].set(left + (i <= 4 ? 0.0f : GameEngine.metrics().listWidth), (i >= 5 ? i - 5 : i) * (height + 5.0f) + 15.0f);
			styles[i] = 0;
			names[i] = "";
			hasCount[i] = false;
			int entry = this.itemIds[i];
			if (entry > 0)
			{
				if ((entry & 0x100) != 0)
				{
					styles[i] = 16;
				}
				int id = entry & 0xFF;
				if (id == 22)
				{
					names[i] = GameEngine.names().get(7, id);
					counts[i] = String.format("%d", this.owner.player.stackCount22);
					hasCount[i] = true;
					this.widgets[i] = createLabel(types[i], styles[i], positions[i].x, positions[i].y, width, height, names[i], 2, true);
					created[i] = true;
					this.numberLabels[i] = createLabel(1, 16777218, width - 2.0f, height - 12.0f, 0.0f, 0.0f, counts[i], 0, false);
					this.widgets[i].getView().addChild(this.numberLabels[i]);
					++shown;
				}
				else if (id == 18)
				{
					names[i] = GameEngine.names().get(7, id);
					counts[i] = String.format("%d", this.owner.player.stackCount18);
					hasCount[i] = true;
					this.widgets[i] = createLabel(types[i], styles[i], positions[i].x, positions[i].y, width, height, names[i], 2, true);
					created[i] = true;
					this.numberLabels[i] = createLabel(1, 16777218, width - 2.0f, height - 12.0f, 0.0f, 0.0f, counts[i], 0, false);
					this.widgets[i].getView().addChild(this.numberLabels[i]);
					++shown;
				}
				else
				{
					names[i] = GameEngine.names().get(7, id);
					this.widgets[i] = createLabel(types[i], styles[i], positions[i].x, positions[i].y, width, height, names[i], 2, true);
					created[i] = true;
					++shown;
				}
			}
		}
		if (shown >= 6)
		{
			this.listPanel.setPages(2, 0.0f, 0);
			this.listPanel.setPagerOffset(GameEngine.metrics().pagerOffsetX, GameEngine.metrics().pagerOffsetY);
		}
		else
		{
			this.listPanel.setPages(1, 0.0f, 0);
		}
		this.listPanel.show();
		this.listPanel.setDimmed(false);
		this.focusSlot = 0;
		this.widgets[this.focusSlot].select();
		updateDescription(false, 0, 0);
	}

	// Rebuilds the description box and the stat comparison panel for the focused item.
	public void updateDescription(boolean clear, final int subMode, final int buyMode)
	{
		int n = 0;
		final String e = GameEngine.strings().get(15);
		final String e2 = GameEngine.strings().get(16);
		final float n2 = GameEngine.metrics().infoHeight / 2.0f - 15.0f;
		final float n3 = n2 + 15.0f;
		int n4;
		// In mode 3 the id is focusSlot itself, matching the grid where widget index equals id.
		// Otherwise it is the low byte of the focused itemIds entry.
		if (this.mode == 3)
		{
			n4 = this.focusSlot;
		}
		else
		{
			n4 = (this.itemIds[this.focusSlot] & 0xFF);
		}
		final String b = GameEngine.names().get(9, n4);
		if (this.widgets[51] != null)
		{
			GameUtil.release(this.widgets[51]);
			this.widgets[51] = null;
		}
		if (this.widgets[52] != null)
		{
			GameUtil.release(this.widgets[52]);
			this.widgets[52] = null;
		}
		if (this.widgets[50] != null)
		{
			GameUtil.release(this.widgets[50]);
			this.widgets[50] = null;
		}
		// The info box is 50 high with its top 3 below listPanel's y minus 50, just above the
		// list. Its second line is string 15 for items whose stats carry flag 0x80, and string 16
		// otherwise.
		this.widgets[50] = createLabel(14, 0, 0.0f, 3.0f + (this.listPanel.getPosition().y - 50.0f), 320.0f, 50.0f, "", 0, false);
		this.owner.addToLayer(0, this.widgets[50]);
		this.widgets[51] = createLabel(1, 0, 5.0f, 7.0f, 0.0f, 0.0f, b, 0, false);
		if ((SpriteTables.monsterStats[n4].flags & 0x80) != 0x0)
		{
			this.widgets[52] = createLabel(1, 0, 5.0f, 30.0f, 0.0f, 0.0f, e, 0, false);
		}
		else
		{
			this.widgets[52] = createLabel(1, 0, 5.0f, 30.0f, 0.0f, 0.0f, e2, 0, false);
		}
		this.widgets[50].add(this.widgets[51]);
		this.widgets[50].add(this.widgets[52]);
		// A 2-pixel white divider across the middle of the info box, kept in highlights[0] so
		// setListDimmed can recolour it.
		this.highlights[0] = new ScaledSprite(0.0f, this.widgets[50].getView().getSize().y / 2.0f - 1.0f, this.widgets[50].getView().getSize().x - 2.0f, 2.0f, RgbaColor.rgb(255, 255, 255));
		this.widgets[50].add(this.highlights[0]);
		if (this.popupLabels[0] != null)
		{
			GameUtil.release(this.popupLabels[0]);
			this.popupLabels[0] = null;
		}
		if (this.popupLabels[1] != null)
		{
			GameUtil.release(this.popupLabels[1]);
			this.popupLabels[1] = null;
		}
		if (this.popupLabels[2] != null)
		{
			GameUtil.release(this.popupLabels[2]);
			this.popupLabels[2] = null;
		}
		if (this.descPanel != null)
		{
			GameUtil.release(this.descPanel);
			this.descPanel = null;
		}
		// descPanel starts with label 12 as text and sits just above the button row, infoHeight
		// tall.
		this.descPanel = createLabel(14, 0, 0.0f, GameEngine.metrics().screenHeight - GameEngine.metrics().buttonHeight - GameEngine.metrics().infoHeight, 3.0f + GameEngine.metrics().infoWidth, GameEngine.metrics().infoHeight, getLabelText(12), 0, false);
		// Mode 0 outside the storage and use groups gives the shop view. Items flagged 0x80 or
		// 0x10 show whether they are owned (label 11 or 12). Weapons (flag 0x1) show attack, and
		// items flagged 0x4 or 0x2 show defence. An equipped item shows E with the current value;
		// an unequipped one shows current and new values side by side.
		if (this.mode == 0 && (this.command & CMD_GROUP_MASK) != CMD_RECOVER && (this.command & CMD_GROUP_MASK) != CMD_USE)
		{
			if ((SpriteTables.monsterStats[n4].flags & 0x80) != 0x0)
			{
				if (this.owner.player.owns(n4))
				{
					this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, GameEngine.metrics().infoHeight / 2.0f - 7.0f, 0.0f, 0.0f, getLabelText(11), 0, false);
					this.descPanel.add(this.popupLabels[0]);
					n = 0;
				}
				else
				{
					this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, GameEngine.metrics().infoHeight / 2.0f - 7.0f, 0.0f, 0.0f, getLabelText(12), 0, false);
					this.descPanel.add(this.popupLabels[0]);
					n = 0;
				}
			}
			else if ((SpriteTables.monsterStats[n4].flags & 0x1) != 0x0)
			{
				if (this.owner.player.isEquipped(n4))
				{
					this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, n2, 0.0f, 0.0f, getLabelText(13), 0, false);
					final String equippedText = "E " + SpriteTables.formatNumber(this.owner.player.attack, 3);
					this.popupLabels[1] = createLabel(1, 2, 34.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, equippedText, 0, false);
					this.descPanel.add(this.popupLabels[0]);
					this.descPanel.add(this.popupLabels[1]);
					n = 0;
				}
				else
				{
					this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, n2, 0.0f, 0.0f, getLabelText(13), 0, false);
					final String currentText = SpriteTables.formatNumber(this.owner.player.attack, 3);
					// New attack is strength plus the item's power. Strength 20 and power 15 give
					// 35, formatted to width 3 beside the current attack.
					final String newText = SpriteTables.formatNumber(this.owner.player.strength + SpriteTables.monsterStats[n4].power, 3);
					this.popupLabels[1] = createLabel(1, 2, -10.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, currentText, 0, false);
					this.popupLabels[2] = createLabel(1, 2, 35.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, newText, 0, false);
					this.descPanel.add(this.popupLabels[0]);
					this.descPanel.add(this.popupLabels[1]);
					this.descPanel.add(this.popupLabels[2]);
					n = 1;
				}
			}
			else if ((SpriteTables.monsterStats[n4].flags & 0x4) != 0x0)
			{
				// For a flag 0x4 item, the base is baseDefense plus the power of the item equipped
				// in slot 2, plus 5 while item 20 is equipped. For example, 10 + 4 + 5 = 19. With
				// a slot-1 power of 8 the current value is 27, and a candidate of power 12 shows
				// 31.
				int n5 = this.owner.player.baseDefense + SpriteTables.monsterStats[this.owner.player.equippedItem(2)].power;
				if (this.owner.player.isEquipped(20))
				{
					n5 += 5;
				}
				if (this.owner.player.isEquipped(n4))
				{
					this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, n2, 0.0f, 0.0f, getLabelText(14), 0, false);
					final String equippedText = "E " + SpriteTables.formatNumber(this.owner.player.defense, 3);
					this.popupLabels[1] = createLabel(1, 2, 34.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, equippedText, 0, false);
					this.descPanel.add(this.popupLabels[0]);
					this.descPanel.add(this.popupLabels[1]);
					n = 0;
				}
				else
				{
					this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, n2, 0.0f, 0.0f, getLabelText(14), 0, false);
					final String currentText = SpriteTables.formatNumber(SpriteTables.monsterStats[this.owner.player.equippedItem(1)].power + n5, 3);
					final String newText = SpriteTables.formatNumber(SpriteTables.monsterStats[n4].power + n5, 3);
					this.popupLabels[1] = createLabel(1, 2, -10.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, currentText, 0, false);
					this.popupLabels[2] = createLabel(1, 2, 35.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, newText, 0, false);
					this.descPanel.add(this.popupLabels[0]);
					this.descPanel.add(this.popupLabels[1]);
					this.descPanel.add(this.popupLabels[2]);
					n = 1;
				}
			}
			else if ((SpriteTables.monsterStats[n4].flags & 0x2) != 0x0)
			{
				// Mirror of the flag 0x4 case with equipped slots 1 and 2 swapped.
				int n6 = this.owner.player.baseDefense + SpriteTables.monsterStats[this.owner.player.equippedItem(1)].power;
				if (this.owner.player.isEquipped(20))
				{
					n6 += 5;
				}
				if (this.owner.player.isEquipped(n4))
				{
					this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, n2, 0.0f, 0.0f, getLabelText(14), 0, false);
					final String equippedText = "E " + SpriteTables.formatNumber(this.owner.player.defense, 3);
					this.popupLabels[1] = createLabel(1, 2, 34.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, equippedText, 0, false);
					this.descPanel.add(this.popupLabels[0]);
					this.descPanel.add(this.popupLabels[1]);
					n = 0;
				}
				else
				{
					this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, n2, 0.0f, 0.0f, getLabelText(14), 0, false);
					final String currentText = SpriteTables.formatNumber(SpriteTables.monsterStats[this.owner.player.equippedItem(2)].power + n6, 3);
					final String newText = SpriteTables.formatNumber(SpriteTables.monsterStats[n4].power + n6, 3);
					this.popupLabels[1] = createLabel(1, 2, -10.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, currentText, 0, false);
					this.popupLabels[2] = createLabel(1, 2, 35.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, newText, 0, false);
					this.descPanel.add(this.popupLabels[0]);
					this.descPanel.add(this.popupLabels[1]);
					this.descPanel.add(this.popupLabels[2]);
					n = 1;
				}
			}
			else if ((SpriteTables.monsterStats[n4].flags & 0x10) != 0x0)
			{
				if (this.owner.player.owns(n4))
				{
					if (this.owner.player.isEquipped(n4))
					{
						final String s5 = "E " + getLabelText(11);
						this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, GameEngine.metrics().infoHeight / 2.0f - 7.0f, 0.0f, 0.0f, s5, 0, false);
						this.descPanel.add(this.popupLabels[0]);
						n = 0;
					}
					else
					{
						this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, GameEngine.metrics().infoHeight / 2.0f - 7.0f, 0.0f, 0.0f, getLabelText(11), 0, false);
						this.descPanel.add(this.popupLabels[0]);
						n = 0;
					}
				}
				else
				{
					this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, GameEngine.metrics().infoHeight / 2.0f - 7.0f, 0.0f, 0.0f, getLabelText(12), 0, false);
					this.descPanel.add(this.popupLabels[0]);
					n = 0;
				}
			}
			else
			{
				n = 0;
			}
			this.owner.addToLayer(0, this.descPanel);
		}
		else if (this.mode == 1 || (this.command & CMD_GROUP_MASK) == CMD_RECOVER || (this.command & CMD_GROUP_MASK) == CMD_USE)
		{
			if ((SpriteTables.monsterStats[n4].flags & 0x80) != 0x0)
			{
				this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, GameEngine.metrics().infoHeight / 2.0f - 7.0f, 0.0f, 0.0f, getLabelText(5), 0, false);
				this.descPanel.add(this.popupLabels[0]);
				this.owner.addToLayer(0, this.descPanel);
			}
			else if ((SpriteTables.monsterStats[n4].flags & 0x1) != 0x0)
			{
				if (this.owner.player.isEquipped(n4))
				{
					this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, n2, 0.0f, 0.0f, getLabelText(13), 0, false);
					final String currentText = SpriteTables.formatNumber(this.owner.player.attack, 3);
					final String newText = SpriteTables.formatNumber(this.owner.player.strength, 3);
					this.popupLabels[1] = createLabel(1, 2, -10.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, currentText, 0, false);
					this.popupLabels[2] = createLabel(1, 2, 35.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, newText, 0, false);
					this.descPanel.add(this.popupLabels[0]);
					this.descPanel.add(this.popupLabels[1]);
					this.descPanel.add(this.popupLabels[2]);
					n = 1;
				}
				else
				{
					this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, n2, 0.0f, 0.0f, getLabelText(13), 0, false);
					final String currentText = SpriteTables.formatNumber(this.owner.player.attack, 3);
					final String newText = SpriteTables.formatNumber(this.owner.player.strength + SpriteTables.monsterStats[n4].power, 3);
					this.popupLabels[1] = createLabel(1, 2, -10.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, currentText, 0, false);
					this.popupLabels[2] = createLabel(1, 2, 35.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, newText, 0, false);
					this.descPanel.add(this.popupLabels[0]);
					this.descPanel.add(this.popupLabels[1]);
					this.descPanel.add(this.popupLabels[2]);
					n = 1;
				}
			}
			else if ((SpriteTables.monsterStats[n4].flags & 0x4) != 0x0)
			{
				int n7 = this.owner.player.baseDefense + SpriteTables.monsterStats[this.owner.player.equippedItem(2)].power;
				if (this.owner.player.isEquipped(20))
				{
					n7 += 5;
				}
				if (this.owner.player.isEquipped(n4))
				{
					this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, n2, 0.0f, 0.0f, getLabelText(14), 0, false);
					final String currentText = SpriteTables.formatNumber(SpriteTables.monsterStats[this.owner.player.equippedItem(1)].power + n7, 3);
					final String newText = SpriteTables.formatNumber(n7, 3);
					this.popupLabels[1] = createLabel(1, 2, -10.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, currentText, 0, false);
					this.popupLabels[2] = createLabel(1, 2, 35.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, newText, 0, false);
					this.descPanel.add(this.popupLabels[0]);
					this.descPanel.add(this.popupLabels[1]);
					this.descPanel.add(this.popupLabels[2]);
					n = 1;
				}
				else
				{
					this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, n2, 0.0f, 0.0f, getLabelText(14), 0, false);
					final String currentText = SpriteTables.formatNumber(SpriteTables.monsterStats[this.owner.player.equippedItem(1)].power + n7, 3);
					final String newText = SpriteTables.formatNumber(SpriteTables.monsterStats[n4].power + n7, 3);
					this.popupLabels[1] = createLabel(1, 2, -10.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, currentText, 0, false);
					this.popupLabels[2] = createLabel(1, 2, 35.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, newText, 0, false);
					this.descPanel.add(this.popupLabels[0]);
					this.descPanel.add(this.popupLabels[1]);
					this.descPanel.add(this.popupLabels[2]);
					n = 1;
				}
			}
			else if ((SpriteTables.monsterStats[n4].flags & 0x2) != 0x0)
			{
				int n8 = this.owner.player.baseDefense + SpriteTables.monsterStats[this.owner.player.equippedItem(1)].power;
				if (this.owner.player.isEquipped(20))
				{
					n8 += 5;
				}
				if (this.owner.player.isEquipped(n4))
				{
					this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, n2, 0.0f, 0.0f, getLabelText(14), 0, false);
					final String currentText = SpriteTables.formatNumber(SpriteTables.monsterStats[this.owner.player.equippedItem(2)].power + n8, 3);
					final String newText = SpriteTables.formatNumber(n8, 3);
					this.popupLabels[1] = createLabel(1, 2, -10.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, currentText, 0, false);
					this.popupLabels[2] = createLabel(1, 2, 35.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, newText, 0, false);
					this.descPanel.add(this.popupLabels[0]);
					this.descPanel.add(this.popupLabels[1]);
					this.descPanel.add(this.popupLabels[2]);
					n = 1;
				}
				else
				{
					this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, n2, 0.0f, 0.0f, getLabelText(14), 0, false);
					final String currentText = SpriteTables.formatNumber(SpriteTables.monsterStats[this.owner.player.equippedItem(2)].power + n8, 3);
					final String newText = SpriteTables.formatNumber(SpriteTables.monsterStats[n4].power + n8, 3);
					this.popupLabels[1] = createLabel(1, 2, -10.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, currentText, 0, false);
					this.popupLabels[2] = createLabel(1, 2, 35.0f + GameEngine.metrics().infoWidth / 2.0f, n3, 0.0f, 0.0f, newText, 0, false);
					this.descPanel.add(this.popupLabels[0]);
					this.descPanel.add(this.popupLabels[1]);
					this.descPanel.add(this.popupLabels[2]);
					n = 1;
				}
			}
			else if ((SpriteTables.monsterStats[n4].flags & 0x10) != 0x0 || (SpriteTables.monsterStats[n4].flags & 0x100) != 0x0)
			{
				this.popupLabels[0] = createLabel(1, 1, GameEngine.metrics().infoWidth / 2.0f, GameEngine.metrics().infoHeight / 2.0f - 7.0f, 0.0f, 0.0f, getLabelText(5), 0, false);
				this.descPanel.add(this.popupLabels[0]);
			}
			if (this.popupLabels[0] != null)
			{
				this.popupLabels[0].setTouchable(false);
			}
			if (this.popupLabels[1] != null)
			{
				this.popupLabels[1].setTouchable(false);
			}
			this.owner.addToLayer(0, this.descPanel);
		}
		// n is 1 only when two numbers were placed; it adds the style-33 label between them.
		if (n != 0)
		{
			final MessageWindow2 arrow = createLabel(1, 33, 7.0f + GameEngine.metrics().infoWidth / 2.0f, n2 + 15.0f, 0.0f, 0.0f, "", 0, false);
			this.descPanel.add(arrow);
		}
		// After the panels change, the list is relaid, put back on overlay 0, and descPanel and
		// the info box are clipped to it.
		this.listPanel.refreshLayout();
		GameEngine.addOverlay(0, this.listPanel);
		refreshPanels();
		// Only modes 1 and 2 place the scroll indicator here.
		if (this.mode != 0 && this.mode != 3)
		{
			updateListView(true, 0);
		}
	}

	public void setBankMenuShown(boolean shown)
	{
	}

	public void setDepositMenuShown(boolean shown)
	{
	}

	public void setWithdrawMenuShown(boolean shown)
	{
	}

	public void setFirstDigitShown(boolean shown)
	{
	}

	public void setSecondDigitShown(boolean shown)
	{
	}

	public void setDigitsShown(boolean shown)
	{
	}

	/**
	 * Lays out the ten inventory slots straight from player.items, not from itemIds, as centred
	 * cells. Items 22 and 18 get their stack counts added as text. If anything was shown, the
	 * first cell is focused and itemIds[0] is set to items[0] so updateDescription reads the right
	 * id. It ends by hiding the message view and clearing selectedSlot.
	 */
	public void layoutInventory(boolean clear)
	{
		boolean[] created = new boolean[10];
		int[] types = new int[10];
		int[] styles = new int[10];
		Vec2[] positions = new Vec2[10];
		String[] names = new String[10];
		int shown = 0;
		float center = GameEngine.metrics().listWidth / 2.0f;
		float width = this.cellWidth;
		float height = GameEngine.metrics().rowHeight;
		this.listPanel.show();
		for (int i = 0; i < 10; ++i)
		{
			created[i] = false;
			types[i] = 8;
			positions[i] = new Vec2();
			// The cell is centred on half the list width. Indexes 5 to 9 shift one list width to
			// the right, onto the second page.
			positions[i].set(center - width / 2.0f + (i <= 4 ? 0.0f : GameEngine.metrics().listWidth), (i >= 5 ? i - 5 : i) * (height + 5.0f) + 15.0f);
			styles[i] = 0;
			names[i] = "";
			int entry = this.owner.player.items[i];
			if (entry > 0)
			{
				if ((entry & 0x100) != 0)
				{
					styles[i] = 16;
				}
				int id = entry & 0xFF;
				if (id == 22)
				{
					names[i] = GameEngine.names().get(7, id);
					this.widgets[i] = createLabel(types[i], styles[i], positions[i].x, positions[i].y, width, height, names[i], 2, true);
					created[i] = true;
					++shown;
					if (this.owner.player.stackCount22 >= 1)
					{
						this.widgets[i].addText(String.format("%d", GameEngine.player().stackCount22), width, height - 20.0f, 0, 536870913);
					}
				}
				else if (id == 18)
				{
					names[i] = GameEngine.names().get(7, id);
					this.widgets[i] = createLabel(types[i], styles[i], positions[i].x, positions[i].y, width, height, names[i], 2, true);
					created[i] = true;
					++shown;
					if (this.owner.player.stackCount18 >= 1)
					{
						this.widgets[i].addText(String.format("%d", GameEngine.player().stackCount18), width, height - 20.0f, 0, 536870913);
					}
				}
				else
				{
					names[i] = GameEngine.names().get(7, id);
					this.widgets[i] = createLabel(types[i], styles[i], positions[i].x, positions[i].y, width, height, names[i], 2, true);
					created[i] = true;
					++shown;
				}
			}
		}
		if (shown > 0)
		{
			this.widgets[0].select();
			this.focusSlot = 0;
			this.itemIds[0] = GameEngine.player().items[0];
			updateDescription(false, this.command, 0);
		}
		if (shown >= 6)
		{
			this.listPanel.setPages(2, 0.0f, 0);
			this.listPanel.setPagerOffset(GameEngine.metrics().pagerOffsetX, GameEngine.metrics().pagerOffsetY);
		}
		commitFrame();
		this.selectedSlot = -1;
	}

	/**
	 * Grid of stored items keyed by id 1 to 40: widget index j is the item id, and id 25 is never
	 * shown. Each kind with a positive stored count gets a cell with a count badge. Cells fill
	 * five rows per column, one column per page, so 12 shown kinds give (12 + 4) / 5 = 3 pages.
	 * The first shown kind is focused and described.
	 */
	public void layoutItemGrid()
	{
		boolean[] created = new boolean[41];
		int[] types = new int[41];
		int[] styles = new int[41];
		Vec2[] positions = new Vec2[41];
		String[] names = new String[41];
		int shown = 0;
		float center = GameEngine.metrics().listWidth / 2.0f;
		float width = this.cellWidth;
		float height = GameEngine.metrics().rowHeight;
		this.listPanel.show();
		commitFrame();
		this.selectedSlot = -1;
		this.count = 0;
		for (int i = 1; i < 41; ++i)
		{
			this.itemIds[this.count++] = i;
		}
		for (int j = 1; j < 41; ++j)
		{
			types[j] = 8;
			styles[j] = 0;
			positions[j] = new Vec2();
			positions[j].set(0.0f, 0.0f);
			// Placement uses the running shown count, not j. The k-th shown kind goes to page k /
			// 5, row k % 5.
			positions[j].set(center - width / 2.0f + (int) (GameEngine.metrics().listWidth * (shown / 5)), 15.0f + (5.0f + height) * (shown % 5));
			if (j != 25)
			{
				int stored = this.owner.player.bankItems[j];
				if (stored > 0)
				{
					names[j] = GameEngine.names().get(7, j);
					this.widgets[j] = createLabel(types[j], styles[j], positions[j].x, positions[j].y, width, height, names[j], 2, true);
					created[j] = true;
					String s = String.format("%d", stored);
					MessageWindow2 countLabel = new MessageWindow2();
					countLabel.init(1, width - 1.0f, height - 12.0f, 0.0f, 0.0f, s, 2);
					countLabel.setTextScale(10.0f);
					this.widgets[j].add(countLabel);
					if (shown == 0)
					{
						this.widgets[j].select();
						this.focusSlot = j;
						this.prevFocus = this.focusSlot;
						updateDescription(false, this.command, 0);
					}
					++shown;
				}
			}
		}
		if (shown >= 6)
		{
			this.listPanel.setPages((shown + 4) / 5, 0.0f, 0);
			this.listPanel.setPagerOffset(GameEngine.metrics().pagerOffsetX, GameEngine.metrics().pagerOffsetY);
		}
		updateListView();
	}

	/**
	 * Builds the save screen. widgets[0] is a frameless container on overlay 1 above the field
	 * view. widgets[1] to widgets[3] are the slot rows and widgets[10] to widgets[12] their text,
	 * and widgets[4] is the heading, string 127. Used slots show their prefix, the slot name and
	 * Lv with the slot's level. Empty slots show their string from table 4, group 2.
	 */
	public void layoutSaveSlots(boolean action)
	{
		final float an = GameEngine.metrics().rowHeight;
		final String[] emptyTexts = { GameEngine.strings().get(4, 2, 0), GameEngine.strings().get(4, 2, 1), GameEngine.strings().get(4, 2, 2) };
		final String[] prefixes = { "\uff11\uff1a", "\uff12\uff1a", "\uff13\uff1a" };
		disposeLabels();
		this.widgets[0] = createLabel(14, 0, 0.0f, GameEngine.field().mainView.getPosition().y - (GameEngine.metrics().listHeight - 65.0f), 320.0f, GameEngine.metrics().listHeight - 65.0f, "", 0, false);
		this.widgets[0].setEnabled(true);
		this.widgets[0].getView().setFrameVisible(false);
		this.widgets[0].setTouchable(false);
		GameEngine.addOverlay(1, this.widgets[0]);
		for (int i = 0; i < 3; ++i)
		{
			if (this.owner.saveData.slotState(i) != 0)
			{
				final String s = prefixes[i] + this.owner.saveData.slotName(i);
				final String format = String.format("Lv%d", this.owner.saveData.slotLevel(i));
				// Rows are 260 wide, centred in the container, and spaced an + 12 apart starting
				// at y 33.
				this.widgets[i + 1] = createLabel(2, 1, this.widgets[0].getView().getSize().x / 2.0f - 130.0f, (12.0f + an) * i + (18.0f + 15.0f), 260.0f, an, "", 0, true);
				this.widgets[i + 1].setTouchable(false);
				this.widgets[i + 10] = createLabel(1, 0, 40.0f, 10.0f, 0.0f, 0.0f, s, 0, false);
				this.widgets[i + 10].setTouchable(false);
				this.widgets[i + 10].addText(format, 150.0f, 0.0f, 17, 0);
				this.widgets[i + 1].add(this.widgets[i + 10]);
				this.widgets[0].add(this.widgets[i + 1]);
			}
			else
			{
				this.widgets[i + 1] = createLabel(2, 1, this.widgets[0].getView().getSize().x / 2.0f - 130.0f, (12.0f + an) * i + (18.0f + 15.0f), 260.0f, an, emptyTexts[i], 0, false);
				this.widgets[i + 1].setTouchable(false);
				this.widgets[i + 1].setEnabled(true);
				this.widgets[0].add(this.widgets[i + 1]);
			}
		}
		this.widgets[4] = createLabel(1, 1, this.widgets[0].getView().getSize().x / 2.0f, 12.0f, 0.0f, 0.0f, GameEngine.strings().get(127), 0, false);
		this.widgets[4].setTouchable(false);
		this.widgets[0].add(this.widgets[4]);
		this.menuPanel.show();
	}

	/**
	 * Creates menuPanel at the bottom right with a centred cursor and a list-sized listPanel
	 * directly above it. Both are added to layer 0 hidden, and then the gold panel is built. Every
	 * flow's first step calls this, and clearWidgets calls it again after releasing the old
	 * panels.
	 */
	public void createPanels()
	{
		this.menuPanel = createPanel(320.0f - GameEngine.metrics().buttonWidth, GameEngine.metrics().screenHeight - GameEngine.metrics().buttonHeight, GameEngine.metrics().buttonWidth, GameEngine.metrics().buttonHeight, "", false, 1);
		this.cursorSprite = new TiledSprite();
		// The cursor texture holds two frames side by side; only the left half is used.
		this.cursorSprite.setTexture(this.owner.resources.cursorTexture, 0.0f, 0.0f, this.owner.resources.cursorTexture.getWidth() / 2, this.owner.resources.cursorTexture.getHeight());
		this.cursorSprite.setAnchor(0);
		this.cursorSprite.setPosition(this.menuPanel.getSize().x / 2.0f, this.menuPanel.getSize().y / 2.0f);
		this.menuPanel.addChild(this.cursorSprite);
		this.listPanel = createPanel(320.0f - GameEngine.metrics().listWidth, GameEngine.metrics().screenHeight - GameEngine.metrics().buttonHeight - GameEngine.metrics().listHeight, GameEngine.metrics().listWidth, GameEngine.metrics().listHeight, "", false, 0);
		this.listPanel.setPages(2, 0.0f, 0);
		// The second call leaves the pager at one page. List layouts raise it later when six or
		// more cells are shown.
		this.listPanel.setPages(1, 0.0f, 0);
		this.owner.addToLayer(0, this.menuPanel);
		this.owner.addToLayer(0, this.listPanel);
		this.menuPanel.hide();
		this.listPanel.hide();
		this.listPanel.setFrameVisible(false);
		refreshGoldLabel();
	}

	/**
	 * Replaces the gold panel with a new frameless one at x 240 under the top margin, showing the
	 * padded carried gold. It is called whenever gold may have changed.
	 */
	public void refreshGoldLabel()
	{
		if (this.goldPanel != null)
		{
			GameUtil.release(this.goldPanel);
			this.goldPanel = null;
		}
		this.goldText = MainMenuScreen.padNumber("", this.owner.player.gold, 5);
		this.goldText = this.goldText + "G";
		this.goldPanel = createPanel(240.0f, GameEngine.metrics().topMargin + 0.0f, 80.0f, 30.0f, "", false, 0);
		this.goldPanel.setFrameVisible(false);
		this.goldLabel = createLabel(1, 16777218, 65.0f, 10.0f, 0.0f, 0.0f, this.goldText, 0, false);
		this.goldPanel.addChild(this.goldLabel);
		this.owner.addToLayer(0, this.goldPanel);
	}

	/**
	 * Releases the info box, the three panels, the stat popups and descPanel, and drops every
	 * widget reference. It then rebuilds the panels and shows menuPanel unless command is exactly
	 * CMD_LEVEL_BASE.
	 */
	public void clearWidgets()
	{
		if (this.widgets[51] != null)
		{
			GameUtil.release(this.widgets[51]);
			this.widgets[51] = null;
		}
		if (this.widgets[52] != null)
		{
			GameUtil.release(this.widgets[52]);
			this.widgets[52] = null;
		}
		if (this.widgets[50] != null)
		{
			GameUtil.release(this.widgets[50]);
			this.widgets[50] = null;
		}
		if (this.listPanel != null)
		{
			GameUtil.release(this.listPanel);
			this.listPanel = null;
		}
		if (this.menuPanel != null)
		{
			GameUtil.release(this.menuPanel);
			this.menuPanel = null;
		}
		if (this.goldPanel != null)
		{
			GameUtil.release(this.goldPanel);
			this.goldPanel = null;
		}
		for (int i = 0; i < WIDGET_INVENTORY_COUNT; ++i)
		{
			this.widgets[i] = null;
		}
		if (this.popupLabels[0] != null)
		{
			GameUtil.release(this.popupLabels[0]);
			this.popupLabels[0] = null;
		}
		if (this.popupLabels[1] != null)
		{
			GameUtil.release(this.popupLabels[1]);
			this.popupLabels[1] = null;
		}
		if (this.popupLabels[2] != null)
		{
			GameUtil.release(this.popupLabels[2]);
			this.popupLabels[2] = null;
		}
		if (this.descPanel != null)
		{
			GameUtil.release(this.descPanel);
			this.descPanel = null;
		}
		if (this.command != CMD_LEVEL_BASE)
		{
			createPanels();
			this.menuPanel.show();
		}
	}

	/**
	 * Creates a pager with the given layer, position, size and title. With addToList it becomes a
	 * child of listPanel, which must then exist.
	 */
	public PagerView createPanel(float x, float y, float width, float height, String name, boolean addToList, int layer)
	{
		final PagerView v = new PagerView();
		v.setLayer(layer);
		v.setPosition(x, y);
		v.setSize(width, height);
		v.setTitle(name);
		if (addToList)
		{
			this.listPanel.addChild(v);
		}
		return v;
	}

	/**
	 * The layer argument only picks where the label is attached: 1 as a listPanel child, 2 through
	 * listPanel.add, 3 under the message view. Any other value leaves it detached for the caller
	 * to place. The font argument is passed to init as its last value.
	 */
	public MessageWindow2 createLabel(int type, int font, float x, float y, float width, float height, String s, int layer, boolean enabled)
	{
		final MessageWindow2 m = new MessageWindow2();
		m.init(type, x, y, width, height, s, font);
		if (layer == 1)
		{
			this.listPanel.addChild(m);
		}
		else if (layer == 2)
		{
			this.listPanel.add(m);
		}
		else if (layer == 3)
		{
			this.owner.message.view.addChild(m);
		}
		if (enabled)
		{
			m.setEnabled(true);
		}
		return m;
	}

	public void disposePanel(PagerView v)
	{
		if (v != null)
		{
			GameUtil.release(v);
		}
	}

	public void disposeLabel(MessageWindow2 m)
	{
		if (m != null)
		{
			GameUtil.release(m);
		}
	}

	/**
	 * Releases every widget slot through disposeLabel, which skips nulls, and clears the
	 * references.
	 */
	public void disposeLabels()
	{
		for (int i = 0; i < WIDGET_INVENTORY_COUNT; ++i)
		{
			disposeLabel(this.widgets[i]);
			this.widgets[i] = null;
		}
	}

	/**
	 * Polls widgets in index order, skipping null and disabled ones. A press plays the tick sound.
	 * The first click sets selectedSlot and ends the scan, and a newly focused widget becomes
	 * focusSlot. For the shop, storage and use groups, a focus change also selects the widget and
	 * rebuilds the description; the use group then makes widgets untouchable. After a click or
	 * focus change, every other widget is reset to state 0.
	 */
	public void updateSelection()
	{
		boolean focusChanged = true;
		int index = 0;
		boolean clicked;
		while (true)
		{
			if (index >= WIDGET_INVENTORY_COUNT)
			{
				focusChanged = false;
				clicked = false;
				index = 0;
				break;
			}
			if (this.widgets[index] != null && !this.widgets[index].isDisabled())
			{
				if (this.widgets[index].getView().isPressed())
				{
					this.owner.sound.playSe(32, 5);
				}
				if (this.widgets[index].getView().isClicked())
				{
					this.selectedSlot = index;
					clicked = true;
					focusChanged = false;
					break;
				}
				// prevFocus receives the old focusSlot, not this index.
				if (this.prevFocus != index && this.widgets[index].getView().isFocused())
				{
					this.prevFocus = this.focusSlot;
					this.focusSlot = index;
					if ((this.command & CMD_GROUP_MASK) != CMD_SELL && (this.command & CMD_GROUP_MASK) != CMD_BUY)
					{
						if ((this.command & CMD_GROUP_MASK) == CMD_RECOVER)
						{
							this.widgets[index].select();
							updateDescription(false, this.command, 0);
							clicked = false;
							break;
						}
						if ((this.command & CMD_GROUP_MASK) == CMD_USE)
						{
							this.widgets[index].select();
							updateDescription(false, this.command, 0);
							setWidgetsTouchable(false);
							clicked = false;
							break;
						}
						clicked = false;
						break;
					}
					this.widgets[index].select();
					updateDescription(false, this.command, 0);
					clicked = false;
					break;
				}
			}
			index++;
		}
		if (clicked || focusChanged)
		{
			for (int j = 0; j < WIDGET_INVENTORY_COUNT; ++j)
			{
				if (this.widgets[j] != null && index != j)
				{
					this.widgets[j].setState(0);
				}
			}
		}
	}

	public void showButtons()
	{
		toggleChoiceButtons(true);
	}

	/**
	 * true builds labels 1 and 2 as 100 by 30 buttons at x 40 and 180, 110 below the message
	 * window's top, on layer 2, and sets choiceOpen. false releases whichever buttons exist and
	 * clears choiceOpen.
	 */
	public void toggleChoiceButtons(boolean state)
	{
		if (state)
		{
			final float y = this.owner.message.view.getPosition().y;
			this.choiceButtons[0] = createLabel(13, 0, 110.0f - 70.0f, y + 110.0f, 100.0f, 30.0f, getLabelText(1), 0, true);
			this.choiceButtons[1] = createLabel(13, 0, 110.0f + 70.0f, y + 110.0f, 100.0f, 30.0f, getLabelText(2), 0, true);
			this.choiceButtons[0].show();
			this.choiceButtons[1].show();
			this.owner.addToLayer(2, this.choiceButtons[0]);
			this.owner.addToLayer(2, this.choiceButtons[1]);
			this.choiceOpen = true;
		}
		else
		{
			if (this.choiceButtons[0] != null)
			{
				GameUtil.release(this.choiceButtons[0]);
				this.choiceButtons[0] = null;
			}
			if (this.choiceButtons[1] != null)
			{
				GameUtil.release(this.choiceButtons[1]);
				this.choiceButtons[1] = null;
			}
			this.choiceOpen = false;
		}
	}

	/**
	 * Same geometry as toggleChoiceButtons with labels 3 and 4, but choiceOpen is left unchanged.
	 */
	public void showConfirmButtons()
	{
		final float y = this.owner.message.view.getPosition().y;
		this.choiceButtons[0] = createLabel(13, 0, 110.0f - 70.0f, y + 110.0f, 100.0f, 30.0f, getLabelText(3), 0, true);
		this.choiceButtons[1] = createLabel(13, 0, 110.0f + 70.0f, y + 110.0f, 100.0f, 30.0f, getLabelText(4), 0, true);
		this.choiceButtons[0].show();
		this.choiceButtons[1].show();
		this.owner.addToLayer(2, this.choiceButtons[0]);
		this.owner.addToLayer(2, this.choiceButtons[1]);
	}

	/**
	 * Same geometry with labels 6 and 5, again leaving choiceOpen unchanged.
	 */
	public void showSwapButtons()
	{
		final float y = this.owner.message.view.getPosition().y;
		this.choiceButtons[0] = createLabel(13, 0, 110.0f - 70.0f, y + 110.0f, 100.0f, 30.0f, getLabelText(6), 0, true);
		this.choiceButtons[1] = createLabel(13, 0, 110.0f + 70.0f, y + 110.0f, 100.0f, 30.0f, getLabelText(5), 0, true);
		this.choiceButtons[0].show();
		this.choiceButtons[1].show();
		this.owner.addToLayer(2, this.choiceButtons[0]);
		this.owner.addToLayer(2, this.choiceButtons[1]);
	}

	// Builds the two-digit amount picker (thousands of gold) and the deposited gold box.
	public void createShopLayoutPanels()
	{
		// widgets[0] and widgets[1] are the tens-of-thousands and thousands dials. Each is a
		// frameless 40-square cell holding one digit sprite, starting on the sheet's top-left
		// cell, digit 0.
		this.widgets[0] = createLabel(12, 0, 30.0f, 50.0f, 40.0f, 40.0f, "", 0, false);
		this.widgets[0].getView().setFrameVisible(false);
		this.iconCells[0] = new SpriteNode(new TiledSprite());
		this.iconCells[0].getSprite().setTexture(this.fontImage, 0.0f, 0.0f, this.fontImage.getWidth() / 5, this.fontImage.getHeight() / 3);
		// The first dial's vertical offset is computed from the cell's width and the second's from
		// its height; both cells are 40 square, so the results match.
		this.iconCells[0].setPosition(this.widgets[0].getView().getSize().x / 2.0f - this.fontImage.getWidth() / 5 / 2, this.widgets[0].getView().getSize().x / 2.0f - this.fontImage.getHeight() / 3 / 2 - 1.0f);
		this.widgets[0].add(this.iconCells[0]);
		this.widgets[1] = createLabel(12, 0, 70.0f, 50.0f, 40.0f, 40.0f, "", 0, false);
		this.widgets[1].getView().setFrameVisible(false);
		this.iconCells[1] = new SpriteNode(new TiledSprite());
		this.iconCells[1].getSprite().setTexture(this.fontImage, 0.0f, 0.0f, this.fontImage.getWidth() / 5, this.fontImage.getHeight() / 3);
		this.iconCells[1].setPosition(this.widgets[1].getView().getSize().x / 2.0f - this.fontImage.getWidth() / 5 / 2, this.widgets[1].getView().getSize().y / 2.0f - this.fontImage.getHeight() / 3 / 2 - 1.0f);
		this.widgets[1].add(this.iconCells[1]);
		this.widgets[2] = createLabel(1, 0, 100.0f, 54.0f, 40.0f, 40.0f, "", 0, false);
		this.widgets[2].setTextScale(30.0f);
		// widgets[2] carries four more sprites 30 apart. The last one uses the sheet's third row.
		for (int i = 3; i < 7; ++i)
		{
			this.iconCells[i] = new SpriteNode(new TiledSprite());
			if (i != 6)
			{
				this.iconCells[i].getSprite().setTexture(this.fontImage, 0.0f, 0.0f, this.fontImage.getWidth() / 5, this.fontImage.getHeight() / 3);
			}
			else
			{
				this.iconCells[i].getSprite().setTexture(this.fontImage, 0.0f, this.fontImage.getHeight() / 3 * 2, this.fontImage.getWidth() / 5, this.fontImage.getHeight() / 3);
			}
			this.iconCells[i].setPosition((i - 3) * 30 + 15, 2.0f);
			this.widgets[2].add(this.iconCells[i]);
		}
		// widgets[5] is a frameless 170-high container on overlay 1 directly above the field view.
		// widgets[0] to widgets[4] are added into it below.
		this.widgets[5] = createLabel(14, 0, 0.0f, GameEngine.field().mainView.getPosition().y - 170.0f, 320.0f, 170.0f, "", 0, false);
		this.widgets[5].setEnabled(true);
		this.widgets[5].getView().setFrameVisible(false);
		GameEngine.addOverlay(1, this.widgets[5]);
		final float r = GameEngine.metrics().buttonWidth;
		// widgets[3] is the confirm button (label 21) at the container's bottom right. widgets[4],
		// 50 wide to its left with string 109, is the fill button that updateAmountSelect reads.
		this.widgets[3] = createLabel(2, 0, 320.0f - r - 10.0f, this.widgets[5].getView().getSize().y - GameEngine.metrics().buttonHeight - 10.0f, r, GameEngine.metrics().buttonHeight, getLabelText(21), 0, true);
		this.widgets[3].setEnabled(true);
		this.widgets[4] = createLabel(2, 0, this.widgets[3].getPosition().x - 10.0f - 50.0f, this.widgets[3].getPosition().y, 50.0f, this.widgets[3].getView().getSize().y, GameEngine.strings().get(109), 0, true);
		this.widgets[4].setEnabled(true);
		for (int j = 0; j < 5; ++j)
		{
			this.widgets[5].add(this.widgets[j]);
		}
		// The stored-gold box sits above the picker at goldPanel's height, so goldPanel must
		// exist. numberLabels[1] shows bankGold followed by G.
		this.priceBox = createLabel(14, 0, 160.0f, 3.0f + -this.goldPanel.getSize().y, 160.0f, this.goldPanel.getSize().y, "", 0, false);
		this.numberLabels[0] = createLabel(1, 0, 10.0f, 8.0f, 0.0f, 0.0f, getLabelText(10), 0, false);
		this.numberLabels[1] = createLabel(1, 2, this.priceBox.getView().getSize().x - 10.0f, 8.0f, 0.0f, 0.0f, String.format("%dG", GameEngine.player().bankGold), 0, false);
		this.priceBox.add(this.numberLabels[0]);
		this.priceBox.add(this.numberLabels[1]);
		this.widgets[5].add(this.priceBox);
	}

	public void updateAmountSelect()
	{
		if (this.widgets[4].getView().isPressed() || this.widgets[3].getView().isPressed())
		{
			this.owner.sound.playSe(32, 5);
		}
		// Each dial wraps: stepping next past 9 gives 0, and previous below 0 gives 9. The sprite
		// then shows sheet cell (d % 5, d / 5), so digit 7 is column 2, row 1.
		if (this.widgets[0].getView().scrolledNext())
		{
			this.owner.sound.playSe(32, 5);
			this.amountDigits[0]++;
			if (this.amountDigits[0] == 10)
			{
				this.amountDigits[0] = 0;
			}
			this.iconCells[0].getSprite().setRegion(this.fontImage.getWidth() / 5 * (this.amountDigits[0] % 5), this.fontImage.getHeight() / 3 * (this.amountDigits[0] / 5), this.fontImage.getWidth() / 5, this.fontImage.getHeight() / 3);
		}
		if (this.widgets[1].getView().scrolledNext())
		{
			this.owner.sound.playSe(32, 5);
			this.amountDigits[1]++;
			if (this.amountDigits[1] == 10)
			{
				this.amountDigits[1] = 0;
			}
			this.iconCells[1].getSprite().setRegion(this.fontImage.getWidth() / 5 * (this.amountDigits[1] % 5), this.fontImage.getHeight() / 3 * (this.amountDigits[1] / 5), this.fontImage.getWidth() / 5, this.fontImage.getHeight() / 3);
		}
		if (this.widgets[0].getView().scrolledPrev())
		{
			this.owner.sound.playSe(32, 5);
			this.amountDigits[0]--;
			if (this.amountDigits[0] == -1)
			{
				this.amountDigits[0] = 9;
			}
			this.iconCells[0].getSprite().setRegion(this.fontImage.getWidth() / 5 * (this.amountDigits[0] % 5), this.fontImage.getHeight() / 3 * (this.amountDigits[0] / 5), this.fontImage.getWidth() / 5, this.fontImage.getHeight() / 3);
		}
		if (this.widgets[1].getView().scrolledPrev())
		{
			this.owner.sound.playSe(32, 5);
			this.amountDigits[1]--;
			if (this.amountDigits[1] == -1)
			{
				this.amountDigits[1] = 9;
			}
			this.iconCells[1].getSprite().setRegion(this.fontImage.getWidth() / 5 * (this.amountDigits[1] % 5), this.fontImage.getHeight() / 3 * (this.amountDigits[1] / 5), this.fontImage.getWidth() / 5, this.fontImage.getHeight() / 3);
		}
		// The max button fills the picker: when depositing, the smaller of purse gold and room
		// left below 99000, when withdrawing, the smaller of the stored gold and the room left
		// below the 99999 carried cap, in both cases cut to whole thousands.
		final int gold = GameEngine.player().gold;
		final int bankGold = GameEngine.player().bankGold;
		final int room = 99000 - bankGold;
		final int carryRoom = 99999 - GameEngine.player().gold;
		if (this.widgets[4].getView().isClicked())
		{
			// state[0] 300 is the storing picker; any other state is treated as the take-back
			// picker.
			if (this.state[0] == 300)
			{
				if (gold >= 1000)
				{
					// For example, 12345 carried with 90000 stored gives min(12345, 9000) / 1000 =
					// 9, so the digits become 0 and 9. With less than 1000 carried, both dials are
					// zeroed.
					final int thousands = MathUtil.minInt(gold, room) / 1000;
					this.amountDigits[0] = thousands / 10;
					this.amountDigits[1] = thousands % 10;
					this.iconCells[0].getSprite().setRegion(this.fontImage.getWidth() / 5 * (this.amountDigits[0] % 5), this.fontImage.getHeight() / 3 * (this.amountDigits[0] / 5), this.fontImage.getWidth() / 5, this.fontImage.getHeight() / 3);
					this.iconCells[1].getSprite().setRegion(this.fontImage.getWidth() / 5 * (this.amountDigits[1] % 5), this.fontImage.getHeight() / 3 * (this.amountDigits[1] / 5), this.fontImage.getWidth() / 5, this.fontImage.getHeight() / 3);
				}
				else
				{
					this.amountDigits[0] = 0;
					this.amountDigits[1] = 0;
				}
				this.iconCells[0].getSprite().setRegion(this.fontImage.getWidth() / 5 * (this.amountDigits[0] % 5), this.fontImage.getHeight() / 3 * (this.amountDigits[0] / 5), this.fontImage.getWidth() / 5, this.fontImage.getHeight() / 3);
				this.iconCells[1].getSprite().setRegion(this.fontImage.getWidth() / 5 * (this.amountDigits[1] % 5), this.fontImage.getHeight() / 3 * (this.amountDigits[1] / 5), this.fontImage.getWidth() / 5, this.fontImage.getHeight() / 3);
			}
			else
			{
				// For example, 95000 carried with 30000 stored gives min(4999, 30000) / 1000 = 4,
				// so 4000 is picked.
				final int thousands = MathUtil.minInt(carryRoom, bankGold) / 1000;
				this.amountDigits[0] = thousands / 10;
				this.amountDigits[1] = thousands % 10;
				this.iconCells[0].getSprite().setRegion(this.fontImage.getWidth() / 5 * (this.amountDigits[0] % 5), this.fontImage.getHeight() / 3 * (this.amountDigits[0] / 5), this.fontImage.getWidth() / 5, this.fontImage.getHeight() / 3);
				this.iconCells[1].getSprite().setRegion(this.fontImage.getWidth() / 5 * (this.amountDigits[1] % 5), this.fontImage.getHeight() / 3 * (this.amountDigits[1] / 5), this.fontImage.getWidth() / 5, this.fontImage.getHeight() / 3);
			}
		}
	}

	/**
	 * Only hides the message view. Flows call it after a prompt finishes and before polling a
	 * list.
	 */
	public void commitFrame()
	{
		this.owner.message.view.hide();
	}

	/**
	 * Dims or undims listPanel, every widget, descPanel and the popups together, and disables the
	 * pager while dimmed. The divider switches between two fixed colours.
	 */
	public void setListDimmed(boolean dimmed)
	{
		if (this.listPanel != null)
		{
			this.listPanel.setDimmed(dimmed);
			if (dimmed)
			{
				this.listPanel.setEnabled(false);
			}
			else
			{
				this.listPanel.setEnabled(true);
			}
		}
		for (int i = 0; i < WIDGET_INVENTORY_COUNT; ++i)
		{
			if (this.widgets[i] != null)
			{
				this.widgets[i].setDimmed(dimmed);
			}
		}
		if (this.descPanel != null)
		{
			this.descPanel.setDimmed(dimmed);
		}
		for (int j = 0; j < 3; ++j)
		{
			if (this.popupLabels[j] != null)
			{
				this.popupLabels[j].setDimmed(dimmed);
			}
		}
		if (this.highlights[0] != null)
		{
			if (dimmed)
			{
				this.highlights[0].setColor(-1734831873);
			}
			else
			{
				this.highlights[0].setColor(-252647169);
			}
		}
	}

	/**
	 * Applies the same touchable setting to every existing widget.
	 */
	public void setWidgetsTouchable(boolean touchable)
	{
		for (int i = 0; i < WIDGET_INVENTORY_COUNT; ++i)
		{
			if (this.widgets[i] != null)
			{
				this.widgets[i].setTouchable(touchable);
			}
		}
	}

	/**
	 * Moves listPanel one page per call on a prev or next scroll, with prev taking priority, then
	 * calls updatePage. Does nothing when there is no list panel.
	 */
	public void scrollList()
	{
		if (this.listPanel != null)
		{
			if (this.listPanel.scrolledPrev())
			{
				this.owner.sound.playSe(32, 5);
				this.listPanel.setPage(this.listPanel.getPage() - 1);
			}
			else if (this.listPanel.scrolledNext())
			{
				this.owner.sound.playSe(32, 5);
				this.listPanel.setPage(this.listPanel.getPage() + 1);
			}
			this.listPanel.updatePage();
		}
	}

	/**
	 * Clips descPanel, and the info box when present, to listPanel inside a begin/end update
	 * bracket. descPanel must be non-null.
	 */
	public void refreshPanels()
	{
		PagerView infoView = null;
		if (this.widgets[50] != null)
		{
			infoView = this.widgets[50].getView();
		}
		final PagerView[] views = { this.descPanel.getView(), this.listPanel, infoView };
		for (int i = 0; i < views.length; ++i)
		{
			if (views[i] != null)
			{
				views[i].beginUpdate();
			}
		}
		this.descPanel.getView().clipTo(true, this.listPanel);
		if (infoView != null)
		{
			infoView.clipTo(true, this.listPanel);
		}
		for (int j = 0; j < views.length; ++j)
		{
			if (views[j] != null)
			{
				views[j].endUpdate();
			}
		}
	}

	/**
	 * Places the scroll indicator. x starts at 48 plus indicatorHeight minus indicatorGap, then
	 * moves by size plus gap for each of page + 2 steps, so page 0 moves twice. The two flags tell
	 * whether page is 0 and whether it equals 1 when second is true, or 0 otherwise.
	 */
	public void updateListView(final boolean second, final int page)
	{
		final int current = second ? 1 : 0;
		final int size = (int) (GameEngine.metrics().infoHeight - 7.0f);
		float x = 48.0f + (GameEngine.metrics().indicatorHeight - GameEngine.metrics().indicatorGap);
		final float width = size;
		final float y = GameEngine.metrics().indicatorY - 6.0f;
		for (int i = 0; i < page + 2; ++i)
		{
			x += size + GameEngine.metrics().indicatorGap;
		}
		this.listPanel.setScrollIndicator(x, y, width, GameEngine.metrics().indicatorHeight + GameEngine.metrics().indicatorStep * 3.0f, page == 0, page == current);
	}

	/**
	 * Resets the pager's scroll position and its animator; layoutItemGrid calls it after
	 * rebuilding the grid.
	 */
	public void updateListView()
	{
		this.listPanel.resetScroll();
		this.listPanel.getAnimator().reset();
	}
}
