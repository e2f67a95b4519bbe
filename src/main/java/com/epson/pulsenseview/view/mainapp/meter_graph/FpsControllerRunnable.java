/*
 * Calls a listener's onExec over and over on the running thread at a fixed frame rate, sleeping
 * between calls to keep the pace. The loop runs only while the attach flag is true, so
 * setThreadAttach(true) must come before run starts. Setting it false ends the loop after the
 * current frame. The pause flag skips onExec but keeps the pacing going.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph;

/**
 * 一定FPSでコントロールしたい処理のRunnable
 */
public class FpsControllerRunnable implements Runnable {

    private static final boolean DEBUG_PRINT_FPS_LOG = false;
    private static final float ONE_SECOND_MS = 1000f;
    /** 60FPS */
    public static final float DEFAULT_CALCULATE_FRAME_TIME = 60f;
    /**
     * Milliseconds per frame, for example 1000/60 ≈ 16.67.
     */
    private float calculateFrameTime;
    private volatile boolean isThreadAttach;
    private volatile boolean isThreadPause;

    /**
     * スレッドが動作中かを取得する
     * @return スレッドが動作中かを返す（true:動作中/false:動作していない）
     */
    public boolean isThreadAttach() {
        return isThreadAttach;
    }

    /**
     * スレッド自体の動作有効化/無効化を設定する
     * @param threadAttach スレッド自体を有効化/無効化する(true:有効/false:無効)
     */
    public void setThreadAttach(boolean threadAttach) {
        isThreadAttach = threadAttach;
    }

    /**
     * スレッドが停止中かを取得する
     * @return スレッドが停止中かを返す（true:停止/false:有効）
     */
    public boolean isThreadPause() {
        return isThreadPause;
    }

    /**
     * スレッドの処理の有効化/無効化を設定する
     * @param threadPause 停止状態を設定する（true:停止/false:稼働）
     */
    public void setThreadPause(boolean threadPause) {
        isThreadPause = threadPause;
    }



    /**
     * Flameの処理を行う際に通知が行くIFpsControllerListener
     */
    private IFpsControllerListener listener;

    /**
     * FpsControllerRunnable のコンストラクタ
     * @param listener ここにFlame毎に通知したい処理を記述して{@link IFpsControllerListener}
     */
    public FpsControllerRunnable(IFpsControllerListener listener) {
        this.listener = listener;
        this.calculateFrameTime = ONE_SECOND_MS / DEFAULT_CALCULATE_FRAME_TIME;
    }

    /**
     * FpsControllerRunnable のコンストラクタ
     * @param listener ここにFlame毎に通知したい処理を記述して{@link IFpsControllerListener}
     * @param frameRate フレームレート
     */
    public FpsControllerRunnable(IFpsControllerListener listener, int frameRate) {
        this.listener = listener;
        this.calculateFrameTime = ONE_SECOND_MS / frameRate;
    }

    /**
     * 割り込み例外を握りつぶしてスリープする
     * @param sleepTime スリープに入る時間
     */
    private void sleep(long sleepTime) {
        try {
            // Catching InterruptedException clears the thread's interrupt status, so only the
            // attach flag ends the loop.
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            // 動作に影響なし
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // スレッドの優先度を少し上げる
        android.os.Process.setThreadPriority(-1);

        // Truncated to whole milliseconds (16 at 60 FPS) for the resync sleep.
        final long PERIOD = (long) this.calculateFrameTime;
        long sleepTime = 0;

        // これからの期間を算出(calculateFrameTime * frameCount で算出)
        long frameCount = 0;

        // 開始時間を取得
        long startTime = System.currentTimeMillis();

        final float ALLOW_DRIFT = this.calculateFrameTime;

        while (isThreadAttach) {

            if (!isThreadPause) {
                this.listener.onExec();
            }
            // Frames are counted even while paused, so the schedule keeps moving.
            frameCount++;

            long elapsedTime = System.currentTimeMillis() - startTime;
            // Time still left for this frame: frame 3 at 60 FPS targets 50ms, so an elapsed time
            // of 44ms leaves 6ms to sleep.
            sleepTime = ((long) (frameCount * this.calculateFrameTime)) - elapsedTime;

            // ±1フレーム時間以内なら誤差とみなす
            if (sleepTime > ALLOW_DRIFT || sleepTime < -ALLOW_DRIFT) {
                // ずれが1フレームの時間を超えたので基準時間を取り直す
                sleep(PERIOD);
                // Resync: if 70ms have elapsed at frame 3, sleepTime is -20, past -16.67, so after
                // one period the count restarts from now instead of rushing to catch up.
                startTime = System.currentTimeMillis();
                frameCount = 0;
                continue;
            }

            // No sleep when the frame is already late, or when the wall clock moved back and the
            // elapsed time is negative.
            if (0 < sleepTime && 0 <= elapsedTime) { // 経過時間も判断時に加えないとおかしな結果になる
                sleep(sleepTime);
            }

        }
    }

}
