/*
 * Draws a rectangular region of a BitmapTexture as a scene node. The region's top-left is
 * position2 and its size is size2, which also becomes the node size. setTexture selects the whole
 * image, while setGrid and setFrame pick one cell of an even grid. onOriginComputed draws through
 * SpriteRenderer with the cached tint. updateTransform rebuilds an integer texture rectangle and a
 * local float rectangle from the region.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.graphics.Rect;
import android.graphics.RectF;

class TiledSprite extends SceneNode2 {
    protected BitmapTexture texture;
    protected int tint;
    protected int frameIndex;
    protected int columns;
    protected int rows;
    protected Vec2 position2;
    protected Vec2 size2;
    protected Rect bounds2;
    protected RectF boundsF;
    
    /**
     * The vectors and rectangles are allocated before clearText because it writes into them.
     */
    public TiledSprite() {
        position2 = new Vec2();
        size2 = new Vec2();
        bounds2 = new Rect();
        boundsF = new RectF();
        
        clearText();
    }
    
    public TiledSprite(BitmapTexture texture) {
        position2 = new Vec2();
        size2 = new Vec2();
        bounds2 = new Rect();
        boundsF = new RectF();
        
        clearText();
        setTexture(texture);
    }
    
    public TiledSprite(BitmapTexture texture, float x, float y, float w, float h) {
        position2 = new Vec2();
        size2 = new Vec2();
        bounds2 = new Rect();
        boundsF = new RectF();
        
        clearText();
        setTextureRegion(texture, x, y, w, h);
    }

    @Override
    public void onOriginComputed(float offsetX, float offsetY) {
        BitmapTexture texture;

        texture = this.texture;

        float drawX;
        float drawY;
        
        // 反転時は描画位置をずらす
        drawX = offsetX;
        // A negative world scale mirrors the sprite, so the draw origin moves back by the scaled
        // size; width 32 at scale -1 shifts drawX by -32.
        if (worldSize.x < 0.0f) {
            drawX += size.x * worldSize.x;
        }
        
        drawY = offsetY;
        if (worldSize.y < 0.0f) {
            drawY += size.y * worldSize.y;
        }
        
        if (texture == null) {
            return;
        }
        
        SpriteRenderer.setTextBounds(255, 255, 255, tint);
        SpriteRenderer.setUvTransform(worldSize.x, worldSize.y, rotation);
        SpriteRenderer.drawSprite(texture, drawX, drawY, position2.x, position2.y, size.x, size.y);
    }
    
    private void clearText() {
        position2.set(0.0f, 0.0f);
        size2.set(1.0f, 1.0f);
        texture = null;
        stateFlags.set(128);
        setAlpha(255);
        columns = 1;
        rows = 1;
        // -1 means no grid frame has been chosen yet.
        frameIndex = -1;
    }
    
    public void setTextureRegion(BitmapTexture texture, float x, float y, float w, float h) {
        setRegion(x, y, w, h);
        this.texture = texture;
    }
    
    public void setTexture(BitmapTexture texture) {
        // A null texture is ignored, and the previous texture and region stay.
        if (texture != null) {
            setTextureRegion(texture, 0.0f, 0.0f, texture.getImageWidth(), texture.getImageHeight());
        }
    }
    
    public void setRegion(float x, float y, float w, float h) {
        setPosition3(x, y);
        setSize2(w, h);
    }
    
    public void setPosition3(float x, float y) {
        // State flags 32 and 64 are set only when the origin actually changes.
        if (x != position2.x || y != position2.y) {
            position2.set(x, y);
            stateFlags.set(32);
            stateFlags.set(64);
        }
    }
    
    public void setSize2(float w, float h) {
        size2.set(w, h);
        setSize(w, h);
    }
    
    public void setGrid(int columns, int rows, int frame) {
        this.columns = columns;
        this.rows = rows;
        setFrame(frame);
    }
    
    /**
     * Needs a texture and a positive column count; frames run left to right, then top to bottom. A
     * 128x64 texture with 4 columns, 2 rows and frame 5 gives 32x32 cells at column 1, row 1, so
     * the region is (32, 32, 32, 32).
     */
    public void setFrame(int frame) {
        frameIndex = frame;
        
        float texture_width = (float)texture.getImageWidth();
        float texture_height = (float)texture.getImageHeight();
        
        float width = (float)texture_width / columns;
        float height = (float)texture_height / rows;
        
        float frame_u = (float)(texture_width * (frameIndex % columns)) / columns;
        float frame_v = (float)(texture_height * (frameIndex / columns)) / rows;
        
        setRegion(frame_u, frame_v, width, height);
    }
    
    public int getFrameIndex() {
        return frameIndex;
    }
    
    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // Caches the paint colour after the alpha change so later draws use it.
        tint = paint.init().rgba;
    }
    
    @Override
    public void updateTransform() {
        super.updateTransform();
        
        final Rect bounds2 = this.bounds2;
        // The region is truncated to whole pixels in texture space; boundsF has the same size but
        // sits at the local origin.
        bounds2.top = (int)position2.y;
        bounds2.left = (int)position2.x;
        bounds2.bottom = (int)(bounds2.top + size2.y);
        bounds2.right = (int)(bounds2.left + size2.x);
        
        boundsF.left = 0.0f;
        boundsF.right = size2.x;
        boundsF.top = 0.0f;
        boundsF.bottom = size2.y;
    }
}
