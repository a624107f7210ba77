/*
 * Interprets event scripts stored as nested short arrays. start picks a script and column and
 * marks it running. Each update call then reads codes through nextCode and dispatches commands
 * until one yields or the script ends. The cursor is code[col][pos], and it is shared by every
 * command: branches set col and reset pos to 0, and commands that wait step pos back so they run
 * again on the next update. Command 63 starts screen effects that drawActor plays frame by frame;
 * update stays blocked until drawActor clears their waiting flags.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.util.Log;

public class EventRunner extends Disposable {
	/**
	 * Set by start and cleared by command 32767; update returns at once while this is false.
	 */
	public boolean running;
	/**
	 * Scroller position saved by command 65 and restored by command 66, where a negative value
	 * means stop the scroller instead.
	 */
	public int savedLabel;
	/**
	 * Columns of the active script; nextCode reads code[col] at pos.
	 */
	public short[][] code;
	/**
	 * Source passed to the map-script start overload; group then selects the first index.
	 */
	public short[][][][] mapScripts;
	/**
	 * Source passed to the world-script start overload, which sets group to -1; jump commands test
	 * that -1 to choose jumpLabel over jumpMapLabel.
	 */
	public short[][][] worldScripts;
	public int group;
	public int row;
	public int col;
	/**
	 * Index of the next short in code[col].
	 */
	public int pos;
	public int labelId;
	/**
	 * Counts the updates that reach the command loop, masked to the range 0..65535.
	 */
	public int tick;
	/**
	 * Set by command 25. Each update subtracts 30 before any command runs, so 100 becomes 70, 40
	 * and 10, then the fourth update drops below zero, resets to 0 and resumes the commands.
	 */
	public int waitTimer;
	/**
	 * Set to 6 by commands 65 and 74 and lowered by one per update; command 75 waits while it is
	 * positive.
	 */
	public int cooldown;
	/**
	 * Per effect slot (three slots): the frame counter, the row into GameTables.effectFrames, and
	 * the unscaled screen position.
	 */
	public int[] actorFrame;
	public int[] actorAnim;
	public int[] actorX;
	public int[] actorY;
	/**
	 * Six effect textures, loaded from MapData.effectImages entries 65 to 70.
	 */
	public Texture[] frames;
	/**
	 * True while an effect slot is still playing; update returns early while any of the three is
	 * set.
	 */
	public boolean[] waiting;
	/**
	 * Must be set through setContext before commands 7, 29, 65-67, 74, 75 or 92 run, because those
	 * commands dereference it.
	 */
	public GameContext2 context;

	public void setContext(GameContext2 c) {
		this.context = c;
	}

	public EventRunner() {
		waiting = new boolean[3];
		actorFrame = new int[3];
		actorAnim = new int[3];
		actorX= new int[3];
		actorY = new int[3];
		frames = new Texture[6];
		running = false;
		waiting[0] = false;
		waiting[1] = false;
		waiting[2] = false;
		final int num = 6;
		for (int i = 0; i < num; ++i) {
			// Offset 65 maps slots 0..5 to effectImages entries 65..70.
			frames[i] = Texture.load(GameContext.getAssets().getPath(MapData.effectImages[i + 65]), 4);
		}
	}

	/**
	 * Hands each loaded effect texture to Engine.updateObject and nulls its slot, so calling this
	 * again skips the slots already handled.
	 */
	@Override
	public void release() {
		final int num = 6;
		for (int i = 0; i < num; ++i) {
			if (frames[i] != null) {
				Engine.updateObject(frames[i]);
				frames[i] = null;
			}
		}
	}

	/**
	 * Returns without touching any state if a level of the nesting is null, so a script that is
	 * already running keeps going. The null check reaches the column, but code keeps the row, and
	 * nextCode then picks the column by col.
	 */
	public void start(final short[][][][] array, final int group, final int row, final int col) {
		if (array == null) {
			return;
		}
		if (array[group] == null) {
			return;
		}
		if (array[group][row] == null) {
			return;
		}
		if (array[group][row][col] == null) {
			return;
		}
		mapScripts = array;
		this.group = group;
		this.row = row;
		this.col = col;
		pos = 0;
		code = mapScripts[this.group][this.row];
		waitTimer = 0;
		cooldown = 0;
		running = true;
	}

	/**
	 * Same as the map overload, but a group of -1 marks world-script mode for the jump commands.
	 */
	public void start(final short[][][] array, final int row, final int col) {
		if (array == null) {
			return;
		}
		if (array[row] == null) {
			return;
		}
		if (array[row][col] == null) {
			return;
		}
		worldScripts = array;
		group = (-1);
		this.row = row;
		this.col = col;
		pos = 0;
		code = worldScripts[this.row];
		waitTimer = 0;
		cooldown = 0;
		running = true;
	}

	/**
	 * Runs column 0 of row 0 in the world's script group for the current map index, doing nothing
	 * if either level is missing.
	 */
	public void startCurrentMap() {
		if (GameContext.getWorld().scripts[GameContext.getMap().mapIndex] == null) {
			return;
		}
		if (GameContext.getWorld().scripts[GameContext.getMap().mapIndex][0] == null) {
			return;
		}
		start(GameContext.getWorld().scripts, GameContext.getMap().mapIndex, 0, 0);
	}

	/**
	 * Returns the short at code[col][pos] and advances pos. It returns 32767, the end-of-script
	 * code, when there is no script or column. Reading past the end of a column throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int nextCode() {
		if (code != null) {
			if (code[col] != null) {
				final short[] array = code[col];
				final int n = pos;
				++pos;
				return array[n];
			}
		}
		return 32767;
	}

	/**
	 * Dialogs are updated even when the script is blocked. After that the script pauses for an
	 * open message box, a busy field, any playing effect or a pending waitTimer, and only then
	 * advances tick and cooldown and runs commands. args holds operands for the map-change and
	 * cell commands.
	 */
	public void update() {
		final int[] args = new int[4];
		if (!running) {
			return;
		}

		if (GameContext.getEventDialog() != null) {
			GameContext.getEventDialog().update();
		}
		if (GameContext.getMenuDialog() != null) {
			GameContext.getMenuDialog().update();
		}
		if (GameContext.getMessageDialog() != null) {
			GameContext.getMessageDialog().update();
		}

		if (GameContext.getMessageBox().isOpen || GameContext.getField().busy)
			return;
		if (waiting[0] || waiting[1] || waiting[2]) {
			return;
		}
		if (waitTimer > 0) {
			waitTimer -= 30;
			if (waitTimer > 0) {
				return;
			}
			waitTimer = 0;
		}

		tick = tick + 1 & 0xFFFF;
		if (cooldown > 0) {
			--cooldown;
		}

		// Commands run until one yields (0); 32767 ends the script.
		int cmdIndex = 1;
		while (cmdIndex != 0) {
			// A value of 1 lets the loop read the next command in the same update; a value of 0
			// ends this update.
			int anotherExit = cmdIndex;
			final int n = nextCode();
			switch (n) {
				case 0:
					anotherExit = 0;
					break;
				case 1:
					GameContext.getField().clearInput();
					GameContext.getField().resetInput();
					anotherExit = 1;
					break;
				case 2: {
					// The operand packs two numbers, label / 256 and label & 0xFF, so 0x0203 jumps
					// with 2 and 3.
					final int label = nextCode();
					if (group == -1) {
						GameContext.getField().jumpLabel(0, label / 256, label & 0xFF, true);
					} else {
						GameContext.getField().jumpMapLabel(group, label / 256, label & 0xFF, true);
					}
					anotherExit = 0;
					break;
				}
				case 3: {
					final int label = nextCode();
					if (group == -1) {
						// Same as command 2, but sets clearOnJump before the jump.
						GameContext.getField().clearOnJump = true;
						GameContext.getField().jumpLabel(0, label / 256, label & 0xFF, true);
					} else {
						GameContext.getField().clearOnJump = true;
						GameContext.getField().jumpMapLabel(group, label / 256, label & 0xFF, true);
					}
					anotherExit = 0;
					break;
				}
				case 4: {
					// Takes the map group as an operand, so it uses jumpMapLabel even in
					// world-script mode.
					final int mapGroup = nextCode();
					final int label = nextCode();
					GameContext.getField().clearOnJump = true;
					GameContext.getField().jumpMapLabel(mapGroup, label / 256, label & 0xFF, true);
					anotherExit = 0;
					break;
				}
				case 5:
					GameContext.getField().waitAll = true;
					anotherExit = 1;
					break;
				case 6:
					GameContext.setDarken(true);
					GameContext.setFading(true);
					anotherExit = 1;
					break;
				case 7:
					// wait while fading or while the panel is touched
					if (GameContext.isFading() || context.touchPanel.isTouched()) {
						// Stepping back over the code makes command 7 run again on the next
						// update.
						--pos;
					}
					anotherExit = 0;
					break;
				case 8: {
					// jump to one of three labels at random
					final int label = nextCode() + Engine.nextRandomBelow(3);
					if (group == -1) {
						GameContext.getField().clearOnJump = true;
						GameContext.getField().jumpLabel(0, label / 256, label & 0xFF, true);
					} else {
						GameContext.getField().clearOnJump = true;
						GameContext.getField().jumpMapLabel(group, label / 256, label & 0xFF, true);
					}
					anotherExit = 0;
					break;
				}
				case 10:
					// The flag index comes straight from the script, so an index out of range
					// throws.
					GameContext.getWorld().flags[nextCode()] = true;
					anotherExit = 1;
					break;
				case 11:
					GameContext.getWorld().flags[nextCode()] = false;
					anotherExit = 1;
					break;
				case 12:
					// The operands are a flag index and a target column. When the branch is taken,
					// col changes and pos restarts at 0. Otherwise ++pos skips the target operand
					// that was never read. Commands 13, 14, 45, 50, 60 and 61 use the same
					// pattern.
					if (GameContext.getWorld().flags[nextCode()]) {
						col = nextCode();
						pos = 0;
					} else {
						++pos;
					}
					anotherExit = 1;
					break;
				case 13:
					if (!GameContext.getWorld().flags[nextCode()]) {
						col = nextCode();
						pos = 0;
					} else {
						++pos;
					}
					anotherExit = 1;
					break;
				case 14:
					if (GameContext.getParty().eventFlag) {
						col = nextCode();
						pos = 0;
					} else {
						pos++;
					}
					anotherExit = 1;
					break;
				case 15:
					// Unconditional switch to the column given by the operand, starting from its
					// first code.
					col = nextCode();
					pos = 0;
					anotherExit = 1;
					break;
				case 20:
					// Starts the music given by the operand and yields for this update.
					GameContext.getMusic().play(nextCode());
					anotherExit = 0;
					break;
				case 21:
					// Repeats each update while GameContext reports busy.
					if (GameContext.isBusy()) {
						--pos;
					}
					anotherExit = 0;
					break;
				case 22:
					// Commands 22 and 23 start the fader with the operand and mode 0 or 1, then
					// yield.
					GameContext.getFader().start(nextCode(), 0, true);
					anotherExit = 0;
					break;
				case 23:
					GameContext.getFader().start(nextCode(), 1, true);
					anotherExit = 0;
					break;
				case 24: {
					// change map: map id, x, y, direction
					if (GameContext.isBusy()) {
						// Retries before reading any operands, so the four operands stay in place
						// for the next attempt.
						--pos;
						anotherExit = 0;
						break;
					}
					args[0] = nextCode();
					args[1] = nextCode();
					args[2] = nextCode();
					args[3] = nextCode();
					// The target index must be set before loadMap. Enemies and effects are reset
					// before the player is placed, then the camera is updated and the field is
					// flagged as reloaded.
					GameContext.getMap().nextMapIndex = args[0];
					GameContext.getMap().loadMap();
					GameContext.resetEnemies();
					GameContext.resetEffects();
					GameContext.getMap().setPlayerPosition((float) args[1], (float) args[2], args[3]);
					GameContext.getField().camera.update();
					GameContext.getField().reloaded = true;
					GameContext.getWorld().onMapChanged();
					anotherExit = 1;
					break;
				}
				case 25: {
					// Sets the delay in the units that update counts down by 30.
					waitTimer = nextCode();
					anotherExit = 0;
					break;
				}
				case 26: {
					// rewrite bytes 0 and 3 of a map cell
					args[0] = nextCode();
					args[1] = nextCode();
					// Cells take 4 bytes each, a row takes width*4 bytes, and the cells start at
					// byte 256. With width 20, x=3 and y=2, the index is 12+160+256=428.
					int cellIndex = args[0] * 4 + args[1] * (GameContext.getMap().width * 4) + 256;
					final int value = nextCode();
					int low = value & 0xFF;
					final byte[] cells = GameContext.getMap().cells;
					final int lowIndex = cellIndex + 0;
					// Maps 128..255 to -128..-1, the same bits a signed byte stores; 0x12C8 writes
					// -56 to byte 0 and 18 to byte 3.
					if (low >= 128) {
						low -= 256;
					}
					cells[lowIndex] = (byte) low;
					int high = value / 256;
					final byte[] highCells = GameContext.getMap().cells;
					cellIndex += 3;
					if (high >= 128) {
						high -= 256;
					}
					highCells[cellIndex] = (byte) high;
					anotherExit = 1;
					break;
				}
				case 27: {
					GameContext.getMap().resetCells();
					anotherExit = 1;
					break;
				}
				case 28: {
					// return the party to its home position with half the gold
					GameContext.getParty().x = GameContext.getParty().homeX;
					GameContext.getParty().y = GameContext.getParty().homeY;
					// Integer division rounds odd amounts down, so 101 gold becomes 50.
					GameContext.getParty().gold /= 2;
					GameContext.getHero().dirty = true;
					anotherExit = 1;
					break;
				}
				case 29: {
					// With phase 0 no operands are read and pos steps back, so the command runs
					// again on the next update.
					if (context.status.phase != 0) {
						// rewrite byte 1 of a map cell
						args[0] = nextCode();
						args[1] = nextCode();
						// Uses the same cell layout as command 26, but keeps only the upper byte
						// of the value and stores it in byte 1.
						final int cellIndex = args[0] * 4 + args[1] * (GameContext.getMap().width * 4) + 256;
						int high = nextCode() / 256;
						final byte[] cells = GameContext.getMap().cells;
						final int highIndex = cellIndex + 1;
						if (high >= 128) {
							high -= 256;
						}
						cells[highIndex] = (byte) high;
						anotherExit = 1;
						break;
					}
					--pos;
					anotherExit = 0;
					break;
				}
				case 30: {
					// wait until the hero and all actors have stopped moving
					int flags = 0;
					// The OR is zero only when every speed is zero; a negative speed also makes it
					// nonzero. It checks the hero and the first spriteCount actors of the current
					// map's layer.
					flags |= GameContext.getHero().moveX;
					flags |= GameContext.getHero().moveY;
					for (int i = 0; i < GameContext.getWorld().layers[GameContext.getMap().mapIndex].spriteCount; ++i) {
						flags |= GameContext.getActors()[i].speedX;
						flags |= GameContext.getActors()[i].speedY;
					}
					if (flags != 0) {
						--pos;
					}
					anotherExit = 0;
					break;
				}
				case 31: {
					GameContext.getHero().direction = nextCode();
					anotherExit = 1;
					break;
				}
				case 40: {
					args[0] = nextCode();
					args[1] = nextCode();
					GameContext.getActors()[args[0]].direction = args[1];
					anotherExit = 1;
					break;
				}
				case 41: {
					final int id = nextCode();
					GameContext.getActors()[id].moveTime = 500;
					// The operand is scaled by 1.25 and truncated, so 8 becomes 10 and 3 becomes
					// 3. Commands 41 and 42 always use a moveTime of 500.
					GameContext.getActors()[id].speedX = (int) (nextCode() * 1.25F);
					anotherExit = 1;
					break;
				}
				case 42: {
					final int id = nextCode();
					GameContext.getActors()[id].moveTime = 500;
					GameContext.getActors()[id].speedY = (int) (nextCode() * 1.25F);
					anotherExit = 1;
					break;
				}
				case 43: {
					args[0] = nextCode();
					args[1] = nextCode();
					GameContext.getActors()[args[0]].pattern = args[1];
					anotherExit = 1;
					break;
				}
				case 44: {
					// move the actor horizontally, away from the hero's side
					final int id = nextCode();
					int speed = nextCode();
					// The hero's x is scaled by 1.25 before the compare. When the hero is at or
					// left of the actor, the speed is negated.
					if (GameContext.getHero().x * 1.25F <= GameContext.getActors()[id].x) {
						speed = -speed;
					}
					GameContext.getActors()[id].moveTime = 500;
					GameContext.getActors()[id].speedX = (int) (speed * 1.25F);
					anotherExit = 1;
					break;
				}
				case 45: {
					final int id = nextCode();
					final int targetX = nextCode();
					final int targetY = nextCode();
					// The target is scaled by 1.25 and compared exactly, so the branch is taken
					// only when the actor stands on that point.
					if (GameContext.getActors()[id].x == targetX * 1.25F && GameContext.getActors()[id].y == targetY * 1.25F) {
						col = nextCode(); pos = 0;
					} else {
						pos++;
					}
					anotherExit = 1;
					break;
				}
				case 46: {
					args[0] = nextCode();
					args[1] = nextCode();
					// Adds the raw offset without the 1.25 scaling that command 48 applies.
					GameContext.getActors()[args[0]].x += args[1];
					anotherExit = 1;
					break;
				}
				case 47: {
					if (nextCode() == 0) {
						GameContext.setActorsActive(false);
					} else {
						GameContext.setActorsActive(true);
					}
					anotherExit = 1;
					break;
				}
				case 48: {
					final int id = nextCode();
					GameContext.getActors()[id].x = (int) (nextCode() * 1.25F);
					GameContext.getActors()[id].y = (int) (nextCode() * 1.25F);
					anotherExit = 1;
					break;
				}
				case 49: {
					final int id = nextCode();
					GameContext.getActors()[id].moveTime = 500;
					// speedX becomes the scaled target minus the current x. A target of 40 with
					// the actor at 30 gives 50 - 30 = 20.
					GameContext.getActors()[id].speedX = (int) (nextCode() * 1.25F - GameContext.getActors()[id].x);
					anotherExit = 1;
					break;
				}
				case 50: {
					final int targetX = nextCode();
					final int targetY = nextCode();
					// Unlike command 45, the hero's position is compared with the unscaled
					// operands.
					if (GameContext.getHero().x == targetX && GameContext.getHero().y == targetY) {
						col = nextCode(); pos = 0;
					} else {
						pos++;
					}
					anotherExit = 1;
					break;
				}
				case 51: {
					final int id = nextCode();
					if (nextCode() == 0) {
						GameContext.getActors()[id].visible = false;
					} else {
						GameContext.getActors()[id].visible = true;
					}
					anotherExit = 1;
					break;
				}
				case 52: {
					final int id = nextCode();
					// Commands 52 and 53 read moveTime from the script instead of using 500.
					GameContext.getActors()[id].speedX = (int) (nextCode() * 1.25F);
					GameContext.getActors()[id].moveTime = nextCode();
					anotherExit = 1;
					break;
				}
				case 53: {
					final int id = nextCode();
					GameContext.getActors()[id].speedY = (int) (nextCode() * 1.25F);
					GameContext.getActors()[id].moveTime = nextCode();
					anotherExit = 1;
					break;
				}
				case 54: {
					GameContext.getHero().moveX = nextCode();
					anotherExit = 1;
					break;
				}
				case 55: {
					GameContext.getHero().moveY = nextCode();
					anotherExit = 1;
					break;
				}
				case 56: {
					// Converts an absolute target tile into a movement relative to the hero's
					// tileY.
					GameContext.getHero().moveY = nextCode() - GameContext.getHero().tileY;
					anotherExit = 1;
					break;
				}
				case 60: {
					if (GameContext.getParty().hasItem(nextCode())) {
						col = nextCode(); pos = 0;
					} else {
						pos++;
					}
					anotherExit = 1;
					break;
				}
				case 61: {
					// Takes the branch when the party cannot carry the item.
					if (!GameContext.getParty().canCarry(nextCode())) {
						col = nextCode(); pos = 0;
					} else {
						pos++;
					}
					anotherExit = 1;
					break;
				}
				case 62: {
					GameContext.getParty().addItem(nextCode());
					anotherExit = 1;
					break;
				}
				case 63: {
					// start one or three screen effects
					final int type = nextCode();
					// Type 0 uses slot 0 only and type 1 uses all three slots. Any other type
					// reads its operand but starts nothing.
					if (type == 0) {
						waiting[0] = true;
						actorAnim[0] = 20;
						actorFrame[0] = 0;
						actorX[0] = 48;
						actorY[0] = -8;
					} else if (type == 1) {
						waiting[0] = true;
						actorAnim[0] = 16;
						actorFrame[0] = 0;
						actorX[0] = 48;
						actorY[0] = 0;
						waiting[1] = true;
						actorAnim[1] = 20;
						actorFrame[1] = 0;
						actorX[1] = 40;
						actorY[1] = 24;
						waiting[2] = true;
						actorAnim[2] = 16;
						actorFrame[2] = 0;
						actorX[2] = 40;
						actorY[2] = 56;
					}
					anotherExit = 1;
					break;
				}
				case 64: {
					GameContext.getMessageBox().open(nextCode());
					GameContext.getHero().walkCount = 0;
					anotherExit = 1;
					break;
				}
				case 65: {
					// labelId is kept for command 67, and the current scroller position is saved
					// for command 66 before the new one starts.
					labelId = nextCode();
					savedLabel = context.scroller.getCurrent();
					if (labelId >= 0) {
						context.scroller.start(labelId);
					} else {
						context.scroller.stop();
					}
					cooldown = 6;
					anotherExit = 1;
					break;
				}
				case 66: {
					if (savedLabel < 0) {
						context.scroller.stop();
					} else {
						context.scroller.restore(savedLabel, true, true);
					}
					anotherExit = 1;
					break;
				}
				case 67: {
					// Waits while a label was started and the scroller still reports progress of 0
					// or more for it.
					if (labelId >= 0 && context.scroller.getProgress(labelId) >= 0) {
						--pos;
					}
					anotherExit = 0;
					break;
				}
				case 68: {
					GameContext.getField().setTalkActor(GameContext.getParty().getMemberId(0));
					anotherExit = 1;
					break;
				}
				case 69: {
					// The operand is multiplied by 4, so 15 becomes 60 frames; command 70 waits
					// until they run out.
					GameContext.setWaitFrames(nextCode() * 4);
					anotherExit = 1;
					break;
				}
				case 70: {
					if (GameContext.getWaitFrames() > 0) {
						--pos;
					}
					anotherExit = 0;
					break;
				}
				case 71: {
					GameContext.setFading(false);
					GameContext.getFader().start(0, 0, true);
					anotherExit = 0;
					break;
				}
				case 72: {
					// Commands 72 and 73 set the map's eventWait and then wait until it is no
					// longer positive.
					GameContext.getMap().eventWait = nextCode();
					anotherExit = 1;
					break;
				}
				case 73: {
					if (GameContext.getMap().eventWait > 0) {
						--pos;
					}
					anotherExit = 0;
					break;
				}
				case 74: {
					final int id = nextCode();
					// Clears the scroller and, for an id of 0 or more, adds it with 2. The
					// cooldown lets command 75 wait at least six updates.
					context.scroller.clear();
					if (id >= 0) {
						context.scroller.add(id, 2);
					}
					cooldown = 6;
					anotherExit = 1;
					break;
				}
				case 75: {
					if (context.scroller.isScrolling() || cooldown > 0) {
						pos--;
					}
					anotherExit = 0;
					break;
				}
				case 76: {
					GameContext.getField().talkLabel = nextCode();
					anotherExit = 1;
					break;
				}
				case 77: {
					// wait until all screen effects are done
					if (waiting[0] || waiting[1] || waiting[2]) {
						--pos;
					}
					anotherExit = 0;
					break;
				}
				case 90: {
					// place the actor on the hero's tile and move it right
					final int id = nextCode();
					// Tile coordinates are multiplied by 20 to get actor coordinates.
					GameContext.getActors()[id].pattern = 0;
					GameContext.getActors()[id].x = GameContext.getHero().tileX * 20;
					GameContext.getActors()[id].y = GameContext.getHero().tileY * 20;
					GameContext.getActors()[id].moveTime = 500;
					GameContext.getActors()[id].speedX = 20;
					anotherExit = 0;
					break;
				}
				case 91: {
					// Actors 2 to 9 are made opaque and given the texture from actorImages[21],
					// with each old texture passed to Engine.updateObject first. After
					// reloadActors, any actor that is flagged but not loaded is set up, counting
					// against the loaded map's layer.
					GameContext.getActors()[2].alpha = 255;
					GameContext.getActors()[3].alpha = 255;
					GameContext.getActors()[4].alpha = 255;
					GameContext.getActors()[5].alpha = 255;
					GameContext.getActors()[6].alpha = 255;
					GameContext.getActors()[7].alpha = 255;
					GameContext.getActors()[8].alpha = 255;
					GameContext.getActors()[9].alpha = 255;
					for (int i = 2; i < 10; i++) {
						if (GameContext.getActors()[i].texture != null) {
							Engine.updateObject(GameContext.getActors()[i].texture);
						}
						GameContext.getActors()[i].texture = Texture.load(GameContext.getAssets().getPath(MapData.actorImages[21]), 4);
						GameContext.getActors()[i].texture.setEnabled(true);
					}
					GameContext.reloadActors();
					for (int i = 0; i < GameContext.getWorld().layers[GameContext.getMap().loadedMapIndex].spriteCount; i++) {
						if (!GameContext.getActors()[i].loaded && GameContext.getActorFlags()[i]) {
							GameContext.getActors()[i].setup();
						}
					}
					GameContext.getHero().rebuild();
					anotherExit = 1;
					break;
				}
				case 92: {
					// Sets mode 3 and updates the field scene's camera, then yields.
					context.mode = 3;
					context.fieldScene.camera.update();
					anotherExit = 0;
					break;
				}
				case 32767: {
					running = false;
					anotherExit = 0;
					break;
				}

				default: {
					// Logs the unknown code and yields; pos is already past it, so the next update
					// reads the short that follows.
					Log.e("Event", "Event コマンドが理解できません " + n);
					anotherExit = 0;
				}
			}
			cmdIndex = anotherExit;
		}
	}

	/**
	 * Each call advances the slot's counter by one and draws frame counter/2. With a 3-frame
	 * animation, calls 1 to 7 draw frames 0,1,1,2,2 and then nothing twice, and call 8 clears
	 * waiting. The UV scale and positions use 1.3333 while drawing, and the UV scale returns to 1
	 * afterwards.
	 */
	public void drawActor(final int index) {
		RenderHelper.setUvScale(1.3333f,1.3333f);
		if (actorFrame[index] < GameTables.effectFrames[actorAnim[index]][1] * 2 + 1) {
			actorFrame[index] += 1;
			int frame = actorFrame[index] / 2;
			if (frame < GameTables.effectFrames[actorAnim[index]][1]) {
				final int animFrame = GameTables.effectFrames[actorAnim[index]][0] + frame;
				RenderHelper.drawSpriteAt(frames[frame], actorX[index] * 1.3333f, actorY[index] * 1.3333f + GameContext.getDisplay().offsetY);
			}
		} else {
			waiting[index] = false;
		}
		RenderHelper.setUvScale(1,1);
	}
}
