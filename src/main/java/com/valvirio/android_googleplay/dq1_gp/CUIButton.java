/*
 * Builds a text button out of a frame view and a text view held under an inner parent view, and
 * keeps its look in step with its state. The active, light, gray, frame-index and text-color
 * setters store a value and call updateColor only when it changes, while changeTouchState calls it
 * on every touch change. updateColor derives the frame fill, frame alpha and text color from those
 * fields plus the current touch state. initialize detaches all children and re-adds the parent
 * view, so running it again returns the button to its default look.
 */
package com.valvirio.android_googleplay.dq1_gp;

//-----------------------------------------------------.
// ボタンクラス.
//-----------------------------------------------------.
class CUIButton extends CUIViewBase
{
	private SLImage		mpFrameImg			= null;						// フレーム画像.
	private CTextView	mpTextView			= null;						// 表示テキスト.
	/**
	 * Created once and re-attached by each initialize call after removeChildAll has detached
	 * everything; auto-delete is switched off on it.
	 */
	private SLView		mpParentView		= null;
	private CFrameView	mpFrameView			= null;	
	private boolean		mActive				= false;					// アクティブ.
	private boolean		mLight				= true;						// 明るさ.
	private boolean		mGray				= false;					// Grayフラグ(テキストカラー).
	private int			mBaseFrameIdx		= 0;						// フレームインデックス.
	private int			mTextColor			= 0;						// テキスト色.

	// コンストラクタ.
	public CUIButton()
	{
		super();

		mpFrameImg	= CUIView.GetImage( 3 );
		mpTextView	= new CTextView( "", -252647169 );
		mpFrameView	= new CFrameView( mpFrameImg );
		mpFrameView.setType( mpFrameImg, 1 );
		// setSize is overridden to size the frame and center the text, so the frame and text views
		// must exist before this call.
		setSize( 50.0f, 100.0f );

		mpParentView = new SLView();						// 親ビュー作成.
		mpParentView.setAutoDelete( false );				// Deleteさせない.

		mpParentView.addChild( mpFrameView );				// フレームビュー追加.
		mpParentView.addChild( mpTextView );				// テキストビュー追加.

		initialize();										// 初期化.
	}

	// 初期化.
	public void initialize()
	{
		setClip( false );
		setLight( true );

		// フレームビュー初期化.
		mpFrameView.useTitle( false );

		// テキストビュー初期化.
		removeChildAll();									// 一旦すべてのビューを外す.
		mTextColor = -252647169;
		mpTextView.setName( "" );							// テキスト、色設定.
		mpTextView.useSubText( false );						// サブテキスト使用しない.
		mpTextView.setFontSize( 14.0f );					// フォントサイズ.
		mpTextView.offsetTypeCenter();						// 表示位置タイプを中央に.

		// ビューリンク.
		setBaseFrameIdx( 0 );								// フレームインデックス変更.
		// Only the inner parent view is attached here; any view a caller added earlier was removed
		// by removeChildAll above.
		addChild( mpParentView );							// 親ビュー追加.

		setBaseVisible( true );						// 背景描画有効.

		setTouchAction( true );								// タッチ動作有効にする.

		setVisible( true );									// 自分を表示.
		setTransparent( false );							// 透明にしない.
		// mGray starts false, so this does not trigger an update and only passes false on to
		// CUIViewBase children; updateColor is called explicitly next.
		setGray( false );									// グレー解除.

		updateColor();										// 色更新.
		resetTouchState();									// タッチ状態リセット.
		setTouchActionChild( false );						// 子のタッチアクションを無効.

		mFlag.on( 32 );										// フラグ32を立てる.
	}

	// フォントサイズ変更.
	public void setFontSize( float size )
	{
		mpTextView.setFontSize( size );
	}

	// ボタン背景描画有効変更.
	public void setBaseVisible( boolean flag )
	{
		mpFrameView.setVisible( flag );
	}

	// テキスト色設定.
	public void setTextColor( int color )
	{
		if( mTextColor != color )															// 以前と違っていたら.
		{
			mTextColor = color;																// 保持.
			updateColor();																	// 色更新.
		}
	}

	// テキスト色をデフォルトに設定.
	public void setDefaultTextColor()
	{
		setTextColor( -252647169 );
	}

