/*
 * A node in a 2D view tree: each view holds a position, unscaled size, scale, rotation and offset
 * anchor, and keeps its children in a priority-sorted list mirrored by an array snapshot that the
 * per-frame passes iterate. Setters only raise FLAG_CALC; calcCheckAll later rebuilds the local
 * and world matrices, the hit rectangle and the accumulated draw position, scale and clip from the
 * top down, so a parent's values are current before a child's calc reads them. Drawing runs either
 * through a canvas with the matrices (draw) or through the render and renderAll passes that use
 * the precomputed draw values. updateTouchState updates children first, from the end of the
 * snapshot, threading a bitmask of claimed fingers, then derives this view's own state bits and
 * drag offset and calls changeTouchState when anything changed.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.graphics.Matrix;

import java.util.Iterator;

//--------------------------------------------------------------
//  View
//--------------------------------------------------------------
class SLView extends SLObject implements Comparable<Object>
{
    private final static String TAG = "SLib/SLView";

    /**
     * Type codes reported by getType; this class reports OBJ_TYPE_BASE.
     */
    public static final int OBJ_TYPE_BASE = 0;
    public static final int OBJ_TYPE_RECT = 2;
    public static final int OBJ_TYPE_TEXT = 3;
    public static final int OBJ_TYPE_IMG  = 1;

    protected float mRotate;            // 向き(デフォルトは０)
    protected int mPriority;            // 優先度
    protected SLVec2 mSize = new SLVec2();// サイズ(倍率をかけていないもの)
    protected SLVec2 mPos = new SLVec2();           // ワールド座標
    protected SLVec2 mScale = new SLVec2();         // 拡大縮小比
    /**
     * Multiplies with mScale in getRealSize and getOffsetPos; the matrix built in calc does not
     * include it.
     */
    protected SLVec2 mSizeRatio = new SLVec2();     // サイズ比率
    /**
     * Holds the FLAG_* bits below.
     */
    protected SLBit mFlag = new SLBit();
    /**
     * getRealPos adds this to mPos, and calcMovePos folds it into mPos and zeroes it.
     */
    protected SLVec2 mMovePos = new SLVec2();       // タッチ移動などで一時的にずらす量
    protected SLPaint mPaint = new SLPaint();
    /**
     * Set only through setParent, which addChild and removeChild call so the parent pointer and
     * the parent's child list stay in step.
     */
    protected SLView mParent;
    /**
     * Per axis -1, 0 or 1, derived from the anchor type by setOffsetType.
     */
    protected SLVec2 mOffPosRatio = new SLVec2();   // pos位置のオフセット
    /**
     * Kept in the order given by compareTo, which is by priority.
     */
    protected SLSortList mChildList = new SLSortList();
    /**
     * Array copy of mChildList rebuilt by getChildList after every add, remove or priority sort;
     * the calc, render, touch and animation passes iterate this instead of the list.
     */
    protected SLView mCVList[];
    /**
     * Half of mSize, updated by setSize; used by getOffsetPos and the debug rectangle.
     */
    protected SLVec2 mSizeH = new SLVec2(1.0f, 1.0f);// mSize / 2
    /**
     * Local transform built in calc: scale, then rotate, then translate.
     */
    protected Matrix mMtx = new Matrix();
    /**
     * World transform: the parent's mCalcMtx concatenated with mMtx, or mMtx alone for a root.
     */
    protected Matrix mCalcMtx = new Matrix();
    protected int mOffPosType;  // オフセット位置タイプ（定数 OFS_POS_TYPE_*を参照）
    /**
     * -1 means no finger is held.
     */
    protected int mTouchId;         // 現在タッチを押されている指ID
    /**
     * Only bits 0 to 4 are examined, since the touch loops cover five fingers.
     */
    protected int mTouchUseMask;    // タッチで使用する指のマスク値 1 << n
    /**
     * OR of TouchState bits for the current frame; mTouchStateOld keeps the previous frame's
     * value.
     */
    protected int mTouchState;
    protected int mTouchStateOld;
    /**
     * Bit n is set when this clipping view's hit rectangle contains finger n in the current frame;
     * descendants read it through isHitClip.
     */
    protected int mClipHit;
    protected boolean mTouchActive; // 当たりを検知したアクティブ状態か
    /**
     * Written from the panel when a finger is released during a slide.
     */
    protected float mSlideSpeed;
    /**
     * Corners of the size rectangle transformed by mCalcMtx; once non-null it also enables the
     * debug outline.
     */
    protected SLVec2[] mHitVertex;
    /**
     * Axis-aligned box around mHitVertex; its w and h fields hold the maximum x and y, not a width
     * and height.
     */
    protected SLRect mHitRect = new SLRect();

    // 描画関連
    protected SLVec2 mDrawPos = new SLVec2();
    /**
     * mDrawPos, mDrawScale and mDrawClip are the accumulated screen position, scale and clip
     * written by renderCalc and read by the children's renderCalc and by render and renderAll.
     */
    protected SLVec2 mDrawScale = new SLVec2();
    /**
     * Stores left and top in x and y and right and bottom in w and h, which is why renderAll
     * passes c.w - c.x as the clip width.
     */
    protected SLRect mDrawClip = new SLRect();

    /**
     * Clip used by views with no parent: the whole clip area of SLRender3D, with w and h as right
     * and bottom edges.
     */
    private static SLRect gRect = new SLRect(0, 0, SLRender3D.CLIP_WIDTH, SLRender3D.CLIP_HEIGHT);

    /**
     * 16 is 1 << 4, so this flag sits between FLAG_CLIP and FLAG_CALC.
     */
    static final int FLAG_AUTO_DELETE = 16;
    static final int FLAG_CALC = 1 << 5;  // 再計算
    static final int FLAG_CLIP = 1 << 1;   // clip有効無効
    static final int FLAG_DRAW = 1 << 0;
    static final int FLAG_REDRAW = 1 << 6;
    static final int FLAG_REDRAW_SIZE = 1 << 7;
    static final int FLAG_TOUCH_ACTION = 1 << 8;
    static final int FLAG_TOUCH_ANIM_OFF = 1 << 14; // アニメ中は子供のタッチ更新を行わない
    static final int FLAG_TOUCH_ACTION_CHECK_ALL = 1 << 10;    // 他の指で使用中のタッチも判定対象にする（デフォルトは無効）
    static final int FLAG_TOUCH_ACTION_CHILD = 1 << 9;  // 子供もタッチ処理の更新を行う
    /**
     * Covers both move bits; setTouchMove sets or clears both at once.
     */
    static final int FLAG_TOUCH_MOVE = (1 << 12) | (1 << 13);
    static final int FLAG_TOUCH_MOVE_V = 1 << 12;
    static final int FLAG_TOUCH_MOVE_H = 1 << 13;

    /**
     * Vertical anchor bits are 0 and 1, horizontal bits are 4 and 5; CENTER sets neither, so the
     * view is centred on both axes.
     */
    static final int OFS_POS_TYPE_CENTER = 0;
    static final int OFS_POS_TYPE_UP = 1 << 0;
    static final int OFS_POS_TYPE_DOWN = 1 << 1;
    static final int OFS_POS_TYPE_LEFT = 1 << 4;
    static final int OFS_POS_TYPE_RIGHT = 1 << 5;
    static final int OFS_POS_TYPE_LD = OFS_POS_TYPE_LEFT | OFS_POS_TYPE_DOWN;
    static final int OFS_POS_TYPE_RD = OFS_POS_TYPE_RIGHT | OFS_POS_TYPE_DOWN;
    static final int OFS_POS_TYPE_LU = OFS_POS_TYPE_LEFT | OFS_POS_TYPE_UP;
    static final int OFS_POS_TYPE_RU = OFS_POS_TYPE_RIGHT | OFS_POS_TYPE_UP;
    /**
     * The default anchor makes mPos the top-left corner.
     */
    static final int OFS_POS_TYPE_DEFAULT = OFS_POS_TYPE_LU;


    public SLView()
    {
        init();
    }

    /**
     * setSize runs after init, so mSizeH and FLAG_REDRAW handling follow the given size.
     */
    public SLView(float x, float y, float w, float h)
    {
        init();

        setPos(x, y);
        setSize(w, h);
    }

    /**
     * Detaches from the parent first so the parent's list no longer holds this view, then releases
     * or detaches the children, then runs the base release.
     */
    @Override
    public void release()
    {
        removeFromParent();

        // 配下のオブジェクトをすべて破棄
        removeChildAll();

        super.release();
    }

    /**
     * Resets every field: unit size and scale, zero rotation, top-left anchor, visible,
     * auto-delete and child touch updates on, only finger 0 usable, and FLAG_CALC raised so the
     * first calcCheck builds the matrices.
     */
    private void init()
    {
        mPriority = 0;
        mPos.set(0.0f, 0.0f);
        mMovePos.set(0.0f, 0.0f);
        mSize.set(1, 1);
        mSizeRatio.set(1.0f, 1.0f);
        mScale.set(1.0f, 1.0f);
        mRotate = 0;
        // The clear must come before the on calls, or it would wipe the flags set here.
        mFlag.clear();
        mFlag.on(FLAG_CALC);
        offsetTypeDefault();

        mFlag.on(FLAG_AUTO_DELETE);   // 親が削除された時に子供も削除する
        mFlag.on(FLAG_TOUCH_ACTION_CHILD);

        mParent = null;
        mTouchState = TouchState.NONE;
        mTouchStateOld = TouchState.NONE;
        mTouchId = -1;
        mTouchUseMask = 1;  // 使用する指はデフォルトは1番目のみ
        mTouchActive = false;
        mClipHit = 0;

        mChildList.clear();
        // After the clear this yields an empty snapshot, so the passes can iterate it before any
        // child is added.
        mCVList = getChildList();

        // デフォルト状態ではアンチエイリアスをオンにする
        mPaint.get().setAntiAlias(true);

        // デフォルトは表示状態から
        visible();
    }

    // 描画
    public void draw(SLCanvas canvas)
    {
        // 表示していないものは除外
        if (isVisible())
        {
            // This save pairs with the final restore so this view's matrix and clip do not reach
            // its siblings; children draw inside it and inherit both.
            canvas.save();  // 後で元に戻すためセーブ

            // The canvas already carries the parents' transforms, so concatenating the local
            // matrix gives this view's world transform.
            canvas.concat(mMtx);
            SLVec2 sz = mSize;
            if(mFlag.isOn(FLAG_CLIP)){
                // When FLAG_CLIP is on, the clip stays in force for drawSub and for every child
                // until the outer restore.
                canvas.clipRect(-sz.x / 2, -sz.y / 2, sz.x, sz.y);
            }

            // The inner save limits the half-size translate to drawSub, so drawSub draws with the
            // origin at the top-left corner while children keep the unshifted origin.
            canvas.save();

            canvas.translate(-sz.x / 2, -sz.y / 2);

            drawSub(canvas);

            canvas.restore();

            // 子供の描画
            drawChild(canvas);

            // Draws the outline only once calc has filled mHitVertex.
            debHitsizeDraw(canvas);

            canvas.restore();
        }
    }

    /**
     * Empty hook for subclasses to draw their own content.
     */
    protected void drawSub(SLCanvas canvas)
    {

    }

    /**
     * Walks the sorted list from first to last, so later children paint over earlier ones.
     */
    protected void drawChild(SLCanvas canvas){
        Iterator<SLView> it = mChildList.iterator();
        while (it.hasNext()) {
            SLView obj = it.next();
            obj.draw(canvas);
        }
    }

    // 計算済みの描画座標・スケールからオフセット位置を調整して描画
    public void render()
    {
        // Converts the anchor position in mDrawPos to the top-left corner: RIGHT subtracts the
        // full scaled width, LEFT nothing, neither half; DOWN, UP and neither work the same way on
        // y. Example: width 100, draw scale 2, CENTER at x 300 gives 300 - 100 = 200 for render(x,
        // y).
        float x = mDrawPos.x;
        float y = mDrawPos.y;

        // オフセット位置調節
        if ((mOffPosType & OFS_POS_TYPE_RIGHT) != 0) {
            x -= mSize.x * mDrawScale.x;
        } else {
            if ((mOffPosType & OFS_POS_TYPE_LEFT) == 0) {
                x -= mSize.x * mDrawScale.x / 2;
            }
        }
        if ((mOffPosType & OFS_POS_TYPE_DOWN) != 0) {
            y -= mSize.y * mDrawScale.y;
        } else {
            if ((mOffPosType & OFS_POS_TYPE_UP) == 0) {
                y -= mSize.y * mDrawScale.y / 2;
            }
        }

        render(x, y);
    }

    // 派生クラス用の描画処理
    public void render(float drawX, float drawY)
    {
    }

    // 指定の座標・スケールで描画
    public void render(SLVec2 pos, SLVec2 scale){
        // The passed values are copied into the stored draw fields, so they persist for later
        // render() calls.
        mDrawPos.set(pos);
        mDrawScale.set(scale);

        render();
    }

    // 全体を再描画。これを呼べばそのオブジェクトが表示されているなら子供や、さらにその子供も呼ばれる
    public void renderAll()
    {
        // Relies on renderCalc having filled mDrawPos, mDrawScale and mDrawClip; culls against the
        // parent's clip, or gRect for a root.
        if (isVisible())
        {
            float szx = mSize.x * mDrawScale.x; // 簡単のため短縮のための変数
            float szy = mSize.y * mDrawScale.y;

            SLVec2 p = mDrawPos;

            SLRect clip;
            if(hasParent()){
                clip = mParent.getDrawClip();
            }
            else{
                clip = gRect;
            }

            // Applies this view's clip before drawing itself and its children.
            if (isClip()) {
                SLRect c = mDrawClip;
                SLRender3D.setClipRect(c.x, c.y, c.w - c.x, c.h - c.y);
            }

            boolean draw = true;
            // 画面外描画回避
            if ( ( p.x + szx < clip.x ) || (p.x > clip.w) ||  ( p.y + szy < clip.y ) || (p.y > clip.h) ) {
                // Culled when the scaled rectangle starting at mDrawPos lies wholly outside the
                // clip; example: clip right edge 800 and p.x 810 skips render.
                draw = false;
            }

            if(draw)
            {
                render();
            }

            // Children are visited even when this view was culled.
            for (int i = 0; i < mCVList.length; i++) {
                SLView obj = mCVList[i];
                obj.renderAll();
            }

            if (isClip()) {
                // クリップが終わったら元に戻す
                SLRect c = clip;
                // Restores the parent's clip, or the full area for a root.
                SLRender3D.setClipRect(c.x, c.y, c.w - c.x, c.h - c.y);
            }
        }
    }

    // 親の描画座標・スケール・クリップ範囲を受け取って、子供も含めて描画する
    public void renderAll(SLVec2 pos, SLVec2 scale, SLVec2 clip0, SLVec2 clip1)
    {
        // pos and scale are updated in place, so the caller's vectors change; each child receives
        // fresh copies so siblings never see each other's changes.
        if (isVisible())
        {
            // ローカル座標を算出（親オブジェクトの座標・倍率だけ変えて計算）
            pos.x += getRealPos().x * scale.x;
            pos.y += getRealPos().y * scale.y;
            // Position uses the parent's scale and only then is this view's scale folded in;
            // example: parent pos 10, scale 2, own x 5, own scale 3 gives pos 20 and scale 6.
            scale.x *= mScale.x;
            scale.y *= mScale.y;

            // オフセットを加味した描画位置を出す
            SLVec2 p = new SLVec2(pos);

            // オフセット位置調節
            if ((mOffPosType & OFS_POS_TYPE_RIGHT) != 0) {
                // Same anchor-to-corner shift as render(), using the accumulated scale.
                p.x -= mSize.x * scale.x;
            } else {
                if ((mOffPosType & OFS_POS_TYPE_LEFT) == 0) {
                    p.x -= mSize.x * scale.x / 2;
                }
            }
            if ((mOffPosType & OFS_POS_TYPE_DOWN) != 0) {
                p.y -= mSize.y * scale.y;
            } else {
                if ((mOffPosType & OFS_POS_TYPE_UP) == 0) {
                    p.y -= mSize.y * scale.y / 2;
                }
            }

            boolean draw = true;
            SLVec2 sz = new SLVec2(mSize.x * scale.x, mSize.y * scale.y); // 簡単のため短縮のための変数

            // 画面外描画回避
            if ( ( p.x + sz.x < clip0.x ) || (p.x > clip1.x) ||  ( p.y + sz.y < clip0.y ) || (p.y > clip1.y) ) {
                // Same off-clip test as renderAll(), against the clip0 to clip1 box.
                draw = false;
            }

            // 描画開始時点のレンダークリップエリアを保存
            SLVec2 c0 = new SLVec2(clip0);
            // Copies of the incoming clip, kept so the restore after the children re-applies the
            // parent's area.
            SLVec2 c1 = new SLVec2(clip1);
            if (isClip()) {
                // Intersects the clip with this view's own scaled rectangle; the narrowed box is
                // what children receive.
                clip0.x = SLMath.Max(clip0.x, p.x);
                clip0.y = SLMath.Max(clip0.y, p.y);
                clip1.x = SLMath.Min(clip1.x, p.x + mSize.x * scale.x);
                clip1.y = SLMath.Min(clip1.y, p.y + mSize.y * scale.y);

                SLRender3D.setClipRect(clip0.x, clip0.y, clip1.x - clip0.x, clip1.y - clip0.y);
            }

            if (draw) {
                render(new SLVec2(p), new SLVec2(scale));
            }
            for (int i = 0; i < mCVList.length; i++) {
                SLView obj = mCVList[i];
                // Children get pos before the anchor shift, so they accumulate from the anchor
                // point rather than the corner.
                obj.renderAll(new SLVec2(pos), new SLVec2(scale), new SLVec2(clip0), new SLVec2(clip1));
            }

            if (isClip()) {
                // クリップが終わったら元に戻す
                SLRender3D.setClipRect(c0.x, c0.y, c1.x - c0.x, c1.y - c0.y);
            }
        }
    }

    /**
     * These return the internal objects, not copies as getPos does, so changing the result changes
     * this view's draw state.
     */
    public SLVec2 getDrawPos(){
        return mDrawPos;
    }

    public SLVec2 getDrawScale(){
        return mDrawScale;
    }

    public SLRect getDrawClip(){
        return mDrawClip;
    }

    // 階層ひとつぶんの再計算。親から渡ってくる情報（描画位置・拡大率・親のクリップ情報）から求める
    public void renderCalc(float posx, float posy, float scalex, float scaley, SLRect clip){
        // ローカル座標を算出（親オブジェクトの座標・倍率だけ変えて計算）
        SLVec2 realPos = getRealPos();
        // Example: parent draw pos (100, 50), draw scale 2, real pos (10, 5), own scale 0.5 gives
        // draw pos (120, 60) and draw scale 1.
        float px = posx + realPos.x * scalex;
        float py = posy + realPos.y * scaley;

        float sx = scalex * mScale.x;
        float sy = scaley * mScale.y;

        // 親のクリップに自分のクリップ情報の範囲をおさめる
        if(isClip()) {
            // Clip edges are max of the left and top edges and min of the right and bottom edges,
            // using the same left, top, right, bottom layout as the parent's clip.
            mDrawClip.x = SLMath.Max(clip.x, px);
            mDrawClip.y = SLMath.Max(clip.y, py);
            mDrawClip.w = SLMath.Min(clip.w, px + mSize.x * sx);
            mDrawClip.h = SLMath.Min(clip.h, py + mSize.y * sy);
        }
        else{
            // A view that does not clip inherits the parent's clip unchanged.
            mDrawClip.set(clip.x, clip.y, clip.w,clip.h);
        }

        mDrawPos.set(px, py);
        mDrawScale.set(sx, sy);
    }

    public void renderCalc(){
        // Reads the parent's draw values as they stand, which is why calc finishes a parent before
        // it calls calc on the children.
        if(!hasParent()){
            // オブジェクトが親がいないときは基準の描画情報
            renderCalc(0.0f, 0.0f, 1.0f, 1.0f, gRect);
        }
        else{
            SLVec2 drawPos = mParent.getDrawPos();
            SLVec2 drawScale = mParent.getDrawScale();
            SLRect clipRect = mParent.getDrawClip();
            renderCalc(drawPos.x, drawPos.y, drawScale.x, drawScale.y, clipRect);
        }
    }

    //--------------------------------------------------------------
    // 表示・非表示
    //--------------------------------------------------------------

    // 全体
    public void setVisible(boolean flag) { mFlag.setBool(FLAG_DRAW, flag); }
    public void visible() { setVisible(true); }
    public void hide() { setVisible(false); }
    /**
     * Only this view's own flag; checkVisible also takes the ancestors into account.
     */
    public boolean isVisible() { return mFlag.isOn(FLAG_DRAW); }

    public boolean checkVisible()
    {
        // Returns true only when this view and every ancestor are visible.
        if (!isVisible()) {
            return false;
        }

        if (hasParent()) {
            return mParent.checkVisible();
        } else {
            return true;
        }
    }

    //--------------------------------------------------------------
    // クリップ有効
    //--------------------------------------------------------------
    public void setClip(boolean flag)
    {
        // Writes only on change and does not raise FLAG_CALC, so mDrawClip follows the new setting
        // at the next recalculation.
        if (mFlag.isOn(FLAG_CLIP) != flag) {
            mFlag.setBool(FLAG_CLIP, flag);
        }
    }

    public boolean isClip() { return mFlag.isOn(FLAG_CLIP); }
    /**
     * Reports the bit that updateTouchState set for finger idx in the current frame.
     */
    public boolean isHitClip(int idx) { return (mClipHit & 1 << idx) != 0; }

    // 親のクリップ領域すべての中でタッチされているか
    public boolean isClipTouchActive(int id)
    {
        // Climbs the ancestors and fails at the first clipping ancestor whose mClipHit lacks this
        // finger; non-clipping ancestors are skipped and a root returns true.
        boolean flag = true;
        SLView o = this;

        while (true) {
            SLView op = o.getParent();
            if (op == null) {
                break;
            }

            if (op.isClip()) {
                if (!op.isHitClip(id)) {
                    flag = false;
                    break;
                }
            }
            o = op;
        }

        return flag;
    }

    public void setTouchActionCheckAll(boolean flag) {
        // When on, fingers already claimed by other views may still be taken by this one.
        mFlag.setBool(FLAG_TOUCH_ACTION_CHECK_ALL, flag);
    }

    public boolean isTouchActionCheckAll() {
        return mFlag.isOn(FLAG_TOUCH_ACTION_CHECK_ALL);
    }

    //--------------------------------------------------------------
    // タッチ制御
    //--------------------------------------------------------------

    // タッチ評価処理更新
    // mask は他のオブジェクトが使用中の指のビット、使用した指を加えて返す
    public int updateTouchState(SLTouchPanel panel, int mask) {
        // ret starts as the mask of fingers other views claimed and gains the finger this subtree
        // uses.
        int ret = mask;
        // An invisible view resets its children's touch states instead of updating them and takes
        // no finger for itself.
        boolean reset = !isVisible();

        boolean childCheck = isTouchActionChild();
        // Recomputed before the children run, because their getTouchState checks it through
        // isClipTouchActive.
        mClipHit = 0;

        if (isClip()) {
            // タッチ判定だけ先にできるようにする
            for (int i = 0; i < 5; i++) {
                // Skips fingers not enabled in mTouchUseMask.
                if ((mTouchUseMask & 1 << i) == 0) continue;
                if (panel.isTouch(i)) {
                    SLVec2 pos = panel.getPos(i);
                    if (checkHit(pos)) {
                        mClipHit |= 1 << i;
                    }
                }
            }
        }

        // While an animation is running this frame's child updates are skipped.
        if (mFlag.isOn(FLAG_TOUCH_ANIM_OFF)) {
            // アニメ中は子供のタッチ更新を行わない
            if (!isEndAnim()) {
                childCheck = false;
            }
        }

        if (childCheck) {
            // Iterates from the end, so the child drawn last, on top, gets first claim on a
            // finger.
            for (int i = mCVList.length - 1; i >= 0; --i) {
                SLView obj = mCVList[i];

                if (reset) {
                    obj.resetTouchState();
                } else {
                    ret = obj.updateTouchState(panel, ret);
                }
            }
        }
        // oldState keeps last frame's bits for the change test and the release logic; mTouchState
        // is rebuilt from NONE every frame.
        int oldState = mTouchState;
        mTouchStateOld = mTouchState;
        boolean oldActive = mTouchActive;
        mTouchState = TouchState.NONE;

        // With no touch event this frame, only PRESS is carried over from a previous TOUCH or
        // PRESS.
        if (!panel.isTouchEvent()) {
            // タッチイベントがないとき、前に触れていたら接触中のままにする
            if ((oldState & (TouchState.TOUCH | TouchState.PRESS)) != 0) {
                mTouchState |= TouchState.PRESS;
            }
        } else {
            if (isTouchAction() && (!reset)) {
                // allCk is true when FLAG_TOUCH_ACTION_CHECK_ALL is off; then fingers whose bits
                // are already in ret are skipped.
                boolean allCk = !mFlag.isOn(FLAG_TOUCH_ACTION_CHECK_ALL);

                // A view keeps following the finger it already holds before looking at others.
                if (mTouchId != -1) {
                    mTouchState = getTouchState(panel, mTouchId);
                }

                // Searches for a new finger only when the held one yields NONE; example: finger 0
                // gives NONE, finger 1 is pressed inside and unclaimed, so mTouchId becomes 1.
                if (mTouchState == TouchState.NONE) {
                    for (int i = 0; i < 5; i++) {
                        if ((mTouchUseMask & (1 << i)) == 0) {
                            continue;
                        }

                        int state = getTouchState(panel, i);
                        // Only TOUCH or PRESS can start tracking; a TAP or RELEASE from an
                        // untracked finger is ignored.
                        if ((state & (TouchState.TOUCH | TouchState.PRESS)) != 0) {
                            if (allCk) {
                                // 他のオブジェクトが使用中の指なら条件から除外
                                if (((1 << i) & ret) != 0) {
                                    continue;
                                }
                            }
                            mTouchState = state;
                            mTouchId = i;
                            break;
                        }
                    }
                }

                if(mTouchId != -1) {
                    // mTouchId can survive a frame whose state is NONE, such as a finger dragged
                    // outside, so the finger stays claimed until released.
                    ret |= (1 << mTouchId);
                }

                if (mTouchState == TouchState.TOUCH) {
                    // Activation needs the initial TOUCH trigger; a finger that slides on while
                    // already pressed leaves the view inactive.
                    mTouchActive = true;
                }
            }
        }

        if (mFlag.isOn(FLAG_TOUCH_MOVE)) {
            // 移動処理
            if (mTouchId != -1) {
                SLVec2 v = panel.getMoveDist(mTouchId);

                SLVec2 pos = getTouchMovePos();
                boolean ck = false;

                // 前フレームに移動がなく、移動ベクトルがゼロでない
                if (SLMath.IsZero(mMovePos)) {
                    // ck is true only on the first frame movement appears after the offset was
                    // zero.
                    if (!SLMath.IsZero(v)) {
                        ck = true;
                    }
                }

                // ベクトル処理
                if (mFlag.isOff(FLAG_TOUCH_MOVE_V)) {
                    // A disabled axis is zeroed so the drag follows only the enabled direction.
                    v.y = 0.0f;
                } else if (ck){
                    // 移動開始時だけ移動量ぶんずらす
                    pos.y -= v.y;
                }
                if (mFlag.isOff(FLAG_TOUCH_MOVE_H)) {
                    v.x = 0.0f;
                } else if (ck){
                    pos.x -= v.x;
                }

                // On the first moving frame mPos is pulled back by the move vector while mMovePos
                // becomes that vector, so the real position is unchanged; example: mPos x 100, v x
                // 8 gives mPos 92, mMovePos 8, real 100.
                if (ck) {
                    setTouchMovePos(pos);
                }
                setMovePos(v);
            }

            // 移動中はアクティブ状態を解除
            if (!SLMath.IsZero(mMovePos)) {
                // Once a drag offset exists the view loses its active state and its children's
                // touches are reset, so dragging cancels a pending SELECT.
                if (mTouchActive) {
                    resetTouchStateCheck(false, true);
                    mTouchActive = false;
                }
            }
        }


        if (mTouchId != -1) {
            // Handles the frame the tracked finger is released.
            if (panel.isTouchRelease(mTouchId)) {
                // SELECT needs the finger to have been on the view last frame and the view still
                // active; otherwise the release is OUT_RELEASE.
                if ((oldState & (TouchState.TOUCH | TouchState.PRESS)) != 0) {
                    if (mTouchActive) {
                        mTouchState |= TouchState.SELECT;
                    }
                } else {
                    // 実エリア外でリリース
                    mTouchState |= TouchState.OUT_RELEASE;
                }

                // スライド・フリック判定
                if (panel.isSlide(mTouchId)) {
                    mSlideSpeed = panel.getSlideSpeed(mTouchId);
                    // Bits 1, 2, 4 and 8 map to up, down, left and right; the first set bit in
                    // that order wins.
                    int state = panel.getSlideState(mTouchId);

                    mTouchState |= TouchState.SLIDE;
                    if (panel.isFlick(mTouchId)) {
                        mTouchState |= TouchState.FLICK;
                    }

                    // スライド方向
                    if ((state & 1) != 0) {
                        mTouchState |= TouchState.SLIDE_UP;
                    } else if ((state & 2) != 0) {
                        mTouchState |= TouchState.SLIDE_DOWN;
                    } else if ((state & 4) != 0) {
                        mTouchState |= TouchState.SLIDE_LEFT;
                    } else if ((state & 8) != 0) {
                        mTouchState |= TouchState.SLIDE_RIGHT;
                    }
                }

                if (mFlag.isOn(FLAG_TOUCH_MOVE)) {
                    // On release the drag offset is folded into mPos.
                    calcMovePos();
                }

                // Frees the finger so other views can claim it next frame.
                mTouchId = -1;
                mTouchActive = false;
            } else {
                if ((oldState & (TouchState.TOUCH | TouchState.PRESS)) != 0) {
                    // OUT marks the frame the held finger leaves the hit area.
                    if (!isTouch()){
                        mTouchState |= TouchState.OUT;
                    }
                }
            }
        }

        // changeTouchState runs only when the state bits or the active flag differ from the
        // previous frame.
        if ((oldState != mTouchState) || (oldActive != mTouchActive)) {
            changeTouchState();
        }


        return ret;
    }

    // タッチ処理をリセットする
    public void resetTouchState() {
        // Folds any drag into mPos, clears all touch fields and calls changeTouchState even when
        // nothing had changed.
        if (mFlag.isOn(FLAG_TOUCH_MOVE)) {
            calcMovePos();
        }

        mTouchState = TouchState.NONE;
        mTouchStateOld = TouchState.NONE;
        mTouchId = -1;
        mTouchActive = false;

        changeTouchState();
    }

    // 状態リセット（指定フラグにしたがって子供の処理も一緒にリセット）
    public void resetTouchStateCheck(boolean resetSelf, boolean recursive) {
        // タッチを開放
        if (resetSelf && !isTouchRelease()) {
            // Resets itself only when requested and not already in a release, tap or select state;
            // children are always reset themselves, and only when FLAG_TOUCH_ACTION_CHILD is on.
            resetTouchState();
        }

        if (recursive && mFlag.isOn(FLAG_TOUCH_ACTION_CHILD)) {
            for (int i = 0; i < mCVList.length; ++i) {
                SLView obj = mCVList[i];
                obj.resetTouchStateCheck(true, recursive);
            }
        }
    }

    // 指定の指のステートを見る
    public int getTouchState(SLTouchPanel panel, int idx) {
        // Maps the panel to TOUCH on the press trigger, PRESS while held, TAP or RELEASE after
        // lifting; then drops to NONE unless every clipping ancestor saw the finger and the finger
        // lies in this view's hit rectangle.
        int ret = TouchState.NONE;

        if (panel.isTouch(idx)) {
            if (panel.isTouchTrig(idx)) {
                ret = TouchState.TOUCH;
            } else {
                ret = TouchState.PRESS;
            }
        } else {
            if (panel.isTap(idx)) {
                ret = TouchState.TAP;
            } else if (panel.isTouchRelease(idx)) {
                ret = TouchState.RELEASE;
            }
        }

        if (ret != TouchState.NONE) {
            if (!isClipTouchActive(idx)) {
                ret = TouchState.NONE;
            } else {
                // 当たり判定
                SLVec2 pos = panel.getPos(idx);
                if (!checkHit(pos)) {
                    ret = TouchState.NONE;
                }
            }
        }

        return ret;
    }

    public boolean isTouch() {
        return (mTouchState & (TouchState.TOUCH | TouchState.PRESS)) != 0;
    }

    public boolean isTouchTrig() {
        return (mTouchState & TouchState.TOUCH) != 0;
    }

    public boolean isTouchRelease() {
        // Counts RELEASE, TAP or SELECT as released.
        return (mTouchState & (TouchState.RELEASE | TouchState.TAP | TouchState.SELECT)) != 0;
    }

    public boolean isTap() {
        return (mTouchState & TouchState.TAP) != 0;
    }

    public boolean isSlide() {
        return (mTouchState & (TouchState.SLIDE | TouchState.SLIDE_MASK)) != 0;
    }

    public boolean isFlick() {
        return (mTouchState & TouchState.FLICK) != 0;
    }

    public boolean isSelect() {
        return (mTouchState & TouchState.SELECT) != 0;
    }

    // 状態の変更時のイベントが呼び出される
    public void changeTouchState() {
    }


    public boolean isTouchActive() {
        return mTouchActive;
    }

    public void setTouchMove(boolean flag) {
        // Turning movement off folds the drag into mPos first, so the view stays where it was
        // dragged.
        if (!flag) {
            if (mFlag.isOn(FLAG_TOUCH_MOVE)) {
                calcMovePos();
            }
        }
        mFlag.setBool(FLAG_TOUCH_MOVE, flag);
    }

    public void setTouchMoveV(boolean flag) {
        if (!flag) {
            if (mFlag.isOn(FLAG_TOUCH_MOVE)) {
                // Folds only the vertical offset, leaving any horizontal drag in place.
                calcMovePosY();
            }
        }
        mFlag.setBool(FLAG_TOUCH_MOVE_V, flag);
    }

    public void setTouchMoveH(boolean flag) {
        if (!flag) {
            if (mFlag.isOn(FLAG_TOUCH_MOVE)) {
                // Folds only the horizontal offset, leaving any vertical drag in place.
                calcMovePosX();
            }
        }
        mFlag.setBool(FLAG_TOUCH_MOVE_H, flag);
    }


    public boolean isTouchMove() {
        return mFlag.isOn(FLAG_TOUCH_MOVE);
    }

    public boolean isTouchMoveV() {
        return mFlag.isOn(FLAG_TOUCH_MOVE_V);
    }

    public boolean isTouchMoveH() {
        return mFlag.isOn(FLAG_TOUCH_MOVE_H);
    }

    //--------------------------------------------------------------
    // 座標セット・取得
    //--------------------------------------------------------------
    public void setPos(float x, float y) {
        // FLAG_CALC is raised only when the value actually changes; the other setters follow the
        // same rule.
        if ((mPos.x != x) || (mPos.y != y)) {
            mPos.set(x, y);
            mFlag.on(FLAG_CALC);
        }
    }


    public void setPos(SLVec2 pos) {
        setPos(pos.x, pos.y);
    }


    public SLVec2 getPos() {
        // Returns a copy, so changing it does not move the view.
        return new SLVec2(mPos);
    }

    // 座標に移動量を加えたもの
    SLVec2 getRealPos() {
        // Position that calc and renderCalc place the view at, including the current drag.
        SLVec2 v = new SLVec2(mPos);
        v.add(mMovePos);
        return v;
    }

    // -------------------------------------------------------------
    //  タッチ移動用のMovePos制御
    // -------------------------------------------------------------

    public void setMovePos(float x, float y) {
        // どちらか値が違うなら移動判定
        if ((x != mMovePos.x) || (y != mMovePos.y)) {
            mMovePos.set(x, y);

            mFlag.on(FLAG_CALC);
        }
    }

    public void setMovePos(SLVec2 v) {
        setMovePos(v.x, v.y);
    }

    public SLVec2 getMovePos() {
        return new SLVec2(mMovePos);
    }

    /**
     * Used by updateTouchState to read and rewrite the base position when a drag begins.
     */
    public SLVec2 getTouchMovePos() {
        return new SLVec2(mPos);
    }

    public void setTouchMovePos(SLVec2 v) {
        setPos(v);
    }

    public void calcMovePos() {
        // Example: mPos (50, 20), mMovePos (5, -3) gives mPos (55, 17) and a zero offset; the
        // on-screen position is unchanged.
        setPos(mPos.x + mMovePos.x, mPos.y + mMovePos.y);
        setMovePos(0.0f, 0.0f);
    }

    public void calcMovePosX() {
        setPos(mPos.x + mMovePos.x, mPos.y);
        setMovePos(0.0f, mMovePos.y);
    }

    public void calcMovePosY() {
        setPos(mPos.x, mPos.y + mMovePos.y);
        setMovePos(mMovePos.x, 0.0f);
    }

    //--------------------------------------------------------------
    // 倍率セット
    //--------------------------------------------------------------
    public void setScale(float scaleW, float scaleH) {
        if (mScale.x != scaleW || mScale.y != scaleH) {
            mScale.set(scaleW, scaleH);
            mFlag.on(FLAG_CALC);
        }
    }

    public void setScale(SLVec2 scale) {
        setScale(scale.x, scale.y);
    }

    public void setScale(float scale) {
        setScale(scale, scale);
    }

    public SLVec2 getScale() {
        return new SLVec2(mScale);
    }

    public void setSizeRatio(float sizeW, float sizeH) {
        // サイズ比率
        if (mSizeRatio.x != sizeW || mSizeRatio.y != sizeH) {
            mSizeRatio.set(sizeW, sizeH);
            mFlag.on(FLAG_CALC);
        }
    }

    public void setSizeRatio(SLVec2 size)
    {
        setSizeRatio(size.x, size.y);
    }

    public void setSizeRatioW(float size)
    {
        setSizeRatio(size, mSizeRatio.y);
    }

    public void setSizeRatioH(float size)
    {
        setSizeRatio(mSizeRatio.x, size);
    }

    public SLVec2 getSizeRatio() {
        return new SLVec2(mSizeRatio);
    }
    
    public float getSizeRatioW(){
        return mSizeRatio.x;
    }

    public float getSizsRatioH(){
        return mSizeRatio.y;
    }

    // 回転角度(度)
    public void setRotate(float rot) {
        // Degrees, as Matrix.postRotate in calc takes them.
        if (rot != mRotate) {
            mRotate = rot;

            mFlag.on(FLAG_CALC);
        }
    }

    public float getRotate(){
        return mRotate;
    }

    //--------------------------------------------------------------
    // サイズ
    //--------------------------------------------------------------

    public void setSize(float w, float h) {
        // mSizeH is updated with mSize, and FLAG_REDRAW is raised as well when FLAG_REDRAW_SIZE is
        // on.
        if (mSize.x != w || mSize.y != h) {
            mSize.set(w, h);
            mSizeH.set(w / 2, h / 2);

            mFlag.on(FLAG_CALC);
            // サイズ変更時に再描画するフラグが立っていれば再描画
            if (mFlag.isOn(FLAG_REDRAW_SIZE)) {
                mFlag.on(FLAG_REDRAW);
            }
        }
    }

    public void setSize(SLVec2 size)
    {
        setSize(size.x, size.y);
    }

    public SLVec2 getSize()
    {
        return new SLVec2(mSize);
    }

    public SLVec2 getRealSize() {
        // Example: width 40, size ratio 0.5, scale 2 gives 40.
        SLVec2 v = new SLVec2(mSize);
        v.x *= (mSizeRatio.x * mScale.x);
        v.y *= (mSizeRatio.y * mScale.y);
        return v;
    }


    //--------------------------------------------------------------
    // アニメーション
    //--------------------------------------------------------------

    // 単体のアニメーション処理更新
    // isEndAnim + 状態のなにかを更新（アニメーション更新など）
    public boolean checkAnim()
    {
        // Returns true at once when the animation has ended; otherwise reports updateAnim's
        // result.
        if (isEndAnim()) {
            return true;
        } else {
            return updateAnim();
        }
    }

    // 子供も含めてアニメーション更新
    public void updateAnimAll() {
        // Invisible subtrees are skipped entirely.
        if (!isVisible()) return;

        checkAnim();

        for (int i = 0; i < mCVList.length; i++) {
            SLView obj = mCVList[i];
            obj.updateAnimAll();
        }
    }

    public boolean isEndAnim()
    {
        // Base views have no animation, so they always report ended.
        return true;
    }

    public boolean updateAnim()
    {
        return isEndAnim();
    }

    //--------------------------------------------------------------
    // 内部処理
    //--------------------------------------------------------------

    // 拡大縮小を考慮したオフセット
    public SLVec2 getOffsetPos()
    {
        // Example: LEFT gives ratio -1, so half width 50, scale 2, ratio 1 yields -100; Abs keeps
        // a mirrored scale from flipping the offset's direction.
        float ofx = mOffPosRatio.x * SLMath.Abs(mScale.x * mSizeRatio.x) * mSizeH.x; // 幅の半分 × オフセット比率
        float ofy = mOffPosRatio.y * SLMath.Abs(mScale.y * mSizeRatio.y) * mSizeH.y; // 高さの半分 × オフセット比率
        return new SLVec2(ofx, ofy);
    }

    public void calc()
    {
        // Cleared first, so the flag is already off while the children recalculate.
        mFlag.off(FLAG_CALC);
        SLVec2 ofs = getOffsetPos();

        mMtx.reset();
        // Scaling and rotation happen about the view's own origin before the translate places it.
        mMtx.postScale(mScale.x, mScale.y);
        mMtx.postRotate(mRotate);

        SLVec2 pos = getRealPos();

        if (hasParent()) {
            // 親のオフセット分を差し引く
            SLVec2 pofs = mParent.getOffsetPos();
            // The parent's anchor offset is subtracted so the child's offset is measured against
            // the parent's own.
            ofs.sub(pofs);
        }
        mMtx.postTranslate(pos.x - ofs.x, pos.y - ofs.y);

        if (hasParent()) {
            // setConcat(parent, local) applies the local matrix first, then the parent's; the
            // parent's mCalcMtx must already be current.
            mCalcMtx.setConcat(mParent.getCalcMtx(), mMtx);
        } else {
            mCalcMtx.set(mMtx);
        }

        // 当たり判定用の頂点を求める
        mHitVertex = SLMath.GetSquare(new SLVec2(mSize.x, mSize.y), mCalcMtx);

        float maxx, maxy, minx, miny;
        // Box around the transformed corners; for a rotated view it is larger than the view
        // itself.
        minx = maxx = mHitVertex[0].x;
        miny = maxy = mHitVertex[0].y;

        // 頂点を囲む矩形を求める
        for (int i = 1; i < mHitVertex.length; i++)
        {
            minx = SLMath.Min(minx, mHitVertex[i].x);
            maxx = SLMath.Max(maxx, mHitVertex[i].x);
            miny = SLMath.Min(miny, mHitVertex[i].y);
            maxy = SLMath.Max(maxy, mHitVertex[i].y);
        }

        mHitRect.set(minx, miny, maxx, maxy);

        // Draw values are refreshed after the matrices, using the parent's values already
        // computed.
        renderCalc();
        calcRedraw();

        // A full calc covers any pending redraw request.
        mFlag.off(FLAG_REDRAW);

        // 子供も再計算
        for (int i = 0; i < mCVList.length; i++) {
            // Every child is recalculated here, whether or not its own flag was set.
            SLView obj = mCVList[i];
            obj.calc();
        }
    }

    // 再計算後の表示の再更新処理
    public void calcRedraw()
    {
    }

    public final Matrix getCalcMtx()
    {
        return mCalcMtx;
    }

    // 再計算フラグON
    public void setRecalc()
    {
        mFlag.on(FLAG_CALC);
    }

    public final boolean isRecalc()
    {
        return mFlag.isOn(FLAG_CALC);
    }

    public boolean calcCheck()
    {
        // Returns true when a full calc ran, which already recursed into the children; a pending
        // FLAG_REDRAW alone only refreshes the draw values.
        boolean ret = false;

        if (!isRecalc()) {
            if (mFlag.isOn(FLAG_REDRAW)) {
                renderCalc();
                calcRedraw();
                mFlag.off(FLAG_REDRAW);
            }
        } else {
            calc();
            ret = true;
        }

        return ret;
    }

    public void calcCheckAll() {
        if (!isVisible()) return;

        // Recurses manually only when calcCheck did not, so no child is calculated twice.
        if (!calcCheck()) {
            // サブ側の更新処理
            for (int i = 0; i < mCVList.length; i++) {
                SLView obj = mCVList[i];
                obj.calcCheckAll();
            }
        }
    }


    public void setPriority(int priority){
        // A change re-sorts the parent's children; nothing is recalculated.
        if(mPriority != priority)
        {
            mPriority = priority;
            updatePriority();
        }
    }


    // 優先度更新
    public void updatePriority() {
        // 親の子供リストを並べ直す
        if (hasParent()) {
            // Only the parent's list order changes here.
            mParent.sortChild();
            // Rebuilding here refreshes the parent's snapshot so it follows the new order.
            mParent.mCVList = mParent.getChildList();
        }
    }

    // 優先度取得
    public final int getPriority() {
        return mPriority;
    }

    public void resetFromParent(){
        // Removing and re-adding puts this view back in the parent's sorted list at its current
        // priority and raises FLAG_CALC.
        if (hasParent()) {
            SLView parent = mParent;

            removeFromParent();
            parent.addChild(this);
        }
    }

    //--------------------------------------------------------------
    // カラー
    //--------------------------------------------------------------
    public final void setColor(int color)
    {
        mPaint.setColor(color);
    }

    public final void setColor(int r, int g, int b)
    {
        mPaint.setColor(r, g, b);
    }

    // 内部色に対してアルファを設定
    public void setAlpha(int alpha) {
        SLColor c = mPaint.getColor();

        // Clamped to 0..255, so 300 becomes 255; the RGB part of the paint colour is kept.
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 255) {
            alpha = 255;
        }
        mPaint.setColor(c.r, c.g, c.b, alpha);
    }

    // カラーを取得
    public final int getColor() {
        return mPaint.getColor().color;
    }

    // アルファを取得
    public final int getAlpha() {
        return mPaint.getColor().a;
    }

    //--------------------------------------------------------------
    // オフセット
    //--------------------------------------------------------------

    // 描画タイプ設定
    public void setOffsetType(int flag) {
        // UP is tested before DOWN and LEFT before RIGHT, so with both bits set on an axis the
        // ratio becomes -1; no recalculation is requested.
        mOffPosType = flag;

        // 縦
        if ((mOffPosType & OFS_POS_TYPE_UP) != 0) {
            mOffPosRatio.y = -1.0f;
        } else if ((mOffPosType & OFS_POS_TYPE_DOWN) != 0) {
            mOffPosRatio.y = 1.0f;
        } else {
            mOffPosRatio.y = 0.0f;
        }

        // 横
        if ((mOffPosType & OFS_POS_TYPE_LEFT) != 0) {
            mOffPosRatio.x = -1.0f;
        } else if ((mOffPosType & OFS_POS_TYPE_RIGHT) != 0) {
            mOffPosRatio.x = 1.0f;
        } else {
            mOffPosRatio.x = 0.0f;
        }
    }

    // デフォルトの LEFT + UP
    public void offsetTypeDefault() {
        setOffsetType(OFS_POS_TYPE_DEFAULT);

    }

    // 中心
    public void offsetTypeCenter() {
        setOffsetType(OFS_POS_TYPE_CENTER);
    }

    public SLVec2 getOffsetRatio(){
        return mOffPosRatio;
    }

    //--------------------------------------------------------------
    // 親
    //--------------------------------------------------------------
    // 親だけを登録(子供リストには追加しない)
    public final void setParent(SLView parent)
    {
        // Sets only the pointer; addChild and removeChild keep both sides in step.
        mParent = parent;
    }

    public final SLView getParent()
    {
        return mParent;
    }

    // 親がいるかチェック
    public final boolean hasParent()
    {
        return mParent != null;
    }

    // 親オブジェクトから自己分離
    public boolean removeFromParent()
    {
        boolean ret = false;

        if (hasParent()) {
            SLView parent = mParent;

            // Returns false when there is no parent or the parent's list did not hold this view.
            ret = parent.removeChild(this);
        }
        return ret;
    }

    // 子供オブジェクト追加
    public boolean addChild(SLView obj)
    {
        boolean ret = false;

        // Null views and views that already have a parent are refused, so a view sits in at most
        // one child list.
        if ((obj != null) && (!obj.hasParent())) {
            if (mChildList.add(obj)) {
                obj.setParent(this);
                // Sort first, then rebuild the snapshot so it follows the new order; the child is
                // then marked for recalculation against its new parent.
                mChildList.sort();
                mCVList = getChildList();

                obj.setRecalc();

                ret = true;
            }
        }
        return ret;
    }

    // 指定子要素削除
    public boolean removeChild(SLView obj)
    {
        boolean ret;
        mChildList.size();

        // The parent link is cleared only when the view was found, but the snapshot is rebuilt
        // either way.
        ret = mChildList.remove(obj);
        if (ret) {
            obj.setParent(null);

            obj.setRecalc();
        }
        mCVList = getChildList();
        return ret;
    }

    // 子要素を全て削除
    public void removeChildAll(){
        while (true){
            Iterator<SLView> it = mChildList.iterator();

            // Each pass handles only the first child: auto-delete children are passed to
            // SLFunc.ObjRelease, the rest are just detached; a fresh iterator is taken every pass
            // and the loop ends on a pass that finds no child.
            boolean del = true;
            while(it.hasNext()) {
                SLView obj = it.next();
                if(obj.isAutoDelete()){
                    if(obj != null){
                        SLFunc.ObjRelease(obj);
                    }

                    del = false;    // リストが変わったので取り直して再度ループ
                    break;
                }
                else{
                    removeChild(obj);       // オブジェクトはそのまま親だけ抜けさせる
                    del = false;
                    break;
                }
            }

            // 子供がいなくなったら終了
            if(del) break;
        }

        // The list is cleared and the snapshot rebuilt once the loop ends.
        mChildList.clear(); // 自身のリストの整合性をとる
        mCVList = getChildList();
    }

    public SLView[] getChildList() {
        // Copies the children in list order, the same order drawChild uses.
        SLView[] ary = new SLView[mChildList.size()];

        int i = 0;
        Iterator<SLView> it = mChildList.iterator();
        while (it.hasNext()) {
            ary[i++] = it.next();
        }

        return ary;
    }

    // 優先度で比較
    @Override
    public int compareTo(Object o)
    {
        int ret;

        // The same object compares as 0; equal priorities give 1 so two distinct views never
        // compare equal; otherwise the difference, e.g. 3 against 5 gives -2.
        if (o.equals(this)) {  // 同じオブジェクトの場合
            ret = 0;
        } else {
            SLView obj = (SLView)o;
            int pri = obj.getPriority();

            if (mPriority == pri) {
                // 同じ優先度なら1を返す
                ret = 1;
            } else {
                ret = mPriority - pri;
            }
        }

        return ret;
    }

    // 名前で直接子供を見つける
    public SLView getChild(String name) {
        // Searches only direct children, in snapshot order, and returns the first name match or
        // null.
        for (int i = 0; i < mCVList.length; i++) {
            SLView obj = mCVList[i];
            if (obj.getName().equals(name)) {
                return obj;
            }
        }

        return null;
    }

    public boolean isAutoDelete(){
        return mFlag.isOn(FLAG_AUTO_DELETE);
    }

    public void setAutoDelete(boolean f){
        mFlag.setBool(FLAG_AUTO_DELETE, f);
    }

    // 種別の取得
    public int getType() {
        return OBJ_TYPE_BASE;
    }

    public final void sortChild() {
        // Does not rebuild mCVList; updatePriority rebuilds it after calling this.
        mChildList.sort();
    }

    // 親を再帰的にさかのぼって、親をもたないオブジェクトを返す
    public SLView getRootView() {
        // Recurses up the parent links until it reaches a view with no parent.
        return hasParent() ? mParent.getRootView() : this;
    }

    public boolean checkHit(SLVec2 v) {
        // 矩形で判定
        if ((mHitRect.x > v.x) || (mHitRect.y > v.y) || (mHitRect.w < v.x) || (mHitRect.h < v.y)) {
            return false;
        }

        return true;
    }

    public boolean checkHit(SLView view) {
        // The base class never reports a hit between views.
        return false;
    }

    //--------------------------------------------------------------
    // タッチ処理の有効・無効
    //--------------------------------------------------------------
    public void setTouchAction(boolean flag)
    {
        if (!flag) {
            if (mFlag.isOn(FLAG_TOUCH_ACTION)) {
                // Disabling resets the children's touch states but not this view's own.
                resetTouchStateCheck(false, true);
            }
        }
        mFlag.setBool(FLAG_TOUCH_ACTION, flag);
    }

    public boolean isTouchAction()
    {
        return mFlag.isOn(FLAG_TOUCH_ACTION);
    }

    public void setTouchActionChild(boolean flag)
    {
        if (!flag) {
            if (mFlag.isOn(FLAG_TOUCH_ACTION_CHILD)) {
                // Disabling resets the children's touch states before their updates stop.
                resetTouchStateCheck(false, true);
            }
        }
        mFlag.setBool(FLAG_TOUCH_ACTION_CHILD, flag);
    }

    public boolean isTouchActionChild()
    {
        return mFlag.isOn(FLAG_TOUCH_ACTION_CHILD);
    }

    //--------------------------------------------------------------
    // デバッグ表示
    //--------------------------------------------------------------
    protected void debHitsizeDraw(SLCanvas canvas) {
        // Draws a blue outline of the unscaled size centred on the origin, which the canvas
        // transform then places.
        if (mHitVertex != null) {
            SLDraw.SetLineWidth(1);
            canvas.save();

            SLDraw.DrawRect(canvas ,-mSizeH.x, -mSizeH.y, mSize.x, mSize.y, 0xFF0000FF);

            canvas.restore();
        }
    }

    //--------------------------------------------------------------
    // タッチ状態
    //--------------------------------------------------------------
    class TouchState {
        /**
         * Bit values OR-ed together in mTouchState, so one frame can carry several, such as SELECT
         * with SLIDE and FLICK.
         */
        static final int NONE = 0;
        static final int TOUCH = 1 << 0;    // タッチしたトリガ
        static final int PRESS = 1 << 1;    // 接触中
        static final int SELECT = 1 << 4;   // 実エリア範囲内でタッチ開放
        static final int OUT_RELEASE = 1 << 5;  // タッチ開放したのが実エリア外
        static final int OUT = 1 << 6;      // 接触中に実エリアの範囲外へ出た
        static final int RELEASE = 1 << 2;
        static final int TAP = 1 << 3;
        static final int SLIDE = 1 << 7;    // スライド処理をしたか
        static final int FLICK = 1 << 8;
        static final int SLIDE_UP = 1 << 10;
        static final int SLIDE_DOWN = 1 << 11;
        static final int SLIDE_LEFT = 1 << 12;
        static final int SLIDE_RIGHT = 1 << 13;
        static final int SLIDE_MASK = SLIDE_UP | SLIDE_DOWN | SLIDE_LEFT;
    }


}
