package com.valvirio.android_googleplay.dq1_gp;

/**
 * Paged panel with a background frame, title, clipped scroll pane of pages, page counter and
 * optional arrows, preview overlay and edge links to neighbouring pagers. Textures come from the
 * shared static table, so setTexture must run before any instance is built.
 */
class PagerView extends PagerViewBase {
    
    static public void setTexture(int text, Texture t)
    {
        // No bounds check: text must be 0..3, or the array access throws.
        PagerView.textures[text] = t;
    }

    static public Texture getTexture(int text)
    {
        return PagerView.textures[text];
    }

    /**
     * Slot 0 is the default frame, 1 and 2 are arrow sheets used by buildArrows, 3 is the texture
     * for sides 1 and 2 in setSide.
     */
    static private Texture[] textures = new Texture[4];

    private TextBlock titleLabel = null;
    private SceneNode2 container = null;
    private SceneNode2 scrollPane = null;
    private FrameSprite background = null;
    private FrameSprite highlight = null;
    private int clipFlags = 0;
    private Texture currentTexture = null;
    private TextLabel frameImage = null;
    private PagedScroller scrollBar = null;
    private TextLabel pageLabel = null;
    private FloatRect2 clipRect2;
    private PagerView nextOverlay = null;

    private PagerView previewOverlay = null;
    //state variables
    private boolean active = false;
    private boolean flipping = false;
    private int mode = 0;
    private int step = 1;
    private int pressCount = 0;
    private boolean visible = true;
    private boolean disabled = false;
    private int colorIndex = 0;
    private int baseColor = 0;
    private float yOffset = 0;
    
    /**
     * slotFlags[i] and slotViews[i] describe one link; a slot is free while its view is null.
     */
    private int[] slotFlags = new int[PagerView.LINK_SLOT_COUNT];
    private PagerView[] slotViews = new PagerView[PagerView.LINK_SLOT_COUNT];
    private Tweener pulseAnim = null;

    /**
     * Field initialisers above read this constant at construction; it is a compile-time constant,
     * so they see 5.
     */
    static final int LINK_SLOT_COUNT = 5;


    static final int LINK_FLAG_SIDE = (1 << 8);
    static final int MODE_POPUP_MENU = 0;
    static final int MODE_FLIP_MENU = 1;

    static final int MODE_BUTTON = 2;
    static final int FRAME_ARROWS_COUNT = 2;

    static final float PAGE_PADDING = 3.0f;

    /**
     * The container is added to this node by reset, not here, and reset runs last so every field
     * it touches already exists.
     */
    public PagerView() {
        // Read from the static table at construction time; an unset slot leaves a null texture.
        this.currentTexture = PagerView.textures[0];
        this.titleLabel = new TextBlock("", -252647169);
        this.background = new FrameSprite(this.currentTexture);
        this.highlight = new FrameSprite(this.currentTexture);
        this.highlight.setAutoDispose(false);
        Vec2 initSize = new Vec2(50.0f, 50.0f);
        // Offset by PAGE_PADDING on x; setSize shrinks its width by twice that so it sits inside
        // the frame.
        this.scrollPane = new SceneNode2(PagerView.PAGE_PADDING, 0.0f, initSize.x, initSize.y);
        this.scrollPane.setClipEnabled(true);
        this.scrollBar = new PagedScroller(0.0f, 0.0f, initSize.x, initSize.y, 1);
        // Shifted back by PAGE_PADDING so pages line up with the frame's left edge rather than the
        // padded pane.
        this.scrollBar.setPosition(-PagerView.PAGE_PADDING, 0.0f);
        this.scrollBar.setName("scroll");
        this.scrollPane.addChild(scrollBar);
        this.pageLabel = new TextLabel("", -252647169);
        this.pageLabel.setAlignment(1);
        this.pageLabel.setFontSize(11.0f);
        this.container = new SceneNode2();
        // Not auto-disposed, so it survives disposeChildren in reset and can be re-added there.
        this.container.setAutoDispose(false);
        this.container.addChild(this.background);
        this.container.addChild(this.titleLabel);
        this.container.addChild(this.scrollPane);
        this.container.addChild(this.pageLabel);
        setSize(initSize.x, initSize.y);
        this.reset();
    }

    
    /**
     * Returns the view to its default state so it can be reused; also called from the constructor.
     */
    public void reset() {
        setZOrder(0);
        setYOffset(0.0f);
        setClipEnabled(false);
        setVisible2(true);
        removeArrows();
        if(this.frameImage != null)
        {
            Engine.ignore(this.frameImage);
            this.frameImage = null;
        }
        this.currentTexture = PagerView.textures[0];
        this.background.reset(this.currentTexture);
        this.highlight.reset(this.currentTexture);
        clearHighlight();
        removeOverlay();
        // Runs after the overlays and arrows are released and before the container is re-added, so
        // the container is back as a child after every reset.
        disposeChildren();
        this.scrollBar.disposeChildren();
        this.scrollBar.setTouchable(false);
        this.scrollBar.setPageCount(1);
        this.scrollBar.setPage(0);
        this.scrollPane.hide();
        updatePageText();
        this.baseColor = -252647169;
        this.titleLabel.setName("");
        this.titleLabel.setWrap(false);
        this.titleLabel.setFontSize(11.0f);
        this.titleLabel.clearAlignment();
        setColorIndex(0);
        addChild(this.container);
        setBackgroundVisible(true);
        setMode(PagerView.MODE_POPUP_MENU);
        setTouchable(true);
        setVisible(true);
        setHighlightHidden(false);
        setEnabledState(false);
        clearText();
        // Clears press count and active state after the mode is set, so isDragged starts from zero
        // presses.
        setFlipped(true);
        clearSlots();
        flags.clear(32);
        if(this.pulseAnim != null)
        {
            Engine.ignore(this.pulseAnim);
            this.pulseAnim = null;
        }
        if(this.previewOverlay != null)
        {
            Engine.ignore(this.previewOverlay);
            this.previewOverlay = null;
        }

    }

