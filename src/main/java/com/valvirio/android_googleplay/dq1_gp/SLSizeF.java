/*
 * Mutable float width/height pair; the copy constructor and set(SLSizeF) copy the values, so later
 * changes to the source do not carry over.
 */
package com.valvirio.android_googleplay.dq1_gp;

class SLSizeF {
    public float w;		// 幅
    public float h;		// 高さ


    public SLSizeF(){ w = h = 0.0f; }
    public SLSizeF( float _w, float _h ){ set( _w, _h ); }
    public SLSizeF( SLSizeF size ){ set( size ); }

    public void set( float _w, float _h ){ w = _w; h = _h; }
    public void set( SLSizeF size ){ set( size.w, size.h ); }
}
