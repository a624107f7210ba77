/*
 * Caches rendered characters as cells of one shared texture and draws strings from those cells as
 * one batch of sprites. Each cell is keyed by character, font size, font index and the gradient
 * flag. A 256-bucket hash on the character's low byte finds a cell, and a doubly linked recency
 * list orders all cells so that a miss reuses the least recently used one. On a miss the character
 * is drawn into a small bitmap at the render scale and uploaded into its cell before its sprite
 * record is written.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class GlyphCache extends BitmapTexture
{
	//--------------------------------------------------------------
	/** 描画用スプライトデータ */
	private static SpriteData []spriteBuffer = SpriteData.createArray( 1024 );

	//--------------------------------------------------------------
	public GlyphCache( int imageSize )
	{
		// グリフのサイズを設定
		cellSize = imageSize;
		// Cells are padded to a quarter wider than the glyph: for a 32-pixel glyph the stride is
		// 40, so a 256-unit texture holds 256 / 40 = 6 cells per row and 36 cells in all.
		stride   = cellSize + cellSize / 4;
		gridSize = TEXTURE_SIZE / stride;
		
		// スケール値を算出
		scale = (int)RenderHelper.renderScale;
		
		// スケール値の最小値を保証
		if( scale < 2 )
		{
			// 最小値に設定
			scale = 2;
		}
		
		// グリフテクスチャを作成
		{
			// 各グリフノードを生成
			nodes = new GlyphNode[ gridSize * gridSize ];
			// Nodes are indexed row-major, so node n sits at column n % gridSize and row n /
			// gridSize of the texture.
			for( int i = 0 ; i < nodes.length ; ++i )
			{
				// テキストノードを初期化
				nodes[ i ] = new GlyphNode( this );
			}
			
			// ハッシュキーを初期化
			for( int i = 0 ; i < hashHeads.length ; ++i )
			{
				// -1 marks an empty bucket and ends every hashNext chain.
				hashHeads[ i ] = -1;
			}
			
			// LRU を構築
			{
				// 先頭と末尾を設定
				freeHead = 0;
				// The head is the most recently used cell and misses take the tail, so the first
				// glyph drawn lands in the last cell.
				freeTail = (short)( gridSize * gridSize - 1 );
				
				// LRU を構築
				for( int i = 0 ; i < gridSize * gridSize ; ++i )
				{
					// 次ノードと前ノードを設定
					nodes[ i ].hashNext = -1;
					// Neighbours are plain index arithmetic here, which leaves cell 0 already
					// pointing back to -1.
					nodes[ i ].lruPrev = (short)( i - 1 );
					nodes[ i ].lruNext = (short)( i + 1 );
					
					// スタイルを設定
					nodes[ i ].style = -1;
				}
				{
					// 先頭と末尾の LRU を設定
					nodes[ freeHead ].lruPrev = -1;
					// The last cell's next index would point past the array, so both ends are set
					// to -1 after the loop.
					nodes[ freeTail ].lruNext = -1;
				}
			}
			
			// テキストバッファを初期化
			if( !allocate( 0, scale * TEXTURE_SIZE, scale * TEXTURE_SIZE, true ) ) {}
			if( clearText() == null ) {}
			
			// テクスチャを作成
			createTexture();
			clearBitmap();
			releasePixelBuffer();
			
			// グリフビットマップを作成
			glyphBitmap = Bitmap.createBitmap( stride * scale, stride * scale, Bitmap.Config.ARGB_8888 );
			// The RGBA pixel buffer is created only when the first gradient glyph is drawn.
			glyphPixels = null;
			canvas = new GameCanvas( glyphBitmap );

			// テキストペイントを構築
			paint.setColorArgb( 255, 255, 255, 255 );
			paint.clearText().setAntiAlias( true );
		}
	}
	
	//--------------------------------------------------------------
	@Override
	public void release()
	{
		// キャンバスを解放
		glyphBitmap = null;
		// Drops the canvas through Engine.ignore, then lets the base class free the texture.
		if( canvas != null )
		{
			// キャンバスを破棄
			Engine.ignore( canvas );
			canvas = null;
		}
		
		// テクスチャを解放
		super.release();
	}
	
	//--------------------------------------------------------------
	public void drawText( String text, float x, float y, boolean is_gradient, TextPaint paint )
	{
		// スペースなしのテキストを描画
		drawTextSpaced( text, x, y, false, 0, is_gradient, paint );
	}
	
	//--------------------------------------------------------------
	public void drawChars( char []text, int offset, int count, float x, float y, boolean is_gradient, TextPaint paint )
	{
		// スペースなしのテキストを描画
		drawCharsSpaced( text, offset, count, x, y, false, 0, is_gradient, paint );
	}
	
	//--------------------------------------------------------------
	public void drawTextSpaced( String text, float x, float y, boolean is_textspan, float lb_fac, boolean is_gradient, TextPaint paint )
	{
		// 文字配列に変換して描画
		drawCharsSpaced( text.toCharArray(), 0, text.length(), x, y, is_textspan, lb_fac, is_gradient, paint );
	}
	
	//--------------------------------------------------------------
	public void drawCharsSpaced( char []text, int text_x, int text_count, float x, float y, boolean is_textspan, float lb_fac, boolean is_gradient, TextPaint paint )
	{
		// オフセットを設定
		int draw_count = 0;
		int cur_fontsize;
		float text_height;
		int font_index;
		SpriteData []datas;
		
		// RenderHelper設定
		RenderHelper.setTextMode( paint.init().argb );
		// The glyphs are stored scale times larger than their logical size, so texture coordinates
		// are scaled by 1 / scale to map back to logical units.
		RenderHelper.setUvTransform( 1.0f / (float)scale, 1.0f / (float)scale, 0.0f );
		
		// 描画データを構築
		datas = spriteBuffer;
		{
			// RenderHelper設定
			boolean is_bind = false;
			// Side of one cell in texture pixels, for example 40 * 2 = 80.
			float units = stride * scale;
			cur_fontsize = (int)paint.getFont().clearText();
			text_height = y + paint.getFontSize();
			font_index = paint.getFont().getIndex();
			float unit_width = paint.getTextSize();
			// Rasterizes at the caller's size times scale so the glyph fills the scaled cell at
			// full resolution.
			this.paint.setTextSize( unit_width * scale );
			this.paint.clearText().setTypeface( paint.clearText().getTypeface() );
			
			// 文字ごとにループ
			for( int text_i = text_x ; text_i < text_x + text_count ; ++text_i )
			{
				// 描画文字を取得
				char code = text[ text_i ];
				
				// 文字コードが存在するか？
				int node = hashHeads[ code & 255 ];
				// Walks the bucket until a node matches all four keys; reaching -1 means the glyph
				// is not cached.
				while(  node != -1 &&
						( nodes[ node ].charCode != code ||
						nodes[ node ].fontSize != cur_fontsize ||
						nodes[ node ].style != font_index ||
						nodes[ node ].outline != is_gradient ) ) node = nodes[ node ].hashNext;
				
				// 文字幅（100倍値）
				int advance;
				
				// 文字コードが存在しないか？
				if( node == -1 )
				{
					// 削除データを取得
					node = freeTail;
					
					// テキストを再設定
					{
						// 描画する文字を設定
						charBuf[ 0 ] = code;
						
						// ペイントで文字幅を測定
						advance = (int)( this.paint.clearText().measureText( charBuf, 0, 1 ) * 100.0f / (float)scale );
					}
					
					// 文字描画
					{
						// 画像をクリア
						canvas.clearCanvas();
						
						// テキストを描画
						canvas.drawText( charBuf, 0, 1, 0, 0, this.paint.clearText() );
					}
					
					// バインドしてないか？
					if( !is_bind )
					{
						// テクスチャをバインド
						GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, getTextureId() );
						// The texture is bound once per call, and only if some character misses;
						// hits upload nothing.
						is_bind = true;
					}
					
					// ビットマップを書き換え
					if( !is_gradient )
					{
						// 描画
						GLUtils.texSubImage2D( GLES20.GL_TEXTURE_2D, 0, node % gridSize * (int)units, node / gridSize * (int)units, glyphBitmap );
					}
					// グラデーション描画
					else
					{
						// ピクセルバッファを確保
						if( glyphPixels == null )
						{
							// ピクセルバッファを作成
							glyphPixels = ( ByteBuffer )ByteBuffer.allocate( (int)( units * units ) * 4 );
						}
							
						// ピクセルバッファをコピー
						( (Buffer)glyphPixels ).position( 0 );
						// For gradient glyphs the first three bytes of every pixel are forced to
						// 255 while the fourth byte is kept as drawn.
						glyphBitmap.copyPixelsToBuffer( glyphPixels );
						
						// グラデーション
						for( int yi = 0 ; yi < units ; ++yi )
						{
							// ピクセルを生成
							for( int xi = 0 ; xi < units ; ++xi )
							{
								// ピクセルをコピー
								glyphPixels.put( ( yi * (int)units + xi ) * 4, (byte)255 );
								glyphPixels.put( ( yi * (int)units + xi ) * 4 + 1, (byte)255 );
								glyphPixels.put( ( yi * (int)units + xi ) * 4 + 2, (byte)255 );
							}
						}
						
						// 描画
						( (Buffer)glyphPixels ).position( 0 );
						// The position is rewound so the upload reads the buffer from its start.
						GLES20.glTexSubImage2D( GLES20.GL_TEXTURE_2D, 0, node % gridSize * (int)units, node / gridSize * (int)units,
										(int)units, (int)units, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, glyphPixels );
					}
					
					// ハッシュテーブルを更新
					{
						// 文字コードを設定
						int hash = nodes[ node ].charCode & 255;
						
						// ハッシュテーブルの先頭を取得
						int parent = hashHeads[ hash ];
						
						// 以前参照したコードがあるか？
						if( parent != -1 )
						{
							// 親を毎回チェック
							if( parent != node )
							{
								// 親を毎回チェック
								while(  nodes[ parent ].hashNext != -1 &&
											nodes[ parent ].hashNext != node ) parent = nodes[ parent ].hashNext;
								
								// チェインをリンク
								if( nodes[ parent ].hashNext != -1 )
								{
									// Unlinks the reused cell from its old bucket; if the cell is
									// not found in that chain, nothing changes.
									nodes[ parent ].hashNext = nodes[ node ].hashNext;
								}
							}
							// 先頭要素の場合
							else
							{
								// 先頭要素を変更
								hashHeads[ hash ] = nodes[ node ].hashNext;
							}
						}
					}
					
					// ハッシュテーブルを更新
					{
						// 文字コードを設定
						int hash = code & 255;
						
						// ノードに文字コードを設定
						nodes[ node ].charCode = code;
						// Stores the new keys, then pushes the cell onto the front of the new
						// character's bucket.
						nodes[ node ].fontSize = cur_fontsize;
						nodes[ node ].style = font_index;
						nodes[ node ].outline = is_gradient;
						nodes[ node ].hashNext = hashHeads[ hash ];
						// The advance is kept in hundredths of a logical pixel: 27.5 measured at
						// scale 2 gives 1375, which later moves the cursor 13.75.
						nodes[ node ].advance = advance;
						
						// リストの先頭を更新
						hashHeads[ hash ] = (short)node;
					}
				}
				// 既存の場合
				else
				{
					// 文字幅を設定
					advance = (short)nodes[ node ].advance;
				}
				
				// LRU から外れるか判定
				if( nodes[ node ].lruPrev == -1 )
				{
					// 最初を設定
					freeHead = nodes[ node ].lruNext;
				}
				else
				{
					// リストに接続
					nodes[ nodes[ node ].lruPrev ].lruNext = nodes[ node ].lruNext;
				}
				// Detaches the node from the recency list, updating the head or tail when it was
				// an end.
				if( nodes[ node ].lruNext == -1 )
				{
					// 最後をセット
					freeTail = nodes[ node ].lruPrev;
				}
				else
				{
					// リストに接続
					nodes[ nodes[ node ].lruNext ].lruPrev = nodes[ node ].lruPrev;
				}
				
				// LRU に追加
				nodes[ node ].lruPrev = -1;
				// Reinserts the node at the head, so glyphs just used are evicted last.
				nodes[ node ].lruNext = freeHead;
				nodes[ freeHead ].lruPrev = (short)node;
				freeHead = (short)node;
				
				// テクスチャ座標を設定
				float tex_x = (float)( node % gridSize );
				float tex_y = (float)( node / gridSize );
				// Position is scaled and placed on the baseline at y plus the font size. scaleX
				// and scaleY carry the cell's texel origin, while rotation and originX carry the
				// cell's side length.
				datas[ draw_count ].posX = x * scale;
				datas[ draw_count ].posY = ( text_height ) * scale;
				datas[ draw_count ].scaleX = tex_x * units;
				datas[ draw_count ].scaleY = tex_y * units;
				datas[ draw_count ].rotation = units;
				datas[ draw_count ].originX = units;
				datas[ draw_count ].color.setArgb( paint.init().argb );
				// After this record the cursor moves by cur_fontsize plus lb_fac in span mode,
				// otherwise by the cached advance.
				datas[ draw_count ].flags = 0;

				// カーソルを進める
				x += ( is_textspan ? cur_fontsize + lb_fac : advance / 100.0f );
				
				// 次の場所へ移動
				draw_count += 1;
			}
		}
		
		// テキストを描画
		RenderHelper.addTextBatch( this, 0, 0, 0, 0, datas, draw_count );
		RenderHelper.setTextBounds( 255, 255, 255, 255 );
		
		// UV変形を元に戻す
		RenderHelper.resetUvTransform();
	}
	
	//--------------------------------------------------------------
	/** 文字コードごとのハッシュチェインの先頭 */
	private short []hashHeads  = new short[ 256 ];
	/** グリフノードのデータ */
	private GlyphNode []nodes;
	/** LRUアクセス順序の先頭ノード */
	private short freeHead;
	/** LRUアクセス順序の末尾ノード */
	private short freeTail;
	/** グリフのテクスチャグリッドサイズ */
	private int gridSize;
	/** グリフのセル単位 */
	private int cellSize;
	/** グリフのセル間隔 */
	private int stride;
	/** スケール倍率 */
	private int scale;
	/** テキストバッファ */
	private char charBuf[] = new char[ 1 ];

	/** グリフ描画用キャンバス */
	private GameCanvas canvas;
	/** テキストペイント */
	private TextPaint paint = new TextPaint();
	
	/** テキストピクセルバッファ */
	private ByteBuffer glyphPixels;
	/** テキストビットマップ */
	private Bitmap glyphBitmap;

	//--------------------------------------------------------------
	/** キャンバスイメージの横幅サイズ */
	private static final int TEXTURE_SIZE = 256;
}
