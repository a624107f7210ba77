/*
 * Horizontal pager view whose content is mPageMax pages of mPageSize laid side by side; calc sizes
 * the view to page width times page count. mPagePos is the scroll offset, with page p resting at x
 * = -p * width. Drags move it through calcMovePos and the touch-move hooks. On release,
 * changeTouchState picks a target page and setScrollAnim starts a fixed-step move. updateAnim
 * advances that move each frame and finishes with endScrollAnim, which snaps to a page through
 * setPage. Setters that change page, size or offset raise flag bit 32.
 */
package com.valvirio.android_googleplay.dq1_gp;

class SLScrollView extends SLView{
    protected SLVec2 mPageSize = new SLVec2();	// ページサイズ
    protected int mPage;			// 現在のページ
    protected int mPageMax;			// すべてのページ数

    // スクロール表示位置
    protected SLVec2 mPagePos = new SLVec2();	// 画面表示位置の設定
    /**
     * Step size per frame before scaling by the frame ratio.
     */
    protected float mScrollSpeed;		// スクロールの移動スピード
    /**
     * Target offset of the current scroll animation.
     */
    protected SLVec2 mEndPos = new SLVec2();	// 終了位置
    /**
     * Signed per-frame step added to mPagePos while animating.
     */
    protected SLVec2 mMoveScrollPos = new SLVec2();	// スクロールの移動值

    /**
     * A new touch press clears it, which cancels the animation.
     */
    protected boolean mMoveFlag;		// 移動フラグ true：移動中



    public SLScrollView( float x, float y, float w, float h, int pageMax ){
        init();
        setPos( x, y );
        setPageSize( w, h );
        setPageMax( pageMax );
    }

    private void init(){
        mPage = 0;
        mPageMax = 1;
        mPageSize.set( 100.0f, 100.0f );
        mPagePos.set( 0.0f, 0.0f );
        mFlag.on(1024);
        mFlag.on(16384);
        setTouchMoveH(true);
        mMoveFlag = false;
        mEndPos.set( 0.0f, 0.0f );
        mMoveScrollPos.set( 0.0f, 0.0f );
        mScrollSpeed = 1.0f;
    }

    public void setPageSize( float w, float h ){
        mPageSize.set( w, h );
        mFlag.on(32);
    }

    /**
     * Applies only one wrap, so with 3 pages -1 becomes 2 and 3 becomes 0.
     */
    public void setPage( int page ){
        if( page < 0 ){
            page += mPageMax;
        }else
        if( page >= mPageMax ){
            page -= mPageMax;
        }
        if( mPage != page ){
            mPage = page;
            mFlag.on(32);
        }
        // Cancels any running animation and jumps straight to the page's offset.
        mMoveFlag = false;
        setPagePos( -mPage * mPageSize.x, mPagePos.y );
    }
    public void addPage( int addCnt ){
        if (addCnt != 0) {
            setPage( mPage + addCnt );
        }
    }

    public void setPageMax( int max ){
        // The page count never drops below 1.
        if( max < 1 ){
            max = 1;
        }
        if( mPageMax != max ){
            mPageMax = max;
            mFlag.on(32);
        }
    }

    public int getPage(){
        return mPage;
    }

    public int getPageMax(){
        return mPageMax;
    }

    public void setPagePos( float x, float y ){
        // Flag bit 32 is raised only when the offset actually changes.
        if( (mPagePos.x != x) || (mPagePos.y != y)){
            mPagePos.set( x, y );
            mFlag.on(32);	// ここで再設定
        }
    }

    public SLVec2 getRealPos(){
        // The returned position includes the current scroll offset.
        SLVec2 v = super.getRealPos();
        v.add( mPagePos );
        return v;
    }
    public SLVec2 getTouchMovePos(){
        // Returns a copy so the caller cannot move the page by editing it.
        return new SLVec2( mPagePos );
    }
    public void setTouchMovePos( SLVec2 v ){
        setPagePos( v.x, v.y );
    }

    public void calcMovePos(){
        // Folds the pending drag into the offset and clears it, so the same drag is not applied
        // twice.
        setPagePos( mPagePos.x + mMovePos.x, mPagePos.y + mMovePos.y );
        setMovePos( 0.0f, 0.0f );
    }
    public void calcMovePosX(){
        setPagePos( mPagePos.x + mMovePos.x, mPagePos.y );
        setMovePos( 0.0f, mMovePos.y );
    }
    public void calcMovePosY(){
        setPagePos( mPagePos.x, mPagePos.y + mMovePos.y );
        setMovePos( mMovePos.x, 0.0f );
    }

