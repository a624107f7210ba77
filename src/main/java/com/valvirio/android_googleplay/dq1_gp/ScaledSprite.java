package com.valvirio.android_googleplay.dq1_gp;

class ScaledSprite extends SceneNode2 {
    
    public
    ScaledSprite(float deviceResX, float deviceResY, int mode) {
        super(0, 0, deviceResX, deviceResY);
        setPaintMode(mode);
    }

    public
    ScaledSprite(float x, float y, float deviceResX, float deviceResY, int mode) {
        super(x, y, deviceResX, deviceResY);
        setPaintMode(mode);
    }
    
    /**
     * Draws at the computed origin with the node size times the texture scale; the UV transform is
     * reset first so earlier transforms don't carry over.
     */
    @Override
    public void
    onOriginComputed(float originX, float originY) {
        RenderHelper.resetUvTransform();
        RenderHelper.drawRectMasked(originX, originY,
                                    (size.x * textureScale.x),
                                    (size.y * textureScale.y),
                                    getBlendFlags());
    }
}
