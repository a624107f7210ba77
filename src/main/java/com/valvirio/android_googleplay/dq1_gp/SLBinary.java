/*
 * A cursor-based reader and writer over a byte array, used for binary records. It keeps the array,
 * its logical size, a position and an endian flag. Each read or write starts at the position and
 * then moves it forward through skip, which goes through seek and so keeps the position between 0
 * and the size. Reads that run past the end return 0 and leave the position where it was. Writes
 * that would overflow return false. The whole buffer can also be XOR-decoded in place with a
 * repeating key.
 */
package com.valvirio.android_googleplay.dq1_gp;

//-------------------------------------------------------------------------------------
//	バイナリオブジェクト
//-------------------------------------------------------------------------------------
class SLBinary extends SLObject
{
	private static final String	TAG = "SLib/SLBinary";

	/**
	 * The backing array is shared with whoever passed it to set; it is not copied.
	 */
	private byte[]	mpBuf;
	/**
	 * Position of the next read or write, kept within 0..mBufSize by seek.
	 */
	private int		mPtr;
	private int		mBufSize;
	/**
	 * Defaults to big-endian in init; it controls every multi-byte get/set after the static
	 * helpers.
	 */
	private boolean	mBigEndian;
	/**
	 * Only stored and reported back through isAutoRelease; nothing in this class acts on it.
	 */
	private boolean	mAutoRelease;

	//--------------------------------------------------------------------------------------
	//	バイト列を任意の型で取得
	//--------------------------------------------------------------------------------------
	public static byte GetByte( byte[] pBuf, int idx )
	{
		return pBuf[idx];
	}
	/**
	 * Masking each byte with 0xff stops sign extension. For bytes 0x12,0x34, big-endian gives
	 * 0x1234 and little-endian gives 0x3412.
	 */
	public static short GetShort( byte[] pBuf, int idx, boolean bEndian )
	{
		return (short)(
				bEndian?
				((pBuf[idx]&0xff)<<8 | (pBuf[idx+1]&0xff)):
				((pBuf[idx+1]&0xff)<<8 | (pBuf[idx]&0xff))
		);
	}
	/**
	 * For bytes 01 02 03 04, big-endian gives 0x01020304 and little-endian gives 0x04030201. No
	 * bounds check is made, so idx+3 must be inside the array.
	 */
	public static int GetInt( byte[] pBuf, int idx, boolean bEndian )
	{
		return (
				bEndian?
				((pBuf[idx]&0xff)<<24 | (pBuf[idx+1]&0xff)<<16 | (pBuf[idx+2]&0xff)<<8 | (pBuf[idx+3]&0xff)):
				((pBuf[idx+3]&0xff)<<24 | (pBuf[idx+2]&0xff)<<16 | (pBuf[idx+1]&0xff)<<8 | (pBuf[idx]&0xff))
		);
	}

	//--------------------------------------------------------------------------------------
	//	コンストラクタ
	//--------------------------------------------------------------------------------------
	public SLBinary()
	{
		init();
	}
	/**
	 * The new array is zero-filled. A negative size throws NegativeArraySizeException.
	 */
	public SLBinary( int size )
	{
		init();
		byte[] buf = new byte[size];
		set( buf, size );
	}
	/**
	 * Wraps the caller's array directly. A null array or a size of 0 or less leaves the object
	 * empty, so isUsed is false.
	 */
	public SLBinary( byte[] buf, int size )
	{
		init();
		if( buf != null && size > 0 )
		{
			set( buf, size );
		}
	}
	/**
	 * Copies size bytes of bin starting at offset into a new array. arraycopy throws if that range
	 * runs outside bin's buffer.
	 */
	public SLBinary( SLBinary bin, int offset, int size )
	{
		init();
		if( size > 0 )
		{
			byte[] buf = new byte[size];
			System.arraycopy( bin.getBuffer(), offset, buf, 0, size );
			set( buf, size );
		}
	}

	//--------------------------------------------------------------------------------------
	//	初期化(無効化)
	//--------------------------------------------------------------------------------------
	private void init()
	{
		mBufSize = 0;
		mpBuf = null;
		mPtr = 0;
		mBigEndian = true;
		mAutoRelease = false;
	}

	//--------------------------------------------------------------------------------------
	//	バッファ設定(解放)
	//--------------------------------------------------------------------------------------
	public void releaseBuffer()
	{
		// Drops the array and then resets every field, so endianness returns to big-endian and the
		// auto-release flag is cleared.
		if( mpBuf != null )
		{
			mpBuf = null;
		}
		init();
	}

	//--------------------------------------------------------------------------------------
	//	バッファ設定
	//--------------------------------------------------------------------------------------
	public void set( byte[] buf, int size )
	{
		if( buf != null )
		{
			// size is taken as given and is not checked against buf.length. Reads and writes are
			// bounded by it, not by the array.
			mpBuf = buf;
			mBufSize = size;
			mPtr = 0;
		}
	}

