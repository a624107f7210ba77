/*
 * Holds an image either as an Android Bitmap or as RGBA bytes in mpBuf, and uploads it into an
 * OpenGL ES 2.0 texture, optionally backing a framebuffer for offscreen drawing. Loading decodes a
 * resource or encoded bytes, then checkColor turns the pixels into RGBA bytes and drops the
 * Bitmap. genTexture then makes a texture name and updateTexture uploads the bytes, or the Bitmap
 * when there are none. Render targets are sized with create(type,w,h,true), get a framebuffer, and
 * drop their byte buffer; later uploads briefly reallocate a zero buffer only to give the texture
 * storage. Every GL call acts on the GL context current on the calling thread.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

//-------------------------------------------------------------------------------------
//	画像オブジェクト
//-------------------------------------------------------------------------------------
class SLBitmap extends SLObject
{
	private static final String	TAG = "SLib/SLBitmap";

	/**
	 * The names overlap in value: RGBA and NORMAL are 0, and PALETTE_RGBA and PALETTE are 1.
	 * updateTexture uploads only for 0 or 1, so NONE (-1) uploads nothing.
	 */
	public static final int	TEX_TYPE_NONE = -1;
	public static final int	TEX_TYPE_RGBA = 0;
	public static final int	TEX_TYPE_PALETTE_RGBA = 1;
	public static final int	TEX_TYPE_NORMAL = 0;
	public static final int	TEX_TYPE_PALETTE = 1;
	public static final int	TEX_TYPE_MAX = 2;

	/**
	 * After checkColor this is null, and the RGBA bytes in mpBuf become the image.
	 */
	protected Bitmap	mBmp;
	protected int		mWidth, mHeight;
	/**
	 * The texture size may be a power-of-two rounding of mWidth/mHeight. Buffer rows are
	 * mTexWidth*4 bytes long.
	 */
	protected int		mTexWidth, mTexHeight;
	/**
	 * A value of 0 means no GL texture exists.
	 */
	protected int		mTexName;
	protected int		mTexType;
	protected boolean	mNearest, mNearestMin;
	/**
	 * The encoded image bytes kept by create(byte[]) so createUIImage can decode them again.
	 */
	protected byte[]	mData;
	
	/**
	 * RGBA bytes, 4 per texel, laid out row by row at texture width.
	 */
	protected	ByteBuffer	mpBuf;
	/**
	 * Remembered so createBuffer can reallocate a buffer of the same size after releaseBuffer.
	 */
	protected	int			mBufSize;
	
	protected boolean	mFirst;
	/**
	 * A value of 0 means no framebuffer. When it is non-zero, the texture is used as its colour
	 * attachment.
	 */
	protected int		mFramebuffer;
	protected int		mDepthRenderbuffer;
	
	protected byte[]  mPalette;
	protected byte[]  mPaletteData;


	//--------------------------------------------------------------------------------------
	//	コンストラクタ
	//--------------------------------------------------------------------------------------
	public SLBitmap()
	{
		init();
	}
	@Override
	public void release()
	{
		// Drops the Bitmap reference and frees the GL texture and framebuffer objects. mpBuf is
		// left as it is.
		if( mBmp != null )
		{
			mBmp = null;
		}
		deleteTexture();
		destroyFrameBuffer();
	}

	//--------------------------------------------------------------------------------------
	//	ビットマップ取得
	//--------------------------------------------------------------------------------------
	public Bitmap getBitmap(){ return( mBmp ); }
	
	//--------------------------------------------------------------------------------------
	//	UIイメージ取得
	//--------------------------------------------------------------------------------------
	public Bitmap createUIImage()
	{
		if( mBmp == null )
		{
			// Rebuilds a Bitmap from the RGBA bytes for palette textures or when no encoded bytes
			// are kept. Otherwise the kept bytes are decoded again.
			if (mpBuf != null && (mTexType == TEX_TYPE_PALETTE || mData == null))
			{
				int [] pixels = new int[mTexWidth*mTexHeight];
				
				byte[] buf = mpBuf.array();
				for (int j = 0; j < mHeight; ++j)
				{
					for (int i = 0; i < mWidth; ++i)
					{
						// Only the visible mWidth x mHeight area is filled. Padding texels out to
						// the texture size stay 0, which is fully transparent.
						int index = j*mTexWidth+i;
						// Reorders R,G,B,A bytes into an ARGB int. For R=0x10, G=0x20, B=0x30,
						// A=0xFF the result is 0xFF102030.
						pixels[index] = ((buf[index*4+3] & 0xff) << 24) | ((buf[index*4] & 0xff) << 16) | ((buf[index*4+1] & 0xff) << 8) | (buf[index*4+2] & 0xff);
					}
				}
				
				mBmp = Bitmap.createBitmap(pixels, mTexWidth, mTexHeight, Bitmap.Config.ARGB_8888);
			}
			else
			{
				mBmp = BitmapFactory.decodeByteArray( mData, 0, mData.length );
			}
		}
		return( mBmp );
	}
	public Bitmap getUIImage(){ return( mBmp ); }

	//--------------------------------------------------------------------------------------
	//	ビットマップ設定
	//--------------------------------------------------------------------------------------
	public void setBitmap( Bitmap bmp )
	{
		// Texture size is set equal to the bitmap size. mpBuf is not touched, and updateTexture
		// uploads mpBuf in preference to the Bitmap when both exist.
		mBmp = bmp;
		mWidth = mTexWidth = mBmp.getWidth();
		mHeight = mTexHeight = mBmp.getHeight();
	}
	
	//--------------------------------------------------------------------------------------
	//	コンテキスト取得
	//--------------------------------------------------------------------------------------
	public Bitmap getContext(){ return( mBmp ); }
	public Bitmap createContext()
	{
		// Replaces mBmp with a blank ARGB_8888 bitmap at the texture size.
		mBmp = Bitmap.createBitmap( mTexWidth, mTexHeight, Bitmap.Config.ARGB_8888 );
		return( mBmp );
	}

	//--------------------------------------------------------------------------------------
	//	作成
	//--------------------------------------------------------------------------------------
	public boolean create( int resId )
	{
		boolean ret = true;

		// Decodes with the resources of the context returned by SLFunc.GetContext.
		mBmp = BitmapFactory.decodeResource( SLFunc.GetContext().getResources(), resId );
		if( mBmp == null )
		{
			ret = false;
		}
		else
		{
			mWidth = mTexWidth = mBmp.getWidth();
			mHeight = mTexHeight = mBmp.getHeight();
			checkColor();
		}
		return( ret );
	}
		
	public boolean create( byte[] buf )
	{
		boolean ret = true;

		if( buf == null )
		{
			ret = false;
		}
		else
		{
			// Kept before decoding so createUIImage can later recreate the Bitmap from it.
			mData = buf;
			mBmp = BitmapFactory.decodeByteArray( buf, 0, buf.length );
			if( mBmp == null )
			{
				return( false );
			}
			mWidth = mTexWidth = mBmp.getWidth();
			mHeight = mTexHeight = mBmp.getHeight();
			checkColor();
			// checkColor always allocates mpBuf, so once decoding succeeds this returns true.
			ret = mpBuf != null ? true : false;
		}
		return ( ret );
	}

	public void checkColor()
	{
		// Converts the Bitmap's ARGB pixels into RGBA bytes, then drops the Bitmap. The row stride
		// uses mTexWidth, which the callers set equal to mWidth.
		mpBuf = ByteBuffer.allocate(mWidth*mHeight*4);
		byte [] buf = mpBuf.array();
		int [] pixels = new int[mWidth*mHeight];
		int i;
		int j;
		mBmp.getPixels( pixels, 0, mWidth, 0, 0, mWidth, mHeight );
		for( j=0; j < mHeight; ++j )
		{
			for( i=0; i < mWidth; ++i )
			{
				int	pixel = pixels[i+mWidth*j];
				
				int alpha = Color.alpha(pixel);
				float scale = (float)0xFF/(float)alpha;
				
				// The byte offset is (i + j*mTexWidth)*4, with alpha written last in the 4-byte
				// group.
				buf[i*4 +j*mTexWidth*4 + 3] = (byte)(alpha & 0xFF);
				buf[i*4 +j*mTexWidth*4 + 0] = (byte)(SLMath.Min(Color.red(pixel), 0xFF) & 0xFF);
				buf[i*4 +j*mTexWidth*4 + 1] = (byte)(SLMath.Min(Color.green(pixel), 0xFF) & 0xFF);
				buf[i*4 +j*mTexWidth*4 + 2] = (byte)(SLMath.Min(Color.blue(pixel), 0xFF) & 0xFF);
			}
		}
		// From here on isCreated is true only through mpBuf.
		mBmp = null;
	}

	
	//--------------------------------------------------------------------------------------
	//	取得
	//--------------------------------------------------------------------------------------
	public int getTexName(){ return( mTexName ); }
	public int getHeight(){ return( mHeight ); }
	public int getWidth(){ return( mWidth ); }
	public int getTexHeight(){ return( mTexHeight ); }
	public int getTexWidth(){ return( mTexWidth ); }


	
	//--------------------------------------------------------------------------------------
	//	初期化(無効化)
	//--------------------------------------------------------------------------------------
	private void init()
	{
		mBmp = null;
		mTexWidth = 0;
		mTexHeight = 0;
		mTexName = 0;
		mTexType = TEX_TYPE_NORMAL;
		mNearest = false;
		mNearestMin = false;
		mFirst = true;
		mFramebuffer = 0;
		mDepthRenderbuffer = 0;
		mPalette = null;
		mPaletteData = null;
	}
	
	//--------------------------------------------------------------------------------------
	//	作成済み
	//--------------------------------------------------------------------------------------
	public boolean isCreated(){ return( mBmp != null || mpBuf != null); }

	//--------------------------------------------------------------------------------------
	//	テクスチャ取得
	//--------------------------------------------------------------------------------------
	public boolean isUsed(){ return( ( isCreated() || mFramebuffer != 0 ) && mTexName != 0 ); }
	/**
	 * The texture name is generated only once. Later calls re-upload into the same texture.
	 * Returns false if GL hands back name 0.
	 */
	public boolean genTexture()
	{
		boolean ret = false;
		
		if( mTexName == 0 )
		{
			int[] texs = new int[1];
			GLES20.glGenTextures( 1, texs, 0 );
			SLRender3D.checkGlError("glGenTextures()");
			mTexName = texs[0];
			if( mTexName == 0 )
			{
				return ret;
			}
		}
		updateTexture();
		// glFramebufferTexture2D attaches to whatever framebuffer is bound. createFramebuffer
		// leaves mFramebuffer bound, and the renderbuffer binding is cleared first.
		if( mFramebuffer != 0 )
		{
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTexName, 0);
		}
		SLRender3D.checkGlError("genTexture()");
		ret = mTexName != 0 ? true : false;
		return( ret );			
	}
	
	public void updateTexture()
	{
		// Binding must come first because glTexImage2D and updateParam act on the bound texture.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexName);
		// Framebuffer-backed bitmaps have no buffer between uploads, so a zero-filled one is
		// allocated here. This gives the texture storage of the right size.
		if( mFramebuffer != 0 )
		{
			createBuffer();
		}
		switch( mTexType )
		{
		case TEX_TYPE_PALETTE: // fall thru
		case TEX_TYPE_RGBA:
			// mpBuf takes priority. The Bitmap is uploaded only when no byte buffer exists.
			if( mpBuf != null )
			{
				GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mTexWidth, mTexHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mpBuf );
			}
			else
			{
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBmp, 0);
			}
			break;
		default:
			break;
		}
		// Frees the temporary buffer again, so a render target keeps no CPU copy of its pixels.
		if( mFramebuffer != 0 )
		{
			releaseBuffer();
		}
		SLRender3D.checkGlError("updateTexture()");
		updateParam();
	}
	
	public void deleteTexture()
	{
		if( mTexName != 0 )
		{
			int[] texs = new int[1];
			texs[0] = mTexName;
			GLES20.glDeleteTextures( 1, texs, 0 );
			mTexName = 0;
		}
	}

	private void updateParam()
	{
		// Edges clamp on both axes. The mag and min filters each pick nearest or linear from their
		// own flag.
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
		if( mNearest )
		{
			GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST );
		}
		else
		{
			GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
		}
		if( mNearestMin )
		{
			GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST );
		}
		else
		{
			GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
		}
		SLRender3D.checkGlError("updateParam()");
	}
	
	//--------------------------------------------------------------------------------------
	//	パラメータ設定
	//--------------------------------------------------------------------------------------
	public void setNearest( boolean nearest )
	{
		// Settings are re-sent only when the value changes and a texture exists. The texture is
		// bound first because updateParam acts on the bound texture, and it is left bound.
		if( mNearest != nearest )
		{
			mNearest = nearest;
			if( isUsed() )
			{
				GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, mTexName );
				updateParam();
			}
		}
	}
	public void setNearestMin( boolean nearest )
	{
		if( mNearestMin != nearest )
		{
			mNearestMin = nearest;
			if( isUsed() )
			{
				GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, mTexName );
				updateParam();
			}
		}
	}
	public boolean isNearest(){ return( mNearest ); }
	public boolean isNearestMin(){ return( mNearestMin ); }

	//--------------------------------------------------------------------------------------
	//	作成
	//--------------------------------------------------------------------------------------
	boolean create( int texType, int width, int height, boolean modify )
	{
		boolean ret = false;
		
		// Fails only when the product of width and height is 0. Nothing is created in that case.
		if( width *height != 0 )
		{
			int texW = width;
			int texH = height;
			
			// Each size rounds up to the next power of two, starting at 2: 300 becomes 512 and 1
			// becomes 2. Past 1024 the loop stops at 2048, so 2000 gives 2048.
			if( modify )
			{
				// 2の累乗を取得
				for( texW=2; texW <= 1024; texW *= 2 )
					if( texW >= width )
						break;
				for( texH=2; texH <= 1024; texH *= 2 )
					if( texH >= height )
						break;
			}
			// With width 300 and height 200 rounded, the size is 512*256*4 = 524288 bytes.
			int size = texW*texH *4;
			
			mWidth = width;
			mHeight = height;
			mTexWidth = texW;
			mTexHeight = texH;
			mpBuf = ByteBuffer.allocate(size);
			mBufSize = size;
			mTexType = texType;
			ret = true;
		}
		return( ret );
	}
	
	public void releaseBuffer()
	{
		mpBuf = null;
	}
	/**
	 * The new buffer is zero-filled; earlier contents are lost.
	 */
	public void createBuffer()
	{
		mpBuf = ByteBuffer.allocate( mBufSize );
	}
		
	/**
	 * The first argument is passed to create as the texture type, and sizes are always rounded to
	 * powers of two. On failure the object is handed to SLFunc.ObjRelease and null is returned.
	 */
	public static SLBitmap CreateBitmap( int id, int width, int height )
	{
		SLBitmap pBmp = new SLBitmap();
		if( pBmp.create( id, width, height, true ) == false )
		{
			if( pBmp != null )
			{
				SLFunc.ObjRelease( pBmp );
			}
			pBmp = null;
		}
		return( pBmp );
	}
	public static SLBitmap CreateBitmap( int width, int height )
	{
		return( CreateBitmap( TEX_TYPE_NORMAL, width, height ) );
	}
	public static SLBitmap CreateRenderBuffer( int width, int height )
	{
		SLBitmap pBmp = new SLBitmap();
		if( pBmp.create( TEX_TYPE_NORMAL, width, height, true ) == false )
		{
			if( pBmp != null )
			{
				SLFunc.ObjRelease( pBmp );
			}
			pBmp = null;
		}
		else
		{
			// Adds a framebuffer with a 16-bit depth renderbuffer. The colour texture is attached
			// later, by genTexture.
			pBmp.createFramebuffer(true);
			// Drops the pixel bytes. updateTexture reallocates them only for the duration of each
			// upload.
			pBmp.releaseBuffer();
		}
		return( pBmp );
	}
	
	public boolean createFramebuffer( boolean useDepth )
	{
		// Any previous framebuffer and depth buffer are deleted before new ones are made.
		destroyFrameBuffer();
		
		int[] args = new int[1];
		// フレームバッファをオフスクリーンレンダリングに使う
		GLES20.glGenFramebuffers( 1, args, 0 );
		mFramebuffer = args[0];
		GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, mFramebuffer );

		if( useDepth )
		{
			GLES20.glGenRenderbuffers( 1, args, 0 );
			mDepthRenderbuffer = args[0];
			GLES20.glBindRenderbuffer( GLES20.GL_RENDERBUFFER, mDepthRenderbuffer );
			// The depth storage uses the rounded texture size so it matches the colour texture.
			// This leaves the framebuffer and renderbuffer bound. Always returns true;
			// checkGlError only reports.
			GLES20.glRenderbufferStorage( GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mTexWidth, mTexHeight );
			GLES20.glFramebufferRenderbuffer( GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, mDepthRenderbuffer );
		}
		SLRender3D.checkGlError( "FrameBuffer" );
		return( true );
	}
	/**
	 * Each name is deleted only when non-zero and then set to 0, so repeated calls delete nothing
	 * twice.
	 */
	public void destroyFrameBuffer()
	{
		int[] args = new int[1];
		if( mFramebuffer != 0 )
		{
			args[0] = mFramebuffer;
			GLES20.glDeleteFramebuffers( 1, args, 0 );
			mFramebuffer = 0;
		}
		if( mDepthRenderbuffer != 0 )
		{
			args[0] = mDepthRenderbuffer;
			GLES20.glDeleteRenderbuffers( 1, args, 0 );
			mDepthRenderbuffer =0;
		}
	}
	public int getFrameBuffer(){ return( mFramebuffer ); }
	public int getDepthBuffer(){ return( mDepthRenderbuffer ); }
    
    /**
     * Copies a width x height rectangle at (x,y) of this object's RGBA buffer into dst's texture
     * at (px,py). mpBuf must be present. With x=4, y=2 and mTexWidth=64, row 0 starts at byte
     * (4+128)*4 = 528.
     */
    public void copyBitmap(SLBitmap dst, int x, int y, int px, int py, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dst.getTexName());
        byte[] buf = mpBuf.array();
        int size = width*height*4;
        ByteBuffer pbuf = ByteBuffer.allocate(size);
        byte[] out = pbuf.array();
        for (int i = 0; i < height; ++i) {
            // Rows are packed tightly into out, width*4 bytes each, because glTexSubImage2D reads
            // the rectangle with no row gaps.
            System.arraycopy(buf, (x+(y+i)*mTexWidth)*4, out, width*i*4, width*4);
        }
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, px, py, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pbuf);
        // Unbinds the texture afterwards, so any texture bound before the call is not restored.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
	
	/**
	 * Drops only the Bitmap reference; the texture and byte buffer stay.
	 */
	public void releaseContext()
	{
		mBmp = null;
	}
}
