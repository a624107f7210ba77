/*
 * Holds one GLSL vertex and fragment source pair and turns them into a linked GLES 2.0 program.
 * setup must run before useProgram or setHandle: it deletes any earlier GL objects, compiles both
 * shaders and links them with CreateProgram. setHandle stores an attribute or uniform location in
 * mHandle under one of the index constants, and getHandle returns it for draw code. Every GLES20
 * call needs a current GL context on the calling thread.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.opengl.GLES20;

class SLShader extends SLObject {
    private final static String TAG = "SLib/SLShader";

    /* GLSL Shader 定数 */
    public static final int NONE = -1;
    // Shader - Attribute
    public static final int VERTEX_ARRAY 	= 2;
    public static final int TEXTURE_COORD	= 3;
    public static final int COLOR			= 4;
    public static final int TEXTURE0		= 5;
    // Shader - Uniform
    public static final int PROJ_MATRIX		= 0;
    public static final int MODEL_MATRIX	= 1;
    public static final int HANDLE_MAX = 8;
    /**
     * Bit flags, separate from the mHandle slot indices.
     */
    public static final int FLG_TEXTURE	 	= (1<<0);
    public static final int FLG_ALPHA_TEST	= (1<<1);
    /**
     * Slot indices 6 and 7 fit within mHandle's 8 entries.
     */
    public static final int FLAG_TEXTURE = 6;
    public static final int FLAG_ALPHA = 7;

    protected String mVertexShaderSource;
    protected String mFragmentShaderSource;

    /**
     * Filled by setHandle; a slot holds -1 when its name matched neither an attribute nor a
     * uniform.
     */
    protected int[] mHandle = new int[HANDLE_MAX];
    protected int mProgram;
    protected int mVertexShader;
    protected int mFragmentShader;

    /**
     * Only stores the sources; no GL work happens until setup.
     */
    public SLShader( String vtxSrc, String fragmentSrc ) {
        mVertexShaderSource = vtxSrc;
        mFragmentShaderSource = fragmentSrc;
    }

    private void init(){
        for( int i=0; i<HANDLE_MAX; i++ ){
            mHandle[i] = 0;
        }
        mProgram = 0;
        mVertexShader = 0;
        mFragmentShader = 0;
    }

    public void release(){
        super.release();
        // GL silently ignores deletion of name 0, so release can run before the first setup.
        GLES20.glDeleteProgram(mProgram);
        GLES20.glDeleteShader(mVertexShader);
        GLES20.glDeleteShader(mFragmentShader);
        init();
    }

    // シェーダの構築
    public void setup() {
        // Calling setup again deletes the previous program and shaders first.
        release();
        mVertexShader = LoadShader( GLES20.GL_VERTEX_SHADER, mVertexShaderSource);
        mFragmentShader =  LoadShader( GLES20.GL_FRAGMENT_SHADER, mFragmentShaderSource);
        mProgram = CreateProgram( mVertexShader, mFragmentShader );
        SLRender3D.checkGlError("setup:" + mProgram );
    }
    public void useProgram(){
        GLES20.glUseProgram( mProgram );
        SLRender3D.checkGlError("glUseProgram");
    }

    public void setHandle( int idx, String name ) {
        // glGetAttribLocation returns -1 for a name that is not an active attribute, so the
        // uniform lookup is tried next.
        mHandle[idx] = GLES20.glGetAttribLocation( mProgram, name );
        if( mHandle[idx] == NONE ){
            mHandle[idx] = GLES20.glGetUniformLocation( mProgram, name );
        }
        int i = mHandle[idx];
        SLRender3D.checkGlError("glGetAttribLocation:" + name );
    }

    public final int getHandle( int idx ){ return mHandle[idx]; }

    /**
     * Returns 0 when program creation fails or linking fails; shader handles of 0 are not
     * attached.
     */
    static public int CreateProgram( int vtxShader, int fragmentShader ) {
        int program = GLES20.glCreateProgram();
        SLRender3D.checkGlError("glCreateProgram");
        if( program != 0 ){
            if( vtxShader != 0 ) {
                GLES20.glAttachShader(program, vtxShader );
                SLRender3D.checkGlError("glAttachShader vtx");
            }
            if( fragmentShader != 0 ) {
                GLES20.glAttachShader(program, fragmentShader );
                SLRender3D.checkGlError("glAttachShader fragment" );
            }
            GLES20.glLinkProgram(program);
            SLRender3D.checkGlError("glLinkProgram");
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv( program, GLES20.GL_LINK_STATUS, linkStatus, 0 );
            if( linkStatus[0] != GLES20.GL_TRUE ){
                // A program that failed to link is deleted before 0 is returned.
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    /**
     * Compile status is not queried here; a shader that fails to compile shows up as a link
     * failure in CreateProgram.
     */
    static public int LoadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader( type );
        GLES20.glShaderSource( shader, shaderCode);
        SLRender3D.checkGlError("glShaderSource");
        GLES20.glCompileShader(shader);
        SLRender3D.checkGlError("glCompileShader");
        return shader;
    }
}
