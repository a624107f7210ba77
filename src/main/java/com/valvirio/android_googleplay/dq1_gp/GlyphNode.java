package com.valvirio.android_googleplay.dq1_gp;

/**
 * One cache cell: the key of the glyph it holds, plus its LRU and hash chain links, given as node
 * indices.
 */
class GlyphNode
{
	public GlyphNode( GlyphCache owner )
	{
		// グリフキャッシュの親を設定
		this.owner = owner;
		
		// パラメータを初期化
		fontSize = 0;
		// GlyphCache overwrites these links and sets the style to -1 before any use, so a fresh
		// node never matches a lookup.
		charCode = 0;
		style = 0;
		advance = 0.0f;
		outline = false;
		
		// リンクの参照を初期化
		lruNext =
		lruPrev = 
		hashNext = 0;
	}

	/** グリフキャッシュの親 */
	final GlyphCache owner;
	
	/** フォントのサイズ */
	int fontSize;
	/** 文字コード */
	int charCode;
	/** フォントスタイル */
	int style;
	/** 描画横幅 */
	float advance;
	/** アウトラインの有無 */
	boolean outline;

	/** 次キャッシュへの参照 */
	short lruNext;
	/** 前キャッシュへの参照 */
	short lruPrev;
	/** 同一ハッシュの次ノードへの参照 */
	short hashNext;
}
