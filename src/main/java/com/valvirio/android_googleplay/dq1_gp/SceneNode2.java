/*
 * Keeps a tree of rectangular nodes, each with position, drag offset, scale, rotation, alignment,
 * a z-order and its own paint, and runs layout, drawing, ticking and touch handling over it.
 * Setters mark a node dirty with flag 32; refresh then rebuilds the local and world matrices, the
 * axis-aligned bounds and the clip rectangle, starting from the parent. Draw, tick and input walk
 * the childArray snapshot, which is rebuilt each time children are added, removed or re-sorted.
 * processInput runs once per frame from the root: it routes each touch pointer to the children
 * first, then to the node itself, and passes on a bitmask of pointers already claimed so siblings
 * underneath skip them. Subclasses react through the onOriginComputed, onTransformUpdated and
 * onStateChanged hooks.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.graphics.Matrix;

import java.util.Iterator;

/**
 * Ordered by z-order through compareTo, so children sort by zOrder when their parent's list is
 * sorted.
 */
class SceneNode2 extends Disposable implements Comparable<Object> {
    /**
     * Size in local units; draw and computeOrigin multiply it by worldSize to get screen extents.
     */
    protected Vec2 size;
    protected Vec2 position;
    protected Vec2 scale;
    protected Vec2 stretch;
    protected float rotation;
    protected BitFlags flags;
    protected Vec2 offset;
    protected int zOrder;
    protected TextPaint paint;
    /**
     * Bit set read by computeOrigin and setAlignment: 0x1 and 0x2 pick the top or bottom edge,
     * 0x10 and 0x20 the left or right edge, and no bit on an axis means centered.
     */
    protected int alignment;
    /**
     * Each axis is -1, 0 or 1, derived from alignment by setAlignment.
     */
    protected Vec2 alignFactor;
    /**
     * setSize resets this to half the size; until then it keeps the constructor's (1, 1).
     */
    protected Vec2 pivot;
    protected Matrix localMatrix;
    protected Matrix worldMatrix;
    protected SpriteList children;
    /**
     * Snapshot of children in sorted order; every traversal iterates it rather than the live list.
     */
    protected SceneNode2[] childArray;
    protected Vec2[] corners;
    /**
     * Axis-aligned box around the four transformed corners; containsPoint tests it.
     */
    protected FloatRect2 bounds;
    protected Vec2 worldPosition;
    protected Vec2 worldSize;
    /**
     * Area that descendants may draw and take touches in. layout keeps it within the parent's
     * rectangle.
     */
    protected FloatRect2 clipRect;
    protected SceneNode2 parent;
    /**
     * Per-frame touch bits. The low bits come from getPointerState: 1 just down, 2 held, 4 up, 8
     * just released. processInput adds release, move-out and gesture bits above them.
     */
    protected int pointerState;
    protected int prevPointerState;
    /**
     * Index of the pointer this node tracks, or -1 when none.
     */
    protected int activePointer;
    /**
     * One bit per pointer index 0 to 4 that this node listens to; the default 1 means only pointer
     * 0.
     */
    protected int pointerMask;
    protected float pointerValue;
    protected boolean engaged;
    /**
     * Pointers that are down inside bounds this frame. Only clipping nodes fill it, and
     * isPointerFree reads it from ancestors.
     */
    protected int hitMask;
    /**
     * The viewport size is read once, when the class is initialized. Root nodes use this box as
     * their clip area.
     */
    private static FloatRect2 DEFAULT_BOUNDS = new FloatRect2(0.0f, 0.0f, RenderHelper.viewportWidth, RenderHelper.viewportHeight);

    public SceneNode2() {
        this.size = new Vec2();
        this.position = new Vec2();
        this.scale = new Vec2(1.0f, 1.0f);
        this.stretch = new Vec2(1.0f, 1.0f);
        this.flags = new BitFlags();
        this.offset = new Vec2();
        this.paint = new TextPaint();
        this.alignFactor = new Vec2();
        this.pivot = new Vec2(1.0f, 1.0f);
        this.localMatrix = new Matrix();
        this.worldMatrix = new Matrix();
        this.children = new SpriteList();
        this.childArray = null;
        this.corners = null;
        this.bounds = new FloatRect2();
        this.worldPosition = new Vec2();
        this.worldSize = new Vec2();
        this.clipRect = new FloatRect2();
        this.clearText();
    }

