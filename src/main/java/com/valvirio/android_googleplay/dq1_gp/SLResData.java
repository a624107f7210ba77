/*
 * Reads indexed entries out of one packed resource, optionally decoding every read with a 4-byte
 * key built from the constructor's int. create(resId) parses the header (a name count, the
 * length-prefixed names, then an entry count and a table of 4-byte sizes) and turns the sizes into
 * absolute offsets in mPos. getData(idx) can then fetch one entry's bytes through
 * SLFile.GetResData. create(resId, size) instead builds an empty table that addObject fills with
 * explicit offsets and sizes. A nonzero mPosIdx switches size lookups from offset differences to
 * mSize. CreateObject returns null instead of a half-built object when the table parse fails.
 */
package com.valvirio.android_googleplay.dq1_gp;

class SLResData extends SLObject {
    private final static String TAG = "SLib/SLResData";

    /**
     * Built only by create(resId); getData(String) depends on it.
     */
    private SLNameList mNameList;	// 名前リスト
    /**
     * Used only in the explicit table made by create(resId, size); offset-table mode derives sizes
     * from mPos.
     */
    private int[] mSize;			// データのサイズ
    private int[] mPos;				// データの位置
    private int mPosIdx;			// データの位置カウンタ
    private int mResObjId;			// リソースのオブジェクトID
    private String mResName;		// リソース名
    /**
     * Null means reads are returned undecoded.
     */
    private byte[] mCode = null;


    public SLResData(){ init(); }
    /**
     * Splits code low byte first, so 0x04030201 gives {1,2,3,4}; a code of 0 leaves mCode null.
     */
    public SLResData(int code){	// コンストラクタ
        init();
        if( code != 0 ){
            mCode = new byte[4];
            int c = code;
            for( int i=0; i<4; i++ ){
                mCode[i] = (byte)(c & 0xff);
                c >>= 8;
            }
        }
    }

    // 開始位置と、インデックスのあるリソースデータオブジェクトの作成
    public static SLResData CreateObject( int resId, int code ){
        SLResData obj = new SLResData( code );
        // On a parse failure the object is released and the caller gets null.
        if( obj.create( resId ) == false ){
            obj.release();
            obj = null;
        }
        return obj;
    }
    public static SLResData CreateObject( int resId ){
        return CreateObject( resId, 0 );
    }
    public static SLResData CreateObject( String filename, int code ){
        return CreateObject( SLFunc.GetResourceId( filename), code );
    }
    public static SLResData CreateObject( String filename ){
        return CreateObject( SLFunc.GetResourceId( filename) );
    }


    public static SLResData CreateObject(){
        return new SLResData();
    }


    /**
     * mNameList, mSize and mCode are not reset here, so the key survives release and later create
     * calls reuse it.
     */
    private void _init(){
        mPos = null;
        mResObjId = 0;
        mResName = null;
        mPosIdx = 0;
    }
    private void init(){
        _init();
    }
    public void release(){
        super.release();
        _init();
    }

    /**
     * data must be positioned at the entry-count short, and ofs is that short's offset in the
     * resource, because the offsets stored in mPos are absolute.
     */
    public boolean create( int resId, SLBinary data, int ofs ){
        if( data.isUsed() == false ){
            return false;
        }
        // release also zeroes mResObjId, which is why the id and name are assigned after it.
        release();
        boolean er = false;
        mResObjId = resId;
        mResName = SLFunc.GetResourceName( resId );
        // まず、総数の取得
        try{
            SLBinary bin = data;
            int num = bin.getShort();
            // num+1 slots, so the last slot holds the end offset of the final entry and every size
            // is a difference of neighbours.
            mPos = new int[num+1];
            // With ofs=10 and num=2, the 2 count bytes and 8 size bytes put the first entry at 20;
            // sizes 5 and 7 then give {20,25,32}.
            mPos[0] = (num*4) + ofs + 2;	// 開始位置の設定
            for( int i=0; i<num; i++ ){
                int size = bin.getInt();
                mPos[i+1] = mPos[i]+size;	// 各開始位置の取得
            }
        }catch( Exception exception ){
            release();
            er = true;
        }

        return er ? false: true;
    }


    /**
     * Reads the resource in three passes that track the running offset ofs, so each decode gets
     * the position its bytes came from.
     */
    public boolean create( int resId ){
        int ofs = 0;
        mResObjId = resId;
        mResName = SLFunc.GetResourceName( resId );
        SLBinary tmp = SLFile.GetResData( mResObjId, 0, 2 );
        if( mCode != null ){ tmp.decode( mCode, 4, 0 ); }
        int num = tmp.getShort();
        tmp.releaseBuffer();

        mNameList = new SLNameList( num );	// 名前リストの作成

        // 次が名前リスト
        int size = SLMath.Min( SLFile.GetResSize( mResObjId ) -2, num*128 );
        // The name block read is capped at num*128 bytes or at what remains after the 2-byte
        // header, whichever is smaller.
        tmp = SLFile.GetResData( mResObjId, 2, size );
        if( mCode != null ){ tmp.decode( mCode, 4, 2 ); }
        // ofs ends as 2 plus, for each name, its 2-byte length and its bytes, which is where the
        // entry table starts.
        ofs += 2;
        for( int i = 0; i < num; i++ ){
            size = tmp.getShort();
            // The name is cut from the buffer at the current index before skip moves past it.
            String string = SLFunc.CreateString( tmp.getBuffer(), tmp.getPtrIdx(), size );
            mNameList.setName( i, string );
            tmp.skip( size );
            ofs += size+2;
        }
        tmp.releaseBuffer();

        // The count is read alone first to learn how many 4-byte sizes follow; the whole table is
        // then read and handed to the three-argument create.
        tmp = SLFile.GetResData( mResObjId, ofs, 2 );
        if( mCode != null ){ tmp.decode( mCode, 4, ofs ); }
        size = tmp.getShort();
        tmp.releaseBuffer();

        SLBinary data = SLFile.GetResData( mResObjId, ofs, (size*4)+2 );
        if( mCode != null ){ data.decode( mCode, 4, ofs ); }
        boolean ret = create( mResObjId, data, ofs );
        data.releaseBuffer();

        return ret;
    }

