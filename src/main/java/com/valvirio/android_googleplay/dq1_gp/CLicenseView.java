/*
 * Shows a scrolling panel of text rows, with a Close button and a vertical scrollbar whose knob is
 * logBox inside the track background2. addTextEx wraps text to 240 units and appends one
 * SLTextView per line, 15 units apart, into a content view clipped by logArea, with at most 256
 * rows. Each frame, updateCheck reports the Close button state. While the knob is being dragged,
 * it moves the knob along the track and turns its position into a target y for the content.
 * updateAnim then steps the content toward that target by scrollSpeed until isEndAnim holds.
 */
package com.valvirio.android_googleplay.dq1_gp;

class CLicenseView extends CUIView {
    private SLView content;
    private SLTextView textRoot;
    private CUIView closeButton = null;
    private SLView logArea = null;
    private SLView frame = null;
    private SLRectView background2 = null;
    private SLRectView logBox = null;
    private SLView scrollThumb = null;
    private CUIView scrollArea = null;
    /**
     * Only scrollToLine reads this, to place the content; clearText resets it to 0.
     */
    private int scrollIndex = 0;
    private int lineCount = 0;
    private int scrollLine = 0;
    /**
     * Rows added so far, which is also the slot the next row takes.
     */
    private int textCount = 0;
    private boolean scrolling = false;
    /**
     * Content y that updateAnim moves toward.
     */
    private float scrollTargetY = 0.0f;
    private float scrollSpeed = 0.0f;
    private boolean closed = false;
    private final float topMargin = 50.0f;
    private final float buttonHeight = 44.0f;
    private final float buttonWidth = 44.0f;
    private final float rowHeight = 40.0f;
    private final float logWidth = 250.0f;
    private final float scrollbarWidth = 30.0f;
    private final float padding = 2.0f;
    private final float gap = 2.0f;
    private final int maxLines = 256;
    private int visibleCount = 1;
    private String[][] lines = new String[5][];
    private String[] textLines = new String[12];
    private int[] lineValues = new int[12];
    private SLTextView[] textItems2 = new SLTextView[maxLines];

    public CLicenseView() {
        for (int n = 0; n < this.lines.length; n++) {
            this.lines[n] = new String[1];
        }
        initLayout();
    }

    private void initLayout() {
        this.closed = false;
        setTouchAction(false);
        this.lineCount = 0;
        this.scrollLine = 0;
        this.scrolling = false;
        // A clipped 250 by 396 area at (12, 12), so rows outside it are not drawn.
        this.logArea = new SLView(12.0f, 12.0f, 250.0f, 396.0f);
        this.logArea.setClip(true);
        this.logArea.setTouchAction(true);
        this.logArea.setTouchActionCheckAll(true);
        this.content = new SLView();
        this.content.hide();
        this.content.setTouchAction(true);
        this.content.setSize(this.logArea.getSize().x, 1024.0f);
        this.logArea.addChild(this.content);
        this.frame = new SLView();
        setPos(0.0f, 0.0f);
        setSize(320.0f, 436.0f);
        this.frame.setPos(this.logArea.getPos());
        addChild(this.logArea);
        this.logArea.addChild(this.frame);
        this.closeButton = new CUIView();
        this.closeButton.setFrameType(0);
        this.closeButton.setSize(120.0f, 36.0f);
        // The button sits just below the 436-unit panel.
        this.closeButton.setPos(100.0f, mSize.y + 4.0f);
        this.closeButton.setText("Close");
        this.closeButton.setVisible2(false);
        this.closeButton.addOverlay(0);
        this.closeButton.setMode(1);
        addChild(this.closeButton);
        for (int n = 0; n < 12; n++) {
            this.textLines[n] = new String("");
        }
        this.scrollArea = new CUIView();
        this.scrollArea.setSize(100.0f, 100.0f);
        this.scrollArea.setTouchAction(false);
        this.textRoot = new SLTextView();
        this.content.addChild(this.textRoot);
        // The scrollbar track is 15 wide at x 320 - 25 = 295 and matches the log area's height of
        // 396.
        this.background2 = new SLRectView(mSize.x - 25.0f, this.logArea.getPos().y, 15.0f, this.logArea.getSize().y, SLColor.RGB(255, 255, 255));
        this.background2.setOffsetType(1);
        SLVec2 bgSize = this.background2.getSize();
        SLRectView bgBorder = new SLRectView(0.0f, 2.0f, bgSize.x - 4.0f, bgSize.y - 4.0f, SLColor.RGB(0, 0, 0));
        bgBorder.setOffsetType(1);
        this.background2.addChild(bgBorder);
        // The knob is 100 tall, so the knob can travel 396 - 100 = 296 units.
        this.logBox = new SLRectView(0.0f, 0.0f, bgSize.x, 100.0f, SLColor.RGB(0, 0, 0));
        this.logBox.setOffsetType(1);
        SLRectView bgSize2 = new SLRectView(0.0f, 1.0f, bgSize.x - 2.0f, 98.0f, SLColor.RGB(255, 255, 255));
        bgSize2.setOffsetType(1);
        this.logBox.addChild(bgSize2);
        SLVec2 bgSize3 = this.logBox.getSize();
        this.scrollThumb = new SLView(0.0f, 0.0f, 30.0f, bgSize3.y);
        this.scrollThumb.setOffsetType(1);
        this.logBox.addChild(this.scrollThumb);
        this.scrollThumb.hide();
        this.background2.addChild(this.logBox);
        addChild(this.background2);
        this.scrollIndex = 0;
        this.visibleCount = 1;
        this.textCount = 0;
        // A null slot means free; addTextEx writes only into a null slot.
        for (int n2 = 0; n2 < 256; n2++) {
            this.textItems2[n2] = null;
        }
    }