    // ボタン処理
    public void changeTouchState(){
        if( isTouchAction() ){
            if( isTouchTrig() ){
                mMoveFlag = false;
            }
            // Runs only after the finger is up and no animation is running.
            if( !(isTouch() || mMoveFlag) ){	// 終了処理
                int size = (int)mPageSize.x;
                // Shifting by (mPageMax-1) pages keeps pos non-negative, so division rounds the
                // same way when dragged past page 0; size=100, max=3, x=-160 gives pos=360, page
                // 3, remainder 60 rounds up to 4, minus 2 gives page 2.
                int pos = (int)(-mPagePos.x + ((mPageMax-1) * size));
                int page = pos / size;
                float speed = 10.0f;
                // A slide moves at most one page from the current one, and only when the drag went
                // in the slide's direction.
                if( isSlide() ){
                    page = mPage;
                    if((mTouchState & 0x1000) != 0) {
                        if( (-mPage * mPageSize.x) > mPagePos.x ){
                            page++;
                        }
                        speed = mSlideSpeed;
                    }else
                    if( (mTouchState & 0x2000) != 0) {
                        if( (-mPage * mPageSize.x) < mPagePos.x ){
                            page--;
                        }
                        speed = mSlideSpeed;
                    }
                }else{
                    if( (pos % size) >= (size / 2) ){
                        page++;
                    }
                    page -= (mPageMax-1);
                }
                // Speed is held to at least 10 per frame.
                if( speed < 10.0f ){
                    speed = 10.0f;
                }
                // The target can be -1 or mPageMax; endScrollAnim's setPage wraps it once the move
                // ends.
                setScrollAnim( new SLVec2( -page * mPageSize.x, mPagePos.y ), speed );
            }
        }

    }

    protected void setScrollAnim(SLVec2 pos, float speed ){
        mScrollSpeed = speed;
        // The step is fixed from the frame ratio when the animation starts.
        float mv = mScrollSpeed * SLFunc.GetFpsObj().getFrameRatio();
        mEndPos.set(pos);
        // An axis already at its target gets a negative step; updateAnim's clamp holds it at the
        // target.
        if( mPagePos.x < mEndPos.x ){
            mMoveScrollPos.x = mv;
        }else{
            mMoveScrollPos.x = -mv;
        }
        if( mPagePos.y < mEndPos.y ){
            mMoveScrollPos.y = mv;
        }else{
            mMoveScrollPos.y = -mv;
        }
        mMoveFlag = true;
    }

    public boolean isEndScrollAnim(){
        return !mMoveFlag;
    }
    public void endScrollAnim(){
        int size = (int)mPageSize.x;
        int pos = (int)(-mPagePos.x + ((mPageMax-1) * size));
        int page = pos / size;
        if( (pos % size) >= (size / 2) ){
            page++;
        }
        page -= (mPageMax - 1);
        setPage( page );
    }
    public boolean isEndAnim(){
        return isEndScrollAnim();
    }
    /**
     * Returns true only when no scroll is running and the base view's animation is also finished.
     */
    public boolean updateAnim(){
        boolean ret = true;
        if( mMoveFlag ){
            mPagePos.add( mMoveScrollPos );
            // Clamps each axis at the target so a large step cannot overshoot.
            if( mMoveScrollPos.x < 0.0f ){
                if(  mPagePos.x < mEndPos.x ){
                    mPagePos.x = mEndPos.x;
                }
            }else
            if(  mPagePos.x > mEndPos.x ){
                mPagePos.x = mEndPos.x;
            }

            if( mMoveScrollPos.y < 0.0f ){
                if(  mPagePos.y < mEndPos.y ){
                    mPagePos.y = mEndPos.y;
                }
            }else
            if(  mPagePos.y > mEndPos.y ){
                mPagePos.y = mEndPos.y;
            }

            SLVec2 pos = new SLVec2( mPagePos );
            pos.sub( mEndPos );
            // The move ends when SLMath.IsZero reports no distance left, and endScrollAnim then
            // snaps the page.
            mMoveFlag = !SLMath.IsZero( pos );
            if( !mMoveFlag ){
                endScrollAnim();
            }else{
                ret = false;
            }
            mFlag.on(32);
        }

        if(!super.updateAnim()) {
            ret = false;
        }
        return ret;
    }


    public void calc(){
        // The view's width covers every page, not only the visible one.
        setSize( mPageSize.x * mPageMax, mPageSize.y );

        super.calc();
    }
}
