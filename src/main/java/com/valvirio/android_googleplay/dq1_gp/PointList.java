/*
 * Holds a list of points plus an id and weight that callers fill and reuse; clear empties the
 * points and zeroes both fields. createArray builds a table of empty lists, so no slot is null.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.util.ArrayList;

/*
 Point table with associated ID and weight
 */
class PointList {
    public ArrayList<Vec2> points;
    public int id;
    public float weight;
    
    public static PointList[]
    createArray(int tableSize) {
        PointList[] retval = new PointList[tableSize];
        
        for(int i = 0; i < tableSize; i++) {
            retval[i] = new PointList();
        }

        return retval;
    }
    
    public PointList() {
        points = new ArrayList<Vec2>(60);
        clear();
    }

    public void
    clear() {
        points.clear();
        id = 0;
        weight = 0;
    }
}