    /**
     * Sets position and then size after the reset. Going through setSize also moves the pivot to
     * the center, for example (30, 10) for a 60 by 20 node.
     */
    public SceneNode2(final float n, final float n2, final float n3, final float n4) {
        this.size = new Vec2();
        this.position = new Vec2();
        this.scale = new Vec2(1.0f, 1.0f);
        this.stretch = new Vec2(1.0f, 1.0f);
        this.flags = new BitFlags();
        this.offset = new Vec2();
        this.paint = new TextPaint();
        this.alignFactor = new Vec2();
        this.pivot = new Vec2(1.0f, 1.0f);
        this.localMatrix = new Matrix();
        this.worldMatrix = new Matrix();
        this.children = new SpriteList();
        this.childArray = null;
        this.corners = null;
        this.bounds = new FloatRect2();
        this.worldPosition = new Vec2();
        this.worldSize = new Vec2();
        this.clipRect = new FloatRect2();
        this.clearText();
        this.setPosition(n, n2);
        this.setSize(n3, n4);
    }

    /**
     * Detaches from the parent before disposing the children, so the parent's snapshot no longer
     * holds this node while it is torn down.
     */
    @Override
    public void release() {
        this.detachFromParent();
        this.disposeChildren();
        super.release();
    }

    /**
     * Puts the node back to its defaults: dirty (32), auto-dispose (16), children touchable (512),
     * top-left alignment and visible. The size is written directly as (1, 1), so the pivot is not
     * recomputed.
     */
    private void clearText() {
        this.zOrder = 0;
        this.position.set(0.0f, 0.0f);
        this.offset.set(0.0f, 0.0f);
        this.size.set(1.0f, 1.0f);
        this.stretch.set(1.0f, 1.0f);
        this.scale.set(1.0f, 1.0f);
        this.rotation = 0.0f;
        this.flags.clearAll();
        this.flags.addFlags(32);
        this.alignTopLeft();
        this.flags.addFlags(16);
        this.flags.addFlags(512);
        this.parent = null;
        this.pointerState = 0;
        this.prevPointerState = 0;
        this.activePointer = -1;
        this.pointerMask = 1;
        this.engaged = false;
        this.hitMask = 0;
        this.children.clear();
        this.childArray = this.buildChildArray();
        this.paint.clearText().setAntiAlias(true);
        this.show();
    }

    /**
     * Moves from the world position to the aligned corner. With alignment 0, worldPosition (100,
     * 50), size (20, 10) and worldSize (2, 2), the origin becomes (100 - 40/2, 50 - 20/2) = (80,
     * 40). With 17, the top-left setting, the origin stays at (100, 50).
     */
    public void computeOrigin() {
        float n = this.worldPosition.x;
        float n2 = this.worldPosition.y;
        if ((0x20 & this.alignment) != 0x0) {
            n -= this.size.x * this.worldSize.x;
        }
        else if ((0x10 & this.alignment) == 0x0) {
            n -= this.size.x * this.worldSize.x / 2.0f;
        }
        if ((0x2 & this.alignment) != 0x0) {
            n2 -= this.size.y * this.worldSize.y;
        }
        else if ((0x1 & this.alignment) == 0x0) {
            n2 -= this.size.y * this.worldSize.y / 2.0f;
        }
        this.onOriginComputed(n, n2);
    }

    public void onOriginComputed(final float n, final float n2) {
    }

    /**
     * Sets world placement directly, bypassing layout, then computes the origin from it.
     */
    public void setBounds(final Vec2 vec2, final Vec2 vec3) {
        this.worldPosition.set(vec2);
        this.worldSize.set(vec3);
        this.computeOrigin();
    }

    /**
     * Hidden nodes skip their whole subtree.
     */
    public void draw() {
        if (this.isVisible()) {
            final float n = this.size.x * this.worldSize.x;
            final float n2 = this.size.y * this.worldSize.y;
            final Vec2 worldPosition = this.worldPosition;
            FloatRect2 clipRect;
            if (this.hasParent()) {
                clipRect = this.parent.getClipRect();
            }
            else {
                clipRect = SceneNode2.DEFAULT_BOUNDS;
            }
            // Narrows the render clip to this node's rectangle while its children draw, then
            // restores the parent's rectangle afterwards.
            if (this.isClipEnabled()) {
                RenderHelper.addStateChange(this.clipRect.left, this.clipRect.top, this.clipRect.right - this.clipRect.left, this.clipRect.bottom - this.clipRect.top);
            }
            // Computes the origin only when the node's screen rectangle overlaps the parent's clip
            // area, so off-screen nodes skip their own drawing step. Children are still visited
            // either way.
            if (!(n + worldPosition.x < clipRect.left) && !(worldPosition.x > clipRect.right) && !(n2 + worldPosition.y < clipRect.top) && !(worldPosition.y > clipRect.bottom)) {
                this.computeOrigin();
            }
            for (int i = 0; i < this.childArray.length; ++i) {
                this.childArray[i].draw();
            }
            if (this.isClipEnabled()) {
                RenderHelper.addStateChange(clipRect.left, clipRect.top, clipRect.right - clipRect.left, clipRect.bottom - clipRect.top);
            }
        }
    }

