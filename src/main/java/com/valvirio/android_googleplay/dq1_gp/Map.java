/*
 * Holds one map's cells as a byte array read from the game's resource archive, and each frame
 * turns them into tile draw lists, a screen-sized collision grid and answers about whether a cell
 * can be walked on. A change of map goes through ChangeMap: it resets tileRemap through
 * applyTileRemap, then loadMap and readCells read the cell file (4 bytes per cell after a 256-byte
 * header: tile, variant, attribute, walk), and finally the tileIds caches are filled. Each frame,
 * Control runs the three-phase fade for a pending change, places the hero when mbSetPos is clear
 * and advances scrolling through stepMove; DrawMap then rebuilds mStack, mShareStack, mRoofStack,
 * mMaskStack and collision from miMapPosX/Y. MapHit, checkCollision and checkEventAt decide
 * whether a step is allowed or starts a map change through mbChanging, and CheckRoof with
 * resolveCell runs the 24-frame roof animation. SetChara, SetMask and SetGame must be called
 * before Control, which dereferences player, input and game.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.util.Log;

public class Map extends SLObject {

	/**
	 * Shake pattern for scrollCamera, indexed by a falling counter & 3. A counter of 4 gives
	 * indexes 3, 2, 1, 0, so offsets +4, -4, +4, -4. After the 1.25 scale these move the map +5,
	 * -5, +5, -5 pixels, which leaves it where it started.
	 */
	private static final int[] shakeOffsets = new int[] { -4, 4, -4, 4 };
	/**
	 * tileId compares entry animTick % 9 with a cell's phase class (row % 3) * 3 + col % 3. On
	 * each animation tick, only the cells of one of the nine classes fetch a new water frame, so
	 * neighbouring cells change on different ticks.
	 */
	private static final int[] frameSequence = new int[] { 0, 7, 5, 3, 1, 8, 6,
			4, 2, 0, 7, 5, 3, 1, 8, 6, 4, 2 };
	/**
	 * Offsets added to a water tile's base id for animation phases 0 to 3 in tileId; base 220 at
	 * phase 2 gives 316.
	 */
	private static final int[] cycleOffsets = new int[] { 0, 48, 96, 48 };
	private static final int[][] tileTable = new int[][] {
			new int[] { 0, 48, 64, 208, 217 },
			new int[] { 0, 48, 64, 208, 215 }, new int[] { 0, 64, 80, 192, 203 },
			new int[] { 0, 16, 32, 240, 251 }, new int[] { 0, 32, 48, 224, 227 } };
	private static final SpriteFrame[] spritesA = new SpriteFrame[] {
			new SpriteFrame(192, 400, 16, 16, 4, 4, 160, 256, 0, 16),
			new SpriteFrame(-1) };
	private static final SpriteFrame[] spritesB = new SpriteFrame[] {
			new SpriteFrame(320, 256, 32, 16, 4, 3, 224, 0, 0, 16),
			new SpriteFrame(-1) };
	private static final SpriteFrame[] spritesC = new SpriteFrame[] {
			new SpriteFrame(560, 304, 16, 24, 4, 3, 144, 32, 16, 0),
			new SpriteFrame(608, 304, 16, 24, 4, 3, 144, 32, 16, 0),
			new SpriteFrame(560, 368, 16, 24, 4, 3, 144, 32, 16, 0),
			new SpriteFrame(608, 368, 16, 24, 4, 3, 144, 32, 16, 0),
			new SpriteFrame(304, 544, 16, 24, 4, 3, 144, 32, 16, 0),
			new SpriteFrame(384, 544, 16, 24, 4, 3, 144, 32, 16, 0),
			new SpriteFrame(304, 608, 16, 24, 4, 3, 144, 32, 16, 0),
			new SpriteFrame(384, 608, 16, 24, 4, 3, 144, 32, 16, 0),
			new SpriteFrame(-1) };
	private static final SpriteFrame[] spritesD = new SpriteFrame[] {
			new SpriteFrame(224, 656, 16, 16, 6, 3, 32, 144, 32, 0),
			new SpriteFrame(304, 656, 16, 16, 6, 3, 48, 144, 32, 0),
			new SpriteFrame(480, 624, 32, 16, 6, 3, 32, 144, 32, 0),
			new SpriteFrame(-1) };
	private static final SpriteFrame[] spritesE = new SpriteFrame[] {
			new SpriteFrame(272, 16, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(304, 16, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(336, 16, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(368, 16, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(400, 16, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(416, 160, 16, 16, 5, 3, 224, 32, 16, 0),
			new SpriteFrame(-1) };
	private static final SpriteFrame[] spritesF = new SpriteFrame[] {
			new SpriteFrame(288, 272, 16, 24, 4, 3, 144, 32, 16, 0),
			new SpriteFrame(336, 272, 16, 24, 4, 3, 144, 32, 16, 0),
			new SpriteFrame(288, 320, 16, 24, 4, 3, 144, 32, 16, 0),
			new SpriteFrame(336, 320, 16, 24, 4, 3, 144, 32, 16, 0),
			new SpriteFrame(-1) };
	private static final SpriteFrame[] spritesG = new SpriteFrame[] {
			new SpriteFrame(144, 272, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(176, 304, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(208, 336, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(240, 368, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(272, 368, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(-1) };
	private static final SpriteFrame[] spritesH = new SpriteFrame[] {
			new SpriteFrame(80, 144, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(112, 144, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(144, 144, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(432, 272, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(464, 272, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(496, 272, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(528, 272, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(560, 272, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(592, 272, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(624, 272, 16, 16, 6, 3, 224, 48, 16, 0),
			new SpriteFrame(-1) };
	private static final SpriteFrame[] spritesI = new SpriteFrame[] {
			new SpriteFrame(160, 96, 16, 24, 4, 3, 144, 32, 16, 0),
			new SpriteFrame(304, 96, 16, 24, 4, 3, 144, 32, 16, 0),
			new SpriteFrame(160, 272, 16, 24, 4, 3, 144, 32, 16, 0),
			new SpriteFrame(304, 272, 16, 24, 4, 3, 144, 32, 16, 0),
			new SpriteFrame(-1) };
	/**
	 * Fixed overworld cell. While hasStairs is set, DrawMap draws tile 56 at column 68, row 53,
	 * and checkCollision uses walk value 0 in place of the walk byte when x - 1 equals 68 and y
	 * equals 53.
	 */
	private static final Hotspot stairsSpot = new Hotspot(68, 53, 56, 0);
	private static final Hotspot exitSpot = new Hotspot(15, 4, 63, 0);
	/**
	 * One entry per map id, 0 to 34. A non-zero entry makes DrawMap fill screen cells outside the
	 * map with a border tile; map 7 is the only id with 0.
	 */
	static final int[] mapFlags = { 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	/**
	 * Tile ids that applyTileRemap redirects on maps 8 and 12 once eventflg[1] is set.
	 */
	static final int[] specialTiles = { 32, 33, 152, 153, 154, 155, 156, 170,
			171, 172, 185, 186, 187, 188, 205, 206, 207, 223, 236, 237, 239,
			246, -1 };
	public int miMoveDir;
	public boolean mbChange;
	public boolean blocked;
	public float mMoveSpeed;
	public SLImage mpImage;
	public SLImage mpStar;
	public SLImage mpShareImage;
	public SLImage mpRoof;
	public int miSkipNum;
	private int tileCountX;
	private int tileCountY;
	/**
	 * Selects the animated tile range in tileId. ChangeMap sets it to 0 to 4 from the texture
	 * name, and to -1 on the overworld.
	 */
	private int tileSet;
	/**
	 * Direction of the roof animation. With 0, DrawMap counts animLimit up from 0 once per frame;
	 * with 1, it counts down from 24. resolveCell ends the animation when the count reaches 24 or
	 * 0.
	 */
	private int animDir;
	private int animLimit;
	private int animMode;
	/**
	 * Distance covered in the current step. stepMove adds 2 per call and ends the step at 8, or at
	 * 16 under MOVE_TYPE.
	 */
	private float stepAccum;
	/**
	 * Set by resolveTurn when only one of two straddled cells is open. CheckMove then moves along
	 * pendingDir in place of the requested direction and clears the flag.
	 */
	private boolean hasPendingDir;
	private int pendingDir;
	private int eventId;
	private int eventStep;
	/**
	 * Per-frame vertical speed of the hero sprite during the changeDemo rise and fall sequences.
	 */
	private int slideSpeed;
	private int offsetX;
	private int offsetY;
	private int encountersEnabled;
	private int padState;
	private Mask input;
	/**
	 * Shake counters read by scrollCamera. pendingDx shakes horizontally and takes precedence over
	 * yurecnty, which shakes vertically; each is lowered by one per frame while it runs.
	 */
	public int yurecnty;
	public int pendingDx;
	/**
	 * Entry point on the next map in 16-pixel map units, copied from a link's nextx and nexty.
	 * resetPlayer centres the view on it.
	 */
	public float miNextPosX2;
	public float miNextPosY2;
	public int miDrawCount;
	public int miShareCount;
	public int miRoofStackCount;
	public int miMaskCount;
	/**
	 * Screen grid of 20-pixel cells, 18 columns by 30 rows, indexed [x][y]. DrawMap sets or clears
	 * each visible cell and checkMask reads it; checkMask treats any point outside the grid as
	 * true.
	 */
	public boolean[][] collision;
	private int[][] tileStates;
	/**
	 * Maps each raw tile byte 0 to 255 to the byte stored in miMapData. applyTileRemap fills it
	 * and readCells reads it.
	 */
	private int[] tileRemap;
	/**
	 * Four draw lists of 560 slots, allocated once and refilled from slot 0 by every DrawMap.
	 * mStack takes ordinary tiles, mShareStack and mMaskStack take the roof routing in DrawMap,
	 * and mRoofStack takes roof overlays.
	 */
	public SLStackData[] mStack;
	public SLStackData[] mShareStack;
	public SLStackData[] mRoofStack;
	public SLStackData[] mMaskStack;
	/**
	 * Indexed by the screen cell (cellX, cellY) that DrawMap computes, not by map cell. True marks
	 * a roof cell whose overlay DrawMap adds to mRoofStack.
	 */
	private boolean[][] visitedFlags;
	/**
	 * Per-cell caches of the tile byte, indexed [column][row] and filled in ChangeMap. For cells
	 * outside the current animation phase, tileId reads the cached frame; for cells in the phase,
	 * it stores the new frame. tileIdsAlt serves the border path (b true) and starts at 240 on the
	 * overworld and 224 on map 33.
	 */
	private int[][] tileIds;
	private int[][] tileIdsAlt;
	private int[][] eventTable;
	public int miNextMap;
	private int selectedIndex;
	public int miCurrentMap;
	private int previousMapId;
	/**
	 * Cell file after remapping: width at byte 0, height at byte 4, then 4-byte cell records from
	 * miSkipNum on. Bytes are signed, so every read adds 256 to negative values.
	 */
	public byte[] miMapData;
	public int miMapSize;
	public int miMapSizeX;
	public int miMapSizeY;
	/**
	 * Scroll of the map in screen pixels; map cell (col, row) is drawn at miMapPosX + col * 20,
	 * miMapPosY + row * 20.
	 */
	public float miMapPosX;
	public float miMapPosY;
	private float prevScrollX;
	private float prevScrollY;
	public int miAnimNum;
	public int miAnimNum2;
	private int markerType;
	private int frameTick;
	private int animTick;
	private int animStep;
	private int animPhase;
	public float moveAccum;
	private int counterA;
	private int counterB;
	public int miNextDir;
	private Player player;
	private String mapFile;
	public int no;
	private boolean hasStairs;
	private boolean flagA;
	private float entryX;
	private float entryY;
	public boolean mbMove;
	public boolean mbFstMove;
	public boolean mbSetPos;
	public boolean mbChanging;
	private int pendingCount;
	private boolean moveDoneA;
	private boolean moveDoneB;
	/**
	 * Cleared by ChangeMap and set at the end of each DrawMap. tileId animates through the caches
	 * only while it is set, so the first frame after a load draws the plain tiles.
	 */
	private boolean mapBuilt;
	public boolean mbRoof;
	public boolean mbRoofAnim;
	public boolean yanedemoflg;
	private boolean readyFlag;
	private boolean fieldEvent;
	public boolean mbHitPuppet;
	Dq1 game;
	public boolean changedemoflg;
	public boolean initialized;

	/**
	 * Allocates the fixed-size grids and the four draw lists. The 256 by 256 caches fit any width
	 * and height that a single header byte can give. miCurrentMap -1 matches no map id; the first
	 * ChangeMap copies it into previousMapId.
	 */
	public Map() {
		this.collision = new boolean[18][30];
		this.tileStates = new int[16][16];
		this.tileRemap = new int[256];
		this.mStack = new SLStackData[560];
		this.mShareStack = new SLStackData[560];
		this.mRoofStack = new SLStackData[560];
		this.mMaskStack = new SLStackData[560];
		this.visitedFlags = new boolean[256][256];
		this.tileIds = new int[256][256];
		this.tileIdsAlt = new int[256][256];
		this.eventTable = new int[22][6];
		this.miNextMap = 0;
		this.selectedIndex = 0;
		this.miCurrentMap = -1;
		this.previousMapId = 2;
		this.miMapData = null;
		this.miMapSize = 16;
		this.miMapSizeX = 0;
		this.miMapSizeY = 0;
		this.miMapPosX = 0.0f;
		this.miMapPosY = 0.0f;
		this.prevScrollX = 0.0f;
		this.prevScrollY = 0.0f;
		this.miAnimNum = 0;
		this.miAnimNum2 = 0;
		this.markerType = 0;
		this.frameTick = 0;
		this.animTick = 0;
		this.animStep = 0;
		this.animPhase = 0;
		this.frameTick = 0;
		this.moveAccum = 0.0f;
		this.counterA = 0;
		this.counterB = 0;
		this.miNextDir = 0;
		this.player = null;
		this.no = this.miCurrentMap;
		this.hasStairs = false;
		this.flagA = false;
		this.entryX = 45.0f;
		this.entryY = 45.0f;
		this.mbMove = false;
		this.mbFstMove = false;
		this.mbSetPos = false;
		this.mbChanging = false;
		this.pendingCount = 0;
		this.moveDoneA = false;
		this.moveDoneB = false;
		this.mapBuilt = false;
		this.mbRoof = false;
		this.mbRoofAnim = false;
		this.yanedemoflg = false;
		this.readyFlag = true;
		this.fieldEvent = false;
		this.mbHitPuppet = false;
		this.game = null;
		for (int i = 0; i < 256; ++i) {
			for (int j = 0; j < 256; ++j) {
				this.tileIdsAlt[i][j] = 0;
				this.tileIds[i][j] = 0;
				this.visitedFlags[i][j] = false;
			}
		}
		// Fills every slot of the four draw lists with a zeroed SLStackData, so DrawMap can assign
		// fields without null checks.
		this.clearText();
		this.changedemoflg = false;
		this.initialized = false;
	}

	/**
	 * Must run before Control or DrawMap, since resetPlayer, stepMove and DrawMap dereference
	 * player.
	 */
	public void SetChara(final Player walker, final int n) {
		this.player = walker;
	}

	public void SetMask(final Mask fadeEffect) {
		this.input = fadeEffect;
	}

	public void SetGame(final Dq1 game) {
		this.game = game;
	}

	/**
	 * Releases all four images. loadMap replaces only the map and share images on each load and
	 * creates the star and roof images once, so those two live until this call.
	 */
	@Override
	public void release() {
		if (this.mpImage != null) {
			SLFunc.ObjRelease(this.mpImage);
			this.mpImage = null;
		}
		if (this.mpShareImage != null) {
			SLFunc.ObjRelease(this.mpShareImage);
			this.mpShareImage = null;
		}
		if (this.mpStar != null) {
			SLFunc.ObjRelease(this.mpStar);
			this.mpStar = null;
		}
		if (this.mpRoof != null) {
			SLFunc.ObjRelease(this.mpRoof);
			this.mpRoof = null;
		}
	}

	/**
	 * s is the map texture, s2 the shared texture (ChangeMap always passes townmap1.png) and s3
	 * the cell file. The old map and share images are released before their replacements are
	 * created.
	 */
	private void loadMap(final String s, final String s2, final String s3) {
		if (this.mpImage != null) {
			SLFunc.ObjRelease(this.mpImage);
			this.mpImage = null;
		}
		this.mpImage = SLImage.CreateImage(APP.mpRes().getData(s), 4);
		this.mpImage.setNearestMin(true);
		if (this.mpShareImage != null) {
			SLFunc.ObjRelease(this.mpShareImage);
			this.mpShareImage = null;
		}
		this.mpShareImage = SLImage.CreateImage(APP.mpRes().getData(s2), 4);
		this.mpShareImage.setNearestMin(true);
		if (this.mpStar == null) {
			this.mpStar = SLImage.CreateImage(APP.mpRes().getData("star.png"), 4);
		}
		if (this.mpRoof == null) {
			this.mpRoof = SLImage.CreateImage(APP.mpRes().getData("yane.png"), 4);
			this.mpRoof.setNearestMin(true);
		}
		// Number of 20-pixel tiles per texture row; DrawMap uses it to turn a tile id into texture
		// coordinates. A 320-pixel-wide texture gives 16, which puts tile 63 at column 15, row 3.
		// DrawMap divides by tileCountY, which is set equal here.
		this.tileCountX = (int) (this.mpImage.getWidth() / 20.0f);
		this.tileCountY = this.tileCountX;
		this.mapFile = s3;
		this.readCells(s3);
	}

	/**
	 * EVT_MAP_RESET: reads the current map's cell file again, which drops the cell changes that
	 * EVT_MAP_WRITE and EVT_MAP_WRITE2 made.
	 */
	public void reset() {
		this.readCells(this.mapFile);
	}

	/**
	 * Reads the whole file into a new miMapData, so any earlier in-memory change to cells is lost.
	 * miMapSize becomes the byte length, which bounds the cache loop in ChangeMap.
	 */
	private void readCells(final String s3) {
		final SLBinary openFileForRead = APP.mpRes().getData(s3);
		final int length = openFileForRead.size();
		this.miMapData = new byte[length];
		this.miMapSize = length;
		openFileForRead.littleEndian();
		openFileForRead.seek(0);
		openFileForRead.size();
		for (int n = 0; n < length; ++n) {
			final byte byte1 = openFileForRead.getByte();
			// Bytes 0 to 7, and every byte not at a multiple of 4, are kept raw. From offset 8 on,
			// each byte at a multiple of 4 (the tile byte of a record) is replaced through
			// tileRemap. The unsigned conversion is needed because Java bytes are signed and
			// tileRemap is indexed 0 to 255.
			if (n < 8 || n % 4 != 0) {
				this.miMapData[n] = byte1;
			} else {
				// tile bytes go through the remap table
				int n2 = byte1;
				if (n2 < 0) {
					n2 += 256;
				}
				this.miMapData[n] = byte1;
				// The raw byte is overwritten right away; tileRemap must already be filled for the
				// target map, so applyTileRemap has to run before loadMap, as ChangeMap does.
				this.miMapData[n] = (byte) this.tileRemap[n2];
			}
		}
		openFileForRead.releaseBuffer();
		// Width and height are single bytes, so each is at most 255; a stored byte of -16 reads as
		// 240.
		this.miMapSizeX = this.miMapData[0];
		this.miMapSizeY = this.miMapData[4];
		if (this.miMapSizeX < 0) {
			this.miMapSizeX += 256;
		}
		if (this.miMapSizeY < 0) {
			this.miMapSizeY += 256;
		}
		// Map 2 gets the fixed byte patches in onMapEntered after every load, because readCells
		// rebuilds miMapData from the file each time.
		this.onMapEntered(this.miCurrentMap);
	}

	/**
	 * Saves the previous scroll and resets mbHitPuppet so that puppet hits are counted per frame.
	 * It then advances animTick, places the hero if needed, runs the fade phase of any pending
	 * change, applies the shake, and finally moves the map.
	 */
	public void Control() {
		this.mbHitPuppet = false;
		this.prevScrollX = this.miMapPosX;
		this.prevScrollY = this.miMapPosY;
		// animStep alternates between 1 and 0, so animTick grows by one every second frame and
		// wraps at 16 bits; tileId divides it to time tile animation.
		++this.animStep;
		if (this.animStep < 2) {
			this.animTick = (this.animTick + 1 & 0xFFFF);
		} else if (this.animStep == 2) {
			this.animStep = 0;
		}
		// The halfway fade phase below clears mbSetPos, so resetPlayer runs on the frame after
		// ChangeMap and puts the hero at miNextPosX2, miNextPosY2.
		if (!this.mbSetPos) {
			this.resetPlayer();
		}
		// A map change runs in three fade phases: start (hide windows, play sound), halfway (swap
		// the map while the screen is dark), and finished (restore windows). mbChange stops
		// the halfway branch from running twice.
		if (this.mbChanging) {
			if (!this.input.mbMaskBegin) {
				this.game.loadNextMapBgm();
				this.input.BeginMask(0, 15, 15);
				this.game.mpCKeyView.hide();
				this.game.mpCKeyView.setTouchAction(false);
				this.game.mpUIView.hide();
				this.game.mpUIView.setTouchAction(false);
				this.game.sound.setSe(26, 4);
			} else if (this.input.mbMaskComp && !this.input.mbMaskEnd
					&& !this.mbChange) {
				// ChangeMap runs while the screen is fully masked. Puppets, music and the draw
				// priority queue are then rebuilt for the new map.
				this.ChangeMap();
				this.mbSetPos = false;
				this.mbChange = true;
				this.mbMove = false;
				this.mapBuilt = false;
				this.mbFstMove = false;
				this.game.DeletePuppet();
				this.game.InitPuppet();
				this.game.setMapBgm();
				this.game.initPriorityQueue();
			} else if (this.input.mbMaskEnd) {
				this.mbChanging = false;
				this.input.InitFlag(false);
				this.game.mpCKeyView.visible();
				this.game.mpCKeyView.setTouchAction(true);
				this.game.mpUIView.visible();
				this.game.mpUIView.setTouchAction(true);
			}
		}
		this.scrollCamera(0, 0);
		// Speed is in screen pixels per frame. Each stepMove moves the map 2.5 pixels and takes 2
		// from moveAccum. The overworld has the lower top speed of 3.0.
		if (this.mbMove) {
			float maxSpeed;
			if (this.miCurrentMap == 0) {
				maxSpeed = 3.0f;
			} else {
				maxSpeed = 3.25f;
			}
			// Under MOVE_TYPE the hero moves at full speed at once. Otherwise speed grows by 0.9
			// per frame up to the cap, and moveAccum gets the speed from before the increase.
			if (APP.v().MOVE_TYPE) {
				this.mMoveSpeed = maxSpeed;
				this.moveAccum += this.mMoveSpeed;
			} else {
				this.moveAccum += this.mMoveSpeed;
				this.mMoveSpeed += 0.9f;
				if (this.mMoveSpeed > maxSpeed) {
					this.mMoveSpeed = maxSpeed;
				}
			}
			// MOVE_TEST runs as many steps as moveAccum allows and stops early when a step
			// finishes. At speed 3.25 starting from 0, the frames run 1, 2, 1 steps and leave
			// 1.25, 0.5, 1.75. Without MOVE_TEST, exactly one step runs per frame.
			if (APP.v().MOVE_TEST) {
				while (this.moveAccum >= 2.0f) {
					this.stepMove();
					this.moveAccum -= 2.0f;
					if (!this.mbMove) {
						break;
					}
				}
			} else {
				this.stepMove();
				this.moveAccum -= 2.0f;
			}
		}
		// A scripted move in evtmove_x or evtmove_y plays on frames with no step running. Each
		// frame makes one MoveChara call, handling x before y, and takes 8 off the remaining
		// distance. evtmove_x -16 with evtmove_y 8 gives two calls in direction 2, then one in
		// direction 0.
		if (!this.mbMove
				&& (this.game.mpChara.evtmove_x != 0 || this.game.mpChara.evtmove_y != 0)) {
			if (this.game.mpChara.evtmove_x < 0) {
				this.game.mpChara.MoveChara(2, 1);
				this.game.mpChara.evtmove_x += 8;
			} else if (this.game.mpChara.evtmove_x > 0) {
				this.game.mpChara.MoveChara(1, 1);
				this.game.mpChara.evtmove_x -= 8;
			} else if (this.game.mpChara.evtmove_y < 0) {
				this.game.mpChara.MoveChara(3, 1);
				this.game.mpChara.evtmove_y += 8;
			} else if (this.game.mpChara.evtmove_y > 0) {
				this.game.mpChara.MoveChara(0, 1);
				this.game.mpChara.evtmove_y -= 8;
			}
		}
	}

	/**
	 * Within Map this runs only from the constructor; calling it again replaces every list slot
	 * with a new object.
	 */
	void clearText() {
		for (int i = 0; i < 560; ++i) {
			(this.mStack[i] = new SLStackData()).x = 0.0f;
			this.mStack[i].y = 0.0f;
			this.mStack[i].w = 0.0f;
			this.mStack[i].h = 0.0f;
			this.mStack[i].pri = 0;
			(this.mShareStack[i] = new SLStackData()).x = 0.0f;
			this.mShareStack[i].y = 0.0f;
			this.mShareStack[i].w = 0.0f;
			this.mShareStack[i].h = 0.0f;
			this.mShareStack[i].pri = 0;
			(this.mRoofStack[i] = new SLStackData()).x = 0.0f;
			this.mRoofStack[i].y = 0.0f;
			this.mRoofStack[i].w = 0.0f;
			this.mRoofStack[i].h = 0.0f;
			this.mRoofStack[i].pri = 0;
			(this.mMaskStack[i] = new SLStackData()).x = 0.0f;
			this.mMaskStack[i].y = 0.0f;
			this.mMaskStack[i].w = 0.0f;
			this.mMaskStack[i].h = 0.0f;
			this.mMaskStack[i].pri = 0;
		}
	}

	/**
	 * Walks the visible screen in 20-pixel cells, starting from the cell under the top-left
	 * corner, and reads each map cell's four bytes. It picks a tile id through tileId or the roof
	 * animation, routes the tile to one of the draw lists, and sets the collision cell for that
	 * screen position. Screen cells outside the map get a border tile when mapFlags allows it.
	 */
	void DrawMap() {
		int tile = 0;
		int height = 0;
		int roofCount = 0;
		int subCount = 0;
		final float size = 16.0f * 1.25f;
		int hiddenCount = 0;
		int maxCol = 0;
		int maxRow = 0;
		// Every 5 frames, miAnimNum steps through 0 to 3 and miAnimNum2 steps through 0 to 2.
		++this.frameTick;
		if (this.frameTick == 5) {
			this.frameTick = 0;
			++this.miAnimNum;
			if (this.miAnimNum == 4) {
				this.miAnimNum = 0;
			}
			++this.miAnimNum2;
			if (this.miAnimNum2 == 3) {
				this.miAnimNum2 = 0;
			}
		}
		// First visible column and row. With miMapPosX -50, the column is floor(2.5) = 2 and
		// startX is -50 + 40 = -10, so the first column is drawn half off screen. Columns then sit
		// at -10, 10, ... 310, seventeen in all before x reaches 320.
		final int startCol = (int) Math.floor(-this.miMapPosX / size);
		int row = (int) Math.floor(-this.miMapPosY / size);
		// Indoor maps always read records after the 256-byte header. The overworld keeps the value
		// ChangeMap left, which is also 256 after a load.
		if (this.miCurrentMap != 0) {
			this.miSkipNum = 256;
		}
		int count;
		if (this.miMapData != null) {
			final float startX = this.miMapPosX + startCol * size;
			float drawY = this.miMapPosY + row * size;
			count = 0;
			while (drawY < APP.v().DISP_HEIGHT) {
				float drawX = startX;
				int col = startCol;
				while (drawX < 320.0f) {
					// Screen cell index shifted by one, so x -10 gives 0 and x 10 gives 1.
					// visitedFlags and resolveCell use this index, not the map column.
					final int cellX = (int) (drawX / size + 1.0f);
					final int cellY = (int) (drawY / size + 1.0f);
					if (col >= 0 && col < this.miMapSizeX && row >= 0
							&& row < this.miMapSizeY) {
						// Collision cell for this screen position. A cell that starts left of or
						// above the screen goes to the last column (17) or last row (29) of the
						// grid. maxCol and maxRow track the largest cells reached.
						int gridX = (int) drawX / 20;
						int gridY = (int) (2.0f + drawY) / 20;
						if (drawX < 0.0f) {
							gridX = this.collision.length - 1;
						}
						if (2.0f + drawY < 0.0f) {
							gridY = this.collision[0].length - 1;
						}
						if (maxCol < gridX) {
							maxCol = gridX;
						}
						if (maxRow < gridY) {
							maxRow = gridY;
						}
						// Byte offset of the cell record. Width 64, column 10, row 3 gives 256 +
						// (64 * 3 + 10) * 4 = 1064; the tile, variant, attribute and walk bytes
						// sit at +0 to +3.
						final int offset = this.miSkipNum
								+ (this.miMapSizeX * row + col) * 4;
						int tileValue = this.miMapData[offset];
						int variant = this.miMapData[offset + 1];
						int attr = this.miMapData[offset + 2];
						final byte walkByte = this.miMapData[offset + 3];
						if (tileValue < 0) {
							tileValue += 256;
						}
						if (variant < 0) {
							variant += 256;
						}
						if (attr < 0) {
							attr += 256;
						}
						if (walkByte < 0) {
							final int unsignedWalk = walkByte + 256;
						}
						// The overworld always goes through tileId. On other maps, while the hero
						// is not under a roof, cells with attribute above 1 (except on maps 8, 12
						// and 33) are marked in visitedFlags and pass their attribute into height;
						// other cells are unmarked. While the hero is under a roof, such cells
						// still draw through tileId, and the rest draw as tile 63 when fieldEvent
						// is set.
						if (this.miCurrentMap == 0) {
							tile = this.tileId(tileValue, variant, col, row);
							if (this.hasStairs && col == Map.stairsSpot.x
									&& row == Map.stairsSpot.y) {
								tile = Map.stairsSpot.tile;
							}
						} else if (!this.player.mbRoof) {
							if (attr > 1 && this.miCurrentMap != 8
									&& this.miCurrentMap != 12 && this.miCurrentMap != 33) {
								tile = this.tileId(tileValue, variant, col, row);
								if (!this.mbRoofAnim) {
									this.visitedFlags[cellX][cellY] = true;
									height = attr;
								} else {
									height = attr;
								}
							} else {
								tile = this.tileId(tileValue, variant, col, row);
								if (!this.mbRoofAnim) {
									this.visitedFlags[cellX][cellY] = false;
								}
							}
						} else if (attr > 1 && this.miCurrentMap != 8
								&& this.miCurrentMap != 12 && this.miCurrentMap != 33) {
							tile = this.tileId(tileValue, variant, col, row);
						} else if (this.fieldEvent) {
							tile = this.tileId(63, variant, col, row);
						}
						// During the roof animation, resolveCell gives this frame's tile. If it
						// differs from the plain tile, the collision cell is marked. The animated
						// tile is then used, except on a roof cell (attribute above 1) that is
						// still marked visited when the result is above 5. With no animation
						// running and mbRoof set, the visited mark is cleared.
						if (this.mbRoofAnim) {
							final int resolved = this.resolveCell(cellX, cellY,
									offset, false);
							if (resolved != tile) {
								this.collision[gridX][gridY] = true;
								if (attr <= 1 || resolved <= 5
										|| !this.visitedFlags[cellX][cellY]) {
									tile = resolved;
								}
							} else {
								this.collision[gridX][gridY] = false;
							}
							height = attr;
						} else if (this.mbRoof) {
							this.visitedFlags[cellX][cellY] = false;
						}
						// Converts a tile id to texture pixels: with 16 tiles per row, tile 63
						// maps to x 15 * 20 = 300, y 3 * 20 = 60.
						final float texX = tile % this.tileCountX * size;
						final float texY = tile / this.tileCountY * size;
						float roofX;
						// Texture x of the roof overlay, taken from the cell's attribute: height 4
						// gives 40. Height 11 and heights below 2 give negative values, which the
						// roofX >= 0 test below keeps out of mRoofStack.
						if (height != 11) {
							roofX = (height - 2) * size;
						} else {
							roofX = -20.0f;
						}
						if (this.miCurrentMap == 0) {
							this.mStack[count].x = drawX;
							this.mStack[count].y = drawY;
							this.mStack[count].cx = texX;
							this.mStack[count].cy = texY;
							this.mStack[count].w = size;
							this.mStack[count].h = size;
							this.mStack[count].pri = 0;
							++count;
						} else {
							// Tile 63 is the hidden or blank tile. On townmap2 with the player
							// or the map under a roof, it is routed to mShareStack or mMaskStack
							// instead of the main list.
							if (!this.player.mbRoof && !this.mbRoof
									|| tile != 63
									|| !GameData.mapTex_Name[this.miCurrentMap]
											.equals("townmap2.png")) {
								if (tile == 63
										&& (this.miCurrentMap == 5 || this.miCurrentMap == 6
												|| this.miCurrentMap == 8 || this.miCurrentMap == 9)) {
									this.mMaskStack[hiddenCount].x = drawX;
									this.mMaskStack[hiddenCount].y = drawY;
									this.mMaskStack[hiddenCount].cx = texX;
									this.mMaskStack[hiddenCount].cy = texY;
									this.mMaskStack[hiddenCount].w = size;
									this.mMaskStack[hiddenCount].h = size;
									++hiddenCount;
									this.collision[gridX][gridY] = false;
								} else {
									// mStack holds 560 entries. Overflow is logged and the tile
									// is dropped instead of written out of bounds.
									if (count < 560) {
										this.mStack[count].x = drawX;
										this.mStack[count].y = drawY;
										this.mStack[count].cx = texX;
										this.mStack[count].cy = texY;
										this.mStack[count].w = size;
										this.mStack[count].h = size;
										++count;
									} else {
										Log.e("Map",
												"mStack 添え字範囲外");
									}
									this.collision[gridX][gridY] = true;
								}
							} else if (tile != 63 && this.miCurrentMap != 5
									&& this.miCurrentMap != 6 && this.miCurrentMap != 8
									&& this.miCurrentMap != 9) {
								this.mShareStack[subCount].x = drawX;
								this.mShareStack[subCount].y = drawY;
								this.mShareStack[subCount].cx = texX;
								this.mShareStack[subCount].cy = texY;
								this.mShareStack[subCount].w = size;
								this.mShareStack[subCount].h = size;
								++subCount;
								this.collision[gridX][gridY] = true;
							} else if (this.mbRoof || this.mbRoofAnim) {
								this.mMaskStack[hiddenCount].x = drawX;
								this.mMaskStack[hiddenCount].y = drawY;
								this.mMaskStack[hiddenCount].cx = texX;
								this.mMaskStack[hiddenCount].cy = texY;
								this.mMaskStack[hiddenCount].w = size;
								this.mMaskStack[hiddenCount].h = size;
								++hiddenCount;
								this.collision[gridX][gridY] = false;
							}
							// Roof cells marked in visitedFlags get an overlay entry at priority 5
							// in mRoofStack. A cell with height 2 or more is then cleared in the
							// collision grid again.
							if (this.visitedFlags[cellX][cellY]) {
								if (roofX >= 0.0f && 0.0f >= 0.0f) {
									this.mRoofStack[roofCount].x = drawX;
									this.mRoofStack[roofCount].y = drawY;
									this.mRoofStack[roofCount].cx = roofX;
									this.mRoofStack[roofCount].cy = 0.0f;
									this.mRoofStack[roofCount].w = size;
									this.mRoofStack[roofCount].h = size;
									this.mRoofStack[roofCount].pri = 5;
									++roofCount;
								}
								if (height >= 2) {
									this.collision[gridX][gridY] = false;
								}
							}
						}
					} else if (Map.mapFlags[this.miCurrentMap] != 0) {
						// outside the map: fill with the border tile
						if (this.miCurrentMap >= 17 && this.miCurrentMap != 26
								&& this.miCurrentMap != 33) {
							tile = 0;
						} else if (this.miCurrentMap != 14 && this.miCurrentMap != 16) {
							if (this.fieldEvent && this.player.mbRoof) {
								tile = 63;
							} else {
								// Record of map cell (1, 1): with width 30 it is at 256 + 31 * 4 =
								// 380. It goes through tileId with b set, so its animation uses
								// tileIdsAlt, indexed by the screen cell. During the roof
								// animation, a resolved 63 is kept as is.
								final int borderOffset = this.miSkipNum
										+ (this.miMapSizeX + 1) * 4;
								int borderTile = this.miMapData[borderOffset];
								int borderVariant = this.miMapData[borderOffset + 1];
								if (borderTile < 0) {
									borderTile += 256;
								}
								if (borderVariant < 0) {
									borderVariant += 256;
								}
								if (this.mbRoofAnim) {
									tile = this.resolveCell(cellX, cellY,
											borderOffset, true);
									if (tile != 63) {
										tile = this.tileId(borderTile,
												borderVariant, cellX, cellY, true);
									}
								} else {
									tile = this.tileId(borderTile,
											borderVariant, cellX, cellY, true);
								}
							}
						} else {
							tile = 0;
						}
						final float texX = tile % this.tileCountX * size;
						final float texY = tile / this.tileCountY * size;
						if (this.miCurrentMap != 0) {
							if (this.miCurrentMap == 7 && tile == 63) {
								if (subCount < 560) {
									this.mShareStack[subCount].cx = texX;
									this.mShareStack[subCount].cy = texY;
									this.mShareStack[subCount].h = size;
									this.mShareStack[subCount].w = size;
									this.mShareStack[subCount].x = drawX;
									this.mShareStack[subCount].y = drawY;
									this.mShareStack[subCount].pri = 0;
									++subCount;
								} else {
									Log.e("Map",
											"mSubShareStack 添え字範囲外");
								}
							} else if (count < 560) {
								this.mStack[count].cx = texX;
								this.mStack[count].cy = texY;
								this.mStack[count].h = size;
								this.mStack[count].w = size;
								this.mStack[count].x = drawX;
								this.mStack[count].y = drawY;
								++count;
							}
						} else if (count < 560) {
							this.mStack[count].cx = texX;
							this.mStack[count].cy = texY;
							this.mStack[count].h = size;
							this.mStack[count].w = size;
							this.mStack[count].x = drawX;
							this.mStack[count].y = drawY;
							++count;
						} else {
							Log.e("Map", "mSubStack 添え字範囲外");
						}
					}
					drawX += size;
					++col;
				}
				drawY += size;
				++row;
			}
		} else {
			count = 0;
		}
		// The roof animation advances one count per frame, after all cells are drawn, so
		// resolveCell sees the same animLimit for every cell of a frame.
		if (this.mbRoofAnim) {
			if (this.animDir == 0) {
				++this.animLimit;
			} else {
				--this.animLimit;
			}
		}
		// Renderers draw only the first count entries of each list. Entries past the count
		// are stale from earlier frames.
		this.miDrawCount = count;
		this.miShareCount = subCount;
		this.miRoofStackCount = roofCount;
		this.miMaskCount = hiddenCount;
		this.mapBuilt = true;
	}

	/**
	 * Moves the map 2.5 pixels against the walking direction (0 down, 1 right, 2 left, 3 up for
	 * the hero) and records the hero's trail through UpDateHistory.
	 */
	void stepMove() {
		float step;
		if (APP.v().MOVE_TEST) {
			step = 1.25f * 2.0f;
		} else {
			step = 1.25f * 2.0f;
		}
		float dy;
		float dx;
		float moveY;
		float moveX;
		switch (this.miMoveDir) {
		case 0:
			dy = -1.0f * 2.0f;
			this.miMapPosY = -step + this.miMapPosY;
			moveY = 0.5f;
			moveX = 0.0f;
			dx = 0.0f;
			break;
		case 1:
			dx = 2.0f * -1.0f;
			this.miMapPosX = -step + this.miMapPosX;
			dy = 0.0f;
			moveY = 0.0f;
			moveX = 0.5f;
			break;
		case 2:
			this.miMapPosX = step + this.miMapPosX;
			dy = 0.0f;
			moveY = 0.0f;
			moveX = -0.5f;
			dx = 2.0f;
			break;
		case 3:
			this.miMapPosY = step + this.miMapPosY;
			dy = 2.0f;
			moveY = -0.5f;
			moveX = 0.0f;
			dx = 0.0f;
			break;
		default:
			dy = 0.0f;
			dx = 0.0f;
			moveY = 0.0f;
			moveX = 0.0f;
			break;
		}
		final float screenX = this.player.mfPosX + dx;
		final float screenY = this.player.mfPosY + dy;
		this.stepAccum += 2.0f;
		this.game.mpChara.UpDateHistory(dx, screenX, dy, screenY, this.miMoveDir);
		float stepLimit;
		if (APP.v().MOVE_TYPE) {
			moveX *= 2.0f;
			moveY *= 2.0f;
			stepLimit = 16.0f;
		} else {
			stepLimit = 8.0f;
		}
		// Without MOVE_TYPE a step ends after 4 calls: 10 pixels, half a tile, with addPos of 0.5.
		// With MOVE_TYPE it ends after 8 calls: 20 pixels, one tile, with addPos of 1.0. If the
		// hero passed a screen edge, handleScreenEdge moves it instead of addPos and hosuu is not
		// counted.
		if (this.stepAccum >= stepLimit) {
			if (!this.handleScreenEdge()) {
				this.player.addPos(moveX, moveY);
				++this.player.hosuu;
			}
			this.stepAccum = 0.0f;
			this.mbMove = false;
			this.moveDoneA = false;
			this.moveDoneB = false;
			this.readyFlag = true;
			this.mbFstMove = true;
			this.game.mpChara.pri = 3;
		}
	}

	/**
	 * Starts a move. A direction queued by resolveTurn overrides the requested one and turns the
	 * walker, and mbMove makes Control call stepMove until the step ends. The method always
	 * returns false.
	 */
	boolean CheckMove(final int direction) {
		final float scrollX = this.miMapPosX;
		final float scrollY = this.miMapPosY;
		if (this.hasPendingDir) {
			this.miMoveDir = this.pendingDir;
			this.player.SetDir(this.miMoveDir);
			this.hasPendingDir = false;
		} else {
			this.miMoveDir = direction;
		}
		switch (this.miMoveDir) {
		case 0:
			final float y = (float) (scrollY + 0.5);
			break;

		case 1:
			final float x = (float) (scrollX + 0.5);
			break;

		case 2:
			final float y2 = (float) (scrollY - 0.5);
			break;

		case 3:
			final float y3 = (float) (scrollY - 0.5);
			break;

		default:
			break;
		}
		this.mbMove = true;
		return false;
	}

	/**
	 * Centres the view on miNextPosX2/Y2 and pins the hero sprite at screen point (160, 190 +
	 * DISP_Y); the map scrolls under a hero that stays put. snapToGrid runs first, so MOVE_TYPE
	 * positions start on whole 16-pixel cells.
	 */
	private void resetPlayer() {
		this.snapToGrid();
		// This puts the player at screen tile (7.5, 8.5), the view centre, with 16-pixel map units
		// shown as 20-pixel tiles. For example, miNextPosX2 160 gives miMapPosX (7.5-10)*20 = -50.
		this.setScroll((int) ((7.5f - this.miNextPosX2 / 16.0f) * 20.0f + 0.0f * 20.0f),
				(int) (20.0f * 0.0f + (8.5f - this.miNextPosY2 / 16.0f) * 20.0f
						+ APP.v().DISP_Y));
		this.player.SetPosFloat(160.0f,
				190.0f + APP.v().DISP_Y);
		this.player.setPosByMap((int) this.miNextPosX2, (int) this.miNextPosY2);
		this.player.SetDir(this.miNextDir);
		this.mbMove = false;
		this.mbSetPos = true;
		// The hero is drawn once at priority 4 and its previous priority is restored afterwards;
		// System.gc then requests a collection from the runtime.
		final int frameMode = this.game.mpChara.pri;
		this.game.mpChara.pri = 4;
		this.game.mpChara.Draw();
		this.game.mpChara.pri = frameMode;
		System.gc();
	}

	void SetCharaPos(final float n, final float n2, final int n3) {
		this.SetCharaPos(n, n2, n3, true);
	}

	/**
	 * Places the hero the same way as resetPlayer, but at an explicit point in map pixels. It
	 * leaves mbMove and mbSetPos untouched and resets the booking position to -1. Point (752, 768)
	 * gives a scroll of (7.5 - 47) * 20 = -790 on both axes, plus DISP_Y on y.
	 */
	void SetCharaPos(final float x, final float y, final int facing,
			final boolean b) {
		float scrollX;
		float scrollY;
		if (b) {
			scrollX = (7.5f - x / 16.0f) * 20.0f;
			scrollY = 20.0f * (8.5f - y / 16.0f);
		} else {
			scrollX = (7.5f - x / 16.0f) * 20.0f;
			scrollY = 20.0f * (8.5f - y / 16.0f);
		}
		this.snapToGrid();
		this.setScroll((int) scrollX,
				(int) (scrollY + APP.v().DISP_Y));
		this.player.SetPosFloat(160.0f, 190.0f + APP.v().DISP_Y);
		this.player.setPosByMap((int) x, (int) y);
		this.player.SetDir(facing);
		this.player.mfBookingPosX = -1;
		this.player.mfBookingPosY = -1;
	}

	/**
	 * True only when both coordinates are whole numbers; a walker at (3.5, 4) is between two
	 * columns.
	 */
	boolean isWholeTile(final double n, final double n2) {
		return Math.ceil(n) == Math.floor(n)
				&& Math.ceil(n2) == Math.floor(n2);
	}

	void setScroll(final int n, final int n2) {
		this.miMapPosX = n;
		this.miMapPosY = n2;
	}

	/**
	 * Unsigned tile byte (+0) of a cell; getAttribute below reads the attribute byte (+2) the same
	 * way.
	 */
	int getAttribute0(final int x, final int y) {
		final int offset = this.miSkipNum + (this.miMapSizeX * y + x) * 4;
		final int value = this.miMapData[offset];
		return value < 0 ? value + 256 : value;
	}

	int getAttribute(final int x, final int y) {
		final int offset = this.miSkipNum + (this.miMapSizeX * y + x) * 4;
		final int value = this.miMapData[offset + 2];
		return value < 0 ? value + 256 : value;
	}

	boolean MapHit(final float n, final float n2, final int n3, final int n4) {
		return this.MapHit(n, n2, n3, n4, true);
	}

	/**
	 * Decides whether a walker at (x, y), in tile units, may step in direction dir; true means
	 * allowed. Steps are half tiles, so a walker can sit between cells. In that case the two cells
	 * it straddles are checked, and resolveTurn may queue a turn toward the open one. Hero queries
	 * (useHero) take the position from the hero's map pixels divided by 16.
	 */
	boolean MapHit(float x, float y, final int dir,
			final int selfIndex, final boolean useHero) {
		boolean result;
		// WALLHACK_MODE allows every move without any check.
		if (APP.v().WALLHACK_MODE) {
			result = true;
		} else {
			float nextX;
			float nextY;
			if (useHero) {
				nextX = APP.mpChara().miMapPosX / 16.0f;
				nextY = APP.mpChara().miMapPosY / 16.0f;
				y = nextY;
				x = nextX;
			} else {
				nextY = y;
				nextX = x;
			}
			float halfY;
			float halfX;
			switch (dir) {
			case 0:
				halfY = (float) (nextY + 0.5);
				nextY += 1.0f;
				halfX = nextX;
				break;
			case 1:
				halfX = (float) (nextX + 0.5);
				nextX += 1.0f;
				halfY = nextY;
				break;
			case 2:
				halfX = (float) (nextX - 0.5);
				nextX -= 1.0f;
				halfY = nextY;
				break;
			case 3:
				halfY = (float) (nextY - 0.5);
				nextY -= 1.0f;
				halfX = nextX;
				break;
			default:
				halfY = nextY;
				halfX = nextX;
				break;
			}
			// On a whole cell, only the neighbouring cell in dir is tested; a hero at (3, 4)
			// moving in direction 0 tests (3, 5).
			if (this.isWholeTile(x, y)) {
				switch (dir) {
				case 0:
				case 3:
					result = this.checkCollision(nextX, nextY, selfIndex, useHero);
					break;
				case 1:
				case 2:
					result = this.checkCollision(nextX, nextY, selfIndex, useHero);
					break;
				default:
					result = true;
					break;
				}
			} else {
				// For directions 0 and 3, a fractional y means the walker is between rows along
				// its path, so only puppets are checked. A fractional x means two cells side by
				// side at nextY are tested: a hero at (3.5, 4) moving in direction 0 tests (3, 5)
				// and (4, 5). Directions 1 and 2 mirror this with the axes swapped, and also set
				// mbHitPuppet for the hero.
				int axis;
				boolean second;
				boolean first;
				switch (dir) {
				case 0:
				case 3:
					if (Math.ceil(y) != Math.floor(y)) {
						for (int i = 0; i < this.game.mpData.map[this.miCurrentMap].puppet_cnt; ++i) {
							if (selfIndex != i) {
								boolean near;
								if (useHero) {
									int heroX = APP.mpChara().miMapPosX;
									int heroY = APP.mpChara().miMapPosY;
									// The hero's test point moves one step ahead according to the
									// key state: 1 subtracts from x, 2 from y, 4 adds to x, 8 adds
									// to y. The amount is 16 map pixels under MOVE_TYPE or 8
									// otherwise, then scaled by 20/16 to screen pixels; a hero at
									// (96, 64) with key 4 tests (130, 80) in half-step mode. A
									// point that hits no puppet becomes the booking position;
									// otherwise the booking is set to -1.
									switch (APP.mpCKeyView().getKeyState()) {
									case 1:
										if (APP.v().MOVE_TYPE) {
											heroX -= 16;
										} else {
											heroX -= 8;
										}
										break;
									case 2:
										if (APP.v().MOVE_TYPE) {
											heroY -= 16;
										} else {
											heroY -= 8;
										}
										break;
									case 4:
										if (APP.v().MOVE_TYPE) {
											heroX += 16;
										} else {
											heroX += 8;
										}
										break;
									case 8:
										if (APP.v().MOVE_TYPE) {
											heroY += 16;
										} else {
											heroY += 8;
										}
										break;
									default:
										break;
									}
									near = this.game.mpPuppet[i].checkCollision((int) (heroX / 16.0f * 20.0f), (int) (heroY / 16.0f * 20.0f));
									if (!near) {
										APP.mpChara().mfBookingPosX = (int) (heroX / 16.0f * 20.0f);
										APP.mpChara().mfBookingPosY = (int) (heroY / 16.0f * 20.0f);
									} else {
										APP.mpChara().mfBookingPosX = -1;
										APP.mpChara().mfBookingPosY = -1;
									}
								} else {
									near = this.game.mpPuppet[i].checkCollision((int) (20.0f * halfX), (int) (20.0f * halfY));
								}
								if (near) {
									this.blocked = true;
									return false;
								}
							}
						}
						return true;
					}
					if (Math.ceil(x) != Math.floor(x)) {
						first = this.checkCollision(halfX - 0.5f, nextY, selfIndex, useHero);
						second = this.checkCollision(0.5f + halfX, nextY, selfIndex, useHero);
						axis = 0;
						break;
					}
					axis = 0;
					second = false;
					first = false;
					break;
				case 1:
				case 2:
					if (Math.ceil(y) != Math.floor(y)) {
						if (Math.ceil(x) != Math.floor(x)) {
							first = this.checkCollision(halfX, halfY - 0.5f, selfIndex, useHero);
							second = this.checkCollision(halfX, 0.5f + halfY, selfIndex, useHero);
							axis = 1;
							break;
						}
						first = this.checkCollision(nextX, halfY - 0.5f, selfIndex, useHero);
						second = this.checkCollision(nextX, 0.5f + halfY, selfIndex, useHero);
						axis = 1;
						break;
					}
					if (Math.ceil(x) != Math.floor(x)) {
						for (int i = 0; i < this.game.mpData.map[this.miCurrentMap].puppet_cnt; ++i) {
							if (selfIndex != i) {
								boolean near;
								if (useHero) {
									int heroX = APP.mpChara().miMapPosX;
									int heroY = APP.mpChara().miMapPosY;
									switch (APP.mpCKeyView().getKeyState()) {
									case 1:
										if (APP.v().MOVE_TYPE) {
											heroX -= 16;
										} else {
											heroX -= 8;
										}
										break;
									case 2:
										if (APP.v().MOVE_TYPE) {
											heroY -= 16;
										} else {
											heroY -= 8;
										}
										break;
									case 4:
										if (APP.v().MOVE_TYPE) {
											heroX += 16;
										} else {
											heroX += 8;
										}
										break;
									case 8:
										if (APP.v().MOVE_TYPE) {
											heroY += 16;
										} else {
											heroY += 8;
										}
										break;
									default:
										break;
									}
									near = this.game.mpPuppet[i].checkCollision((int) (heroX / 16.0f * 20.0f), (int) (heroY / 16.0f * 20.0f));
									if (!near) {
										APP.mpChara().mfBookingPosX = (int) (heroX / 16.0f * 20.0f);
										APP.mpChara().mfBookingPosY = (int) (heroY / 16.0f * 20.0f);
									} else {
										APP.mpChara().mfBookingPosX = -1;
										APP.mpChara().mfBookingPosY = -1;
									}
								} else {
									near = this.game.mpPuppet[i].checkCollision((int) (20.0f * halfX), (int) (20.0f * halfY));
								}
								if (near) {
									if (useHero) {
										this.mbHitPuppet = true;
									}
									this.blocked = true;
									return false;
								}
							}
						}
						return true;
					}
					axis = 0;
					second = false;
					first = false;
					break;
				default:
					axis = 0;
					second = false;
					first = false;
					break;
				}
				// Between two cells, only the hero can pass here. Other walkers that straddle
				// cells are refused, and so is the hero once a puppet hit has been recorded this
				// frame.
				result = useHero && !this.mbHitPuppet && (axis == 0 || axis == 1) ? this.resolveTurn(first, second, dir) : false;
			}
		}
		return result;
	}

	/**
	 * Returns true when the cell can be entered. It also sets blocked and mbHitPuppet, and may
	 * queue a map change through mbChanging as a side effect.
	 */
	boolean checkCollision(final float x, final float y, final int selfIndex,
			final boolean useHero) {
		// Record offset from cell coordinates; width 30 at (3, 5) gives 256 + 153 * 4 = 868.
		// Callers pass whole cell coordinates.
		final int offset = (int) (this.miSkipNum + (this.miMapSizeX * y + x) * 4.0f);
		boolean hit = false;
		if (this.miCurrentMap == 0) {
			final int rawWalk = this.miMapData[offset + 3];
			final int walk = rawWalk < 0 ? rawWalk + 256 : rawWalk;
			// On the overworld, any walk byte but 1 is walkable; walk 1 blocks unless the cell
			// check below lets it through (a link, or tile 57 or 59). Indoors walk 1 blocks too.
			if ((this.hasStairs && x - 1.0f == Map.stairsSpot.x
					&& y == Map.stairsSpot.y ? Map.stairsSpot.walkValue : walk) != 1) {
				return true;
			}
			final int event = this.CheckMapLink2(x, y, 0);
			if (event == 1) {
				this.mbChange = false;
				this.mbChanging = true;
				return true;
			}
			if (event == 2) {
				return true;
			}
			if (event == 0) {
				return false;
			}
		} else {
			int walk = this.miMapData[offset + 3];
			final byte attr = this.miMapData[offset + 2];
			if (walk < 0) {
				walk += 256;
			}
			if (attr < 0) {
				final int unsignedAttr = attr + 256;
			}
			// A walk byte of 0 first checks the puppets. For the hero, the test point is shifted
			// by the key state as in MapHit; for other walkers it is the cell scaled to screen
			// pixels (x * 20).
			if (walk == 0) {
				for (int i = 0; i < this.game.mpData.map[this.miCurrentMap].puppet_cnt; ++i) {
					if (selfIndex != i) {
						if (useHero) {
							int heroX = APP.mpChara().miMapPosX;
							int heroY = APP.mpChara().miMapPosY;
							switch (APP.mpCKeyView().getKeyState()) {
							case 1:
								if (APP.v().MOVE_TYPE) {
									heroX -= 16;
								} else {
									heroX -= 8;
								}
								break;
							case 2:
								if (APP.v().MOVE_TYPE) {
									heroY -= 16;
								} else {
									heroY -= 8;
								}
								break;
							case 4:
								if (APP.v().MOVE_TYPE) {
									heroX += 16;
								} else {
									heroX += 8;
								}
								break;
							case 8:
								if (APP.v().MOVE_TYPE) {
									heroY += 16;
								} else {
									heroY += 8;
								}
								break;
							default:
								break;
							}
							hit = this.game.mpPuppet[i].checkCollision((int) (heroX / 16.0f * 20.0f), (int) (heroY / 16.0f * 20.0f));
							if (!hit) {
								APP.mpChara().mfBookingPosX = (int) (heroX / 16.0f * 20.0f);
								APP.mpChara().mfBookingPosY = (int) (heroY / 16.0f * 20.0f);
							} else {
								APP.mpChara().mfBookingPosX = -1;
								APP.mpChara().mfBookingPosY = -1;
							}
						} else {
							hit = this.game.mpPuppet[i].checkCollision((int) (20.0f * x), (int) (20.0f * y));
						}
						if (hit) {
							if (useHero) {
								this.mbHitPuppet = true;
							}
							break;
						}
					}
				}
			}
			// Boxes and doors from the map data are tested at the cell's screen-pixel corner, 20
			// pixels per cell: cell (3, 5) tests (60, 100).
			if (!hit) {
				for (int k = 0; k < this.game.mpData.map[this.miCurrentMap].box_cnt; ++k) {
					hit = this.game.mpData.checkCollisionBox(this.game.mpData.map[this.miCurrentMap].box[k], (int) (16.0f * x * 1.25f), (int) (16.0f * y * 1.25f));
					if (hit) {
						break;
					}
				}
				for (int k = 0; !hit && k < this.game.mpData.map[this.miCurrentMap].door_cnt; ++k) {
					hit = this.game.mpData.checkCollisionDoor(this.game.mpData.map[this.miCurrentMap].door[k], (int) (16.0f * x * 1.25f), (int) (16.0f * y * 1.25f));
				}
			}
			// A walk byte of 1 blocks. For non-hero walkers, an attribute of 1 blocks as well, and
			// links are not considered.
			if (hit || walk == 1) {
				this.blocked = true;
				return false;
			}
			this.blocked = false;
			if (!useHero) {
				if (this.isSolid((int) x, (int) y, offset)) {
					this.blocked = true;
					return false;
				}
				return true;
			}
			// For the hero the links decide: checkEventAt returns 2 to pass, 1 to pass and start a
			// map change, or 0 to block. With no matching link, walk 0 passes and walk values of 2
			// or more block.
			final int event = this.checkEventAt(x, y, 0, walk);
			if (event == 1) {
				this.mbChange = false;
				this.mbChanging = true;
				return true;
			}
			if (event == 2) {
				return true;
			}
			if (event == 0) {
				this.blocked = true;
				return false;
			}
		}
		return true;
	}

	/**
	 * b and b2 tell whether the two straddled cells are open. When only one is open, the hero is
	 * turned toward it through pendingDir, which CheckMove takes on the next move. When neither is
	 * open, movement is refused.
	 */
	boolean resolveTurn(final boolean b, final boolean b2, final int n) {
		final boolean passable = true;
		switch (n) {
		case 0:
		case 3:
			if (b && b2) {
				return passable;
			}
			// For directions 0 and 3, b is the cell at the lower x and b2 the one at the higher x:
			// an open lower cell queues direction 2, an open higher cell queues direction 1. For
			// directions 1 and 2, b is the cell at the lower y and queues 3, and b2 queues 0.
			if (b && !b2) {
				this.pendingDir = 2;
				this.hasPendingDir = true;
				return passable;
			}
			if (!b && b2) {
				this.pendingDir = 1;
				this.hasPendingDir = true;
				return passable;
			}
			if (!b && !b2) {
				return false;
			}
			break;
		case 1:
		case 2:
			if (b && b2) {
				return passable;
			}
			if (b && !b2) {
				this.pendingDir = 3;
				this.hasPendingDir = true;
				return passable;
			}
			if (!b && b2) {
				this.pendingDir = 0;
				this.hasPendingDir = true;
				return passable;
			}
			if (!b && !b2) {
				return false;
			}
			break;
		default:
			return false;
		}
		return false;
	}

	/**
	 * Overworld link test used by checkCollision. It passes walk 1, so when no link matches the
	 * result is 0 and the step is blocked.
	 */
	public int CheckMapLink2(final float n, final float n2, final int n3) {
		return this.checkEventAt(n, n2, n3, 1);
	}

	/**
	 * Scans the current map's links in order and returns on the first match: 1 when a map change
	 * was queued, 2 when the cell may be entered without one, 0 to block. Mode 0 is a step test;
	 * in mode 1 an exact spot starts its change.
	 */
	public int checkEventAt(final float x, final float y, final int mode,
			final int walk) {
		final int spotCount = this.game.mpData.map[this.miCurrentMap].link_cnt;
		final int offset = (int) (this.miSkipNum
				+ (this.miMapSizeX * y + x) * 4.0f);
		for (int n = 0; n < spotCount; ++n) {
			// Spot 0 on map 26 is inactive until eventflg[28] is set.
			if (this.miCurrentMap != 26 || n != 0 || APP.mpData().eventflg[28]) {
				final float spotX = this.game.mpData.map[this.miCurrentMap].link[n].x;
				final float spotY = this.game.mpData.map[this.miCurrentMap].link[n].y;
				final int tileX = (int) spotX;
				final int tileY = (int) spotY;
				if (this.miCurrentMap == 0) {}
				// A link at (-1, -1) catches all: in mode 0, any target cell whose attribute is 1
				// takes this link. It copies the link's target map, entry point and facing, and
				// queues the change by setting mbChanging with mbChange clear; Control's fade
				// phases then carry it out.
				if (spotX == -1.0f && spotY == -1.0f && mode == 0
						&& this.isSolid((int) x, (int) y, offset)) {
					this.miNextMap = this.game.mpData.map[this.miCurrentMap].link[n].next;
					this.entryX = this.game.mpData.map[this.miCurrentMap].link[n].nextx / 16;
					this.entryY = this.game.mpData.map[this.miCurrentMap].link[n].nexty / 16;
					this.miNextPosX2 = this.game.mpData.map[this.miCurrentMap].link[n].nextx;
					this.miNextPosY2 = this.game.mpData.map[this.miCurrentMap].link[n].nexty;
					this.miNextDir = this.game.mpData.map[this.miCurrentMap].link[n].muki;
					this.selectedIndex = n;
					this.mbChange = false;
					this.mbChanging = true;
					this.mbFstMove = false;
					this.game.mpMask.InitFlag(false);
					if (this.miNextMap == 0) {
						this.markerType = 1;
					} else {
						this.markerType = 0;
					}
					if (this.miNextMap == 0) {}
					if (this.miCurrentMap == 1 && this.miNextMap == 0 && !this
							.game.mpData.eventflg[20]) {
						this.game.mpData.eventflg[20] = true;
					}
					return 1;
				}
				// Exact spot: the float comparison needs the walker on the link's whole cell, so
				// link (12, 7) matches only x 12.0, y 7.0. The text view is hidden in both modes.
				if (x == spotX && y == spotY) {
					APP.mpMessage().mpTextView.hide();
					if (mode == 1) {
						// On map 11, link 1 starts changeDemo with the link's target map number as
						// its event id, and the step is blocked.
						if (this.miCurrentMap == 11 && n == 1) {
							this.changeDemoStart(this.game.mpData.map[this.miCurrentMap].link[n].next, 0, 0);
							return 0;
						}
						this.miNextMap = this.game.mpData.map[this.miCurrentMap].link[n].next;
						this.entryX = this.game.mpData.map[this.miCurrentMap].link[n].nextx / 16;
						this.entryY = this.game.mpData.map[this.miCurrentMap].link[n].nexty / 16;
						this.miNextPosX2 = this.game.mpData.map[this.miCurrentMap].link[n].nextx;
						this.miNextPosY2 = this.game.mpData.map[this.miCurrentMap].link[n].nexty;
						this.miNextDir = this.game.mpData.map[this.miCurrentMap].link[n].muki;
						this.markerType = 1;
						this.selectedIndex = n;
						this.mbChange = false;
						this.mbChanging = true;
						this.mbFstMove = false;
						this.game.mpMask.InitFlag(false);
						if (this.miNextMap == 0) {
							this.markerType = 1;
						} else {
							this.markerType = 0;
						}
						return 1;
					}
					return 2;
				}
				// On the overworld, tile bytes 57 and 59 can be entered even though their walk
				// byte is 1. This test is reached only when the map has at least one link and no
				// earlier link matched.
				if (this.miCurrentMap == 0 && mode == 0
						&& (this.miMapData[offset] == 57 || this.miMapData[offset] == 59)) {
					return 2;
				}
			}
		}
		// No link matched: walk 0 passes (2) and anything else blocks (0).
		return walk < 1 ? 2 : 0;
	}

	/**
	 * Called when a step ends. x at or below -8 sets direction 2 and entryX 263.5, and x at or
	 * above 264 sets direction 1 and entryX -7.5. The y tests set direction 0 or 3 with entryY
	 * 263.5 or -7.5. resetPlayer then recentres the view, and returning true makes stepMove skip
	 * addPos.
	 */
	boolean handleScreenEdge() {
		boolean b = true;
		final SLVec2 position = this.player.getPos();
		if (position.x <= -8.0f) {
			this.miMoveDir = 2;
			this.mbMove = true;
			this.entryX = 263.5f;
			this.entryY = position.y;
			this.resetPlayer();
		} else if (position.x >= 264.0f) {
			this.miMoveDir = 1;
			this.mbMove = true;
			this.entryX = -7.5f;
			this.entryY = position.y;
			this.resetPlayer();
		} else if (position.y <= -8.0f) {
			this.miMoveDir = 0;
			this.mbMove = true;
			this.entryX = position.x;
			this.entryY = 263.5f;
			this.resetPlayer();
		} else if (position.y >= 264.0f) {
			this.miMoveDir = 3;
			this.mbMove = true;
			this.entryX = position.x;
			this.entryY = -7.5f;
			this.resetPlayer();
		} else {
			b = false;
		}
		return b;
	}

	/**
	 * Order matters here. The tile remap runs before loadMap, the map id aliases (3 loads as 2, 34
	 * as 1) pick the files before miCurrentMap is restored, and the animation caches are filled from the
	 * freshly loaded data.
	 */
	void ChangeMap() {
		int n = -1;
		// Cleared while the new file loads; the last step sets it back to 256 once the caches are
		// built.
		this.miSkipNum = 0;
		this.pendingCount = 0;
		// previousMapId keeps the old id for the return-point and eventflg[31] checks below.
		this.previousMapId = this.miCurrentMap;
		this.miCurrentMap = this.miNextMap;
		this.no = this.miCurrentMap;
		if (this.game != null) {
			// Doors are reinitialised when the target is the overworld.
			if (this.miNextMap == 0) {
				this.game.mpData.allInitDoor();
			}
			this.applyTileRemap(this.miNextMap);
		}
		// Maps 3 and 34 have no files of their own: they borrow map 2's and map 1's file names,
		// then miCurrentMap is set back to 3 or 34 before loading so later id checks still see the alias.
		if (this.miCurrentMap == 3) {
			this.miCurrentMap = 2;
			this.no = this.miCurrentMap;
			n = 3;
		}
		if (this.miCurrentMap == 34) {
			this.miCurrentMap = 1;
			this.no = this.miCurrentMap;
			n = 34;
		}
		if (this.player != null) {
			this.player.ResetHistory();
		}
		// Entering maps 17, 19, 21 or 26 from the overworld puts the return point (relemit) at the
		// hero's world-map position, 8 pixels lower when the tile below the hero has attribute 0 at normal scale.
		if (this.miNextMap != 17 && this.miNextMap != 19
				&& this.miNextMap != 21 && this.miNextMap != 26
				|| this.previousMapId != 0) {
			if (this.miNextMap == 22) {
				this.game.mpPlayerData.relemit_x = 96.0f;
				this.game.mpPlayerData.relemit_y = 96.0f;
			}
		} else if (this.miMapData[256 + (this.miMapSizeX * ((APP.mpChara().miMapPosY + 16) / 16)
				+ APP.mpChara().miMapPosX / 16) * 4 + 2] == 0) {
			// This lookup runs before loadMap, so miMapData still holds the overworld and the
			// explicit 256 skips its header. A hero at map pixels (100, 200) reads row (200 + 16)
			// / 16 = 13 and column 100 / 16 = 6, so the attribute byte at 256 + (width * 13 + 6) *
			// 4 + 2.
			this.game.mpPlayerData.relemit_x = this.game.mpChara.miWmPosX;
			if (APP.v().MOVE_TYPE) {
				this.game.mpPlayerData.relemit_y = this.game.mpChara.miWmPosY;
			} else {
				this.game.mpPlayerData.relemit_y = this.game.mpChara.miWmPosY + 8;
			}
		} else {
			this.game.mpPlayerData.relemit_x = this.game.mpChara.miWmPosX;
			this.game.mpPlayerData.relemit_y = this.game.mpChara.miWmPosY;
		}
		if (this.previousMapId == 5
				&& this.game.mpData.eventflg[31]) {
			this.game.mpData.eventflg[31] = false;
		}
		// Bit 0 of the map's maptbl type keeps the Lemira light count; without it the count is
		// reset to 0.
		if (this.game != null
				&& (GameData.maptbl[this.no].type & 0x1) == 0x0) {
			this.game.mpPlayerData.lemira_cnt = 0;
		}
		// The texture and cell file names are taken while the id is still the borrowed one, 2 or
		// 1.
		final String s = GameData.mapTex_Name[this.miCurrentMap];
		final String string = GameData.map_Name[this.miCurrentMap] + ".map";
		APP.mpData().allReleaseData();
		if (n == 3) {
			this.no = (this.miCurrentMap = n);
		}
		if (n == 34) {
			this.no = (this.miCurrentMap = n);
		}
		// Once eventflg[1] is set, map 1 always becomes map 34 for the rest of this load, and
		// the tile ids follow from that.
		if (this.miCurrentMap == 1 && this.game.mpData.eventflg[1]) {
			this.no = (this.miCurrentMap = 34);
		}
		// readCells, called from loadMap, also calls onMapEntered with the restored id.
		this.loadMap(s, "townmap1.png", string);
		this.mbChange = true;
		this.mapBuilt = false;
		// tileSet follows the texture name; a name not listed here leaves the previous tileSet in
		// place.
		if (this.miCurrentMap != 0) {
			if (GameData.mapTex_Name[this.miCurrentMap].equals("townmap1.png")) {
				this.tileSet = 0;
			} else if (GameData.mapTex_Name[this.miCurrentMap].equals("townmap2.png")) {
				this.tileSet = 1;
			} else if (GameData.mapTex_Name[this.miCurrentMap].equals("dun1.png")) {
				this.tileSet = 2;
			} else if (GameData.mapTex_Name[this.miCurrentMap].equals("dun2.png")
					|| GameData.mapTex_Name[this.miCurrentMap].equals("dun2a.png")
					|| GameData.mapTex_Name[this.miCurrentMap].equals("dun2b.png")) {
				this.tileSet = 3;
			} else if (GameData.mapTex_Name[this.miCurrentMap].equals("dun3.png")) {
				this.tileSet = 4;
			}
		} else {
			this.tileSet = -1;
		}
		this.mapBuilt = true;
		// Fills tileIds and tileIdsAlt row by row from the first record at byte 256, four bytes
		// per cell. The overworld seeds tileIdsAlt with 240 and map 33 with 224 in place of the
		// cell's tile. The loop stops after miMapSizeY rows or at the end of the data, whichever
		// comes first.
		int n2 = 0;
		int i = 0;
		int j = 256;
		while (j < this.miMapSize) {
			int n3 = this.miMapData[j];
			if (n3 < 0) {
				n3 += 256;
			}
			if (this.miCurrentMap == 0) {
				this.tileIdsAlt[i][n2] = 240;
			} else if (this.miCurrentMap == 33) {
				this.tileIdsAlt[i][n2] = 224;
			} else {
				this.tileIdsAlt[i][n2] = n3;
			}
			this.tileIds[i][n2] = n3;
			++i;
			if (i >= this.miMapSizeX) {
				++n2;
				if (n2 >= this.miMapSizeY) {
					break;
				}
				i = 0;
			}
			j += 4;
		}
		// From here on every cell lookup adds 256 to skip the header. DrawMap also forces
		// this offset on non-overworld maps each frame.
		this.miSkipNum = 256;
		this.mapBuilt = false;
		// The hero's facing and world-map position are set last, from the final map id.
		if (this.game != null) {
			this.game.mpChara.muki = 0;
			this.game.mpChara.setWmPos(this.miCurrentMap);
		}
	}

	private int tileId(final int n, final int n2, final int n3, final int n4) {
		return this.tileId(n, n2, n3, n4, false);
	}

	/**
	 * Returns the tile id to draw for tile byte n at cell (n3, n4), animated by animTick.
	 * Overworld tiles and indoor tiles in tileSet's range go through the phased cache path below.
	 * Other indoor tiles animate only for the map ids listed in the switch. b selects tileIdsAlt
	 * in place of tileIds.
	 */
	private int tileId(int n, final int n2, final int n3, final int n4,
			final boolean b) {
		int animated = 1;
		int base = 0;
		int inRange = 0;
		switch (this.tileSet) {
		case 0:
			// Animated ranges per tileSet: 210 to 217 (base 208), 208 to 215 (208), 193 to 203
			// (192), 241 to 251 (240), 224 to 227 (224).
			if (n >= 210 && n <= 217) {
				base = 208;
				inRange = 1;
			}
			break;
		case 1:
			if (n >= 208 && n <= 215) {
				base = 208;
				inRange = 1;
			}
			break;
		case 2:
			if (n > 192 && n <= 203) {
				base = 192;
				inRange = 1;
			}
			break;
		case 3:
			if (n > 240 && n <= 251) {
				base = 240;
				inRange = 1;
			}
			break;
		case 4:
			if (n >= 224 && n <= 227) {
				base = 224;
				inRange = 1;
			}
			break;
		default:
			break;
		}
		if (this.miCurrentMap != 0 && inRange == 0) {
			switch (this.miCurrentMap) {
			case 32:
				if (n == 56) {
					// Three frames from animTick: ticks 0 to 3 give 56, 4 to 7 give 57, 8 to 11
					// give 58, and the cycle repeats.
					n = this.animTick / 4 % 3 + 56;
				} else if (n == 40) {
					n = this.animTick / 4 % 3 + 40;
				}
				break;
			case 28:
				if (n == 56) {
					n = this.animTick / 4 % 3 + 56;
				} else if (n == 40) {
					n = this.animTick / 4 % 3 + 40;
				}
				break;
			case 31:
				if (n == 61) {
					n = this.animTick / 6 % 3 + 61;
				}
				break;
			case 30:
				if (n == 61) {
					n = this.animTick / 6 % 3 + 61;
				}
				break;
			case 27:
				if (n == 45) {
					n = this.animTick / 5 % 3 + 45;
				} else if (n == 61) {
					n = this.animTick / 6 % 3 + 61;
				}
				break;
			case 22:
				if (n == 145) {
					final int phase = this.animTick / 6 % 3;
					if (phase == 0) {
						n = 145;
					} else if (phase == 1) {
						n = 147;
					} else if (phase == 2) {
						n = 149;
					}
				} else if (n == 144) {
					final int phase = this.animTick / 6 % 3;
					if (phase == 0) {
						n = 144;
					} else if (phase == 1) {
						n = 146;
					} else if (phase == 2) {
						n = 148;
					}
				}
				break;
			case 20:
				if (n == 56) {
					final int phase = this.animTick / 4 % 3;
					if (phase == 0) {
						n = 56;
					} else if (phase >= 1) {
						n = phase + 56;
					}
				} else if (n == 40) {
					final int phase = this.animTick / 4 % 3;
					if (phase == 0) {
						n = 40;
					} else if (phase >= 1) {
						n = phase + 40;
					}
				}
				break;
			case 17:
				if (n == 13) {
					final int phase = this.animTick / 4 % 3;
					if (phase == 0) {
						n = 13;
					} else if (phase == 1) {
						n = 15;
					} else if (phase == 2) {
						n = 31;
					}
				} else if (n == 12) {
					final int phase = this.animTick / 4 % 3;
					if (phase == 0) {
						n = 12;
					} else if (phase == 1) {
						n = 14;
					} else if (phase == 2) {
						n = 30;
					}
				}
				break;
			// Four frames, 156, 266, 282 and 298, as animTick / 4 % 4 runs from 0 to 3. Ids above
			// 255 still work because DrawMap's texture math is done in int.
			case 6:
				if (n == 156) {
					final int phase = this.animTick / 4 % 4;
					if (phase == 0) {
						n = 156;
					} else if (phase == 1) {
						n = 266;
					} else if (phase == 2) {
						n = 282;
					} else if (phase == 3) {
						n = 298;
					}
				}
				break;
			default:
				break;
			}
		} else {
			int waterBase;
			// On the overworld, only tile bytes 212 to 254 animate. Any other tile is drawn as
			// read, but its cache still takes an offset from base 240 when its phase comes up.
			if (inRange == 0) {
				if (n >= 212 && n <= 254) {
					waterBase = n;
				} else {
					animated = 0;
					waterBase = 240;
				}
			} else {
				waterBase = n;
			}
			if (this.mapBuilt) {
				// Phase class of the cell, 0 to 8: column 4, row 5 gives (5 % 3) * 3 + 4 % 3 = 7.
				// Cells outside this tick's class keep their cached frame.
				final int cellPhase = n4 % 3 * 3 + n3 % 3;
				if (Map.frameSequence[this.animTick % 9] != cellPhase) {
					if (animated != 0) {
						if (b) {
							n = this.tileIdsAlt[n3][n4];
						} else {
							n = this.tileIds[n3][n4];
						}
					}
				} else {
					// animPhase is (animTick / 9) % 4 + 1, with 4 wrapped to 0, so it runs 1, 2,
					// 3, 0 as animTick advances in steps of 9.
					this.animPhase = this.animTick / 9 % 4;
					++this.animPhase;
					if (this.animPhase == 4) {
						this.animPhase = 0;
					}
					int animatedTile;
					// Outside a tileSet range, the frame is base + cycleOffsets[animPhase]: base
					// 220 gives 220, 268, 316, 268 for phases 0 to 3.
					if (inRange == 0) {
						final int cycleOffset = Map.cycleOffsets[this.animPhase];
						if (this.animPhase == 0) {
							this.animMode = 0;
							animatedTile = cycleOffset + waterBase;
						} else if (this.animPhase == 1 || this.animPhase == 2
								|| this.animPhase == 3) {
							this.animMode = 1;
							animatedTile = cycleOffset + waterBase;
						} else {
							animatedTile = n;
						}
					} else {
						// Inside a range, the frame points into the extra rows from 256 on. With
						// tileSet 0, tile 212 is 4 above base 208, so it gives 212 at phase 0, 260
						// at phases 1 and 3, and 276 at phase 2.
						animatedTile = n - base;
						if (this.animPhase == 0) {
							animatedTile = n;
						} else if (this.animPhase == 1 || this.animPhase == 2
								|| this.animPhase == 3) {
							if (this.animPhase != 3) {
								animatedTile += (this.animPhase - 1) * 16 + 256;
							} else {
								animatedTile += 256;
							}
						} else {
							animatedTile = n;
						}
					}
					if (!b) {
						this.tileIds[n3][n4] = animatedTile;
					} else {
						this.tileIdsAlt[n3][n4] = animatedTile;
					}
					if (animated != 0) {
						n = animatedTile;
					}
				}
			}
		}
		return n;
	}

	public boolean CheckRoof(final int n, final int n2, final int n3) {
		return this.CheckRoof(n, n2, n3, true);
	}

	/**
	 * Checks map pixels (n, n2) for a roof cell (attribute above 1) and starts or ends the roof
	 * animation. While a fade runs, it sets the final state at once instead. With b set, it also
	 * checks the cell half a tile to the right and can start the animation in either direction.
	 * With b clear, it only reports the first cell.
	 */
	public boolean CheckRoof(final int n, final int n2, final int n3,
			final boolean b) {
		final boolean result = true;
		// Cell under the hero's feet: x 100, y 200 give column 6, row 13.
		final int col = n / 16;
		final int row = (n2 + 8) / 16;
		// Maps 8, 12 and 33 never report a roof.
		if (this.miCurrentMap != 8 && this.miCurrentMap != 12 && this.miCurrentMap != 33) {
			final int dataOffset = this.miSkipNum;
			final int offset = (col + row * this.miMapSizeX) * 4 + dataOffset;
			final int attr = this.miMapData[offset + 2];
			if ((attr < 0 ? attr + 256 : attr) > 1) {
				// While a fade runs, the roof is set at once (animLimit starts at 24 and counts down).
				// If not, and the hero is not under a roof, the roof opens from 0.
				if (b && APP.fadeflg()) {
					this.mbRoofAnim = false;
					this.fieldEvent = true;
					this.animLimit = 24;
					this.animDir = 1;
					this.padState = 0;
					this.mbRoof = true;
					return result;
				}
				if (APP.fadeflg()) {
					this.mbRoof = false;
					this.mbRoofAnim = false;
					this.fieldEvent = true;
					this.animLimit = 0;
					this.animDir = 0;
					this.game.mpChara.pri = 6;
					return false;
				}
				if (b && !this.player.mbRoof) {
					this.mbRoofAnim = true;
					this.fieldEvent = false;
					this.animLimit = 0;
					this.animDir = 0;
					this.game.mpChara.pri = 6;
					this.padState = 0;
				}
				return result;
			}
			if (!b) {
				return false;
			}
			final int col2 = (n + 8) / 16;
			final int row2 = (n2 + 8) / 16;
			final int dataOffset2 = this.miSkipNum;
			final int offset2 = (col2 + row2 * this.miMapSizeX) * 4 + dataOffset2;
			final int attr2 = this.miMapData[offset2 + 2];
			if ((attr2 < 0 ? attr2 + 256 : attr2) > 1) {
				if (b && APP.fadeflg()) {
					this.mbRoofAnim = false;
					this.fieldEvent = true;
					this.animLimit = 24;
					this.animDir = 1;
					this.padState = 0;
					this.mbRoof = true;
					return result;
				}
				if (b && !this.player.mbRoof) {
					this.mbRoofAnim = true;
					this.fieldEvent = false;
					this.animLimit = 0;
					this.animDir = 0;
					this.game.mpChara.pri = 6;
					this.padState = 0;
				}
				if (b && this.fieldEvent) {
					this.mbRoof = true;
				}
				return result;
			}
			// Neither cell is a roof cell, but the hero was under one: this starts the reverse
			// animation from 24 down to 0.
			if (b && this.player.mbRoof) {
				this.mbRoofAnim = true;
				this.fieldEvent = false;
				this.animLimit = 24;
				this.animDir = 1;
				this.game.mpChara.pri = 6;
				this.padState = 0;
			}
		}
		return false;
	}

	/**
	 * Chooses the resolveCellRule variant from animDir and animLimit, and ends the animation at
	 * its limit. Counting up uses the opening rule: the early variant below 13, the late one from
	 * 13, and 24 sets mbRoof. Counting down uses the closing rule: the late variant above 13, the
	 * early one at 13 or below, and 0 clears mbRoof.
	 */
	private int resolveCell(final int n, final int n2, final int n3,
			final boolean b) {
		final byte tile = this.miMapData[n3];
		int n5;
		if (this.animDir == 0) {
			if (this.animLimit < 13) {
				n5 = this.resolveCellRule(n, n2, n3, b, false, false);
			} else {
				n5 = this.resolveCellRule(n, n2, n3, b, false, true);
			}
			if (this.animLimit == 24) {
				this.mbRoofAnim = false;
				this.fieldEvent = true;
				this.mbRoof = true;
				this.game.mpChara.pri = 6;
			}
		} else {
			if (this.animLimit > 13) {
				n5 = this.resolveCellRule(n, n2, n3, b, true, true);
			} else {
				n5 = this.resolveCellRule(n, n2, n3, b, true, false);
			}
			if (this.animLimit == 0) {
				this.mbRoofAnim = false;
				this.fieldEvent = true;
				this.mbRoof = false;
			}
		}
		return n5 < 0 ? n5 + 256 : n5;
	}

	/**
	 * Computes one cell's tile for the roof animation as a box centred on screen cell (8, 12) that
	 * grows or shrinks with animLimit. A cell is inside a box of size k when its column is from 8
	 * - k to 7 + k and its row from 12 - k to 11 + k; with k = 3 that is columns 5 to 10 and rows
	 * 9 to 14. preview suppresses the visitedFlags writes.
	 */
	private int resolveCellRule(final int col, final int row, final int offset,
			final boolean preview, final boolean closing, final boolean late) {
		byte tile = this.miMapData[offset];
		final int animLimit = this.animLimit;
		int cleared = 0;
		if (this.miCurrentMap > 7) {}
		// Opening, early variant: roof cells (attribute above 1) inside the box of size animLimit
		// lose their visitedFlags mark, so their overlay is dropped. Their tile stays the cell's
		// own byte.
		if (!closing) {
			if (!late) {
				if (col >= 8) {
					if (col < 8 + animLimit) {
						if (row >= 12) {
							if (row < 12 + animLimit && this.miMapData[offset + 2] > 1) {
								tile = this.miMapData[offset];
								if (!preview) {
									this.visitedFlags[col][row] = false;
								}
							}
						} else if (row >= 12 - animLimit && this.miMapData[offset + 2] > 1) {
							tile = this.miMapData[offset];
							if (!preview) {
								this.visitedFlags[col][row] = false;
							}
						}
					}
				} else if (col >= 8 - animLimit) {
					if (row >= 12) {
						if (row < 12 + animLimit && this.miMapData[offset + 2] > 1) {
							tile = this.miMapData[offset];
							if (!preview) {
								this.visitedFlags[col][row] = false;
							}
						}
					} else if (row >= 12 - animLimit && this.miMapData[offset + 2] > 1) {
						tile = this.miMapData[offset];
						if (!preview) {
							this.visitedFlags[col][row] = false;
						}
					}
				}
			} else {
				// Opening, late variant: with remaining = 24 - animLimit, non-roof cells
				// (attribute below 2) outside the box become tile 63. At animLimit 20, remaining
				// is 4, so columns 4 to 12 and rows 8 to 15 keep their tiles.
				final int remaining = 24 - animLimit;
				if (col >= 8) {
					if (col > 8 + remaining && this.miMapData[offset + 2] < 2) {
						if (!preview) {
							this.visitedFlags[col][row] = false;
						}
						cleared = 1;
						tile = 63;
					}
				} else if (col < 8 - remaining && this.miMapData[offset + 2] < 2) {
					if (!preview) {
						this.visitedFlags[col][row] = false;
					}
					cleared = 1;
					tile = 63;
				}
				if (cleared == 0) {
					if (row >= 12) {
						if (row >= 12 + remaining && this.miMapData[offset + 2] < 2) {
							if (!preview) {
								this.visitedFlags[col][row] = false;
							}
							tile = 63;
						}
					} else if (row < 12 - remaining && this.miMapData[offset + 2] < 2) {
						if (!preview) {
							this.visitedFlags[col][row] = false;
						}
						tile = 63;
					}
				}
			}
		} else if (!late) {
			// Closing, early variant: roof cells with attribute 2 to 7 outside the box of size
			// animLimit take the attribute value itself as their tile id and are marked visited
			// again.
			int raised;
			if (col >= 8) {
				if (col > 8 + animLimit && this.miMapData[offset + 2] > 1
						&& this.miMapData[offset + 2] < 8) {
					tile = this.miMapData[offset + 2];
					if (!preview) {
						this.visitedFlags[col][row] = true;
					}
					raised = 1;
				} else {
					raised = 0;
				}
			} else if (col < 8 - animLimit && this.miMapData[offset + 2] > 1
					&& this.miMapData[offset + 2] < 8) {
				tile = this.miMapData[offset + 2];
				if (!preview) {
					this.visitedFlags[col][row] = true;
				}
				raised = 1;
			} else {
				raised = 0;
			}
			if (raised == 0) {
				if (row >= 12) {
					if (row >= 12 + animLimit && this.miMapData[offset + 2] > 1
							&& this.miMapData[offset + 2] < 8) {
						tile = this.miMapData[offset + 2];
						if (!preview) {
							this.visitedFlags[col][row] = true;
						}
					}
				} else if (row < 12 - animLimit && this.miMapData[offset + 2] > 1
						&& this.miMapData[offset + 2] < 8) {
					tile = this.miMapData[offset + 2];
					if (!preview) {
						this.visitedFlags[col][row] = true;
					}
				}
			}
		} else {
			// Closing, late variant: with remaining = 24 - animLimit, non-roof cells inside the
			// box of size remaining show their own tile and lose the visited mark; those outside
			// become 63.
			final int remaining = 24 - animLimit;
			if (col >= 8) {
				if (col < 8 + remaining) {
					if (row >= 12) {
						if (row < remaining + 12) {
							if (this.miMapData[offset + 2] < 2) {
								tile = this.miMapData[offset];
								if (!preview) {
									this.visitedFlags[col][row] = false;
								}
							}
						} else if (this.miMapData[offset + 2] < 2) {
							tile = 63;
						}
					} else if (row >= 12 - remaining) {
						if (this.miMapData[offset + 2] < 2) {
							tile = this.miMapData[offset];
							if (!preview) {
								this.visitedFlags[col][row] = false;
							}
						}
					} else if (this.miMapData[offset + 2] < 2) {
						tile = 63;
					}
				} else if (this.miMapData[offset + 2] < 2) {
					tile = 63;
				}
			} else if (col >= 8 - remaining) {
				if (row >= 12) {
					if (row < remaining + 12) {
						if (this.miMapData[offset + 2] < 2) {
							tile = this.miMapData[offset];
							if (!preview) {
								this.visitedFlags[col][row] = false;
							}
						}
					} else if (this.miMapData[offset + 2] < 2) {
						tile = 63;
					}
				} else if (row >= 12 - remaining) {
					if (this.miMapData[offset + 2] < 2) {
						tile = this.miMapData[offset];
						if (!preview) {
							this.visitedFlags[col][row] = false;
						}
					}
				} else if (this.miMapData[offset + 2] < 2) {
					tile = 63;
				}
			} else if (this.miMapData[offset + 2] < 2) {
				tile = 63;
			}
		}
		return tile;
	}

	/**
	 * True when the cell's attribute byte is exactly 1.
	 */
	private boolean isSolid(final int n, final int n2, final int n3) {
		return this.miMapData[n3 + 2] == 1;
	}

	private void onMapEntered(final int currentMapId_) {
		if (currentMapId_ == 2) {
			// These indices are absolute byte offsets into miMapData with the header included. They
			// are only valid for the map 2 file layout, and they write the tile byte and the walk
			// byte of consecutive 4-byte records.
			this.miMapData[1968] = 27;
			this.miMapData[1971] = 0;
			this.miMapData[1972] = 27;
			this.miMapData[1975] = 0;
			this.miMapData[1976] = 27;
			this.miMapData[1979] = 0;
		} else if (currentMapId_ == 21 && this.game.mpData.eventflg[1]) {
			this.game.mpData.boxflg[1] = true;
		}
		this.no = currentMapId_;
		// eventIndexAt answers only while this is 1, which is on every map but id 0.
		this.encountersEnabled = ((currentMapId_ != 0) ? 1 : 0);
	}

	/**
	 * The table resets to identity on every map change. Replacements apply only after
	 * eventflg[1], for the overworld and for maps 8 and 12. specialTiles ends at the -1
	 * entry.
	 */
	private void applyTileRemap(final int n) {
		int i = 0;
		for (int j = 0; j < 256; ++j) {
			this.tileRemap[j] = j;
		}
		if (this.game.mpData.eventflg[1]) {
			if (n == 0) {
				// Overworld: tiles 6 to 10, 22 to 26 and 38 to 42 all become 105, and tile 54
				// becomes 71.
				while (i < 5) {
					this.tileRemap[i + 6] = 105;
					this.tileRemap[i + 22] = 105;
					this.tileRemap[i + 38] = 105;
					++i;
				}
				this.tileRemap[54] = 71;
			} else if (n == 8) {
				while (Map.specialTiles[i] >= 0) {
					this.tileRemap[Map.specialTiles[i]] = 16;
					++i;
				}
			} else if (n == 12) {
				while (Map.specialTiles[i] >= 0) {
					this.tileRemap[Map.specialTiles[i]] = 89;
					++i;
				}
			}
		}
	}

	/**
	 * Sets offsetX and offsetY to the given point minus 112, then applies one frame of shake,
	 * moving the map by 1.25 times the shake offset.
	 */
	private void scrollCamera(final int n, final int n2) {
		this.offsetX = n - 120 + 8;
		this.offsetY = n2 - 120 + 8;
		if (this.pendingDx > 0) {
			--this.pendingDx;
			this.offsetX += Map.shakeOffsets[this.pendingDx & 0x3];
			this.miMapPosX += Map.shakeOffsets[this.pendingDx & 0x3] * 1.25f;
		} else if (this.yurecnty > 0) {
			--this.yurecnty;
			this.offsetY += Map.shakeOffsets[this.yurecnty & 0x3];
			this.miMapPosY += Map.shakeOffsets[this.yurecnty & 0x3] * 1.25f;
			// During a vertical shake, the hero sprite moves opposite to the map around y 158 +
			// DISP_Y, and it is put back there on the last frame.
			if (this.yurecnty == 0) {
				this.game.mpChara.mfPosY = APP.v().DISP_Y + 158.0f;
			} else {
				this.game.mpChara.mfPosY = 158.0f - Map.shakeOffsets[this.yurecnty & 0x3] * 1.25f + APP.v().DISP_Y;
			}
		}
	}

	/**
	 * Starts a scripted transition that changeDemo then runs step by step. Event ids from 0 up are
	 * link indexes on the current map, except 999, which returns to the overworld return point. -1
	 * is the rise and -2 the drop into map 9.
	 */
	void changeDemoStart(final int eventId, final int n, final int n2) {
		this.scrollCamera(n, n2);
		this.changedemoflg = true;
		this.eventStep = 0;
		this.eventId = eventId;
	}

	/**
	 * Per-frame driver for the sequence set up by changeDemoStart; it clears changedemoflg itself
	 * when the sequence ends.
	 */
	void changeDemo() {
		if (this.eventId >= 0) {
			if (this.eventStep == 0) {
				if (!this.mbMove) {
					++this.eventStep;
				}
			} else if (this.eventStep == 1) {
				this.game.mpMask.setFade(300, 0, true);
				++this.eventStep;
			} else if (this.eventStep == 2) {
				if (this.game.mpMask.mbMaskEnd) {
					++this.eventStep;
				}
			} else if (this.eventStep == 3) {
				// Returns to the overworld at the stored return point (relemit_x, relemit_y), 16
				// pixels lower when leaving maps 26 to 33, then reads the data file again.
				if (this.eventId == 999) {
					final float panelX = this.game.mpPlayerData.relemit_x;
					float panelY = this.game.mpPlayerData.relemit_y;
					if (this.miCurrentMap >= 26 && this.miCurrentMap <= 33) {
						panelY += 16.0f;
					}
					this.miNextMap = 0;
					this.ChangeMap();
					this.SetCharaPos(panelX, panelY, 0, false);
					APP.datafile().read();
					this.mbFstMove = false;
					this.mapBuilt = false;
				} else {
					final float targetX = this.game.mpData.map[this.no].link[this.eventId].next;
					// Target 1 is sent to map 34 once eventflg[1] is set, matching the alias
					// in ChangeMap.
					this.placeEvent((int) (this.game.mpData.eventflg[1] && targetX == 1.0f ? 34.0f : targetX),
							this.game.mpData.map[this.no].link[this.eventId].nextx,
							this.game.mpData.map[this.no].link[this.eventId].nexty,
							this.game.mpData.map[this.no].link[this.eventId].muki);
				}
				// Both branches end by giving the hero a wait of 5 and fading back in over 300.
				this.game.mpChara.wait = 5;
				this.changedemoflg = false;
				GameSys.setFade(-300);
				this.game.mpMask.setFade(-300, 0, false);
			}
		} else if (this.eventId == -1) {
			// Bit 2 of the map's maptbl type chooses between the short rise that shakes and lands, and
			// the long rise that fades out to the overworld.
			final float exitFlag = GameData.maptbl[this.miCurrentMap].type & 0x4;
			// The rise starts at speed 2 and waits for any running step to finish.
			if (this.eventStep == 0) {
				this.slideSpeed = 2;
				if (!this.mbMove) {
					++this.eventStep;
				}
			} else if (this.eventStep == 1) {
				this.game.sound.setSe(31, 5);
				++this.eventStep;
			} else if (this.eventStep == 2) {
				// Rising speed grows by 3 per frame, so the sprite climbs 2, 5, 8, 11 pixels on
				// successive frames. The short rise stops at -13 and shakes for 4 frames. The long
				// one waits until y is above -38 and sound check(31) returns -1, then fades out.
				this.game.mpChara.mfPosY -= (float) this.slideSpeed;
				this.slideSpeed += 3;
				if (exitFlag == 0.0f) {
					if (this.game.mpChara.mfPosY < -13.0f) {
						this.game.mpChara.mfPosY = -13.0f;
						this.eventStep = 4;
						this.game.sound.setSe(28, 5);
						this.pendingDx = 4;
						this.game.mpMask.mbMaskComp = true;
					}
				} else if (this.game.mpChara.mfPosY < -38.0f
						&& APP.sound().check(31) == -1) {
					GameSys.setFade(500);
					this.game.mpMask.setFade(500, 0, true);
					this.input.BeginMask(0, 15, 15);
					++this.eventStep;
				}
			} else if (this.eventStep == 3 && this.game.mpMask.mbEnable
					&& this.game.mpMask.mbMaskComp) {
				// Long rise, after the fade completes: loads the overworld and places the hero at
				// (752, 768), with the sprite above the screen at y -32. It then clears the roof
				// state and fades back in for the fall in step 4.
				this.miNextMap = 0;
				this.ChangeMap();
				APP.datafile().read();
				GameSys.setFade(-500);
				this.game.mpMask.setFade(-500, 0, true);
				++this.eventStep;
				this.game.sound.setSe(29, 5);
				this.SetCharaPos(752.0f, 768.0f, 0);
				this.player.SetPosFloat(160.0f, -32.0f);
				this.mbRoof = false;
				this.animLimit = 0;
				this.fieldEvent = true;
				APP.mpChara().mbRoof = false;
			} else if (this.eventStep == 4 && this.game.mpMask.mbMaskComp
					&& this.pendingDx == 0) {
				// Fall: speed drops by 3 per frame. The sequence ends once the sprite reaches y
				// 151, where it is put back at the standard spot (160, 190 + DISP_Y).
				this.game.mpChara.mfPosY += (float) this.slideSpeed;
				this.slideSpeed -= 3;
				if (this.game.mpChara.mfPosY >= 151.0f) {
					this.player.SetPosFloat(160.0f, 190.0f + APP.v().DISP_Y);
					this.game.mpChara.wait = 5;
					this.changedemoflg = false;
					this.game.mpMask.InitFlag(false);
				}
			}
		} else if (this.eventId == -2) {
			// Drop into map 9: the hero is hidden and sound 29 plays; eventStep then counts idle
			// frames up to 10 before the fade out.
			if (this.eventStep == 0) {
				this.game.mpChara.disp = false;
				this.game.sound.setSe(29, 5);
				++this.eventStep;
			} else if (this.eventStep < 10) {
				++this.eventStep;
			} else if (this.eventStep == 10) {
				GameSys.setFade(500);
				this.game.mpMask.setFade(500, 0, true);
				++this.eventStep;
			} else if (this.eventStep == 11 && !this.game.fadeflg) {
				// Once the fade is done, map 9 is loaded with entry (528, 80), which is cell (33,
				// 5) in entryX and entryY. Puppets are rebuilt, and the hero is shown above the
				// screen at y -39.
				this.placeEvent(9, 528, 80, 0);
				this.miNextMap = 9;
				this.entryX = 33.0f;
				this.entryY = 5.0f;
				this.miNextPosX2 = 528.0f;
				this.miNextPosY2 = 80.0f;
				this.miNextDir = 0;
				this.ChangeMap();
				APP.S_DeletePuppet();
				APP.S_InitPuppet();
				this.resetPlayer();
				this.game.mpChara.disp = true;
				this.game.mpChara.mfPosY = -39.0f;
				this.slideSpeed = 2;
				this.game.setMapBgm();
				this.game.initPriorityQueue();
				GameSys.setFade(-500);
				this.game.mpMask.setFade(-500, 0, true);
				++this.eventStep;
			} else if (this.eventStep >= 12 && !this.game.fadeflg) {
				++this.eventStep;
				// spin the walker every other frame while it drops in
				if ((this.eventStep & 0x1) == 0x0) {
					// Facing turns 3, 1, 0, 2 and back to 3, one change on every even step.
					if (this.game.mpChara.miDir == 3) {
						this.game.mpChara.miDir = 1;
					} else if (this.game.mpChara.miDir == 1) {
						this.game.mpChara.miDir = 0;
					} else if (this.game.mpChara.miDir == 0) {
						this.game.mpChara.miDir = 2;
					} else if (this.game.mpChara.miDir == 2) {
						this.game.mpChara.miDir = 3;
					}
				}
				// Falling speed grows by 1 per frame from 2. Landing at 151 + DISP_Y restores the
				// standard spot and facing 0.
				this.game.mpChara.disp_y += this.slideSpeed;
				this.game.mpChara.mfPosY += (float) this.slideSpeed;
				++this.slideSpeed;
				if (this.game.mpChara.mfPosY >= 151.0f + APP.v().DISP_Y) {
					this.player.SetPosFloat(160.0f, 190.0f + APP.v().DISP_Y);
					this.game.mpChara.wait = 5;
					this.game.mpChara.muki = 0;
					this.game.mpChara.miDir = 0;
					this.changedemoflg = false;
				}
			}
		}
	}

	/**
	 * Sets the hero's map position and facing directly. Doors are reset when the target is the
	 * overworld, or map 2 while the current id is above 4. The hero's roof flag comes from
	 * hasEventAt at the new point.
	 */
	private void placeEvent(final int mapId, final int pixelX, final int pixelY,
			final int facing) {
		this.game.mpChara.x = pixelX;
		this.game.mpChara.y = pixelY;
		this.game.mpChara.muki = facing;
		if (mapId == 0) {
			this.game.mpData.allInitDoor();
		}
		if (mapId == 2 && this.no > 4) {
			this.game.mpData.allInitDoor();
		}
		this.game.mpChara.mbRoof = this.hasEventAt(pixelX, pixelY);
	}

	public void onTick() {
	}

	/**
	 * Returns (attribute & 15) - 2 when that is 0 to 9, otherwise -1: attribute 5 gives 3 and
	 * attribute 1 gives -1. While encountersEnabled is 0, as onMapEntered sets it for id 0, the
	 * result is -1.
	 */
	private int eventIndexAt(final int n, final int n2) {
		int n3 = -1;
		if (this.encountersEnabled != 0) {
			final int n4 = (this.getAttribute(n, n2) & 0xF) - 2;
			if (n4 >= 0 && n4 < 10) {
				n3 = n4;
			}
		}
		return n3;
	}

	/**
	 * Tests the cell under the point rounded by half a cell, and the cell under its unrounded x in
	 * the same row. Pixels (104, 200) test columns 7 and 6 in row 13.
	 */
	private boolean hasEventAt(final int n, final int n2) {
		final int n3 = (n + 8) / 16;
		final int n4 = (n2 + 8) / 16;
		return this.eventIndexAt(n3, n4) >= 0 || this.eventIndexAt(n / 16, n4) >= 0;
	}

	/**
	 * With b clear, n and n2 are screen pixels converted to collision cells: n / 16 minus the
	 * scroll in 20-pixel cells, less a further 18.75 when the scroll is negative. n 160 with
	 * miMapPosX -50 gives 10 + 68.75 / 20 = 13.44, so cell 13. Points outside the 18 by 30 grid
	 * count as true.
	 */
	public boolean checkMask(int n, int n2, final boolean b) {
		if (!b) {
			// convert screen pixels to collision grid cells
			if (this.miMapPosX >= 0.0f) {
				n = (int) (n / 16 - this.miMapPosX / 20.0f);
			} else {
				n = (int) (n / 16 - (this.miMapPosX - 18.75f) / 20.0f);
			}
			if (this.miMapPosY >= 0.0f) {
				n2 = (int) (n2 / 16 - this.miMapPosY / 20.0f);
			} else {
				n2 = (int) (n2 / 16 - (this.miMapPosY - 18.75f) / 20.0f);
			}
		}
		return n < 0 ? true : n2 < 0 ? true : n >= 18 ? true : n2 >= 30 ? true : this.collision[n][n2];
	}

	/**
	 * On maps 2 and 3, draws from mpImage with the fixed values 220, 320, 40 and 20 at map point
	 * (250, 400) plus the scroll, at priority 5. Priority is then set back to 1.
	 */
	public void drawUpper() {
		if (this.no == 2 || this.no == 3) {
			final int n = (int) (250.0f + this.miMapPosX);
			final int n2 = (int) (400.0f + this.miMapPosY);
			SLRender3D.SetPriority(5);
			SLRender3D.DrawImage(this.mpImage, n, n2, 220, 320, 40.0f, 20.0f);
			SLRender3D.SetPriority(1);
		}
	}

	/**
	 * Applies only under MOVE_TYPE, whose steps are whole 16-pixel cells: a target of 168 becomes
	 * 160, and entryX is lowered by 10 along with it.
	 */
	void snapToGrid() {
		if (APP.v().MOVE_TYPE) {
			if ((int) this.miNextPosX2 % 16 != 0) {
				this.entryX -= 10.0f;
				this.miNextPosX2 -= 8.0f;
			}
			if ((int) this.miNextPosY2 % 16 != 0) {
				this.entryY -= 10.0f;
				this.miNextPosY2 -= 8.0f;
			}
		}
	}

	private static class SpriteFrame {
		final int[] values;

		SpriteFrame(final int... values) {
			this.values = values;
		}
	}

	/**
	 * One fixed map cell: x and y in cells, the tile drawn there, and the walk value read in place
	 * of the cell's walk byte.
	 */
	private static class Hotspot {
		final int x, y, tile, walkValue;

		Hotspot(final int x, final int y, final int tile, final int walkValue) {
			this.x = x;
			this.y = y;
			this.tile = tile;
			this.walkValue = walkValue;
		}
	}
}
