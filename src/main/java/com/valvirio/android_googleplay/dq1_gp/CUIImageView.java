/*
 * Wraps an existing image view as a UI child so it gets the CUIViewBase hooks, showing gray as
 * alpha 128.
 */
package com.valvirio.android_googleplay.dq1_gp;

//-----------------------------------------------------.
// UIイメージビュークラス.
//-----------------------------------------------------.
class CUIImageView extends CUIViewBase
{
	private SLImageView mpImgView = null;

	// コンストラクタ.
	public CUIImageView( SLImageView v )
	{
		super();

		mpImgView = v;					// イメージビューを保持.

		// 子に追加.
		addChild( v );
	}

	public SLImageView getView()
	{
		return mpImgView;
	}

	// タッチリセット.
	public void resetTouchStateAll( int id )
	{
		// The id argument is not used; only this view's own touch state is reset.
		super.resetTouchState();
	}

	// Gray設定.
	public void setGray( boolean flag )
	{
		mpImgView.setAlpha( (flag)? 128: 255 );
	}

	// Gray状態チェック.
	public boolean isGray()
	{
		return ( mpImgView.getAlpha() != 255 );
	}

}
