/*
 * Draws and reads an on-screen directional pad made of a base, four arrow sprites and two knob
 * layers. checkHit decides whether a touch belongs to the pad: a touch inside the hit radius uses
 * the pad centre, and a touch outside it starts a floating pad around the point where it began.
 * Each frame, checkState reads the touch position from the shared SLTouchPanel and measures its
 * offset from that centre. It picks a direction from 90-degree sectors, lights the matching arrow
 * and moves the knob. getKeyState turns the direction and mode into bit values. setBlink,
 * startPulse and updateAnim drive a looping pulse that cross-fades the two knob layers while the
 * pad is idle.
 */
package com.valvirio.android_googleplay.dq1_gp;

class CKeyView extends SLView {
    private int mode;
    /**
     * Dead-zone length: an offset shorter than this gives no direction.
     */
    private float threshold;
    /**
     * -1 means no direction, 0 to 3 are up, down, left and right, and 4 is a centre tap.
     */
    private int direction;
    private int lastDirection;
    private float touchDistance;
    /**
     * Turn latch: while set, small moves keep the previous direction instead of the sector's
     * direction.
     */
    private boolean turning;
    /**
     * Start of the current touch, used to work out dt in checkState.
     */
    private long startTime;
    private final float maxScale;
    private final float minScale;
    private final float dimAlpha;
    private final float hitRadius;
    private SLFrameCtrl pulse;
    private SLImageView[] sprites;
    private SLVec2 target;
    /**
     * anchors[0] is the reference point for detecting a turn near a diagonal; anchors[1] is only
     * ever set, in resetState.
     */
    private SLVec2[] anchors;
    /**
     * 0 means undecided, 1 means the touch started inside the hit radius (fixed pad), and 2 means
     * it started outside (floating around origin).
     */
    private int phase;
    private SLVec2 origin;
    private SLTouchPanel input;
    private boolean active;

    public CKeyView(SLImage[] textures, SLTouchPanel input) {
        this.maxScale = 1.3f;
        this.minScale = 1.0f;
        this.dimAlpha = 0.8f;
        this.hitRadius = 75.0f;
        this.pulse = null;
        this.sprites = new SLImageView[7];
        this.target = new SLVec2();
        this.anchors = SLVec2.CreateArray(2);
        this.phase = 0;
        this.origin = new SLVec2();
        this.input = input;
        // Distance of each arrow from the centre, e.g. base height 200 and arrow height 40 give
        // (200 + 80 - 20) / 2 = 130.
        float delta = (textures[0].getHeight() + 80 - textures[1].getHeight() / 2) / 2;
        SLVec2 anim = new SLVec2();
        anim.x = textures[1].getWidth();
        anim.y = textures[1].getHeight() / 2;
        // Slot 0 is the base, 1 to 4 are the up, down, left and right arrows, 5 and 6 are the two
        // knob layers. The index-based loops in checkState and updateSprites rely on this order.
        for (int i = 0; i < 7; i++) {
            SLImageView sprite;
            switch (i) {
                case 0:
                    sprite = new SLImageView(textures[0]);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    sprite = new SLImageView(textures[1]);
                    // Arrows and knobs hold two frames; checkState sets frame 1 for the lit arrow and
                    // knob, frame 0 otherwise.
                    sprite.setCutDataIndex(1, 2, 0);
                    break;
                case 5:
                case 6:
                    sprite = new SLImageView(textures[2]);
                    sprite.setCutDataIndex(1, 2, 0);
                    break;
                default:
                    continue;
            }
            switch (i) {
                case 1:
                    sprite.setPos(0.0f, -delta);
                    break;
                case 2:
                    sprite.setPos(0.0f, delta);
                    sprite.setRotate(180.0f);
                    break;
                case 3:
                    sprite.setPos(-delta, 0.0f);
                    sprite.setRotate(270.0f);
                    break;
                case 4:
                    sprite.setPos(delta, 0.0f);
                    sprite.setRotate(90.0f);
                    break;
                default:
                    break;
            }
            sprite.offsetTypeCenter();
            this.sprites[i] = sprite;
            addChild(sprite);
        }
        this.pulse = new SLFrameCtrl();
        this.active = false;
        // The touch radius is half the base width; checkState also uses it to limit how far the
        // knob can travel.
        setTouchDistance(this.sprites[0].getSize().x / 2.0f);
        offsetTypeCenter();
        setTouchAction(true);
        // resetState reads target and scale, so it must run after both exist; checkState then sets the
        // first alpha and frame state.
        resetState();
        checkState();
    }

