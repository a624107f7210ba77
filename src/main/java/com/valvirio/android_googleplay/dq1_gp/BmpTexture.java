/*
 * Decodes 8-bit palettized BMP data into an RGBA pixel buffer and sends any other data to a
 * generic byte decoder, then applies the caller's filtering and upload flags. load checks the
 * signature and calls parseHeader. parseHeader reads the file and DIB headers, builds a 256-entry
 * RGBA palette in pendingBytes and copies the padded index rows into spareBytes. applyParams then
 * expands each index through the palette into the pixel buffer, turning bottom-up BMP rows into
 * top-down output rows.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.util.Arrays;

class BmpTexture extends BitmapTexture {
    protected int transparentIndex;
    protected int dataOffset;
    protected byte[] scratch;
    
    public BmpTexture() {
        scratch = new byte[3];
        resetState();
    }
    
    private void resetState() {
        transparentIndex = -1;
        dataOffset = -1;
    }
    
    /**
     * Returns null when the stream has no data or when the generic decode fails. Flag bits: 16
     * sets nearest minification, 32 sets nearest magnification, 2 calls init and 4 calls
     * createTexture, applied in that order on either path.
     */
    public static BmpTexture load(ByteStream stream, int flags) {
        BmpTexture texture = null;
        
        if (!stream.hasData()) {
            return null;
        }
        
        byte[] data = stream.getData();
        // The two bytes are ASCII 'B' and 'M', the BMP signature.
        if (data[0] == 66 && data[1] == 77) {
            texture = new BmpTexture();
            texture.encodedBytes = data;
            // If parseHeader rejects the data, this texture is released and control falls through
            // to the generic decoder below with a fresh texture instead of returning.
            if (!texture.parseHeader(stream, flags)) {
                if (texture != null) {
                    Engine.updateObject(texture);
                }
            } else {
                if ((flags & 16) != 0) {
                    texture.setNearestMin(true);
                }
                
                if ((flags & 32) != 0) {
                    texture.setNearestMag(true);
                }
                
                if ((flags & 2) != 0) {
                    texture.init();
                }
                
                if ((flags & 4) != 0) {
                    texture.createTexture();
                }
                
                // Only the BMP path calls stream.init() before returning, and it returns without
                // the GL error check at the end.
                stream.init();
                
                return texture;
            }
        }
       
        texture = new BmpTexture();
        texture.encodedBytes = data;
        // Non-BMP data, and BMP data that parseHeader rejected, go to loadFromBytes; on failure
        // the texture is released and null is returned.
        if (!texture.loadFromBytes(stream.getData())) {
            if (texture != null) {
                Engine.updateObject(texture);
            }
            texture = null;
        } else {
            if ((flags & 16) != 0) {
                texture.setNearestMin(true);
            }
            
            if ((flags & 32) != 0) {
                texture.setNearestMag(true);
            }
            
            if ((flags & 2) != 0) {
                texture.init();
            }
            
            if ((flags & 4) != 0) {
                texture.createTexture();
            }
        }
        
        SpriteRenderer.checkGlError(".....:");
        
        return texture;
    }

    /**
     * Reads from the stream's current position, which must be at the signature, and returns false
     * for each unsupported layout before allocate is called.
     */
    public boolean parseHeader(ByteStream stream, int flags) {
        stream.clearText();

        // Skips the signature bytes load already checked; the skip after the size passes the 4
        // reserved bytes.
        stream.skip(2);
        
        int totalSize = stream.readInt();
        
        stream.skip(4);
        
        // Absolute offset of the pixel indices in the data; the arraycopy below uses it.
        int pixelDataOffset = stream.readInt();
        
        int dibSize = stream.readInt();
        
        int width = 0;
        int height = 0;
        int pixelSize = 0;

        // 40 is the BITMAPINFOHEADER size, with 32-bit dimensions, and 12 is the core header, with
        // 16-bit dimensions.
        if (dibSize == 40) {
            width = stream.readInt();
            height = stream.readInt();
            
            stream.skip(2);
            
            pixelSize = stream.readShort();
            
            // A non-zero compression field is rejected, so only uncompressed indices are decoded.
            if (stream.readInt() != 0) {
                return false;
            }
            
            stream.readInt();
            
            // Skips resolution, colours used and important colours, leaving the stream at the
            // palette.
            stream.skip(4);
            stream.skip(4);
            stream.skip(4);
            stream.skip(4);
        } else if (dibSize == 12) {
            width = stream.readShort();
            height = stream.readShort();
            
            stream.skip(2);
            
            pixelSize = stream.readShort();
        } else {
            return false;
        }
        
        // A negative height means top-down rows, which applyParams does not handle.
        if(height < 0) {
            return false;
        }
        
        if (!(pixelSize == 8)) {
            return false;
        }
        
        if(!allocate(1, width, height, true)) {
            return false;
        }
        
        byte[] palette = new byte[256 * 4];

        int color;
        int palette_index = 0;
        int color_index = 0;
        stream.getData();
        // Always reads 256 entries of B,G,R (plus a reserved byte unless the 12-byte core header
        // is used) and stores them as opaque R,G,B,A, whatever
        // palette size the header gives.
        for(color_index = 0; color_index < 256; color_index++, palette_index += 4) {
            palette[palette_index + 3] = (byte)0xFF;

            color = stream.readByte() & 0xff;

            palette[palette_index + 2] = (byte)(color & 0xff);

            color = stream.readByte() & 0xff;

            palette[palette_index + 1] = (byte)(color & 0xff);

            color = stream.readByte() & 0xff;

            palette[palette_index + 0] = (byte)(color & 0xff);

            int reserved = (dibSize == 12) ? 0 : (stream.readByte() & 0xff);
        }
        
        pendingBytes = palette;
        
        byte[] decodeCache = pixelBuffer.array();
        
        // Each row is padded to a multiple of 4 bytes.
        spareBytes = new byte[height * ((width + 3) & ~3)];

        // Example: width 30 pads to a 32-byte stride, so a 30x20 image copies 640 bytes from the
        // pixel offset. The copy throws if the data is shorter.
        System.arraycopy(stream.getData(), pixelDataOffset, spareBytes, 0, spareBytes.length);

        // Zeroes the first textureWidth * textureHeight bytes of the buffer before applyParams
        // writes the image.
        Arrays.fill(decodeCache, 0, textureWidth * textureHeight, (byte)0);

        applyParams();
        
        return true;
    }
    
    /**
     * Row y of the BMP goes to output row imageHeight-1-y. Output rows advance by textureWidth*4
     * bytes, so columns past imageWidth are not written.
     */
    private void applyParams() {
        byte[] decodeCache = this.pixelBuffer.array();
        int row_index = 0;
        int palette_index = 0;

        // BMPは下の行から格納されている
        for(int y = imageHeight - 1; y >= 0; y--) {
            int decb_index = row_index;
            for(int x = 0; x < imageWidth; x++, decb_index += 4) {
                // Example: index byte 5 gives palette offset 20, so bytes 20 to 23 are copied as
                // R, G, B, A.
                palette_index = (int)(spareBytes[(y * ((imageWidth + 3) & ~3)) + x] & 0xff) * 4;
                
                decodeCache[decb_index + 0] = pendingBytes[palette_index + 0];
                decodeCache[decb_index + 1] = pendingBytes[palette_index + 1];
                decodeCache[decb_index + 2] = pendingBytes[palette_index + 2];
                decodeCache[decb_index + 3] = pendingBytes[palette_index + 3];
            }
            
            row_index += textureWidth * 4;
        }
    }
}
