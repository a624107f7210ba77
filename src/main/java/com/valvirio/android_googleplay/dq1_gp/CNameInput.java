/*
 * Builds a paged on-screen keyboard from a name display, page tabs, one grid of character keys per
 * page, and keys for case, delete and finish. addPage lays out one key per character and spreads
 * the tabs evenly across the width. updateCheck polls every key once per call and edits the shared
 * name buffer, which updateName shows padded to the maximum length. initialize sets that maximum;
 * until it runs, mMaxLen is 0, so character keys append nothing.
 */
package com.valvirio.android_googleplay.dq1_gp;

//-----------------------------------------------------.
// 名前入力クラス (a paged on-screen keyboard).
// Open adds the pages from nameEn.bin / nameJa.bin; the touch states of the keys are
// updated by the view tree it is registered in, updateCheck reads them.
//-----------------------------------------------------.
class CNameInput extends CUIViewBase
{
	private static final int	PAGE_MAX	= 3;		// ページ数 (Open reads at most 3).
	private static final int	KEY_COLUMN	= 10;		// 1行のキー数.
	private static final float	KEY_SIZE	= 29.0f;	// キーの大きさ.
	private static final float	KEY_PITCH	= 31.0f;	// キーの間隔.
	private static final char	NAME_SPACE	= '*';		// 未入力の文字.

	private CUIView		mpNameView		= null;							// 名前表示.
	private CUIButton[]	mpPageKey		= new CUIButton[ PAGE_MAX ];	// ページ切り替えキー.
	private SLView[]	mpPageView		= new SLView[ PAGE_MAX ];		// ページごとのキーの親.
	/**
	 * One array per page, sized by addPage to that page's character count; all of these arrays
	 * allow at most PAGE_MAX pages, so a fourth addPage would index past them.
	 */
	private CUIButton[][]	mpKey		= new CUIButton[ PAGE_MAX ][];	// 文字キー.
	private String[]	mPageChar		= new String[ PAGE_MAX ];		// ページの文字.
	private CUIButton	mpLittleKey		= null;							// 小文字切り替えキー.
	private CUIButton	mpDeleteKey		= null;							// 1文字消すキー.
	private CUIButton	mpFinishKey		= null;							// おわりキー.
	private String[]	mLittleText		= { "a", "A" };					// 小文字キーの表示 (off, on).
	private int			mPageNum		= 0;
	private int			mPage			= 0;
	private int			mMaxLen			= 0;
	private boolean		mLittle			= false;
	private StringBuilder	mName		= new StringBuilder();

	// コンストラクタ.
	public CNameInput()
	{
		super();

		mpNameView = new CUIView();
		mpNameView.setFrameType( 0 );
		mpNameView.setPos( 60.0f, 40.0f );
		mpNameView.setSize( 200.0f, 44.0f );
		mpNameView.setTouchAction( false );
		addChild( mpNameView );

		mpLittleKey = createKey( this, 10.0f, 380.0f, 92.0f, mLittleText[ 0 ] );
		mpDeleteKey = createKey( this, 114.0f, 380.0f, 92.0f, "Del" );
		mpFinishKey = createKey( this, 218.0f, 380.0f, 92.0f, "End" );
	}

	private CUIButton createKey( SLView parent, float x, float y, float w, String text )
	{
		CUIButton	key = new CUIButton();

		key.setPos( x, y );
		key.setSize( w, KEY_SIZE );
		key.setText( text );
		parent.addChild( key );
		return key;
	}

	// 初期化: 名前を空にして、長さをmaxLenまでにする.
	public void initialize( int maxLen )
	{
		mMaxLen = maxLen;
		mName.setLength( 0 );
		setLittle( false );
		setPage( 0 );
		updateName();
	}

