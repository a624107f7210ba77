/*
 * Shows a rectangular cut of an SLBitmap, drawn on a canvas by drawSub or through SLRender3D by
 * render. The cut is a top-left position plus a size, set directly or as cell idx of a grid laid
 * over the image. Setting the cut size also sets the view size. calc turns the cut into mSrcRect,
 * the source pixels, and into mPosRect, a destination of the same size at the origin, which
 * drawSub then uses.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

class SLImageView extends SLView {

    private static final String TAG = "SLib/SLImageView";

    protected int mCutX;
    protected int mCutY;
    protected int mCutIdx;
    protected SLVec2 mCutPos;   // Cutデータの左上位置
    protected SLVec2 mCutSize;  // Cut範囲サイズ
    protected int mAlpha;
    protected Rect mSrcRect; //実際に表示するイメージ部分(pixel単位)
    protected RectF mPosRect; //表示範囲(Cut範囲サイズ)

    protected SLBitmap mpImage;

    public SLImageView() {
        super();
        mCutPos = new SLVec2();
        mCutSize = new SLVec2();
        mSrcRect = new Rect();
        mPosRect = new RectF();
        init();
    }
    public SLImageView(SLBitmap image) {
        super();
        mCutPos = new SLVec2();
        mCutSize = new SLVec2();
        mSrcRect = new Rect();
        mPosRect = new RectF();
        init();
        setImage(image);
    }
    public SLImageView(SLBitmap image, float cutX, float cutY, float wd, float ht) {
        super();
        mCutPos = new SLVec2();
        mCutSize = new SLVec2();
        mSrcRect = new Rect();
        mPosRect = new RectF();
        init();
        setImage(image, cutX, cutY, wd, ht);
    }

    public boolean isUsed() {
        return mpImage != null;
    }

    @Override
    public void drawSub(SLCanvas cnv) {
        if (isUsed() == false) {
            return;
        }
        // 通常View描画
        Bitmap bmp = mpImage.getUIImage();

        cnv.drawBitmap(bmp, mSrcRect, mPosRect, mPaint.get());
    }

    @Override
    public void render(float x, float y) {
        if (mpImage == null) {
            return;
        }

        float dx = x;
        float dy = y;
        SLRender3D.SetColor(255, 255, 255, mAlpha);
        // A negative scale mirrors the image, so the origin moves back by size times scale to
        // cover the same area; width 32 at scale -1 gives dx = x - 32.
        if(mDrawScale.x < 0) {
            dx += mSize.x * mDrawScale.x;
        }
        if(mDrawScale.y < 0) {
            dy += mSize.y * mDrawScale.y;
        }
        SLRender3D.SetTransform(mDrawScale.x, mDrawScale.y, mRotate);
        SLRender3D.DrawImage(mpImage, dx, dy, mCutPos.x, mCutPos.y, mSize.x, mSize.y);
    }

    private void init() {
        mCutPos.set(0.0f, 0.0f);
        mCutSize.set(1.0f, 1.0f);

        mpImage = null;
        mFlag.on(128);
        setAlpha(255);

        mCutX = 1;
        mCutY = 1;
        mCutIdx = -1;
    }

    public void setImage(SLBitmap image, float cutX, float cutY, float wd, float ht) {
        setCutData(cutX, cutY, wd, ht);
        mpImage = image;
    }

    public void setImage(SLBitmap image) {
        // Null is ignored and the previous image stays; otherwise the whole image becomes the cut.
        if(image == null) {
            return;
        }
        float wd = image.getWidth();
        float ht = image.getHeight();
        setImage(image, 0.0f, 0.0f, wd, ht);
    }

    public void setCutData(float cutX, float cutY, float wd, float ht) {
        setCutPos(cutX, cutY);
        setCutSize(wd, ht);
    }

    public void setCutPos(float cutX, float cutY) {
        // Flag bits 32 and 64 are raised only when the position actually changes.
        if(cutX != mCutPos.x || cutY != mCutPos.y) {
            mCutPos.set(cutX, cutY);
            mFlag.on(32);
            mFlag.on(64);
        }
    }
    public SLVec2 getCutPos() {
        return new SLVec2(mCutPos);
    }
    public void setCutSize(float wd, float ht) {
        mCutSize.set(wd, ht);
        setSize(wd, ht);
    }
    public SLVec2 getCutSize() {
        return new SLVec2(mCutSize);
    }
    public void setCutDataIndex(int numX, int numY, int idx) {
        mCutX = numX;
        mCutY = numY;
        setCutIndex(idx);
    }

    /**
     * Needs an image, and mCutX and mCutY set by setCutDataIndex, and cells run row by row. For
     * example, a 128x64 image as 4x2 cells with idx 5 gives 32x32 cells at column 5%4=1 and row
     * 5/4=1, so the cut is at (32, 32).
     */
    public void setCutIndex(int idx) {
        mCutIdx = idx;
        float texX = mpImage.getWidth();
        float texY = mpImage.getHeight();
        float cutW = texX / mCutX;
        float cutH = texY / mCutY;
        float cutX = mCutIdx % mCutX * texX / mCutX;
        float cutY = mCutIdx / mCutX * texY / mCutY;
        setCutData(cutX, cutY, cutW, cutH);
    }

    public int getCutIndex() {
        return mCutIdx;
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // Reads back the alpha the superclass stored in the paint, so render uses the same value.
        mAlpha = mPaint.getColor().a;
    }

    @Override
    public void calc() {
        super.calc();
        Rect src = mSrcRect;
        // Positions are truncated to int, and right and bottom add the size to the truncated
        // origin.
        src.top = (int)mCutPos.y;
        src.left = (int)mCutPos.x;
        src.bottom = (int)(src.top + mCutSize.y);
        src.right = (int)(src.left + mCutSize.x);

        mPosRect.left = 0.0f;
        mPosRect.right = mCutSize.x;
        mPosRect.top = 0.0f;
        mPosRect.bottom = mCutSize.y;
    }
}
