package com.valvirio.android_googleplay.dq1_gp;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*
    GL surface view that ticks its listener on every frame
 */
class GameSurfaceView extends GLSurfaceView
									implements GLSurfaceView.Renderer {
    private Tickable frameListener = null;
    /**
     * Set once the GL context first creates the surface; never reset to false on pause.
     */
    private boolean surfaceReady = false;

	public
    GameSurfaceView(Context context, Tickable listener) {
        super(context);
        
        this.frameListener = listener; 
    }

    public boolean
    isSurfaceReady() {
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
	 * Runs on the GL thread, so the listener's tick runs there too.
	 */
	@Override
	public void
    onDrawFrame(GL10 unused) {
        if(frameListener != null) {
            frameListener.tick();
        }
    }
}