    @Override
    public SLVec2 getRealSize() {
        SLVec2 touch = this.sprites[0].getSize();
        touch.x *= mScale.x;
        touch.y *= mScale.y;
        return touch;
    }

    public void setTouchDistance(float distance) {
        this.touchDistance = distance;
    }

    public void setTarget(SLVec2 target) {
        this.target.set(target);
    }

    /**
     * Maps direction to a bit value: up 2, down 8, left 1, right 4, centre tap 16 (direction 0 is
     * the upper arm, sprite 1). Mode 1 always gives 0. Mode 2 with no live direction falls back to
     * the last held one, so a release still reports the final push.
     */
    public int getKeyState() {
        int ret = 0;
        if (this.mode != 1) {
            int dir = this.direction;
            if (this.mode == 2 && this.direction == -1) {
                dir = this.lastDirection;
            }
            switch (dir) {
                case 0:
                    ret = 2;
                    break;
                case 1:
                    ret = 8;
                    break;
                case 2:
                    ret = 1;
                    break;
                case 3:
                    ret = 4;
                    break;
                case 4:
                    ret = 16;
                    break;
            }
        }
        return ret;
    }

    @Override
    public boolean checkHit(SLVec2 point) {
        float dpi = SLFunc.GetDpiScale();
        float dist = this.touchDistance * mScale.x;
        // With a dpi scale of 1 and dist 75, the radius becomes 75 / 150 * 80 + 70 = 110; a dist
        // of 150 or more is used as is.
        float diameter = 150.0f / dpi;
        float d0 = 70.0f / dpi;
        // Small sticks are mapped onto a larger minimum hit radius
        float radius = dist < diameter ? dist / diameter * (diameter - d0) + d0 : dist;
        SLVec2 dir = new SLVec2();
        // Takes the point halfway between mHitRect.x and mHitRect.w, and between y and h, then
        // subtracts the touch point.
        dir.x = (mHitRect.x + mHitRect.w) / 2.0f - point.x;
        dir.y = (mHitRect.y + mHitRect.h) / 2.0f - point.y;
        boolean hit;
        if (SLMath.length(new SLVec2(dir)) > radius) {
            // On first contact outside the radius, the pad floats: state is reset, the clock
            // restarts and origin marks where the touch began. It returns false until the touch
            // has moved threshold away from that origin.
            if (this.phase == 0) {
                long time = this.input.getNowTime(0);
                resetState();
                this.startTime = time;
                this.phase = 2;
                this.origin.set(point);
            } else if (this.phase == 2) {
                SLVec2 touchVec = new SLVec2(point);
                touchVec.x -= this.origin.x;
                touchVec.y -= this.origin.y;
                if (SLMath.length(touchVec) >= this.threshold) {
                    return true;
                }
            }
            hit = false;
        } else {
            // A first contact inside the radius fixes the pad at its own position.
            if (this.phase == 0) {
                this.phase = 1;
            }
            hit = true;
        }
        return hit;
    }

    /**
     * Puts every anchor back on the current touch, clears both directions and the turn latch, and
     * sets the dead zone to 75 scaled units. phase returns to 0, so the next checkHit picks
     * fixed or floating again.
     */
    public void resetState() {
        this.anchors[0].set(this.target);
        this.anchors[1].set(this.target);
        this.direction = -1;
        this.lastDirection = -1;
        this.turning = false;
        this.mTouchActive = false;
        resetTouchState();
        // Larger dead zone until the first direction is chosen; checkState drops it to 20 once a
        // direction is held.
        this.threshold = 75.0f * mScale.x;
        this.phase = 0;
    }

