/*
 * Plain record of device size, size, centre, top-left position, priority and vertex colour; init
 * resets every field so an instance can be reused.
 */
package com.valvirio.android_googleplay.dq1_gp;

class SLStackData {
    public float dh, dw;			// デバイスのｈと幅
    public float h, w;				// 高さと幅
    public float cy, cx;			// 中心の位置
    public float y, x;				// 左上の位置
    public short pri;				// 優先順位
    public SLColor color = new SLColor();		// 頂点カラー


    /**
     * Fills every slot with its own instance, so the array has no nulls.
     */
    public static SLStackData[] CreateArray( int size ){
        SLStackData[] obj = new SLStackData[size];
        for( int i = 0; i < size; i++ ){
            obj[i] = new SLStackData();
        }
        return obj;
    }

    // コンストラクタ
    public SLStackData(){ init(); }
    public void init(){
        dh = dw = h = w = cy = cx = y = x = 0.0f;
        pri = 0;
        // Resets the colour to opaque white.
        color.set( SLColor.RGBA( 255, 255, 255, 255 ) );
    }
}
