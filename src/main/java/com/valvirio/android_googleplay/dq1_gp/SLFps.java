/*
 * Paces a main loop to a target rate of 1 to 60 fps. setTargetFps builds a table of per-frame wait
 * times in milliseconds that sums to one second, and stamps the time. fpsWait, called once per
 * frame, waits until that frame's time has passed since the previous call, then stores the time
 * and advances frameIndex.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.util.ArrayList;

/*
 *  フレーム同期を調整するクラスです
 *  描画処理の負担依存しないスリープを実行します
 */
class SLFps extends SLObject {
    // 前回処理の日時を保存
    private long lastFrameTime;
    
    // フレーム用待ち時間キャッシュ
    private int[] frameBudgets;
    
    // 60fps基準のフレーム倍率
    private float frameRatio;
    
    // 目標のFps
    private int targetFps;
    
    // 処理済みのフレーム数
    private int frameIndex;
    
    // フレーム間隔の履歴
    private ArrayList<Long> frameHistory = new ArrayList<Long>(60);
    
    // コンストラクタ
    public SLFps() {
        init2();
        // init2 has just set targetFps to 60, so this constructor targets 60 fps.
        setTargetFps(targetFps);
    }
    
    // 目標のfpsを指定して初期化
    public SLFps(int fps) {
        init2();
        setTargetFps(fps);
    }
    
    // フィールドを初期化
    private void init2() {
        reset();
    }
    
    // リセット
    private void reset() {
        lastFrameTime = 0;
        targetFps = 60;
        frameBudgets = null;
        frameIndex = 0;
    }
    
    // 目標のfpsを指定(1 ～ 60)
    public boolean setTargetFps(int target) {
        boolean ok = true;
        
        reset();
        
        targetFps = target;
        
        // 範囲チェック
        if(targetFps < 1) {
            targetFps = 1;
            ok = false;
        }
        if(targetFps > 60) {
            targetFps = 60;
            ok = false;
        }
        
        // フレーム用待ち時間計算
        int frameBudget = 1000 / targetFps;
        frameBudgets = new int[targetFps];
        
        // Spreads the remainder over the frames. For example, at 7 fps the base is 142 and the
        // remainder is 6, giving 142 and then six entries of 143. Any extraBudget left over goes
        // to the last entry, so the table always sums to 1000.
        int extraBudget = 1000 % targetFps;
        float extraRatio = (float)extraBudget / targetFps;
        float budget = 0.0f;
        
        for(int i=0; i<frameBudgets.length; i++) {
            frameBudgets[i] = frameBudget;
            budget += extraRatio;
            
            if(budget > 1.0f) {
                frameBudgets[i]++;
                budget -= 1.0f;
                extraBudget--;
            }
            
            // 最後のを調整
            if(i == frameBudgets.length - 1) {
                frameBudgets[i] += extraBudget;
                extraBudget = 0;
            }
        }
        
        // 時刻記憶
        lastFrameTime = SLFunc.GetSysTime();
        
        // Frames at 60 fps per frame at this rate; for example, 2.0 at 30 fps.
        frameRatio = 60.0f / targetFps;
        
        return ok;
    }
    
    // fps安定化 main-loop から呼び出す
    public void fpsWait() {
        // Cycles through the table, so each run of targetFps frames waits 1000 ms in total.
        int sleepTime = frameBudgets[frameIndex % targetFps];
        long now;
        
        while (true) {
            now = SLFunc.GetSysTime();
            int elapsedTime = (int)(now - lastFrameTime);
            
            // 実行時間 とりあえずスリープ
            if (elapsedTime >= 0 && elapsedTime < sleepTime) {
                int remainTime = sleepTime - elapsedTime;
                // Sleeps until 3 ms before the deadline, then spins through the rest.
                if (remainTime > 3) {
                    try {
                        Thread.sleep(remainTime - 3);
                    } catch (Exception ignored) {
                        continue;
                    }
                    continue;
                }
                // もう少し実行を続ける
                continue;
            }
            break;
        }
        
        // 現時刻を保存
        lastFrameTime = now;
        
        // フレームインデクスを進める
        frameIndex++;
    }

    public float getFrameRatio() {
        return frameRatio;
    }
    
    // 前回処理からdelta時刻を記録
    public void setTime(long delta) {
        // 最小の時を計算
        long minTime = 1000 / targetFps;
        
        if(delta < minTime) {
            delta = minTime;
        }
        
        // 履歴数。超えたら捨てる
        if(frameHistory.size() >= targetFps) {
            // Once the list holds targetFps entries, drops the one at index targetFps-1; the
            // newest then goes to index 0.
            frameHistory.remove(targetFps - 1);
        }
        
        // 履歴追加
        frameHistory.add(0, Long.valueOf(delta));
        
        // フレームインデクスを進める
        frameIndex++;
    }
}
