/*
 * Implements a horizontal strip of equally sized pages that scrolls by changing scrollPos rather
 * than the node's own position: page i rests at scrollPos.x == -i * pageSize.x. When the pointer
 * lets go, onStateChanged picks a target page and animateTo starts a constant-speed move. Each
 * shouldTick then steps and clamps scrollPos, and on arrival snapToPage calls setPage to land
 * exactly on the page and clear moving. Position getters and setters inherited from SceneNode2 are
 * redirected to scrollPos, and each change adds flag 32.
 */
package com.valvirio.android_googleplay.dq1_gp;

/*
    Paged scroller
 */
class PagedScroller extends SceneNode2 {
    protected int pageIndex;
    protected int pageCount;
    protected Vec2 pageSize;
    protected Vec2 scrollPos;

    /**
     * moving is true while an animateTo move is running; scrollLimit holds its target and
     * scrollVelocity its step per tick.
     */
    protected boolean moving;
    protected Vec2 scrollLimit;
    protected Vec2 scrollVelocity;
    protected float speed;

	public
    PagedScroller(float x, float y, float pageWidth, float pageHeight, int pageCount) {
        super();

        pageSize = new Vec2();
        scrollPos = new Vec2();
        scrollLimit = new Vec2();
        scrollVelocity = new Vec2();

        initDefaults();
        placeAt(x, y);
        setPageSize(pageWidth, pageHeight);
        setPageCount(pageCount);
    }

    private void
    initDefaults() {
        pageIndex = 0;
        pageCount = 1;
        pageSize.set(100, 100);
        scrollPos.set(0, 0);
        flags.addFlags(1024);
        flags.addFlags(16384);
        setOffsetEnabled(true);

        moving = false;
        scrollLimit.set(0, 0);
        scrollVelocity.set(0, 0);
        speed = 1;
    }

    public void
    setPageSize(float width, float height) {
        pageSize.set(width, height);
        flags.addFlags(32);
    }

    /**
     * The index is wrapped by adding or subtracting pageCount once, so with 4 pages -1 becomes 3
     * and 4 becomes 0. The method stops any move in progress and jumps straight to the page.
     */
    public void
    setPage(int index) {
        if(index < 0) {
            index += pageCount;
        } else if(index >= pageCount) {
            index -= pageCount;
        }

        if(pageIndex != index) {
            pageIndex = index;
            flags.addFlags(32);
        }

        moving = false;
        setScrollPos(-pageIndex * pageSize.x, scrollPos.y);
    }

    public void
    setPageCount(int count) {
        // Counts below one are raised to one, so the page arithmetic always works with at least
        // one page.
        if(count < 1) {
            count = 1;
        }

        if(pageCount != count) {
            pageCount = count;
            flags.addFlags(32);
        }
    }

    public int
    getPage() {
        return pageIndex;
    }

    public int
    getPageCount() {
        return pageCount;
    }

    public void
    setScrollPos(float x, float y) {
        // Flag 32 is added only when the position actually changes.
        if(scrollPos.x != x || scrollPos.y != y) {
            scrollPos.set(x, y);
            flags.addFlags(32);
        }
    }

    @Override
    public Vec2
    getAbsolutePosition() {
        // scrollPos is added to the base absolute position, so the node's absolute position
        // follows the scroll.
        Vec2 pos = super.getAbsolutePosition();
        pos.add(scrollPos);

        return pos;
    }

    @Override
    public Vec2
    getPositionCopy() {
        return new Vec2(scrollPos);
    }

    @Override
    public void
    setPosition(Vec2 pos) {
        setScrollPos(pos.x, pos.y);
    }

    @Override
    public void
    absorbOffset() {
        // Any accumulated offset is folded into scrollPos and then cleared, so the visible
        // position stays the same.
        setScrollPos(scrollPos.x + offset.x, scrollPos.y + offset.y);
        setOffset(0, 0);
    }

    @Override
    public void
    absorbOffsetX() {
        setScrollPos(scrollPos.x + offset.x, scrollPos.y);
        setOffset(0, offset.y);
    }

