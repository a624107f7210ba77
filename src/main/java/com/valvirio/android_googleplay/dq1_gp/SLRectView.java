package com.valvirio.android_googleplay.dq1_gp;

class SLRectView extends SLView {
    
    public
    SLRectView(float width, float height, int color) {
        super(0, 0, width, height);
        setColor(color);
    }

    public
    SLRectView(float x, float y, float width, float height, int color) {
        super(x, y, width, height);
        setColor(color);
    }
    
    /**
     * Draws at the computed origin with the node size times the draw scale; the transform is
     * reset first so earlier transforms don't carry over.
     */
    @Override
    public void
    render(float originX, float originY) {
        SLRender3D.SetTransform(1.0f, 1.0f, 0.0f);
        SLRender3D.DrawFillRect(originX, originY,
                                    (mSize.x * mDrawScale.x),
                                    (mSize.y * mDrawScale.y),
                                    getColor());
    }
}
