/*
 * Runs the map scene inside the game view. onStart creates a root node, gives the scene the
 * overlay renderer, the frame interval, the view size as origin and the frame limiter, attaches
 * the node and initializes the scene. Each onFrame renders and finishes the scene, walks depth
 * layers 0 to 2, draws the root node on layer 3 and then renders the frame. onPause suspends the
 * overlay, and onDestroy shuts it down and pauses the scene only once the view is initialized.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.Context;

class MapGameView extends GameView {

	public MapGameView(final Context context, final boolean b) {
		super(context, b);
		this.setFocusable(true);
		this.requestFocus();
	}

	private SceneNode2 rootNode;
	private MapScene mapScene;

	@Override
	public void onStart() {
		this.rootNode = new SceneNode2();
		super.onStart();
		this.mapScene = GameContext2.getMapScene();
		this.mapScene.setRenderer(overlay);
		overlay.setFrameInterval(this.frameLimiter.getFrameInterval());
		this.mapScene.setOrigin(this.viewWidth, this.viewHeight);
		this.mapScene.attach(this.rootNode);
		this.mapScene.setFrameLimiter(this.frameLimiter);
		this.mapScene.initScene();
	}

	@Override
	public void onFrame() {
		long currentTimeMillis = Engine.currentTimeMillis();
		overlay.beginFrame();
		FrameTimer.start();
		mapScene.render();
		mapScene.finish();
		mapScene.getType();

		RenderHelper.beginFrame();
		final int render_layer = 3;
		// Each of the three passes sets the depth layer and a zero x offset, then passes the layer
		// number to setPriority.
		for (int n = 0; n < render_layer; ++n) {
			RenderHelper.setDepthLayer(n);
			RenderHelper.setOffsetX(0);
			this.mapScene.setPriority(n);
		}

		RenderHelper.resetUvTransform();
		RenderHelper.resetOffsets();
		RenderHelper.resetRenderState();
		RenderHelper.setTextBounds(255, 255, 255, 255);
		RenderHelper.setDepthLayer(3);
		mapScene.release2();

		RenderHelper.resetUvTransform();
		RenderHelper.setDepthLayer(3);
		RenderHelper.setStencilEnabled(false);
		RenderHelper.setSmoothing(false);
		RenderHelper.setTextBounds(255, 255, 255, 255);
		this.rootNode.draw();
		mapScene.setRenderer(this.scene);
		RenderHelper.resetUvTransform();

		RenderHelper.setTextBounds(255, 255, 255, 255);
		RenderHelper.renderFrame();
		FrameTimer.markLap();
		RenderHelper.onFramePrepare();
		FrameTimer.markTotal();
		// The milliseconds since the timestamp taken before beginFrame are fed to frameLimiter.
		final int elapsed = (int) (Engine.currentTimeMillis() - currentTimeMillis);
		this.frameLimiter.addFrameTime((long) elapsed);
	}

	@Override
	public void onPause() {
		if (this.overlay != null) {
			this.overlay.suspend(1);
		}
	}

	@Override
	public void onStop() {
		if (!isInitialized()) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Skipped before initialization, when overlay and mapScene may not have been set up.
		if (this.isInitialized()) {
			this.overlay.shutdown();
			this.mapScene.onPause();
		}
	}
}
