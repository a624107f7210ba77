/*
 * Base game controller that owns a control view with three full-size layer views under it, for
 * back, center and front, and forwards touch, animation and calculation passes to the control
 * view. initCtrlView must run first, since the update and register methods use the views it
 * stores. Subclasses override the empty calc, init, draw, suspend and resume hooks.
 */
package com.valvirio.android_googleplay.dq1_gp;

// ゲーム制御//
class SLGameCtrl extends SLObject {
    public static final int PRIORITY_NONE = -1;                            // NONE
    public static final int PRIORITY_BACK = 0;                            // 奥プライオリティ
    public static final int PRIORITY_CENTER = 1;                        // 中央プライオリティ
    public static final int PRIORITY_FRONT = 2;                            // 手前プライオリティ
    public static final int PRIORITY_MAX = 3;                            // プライオリティ最大数


    private float mWidth;                                                // 幅
    private float mHeight;                                                // 高さ
    /**
     * One layer per priority, indexed from PRIORITY_BACK to PRIORITY_FRONT; PRIORITY_NONE is not a
     * valid index.
     */
    private SLView[] mpViewList = new SLView[PRIORITY_MAX];                        // プライオリティ別に設置可能なSLViewオブジェクト

    protected SLTouchPanel mpTouchPanel = null;                                // タッチパネルのオブジェクト
    private SLView mpCtrlView = null;                                    // コントロールビューのオブジェクト
    protected SLFps mpFps = null;                                    // fpsのオブジェクト



    @Override
    public void release() {
        // Detaches the layer views from the control view, while the layer array still holds them.
        if (mpCtrlView != null) {
            mpCtrlView.removeChildAll();
        }
    }


    // コントロールビュー初期化
    public void initCtrlView(SLView view) {
        // プライオリティ別のViewの生成
        for (int i = 0; i < PRIORITY_MAX; i++) {
            // Each layer copies the control view's position and size, and the layers are added in
            // index order, back first and front last.
            SLVec2 pos = view.getPos();
            SLVec2 size = view.getSize();
            SLView v = new SLView(pos.x, pos.y, size.x, size.y);
            mpViewList[i] = v;

            // ステージViewへ登録
            view.addChild(v);
        }
        // コントロールビューの設定
        mpCtrlView = view;
    }

    public void updateCtrlViewTouchState() {
        // タッチ状態の更新
        mpCtrlView.updateTouchState(mpTouchPanel, 0);
    }

    public void updateCtrlViewAnim() {
        mpCtrlView.updateAnimAll();
    }

    public void updateCtrlViewCalc() {
        mpCtrlView.calcCheckAll();
    }

    public boolean registView(int pri, SLView view) {
        // pri must be 0 to 2; any other value, PRIORITY_NONE included, throws
        // ArrayIndexOutOfBoundsException.
        return mpViewList[pri].addChild(view);
    }

    public boolean removeView(SLView view) {
        return view.removeFromParent();
    }

    public int calc() {
        return 0;
    }

    public void init() {

    }

    public void draw(SLCanvas canvas) {
    }

    public void draw3D(int pri) {
    }

    public void suspend() {

    }

    public void resume() {

    }

    void setTouchPanel(SLTouchPanel pPanel) {
        mpTouchPanel = pPanel;   // タッチパネルの設定
    }

    // SLFps Objの登録
    public void setFpsObj(SLFps obj) {
        mpFps = obj;
    }

    // サイズの設定
    public void setSize(float w, float h) {
        mWidth = w;
        mHeight = h;
    }
    public final float getWidth() {
        return mWidth;
    }
    public final float getHeight() {
        return mHeight;
    }

}
