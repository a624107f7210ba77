/*
 * Stores an x, y and z triple together with the map scene it belongs to.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class SceneCoord {
	final MapScene mapScene;
	public int x;
	public int y;
	public int z;

	public SceneCoord(final MapScene mapScene, final int x, final int y, final int z) {
		super();
		this.mapScene = mapScene;
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
