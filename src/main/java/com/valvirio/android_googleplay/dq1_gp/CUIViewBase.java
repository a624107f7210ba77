/*
 * Base for the UI views, adding hooks for touch reset, id, gray state and font size that
 * subclasses override; the defaults do nothing, report id -1 and never gray.
 */
package com.valvirio.android_googleplay.dq1_gp;

//-----------------------------------------------------.
// UIビュークラスBaseクラス.
//-----------------------------------------------------.
class CUIViewBase extends SLView
{
	public CUIViewBase()
	{
		super();
	}

	// タッチリセット.
	public void resetTouchStateAll( int id ){}

	// ID取得.
	public int getId(){ return -1; }

	// Gray設定.
	public void setGray( boolean flag ){}

	// Gray状態チェック.
	public boolean isGray(){ return false; }

	// フォントサイズ変更.
	public void setFontSize( float size ){}

}