    @Override
    public void
    onStateChanged() {
        if(isTouchable()) {
            // A pointer over the node stops a running move, so a touch catches the strip
            // mid-animation.
            if(isPointerOver()) {
                moving = false;
            }

            if(!hasPointerState() && !moving) {
                int pt = (int)pageSize.x;
                // Adding (pageCount - 1) page widths keeps current non-negative across the strip,
                // so integer division and remainder round to the nearest page. Example: pt 100, 3
                // pages and scrollPos.x -160 give current 360, quotient 3, remainder 60 >= 50, so
                // index 4 - 2 = 2.
                int current = (int)(-scrollPos.x + ((pageCount - 1) * pt));
                int quotient = current / pt;
                int index;
                float value;
                
                if(isPointerClicked()) {
                    index = pageIndex;
                    // On a click with 0x1000 the page advances only if the strip sits left of the
                    // current page's rest position; 0x2000 does the mirror case toward the
                    // previous page. Both use pointerValue as the speed.
                    if((0x1000 & pointerState) != 0) {
                        // toward the next page
                        index = (-pageIndex * pageSize.x) > scrollPos.x ? index + 1 : index;
                        value = pointerValue;
                    } else if((0x2000 & pointerState) != 0) {
                        // toward the previous page
                        index = (-pageIndex * pageSize.x) < scrollPos.x ? index - 1 : index;
                        value = pointerValue;
                    } else {
                        value = 10.0f;
                    }
                } else {
                    boolean nextPage = (current % pt) >= (pt / 2);
                    index = (nextPage ? quotient + 1 : quotient) - (pageCount - 1);
                    value = 10.0f;
                }

                // The speed passed on is never below 10.
                animateTo(new Vec2(-index * pageSize.x, scrollPos.y), value < 10.0f ? 10.0f : value);
            }
        }
    }

    protected void
    animateTo(Vec2 position, float speed) {
        this.speed = speed;

        // The step per tick is speed times the frame delta, fixed when the move starts; on each
        // axis its sign points toward the target.
        float dt = this.speed * Engine.getFrameLimiter().getFrameDelta();
        scrollLimit.setFrom(position);

        if(scrollPos.x < scrollLimit.x) {
            scrollVelocity.x = dt;
        } else {
            scrollVelocity.x = -dt;
        }

        if(scrollPos.y < scrollLimit.y) {
            scrollVelocity.y = dt;
        } else {
            scrollVelocity.y = -dt;
        }

        moving = true;
    }

    public boolean
    isSettled() {
        return !moving;
    }

    public void
    snapToPage() {
        int pt = (int)pageSize.x;
        int current = (int)(-scrollPos.x + ((pageCount - 1) * pt));
        int quotient = current / pt;
        boolean nextPage = (current % pt) >= (pt / 2);

        setPage((nextPage ? quotient + 1 : quotient) - (pageCount - 1));
    }
    
    /**
     * Returns true only while no move is running.
     */
    @Override
    public boolean
    shouldTickSelf() {
        return isSettled();

    }
    
    @Override
    public boolean
    shouldTick() {
        boolean retval = true;

        if(moving) {
            scrollPos.add(scrollVelocity);

            // Each step is clamped so the strip never overshoots the target, whatever the step
            // size.
            if(scrollVelocity.x < 0) {
                if(scrollPos.x < scrollLimit.x) {
                    scrollPos.x = scrollLimit.x;
                }
            } else {
                if(scrollPos.x > scrollLimit.x) {
                    scrollPos.x = scrollLimit.x;
                }
            }
            
            if(scrollVelocity.y < 0) {
                if(scrollPos.y < scrollLimit.y) {
                    scrollPos.y = scrollLimit.y;
                }
            } else {
                if(scrollPos.y > scrollLimit.y) {
                    scrollPos.y = scrollLimit.y;
                }   
            }

            Vec2 temp = new Vec2(scrollPos);
            temp.subtract(scrollLimit);
            moving = !MathUtil.isZero(temp);

            // On arrival snapToPage settles exactly on a page and clears moving through setPage;
            // while still moving, this tick returns false.
            if(!moving) {
                snapToPage();
            } else {
                retval = false;
            }

            flags.addFlags(32);
        }

        return super.shouldTick() && retval;
    }

    @Override
    public void
    updateTransform() {
        // The node's size spans all pages side by side, e.g. 3 pages of 100 by 80 give 300 by 80.
        setSize(pageSize.x * pageCount, pageSize.y);
        super.updateTransform();
    }
}
