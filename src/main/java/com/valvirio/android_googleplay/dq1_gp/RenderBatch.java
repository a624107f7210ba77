/*
 * Carries the GPU buffer id, the vertex, texture coordinate and index buffers and the draw
 * settings for one batch. reset returns it to an empty state with buffer id -1, a stride of 4 and
 * cleared state flags, and createArray fills a table with reset batches.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/*
    Buffers and draw state of one render batch
 */
class RenderBatch {
	public int bufferId;
	public float[] uvRect;
	public FloatBuffer vertexBuffer;
	public FloatBuffer texCoordBuffer;
	public ByteBuffer indexBuffer;
	public int count;
	public short stride;
	public short offset;
	public byte mode;
    public BitFlags state;

    public RenderBatch() {
        uvRect = new float[8];
        state = new BitFlags();
        
        reset();
    }
    
	public void
	reset() {
		bufferId = -1;
		vertexBuffer = null;
		texCoordBuffer = null;        
		indexBuffer = null;
		count = 0;
		stride = 4;
		offset = 0;
		mode = 0;
		state.clearAll();
	}

    public static RenderBatch[]
    createArray(int size) {
        RenderBatch[] retval = new RenderBatch[size];
        
        for(int i = 0; i < size; i++) {
            retval[i] = new RenderBatch();
        }

        return retval;
    }
}
