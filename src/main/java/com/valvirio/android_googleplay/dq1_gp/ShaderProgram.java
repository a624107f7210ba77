/*
 * Wraps a GLES 2.0 program built from the vertex and fragment source strings kept from
 * construction. init needs a current GL context. It releases any earlier objects, compiles both
 * shaders and links them, and leaves programId at 0 if linking fails. After init, bindLocation
 * caches attribute or uniform locations by slot for getLocation, and use makes the program
 * current.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.opengl.GLES20;

/*
	GLES 2.0 shader program
 */
class ShaderProgram extends Disposable {
	protected int programId;
	protected int vertexShader;
	protected int fragmentShader;
	/**
	 * Slots 0 to 7 filled by bindLocation; any other index throws.
	 */
	protected int[] attribLocations = new int[8];
	protected String vertexSource;
	protected String fragmentSource;

	public
	ShaderProgram(String textVS, String textFS) {
		super();

		vertexSource = textVS;
		fragmentSource = textFS;
	}

    private void
    clearHandles() {
        for(int i = 0; i < 8; i++) {
            attribLocations[i] = 0;
        }

        programId = 0;
        vertexShader = 0;
        fragmentShader = 0;
    }
	
	@Override
	public void
	release() {
		super.release();

		// GL ignores a zero handle on delete, so release does nothing harmful before init or when
		// called twice.
		GLES20.glDeleteProgram(programId);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        clearHandles();
	}
	
	public void
    init() {
        // Releasing first lets init run again without leaving the old program and shaders
        // allocated.
        release();
        vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        programId = linkProgram(vertexShader, fragmentShader);

        RenderHelper.checkGlError("setup:" + programId);
	}

    public void
    use() {
        GLES20.glUseProgram(programId);
        RenderHelper.checkGlError("glUseProgram");
    }

    public void
    bindLocation(int index, String bindName) {
        // attribute first, uniform as fallback
        attribLocations[index] = GLES20.glGetAttribLocation(programId, bindName);

        // -1 is GL's not-found value, and it stays stored if neither lookup finds the name.
        if(attribLocations[index] == -1) {
            attribLocations[index] = GLES20.glGetUniformLocation(programId, bindName);
        }

        if(attribLocations[index] == -1) {
        }

        RenderHelper.checkGlError("glGetAttribLocation:" + bindName);
    }

    public final int
    getLocation(int index) {
        return attribLocations[index];
    }

    static public int
    linkProgram(int vertexShader, int fragmentShader) {
        int retval = 0;
        retval = GLES20.glCreateProgram();
        RenderHelper.checkGlError("glCreateProgram");

        if(retval != 0) {
            if(vertexShader != 0) {
                GLES20.glAttachShader(retval, vertexShader);
                RenderHelper.checkGlError("glAttachShader vtx");
            }

            if(fragmentShader != 0) {
                GLES20.glAttachShader(retval, fragmentShader);
                RenderHelper.checkGlError("glAttachShader fragment");
            }

            GLES20.glLinkProgram(retval);
            RenderHelper.checkGlError("glLinkProgram");

            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(retval, GLES20.GL_LINK_STATUS, linkStatus, 0);

            // A failed link deletes the program and returns 0; the attached shaders are left for
            // the caller to delete.
            if(linkStatus[0] != GLES20.GL_TRUE) {
                GLES20.glDeleteProgram(retval);
                retval = 0;
            }
        }

        return retval;
    }

    static public int
    compileShader(int shaderType, String shaderSource) {
        // A source that fails to compile shows up later as a failed link in linkProgram.
        int retval = GLES20.glCreateShader(shaderType);

        GLES20.glShaderSource(retval, shaderSource);
        RenderHelper.checkGlError("glShaderSource");
        GLES20.glCompileShader(retval);
        RenderHelper.checkGlError("glCompileShader");

        return retval;
    }
}