	//--------------------------------------------------------------------------------------
	//	エンディアン設定
	//--------------------------------------------------------------------------------------
	public void bitEndian(){ mBigEndian = true; }
	public void littleEndian(){ mBigEndian = false; }
	public boolean isBigEndian(){ return mBigEndian; }

	//--------------------------------------------------------------------------------------
	//	サイズ取得
	//--------------------------------------------------------------------------------------
	public int size(){ return mBufSize; }

	//--------------------------------------------------------------------------------------
	//	バッファポインタ取得
	//--------------------------------------------------------------------------------------
	public byte[] getBuffer(){ return( mpBuf ); }

	//--------------------------------------------------------------------------------------
	//	シーク
	//--------------------------------------------------------------------------------------
	public int seek( int pos )
	{
		// Clamps instead of failing: seek(-5) gives 0, and seek(size+3) gives size. The return
		// value is the position actually set.
		mPtr = pos;
		if( mPtr < 0 )
		{
			mPtr = 0;
		}
		else if( mPtr > mBufSize )
		{
			mPtr = mBufSize;
		}
		return( mPtr );
	}
	public int skip( int size )
	{
		return( seek( mPtr +size ) );
	}

	//--------------------------------------------------------------------------------------
	//	データ読み出し
	//--------------------------------------------------------------------------------------
	public byte getByte()
	{
		byte ret = 0;
		// A return value of 0 is ambiguous: it may be a real zero byte or a read past the end.
		// Only the unchanged position tells them apart.
		if( mBufSize -mPtr < 1 )
		{
			ret = 0;
		}
		else
		{
			ret = SLBinary.GetByte( mpBuf, mPtr );
			skip( 1 );
		}
		return( ret );
	}
	public short getShort()
	{
		short ret = 0;
		if( mBufSize -mPtr < 2 )
		{
			ret = 0;
		}
		else
		{
			ret = SLBinary.GetShort( mpBuf, mPtr, mBigEndian );
			skip( 2 );
		}
		return( ret );
	}
	public int getInt()
	{
		int ret = 0;
		if( mBufSize -mPtr < 4 )
		{
			ret = 0;
		}
		else
		{
			ret = SLBinary.GetInt( mpBuf, mPtr, mBigEndian );
			skip( 4 );
		}
		return( ret );
	}
	public String getString( int size )
	{
		// Reads a fixed-width field of size bytes whose first 2 bytes are a length prefix. The
		// prefix is read and discarded, and the remaining size-2 bytes are handed to
		// SLFunc.CreateString.
		getShort();
		String ret = SLFunc.CreateString( mpBuf, mPtr, size -2 );
		skip( size -2 );
		return( ret );
	}
	public String getString()
	{
		// Reads a 2-byte length and then that many bytes. It skips len+1 to step over the 0
		// terminator that setString(String) writes.
		int len = (int)getShort();
		String ret = SLFunc.CreateString( mpBuf, mPtr, len );
		skip( len +1 );
		return( ret );
	}
	public float getFloat()
	{
		float ret = 0;
		if( mBufSize -mPtr < 4 )
		{
			ret = 0;
		}
		else
		{
			SLBinary.GetInt( mpBuf, mPtr, false );
			ret = Float.intBitsToFloat( SLBinary.GetInt( mpBuf, mPtr, mBigEndian ) );
			skip( 4 );
		}
		return( ret );
	}


	//--------------------------------------------------------------------------------------
	//	バッファセット
	//--------------------------------------------------------------------------------------
	public boolean setBuffer( byte[] buf, int size )
	{
		boolean ret = false;
		// Copies size bytes from the start of buf to the position, but only when they fit before
		// mBufSize. Otherwise nothing is written.
		if( mPtr +size <= mBufSize )
		{
			System.arraycopy( buf, 0, mpBuf, mPtr, size );
			skip( size );
			ret = true;
		}
		return( ret );
	}

	//--------------------------------------------------------------------------------------
	//	データセット
	//--------------------------------------------------------------------------------------
	public boolean setByte( byte data )
	{
		boolean ret = true;
		if( mPtr +1 > mBufSize )
		{
			ret = false;
		}
		else
		{
			mpBuf[mPtr]	= (byte)(data & 0xff);
			skip( 1 );
		}
		return( ret );
	}

	public boolean setShort( short data )
	{
		boolean ret = false;
		if( mPtr +2 <= mBufSize )
		{
			byte[] buf = new byte[2];

			// Byte order mirrors GetShort. For 0x1234, big-endian writes 12 34 and little-endian
			// writes 34 12.
			if( mBigEndian )
			{
				buf[0] = (byte)((data >> 8) & 0xff);
				buf[1] = (byte)(data & 0xff);
			}
			else
			{
				buf[1] = (byte)((data >> 8) & 0xff);
				buf[0] = (byte)(data & 0xff);
			}
			System.arraycopy( buf, 0, mpBuf, mPtr, 2 );
			skip( 2 );
			ret = true;
		}
		return( ret );
	}
	
