package com.valvirio.android_googleplay.dq1_gp;

class FrameSprite
  extends TiledSprite
{
  public static BitmapTexture canvas;
  protected static int cacheCount;
  /**
   * Caches hold at most 32 distinct heights; buildCache writes past that size with no check.
   */
  protected static int[] cacheIds = new int[32];
  protected static int[] cacheOffsets = new int[32];
  private static SpriteData[] tmpDisplays = SpriteData.createArray(20);
  private static FloatRect2[] tmpRects = FloatRect2.createArray(20);
  private static Vec2[] tmpPoints = Vec2.createArray(20);
  /**
   * Four edges (top, bottom, left, right), each of up to two segments after clip splitting, each
   * stored as a min and max point.
   */
  private static Vec2[][][] cellGrid = new Vec2[4][2][2];
  private int mode;
  private boolean pressed;
  private int column;
  private PaintColor clipper;
  private boolean selected;
  private BitFlags flags2;
  private int hoverIndex;
  private static Vec2 tmpOffset = new Vec2();
  private static Vec2 tmpOrigin = new Vec2();
  
  private FloatRect2[] clipRects;
  
  public FrameSprite(Texture source)
  {
    super(source);
    this.clipper = new PaintColor();
    this.flags2 = new BitFlags();
    this.clipRects = new FloatRect2[6];
    reset(source);
  }
  
  public void reset(Texture source)
  {
    this.mode = 0;
    this.pressed = false;
    this.column = 0;
    this.clipper.setColorArgb(0, 0, 0, 128);
    this.flags2.setFlags(0);
    this.selected = false;
    
    setTexture((BitmapTexture)source);
    
    setAlpha(255);
    this.hoverIndex = -1;
  }
  
  public void setTextureMode(Texture source, int mode) {
    if (mode != this.mode) {
      reset(source);
      this.mode = mode;
      // Bit 64 on flags marks the sprite for redraw; every setter that changes appearance sets it.
      this.flags.addFlags(64);
    }
  }
  
  public void setFlag(int flag, boolean state) {
    if (this.flags2.hasFlags(flag) != state) {
      this.flags2.applyFlag(flag, state);
      this.flags.addFlags(64);
    }
  }
  
  public void clearDecor() {
    if (this.flags2.hasFlags(3855)) {
      this.flags.addFlags(64);
    }
    this.flags2.applyFlag(3855, false);
  }
  
  public void setClipRect(FloatRect2 rect) {
    this.clipRects[5] = rect;
    this.flags2.addFlags(268435456);
    this.flags.addFlags(64);
  }
  
  public void setClipRectAt(int index, FloatRect2 rect) {
    this.clipRects[index] = rect;
    this.flags2.addFlags(134217728);
    // Per-slot clip bits start at 1048576 (bit 20); the 267386880 cleared in clearText covers bits
    // 20 to 27.
    this.flags2.addFlags(1048576 << index);
    this.flags.addFlags(64);
  }
  
  public void clearText() {
    this.flags2.removeFlags(134217728);
    this.flags2.removeFlags(268435456);
    this.flags2.removeFlags(267386880);
    this.flags.addFlags(64);
  }
  
  @Override
  public void setSize(float width, float height)
  {
    super.setSize(width, height);
    this.hoverIndex = -1;
    for (int i = 0; i < cacheCount; i++) {
      // Height is truncated to an int before lookup, so 30.7 matches a cache entry of 30.
      if (cacheIds[i] == (int)height) {
        this.hoverIndex = i;
        break;
      }
    }
  }
  
  public void setPressed(boolean state) {
    if (this.pressed != state) {
      this.pressed = state;
      this.flags.addFlags(96);
    }
  }
  
  @Override
  public void onOriginComputed(float ox, float oy)
  {
    tmpOffset.set(ox, oy);
    tmpOrigin.copyFrom(this.worldSize);
    
    RenderHelper.setUvTransform(tmpOrigin.x, tmpOrigin.y, 0.0F);
    // The cached path is used only in mode 1 with a cached height; it draws three slices: left 8,
    // right 8, and a middle stretched to width minus 16.
    if ((this.hoverIndex != -1) && (this.mode == 1)) {
      // draw from the pre-rendered cache canvas
      RenderHelper.setTextBounds(255, 255, 255, this.tint);
      int size = cacheIds[this.hoverIndex];
      // Column cells are 24 wide; the selected variants start 128 further right, matching the
      // layout buildCache writes.
      int u = this.column * 24 + (this.selected ? 128 : 0);
      int v = cacheOffsets[this.hoverIndex];
      
      SpriteData[] displays = tmpDisplays;
      
      for (int i = 0; i < 3; i++) {
        displays[i].reset();
        displays[i].rotation = 8;
        displays[i].originX = size;
        displays[i].color.set(255, 255, 255, this.tint);
      }
      displays[0].scaleX = u;
      displays[0].scaleY = v;
      displays[1].posX = (this.size.x - 8);
      displays[1].scaleX = (u + 16);
      displays[1].scaleY = v;
      displays[2].posX = 8;
      displays[2].scaleX = (u + 8);
      displays[2].scaleY = v;
      displays[2].originY = (this.size.x - 16);
      RenderHelper.addTextBatch(canvas, tmpOffset.x, tmpOffset.y, 0.0F, 0.0F, displays, 3);
    }
    else if (this.texture != null) {
      SpriteData[] displays = tmpDisplays;
      for (int i = 0; i < 20; i++) {
        displays[i].reset();
      }
      float uvw;
      float u1;
      float v1;
      int i = 0;
      int col = this.column;
      if (this.mode == 2)
      {
        col = 3;
      }
      RenderHelper.setTextBounds(255, 255, 255, this.tint);
      if (this.mode == 0) {
        float cellSize = this.texture.getHeight();
        u1 = col * cellSize;
        v1 = 0.0F;
        uvw = cellSize;
      }
      else
      {
        // Modes other than 0 split the texture height into two rows, unselected on top and
        // selected below.
        float cellSize = this.texture.getHeight() / 2;
        u1 = col * cellSize;
        v1 = this.selected ? cellSize : 0.0F;
        uvw = cellSize;
      }
      
      // Each corner is dropped when both of its adjacent edge bits are set: 261 is bits 0, 2 and
      // 8; 521 is bits 0, 3 and 9.
      boolean[] noSideMargin = { this.flags2.hasFlags(261), this.flags2.hasFlags(521), this.flags2.hasFlags(1034), this.flags2.hasFlags(2054) };
      
      float[] innerMargin = { 1.5F, 1.5F, 1.5F, 1.5F };
      float[] sideMargin = { noSideMargin[0] ? 0.0F : 8.0F, noSideMargin[1] ? 0.0F : 8.0F, noSideMargin[2] ? 0.0F : 8.0F, noSideMargin[3] ? 0.0F : 8.0F };
      


      if (this.mode == 0) {
        // octagon-shaped fill inside the frame
        Vec2[] points = tmpPoints;
        
        points[0].set(sideMargin[0] + innerMargin[2], innerMargin[0]);
        points[1].set(this.size.x - sideMargin[1] - innerMargin[3], innerMargin[0]);
        points[2].set(this.size.x - innerMargin[3], sideMargin[1] + innerMargin[0]);
        points[3].set(this.size.x - innerMargin[3], this.size.y - sideMargin[2] - innerMargin[1]);
        points[4].set(this.size.x - sideMargin[2], this.size.y - innerMargin[1]);
        points[5].set(sideMargin[3] + innerMargin[2], this.size.y - innerMargin[1]);
        points[6].set(innerMargin[2], this.size.y - sideMargin[3] - innerMargin[1]);
        points[7].set(innerMargin[2], sideMargin[0] + innerMargin[0]);
        
        float[] xs = new float[10];
        float[] ys = new float[10];
        int vc;
        for (vc = 0; vc < 8; vc++) {
          xs[vc] = (tmpOffset.x + points[vc].x);
          ys[vc] = (tmpOffset.y + points[vc].y);
        }
        RenderHelper.drawStripMasked(xs, ys, vc, this.clipper.init().packed);
        
      }
      else
      {
        displays[i].posX = 8.0F;
        displays[i].posY = 8.0F;
        displays[i].scaleX = (u1 + 8.0F);
        displays[i].scaleY = (v1 + 8.0F);
        displays[i].rotation = (uvw - 2.0F * 8.0F);
        displays[i].originX = (uvw - 2.0F * 8.0F);
        displays[i].originY = (this.size.x - 2.0F * 8.0F);
        displays[i].depth = (this.size.y - 2.0F * 8.0F);
        i++;
      }
      
      Vec2[] points = tmpPoints;
      Vec2[][][] rects = cellGrid;
      
      points[0].set(sideMargin[0], 0.0F);
      points[1].set(this.size.x - sideMargin[1], 8.0F);
      points[2].set(0.0F, 0.0F);
      points[3].set(0.0F, 0.0F);
      points[4].set(sideMargin[3], this.size.y - 8.0F);
      points[5].set(this.size.x - sideMargin[2], this.size.y);
      points[6].set(0.0F, 0.0F);
      points[7].set(0.0F, 0.0F);
      points[8].set(0.0F, sideMargin[0]);
      points[9].set(8.0F, this.size.y - sideMargin[3]);
      points[10].set(0.0F, 0.0F);
      points[11].set(0.0F, 0.0F);
      points[12].set(this.size.x - 8.0F, sideMargin[1]);
      points[13].set(this.size.x, this.size.y - sideMargin[2]);
      points[14].set(0.0F, 0.0F);
      points[15].set(0.0F, 0.0F);
      
      int pc = 0;
      for (int j = 0; j < rects.length; j++) {
        for (int k = 0; k < rects[j].length; k++) {
          for (int m = 0; m < rects[j][k].length; m++) {
            // Wires the grid to the shared points, so cellGrid aliases tmpPoints and changes to
            // either show up in the other.
            rects[j][k][m] = points[(pc++)];
          }
        }
      }
      float uSize = uvw - 2.0F * 8.0F;
      float vSize = uvw - 2.0F * 8.0F;
      FloatRect2[] edgeRects = tmpRects;
      edgeRects[0].set(u1 + 8.0F, v1, uSize, 8.0F);
      edgeRects[1].set(u1 + 8.0F, v1 + uvw - 8.0F, uSize, 8.0F);
      edgeRects[2].set(0.0F + u1, v1 + 8.0F, 8.0F, vSize);
      edgeRects[3].set(u1 + uvw - 8.0F, v1 + 8.0F, 8.0F, vSize);
      
      int[] order = {
        2, 3, 0, 1 };
      
      // Side edges (2 and 3) are drawn before top and bottom, and only those side edges can be
      // split by the clip.
      for (int j = 0; j < 4; j++) {
        int m = order[j];
        
        if (!this.flags2.hasFlags(1 << m))
        {
          // split a side edge around the clip rectangle
          if ((this.flags2.hasFlags(268435456)) && (this.clipRects[5].left < rects[m][0][1].x) && (this.clipRects[5].left + this.clipRects[5].right > rects[m][0][0].x) && (this.clipRects[5].top < rects[m][0][1].y) && (this.clipRects[5].top + this.clipRects[5].bottom > rects[m][0][0].y) && (m >= 2)) {
            for (int n = 0; n < rects[m][1].length; n++) {
              rects[m][1][n].copyFrom(rects[m][0][n]);
            }
            rects[m][0][1].y = this.clipRects[5].top;
            rects[m][1][0].y = (this.clipRects[5].top + this.clipRects[5].bottom);
          }
          
          for (int n = 0; n < 2; n++) {
            // Empty or inverted segments are skipped, so a clip that covers an edge's end produces
            // no quad.
            if (!(rects[m][n][0].x >= rects[m][n][1].x) && !(rects[m][n][0].y >= rects[m][n][1].y))
            {

              float spanX = rects[m][n][1].x - rects[m][n][0].x;
              float spanY = rects[m][n][1].y - rects[m][n][0].y;
              
              displays[i].posX = rects[m][n][0].x;
              displays[i].posY = rects[m][n][0].y;
              displays[i].scaleX = edgeRects[m].left;
              displays[i].scaleY = edgeRects[m].top;
              displays[i].rotation = edgeRects[m].right;
              displays[i].originX = edgeRects[m].bottom;
              displays[i].originY = spanX;
              displays[i].depth = spanY;
              i++;
            }
          }
        }
      }
      // Reuses tmpPoints and tmpRects for the corners, so edge geometry must be fully consumed
      // before this point.
      RenderHelper.flush();
      
      Vec2[] cornerPoints = tmpPoints;
      FloatRect2[] cornerRects = tmpRects;
      
      cornerRects[0].set(0.0F + u1, v1, 8.0F, 8.0F);
      cornerRects[1].set(u1 + uvw - 8.0F, v1, 8.0F, 8.0F);
      cornerRects[2].set(u1 + uvw - 8.0F, v1 + uvw - 8.0F, 8.0F, 8.0F);
      cornerRects[3].set(u1 + 0.0F, v1 + uvw - 8.0F, 8.0F, 8.0F);
      
      cornerPoints[0].set(0.0F, 0.0F);
      cornerPoints[1].set(this.size.x - 8.0F, 0.0F);
      cornerPoints[2].set(this.size.x - 8.0F, this.size.y - 8.0F);
      cornerPoints[3].set(0.0F, this.size.y - 8.0F);
      
      for (int j = 0; j < 4; j++) {
        // A corner is drawn unless its margin is removed or it overlaps the clip rectangle.
        if ((!noSideMargin[j]) && (
          (!this.flags2.hasFlags(268435456)) || !(this.clipRects[5].left < cornerPoints[j].x + 8.0F) || !(this.clipRects[5].left + this.clipRects[5].right > cornerPoints[j].x) || !(this.clipRects[5].top < cornerPoints[j].y + 8.0F) || !(this.clipRects[5].top + this.clipRects[5].bottom > cornerPoints[j].y)))
        {


          displays[i].posX = cornerPoints[j].x;
          displays[i].posY = cornerPoints[j].y;
          displays[i].scaleX = cornerRects[j].left;
          displays[i].scaleY = cornerRects[j].top;
          displays[i].rotation = cornerRects[j].right;
          displays[i].originX = cornerRects[j].bottom;
          i++;
        }
      }
      if (i > 0) {
        for (int j = 0; j < i; j++) {
          displays[j].color.set(255, 255, 255, this.tint);
        }
        RenderHelper.addTextBatch(this.texture, tmpOffset.x, tmpOffset.y, 0.0F, 0.0F, displays, i);
      }
    }
  }
  
  public void setColumn(int column) {
    if (column != this.column) {
      this.column = column;
      this.flags.addFlags(64);
    }
  }
  
  public void setFlagAt(int argb, boolean state) {
    if (this.clipper.setColor(argb)) {
      this.flags.addFlags(64);
    }
    setSelected(state);
  }
  
  public void setSelected(boolean state) {
    if (this.selected != state) {
      this.selected = state;
      this.flags.addFlags(64);
    }
  }
  
  public boolean isSelected() {
    return this.selected;
  }
  
  @Override
  public int getTypeId() {
    return this.mode;
  }
  
  // Pre-renders every distinct height into the shared cache canvas.
  public static void buildCache(Texture source, int[] heights, int count) {
    canvas = BitmapTexture.create(256, 512);
    source.setRetained(true);
    FrameSprite sprite = new FrameSprite(source);
    sprite.setTextureMode(source, 1);
    
    cacheCount = 0;
    
    canvas.createTexture();
    RenderHelper.pushRenderTarget(canvas);
    RenderHelper.setAlphaBlend(false);
    RenderHelper.setTextFlags(0);
    RenderHelper.setDepthLayer(3);
    int offset = 0;
    int entries = 0;
    for (int i = 0; i < count; i++) {
      int index = 0;
      while (index < entries) {
        if (cacheIds[index] == heights[i]) break;
        index++;
      }
      if (index == entries) {
        int height = heights[i];
        cacheIds[entries] = height;
        cacheOffsets[entries] = offset;
        // Each distinct height gets a 10-cell row at the running offset: 5 columns, each 24 wide,
        // unselected at x 0 and selected at x 128.
        sprite.setSize(24.0F, height);
        for (int j = 0; j < 10; j++) {
          sprite.setColumn(j % 5);
          sprite.setFlagAt(0, j / 5 == 1);
          sprite.updateTransform();
          sprite.setBounds(new Vec2(j % 5 * 24 + j / 5 * 128, offset), new Vec2(1.0F, 1.0F));
        }
        // Offsets stack heights in the order they are first seen; heights 40 and 30 give offsets 0
        // and 40, and the total must fit within 512.
        offset += height;
        entries++;
      }
    }
    cacheCount = entries;
    if (sprite != null) {
      Engine.ignore(sprite);
    }
    
    RenderHelper.endFrame();
  }
  
  public static void release3() {
    if (canvas != null) {
      Engine.ignore(canvas);
      canvas = null;
    }
  }
}
