/*
 * Binds one SceneNode2 target and gives it three child nodes with the target's position and size,
 * kept as handles 0 to 2. render, finish and release2 forward to the target's processInput (with
 * the stored TouchView and 0), tick and refresh. release disposes the target's children, so attach
 * must come before any of these calls.
 */
package com.valvirio.android_googleplay.dq1_gp;

class SceneNode extends Disposable {
    private float originX;
    private float originY;
    private SceneNode2[] handles;
    protected TouchView renderer;
    private SceneNode2 target;
    protected FrameLimiter frameLimiter;
    
    public SceneNode() {
        this.handles = new SceneNode2[3];
        this.renderer = null;
        this.target = null;
        this.frameLimiter = null;
    }
    
    @Override
    public void release() {
        if (this.target != null) {
            this.target.disposeChildren();
        }
    }
    
    /**
     * Each pass adds a new child to the target. Calling attach again replaces the stored handles,
     * but the old ones stay attached to the earlier target.
     */
    public void attach(final SceneNode2 target) {
        for (int i = 0; i < 3; ++i) {
            final Vec2 position = target.getPosition();
            final Vec2 size = target.getSize();
            final SceneNode2 handles = new SceneNode2(position.x, position.y, size.x, size.y);
            this.handles[i] = handles;
            target.addChild(handles);
        }
        this.target = target;
    }
    
    public void render() {
        this.target.processInput(this.renderer, 0);
    }
    
    public void finish() {
        this.target.tick();
    }
    
    public void release2() {
        this.target.refresh();
    }
    
    /**
     * n must be 0 to 2; returns addChild's result for placing the node under that handle.
     */
    public boolean hitTestHandle(final int n, final SceneNode2 sceneNode2) {
        return this.handles[n].addChild(sceneNode2);
    }
    
    public boolean isActive(final SceneNode2 sceneNode2) {
        return sceneNode2.detachFromParent();
    }
    
    public int getType() {
        return 0;
    }
    
    public void onUpdate() {
    }
    
    public void handleEvent(final GameCanvas gameCanvas) {
    }
    
    public void setPriority(final int n) {
    }
    
    public void onPause() {
    }
    
    void setRenderer(final TouchView renderer) {
        this.renderer = renderer;
    }
    
    public void setFrameLimiter(final FrameLimiter frameLimiter) {
        this.frameLimiter = frameLimiter;
    }
    
    /**
     * Both values are stored, but only originY has a getter.
     */
    public void setOrigin(final float originX, final float originY) {
        this.originX = originX;
        this.originY = originY;
    }
    
    public final float getOriginY() {
        return this.originY;
    }
}
