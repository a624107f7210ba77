/*
 * Mutable integer width/height pair; the copy constructor and set(SLSize) copy the values, so
 * later changes to the source do not carry over.
 */
package com.valvirio.android_googleplay.dq1_gp;

class SLSize {
    public int w;		// 幅
    public int h;		// 高さ


    public SLSize(){ w = h = 0; }
    public SLSize( int _w, int _h ){ set( _w, _h ); }
    public SLSize( SLSize size ){ set( size ); }

    public void set( int _w, int _h ){ w = _w; h = _h; }
    public void set( SLSize size ){ set( size.w, size.h ); }
}
