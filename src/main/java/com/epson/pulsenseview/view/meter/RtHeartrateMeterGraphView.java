/*
 * Shows a real-time heart rate meter as an Android View and hands calculation and painting to an
 * RtHeartrateMeterGraphRenderer. Two FpsControllerRunnable loops run on their own threads, started
 * on window attach. One calls the renderer's calculate step and was built with 60. The other was
 * built with 30 and only posts an invalidate when the renderer reports one is needed, so the
 * actual painting happens in onDraw on the UI thread. Detaching stops both loops, waits for the
 * threads to end, then destroys the renderer.
 */
package com.epson.pulsenseview.view.meter;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.epson.pulsenseview.entity.meter.RtHeartrateGraphEntity;
import com.epson.pulsenseview.view.mainapp.meter_graph.FpsControllerRunnable;
import com.epson.pulsenseview.view.mainapp.meter_graph.IFpsControllerListener;
import com.epson.pulsenseview.view.meter.adapter.RtHeartrateAdapter;
import com.epson.pulsenseview.view.meter.renderer.RtHeartrateMeterGraphRenderer;

/**
 * 心拍数メータのView
 */
public class RtHeartrateMeterGraphView extends View {
    /** スレッド同期用オブジェクト */
    private final Object lock = new Object[0];
    /** メータの描画用Renderer */
    private RtHeartrateMeterGraphRenderer mRenderer;
    /** 計算用Runnable */
    private FpsControllerRunnable mCalculateRunnable;
    /** 描画用Runnable */
    private FpsControllerRunnable mRenderRunnable;
    /** 計算用Thread */
    private Thread mCalculateThread;
    /** 描画用Thread */
    private Thread mRenderThread;

    public RtHeartrateMeterGraphView(final Context context) {
        super(context);
        init(context);
    }

    public RtHeartrateMeterGraphView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RtHeartrateMeterGraphView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        // In the layout editor this returns before the renderer and runnables are created, so they
        // stay null; attach, detach, onDraw and doDraw check isInEditMode for the same reason.
        if (isInEditMode()) {
            return;
        }

        MeterImageManager.get().loadImages(getContext().getApplicationContext());

        setDrawingCacheEnabled(true);

        // メータの描画用Renderer
        mRenderer = new RtHeartrateMeterGraphRenderer(RtHeartrateMeterGraphView.this);

        // FPS制御用クラス(計算用)
        mCalculateRunnable = new FpsControllerRunnable(new IFpsControllerListener() {
            @Override
            public void onExec() {
                // Runs on the calculation thread started in onAttachedToWindow, not on the UI
                // thread.
                mRenderer.doCalculate();
            }
        }, 60);
        // FPS制御用クラス(描画用)
        mRenderRunnable = new FpsControllerRunnable(new IFpsControllerListener() {
            @Override
            public void onExec() {
                // Runs on the render thread and only decides whether to invalidate; canvas work
                // stays in onDraw.
                doDraw();
            }
        }, 30);
    }

    public void onPause() {
        mCalculateRunnable.setThreadPause(true);
        mRenderRunnable.setThreadPause(true);
    }

    public void onResume() {
        mRenderer.requestRedraw();
        mCalculateRunnable.setThreadPause(false);
        mRenderRunnable.setThreadPause(false);
    }

    public void onSaveInstanceState(final Bundle outState) {
        mRenderer.doSave(outState);
    }

    public void onViewStateRestored(final Bundle savedInstanceState) {
        mRenderer.doRestore(savedInstanceState);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (isInEditMode()) {
            return;
        }

        // The attach flag is set before each thread starts, and new Thread objects are made on
        // every attach because a finished Thread cannot be started again.
        mCalculateRunnable.setThreadAttach(true);
        mRenderRunnable.setThreadAttach(true);
        mCalculateThread = new Thread(mCalculateRunnable);
        mCalculateThread.start();
        mRenderThread = new Thread(mRenderRunnable);
        mRenderThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (isInEditMode()) {
            super.onDetachedFromWindow();
            return;
        }

        // Clearing the attach flag is the only stop signal given to the runnables; the threads are
        // not interrupted.
        mCalculateRunnable.setThreadAttach(false);
        mRenderRunnable.setThreadAttach(false);
        // Threadが止まるまで待つ
        while (mCalculateThread.isAlive() || mRenderThread.isAlive()) {
            // Blocks the UI thread in 1 ms sleeps until both threads have ended, so doDestroy
            // below never runs while a loop can still call into the renderer.
            sleep(1);
        }

        // 後始末
        mRenderer.doDestroy();

        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode()) {
            return;
        }

        // Reached through postInvalidate from doDraw; within this class only this method passes a
        // canvas to the renderer.
        mRenderer.doDraw(canvas);
    }

    private void sleep(final long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt is only logged; the detach loop that calls this just checks the threads
            // again.
            e.printStackTrace();
        }
    }

    /**
     * 描画
     */
    public void doDraw() {
        synchronized (lock) {
            if (isInEditMode()) {
                return;
            }

            if (mRenderer.isInvalidate()) {
                // postInvalidate is used because this runs on the render thread; it schedules
                // onDraw on the UI thread.
                postInvalidate();
            }
        }
    }

    /**
     * メータの更新
     *
     * @param adapter Adapterクラス
     * @param useAnimation 値の更新にアニメーションを使う場合はtrue
     */
    public void updateMeter(final RtHeartrateAdapter adapter, final boolean useAnimation) {
        // This and the setters below forward straight to the renderer on the caller's thread
        // without taking the lock.
        mRenderer.updateMeter(adapter, useAnimation);
    }

    /**
     * 指定値のアニメーションをリクエスト
     *
     * @param rtHeartrate RtHeartrateGraphEntity
     * @param useAnimation 値の更新にアニメーションを使う場合はtrue
     */
    public void setRtHeartrateGraphEntity(final RtHeartrateGraphEntity rtHeartrate, final boolean useAnimation) {
        mRenderer.setRtHeartrateGraphEntity(rtHeartrate, useAnimation);
    }

    /**
     * リアルタイムヒートレートグラフの初期化
     */
    public void initRtHeartRateGraph() {
        mRenderer.initRtHeartRateGraph();
    }

    /**
     * リアルタイムグラフを先に表示するか否か
     *
     * @param isGraphFirst true:先に
     */
    public void setGraphFirst(final boolean isGraphFirst) {
        mRenderer.setGraphFirst(isGraphFirst);
    }

}
