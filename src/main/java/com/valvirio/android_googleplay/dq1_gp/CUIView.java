/*
 * Builds a paged, framed panel: a container holds a background frame, a centred title label, a
 * clipped pane wrapping a scroll view of pages, and a page counter label. Touch input arrives
 * through changeTouchState, which adds a mode-dependent step to a press counter, and in the
 * flipping modes isSelect withholds selection until that counter reaches 2. Nearly every state
 * setter funnels into clearText, which recomputes frame indices, base colours, text colours and
 * alphas from the shared flags and the running pulse animation. connectView records up to five
 * neighbouring panels, and connectViewUpdate compares absolute positions with them to set edge
 * flags and clip rectangles on the background. The constructor builds the child views once and
 * then calls reset, which also returns a reused instance to its defaults.
 */
package com.valvirio.android_googleplay.dq1_gp;

/**
 * Paged panel with a background frame, title, clipped scroll pane of pages, page counter and
 * optional arrows, preview overlay and edge links to neighbouring pagers. Textures come from the
 * shared static table, so SetImage must run before any instance is built.
 */
class CUIView extends CUIViewBase {
    
    static public void SetImage(int index, SLImage texture)
    {
        // No bounds check: index must be 0..3, or the array access throws.
        CUIView.textures[index] = texture;
    }

    /**
     * Reads the shared slot without a bounds check, so the same 0..3 range as SetImage applies.
     */
    static public SLImage GetImage(int index)
    {
        return CUIView.textures[index];
    }

    /**
     * Slot 0 is the default frame, 1 and 2 are arrow sheets used by buildArrows, 3 is the texture
     * for sides 1 and 2 in setFrameType.
     */
    static private SLImage[] textures = new SLImage[4];

    /**
     * Placed at the view's midpoint by setSize; its text colour is chosen in clearText.
     */
    private CTextView titleLabel = null;
    /**
     * Parent of the background, title, scroll pane and page label, and of the highlight while
     * setSubFrame has it attached; reset re-adds it after clearing all children.
     */
    private SLView container = null;
    /**
     * Clipped pane inset by PAGE_PADDING on the left; it stays hidden from reset until
     * addScrollChild adds a page.
     */
    private SLView scrollPane = null;
    /**
     * Main frame; its type decides which of the two appearance branches clearText takes.
     */
    private CFrameView background = null;
    /**
     * Side frame attached by setSubFrame and detached by removeSubFrame.
     */
    private CFrameView highlight = null;
    /**
     * Edge bits from setSubFrame; writes only OR bits in, and connectViewUpdate merges them while
     * the highlight is attached.
     */
    private int clipFlags = 0;
    private SLImage currentTexture = null;
    /**
     * Optional text view recoloured together with the title in clearText and released in reset.
     */
    private SLTextView frameImage = null;
    /**
     * Holds the pages and owns the page index and count that the counter label shows.
     */
    private SLScrollView scrollBar = null;
    private SLTextView pageLabel = null;
    /**
     * Last clip rectangle built by setSubFrame, re-applied by connectViewUpdate after it clears
     * the background decor.
     */
    private SLRect clipRect2;
    /**
     * Inset child created by addOverlay; while set, clearText forces the background base colour to
     * 0 and tints this overlay by touch state.
     */
    private CUIView nextOverlay = null;

    /**
     * Child of the background created by startPulse in button mode; clearText cross-fades its
     * alpha against the background's.
     */
    private CUIView previewOverlay = null;
    //state variables
    private boolean active = false;
    /**
     * True in flip-menu and button modes; gates isSelect, startFlip and the active colouring in
     * clearText.
     */
    private boolean flipping = false;
    private int mode = 0;
    /**
     * Amount added to pressCount for each counted press.
     */
    private int step = 1;
    /**
     * Compared with 2 by isSelect in flipping modes; cleared when the view deactivates or
     * resetTouchState(true) runs.
     */
    private int pressCount = 0;
    /**
     * Separate from the base visibility and set through setVisible2; the touch colour in clearText
     * applies only while it is true.
     */
    private boolean visible = true;
    private boolean disabled = false;
    /**
     * Frame index used for both frames when the background type is 0 and the view is enabled.
     */
    private int colorIndex = 0;
    /**
     * Text colour for the normal state; set without clearText in reset and through setBaseColor
     * elsewhere.
     */
    private int baseColor = 0;
    /**
     * Vertical shift read only by type 0 arrows when buildArrows runs.
     */
    private float yOffset = 0;
    
    /**
     * Per-slot link flags; LINK_FLAG_SIDE marks the slot on the side that started a two-way link.
     */
    private int[] slotFlags = new int[CUIView.LINK_SLOT_COUNT];
    /**
     * Linked neighbours; a null entry is a free slot.
     */
    private CUIView[] slotViews = new CUIView[CUIView.LINK_SLOT_COUNT];
    /**
     * Looping 60-frame controller whose current frame drives the colour and alpha pulse in
     * clearText.
     */
    private SLFrameCtrl pulseAnim = null;