    public FrameSprite getBackground() {
        return this.background;
    }
    /**
     * This override sets the title font size from a, not an alpha value.
     */
    @Override
    public void setAlpha(float a)
    {
        this.titleLabel.setFontSize(a);
    }
    public void setBackgroundVisible(boolean visible)
    {
        this.background.setVisible(visible);
    }
    public void setBaseColor(int c)
    {
        // Only a real change refreshes the visual state, so repeated calls with the same colour
        // are cheap.
        if(this.baseColor != c)
        {
            this.baseColor = c;
            clearText();
        }
    }
    public void setHighlightHidden(boolean hidden)
    {
        this.background.setVisible(!hidden);
        this.highlight.setVisible(!hidden);
    }
    @Override
    public void setSize(float x, float y)
    {
        super.setSize(x, y);
        this.background.setSize(x, y);
        this.scrollPane.setSize(x - PagerView.PAGE_PADDING * 2.0f, y);
        this.scrollBar.setPageSize(x, y);
        this.titleLabel.setPosition(x / 2.0f, y / 2.0f);
        layoutOverlay();
    }
    /**
     * Unknown modes return before anything changes, leaving the old mode, flipping and step
     * intact.
     */
    public void setMode(int mode)
    {
        switch(mode){
        case PagerView.MODE_POPUP_MENU:
            this.flipping = false;
            this.step = 1;
            break;
        case PagerView.MODE_FLIP_MENU:
            this.flipping = true;
            // In flip-menu mode each drag adds 2, so one press reaches the threshold of 2 in
            // isDragged.
            this.step = 2;
            break;
        case PagerView.MODE_BUTTON:
            this.flipping = true;
            this.step = 1;
            break;
        default:
            return;
        }
        if(this.mode != mode)
        {
            this.mode = mode;
            clearText();
        }
    }
    public int getMode() {
        return this.mode;
    }
    public boolean isActive()
    {
        return this.active;
    }
    public void setActive(boolean active)
    {
        boolean was = this.active;
        this.active = active;
        // Resetting pressCount when deactivating means a flip view needs fresh presses to count as
        // dragged again.
        if(was != active)
        {
            clearText();
            if(!active){
                this.pressCount = 0;
            }
        }
    }
    public void setVisible2(boolean visible)
    {
        if(this.visible != visible)
        {
            this.visible = visible;
            clearText();
        }
    }
    public void setTitle(String text) {
        this.titleLabel.setText(text);
    }
    public TextBlock getTitleLabel(){
        return this.titleLabel;
    }
    public void setColorIndex(int index)
    {
        if(index != this.colorIndex)
        {
            this.colorIndex = index;
            clearText();
        }
    }
    /**
     * Parameter is the disabled flag: true greys the view out. It is pushed to every PagerViewBase
     * child here and inside the scroll bar, then the arrow frames are swapped.
     */
    @Override
    public void setEnabledState(boolean disabled)
    {
        if(disabled != this.disabled)
        {
            this.disabled = disabled;
            clearText();
        }
        
        // 子(複数)に伝播させる
        SceneNode2[] dts;
        dts  = this.buildChildArray();
        for(int i=0 ;i<dts.length;i++){
            PagerViewBase pvb = null;
            if(dts[i] instanceof PagerViewBase){
                pvb = (PagerViewBase)dts[i];
            }
            if(pvb != null){
                pvb.setEnabledState(disabled);
            }
        }
        dts = this.scrollBar.buildChildArray();
        for(int i=0 ;i<dts.length;i++){
            PagerViewBase pvb = null;
            if(dts[i] instanceof PagerViewBase){
                pvb = (PagerViewBase)dts[i];
            }
            if(pvb != null){
                pvb.setEnabledState(disabled);
            }
        }

        String[] arrowNames = new String[]{"left_arrow", "right_arrow"};
        for(int i = 0, n = arrowNames.length; i < n; i++)
        {
            SceneNode2 folder = this.findChildByName(arrowNames[i]);
            if(folder != null)
            {
                TiledSprite arrow = null;
                // Assumes each arrow folder has at least one child; an empty folder would throw on
                // index 0.
                if(folder.buildChildArray()[0] instanceof TiledSprite){
                    arrow = (TiledSprite)folder.buildChildArray()[0];
                }
                if(arrow != null)
                {
                    // Frame 1 of the two-frame arrow sheet is the disabled look, frame 0 the
                    // normal one.
                    arrow.setFrame(disabled?1:0);
                }
            }
        }
    }
    @Override
    public boolean isDisabled()
    {
        return this.disabled;
    }
    /**
     * Despite the name, this recomputes every visual from the state fields: background flags and
     * frame, text colours, pulse tint, alpha cross-fade with the preview overlay, and the next
     * overlay's flag. Call it after any state change.
     */
    private void clearText() {
        int index = 0;
        // index 1 marks a background whose type id is 0; it selects the frame-by-colour branch
        // below instead of the mode-based one.
        if(this.background.getTypeId() == 0)
        {
            index = 1;
        }
        if(this.visible && isEngaged() && hasPointerState())
        {
            this.background.setFlagAt(-2139062080, true);
        }
        else if(this.disabled)
        {
            this.background.setFlagAt(128, false);
        }
        else
        {
            this.background.setFlagAt(128, false);
        }
        int tc;
        if(this.disabled)
        {
            tc = -1734831873;
            this.titleLabel.setColor(tc);
            if(this.frameImage != null)
            {
                this.frameImage.setColor(tc);
            }
            if(this.pageLabel != null)
            {
                this.pageLabel.setColor(tc);
            }
        }
        else if(this.isActive() && this.flipping)
        {
            // Background type id 0 (index 1) skips the mode frames and uses fixed colour
            // 1090470143.
            if(index == 0)
            {
                tc = this.baseColor;
                if(this.mode == PagerView.MODE_BUTTON)
                {
                    this.background.setFrame(1);
                }
                else
                {
                    this.background.setFrame(0);
                    this.background.setFlagAt(-2139062080, true);
                    tc = RgbaColor.pack(255, 192, 0);
                }
            }
            else
            {
                tc = 1090470143;
            }
            this.titleLabel.setColor(tc);
            if(this.frameImage != null)
            {
                this.frameImage.setColor(tc);
            }
            if(this.pageLabel != null)
            {
                this.pageLabel.setColor(tc);
            }
        }
        else
        {
            tc = this.baseColor;
            this.titleLabel.setColor(tc);
            if(this.frameImage != null)
            {
                this.frameImage.setColor(tc);
            }
            if(this.pageLabel != null)
            {
                this.pageLabel.setColor(-252647169);
            }
            if(index == 0)
            {
                if(this.mode == PagerView.MODE_BUTTON)
                {
                    this.background.setFrame(2);
                }
                else
                {
                    this.background.setFrame(0);
                }
            }
        }
        if(index != 0)
        {
            if(this.disabled)
            {
                this.background.setFrame(1);
                this.highlight.setFrame(1);
            }
            else
            {
                this.background.setFrame(this.colorIndex);
                this.highlight.setFrame(this.colorIndex);
            }
            if(this.pulseAnim != null)
            {
                // Triangle wave over one cycle: r goes 0 to 1 to 0, then is mapped into 0.5..1.
                // For example value 15 of upper 60 gives 0.5, so 0.75.
                float pos = this.pulseAnim.getValue();
                float r = pos / this.pulseAnim.getUpper();
                r *= 2.0f;
                if(r > 1.0f)
                {
                    r = 2.0f - r;
                }
                r = 0.5f + r * 0.5f;
                RgbaColor c1 = new RgbaColor();
                RgbaColor c2 = new RgbaColor();
                c1.setPacked(128);
                c2.setPacked(-2139062080);
                int tr = (int)(c1.red + (c2.red - c1.red) * r);
                int tg = (int)(c1.green + (c2.green - c1.green) * r);
                int tb = (int)(c1.blue + (c2.blue - c1.blue) * r);
                int ta = (int)(c1.alpha + (c2.alpha - c1.alpha) * r);
                c1.set(tr, tg, tb, ta);
                this.background.setFlagAt(c1.packed, false);
            }
        }
        else
        {
            if(this.disabled)
            {
                this.background.setFrame(0);
                this.background.setAlpha(0xc0);
                if(this.previewOverlay != null)
                {
                    this.previewOverlay.getBackground().setAlpha(0);
                }
            }
            else
            {
                this.background.setAlpha(255);
                if(this.previewOverlay != null)
                {
                    this.previewOverlay.getBackground().setSelected(this.background.isSelected());
                    if(this.pulseAnim != null && this.isActive() && this.flipping)
                    {
                        // The phase runs over 0..2.6 starting at 1.3, is folded back into 0..1.3,
                        // capped at 1 and turned into 0..90 degrees, so the two alphas cross-fade
                        // as sin rises.
                        float max = 1.3f * 2.0f;
                        float ri = 1.3f;
                        float scale = this.pulseAnim.getValue() * max / this.pulseAnim.getUpper() + ri;
                        if(scale >= max)
                        {
                            scale -= max;
                        }
                        if(scale > ri)
                        {
                            scale = max - scale;
                        }
                        if(scale > 1.0f)
                        {
                            scale = 1.0f;
                        }
                        scale *= 90.0f;
                        float r2 = MathUtil.sinDeg(scale);
                        float inv = 1.0f - r2;
                        // With s = sin: preview alpha is (1 - s*s)*255 and background is (1 -
                        // (1-s)^2)*255; at s=0 only the preview shows, at s=1 only the background.
                        this.previewOverlay.getBackground().setAlpha((int)((1.0f - r2 * r2) * 255.0f));
                        this.background.setAlpha((int)((1.0f - inv * inv) * 255.0f));
                    }
                    else
                    {
                        this.previewOverlay.getBackground().setAlpha(0);
                    }

                }
            }
        }
        if(this.nextOverlay != null)
        {
            this.background.setFlagAt(0, false);
            if(this.isEngaged() && this.hasPointerState())
            {
                this.nextOverlay.getBackground().setFlagAt(0, true);
            }
            else
            {
                this.nextOverlay.getBackground().setFlagAt(0, false);
            }

        }

    }

