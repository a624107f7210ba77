package com.valvirio.android_googleplay.dq1_gp;

/**
 *
 * Tickable インターフェース
 *
 */
interface Tickable {
    /**
     * Tickイベントを処理。フレーム経過を1進める
     */
    void tick();
}