    /**
     * Slot capacity; connectView adds nothing when all five slots are taken.
     */
    static final int LINK_SLOT_COUNT = 5;


    /**
     * Selects the connectViewUpdate branch that also builds clip rectangles, not only edge bits.
     */
    static final int LINK_FLAG_SIDE = (1 << 8);
    static final int MODE_POPUP_MENU = 0;
    static final int MODE_FLIP_MENU = 1;

    static final int MODE_BUTTON = 2;
    /**
     * Two cuts per arrow sheet; setGray picks cut 1 when disabled and cut 0 otherwise.
     */
    static final int FRAME_ARROWS_COUNT = 2;

    /**
     * Inset for the scroll pane and overlay, and the tolerance within which connectViewUpdate
     * treats two panels as touching.
     */
    static final float PAGE_PADDING = 3.0f;

    /**
     * Reads textures[0] before anything else, so slot 0 must already be filled.
     */
    public CUIView() {
        this.currentTexture = CUIView.textures[0];
        this.titleLabel = new CTextView("", -252647169);
        this.background = new CFrameView(this.currentTexture);
        this.highlight = new CFrameView(this.currentTexture);
        // Kept off auto-delete, so removeSubFrame can detach it and a later setSubFrame can attach
        // it again.
        this.highlight.setAutoDelete(false);
        SLVec2 initSize = new SLVec2(50.0f, 50.0f);
        // The pane starts at x = PAGE_PADDING; setSize later narrows it by twice that padding.
        this.scrollPane = new SLView(CUIView.PAGE_PADDING, 0.0f, initSize.x, initSize.y);
        this.scrollPane.setClip(true);
        this.scrollBar = new SLScrollView(0.0f, 0.0f, initSize.x, initSize.y, 1);
        // Shifting the scroll view by -PAGE_PADDING cancels the pane's inset, so page x
        // coordinates line up with this view's own.
        this.scrollBar.setPos(-CUIView.PAGE_PADDING, 0.0f);
        this.scrollBar.setName("scroll");
        this.scrollPane.addChild(scrollBar);
        this.pageLabel = new SLTextView("", -252647169);
        this.pageLabel.setOffsetType(1);
        this.pageLabel.setFontSize(11.0f);
        this.container = new SLView();
        // Not auto-disposed, so it survives removeChildAll in reset and can be re-added there.
        this.container.setAutoDelete(false);
        this.container.addChild(this.background);
        this.container.addChild(this.titleLabel);
        this.container.addChild(this.scrollPane);
        this.container.addChild(this.pageLabel);
        // setSize sizes the background, pane and page area and centres the title; reset then
        // applies every default.
        setSize(initSize.x, initSize.y);
        this.reset();
    }

    
    /**
     * Releases arrows, frameImage, sub frame and overlay before removeChildAll, so each is dropped
     * through its own path; the container is then re-added and the state setters rebuild the
     * appearance.
     */
    public void reset() {
        setPriority(0);
        setOffsetY(0.0f);
        setClip(false);
        setVisible2(true);
        deleteLRButton();
        if(this.frameImage != null)
        {
            SLFunc.ObjRelease(this.frameImage);
            this.frameImage = null;
        }
        // Restores texture slot 0 on both frames, undoing any setFrameType.
        this.currentTexture = CUIView.textures[0];
        this.background.reset(this.currentTexture);
        this.highlight.reset(this.currentTexture);
        removeSubFrame();
        removeOverlay();
        // Drops every direct child, the container included; addChild below puts the container
        // back.
        removeChildAll();
        this.scrollBar.removeChildAll();
        this.scrollBar.setTouchAction(false);
        // One page at index 0, so updatePageText leaves the counter empty because the count is not
        // above 1.
        this.scrollBar.setPageMax(1);
        this.scrollBar.setPage(0);
        this.scrollPane.hide();
        updatePageText();
        // Assigned directly, so no clearText runs here; the setters that follow recolour with this
        // value.
        this.baseColor = -252647169;
        this.titleLabel.setName("");
        this.titleLabel.setFontSize(11.0f);
        this.titleLabel.offsetTypeCenter();
        setColorIndex(0);
        addChild(this.container);
        setBackgroundVisible(true);
        setMode(CUIView.MODE_POPUP_MENU);
        setTouchAction(true);
        setVisible(true);
        setHighlightHidden(false);
        setGray(false);
        clearText();
        // Clears press count and active state after the mode is set, so isSelect starts from zero
        // presses.
        resetTouchState(true);
        // Clears only this view's slots; neighbours that linked back keep their entries.
        disconnectViewAll();
        mFlag.on(32);
        if(this.pulseAnim != null)
        {
            SLFunc.ObjRelease(this.pulseAnim);
            this.pulseAnim = null;
        }
        if(this.previewOverlay != null)
        {
            SLFunc.ObjRelease(this.previewOverlay);
            this.previewOverlay = null;
        }

    }