    @Override
    public void onStateChanged() {
        // Uses the base isDragged, so every drag counts toward pressCount even before the flip
        // threshold is met.
        if(super.isDragged())
        {
            this.setActive(true);
            this.pressCount += this.step;
        }
        clearText();

    }

    public void startFlip()
    {
        if(this.flipping)
        {
            this.setActive(true);
            this.pressCount = 1;
            clearText();
        }
    }

    /**
     * Clears the pointer state whatever the flag; only true also resets pressCount and active.
     */
    public void setFlipped(boolean flipped)
    {
        if(flipped)
        {
            this.pressCount = 0;
            this.active = false;
        }
        super.clearPointerState();
    }
    
    @Override
    public boolean isDragged()
    {
        if(this.flipping && this.pressCount < 2)
        {
            return false;
        }
        return super.isDragged();
    }
    
    public void setYOffset(float y)
    {
        this.yOffset = y;
    }
    /**
     * type 0 and 1 place side arrows at the bottom using texture 1; any other type uses rotated
     * texture 2 arrows, below the view for type 2 and above and below for the rest.
     */
    public void buildArrows(int type) {
        removeArrows();
        String[] arrowNames = new String[]{"left_arrow", "right_arrow"};
        for(int i = 0, n = arrowNames.length; i < n; i++)
        {
            SceneNode2 folder = new SceneNode2();
            switch(type)
            {
            // Falls through to case 1 on purpose; the type check inside chooses between the two
            // layouts.
            case 0:
           
            case 1:
            {
                // Half the sheet width is one frame, because the sheet holds FRAME_ARROWS_COUNT
                // frames side by side.
                float ar1 = PagerView.textures[1].getImageWidth() / 2;
                float awd = ar1 * 2.0f;
                float dOff = (awd - ar1) / 2.0f;
                float ix = i == 0 ? -dOff : this.size.x - awd + dOff;
                if(type == 0)
                {
                    // centred around a 120 wide gap and shifted by the y offset
                    float cx = i == 0 ? (this.size.x - 120.0f) / 2.0f - (awd - dOff) : (this.size.x + 120.0f) / 2.0f - dOff;
                    folder.setPosition(cx, this.yOffset + (this.size.y - ar1));
                }
                else
                {
                    folder.setPosition(ix, this.size.y - ar1);
                }
                folder.setSize(awd, ar1);
                TiledSprite arrow = new TiledSprite(PagerView.textures[1]);
                arrow.setGrid(PagerView.FRAME_ARROWS_COUNT, 1, 0);
                arrow.clearAlignment();
                // The left arrow is the right one mirrored horizontally, so one sheet serves both.
                arrow.setScale(i == 0 ? -1.0f : 1.0f, 1.0f);
                arrow.setPosition(awd / 2.0f, ar1 / 2.0f);
                folder.addChild(arrow);
                break;
            }
            default:
            {
                float ard = PagerView.textures[2].getImageWidth() / 2;
                float ah = PagerView.textures[2].getImageHeight();
                float ix = (i == 0 ? -ah / 2.0f - 15.0f : ah / 2.0f + 15.0f) + this.size.x / 2.0f;
                if(type == 2)
                {
                    folder.setPosition(ix, this.size.y + 20.0f);
                }
                else
                {
                    float ay = this.size.y / 2.0f + 15.0f;
                    float idx = this.size.x / 2.0f;
                    float idy = this.size.y / 2.0f;
                    if(i == 1)
                    {
                        ay = -ay;
                    }
                    folder.setPosition(idx, ay + idy);
                }
                folder.setSize(35.0f, 50.0f);
                TiledSprite arrow = new TiledSprite(PagerView.textures[2]);
                arrow.setGrid(PagerView.FRAME_ARROWS_COUNT, 1, 0);
                arrow.clearAlignment();
                arrow.setScale(i == 0 ? -1.0f : 1.0f, 1.0f);
                arrow.setRotation(-90.0f);
                folder.addChild(arrow);
                folder.clearAlignment();
                break;
            }
            }
            // Named folders let removeArrows, setEnabledState and the isXArrowShown methods find
            // them; z order 10 keeps them above the pages.
            folder.setTouchable(true);
            folder.setName(arrowNames[i]);
            folder.setZOrder(10);
            addChild(folder);
        }
    }

