package com.valvirio.android_googleplay.dq1_gp;

class MessageWindow2
  extends PagerViewBase
{
  /**
   * Shared by every window; setTexture must fill slots 0 to 3 before the first window is
   * constructed, since the constructor reads them directly.
   */
  private static Texture[] textures = new Texture[4];
  private PagerView label;
  private ScaledSprite background;
  private TextBlock text3;
  private TiledSprite leftIcon;
  private TiledSprite rightIcon;
  private TiledSprite bottomIcon;
  private int iconIndex;
  private TiledSprite arrow;
  private int frameColor;
  private int outlineMode;
  private SceneNode2 root = null;
  private Callback currentAnim = null;
  private int mode = 0;
  private int lastType = -1;
  private boolean enabled = true;
  
  public static void setTexture(int index, Texture texture)
  {
    textures[index] = texture;
  }
  
  /**
   * Builds every child once and hides it; show() only toggles and positions them, so no child is
   * created per message.
   */
  public MessageWindow2()
  {
    this.label = null;
    this.background = null;
    this.text3 = null;
    this.leftIcon = null;
    this.rightIcon = null;
    this.bottomIcon = null;
    this.arrow = null;
    this.label = new PagerView();
    this.label.setSide(1);
    
    this.background = new ScaledSprite(0.0F, 0.0F, 100.0F, 100.0F, RgbaColor.pack(0, 0, 0));
    
    this.text3 = new TextBlock();
    
    this.leftIcon = new TiledSprite(textures[0]);
    this.leftIcon.setGrid(1, 4, 0);
    this.leftIcon.setUniformScale(0.5F);
    
    this.rightIcon = new TiledSprite(textures[1]);
    this.rightIcon.setGrid(2, 4, 0);
    this.rightIcon.setAlignment(16);
    
    this.bottomIcon = new TiledSprite(textures[2]);
    this.bottomIcon.setGrid(4, 4, 0);
    
    this.arrow = new TiledSprite(textures[3]);
    this.arrow.setGrid(2, 1, 0);
    this.arrow.setAlignment(32);
    
    this.root = new SceneNode2();
    
    // Child order sets draw order: label, background and text sit under nodes added through
    // addNode, and the icons and arrow draw on top.
    addChild(this.label);this.label.hide();
    addChild(this.background);this.background.hide();
    addChild(this.text3);this.text3.hide();
    addChild(this.root);
    addChild(this.leftIcon);this.leftIcon.hide();
    addChild(this.rightIcon);this.rightIcon.hide();
    addChild(this.bottomIcon);this.bottomIcon.hide();
    addChild(this.arrow);this.arrow.hide();
    
    reset();
  }
  
  public void reset()
  {
    // Nodes added through addNode are disposed here, so anything kept from a previous show() is
    // gone after reset.
    this.root.disposeChildren();
    
    this.label.hide();
    this.label.getTitleLabel().setEnabled(false);
    this.background.hide();
    this.text3.hide();this.text3.setEnabled(false);
    this.leftIcon.hide();
    this.rightIcon.hide();
    this.arrow.hide();
    setTouchable(false);
    setTouchChildren(false);
    // Same alpha level that showText gives a line when neither alpha bit is set; options bits
    // 0x20000000 and 0x10000000 in show() override it.
    setAlpha(11.0F);
    this.lastType = -1;
    this.currentAnim = null;
    this.enabled = true;
  }
  
  public void addNode(SceneNode2 node)
  {
    this.root.addChild(node);
  }
  

  private SceneNode2 pendingChild = null;
  

  /**
   * Only the text block and the label receive alpha; background, icons and root children keep
   * their own.
   */
  @Override
  public void setAlpha(float value)
  {
    this.text3.setAlpha(value);
    this.label.setAlpha(value);
  }
  
  /**
   * Order matters: mode is stored before reset(), and reset() clears lastType, touch state and
   * enabled, so each call starts from a blank window.
   */
  public void show(int flags, float posX, float posY, float width, float height, String text, int options)
  {
    if (this.pendingChild != null)
    {

      Engine.ignore(this.pendingChild);
      this.pendingChild = null;
    }
    
    this.mode = flags;
    reset();
    
    // Left-icon alignment; menu-style flags switch it to 17, and posXint and iconY are then used
    // as that icon's position.
    int mode = 16;
    float posXint = 0.0F;
    float iconY = height / 2.0F;
    int arrowMode = 0;
    

    switch (flags)
    {
    case 1: 
    {
      TextBlock tb3 = this.text3;
      
      tb3.show();
      
      tb3.setText(text);
      
      posXint = -10.0F;
      setPosition(posX, posY);
      
      tb3.setShadowed((options & 0x1000000) != 0);
      // Bit 0x1 picks alignment 0 or 1, bit 0x2 picks 32 or 33, neither picks 16 or 17; bit 0x8
      // always selects the first of each pair.
      if ((options & 0x1) != 0)
      {
        if ((options & 0x8) != 0)
        {
          tb3.setAlignment(0);
        }
        else
        {
          tb3.setAlignment(1);
        }
      }
      else if ((options & 0x2) != 0)
      {
        if ((options & 0x8) != 0)
        {
          tb3.setAlignment(32);
        }
        else
        {
          tb3.setAlignment(33);
        }
      }
      else
      {
        if ((options & 0x8) != 0)
        {
          tb3.setAlignment(16);
        }
        else
        {
          tb3.setAlignment(17);
        }
        tb3.setTextAlignment(17);
      }
      
      // Height comes from the laid-out text, so the width and height arguments are ignored for
      // this flag, and icons centre on the real text height.
      tb3.refreshIfDirty();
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
      
      PagerView pv = this.label;
      pv.reset();
      pv.show();
      
      // Flags 12 and 13 put the pager on side 0, every other flag in this group on side 1.
      if ((flags == 12) || (flags == 13))
      {

        pv.setSide(0);
      }
      else
      {
        pv.setSide(1);
      }
      pv.setSize(width, height);
      pv.setTitle(text);
      if (flags == 7)
      {
        arrowMode = 1;
      }
      else if (flags == 8)
      {
        arrowMode = 2;
      }
      else if (flags == 9)
      {
        arrowMode = 1;
        pv.buildArrows(0);
      }
      else if (flags == 10)
      {
        arrowMode = 1;
        pv.buildArrows(2);
        setTouchChildren(true);
      }
      else if (flags == 12)
      {
        arrowMode = 1;
        pv.buildArrows(3);
        setTouchChildren(true);
      }
      else if (flags == 13)
      {
        arrowMode = 1;
        pv.setVisible2(false);
        pv.addOverlay(0);
      }
      // arrowMode 2 (flag 8) is the mode that startAnimation checks to show the pulsing arrow, and
      // it also blocks the colour options below.
      pv.setMode(arrowMode);
      setPosition(posX, posY);
      
      if ((options & 0x1000) != 0)
      {
        pv.setColorIndex(2);
      }
      else
      {
        pv.setColorIndex(0);
      }
      


      setTouchable(true);
      break;
    }
    
    case 3: 
    case 15: 
    {
      Vec2 v = new Vec2(width, height);
      ScaledSprite bg = this.background;
      
      bg.show();
      // Draws a 2-unit-high rule inset by 2 on each side: a width of 100 gives a 96-wide line
      // starting at posX + 2.
      bg.setSize(v.x - 4.0F, 2.0F);
      bg.setPaintMode(RgbaColor.pack(255, 255, 255));
      
      setPosition(posX + 2.0F, posY);
      
      break;
    }
    

    case 4: 
    {
      ScaledSprite bg = this.background;
      
      bg.show();
      bg.setSize(42.0F, 1.0F);
      bg.setPaintMode(RgbaColor.pack(255, 255, 255));
      
      setPosition(posX, posY);
      
      break;
    }
    

    case 5: 
      setTouchChildren(true);
      setPosition(posX, posY);
      break;
    case 14: 
    {
      PagerView pv = this.label;
      
      pv.show();
      pv.reset();
      pv.setSize(width, height);
      pv.setTitle("");
      
      setPosition(posX, posY);
      break;
    }
    default:
      break;
    }
    
    


    if ((options & 0x20000000) != 0)
    {
      setAlpha(10.0F);
    }
    else if ((options & 0x10000000) != 0)
    {
      setAlpha(9.0F);
    }
    


    // Bit 0x8 top-aligns the left icon at y 0 instead of centring it.
    if ((options & 0x8) != 0)
    {
      iconY = 0.0F;
    }
    

    // Defaults are restored on every call so colours from an earlier show() never leak; bit 0x200
    // takes precedence over 0x100.
    this.frameColor = -252647169;
    this.outlineMode = 0;
    this.iconIndex = 0;
    if (arrowMode != 2)
    {
      if ((options & 0x200) != 0)
      {
        this.frameColor = -8812801;
        this.outlineMode = 3;
      }
      else if ((options & 0x100) != 0)
      {
        this.frameColor = -2686721;
        this.outlineMode = 2;
      }
    }
    
    if ((options & 0x10) != 0)
    {
      TiledSprite s = this.leftIcon;
      
      this.leftIcon.show();
      
      s.setAlignment(mode);
      s.setPosition(posXint, iconY);
      
      s.setFrame(this.outlineMode);
    }
    else
    {
      this.leftIcon.hide();
    }
    

    if ((options & 0x20) != 0)
    {
      TiledSprite s = this.rightIcon;
      
      this.rightIcon.show();
      
      if ((options & 0x8) != 0)
      {
        s.setPosition(-this.rightIcon.getSize().x, 0.0F);
      }
      else
      {
        s.setPosition(-this.rightIcon.getSize().x, height / 2.0F);
      }
      

      // Right-icon frames sit at odd indices: outlineMode 2 gives frame 5.
      s.setFrame(this.outlineMode * 2 + 1);
    }
    else
    {
      this.rightIcon.hide();
    }
    

    if ((options & 0xF0000) != 0)
    {
      TiledSprite s = this.bottomIcon;
      
      this.bottomIcon.show();
      
      // The lowest set bit wins, checked in the order 0x10000, 0x80000, 0x40000; otherwise
      // (0x20000) the index is 1.
      if ((options & 0x10000) != 0)
      {
        this.iconIndex = 0;
      }
      else if ((options & 0x80000) != 0)
      {
        this.iconIndex = 3;
      }
      else if ((options & 0x40000) != 0)
      {
        this.iconIndex = 2;
      }
      else
      {
        this.iconIndex = 1;
      }
      
      // Frame = index + outlineMode * 4; for example index 3 with outlineMode 2 gives frame 11 on
      // the 4x4 grid.
      this.bottomIcon.setFrame(this.iconIndex + this.outlineMode * 4);
      
      if ((options & 0x100000) != 0)
      {
        s.clearAlignment();
        s.setPosition(width / 2.0F, 14.0F);
      }
      else
      {
        s.setPosition(2.0F, 2.0F);
        s.alignTopLeft();
      }
    }
    else
    {
      this.bottomIcon.hide();
    }
    
    // Always finishes in the un-highlighted look; once enabled is false this call does nothing.
    setEnabledState(false);
  }
  
  public void startAnimation()
  {
    this.label.startFlip();
    if (this.label.getMode() == 2)
    {
      this.arrow.setPosition(6.0F, this.label.getSize().y / 2.0F);
      this.arrow.show();
      this.label.startPulse(0.6F);
    }
  }
  
  public PagerView getLabel()
  {
    return this.label;
  }
  
  public TextBlock getText2()
  {
    return this.text3;
  }
  
  @Override
  public void onIndex(int index)
  {
    // -1 always clears the flip, pulse and arrow; any other index clears them only when it differs
    // from lastType.
    if ((index == -1) || (this.lastType != index))
    {
      this.label.setFlipped(true);
      
      this.label.stopPulse();
      this.arrow.hide();
      super.clearPointerState();
    }
  }
  
  @Override
  public void setEnabledState(boolean highlighted)
  {
    if (this.enabled)
    {
      applyFade(highlighted);
    }
  }
  
  /**
   * Highlighted parts swap to fixed colours or frame 1; un-highlighted parts fall back to
   * frameColor and outlineMode set in show().
   */
  public void applyFade(boolean enabled)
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
      this.label.setEnabledState(enabled);
      this.arrow.setFrame(enabled ? 1 : 0);
    }
    if (this.background.isVisible()) {
      if ((this.mode == 3) || (this.mode == 15))
      {
        this.background.setPaintMode(enabled ? -1734831873 : this.frameColor);

      }
      else
      {
        this.background.setPaintMode(enabled ? -1734831873 : -252647169);
      }
    }
    
    if (this.text3.isVisible()) {
      this.text3.setColor(enabled ? -1734831873 : this.frameColor);
    }
    if (this.leftIcon.isVisible()) {
      this.leftIcon.setFrame(enabled ? 1 : this.outlineMode);
    }
    if (this.rightIcon.isVisible()) {
      this.rightIcon.setFrame((enabled ? 1 : this.outlineMode) * 2 + 1);
    }
    if (this.bottomIcon.isVisible()) {
      TiledSprite s = this.bottomIcon;
      
      s.setFrame(this.iconIndex + (enabled ? 1 : this.outlineMode) * 4);
    }
    
    // Propagates the same state to added nodes that are PagerViewBase; other node types are
    // skipped.
    SceneNode2[] children = this.root.buildChildArray();
    for (int i = 0; i < children.length; i++) {
      PagerViewBase v = null;
      if ((children[i] instanceof PagerViewBase)) {
        v = (PagerViewBase)children[i];
      }
      if (v != null)
        v.setEnabledState(enabled);
    }
  }
  
  public void showText(String s, float x, float y, int alignment, int flags) {
    // An empty string only disables the visible text; the line content and its position stay as
    // they were.
    if (s.equals("")) {
      if (this.label.isVisible()) {
        this.label.getTitleLabel().setEnabled(false);
      }
      if (this.text3.isVisible()) {
        this.text3.setEnabled(false);
      }
      

    }
    else
    {
      TextBlock tb = null;
      if (this.label.isVisible()) {
        tb = this.label.getTitleLabel();
      }
      // the standalone text block wins when both are visible
      if (this.text3.isVisible()) {
        tb = this.text3;
      }
      

      if (tb != null) {
        TextLine line = tb.getTextNode();
        

        if ((flags & 0x10000000) != 0) {
          line.setAlpha(9.0F);
        }
        else if ((flags & 0x20000000) != 0) {
          line.setAlpha(10.0F);
        }
        else {
          line.setAlpha(11.0F);
        }
        
        line.setText(s);
        line.setShadowed((flags & 0x1000000) != 0);
        tb.setEnabled(true);
        
        // Inside the label the alignment argument is ignored and forced to 32, and x is turned
        // into an offset relative to where tb now sits.
        if (this.label.isVisible()) {
          tb.updateTransform();
          line.updateTransform();
          alignment = 32;
          Vec2 labelSize = this.label.getSize();
          Vec2 tbPos = tb.getPosition();
          
          if ((flags & 0x4) != 0) {
            float w = labelSize.x - x;
            tb.setPosition(w, tbPos.y);
            tb.setAlignment(16);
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
            tb.setPosition2(tbPos);
            x -= labelSize.x / 2.0F - halfWidth;
          }
        }
        line.setAlignment(alignment);
        line.setPosition(x, y);
      }
    }
  }
}
