/*
 * Represents a character walking the field. It keeps a world position whose value times 16 gives
 * the tile coordinates, a screen position for drawing, a facing with a two-frame walk animation,
 * and a ten-entry position history. clearText is the per-frame update: it advances the animation
 * timer and draws through draw(), which loads the three textures on first use via init(). It then
 * stores map.isBlocked's answer for the current tile in eventTriggered and records pixel
 * coordinates. move asks the map whether a step in a direction is possible, plays a throttled bump
 * sound when it is not, and calls map.startMove. pushHistory feeds the trail, whose oldest entry
 * places the glow sprite.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class FieldWalker extends Disposable {
    public int kind;
    /**
     * Draw position on screen; it starts at x 160 and half the display height, and
     * setScreenPosition moves it.
     */
    public float screenX;
    public float screenY;
    /**
     * translate and setTile keep tileX = (int)(worldX * 16); for example, worldX 2.5 gives tileX
     * 40.
     */
    public float worldX;
    public float worldY;
    public float offsetX;
    public float offsetY;
    /**
     * isTouching scales these by 1.25 to compare them with touch coordinates.
     */
    public int tileX;
    public int tileY;
    public int pending;
    public int pauseTicks;
    /**
     * Row index into DIRECTION_OFFSETS, so 0 to 3; draw() also uses it to pick the sprite cell.
     */
    public int facing;
    /**
     * Toggles between 0 and 1 each time animTimer reaches 60.
     */
    public int animFrame;
    /**
     * clearText adds 6 per call, so the frame flips on every tenth call.
     */
    public int animTimer;
    /**
     * Result of the last canMoveTo check in move().
     */
    public boolean moved;
    public boolean hitTested;
    public boolean sideways;
    /**
     * clearText updates this only while the map has a nonzero mapId and no pending event;
     * otherwise it keeps its last value.
     */
    public boolean eventTriggered;
    /**
     * When false, draw() draws nothing.
     */
    public boolean visible;
    public boolean moveLocked;
    public int stepCount;
    public int stepBudget;
    public int hitTop;
    public int hitBottom;
    public int mode;
    public int delay;
    /**
     * Last touch position, -1 when there is none; isTouching falls back to it.
     */
    public int touchX;
    public int touchY;
    public int stepSize;
    /**
     * The bump sound plays only when this is at or below zero. move() lowers it on every call that
     * does not play the sound, so it can go negative while walking freely and the next bump sounds
     * at once.
     */
    public int cooldown;
    /**
     * Truncated copy of worldX and worldY, taken at the end of clearText.
     */
    public int pixelX;
    public int pixelY;
    public int lastFrame;

    /**
     * Set on the first init() call; release() does not clear it, so textures are not loaded again
     * after release.
     */
    private boolean assetsLoaded;
    /**
     * Copied from tileX and tileY only while GameContext.getState().mode is 0, so they hold the
     * last tile reached in that mode.
     */
    public int lastTileX;
    public int lastTileY;

    /**
     * フィールド上のキャラ描画
     */
    public Texture frontSprite;
    public Texture sideSprite;
    public Texture glowSprite;

    /**
     * move() calls map.startMove only while this is false.
     */
    public boolean wasMoving;

    public GameContext2 game;
    public FieldMap map;
    public int[][] frameTable = new int[6][3];
    public int[] counters = new int[6];
    /**
     * Index 0 is the newest entry and 9 the oldest; pushHistory shifts entries upward, and draw()
     * places the glow sprite at entry 9.
     */
    public PositionSnapshot[] history = new PositionSnapshot[10];

    /**
     * One row per facing. draw() reads column 2 as the side sprite's x offset and the sum of
     * columns 3 and 4 as its y offset, each scaled by 1.25; facing 3, for example, gives x -5 and
     * y -6.25.
     */
    private static final int[][] DIRECTION_OFFSETS = {
            {0, 0, 4, 0, 0},
            {1, 0, 4, 0, -1},
            {2, 0, -4, 0, 0},
            {3, 0, -4, -4, -1}
    };

    public FieldWalker(int kind) {
        this.kind = kind;
        this.screenX = 160.0f;
        this.screenY = GameContext.getDisplay().height / 2.0f;
        this.worldX = 0.0f;
        this.worldY = 0.0f;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.pending = 0;
        this.pauseTicks = 0;
        this.facing = 0;
        this.animFrame = 0;
        this.animTimer = 0;
        this.wasMoving = false;
        this.hitTested = false;
        this.sideways = false;
        this.eventTriggered = false;
        // Every slot is filled here because pushHistory, draw and clearHistory dereference the
        // entries without null checks.
        for (int i = 0; i < 10; i++) {
            this.history[i] = new PositionSnapshot();
            this.history[i].posX = 0.0f;
            this.history[i].posY = 0.0f;
            this.history[i].frame = 0;
        }
        this.assetsLoaded = false;
        this.pixelX = 0;
        this.pixelY = 0;
        this.lastFrame = 0;
        this.stepCount = 0;
        this.stepBudget = 0;
        this.visible = true;
        this.hitTop = 110;
        this.hitBottom = 97;
        this.mode = 0;
        this.delay = 0;
        this.touchX = -1;
        this.touchY = -1;
        this.stepSize = 3;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setMap(FieldMap map) {
        this.map = map;
    }

    public void setContext(GameContext2 game) {
        this.game = game;
    }

    @Override
    public void release() {
        // Each texture is passed to Engine.updateObject and then nulled, so a second release()
        // call does nothing.
        if (this.frontSprite != null) {
            Engine.updateObject(this.frontSprite);
            this.frontSprite = null;
        }
        if (this.glowSprite != null) {
            Engine.updateObject(this.glowSprite);
            this.glowSprite = null;
        }
        if (this.sideSprite != null) {
            Engine.updateObject(this.sideSprite);
            this.sideSprite = null;
        }
    }

    public void init() {
        // Runs at the start of every draw(), so the textures load on the first drawn frame, each
        // with filtering turned on.
        if (!this.assetsLoaded) {
            this.assetsLoaded = true;
            this.frontSprite = Texture.load(GameContext.getResources().get("sd_00.png"), 4);
            this.frontSprite.setFiltered(true);
            this.glowSprite = Texture.load(GameContext.getResources().get("sd_0e.png"), 4);
            this.glowSprite.setFiltered(true);
            this.sideSprite = Texture.load(GameContext.getResources().get("sd_15.png"), 4);
            this.sideSprite.setFiltered(true);
        }
    }

    /**
     * draw() runs with the updated timer, and the event check reads history[0].frame as left by
     * the last pushHistory call.
     */
    public void clearText() {
        this.animTimer += 6;
        draw();
        if (this.map.mapId != 0 && !this.map.eventPending) {
            this.eventTriggered = this.map.isBlocked(this.tileX, this.tileY, this.history[0].frame);
        }
        this.pixelX = (int) this.worldX;
        this.pixelY = (int) this.worldY;
    }

    public void draw() {
        init();
        if (this.visible) {
            // Checked before the cell is computed, so the flip shows on the same call that reaches
            // 60.
            if (this.animTimer >= 60) {
                if (this.animFrame == 0) {
                    this.animFrame = 1;
                } else {
                    this.animFrame = 0;
                }
                this.animTimer = 0;
            }
            // Cells are 20 wide, two per facing: facing 2 with frame 1 gives x (2 * 2 + 1) * 20 =
            // 100. Every sprite draw here uses a 20 by 31 cell.
            float frameX = (float) ((this.facing * 2 + this.animFrame) * 20);
            // The glow takes both its position and its facing from the oldest history entry.
            if (this.game.status.flags[31]) {
                float posX = this.history[9].posX;
                float posY = this.history[9].posY;
                int frameNum = this.history[9].frame;
                float glowFrameX = (float) ((frameNum * 2 + this.animFrame) * 20);
                this.game.drawSprite(this.glowSprite, posX, posY, glowFrameX, 0.0f, 20.0f, 31.0f, 3);
            }
            // Only the front sprite is drawn unless flag 29 is set, or flag 0 is set without flags
            // 4 and 13; in those cases the side sprite is drawn as well.
            if (!this.game.status.flags[29] && (!this.game.status.flags[0] || this.game.status.flags[4] || this.game.status.flags[13])) {
                if (!this.game.status.flags[29]) {
                    this.game.drawSprite(this.frontSprite, this.screenX, this.screenY + 1.0f, frameX, 0.0f, 20.0f, 31.0f, 3);
                }
            } else {
                float sideX = this.screenX + (DIRECTION_OFFSETS[this.facing][2] * 1.25f);
                float sideY = this.screenY + ((DIRECTION_OFFSETS[this.facing][3] + DIRECTION_OFFSETS[this.facing][4]) * 1.25f);
                // For facings 0 and 2 the side sprite is drawn after the front one; for 1 and 3 it
                // is drawn before it.
                if (this.facing == 0 || this.facing == 2) {
                    this.game.drawSprite(this.frontSprite, this.screenX, this.screenY + 1.0f, frameX, 0.0f, 20.0f, 31.0f, 3);
                    this.game.drawSprite(this.sideSprite, sideX, sideY + 1.0f, frameX, 0.0f, 20.0f, 31.0f, 3);
                } else {
                    this.game.drawSprite(this.sideSprite, sideX, sideY + 1.0f, frameX, 0.0f, 20.0f, 31.0f, 3);
                    this.game.drawSprite(this.frontSprite, this.screenX, this.screenY + 1.0f, frameX, 0.0f, 20.0f, 31.0f, 3);
                }
            }
        }
    }

    public void move(int dir, int extra) {
        boolean canMoveResult = this.map.canMoveTo(this.worldX, this.worldY, dir, -1);
        // Facing turns toward dir even when the step is refused.
        this.facing = dir;
        // 進めないときは間隔を空けてぶつかり音を鳴らす
        if (!canMoveResult && !this.game.control.muted && this.cooldown <= 0) {
            this.game.sound.play(28, 5);
            this.cooldown = 5;
        } else {
            this.cooldown--;
        }
        // A move is started only from rest and only when the map allows it.
        if (!this.wasMoving && canMoveResult) {
            this.map.startMove(this.facing);
        }
        this.moved = canMoveResult;
    }

    /**
     * The shifts run from 9 down to 1 so each entry reads its lower neighbour before that
     * neighbour is overwritten. Shifted positions also get dx or dy added: history[0].posX 100
     * with dx 2 becomes history[1].posX 102. Slot 0 then takes oldX and oldY.
     */
    public void pushHistory(float dx, float oldX, float dy, float oldY, int frame) {
        this.history[9].posX = this.history[8].posX + dx;
        this.history[8].posX = this.history[7].posX + dx;
        this.history[7].posX = this.history[6].posX + dx;
        this.history[6].posX = this.history[5].posX + dx;
        this.history[5].posX = this.history[4].posX + dx;
        this.history[4].posX = this.history[3].posX + dx;
        this.history[3].posX = this.history[2].posX + dx;
        this.history[2].posX = this.history[1].posX + dx;
        this.history[1].posX = this.history[0].posX + dx;
        this.history[0].posX = oldX;
        this.history[9].posY = this.history[8].posY + dy;
        this.history[8].posY = this.history[7].posY + dy;
        this.history[7].posY = this.history[6].posY + dy;
        this.history[6].posY = this.history[5].posY + dy;
        this.history[5].posY = this.history[4].posY + dy;
        this.history[4].posY = this.history[3].posY + dy;
        this.history[3].posY = this.history[2].posY + dy;
        this.history[2].posY = this.history[1].posY + dy;
        this.history[1].posY = this.history[0].posY + dy;
        this.history[0].posY = oldY;

        // Uses the already shifted entries: trailX = worldX - (screenX - posX) * 0.1, so worldX 3,
        // screenX 147 and posX 137 give 2.
        for (int i = 0; i < 10; i++) {
            float diffX = this.screenX - this.history[i].posX;
            float diffY = this.screenY - this.history[i].posY;
            this.history[i].trailX = this.worldX - (diffX * 0.1f);
            this.history[i].trailY = this.worldY - (diffY * 0.1f);
        }
        // Frames shift without any offset; slot 0 takes the new frame, which becomes the glow's
        // facing once it reaches slot 9.
        this.history[9].frame = this.history[8].frame;
        this.history[8].frame = this.history[7].frame;
        this.history[7].frame = this.history[6].frame;
        this.history[6].frame = this.history[5].frame;
        this.history[5].frame = this.history[4].frame;
        this.history[4].frame = this.history[3].frame;
        this.history[3].frame = this.history[2].frame;
        this.history[2].frame = this.history[1].frame;
        this.history[1].frame = this.history[0].frame;
        this.history[0].frame = frame;
    }

    /**
     * Zeroes positions and frames in place but leaves trailX and trailY as they were.
     */
    public void clearHistory() {
        for (int i = 0; i < this.history.length; i++) {
            this.history[i].posX = 0.0f;
            this.history[i].posY = 0.0f;
            this.history[i].frame = 0;
        }
    }

    /**
     * Shifts a center point to the draw position; for example, center (160, 120) gives (147, 81).
     */
    public void setScreenPosition(float centerX, float centerY) {
        this.screenX = (centerX - 10.0f) - 3.0f;
        this.screenY = (centerY - 32.0f) - 7.0f;
    }

    /**
     * Both bounds are open, so a difference of exactly 20 on either axis does not count. Tile
     * coordinates are scaled by 1.25 first: tileX 40 maps to x 50, so touch x values from 31 to 69
     * match.
     */
    boolean isTouching(int x, int y) {
        boolean touching = false;
        float dx = x - this.tileX * 1.25f;
        float dy = y - this.tileY * 1.25f;
        if (!(dx <= -20.0f) && !(dx >= 20.0f) && !(dy <= -20.0f) && !(dy >= 20.0f)) {
            touching = true;
        } else if (this.touchX != -1 && this.touchY != -1) {
            // 直前のタッチ位置からの距離でも判定する
            float touchDx = x - this.touchX;
            float touchDy = y - this.touchY;
            if (!(touchDx <= -20.0f) && !(touchDx >= 20.0f) && !(touchDy <= -20.0f) && !(touchDy >= 20.0f)) {
                touching = true;
            }
        }
        return touching;
    }

    public Vec2 getPosition() {
        // A new Vec2 on each call, so changing it does not move the walker.
        Vec2 pos = new Vec2();
        pos.x = this.worldX;
        pos.y = this.worldY;
        return pos;
    }

    public void translate(float dx, float dy) {
        this.worldX += dx;
        this.worldY += dy;
        // The cast truncates toward zero: worldX 2.51 gives tileX 40, and negative positions round
        // up.
        this.tileX = (int) (this.worldX * 16.0f);
        this.tileY = (int) (this.worldY * 16.0f);
        if (GameContext.getState().mode == 0) {
            this.lastTileX = this.tileX;
            this.lastTileY = this.tileY;
        }
    }

    /**
     * Inverse of translate's mapping: tileX 40 gives worldX 2.5, which maps back to the same tile.
     */
    public void setTile(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.worldX = ((float) this.tileX) / 16.0f;
        this.worldY = ((float) this.tileY) / 16.0f;
        if (GameContext.getState().mode == 0) {
            this.lastTileX = this.tileX;
            this.lastTileY = this.tileY;
        }
    }

    public void initHistory() {
        // Entries 1 to 9 become separate copies of entry 0, so later shifts do not make them alias
        // one another.
        for (int i = 1; i < this.history.length; i++) {
            this.history[i] = new PositionSnapshot(this.history[0]);
        }
    }
}