	// ページ追加: charsの1文字が1キー.
	public void addPage( String label, String chars )
	{
		// The post-increment gives the new page the old count as its index.
		int		page = mPageNum++;

		mPageChar[ page ] = chars;
		mpPageView[ page ] = new SLView();
		addChild( mpPageView[ page ] );
		mpKey[ page ] = new CUIButton[ chars.length() ];
		for( int i = 0; i < chars.length(); i++ )
		{
			// Ten keys per row, so key 13 sits at column 3, row 1: x = 5 + 3*31 = 98, y = 140 + 31
			// = 171.
			mpKey[ page ][ i ] = createKey( mpPageView[ page ],
					5.0f + ( i % KEY_COLUMN ) * KEY_PITCH, 140.0f + ( i / KEY_COLUMN ) * KEY_PITCH,
					KEY_SIZE, getKeyChar( page, i ) );
		}

		// ページキーを並べ直す.
		mpPageKey[ page ] = createKey( this, 0.0f, 0.0f, 1.0f, label );
		for( int i = 0; i < mPageNum; i++ )
		{
			// With three pages each tab is 300/3 - 4 = 96 wide, at x = 10, 110 and 210.
			mpPageKey[ i ].setPos( 10.0f + i * 300.0f / mPageNum, 96.0f );
			mpPageKey[ i ].setSize( 300.0f / mPageNum - 4.0f, KEY_SIZE );
		}
		// Reapplies the current page so the new page's keys stay hidden unless it is the current
		// page; the first page added becomes visible here.
		setPage( mPage );
	}

	public void changeTextLittle( String off, String on )
	{
		mLittleText[ 0 ] = off;
		mLittleText[ 1 ] = on;
		// Reapplying the current case puts the new label on the case key at once.
		setLittle( mLittle );
	}

	public void changeTextDelete( String str )
	{
		mpDeleteKey.setText( str );
	}

	public void changeTextfinish( String str )
	{
		mpFinishKey.setText( str );
	}

	// 毎フレームのチェック: bit 2 キーに触れた, bit 1 おわり.
	public int updateCheck( SLTouchPanel tp )
	{
		int		ret = 0;
		int		state;

		for( int i = 0; i < mPageNum; i++ )
		{
			state = checkKey( mpPageKey[ i ] );
			ret |= state & 2;
			// The page switches inside this loop, so the character keys checked below already
			// belong to the new page.
			if( ( state & 1 ) != 0 ) { setPage( i ); }
		}
		// The page-count guard avoids reading mpKey for a page that was never added.
		for( int j = 0; ( mPageNum > 0 ) && ( j < mpKey[ mPage ].length ); j++ )
		{
			state = checkKey( mpKey[ mPage ][ j ] );
			ret |= state & 2;
			// At full length a key still reports its touch bit but appends nothing.
			if( ( ( state & 1 ) != 0 ) && ( mName.length() < mMaxLen ) )		// 長さはinitializeの数まで.
			{
				mName.append( getKeyChar( mPage, j ) );
				updateName();
			}
		}

		state = checkKey( mpLittleKey );
		ret |= state & 2;
		if( ( state & 1 ) != 0 ) { setLittle( !mLittle ); }

		state = checkKey( mpDeleteKey );
		ret |= state & 2;
		// Delete on an empty name does nothing.
		if( ( ( state & 1 ) != 0 ) && ( mName.length() > 0 ) )
		{
			mName.setLength( mName.length() - 1 );
			updateName();
		}

		state = checkKey( mpFinishKey );
		// Only the finish key keeps its select bit, so a touched and selected finish key adds 3.
		ret |= state;
		return ret;
	}

	// 名前取得: fillなら未入力の所をNAME_SPACEで埋める.
	public String getName( boolean fill )
	{
		StringBuilder	str = new StringBuilder( mName );

		// With mMaxLen 4 and name "AB", this gives "AB**".
		while( fill && ( str.length() < mMaxLen ) ) { str.append( NAME_SPACE ); }
		return str.toString();
	}

	// キーの状態: 触れたら2, 離して選択したら1.
	private int checkKey( CUIButton key )
	{
		return ( key.isTouchTrig() ? 2 : 0 ) | ( key.isSelect() ? 1 : 0 );
	}

	private String getKeyChar( int page, int idx )
	{
		String	str = mPageChar[ page ].substring( idx, idx + 1 );

		// The key shows the lowercase form only while the case flag is on.
		return mLittle ? str.toLowerCase() : str;
	}

	private void setPage( int page )
	{
		mPage = page;
		for( int i = 0; i < mPageNum; i++ )
		{
			mpPageView[ i ].setVisible( i == page );
			mpPageKey[ i ].setActive( i == page );
		}
	}

	private void setLittle( boolean flag )
	{
		mLittle = flag;
		mpLittleKey.setText( mLittleText[ flag ? 1 : 0 ] );
		for( int p = 0; p < mPageNum; p++ )
		{
			for( int i = 0; i < mpKey[ p ].length; i++ )
			{
				mpKey[ p ][ i ].setText( getKeyChar( p, i ) );
			}
		}
	}

	private void updateName()
	{
		mpNameView.setText( getName( true ) );
	}
}
