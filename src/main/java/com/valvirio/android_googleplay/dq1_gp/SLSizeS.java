/*
 * Width/height pair stored as shorts; set narrows its int arguments by cast, so 70000 is stored as
 * 4464.
 */
package com.valvirio.android_googleplay.dq1_gp;

class SLSizeS {
    public short w;		// 幅
    public short h;		// 高さ


    public SLSizeS(){ w = h = 0; }
    public SLSizeS( int _w, int _h ){ set( _w, _h ); }
    public SLSizeS( SLSizeS size ){ set( size ); }

    public void set( int _w, int _h ){
        w = (short)_w;
        h = (short)_h;
    }
    public void set( SLSizeS size ){ set( size.w, size.h ); }
}