    public CFrameView getFrameView() {
        return this.background;
    }
    @Override
    public void setFontSize(float a)
    {
        this.titleLabel.setFontSize(a);
    }
    public void setBackgroundVisible(boolean visible)
    {
        this.background.setVisible(visible);
    }
    /**
     * Recolours only when the value actually changes.
     */
    public void setBaseColor(int c)
    {
        if(this.baseColor != c)
        {
            this.baseColor = c;
            clearText();
        }
    }
    /**
     * Drives the same background visibility as setBackgroundVisible, so whichever runs last wins.
     */
    public void setHighlightHidden(boolean hidden)
    {
        this.background.setVisible(!hidden);
        this.highlight.setVisible(!hidden);
    }
    /**
     * Example: setSize(200, 80) gives a 194x80 pane, puts the title at (100, 40) and insets any
     * overlay to 194x74 at (3, 3).
     */
    @Override
    public void setSize(float x, float y)
    {
        super.setSize(x, y);
        this.background.setSize(x, y);
        this.scrollPane.setSize(x - CUIView.PAGE_PADDING * 2.0f, y);
        this.scrollBar.setPageSize(x, y);
        this.titleLabel.setPos(x / 2.0f, y / 2.0f);
        layoutOverlay();
    }
    /**
     * An unknown mode returns before touching any state; for a known one, flipping and step are
     * set on every call, but clearText runs only when the mode changes.
     */
    public void setMode(int mode)
    {
        switch(mode){
        case CUIView.MODE_POPUP_MENU:
            this.flipping = false;
            this.step = 1;
            break;
        case CUIView.MODE_FLIP_MENU:
            this.flipping = true;
            // In flip-menu mode each drag adds 2, so one press reaches the threshold of 2 in
            // isSelect.
            this.step = 2;
            break;
        case CUIView.MODE_BUTTON:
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
    /**
     * Deactivating clears pressCount, so the next activation has to build up presses again.
     */
    public void setActive(boolean active)
    {
        boolean was = this.active;
        this.active = active;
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
    public void setText(String text) {
        this.titleLabel.setText(text);
    }
    public CTextView getTextView(){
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
     * Parameter is the disabled flag: true greys the view out. It is pushed to every CUIViewBase
     * child here and inside the scroll bar, then the arrow frames are swapped.
     */
    @Override
    public void setGray(boolean disabled)
    {
        if(disabled != this.disabled)
        {
            this.disabled = disabled;
            clearText();
        }
        
        // 子(複数)に伝播させる
        SLView[] dts;
        // Covers direct children only; pages live inside the scroll bar, hence the second loop.
        dts  = this.getChildList();
        for(int i=0 ;i<dts.length;i++){
            CUIViewBase pvb = null;
            if(dts[i] instanceof CUIViewBase){
                pvb = (CUIViewBase)dts[i];
            }
            if(pvb != null){
                pvb.setGray(disabled);
            }
        }
        dts = this.scrollBar.getChildList();
        for(int i=0 ;i<dts.length;i++){
            CUIViewBase pvb = null;
            if(dts[i] instanceof CUIViewBase){
                pvb = (CUIViewBase)dts[i];
            }
            if(pvb != null){
                pvb.setGray(disabled);
            }
        }

        // Each arrow folder's first child is the image view that buildArrows created.
        String[] arrowNames = new String[]{"left_arrow", "right_arrow"};
        for(int i = 0, n = arrowNames.length; i < n; i++)
        {
            SLView folder = this.getChild(arrowNames[i]);
            if(folder != null)
            {
                SLImageView arrow = null;
                if(folder.getChildList()[0] instanceof SLImageView){
                    arrow = (SLImageView)folder.getChildList()[0];
                }
                if(arrow != null)
                {
                    arrow.setCutIndex(disabled?1:0);
                }
            }
        }
    }
    @Override
    public boolean isGray()
    {
        return this.disabled;
    }
    /**
     * Rebuilds the whole look from the flags: index is 1 when the background type is 0, which
     * selects colorIndex frames and the colour pulse; otherwise frames 0, 1 or 2 follow the mode
     * and active state, and the preview alpha follows the pulse.
     */
    private void clearText() {
        int index = 0;
        if(this.background.getType() == 0)
        {
            index = 1;
        }
        // The touch colour needs all three: the setVisible2 flag, touch enabled and a current
        // touch.
        if(this.visible && isTouchActive() && isTouch())
        {
            this.background.setBaseColor(-2139062080, true);
        }
        else if(this.disabled)
        {
            this.background.setBaseColor(128, false);
        }
        else
        {
            this.background.setBaseColor(128, false);
        }
        int tc;
        // Text colour precedence is disabled first, then active while flipping, then the normal
        // baseColor.
        if(this.disabled)
        {
            tc = -1734831873;
            this.titleLabel.setTextColor(tc);
            if(this.frameImage != null)
            {
                this.frameImage.setTextColor(tc);
            }
            if(this.pageLabel != null)
            {
                this.pageLabel.setTextColor(tc);
            }
        }
        else if(this.isActive() && this.flipping)
        {
            // With a type-0 background, an active button keeps baseColor text on frame 1; other
            // modes use frame 0 with the touch base colour and RGB(255, 192, 0) text.
            if(index == 0)
            {
                tc = this.baseColor;
                if(this.mode == CUIView.MODE_BUTTON)
                {
                    this.background.setFrameIdx(1);
                }
                else
                {
                    this.background.setFrameIdx(0);
                    this.background.setBaseColor(-2139062080, true);
                    tc = SLColor.RGB(255, 192, 0);
                }
            }
            else
            {
                tc = 1090470143;
            }
            this.titleLabel.setTextColor(tc);
            if(this.frameImage != null)
            {
                this.frameImage.setTextColor(tc);
            }
            if(this.pageLabel != null)
            {
                this.pageLabel.setTextColor(tc);
            }
        }
        else
        {
            tc = this.baseColor;
            this.titleLabel.setTextColor(tc);
            if(this.frameImage != null)
            {
                this.frameImage.setTextColor(tc);
            }
            if(this.pageLabel != null)
            {
                // In the normal state the counter keeps the default label colour rather than
                // baseColor.
                this.pageLabel.setTextColor(-252647169);
            }
            // With a non-type-0 background, an inactive button shows frame 2 and every other mode
            // frame 0.
            if(index == 0)
            {
                if(this.mode == CUIView.MODE_BUTTON)
                {
                    this.background.setFrameIdx(2);
                }
                else
                {
                    this.background.setFrameIdx(0);
                }
            }
        }
        if(index != 0)
        {
            if(this.disabled)
            {
                this.background.setFrameIdx(1);
                this.highlight.setFrameIdx(1);
            }
            else
            {
                this.background.setFrameIdx(this.colorIndex);
                this.highlight.setFrameIdx(this.colorIndex);
            }
            if(this.pulseAnim != null)
            {
                // Triangle wave mapped to 0.5..1: frame 15 of 60 gives 0.5 and then 0.75, frame 30
                // gives 1.0, and frame 45 folds 1.5 back to 0.5 and gives 0.75 again.
                float pos = this.pulseAnim.getFrame();
                float r = pos / this.pulseAnim.getFrameMax();
                r *= 2.0f;
                if(r > 1.0f)
                {
                    r = 2.0f - r;
                }
                r = 0.5f + r * 0.5f;
                // Interpolates each channel from c1 to c2 by r and packs the result back as the
                // base colour.
                SLColor c1 = new SLColor();
                SLColor c2 = new SLColor();
                c1.set(128);
                c2.set(-2139062080);
                int tr = (int)(c1.r + (c2.r - c1.r) * r);
                int tg = (int)(c1.g + (c2.g - c1.g) * r);
                int tb = (int)(c1.b + (c2.b - c1.b) * r);
                int ta = (int)(c1.a + (c2.a - c1.a) * r);
                c1.set(tr, tg, tb, ta);
                this.background.setBaseColor(c1.color, false);
            }
        }
        else
        {
            if(this.disabled)
            {
                this.background.setFrameIdx(0);
                // 0xc0 is alpha 192; the preview is hidden completely while disabled.
                this.background.setAlpha(0xc0);
                if(this.previewOverlay != null)
                {
                    this.previewOverlay.getFrameView().setAlpha(0);
                }
            }
            else
            {
                this.background.setAlpha(255);
                if(this.previewOverlay != null)
                {
                    this.previewOverlay.getFrameView().setSelected(this.background.isSelected());
                    // Worked values with max 2.6: frame 0 gives scale 1.3, clamped to 1 and 90
                    // degrees, so preview alpha 0 and background 255; frame 30 wraps to 0, giving
                    // preview 255 and background 0; frame 15 gives 0.65, about 58.5 degrees and
                    // sine 0.853, so preview 69 and background 249.
                    if(this.pulseAnim != null && this.isActive() && this.flipping)
                    {
                        float max = 1.3f * 2.0f;
                        float ri = 1.3f;
                        float scale = this.pulseAnim.getFrame() * max / this.pulseAnim.getFrameMax() + ri;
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
                        float r2 = SLMath.sinDeg(scale);
                        float inv = 1.0f - r2;
                        this.previewOverlay.getFrameView().setAlpha((int)((1.0f - r2 * r2) * 255.0f));
                        this.background.setAlpha((int)((1.0f - inv * inv) * 255.0f));
                    }
                    else
                    {
                        this.previewOverlay.getFrameView().setAlpha(0);
                    }

                }
            }
        }
        // Runs last, so with an overlay present the background base colour is 0 whatever the
        // branches above chose.
        if(this.nextOverlay != null)
        {
            this.background.setBaseColor(0, false);
            if(this.isTouchActive() && this.isTouch())
            {
                this.nextOverlay.getFrameView().setBaseColor(0, true);
            }
            else
            {
                this.nextOverlay.getFrameView().setBaseColor(0, false);
            }

        }

    }

    @Override
    public void changeTouchState() {
        // Uses the base isSelect, so every drag counts toward pressCount even before the flip
        // threshold is met.
        if(super.isSelect())
        {
            this.setActive(true);
            // Flip-menu mode adds 2, so one press passes isSelect; button mode adds 1, so two
            // presses are needed.
            this.pressCount += this.step;
        }
        clearText();

    }

    /**
     * Seeds the count at 1, so one more counted press satisfies isSelect in either flipping mode;
     * non-flipping views ignore this call.
     */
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
     * With false, only the base touch state is reset and the press count and active flag survive;
     * active is set directly, so no clearText runs.
     */
    public void resetTouchState(boolean flipped)
    {
        if(flipped)
        {
            this.pressCount = 0;
            this.active = false;
        }
        super.resetTouchState();
    }
    
    /**
     * Popup-menu mode never withholds selection here.
     */
    @Override
    public boolean isSelect()
    {
        if(this.flipping && this.pressCount < 2)
        {
            return false;
        }
        return super.isSelect();
    }
    
    /**
     * Only stored; arrows already built keep their place until buildArrows runs again.
     */
    public void setOffsetY(float y)
    {
        this.yOffset = y;
    }
    /**
     * Removes old arrows and builds a named left and right folder; types 0 and 1 use sheet 1,
     * every other type uses sheet 2 rotated by -90 degrees.
     */
    public void buildArrows(int type) {
        deleteLRButton();
        String[] arrowNames = new String[]{"left_arrow", "right_arrow"};
        for(int i = 0, n = arrowNames.length; i < n; i++)
        {
            SLView folder = new SLView();
            switch(type)
            {
            // Type 0 falls through to the type 1 code and differs only in where the folders are
            // placed.
            case 0:
           
            case 1:
            {
                // Example with a 64-wide sheet: ar1 32, awd 64, dOff 16; type 1 puts the left
                // folder at x -16 and the right at width - 48, both at height - 32; type 0 on a
                // 300-wide view puts them at x 42 and 194.
                float ar1 = CUIView.textures[1].getWidth() / 2;
                float awd = ar1 * 2.0f;
                float dOff = (awd - ar1) / 2.0f;
                float ix = i == 0 ? -dOff : this.mSize.x - awd + dOff;
                if(type == 0)
                {
                    // centred around a 120 wide gap and shifted by the y offset
                    float cx = i == 0 ? (this.mSize.x - 120.0f) / 2.0f - (awd - dOff) : (this.mSize.x + 120.0f) / 2.0f - dOff;
                    folder.setPos(cx, this.yOffset + (this.mSize.y - ar1));
                }
                else
                {
                    folder.setPos(ix, this.mSize.y - ar1);
                }
                folder.setSize(awd, ar1);
                SLImageView arrow = new SLImageView(CUIView.textures[1]);
                arrow.setCutDataIndex(CUIView.FRAME_ARROWS_COUNT, 1, 0);
                arrow.offsetTypeCenter();
                // Negative x scale mirrors the left arrow from the same cut.
                arrow.setScale(i == 0 ? -1.0f : 1.0f, 1.0f);
                arrow.setPos(awd / 2.0f, ar1 / 2.0f);
                folder.addChild(arrow);
                break;
            }
            default:
            {
                float ard = CUIView.textures[2].getWidth() / 2;
                float ah = CUIView.textures[2].getHeight();
                // Type 2 puts both folders below the view by 20, each half the sheet height plus
                // 15 to either side of centre.
                float ix = (i == 0 ? -ah / 2.0f - 15.0f : ah / 2.0f + 15.0f) + this.mSize.x / 2.0f;
                if(type == 2)
                {
                    folder.setPos(ix, this.mSize.y + 20.0f);
                }
                else
                {
                    // Other types stack both at the centre x: the left folder at height + 15,
                    // below the view, and the right at -15, above it.
                    float ay = this.mSize.y / 2.0f + 15.0f;
                    float idx = this.mSize.x / 2.0f;
                    float idy = this.mSize.y / 2.0f;
                    if(i == 1)
                    {
                        ay = -ay;
                    }
                    folder.setPos(idx, ay + idy);
                }
                // Fixed 35x50 touch area, centred on its position.
                folder.setSize(35.0f, 50.0f);
                SLImageView arrow = new SLImageView(CUIView.textures[2]);
                arrow.setCutDataIndex(CUIView.FRAME_ARROWS_COUNT, 1, 0);
                arrow.offsetTypeCenter();
                arrow.setScale(i == 0 ? -1.0f : 1.0f, 1.0f);
                arrow.setRotate(-90.0f);
                folder.addChild(arrow);
                folder.offsetTypeCenter();
                break;
            }
            }
            // Named folders let deleteLRButton, setGray and the isSelectL/R methods find
            // them; z order 10 keeps them above the pages.
            folder.setTouchAction(true);
            folder.setName(arrowNames[i]);
            folder.setPriority(10);
            addChild(folder);
        }
    }

    /**
     * A missing folder is skipped, so calling this with no arrows built does nothing.
     */
    public void deleteLRButton() {
        SLView folder = this.getChild("left_arrow");
        if(folder != null)
        {
            if(folder != null)
            {
                SLFunc.ObjRelease(folder);
            }
        }
        folder = this.getChild("right_arrow");
        if(folder != null)
        {
            if(folder != null)
            {
                SLFunc.ObjRelease(folder);
            }
        }

    }
    
    /**
     * False when no arrows exist, for example with only one page.
     */
    public boolean isSelectL() {
        SLView folder = this.getChild("left_arrow");
        if(folder == null)
        {
            return false;
        }
        return folder.isTouchTrig();

    }
    public boolean isSelectR() {
        SLView folder = this.getChild("right_arrow");
        if(folder == null)
        {
            return false;
        }
        return folder.isTouchTrig();

    }

    /**
     * Above one page, arrows of arrowType are built and the counter is placed at the horizontal
     * centre, at labelY; otherwise the arrows are removed; the counter text is refreshed either
     * way.
     */
    public void setPageMax(int count, float labelY, int arrowType) {
        this.scrollBar.setPageMax(count);
        if(count > 1)
        {
            buildArrows(arrowType);
            float tx = this.mSize.x / 2.0f;
            setPageTextPos(tx, labelY);
        }
        else
        {
            deleteLRButton();
        }
        updatePageText();

    }
    /**
     * Uses arrow type 0.
     */
    public void setPageMax(int count, float labelY){
        setPageMax(count, labelY, 0);
    }
    public void setPage(int index) {
        this.scrollBar.setPage(index);
        updatePageText();
    }
    public int getPage() {
        return this.scrollBar.getPage();
    }
    public int getPageMax() {
        return this.scrollBar.getPageMax();
    }
    public void setPageTextPos(float x, float y) {
        this.pageLabel.setPos(x, y);
    }

    /**
     * One-based: page index 2 of 5 shows "3/5"; with one page or fewer the label is empty.
     */
    public void updatePageText() {
        String text = "";
        int pc = this.scrollBar.getPageMax();
        int pi = this.scrollBar.getPage() + 1;
        if(pc > 1)
        {
            text += SLFunc.ValueToStr(pi);
            text += "/";
            text += SLFunc.ValueToStr(pc);
        }
        this.pageLabel.setText(text);
    }

    /**
     * Shows the pane, which reset hid, and returns the scroll view's own result for the add.
     */
    public boolean addScrollChild(SLView page) {
        this.scrollPane.visible();
        return this.scrollBar.addChild(page);
    }

    /**
     * The section index is ignored; this always performs the full reset that also clears the press
     * count.
     */
    @Override
    public void resetTouchStateAll(int sectionIndex) {
        resetTouchState(true);
    }
    
    /**
     * Sides 1 and 2 share texture slot 3 and differ only in the side passed to setType; an unknown
     * side returns with no change, and no recolouring happens here.
     */
    public void setFrameType(int side)
    {
        switch(side){
        case 0:
            this.currentTexture = CUIView.textures[0];
            break;
        case 1:
            this.currentTexture = CUIView.textures[3];
            break;
        case 2:
            this.currentTexture = CUIView.textures[3];
            break;
        default:
            return;
        }
        this.background.setType(this.currentTexture, side);
    }
    /**
     * ty and ah give the highlight's top and height, tx its width and leftward offset, pd the
     * extra length per flagged end. Example: ty 10, tx 100, ah 30, pd 4 with both flags gives
     * flags 15, a 100x38 highlight at (-100, 6) and a clip of 4x32 at (0, 9).
     */
    public void setSubFrame(float ty, float tx, float ah, float pd, boolean isTop, boolean isBottom) {
        // The parent check keeps repeated calls from adding the highlight twice.
        if(!this.highlight.hasParent())
        {
            this.highlight.setTouchAction(false);
            this.highlight.setBaseColor(0, false);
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
            // Checked after the bottom extension but before the top shift; these bits only
            // accumulate.
            if(ay + ar >= this.mSize.y)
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
        this.background.setFlag(this.clipFlags, true);
        // Placed tx to the left, so its right edge meets this view's left edge.
        this.highlight.setPos(-tx, ay);
        this.highlight.setSize(ax, ar);
        SLRect clip = new SLRect();
        clip.x = 0.0f;
        clip.y = ay + 3.0f;
        clip.w = 4.0f;
        clip.h = ar - 3.0f * 2.0f;
        this.background.setClipRect(clip);
        this.clipRect2 = clip;
    }
    /**
     * Once detached, connectViewUpdate stops merging clipFlags and the stored clip rectangle.
     */
    public void removeSubFrame()
    {
        this.highlight.removeFromParent();
    }

    /**
     * Takes the first empty slot. For a two-way link, only this side gets LINK_FLAG_SIDE and the
     * other view links back one way; with no free slot, no reverse link is made either.
     */
    public void connectView(boolean twoWay, CUIView other)
    {
        int i;
        int slot = -1;
        for(i = 0; i < CUIView.LINK_SLOT_COUNT; i++)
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
                this.slotFlags[slot] |= CUIView.LINK_FLAG_SIDE;
                other.connectView(false, this);
            }

        }
    }
    public void disconnectViewAll()
    {
        for(int i = 0; i < CUIView.LINK_SLOT_COUNT; i++)
        {
            this.slotFlags[i] = 0;
            this.slotViews[i] = null;
        }
    }
    /**
     * Returns a position, not a size: the sum of real positions up the parent chain, so a view at
     * (10, 5) in a parent at (100, 50) under a root at (0, 0) gives (110, 55).
     */
    public SLVec2 getAbsoluteBounds()
    {
        SLView curr = this;
        SLVec2 ret = new SLVec2(this.getRealPos());
        while(curr.hasParent())
        {
            curr = curr.getParent();
            ret.add(curr.getRealPos());
        }

        return ret;
    }
    /**
     * For each visible, attached neighbour, intersects the two absolute rectangles; an overlap of
     * 0..PAGE_PADDING in one axis counts as a shared edge in the other axis, which sets background
     * edge bits and, for LINK_FLAG_SIDE slots, a clip rectangle.
     */
    public void connectViewUpdate()
    {
        this.background.clearDecor();
        int side = 0;
        int ci = 0;
        for(int i = 0; i < CUIView.LINK_SLOT_COUNT; i++)
        {
            if(this.slotViews[i] != null && this.slotViews[i].isVisible() && this.slotViews[i].hasParent())
            {
                int slot = this.slotFlags[i];
                CUIView pv = this.slotViews[i];
                SLVec2 opos = pv.getAbsoluteBounds();
                SLVec2 osize = pv.getSize();
                SLVec2 pos = this.getAbsoluteBounds();
                // sx, sy, sw and sh form the overlap; a negative width or height means a gap.
                float sy = SLMath.Max(pos.y, opos.y);
                float r2 = SLMath.Min(pos.y + this.mSize.y, opos.y + osize.y);
                float sh = r2 - sy;
                float sx = SLMath.Max(pos.x, opos.x);
                r2 = SLMath.Min(pos.x + this.mSize.x, opos.x + osize.x);
                float sw = r2 - sx;
                boolean sameSide = (slot & CUIView.LINK_FLAG_SIDE) != 0;
                if(sameSide)
                {
                    // Example: this view at (0, 0) and a neighbour at (100, 0), both 100x50: sw 0,
                    // sh 50 covers the full height, so bit 8 is set and the clip ends up at local
                    // (100, 0) with size 0x50.
                    if(sw >= 0 && sw <= CUIView.PAGE_PADDING)
                    {
                        if(sh > 0)
                        {
                            if(sh >= this.mSize.y)
                            {
                                sh = this.mSize.y + 2 * CUIView.PAGE_PADDING;
                                sy -= CUIView.PAGE_PADDING;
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
                                if(pos.y + this.mSize.y <= opos.y + osize.y)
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
                                sx = this.mSize.x - sw;
                            }
                            else
                            {
                                sx = 0;
                            }
                        }
                        // Converts to local coordinates and trims PAGE_PADDING from each end; a
                        // partial overlap can turn negative here and then adds no clip.
                        sy = sy - pos.y + CUIView.PAGE_PADDING;
                        sh = sh - 2 * CUIView.PAGE_PADDING;
                    }
                    else if(sh >= 0 && sh <= CUIView.PAGE_PADDING)
                    {
                        if(sw > 0)
                        {
                            if(sw >= this.mSize.x)
                            {
                                sw = this.mSize.x + 2 * CUIView.PAGE_PADDING;
                                sx -= CUIView.PAGE_PADDING;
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
                                if(pos.x + this.mSize.x <= opos.x + osize.x)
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
                                sy = this.mSize.y - sh;
                            }
                            else
                            {
                                sy = 0;
                            }
                        }
                        sx = sx - pos.x + CUIView.PAGE_PADDING;
                        sw = sw - 2 * CUIView.PAGE_PADDING;
                    }
                    // Only non-negative extents make a clip; ci advances per clip, so each
                    // qualifying link fills the next index.
                    if(sh >= 0 && sw >= 0)
                    {
                        SLRect clip = new SLRect();
                        clip.x = sx;
                        clip.y = sy;
                        clip.h = sh;
                        clip.w = sw;
                        this.background.setClipRectAt(ci, clip);
                        ci++;
                    }

                }
                else
                {
                    // One-way links only set edge bits, using combined masks such as 0x600, which
                    // is 0x400 | 0x200.
                    if(sw >= 0 && sw <= CUIView.PAGE_PADDING)
                    {
                        if(sh > 0)
                        {
                            if(sh >= this.mSize.y)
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
                                if(pos.y + this.mSize.y <= opos.y + osize.y)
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
                    else if(sh >= 0 && sh <= CUIView.PAGE_PADDING)
                    {
                        if(sw > 0)
                        {
                            if(sw >= this.mSize.x)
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
                                if(pos.x + this.mSize.x <= opos.x + osize.x)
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
        // Edge flags from setSubFrame only apply while the highlight is attached.
        if(this.highlight.hasParent())
        {
            side |= this.clipFlags;
            this.background.setClipRect(this.clipRect2);
        }
        // Bits are pushed only when some edge was found.
        if(side != 0)
        {
            this.background.setFlag(side, true);
        }
    }

    /**
     * Replaces any running pulse with a looping 60-frame one at the given speed, using the frame
     * ratio of the global fps object.
     */
    public void startPulse(float speed)
    {
        if(this.pulseAnim != null)
        {
            SLFunc.ObjRelease(this.pulseAnim);
            this.pulseAnim = null;
        }
        this.pulseAnim = new SLFrameCtrl();
        this.pulseAnim.setFrameRatio(SLFunc.GetFpsObj().getFrameRatio());
        this.pulseAnim.setFrameMax(60.0f);
        this.pulseAnim.setSpeed(speed);
        this.pulseAnim.setLoop(true);
        this.pulseAnim.set();
        // In button mode, a fresh same-sized preview panel is added on the background, using frame
        // type 1 and frame index 2 and taking no touches.
        if(this.mode == CUIView.MODE_BUTTON)
        {
            if(this.previewOverlay != null)
            {
                SLFunc.ObjRelease(this.previewOverlay);
                this.previewOverlay = null;
            }
            CUIView preview = new CUIView();
            preview.setFrameType(1);
            preview.getFrameView().setFrameIdx(2);
            preview.setTouchAction(false);
            preview.setSize(this.mSize.x, this.mSize.y);
            this.background.addChild(preview);
            this.previewOverlay = preview;
        }

    }
    public void stopPulse()
    {
        if(this.pulseAnim != null)
        {
            // Rewinds to frame 0 and recolours while the pulse and preview still exist, then
            // releases both.
            this.pulseAnim.setFrame(0);
            clearText();
            if(this.pulseAnim != null)
            {
                SLFunc.ObjRelease(this.pulseAnim);
                this.pulseAnim = null;
            }
            if(this.previewOverlay != null)
            {
                SLFunc.ObjRelease(this.previewOverlay);
                this.previewOverlay = null;
            }

        }
    }

    /**
     * No pulse counts as finished.
     */
    @Override
    public boolean isEndAnim()
    {
        return this.pulseAnim == null?true:this.pulseAnim.isEnd();
    }
    /**
     * Advances the pulse and recolours only when update returns false; returns whether the pulse
     * has ended.
     */
    @Override
    public boolean updateAnim()
    {
        if(this.pulseAnim == null)
        {
            return true;
        }
        else
        {
            if(!this.pulseAnim.update())
            {
                clearText();
            }
            return this.isEndAnim();
        }

    }

    /**
     * Replaces any existing overlay; priority -1 places it below the arrows, which use 10. Its
     * tint applies on the next clearText.
     */
    public void addOverlay(int side)
    {
        removeOverlay();
        CUIView overlay = new CUIView();
        overlay.setFrameType(1);
        overlay.setTouchAction(false);
        overlay.setPriority(-1);
        addChild(overlay);
        this.nextOverlay = overlay;
        layoutOverlay();
    }
    /**
     * Called from setSize and addOverlay, so the overlay stays inset by PAGE_PADDING on every side
     * after a resize.
     */
    private void layoutOverlay() {
        if(this.nextOverlay != null)
        {
            this.nextOverlay.setPos(CUIView.PAGE_PADDING, CUIView.PAGE_PADDING);
            this.nextOverlay.setSize(this.mSize.x - CUIView.PAGE_PADDING * 2.0f, this.mSize.y - CUIView.PAGE_PADDING * 2.0f);
        }

    }

    /**
     * Also reached from reset; after release, clearText no longer zeroes the background colour.
     */
    public void removeOverlay()
    {
        if(this.nextOverlay != null)
        {
            SLFunc.ObjRelease(this.nextOverlay);
            this.nextOverlay = null;
        }
    }
}
