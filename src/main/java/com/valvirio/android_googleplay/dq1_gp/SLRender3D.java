/*
 * Queues 2D and 3D draw requests into per-buffer stacks and replays them through OpenGL ES 2.0.
 * Initialize builds two shader programs, the text contexts, a shared ring pool of SLStackObj
 * entries and a shared vertex store. Each frame, RenderBegin resets the current buffer's counters,
 * transform, priority and render parameters. The Draw*, Set* and clip calls then take an entry
 * from the pool, fill it from the vertex store and the buffer's current paint, transform and
 * priority, and hand it to AddStack, which stamps the active blend, depth and alpha flags onto it.
 * Render then sets the projection, clears the target and walks the stack in order, issuing GL
 * state changes only when an entry differs from the one before. All per-buffer state is indexed by
 * gBuffIdx: SwapSubBuffer moves to an off-screen buffer drawn into a bitmap's framebuffer, and
 * SwapReset renders that buffer and steps back.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

class SLRender3D
{
	//-----------------------------------------------------------------------------------------------------------------------
	static public void Initialize()
	{
		// DrawText picks context 0 for text sizes up to 16 and context 1 for anything larger, so
		// these two cover every text size.
		gpTextContext[0] = new SLTextContext(16);
		gpTextContext[1] = new SLTextContext(32);
		
		// One pool serves all three buffers: 1024 × 3 = 3072 entries, handed out in rotation by
		// the draw calls, so an entry is reused after 3072 allocations whether or not it has been
		// rendered.
		gpStackList = SLStackObj.CreateArray(RENDER_STACK_MAX*SHADER_BUFFER_MAX);
		gpStackListCnt = 0;
		
		for(int i = 0; i < SHADER_BUFFER_MAX; i++)
		{
			mPaint[i] = new SLPaint();
			gStackCnt[i] = 0;
			gBgColor[i].set(0xff);
		}
		
		gVtxData.create(4096, 1024);
		gClipVtxData.create(1);
		gClipVtxData.setC(0, new byte[]{(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff,(byte) 0xff });
		gBuffIdx = 0;
		
		//----------------------------------------------
		//	shader初期化
		//----------------------------------------------
		String vtxsrc = "uniform mat4 u_projMatrix;"
					+"uniform mat4 u_modelMatrix;"
					+"attribute vec4 a_pos;"
					+"attribute vec4 a_texCoord;"
					+"attribute vec4 a_color;"
					+"varying highp vec2 v_texCoord;"
					+"varying highp vec4 v_color;"
					+"varying float v_bclip;"
					+"uniform bool u_bclip;"
					+"uniform bool u_bclip1;"
					+"uniform bool u_bclip2;"
					+"uniform bool u_bclip3;"
					+"uniform bool u_bclip4;"
					+"uniform vec4 u_clipPlane2;"
					+"uniform vec4 u_clipPlane3;"
					+"uniform vec4 u_clipPlane4;"
					+"void main()"
					+"{"
					+"\tgl_Position = u_projMatrix * u_modelMatrix * a_pos;"
					+"\t\tv_texCoord = a_texCoord.xy;"
					+"\tv_color = a_color/255.0;"
					+"\t\t\t\t\t\t}";

		// Program 0 outputs either texture times vertex colour or vertex colour alone, depending
		// on u_flag0. Program 1 does the same but discards fragments whose alpha is 0 or below
		// when u_flag1 is set. Both share the vertex shader, which divides a_color by 255 because
		// ColorPointer feeds unsigned bytes without normalising them.
		String fragmentsrc[] = {
				"precision mediump float;"
					+"\tvarying highp vec2 v_texCoord;"
					+"varying highp vec4 v_color;"
					+"varying float v_bclip;"
					+"uniform lowp sampler2D s_texture0;"
					+"uniform int u_flag0;"
					+"uniform int u_flag1;"
					+"void main()"
					+"{"
					+"\tif( u_flag0 != 0 )"
					+"{"
					+"\t\tgl_FragColor\t= texture2D(s_texture0, v_texCoord) * v_color;"
					+"\t}else{"
					+"\t\tgl_FragColor\t= v_color;"
					+"\t}"
					+"}",

					"precision mediump float;"
					+"\tvarying highp vec2 v_texCoord;"
					+"varying highp vec4 v_color;"
					+"varying float v_bclip;"
					+"uniform lowp sampler2D s_texture0;"
					+"uniform int u_flag0;"
					+"uniform int u_flag1;"
					+"void main()"
					+"{"
					+"\tvec4 baseColor;"
					+"\t\t \tif( u_flag0 != 0 )"
					+"{"
					+"\t\tbaseColor\t= texture2D(s_texture0, v_texCoord) * v_color; "
					+"\t}else{ "
					+"\t\tbaseColor\t= v_color;"
					+"\t}\t\t\t "
					+"\tif( u_flag1 != 0 && baseColor.a <= 0.0)"
					+"{"
					+"\t \t\tdiscard;"
					+"\t \t}else{"
					+"\t\tgl_FragColor\t= baseColor;"
					+"\t}"
					+"}"
				};
		// Handle slots are fixed and used by number throughout the class: 0 projection, 1 model, 2
		// position, 3 texcoord, 4 colour, 5 sampler, 6 and 7 the two flags. UpdateFlag depends on
		// slots 6 and 7 lining up with flag bits 0 and 1.
		for(int num = 0; num < gShader.length; num++)
		{
			gShader[num] = new SLShader(vtxsrc, fragmentsrc[num]);
			gShader[num].setup();
			gShader[num].setHandle(0, "u_projMatrix");
			gShader[num].setHandle(1, "u_modelMatrix");
			gShader[num].setHandle(2, "a_pos"  );
			gShader[num].setHandle(4, "a_color"  );
			gShader[num].setHandle(3, "a_texCoord");
			gShader[num].setHandle(5, "s_texture0");
			gShader[num].setHandle(6, "u_flag0");
			gShader[num].setHandle(7, "u_flag1");
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void Finalize()
	{
		// Drops references and releases the GL-side vertex stores and both shader programs.
		// Initialize must run again before any further drawing.
		if( gpTextContext[0] != null ) { gpTextContext[0] = null; }
		if( gpTextContext[1] != null ) { gpTextContext[1] = null; }

		for(int num = 0; num < SHADER_BUFFER_MAX; num++)
		{
			if( mPaint[num] != null ) {mPaint[num] = null;}
		}

		//バーテックスバッファの解放
		gVtxData.release();

		//シェーダーの解放
		for(int num = 0; num < SHADER_MAX; num++)
		{
			if( gShader[num] != null ) { SLFunc.ObjRelease( gShader[num] ); gShader[num] = null;}
		}

		gClipVtxData.release();
	}
	//---------------------------------------------------------------------------------------------------------
	static public void clipRect(float x, float y, float w, float h)
	{
		// Stencil testing stays enabled after this returns, so every later draw is clipped until
		// clearClip runs. Render calls it while replaying a RENDER_CLIP_RECT entry, with the base
		// model matrix current.
		GLES20.glEnable(GLES20.GL_STENCIL_TEST);
		// checkRect gives the slot of an identical rectangle already written since the last
		// gClipObj clear, or -1 when none exists. In that case the rectangle still has to be drawn
		// into the stencil buffer.
		int idx = gClipObj[gBuffIdx].checkRect(x, y, w, h);
		if( idx == -1 )
		{
			idx = gClipObj[gBuffIdx].setRect(x, y, w, h);
			// With no free slot left, every stencil bit is wiped and slot 0 is reused, so any clip
			// regions written earlier are lost.
			if( idx == -1 )
			{
				GLES20.glStencilMask(0xff);
				GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);
				idx = 0;
			}
			
			// Each slot owns one stencil bit, for example slot 2 uses mask 1<<2 = 4, so up to
			// eight rectangles can coexist in an 8-bit stencil buffer without disturbing each
			// other.
			GLES20.glStencilMask(1<<idx);
			// GL_NEVER fails the depth test for every fragment, so the quad writes no colour and
			// no depth. Because the stencil op is REPLACE for depth-fail too, the stencil bit is
			// still written. This only works while depth testing is enabled, so it is switched on
			// here and switched back off afterwards if it was off before.
			GLES20.glDepthFunc(GLES20.GL_NEVER);

			boolean ck = false;
			if( !GLES20.glIsEnabled(GLES20.GL_DEPTH_TEST) )
			{
				GLES20.glEnable(GLES20.GL_DEPTH_TEST);
				ck = true;
			}
			GLES20.glDepthMask(false);
			GLES20.glStencilFunc(GLES20.GL_ALWAYS, 1<<idx, 1<<idx);
			GLES20.glStencilOp(GLES20.GL_REPLACE, GLES20.GL_REPLACE, GLES20.GL_REPLACE);

			// The quad uses the same y-negated, top-left-origin convention as the other draws,
			// with vertices ordered top-left, bottom-left, top-right, bottom-right for the strip.
			// The texture is unbound so the texture flag state does not matter for a stencil-only
			// pass.
			gClipVtxData.setV(0, new float[]{x, -y, 0, x, -(y+h), 0, x+w, -y, 0, x+w, -(y+h), 0 });
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			VertexPointer(3, gClipVtxData.vBuf);
			ColorPointer(4, gClipVtxData.cBuf);
			UpdateModelMatrix();

			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			GLES20.glDepthMask(true);

			// Restores the LEQUAL depth function that Render relies on for priority ordering.
			GLES20.glDepthFunc(GLES20.GL_LEQUAL);
	
			// From here on, fragments pass only where this rectangle's bit is set, and the stencil
			// contents stay unchanged.
			GLES20.glStencilFunc(GLES20.GL_EQUAL, 1<<idx, 1<<idx);
			GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
			if( ck ) { GLES20.glDisable(GLES20.GL_DEPTH_TEST); }
		}else{
			// The rectangle is already in the stencil buffer, so only the test is reselected and
			// nothing is redrawn.
			GLES20.glStencilMask(1<<idx);
			
			GLES20.glStencilFunc(GLES20.GL_EQUAL, 1<<idx, 1<<idx);
			GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
		}
	}
	//---------------------------------------------------------------------------------------------------------
	static public void clearClip()
	{
		// Stencil contents are left in place. gClipObj still records them, so a later clipRect for
		// the same rectangle within this Render reuses its bit without redrawing.
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void RenderBegin()
	{
		// The shared vertex store and the total count are reset only for buffer 0, because
		// sub-buffers are entered while buffer 0's queued entries still point into that store.
		if( gBuffIdx == 0 )
		{
			gVtxData.reset();
			gStackCntAll = 0;
		}
		gStackCnt[gBuffIdx] = 0;

		// Transform, priority and render parameters, including the 3D flag, return to defaults
		// here, so SetView3D, blend modes and similar calls must be made again after each
		// RenderBegin.
		InitTransform();
		InitPriority();
		InitParam();
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void RenderEnd()
	{

	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void Render()
	{
		// putData runs before any draw because every queued entry reads its vertices from
		// gVtxData.
		gVtxData.putData();

		float w,h;
		// The viewport is the same for every buffer; for example, a DPI scale of 2 gives 1024 ×
		// 1024.
		w = (RENDER_WIDTH)*(SLFunc.GetDpiScale());
		h = (RENDER_HEIGHT)*(SLFunc.GetDpiScale());
		GLES20.glViewport(0, 0, (int)w, (int)h);
		gProjMtx.identity();
		boolean is3D = gRenderParam[gBuffIdx].isOn(RENDER_PARAM_3D);
		SLCamera pCamera = gCamera[gBuffIdx];
		float near = 1;
		if( is3D )
		{
			SLVec3 pos = pCamera.getPos();
			float fovy = pCamera.getFovy();
			float far = 4096*16;
			// The near plane is placed where a width of w exactly fills the horizontal field of
			// view. For example, w = 512 and fovy = 90 give tan(45°) = 1, so near = 512.
			near = 1*w/(float)Math.tan(fovy*0.5*3.141592653/180);
			float x = w/2;
			float y = h/2;
			// Buffer 0 uses a frustum centred on the axis. Sub-buffers shift the frustum by the
			// camera's x and y instead.
			if( gBuffIdx == 0 ) { gProjMtx.frustum(-x, x, -y, y, near, far ); }
			else {
				gProjMtx.frustum(-pos.x, -pos.x+w, pos.y,-(h-pos.y), near, far );
			}
			
			gProjMtx.translate(0, 0, -(0+240+near));
		}else{
			if( gBuffIdx == 0 )
			{
				// Sub-buffers swap bottom and top, so their output lands in the framebuffer
				// flipped vertically compared with buffer 0.
				gProjMtx.ortho(-w/2, w/2, -h/2, h/2, -100, 4096*16);
			}
			else
			{
				gProjMtx.ortho(-w/2, w/2, h/2,-h/2, -100, 4096*16);
			}
			// Moves the origin to the top-left corner. Since draw calls negate y, a y of 100 ends
			// up 100 units below the top edge.
			gProjMtx.translate(-w/2, h/2, 0);
		}
		
		if( is3D )
		{ //パースに合わせて表示が小さくなるのを調整
			// The cosine cancels out, so the scale is (240 + near) / near, which undoes the
			// shrinking caused by the extra 240 units of depth. With near = 512 this is 752 / 512
			// ≈ 1.47.
			float val = SLMath.CosDeg(pCamera.getFovy()/2);
			float old = near*val;
			float now = (0+240+near)*val;
			float scale = now/old;
			gProjMtx.scale(scale, scale, 1);

			SLVec3 pos = pCamera.getPos();
			float camZ = -pos.z;
			SLVec3 rot = pCamera.getRotate();
		
			// In 3D, depth testing is off and entries draw in stack order. In 2D it is on with
			// LEQUAL, so the priority-derived z decides overlap.
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		}else{
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		}
		checkGlError("!!!!!!!!!!1");
		GLES20.glEnable(GLES20.GL_BLEND);
		checkGlError("!!!!!!!!!!2");

		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		// These locals mirror the GL state already set. Each one starts at the value that matches
		// the state Render sets just below, so the per-entry checks issue a GL call only when the
		// state actually changes.
		int oldType = -1;
			
		int blend = 0;
		boolean isDepthTest = true;
		boolean isAlphaTest = true;
		
		if( gBuffIdx == 0 )
		{
			// Buffer 0 draws to the default framebuffer, while sub-buffers draw to the framebuffer
			// of the bitmap given to SwapSubBuffer.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}else{
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, gRenderBmp[gBuffIdx].getFrameBuffer());
		}
		checkGlError("!!!!!!!!!!!");
		float c[] = new float[4];
		gBgColor[gBuffIdx].conv(c);
		GLES20.glClearColor(c[0], c[1], c[2], c[3]);
		
		// Clip slots are forgotten and the stencil buffer is cleared to 0 with a full write mask,
		// so no clip region survives from an earlier Render.
		gStencil[gBuffIdx] = 0;
		gClipObj[gBuffIdx].clear();
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);
		GLES20.glStencilMask(0xff);
		GLES20.glClearStencil(0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT|GLES20.GL_STENCIL_BUFFER_BIT);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		
		// Starting with the alpha-test program matches isAlphaTest = true above and the
		// RENDER_FLAG_ALPHA_TEST bit set below.
		gShaderNow = gShader[SHADER_ALPHA];
		gShaderNow.useProgram();

		{
			// Only position (slot 2) and colour (slot 4) are enabled here. The texcoord array is
			// enabled the first time TexCoordPointer runs.
			int list[] = {2, 4};
			for(int i = 0 ; i < list.length; i++)
			{
				int handle = gShaderNow.getHandle(list[i]);
				GLES20.glEnableVertexAttribArray(handle);
			}
		}

		// Clearing both the flag copy and the cache, then setting the alpha-test bit, makes
		// UpdateFlag upload the flag uniforms to the new program.
		gGlFlag = 0;
		gGlFlagOld = 0;
		GLFlagOn(RENDER_FLAG_ALPHA_TEST);
		UpdateFlag();
		UpdateProjMatrix();
		
		gModelMtx.identity();
		// The base matrix is pushed once and popped after the loop. Each entry pushes and pops its
		// own transform on top of it.
		gModelMtx.pushMatrix();
		if( gBuffIdx == 0 )
		{
			gModelMtx.scale(gDefaultScale.x, gDefaultScale.y, 1);
		}
		
		float w_2;
		float h_2;
		if( !is3D )
		{
			if( gBuffIdx == 0 )
			{
				w_2 = CLIP_WIDTH;
				h_2 = CLIP_HEIGHT;
			}else
			{
				w_2 = gRenderBmp[gBuffIdx].getWidth();
				h_2 = gRenderBmp[gBuffIdx].getHeight();
			}
		}else{
			SLVec3 pos = pCamera.getPos();
			float camZ = -pos.z;
			// The 3D model transform pushes the scene to the camera's depth, tilts it about x by
			// the camera rotation, then pans by the camera's x and y.
			gModelMtx.translate(0, 0, camZ);


			SLVec3 rot = pCamera.getRotate();
			gModelMtx.rotate(rot.x, 1, 0, 0 );

			gModelMtx.translate(-pos.x, pos.y, 0);
		}
		int oldTex = 0;
	
		// Entries are replayed in the order they were queued, including clip and texture-filter
		// entries, so each one affects only the entries after it.
		for(int num = 0; num < gStackCnt[gBuffIdx]; num++)
		{
			SLStackObj obj = gpStack[gBuffIdx][num];
			boolean ck = false;
			if( obj.type != oldType ) { ck = true; }
			// Higher priority and later entries get a larger z. For example, priority 138 (base
			// 128 + 10) at index 32 gives -61568 + 138 × 128 + 2 = -43902. The index / 16 term
			// separates entries that share a priority.
			float zz = -61568.0f + obj.pri*PRIORITY_SIZE + num/16.0f;
			if( is3D )
			{
				zz = 0;
			}else{
				// Equality here means the state is wrong for this entry. For example, with the OFF
				// flag set while isDepthTest is still true, depth testing gets disabled.
				if( obj.flag.isOn(RENDER_PARAM_DEPTH_TEST_OFF) == isDepthTest )
				{
					if( obj.flag.isOn(RENDER_PARAM_DEPTH_TEST_OFF) ) { isDepthTest = false; }else{ isDepthTest = true; }
					if( isDepthTest )
					{
						GLES20.glEnable(GLES20.GL_DEPTH_TEST);		
					}else{
						GLES20.glDisable(GLES20.GL_DEPTH_TEST);
					}
				}
			}
			// Alpha test is done by switching between program 0 and program 1 and setting flag bit
			// 1, since this shader setup has no fixed-function alpha test.
			if( obj.flag.isOn(RENDER_PARAM_ALPHA_TEST_OFF) == isAlphaTest )
			{
				if( obj.flag.isOn(RENDER_PARAM_ALPHA_TEST_OFF) ) { isAlphaTest = false; }else{ isAlphaTest = true; }
				ChangeShader(isAlphaTest ? 1:0);
				if( isAlphaTest )
				{
					GLFlagOn(RENDER_FLAG_ALPHA_TEST);
				}else{
					GLFlagOff(RENDER_FLAG_ALPHA_TEST);
				}
			}
			// Blend flags are checked in the order NONE, SUB, ADD, default. The blend local avoids
			// repeating glBlendFunc for runs of entries with the same mode.
			if( obj.flag.isOn(RENDER_PARAM_BLEND_NONE)  )
			{ //No Blend
				if( blend != RENDER_PARAM_BLEND_NONE )
				{
					GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
				}
				blend = RENDER_PARAM_BLEND_NONE;
			}else
			if( obj.flag.isOn(RENDER_PARAM_BLEND_SUB) )
			{
				if( blend != RENDER_PARAM_BLEND_SUB )
				{
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				}
				blend = RENDER_PARAM_BLEND_SUB;
			}else
			if( obj.flag.isOn(RENDER_PARAM_BLEND_ADD)  )
			{ //Blend Add
				// The ADD entry sets an additive GL blend function, and it sets blend to ADD, so a
				// following default entry will reset it.
				if( blend != RENDER_PARAM_BLEND_ADD )
				{
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				}
				blend = RENDER_PARAM_BLEND_ADD;
			}else{
				if( blend != 0 )
				{
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				}
				blend = 0;
			}

			switch( obj.type )
			{
			case RENDER_SHAPE_IMAGE16:
			case RENDER_SHAPE_IMAGE:
				// ck is true for the first entry after a different type, so the texture flag is
				// only set then. Within a run of images, a texture is rebound only when it differs
				// from the last one bound.
				if( ck )
				{
					GLFlagOn(RENDER_FLAG_TEXTURE);
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, obj.texName);
				}else{
					if( oldTex != obj.texName ){
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, obj.texName);
					}
				}
				
				TexCoordPointer(2, obj.uv);
				VertexPointer(3, obj.vtx);
				ColorPointer(4, obj.color);

				// The quad is built centred on the origin, so it is shifted by half its scaled
				// size to put its top-left at (x, y). For example, a 32 × 16 image at (100, 50)
				// with scale 2 has fd[0] = 16 and w1 = 32, giving a centre at x = 132; the scaled
				// 64-unit width then spans 100 to 164. Rotation and scale act about that centre.
				float w1 = obj.fd[0] * SLMath.Abs(obj.fd[4]);
				float h1 = obj.fd[1] * SLMath.Abs(obj.fd[5]);
				gModelMtx.pushMatrix();
				gModelMtx.translate( obj.fd[2] + w1, -(obj.fd[3] + h1), zz );
				gModelMtx.rotate( obj.fd[6], 0, 0, -1 );
				gModelMtx.scale( obj.fd[4], obj.fd[5], 1 );
				UpdateModelMatrix();
				oldTex = obj.texName;
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, obj.cnt);

				checkGlError("glDrawArrays image");
				gModelMtx.popMatrix();
			break;
			case RENDER_SHAPE_FILL_RECT:
			case RENDER_SHAPE_POLYGON:
				if( ck )
				{
					// Unbinding the texture and clearing the flag lets the shader output vertex
					// colour alone.
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
					GLFlagOff(RENDER_FLAG_TEXTURE);
				}

				VertexPointer(3, obj.vtx);
				ColorPointer(4, obj.color);
				gModelMtx.pushMatrix();

				// Uses the same placement as images. Polygons store zero in fd[0..3], so for them
				// only scale and rotation about the origin apply.
				w1 = obj.fd[0] * SLMath.Abs(obj.fd[4]);
				h1 = obj.fd[1] * SLMath.Abs(obj.fd[5]);

				gModelMtx.translate( obj.fd[2] + w1, -(obj.fd[3] + h1), zz );
				gModelMtx.rotate( obj.fd[6], 0, 0, -1 );
				gModelMtx.scale( obj.fd[4], obj.fd[5], 1 );
				
				UpdateModelMatrix();
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, obj.cnt);
				gModelMtx.popMatrix();
			break;

			case RENDER_SHAPE_LINE:
				if( ck )
				{
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
					GLFlagOff(RENDER_FLAG_TEXTURE);
				}
				// Line width is applied for every line.
				GLES20.glLineWidth(obj.fd[7]);
				// Line vertices hold two floats each, and only the priority z is added, so scale
				// and rotation set with SetTransform do not affect lines.
				VertexPointer(2, obj.vtx);

				ColorPointer(4, obj.color);

				gModelMtx.pushMatrix();
				gModelMtx.translate( 0, 0, zz );
				UpdateModelMatrix();
				
				GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2);
				gModelMtx.popMatrix();
			break;
			case RENDER_SHAPE_NEAREST:
			case RENDER_SHAPE_LINEAR:
				// The filter parameter applies to whichever texture is bound, so the target
				// texture is bound first. SetNearest and SetLinear add this entry to the stack.
				if( ck || oldTex != obj.texName ){
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, obj.texName);
				}
				if( obj.type == RENDER_SHAPE_NEAREST )
				{
					// Only the magnification filter changes, and the setting stays on that texture
					// for every later draw until another such entry changes it.
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
				}else{									
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				}
				oldTex = obj.texName;
					break;
			case RENDER_CLIP_RECT:
				// Clip entries carry x, y, w, h in fd[2..5], the same slots that image entries use
				// for position and scale.
				clipRect(obj.fd[2],obj.fd[3],obj.fd[4],obj.fd[5]);
				break;
			case RENDER_CLIP_CLEAR:
				clearClip();
				break;
			default: break;
			}
			oldType = obj.type;
		}
		// Ends with stencil testing off and the base matrix popped, so the next Render starts from
		// a clean state.
		clearClip();
		gModelMtx.popMatrix();
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public final void GLFlagOn(int flag)
	{
		// GLFlagOn and GLFlagOff each change one bit of gGlFlag and upload right away through
		// UpdateFlag.
		gGlFlag |= flag;
		UpdateFlag();
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public final void GLFlagOff(int flag)
	{
		gGlFlag &= ~flag;
		UpdateFlag();
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public final void UpdateFlag()
	{
		// Uploads happen only when the flags changed since the last upload. Bit n goes to handle n
		// + 6; for example, gGlFlag = 3 sets both u_flag0 and u_flag1 to 1.
		if( gGlFlag != gGlFlagOld )
		{
			for(int num = 0; num < 2; num++)
			{
				int on = ( gGlFlag & (1<<num) ) != 0 ? 1:0;
				int handle = gShaderNow.getHandle(num+6);
				GLES20.glUniform1i(handle, on);
			}
			gGlFlagOld = gGlFlag;
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public final void TexCoordPointer( int size, FloatBuffer uv )
	{
		// This also enables the texcoord array, because Render and ChangeShader enable only
		// position and colour. Stride is size × 4 bytes of tightly packed floats.
		int handle = gShaderNow.getHandle(3);

		if(handle != -1)
		{
			GLES20.glEnableVertexAttribArray(handle);
			checkGlError("glEnableVertexAttribArray uv handle");
			GLES20.glVertexAttribPointer(handle, size, GLES20.GL_FLOAT, false/*normalized*/, size*4, uv); 
			checkGlError("glVertexAttribPointer uv handle");
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public final void VertexPointer( int size, FloatBuffer vtx )
	{
		// This does not enable the array; it assumes Render or ChangeShader already enabled slot 2
		// on the current program.
		int handle = gShaderNow.getHandle(2);
		
		if(handle != -1)
		{
			GLES20.glVertexAttribPointer(handle, size, GLES20.GL_FLOAT, false/*normalized*/, size*4, vtx);
			checkGlError("glVertexAttribPointer vtx handle");
		}
		
	}
	static public final void ColorPointer( int size, ByteBuffer color )
	{
		// Colour is passed as four unsigned bytes per vertex with no normalisation, so the stride
		// equals size, and the vertex shader scales by 1/255.
		int handle = gShaderNow.getHandle(4);
		
		if(  handle != -1 )
		{
			GLES20.glVertexAttribPointer(handle, size, GLES20.GL_UNSIGNED_BYTE, false/*normalized*/, size, color); 
			checkGlError("glVertexAttribPointer color handle");
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public final void ResetPointer()
	{
		// Disables every attribute slot the current program exposes; slots whose handle is -1 are
		// skipped.
		int list[] = {2, 3, 4, 5};
		for(int i = 0 ; i < list.length; i++)
		{
			int handle = gShaderNow.getHandle(list[i]);
			if( handle != -1 )
			{
				GLES20.glDisableVertexAttribArray(handle);
			}
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public final void UpdateProjMatrix()
	{
		// Matrix uniforms belong to a program, so this must run again after any program switch, as
		// ChangeShader does.
		int handle = gShaderNow.getHandle(0);	
		if( handle != -1 )
		{
			GLES20.glUniformMatrix4fv(handle, 1, false, gProjMtx.get(), 0);
			
			checkGlError("glUniformMatrix4fv");
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public final void UpdateModelMatrix()
	{
		int handle = gShaderNow.getHandle(1);
		if( handle != -1 )
		{
			GLES20.glUniformMatrix4fv(handle, 1,  false, gModelMtx.get(), 0);
			
			checkGlError("glUniformMatrix4fv");
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void ChangeShader(int shader_num)
	{

		// Nothing happens when the requested program is already current.
		if( gShader[shader_num] != gShaderNow )
		{
			gShaderNow = gShader[shader_num];
			gShaderNow.useProgram();

			{		
				int list[] = {2, 4};
				for(int i = 0 ; i < list.length; i++)
				{
					int handle = gShaderNow.getHandle(list[i]);
					GLES20.glEnableVertexAttribArray(handle);
				}
			}
		
			// Resetting the cache makes UpdateFlag send the current flag bits to the newly active
			// program whenever gGlFlag is not 0.
			gGlFlagOld = 0;
			UpdateFlag();
			UpdateProjMatrix();
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void checkGlError(String op)
	{
		int error;
		// The first pending error is logged and then thrown, so any later errors still queued in
		// GL stay there.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
		{
			String hex = "0x" + Integer.toHexString(error);
			Log.e(TAG, op + ": glError " + hex);
			throw new RuntimeException(op + ": glError " + hex);
		}
		
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public boolean AddStack( final SLStackObj pStack )
	{
		// A full stack returns false and drops the entry. The pool slot the caller took is still
		// consumed.
		if( gStackCnt[gBuffIdx] >= RENDER_STACK_MAX )
		{
			return false;
		}
		
		// Render parameters are copied onto the entry when it is queued, so changing blend, depth
		// or alpha settings affects only draws made afterwards. NONE wins over SUB, and SUB wins
		// over ADD.
		if( gRenderParam[gBuffIdx].isOn(RENDER_PARAM_BLEND_NONE)  )
		{
			pStack.flag.on(RENDER_PARAM_BLEND_NONE);
		}else
		if( gRenderParam[gBuffIdx].isOn(RENDER_PARAM_BLEND_SUB) )
		{ //Sub Blend
			// A SUB render parameter is stored on the entry as the SUB flag, so Render takes the
			// SUB branch for it.
			pStack.flag.on(RENDER_PARAM_BLEND_SUB);
		}else
		if( gRenderParam[gBuffIdx].isOn(RENDER_PARAM_BLEND_ADD) )
		{
			pStack.flag.on(RENDER_PARAM_BLEND_ADD);
		}
		if( gRenderParam[gBuffIdx].isOn(RENDER_PARAM_DEPTH_TEST_OFF) )
		{
			pStack.flag.on(RENDER_PARAM_DEPTH_TEST_OFF);
		}
		if( gRenderParam[gBuffIdx].isOn(RENDER_PARAM_ALPHA_TEST_OFF) )
		{
			pStack.flag.on(RENDER_PARAM_ALPHA_TEST_OFF);
		}
		gpStack[gBuffIdx][gStackCnt[gBuffIdx]] = pStack;
		gStackCnt[gBuffIdx]++;
		gStackCntAll++;
		return true;
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void InitParam()
	{
		// The default value 0 means normal alpha blending, depth test on, alpha test on and 2D
		// view.
		gRenderParam[gBuffIdx].set( RENDER_PARAM_DEAFULT );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetBlendDefault()
	{
		gRenderParam[gBuffIdx].off( RENDER_PARAM_BLEND_ADD );
		gRenderParam[gBuffIdx].off( RENDER_PARAM_BLEND_SUB );
		// SetBlend(true) also clears the NONE bit, so the default mode blends again.
		SetBlend( true );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetBlendAdd()
	{
		gRenderParam[gBuffIdx].on( RENDER_PARAM_BLEND_ADD );
		gRenderParam[gBuffIdx].off( RENDER_PARAM_BLEND_SUB );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetBlendSub()
	{
		gRenderParam[gBuffIdx].on( RENDER_PARAM_BLEND_SUB );
		gRenderParam[gBuffIdx].off( RENDER_PARAM_BLEND_ADD );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetBlend(boolean flag)
	{
		// The OFF/NONE bits are stored inverted so that an all-zero parameter set means every
		// feature is on.
		gRenderParam[gBuffIdx].setBool( RENDER_PARAM_BLEND_NONE, !flag );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetDepthTest(boolean flag)
	{
		gRenderParam[gBuffIdx].setBool( RENDER_PARAM_DEPTH_TEST_OFF, !flag );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetAlphaTest(boolean flag)
	{
		gRenderParam[gBuffIdx].setBool( RENDER_PARAM_ALPHA_TEST_OFF, !flag );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetView2D()
	{
		gRenderParam[gBuffIdx].off( RENDER_PARAM_3D );
		// Render reads the camera only while the 3D parameter is set, so clearing it here is not
		// needed for 2D output.
		gCamera[gBuffIdx] = null;
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetView3D(SLCamera pCamera)
	{
		gRenderParam[gBuffIdx].on( RENDER_PARAM_3D );
		gCamera[gBuffIdx] = pCamera;
	}

	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetBGColor( int r, int g, int b )
	{
		// Applied through glClearColor when this buffer is next rendered.
		gBgColor[gBuffIdx].set(r,g,b);
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetBGColor( int color )
	{
		gBgColor[gBuffIdx].set(color);
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetColor(int r, int g, int b, int a)
	{
		// Each buffer has its own paint, so colours set inside a sub-buffer do not leak back to
		// the outer buffer.
		mPaint[gBuffIdx].setColor(r,g,b,a);
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetColor(int color)
	{
		mPaint[gBuffIdx].setColor(color);
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetLineWidth(float strokeWidth)
	{
		mPaint[gBuffIdx].setStrokeWidth(strokeWidth);
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawLine(float x1, float y1, float x2, float y2)
	{
		// A line takes one vertex unit. The colour and vertex buffers of that unit are handed
		// straight to the entry.
		SLVtxData d = gVtxData.get(1);
		// Stack objects come from a ring pool with room for the stacks of all buffers. Entries
		// are reused after that many allocations.
		SLStackObj obj = gpStackList[gpStackListCnt];
		obj.init();
		gpStackListCnt++;
		if( gpStackListCnt >= gpStackList.length ) { gpStackListCnt = 0; }

		for(int i = 0; i < 2; i++)
		{
			d.setColor(i, mPaint[gBuffIdx].getColor() );
		}
		
		// Two floats per vertex, matching VertexPointer(2, ...) in Render, with y negated to fit
		// the top-left-origin projection.
		d.vtx[d.sV+0] = x1;
		d.vtx[d.sV+1] = -y1;
		d.vtx[d.sV+2] = x2;
		d.vtx[d.sV+3] = -y2;
		// Advances past the full 18-float unit even though a line uses only 4 floats, keeping
		// every unit the same size.
		d.setPos( d.sV+18 );

		obj.type = RENDER_SHAPE_LINE;
		obj.vtx = d.getVBuf();
		// The priority stored on the entry is the sum of base and fine priority, both read from
		// the current buffer.
		obj.pri = (short) (gBasePriority[gBuffIdx] + gPriority[gBuffIdx]);
		obj.color = d.getCBuf();
		obj.fd[7] = mPaint[gBuffIdx].getStrokeWidth();
		AddStack( obj );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawLine(float x1, float y1, float x2, float y2, int color)
	{
		// The colour overloads save the paint colour, draw, and then restore it, so the one-off
		// colour does not persist.
		int c = mPaint[gBuffIdx].getColor().color;
		SetColor( color );
		DrawLine(x1, y1, x2, y2 );
		SetColor( c );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawLineEx(float x1, float y1, float x2, float y2, float lineWidth)
	{
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawLineEx(float x1, float y1, float x2, float y2, int color, float lineWidth)
	{
		int c = mPaint[gBuffIdx].getColor().color;
		SetColor( color );
		DrawLineEx(x1, y1, x2, y2, lineWidth );
		SetColor( c );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawRect(float x,float y, float w, float h )
	{
		// Stores position and size in fd[2..5], the stroke width in fd[7] and the paint colour in
		// four vertex colours; no vertex positions are written.
		SLVtxData d = gVtxData.get(1);
		SLStackObj obj = gpStackList[gpStackListCnt];
		obj.init();
		gpStackListCnt++;
		if( gpStackListCnt >= gpStackList.length ) { gpStackListCnt = 0; }

		obj.type = RENDER_SHAPE_RECT;
		obj.pri = (short) (gBasePriority[gBuffIdx] + gPriority[gBuffIdx]);

		obj.fd[2] = x;
		obj.fd[3] = y;
		obj.fd[4] = w;
		obj.fd[5] = h;
		obj.fd[7] = mPaint[gBuffIdx].getStrokeWidth();
		obj.color = d.getCBuf();
		for(int i = 0; i < 4; i++)
		{
			d.setColor(i, mPaint[gBuffIdx].getColor() );
		}
		AddStack( obj );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawRect(float x, float y, float w, float h, int color )
	{
		int c = mPaint[gBuffIdx].getColor().color;
		SetColor( color );
		DrawRect(x, y, w, h);
		SetColor( c );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawRectEx(float x,float y, float w, float h, float lineWidth)
	{
		// The line width stays set on this buffer's paint after the call returns.
		SetLineWidth( lineWidth );
		DrawRect(x,y,w,h);
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawRectEx(float x, float y, float w, float h, int color, float lineWidth)
	{
		int c = mPaint[gBuffIdx].getColor().color;
		SetColor( color );
		DrawRectEx(x, y, w, h, lineWidth );
		SetColor( c );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawFillRect(float x, float y, float ofsx, float ofsy, SLStackData[] istack, int cnt)
	{
		// A count of 0 or less queues nothing. Each quad comes from one SLStackData and takes one
		// vertex unit, all drawn as one strip.
		if( cnt > 0 )
		{
			SLVtxData data = gVtxData.get(cnt);
			SLStackObj obj = gpStackList[gpStackListCnt];
			obj.init();
			gpStackListCnt++;
			if( gpStackListCnt >= gpStackList.length ) { gpStackListCnt = 0; }
			
			SetVtxData( null, ofsx, ofsy, istack, data, cnt );

			obj.vtx = data.getVBuf();
			obj.uv = data.getUBuf();
			obj.color = data.getCBuf();
			// Each quad uses 6 strip vertices, but the last one's two join slots are unused; for
			// example, cnt = 3 draws 16 vertices.
			obj.cnt = (short) (6*cnt-2);
	
			obj.type = RENDER_SHAPE_FILL_RECT;
			obj.fd[0] = ofsx;
			obj.fd[1] = ofsy;
			obj.fd[2] = x;
			obj.fd[3] = y;
			obj.fd[4] = gTransScale[gBuffIdx].x;
			obj.fd[5] = gTransScale[gBuffIdx].y;
			obj.fd[6] = gTransRotate[gBuffIdx];
	
			AddStack( obj );	
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawFillRect( float x, float y, float w, float h)
	{
		SLVtxData d = gVtxData.get(1);
		SLStackObj obj = gpStackList[gpStackListCnt];
		obj.init();
		gpStackListCnt++;
		if( gpStackListCnt >= gpStackList.length ) { gpStackListCnt = 0; }
		obj.type = RENDER_SHAPE_FILL_RECT; //PolyGonと同じ
		obj.vtx = d.getVBuf();

		// The quad is centred on the origin, and fd[0..1] keep the half sizes so that Render can
		// shift it to put its top-left at (x, y).
		float w_2 = w/2;
		float h_2 = h/2;
		d.vtx[d.sV+0] = -w_2;
		d.vtx[d.sV+1] = h_2;
		d.vtx[d.sV+2] = 0;
		d.vtx[d.sV+3] = -w_2;
		d.vtx[d.sV+4] = -h_2;
		d.vtx[d.sV+5] = 0;
		d.vtx[d.sV+6] = w_2;
		d.vtx[d.sV+7] = h_2;
		d.vtx[d.sV+8] = 0;
		d.vtx[d.sV+9] = w_2;
		d.vtx[d.sV+10] = -h_2;
		d.vtx[d.sV+11] = 0;

		d.setPos( d.sV+18 );
		obj.pri = (short) (gBasePriority[gBuffIdx] + gPriority[gBuffIdx]);
		obj.fd[0] = w_2;
		obj.fd[1] = h_2;
		obj.fd[2] = x;
		obj.fd[3] = y;
		obj.fd[4] = gTransScale[gBuffIdx].x;
		obj.fd[5] = gTransScale[gBuffIdx].y;
		obj.fd[6] = gTransRotate[gBuffIdx];
	
		obj.color = d.getCBuf();
		for(int i = 0; i < 4; i++)
		{
			d.setColor(i, mPaint[gBuffIdx].getColor() );
		}

		AddStack( obj );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawFillRect(float x, float y, float w, float h, int color )
	{
		int c = mPaint[gBuffIdx].getColor().color;
		SetColor( color );
		DrawFillRect(x, y, w, h);
		SetColor( c );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawFillRectEx(float x,float y, float w, float h, float lineWidth)
	{
		SetLineWidth( lineWidth );
		DrawFillRect(x,y,w,h);
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawFillRectEx(float x, float y, float w, float h, int color, float lineWidth)
	{
		int c = mPaint[gBuffIdx].getColor().color;
		SetColor( color );
		DrawFillRectEx(x, y, w, h, lineWidth );
		SetColor( c );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawPolygon( float[] x, float[] y, int cnt)
	{
		if( cnt >= 3 )
		{
			// Vertex units hold 6 vertices each, so the count is rounded up; for example, 7 points
			// reserve 2 units.
			SLVtxData d = gVtxData.get((cnt+5)/6);
			SLColor col = mPaint[gBuffIdx].getColor();
			final byte r = (byte) (col.r&0xff);
			final byte g = (byte) (col.g&0xff);
			final byte b = (byte) (col.b&0xff);
			final byte a = (byte) (col.a&0xff);
			int si;
			float zz = 0;
			float vtx[] = d.vtx;
			int sv = d.sV;
			byte color[] = d.color;
			int sc = d.sC;
			for(int num = 0; num < cnt; num++)
			{
				//網目がならないようにする = アクセスが変わるとき(奇数)は0,d-1,1,d-2という順番
				if( num%2 == 0 ) { si = num/2; }else{ si = cnt-1-(num/2); }
				vtx[sv+0] = x[si];
				vtx[sv+1] = -y[si];
				vtx[sv+2] = zz;
				sv += 3;
				// Writes one RGBA colour per point.
				for(int i = 0; i < 1; i++)
				{
					color[sc+0] = r; color[sc+1] = g; color[sc+2] = b; color[sc+3] = a; sc += 4;
				}
			}
			// Skips the store past every reserved unit, at 18 floats each.
			d.setPos(d.sV+d.max*18);
			SLStackObj obj = gpStackList[gpStackListCnt];
			obj.init();
			gpStackListCnt++;
			if( gpStackListCnt >= gpStackList.length ) { gpStackListCnt = 0; }

			obj.type = RENDER_SHAPE_POLYGON;
			obj.vtx = d.getVBuf();
			obj.color = d.getCBuf();
			obj.pri = (short) (gBasePriority[gBuffIdx] + gPriority[gBuffIdx]);
			// No offset is stored, so points are drawn at their own coordinates, with scale and
			// rotation acting about (0, 0).
			obj.fd[0] = 0;
			obj.fd[1] = 0;
			obj.fd[2] = 0;
			obj.fd[3] = 0;
			obj.fd[4] = gTransScale[gBuffIdx].x;
			obj.fd[5] = gTransScale[gBuffIdx].y;
			obj.fd[6] = gTransRotate[gBuffIdx];
			obj.cnt = (short) cnt;
			
			AddStack( obj );
		}
	
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawPolygon(float[] x, float[] y, int cnt, int color)
	{
		int c = mPaint[gBuffIdx].getColor().color;
		SetColor( color );
		DrawPolygon(x, y, cnt );
		SetColor( c );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetTextSize(float size)
	{
		mPaint[gBuffIdx].setTextSize(size);
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawText( char[] text, int index, int count, float x, float y)
	{
		// A text size of 20, for example, selects context 1, the one created with 32.
		int num = (mPaint[gBuffIdx].getTextSize() > 16 ) ? 1:0;
		gpTextContext[num].drawString(text, index, count, x, y, false, mPaint[gBuffIdx]);
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawText(String text, float x, float y)
	{
		int num = (mPaint[gBuffIdx].getTextSize() > 16 ) ? 1:0;
		gpTextContext[num].drawString(text, x, y, false, mPaint[gBuffIdx]);
	}

	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawText(String text, float x, float y,boolean bStencil)
	{
		int num = (mPaint[gBuffIdx].getTextSize() > 16 ) ? 1:0;
		 gpTextContext[num].drawString(text, x, y, bStencil, mPaint[gBuffIdx]);
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawText(String text, float x, float y, SLPaint paint)
	{
		// The context is chosen from this buffer's paint text size, while the glyphs are drawn
		// with the paint passed in.
		int num = (mPaint[gBuffIdx].getTextSize() > 16 ) ? 1:0;
		gpTextContext[num].drawString(text, x, y, false, paint);
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawTextEx(String text, float x, float y, float lineWidth, SLPaint paint)
	{
		int num = (mPaint[gBuffIdx].getTextSize() > 16 ) ? 1:0;
		gpTextContext[num].drawString(text, x, y, true, lineWidth, false, paint);
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetTextStack( SLStackObj pStack, SLBitmap img, float x, float y, float cx, float cy, float w, float h )
	{
		// SetImageStack fills the entry from a fresh unit of its own, so the uv and colour buffers
		// set on these two lines are replaced.
		SLVtxData d = gVtxData.get(1);
		pStack.uv = d.getUBuf();
		pStack.color = d.getCBuf();
		SetImageStack(pStack, img, x, y, cx, cy, w, h, gTransScale[gBuffIdx].x, gTransScale[gBuffIdx].y, gTransRotate[gBuffIdx], mPaint[gBuffIdx].getColor().a, gBasePriority[gBuffIdx]+gPriority[gBuffIdx]);
		// IMAGE16 takes the same branch as IMAGE in Render.
		pStack.type = RENDER_SHAPE_IMAGE16;
		pStack.alphaTest = 0;
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetImageStack(SLStackObj pStack, SLBitmap img, float x, float y, float cx, float cy, float w, float h, float scaleX, float scaleY, float rotate, int alpha, int priority )
	{
		if( pStack != null )
		{
			final float iw = img.getTexWidth();
			final float ih = img.getTexHeight();
			float ww,hh;
			// A negative size means the whole bitmap, which is how the three-argument DrawImage
			// draws a full image.
			if( w < 0 ) { w = img.getWidth(); }
			if( h < 0 ) { h = img.getHeight(); }
			float sizeW = w;
			float sizeH = h;

			SLVtxData d = gVtxData.get(1);
			pStack.type = RENDER_SHAPE_IMAGE;
			float vtx[] = d.vtx;
			int sv = d.sV;

			ww = sizeW/2;
			hh = sizeH/2;
			vtx[sv+0] = -ww;
			vtx[sv+1] = hh;
			vtx[sv+2] = 0;
			vtx[sv+3] = -ww;
			vtx[sv+4] = -hh;
			vtx[sv+5] = 0;
			vtx[sv+6] = ww;
			vtx[sv+7] = hh;
			vtx[sv+8] = 0;
			vtx[sv+9] = ww;
			vtx[sv+10] = -hh;
			vtx[sv+11] = 0;
			d.setPos( sv+18 );
			pStack.fd[0] = ww;
			pStack.fd[1] = hh;

			{
				byte[] color = d.color;
				int sc = d.sC;
				for(int i = 0; i < 4; i++)
				{
					// White RGB leaves the texture colours unchanged, and only the paint alpha is
					// applied.
					color[sc+0] = (byte) 0xff;
					color[sc+1] = (byte) 0xff;
					color[sc+2] = (byte) 0xff;
					color[sc+3] = (byte) alpha;
					sc += 4;
				}
			}
			pStack.pri = (short) priority;
			// alphaTest is one below the alpha and clamped at 0; for example, alpha 255 gives 254
			// and alpha 0 gives 0.
			byte al = (byte) (alpha <= 0 ? 0 : alpha-1);
			pStack.alphaTest = al;

			// Insets the UVs by a quarter texel on each side. For example, a 256-wide texture with
			// cx = 0 and w = 32 gives u from 1/1024 to 0.125 − 1/1024.
			ww = 1/(4*iw);
			hh = 1/(4*ih);

			int n = 0;
			float uv[] = d.uv;
			int su = d.sU;

			// UV order follows the vertex order: (left, top), (left, bottom), (right, top),
			// (right, bottom).
			uv[su+n++] = cx/iw + ww;
			uv[su+n++] = cy/ih + hh;
			uv[su+n++] = uv[su+0];
			uv[su+n++] = (cy+h)/ih - hh;
			uv[su+n++] = (cx+w)/iw - ww;
			uv[su+n++] = uv[su+1];
			uv[su+n++] = uv[su+4];
			uv[su+n++] = uv[su+3];

			pStack.vtx = d.getVBuf();
			pStack.uv = d.getUBuf();
			pStack.color = d.getCBuf();
			pStack.fd[2] = x;
			pStack.fd[3] = y;
			pStack.fd[4] = scaleX;
			pStack.fd[5] = scaleY;
			pStack.fd[6] = rotate;
			pStack.texName = img.getTexName();
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetVtxData( SLBitmap img, float ofsx, float ofsy, SLStackData[] istack, SLVtxData vdata, int cnt )
	{
		// Each quad takes 6 vertex slots: its 4 corners, a copy of the last corner, and a slot
		// filled with the next quad's first corner. This joins all quads into one strip through
		// zero-area triangles.
		SLVtxData d = vdata;
		int sv,su,sc;
		sv = d.sV;
		sc = d.sC;

		float vtx[] = d.vtx;
		float uv[] = d.uv;
		byte color[] = d.color;
		int n = 0;
		int un = 0;
		int cn = 0;
		for(int num = 0; num < cnt; num++)
		{
			int nn = n;
			float w = istack[num].w;
			float h = istack[num].h;
			float cx = istack[num].cx;
			float cy = istack[num].cy;
			float dw = istack[num].dw;
			float dh = istack[num].dh;
			// A zero display size means the source size is used.
			if( dw == 0 ) { dw = w; }
			if( dh == 0 ) { dh = h; }

			// Each quad carries its own z from the base priority plus its own priority; for
			// example, base 64 + pri 2 gives 66 × 128 = 8448.
			float zz = (gBasePriority[gBuffIdx] + istack[num].pri)*PRIORITY_SIZE;
			vtx[sv+n++] = istack[num].x - ofsx;
			vtx[sv+n++] = -istack[num].y + ofsy;
			vtx[sv+n++] = zz;
			// Corners are top-left, bottom-left, top-right and bottom-right, followed by a copy of
			// bottom-right.
			vtx[sv+n++] = vtx[sv+nn+0];
			vtx[sv+n++] = vtx[sv+nn+1]-dh;
			vtx[sv+n++] = zz;
			vtx[sv+n++] = vtx[sv+nn+0]+dw;
			vtx[sv+n++] = vtx[sv+nn+1];
			vtx[sv+n++] = zz;
			vtx[sv+n++] = vtx[sv+nn+6];
			vtx[sv+n++] = vtx[sv+nn+4];
			vtx[sv+n++] = zz;
			vtx[sv+n++] = vtx[sv+nn+9];
			vtx[sv+n++] = vtx[sv+nn+10];
			vtx[sv+n++] = zz;
			// Fills the previous quad's sixth slot with this quad's first corner. For cnt = 2 the
			// strip becomes A0 A1 A2 A3 A3 B0 B0 B1 B2 B3.
			if( num > 0 )
			{//nnのからデータを取得するようにする
				vtx[sv+nn-3] = vtx[sv+nn+0];
				vtx[sv+nn-2] = vtx[sv+nn+1];
				vtx[sv+nn-1] = vtx[sv+nn+2];
			}
			// Leaves that sixth slot for the next quad to fill.
			n += 3;
			SLColor color1 = istack[num].color;
			for(int i = 0; i < 4; i++)
			{
				color[sc+cn++] = (byte) (color1.r&0xff);
				color[sc+cn++] = (byte) (color1.g&0xff);
				color[sc+cn++] = (byte) (color1.b&0xff);
				color[sc+cn++] = (byte) (color1.a&0xff);
			}
			// Skips colours for the two join slots, keeping the colour stride at 6 vertices × 4
			// bytes.
			cn = (cn+(2*4));
		}
		if( img != null )
		{
			su = d.sU;
			float iw = img.getTexWidth();
			float ih = img.getTexHeight();
			float ww = 1/(4*iw);
			float hh = 1/(4*ih);
			
			for(int num = 0; num < cnt; num++)
			{
				float w = istack[num].w;
				float h = istack[num].h;
				float cx = istack[num].cx;
				float cy = istack[num].cy;
		
				int unn = un;
				uv[su+un++] = cx/iw + ww;
				uv[su+un++] = cy/ih + hh;
				uv[su+un++] = uv[su+unn+0];
				uv[su+un++] = (cy+h)/ih - hh;
				uv[su+un++] = (cx+w)/iw - ww;
				uv[su+un++] = uv[su+unn+1];
				uv[su+un++] = uv[su+unn+4];
				uv[su+un++] = uv[su+unn+3];
				// 8 UV floats are written per quad, and 4 more are skipped for the join slots,
				// giving 12 floats = 6 vertices × 2.
				un += (4);
			}
		}

		// Advances the store by 18 floats per quad.
		d.setPos(d.sV+18*cnt);
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawImage(SLBitmap img, float x, float y, float ofsx, float ofsy, SLStackData[] istack, int cnt)
	{
		if( cnt > 0 )
		{
			SLVtxData data = gVtxData.get(cnt);
			SLStackObj obj = gpStackList[gpStackListCnt];
			obj.init();
			gpStackListCnt++;
			if( gpStackListCnt >= gpStackList.length ) { gpStackListCnt = 0; }

			SetVtxData(img, ofsx, ofsy, istack, data, cnt);

			obj.vtx = data.getVBuf();
			obj.uv = data.getUBuf();
			obj.color = data.getCBuf();
			// Same count rule as the batched DrawFillRect: 6 × cnt − 2.
			obj.cnt = (short) (6*cnt-2);
	
			obj.type = RENDER_SHAPE_IMAGE;
			obj.fd[0] = ofsx;
			obj.fd[1] = ofsy;
			obj.fd[2] = x;
			obj.fd[3] = y;
			obj.fd[4] = gTransScale[gBuffIdx].x;
			obj.fd[5] = gTransScale[gBuffIdx].y;
			obj.fd[6] = gTransRotate[gBuffIdx];
			obj.texName = img.getTexName();
	
			AddStack( obj );	
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawImage( SLBitmap img, float x, float y, float cx, float cy, float w, float h )
	{
		// A null bitmap or a zero width or height queues nothing; negative sizes pass through to
		// mean the full image.
		if( img != null && w != 0 && h != 0 )
		{
			SLStackObj obj = gpStackList[gpStackListCnt];
			obj.init();
			gpStackListCnt++;
			if( gpStackListCnt >= gpStackList.length ) { gpStackListCnt = 0; }
			SetImageStack(obj, img, x, y, cx, cy, w, h, gTransScale[gBuffIdx].x, gTransScale[gBuffIdx].y, gTransRotate[gBuffIdx], mPaint[gBuffIdx].getColor().a, gBasePriority[gBuffIdx]+gPriority[gBuffIdx] );
			AddStack( obj );
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void DrawImage( SLBitmap img, float x, float y )
	{
		DrawImage( img, x, y, 0, 0, -1, -1 );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void InitTransform()
	{
		gTransScale[gBuffIdx].set(1,1);
		gTransRotate[gBuffIdx] = 0;
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetScale( float scalew, float scaleh )
	{
		gTransScale[gBuffIdx].set(scalew, scaleh );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetRotate( float rot )
	{
		gTransRotate[gBuffIdx] = rot;
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetTransform( float scalew, float scaleh, float rot )
	{
		gTransScale[gBuffIdx].set(scalew, scaleh);
		gTransRotate[gBuffIdx] = rot;
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetPriority(int pri)
	{
		// Values outside −255 to 255 are ignored and the previous priority is kept.
		if( pri <= 255 && pri >= -255 )
		{
			gPriority[gBuffIdx] = pri;
		}
	}
	
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetBasePriority(int pri)
	{
		if( pri >= 0 && pri < 8 )
		{
			// The base priority steps in units of 64; for example, 3 becomes 192. Values outside
			// 0–7 are ignored.
			gBasePriority[gBuffIdx] = pri<<6;
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public int GetPriorityZ()
	{
		// For example, base 1 (64) plus priority 3 gives 67 × 128 = 8576.
		return (gBasePriority[gBuffIdx] + gPriority[gBuffIdx])*PRIORITY_SIZE;
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void InitPriority()
	{
		gPriority[gBuffIdx] = 0;
		gBasePriority[gBuffIdx] = 0;
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void setClipRect(float x, float y, float w, float h)
	{
		
		// The clip is queued as an entry rather than applied now, so it takes effect in stack
		// order during Render, after the draws queued before it.
		SLStackObj obj = gpStackList[gpStackListCnt];
		obj.init();
		gpStackListCnt++;
		if( gpStackListCnt >= gpStackList.length ) { gpStackListCnt = 0; }

		obj.type = RENDER_CLIP_RECT;
		obj.fd[2] = x;
		obj.fd[3] = y;
		obj.fd[4] = w;
		obj.fd[5] = h;
		
		AddStack( obj );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void clearClipRect()
	{
		SLStackObj obj = gpStackList[gpStackListCnt];
		obj.init();
		gpStackListCnt++;
		if( gpStackListCnt >= gpStackList.length ) { gpStackListCnt = 0; }
		obj.type = RENDER_CLIP_CLEAR;
		AddStack( obj );
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetNearest(SLBitmap pBmp)
	{
		// Queued like a draw, so the filter change happens at this point in the replay and stays
		// on the texture afterwards.
		SLStackObj obj = gpStackList[gpStackListCnt];
		obj.init();
		gpStackListCnt++;
		if( gpStackListCnt >= gpStackList.length ) { gpStackListCnt = 0; }
		
		obj.type = RENDER_SHAPE_NEAREST;
		obj.texName = pBmp.getTexName();
		AddStack( obj );
			
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetLinear(SLBitmap pBmp)
	{
		SLStackObj obj = gpStackList[gpStackListCnt];
		obj.init();
		gpStackListCnt++;
		if( gpStackListCnt >= gpStackList.length ) { gpStackListCnt = 0; }

		obj.type = RENDER_SHAPE_LINEAR;
		obj.texName = pBmp.getTexName();
		AddStack( obj );
		
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public boolean SwapSubBuffer( SLBitmap pBmp )
	{
		// the last usable buffer index is SHADER_BUFFER_MAX-1
		if( gBuffIdx >= SHADER_BUFFER_MAX-1 ){
			return false;
		}
		// Moves to the next buffer and resets its stack, transform, priority and parameters. Later
		// calls then fill this buffer until SwapReset.
		gBuffIdx++;
		RenderBegin();
		// Render binds this bitmap's framebuffer whenever gBuffIdx is not 0.
		gRenderBmp[gBuffIdx] = pBmp;
		return true;
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SwapReset()
	{
		// Renders the current buffer right away, then returns to the outer one. At buffer 0 it
		// renders and stays at 0.
		RenderEnd();
		Render();
		if( gBuffIdx > 0 )
		{
			gBuffIdx--;
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------
	static public void SetDefaultScale(float scale)
	{
		// Applied only to buffer 0 as a scale of the base model matrix.
		gDefaultScale.set(scale, scale);
	}
	//-----------------------------------------------------------------------------------------------------------------------
	private static final int SHADER_BUFFER_MAX = 3; //バッファA,B,C
	/**
	 * Capacity of each buffer's stack; AddStack rejects entries beyond this.
	 */
	private static final int RENDER_STACK_MAX = 1024;
	static public final int SHADER_MAX = 2;
	static private SLStackObj gStack[] = SLStackObj.CreateArray(RENDER_STACK_MAX);
	/**
	 * Index of the buffer that every Set* and Draw* call writes to, from 0 up to SHADER_BUFFER_MAX
	 * − 1.
	 */
	static private int gBuffIdx;
	/**
	 * Next slot in the gpStackList ring, wrapped to 0 when it reaches the end.
	 */
	static private int gpStackListCnt = 0;
	/**
	 * Queued entry count per buffer, plus a total across buffers that is reset only with buffer 0.
	 */
	static private int gStackCnt[] = new int[SHADER_BUFFER_MAX],gStackCntAll;

	static private SLBitmap gRenderBmp[] = new SLBitmap[SHADER_BUFFER_MAX];
	static private SLCamera gCamera[] = new SLCamera[SHADER_BUFFER_MAX];
	static private SLVec2 gDefaultScale = new SLVec2(1,1);
	static private SLMatrix gProjMtx = new SLMatrix();
	static private SLMatrix gModelMtx = new SLMatrix();
	static private float gVPMtx[] = new float[16];
	static private float gViewMtx[] = new float[16];
	static private SLShader gShader[] = new SLShader[SHADER_MAX];
	static private SLShader gShaderNow;
	static private  SLPaint[]  mPaint = new SLPaint[SHADER_BUFFER_MAX];

	static private SLTextContext gpTextContext[] = new SLTextContext[2];

	private static final String TAG = "SLib/SLRender3D";

	static private SLColor gBgColor[] = SLColor.CreateArray(SHADER_BUFFER_MAX);

	static private int gPriority[] = new int[SHADER_BUFFER_MAX];
	static private int gBasePriority[] = new int[SHADER_BUFFER_MAX];
	static private int gStencil[] = new int[SHADER_BUFFER_MAX];

	static private SLVec2 gTransScale[] = SLVec2.CreateArray(SHADER_BUFFER_MAX);
	static private float gTransRotate[] = new float[SHADER_BUFFER_MAX];
	/**
	 * Render parameter bits per buffer, copied onto entries by AddStack and read by Render for the
	 * 3D flag.
	 */
	static private SLBit gRenderParam[] = SLBit.CreateArray(SHADER_BUFFER_MAX);

	/**
	 * Per-buffer queues holding references to entries from the shared pool, replayed in order by
	 * Render.
	 */
	static private SLStackObj gpStack[][] = new SLStackObj[SHADER_BUFFER_MAX][RENDER_STACK_MAX];
	static private SLStackObj[] gpStackList = null;
	/**
	 * Records which rectangle owns each stencil bit for each buffer, cleared at the start of every
	 * Render.
	 */
	static private SLClipObj gClipObj[] = SLClipObj.CreateArray(SHADER_BUFFER_MAX);
	static private SLVtxData gVtxData = new SLVtxData();
	static private SLVtxData gClipVtxData = new SLVtxData();

	// shader flags: bit0 = u_flag0 (texture), bit1 = u_flag1 (alpha test)
	private static final int RENDER_FLAG_TEXTURE = (1<<0);
	private static final int RENDER_FLAG_ALPHA_TEST = (1<<1);

	private static final int RENDER_SHAPE_LINE = 0;
	private static final int RENDER_SHAPE_FILL_RECT = 1;
	private static final int RENDER_SHAPE_RECT = 2;
	private static final int RENDER_SHAPE_POLYGON = 3;
	private static final int RENDER_SHAPE_IMAGE16 = 4;
	private static final int RENDER_SHAPE_IMAGE = 5;
	private static final int RENDER_CLIP_RECT = 6;
	private static final int RENDER_CLIP_CLEAR = 7;
	private static final int RENDER_SHAPE_NEAREST = 8;
	private static final int RENDER_SHAPE_LINEAR = 9;

	/**
	 * Z spacing between adjacent priority values; entry indices add at most 1023/16 ≈ 64 within
	 * one step.
	 */
	static public final int PRIORITY_SIZE = (1<<7);
	static public final int RENDER_PARAM_DEAFULT = 0;
	/**
	 * These bits are combined in SLBit values; bit 3 is not used by any of them.
	 */
	static public final int RENDER_PARAM_BLEND_SUB = (1<<0);
	static public final int RENDER_PARAM_BLEND_ADD = (1<<1);
	static public final int RENDER_PARAM_BLEND_NONE = (1<<2);
	static public final int RENDER_PARAM_DEPTH_TEST_OFF = (1<<4);
	static public final int RENDER_PARAM_ALPHA_TEST_OFF = (1<<5);
	static public final int RENDER_PARAM_3D = (1<<8);
	/**
	 * Current shader flag bits and the last values uploaded, compared by UpdateFlag to skip
	 * redundant uniform calls.
	 */
	static private int gGlFlag,gGlFlagOld;

	static private int[] gGlFlagList = new int[8];

	static public final int SHADER_DEFAULT = 0;
	/**
	 * Program index used when alpha testing is on; index 0 is used when it is off.
	 */
	static public final int SHADER_ALPHA = 1;

	/**
	 * Render size before DPI scaling, used for the viewport and projection of every buffer.
	 */
	static public int RENDER_WIDTH = 512;
	static public int RENDER_HEIGHT = 512;
	static public float RENDER_SCALE = 1;
	static public int CLIP_WIDTH = 320;
	static public int CLIP_HEIGHT = 480;
}