    public void initialize(int focusIndex) {
        clearText();
        scrollToLine(0);
    }

    public void clearText() {
        this.logBox.setPos(0.0f, 0.0f);
        this.scrollIndex = 0;
    }

    public void addTextEx(String text, int textSize, int align, int rgbaColor) {
        // Input is ignored once 256 rows exist. A text that wraps to several lines adds one row
        // per line, e.g. three lines at textCount 10 land at y 160, 175 and 190.
        if (this.textCount < 256 && this.textItems2[this.textCount] == null) {
            float lineSize = 240.0f;
            text = Main_Function.getConvLFString(text, APP.DefaultFont(), lineSize);
            if (text.indexOf("\n") >= 0) {
                String[] lines = text.split("\n");
                for (int n = 0; n < lines.length && this.textCount < 256; n++) {
                    addLine(lines[n], textSize, align, rgbaColor);
                }
                return;
            }
            addLine(text, textSize, align, rgbaColor);
        }
    }

    private void addLine(String line, int textSize, int align, int rgbaColor) {
        this.textItems2[this.textCount] = new SLTextView();
        this.textItems2[this.textCount].setTextColor(rgbaColor);
        // Align 0, or any unknown value, anchors at x 10; align 1 at x 130, the middle of a
        // 240-wide row starting at 10; and align 2 at x 250.
        switch (align) {
            case 0:
                this.textItems2[this.textCount].setPos(10.0f, (this.textCount * 15.0f) + 10.0f);
                this.textItems2[this.textCount].setOffsetType(16);
                break;
            case 1:
                this.textItems2[this.textCount].setPos(130.0f, (this.textCount * 15.0f) + 10.0f);
                this.textItems2[this.textCount].setOffsetType(0);
                break;
            case 2:
                this.textItems2[this.textCount].setPos(250.0f, (this.textCount * 15.0f) + 10.0f);
                this.textItems2[this.textCount].setOffsetType(32);
                break;
            default:
                this.textItems2[this.textCount].setPos(10.0f, (this.textCount * 15.0f) + 10.0f);
                this.textItems2[this.textCount].setOffsetType(16);
                break;
        }
        this.textItems2[this.textCount].setSize(240.0f, 15.0f);
        this.textItems2[this.textCount].setJustfitSize(true);
        this.textItems2[this.textCount].setCharOfs(false);
        this.textItems2[this.textCount].setFontSize((float) textSize);
        this.textItems2[this.textCount].setText(line);
        // Content height is set to the y of the newest row; updateCheck uses textCount*15+10 for
        // scrolling.
        this.content.setSize(this.content.getSize().x, (this.textCount * 15.0f) + 10.0f);
        this.content.addChild(this.textItems2[this.textCount]);
        this.content.setVisible(true);
        this.textCount++;
    }