    public Vec2 getWorldPosition() {
        return this.worldPosition;
    }

    public Vec2 getWorldSize() {
        return this.worldSize;
    }

    public FloatRect2 getClipRect() {
        return this.clipRect;
    }

    /**
     * Takes the parent's world origin (n, n2), world scale (n3, n4) and clip area. Example: parent
     * at (10, 20) with scale (2, 2), node at (5, 5) with no offset and scale 1 gives worldPosition
     * (20, 30) and worldSize (2, 2).
     */
    public void layout(final float n, final float n2, final float n3, final float n4, final FloatRect2 set) {
        final Vec2 absolutePosition = this.getAbsolutePosition();
        final float n5 = n + absolutePosition.x * n3;
        final float n6 = n2 + absolutePosition.y * n4;
        final float n7 = this.scale.x * n3;
        final float n8 = this.scale.y * n4;
        // A clipping node's rectangle is its own extent cut down to the parent's. Other nodes just
        // inherit the parent's rectangle.
        if (this.isClipEnabled()) {
            this.clipRect.left = MathUtil.maxFloat(set.left, n5);
            this.clipRect.top = MathUtil.maxFloat(set.top, n6);
            this.clipRect.right = MathUtil.minFloat(set.right, this.size.x * n7 + n5);
            this.clipRect.bottom = MathUtil.minFloat(set.bottom, this.size.y * n8 + n6);
        }
        else {
            this.clipRect.set(set.left, set.top, set.right, set.bottom);
        }
        this.worldPosition.set(n5, n6);
        this.worldSize.set(n7, n8);
    }

    public void layoutFromParent() {
        if (!this.hasParent()) {
            this.layout(0.0f, 0.0f, 1.0f, 1.0f, SceneNode2.DEFAULT_BOUNDS);
        }
        else {
            this.layout(this.parent.getWorldPosition().x, this.parent.getWorldPosition().y, this.parent.getWorldSize().x, this.parent.getWorldSize().y, this.parent.getClipRect());
        }
    }

    public void setVisible(final boolean b) {
        this.flags.applyFlag(1, b);
    }

    public void show() {
        this.setVisible(true);
    }

    public void hide() {
        this.setVisible(false);
    }

    public boolean isVisible() {
        return this.flags.hasFlags(1);
    }

    public void setClipEnabled(final boolean b) {
        if (this.flags.hasFlags(2) != b) {
            this.flags.applyFlag(2, b);
        }
    }

    public boolean isClipEnabled() {
        return this.flags.hasFlags(2);
    }

    /**
     * Only meaningful after this frame's processInput has filled hitMask on this node.
     */
    public boolean hasHitPointer(final int n) {
        return (this.hitMask & 1 << n) != 0x0;
    }

    // A pointer is blocked by any clipping ancestor that it does not hit.
    public boolean isPointerFree(final int n) {
        SceneNode2 sceneNode2 = this;
        while ((sceneNode2 = sceneNode2.getParent()) != null) {
            if (sceneNode2.isClipEnabled() && !sceneNode2.hasHitPointer(n)) {
                return false;
            }
        }
        return true;
    }

    public void setTouchCaptured(final boolean b) {
        this.flags.applyFlag(1024, b);
    }

    /**
     * Only a real change marks the node dirty, so setting the same value again costs no refresh.
     * The offset, scale and rotation setters follow the same rule.
     */
    public void setPosition(final float x, final float y) {
        if (this.position.x != x || this.position.y != y) {
            this.position.set(x, y);
            this.flags.addFlags(32);
        }
    }

    public void setPosition2(final Vec2 vec2) {
        this.setPosition(vec2.x, vec2.y);
    }

    public Vec2 getPosition() {
        return new Vec2(this.position);
    }

    /**
     * Position plus the drag offset; layout and updateTransform place the node with this value.
     */
    Vec2 getAbsolutePosition() {
        final Vec2 vec2 = new Vec2(this.position);
        vec2.add(this.offset);
        return vec2;
    }

    public void setOffset(final float n, final float n2) {
        if (n != this.offset.x || n2 != this.offset.y) {
            this.offset.set(n, n2);
            this.flags.addFlags(32);
        }
    }