    public void removeArrows() {
        SceneNode2 folder = this.findChildByName("left_arrow");
        if(folder != null)
        {
            if(folder != null)
            {
                Engine.ignore(folder);
            }
        }
        folder = this.findChildByName("right_arrow");
        if(folder != null)
        {
            if(folder != null)
            {
                Engine.ignore(folder);
            }
        }

    }
    
    /**
     * Reports whether the pointer is over the arrow, not only whether it exists.
     */
    public boolean isLeftArrowShown() {
        SceneNode2 folder = this.findChildByName("left_arrow");
        if(folder == null)
        {
            return false;
        }
        return folder.isPointerOver();

    }
    public boolean isRightArrowShown() {
        SceneNode2 folder = this.findChildByName("right_arrow");
        if(folder == null)
        {
            return false;
        }
        return folder.isPointerOver();

    }

    /**
     * Arrows and the counter position only apply with more than one page; a single page removes
     * the arrows.
     */
    public void showPage(int count, float labelY, int arrowType) {
        this.scrollBar.setPageCount(count);
        if(count > 1)
        {
            buildArrows(arrowType);
            float tx = this.size.x / 2.0f;
            setLabelPosition(tx, labelY);
        }
        else
        {
            removeArrows();
        }
        updatePageText();

    }
    public void showPage(int count, float labelY){
        showPage(count, labelY, 0);
    }
    public void setPageIndex(int index) {
        this.scrollBar.setPage(index);
        updatePageText();
    }
    public int getPageIndex() {
        return this.scrollBar.getPage();
    }
    public int getPageCount() {
        return this.scrollBar.getPageCount();
    }
    public void setLabelPosition(float x, float y) {
        this.pageLabel.setPosition(x, y);
    }

