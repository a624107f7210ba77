/*
 * Holds one image as an OpenGL ES 2.0 texture, optionally with a framebuffer and a 16-bit depth
 * renderbuffer so the texture can be rendered into. Pixels come either from encoded image bytes or
 * from allocate. loadFromBytes decodes the bytes, copies them into an RGBA byte buffer and drops
 * the Bitmap. allocate sizes an empty buffer, optionally rounded up to powers of two.
 * createTexture makes the GL name if needed and calls uploadTexture, which sends the byte buffer
 * (or else the Bitmap) and then sets wrap and filter parameters. release deletes the GL objects,
 * and GL calls need the thread that owns the context.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

class BitmapTexture extends Disposable {

	protected Bitmap bitmap;
	/**
	 * Zero means no GL texture exists yet; createTexture and deleteTexture keep that meaning.
	 */
	protected int textureId;
	/**
	 * Texture size can exceed imageWidth/imageHeight after power-of-two rounding, and rows of
	 * pixelBuffer are textureWidth pixels wide.
	 */
	protected int textureWidth;
	protected int textureHeight;
	/**
	 * Formats 0 and 1 upload the same way; format 1 also lets init rebuild a Bitmap from
	 * pixelBuffer.
	 */
	protected int format;
	protected boolean nearestMin;
	protected boolean nearestMag;
	protected boolean needsUpload;
	protected int framebufferId;
	protected int renderbufferId;
	protected ByteBuffer pixelBuffer;
	protected byte[] pendingBytes;
	protected byte[] spareBytes;

	protected int imageWidth;
	protected int imageHeight;
	protected byte[] encodedBytes;
	/**
	 * Byte count chosen by allocate, reused by allocatePixelBuffer to recreate a zeroed buffer for
	 * each framebuffer upload.
	 */
	protected int bufferSize;

	public BitmapTexture() {
		resetState();
	}

	@Override
	public void release() {

		if (bitmap != null)
			bitmap = null;

		deleteTexture();
		deleteFramebuffer();
	}

	/**
	 * Returns the cached Bitmap or builds one: format 1 with a buffer repacks the bytes over a
	 * texture-sized bitmap, leaving pixels outside the image area as zero; otherwise encodedBytes
	 * is decoded again.
	 */
	public Bitmap init() {
		if (bitmap == null) {
			if (format == 1 && pixelBuffer != null) {
				int x, y;
				int i;
				int[] colConvert = new int[textureWidth * textureHeight];
				byte[] p = pixelBuffer.array();
				for (y = 0; y < imageHeight; y++) {
					for (x = 0; x < imageWidth; x++) {
						// With textureWidth 64, pixel x=3, y=2 starts at byte (2*64+3)*4 = 524;
						// the stored R,G,B,A bytes become A<<24|R<<16|G<<8|B, the ARGB_8888 order
						// createBitmap expects.
						i = (y * textureWidth + x) * 4;
						colConvert[y * textureWidth + x] = (p[i + 3] & 0xff) << 24 | (p[i + 0] & 0xff) << 16
								| (p[i + 1] & 0xff) << 8 | (p[i + 2] & 0xff);
					}
				}
				bitmap = Bitmap.createBitmap(colConvert, textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
			} else {
				bitmap = BitmapFactory.decodeByteArray(encodedBytes, 0, encodedBytes.length);
			}
		}

		return bitmap;
	}
	
	public Bitmap createBlankBitmap() {
		bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
		return bitmap;
	}

	/**
	 * Keeps data so init can decode it again later; image and texture sizes both equal the decoded
	 * size, with no power-of-two rounding. Returns true only when decoding and the buffer copy
	 * both succeed.
	 */
	public boolean loadFromBytes(byte[] data) {
		if (data != null) {
			encodedBytes = data;

			// Returns false if the bytes do not decode.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null)
				return false;
			imageWidth = textureWidth = bitmap.getWidth();
			imageHeight = textureHeight = bitmap.getHeight();
			// Afterwards bitmap is null, so hasData and uploads rely on pixelBuffer alone.
			copyPixelsToBuffer();

			if (pixelBuffer != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Needs a non-null bitmap and imageWidth/imageHeight already set; bytes are written in R,G,B,A
	 * order to match the GL_RGBA, GL_UNSIGNED_BYTE upload.
	 */
	public void copyPixelsToBuffer() {
		pixelBuffer = ByteBuffer.allocate(imageWidth * imageHeight * 4);
		int x, y;
		int i;
		int p;
		float colC;
		int alpha;
		byte[] byteArray = pixelBuffer.array();
		int[] color = new int[imageWidth * imageHeight];
		i = 0;

		// saving format is RGBA each 8bit.
		bitmap.getPixels(color, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		for (y = 0; y < imageHeight; y++) {
			for (x = 0; x < imageWidth; x++) {
				p = color[y * imageWidth + x];
				alpha = Color.alpha(p);
				colC = 255.0f / alpha;
				byteArray[i + 3] = (byte)(alpha & 0xff);
				byteArray[i + 0] = (byte) (MathUtil.minInt(Color.red(p), 255) & 0xff);
				byteArray[i + 1] = (byte) (MathUtil.minInt(Color.green(p), 255) & 0xff);
				byteArray[i + 2] = (byte) (MathUtil.minInt(Color.blue(p), 255) & 0xff);
				i+=4;
			}
			// This skip is zero when textureWidth equals imageWidth, as it does after
			// loadFromBytes.
			i+= (textureWidth-imageWidth)*4;//surplus width bytes
		}

		bitmap = null;
	}

	public int getTextureId() {
		return textureId;
	}
	
	public int getImageHeight() {
		return imageHeight;
	}
	
	public int getImageWidth() {
		return imageWidth;
	}

	public int getTextureHeight() {
		return textureHeight;
	}
	
	public int getTextureWidth() {
		return textureWidth;
	}

	/**
	 * pixelBuffer, image sizes and bufferSize are not touched here.
	 */
	private void resetState() {
		bitmap = null;
		textureWidth = textureHeight = 0;
		textureId = 0;
		format = 0;
		nearestMin = nearestMag = false;
		needsUpload = true;
		framebufferId = 0;
		renderbufferId = 0;
		pendingBytes = null;
		spareBytes = null;
	}

	public boolean hasData() {
		return bitmap != null || pixelBuffer != null;
	}

	public boolean isReady() {
		return hasData() && textureId != 0;
	}

	/**
	 * Generates the GL name only once, then uploads. If a framebuffer exists, the texture is
	 * attached as colour attachment 0 of whatever framebuffer is bound to GL_FRAMEBUFFER.
	 */
	public boolean createTexture() {
		int[] textures = new int[1];

		if (textureId == 0) {
			GLES20.glGenTextures(1, textures, 0);

			RenderHelper.checkGlError("glGenTextures()");

			textureId = textures[0];

			// GL returned no name, so nothing is uploaded.
			if (textureId == 0) {
				return false;
			}
		}

		uploadTexture();

		if (framebufferId != 0) {
			// Ensure renderbuffer is not bound
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId,
					0);
		}

		RenderHelper.checkGlError("genTexture()");

		return (textureId != 0);
	}

	/**
	 * The bind leaves this texture current for applyParams. For framebuffer textures a fresh
	 * zeroed buffer is uploaded and then dropped, which gives texture-sized storage cleared to
	 * zero without keeping the bytes.
	 */
	public void uploadTexture() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

		if (framebufferId != 0) {
			allocatePixelBuffer();
		}

		switch (format) {
		case 0:
		case 1: {
			if (pixelBuffer != null) {
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, textureWidth, textureHeight, 0,
						GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
			} else {
				// Without a byte buffer the Bitmap is uploaded. A format other than 0 or 1 uploads
				// nothing but still gets parameters.
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			}
		}
			break;
		}

		if (framebufferId != 0)
			releasePixelBuffer();

		RenderHelper.checkGlError("updateTexture()");

		applyParams();
	}

	public void deleteTexture() {
		if (textureId != 0) {
			GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
			textureId = 0;
		}
	}

	/**
	 * nearestMin drives the minification filter and nearestMag the magnification filter.
	 */
	private void applyParams() {
		// CLAMP_TO_EDGE with non-mipmap filters is what ES 2.0 needs for non-power-of-two
		// textures, which loadFromBytes and allocate with pot false can produce.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		if (nearestMin) {
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		} else {
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		}

		if (nearestMag) {
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		} else {
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		}

		RenderHelper.checkGlError("updateParam()");
	}

	/**
	 * Acts only on a real change. It rebinds because applyParams works on the bound texture; with
	 * no texture yet, the flag takes effect at the next upload.
	 */
	public void setNearestMin(boolean nearest) {
		if (nearestMin != nearest) {
			nearestMin = nearest;
			if (textureId != 0) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
				applyParams();
			}
		}
	}

	public void setNearestMag(boolean nearest) {
		if (nearestMag != nearest) {
			nearestMag = nearest;
			if (textureId != 0) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
				applyParams();
			}
		}
	}

	/**
	 * Rejects a zero width or height. With pot, each side becomes the smallest power of two from 2
	 * up that covers it: width 100 tries 2,4,…,64, then stops at 128. Past 1024 the loop ends at
	 * 2048 whatever the width. The locals shadow the fields until copied below.
	 */
	boolean allocate(int format, int width, int height, boolean pot) {
		if (width * height == 0)
			return false;

		int textureWidth, textureHeight;
		if (pot) {
			// Calculate power-of-two
			for (textureWidth = 2; textureWidth <= 1024; textureWidth *= 2) {
				if (textureWidth >= width)
					break;
			}
			for (textureHeight = 2; textureHeight <= 1024; textureHeight *= 2) {
				if (textureHeight >= height)
					break;
			}
		} else {
			textureWidth = width;
			textureHeight = height;
		}
		// For a 128 by 64 texture this is 128*64*4 = 32768 bytes.
		int texSize = textureWidth * textureHeight * 4;
		this.imageWidth = width;
		this.imageHeight = height;
		this.textureWidth = textureWidth;
		this.textureHeight = textureHeight;
		pixelBuffer = ByteBuffer.allocate(texSize);
		this.bufferSize = texSize;
		this.format = format;

		return true;
	}

	public void releasePixelBuffer() {
		pixelBuffer = null;
	}

	public void allocatePixelBuffer() {
		pixelBuffer = ByteBuffer.allocate(bufferSize);
	}

	/**
	 * Builds a render target: power-of-two storage, a framebuffer with depth, then the buffer is
	 * dropped, since uploadTexture recreates it from bufferSize. Returns null when width or height
	 * is zero.
	 */
	static public BitmapTexture create(int width, int height) {
		BitmapTexture texture = new BitmapTexture();
		if (!texture.allocate(0, width, height, true)) {
			if (texture != null) {
				Engine.updateObject(texture);
			}
			texture = null;
		} else {
			texture.createFramebuffer(true);
			texture.releasePixelBuffer();
		}

		return texture;
	}

	/**
	 * Deletes any earlier framebuffer objects first and leaves the new framebuffer bound. The
	 * depth storage uses the texture size, so allocate must run before this. Always returns true.
	 */
	public boolean createFramebuffer(boolean createDepthBuffer) {
		deleteFramebuffer();

		int[] bufs = new int[1];

		GLES20.glGenFramebuffers(1, bufs, 0);
		framebufferId = bufs[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);

		if (createDepthBuffer) {
			GLES20.glGenRenderbuffers(1, bufs, 0);
			renderbufferId = bufs[0];
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferId);

			GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, textureWidth, textureHeight);
			GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER,
					renderbufferId);
		}

		RenderHelper.checkGlError("FrameBuffer");

		return true;
	}

	public void deleteFramebuffer() {
		int[] bufs = new int[1];

		if (framebufferId != 0) {
			bufs[0] = framebufferId;
			GLES20.glDeleteFramebuffers(1, bufs, 0);
			framebufferId = 0;
		}

		if (renderbufferId != 0) {
			bufs[0] = renderbufferId;
			GLES20.glDeleteRenderbuffers(1, bufs, 0);
			renderbufferId = 0;
		}
	}
	
	public int getFramebufferId() {
		return framebufferId;
	}

	public void clearBitmap() {
		this.bitmap = null;
	}

}
