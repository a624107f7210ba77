package com.valvirio.android_googleplay.dq1_gp;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Sprite vertex staging with 6 vertices per quad: 3 floats of position, 2 of texture coordinate
 * and 4 colour bytes per vertex, kept in heap arrays and copied into direct native-order buffers.
 */
class VertexBatch
{
	// ={{ fields
	public    	FloatBuffer		vertexBuffer, 		texCoordBuffer;
	public    	ByteBuffer 		colorBuffer;
	public 		float[] 		vertexArray, 		texCoordArray;
	public 		byte[] 			colorArray;
	public    	int				vertexPos, 			texCoordPos, 			colorPos;
	public    	int				vertexOffset, 		texCoordOffset, 		colorOffset;
	public 		int[]			bufferCursors = null;
	public 		FloatBuffer[]	vertexBuffers = null, 	texCoordBuffers = null;
	public 		ByteBuffer[]	colorBuffers = null;
	public		VertexBatch[]	subBatches =	 null;
	public   	VertexBatch		root;
	public 		int				baseVertex, 		baseTexCoord, 			baseColor;
	public    	int				quadCount, 			bufferCount, 			quadsAdded;
	public    	int				spriteIndex, 		vertexCount;
	private   	boolean         ready;
	// =}}
	
	// Constructor
	// ={{ constructor
	public VertexBatch()
	{
		this.reset();
	}
	
	// ={{ resource mgmt
	public void reset()
	{
		this.subBatches = null;
		this.colorBuffers = null;
		this.texCoordBuffers = this.vertexBuffers = null;
		this.vertexPos = 
			this.texCoordPos = 
			this.colorPos = 
			this.quadCount = 0;
		this.ready = false;
		this.root = null;
		this.resetCounters();
	}
	
	static public ByteBuffer allocateBytes(final int size) {
		final ByteBuffer bb = ByteBuffer.allocateDirect(size);
		bb.order(ByteOrder.nativeOrder());
		return bb;
	}
	
	static public FloatBuffer allocateFloats(final int count) {
		// 4 bytes per float. For example, 100 quads need 1800 floats, which is 7200 bytes.
		final ByteBuffer bb = ByteBuffer.allocateDirect(count * 4);
		bb.order(ByteOrder.nativeOrder());
		return bb.asFloatBuffer();
	}
	
	public void allocate(final int quads, final int subBufferCount) {
		this.vertexBuffer = allocateFloats(quads * 6 * 3);
		this.texCoordBuffer = allocateFloats(quads * 6 * 2);
		this.colorBuffer = allocateBytes(quads * 6 * 4);
		this.vertexArray = new float[quads * 6 * 3];
		this.texCoordArray = new float[quads * 6 * 2];
		this.colorArray = new byte[quads * 6 * 4];
		this.vertexBuffers = new FloatBuffer[subBufferCount];
		this.texCoordBuffers = new FloatBuffer[subBufferCount];
		this.colorBuffers = new ByteBuffer[subBufferCount];
		this.subBatches = new VertexBatch[subBufferCount];
		for (int i = 0; i < subBufferCount; ++i) {
			// The duplicates share content with the main buffers but each has its own position, so
			// rotating views do not disturb each other's cursors.
			this.vertexBuffers[i] = this.vertexBuffer.duplicate();
			this.texCoordBuffers[i] = this.texCoordBuffer.duplicate();
			this.colorBuffers[i] = this.colorBuffer.duplicate();
			this.subBatches[i] = new VertexBatch();
		}
		// Cursor slots are 0 vertex, 1 texcoord, 2 colour and 3 sub batch, each wrapping at
		// bufferCount.
		this.bufferCursors = new int[4];
		this.bufferCount = subBufferCount;
		this.quadCount = quads;
		this.ready = true;
		this.root = this;
		this.resetCounters();
	}
	
	public void allocateSquare(final int n) {
		this.allocate(n, n);
	}
	
	// Sub batches are taken round-robin from the root's pool and share its arrays.
	public VertexBatch createSubBatch(final int quadCount) {
		// The pool slot wraps, so a sub batch is reused once bufferCount more have been created,
		// and any state it held is overwritten.
		final VertexBatch vertexBatch = this.root.subBatches[this.root.bufferCursors[3]];
		final int[] bufferCursors = this.root.bufferCursors;
		final int n = 3;
		if (++bufferCursors[n] >= this.root.bufferCount) {
			this.root.bufferCursors[n] = 0;
		}
		// The sub batch starts at the end of what this batch has already reserved. Offsets move by
		// 18 floats, 12 floats and 24 bytes per quad, with no check against the capacity.
		vertexBatch.baseVertex = this.baseVertex + this.vertexOffset;
		vertexBatch.baseTexCoord = this.baseTexCoord + this.texCoordOffset;
		vertexBatch.baseColor = this.baseColor + this.colorOffset;
		vertexBatch.quadCount = quadCount;
		vertexBatch.vertexArray = this.vertexArray;
		vertexBatch.texCoordArray = this.texCoordArray;
		vertexBatch.colorArray = this.colorArray;
		vertexBatch.resetCounters();
		vertexBatch.root = this.root;
		this.vertexOffset += quadCount * 3 * 6;
		this.texCoordOffset += quadCount * 2 * 6;
		this.colorOffset += quadCount * 4 * 6;
		this.quadsAdded += quadCount;
		return vertexBatch;
	}
	
