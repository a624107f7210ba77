/*
 * Drives a full-screen colored quad whose alpha is stepped each frame to fade the screen to or
 * from black or white. startFade, configure or setParamsSimple set the step sizes, color and
 * phase, and reset the progress flags through setActive. After that, init() must be called once
 * per frame. It sets started, halfway and finished in that order, calling clearText to raise alpha
 * or stepOut to lower it. Each active frame ends in applyAlpha, which pushes color and alpha to
 * the quad, and whether a fade is running is reported to GameContext.setFading. A transition value
 * of 0 jumps straight to a finished, fully black screen in one call.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class FadeEffect extends Disposable 
{
	//使う色を定義 (黒透明, 白透明, 黒, 白)
	public static final RgbaColor FADE_COLORS[] = {
		new RgbaColor( 0, 0, 0, 0 ),
		new RgbaColor( 255, 255, 255, 0 ),
        new RgbaColor( 0, 0, 0, 255 ),
        new RgbaColor( 255, 255, 255, 255)
	};

	//=====================================================================
	//コールバック
	//=====================================================================
	public GameContext2 listener;
	
	//=====================================================================
	// Attributes
	//=====================================================================
	
	// 状態
	public boolean active = false;

	/**
	 * Added to alpha by clearText on each call; startFade derives it from the transition length,
	 * while configure takes it as given.
	 */
	private int stepUp		= 1;
	/**
	 * Subtracted from alpha by stepOut on each call.
	 */
	private int stepDown	= 1;
	/**
	 * Selects the sequence in init(): 0 rises to opaque and then falls back to clear, 1 only rises
	 * (fade-out) and 2 only falls (fade-in).
	 */
	public int phase;
	
	/**
	 * Only the red, green and blue of this color carry over between steps, since clearText and
	 * stepOut overwrite its alpha with the alpha field.
	 */
	public RgbaColor color = new RgbaColor();
	/**
	 * Current opacity, kept within 0 to 255 by the clamps in clearText and stepOut.
	 */
	public int alpha = 0;
	/**
	 * 0 picks black and 1 picks white; any other value leaves color as it was.
	 */
	public int colorIndex;
	/**
	 * Progress flags, set in the order started, halfway, finished; setActive clears all three.
	 */
	public boolean started = false;
	public boolean halfway = false;
	public boolean finished = false;
	/**
	 * When set, phases 1 and 2 stop at the end of their ramp but stay active with the quad shown,
	 * so applyAlpha keeps painting it each frame.
	 */
	public boolean holdBlack = false;

	/** フェード用四角形 */
	public ScaledSprite quad;
	
	//=====================================================================
	//生成
	//=====================================================================
	public FadeEffect()
	{
		//RGBAカラーを指定して4つの頂点の色 = 同色に設定
		color.set( 0, 0, 0, alpha );
		
		//フェード用四角形を作成
		quad = new ScaledSprite( 0.0f, 0.0f, 320.0f, GameContext.getDisplay().height, 0 );
		// The quad is 320 wide and as tall as the display, and sits on layer 2, the same layer the
		// instant case puts the main overlay back on.
		GameContext.addToLayer(2, quad);
		
		//四角形の表示を停止
		quad.hide();
	}
	
	public void setListener(GameContext2 listener)
	{
		this.listener = listener;
	}
	
	//=====================================================================
	//解放
	//=====================================================================
	@Override
	public void release()
	{
		// Engine.updateObject is called on the quad before the quad's own release.
		if( quad != null ) 
		{
			Engine.updateObject( quad );
			quad.release();
		}
	}

	//=====================================================================
	//フェード開始(指定した色と時間でフェード)
	//=====================================================================
	public void startFade(int transitionValue, int colorIndex, boolean holdBlack)
	{
		//フェード解除
		setActive( false );
		
		// The sign picks the direction and the magnitude picks the length. Magnitudes under 30 are
		// multiplied by 10 before the integer division by 30, and 255 is then divided by that
		// quotient. For 15, 150 / 30 = 5, so the step is 51 and five updates reach opaque. For 60,
		// 60 / 30 = 2 and the step is 127. For 30, the step is 255, which takes a single update.
		if( transitionValue > 0 )
		{
			//0 より大きい時はフェードアウト(不透明にしていく)
			stepUp = (int)( 255.0f / ((transitionValue < 30 ? transitionValue * 10 : transitionValue) / 30) );
			stepDown = 0;
			// Phase 1 only raises alpha, starting from the transparent color chosen below.
			phase = 1;
			
			// The overlay is taken off its layer for a ramped fade; in this method only the
			// instant case adds it back to layer 2.
			GameContext.getMain().overlay.detach();
			GameContext.refresh();
		}
		else if( transitionValue < 0 )
		{
			//0 より小さい時はフェードイン(透明にしていく)
			int scaledValue = -transitionValue < 30 ? transitionValue * 10 : transitionValue;
			stepUp = 0;
			// scaledValue is negative here, so it is negated before dividing; for -15 it is -150,
			// which gives 150 / 30 = 5 and a step of 51.
			stepDown = (int)( 255.0f / (-scaledValue / 30) );
			
			// Phase 2 only lowers alpha, starting from the opaque color chosen below.
			phase = 2;
			
			GameContext.getMain().overlay.detach();
			GameContext.refresh();
			
			//フェードインでは最後の状態を保持しない
			holdBlack = false;
		}
		else
		{
			//0の時は即座にフェード完了状態にする
			stepUp = 0;
			stepDown = 0;

			// The instant case covers the screen with opaque black at once.
			color.setPacked( FADE_COLORS[ 2 ].packed );
			quad.show();

			// The flags are set directly instead of through setActive, so the global fading flag
			// stays false from the setActive(false) above, and phase keeps its previous value. The
			// quad's paint is not set here. Because every flag is already done, the next init()
			// call goes straight to applyAlpha and paints opaque black.
			active = true;
			started = true;
			halfway = true;
			finished = true;
			this.holdBlack = true;

			// 状態カウンタ
			alpha				= 255;
			
			GameContext.getMain().overlay.detach();
			// Unlike the ramped cases, the overlay is put back on layer 2 at once.
			GameContext.addToLayer(2, GameContext.getMain().overlay);

			return;
		}
		
		//フェード状態のインデックスのセーブ
		this.colorIndex = colorIndex;

		//フェード色を設定
		if( colorIndex == 0 )
		{
			// A fade-out (phase 1) starts from the transparent entry and a fade-in (phase 2) from
			// the opaque entry of the same hue.
			if( phase == 1 )
			{
				color.setPacked( FADE_COLORS[ 0 ].packed );
			}
			else
			{
				color.setPacked( FADE_COLORS[ 2 ].packed );
			}
		}
		else if(colorIndex == 1)
		{
			if(phase == 1)
			{
				color.setPacked( FADE_COLORS[ 1 ].packed );
			}
			else
			{
				color.setPacked( FADE_COLORS[ 3 ].packed );
			}
		}
		
		// The starting alpha comes from the chosen color: 0 for a fade-out and 255 for a fade-in.
		// With any other colorIndex it is whatever alpha color already held.
		alpha = color.alpha;
		
		// Pushed to the quad now; init() repeats this on every active frame through applyAlpha.
		quad.setPaintMode(color.packed);
		quad.updateTransform();

		// For a fade-in the parameter was set to false above, so only fade-outs can keep the quad
		// up after finishing.
		this.holdBlack = holdBlack;
		//フェード状態を有効化
		setActive( true );
		GameContext.setFading(true);
	}

	//=====================================================================
	//パラメータを設定
	//=====================================================================
	public void setParamsSimple(int colorIndex, int stepUp, int stepDown )
	{
		// Always phase 0, the rise-then-fall round trip.
		configure(colorIndex, stepUp, stepDown, 0);
	}
	
	//=====================================================================
	public void configure(int colorIndex, int stepUp, int stepDown, int phase)
	{
		// Unlike startFade, this sets no color or alpha. Phase 0 chooses them on the first init()
		// call, while phases 1 and 2 use whatever color and alpha remain.
		this.colorIndex = colorIndex;
		this.stepUp = stepUp;
		this.stepDown = stepDown;
		this.phase = phase;

		//初期フェード状態を設定
		setActive( true );
	}
	
	//=====================================================================
	//更新
	//=====================================================================
	public void init()
	{
		// Each call advances by at most one step. The call that sets started changes no alpha. In
		// phase 0, the call that reaches opaque only sets halfway, and the fall begins on the next
		// call.
		if( active )
		{
			if( phase == 0 )
			{
				//フェードが開始されているかチェック
				if( !started )
				{
					//色を設定
					switch( colorIndex )
					{
						// Phase 0 always restarts from fully transparent, whatever alpha was left
						// before.
						case 0:
							alpha = 0;
							color.set(0, 0, 0, alpha);
							break;
	
						case 1:
							alpha = 0;
							color.set(255, 255, 255, alpha);
							break;
							
						default:break;
					}
					
					//フェード中フラグを有効化
					started = true;
					GameContext.setFading(true);
				}
				else
				{
					//フェードが途中まで進んでいるかチェック
					if( !halfway )
					{
						// clearText returns true once alpha is clamped at 255; with stepUp 51 that
						// happens on the fifth call (51, 102, 153, 204, 255).
						if( clearText() )
						{
							//フェード途中フラグを有効化
							halfway = true;
						}
					}
					else
					{
						//フェードが終了してるかチェック
						if( !finished )
						{
							// Reaching 0 ends the effect, clears the global fading flag and hides
							// the quad.
							if( stepOut() )
							{
								//フェードが終了したのでフラグを有効化
								finished = true;
								
								//状態を終了
								active = false;
								
								//フェード中フラグを無効化
								GameContext.setFading(false);
								
								//四角形を隠す
								quad.hide();
							}
						}
					}
				}
			}
			else if( phase == 1 )
			{
				//フェードが開始されているかチェック
				if( !finished )
				{
					if( !started )
					{
						//フェードが開始されたフラグをたてる 
						started = true;
					}
					else if( !halfway )
					{
						//フェードが終了してるかチェック
						if( !finished )
						{
							//終わっているかチェックする
							if( clearText() )
							{
								// With holdBlack set, active stays true and halfway stays false.
								// Because finished is set, later calls skip every step and only
								// run applyAlpha.
								if( !holdBlack )
                                {
									//フェード途中フラグを有効化
									halfway = true;
									
									//フェードが終了したよ
									finished = true;
									
									//状態を終了
									active = false;
									
									//フェード中フラグを無効化
									GameContext.setFading(false);

									//フェード用四角形を隠します
									quad.hide();
								}
								else
								{
									//フェードが終了したよ (四角形は表示したまま)
									finished = true;
									
									//フェード中フラグを無効化
									GameContext.setFading(false);
								}
							}
						}
					}
				}
			}
			else if( phase == 2 )
			{
				//フェードが開始されているかチェック
				if( !finished )
				{
					if( !started )
					{
						// Both cases only set started; no color is chosen here.
						switch( colorIndex )
						{
							case 0:
							default:
								//フェード開始フラグをたてる 
								started = true;
								
								break;
						}
					}
					else if( !halfway )
					{
						//フェードが終了してるかチェック
						if( !finished )
						{
							//終わっているかチェックする
							if( stepOut() )
							{
								// Same holding rule as in the phase 1 branch, applied when alpha
								// reaches 0.
								if( !holdBlack )
                                {
									//フェード途中フラグを有効化
									halfway = true;
									
									//フェードが終了したよ
									finished = true;
	
									//状態を終了
									active = false;
									
									//フェード中フラグを無効化
									GameContext.setFading(false);
									
									//フェード用四角形を隠します
									quad.hide();
								}
								else
								{
									//フェードが終了したよ (四角形は表示したまま)
									finished = true;
									
									//フェード中フラグを無効化
									GameContext.setFading(false);
								}
							}
						}
					}
				}
			}
			
			//描画
			applyAlpha();
		}
		else
		{
			//隠す
			quad.hide();
			
			//フェード中ではないフラグを有効化
			GameContext.setFading(false);
		}
	}

	//=====================================================================
	//透明度を下げる
	//=====================================================================
	public boolean clearText()
	{
		// Adds stepUp and clamps at 255, so 204 + 51 gives 255 and 230 + 51 is also clamped to
		// 255; returns true once the top is reached.
		alpha += stepUp;
		if(alpha > 0xFF)
            alpha = 0xFF;
		
		color.set(color.red, color.green, color.blue, alpha);
		
		// Shown on every step, since a finished fade or an inactive init() call may have hidden
		// it.
		quad.show();
        quad.setAlpha(alpha);
		
		return alpha >= 255;
	}
	
	public boolean stepOut()
	{
		boolean isOver = false;
		
		//透明度を徐々にあげる
		alpha -= stepDown;
		// Clamped so an oversized step such as 30 - 51 ends at 0 and counts as done.
		if(alpha < 0)
            alpha = 0;
		
		color.set(color.red, color.green, color.blue, alpha);
		
		quad.show();
        quad.setAlpha(alpha);
        quad.updateTransform();
		
		//透明度を上げ切ったらtrueにする
		isOver = alpha <= 0;

		return isOver;
	}

	//=====================================================================
	//色を適用
	//=====================================================================
	public void applyAlpha()
	{
		int winH = (int)(GameContext.getDisplay().height + 0.0f);
		
		// Color and alpha are reapplied every active frame, so a change to either between frames
		// shows on the next init() call.
		quad.setPaintMode(color.packed);
        quad.updateTransform();
        quad.setAlpha(alpha);
        quad.updateTransform();
	}
	
	//=====================================================================
	//フェード情報を設定
	//=====================================================================
	public void setActive(boolean active)
	{
		// Any start or stop resets the three progress flags, so a fade restarted midway begins
		// again from its first step.
		this.active = active;
		started = false;
		halfway = false;
		finished = false;
		
		GameContext.setFading(active);
	}
}
