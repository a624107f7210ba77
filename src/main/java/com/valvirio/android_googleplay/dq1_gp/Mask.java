/*
 * A full-screen colour rectangle used to fade the screen. setFade or BeginMask choose the colour,
 * direction and per-step alpha change, and Control, called repeatedly, advances the alpha and
 * shows or hides the rectangle. Progress is kept in mbEnable, mbMaskBegin, mbMaskComp and
 * mbMaskEnd, which InitFlag resets. The global fade flag set through APP.S_setFadeFlg is raised
 * when a fade starts and cleared when it ends.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class Mask extends SLObject
{
	public Dq1 app;

	public static final int MASK_BLACK		=0;
	public static final int MASK_WHITE 		=1;

	public static final int MASK_DRAWTYPE		=1;

	public SLColor mColor = new SLColor();

	public boolean	mbEnable		= false		;
	public boolean	mbMaskBegin		= false		;
	public boolean	mbMaskComp		= false		;
	public boolean	mbMaskEnd		= false		;
	public boolean	mbFadeKeep		= false		;
	private int		miMaskInSpeed	= 1			;
	private int		miMaskOutSpeed	= 1			;
	public int		miAlpha			= 0			;
	public int		miMode;
	public int		miFadeMode;
	/**
	 * Entries 0 and 1 are transparent black and white; 2 and 3 are opaque black and white.
	 */
	public static final SLColor FADE_COL[] = {
		new SLColor(0, 0, 0, 0),
		new SLColor(255, 255, 255, 0),
		new SLColor(0, 0, 0, 255),
		new SLColor(255, 255, 255, 255),
	};

	public static final int	FADE_BLACK_IN			= 0	;
	public static final int	FADE_WHITE_IN			= 1	;
	public static final int	FADE_BLACK_OUT			= 2	;
	public static final int	FADE_WHITE_OUT			= 3	;

	public SLRectView mpRect;

	public Mask()
	{
		mColor.set(0, 0, 0, miAlpha);

		// The rectangle spans 320 by the display height and is registered with APP under 2, hidden
		// until a fade uses it.
		mpRect = new SLRectView( 0.0f, 0.0f, 320.0f, APP.v().DISP_HEIGHT, 0);
		APP.S_registView(2, mpRect);

		mpRect.hide();
	}

	public void setGame(Dq1 pp)
	{
		app = pp;
	}

	@Override
	public void release() {
		if(mpRect != null) {
			SLFunc.ObjRelease(mpRect);
			mpRect.release();
		}
	}

	/**
	 * mode > 0 fades to cover from transparent, mode < 0 fades away from opaque, and 0 covers at
	 * once. cnt is mode itself if 30 or more, else mode * 10, and the alpha step is 255 / (cnt /
	 * 30) with integer cnt / 30. Mode 6 gives cnt 60 and step 127, reaching 255 on the third
	 * WaitMaskIn step. For mode 1 or 2, cnt / 30 is 0, the float division gives infinity and the
	 * int cast gives Integer.MAX_VALUE, so the fade ends in one step.
	 */
	public void setFade(int mode, int col, boolean keep)
	{
		int cnt = 0;
		InitFlag(false);
		if(mode > 0) {
			cnt = mode >= 30? mode: mode * 10;
			miMaskInSpeed = (int)(255.0f / (cnt / 30));
			miMaskOutSpeed = 0;
			miFadeMode = FADE_WHITE_IN;
			APP.mpMessage().mpTextView.removeFromParent();
			APP.S_initView();
		} else
		if(mode < 0) {
			cnt = -mode >= 30? -mode: -mode * 10;
			miMaskInSpeed = 0;
			miMaskOutSpeed = (int)(255.0f / (cnt / 30));
			miFadeMode = FADE_BLACK_OUT;
			// A fade-out never keeps the mask, whatever keep was passed.
			keep = false;
			APP.mpMessage().mpTextView.removeFromParent();
			APP.S_initView();
		} else
		if(mode == 0) {
			miMaskInSpeed = 0;
			miMaskOutSpeed = 0;
			mColor.set(FADE_COL[2].color);
			mpRect.visible();
			mbEnable = true;
			mbMaskBegin = true;
			mbMaskComp = true;
			mbMaskEnd = true;
			mbFadeKeep = true;
			miAlpha = 255;
			APP.mpMessage().mpTextView.removeFromParent();
			APP.S_registView(2, APP.mpMessage().mpTextView);
			// The cover is complete at once, so no fade is running.
			APP.S_setFadeFlg( false );
			return;
		}

		// A fade-in starts from a transparent colour and any other fade from an opaque one, so
		// miAlpha starts at 0 or 255.
		miMode = col;
		if(col == MASK_BLACK) {
			if(miFadeMode == FADE_WHITE_IN) mColor.set(FADE_COL[0].color);
			else								mColor.set(FADE_COL[2].color);
		} else
		if(col == MASK_WHITE) {
			if(miFadeMode == FADE_WHITE_IN) mColor.set(FADE_COL[1].color);
			else								mColor.set(FADE_COL[3].color);
		}
		miAlpha = mColor.a;
		mpRect.setColor(mColor.color);
		mpRect.calc();

		mbFadeKeep = keep;
		InitFlag(true);
		APP.S_setFadeFlg( true );
	}

	public void BeginMask(int col, int in, int out)
	{
		BeginMask(col, in, out, FADE_BLACK_IN);
	}

	/**
	 * Sets speeds and mode but no colour or alpha. With FADE_BLACK_IN, Control resets alpha to 0
	 * on its first step, raises it by in to 255, then lowers it by out to 0.
	 */
	public void BeginMask(int col, int in, int out, int fadeMode)
	{
		miMode = col;
		miMaskInSpeed = in;
		miMaskOutSpeed = out;
		miFadeMode = fadeMode;
		InitFlag(true);
	}

	/**
	 * One step of the fade state machine, with mbMaskBegin, mbMaskComp and mbMaskEnd set in that
	 * order. FADE_BLACK_IN rises then falls and disables itself at the end. FADE_WHITE_IN only
	 * rises and FADE_BLACK_OUT only falls; with mbFadeKeep set they stop at the end but stay
	 * enabled, leaving the rectangle shown at its final alpha.
	 */
	public void Control() {
		if(mbEnable) {
			if(miFadeMode == FADE_BLACK_IN) {
				if( ! mbMaskBegin ) {
					switch(miMode) {
					case MASK_BLACK:
						miAlpha = 0;
						mColor.set( 0, 0, 0, miAlpha );
						break;
					case MASK_WHITE:
						miAlpha = 0;
						mColor.set( 255, 255, 255, miAlpha );
						break;
					}
					mbMaskBegin	= true;
					APP.S_setFadeFlg( true );
				}
				else if( ! mbMaskComp ) {
					boolean mbAlphaComp = WaitMaskIn();
					if( mbAlphaComp)
					{
						mbMaskComp	= true;
					}
				}
				else if( ! mbMaskEnd ) {
					boolean mbAlphaComp = WaitMaskOut();
					if( mbAlphaComp)
					{
						mbMaskEnd	= true;
						mbEnable	= false;
						APP.S_setFadeFlg( false );
						mpRect.hide();
					}
				}
			} else if(miFadeMode == FADE_WHITE_IN) {
				if( ! mbMaskEnd && ! mbMaskBegin ) {
					mbMaskBegin = true;
				} else
				if( ! mbMaskEnd && ! mbMaskComp && ! mbMaskEnd ) {
					if(WaitMaskIn()) {
						if(! mbFadeKeep) {
							mbMaskComp	= true;
							mbMaskEnd	= true;
							mbEnable	= false;
							APP.S_setFadeFlg( false );
							mpRect.hide();
						} else {
							mbMaskEnd = true;
							APP.S_setFadeFlg( false );
						}
					}
				}
			} else if(miFadeMode == FADE_BLACK_OUT) {
				if( ! mbMaskEnd && ! mbMaskBegin ) {
					switch(miMode) {
					case	MASK_WHITE:
						break;
					default:
						break;
					}
					mbMaskBegin	= true;
				}
				else if( ! mbMaskEnd && ! mbMaskComp && ! mbMaskEnd ) {
					boolean mbAlphaComp = WaitMaskOut();
					if( mbAlphaComp)
					{
						if(! mbFadeKeep) {
							mbMaskComp	= true;
							mbMaskEnd	= true;
							mbEnable	= false;
							APP.S_setFadeFlg( false );
							mpRect.hide();
						} else {
							mbMaskEnd	= true;
							APP.S_setFadeFlg( false );
						}
					}
				}
			}
			// While enabled, colour and alpha are pushed to the rectangle on every step, including
			// the step that finishes the fade.
			DrawMask();
		} else {
			mpRect.hide();
			APP.S_setFadeFlg( false );
		}
	}

	/**
	 * Raises alpha by the in speed, clamped to 255, and returns true once 255 is reached; with a
	 * speed of 0 it never returns true.
	 */
	public boolean WaitMaskIn() {
		miAlpha += miMaskInSpeed;
		if( miAlpha > 255) miAlpha = 255;

		mColor.set(mColor.r, mColor.g, mColor.b, miAlpha);
		mpRect.visible();
		mpRect.setAlpha(miAlpha);

		if(miAlpha >= 255) {
			return true;
		}

		return false;
	}

	/**
	 * Mirror of WaitMaskIn: lowers alpha by the out speed, clamped at 0, and returns true once 0
	 * is reached.
	 */
	public boolean WaitMaskOut() {
		miAlpha -= miMaskOutSpeed;
		if( miAlpha < 0) miAlpha = 0;

		mColor.set(mColor.r, mColor.g, mColor.b, miAlpha);
		mpRect.visible();
		mpRect.setAlpha(miAlpha);
		mpRect.calc();
		if(miAlpha <= 0) {
			return true;
		}

		return false;
	}
	
	public void DrawMask() {
		int height = (int)(APP.v().DISP_HEIGHT + 0);

		mpRect.setColor(mColor.color);
		mpRect.calc();
		mpRect.setAlpha(miAlpha);
		mpRect.calc();
	}

	/**
	 * Resets the stage flags and raises the global fade flag even when bMask is false; setFade
	 * with mode 0 clears that flag again afterwards.
	 */
	public void InitFlag(boolean bMask) {
		mbEnable		= bMask;
		mbMaskBegin		= false;
		mbMaskComp		= false;
		mbMaskEnd		= false;
		APP.S_setFadeFlg( true );
	}

	/**
	 * For a kept fade this is true only until it reaches its end, even though the mask then stays
	 * enabled and shown; otherwise it is true while enabled.
	 */
	public boolean checkFade() {
		boolean ret = false;

		if(mbEnable) {
			if(mbFadeKeep) {
				if(!mbMaskEnd) ret = true;
			} else ret = mbEnable;
		}

		return ret;
	}

}