    public void setOffset(final Vec2 vec2) {
        this.setOffset(vec2.x, vec2.y);
    }

    public Vec2 getPositionCopy() {
        return new Vec2(this.position);
    }

    public void setPosition(final Vec2 vec2) {
        this.setPosition2(vec2);
    }

    /**
     * Folds the offset into the position, leaving the absolute position unchanged. processInput
     * calls it when a drag ends.
     */
    public void absorbOffset() {
        this.setPosition(this.position.x + this.offset.x, this.position.y + this.offset.y);
        this.setOffset(0.0f, 0.0f);
    }

    /**
     * Folds only the x offset into the position and keeps the y offset.
     */
    public void absorbOffsetX() {
        this.setPosition(this.position.x + this.offset.x, this.position.y);
        this.setOffset(0.0f, this.offset.y);
    }

    public void setScale(final float x, final float y) {
        if (this.scale.x != x || this.scale.y != y) {
            this.scale.set(x, y);
            this.flags.addFlags(32);
        }
    }

    public void setUniformScale(final float n) {
        this.setScale(n, n);
    }

    public Vec2 getScale() {
        return new Vec2(this.scale);
    }

    public void setRotation(final float rotation) {
        if (rotation != this.rotation) {
            this.rotation = rotation;
            this.flags.addFlags(32);
        }
    }

    /**
     * Besides marking the node dirty, a size change sets flag 64 when flag 128 is on, which asks
     * refreshIfDirty for a layout pass.
     */
    public void setSize(final float x, final float y) {
        if (this.size.x != x || this.size.y != y) {
            this.size.set(x, y);
            this.pivot.set(x / 2.0f, y / 2.0f);
            this.flags.addFlags(32);
            if (this.flags.hasFlags(128)) {
                this.flags.addFlags(64);
            }
        }
    }

    public Vec2 getSize() {
        return new Vec2(this.size);
    }

    /**
     * Scaled, stretched size. For example size (10, 4), stretch (2, 1) and scale (0.5, 3) give
     * (10, 12).
     */
    public Vec2 init() {
        final Vec2 vec2 = new Vec2(this.size);
        vec2.x *= this.stretch.x * this.scale.x;
        vec2.y *= this.stretch.y * this.scale.y;
        return vec2;
    }

    public boolean pickTickSelf() {
        return this.shouldTickSelf() || this.shouldTick();
    }

    /**
     * Hidden nodes are not ticked and neither are their children.
     */
    public void tick() {
        if (this.isVisible()) {
            this.pickTickSelf();
            for (int i = 0; i < this.childArray.length; ++i) {
                this.childArray[i].tick();
            }
        }
    }

    public boolean shouldTickSelf() {
        return true;
    }

    public boolean shouldTick() {
        return this.shouldTickSelf();
    }

    /**
     * Distance from the node's origin to its alignment anchor. Example: size (40, 20), unit scale
     * and stretch, alignment 17 give (-1·20, -1·10) = (-20, -10).
     */
    public Vec2 computeAlignOffset() {
        return new Vec2(this.alignFactor.x * MathUtil.absFloat(this.scale.x * this.stretch.x) * this.pivot.x, this.alignFactor.y * MathUtil.absFloat(this.scale.y * this.stretch.y) * this.pivot.y);
    }

    /**
     * The dirty flag is cleared at the start. The local matrix is built as scale, then rotation,
     * then translation to the absolute position minus the alignment offset, measured against the
     * parent's own alignment offset. With the example above and no parent, the node translates by
     * position + (20, 10).
     */
    public void updateTransform() {
        this.flags.removeFlags(32);
        final Vec2 alignOffset = this.computeAlignOffset();
        this.localMatrix.reset();
        this.localMatrix.postScale(this.scale.x, this.scale.y);
        this.localMatrix.postRotate(this.rotation);
        final Vec2 absolutePosition = this.getAbsolutePosition();
        if (this.hasParent()) {
            alignOffset.subtract(this.parent.computeAlignOffset());
        }
        this.localMatrix.postTranslate(absolutePosition.x - alignOffset.x, absolutePosition.y - alignOffset.y);
        // The world matrix must come after the parent's, which holds because refresh and
        // updateTransform work from the top of the tree down.
        if (this.hasParent()) {
            this.worldMatrix.setConcat(this.parent.getWorldMatrix(), this.localMatrix);
        }
        else {
            this.worldMatrix.set(this.localMatrix);
        }
        this.corners = MathUtil.transformCorners(new Vec2(this.size.x, this.size.y), this.worldMatrix);
        float maxX = this.corners[0].x;
        float maxY = this.corners[0].y;
        float minX = maxX;
        float minY = maxY;
        for (int i = 1; i < this.corners.length; ++i) {
            minX = MathUtil.minFloat(minX, this.corners[i].x);
            maxX = MathUtil.maxFloat(maxX, this.corners[i].x);
            minY = MathUtil.minFloat(minY, this.corners[i].y);
            maxY = MathUtil.maxFloat(maxY, this.corners[i].y);
        }
        this.bounds.set(minX, minY, maxX, maxY);
        // Layout runs after the matrices are built. Every child is then updated unconditionally,
        // because each one depends on this node's new world matrix.
        this.layoutFromParent();
        this.onTransformUpdated();
        this.flags.removeFlags(64);
        for (int j = 0; j < this.childArray.length; ++j) {
            this.childArray[j].updateTransform();
        }
    }