	public boolean setInt( int data )
	{
		boolean ret = false;
		if( mPtr +4 <= mBufSize )
		{
			byte[] buf = new byte[4];

			if( mBigEndian )
			{
				buf[0] = (byte)((data >> 24) & 0xff);
				buf[1] = (byte)((data >> 16) & 0xff);
				buf[2] = (byte)((data >> 8) & 0xff);
				buf[3] = (byte)(data & 0xff);
			}
			else
			{
				buf[3] = (byte)((data >> 24) & 0xff);
				buf[2] = (byte)((data >> 16) & 0xff);
				buf[1] = (byte)((data >> 8) & 0xff);
				buf[0] = (byte)(data & 0xff);
			}
			System.arraycopy( buf, 0, mpBuf, mPtr, 4 );
			skip( 4 );
			ret = true;
		}
		return( ret );
	}
	
	public boolean setString( String str, int dataSize )
	{
		boolean ret = true;
		// The field needs at least 3 bytes: 2 for the length prefix and at least 1 for text.
		if( dataSize < 3 )
		{
			ret = false;
		}
		else
		{
			byte[] buf = SLFunc.GetStringBytes( str );
			// The text is cut to the field's payload. With dataSize 10 and 3 text bytes, the
			// prefix is 3, 3 bytes are copied and the position moves 2+8 = 10 in total.
			int len = Math.min( buf.length, dataSize -2 );
			ret = setShort( (short)len );
			if( ret )
			{
				System.arraycopy( buf, 0, mpBuf, mPtr, Math.min( len, mBufSize -mPtr ) );
			}
			// Moves past the whole payload even when the text is shorter, so the next field starts
			// at a fixed offset.
			skip( dataSize -2 );
		}
		return( ret );
	}
	
	public boolean setString( String str )
	{
		byte[] buf = SLFunc.GetStringBytes( str );
		// Room is checked for the 2-byte prefix, the text and a 0 terminator before setShort runs.
		// The && short-circuit means no prefix is written when the string won't fit.
		boolean ret = ( mPtr +2 +buf.length +1 <= mBufSize ) && setShort( (short)buf.length );
		if( ret )
		{
			System.arraycopy( buf, 0, mpBuf, mPtr, buf.length );
			// The terminator sits right after the text; getString() relies on it by skipping
			// len+1.
			mpBuf[mPtr+buf.length] = 0;
		}
		skip( buf.length +1 );
		return( ret );
	}
	
	boolean setFloat( float value )
	{
		boolean ret = true;
		if( mPtr +4 > mBufSize )
		{
			ret = false;
		}
		else
		{
			skip( 4 );
		}
		return( ret );
	}

	//--------------------------------------------------------------------------------------
	//	取得
	//--------------------------------------------------------------------------------------
	public boolean isUsed(){ return( mpBuf != null ); }
	public void autoRelease( boolean flag ){ mAutoRelease = flag; }
	public boolean isAutoRelease(){ return( mAutoRelease ); }
	/**
	 * Returns a copy of the bytes from the position to the end, or null when the position is
	 * already at mBufSize.
	 */
	public byte[] getPtrBuffer()
	{
		byte[] ret = null;
		if( mPtr < mBufSize )
		{
			ret = new byte[mBufSize-mPtr];
			System.arraycopy( mpBuf, mPtr, ret, 0, ret.length );
		}
		return( ret );
	}
	public int getPtrIdx(){ return( mPtr ); }

	//--------------------------------------------------------------------------------------
	//	エンコード・デコード
	//--------------------------------------------------------------------------------------
	public void decode( byte[] key, int keysize, int offset )
	{
		if( isUsed() )
		{
			// XORs every byte from index 0 to mBufSize, whatever the position. Byte i uses
			// key[(offset+i)%keysize], so with offset 2 and keysize 4, bytes 0,1,2 use
			// key[2],key[3],key[0]. Running it twice with the same key and offset restores the
			// data.
			for( int i=0,k=offset;  i < mBufSize;  i++,k++ )
			{
				mpBuf[i] ^= (key[k%keysize] & 0xff);
			}
		}
	}
	
	//--------------------------------------------------------------------------------------
	//	関数
	//--------------------------------------------------------------------------------------
	public static SLBinary[] CreateArray( int num )
	{
		// Fills every slot with a fresh empty instance, so no element is null.
		SLBinary[] ret = new SLBinary[num];
		for( int i=0; i < num; i++ )
		{
			ret[i] = new SLBinary();
		}
		return( ret );
	}

}