    public void layoutOverlay() {
        float thumbHeight = 0.0f;
        float step = getSize().x / this.lineCount;
        float centerX = 0.0f - 40.0f + 3.0f;
        for (int n = 0; n < this.lineCount; n++) {
            thumbHeight += step;
        }
        float thumbY = this.logArea.getPos().x + 5.0f;
        this.closeButton.setText("Close");
    }

    /**
     * The content jumps to the target at once, so isEndAnim is true straight after; with
     * scrollIndex 0 it rests at y 0.
     */
    public void scrollToLine(int line) {
        this.scrollLine = line;
        layoutOverlay();
        this.scrollTargetY = (-this.scrollIndex) * 44.0f;
        this.content.setPos(0.0f, this.scrollTargetY);
    }

    public int updateCheck(SLTouchPanel input) {
        int signal;
        // Returns 2 when the button is first pressed and 1 when it is selected, in which case its
        // touch state is cleared. Otherwise it returns 0. Scrolling below is skipped only in the
        // case that returns 1.
        if (this.closeButton.isTouchTrig()) {
            signal = 2;
        } else {
            if (this.closeButton.isSelect()) {
                this.closeButton.resetTouchState(true);
                return 1;
            }
            signal = 0;
        }
        float scrollRange = this.background2.getSize().y - this.logBox.getSize().y;
        // scrollThumb is shown when a new touch hits it and hidden on release; while it is shown,
        // the touch drags the knob.
        if (this.scrollThumb.isVisible()) {
            if (input.isTouch()) {
                SLVec2 vec = input.getMoveDist(0);
                SLVec2 currentPos = this.logBox.getPos();
                float startY = currentPos.y;
                currentPos.y += vec.y;
                // Keep the knob inside the track
                if (currentPos.y > scrollRange) {
                    vec.y = scrollRange - startY;
                } else if (currentPos.y < 0.0f) {
                    vec.y = -startY;
                }
                this.logBox.setMovePos(0.0f, vec.y);
            } else {
                this.logBox.calcMovePos();
                this.scrollThumb.hide();
            }
            // While dragging, the step equals the whole track range (296), so updateAnim reaches
            // the target in one step for moves up to that size; otherwise it crawls 5 units per
            // call.
            this.scrollSpeed = scrollRange;
        } else {
            if (input.isTouchTrig() && this.scrollThumb.checkHit(input.getPos(0))) {
                this.scrollThumb.visible();
            }
            this.scrollSpeed = 5.0f;
        }
        // Maps the knob position from 0 to scrollRange onto the content overflow. For 60 rows, the
        // height is 910 and the overflow is 910 - 396 = 514, so a knob at 148 gives -257. Text
        // that fits gives 0.
        this.scrollTargetY = -(this.logBox.getRealPos().y / scrollRange * Math.max(0.0f, this.textCount * 15.0f + 10.0f - this.logArea.getSize().y));
        // The log area's touch state is cleared whenever it is neither touched nor just released.
        if (!this.logArea.isTouch() && !this.logArea.isTouchRelease()) {
            this.logArea.resetTouchStateCheck(false, true);
        }
        return signal;
    }

    @Override
    public boolean isEndAnim() {
        SLVec2 pos = this.content.getPos();
        // An exact comparison works because updateAnim clamps the position to the target.
        return this.scrollTargetY == pos.y;
    }

    @Override
    public boolean updateAnim() {
        SLVec2 pos = this.content.getPos();
        // Moves scrollSpeed toward the target from either side and clamps at it, so there is no
        // overshoot.
        if (pos.y < this.scrollTargetY) {
            pos.y += this.scrollSpeed;
            if (pos.y > this.scrollTargetY) {
                pos.y = this.scrollTargetY;
            }
        } else {
            pos.y -= this.scrollSpeed;
            if (pos.y < this.scrollTargetY) {
                pos.y = this.scrollTargetY;
            }
        }
        this.content.setPos(pos);
        return isEndAnim();
    }
}
