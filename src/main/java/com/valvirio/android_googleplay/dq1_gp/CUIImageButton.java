/*
 * Shows one cell of a cut image as a touchable button with a centered text label, switching cells
 * to show the pressed state. The cell is chosen from the current cut index and the cell count
 * given at construction, and the gray state is held only as the image view's alpha.
 */
package com.valvirio.android_googleplay.dq1_gp;

//-----------------------------------------------------.
//  CUIImageButtonクラス.
//-----------------------------------------------------.
class CUIImageButton extends CUIViewBase
{
	private SLImage			mpImage		= null;					// イメージ.
	private SLImageView		mpView 		= null;					// イメージビュー.
	private CTextView		mpTextView	= null;					// テキストビュー.
	private int				mId			= -1;					// 制御用ID.
	/**
	 * Cell count passed as cnt; each pressed cell sits mMax indices after its normal one.
	 */
	private int				mMax;

	public CUIImageButton( SLImage img, int cnt, int index )
	{
		super();

		mMax	= cnt;
		mpImage	= img;
		mpView	= new SLImageView( img );

		mpView.setCutDataIndex( cnt, 2, index );

		SLVec2	size	= new SLVec2( mpView.getSize() );

		// The button takes the size of the single cut cell, and the label is centered in it.
		setSize( size );

		// テキストビュー作成.
		mpTextView = new CTextView( "", -252647169 );
		mpTextView.setPos( size.x / 2, size.y / 2 );

		// ビューリンク.
		addChild( mpView );						// 親ビュー追加.
		addChild( mpTextView );					// 親ビュー追加.

		// 初期化.
		initialize();
	}

	// 初期化.
	public void initialize()
	{
		// テキストビュー.
		mpTextView.setName( "" );				// テキスト、色設定.
		mpTextView.useSubText( false );			// サブテキスト使用しない.
		mpTextView.setFontSize( 11.0f );		// フォントサイズ.
		mpTextView.offsetTypeCenter();			// 表示位置タイプを中央に.

		setTouchAction( true );	
	}

	// ID取得.
	public int getId()
	{
		return mId;
	}

	// ID設定.
	public void setId( int id )
	{
		mId = id;
	}

	// Gray設定.
	public void setGray( boolean flag )
	{
		mpView.setAlpha( (flag)? 192: 255 );
		updateColor();
	}

	// Gray状態チェック.
	public boolean isGray()
	{
		// Any alpha other than 255 counts as gray, not only the 192 set by setGray.
		return ( mpView.getAlpha() != 255 );
	}

	// フォントサイズ変更.
	public void setFontSize( float size )
	{
		mpTextView.setFontSize( size );
	}

	// テキスト設定.
	public void setText( String text )
	{
		mpTextView.setText( text );
	}


	// タッチ状態変化時.
	public void changeTouchState()
	{
		updateColor();
	}

	// 色の更新.
	public void updateColor()
	{
		// テキスト描画色.
		boolean	gray = isGray();						// グレー状態か.
		mpTextView.setTextColor( (gray)? 0x989890ff: -252647169 );	// 色設定.

		// 画像.
		int		idx = mpView.getCutIndex();				// 現在の切り出しインデックスを取得.	

		// When gray the cell is not changed, so touches do not switch to the pressed cell.
		if( !gray )										// 通常の場合.
		{
			if( isTouch() )								// 押されていたら.
			{
				// With cnt 4 and cut index 1, pressing shows cell 5 and release returns to 5 % 4 =
				// 1; the modulo keeps repeated calls on the same cell.
				mpView.setCutIndex( (idx % mMax) + mMax );
			}
			else
			{
				mpView.setCutIndex( idx % mMax );
			}
	
		}
	}
}
