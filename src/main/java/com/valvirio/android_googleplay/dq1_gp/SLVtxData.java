/*
 * Manages vertex data for batches of quads, six vertices each. Plain arrays hold 3 position
 * floats, 2 texture floats and 4 color bytes per vertex, and direct buffers of the same sizes
 * carry them to the renderer. A root made by create owns the arrays and a pool of sub-batches. get
 * hands out the next pooled sub-batch, pointed at the root's arrays at the caller's growing
 * offset. putData copies a range of the arrays into the direct buffers, and getVBuf, getUBuf and
 * getCBuf return rotating duplicate views of those buffers.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class SLVtxData
{
	// ={{ fields
	public    	FloatBuffer		vBuf, 		texCoordBuffer;
	public    	ByteBuffer 		cBuf;
	public 		float[] 		vtx, 		uv;
	public 		byte[] 			color;
	public    	int				sV, 			sU, 			sC;
	public    	int				vertexOffset, 		texCoordOffset, 		colorOffset;
	public 		int[]			bufferCursors = null;
	public 		FloatBuffer[]	vertexBuffers = null, 	texCoordBuffers = null;
	public 		ByteBuffer[]	colorBuffers = null;
	public		SLVtxData[]	subBatches =	 null;
	public   	SLVtxData		root;
	public 		int				baseVertex, 		baseTexCoord, 			baseColor;
	public    	int				max, 			bufferCount, 			quadsAdded;
	public    	int				spriteIndex, 		vertexCount;
	private   	boolean         ready;
	// =}}
	
	// Constructor
	// ={{ constructor
	public SLVtxData()
	{
		// Starts unready, with no buffers and all counters at zero; create must run before use.
		this.release();
	}
	
	// ={{ resource mgmt
	public void release()
	{
		this.subBatches = null;
		this.colorBuffers = null;
		this.texCoordBuffers = this.vertexBuffers = null;
		this.sV = 
			this.sU = 
			this.sC = 
			this.max = 0;
		this.ready = false;
		this.root = null;
		this.reset();
	}
	
	static public ByteBuffer allocateBytes(final int size) {
		// Direct memory in native byte order, so the GL driver can read it as it is.
		final ByteBuffer bb = ByteBuffer.allocateDirect(size);
		bb.order(ByteOrder.nativeOrder());
		return bb;
	}
	
	static public FloatBuffer allocateFloats(final int count) {
		// Four bytes per float.
		final ByteBuffer bb = ByteBuffer.allocateDirect(count * 4);
		bb.order(ByteOrder.nativeOrder());
		return bb.asFloatBuffer();
	}
	
	public void create(final int quads, final int subBufferCount) {
		// Example: 100 quads give 1800 position floats, 1200 texture floats and 2400 color bytes.
		this.vBuf = allocateFloats(quads * 6 * 3);
		this.texCoordBuffer = allocateFloats(quads * 6 * 2);
		this.cBuf = allocateBytes(quads * 6 * 4);
		this.vtx = new float[quads * 6 * 3];
		this.uv = new float[quads * 6 * 2];
		this.color = new byte[quads * 6 * 4];
		this.vertexBuffers = new FloatBuffer[subBufferCount];
		this.texCoordBuffers = new FloatBuffer[subBufferCount];
		this.colorBuffers = new ByteBuffer[subBufferCount];
		this.subBatches = new SLVtxData[subBufferCount];
		for (int i = 0; i < subBufferCount; ++i) {
			// Duplicates share the content of the main buffers, but each keeps its own position.
			this.vertexBuffers[i] = this.vBuf.duplicate();
			this.texCoordBuffers[i] = this.texCoordBuffer.duplicate();
			this.colorBuffers[i] = this.cBuf.duplicate();
			this.subBatches[i] = new SLVtxData();
		}
		// Cursors 0 to 2 rotate the vertex, texture and color views, and cursor 3 rotates the
		// sub-batch pool.
		this.bufferCursors = new int[4];
		this.bufferCount = subBufferCount;
		this.max = quads;
		this.ready = true;
		this.root = this;
		this.reset();
	}
	
	public void create(final int n) {
		this.create(n, n);
	}
	
	// Sub batches are taken round-robin from the root's pool and share its arrays.
	public SLVtxData get(final int quadCount) {
		final SLVtxData vertexBatch = this.root.subBatches[this.root.bufferCursors[3]];
		final int[] bufferCursors = this.root.bufferCursors;
		final int n = 3;
		// Wraps to 0 after the last pooled entry, so the sub-batch handed out bufferCount calls
		// ago is reused.
		if (++bufferCursors[n] >= this.root.bufferCount) {
			this.root.bufferCursors[n] = 0;
		}
		// Example: a fresh root calling get(10) and then get(5) gives bases 0/0/0 and then
		// 180/120/240 for position, texture and color.
		vertexBatch.baseVertex = this.baseVertex + this.vertexOffset;
		vertexBatch.baseTexCoord = this.baseTexCoord + this.texCoordOffset;
		vertexBatch.baseColor = this.baseColor + this.colorOffset;
		vertexBatch.max = quadCount;
		vertexBatch.vtx = this.vtx;
		vertexBatch.uv = this.uv;
		vertexBatch.color = this.color;
		// reset copies the new bases into sV, sU and sC.
		vertexBatch.reset();
		vertexBatch.root = this.root;
		this.vertexOffset += quadCount * 3 * 6;
		this.texCoordOffset += quadCount * 2 * 6;
		this.colorOffset += quadCount * 4 * 6;
		this.quadsAdded += quadCount;
		return vertexBatch;
	}
	
	// ={{ counters
	public void reset()
	{
		this.vertexOffset = 
			this.texCoordOffset =
			this.colorOffset = 
			this.quadsAdded =
			this.spriteIndex = 
			this.vertexCount = 0;
		this.resetPositions();
	}
	
	public void putData() {
		// The range starts at this batch's spriteIndex quad and ends at vertexCount position
		// floats, converted for the other arrays. For example, 360 position floats give an end of
		// 240 texture floats and 480 color bytes.
		int vstart = spriteIndex * 3 * 6;
		int tstart = spriteIndex * 2 * 6;
		int cstart = spriteIndex * 4 * 6;
		int vend = vertexCount;
		int tend = vertexCount/3*2;
		int cend =vertexCount/3*4;
		((Buffer) vBuf).position(vstart);
		((Buffer) texCoordBuffer).position(tstart);
		((Buffer) cBuf).position(cstart);
		vBuf.put(vtx, vstart, vend - vstart);
		texCoordBuffer.put(uv, tstart, tend - tstart);
		cBuf.put(color, cstart, cend - cstart);
		((Buffer) vBuf).position(sV);
		((Buffer) texCoordBuffer).position(sU);
		((Buffer) cBuf).position(sC);
		// After the copy, buffer positions return to this batch's starts, and spriteIndex becomes
		// the quad at sV, at 18 floats per quad.
		spriteIndex = sV / 3 / 6;		
	}
	
	private final void resetPositions()
	{
		this.sV = this.baseVertex;
		this.sU = this.baseTexCoord;
		this.sC = this.baseColor;
	}
	
	final public void setPos(final int n) {
		// The count is stored on the root, which is where putData reads it.
		this.root.vertexCount = n;
	}
	
	/**
	 * Writes the array at sV + n in the direct buffer, then restores the position so later writes
	 * start from sV again.
	 */
	final public void setV(final int n, final float[] array) {
		((Buffer) this.vBuf).position(this.sV + n);
		this.vBuf.put(array);
		((Buffer) this.vBuf).position(this.sV);
	}

	final public void setC(final int n, final byte[] array) {
		((Buffer) this.cBuf).position(this.sC + n);
		this.cBuf.put(array);
		((Buffer) this.cBuf).position(this.sC);
	}
	
	// ={{ buffer rotation
	public FloatBuffer getVBuf() {
		// Each call returns the next duplicate view with its position at sV, so consecutive calls
		// get views whose positions don't interfere.
		final FloatBuffer floatBuffer = this.root.vertexBuffers[this.root.bufferCursors[0]];
		final int[] bufferCursors = this.root.bufferCursors;
		final int n = 0;
		if (++bufferCursors[n] >= this.root.bufferCount) {
			this.root.bufferCursors[n] = 0;
		}
		((Buffer) floatBuffer).position(this.sV);
		return floatBuffer;
	}
	
	public FloatBuffer getUBuf() {
		final FloatBuffer floatBuffer = this.root.texCoordBuffers[this.root.bufferCursors[1]];
		final int[] bufferCursors = this.root.bufferCursors;
		final int n = 1;
		if (++bufferCursors[n] >= this.root.bufferCount) {
			this.root.bufferCursors[n] = 0;
		}
		((Buffer) floatBuffer).position(this.sU);
		return floatBuffer;
	}
	
	public ByteBuffer getCBuf() {
		final ByteBuffer byteBuffer = this.root.colorBuffers[this.root.bufferCursors[2]];
		final int[] bufferCursors = this.root.bufferCursors;
		final int n = 2;
		if (++bufferCursors[n] >= this.root.bufferCount) {
			this.root.bufferCursors[n] = 0;
		}
		((Buffer) byteBuffer).position(this.sC);
		return byteBuffer;
	}
	
	public void setColor(final int n, final SLColor color) {
		// Vertex n's color starts at sC + n*4 in the byte array, in r, g, b, a order, and only the
		// low 8 bits of each channel are kept.
		final int n2 = n * 4;
		this.color[this.sC + n2] =  (byte)(color.r   & 0xFF);
		this.color[this.sC + n2 + 1] =  (byte)(color.g & 0xFF);
		this.color[this.sC + n2 + 2] =  (byte)(color.b  & 0xFF);
		this.color[n2 + this.sC + 3] = (byte)(color.a & 0xFF);
	}
	// =}}
}
