package com.valvirio.android_googleplay.dq1_gp;

class MessageLogWindow extends PagerView {
    private SceneNode2 content;
    private TextLabel textRoot;
    private PagerView closeButton = null;
    private SceneNode2 logArea = null;
    private SceneNode2 frame = null;
    private ScaledSprite background2 = null;
    private ScaledSprite logBox = null;
    private SceneNode2 scrollThumb = null;
    private PagerView scrollArea = null;
    private int scrollIndex = 0;
    private int lineCount = 0;
    private int scrollLine = 0;
    private int textCount = 0;
    private boolean scrolling = false;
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
    private TextLabel[] textItems2 = new TextLabel[maxLines];

    public MessageLogWindow() {
        for (int n = 0; n < this.lines.length; n++) {
            this.lines[n] = new String[1];
        }
        initLayout();
    }

    private void initLayout() {
        this.closed = false;
        setTouchable(false);
        this.lineCount = 0;
        this.scrollLine = 0;
        this.scrolling = false;
        // Clipped viewport; text placed in content outside 250x396 is not drawn.
        this.logArea = new SceneNode2(12.0f, 12.0f, 250.0f, 396.0f);
        this.logArea.setClipEnabled(true);
        this.logArea.setTouchable(true);
        this.logArea.setTouchCaptured(true);
        this.content = new SceneNode2();
        this.content.hide();
        this.content.setTouchable(true);
        this.content.setSize(this.logArea.getSize().x, 1024.0f);
        this.logArea.addChild(this.content);
        this.frame = new SceneNode2();
        setPosition(0.0f, 0.0f);
        setSize(320.0f, 436.0f);
        this.frame.setPosition2(this.logArea.getPosition());
        addChild(this.logArea);
        this.logArea.addChild(this.frame);
        this.closeButton = new PagerView();
        this.closeButton.setSide(0);
        this.closeButton.setSize(120.0f, 36.0f);
        this.closeButton.setPosition(100.0f, size.y + 4.0f);
        this.closeButton.setTitle("Close");
        this.closeButton.setVisible2(false);
        this.closeButton.addOverlay(0);
        this.closeButton.setMode(1);
        addChild(this.closeButton);
        for (int n = 0; n < 12; n++) {
            this.textLines[n] = new String("");
        }
        this.scrollArea = new PagerView();
        this.scrollArea.setSize(100.0f, 100.0f);
        this.scrollArea.setTouchable(false);
        this.textRoot = new TextLabel();
        this.content.addChild(this.textRoot);
        this.background2 = new ScaledSprite(size.x - 25.0f, this.logArea.getPosition().y, 15.0f, this.logArea.getSize().y, RgbaColor.pack(255, 255, 255));
        this.background2.setAlignment(1);
        Vec2 bgSize = this.background2.getSize();
        ScaledSprite bgBorder = new ScaledSprite(0.0f, 2.0f, bgSize.x - 4.0f, bgSize.y - 4.0f, RgbaColor.pack(0, 0, 0));
        bgBorder.setAlignment(1);
        this.background2.addChild(bgBorder);
        this.logBox = new ScaledSprite(0.0f, 0.0f, bgSize.x, 100.0f, RgbaColor.pack(0, 0, 0));
        this.logBox.setAlignment(1);
        ScaledSprite bgSize2 = new ScaledSprite(0.0f, 1.0f, bgSize.x - 2.0f, 98.0f, RgbaColor.pack(255, 255, 255));
        bgSize2.setAlignment(1);
        this.logBox.addChild(bgSize2);
        Vec2 bgSize3 = this.logBox.getSize();
        this.scrollThumb = new SceneNode2(0.0f, 0.0f, 30.0f, bgSize3.y);
        this.scrollThumb.setAlignment(1);
        this.logBox.addChild(this.scrollThumb);
        this.scrollThumb.hide();
        this.background2.addChild(this.logBox);
        addChild(this.background2);
        this.scrollIndex = 0;
        this.visibleCount = 1;
        this.textCount = 0;
        for (int n2 = 0; n2 < 256; n2++) {
            this.textItems2[n2] = null;
        }
    }

    public void onShow(int focusIndex) {
        clearText();
        scrollToLine(0);
    }

    public void clearText() {
        this.logBox.setPosition(0.0f, 0.0f);
        this.scrollIndex = 0;
    }

    public void addText(String text, int textSize, int align, int rgbaColor) {
        // At most 256 labels exist; text past that count is dropped quietly, along with any
        // remaining lines of a multi-line text.
        if (this.textCount < 256 && this.textItems2[this.textCount] == null) {
            float lineSize = 240.0f;
            TextFormatter.wrapText(text, GameEngine.getFont(), lineSize);
            if (text.indexOf("\n") >= 0) {
                String[] lines = text.split("\n");
                // Each newline-separated part becomes its own 15-unit row, and the cap is checked
                // again on every row.
                for (int n = 0; n < lines.length && this.textCount < 256; n++) {
                    addLine(lines[n], textSize, align, rgbaColor);
                }
                return;
            }
            addLine(text, textSize, align, rgbaColor);
        }
    }