    public void onTransformUpdated() {
    }

    public final Matrix getWorldMatrix() {
        return this.worldMatrix;
    }

    public void invalidate() {
        this.flags.addFlags(32);
    }

    public final boolean isDirty() {
        return this.flags.hasFlags(32);
    }

    /**
     * Returns true only when a full transform update ran, and that update has already refreshed
     * the subtree. A pending size change (flag 64) without the dirty flag only redoes the layout
     * and returns false.
     */
    public boolean refreshIfDirty() {
        if (!this.isDirty()) {
            if (this.flags.hasFlags(64)) {
                this.layoutFromParent();
                this.onTransformUpdated();
                this.flags.removeFlags(64);
            }
            return false;
        }
        this.updateTransform();
        return true;
    }

    public void refresh() {
        // When this node was dirty, updateTransform already covered the children, so they are
        // visited here only when it was clean.
        if (this.isVisible() && !this.refreshIfDirty()) {
            for (int i = 0; i < this.childArray.length; ++i) {
                this.childArray[i].refresh();
            }
        }
    }

    public void setZOrder(final int n) {
        if (this.zOrder != n) {
            this.zOrder = n;
            // The parent's snapshot is rebuilt so its draw and input order follow the new z-order.
            this.refreshParentChildren();
        }
    }

    /**
     * Re-sorts the parent's live list and then rebuilds its snapshot; the order of these two steps
     * matters because the snapshot is copied from the sorted list.
     */
    public void refreshParentChildren() {
        if (this.hasParent()) {
            this.parent.sortChildren();
            this.parent.childArray = this.parent.buildChildArray();
        }
    }

    public final int getZOrder() {
        return this.zOrder;
    }

    public final void setPaintMode(final int n) {
        this.paint.setColor(n);
    }

    /**
     * Keeps the current RGB and clamps alpha into 0..255, so 300 becomes 255 and -5 becomes 0.
     */
    public void setAlpha(int alpha) {
        final RgbaColor init = this.paint.init();
        if (alpha < 0) {
            alpha = 0;
        }
        else if (alpha > 255) {
            alpha = 255;
        }
        this.paint.setColorArgb(init.red, init.green, init.blue, alpha);
    }

    public final int getBlendFlags() {
        return this.paint.init().packed;
    }

    public final int getAlpha() {
        return this.paint.init().alpha;
    }

    /**
     * Example: 17 (0x10 | 0x1) gives alignFactor (-1, -1); 0x22 gives (1, 1); 0 gives (0, 0).
     */
    public void setAlignment(final int alignment) {
        this.alignment = alignment;
        if ((this.alignment & 0x1) != 0x0) {
            this.alignFactor.y = -1.0f;
        }
        else if ((this.alignment & 0x2) != 0x0) {
            this.alignFactor.y = 1.0f;
        }
        else {
            this.alignFactor.y = 0.0f;
        }
        if ((this.alignment & 0x10) != 0x0) {
            this.alignFactor.x = -1.0f;
        }
        else if ((this.alignment & 0x20) != 0x0) {
            this.alignFactor.x = 1.0f;
        }
        else {
            this.alignFactor.x = 0.0f;
        }
    }

    public void alignTopLeft() {
        this.setAlignment(17);
    }

    public void clearAlignment() {
        this.setAlignment(0);
    }

    public final void setParent(final SceneNode2 parent) {
        this.parent = parent;
    }

    public final SceneNode2 getParent() {
        return this.parent;
    }

    public final boolean hasParent() {
        return this.parent != null;
    }

    public boolean detachFromParent() {
        return this.hasParent() && this.parent.removeChild(this);
    }

