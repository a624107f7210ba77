package com.valvirio.android_googleplay.dq1_gp;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*
    GL surface view that runs its listener's calc on every frame
 */
class SLOpenGLView extends GLSurfaceView
									implements GLSurfaceView.Renderer {
    private SLIGameViewCtrl frameListener = null;
    /**
     * Set once the GL context first creates the surface; never reset to false on pause.
     */
    private boolean surfaceReady = false;

	public
    SLOpenGLView(Context context, SLIGameViewCtrl listener) {
        super(context);
        
        this.frameListener = listener; 
    }

    public boolean
    isUsed() {
        return surfaceReady;
    }
    
	@Override
	public void
    onSurfaceChanged(GL10 unused, int width, int height) {
    }

    @Override
    public void
    onResume() {
        super.onResume();
    }

    @Override
    public void
    onPause() {
        super.onPause();
    }

	@Override
	public void
    onSurfaceCreated(GL10 unused, EGLConfig c) {
        surfaceReady = true;
    }
    
	/**
	 * Runs on the GL thread, so the listener's calc runs there too.
	 */
	@Override
	public void
    onDrawFrame(GL10 unused) {
        if(frameListener != null) {
            frameListener.calc();
        }
    }
}
