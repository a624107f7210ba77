/*
 * Records 2D drawing requests into per-level command lists and later replays them through OpenGL
 * ES 2.0. Level 0 draws to the default framebuffer, and up to two nested levels draw into
 * render-target textures. frameIndex selects the level, and the per-level arrays (colors, offsets,
 * scale and rotation, render-state bits, clip cache, lists) are indexed by it, so the setters only
 * affect the level currently open. A level is opened by beginFrame or pushRenderTarget, filled by
 * drawRect, drawStrip, drawSprite, addTextBatch, addStateChange or the text calls, and closed by
 * endFrame, which runs renderFrame and then steps back one level. Commands come from a shared ring
 * pool, and their vertices live in vertexBufferA, which is reset only when level 0 begins; init
 * must run first, with the GL context current, because it creates the pool and both shader
 * programs.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * OpenGL ES 2.0の詳細な呼び出しを吸収して、シンプルな関数呼び出しを提供する
 */
class RenderHelper {
	/**
	 * 描画色とテキストの設定
	 * フレームごとに持つ
	 */
	private static TextPaint[]	textStates = new TextPaint[3];

	/**
	 * フォント描画オブジェクト
	 */
	private static GlyphCache[]	fontRenderers = new GlyphCache[2];

	/**
	 * クリアカラー
	 */
	private static RgbaColor[]	colorStates = RgbaColor.createArray( 3 );

	/**
	 * 奥行きのオフセットとレイヤー
	 */
	private static int[]		offsetX = new int[3];
	/**
	 * offsetY holds the layer set by setDepthLayer as index << 6 (0 to 448), and offsetX holds the
	 * fine offset from setDepthOffset (-255 to 255). Their sum becomes a command's offset, which
	 * renderFrame multiplies by 128 for depth, so layer 2 with offset 10 gives 138 and a depth
	 * term of 17664.
	 */
	private static int[]		offsetY = new int[3];

	/**
	 * 描画カウンタ
	 */
	private static int[]		drawCounts = new int[3];

	/**
	 * 描画のスケールと回転
	 */
	private static Vec2[]		uvScales = Vec2.createArray( 3 );
	/**
	 * Holds the per-level rotation copied into uvRect[6] of each command, which renderFrame
	 * applies about the negative Z axis; uvScales holds the matching X and Y scale copied into
	 * uvRect[4] and uvRect[5].
	 */
	private static float[]		uvOffsets = new float[3];
	/**
	 * Per-level render-state bits read by addDrawCommand and renderFrame. Bit 4 is written by
	 * setAlphaBlend, 16 by setStencilEnabled and 32 by setSmoothing, each with the negated
	 * argument. Level bit 1 becomes command bit 2, and bit 256 switches renderFrame to the
	 * perspective path.
	 */
	private static BitFlags[]	renderStates = BitFlags.createArray( 3 );

	/**
	 * 状態フラグ、フレームインデクス、描画命令プール
	 */
	private static int			stateFlags;
	/**
	 * Mirrors the flag values last sent to the shader; applyFlags sends uniforms only when
	 * stateFlags differs from it, and useShader zeroes it after a program switch so that non-zero
	 * flags reach the new program.
	 */
	private static int			lastStateFlags;
	/**
	 * Current level, from 0 to 2; pushRenderTarget raises it and endFrame lowers it.
	 */
	private static int			frameIndex;
	/**
	 * Counts commands accepted by addDrawCommand since the last level-0 beginFrame; nested levels
	 * keep adding to the same count.
	 */
	private static int			vertexCount;
	/**
	 * Ring of 3072 commands, three times the 1024 cap of one list, so three full lists can be
	 * recorded before drawPoolIndex wraps to 0 and hands out earlier slots again.
	 */
	private static RenderBatch[] drawPool;
	private static int			drawPoolIndex;

	/**
	 * 描画命令のプール
	 */
	private static RenderBatch[] unusedDrawPool = RenderBatch.createArray( 1024 );

	/**
	 * クリップ領域の状態
	 */
	private static QuadCache[]	clipStates = QuadCache.createArray( 3 );

	/**
	 * 頂点バッファ
	 */
	private static VertexBatch	vertexBufferA = new VertexBatch();
	/**
	 * Holds a single quad; its colors are written once in init, and applyClipRect rewrites only
	 * its positions for each stencil rectangle.
	 */
	private static VertexBatch	vertexBufferB = new VertexBatch();

	/**
	 * 描画リスト
	 */
	private static RenderBatch[][] drawLists = new RenderBatch[3][1024];
	/**
	 * Number of valid entries per level in drawLists; addDrawCommand refuses new commands at 1024,
	 * and beginFrame sets the count back to 0.
	 */
	private static int[]		listCounts = new int[3];

	/**
	 * レンダーターゲット
	 */
	private static BitmapTexture[] renderTargets = new BitmapTexture[3];

	/**
	 * カメラ
	 */
	private static CameraState[] cameras = new CameraState[3];

	/**
	 * 画面のスケーリング
	 */
	private static Vec2			screenSize = new Vec2( 1.0f, 1.0f );

	/**
	 * 行列とシェーダ
	 */
	private static MatrixStack	viewMatrix = new MatrixStack();
	/**
	 * In renderFrame every clearText on this stack is later matched by a pop, so each command's
	 * transform starts again from the level's base matrix.
	 */
	private static MatrixStack	modelMatrix = new MatrixStack();
	private static float[]		projectionMatrix = new float[16];
	private static float[]		matrixTemp = new float[16];
	/**
	 * Index 0 uses the fragment shader that never discards; index 1 uses the variant that discards
	 * fragments whose alpha is at or below 0 while u_flag1 is non-zero.
	 */
	private static ShaderProgram[] shaderPrograms = new ShaderProgram[2];
	private static ShaderProgram currentShader;
	private static int[]		zLayers = new int[8];

	/**
	 * 描画領域のサイズ
	 */
	public static int			textureWidth = 512;
	/**
	 * renderFrame multiplies textureWidth and textureHeight by Engine.getScale() to size the
	 * viewport and projection, so 512 at scale 1.5 gives 768 pixels.
	 */
	public static int			textureHeight = 512;
	public static float			renderScale = 1.0f;
	public static int			viewportWidth = 320;
	public static int			viewportHeight = 480;

	/**
	 * 初期化
	 */
	public static void init() {
		/**
		 * フォント描画エンジン
		 */
		fontRenderers[0] = new GlyphCache( 16 );
		// drawChars and the drawText variants use index 1 when the current text size is above 16,
		// and index 0 otherwise.
		fontRenderers[1] = new GlyphCache( 32 );

		/**
		 * 描画コマンドプール
		 */
		drawPool = RenderBatch.createArray( 1024 * 3 );
		// drawPoolIndex starts at 0 and is advanced by every draw method that takes a slot.
		drawPoolIndex = 0;

		/**
		 * ステートを初期化
		 */
		for (int i = 0; i < 3; i++) {
			/**
			 * テキストのステートを初期化
			 */
			textStates[i] = new TextPaint();

			/**
			 * 描画リストのステートを初期化
			 */
			listCounts[i] = 0;

			/**
			 * クリアカラー
			 */
			colorStates[i].setPacked( 0x000000ff );
		}

		/**
		 * 頂点バッファを初期化
		 */
		vertexBufferA.allocate( 4096, 1024 );
		// Storage for one quad; the 16 color bytes cover its 4 vertices at 4 unsigned bytes each,
		// which is how setColorPointer reads them.
		vertexBufferB.allocateSquare( 1 );
		vertexBufferB.writeColorBytes( 0, new byte[] {
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
		} );

		/**
		 * フレームインデクスをリセット
		 */
		frameIndex = 0;

		// With u_flag0 non-zero, the fragment is the texture sample times the vertex color;
		// otherwise it is the vertex color alone. applyFlags drives u_flag0 from stateFlags bit 1
		// and u_flag1 from bit 2.
		final String glFragmentShader =
			"precision mediump float;" +
			"\tvarying highp vec2 v_texCoord;" +
			"varying highp vec4 v_color;" +
			"varying float v_bclip;" +
			"uniform lowp sampler2D s_texture0;" +
			"uniform int u_flag0;" +
			"uniform int u_flag1;" +
			"void main()" +
			"{" +
			"\tif( u_flag0 != 0 ){" +
			"\t\tgl_FragColor\t= texture2D(s_texture0, v_texCoord) * v_color;" +
			"\t}else{" +
			"\t\tgl_FragColor\t= v_color;" +
			"\t}" +
			"}"; final String glFragmentShaderClip =
			"precision mediump float;" +
			"\tvarying highp vec2 v_texCoord;" +
			"varying highp vec4 v_color;" +
			"varying float v_bclip;" +
			"uniform lowp sampler2D s_texture0;" +
			"uniform int u_flag0;" +
			"uniform int u_flag1;" +
			"void main()" +
			"{" +
			"\tvec4 baseColor;" +
			"\t\t " +
			"\tif( u_flag0 != 0 ){" +
			"\t\tbaseColor\t= texture2D(s_texture0, v_texCoord) * v_color; " +
			"\t}else{ " +
			"\t\tbaseColor\t= v_color;" +
			"\t}" +
			"\t\t\t " +
			"\tif( u_flag1 != 0 && baseColor.a <= 0.0){" +
			"\t \t\tdiscard;" +
			"\t \t}else{" +
			"\t\tgl_FragColor\t= baseColor;" +
			"\t}" +
			"}";

		/**
		 * プログラムを作成
		 */
		for (int i = 0; i < 2; i++) {
			// Both programs share this vertex shader. It transforms by the projection matrix and
			// then the model matrix, and divides a_color by 255 because colors are passed as
			// unnormalized unsigned bytes, so a byte of 255 becomes 1.0.
			shaderPrograms[i] = new ShaderProgram( 
				"uniform mat4 u_projMatrix;" +
				"uniform mat4 u_modelMatrix;" +
				"attribute vec4 a_pos;" +
				"attribute vec4 a_texCoord;" +
				"attribute vec4 a_color;" +
				"varying highp vec2 v_texCoord;" +
				"varying highp vec4 v_color;" +
				"varying float v_bclip;" +
				"uniform bool u_bclip;" +
				"uniform bool u_bclip1;" +
				"uniform bool u_bclip2;" +
				"uniform bool u_bclip3;" +
				"uniform bool u_bclip4;" +
				"uniform vec4 u_clipPlane2;" +
				"uniform vec4 u_clipPlane3;" +
				"uniform vec4 u_clipPlane4;" +
				"void main()" +
				"{" +
				"\tgl_Position = u_projMatrix * u_modelMatrix * a_pos;" +
				"\t\tv_texCoord = a_texCoord.xy;" +
				"\tv_color = a_color/255.0;" +
				"\t\t\t\t\t\t" +
				"}", 
				// END: vertex shader 
				(i == 0 ? glFragmentShader : glFragmentShaderClip) 
			); 	
			// The slot numbers bound here are the keys that every getLocation call in this class
			// uses: 0 projection, 1 model, 2 position, 3 texture coordinate, 4 color, 5 sampler,
			// and 6 and 7 the two flags.
			shaderPrograms[i].init();
			shaderPrograms[i].bindLocation( 0, "u_projMatrix" );
			shaderPrograms[i].bindLocation( 1, "u_modelMatrix" );
			shaderPrograms[i].bindLocation( 2, "a_pos" );
			shaderPrograms[i].bindLocation( 4, "a_color" );
			shaderPrograms[i].bindLocation( 3, "a_texCoord" );
			shaderPrograms[i].bindLocation( 5, "s_texture0" );
			shaderPrograms[i].bindLocation( 6, "u_flag0" );
			shaderPrograms[i].bindLocation( 7, "u_flag1" );
		}
	}