    /**
     * Refuses null and nodes that already have a parent. After adding, it sorts, rebuilds the
     * snapshot and marks the child dirty so its next refresh uses the new parent's matrix.
     */
    public boolean addChild(final SceneNode2 sceneNode2) {
        boolean b = false;
        if (sceneNode2 != null && !sceneNode2.hasParent() && this.children.add(sceneNode2)) {
            sceneNode2.setParent(this);
            this.children.sortByOrder();
            this.childArray = this.buildChildArray();
            sceneNode2.invalidate();
            b = true;
        }
        return b;
    }

    /**
     * Rebuilds the snapshot even when the node was not a child. A removed child is marked dirty so
     * it recomputes itself as a root.
     */
    public boolean removeChild(final SceneNode2 sceneNode2) {
        final int size = this.children.size();
        final boolean remove = this.children.remove(sceneNode2);
        if (remove) {
            sceneNode2.setParent(null);
            sceneNode2.invalidate();
        }
        this.childArray = this.buildChildArray();
        return remove;
    }

    public void disposeChildren() {
        // Restart from the first child each pass, since every step changes the child set.
        while (true) {
            final Iterator<SceneNode2> iterator = this.children.iterator();
            if (!iterator.hasNext()) {
                this.children.clear();
                this.childArray = this.buildChildArray();
                return;
            }
            // Non-auto-dispose children are only detached, not released.
            final SceneNode2 sceneNode2 = iterator.next();
            if (sceneNode2.isAutoDispose()) {
                if (sceneNode2 != null) {
                    GameUtil.ignore(sceneNode2);
                }
                continue;
            }
            this.removeChild(sceneNode2);
        }
    }

    /**
     * Copies the live list in iteration order, so the array matches the sorted child order at the
     * time it is built.
     */
    public SceneNode2[] buildChildArray() {
        final SceneNode2[] array = new SceneNode2[this.children.size()];
        final Iterator<SceneNode2> iterator = this.children.iterator();
        int n = 0;
        while (iterator.hasNext()) {
            array[n] = iterator.next();
            ++n;
        }
        return array;
    }

    /**
     * Returns 0 only for the same object. Equal z-orders return 1, so two distinct nodes never
     * compare as equal. Otherwise it returns the difference, for example 3 against 5 gives -2.
     */
    @Override
    public int compareTo(final Object o) {
        int n;
        if (o.equals(this)) {
            n = 0;
        }
        else {
            final int zOrder = ((SceneNode2)o).getZOrder();
            if (this.zOrder == zOrder) {
                n = 1;
            }
            else {
                n = this.zOrder - zOrder;
            }
        }
        return n;
    }

    /**
     * Scans the snapshot in order and returns the first child whose getText() equals s, or null
     * when none matches.
     */
    public SceneNode2 findChildByName(final String s) {
        for (int i = 0; i < this.childArray.length; ++i) {
            if (this.childArray[i].getText().equals(s)) {
                return this.childArray[i];
            }
        }
        return null;
    }

    public boolean isAutoDispose() {
        return this.flags.hasFlags(16);
    }

    public void setAutoDispose(final boolean b) {
        this.flags.applyFlag(16, b);
    }

    public int getTypeId() {
        return 0;
    }

    public final void sortChildren() {
        this.children.sortByOrder();
    }

    /**
     * Edges count as inside. The test uses the bounds from the last updateTransform.
     */
    public boolean containsPoint(final Vec2 vec2) {
        return !(this.bounds.left > vec2.x) && !(this.bounds.top > vec2.y) && !(this.bounds.right < vec2.x) && !(this.bounds.bottom < vec2.y);
    }

    /**
     * Switching touch off cancels the touches held by the children without clearing this node's
     * own state.
     */
    public void setTouchable(final boolean b) {
        if (!b && this.flags.hasFlags(256)) {
            this.cancelTouch(false, true);
        }
        this.flags.applyFlag(256, b);
    }

    public boolean isTouchable() {
        return this.flags.hasFlags(256);
    }

    public void setTouchChildren(final boolean b) {
        if (!b && this.flags.hasFlags(512)) {
            this.cancelTouch(false, true);
        }
        this.flags.applyFlag(512, b);
    }

    public boolean isTouchChildren() {
        return this.flags.hasFlags(512);
    }

