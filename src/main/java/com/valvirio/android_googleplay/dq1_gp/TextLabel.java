/*
 * Holds a multi-line string as a scene node, measures it, places each line by an alignment bit
 * mask and draws up to a visible character count. setText splits the text on newlines and sets
 * dirty bits. When wrapping is on, updateTransform measures every line and sizes the node to fit.
 * onTransformUpdated then computes each line's offset from that size, and onOriginComputed draws
 * the lines at those offsets plus the parent origin, cutting off where visibleCount runs out.
 * These steps share maxWidth, totalHeight and lineOffsets, so they depend on that order.
 */
package com.valvirio.android_googleplay.dq1_gp;

class TextLabel extends SceneNode2
{
	public TextLabel()
	{
		initDefaults();
		// A fixed default box is used; wrapped labels are resized to their text in
		// updateTransform.
		setSize( 320, 480 );
	}

	public TextLabel( String text, int color )
	{
		initDefaults();
		setSize( 320, 480 );
		setText( text );
		setColor( color );
	}

	private void initDefaults()
	{
		paint.setColorRgb( 0, 0, 0 );
		paint.setTextSize( 14 );
		text = null;
		flags.setFlags( Flag_IsWrapped );
		setAlign( 0 );
		// The default line gap is the font's line height minus its text height.
		baseOffset = paint.copyFont().lineHeight - getTextMeasure().getTextHeight();
		letterSpacing = 0.0f;
		totalHeight = 0.0f;
		maxWidth = 0.0f;
		totalChars = 0;
		visibleCount = 0;
		dirtyFlags.addFlags( 128 );
	}

	public void setText( String value )
	{
		// Null is treated as an empty string, and text equal to the current text returns without
		// rebuilding lines or setting flags.
		if( value == null ) value = "";
		
		if( text == null || !text.equals( value ) )
		{
			if( text != null )
			{
				Engine.ignore( (Object)text );
				text = null;
			}
			text = new String( value );

			// The newline is escaped for the regex split; String.split drops trailing empty
			// strings, so "a\n" yields one line.
			lines = text.split( Engine.escapeRegex( "\n" ) );
			lineOffsets = new Vec2[ lines.length ];
			int charCount = 0;
			for( int i = 0; i < lines.length; ++i )
			{
				charCount += lines[ i ].length();
				lineOffsets[ i ] = new Vec2();
			}
			totalChars = charCount;
			// Newlines are not counted, so "a\nbc" gives 3, and the whole text becomes visible
			// again.
			visibleCount = charCount;
			dirtyFlags.addFlags( 32 );
			dirtyFlags.addFlags( 64 );
		}
	}

	public String getText()
	{
		if( text == null ) return "";
		return new String( text );
	}

	public void setFontSize( float size )
	{
		// 96 sets both the 32 and 64 bits that setText sets separately.
		dirtyFlags.addFlags( 96 );
		paint.setTextSize( size );
	}

	public TextMeasure getTextMeasure()
	{
		return paint.getFont();
	}

	public void setColor( int value )
	{
		if( paint.setColor( value ) )
		{
			dirtyFlags.addFlags( 64 );
		}
	}

	public void setColorRgb( int r, int g, int b )
	{
		if( paint.setColorRgb( r, g, b ) )
		{
			dirtyFlags.addFlags( 64 );
		}
	}

	public void setBaseOffset( float value )
	{
		// The dirty bits are set only on a real change; the value is stored either way.
		if( baseOffset != value ) { dirtyFlags.addFlags( 96 ); }
		baseOffset = value;
	}

	public void setAlign( int value )
	{
		if( align != value ) { dirtyFlags.addFlags( 96 ); }
		align = value;
	}

	public void setWrapped( boolean value )
	{
		if( flags.hasFlags( Flag_IsWrapped ) != value )
		{
			dirtyFlags.addFlags( 96 );
			flags.applyFlag( Flag_IsWrapped, value );
		}
	}
	
	public boolean isWrapped(){ return flags.hasFlags( Flag_IsWrapped ); }

	public void setLetterSpaced( boolean value )
	{
		if( flags.hasFlags( Flag_IsLetterSpaced ) != value )
		{
			dirtyFlags.addFlags( 96 );
			flags.applyFlag( Flag_IsLetterSpaced, value );
		}
	}

	public boolean isLetterSpaced() { return flags.hasFlags( Flag_IsLetterSpaced ); }
	
	public void setLetterSpacing( float value )
	{
		if( letterSpacing != value )
		{
			letterSpacing = value;
			// A spacing change affects layout only while letter spacing is on.
			if( isLetterSpaced() ) { dirtyFlags.addFlags( 96 ); }
		}
	}