    /**
     * Prepares an explicit table with room for size entries, filled later by addObject.
     */
    public boolean create( int resId, int size ){
        release();
        mPosIdx = 0;
        mPos = new int[size+1];
        mSize = new int[size+1];
        mResObjId = resId;
        mResName = SLFunc.GetResourceName( resId );
        // 全クリア
        for( int i = 0; i < mPos.length; i++ ){
            mPos[i] = 0;
            mSize[i] = 0;
        }
        return true;
    }
    public boolean create( String resName, SLBinary data, int ofs ){
        return create( SLFunc.GetResourceId( resName ), data, ofs );
    }
    public boolean create( String resName ){
        return create( SLFunc.GetResourceId( resName ) );
    }
    public boolean create( String resName, int size ){
        return create( SLFunc.GetResourceId( resName ), size );
    }

    /**
     * Appends at mPosIdx and returns that index, or -1 once size entries are stored; with size=2
     * the calls return 0, 1, then -1.
     */
    public int addObject( int ofs, int size ){
        int ret = mPosIdx;
        if( mPosIdx >= mPos.length - 1 ){
            ret = -1;
        }else{
            mPos[mPosIdx] = ofs;
            mSize[mPosIdx] = size;
            mPosIdx++;
        }
        return ret;
    }

    /**
     * Writes at slot pos but still increments mPosIdx, and returns mPosIdx as it was before the
     * call, not pos.
     */
    public int addObject( int pos, int ofs, int size ){
        int ret = mPosIdx;
        if( pos >= mPos.length - 1 ){
            ret = -1;
        }else{
            mPos[pos] = ofs;
            mSize[pos] = size;
            mPosIdx++;
        }
        return ret;
    }

    public int getDataSize( int idx ){
        // No bounds check, so an idx outside the arrays throws ArrayIndexOutOfBoundsException.
        return (mPosIdx > 0)? mSize[idx]: mPos[idx+1]-mPos[idx];
    }

    public SLBinary getData( int idx ){
        SLBinary ret = new SLBinary();
        // Valid indices are 0 to mPos.length-2; other indices and empty entries give an empty
        // SLBinary.
        if( (idx < 0) || (idx >= mPos.length -1) ){
            return ret;
        }

        if( mPosIdx > 0 ){
            if( mSize[idx] <= 0 ){
                return ret;
            }
            ret = SLFile.GetResData( mResObjId, mPos[idx], mSize[idx] );
        }else{
            if( (mPos[idx+1] - mPos[idx]) <= 0 ){
                return ret;
            }

            ret = SLFile.GetResData( mResObjId, mPos[idx], (mPos[idx+1]-mPos[idx]) );
        }
        // The decode is given the entry's absolute start so the key lines up with the resource
        // offset.
        if( mCode != null ){ ret.decode( mCode, 4, mPos[idx] ); }

        return ret;
    }

    /**
     * Reads only the first size bytes of the entry.
     */
    public SLBinary getData( int idx, int size ){
        SLBinary ret = new SLBinary();
        if( (idx < 0) || (idx >= mPos.length -1) ){
            return ret;
        }

        if( mPosIdx > 0 ){
            // Returns empty when the entry is smaller than the requested size.
            if( mSize[idx] < size ){
                return ret;
            }
            ret = SLFile.GetResData( mResObjId, mPos[idx], size );
        }else{
            if( (mPos[idx+1] - mPos[idx]) < size ){
                return ret;
            }
            ret = SLFile.GetResData( mResObjId, mPos[idx], size );
        }
        if( mCode != null ){ ret.decode( mCode, 4, mPos[idx] ); }

        return ret;
    }

    public SLBinary getData( String name ){
        SLBinary ret = new SLBinary();
        // Only objects set up by create(resId) have a name list; a name that is not found gives an
        // empty SLBinary.
        int idx = mNameList.getIndex( name );
        if( idx != -1 ){
            ret = getData( idx );
        }
        return ret;
    }


    public int getDataMax(){
        // Entry count, or -1 before a successful create.
        return ( isUsed() == false ) ? -1 : mPos.length-1;
    }



    public int getDataPos( int idx ){
        // Accepts idx up to mPos.length-1, so in offset-table mode the last index gives the end of
        // the final entry.
        return ((idx >= 0) && (idx < mPos.length) ) ? mPos[idx] : -1;
    }


    public boolean isUsed(){
        // Both the table and a nonzero resource id are required.
        return ( (mPos != null) && (mResObjId != 0) );
    }

}