	/**
	 * クリップ領域を適用
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public static void applyClipRect( float x, float y, float width, float height ) {
		// Gives each distinct rectangle in a level its own stencil bit, draws the rectangle into
		// the stencil once, and then limits drawing to pixels that carry that bit. clipStates
		// caches the rectangles per level, so a repeated rectangle only resets the stencil test;
		// the cache is cleared at the start of renderFrame together with the stencil buffer.
		GLES20.glEnable( GLES20.GL_STENCIL_TEST );

		/**
		 * 同じのが無いか探す
		 */
		int id = clipStates[frameIndex].find( x, y, width, height );
		if (id == -1) {
			id = clipStates[frameIndex].insert( x, y, width, height );
			// When insert finds no free entry, the whole stencil is cleared and bit 0 is used, so
			// the stencil contents of all earlier rectangles are erased.
			if (id == -1) {
				/**
				 * スペースが無いのでクリアする
				 */
				GLES20.glStencilMask( 0xFF );
				GLES20.glClear( GLES20.GL_STENCIL_BUFFER_BIT );
				id = 0;
			}

			/**
			 * 領域を作成する
			 */
			GLES20.glStencilMask( 1 << id );
			// Depth function NEVER makes every fragment of the quad fail the depth test. The
			// stencil operation below also replaces on depth failure, so the rectangle lands in
			// the stencil bit without touching color or depth.
			GLES20.glDepthFunc( GLES20.GL_NEVER );

			boolean bNeedsDepth = false;
			// The depth function only takes effect while depth testing is on. If testing were off,
			// the quad would pass and be painted into the color buffer, so the test is switched on
			// here and switched off again afterwards.
			if (!GLES20.glIsEnabled( GLES20.GL_DEPTH_TEST )) {
				GLES20.glEnable( GLES20.GL_DEPTH_TEST );
				bNeedsDepth = true;
			}
			GLES20.glDepthMask( false );
			// Stencil writes and the reference are limited to bit 1 << id; for id 3 that is 8, so
			// the bits of other rectangles stay intact.
			GLES20.glStencilFunc( GLES20.GL_ALWAYS, 1 << id, 1 << id );
			GLES20.glStencilOp( GLES20.GL_REPLACE, GLES20.GL_REPLACE, GLES20.GL_REPLACE );

			/**
			 * 矩形の頂点を設定
			 */
			float w2 = width / 2.0f;
			float h2 = height / 2.0f;
			// Screen y grows downward while the projection's y grows upward, so y is negated. The
			// corners run top-left, bottom-left, top-right, bottom-right for the triangle strip: x
			// 10, y 20, width 100 and height 50 give (10,-20), (10,-70), (110,-20), (110,-70).
			vertexBufferB.writeVertices( 0, new float[] {
				x, -y, 0.0f,
				x, -(y + height), 0.0f,
				x + width, -y, 0.0f,
				x + width, -(y + height), 0.0f
			} );

			GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, 0 );