    public void updatePageText() {
        String text = "";
        int pc = this.scrollBar.getPageCount();
        // Page index is zero-based in the scroller, shown one-based, e.g. page 0 of 3 reads "1/3".
        int pi = this.scrollBar.getPage() + 1;
        // One page or none gives an empty label.
        if(pc > 1)
        {
            text += Engine.intToString(pi);
            text += "/";
            text += Engine.intToString(pc);
        }
        this.pageLabel.setText(text);
    }

    public boolean addPage(SceneNode2 page) {
        // The pane is hidden by reset until the first page is added.
        this.scrollPane.show();
        return this.scrollBar.addChild(page);
    }

    @Override
    public void onIndex(int sectionIndex) {
        setFlipped(true);
    }
    
    public void setSide(int side)
    {
        switch(side){
        case 0:
            this.currentTexture = PagerView.textures[0];
            break;
        case 1:
            this.currentTexture = PagerView.textures[3];
            break;
        case 2:
            this.currentTexture = PagerView.textures[3];
            break;
        default:
            return;
        }
        this.background.setTextureMode(this.currentTexture, side);
    }
    /**
     * Attaches the highlight on first use, then sizes it across the rows from ty, growing by pd at
     * a top or bottom edge and recording in clipFlags when it reaches the view's bounds.
     */
    public void layoutEdges(float ty, float tx, float ah, float pd, boolean isTop, boolean isBottom) {
        if(!this.highlight.hasParent())
        {
            this.highlight.setTouchable(false);
            this.highlight.setFlagAt(0, false);
            this.container.addChild(this.highlight);
        }
        this.highlight.clearDecor();
        float ay = ty;
        float ax = tx;
        float ar = ah;
        int fr = 12;
        if(isBottom)
        {
            ar += pd;
            fr = 14;
            // Sets 0x800 when the padded bottom reaches the view's height.
            if(ay + ar >= this.size.y)
            {
                this.clipFlags |= 0x800;
            }
        }
        if(isTop)
        {
            ar += pd;
            ay -= pd;
            fr |= 1;
            if(ay <= 0)
            {
                this.clipFlags |= 0x100;
            }
        }
        this.highlight.setFlag(fr, true);
        // clipFlags is only ever ORed, never cleared here, so edge flags accumulate across calls.
        this.background.setFlag(this.clipFlags, true);
        this.highlight.setPosition(-tx, ay);
        this.highlight.setSize(ax, ar);
        FloatRect2 clip = new FloatRect2();
        clip.left = 0.0f;
        clip.top = ay + 3.0f;
        clip.right = 4.0f;
        clip.bottom = ar - 3.0f * 2.0f;
        this.background.setClipRect(clip);
        this.clipRect2 = clip;
    }
    public void clearHighlight()
    {
        this.highlight.detachFromParent();
    }

