/*
 * Per-slide record holding a list of positions presized for 60 entries, a state value and a speed.
 * init resets all three so an instance can be reused.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.util.ArrayList;

class SLSlideData {
    public ArrayList<SLVec2> pos = new ArrayList<SLVec2>( 60 );
    public int state;
    public float speed;


    /**
     * Fills every slot with its own instance, so the array has no nulls.
     */
    public static SLSlideData[] CreateArray( int size ){
        SLSlideData[] obj = new SLSlideData[size];
        for( int i = 0; i < size; i++ ){
            obj[i] = new SLSlideData();
        }
        return obj;
    }

    public SLSlideData(){ init(); }
    public void init(){
        pos.clear();
        state = 0;
        speed = 0.0f;
    }
}