	// ={{ counters
	public void resetCounters()
	{
		this.vertexOffset = 
			this.texCoordOffset =
			this.colorOffset = 
			this.quadsAdded =
			this.spriteIndex = 
			this.vertexCount = 0;
		this.resetPositions();
	}
	
	/**
	 * Copies sprites from spriteIndex up to vertexCount into the native buffers, then puts the
	 * positions back. vertexCount is in floats, so the texcoord end is that count times 2/3 and
	 * the colour end is that count times 4/3. For example, 36 floats (two quads) give 24 texcoords
	 * and 48 colour bytes.
	 */
	public void flush() {
		int vstart = spriteIndex * 3 * 6;
		int tstart = spriteIndex * 2 * 6;
		int cstart = spriteIndex * 4 * 6;
		int vend = vertexCount;
		int tend = vertexCount/3*2;
		int cend =vertexCount/3*4;
		((Buffer) vertexBuffer).position(vstart);
		((Buffer) texCoordBuffer).position(tstart);
		((Buffer) colorBuffer).position(cstart);
		vertexBuffer.put(vertexArray, vstart, vend - vstart);
		texCoordBuffer.put(texCoordArray, tstart, tend - tstart);
		colorBuffer.put(colorArray, cstart, cend - cstart);
		((Buffer) vertexBuffer).position(vertexPos);
		((Buffer) texCoordBuffer).position(texCoordPos);
		((Buffer) colorBuffer).position(colorPos);
		spriteIndex = vertexPos / 3 / 6;		
	}
	
	private final void resetPositions()
	{
		this.vertexPos = this.baseVertex;
		this.texCoordPos = this.baseTexCoord;
		this.colorPos = this.baseColor;
	}
	
	final public void setVertexCount(final int n) {
		// The count is stored on the root, which is where flush reads it.
		this.root.vertexCount = n;
	}
	
	final public void writeVertices(final int n, final float[] array) {
		((Buffer) this.vertexBuffer).position(this.vertexPos + n);
		this.vertexBuffer.put(array);
		((Buffer) this.vertexBuffer).position(this.vertexPos);
	}

	final public void writeColorBytes(final int n, final byte[] array) {
		((Buffer) this.colorBuffer).position(this.colorPos + n);
		this.colorBuffer.put(array);
		((Buffer) this.colorBuffer).position(this.colorPos);
	}
	
	// ={{ buffer rotation
	public FloatBuffer nextVertexBuffer() {
		final FloatBuffer floatBuffer = this.root.vertexBuffers[this.root.bufferCursors[0]];
		final int[] bufferCursors = this.root.bufferCursors;
		final int n = 0;
		if (++bufferCursors[n] >= this.root.bufferCount) {
			this.root.bufferCursors[n] = 0;
		}
		((Buffer) floatBuffer).position(this.vertexPos);
		return floatBuffer;
	}
	
	public FloatBuffer nextTexCoordBuffer() {
		final FloatBuffer floatBuffer = this.root.texCoordBuffers[this.root.bufferCursors[1]];
		final int[] bufferCursors = this.root.bufferCursors;
		final int n = 1;
		if (++bufferCursors[n] >= this.root.bufferCount) {
			this.root.bufferCursors[n] = 0;
		}
		((Buffer) floatBuffer).position(this.texCoordPos);
		return floatBuffer;
	}
	
	public ByteBuffer nextColorBuffer() {
		final ByteBuffer byteBuffer = this.root.colorBuffers[this.root.bufferCursors[2]];
		final int[] bufferCursors = this.root.bufferCursors;
		final int n = 2;
		if (++bufferCursors[n] >= this.root.bufferCount) {
			this.root.bufferCursors[n] = 0;
		}
		((Buffer) byteBuffer).position(this.colorPos);
		return byteBuffer;
	}
	
	public void writeColor(final int n, final RgbaColor color) {
		// Four bytes per vertex in RGBA order, with each channel cut to its low 8 bits.
		final int n2 = n * 4;
		this.colorArray[this.colorPos + n2] =  (byte)(color.red   & 0xFF);
		this.colorArray[this.colorPos + n2 + 1] =  (byte)(color.green & 0xFF);
		this.colorArray[this.colorPos + n2 + 2] =  (byte)(color.blue  & 0xFF);
		this.colorArray[n2 + this.colorPos + 3] = (byte)(color.alpha & 0xFF);
	}
	// =}}
}
