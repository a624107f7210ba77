/*
 * Holds one map layer's sprites, items, tiles, enemies and chests, with a count for each.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class LayerData {
	public int spriteCount;
	public int itemCount;
	public int tileCount;
	public int enemyCount;
	public int chestCount;
	public ItemEntry[] items;
	public TileEntry[] tiles;
	public EnemyEntry[] enemies;
	public ChestEntry[] chests;
	public SpriteSpec[] sprites;
}