			/**
			 * ステンシルに書き込み
			 */
			setVertexPointer( 3, vertexBufferB.vertexBuffer );
			setColorPointer( 4, vertexBufferB.colorBuffer );
			// The rectangle uses the current model matrix; inside renderFrame that is the level's
			// base matrix, because each draw command pops its own transform.
			applyModelView();
			GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, 4 );

			/**
			 * デプス設定を戻す
			 */
			GLES20.glDepthMask( true );
			GLES20.glDepthFunc( GLES20.GL_LEQUAL );

			/**
			 * ステンシル切替
			 */
			GLES20.glStencilFunc( GLES20.GL_EQUAL, 1 << id, 1 << id );
			// From here on only pixels whose bit id is set pass the stencil test, and later draws
			// leave the stencil unchanged.
			GLES20.glStencilOp( GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP );

			/**
			 * 有効にしたデプステストを戻す
			 */
			if (bNeedsDepth == true) {
				GLES20.glDisable( GLES20.GL_DEPTH_TEST );
			}
		} else {
			/**
			 * ステンシルを再設定
			 */
			GLES20.glStencilMask( 1 << id );
			// A cached rectangle is already in the stencil, so only the mask, test and operation
			// are restored.
			GLES20.glStencilFunc( GLES20.GL_EQUAL, 1 << id, 1 << id );
			GLES20.glStencilOp( GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP );
		}
	}

	public static void disableClip() {
		// Only the test is turned off; the stencil bits and the clipStates cache remain, so
		// applying the same rectangle again later in the same renderFrame skips redrawing it.
		GLES20.glDisable( GLES20.GL_STENCIL_TEST );
	}

	/**
	 * フレーム制御
	 */
	public static void beginFrame() {
		// Vertex counters are reset only when level 0 begins. A nested level therefore appends its
		// vertices after its parent's, and the parent's pending commands keep valid data until
		// they are rendered.
		if (frameIndex == 0) {
			vertexBufferA.resetCounters();

			/**
			 * 頂点カウンタをリセット
			 */
			vertexCount = 0;
		}

		/**
		 * 描画リストをリセット
		 */
		listCounts[frameIndex] = 0;

		/**
		 * スケールと回転を初期化
		 */
		resetUvTransform();

		/**
		 * 描画オフセットをリセット
		 */
		resetOffsets();

		/**
		 * 状態を初期化
		 */
		resetRenderState();
	}

	/**
	 * フレーム更新イベント
	 */
	public static void onFramePrepare() {
	}

	/**
	 * 描画コマンドリストを描画
	 */
	public static void renderFrame() {
		// The shared vertex data is flushed before any command binds its buffers.
		vertexBufferA.flush();

		/**
		 * ビューポート
		 */
		float width = (float) RenderHelper.textureWidth * Engine.getScale();
		// The viewport covers the scaled texture size from the bottom-left corner, so 512 at scale
		// 2 gives 1024 × 1024.
		float height = (float) RenderHelper.textureHeight * Engine.getScale();
		GLES20.glViewport( 0, 0, (int) (width), (int) (height) );
		viewMatrix.init();

		/**
		 * 透視投影かどうか
		 */
		boolean bPerspective = renderStates[frameIndex].hasFlags( 256 );

		/**
		 * カメラ
		 */
		CameraState activeCamera = cameras[frameIndex];

		/**
		 * 投影行列
		 */
		float depth = 65536.0f;
		// In the perspective path, factor becomes width / tan(zoom / 2), with the zoom converted
		// by π/180. A zoom of 90 gives tan 45° = 1, so a width of 512 yields a near plane at 512,
		// and the view is then moved back by 512 + 240.
		float factor = 1.0f;
		float near = 0.0f;
		if (bPerspective == true) {
			Vec3 defaultPosition = activeCamera.init();
			factor = activeCamera.getDefaultZoom();
			factor = (float) Math.tan( factor * 0.5 * 3.141592653 / 180.0 );
			factor = (float) 1.0f * width / factor;
			near = factor;
			float halfFactor = width / 2.0f;
			float halfFactorHeight = height / 2.0f;
			// Level 0 uses a frustum centered on the axis; nested levels shift it by the position
			// that activeCamera.init() returns.
			if (frameIndex == 0) {
				viewMatrix.frustum(
					-halfFactor, halfFactor,
					-halfFactorHeight, halfFactorHeight,
					near, depth
				);
			} else {
				viewMatrix.frustum(
					-defaultPosition.x, -defaultPosition.x + width,
					defaultPosition.y, -(height - defaultPosition.y),
					near, depth
				);
			}
			near += 240;
			viewMatrix.translate( 0.0f, 0.0f, -near );
		} else {
			// Nested levels swap the top and bottom bounds, so their y axis runs opposite to level
			// 0's; the near bound is -100 and the far bound is 65536.
			if (frameIndex == 0) {
				viewMatrix.ortho(
					-width / 2, width / 2,
					-height / 2, height / 2,
					0.0f - 100.0f, depth
				);
			} else {
				viewMatrix.ortho(
					-width / 2, width / 2,
					height / 2, -height / 2,
					0.0f - 100.0f, depth
				);
			}
			// Moves the origin to the top-left corner: with width and height 512, point (0, 0)
			// ends up at (-256, 256), the top-left of the ortho box, and negated screen y then
			// runs down the screen.
			viewMatrix.translate( -width / 2, height / 2, 0.0f );
		}

		/**
		 * 画面サイズ
		 */
		if (bPerspective == true) {
			// The cosine cancels, so mul is (240 + factor) / factor; with factor 512 that is 752 /
			// 512 ≈ 1.47, which offsets the shrink from pushing the plane back from near to near +
			// 240.
			float fFovY = activeCamera.getDefaultZoom();
			fFovY /= 2.0f;
			fFovY = MathUtil.cosDeg( fFovY );
			float mul = fFovY * (240.0f + factor) / (factor * fFovY);
			viewMatrix.scale( mul, mul, 1.0f );
			Vec3 currentPosition = activeCamera.init();
			float distance = -currentPosition.z;

			activeCamera.clearText();

			/**
			 * デプステスト無効
			 */
			GLES20.glDisable( GLES20.GL_DEPTH_TEST );
		} else {
			/**
			 * デプステスト有効
			 */
			GLES20.glEnable( GLES20.GL_DEPTH_TEST );
			// The ortho path tests depth with LEQUAL, so a command at the same depth as an earlier
			// one still draws.
			GLES20.glDepthFunc( GLES20.GL_LEQUAL );
		}
		// checkGlError throws on the first pending error, so a GL error raised by the setup above
		// aborts the frame.
		checkGlError( "!!!!!!!!!!1" );

		/**
		 * アルファ合成
		 */
		GLES20.glEnable( GLES20.GL_BLEND );
		checkGlError( "!!!!!!!!!!2" );
		// Starts in normal alpha blending, which blendMode 0 records, so the loop calls
		// glBlendFunc only when a command needs a different mode.
		GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
		int blendMode = 0;
		// tempClip mirrors the depth-test state in the ortho path, where that test starts enabled.
		// tempStencil mirrors whether program 1 with discard is active, which it is before the
		// loop.
		boolean tempClip = true;
		boolean tempStencil = true;

		/**
		 * レンダーターゲット
		 */
		int dynamicId = 0;
		// Level 0 draws into framebuffer 0, the default one; nested levels draw into the
		// framebuffer of the texture given to pushRenderTarget.
		if (frameIndex == 0) {
			GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, dynamicId );
		} else {
			dynamicId = renderTargets[frameIndex].getFramebufferId();
			GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, dynamicId );
		}
		checkGlError( "!!!!!!!!!!!" );

		/**
		 * クリアカラー
		 */
		float[] colorValues = new float[4];
		// The clear color comes from the level's packed value set by setTextFlags.
		colorStates[frameIndex].toFloats( colorValues );
		GLES20.glClearColor( colorValues[0], colorValues[1], colorValues[2], colorValues[3] );

		/**
		 * 描画カウンタをリセット
		 */
		drawCounts[frameIndex] = 0;

		/**
		 * クリップ設定をリセット
		 */
		clipStates[frameIndex].clear();

		/**
		 * マスク
		 */
		GLES20.glDisable( GLES20.GL_STENCIL_TEST );
		// glClear only clears the stencil bits that the write mask allows, so the mask is opened
		// to 0xFF first; the clip cache was emptied just above to match the cleared stencil.
		GLES20.glStencilMask( 0xFF );

		/**
		 * バッファクリア
		 */
		GLES20.glClearStencil( 0 );
		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );

		/**
		 * テクスチャはユニット0だけ
		 */
		GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );

		/**
		 * 透明ピクセルを破棄できるシェーダ
		 */
		currentShader = shaderPrograms[1];
		// Each level's replay starts on program 1. Only the position and color attributes are
		// enabled here; setUvPointer enables the texture coordinate attribute when a textured
		// command needs it.
		currentShader.clearText();

		/**
		 * 頂点と色の属性を有効化
		 */
		int[] vtxSlots = { 2, 4 };
		for (int i = 0; i < vtxSlots.length; i++) {
			GLES20.glEnableVertexAttribArray( currentShader.getLocation( vtxSlots[i] ) );
		}

		/**
		 * 状態フラグ
		 */
		stateFlags = 0;
		// Zeroing both mirrors and then setting bit 2 sends u_flag0 = 0 and u_flag1 = 1, so replay
		// starts untextured with discard enabled.
		lastStateFlags = 0;
		enableFlag( 2 );
		applyFlags();

		/**
		 * 設定を適用
		 */
		applyProjection();

		/**
		 * モデル行列の初期化
		 */
		modelMatrix.init();
		// Pushes the level's base matrix, which is popped after the loop; only level 0 applies the
		// zoom from setZoom.
		modelMatrix.clearText();
		if (frameIndex == 0) {
			modelMatrix.scale( screenSize.x, screenSize.y, 1.0f );
		}

		/**
		 * オーソ投影
		 */
		if (bPerspective == false) {
			if (frameIndex == 0) {
				width = (float) RenderHelper.viewportWidth;
				height = (float) RenderHelper.viewportHeight;
			} else {
				width = (float) renderTargets[frameIndex].getImageWidth();
				height = (float) renderTargets[frameIndex].getImageHeight();
			}
		} else {
			/**
			 * カメラ位置を適用
			 */
			Vec3 currentPosition = activeCamera.init();
			// The camera is applied in this order: a Z translation by the negated position z, a
			// rotation about X, then the X/Y translation.
			float distance = -currentPosition.z;

			/**
			 * Z方向のみ適用
			 */
			modelMatrix.translate( 0.0f, 0.0f, distance );

			/**
			 * 回転
			 */
			Vec3 currentRotation = activeCamera.clearText();
			modelMatrix.rotate( currentRotation.x, 1.0f, 0.0f, 0.0f );

			/**
			 * XY方向を適用
			 */
			modelMatrix.translate( -currentPosition.x, currentPosition.y, 0.0f );
		}

		/**
		 * 描画
		 */
		float depthZ;
		int boundTexture = 0;
		int boundType = -1;

		/**
		 * ブレンドモード 0:通常 1:加算 2:変更なし 4:上書き
		 */
		for (int i = 0; i < listCounts[frameIndex]; i++) {
			// Commands are replayed in list order. boundType and boundTexture carry over between
			// iterations, so GL state is reset only when the command type or the texture changes.
			RenderBatch cmd = drawLists[frameIndex][i];

			/**
			 * 種類が変わったか
			 */
			boolean bForceChange = false;
			if (cmd.bufferId != boundType) {
				bForceChange = true;
			}

			/**
			 * 奥行き
			 */
			depthZ = -61568.0f + cmd.offset * 128 + i / 16.0f;
			// Depth rises with the command's offset and, in small steps, with its list position:
			// offset 138 at index 32 gives -61568 + 17664 + 2 = -43902. i / 16 stays below 64 for
			// 1024 entries, so list order never outweighs one offset step of 128. In perspective
			// all commands use depth 0.
			if (bPerspective == true) {
				depthZ = 0.0f;
			} else {
				// A command carrying bit 16 turns depth testing off until a command without that
				// bit turns it back on; the GL call is made only when the state changes.
				if (cmd.state.hasFlags( 16 ) == tempClip) {
					tempClip = cmd.state.hasFlags( 16 ) == false;
					if (tempClip) {
						GLES20.glEnable( GLES20.GL_DEPTH_TEST );
					} else {
						GLES20.glDisable( GLES20.GL_DEPTH_TEST );
					}
				}
			}

			/**
			 * シェーダ切替
			 */
			if (cmd.state.hasFlags( 32 ) == tempStencil) {
				// Bit 32 switches to program 0 and clears flag bit 2; its absence restores program
				// 1 with discard.
				tempStencil = cmd.state.hasFlags( 32 ) == false;

				int switchingId = 0;
				if (tempStencil == true) {
					switchingId = 1;
				}
				useShader( switchingId );
				if (tempStencil == true) {
					enableFlag( 2 );
				} else {
					disableFlag( 2 );
				}
			}

			/**
			 * ブレンディング
			 */
			if (cmd.state.hasFlags( 4 )) {
				// Bit 4 draws with GL_ONE, GL_ZERO, so the source replaces the destination. Bit 1
				// blends additively, bit 2 keeps whatever function is already set, and anything
				// else uses normal alpha blending. addDrawCommand sets command bit 4 or 2 from the
				// level's render state.
				if (blendMode != 4) {
					GLES20.glBlendFunc( GLES20.GL_ONE, GLES20.GL_ZERO );
				}
				blendMode = 4;
			} else if (cmd.state.hasFlags( 1 )) {
				if (blendMode != 1) {
					GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE );
				}
				blendMode = 1;
			} else {
				if (cmd.state.hasFlags( 2 )) {
					blendMode = 2;
				} else {
					if (blendMode != 0) {
						GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
					}
					blendMode = 0;
				}
			}

			switch (cmd.bufferId) {
				// Quads and strips (types 1 and 3) are untextured: on a type change the texture is
				// unbound and flag bit 1 is cleared. The translate adds half size times |scale| to
				// the stored x and y, so those name the top-left corner: drawRect(10, 20, 100, 50)
				// at scale 2 has half width 50, translates to x 110, and spans 10 to 210 after
				// scaling.
				case 1:
				case 3:
					if (bForceChange == true) {
						GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, 0 );
						disableFlag( 1 );
					}

					setVertexPointer( 3, cmd.texCoordBuffer );
					setColorPointer( 4, cmd.indexBuffer );
					float s_2 = cmd.uvRect[0] * MathUtil.absFloat( cmd.uvRect[4] );
					float t_2 = cmd.uvRect[1] * MathUtil.absFloat( cmd.uvRect[5] );
					modelMatrix.clearText();
					modelMatrix.translate( s_2 + cmd.uvRect[2], -(t_2 + cmd.uvRect[3]), depthZ );

					/**
					 * 回転
					 */
					modelMatrix.rotate( cmd.uvRect[6], 0.0f, 0.0f, -1.0f );
					modelMatrix.scale( cmd.uvRect[4], cmd.uvRect[5], 1.0f );
					applyModelView();
					// Draws cmd.stride vertices as one strip.
					GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, cmd.stride );
					modelMatrix.pop();
					break;
				// Textured commands (types 4 and 5) turn texture sampling on when they follow
				// another type, and otherwise rebind only when the texture id differs from the
				// last one bound.
				case 4:
				case 5:
					/**
					 * 種類が変わったか
					 */
					if (bForceChange == true) {
						enableFlag( 1 );

						/**
						 * テクスチャ
						 */
						GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, cmd.count );
					} else if (boundTexture != cmd.count) {
						GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, cmd.count );
					}

					/**
					 * 頂点を設定
					 */
					setUvPointer( 2, cmd.vertexBuffer );
					// Positions come from texCoordBuffer and UVs from vertexBuffer, the fields
					// into which buildSpriteCommand and addTextBatch store them.
					setVertexPointer( 3, cmd.texCoordBuffer );
					setColorPointer( 4, cmd.indexBuffer );

					/**
					 * 変換行列
					 */
					s_2 = cmd.uvRect[0] * MathUtil.absFloat( cmd.uvRect[4] );
					t_2 = cmd.uvRect[1] * MathUtil.absFloat( cmd.uvRect[5] );
					modelMatrix.clearText();
					modelMatrix.translate( s_2 + cmd.uvRect[2], -(t_2 + cmd.uvRect[3]), depthZ );

					/**
					 * 回転
					 */
					modelMatrix.rotate( cmd.uvRect[6], 0.0f, 0.0f, -1.0f );
					modelMatrix.scale( cmd.uvRect[4], cmd.uvRect[5], 1.0f );
					applyModelView();
					GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, cmd.stride );
					checkGlError( "glDrawArrays image" );
					modelMatrix.pop();
					// Records the id so that the next textured command can skip its bind.
					boundTexture = cmd.count;
					break;
				// A clip command from addStateChange, where uvRect[2..5] hold x, y, width and
				// height.
				case 6:
					applyClipRect(
						cmd.uvRect[2], cmd.uvRect[3],
						cmd.uvRect[4], cmd.uvRect[5]
					);
					break;
				case 7:
					disableClip();
					break;
				// Types 8 and 9 bind the texture and set its magnification filter to nearest or
				// linear. GL stores this setting on the texture object, so it lasts beyond this
				// frame.
				case 8:
				case 9:
					if (bForceChange == true || boundTexture != cmd.count) {
						GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, cmd.count );
					}
					if (cmd.bufferId == 8) {
						GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST );
					} else {
						GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
					}
					boundTexture = cmd.count;
					break;
				case 0:
					/**
					 * 種類が変わったか
					 */
					if (bForceChange == true) {
						GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, 0 );
						disableFlag( 1 );
					}
					// The line width is set for every line command.
					GLES20.glLineWidth( cmd.uvRect[7] );

					// Lines use two floats per vertex and draw exactly two vertices.
					setVertexPointer( 2, cmd.texCoordBuffer );
					setColorPointer( 4, cmd.indexBuffer );

					/**
					 * 変換行列
					 */
					modelMatrix.clearText();

					/**
					 * 描画
					 */
					modelMatrix.translate( 0.0f, 0.0f, depthZ );
					applyModelView();
					GLES20.glDrawArrays( GLES20.GL_LINES, 0, 2 );
					modelMatrix.pop();
					break;
			}
			// Clip commands also update boundType, so a sprite that follows a clip command goes
			// through the type-change branch again.
			boundType = cmd.bufferId;
		}

		/**
		 * 解除
		 */
		disableClip();
		// Ends the level's replay: clipping is switched off and the base matrix pushed before the
		// loop is popped.
		modelMatrix.pop();
	}

	/**
	 * フラグを設定
	 */
	public final static void enableFlag( int num ) {
		// Both setters push the change at once through applyFlags; only bits 1 and 2 reach the
		// shader.
		stateFlags |= num;
		applyFlags();
	}

	/**
	 * フラグを解除
	 */
	public final static void disableFlag( int num ) {
		stateFlags &= ~num;
		applyFlags();
	}

	/**
	 * ステートをシェーダーに反映
	 */
	public final static void applyFlags() {
		// Sends both flag uniforms whenever any bit differs: bit 1 (value 1) goes to location 6
		// (u_flag0) and bit 2 (value 2) to location 7 (u_flag1). For stateFlags 3 both receive 1;
		// for 2 only u_flag1 does.
		if (stateFlags != lastStateFlags) {
			int bMask = stateFlags ^ lastStateFlags;
			for (int i = 0; i < 2; i++) {
				int nbMask = 1 << i;
				int bChanged = 0;
				if ((stateFlags & nbMask) != 0) {
					bChanged = 1;
				}
				GLES20.glUniform1i( currentShader.getLocation( 6 + i ), bChanged );
			}
			lastStateFlags = stateFlags;
		}
	}

	/**
	 * UV属性を設定
	 * @param size 要素数
	 * @param data データ
	 */
	public final static void setUvPointer( int size, FloatBuffer data ) {
		// The stride is size × 4 bytes of floats, so two floats per vertex give 8. The attribute
		// is enabled on every call because it is not among those enabled when a program is
		// selected.
		int slotUv = currentShader.getLocation( 3 );
		if (slotUv != -1) {
			GLES20.glEnableVertexAttribArray( slotUv );
			checkGlError( "glEnableVertexAttribArray uv handle" );
			GLES20.glVertexAttribPointer( slotUv, size, GLES20.GL_FLOAT, false, size * 4, data );
			checkGlError( "glVertexAttribPointer uv handle" );
		}
	}

	/**
	 * 頂点バッファを指定
	 * @param size 要素数
	 * @param data データ
	 */
	public final static void setVertexPointer( int size, FloatBuffer data ) {
		// Relies on attribute slot 2 having been enabled by renderFrame or useShader.
		int slotPos = currentShader.getLocation( 2 );
		if (slotPos != -1) {
			GLES20.glVertexAttribPointer( slotPos, size, GLES20.GL_FLOAT, false, size * 4, data );
			checkGlError( "glVertexAttribPointer vtx handle" );
		}
	}

	/**
	 * 色属性を設定
	 * @param size 要素数
	 * @param data データ
	 */
	public final static void setColorPointer( int size, ByteBuffer data ) {
		// Colors are unnormalized unsigned bytes packed size bytes apart; the vertex shader
		// divides them by 255.
		int slotColor = currentShader.getLocation( 4 );
		if (slotColor != -1) {
			GLES20.glVertexAttribPointer( slotColor, size, GLES20.GL_UNSIGNED_BYTE, false, size, data );
			checkGlError( "glVertexAttribPointer color handle" );
		}
	}

	/**
	 * 投影行列を設定
	 */
	public final static void applyProjection() {
		// Uniforms belong to a program, so this runs at the start of replay and again whenever
		// useShader changes programs.
		int slotPos = currentShader.getLocation( 0 );
		if (slotPos != -1) {
			GLES20.glUniformMatrix4fv( slotPos, 1, false, viewMatrix.getCurrent(), 0 );
			checkGlError( "glUniformMatrix4fv" );
		}
	}

	/**
	 * モデル行列を設定
	 */
	public final static void applyModelView() {
		int slotPos = currentShader.getLocation( 1 );
		if (slotPos != -1) {
			GLES20.glUniformMatrix4fv( slotPos, 1, false, modelMatrix.getCurrent(), 0 );
			checkGlError( "glUniformMatrix4fv" );
		}
	}

	/**
	 * シェーダを変更
	 * @param id
	 */
	public static void useShader( int id ) {
		// Selecting the program that is already current does nothing. Otherwise the position and
		// color attributes are enabled again and the flag and projection uniforms are resent,
		// because the new program holds its own uniform values.
		if (shaderPrograms[id] != currentShader) {
			currentShader = shaderPrograms[id];
			currentShader.clearText();

			/**
			 * 頂点と色の属性を有効化
			 */
			int[] vtxSlots = { 2, 4 };
			for (int i = 0; i < vtxSlots.length; i++) {
				GLES20.glEnableVertexAttribArray( currentShader.getLocation( vtxSlots[i] ) );
			}

			/**
			 * 状態フラグを適用
			 */
			lastStateFlags = 0;
			applyFlags();

			/**
			 * 設定を適用
			 */
			applyProjection();
		}
	}

	/**
	 * OpenGLのエラーチェック
	 * @param op 付与するメッセージ
	 */
	public static void checkGlError( String op ) {
		int error;
		// The loop body throws, so at most one error is logged and reported, tagged with op and
		// the error's hex code.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			String msg = op + ": glError " + "0x" + Integer.toHexString( error );
			Log.e( "SLib/" + "SLRender3D", msg );
			throw new RuntimeException( msg );
		}
	}

	/**
	 * 描画コマンドを積む
	 * @param cmd
	 */
	public static boolean addDrawCommand( RenderBatch cmd ) {
		/**
		 * 積む
		 */
		boolean bResult = true;
		// A full list of 1024 returns false and the command is not stored. Render-state bits are
		// copied into the command when it is added, so later state changes leave it alone; level
		// bit 4 wins over bit 1, which becomes command bit 2.
		if (listCounts[frameIndex] >= 1024) {
			bResult = false;
		} else {
			/**
			 * ブレンドフラグを加算
			 */
			if (renderStates[frameIndex].hasFlags( 4 )) {
				cmd.state.addFlags( 4 );
			} else if (renderStates[frameIndex].hasFlags( 1 )) {
				cmd.state.addFlags( 2 );
			}

			/**
			 * デプステストのフラグを加算
			 */
			if (renderStates[frameIndex].hasFlags( 16 )) {
				cmd.state.addFlags( 16 );
			}

			/**
			 * シェーダ切替のフラグを加算
			 */
			if (renderStates[frameIndex].hasFlags( 32 )) {
				cmd.state.addFlags( 32 );
			}

			/**
			 * 追加
			 */
			drawLists[frameIndex][listCounts[frameIndex]] = cmd;
			listCounts[frameIndex]++;
			vertexCount++;
		}
		return bResult;
	}

	/**
	 * 描画状態を初期化
	 */
	public static void resetRenderState() {
		// beginFrame calls this, so each level starts with no render-state bits.
		renderStates[frameIndex].setFlags( 0 );
	}

	/**
	 * 描画状態のアルファブレンドをON/OFF
	 */
	public static void setAlphaBlend( boolean bEnabled ) {
		// Passes the negated argument to bit 4, which renderFrame turns into GL_ONE, GL_ZERO
		// blending for the commands added afterwards.
		renderStates[frameIndex].applyFlag( 4, bEnabled == false );
	}

	/**
	 * 描画状態のデプステストをON/OFF
	 */
	public static void setStencilEnabled( boolean bEnabled ) {
		// Passes the negated argument to bit 16, which makes renderFrame turn depth testing off
		// for the commands that carry it.
		renderStates[frameIndex].applyFlag( 16, bEnabled == false );
	}

	/**
	 * 描画状態の透明ピクセル破棄をON/OFF
	 * @param bEnabled
	 */
	public static void setSmoothing( boolean bEnabled ) {
		// Passes the negated argument to bit 32, which makes renderFrame use program 0, the one
		// that does not discard transparent fragments.
		renderStates[frameIndex].applyFlag( 32, bEnabled == false );
	}

	/**
	 * クリアカラーを設定
	 * @param flags
	 */
	public static void setTextFlags( int flags ) {
		// Stores the packed value that renderFrame converts to glClearColor for this level.
		colorStates[frameIndex].setPacked( flags );
	}

	/**
	 * 描画色を成分ごとに設定
	 */
	public static void setTextBounds( int left, int top, int width, int height ) {
		textStates[frameIndex].setColorArgb( left, top, width, height );
	}

	/**
	 * 描画色を設定
	 * @param mode
	 */
	public static void setTextMode( int mode ) {
		// Sets the level's drawing color, read by drawRect and drawStrip and, for its alpha, by
		// drawSprite.
		textStates[frameIndex].setColor( mode );
	}

	/**
	 * 四角形を描画
	 * X,Y座標位置からwidth,heightのサイズ
	 */
	public static void drawRect( float x, float y, float width, float height ) {
		/**
		 * 頂点配列を予約
		 */
		VertexBatch vtxBuffer = vertexBufferA.createSubBatch( 1 );

		/**
		 * 描画プールの要素を取得
		 */
		RenderBatch cmd = drawPool[drawPoolIndex];
		// Takes the next pool slot, resets it and advances the ring index, which wraps at the pool
		// length.
		cmd.reset();
		drawPoolIndex++;
		// The pool is a ring with room for the draw lists of all three frame levels.
		if (drawPoolIndex >= drawPool.length) {
			drawPoolIndex = 0;
		}
		// Type 1 selects the untextured quad path in renderFrame.
		cmd.bufferId = 1;

		/**
		 * 頂点バッファを書き込み
		 */
		cmd.texCoordBuffer = vtxBuffer.nextVertexBuffer();

		/**
		 * 左上
		 */
		float w2 = width / 2.0f;
		float h2 = height / 2.0f;
		// The quad is centered on the origin, with corners in strip order top-left, bottom-left,
		// top-right, bottom-right: width 100 and height 50 give (-50, 25), (-50, -25), (50, 25),
		// (50, -25). Position, scale and rotation are applied in renderFrame.
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 0] = -w2;
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 1] = h2;
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 2] = 0.0f;

		/**
		 * 左下
		 */
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 3] = -w2;
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 4] = -h2;
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 5] = 0.0f;

		/**
		 * 右上
		 */
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 6] = w2;
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 7] = h2;
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 8] = 0.0f;

		/**
		 * 右下
		 */
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 9] = w2;
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 10] = -h2;
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 11] = 0.0f;

		/**
		 * 頂点数を更新
		 */
		vtxBuffer.setVertexCount( vtxBuffer.vertexPos + 3 * 6 );

		/**
		 * 描画オフセット
		 */
		cmd.offset = (short) (offsetY[frameIndex] + offsetX[frameIndex]);

		/**
		 * X,Y座標位置からwidth,heightのサイズ
		 */
		cmd.uvRect[0] = w2;
		// uvRect holds the half size, target position, scale and rotation for the transform that
		// renderFrame builds. The vertex count was moved to vertexPos + 18, six vertices of three
		// floats, the same room a quad takes in fillQuadBuffer.
		cmd.uvRect[1] = h2;
		cmd.uvRect[2] = x;
		cmd.uvRect[3] = y;
		cmd.uvRect[4] = uvScales[frameIndex].x;
		cmd.uvRect[5] = uvScales[frameIndex].y;
		cmd.uvRect[6] = uvOffsets[frameIndex];

		/**
		 * 色を設定
		 */
		cmd.indexBuffer = vtxBuffer.nextColorBuffer();
		// Each of the four vertices gets the level's current color, fixed at recording time.
		for (int i = 0; i < 4; i++) {
			vtxBuffer.writeColor( i, textStates[frameIndex].init() );
		}

		/**
		 * 描画リストに追加
		 */
		addDrawCommand( cmd );
	}

	/**
	 * 色を指定して四角形を描画
	 * X,Y座標位置からwidth,heightのサイズ
	 */
	public static void drawRectMasked( float x, float y, float width, float height, int color ) {
		// The color is swapped in only for this rectangle and then restored; the rectangle keeps
		// the given color because drawRect writes its vertex colors immediately.
		int oldTextMode = textStates[frameIndex].init().packed;
		setTextMode( color );
		drawRect( x, y, width, height );
		setTextMode( oldTextMode );
	}

	/**
	 * 頂点配列から多角形を描画
	 */
	public static void drawStrip( float[] x, float[] y, int points ) {
		/**
		 * サイズ
		 */
		if (points >= 3) {
			/**
			 * 頂点配列を予約
			 */
			VertexBatch vtxBuffer = vertexBufferA.createSubBatch( (points + 5) / 6 );
			// Fewer than 3 points draw nothing. Space is reserved in quads of six vertices, so 7
			// points reserve 2 quads.
			RenderBatch cmd;

			/**
			 * 頂点位置を追加
			 */
			RgbaColor color = textStates[frameIndex].init();
			int j = 0;
			byte r = (byte) (color.red & 0xFF);
			byte g = (byte) (color.green & 0xFF);
			byte b = (byte) (color.blue & 0xFF);
			byte a = (byte) (color.alpha & 0xFF);
			int index = vtxBuffer.vertexPos;
			int colIndex = vtxBuffer.colorPos;
			float[] posArray = vtxBuffer.vertexArray;
			byte[] colArray = vtxBuffer.colorArray;
			for (int i = 0; i < points; i++) {
				/**
				 * 頂点配列
				 */
				if ((i % 2) == 0) {
					// Alternates between the front and the back of the point list, so 5 points
					// come out as 0, 4, 1, 3, 2; as a triangle strip this fills a convex polygon
					// whose points are given in order around its edge.
					j = (i / 2);
				} else {
					j = points - 1 -(i / 2);
				}
				posArray[index + 0] = x[j];
				posArray[index + 1] = -y[j];
				posArray[index + 2] = 0.0f;
				index += 3;

				/**
				 * 1頂点につき1色
				 */
				for (j = 0; j < 1; j++) {
					colArray[colIndex + 0] = r;
					colArray[colIndex + 1] = g;
					colArray[colIndex + 2] = b;
					colArray[colIndex + 3] = a;
					colIndex += 4;
				}
			}
			// The counter moves past the whole reservation, so 2 quads add 36 floats.
			vtxBuffer.setVertexCount( vtxBuffer.vertexPos + vtxBuffer.quadCount * 6 * 3 );

			/**
			 * 描画プールの要素を取得
			 */
			cmd = drawPool[drawPoolIndex];
			cmd.reset();
			drawPoolIndex++;
			if (drawPoolIndex >= drawPool.length) {
				drawPoolIndex = 0;
			}
			cmd.bufferId = 3;

			/**
			 * 頂点バッファを書き込み
			 */
			cmd.texCoordBuffer = vtxBuffer.nextVertexBuffer();
			cmd.indexBuffer = vtxBuffer.nextColorBuffer();
			cmd.offset = (short) (offsetY[frameIndex] + offsetX[frameIndex]);

			/**
			 * オフセット
			 */
			cmd.uvRect[0] = 0;
			// The positions are already absolute, so no offset is added; scale and rotation still
			// act about the origin.
			cmd.uvRect[1] = 0;
			cmd.uvRect[2] = 0;
			cmd.uvRect[3] = 0;
			cmd.uvRect[4] = uvScales[frameIndex].x;
			cmd.uvRect[5] = uvScales[frameIndex].y;
			cmd.uvRect[6] = uvOffsets[frameIndex];
			// stride is the vertex count that renderFrame draws.
			cmd.stride = (short) (points);

			/**
			 * 描画リストに追加
			 */
			addDrawCommand( cmd );
		}
	}

	/**
	 * 色を指定して頂点配列から多角形を描画
	 */
	public static void drawStripMasked( float[] x, float[] y, int points, int color ) {
		// As in drawRectMasked, the color is restored only after the strip's vertex colors have
		// been written.
		int oldTextMode = textStates[frameIndex].init().packed;
		setTextMode( color );
		drawStrip( x, y, points );
		setTextMode( oldTextMode );
	}

	/**
	 * テキスト設定
	 * @param sizeInPixels
	 */
	public static void setTextSize( float sizeInPixels ) {
		textStates[frameIndex].setTextSize( sizeInPixels );
	}

	/**
	 * テキストを描画
	 * @param chars
	 * @param start
	 * @param end
	 * @param x
	 * @param y
	 */
	public static void drawChars( char[] chars, int start, int end, float x, float y ) {
		// A text size above 16 selects the second glyph cache: 16 uses index 0, and 16.5 uses
		// index 1.
		boolean bLargeFont = false;
		if (textStates[frameIndex].getTextSize() > 16.0f) {
			bLargeFont = true;
		}
		int nIndex = 0;
		if (bLargeFont == true) {
			nIndex = 1;
		}
		fontRenderers[nIndex].drawChars(
			chars, start, end,
			x, y, false, textStates[frameIndex]
		);
	}

	/**
	 * テキストを描画
	 * @param text
	 * @param x
	 * @param y
	 */
	public static void drawText( String text, float x, float y ) {
		boolean bLargeFont = false;
		if (textStates[frameIndex].getTextSize() > 16.0f) {
			bLargeFont = true;
		}
		int nIndex = 0;
		if (bLargeFont == true) {
			nIndex = 1;
		}
		fontRenderers[nIndex].drawText(
			text, x, y,
			false, textStates[frameIndex]
		);
	}

	/**
	 * テキストをおまけの設定つきで描画
	 * @param text
	 * @param x
	 * @param y
	 * @param bSmooth
	 */
	public static void drawTextOptions( String text, float x, float y, boolean bSmooth ) {
		boolean bLargeFont = false;
		if (textStates[frameIndex].getTextSize() > 16.0f) {
			bLargeFont = true;
		}

		int nIndex = 0;
		if (bLargeFont == true) {
			nIndex = 1;
		}
		fontRenderers[nIndex].drawText(
			text, x, y,
			bSmooth, textStates[frameIndex]
		);
	}

	/**
	 * テキストをスケーリングして描画
	 * @param text
	 * @param x
	 * @param y
	 * @param scale
	 * @param options 描画設定
	 */
	public static void drawTextScaled( String text, float x, float y, float scale, TextPaint options ) {
		// The cache is chosen from the current level's text size, not from options; options is
		// passed on for the drawing itself.
		boolean bLargeFont = false;
		if (textStates[frameIndex].getTextSize() > 16.0f) {
			bLargeFont = true;
		}

		int nIndex = 0;
		if (bLargeFont == true) {
			nIndex = 1;
		}
		fontRenderers[nIndex].drawText(
			text, x, y,
			true, scale, false, options
		);
	}

	/**
	 * 描画コマンドとバッチバッファを引数から設定
	 * ※頂点色はαのみ入力できる
	 */
	public static void buildSpriteCommand(
		RenderBatch cmd, BitmapTexture texture,
		float targetX, float targetY,
		float srcX, float srcY,
		float srcWidth, float srcHeight,
		float scaleX, float scaleY,
		float rotation, int alpha,
		int offset
	) {
		// A null command does nothing. A negative width or height stands for the full image size,
		// which drawSpriteAt requests by passing -1.
		if (cmd == null) {
			return;
		}

		float tWidth = texture.getTextureWidth();
		float tHeight = texture.getTextureHeight();

		/**
		 * 画像サイズ
		 */
		if (srcWidth < 0) {
			srcWidth = texture.getImageWidth();
		}

		if (srcHeight < 0) {
			srcHeight = texture.getImageHeight();
		}

		/**
		 * 描画パラメータ
		 */
		VertexBatch vtxBuffer = vertexBufferA.createSubBatch( 1 );
		// Type 5 takes renderFrame's textured path.
		cmd.bufferId = 5;

		/**
		 * 頂点配列を更新 左上
		 */
		float halfSrcWidth = srcWidth / 2.0f;
		// The quad is centered on the origin, in the same strip order as drawRect, and sized by
		// the source rectangle.
		float halfSrcHeight = srcHeight / 2.0f;
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 0] = -halfSrcWidth;
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 1] = halfSrcHeight;
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 2] = 0.0f;

		/**
		 * 左下
		 */
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 3] = -halfSrcWidth;
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 4] = -halfSrcHeight;
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 5] = 0.0f;

		/**
		 * 右上
		 */
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 6] = halfSrcWidth;
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 7] = halfSrcHeight;
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 8] = 0.0f;

		/**
		 * 右下
		 */
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 9] = halfSrcWidth;
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 10] = -halfSrcHeight;
		vtxBuffer.vertexArray[vtxBuffer.vertexPos + 11] = 0.0f;

		/**
		 * 頂点カウントを上げる
		 */
		vtxBuffer.setVertexCount( vtxBuffer.vertexPos + 3 * 6 );
		cmd.uvRect[0] = halfSrcWidth;
		cmd.uvRect[1] = halfSrcHeight;

		/**
		 * 色を設定
		 */
		byte[] colArray = vtxBuffer.colorArray;
		// Only the alpha byte depends on the call; the other three bytes are fixed.
		int colIndex = vtxBuffer.colorPos;
		for (int i = 0; i < 4; i++) {
			colArray[colIndex + 0] = -1;
			colArray[colIndex + 1] = -1;
			colArray[colIndex + 2] = -1;
			colArray[colIndex + 3] = (byte) (alpha);
			colIndex += 4;
		}

		/**
		 * 描画オフセットを設定
		 */
		cmd.offset = (short) offset;
		// mode holds alpha minus 1, floored at 0: 255 gives 254, and 0 or below gives 0.
		alpha = alpha <= 0 ? 0 : alpha - 1;
		cmd.mode = (byte) alpha;

		/**
		 * UV座標を方形変換
		 */
		float uvLeft = 1.0f / (4.0f * tWidth);
		// Each UV edge is pulled inward by a quarter texel so that sampling stays inside the
		// source rectangle: with texture width 256, srcX 32 and srcWidth 64, u runs from 0.125 +
		// 0.00098 to 0.375 - 0.00098.
		float uvTop = 1.0f / (4.0f * tHeight);
		// UV pairs follow the vertex order top-left, bottom-left, top-right, bottom-right.
		vtxBuffer.texCoordArray[vtxBuffer.texCoordPos + 0] = (srcX / tWidth) + uvLeft;
		vtxBuffer.texCoordArray[vtxBuffer.texCoordPos + 1] = (srcY / tHeight) + uvTop;
		vtxBuffer.texCoordArray[vtxBuffer.texCoordPos + 2] = vtxBuffer.texCoordArray[vtxBuffer.texCoordPos + 0];
		vtxBuffer.texCoordArray[vtxBuffer.texCoordPos + 3] = ((srcY + srcHeight) / tHeight) - uvTop;
		vtxBuffer.texCoordArray[vtxBuffer.texCoordPos + 4] = ((srcX + srcWidth) / tWidth) - uvLeft;
		vtxBuffer.texCoordArray[vtxBuffer.texCoordPos + 5] = vtxBuffer.texCoordArray[vtxBuffer.texCoordPos + 1];
		vtxBuffer.texCoordArray[vtxBuffer.texCoordPos + 6] = vtxBuffer.texCoordArray[vtxBuffer.texCoordPos + 4];
		vtxBuffer.texCoordArray[vtxBuffer.texCoordPos + 7] = vtxBuffer.texCoordArray[vtxBuffer.texCoordPos + 3];

		/**
		 * 配列をバインド
		 */
		cmd.texCoordBuffer = vtxBuffer.nextVertexBuffer();
		// Positions go into texCoordBuffer and UVs into vertexBuffer, which renderFrame hands to
		// setVertexPointer and setUvPointer respectively.
		cmd.vertexBuffer = vtxBuffer.nextTexCoordBuffer();
		cmd.indexBuffer = vtxBuffer.nextColorBuffer();

		/**
		 * トランスフォームを設定
		 */
		cmd.uvRect[2] = targetX;
		// Because uvRect[0..1] hold the half size, after scaling the quad's top-left corner lands
		// on targetX, targetY.
		cmd.uvRect[3] = targetY;
		cmd.uvRect[4] = scaleX;
		cmd.uvRect[5] = scaleY;
		cmd.uvRect[6] = rotation;

		/**
		 * テクスチャを指定
		 */
		cmd.count = texture.getTextureId();
	}

	/**
	 * パラメータを渡してメッシュを構築
	 * @param vBuffer 書き込み先
	 */
	public static void fillQuadBuffer(
		BitmapTexture texture,
		float centerX, float centerY,
		SpriteData[] source,
		VertexBatch vBuffer,
		int drawCount
	) {
		// Each sprite takes 18 floats of positions (six vertices), 24 color bytes and 12 UV
		// floats. The last two vertices of each block join it to the next quad through zero-area
		// triangles.
		int bufferIndexPos = vBuffer.vertexPos;
		int colorIndexPos = vBuffer.colorPos;

		/**
		 * 作業バッファへの参照
		 */
		float[] vTexCoord = vBuffer.vertexArray;
		byte[] colorBuffer = vBuffer.colorArray;

		/**
		 * メッシュを構築
		 * 1矩形につき縮退頂点を含めて6頂点
		 */
		int i = 0;
		int j = 0;
		int k = 0;
		int colorIndex = 0;
		float w = 0;
		float dX;
		float dY;
		for (i = 0; i < drawCount; i++) {
			/**
			 * サイズを取得
			 */
			dX = source[i].rotation;
			// The source fields are used as they stand: rotation gives the quad width and originX
			// its height. A non-zero originY or depth replaces them, but only for the drawn size.
			dY = source[i].originX;
			w = source[i].scaleX;
			float targetW = source[i].scaleY;

			/**
			 * サイズ補正
			 */
			float dUVX = source[i].originY;
			float dUVY = source[i].depth;
			if (dUVX != 0.0f) {
				dX = dUVX;
			}

			if (dUVY != 0.0f) {
				dY = dUVY;
			}

			/**
			 * 奥行きを決定
			 */
			float z = (offsetY[frameIndex] + source[i].flags) * 128;

			/**
			 * 頂点座標
			 */
			vTexCoord[bufferIndexPos + j + 0] = source[i].posX - centerX;
			// Positions are taken relative to centerX and centerY with y negated, so posX 40 with
			// centerX 10 gives x 30. The depth is (offsetY + flags) × 128.
			vTexCoord[bufferIndexPos + j + 1] = -source[i].posY + centerY;
			vTexCoord[bufferIndexPos + j + 2] = z;
			// The vertices run top-left, bottom-left, top-right, bottom-right, and the fifth
			// repeats bottom-right to begin the link to the next quad.
			vTexCoord[bufferIndexPos + j + 3] = vTexCoord[bufferIndexPos + j + 0];
			vTexCoord[bufferIndexPos + j + 4] = vTexCoord[bufferIndexPos + j + 1] - dY;
			vTexCoord[bufferIndexPos + j + 5] = z;
			vTexCoord[bufferIndexPos + j + 6] = dX + vTexCoord[bufferIndexPos + j + 0];
			vTexCoord[bufferIndexPos + j + 7] = vTexCoord[bufferIndexPos + j + 1];
			vTexCoord[bufferIndexPos + j + 8] = z;
			vTexCoord[bufferIndexPos + j + 9] = vTexCoord[bufferIndexPos + j + 6];
			vTexCoord[bufferIndexPos + j + 10] = vTexCoord[bufferIndexPos + j + 4];
			vTexCoord[bufferIndexPos + j + 11] = z;
			vTexCoord[bufferIndexPos + j + 12] = vTexCoord[bufferIndexPos + j + 9];
			vTexCoord[bufferIndexPos + j + 13] = vTexCoord[bufferIndexPos + j + 10];
			vTexCoord[bufferIndexPos + j + 14] = z;

			/**
			 * 縮退頂点 直前の矩形の末尾に先頭頂点を入れる
			 */
			if (i > 0) {
				// The previous block's sixth vertex becomes this quad's first vertex. For 3
				// sprites the strip is quad 0 at 0..3, links at 4 and 5, quad 1 at 6..9, links at
				// 10 and 11, and quad 2 at 12..15: the 16 = 3 × 6 − 2 vertices that addTextBatch
				// draws.
				vTexCoord[bufferIndexPos + j - 3] = vTexCoord[bufferIndexPos + j + 0];
				vTexCoord[bufferIndexPos + j - 2] = vTexCoord[bufferIndexPos + j + 1];
				vTexCoord[bufferIndexPos + j - 1] = vTexCoord[bufferIndexPos + j + 2];
			}
			j += 18;

			/**
			 * 色データを詰める
			 */
			RgbaColor col = source[i].color;
			for (k = 0; k < 4; k++) {
				colorBuffer[colorIndexPos + colorIndex + 0] = (byte) (col.red & 0xFF);
				colorBuffer[colorIndexPos + colorIndex + 1] = (byte) (col.green & 0xFF);
				colorBuffer[colorIndexPos + colorIndex + 2] = (byte) (col.blue & 0xFF);
				colorBuffer[colorIndexPos + colorIndex + 3] = (byte) (col.alpha & 0xFF);
				colorIndex += 4;
			}
			// The 8 skipped bytes belong to the two link vertices; their triangles have no area,
			// so their colors are not needed.
			colorIndex += 8;
		}

		/**
		 * テクスチャが無い場合は頂点と色のみ
		 */
		if (texture != null) {
			/**
			 * UV座標
			 */
			i = 0;
			j = 0;
			float[] vTexIndex = vBuffer.texCoordArray;
			int texCoordPos = vBuffer.texCoordPos;
			float tWidth = texture.getTextureWidth();
			float tHeight = texture.getTextureHeight();
			float uvLeft = 1.0f / (4.0f * tWidth);
			float uvTop = 1.0f / (4.0f * tHeight);
			while (i < drawCount) {
				dX = source[i].rotation;
				dY = source[i].originX;
				w = source[i].scaleX;
				float scaleH = source[i].scaleY;

				// UVs use scaleX and scaleY as the source corner and rotation and originX as its
				// size, with the same quarter-texel inset as buildSpriteCommand; the originY and
				// depth overrides never change them.
				vTexIndex[texCoordPos + j + 0] = (w / tWidth) + uvLeft;
				vTexIndex[texCoordPos + j + 1] = (scaleH / tHeight) + uvTop;
				vTexIndex[texCoordPos + j + 2] = vTexIndex[texCoordPos + j + 0];
				vTexIndex[texCoordPos + j + 3] = ((dY + scaleH) / tHeight) - uvTop;
				vTexIndex[texCoordPos + j + 4] = ((dX + w) / tWidth) - uvLeft;
				vTexIndex[texCoordPos + j + 5] = vTexIndex[texCoordPos + j + 1];
				vTexIndex[texCoordPos + j + 6] = vTexIndex[texCoordPos + j + 4];
				vTexIndex[texCoordPos + j + 7] = vTexIndex[texCoordPos + j + 3];

				/**
				 * 縮退頂点の分を空ける
				 */
				j += 12;
				// j advances by 12 per sprite, which leaves the UVs of the two link vertices
				// unwritten.
				i++;
			}
		}

		/**
		 * カウント更新
		 */
		vBuffer.setVertexCount( vBuffer.vertexPos + drawCount * 3 * 6 );
	}

	/**
	 * 画像のバッチ描画
	 */
	public static void addTextBatch(
		BitmapTexture texture,
		float targetX, float targetY,
		float centerX, float centerY,
		SpriteData[] source,
		int drawCount
	) {
		RenderBatch batchCmd;
		VertexBatch vtxBuffer;

		// A drawCount of 0 or less records nothing.
		if (drawCount > 0) {
			vtxBuffer = vertexBufferA.createSubBatch( drawCount );

			/**
			 * 描画プールの要素を取得
			 */
			batchCmd = drawPool[drawPoolIndex];
			batchCmd.reset();
			drawPoolIndex++;
			if (drawPoolIndex >= drawPool.length) {
				drawPoolIndex = 0;
			}

			/**
			 * 作業バッファを埋める
			 */
			fillQuadBuffer(
				texture, centerX, centerY,
				source, vtxBuffer, drawCount
			);

			/**
			 * 配列をバインド
			 */
			batchCmd.texCoordBuffer = vtxBuffer.nextVertexBuffer();
			// The buffers map to the same fields as in buildSpriteCommand. The strip count is
			// drawCount × 6 − 2 because the last quad needs no link vertices.
			batchCmd.vertexBuffer = vtxBuffer.nextTexCoordBuffer();
			batchCmd.indexBuffer = vtxBuffer.nextColorBuffer();

			/**
			 * 描画要素数
			 */
			batchCmd.stride = (short) (drawCount * 6 - 2);

			/**
			 * 描画モード
			 */
			batchCmd.bufferId = 5;
			// uvRect[0..1] hold the center, which renderFrame adds back (times |scale|) before
			// adding targetX and targetY: with centerX 16, scale 1 and targetX 100, a sprite at
			// posX 5 lands at 5 − 16 + 16 + 100 = 105.
			batchCmd.uvRect[0] = centerX;
			batchCmd.uvRect[1] = centerY;

			/**
			 * トランスフォームを設定
			 */
			batchCmd.uvRect[2] = targetX;
			batchCmd.uvRect[3] = targetY;
			batchCmd.uvRect[4] = uvScales[frameIndex].x;
			batchCmd.uvRect[5] = uvScales[frameIndex].y;
			batchCmd.uvRect[6] = uvOffsets[frameIndex];

			/**
			 * テクスチャ
			 */
			batchCmd.count = texture.getTextureId();

			/**
			 * 描画リストに追加
			 */
			addDrawCommand( batchCmd );
		}
	}

	/**
	 * 画像描画メソッド
	 */
	public static void drawSprite(
		BitmapTexture texture,
		float targetX, float targetY,
		float srcX, float srcY,
		float srcWidth, float srcHeight
	) {
		// A null texture, or a width or height of exactly zero, records nothing; negative sizes
		// still pass and mean the full image.
		if (texture == null) {
			return;
		}
		if (srcWidth == 0.0f || srcHeight == 0.0f) {
			return;
		}

		/**
		 * バッチコマンド
		 */
		RenderBatch batchCmd = drawPool[drawPoolIndex];
		// The slot is taken before buildSpriteCommand runs; the sprite uses the level's scale,
		// rotation, color alpha and combined depth offset.
		batchCmd.reset();
		drawPoolIndex++;
		if (drawPoolIndex >= drawPool.length) {
			drawPoolIndex = 0;
		}

		/**
		 * バッチコマンドに構築
		 */
		buildSpriteCommand(
			batchCmd, texture,
			targetX, targetY,
			srcX, srcY,
			srcWidth, srcHeight,
			uvScales[frameIndex].x, uvScales[frameIndex].y,
			uvOffsets[frameIndex], textStates[frameIndex].init().alpha,
			offsetY[frameIndex] + offsetX[frameIndex]
		);

		/**
		 * 描画リストに追加
		 */
		addDrawCommand( batchCmd );
	}

	/**
	 * 画像描画メソッド
	 */
	public static void drawSpriteAt(
		BitmapTexture texture,
		float targetX, float targetY
	) {
		// The -1 sizes make buildSpriteCommand use the full image size, starting from source
		// position 0, 0.
		drawSprite(
			texture,
			targetX, targetY,
			0.0f, 0.0f,
			-1.0f, -1.0f
		);
	}

	/**
	 * 描画のスケールと回転をリセット
	 */
	public static void resetUvTransform() {
		// beginFrame calls this, so each level starts with scale 1 and no rotation.
		uvScales[frameIndex].set( 1.0f, 1.0f );
		uvOffsets[frameIndex] = 0.0f;
	}

	/**
	 * 描画のスケール
	 */
	public static void setUvScale( float scaleU, float scaleV ) {
		uvScales[frameIndex].set( scaleU, scaleV );
	}

	/**
	 * 描画のスケールと回転を設定
	 */
	public static void setUvTransform( float scaleU, float scaleV, float rotation ) {
		uvScales[frameIndex].set( scaleU, scaleV );
		uvOffsets[frameIndex] = rotation;
	}

	/**
	 * 奥行きのオフセットを設定
	 * @param offset -255から255まで
	 */
	public static void setDepthOffset( int offset ) {
		// Values outside -255..255 are ignored, and the previous offset stays in place.
		if (offset <= 255 && offset >= -255) {
			offsetX[frameIndex] = offset;
		}
	}

	/**
	 * 表示プライオリティを設定
	 * @param index 描画プライオリティ 0から7まで
	 */
	public static void setDepthLayer( int index ) {
		if (index < 0 || index >= 8) {
			return;
		}

		// Layers step by 64: index 3 gives 192, and adding the largest offset of 255 gives 447.
		offsetY[frameIndex] = index << 6;
	}

	/**
	 * 描画オフセットをリセット
	 */
	public static void resetOffsets() {
		offsetX[frameIndex] = 0;
		offsetY[frameIndex] = 0;
	}

	/**
	 * クリップ矩形の設定コマンドを追加
	 */
	public static void addStateChange(
		float x, float y,
		float scaleX, float scaleY
	) {
		// Records a type 6 command that renderFrame replays through applyClipRect, so clipping
		// takes effect at this point in the list; it passes through addDrawCommand and so receives
		// the level's render-state bits.
		RenderBatch cmd = drawPool[drawPoolIndex];

		/**
		 * プールから取得
		 */
		cmd.reset();
		drawPoolIndex++;
		if (drawPoolIndex >= drawPool.length) {
			drawPoolIndex = 0;
		}

		/**
		 * 設定をコピー
		 */
		cmd.bufferId = 6;
		cmd.uvRect[2] = x;
		cmd.uvRect[3] = y;
		cmd.uvRect[4] = scaleX;
		cmd.uvRect[5] = scaleY;
		addDrawCommand( cmd );
	}

	/**
	 * レンダーターゲットを適用
	 */
	public static boolean pushRenderTarget( BitmapTexture texture ) {
		boolean result = false;

		/**
		 * 空きが無ければ失敗
		 */
		if (frameIndex >= 2) {
			// Only two nested levels exist; a third push returns false and leaves the level
			// unchanged.
			result = false;
		} else {
			frameIndex++;
			// The level is entered before beginFrame runs, so the reset touches only the new
			// level's state; renderFrame later reads the texture's framebuffer and size.
			beginFrame();

			/**
			 * 設定
			 */
			renderTargets[frameIndex] = texture;
			result = true;
		}
		return result;
	}

	/**
	 * レンダーターゲットを開放
	 */
	public static void endFrame() {
		// Renders the current level and then steps back to its parent; at level 0 the index stays
		// at 0.
		onFramePrepare();

		/**
		 * 描画
		 */
		renderFrame();

		/**
		 * STATEを開放
		 */
		if (frameIndex > 0) {
			frameIndex--;
		}
	}

	/**
	 * フレームバッファのスケーリングを設定
	 */
	public static void setZoom( float scale ) {
		// The zoom becomes the base model scale of level 0 only, equal in X and Y.
		screenSize.set( scale, scale );
	}
}