    /**
     * Parameter n is the mask of pointers already taken by nodes processed earlier this frame. The
     * returned mask adds this node's active pointer, so nodes handled later do not take it again.
     */
    public int processInput(final TouchView touchView, int n) {
        final boolean b = !this.isVisible();
        final boolean touchChildren = this.isTouchChildren();
        // hitMask is filled before the children run, so their isPointerFree checks see this
        // frame's hits.
        this.hitMask = 0;
        if (this.isClipEnabled()) {
            for (int i = 0; i < 5; ++i) {
                if ((this.pointerMask & 1 << i) != 0x0 && touchView.isDown(i) && this.containsPoint(touchView.getPosition(i))) {
                    this.hitMask |= 1 << i;
                }
            }
        }
        boolean b2 = touchChildren;
        // Flag 16384 stops routing to children whenever shouldTickSelf is false.
        if (this.flags.hasFlags(16384) && !this.shouldTickSelf()) {
            b2 = false;
        }
        if (b2) {
            // Children run from the end of the snapshot, highest z-order first, so the topmost
            // node claims a pointer before those beneath it. Under a hidden node they are reset
            // instead.
            for (int j = this.childArray.length - 1; j >= 0; --j) {
                final SceneNode2 sceneNode2 = this.childArray[j];
                if (b) {
                    sceneNode2.clearPointerState();
                }
                else {
                    n = sceneNode2.processInput(touchView, n);
                }
            }
        }
        // Keeps last frame's state for the release, move-out and change checks further down.
        final int pointerState = this.pointerState;
        this.prevPointerState = pointerState;
        final boolean engaged = this.engaged;
        this.pointerState = 0;
        // While touch input is inactive, a pointer that was down is reported as held (2), so a
        // press in progress is not lost.
        if (!touchView.isActive()) {
            if ((pointerState & 0x3) != 0x0) {
                this.pointerState |= 0x2;
            }
        }
        else if (this.isTouchable() && !b) {
            // Flag 1024 lets this node take pointers that earlier nodes already claimed. Without
            // it, claimed pointers are skipped.
            final boolean b3 = !this.flags.hasFlags(1024);
            // The pointer being tracked is checked first. Other pointers are scanned only if it
            // gives no state.
            if (this.activePointer != -1) {
                this.pointerState = this.getPointerState(touchView, this.activePointer);
            }
            if (this.pointerState == 0) {
                for (int k = 0; k < 5; ++k) {
                    if ((this.pointerMask & 1 << k) != 0x0) {
                        final int pointerState2 = this.getPointerState(touchView, k);
                        if ((pointerState2 & 0x3) != 0x0) {
                            if (b3) {
                                // Skips a pointer that an earlier node already claimed.
                                if ((1 << k & n) != 0x0) {
                                    continue;
                                }
                            }
                            this.pointerState = pointerState2;
                            this.activePointer = k;
                            break;
                        }
                    }
                }
            }
            if (this.activePointer != -1) {
                n |= 1 << this.activePointer;
            }
            // Only a fresh press (1) engages the node. A pointer that was already held when it
            // entered the node does not.
            if (this.pointerState == 1) {
                this.engaged = true;
            }
        }
        // Flags 4096 and 8192 enable dragging on the y and x axes.
        if (this.flags.hasFlags(12288)) {
            if (this.activePointer != -1) {
                final Vec2 dragOffset = touchView.getDragOffset(this.activePointer);
                final Vec2 positionCopy = this.getPositionCopy();
                boolean b4 = false;
                // On the first moving frame, the position is moved back by the drag offset on each
                // enabled axis, so position plus offset stays where it was. For example, position
                // x 100 and drag 15 give position 85 and offset 15. A disabled axis keeps its
                // current offset.
                if (MathUtil.isZero(this.offset)) {
                    b4 = !MathUtil.isZero(dragOffset);
                }
                if (this.flags.lacksFlags(4096)) {
                    dragOffset.y = this.offset.y;
                }
                else if (b4) {
                    positionCopy.y -= dragOffset.y;
                }
                if (this.flags.lacksFlags(8192)) {
                    dragOffset.x = this.offset.x;
                }
                else if (b4) {
                    positionCopy.x -= dragOffset.x;
                }
                if (b4) {
                    this.setPosition(positionCopy);
                }
                this.setOffset(dragOffset);
            }
            // Once the node has moved, the press is dropped and the children's touches are
            // cancelled, so a drag does not also count as a press.
            if (!MathUtil.isZero(this.offset) && this.engaged) {
                this.cancelTouch(false, true);
                this.engaged = false;
            }
        }
        if (this.activePointer != -1) {
            if (touchView.isUp(this.activePointer)) {
                // On release, a pointer that was already over the node and engaged adds 0x10. One
                // that was not over it last frame adds 0x20.
                if ((pointerState & 0x3) != 0x0) {
                    if (this.engaged) {
                        this.pointerState |= 0x10;
                    }
                }
                else {
                    this.pointerState |= 0x20;
                }
                // A gesture adds 0x80 and its value. A modifier adds 0x100. Of gesture bits 0x1,
                // 0x2, 0x4 and 0x8, only the first one set is kept, as 0x400, 0x800, 0x1000 or
                // 0x2000.
                if (touchView.hasGesture(this.activePointer)) {
                    this.pointerValue = touchView.getGestureValue(this.activePointer);
                    final int gestureFlags = touchView.getGestureFlags(this.activePointer);
                    this.pointerState |= 0x80;
                    if (touchView.hasGestureModifier(this.activePointer)) {
                        this.pointerState |= 0x100;
                    }
                    if ((gestureFlags & 0x1) != 0x0) {
                        this.pointerState |= 0x400;
                    }
                    else if ((gestureFlags & 0x2) != 0x0) {
                        this.pointerState |= 0x800;
                    }
                    else if ((gestureFlags & 0x4) != 0x0) {
                        this.pointerState |= 0x1000;
                    }
                    else if ((gestureFlags & 0x8) != 0x0) {
                        this.pointerState |= 0x2000;
                    }
                }
                // A drag ends on release: the offset is folded into the position and tracking
                // stops.
                if (this.flags.hasFlags(12288)) {
                    this.absorbOffset();
                }
                this.activePointer = -1;
                this.engaged = false;
            }
            else if ((pointerState & 0x3) != 0x0 && !this.hasPointerState()) {
                // The pointer is still down but has left the node (or is blocked) after being over
                // it last frame: 0x40.
                this.pointerState |= 0x40;
            }
        }
        // The hook fires only when the state bits or the engaged flag differ from the start of
        // this call.
        if (pointerState != this.pointerState || engaged != this.engaged) {
            this.onStateChanged();
        }
        return n;
    }

