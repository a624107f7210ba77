package com.valvirio.android_googleplay.dq1_gp;

class CCtrlView
  extends CUIViewBase
{
  /**
   * Shared by every window; SetImage must fill slots 0 to 3 before the first window is
   * constructed, since the constructor reads them directly.
   */
  private static SLImage[] textures = new SLImage[4];
  private CUIView label;
  private SLRectView background;
  private CTextView text3;
  private SLImageView leftIcon;
  private SLImageView rightIcon;
  private SLImageView bottomIcon;
  private int iconIndex;
  private SLImageView arrow;
  private int frameColor;
  private int outlineMode;
  private SLView root = null;
  private Object currentAnim = null;
  private int mode = 0;
  private int lastType = -1;
  private boolean enabled = true;
  private boolean gray = false;
  
  public static void SetImage(int index, SLImage texture)
  {
    textures[index] = texture;
  }
  
  /**
   * Builds every child once and hides it; setParam() only toggles and positions them, so no child is
   * created per message.
   */
  public CCtrlView()
  {
    this.label = null;
    this.background = null;
    this.text3 = null;
    this.leftIcon = null;
    this.rightIcon = null;
    this.bottomIcon = null;
    this.arrow = null;
    this.label = new CUIView();
    this.label.setFrameType(1);
    
    this.background = new SLRectView(0.0F, 0.0F, 100.0F, 100.0F, SLColor.RGB(0, 0, 0));
    
    this.text3 = new CTextView();
    
    this.leftIcon = new SLImageView(textures[0]);
    this.leftIcon.setCutDataIndex(1, 4, 0);
    this.leftIcon.setScale(0.5F);
    
    this.rightIcon = new SLImageView(textures[1]);
    this.rightIcon.setCutDataIndex(2, 4, 0);
    this.rightIcon.setOffsetType(16);
    
    this.bottomIcon = new SLImageView(textures[2]);
    this.bottomIcon.setCutDataIndex(4, 4, 0);
    
    this.arrow = new SLImageView(textures[3]);
    this.arrow.setCutDataIndex(2, 1, 0);
    this.arrow.setOffsetType(32);
    
    this.root = new SLView();
    
    // Child order sets draw order: label, background and text sit under nodes added through
    // addChildSub, and the icons and arrow draw on top.
    addChild(this.label);this.label.hide();
    addChild(this.background);this.background.hide();
    addChild(this.text3);this.text3.hide();
    addChild(this.root);
    addChild(this.leftIcon);this.leftIcon.hide();
    addChild(this.rightIcon);this.rightIcon.hide();
    addChild(this.bottomIcon);this.bottomIcon.hide();
    addChild(this.arrow);this.arrow.hide();
    
    initialize();
  }
  
  public void initialize()
  {
    // Nodes added through addChildSub are disposed here, so anything kept from a previous setParam() is
    // gone after initialize.
    this.root.removeChildAll();
    
    this.label.hide();
    this.label.getTextView().useSubText(false);
    this.background.hide();
    this.text3.hide();this.text3.useSubText(false);
    this.leftIcon.hide();
    this.rightIcon.hide();
    this.arrow.hide();
    setTouchAction(false);
    setTouchActionChild(false);
    // Same font size that setSubText gives a line when neither alpha bit is set; options bits
    // 0x20000000 and 0x10000000 in setParam() override it.
    setFontSize(11.0F);
    this.lastType = -1;
    this.currentAnim = null;
    this.enabled = true;
  }
  
  public void addChildSub(SLView node)
  {
    this.root.addChild(node);
  }
  

  private SLView pendingChild = null;
  

  /**
   * Only the text block and the label receive the font size; background, icons and root children keep
   * their own.
   */
  @Override
  public void setFontSize(float value)
  {
    this.text3.setFontSize(value);
    this.label.setFontSize(value);
  }
  
  /**
   * Order matters: mode is stored before initialize(), and initialize() clears lastType, touch state and
   * enabled, so each call starts from a blank window.
   */
  public void setParam(int type, float posX, float posY, float width, float height, String text, int flags)
  {
    if (this.pendingChild != null)
    {

      SLFunc.ObjRelease(this.pendingChild);
      this.pendingChild = null;
    }
    
    this.mode = type;
    initialize();
    
    // Left-icon alignment; menu-style types switch it to 17, and posXint and iconY are then used
    // as that icon's position.
    int mode = 16;
    float posXint = 0.0F;
    float iconY = height / 2.0F;
    int arrowMode = 0;
    

    switch (type)
    {
    case 1: 
    {
      CTextView tb3 = this.text3;
      
      tb3.visible();
      
      tb3.setText(text);
      
      posXint = -10.0F;
      setPos(posX, posY);
      
      // Bit 0x1 picks alignment 0 or 1, bit 0x2 picks 32 or 33, neither picks 16 or 17; bit 0x8
      // always selects the first of each pair.
      if ((flags & 0x1) != 0)
      {
        if ((flags & 0x8) != 0)
        {
          tb3.setOffsetType(0);
        }
        else
        {
          tb3.setOffsetType(1);
        }
      }
      else if ((flags & 0x2) != 0)
      {
        if ((flags & 0x8) != 0)
        {
          tb3.setOffsetType(32);
        }
        else
        {
          tb3.setOffsetType(33);
        }
      }
      else
      {
        if ((flags & 0x8) != 0)
        {
          tb3.setOffsetType(16);
        }
        else
        {
          tb3.setOffsetType(17);
        }
        tb3.setTextOffsetType(17);
      }
      
      // Height comes from the laid-out text, so the width and height arguments are ignored for
      // this type, and icons centre on the real text height.
      tb3.calcCheck();
      height = tb3.getSize().y;
      iconY = height / 2.0F;
      break;
    }
    
    case 2: 
    case 7: 
    case 8: 
    case 9: 
    case 10: 
    case 12: 
    case 13: 
    {
      posXint = 2.0F;
      iconY = 2.0F;
      mode = 17;
      arrowMode = 0;
      
      CUIView pv = this.label;
      pv.reset();
      pv.visible();
      
      // Types 12 and 13 put the pager on side 0, every other type in this group on side 1.
      if ((type == 12) || (type == 13))
      {

        pv.setFrameType(0);
      }
      else
      {
        pv.setFrameType(1);
      }
      pv.setSize(width, height);
      pv.setText(text);
      if (type == 7)
      {
        arrowMode = 1;
      }
      else if (type == 8)
      {
        arrowMode = 2;
      }
      else if (type == 9)
      {
        arrowMode = 1;
        pv.buildArrows(0);
      }
      else if (type == 10)
      {
        arrowMode = 1;
        pv.buildArrows(2);
        setTouchActionChild(true);
      }
      else if (type == 12)
      {
        arrowMode = 1;
        pv.buildArrows(3);
        setTouchActionChild(true);
      }
      else if (type == 13)
      {
        arrowMode = 1;
        pv.setVisible2(false);
        pv.addOverlay(0);
      }
      // arrowMode 2 (type 8) is the mode that setTouchActive checks to show the pulsing arrow, and
      // it also blocks the colour options below.
      pv.setMode(arrowMode);
      setPos(posX, posY);
      
      if ((flags & 0x1000) != 0)
      {
        pv.setColorIndex(2);
      }
      else
      {
        pv.setColorIndex(0);
      }
      


      setTouchAction(true);
      break;
    }
    
    case 3: 
    case 15: 
    {
      SLVec2 v = new SLVec2(width, height);
      SLRectView bg = this.background;
      
      bg.visible();
      // Draws a 2-unit-high rule inset by 2 on each side: a width of 100 gives a 96-wide line
      // starting at posX + 2.
      bg.setSize(v.x - 4.0F, 2.0F);
      bg.setColor(SLColor.RGB(255, 255, 255));
      
      setPos(posX + 2.0F, posY);
      
      break;
    }
    

    case 4: 
    {
      SLRectView bg = this.background;
      
      bg.visible();
      bg.setSize(42.0F, 1.0F);
      bg.setColor(SLColor.RGB(255, 255, 255));
      
      setPos(posX, posY);
      
      break;
    }
    

    case 5: 
      setTouchActionChild(true);
      setPos(posX, posY);
      break;
    case 14: 
    {
      CUIView pv = this.label;
      
      pv.visible();
      pv.reset();
      pv.setSize(width, height);
      pv.setText("");
      
      setPos(posX, posY);
      break;
    }
    default:
      break;
    }
    
    


    if ((flags & 0x20000000) != 0)
    {
      setFontSize(10.0F);
    }
    else if ((flags & 0x10000000) != 0)
    {
      setFontSize(9.0F);
    }
    


    // Bit 0x8 top-aligns the left icon at y 0 instead of centring it.
    if ((flags & 0x8) != 0)
    {
      iconY = 0.0F;
    }
    

    // Defaults are restored on every call so colours from an earlier setParam() never leak; bit 0x200
    // takes precedence over 0x100.
    this.frameColor = -252647169;
    this.outlineMode = 0;
    this.iconIndex = 0;
    if (arrowMode != 2)
    {
      if ((flags & 0x200) != 0)
      {
        this.frameColor = -8812801;
        this.outlineMode = 3;
      }
      else if ((flags & 0x100) != 0)
      {
        this.frameColor = -2686721;
        this.outlineMode = 2;
      }
    }
    
    if ((flags & 0x10) != 0)
    {
      SLImageView s = this.leftIcon;
      
      this.leftIcon.visible();
      
      s.setOffsetType(mode);
      s.setPos(posXint, iconY);
      
      s.setCutIndex(this.outlineMode);
    }
    else
    {
      this.leftIcon.hide();
    }
    

    if ((flags & 0x20) != 0)
    {
      SLImageView s = this.rightIcon;
      
      this.rightIcon.visible();
      
      if ((flags & 0x8) != 0)
      {
        s.setPos(-this.rightIcon.getSize().x, 0.0F);
      }
      else
      {
        s.setPos(-this.rightIcon.getSize().x, height / 2.0F);
      }
      

      // Right-icon frames sit at odd indices: outlineMode 2 gives frame 5.
      s.setCutIndex(this.outlineMode * 2 + 1);
    }
    else
    {
      this.rightIcon.hide();
    }
    

    if ((flags & 0xF0000) != 0)
    {
      SLImageView s = this.bottomIcon;
      
      this.bottomIcon.visible();
      
      // The lowest set bit wins, checked in the order 0x10000, 0x80000, 0x40000; otherwise
      // (0x20000) the index is 1.
      if ((flags & 0x10000) != 0)
      {
        this.iconIndex = 0;
      }
      else if ((flags & 0x80000) != 0)
      {
        this.iconIndex = 3;
      }
      else if ((flags & 0x40000) != 0)
      {
        this.iconIndex = 2;
      }
      else
      {
        this.iconIndex = 1;
      }
      
      // Frame = index + outlineMode * 4; for example index 3 with outlineMode 2 gives frame 11 on
      // the 4x4 grid.
      this.bottomIcon.setCutIndex(this.iconIndex + this.outlineMode * 4);
      
      if ((flags & 0x100000) != 0)
      {
        s.offsetTypeCenter();
        s.setPos(width / 2.0F, 14.0F);
      }
      else
      {
        s.setPos(2.0F, 2.0F);
        s.offsetTypeDefault();
      }
    }
    else
    {
      this.bottomIcon.hide();
    }
    
    // Always finishes in the un-highlighted look; once enabled is false this call does nothing.
    setGray(false);
  }
  
  public void setTouchActive()
  {
    this.label.startFlip();
    if (this.label.getMode() == 2)
    {
      this.arrow.setPos(6.0F, this.label.getSize().y / 2.0F);
      this.arrow.visible();
      this.label.startPulse(0.6F);
    }
  }
  
  public CUIView getCtrlView()
  {
    return this.label;
  }
  
  public CTextView getTextView()
  {
    return this.text3;
  }
  
  @Override
  public void resetTouchStateAll(int index)
  {
    // -1 always clears the flip, pulse and arrow; any other index clears them only when it differs
    // from lastType.
    if ((index == -1) || (this.lastType != index))
    {
      this.label.resetTouchState(true);
      
      this.label.stopPulse();
      this.arrow.hide();
      super.resetTouchState();
    }
  }
  
  @Override
  public void setGray(boolean gray)
  {
    if (this.enabled)
    {
      this.gray = gray;
      applyFade(gray);
    }
  }
  
  // Shop skips grayed controls when it looks for a selection.
  @Override
  public boolean isGray()
  {
    return this.gray;
  }
  
  /**
   * Grayed parts swap to fixed colours or frame 1; other parts fall back to
   * frameColor and outlineMode set in setParam().
   */
  public void applyFade(boolean gray)
  {
    if (this.label.isVisible())
    {
      if (this.mode == 14)
      {
        this.label.setBaseColor(this.frameColor);
      }
      else
      {
        this.label.setBaseColor(this.frameColor);
      }
      this.label.setGray(gray);
      this.arrow.setCutIndex(gray ? 1 : 0);
    }
    if (this.background.isVisible()) {
      if ((this.mode == 3) || (this.mode == 15))
      {
        this.background.setColor(gray ? -1734831873 : this.frameColor);

      }
      else
      {
        this.background.setColor(gray ? -1734831873 : -252647169);
      }
    }
    
    if (this.text3.isVisible()) {
      this.text3.setTextColor(gray ? -1734831873 : this.frameColor);
    }
    if (this.leftIcon.isVisible()) {
      this.leftIcon.setCutIndex(gray ? 1 : this.outlineMode);
    }
    if (this.rightIcon.isVisible()) {
      this.rightIcon.setCutIndex((gray ? 1 : this.outlineMode) * 2 + 1);
    }
    if (this.bottomIcon.isVisible()) {
      SLImageView s = this.bottomIcon;
      
      s.setCutIndex(this.iconIndex + (gray ? 1 : this.outlineMode) * 4);
    }
    
    // Propagates the same state to added nodes that are CUIViewBase; other node types are
    // skipped.
    SLView[] children = this.root.getChildList();
    for (int i = 0; i < children.length; i++) {
      CUIViewBase v = null;
      if ((children[i] instanceof CUIViewBase)) {
        v = (CUIViewBase)children[i];
      }
      if (v != null)
        v.setGray(gray);
    }
  }
  
  public void setSubText(String s, float x, float y, int alignment, int flags) {
    // An empty string only disables the visible text; the line content and its position stay as
    // they were.
    if (s.equals("")) {
      if (this.label.isVisible()) {
        this.label.getTextView().useSubText(false);
      }
      if (this.text3.isVisible()) {
        this.text3.useSubText(false);
      }
      

    }
    else
    {
      CTextView tb = null;
      if (this.label.isVisible()) {
        tb = this.label.getTextView();
      }
      // the standalone text block wins when both are visible
      if (this.text3.isVisible()) {
        tb = this.text3;
      }
      

      if (tb != null) {
        SLTextView line = tb.getSubTextView();
        

        if ((flags & 0x10000000) != 0) {
          line.setFontSize(9.0F);
        }
        else if ((flags & 0x20000000) != 0) {
          line.setFontSize(10.0F);
        }
        else {
          line.setFontSize(11.0F);
        }
        
        line.setText(s);
        tb.useSubText(true);
        
        // Inside the label the alignment argument is ignored and forced to 32, and x is turned
        // into an offset relative to where tb now sits.
        if (this.label.isVisible()) {
          tb.calc();
          line.calc();
          alignment = 32;
          SLVec2 labelSize = this.label.getSize();
          SLVec2 tbPos = tb.getPos();
          
          if ((flags & 0x4) != 0) {
            float w = labelSize.x - x;
            tb.setPos(w, tbPos.y);
            tb.setOffsetType(16);
            x -= w;
          } else if ((flags & 0x2000000) != 0) {
            x -= labelSize.x / 2.0F;
          }
          else
          {
            // Centred case: a 40-wide line shifts tb left by 20, and x drops by half the label
            // width minus 20.
            float halfWidth = line.getSize().x / 2.0F;
            tbPos.x -= halfWidth;
            tb.setPos(tbPos);
            x -= labelSize.x / 2.0F - halfWidth;
          }
        }
        line.setOffsetType(alignment);
        line.setPos(x, y);
      }
    }
  }
}