    /**
     * Stores other in the first free slot; when twoWay, marks the link as same-side and registers
     * this view in other with twoWay false, so the recursion stops after one step. Nothing is
     * stored when all five slots are full.
     */
    public void linkPager(boolean twoWay, PagerView other)
    {
        int i;
        int slot = -1;
        for(i = 0; i < PagerView.LINK_SLOT_COUNT; i++)
        {
            if(this.slotViews[i] == null && this.slotViews[i] != other)
            {
                slot = i;
                break;
            }
        }
        if(slot != -1)
        {
            this.slotViews[slot] = other;
            this.slotFlags[slot] = 0;
            if(twoWay)
            {
                this.slotFlags[slot] |= PagerView.LINK_FLAG_SIDE;
                other.linkPager(false, this);
            }

        }
    }
    public void clearSlots()
    {
        for(int i = 0; i < PagerView.LINK_SLOT_COUNT; i++)
        {
            this.slotFlags[i] = 0;
            this.slotViews[i] = null;
        }
    }
    /**
     * Sums the absolute positions of this node and every ancestor.
     */
    public Vec2 getAbsoluteBounds()
    {
        SceneNode2 curr = this;
        Vec2 ret = new Vec2(this.getAbsolutePosition());
        while(curr.hasParent())
        {
            curr = curr.getParent();
            ret.add(curr.getAbsolutePosition());
        }

        return ret;
    }
    /**
     * Rebuilds the background decoration from each linked, visible, attached pager: the overlap of
     * the two bounds picks which edges to flag and, for same-side links, adds a clip rectangle per
     * touching neighbour.
     */
    public void updateSlots()
    {
        this.background.clearDecor();
        int side = 0;
        int ci = 0;
        for(int i = 0; i < PagerView.LINK_SLOT_COUNT; i++)
        {
            if(this.slotViews[i] != null && this.slotViews[i].isVisible() && this.slotViews[i].hasParent())
            {
                int slot = this.slotFlags[i];
                PagerView pv = this.slotViews[i];
                Vec2 opos = pv.getAbsoluteBounds();
                Vec2 osize = pv.getSize();
                Vec2 pos = this.getAbsoluteBounds();
                float sy = MathUtil.maxFloat(pos.y, opos.y);
                float r2 = MathUtil.minFloat(pos.y + this.size.y, opos.y + osize.y);
                // sw and sh are the intersection width and height; a value in 0..PAGE_PADDING
                // means the views touch along that axis.
                float sh = r2 - sy;
                float sx = MathUtil.maxFloat(pos.x, opos.x);
                r2 = MathUtil.minFloat(pos.x + this.size.x, opos.x + osize.x);
                float sw = r2 - sx;
                boolean sameSide = (slot & PagerView.LINK_FLAG_SIDE) != 0;
                if(sameSide)
                {
                    if(sw >= 0 && sw <= PagerView.PAGE_PADDING)
                    {
                        if(sh > 0)
                        {
                            if(sh >= this.size.y)
                            {
                                sh = this.size.y + 2 * PagerView.PAGE_PADDING;
                                sy -= PagerView.PAGE_PADDING;
                                if(pos.x < opos.x)
                                {
                                    side |= 8;
                                }
                                else
                                {
                                    side |= 4;
                                }
                            }
                            else if(pos.y < opos.y)
                            {
                                if(pos.y + this.size.y <= opos.y + osize.y)
                                {
                                    if(pos.x < opos.x)
                                    {
                                        side |= 0x400;
                                    }
                                    else
                                    {
                                        side |= 0x800;
                                    }
                                }
                            }
                            else if(pos.x < opos.x)
                            {
                                side |= 0x200;
                            }
                            else
                            {
                                side |= 0x100;
                            }
                            if(pos.x < opos.x)
                            {
                                sx = this.size.x - sw;
                            }
                            else
                            {
                                sx = 0;
                            }
                        }
                        // Converted to local coordinates and inset by PAGE_PADDING at both ends.
                        sy = sy - pos.y + PagerView.PAGE_PADDING;
                        sh = sh - 2 * PagerView.PAGE_PADDING;
                    }
                    else if(sh >= 0 && sh <= PagerView.PAGE_PADDING)
                    {
                        if(sw > 0)
                        {
                            if(sw >= this.size.x)
                            {
                                sw = this.size.x + 2 * PagerView.PAGE_PADDING;
                                sx -= PagerView.PAGE_PADDING;
                                if(pos.y < opos.y)
                                {
                                    side |= 2;
                                }
                                else
                                {
                                    side |= 1;
                                }
                            }
                            else if(pos.x < opos.x)
                            {
                                if(pos.x + this.size.x <= opos.x + osize.x)
                                {
                                    if(pos.y < opos.y)
                                    {
                                        side |= 0x400;
                                    }
                                    else
                                    {
                                        side |= 0x200;
                                    }
                                }
                            }
                            else if(pos.y < opos.y)
                            {
                                side |= 0x800;
                            }
                            else
                            {
                                side |= 0x100;
                            }
                            if(pos.y < opos.y)
                            {
                                sy = this.size.y - sh;
                            }
                            else
                            {
                                sy = 0;
                            }
                        }
                        sx = sx - pos.x + PagerView.PAGE_PADDING;
                        sw = sw - 2 * PagerView.PAGE_PADDING;
                    }
                    // Negative size after the inset means the contact was too short, so no clip
                    // rectangle is added and ci does not advance.
                    if(sh >= 0 && sw >= 0)
                    {
                        FloatRect2 clip = new FloatRect2();
                        clip.left = sx;
                        clip.top = sy;
                        clip.bottom = sh;
                        clip.right = sw;
                        this.background.setClipRectAt(ci, clip);
                        ci++;
                    }

                }
                else
                {
                    if(sw >= 0 && sw <= PagerView.PAGE_PADDING)
                    {
                        if(sh > 0)
                        {
                            if(sh >= this.size.y)
                            {
                                if(pos.x < opos.x)
                                {
                                    side |= 0x600;
                                }
                                else
                                {
                                    side |= 0x900;
                                }
                            }
                            else if(pos.y < opos.y)
                            {
                                if(pos.y + this.size.y <= opos.y + osize.y)
                                {
                                    if(pos.x < opos.x)
                                    {
                                        side |= 0x400;
                                    }
                                    else
                                    {
                                        side |= 0x800;
                                    }
                                }
                            }
                            else if(pos.x < opos.x)
                            {
                                side |= 0x200;
                            }
                            else
                            {
                                side |= 0x100;
                            }
                        }
                    }
                    else if(sh >= 0 && sh <= PagerView.PAGE_PADDING)
                    {
                        if(sw > 0)
                        {
                            if(sw >= this.size.x)
                            {
                                if(pos.y < opos.y)
                                {
                                    side |= 0xc00;
                                }
                                else
                                {
                                    side |= 0x300;
                                }
                            }
                            else if(pos.x < opos.x)
                            {
                                if(pos.x + this.size.x <= opos.x + osize.x)
                                {
                                    if(pos.y < opos.y)
                                    {
                                        side |= 0x400;
                                    }
                                    else
                                    {
                                        side |= 0x200;
                                    }
                                }
                            }
                            else if(pos.y < opos.y)
                            {
                                side |= 0x800;
                            }
                            else
                            {
                                side |= 0x100;
                            }
                        }
                    }
                }
            }
        }
        // Edge flags from layoutEdges only apply while the highlight is attached.
        if(this.highlight.hasParent())
        {
            side |= this.clipFlags;
            this.background.setClipRect(this.clipRect2);
        }
        if(side != 0)
        {
            this.background.setFlag(side, true);
        }
    }