    public void checkState() {
        setTarget(this.input.getPos(0));
        long now = this.input.getNowTime(0);
        // A new touch clears the previous gesture and restarts the timer that checkState compares
        // against 100 ms.
        if (isTouchTrig()) {
            resetState();
            this.startTime = now;
        }
        int[] statusList = new int[7];
        for (int n = 1; n <= 6; n++) {
            statusList[n] = 0;
        }
        if (!isTouchActive() && isTouch()) {
            this.mTouchActive = true;
        }
        int prevDir = this.direction;
        long time = SLFunc.GetSysTime();
        // Elapsed time between GetSysTime and startTime; only the dt < 100 test below reads it.
        int dt = (int) (time - this.startTime);
        if (isTouchActive()) {
            // While held, the base and arrows dim to alpha 165 and the knob layers are raised in
            // priority.
            for (int n2 = 0; n2 < 7; n2++) {
                if (n2 != 5 && n2 != 6) {
                    this.sprites[n2].setAlpha(165);
                }
            }
            this.sprites[5].setPriority(1);
            this.sprites[6].setPriority(1);
            SLVec2 vec = new SLVec2(this.target);
            if (this.phase == 2) {
                vec.x -= this.origin.x;
                vec.y -= this.origin.y;
            } else {
                vec.x -= mPos.x;
                vec.y -= mPos.y;
            }
            float k = SLMath.length(vec);
            // Adding 45 centres each 90-degree sector on an arm. For example, angle 10 gives
            // angle2 55, which is up (0), and angle 100 gives 145, which is right (3).
            float angle = SLMath.angleDegrees(vec.x, -vec.y);
            float angle2 = angle + 45.0f;
            if (angle2 >= 360.0f) {
                angle2 -= 360.0f;
            }
            if (k < this.threshold) {
                this.direction = -1;
                this.anchors[0].set(this.target);
            } else {
                if (angle2 < 90.0f) {
                    this.direction = 0;
                } else if (angle2 < 180.0f) {
                    this.direction = 3;
                } else if (angle2 < 270.0f) {
                    this.direction = 1;
                } else {
                    this.direction = 2;
                }
                float angle3;
                // The empty loop leaves angle3 = angle2 mod 90, the position inside the sector;
                // values near 0 or 90 lie next to a diagonal. For example, angle2 145 gives 235,
                // then 145, then 55.
                for (angle3 = angle2 + 90.0f; angle3 >= 90.0f; angle3 -= 90.0f) {
                }
                // Only near a diagonal may the direction turn with the movement since the last anchor
                if (!(angle3 < 32.5f) && !(angle3 >= 90.0f - 32.5f)) {
                    // In the middle of a sector the latch is cleared, so the plain sector
                    // direction stands.
                    this.turning = false;
                } else {
                    SLVec2 vec2 = new SLVec2();
                    vec2.x = this.target.x - this.anchors[0].x;
                    vec2.y = this.target.y - this.anchors[0].y;
                    // angle4 is the direction of the movement since the anchor, rotated relative
                    // to the current arm and mirrored for the far edge. If it points back by 90
                    // degrees or more, the direction switches to the neighbouring arm across that
                    // diagonal and the latch is set. The anchor then moves to the touch.
                    if (SLMath.length(vec2) > 10.0f) {
                        float angle4 = SLMath.angleDegrees(vec2.x, -vec2.y);
                        float angle5 = angle3 < 45.0f ? angle4 : angle4 + 90.0f;
                        switch (this.direction) {
                            case 0:
                                break;
                            case 1:
                                angle4 = angle3 < 45.0f ? angle5 - 180.0f : angle5 - 270.0f;
                                break;
                            case 2:
                                angle4 = angle3 < 45.0f ? angle5 - 270.0f : angle5 - 360.0f;
                                break;
                            case 3:
                                angle4 = angle3 < 45.0f ? angle5 - 90.0f : angle5 - 180.0f;
                                break;
                        }
                        if (angle4 <= -180.0f) {
                            angle4 += 360.0f;
                        } else if (angle4 >= 180.0f) {
                            angle4 -= 360.0f;
                        }
                        if (angle3 >= 45.0f) {
                            angle4 *= -1.0f;
                        }
                        if (angle4 < 0.0f && SLMath.Abs(angle4) >= 90.0f) {
                            switch (this.direction) {
                                case 0:
                                    this.direction = angle3 < 45.0f ? 2 : 3;
                                    break;
                                case 1:
                                    this.direction = angle3 < 45.0f ? 3 : 2;
                                    break;
                                case 2:
                                    this.direction = angle3 < 45.0f ? 1 : 0;
                                    break;
                                case 3:
                                    this.direction = angle3 < 45.0f ? 0 : 1;
                                    break;
                            }
                            this.turning = true;
                        }
                        this.anchors[0].set(this.target);
                    } else if (this.turning) {
                        this.direction = prevDir;
                    }
                }
                // Directions 0 to 3 map to arrow sprites 1 to 4; the lit arrow goes to alpha 255,
                // and the knob's frame is set through statusList[5].
                int dirNum = -1;
                switch (this.direction) {
                    case 0:
                        dirNum = 1;
                        break;
                    case 1:
                        dirNum = 2;
                        break;
                    case 2:
                        dirNum = 3;
                        break;
                    case 3:
                        dirNum = 4;
                        break;
                }
                if (dirNum != -1) {
                    statusList[dirNum] = 1;
                    this.sprites[dirNum].setAlpha(255);
                    statusList[5] = 1;
                }
            }
            SLVec2 pos = new SLVec2();
            // The knob follows the touch but stops touchDistance - 70 from the centre, e.g. with
            // touchDistance 150 and k 200 it sits 80 away.
            float touchRadius = this.touchDistance - 70.0f;
            if (!(k > touchRadius)) {
                touchRadius = k;
            }
            pos.x = SLMath.sinDeg(angle) * touchRadius;
            pos.y = -touchRadius * SLMath.CosDeg(angle);
            this.sprites[5].setPos(pos);
            this.sprites[6].setPos(pos);
        } else {
            // With no touch, the pad dims to alpha 102, the knob recentres and no direction is
            // reported.
            for (int n3 = 0; n3 < 7; n3++) {
                if (n3 != 5 && n3 != 6) {
                    this.sprites[n3].setAlpha(102);
                }
            }
            this.sprites[5].setPos(0.0f, 0.0f);
            this.sprites[6].setPos(0.0f, 0.0f);
            this.direction = -1;
        }
        switch (this.direction) {
            case 0:
            case 1:
            case 2:
            case 3:
                this.threshold = 20.0f;
                break;
        }
        // A tap closer to the pad centre than threshold reports 4, the centre tap (bit 16).
        if (isTap()) {
            SLVec2 vec3 = new SLVec2(this.target);
            vec3.x -= mPos.x;
            vec3.y -= mPos.y;
            if (SLMath.length(vec3) < this.threshold) {
                this.direction = 4;
            }
        }
        this.mode = 0;
        if (this.direction != 4) {
            if (!isTap() || this.lastDirection == -1) {
                // mode 1 is set only within the first 100 ms of a touch. mode 2 is set on release
                // after some direction was held, and getKeyState then reports that direction.
                if (dt < 100) {
                    this.mode = 1;
                    if (this.direction != -1) {
                        this.lastDirection = this.direction;
                    }
                }
            } else {
                this.mode = 2;
            }
        }
        // statusList[6] is always 0 here; updateSprites sets sprite 6's frame itself while
        // pulsing.
        for (int n4 = 1; n4 <= 6; n4++) {
            this.sprites[n4].setCutIndex(statusList[n4]);
        }
        updateSprites();
    }

