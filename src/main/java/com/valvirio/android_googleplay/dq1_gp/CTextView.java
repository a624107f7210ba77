package com.valvirio.android_googleplay.dq1_gp;

//-----------------------------------------------------.
// テキストビュークラス(メインテキストとサブテキスト).
//-----------------------------------------------------.
class CTextView extends SLView
{
	private SLTextView	mpTextView		= new SLTextView();		// メインテキスト.
	private SLTextView	mpSubTextView	= new SLTextView();		// サブテキスト.

	public CTextView()
	{
		super();
		addChild( mpTextView );
		addChild( mpSubTextView );
		useSubText( false );
	}

	public CTextView( String text, int color )
	{
		this();
		setText( text );
		setTextColor( color );
	}

	public void setText( String text ){ mpTextView.setText( text ); }

	public String getText(){ return mpTextView.getText(); }

	// The colour is given to both texts, so a gray state also grays the sub text.
	public void setTextColor( int color )
	{
		mpTextView.setTextColor( color );
		mpSubTextView.setTextColor( color );
	}

	public void setFontSize( float size ){ mpTextView.setFontSize( size ); }

	public void setTextOffsetType( int type ){ mpTextView.setTextOffsetType( type ); }

	// サブテキストの表示切替.
	public void useSubText( boolean flag ){ mpSubTextView.setVisible( flag ); }

	public SLTextView getSubTextView(){ return mpSubTextView; }

	// The main text shares this view's offset type and size, so both boxes coincide.
	public void setOffsetType( int flag )
	{
		super.setOffsetType( flag );
		if( mpTextView != null ) mpTextView.setOffsetType( flag );
	}

	// The main text is fitted first so this view takes its size before its own matrix is built.
	public void calc()
	{
		mpTextView.calc();
		setSize( mpTextView.getSize() );
		super.calc();
	}
}