    /**
     * Replaces any running pulse with a looping tween over 0..60; button mode also adds a preview
     * overlay that clearText cross-fades against the background.
     */
    public void startPulse(float speed)
    {
        if(this.pulseAnim != null)
        {
            Engine.ignore(this.pulseAnim);
            this.pulseAnim = null;
        }
        this.pulseAnim = new Tweener();
        this.pulseAnim.setDuration(Engine.getFrameLimiter().getFrameTime());
        this.pulseAnim.setUpper(60.0f);
        this.pulseAnim.setSpeed(speed);
        this.pulseAnim.setLooping(true);
        this.pulseAnim.restart();
        if(this.mode == PagerView.MODE_BUTTON)
        {
            PagerView preview = new PagerView();
            preview.setSide(1);
            preview.getBackground().setFrame(2);
            preview.setTouchable(false);
            preview.setSize(this.size.x, this.size.y);
            this.background.addChild(preview);
            this.previewOverlay = preview;
        }

    }
    public void stopPulse()
    {
        if(this.pulseAnim != null)
        {
            this.pulseAnim.setValue(0);
            clearText();
            if(this.pulseAnim != null)
            {
                Engine.ignore(this.pulseAnim);
                this.pulseAnim = null;
            }
            if(this.previewOverlay != null)
            {
                Engine.ignore(this.previewOverlay);
                this.previewOverlay = null;
            }

        }
    }