	// 透明有効変更.
	public void setTransparent( boolean flag )
	{
		// Shares the frame visibility with setBaseVisible as its inverse: setTransparent(true)
		// equals setBaseVisible(false), and isTransparent reads that same flag.
		mpFrameView.setVisible( !flag );
	}

	// 透明に設定されているかどうかチェック.
	public boolean isTransparent()
	{
		return !mpFrameView.isVisible();
	}

	// サイズ設定.
	public void setSize( float width, float height )
	{
		super.setSize( width, height );					// 親.

		mpFrameView.setSize( width, height );			// フレームビューのサイズを設定.
		// Centers the text in the button: a 50 by 100 button puts it at (25, 50).
		mpTextView.setPos( width / 2, height / 2 );		// テキストの位置を中心に.
	}

	public boolean isActive()
	{
		return mActive;
	}

	public void setActive( boolean flag )
	{
		boolean	old = mActive;

		mActive = flag;

		if( old != flag )
		{
			updateColor();
		}
	}

	// 明るさ設定.
	public void setLight( boolean flag )
	{
		if( mLight != flag )
		{
			mLight = flag;
			updateColor();
		}
	}

	public boolean isLight()
	{
		return mLight;
	}

	public void setText( String str )
	{
		mpTextView.setText( str );									// テキスト設定.
	}

	public CTextView getTextView()
	{
		return mpTextView;
	}

	// ベースフレームインデックス設定.
	public void setBaseFrameIdx( int idx )
	{
		if( idx != mBaseFrameIdx )
		{
			mBaseFrameIdx = idx;
			updateColor();
		}
	}

	// Gray設定.
	public void setGray( boolean flag )
	{
		if( flag != mGray )					// 状態が異なっていたら.
		{
			mGray = flag;					// グレーフラグ設定.
			updateColor();					// 色更新.
		}

			// 子にも設定.
			SLView[]	list	= getChildList();

			// Runs even when the flag is unchanged, passing it to each direct child that is a
			// CUIViewBase; the inner parent view is a plain SLView and is skipped.
			for( int i = 0; i < list.length; i++ )
			{
				CUIViewBase		vb	= null;

				if( list[ i ] instanceof CUIViewBase ){ vb = (CUIViewBase)list[ i ]; }
				else vb = null;

				if( vb != null )
				{
					vb.setGray( flag );
				}
			}
	}

	// Gray状態チェック.
	public boolean isGray()
	{
		return mGray;
	}

	// 色更新.
	private void updateColor()
	{
		// Baseフレーム色を更新.
		if( mLight && isTouchActive() && isTouch() )				// 明るくて、タッチアクションが有効でタッチしたときは.
		{
			// Pressed look, used only when the button is light, touch action is on and a touch is
			// in progress.
			mpFrameView.setBaseColor( -2139062080, true );	// グレー塗りつぶし.
		}
		else
		{
			if( mGray )												// グレーだったら.
			{
				mpFrameView.setBaseColor( 128, false );
			}
			else
			{
				mpFrameView.setBaseColor( 128, false );
			}
		}

		// Gray dims the whole frame to alpha 192; otherwise it is fully opaque.
		mpFrameView.setAlpha( (mGray)? 192: 255 );

		// テキストの色を更新.
		if( !mGray )
		{
			// Reached only when not gray, so a gray button keeps whatever text color it last had.
			if( isActive() )
			{
				int		tmpcolor = mTextColor;

				mpFrameView.setFrameIdx( 0 );
				// An active button gets the filled base and a fixed RGB(255, 192, 0) text color,
				// overriding mTextColor and the fill chosen above.
				mpFrameView.setBaseColor( -2139062080, true );
				tmpcolor	= SLColor.RGB( 0xff, 0xc0, 0x00 );
				mpTextView.setTextColor( tmpcolor );
			}
			else
			{
				mpTextView.setTextColor( mTextColor );
				mpFrameView.setFrameIdx( 0 );
			}
		}
	}

	// タッチ状態が変化した際.
	public void changeTouchState()
	{
		// Called on each touch state change so the pressed fill appears and clears.
		updateColor();									// 色の更新.
	}
}
