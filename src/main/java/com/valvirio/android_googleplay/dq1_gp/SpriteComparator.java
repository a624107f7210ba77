/*
 * Orders scene nodes for SpriteList.sortByOrder by deferring to SceneNode2.compareTo; compare
 * casts both arguments, so every sorted item must be a SceneNode2.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.util.Comparator;

public class SpriteComparator implements Comparator{
    final SpriteList list;
    
    public
    SpriteComparator(SpriteList list) {
        this.list = list;
    }

    @Override
    public int
    compare(Object o1, Object o2) {
        return compareSprites((SceneNode2)o1, (SceneNode2)o2);
    }

    public int
    compareSprites(SceneNode2 sprite1, SceneNode2 sprite2) {
        return sprite1.compareTo(sprite2);
    }
}