    private void addLine(String line, int textSize, int align, int rgbaColor) {
        this.textItems2[this.textCount] = new TextLabel();
        this.textItems2[this.textCount].setColor(rgbaColor);
        switch (align) {
            case 0:
                // Rows are 15 units apart from y=10. Row 3 is at y=55. Left, centre and right
                // align anchor at x 10, 130 and 250.
                this.textItems2[this.textCount].setPosition(10.0f, (this.textCount * 15.0f) + 10.0f);
                this.textItems2[this.textCount].setAlignment(16);
                break;
            case 1:
                this.textItems2[this.textCount].setPosition(130.0f, (this.textCount * 15.0f) + 10.0f);
                this.textItems2[this.textCount].setAlignment(0);
                break;
            case 2:
                this.textItems2[this.textCount].setPosition(250.0f, (this.textCount * 15.0f) + 10.0f);
                this.textItems2[this.textCount].setAlignment(32);
                break;
            default:
                this.textItems2[this.textCount].setPosition(10.0f, (this.textCount * 15.0f) + 10.0f);
                this.textItems2[this.textCount].setAlignment(16);
                break;
        }
        this.textItems2[this.textCount].setSize(240.0f, 15.0f);
        this.textItems2[this.textCount].setWordWrap(true);
        this.textItems2[this.textCount].setShadow(false);
        this.textItems2[this.textCount].setTextSize((float) textSize);
        this.textItems2[this.textCount].setText(line);
        // Content height is set to the y of the newest row; handleInput uses textCount*15+10 for
        // scrolling.
        this.content.setSize(this.content.getSize().x, (this.textCount * 15.0f) + 10.0f);
        this.content.addChild(this.textItems2[this.textCount]);
        this.content.setVisible(true);
        this.textCount++;
    }

    public void layoutOverlay() {
        float thumbHeight = 0.0f;
        // A lineCount of 0 makes this float division give Infinity, not an exception, and the loop
        // then does nothing.
        float step = getSize().x / this.lineCount;
        float centerX = 0.0f - 40.0f + 3.0f;
        for (int n = 0; n < this.lineCount; n++) {
            thumbHeight += step;
        }
        float thumbY = this.logArea.getPosition().x + 5.0f;
        this.closeButton.setTitle("Close");
    }

    public void scrollToLine(int line) {
        this.scrollLine = line;
        layoutOverlay();
        // Offset uses scrollIndex, which clearText sets to 0; the line argument only goes to
        // scrollLine.
        this.scrollTargetY = (-this.scrollIndex) * 44.0f;
        this.content.setPosition(0.0f, this.scrollTargetY);
    }

    public int handleInput(TouchView input) {
        int signal;
        if (this.closeButton.isPointerOver()) {
            signal = 2;
        } else {
            if (this.closeButton.isDragged()) {
                this.closeButton.setFlipped(true);
                return 1;
            }
            signal = 0;
        }
        // Travel left for the scroll knob inside its track, equal to track height minus knob
        // height.
        float scrollRange = this.background2.getSize().y - this.logBox.getSize().y;
        if (this.scrollThumb.isVisible()) {
            if (input.isTouching()) {
                Vec2 vec = input.getDelta(0);
                Vec2 currentPos = this.logBox.getPosition();
                float startY = currentPos.y;
                currentPos.y += vec.y;
                // Keep the knob inside the track
                if (currentPos.y > scrollRange) {
                    // Clamp the drag so the knob offset stays between 0 and scrollRange.
                    vec.y = scrollRange - startY;
                } else if (currentPos.y < 0.0f) {
                    vec.y = -startY;
                }
                this.logBox.setOffset(0.0f, vec.y);
            } else {
                this.logBox.absorbOffset();
                this.scrollThumb.hide();
            }
            // While dragging, the speed equals the whole range, so content reaches its target in
            // one tick. Otherwise it eases at 5 per tick.
            this.scrollSpeed = scrollRange;
        } else {
            if (input.isTouchStarted() && this.scrollThumb.containsPoint(input.getTouchPosition())) {
                this.scrollThumb.show();
            }
            this.scrollSpeed = 5.0f;
        }
        // Knob position as a fraction of its range, times the overflow of the content height
        // beyond the viewport, gives a negative content offset. A zero scrollRange divides by zero
        // here.
        this.scrollTargetY = -(this.logBox.getAbsolutePosition().y / scrollRange * (this.textCount * 15.0f + 10.0f - this.logArea.getSize().y));
        if (!this.logArea.hasPointerState() && !this.logArea.isPressed()) {
            this.logArea.cancelTouch(false, true);
        }
        return signal;
    }

    @Override
    public boolean shouldTickSelf() {
        Vec2 pos = this.content.getPosition();
        // Reports whether content has reached its scroll target.
        return this.scrollTargetY == pos.y;
    }

    @Override
    public boolean shouldTick() {
        Vec2 pos = this.content.getPosition();
        // Steps toward the target by scrollSpeed and clamps on arrival so it does not overshoot.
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
        this.content.setPosition2(pos);
        return shouldTickSelf();
    }
}