    /**
     * Folds any drag offset into the position first, and always calls the hook, even when the
     * state was already empty.
     */
    public void clearPointerState() {
        if (this.flags.hasFlags(12288)) {
            this.absorbOffset();
        }
        this.pointerState = 0;
        this.prevPointerState = 0;
        this.activePointer = -1;
        this.engaged = false;
        this.onStateChanged();
    }

    /**
     * With b, this node's state is cleared unless a press bit (4, 8 or 0x10) is set. With b2,
     * children whose touch routing is on are cancelled recursively with b forced to true.
     */
    public void cancelTouch(final boolean b, final boolean b2) {
        if (b && !this.isPressed()) {
            this.clearPointerState();
        }
        if (b2 && this.flags.hasFlags(512)) {
            for (int i = 0; i < this.childArray.length; ++i) {
                this.childArray[i].cancelTouch(true, b2);
            }
        }
    }

    /**
     * Checks held before released before idle. The result becomes 0 when a clipping ancestor did
     * not register the pointer or the point lies outside this node's bounds.
     */
    public int getPointerState(final TouchView touchView, final int n) {
        int n2 = 0;
        if (touchView.isDown(n)) {
            if (touchView.isJustDown(n)) {
                n2 = 1;
            }
            else {
                n2 = 2;
            }
        }
        else if (touchView.isJustUp(n)) {
            n2 = 8;
        }
        else if (touchView.isUp(n)) {
            n2 = 4;
        }
        if (n2 != 0 && (!this.isPointerFree(n) || !this.containsPoint(touchView.getPosition(n)))) {
            n2 = 0;
        }
        return n2;
    }

    public boolean hasPointerState() {
        return (this.pointerState & 0x3) != 0x0;
    }

    public boolean isPointerOver() {
        return (this.pointerState & 0x1) != 0x0;
    }

    public boolean isPressed() {
        return (this.pointerState & 0x1C) != 0x0;
    }

    public boolean isPointerUp() {
        return (this.pointerState & 0x8) != 0x0;
    }

    /**
     * Covers 0x80 and the four gesture bits 0x400, 0x800, 0x1000 and 0x2000.
     */
    public boolean isPointerClicked() {
        return (this.pointerState & 0x1C80) != 0x0;
    }

    public boolean isDragged() {
        return (this.pointerState & 0x10) != 0x0;
    }

    public void onStateChanged() {
    }

    public boolean isEngaged() {
        return this.engaged;
    }

    /**
     * Controls only the x-axis drag flag (8192). Turning it off while any drag flag is set folds
     * the x offset into the position first.
     */
    public void setOffsetEnabled(final boolean b) {
        if (!b && this.flags.hasFlags(12288)) {
            this.absorbOffsetX();
        }
        this.flags.applyFlag(8192, b);
    }
}
