/*
 * A character on the field map: load takes its sprite texture and spawn point from a SpriteSpec,
 * and init runs one movement tick, then calls clearText to decide whether and where to draw it
 * through the FieldView. Positions are pixels on a 20-pixel tile grid, and a move goes 5 pixels
 * per tick until the next tile boundary. While the FieldView's script is running, moves come from
 * the pushX and pushY distances; otherwise the low four bits of flags pick a patrol route or
 * random wandering around the spawn point. setFieldView and load must both come before init, which
 * reads fieldView and spec. Bit 0x10 of flags takes the character out of movement, drawing and hit
 * tests.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class FieldCharacter extends Disposable {
	public Texture texture = null;
	public SpriteSpec spec = null;
	
	public int kind;
	public int posX = 0;
	public int posY = 0;
	public int tileX = 0;
	public int tileY = 0;
	public int drawX;
	public int drawY;
	public int spriteX;
	public int spriteY;
	public int animTimer = 0;
	public int idleTimer = 0;
	public int facing = 0;
	public int prevX = 0;
	public int prevY = 0;
	/**
	 * True while a step between tiles is under way; init only picks a new move when this is false
	 * and waitTimer is 0.
	 */
	public boolean moving = false;
	public int spriteIndex;
	/**
	 * Pixel position of the tile being entered, or -1 when no step is under way; hitTest also
	 * accepts touches on this tile.
	 */
	public int targetX = -1;
	public int targetY = -1;
	public boolean ready;
	public int moveX;
	public int moveY;
	public boolean checkCollision;
	/**
	 * State index within a patrol route in init; an index past the route's last state resets to 0.
	 */
	public int step;
	public FieldView fieldView;
	public int frameCount;

	public int moveDelay;
	
	public boolean lockDirection;
	/**
	 * Signed pixels still to move under script control; init subtracts each 5-pixel step from it.
	 */
	public int pushX;
	public int pushY;
	/**
	 * Pause counter that init lowers by 20 per tick; a new move starts only when it is 0.
	 */
	public int waitTimer;
	/**
	 * The low four bits pick the movement pattern in init; bit 0x10 disables the character and bit
	 * 0x20 adds collision with other characters.
	 */
	public int flags;
	
	public void setFieldView(FieldView view) {
		this.fieldView = view;
	}

	@Override
	public void dispose() {
		if (texture != null) {
			Engine.release(texture);
			texture = null;
		}
	}

	public void load(int kind, SpriteSpec spec) {
		this.kind = kind;
		this.spec = spec;
		spriteIndex = spec.spriteId;
		// Ids above 22 fall back to 1, then ids above 16 and above 10 each drop by one, so 18
		// becomes 16, 12 becomes 11 and 9 stays 9.
		if (spriteIndex > 22) {
			spriteIndex = 1;
		}
		if (spriteIndex > 16){
			spriteIndex = spriteIndex - 1;
		}
		if (spriteIndex > 10){
			spriteIndex = spriteIndex - 1;
		}
		posX = (int)(spec.x * 1.25f); // spec coordinates are scaled by 1.25
		posY = (int)(spec.y * 1.25f);
		// Spec x 32 scales to posX 40, which is tileX 2.
		tileX = (int)(posX / 20.0f);
		tileY = (int)(posY / 20.0f); 
		facing = spec.direction;
		prevX = posX;
		prevY = posY;
		flags = spec.flags;
		step = 0;
		waitTimer = 0;
		moving = false;
		moveX = 0;
		moveY = 0;
		pushX = 0;
		pushY = 0;
		moveDelay = 500;
		// Releases the texture from any earlier load before a new one is read.
		if (texture != null) {
			Engine.release(texture);
			texture = null;
		}
		String path = MapData.spriteImages[spriteIndex];
		texture = Texture.load(GameContext.getAssets().read(path), 4);
		texture.setBlending(true);
		checkCollision = true;
		lockDirection = false;
		targetX = -1;
		targetY = -1;
		ready = false;
	}
	
	/**
	 * Tests a box of half-width 20 (30 when facing is 4) and half-height 20, bounds excluded: posX
	 * 100 hits x 119 but not x 120. If that misses while a step is under way, the same box around
	 * the target tile is tried, so a moving character is hit on both tiles.
	 */
	public boolean hitTest(int x, int y) {
		if ((this.flags & 0x10) != 0) {
			return false;
		}
		
		int width = 20;
		if (this.facing == 4) {
			width = 30;
		}
		int xDiff = x - this.posX;
		int yDiff = y - this.posY;
		if ((xDiff <= -width) || (xDiff >= width) || (yDiff <= -20.0f) || (yDiff >= 20.0f)) {
			if (this.targetX == -1 || this.targetY == -1) {
				return false;
			}

			xDiff = x - this.targetX;
			yDiff = y - this.targetY;
			return (xDiff > -width) && (xDiff < width) && (yDiff > -20.0f) && (yDiff < 20.0f);
		}
		return true;
	}
	
	public boolean isOutside(int x, int y) {
		if ((this.flags & 0x10) != 0) {
			return true;
		}
		
		int width = 20;
		if (this.facing == 4) {
			width = 30;
		}
		int xDiff = x - this.posX;
		int yDiff = y - this.posY;
		// A point counts as outside when it lies beyond the box on at least one axis.
		return (xDiff <= -width) || (xDiff >= width) || (yDiff <= -20.0f) || (yDiff >= 20.0f);
	}

	/**
	 * Probes entries 1 to 8 of MapData.cellOrder for direction, each an offset from (x, y) taken
	 * from MapData.cellOffsets, and returns the first entry whose point lands in the box, or -1.
	 * When facing is not 4 the box is 0..10 on both axes; when facing is 4 it runs from -10 to 20
	 * horizontally, or to 30 for kind 7 on map 1 and kind 13 on map 34.
	 */
	public int findTouchSlot(int x, int y, int direction) {
		int width = 0;
		
		if ((this.flags & 0x10) != 0) {
			return -1;
		}
		
		for (int i = 1; i < 9; i += 1) {
			int height;
			if (this.facing == 4) {
				if (GameContext.getMap().mapId == 1 && this.kind == 7 || GameContext.getMap().mapId == 34 && this.kind == 13) {
					width = 20;
					height = 10;
				} else {
					width = 10;
					height = 10;
				}
			} else {
				height = 0;
			}
			int xDiff = (MapData.cellOffsets[MapData.cellOrder[direction][i]][0] + x) - this.posX;
			int yDiff = (MapData.cellOffsets[MapData.cellOrder[direction][i]][1] + y) - this.posY;
			boolean flag = xDiff >= -height && xDiff <= width + 10 && yDiff >= 0 && yDiff <= 10;
			
			if (flag) {
				return i;
			}
		}
		return -1;
	}

	public void init() {		
		// A blocked step returns the character to this position from before the tick.
		this.prevX = this.posX;
		this.prevY = this.posY;
		if ((this.flags & 0x10) != 0) {
			this.moving = false;
		} else {
			if (this.fieldView.script.running) {
				if (this.pushX == 0) {
					this.moveX = 0;
				}
				if (this.pushY == 0) {
					this.moveY = 0;
				}
				// Script moves start only between steps and after any pause, and pushes skip the
				// collision checks.
				if (!this.moving && this.waitTimer == 0) {
					if (this.pushX > 0) {
						this.moveX = 5;
						this.checkCollision = false;
					} else if (this.pushX < 0) {
						this.moveX = -5;
						this.checkCollision = false;
					}
					if (this.pushY > 0) {
						this.moveY = 5;
						this.checkCollision = false;
					} else if (this.pushY < 0) {
						this.moveY = -5;
						this.checkCollision = false;
					}
				}
			} else if (!this.moving && this.waitTimer == 0) {
				this.checkCollision = true;
				
				int leftLimit = -40;
				// Patterns 2 to 8 walk fixed routes measured from the spawn point: each state sets
				// a 5-pixel move until its offset limit is reached, then advances; some states
				// only turn and pause for 2000. Values 0 and 10 to 15 leave the character
				// standing.
				int flagNybble = this.flags & 0x0F;
				// patterns 1 and 9 continue to the random wandering below
				pattern: {
					switch (flagNybble) {
						case 1:
							break;
						case 2:
							float spriteXPos = this.posX - (this.spec.x * 1.25f);
							float spriteYPos = this.posY - (this.spec.y * 1.25f);
						
							switch (this.step)
							{
							// Pattern 2 traces a 40-pixel square: right, down, left, up; step 4
							// falls to default, which restarts the route.
							case 0:
								if (spriteXPos < 40) moveX =  5;
								else ++step;
								break;
							case 1:
								if (spriteYPos < 40) moveY =  5;
								else ++step;
								break;
							case 2:
								if (spriteXPos > 0) moveX = -5;
								else ++step;
								break;
							case 3:
								if (spriteYPos > 0) moveY = -5;
								else ++step;
								break;
			
							default:
								step = 0;
							}
							break pattern;
						// Pattern 3 walks 80 pixels right and back, facing 0 and pausing at each
						// end.
						case 3:
							spriteXPos = this.posX - (this.spec.x * 1.25f);
							
							switch (this.step)
							{
							case 0:
								if (spriteXPos < 80) moveX = 5;
								else ++step;
								break;
							case 1:
								facing = 0;
								waitTimer = 2000;
								++step;
								break;
							case 2:
								if (spriteXPos > 0) moveX = -5;
								else ++step;
								break;
							case 3:
								facing = 0;
								waitTimer = 2000;
								step = 0;
								break;
			
							default:
								step = 0;
							}
							break pattern;
						case 4:
							spriteXPos = this.posX - (this.spec.x * 1.25f);
							
							switch (this.step)
							{
							case 0:
								if (spriteXPos > -20) moveX = -5;
								else ++step;
								break;
							case 1:
								if (spriteXPos < 0) moveX =  5;
								else ++step;
								break;
			
							default:
								step = 0;
							}
							break pattern; 
						case 5:
							spriteXPos = this.posX - (this.spec.x * 1.25f);
							spriteYPos = this.posY - (this.spec.y * 1.25f);
						
							switch (this.step)
							{
							case 0:
								if (spriteXPos < 20) moveX =  5;
								else ++step;
								break;
							case 1:
								if (spriteYPos > -20) moveY = -5;
								else ++step;
								break;
							case 2:
								if (spriteXPos > 0) moveX = -5;
								else ++step;
								break;
							case 3:
								if (spriteYPos < 0) moveY =  5;
								else ++step;
								break;
			
							default:
								step = 0;
							}
							break pattern;
						case 6:
							spriteXPos = this.posX - (this.spec.x * 1.25f);
							
							switch (this.step)
							{
							case 0:
								if (spriteXPos < 20) moveX =  5;
								else ++step;
								break;
							case 1:
								if (spriteXPos > 0) moveX = -5;
								else ++step;
								break;
			
							default:
								step = 0;
							}
							break pattern;
						case 7:
							// Pattern 7 goes 20 right and 100 up, pauses facing 2, returns down
							// and left, then pauses facing 3.
							float floatX = this.posX - (this.spec.x * 1.25f);
							float floatY = this.posY - (this.spec.y * 1.25f);
						
							switch (this.step)
							{
							case 0:
								if (floatX < 20) moveX =  5;
								else ++step;
								break;
							case 1:
								if (floatY > -100) moveY = -5;
								else ++step;
								break;
							case 2:
								facing = 2;
								waitTimer = 2000;
								++step;
								break;
							case 3:
								if (floatY < 0) moveY =  5;
								else ++step;
								break;
							case 4:
								if (floatX > 0) moveX = -5;
								else ++step;
								break;
							case 5:
								facing = 3;
								waitTimer = 2000;
								step = 0;
								break;
			
							default:
								step = 0;
							}
							break pattern;
						case 8:
							spriteYPos = this.posY - (this.spec.y * 1.25f);
							
							switch (this.step)
							{
							case 0:
								if (spriteYPos > -20) moveY = -5;
								else ++step;
								break;
							case 1:
								if (spriteYPos < 20) moveY =  5;
								else ++step;
								break;
			
							default:
								step = 0;
							}
							break pattern;
						case 9:
							// Random wandering with the left limit widened from 40 to 80 pixels.
							leftLimit = -80;
							break;
						default:
							break pattern;
					}
					
					float offsetX = this.posX - (this.spec.x * 1.25f);
					float offsetY = this.posY - (this.spec.y * 1.25f);
					
					// Results 1 to 8 step in one of four directions while still within 40 pixels
					// of the spawn point (leftLimit on the left), 9 to 11 only turn and pause for
					// 1000, and a result matching no case leaves the character standing this tick.
					switch (Camera.nextRandom(this.fieldView) % 12)
					{
					case 1:
					case 2:
						if (offsetX > leftLimit) moveX = -5;
						break;
					case 3:
					case 4:
						if (offsetX < 40) moveX =  5;
						break;
					case 5:
					case 6:
						if (offsetY > -40) moveY = -5;
						break;
					case 7:
					case 8:
						if (offsetY < 40) moveY =  5;
						break;
					case 9:
						facing = 3;
						waitTimer = 1000;
						break;
					case 10:
						facing = 0;
						waitTimer = 1000;
						break;
					case 11:
						facing = 2;
						waitTimer = 1000;
						break;
					case 12:
						facing = 1;
						waitTimer = 1000;
						break;
					}
				}
			}
			
			if (this.moveX == 0 && this.moveY == 0 && !this.moving) {
				this.checkCollision = true;
			} else {
				// The Y checks come last, so a diagonal move faces along Y.
				if (!this.lockDirection) {
					if (this.moveX < 0) {
						this.facing = 2;
					}
					if (this.moveX > 0) {
						this.facing = 1;
					}
					if (this.moveY < 0) {
						this.facing = 3;
					}
					if (this.moveY > 0) {
						this.facing = 0;
					}
				}
				this.posX += this.moveX;
				this.posY += this.moveY;
				if (this.moveX < 0) {
					// The target is the neighbouring tile in pixels; moving left from tileX 3
					// gives targetX 40.
					this.targetX = (int)((this.tileX - 1) * 20.0f);
					this.targetY = (int)(this.tileY * 20.0f);
				}
				if (this.moveX > 0) {
					this.targetX = (int)((this.tileX + 1) * 20.0f);
					this.targetY = (int)(this.tileY * 20.0f);
				}
				if (this.moveY < 0) {
					this.targetX = (int)(this.tileX * 20.0f);
					this.targetY = (int)((this.tileY - 1) * 20.0f);
				}
				if (this.moveY > 0) {
					this.targetX = (int)(this.tileX * 20.0f);
					this.targetY = (int)((this.tileY + 1) * 20.0f);
				}
				// The step is undone when the hero occupies the new position or the map refuses
				// movement from the current tile in this facing. With bit 0x20 set, it is also
				// undone when the position lies inside the box of an active character of another
				// kind.
				if (this.checkCollision) {
					if (!this.fieldView.hero.occupies(this.posX, this.posY) && this.fieldView.map.canMove(this.tileX, this.tileY, this.facing, this.kind,
						false)) {
						if ((this.flags & 0x20) != 0) {
							for (int i = 0; i < this.fieldView.mapData.maps[this.fieldView.map.mapId].npcCount; i += 1) {
								if (this.fieldView.npcActive[i]) {
									if (this.kind != this.fieldView.npcs[i].kind && !this.fieldView.npcs[i].isOutside(this.posX, this.posY)) {
										this.posX = this.prevX;
										this.posY = this.prevY;
										this.targetX = -1;
										this.targetY = -1;
										break;
									}
								}
							}
						}
					} else {
						this.posX = this.prevX;
						this.posY = this.prevY;
						this.targetX = -1;
						this.targetY = -1;
					}
				}
				// With pushX 20, four steps of 5 bring it to 0 and stop the scripted move.
				if (this.fieldView.script.running) {
					this.pushX -= this.moveX;
					this.pushY -= this.moveY;
					if (this.pushX == 0) {
						this.moveX = 0;
					}
					if (this.pushY == 0) {
						this.moveY = 0;
					}
				}
				// A multiple of 20 is a tile boundary, so the tile index updates and that axis
				// stops; a step from 40 passes 45, 50 and 55 and ends at 60 on the fourth tick.
				if (this.posX % 20 == 0) {
					this.tileX = (int)(this.posX / 20.0f);
					this.moveX = 0;
				}
				if (this.posY % 20 == 0) {
					this.tileY = (int)(this.posY / 20.0f);
					this.moveY = 0;
				}
				// The step is over, and a pause follows: moveDelay under a script (500 from load,
				// 25 ticks) or 1000 otherwise (50 ticks).
				if (this.moveX == 0 && this.moveY == 0) {
					this.moving = false;
					this.targetX = -1;
					this.targetY = -1;
					if (this.fieldView.script.running) {
						this.waitTimer = this.moveDelay;
					} else {
						this.waitTimer = 1000;
					}
				} else {
					this.moving = true;
				}
			}
			if (this.waitTimer > 0) {
				this.waitTimer -= 20;
			} else {
				this.waitTimer = 0;
			}
			// Wraps at 16 bits; clearText switches the animation frame every 10 ticks of this
			// count.
			this.frameCount = this.frameCount + 1 & 0xffff;
			
			this.clearText();
		}
	}
	
	/**
	 * Works out the screen position, returns early when the character is off screen or hidden by
	 * the cover test, and otherwise draws the current frame; drawX and drawY update even when
	 * nothing is drawn.
	 */
	public void clearText() {
		if ((this.flags & 0x10) != 0) {
			this.moving = false;
		} else {
			// The cover test and the probe tile use the spawn coordinates from spec rather than
			// the current position.
			boolean covered = this.fieldView.map.isCovered(this.spec.x, this.spec.y, this.facing, false);
			int screenX = (int)(this.fieldView.map.scrollX + this.posX);
			int screenY = (int)(this.fieldView.map.scrollY + this.posY);
			
			int yOffset;
			if (GameContext.getMap().mapId == 9) {
				yOffset = GameContext.getScreen().offsetY != 0.0f ? -10 : -17;
			} else if (GameContext.getMap().mapId == 5 && this.facing == 4) {
				yOffset = GameContext.getScreen().offsetY != 0.0f ? -10 : -17;
			} else {
				yOffset = 12;
			}
			
			this.drawX = screenX;
			this.drawY = screenY;
			int probeX = (int)(this.fieldView.map.scrollX - 5.0f + this.spec.x * 1.25f);
			int probeY = (int)(yOffset + this.fieldView.map.scrollY + this.spec.y * 1.25f);
			// The probe tile is clamped to column 15 and to the last row that fits the screen
			// height.
			int tileCol = probeX / 20;
			int tileRow = probeY / 20;
			
			if (tileCol >= 16)
				tileCol = 15;
			if (tileRow >= GameContext.getScreen().height / 20.0f)
				tileRow = (int)(GameContext.getScreen().height / 20.0f) - 1;
			// Returns without drawing when the character lies outside -19..339 horizontally or
			// more than 29 pixels beyond the screen vertically.
			if (screenX < -19 || screenX > 339 || screenY < -29 || screenY > GameContext.getScreen().height + 29.0f)
				return;

			// skip drawing when the character and the tile in front differ in cover
			if (covered) {
				// The ! applies to the isCoveredAt result, so a covered character returns here
				// when the probe tile is not covered and the overlay is visible or disabled.
				if (!GameContext.getMap().isCoveredAt(tileCol, tileRow + 0, true) == covered && (GameContext.getMap().overlayVisible || !GameContext.getMap().overlayEnabled)) {
					return;
				}
			} else {
				// An uncovered character is hidden when the probe tile is uncovered as well, or
				// when the overlay is enabled but not shown.
				if (GameContext.getMap().isCoveredAt(tileCol, tileRow + 0, true) == covered) {
					return;
				}
				if (GameContext.getMap().overlayEnabled && !GameContext.getMap().overlayVisible && !covered) {
					return;
				}
			}
			
			if (this.spriteIndex != 20 && this.spriteIndex != 18)
			{
				// Frames are 20 pixels wide, two per facing; facing 1 at frameCount 13 picks
				// column 3, so u is 60.
				int spriteColumn = this.facing * 2;
				float u;
				int extraWidth;
				if (this.facing != 4)
				{
					if (this.spriteIndex != 255)
					{
						if (this.frameCount % 20 >= 10)
							spriteColumn++;
						u = spriteColumn * 20;
						extraWidth = 0;
					}
					else
					{
						// Index 255 uses 24-pixel frames: 0 and 1 for facing 1, and 2 and 3
						// otherwise, which are drawn 4 pixels further left.
						int frame;
						if (this.facing == 1) {
							frame = 0;
						} else {
							frame = 2;
							screenX -= 4;
						}
						if (this.frameCount % 20 >= 10)
							frame++;
						u = frame * 24;
						extraWidth = 4;
					}
				}
				else
				{
					// Facing 4 uses one unanimated 25-pixel frame, drawn 15 pixels lower.
					u = spriteColumn * 20;
					screenY += 15;
					extraWidth = 5;
				}

				this.spriteX = screenX;
				this.spriteY = screenY;
				this.fieldView.drawSprite(this.texture, this.spriteX - 3, this.spriteY - 18.0f, u, 0.0f, extraWidth + 20.0f, 30.0f, 3);
			} else if (this.spriteIndex == 20) {
				// Index 20 alternates two 30-pixel frames every 10 ticks, while index 18 draws a
				// single 40 by 40 frame.
				float adjustVal = this.frameCount % 20 < 10 ? 0 : 30;
				this.fieldView.drawSprite(this.texture, screenX - 9, screenY - 13 - 5.0f, adjustVal, 0.0f, 30.0f, 30.0f, 3);
				RenderHelper.setUvScale(1.0f, 1.0f);
			} else if (this.spriteIndex == 18) {
				screenX -= 18;
				this.fieldView.drawSprite(this.texture, screenX, screenY - 26 - 5.0f, 0.0f, 0.0f, 40.0f, 40.0f, 3);
				RenderHelper.setUvScale(1.0f, 1.0f);
			}
		}
	}
}