	@Override
	public void updateTransform()
	{
		if( isWrapped() )
		{
			TextMeasure font = paint.copyFont();

			float textHeight;
			{
				// Height is baseOffset times (lines - 1) plus one text height per line: 3 lines of
				// height 14 with baseOffset 2 give 4 + 42 = 46.
				textHeight = baseOffset * ( lines.length - 1 );
				float lineHeight = getTextMeasure().getTextHeight();

				float maxWidth = 0;
				for( int i = 0; i < lines.length; ++i )
				{
					String line = lines[ i ];
					textHeight += lineHeight;

					float lineWidth;
					if( flags.hasFlags( Flag_IsLetterSpaced ) )
					{
						lineWidth = Engine.estimateTextWidth( line, font ) + line.length() * letterSpacing;
					}
					else
					{
						lineWidth = Engine.measureText2( line, font );
					}

					if( maxWidth < lineWidth )
					{
						maxWidth = lineWidth;
					}
				}
				// A negative baseOffset can pull the total below zero, so the total is clamped.
				if ( textHeight < 0 )
				{
					textHeight = 0;
				}
				this.totalHeight = textHeight;
				this.maxWidth = maxWidth;
				// Sizing the node to the text makes the block offsets in onTransformUpdated come
				// out as zero.
				setSize( maxWidth, textHeight );
				dirtyFlags.addFlags( 64 );
			}
		}

		super.updateTransform();
	}
	
	@Override
	public void onTransformUpdated()
	{
		boolean lettersSpace = flags.hasFlags( Flag_IsLetterSpaced );
		TextMeasure font = paint.copyFont();

		float maxWidth = this.maxWidth;
		float textHeight = this.totalHeight;
		float lineHeight = getTextMeasure().getTextHeight() + baseOffset;
		// 縦方向の配置 (0x01: 上, 0x02: 下, それ以外: 中央)
		float y;
		// Vertical bits: 0x01 top, 0x02 bottom, otherwise centred in size.y.
		if( ( align & 0x01 ) != 0 )
		{
			y = 0;
		}
		else if( ( align & 0x02 ) != 0 )
		{
			y = size.y - textHeight;
		}
		else
		{
			y = ( ( size.y - textHeight ) / 2 );
		}
		// Every line is shifted down by one unit.
		y += 1;

		// 横方向の配置 (0x10: 左, 0x20: 右, それ以外: 中央)
		float x;
		if( ( align & 0x10 ) != 0 )
		{
			x = 0;
		}
		else if( ( align & 0x20 ) != 0 )
		{
			x = ( size.x - maxWidth );
		}
		else
		{
			x = ( ( size.x - maxWidth ) / 2 );
		}

		int chars = visibleCount;
		for( int i = 0; i < lines.length; ++i )
		{
			String line = lines[ i ];
			float startX;
			// Each line is placed within the block width: with maxWidth 100 and a 60-wide line,
			// right alignment gives 40, centring gives 20, left gives 0.
			if ( ( align & 0x20 ) != 0 )
			{
				if( lettersSpace )
				{
					startX = maxWidth - ( Engine.estimateTextWidth( line, font ) + line.length() * letterSpacing );
				}
				else
				{
					startX = maxWidth - Engine.measureText2( line, font );
				}
			}
			else if ( ( align & 0x10 ) == 0 )
			{
				if( lettersSpace )
				{
					startX = ( maxWidth - ( Engine.estimateTextWidth( line, font ) + line.length() * letterSpacing ) ) / 2;
				}
				else
				{
					startX = ( maxWidth - Engine.measureText2( line, font ) ) / 2;
				}
			}
			else
			{
				startX = 0;
			}
			lineOffsets[ i ].set( startX + x, y );
			// The step between lines is the text height plus baseOffset.
			y += lineHeight;
		}
	}

	@Override
	public void onOriginComputed( float parentX, float parentY )
	{
		boolean lettersSpace = flags.hasFlags( Flag_IsLetterSpaced );
		// Example: visibleCount 7 over "abcd" and "efgh" leaves 3 after the first line, -1 after
		// the second; that is restored to 3, "efg" is drawn, and the loop stops.
		int charsLeft = this.visibleCount;
		RenderHelper.setTextSize( paint.getFont().clearText() );
		for( int i = 0; i < lines.length; ++i )
		{
			RenderHelper.setTextMode( paint.init().argb );
			String line = lines[ i ];
			Vec2 offset = lineOffsets[ i ];
			
			int lineLength = line.length();
			charsLeft -= lineLength;
			
			if( charsLeft >= 0 )
			{
				if( lettersSpace )
				{
					RenderHelper.drawTextScaled( line, offset.x + parentX, offset.y + parentY, letterSpacing, paint );
				}
				else
				{
					RenderHelper.drawText( line, offset.x + parentX, offset.y + parentY );
				}
			}
			else
			{
				// 表示文字数に達した行は途中まで描画
				charsLeft += lineLength;
				// Zero remaining characters draws nothing for this line.
				if( charsLeft > 0 )
				{
					String partial = line.substring( 0, charsLeft );
					
					if( lettersSpace )
					{
						RenderHelper.drawTextScaled( partial, offset.x + parentX, offset.y + parentY, letterSpacing, paint );
					}
					else
					{
						RenderHelper.drawText( partial, offset.x + parentX, offset.y + parentY );
					}
				}
				break;
			}
		}
	}
	
	protected static final int Flag_IsWrapped = 1 << 0;
	protected static final int Flag_IsLetterSpaced = 1 << 4;

	protected int align;
	protected float baseOffset;
	protected String []lines = new String[ 0 ];
	protected Vec2 []lineOffsets = new Vec2[ 0 ];
	protected float totalHeight;
	protected float maxWidth;

	protected int visibleCount;
	protected int totalChars;
	protected float letterSpacing;

	protected String text;
	protected TextPaint paint = new TextPaint();
	private BitFlags flags = new BitFlags();
}