    public void setBlink(boolean flag) {
        // The pulse restarts only on a change from off to on; both changes refresh the sprites.
        if (this.active != flag) {
            this.active = flag;
            if (flag) {
                startPulse(1.0f);
            }
            updateSprites();
        }
    }

    public void startPulse(float speed) {
        // Sets up a looping 60-frame counter that runs at the current frame ratio.
        this.pulse.setFrameRatio(SLFunc.GetFpsObj().getFrameRatio());
        this.pulse.setFrameMax(60.0f);
        this.pulse.setSpeed(speed);
        this.pulse.setLoop(true);
        this.pulse.set();
    }

    @Override
    public boolean isEndAnim() {
        // Without blinking the animation always counts as finished.
        return this.active ? this.pulse.isEnd() : true;
    }

    @Override
    public boolean updateAnim() {
        if (!this.pulse.update()) {
        }
        updateSprites();
        return isEndAnim();
    }

    protected void updateSprites() {
        // While the pad is touched, only knob layer 5 shows; when idle and not blinking, it shows
        // at alpha 204.
        if (isTouchActive()) {
            this.sprites[5].setAlpha(331);
            this.sprites[6].hide();
            return;
        }
        if (!this.active) {
            this.sprites[5].setAlpha(204);
            this.sprites[6].hide();
            return;
        }
        // Turns the frame into a weight s1 from 1 to 0 and back. Frame 0 gives 1.3, clamped to 1;
        // frame 15 gives 1.95, folded to 0.65; frame 30 gives 2.6, wrapped to 0.
        float s1 = this.pulse.getFrame() * (1.3f * 2.0f) / this.pulse.getFrameMax() + 1.3f;
        if (s1 >= 1.3f * 2.0f) {
            s1 -= 1.3f * 2.0f;
        }
        if (s1 > 1.3f) {
            s1 = (1.3f * 2.0f) - s1;
        }
        if (s1 > 1.0f) {
            s1 = 1.0f;
        }
        float s2 = 1.0f - s1;
        // The layers cross-fade: layer 5 is brightest at s1 0, and layer 6 is brightest at s1 1.
        // For s1 0.65, the alphas are 0.5775 * 255 * 0.8 = 117 and 0.8775 * 255 * 0.8 = 179.
        float s3 = 1.0f - (s2 * s2);
        float s4 = 1.0f - (s1 * s1);
        this.sprites[5].setAlpha((int) (s4 * 255.0f * 0.8f));
        this.sprites[6].setAlpha((int) (255.0f * s3 * 0.8f));
        this.sprites[6].visible();
        this.sprites[6].setCutIndex(1);
    }
}
