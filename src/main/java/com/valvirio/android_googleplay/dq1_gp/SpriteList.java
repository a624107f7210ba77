/*
 * Lists scene nodes and sorts them in place with SpriteComparator; Collections.sort is stable, so
 * equal nodes keep their order.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.util.ArrayList;
import java.util.Collections;

class SpriteList extends ArrayList<SceneNode2> {
    public
    SpriteList() {
        super();
    }
    
    public void
    sortByOrder() {
        Collections.sort(this, new SpriteComparator(this));
    }
}
