/*
 * Loads images for UI drawing and for 3D textures, either from a resource label or from a binary
 * buffer, and decodes 8-bit palettized BMP data whose palette can be edited after loading. Each
 * factory follows the same order: load the pixels, apply the nearest-filter flags, then build the
 * 2D UI image and the 3D texture as the flag bits request. For 8-bit BMPs the indices are kept in
 * mPaletteData and the palette in mPalette as RGBA quads. updatePaletteImage expands them into the
 * pixel buffer, so palette edits show only after that expansion and a texture update.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.util.Arrays;

class SLImage extends SLBitmap {

    private static final String TAG = "SLib/SLImage";

    public static final int TYPE_PNG = 0;   // PNGファイルデータ
    public static final int TYPE_BMP = 1;   // 24bit Bitmapデータ
    public static final int TYPE_BMP8 = 2;  // 8bit Bitmapデータ
    public static final int TYPE_MAX = 3;
    public static final int TYPE_NONE = -1; // 無指定

    public static final int FLAG_SIZE_FIX = 1;
    public static final int FLAG_TEX_2D = (1 << 1); //Texture生成 2D
    public static final int FLAG_TEX_3D = (1 << 2); //Texture生成 3D
    public static final int FLAG_TEX_ALL = (FLAG_TEX_2D | FLAG_TEX_3D);

    public static final int FLAG_NEAREST_MIN = (1 << 4);
    public static final int FLAG_NEAREST_MAG = (1 << 5);

    public static final int FLAG_DEFAULT = (FLAG_TEX_2D | FLAG_TEX_3D);

    /**
     * Palette index that is currently transparent, or -1 when none is.
     */
    protected int mTPIdx;   // 透過色インデックス
    protected int mType;
    /**
     * RGB of the transparent entry before it was zeroed, so the colour can be put back when
     * another index is chosen; alpha is restored as 0xFF and is not saved.
     */
    protected byte[] mTPIdxColor = new byte[3];  // 透過色に設定する前の色


    public SLImage() {
        super();
        init();
    }

    private void init() {
        mType = TYPE_NONE;
        mTPIdx = -1;
    }

    /**
     * 指定labelIDのpngファイルを読み込んでImageを生成する.
     *
     * @param labelID 読み込むpngファイルのlabelID<br>
     * @param flag 生成フラグ(FLAG_DEFAULT = FLAG_TEX_2D | FLAG_TEX_3D)<br>
     *
     * @return 生成したImageインスタンス
     *
     */
    public static SLImage CreateImage(int labelID, int flag) {

        SLImage img = null;
        img = new SLImage();

        // On a failed load the half-built instance is released and null is returned, so callers
        // must check for null.
        if (img.create(labelID) == false) {
            if (img != null) {
                SLFunc.ObjRelease(img);
                img = null;
            }
            return img;
        }
        // Filter flags are applied first; if neither TEX bit is set, no UI image or texture is
        // built here.
        if ((flag & FLAG_NEAREST_MIN) != 0) {
            img.setNearestMin(true);
        }
        if ((flag & FLAG_NEAREST_MAG) != 0) {
            img.setNearest(true);
        }
        // Textureの生成
        if ((flag & FLAG_TEX_2D) != 0) {
            img.createUIImage();
        }
        if ((flag & FLAG_TEX_3D) != 0) {
            img.genTexture();
        }
        SLRender3D.checkGlError(".....:");

        return img;
    }
    /**
     * 指定labelIDのpngファイルを読み込んでImageを生成する.
     *
     * @param labelID 読み込むpngファイルのlabelID<br>
     *
     * @return 生成したImageインスタンス
     *
     */
    public static SLImage CreateImage(int labelID) {
        return CreateImage(labelID, FLAG_DEFAULT);
    }
    /**
     * バイナリデータからImageを生成する.
     * 8bit Bitmapとして生成できない場合は通常の画像データとして読み込む.
     *
     * @param bin 読み込む画像データ<br>
     * @param flag 生成フラグ(FLAG_DEFAULT = FLAG_TEX_2D | FLAG_TEX_3D)<br>
     *
     * @return 生成したImageインスタンス
     *
     */
    public static SLImage CreateImage(SLBinary bin, int flag) {

        SLImage img = null;
        byte[] data = null;

        if (bin.isUsed() == false) {
            return img;
        }
        data = bin.getBuffer();
        // A leading 'BM' signature tries the 8-bit BMP decoder first; other data goes straight to
        // the generic loader.
        if (data[0] == 'B' && data[1] == 'M') {
            img = new SLImage();
            img.mData = data;
            if (img.createBitmapImage(bin, flag)) {
                if ((flag & FLAG_NEAREST_MIN) != 0) {
                    img.setNearestMin(true);
                }
                if ((flag & FLAG_NEAREST_MAG) != 0) {
                    img.setNearest(true);
                }
                // Textureの生成
                if ((flag & FLAG_TEX_2D) != 0) {
                    img.createUIImage();
                }
                if ((flag & FLAG_TEX_3D) != 0) {
                    img.genTexture();
                }

                // The binary's buffer is released only on this BMP success path.
                bin.releaseBuffer();
                return img;
            }
            // Bitmapとして生成できなければ通常の画像として読み込む
            if (img != null) {
                SLFunc.ObjRelease(img);
            }
        }
        img = new SLImage();
        img.mData = data;
        if (img.create(bin.getBuffer()) == false) {
            if (img != null) {
                SLFunc.ObjRelease(img);
                img = null;
            }
            SLRender3D.checkGlError(".....:");
            return img;
        }
        if ((flag & FLAG_NEAREST_MIN) != 0) {
            img.setNearestMin(true);
        }
        if ((flag & FLAG_NEAREST_MAG) != 0) {
            img.setNearest(true);
        }
        // Textureの生成
        if ((flag & FLAG_TEX_2D) != 0) {
            img.createUIImage();
        }
        if ((flag & FLAG_TEX_3D) != 0) {
            img.genTexture();
        }
        SLRender3D.checkGlError(".....:");
        return img;
    }

    /**
     * バイナリデータからImageを生成する.
     *
     * @param bin 読み込む画像データ<br>
     *
     * @return 生成したImageインスタンス
     *
     */
    public static SLImage CreateImage(SLBinary bin) {
        return CreateImage(bin, FLAG_DEFAULT);
    }

    /**
     * Decodes an uncompressed, bottom-up, 8-bit BMP, first skipping the two signature bytes, and
     * returns false for any other header size, compression, negative height or bit depth.
     */
    public boolean createBitmapImage(SLBinary bin, int flag)
    {
        bin.littleEndian();

        bin.skip(2);
        bin.getInt(); //file size
        bin.skip(4);
        // Offset of the pixel rows from the file start, later used as an absolute index into the
        // whole buffer.
        int imgOfs = bin.getInt();
        // INFOヘッダ
        int infoHeadSize = bin.getInt();
        int height = 0, width = 0;
        int bitCount = 0;
        // 40 is the info header with 4-byte width and height; 12 is the older core header with
        // 2-byte fields and 3-byte palette entries.
        if(infoHeadSize == 40) {
            width = bin.getInt();
            height = bin.getInt();
            bin.skip(2); //plane(2 byte)
            bitCount = bin.getShort();
            if (bin.getInt() != 0) { //compression(4 byte)
                return false;
            }
            bin.getInt(); //image size
            bin.skip(4); //Resolution X(4 byte)
            bin.skip(4); //Resolution Y(4 byte)
            bin.skip(4); //Num colors
            bin.skip(4); //Important colors
        } else if(infoHeadSize == 12) {
            width = bin.getShort();
            height = bin.getShort();
            bin.skip(2); //plane(2 byte)
            bitCount = bin.getShort();
        } else {
            return false;
        }

        // A negative height marks top-down rows, which this decoder rejects.
        if(height < 0) {
            return false;
        } else if(bitCount == 8) {
            if ( create(1, width, height, true ) == false ) {
                return false;
            }

            // パレット情報取得
            byte[] pal = new byte[256*4];
            // Reads all 256 entries whatever colour count the header gives; the file order is
            // blue, green, red, so the bytes are swapped into RGBA with alpha 0xFF.
            for(int i=0, ofs=0; i<256; i++, ofs+=4) {
                pal[ofs+3] = (byte)0xff;
                pal[ofs+2] = (byte)(bin.getByte() & 0xff);
                pal[ofs+1] = (byte)(bin.getByte() & 0xff);
                pal[ofs+0] = (byte)(bin.getByte() & 0xff);
                // Only the 40-byte header layout has a fourth reserved byte per entry.
                if (infoHeadSize == 40) {
                    bin.getByte();
                }
            }
            mPalette = pal;

            // One index byte per pixel, with each file row padded to a multiple of 4 bytes.
            // For example, width 10 uses 12-byte rows in the file.
            mPaletteData = new byte[width*height];
            int rowStride = (width + 3) & ~3;
            // 画像データ部
            for (int y = 0; y < height; y++) {
                // Rows are copied in file order, which is bottom-up, so row 0 of mPaletteData is
                // the bottom image row; updatePaletteImage flips them.
                System.arraycopy(bin.getBuffer(), imgOfs + y * rowStride, mPaletteData, y * width, width);
            }
            byte[] bdat = mpBuf.array();
            Arrays.fill(bdat,0, mTexWidth*mTexHeight,(byte)0);
            updatePaletteImage();

        } else {
            return false;
        }

        return true;
    }

    /**
     * Acts only on type-1 palette images; -1 clears transparency, and an index equal to the
     * current one, above 255 or below -1 is ignored. The old entry gets its saved RGB back with
     * full alpha, and the new entry's RGB is saved before the entry is zeroed. Pixels and texture
     * are then refreshed, and the UI bitmap is rebuilt only when mData is set.
     */
    public void setTransparentIndex(int idx) {
        switch(mTexType)
        {
        case 1:
            if(idx == mTPIdx || idx >= 256 || idx < -1) {
                return;
            }
            boolean fUpdate = false;
            if(mTPIdx >= 0) {
                // 以前の透過色設定を解除
                mPalette[mTPIdx*4 + 0] = mTPIdxColor[0];
                mPalette[mTPIdx*4 + 1] = mTPIdxColor[1];
                mPalette[mTPIdx*4 + 2] = mTPIdxColor[2];
                mPalette[mTPIdx*4 + 3] = (byte)0xFF;
                if (mData != null) {
                    fUpdate = true;
                }
            }
            if(idx >= 0) {
                // 指定された透過色設定
                mTPIdxColor[0] = mPalette[idx*4 + 0];
                mTPIdxColor[1] = mPalette[idx*4 + 1];
                mTPIdxColor[2] = mPalette[idx*4 + 2];
                mPalette[idx*4 + 0] = 0;
                mPalette[idx*4 + 1] = 0;
                mPalette[idx*4 + 2] = 0;
                mPalette[idx*4 + 3] = 0;
                if (mData != null) {
                    fUpdate = true;
                }
            }
            updatePaletteImage();
            if (fUpdate) {
                mBmp = null;
                createUIImage();
            }
            // Recorded after the palette edits so the next call restores this entry.
            mTPIdx = idx;
            updateTexture();
            break;
        default:
            break;
        }
    }
    /**
     * Writes one RGBA entry for type-1 images, masking each component to 0..255 and ignoring
     * indices outside 0..255. Only mPalette changes, so updatePalette must run before pixels or
     * texture show it.
     */
    public void setPaletteColor(int idx, int r, int g, int b, int a) {
        switch(mTexType) {
        case 1:
            if (idx > 255 | idx < 0) {
                return;
            }
            mPalette[idx * 4 + 0] = (byte)(r & 0xff);
            mPalette[idx * 4 + 1] = (byte)(g & 0xff);
            mPalette[idx * 4 + 2] = (byte)(b & 0xff);
            mPalette[idx * 4 + 3] = (byte)(a & 0xff);
            break;
        default:
            return;
        }
    }
    public void updatePalette() {
        updatePaletteImage();
        updateTexture();
    }
    /**
     * Expands each index into its four palette bytes. Source row mHeight-1 is written to output
     * row 0, which undoes the bottom-up order. Output rows advance mTexWidth*4 bytes, so mWidth 10
     * with mTexWidth 16 writes 40 of every 64 bytes.
     */
    private void updatePaletteImage() {
        byte[] bdat = mpBuf.array();
        int bofs = 0;
        for (int i = mHeight-1; i >= 0; i--) {
            int ofs = bofs;
            for(int j=0; j<mWidth; j++) {
                int idx = (mPaletteData[mWidth * i + j] & 0xff);
                idx *= 4;
                bdat[ofs + 0] = mPalette[idx + 0];
                bdat[ofs + 1] = mPalette[idx + 1];
                bdat[ofs + 2] = mPalette[idx + 2];
                bdat[ofs + 3] = mPalette[idx + 3];
                ofs += 4;
            }
            bofs += mTexWidth * 4;
        }
    }
}
