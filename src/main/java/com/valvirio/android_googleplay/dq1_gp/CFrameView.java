/*
 * Draws a scalable window frame from a square-cell atlas with 8-pixel borders. Setters mark the
 * view for redraw through mFlag bit 64, and render builds a batch of sub-image draws: a centre
 * fill (or an inset octagon polygon for mode 0), four edges, and four corners, with edges and
 * corners optionally hidden or split around a clip rectangle. For mode 1, CreateFrameImage can
 * pre-render every distinct height into a shared canvas. When setSize later finds a view's height
 * in that cache, render draws three slices from the canvas instead.
 */
package com.valvirio.android_googleplay.dq1_gp;

class CFrameView
  extends SLImageView
{
  /**
   * Shared render buffer filled by CreateFrameImage: each cached height gets a row of
   * 24-pixel-wide cells, with unselected columns 0 to 4 at x 0 to 96 and the selected ones
   * starting at x 128.
   */
  public static SLBitmap canvas;
  /**
   * Number of valid cache entries; setSize searches only this many.
   */
  protected static int cacheCount;
  /**
   * Caches hold at most 32 distinct heights; CreateFrameImage writes past that size with no check.
   */
  protected static int[] cacheIds = new int[32];
  /**
   * Row top in canvas for the height stored at the same index of cacheIds.
   */
  protected static int[] cacheOffsets = new int[32];
  /**
   * Scratch arrays shared by all instances and reused within one render call, so a render
   * overwrites what the previous one left.
   */
  private static SLStackData[] tmpDisplays = SLStackData.CreateArray(20);
  private static SLRect[] tmpRects = SLRect.CreateArray(20);
  private static SLVec2[] tmpPoints = SLVec2.CreateArray(20);
  /**
   * Indexed as [edge][segment][start or end point]; the entries are references into tmpPoints, so
   * writing through either array changes both.
   */
  private static SLVec2[][][] cellGrid = new SLVec2[4][2][2];
  private int mode;
  private boolean pressed;
  private int column;
  /**
   * Only its colour is read, as the mode-0 polygon fill colour; reset makes it black at alpha 128.
   */
  private SLPaint clipper;
  private boolean selected;
  /**
   * Bits 0 to 3 hide the top, bottom, left and right edges; bit 28 enables clipRects[5] in render.
   */
  private SLBit flags2;
  /**
   * Cache index for this view's current height, or -1 to use the atlas path.
   */
  private int hoverIndex;
  private static SLVec2 tmpOffset = new SLVec2();
  private static SLVec2 tmpOrigin = new SLVec2();
  
  /**
   * render reads only slot 5, set by setClipRect.
   */
  private SLRect[] clipRects;
  
  public CFrameView(SLImage source)
  {
    super(source);
    this.clipper = new SLPaint();
    this.flags2 = new SLBit();
    this.clipRects = new SLRect[6];
    reset(source);
  }
  
  public void reset(SLImage source)
  {
    this.mode = 0;
    this.pressed = false;
    this.column = 0;
    this.clipper.setColor(0, 0, 0, 128);
    this.flags2.set(0);
    this.selected = false;
    
    setImage(source);
    
    setAlpha(255);
    // Cleared here, so the cached path stays off until setSize runs again.
    this.hoverIndex = -1;
  }
  
  public void setType(SLImage source, int mode) {
    if (mode != this.mode) {
      reset(source);
      // Assigned after reset because reset zeroes mode.
      this.mode = mode;
      mFlag.on(64);
    }
  }
  
  public void setFlag(int flag, boolean state) {
    if (this.flags2.isOn(flag) != state) {
      this.flags2.setBool(flag, state);
      mFlag.on(64);
    }
  }
  
  public void clearDecor() {
    if (this.flags2.isOn(3855)) {
      mFlag.on(64);
    }
    this.flags2.setBool(3855, false);
  }
  
  public void setClipRect(SLRect rect) {
    this.clipRects[5] = rect;
    this.flags2.on(268435456);
    mFlag.on(64);
  }
  
  public void setClipRectAt(int index, SLRect rect) {
    this.clipRects[index] = rect;
    this.flags2.on(134217728);
    // Per-slot clip bits start at 1048576 (bit 20); the 267386880 cleared in clipRectOff covers bits
    // 20 to 27.
    this.flags2.on(1048576 << index);
    mFlag.on(64);
  }
  
  public void clipRectOff() {
    this.flags2.off(134217728);
    this.flags2.off(268435456);
    this.flags2.off(267386880);
    mFlag.on(64);
  }
  
  @Override
  public void setSize(float width, float height)
  {
    super.setSize(width, height);
    this.hoverIndex = -1;
    // Heights are truncated before comparing, so a height of 40.7 matches a cached 40.
    for (int i = 0; i < cacheCount; i++) {
      if (cacheIds[i] == (int)height) {
        this.hoverIndex = i;
        break;
      }
    }
  }
  
  public void setPressed(boolean state) {
    if (this.pressed != state) {
      this.pressed = state;
      mFlag.on(96);
    }
  }
  
  @Override
  public void render(float ox, float oy)
  {
    tmpOffset.set(ox, oy);
    tmpOrigin.set(this.mDrawScale);
    
    SLRender3D.SetTransform(tmpOrigin.x, tmpOrigin.y, 0.0F);
    // Cached path, only for mode 1. The cached cell is 24 wide: an 8-pixel left cap, an 8-pixel
    // middle and an 8-pixel right cap.
    if ((this.hoverIndex != -1) && (this.mode == 1)) {
      // draw from the pre-rendered cache canvas
      SLRender3D.SetColor(255, 255, 255, this.mAlpha);
      int size = cacheIds[this.hoverIndex];
      // Column cells are 24 wide; the selected variants start 128 further right, matching the
      // layout CreateFrameImage writes.
      int u = this.column * 24 + (this.selected ? 128 : 0);
      int v = cacheOffsets[this.hoverIndex];
      
      SLStackData[] displays = tmpDisplays;
      
      // Three slices at the cached height. For a width of 100, the caps land at x 0 and 92, and
      // the middle is stretched to 84 from x 8.
      for (int i = 0; i < 3; i++) {
        displays[i].init();
        displays[i].w = 8;
        displays[i].h = size;
        displays[i].color.set(255, 255, 255, this.mAlpha);
      }
      displays[0].cx = u;
      displays[0].cy = v;
      displays[1].x = (this.mSize.x - 8);
      displays[1].cx = (u + 16);
      displays[1].cy = v;
      displays[2].x = 8;
      displays[2].cx = (u + 8);
      displays[2].cy = v;
      displays[2].dw = (this.mSize.x - 16);
      SLRender3D.DrawImage(canvas, tmpOffset.x, tmpOffset.y, 0.0F, 0.0F, displays, 3);
    }
    else if (this.mpImage != null) {
      SLStackData[] displays = tmpDisplays;
      for (int i = 0; i < 20; i++) {
        displays[i].init();
      }
      float uvw;
      float u1;
      float v1;
      int i = 0;
      int col = this.column;
      // Mode 2 always uses atlas column 3, whatever setFrameIdx chose.
      if (this.mode == 2)
      {
        col = 3;
      }
      SLRender3D.SetColor(255, 255, 255, this.mAlpha);
      // Mode 0 uses one row of square cells as tall as the image; other modes use two rows, with
      // the second row for selected. Example: a 48-high image in mode 1, column 2, selected, gives
      // a 24 cell at u 48, v 24.
      if (this.mode == 0) {
        float cellSize = this.mpImage.getHeight();
        u1 = col * cellSize;
        v1 = 0.0F;
        uvw = cellSize;
      }
      else
      {
        float cellSize = this.mpImage.getHeight() / 2;
        u1 = col * cellSize;
        v1 = this.selected ? cellSize : 0.0F;
        uvw = cellSize;
      }
      
      // Corner order is top-left, top-right, bottom-right, bottom-left. A set entry drops that
      // corner's 8-pixel margin, so the adjacent edges run into the corner and the corner piece is
      // skipped.
      boolean[] noSideMargin = { this.flags2.isOn(261), this.flags2.isOn(521), this.flags2.isOn(1034), this.flags2.isOn(2054) };
      
      float[] innerMargin = { 1.5F, 1.5F, 1.5F, 1.5F };
      float[] sideMargin = { noSideMargin[0] ? 0.0F : 8.0F, noSideMargin[1] ? 0.0F : 8.0F, noSideMargin[2] ? 0.0F : 8.0F, noSideMargin[3] ? 0.0F : 8.0F };
      


      // The fill is drawn immediately, so the edges and corners batched below draw over it.
      if (this.mode == 0) {
        // octagon-shaped fill inside the frame
        SLVec2[] points = tmpPoints;
        
        points[0].set(sideMargin[0] + innerMargin[2], innerMargin[0]);
        points[1].set(this.mSize.x - sideMargin[1] - innerMargin[3], innerMargin[0]);
        points[2].set(this.mSize.x - innerMargin[3], sideMargin[1] + innerMargin[0]);
        points[3].set(this.mSize.x - innerMargin[3], this.mSize.y - sideMargin[2] - innerMargin[1]);
        points[4].set(this.mSize.x - sideMargin[2] - innerMargin[3], this.mSize.y - innerMargin[1]);
        points[5].set(sideMargin[3] + innerMargin[2], this.mSize.y - innerMargin[1]);
        points[6].set(innerMargin[2], this.mSize.y - sideMargin[3] - innerMargin[1]);
        points[7].set(innerMargin[2], sideMargin[0] + innerMargin[0]);
        
        float[] xs = new float[10];
        float[] ys = new float[10];
        int vc;
        for (vc = 0; vc < 8; vc++) {
          xs[vc] = (tmpOffset.x + points[vc].x);
          ys[vc] = (tmpOffset.y + points[vc].y);
        }
        SLRender3D.DrawPolygon(xs, ys, vc, this.clipper.getColor().color);
        
      }
      else
      {
        // Non-mode-0 frames stretch the cell's interior, with 8 pixels trimmed on each side, over
        // the frame minus its borders.
        displays[i].x = 8.0F;
        displays[i].y = 8.0F;
        displays[i].cx = (u1 + 8.0F);
        displays[i].cy = (v1 + 8.0F);
        displays[i].w = (uvw - 2.0F * 8.0F);
        displays[i].h = (uvw - 2.0F * 8.0F);
        displays[i].dw = (this.mSize.x - 2.0F * 8.0F);
        displays[i].dh = (this.mSize.y - 2.0F * 8.0F);
        i++;
      }
      
      SLVec2[] points = tmpPoints;
      SLVec2[][][] rects = cellGrid;
      
      // Segment 0 of each edge is set from its start and end corners; segment 1 is reset to zero
      // size on every call, so only a split below can make it drawable.
      points[0].set(sideMargin[0], 0.0F);
      points[1].set(this.mSize.x - sideMargin[1], 8.0F);
      points[2].set(0.0F, 0.0F);
      points[3].set(0.0F, 0.0F);
      points[4].set(sideMargin[3], this.mSize.y - 8.0F);
      points[5].set(this.mSize.x - sideMargin[2], this.mSize.y);
      points[6].set(0.0F, 0.0F);
      points[7].set(0.0F, 0.0F);
      points[8].set(0.0F, sideMargin[0]);
      points[9].set(8.0F, this.mSize.y - sideMargin[3]);
      points[10].set(0.0F, 0.0F);
      points[11].set(0.0F, 0.0F);
      points[12].set(this.mSize.x - 8.0F, sideMargin[1]);
      points[13].set(this.mSize.x, this.mSize.y - sideMargin[2]);
      points[14].set(0.0F, 0.0F);
      points[15].set(0.0F, 0.0F);
      
      int pc = 0;
      // Copies references, not values, filling edges 0 to 3 in point order.
      for (int j = 0; j < rects.length; j++) {
        for (int k = 0; k < rects[j].length; k++) {
          for (int m = 0; m < rects[j][k].length; m++) {
            rects[j][k][m] = points[(pc++)];
          }
        }
      }
      float uSize = uvw - 2.0F * 8.0F;
      float vSize = uvw - 2.0F * 8.0F;
      SLRect[] edgeRects = tmpRects;
      edgeRects[0].set(u1 + 8.0F, v1, uSize, 8.0F);
      edgeRects[1].set(u1 + 8.0F, v1 + uvw - 8.0F, uSize, 8.0F);
      edgeRects[2].set(0.0F + u1, v1 + 8.0F, 8.0F, vSize);
      edgeRects[3].set(u1 + uvw - 8.0F, v1 + 8.0F, 8.0F, vSize);
      
      // Left and right edges come first, matching the draw order below.
      int[] order = {
        2, 3, 0, 1 };
      
      for (int j = 0; j < 4; j++) {
        int m = order[j];
        
        if (!this.flags2.isOn(1 << m))
        {
          // split a side edge around the clip rectangle
          if ((this.flags2.isOn(268435456)) && (this.clipRects[5].x < rects[m][0][1].x) && (this.clipRects[5].x + this.clipRects[5].w > rects[m][0][0].x) && (this.clipRects[5].y < rects[m][0][1].y) && (this.clipRects[5].y + this.clipRects[5].h > rects[m][0][0].y) && (m >= 2)) {
            // Copies segment 0 into segment 1, then cuts a gap. Example: a left edge from y 8 to
            // 92 with a clip at y 30, height 20, becomes 8 to 30 and 50 to 92.
            for (int n = 0; n < rects[m][1].length; n++) {
              rects[m][1][n].set(rects[m][0][n]);
            }
            rects[m][0][1].y = this.clipRects[5].y;
            rects[m][1][0].y = (this.clipRects[5].y + this.clipRects[5].h);
          }
          
          for (int n = 0; n < 2; n++) {
            // Skips segments with no width or height, including the unsplit zero segment 1.
            if (!(rects[m][n][0].x >= rects[m][n][1].x) && !(rects[m][n][0].y >= rects[m][n][1].y))
            {

              float spanX = rects[m][n][1].x - rects[m][n][0].x;
              float spanY = rects[m][n][1].y - rects[m][n][0].y;
              
              displays[i].x = rects[m][n][0].x;
              displays[i].y = rects[m][n][0].y;
              displays[i].cx = edgeRects[m].x;
              displays[i].cy = edgeRects[m].y;
              displays[i].w = edgeRects[m].w;
              displays[i].h = edgeRects[m].h;
              displays[i].dw = spanX;
              displays[i].dh = spanY;
              i++;
            }
          }
        }
      }
      
      // Reuses the same scratch arrays as the edges; that is only valid because every edge entry
      // has already been copied into displays.
      SLVec2[] cornerPoints = tmpPoints;
      SLRect[] cornerRects = tmpRects;
      
      cornerRects[0].set(0.0F + u1, v1, 8.0F, 8.0F);
      cornerRects[1].set(u1 + uvw - 8.0F, v1, 8.0F, 8.0F);
      cornerRects[2].set(u1 + uvw - 8.0F, v1 + uvw - 8.0F, 8.0F, 8.0F);
      cornerRects[3].set(u1 + 0.0F, v1 + uvw - 8.0F, 8.0F, 8.0F);
      
      cornerPoints[0].set(0.0F, 0.0F);
      cornerPoints[1].set(this.mSize.x - 8.0F, 0.0F);
      cornerPoints[2].set(this.mSize.x - 8.0F, this.mSize.y - 8.0F);
      cornerPoints[3].set(0.0F, this.mSize.y - 8.0F);
      
      // A corner is drawn unless its margin is dropped or it overlaps the active clip rectangle.
      // At most 11 entries are used (1 centre, 6 edge pieces, 4 corners), within the 20 prepared.
      for (int j = 0; j < 4; j++) {
        if ((!noSideMargin[j]) && (
          (!this.flags2.isOn(268435456)) || !(this.clipRects[5].x < cornerPoints[j].x + 8.0F) || !(this.clipRects[5].x + this.clipRects[5].w > cornerPoints[j].x) || !(this.clipRects[5].y < cornerPoints[j].y + 8.0F) || !(this.clipRects[5].y + this.clipRects[5].h > cornerPoints[j].y)))
        {


          displays[i].x = cornerPoints[j].x;
          displays[i].y = cornerPoints[j].y;
          displays[i].cx = cornerRects[j].x;
          displays[i].cy = cornerRects[j].y;
          displays[i].w = cornerRects[j].w;
          displays[i].h = cornerRects[j].h;
          i++;
        }
      }
      if (i > 0) {
        for (int j = 0; j < i; j++) {
          displays[j].color.set(255, 255, 255, this.mAlpha);
        }
        SLRender3D.DrawImage(this.mpImage, tmpOffset.x, tmpOffset.y, 0.0F, 0.0F, displays, i);
      }
    }
  }
  
  public void setFrameIdx(int column) {
    if (column != this.column) {
      this.column = column;
      mFlag.on(64);
    }
  }
  
  // This frame draws no title part; CUIButton only ever turns it off.
  public void useTitle(boolean flag) {
  }
  
  public void setBaseColor(int argb, boolean state) {
    // Marks a redraw only when setColor reports true.
    if (this.clipper.setColor(argb)) {
      mFlag.on(64);
    }
    setSelected(state);
  }
  
  public void setSelected(boolean state) {
    if (this.selected != state) {
      this.selected = state;
      mFlag.on(64);
    }
  }
  
  public boolean isSelected() {
    return this.selected;
  }
  
  @Override
  public int getType() {
    return this.mode;
  }
  
  // Pre-renders every distinct height into the shared cache canvas.
  public static void CreateFrameImage(SLImage source, int[] heights, int count) {
    // Allocates a new buffer on every call; ReleaseFrameImage releases the current one.
    canvas = SLBitmap.CreateRenderBuffer(256, 512);
    source.setNearest(true);
    CFrameView sprite = new CFrameView(source);
    sprite.setType(source, 1);
    
    // Zero during the build, so sprite.setSize in the loop finds no cache hit and each variant is
    // drawn through the atlas path.
    cacheCount = 0;
    
    canvas.genTexture();
    SLRender3D.SwapSubBuffer(canvas);
    SLRender3D.SetBlend(false);
    SLRender3D.SetBGColor(0);
    SLRender3D.SetBasePriority(3);
    int offset = 0;
    int entries = 0;
    // Linear search removes duplicate heights. Example: heights 40, 40 and 24 give entries 40 at
    // offset 0 and 24 at offset 40, so cacheCount ends at 2.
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
        sprite.setSize(24.0F, height);
        // Ten variants per height: j 0 to 4 are unselected columns at x j times 24, and j 5 to 9
        // are the selected ones shifted 128 to the right, matching the u that render computes.
        for (int j = 0; j < 10; j++) {
          sprite.setFrameIdx(j % 5);
          sprite.setBaseColor(0, j / 5 == 1);
          sprite.calc();
          sprite.render(new SLVec2(j % 5 * 24 + j / 5 * 128, offset), new SLVec2(1.0F, 1.0F));
        }
        offset += height;
        entries++;
      }
    }
    cacheCount = entries;
    if (sprite != null) {
      SLFunc.ObjRelease(sprite);
    }
    
    // Returns drawing from the canvas to the normal target; it must follow SwapSubBuffer.
    SLRender3D.SwapReset();
  }
  
  public static void ReleaseFrameImage() {
    // cacheCount and cacheIds are left as they are.
    if (canvas != null) {
      SLFunc.ObjRelease(canvas);
      canvas = null;
    }
  }
}