    @Override
    public boolean shouldTickSelf()
    {
        // With a pulse running, the view ticks only once the tween has finished.
        return this.pulseAnim == null?true:this.pulseAnim.isFinished();
    }
    @Override
    public boolean shouldTick()
    {
        if(this.pulseAnim == null)
        {
            return true;
        }
        else
        {
            // Refreshes the visuals each tick while the tween reports not initialised, so the
            // pulse colour and alpha follow the animation.
            if(!this.pulseAnim.init())
            {
                clearText();
            }
            return this.shouldTickSelf();
        }

    }

    /**
     * side is ignored; the overlay always uses side 1, sits behind the content at z -1, and is
     * inset by PAGE_PADDING in layoutOverlay.
     */
    public void addOverlay(int side)
    {
        PagerView overlay = new PagerView();
        overlay.setSide(1);
        overlay.setTouchable(false);
        overlay.setZOrder(-1);
        addChild(overlay);
        this.nextOverlay = overlay;
        layoutOverlay();
    }
    private void layoutOverlay() {
        if(this.nextOverlay != null)
        {
            this.nextOverlay.setPosition(PagerView.PAGE_PADDING, PagerView.PAGE_PADDING);
            this.nextOverlay.setSize(this.size.x - PagerView.PAGE_PADDING * 2.0f, this.size.y - PagerView.PAGE_PADDING * 2.0f);
        }

    }

    public void removeOverlay()
    {
        if(this.nextOverlay != null)
        {
            Engine.ignore(this.nextOverlay);
            this.nextOverlay = null;
        }
    }
}
