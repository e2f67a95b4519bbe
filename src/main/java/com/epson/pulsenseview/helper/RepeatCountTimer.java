/*
 * Fires a fixed number of ticks at a fixed interval on a java.util.Timer and hands each tick to
 * the main looper, where the count is decremented and reported. When the count reaches zero,
 * onTick and then onFinish are called and both the task and its Timer are cancelled. start
 * restarts from the full count by cancelling any previous Timer, and lock guards the shared timer
 * field.
 */
package com.epson.pulsenseview.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts down a fixed number of ticks at a fixed interval, calling back on the main thread.
 */
public abstract class RepeatCountTimer {

    private final Object lock = new Object[0];
    private int countInFuture;
    private long countDownInterval;

    public RepeatCountTimer(int countInFuture, long countDownInterval) {
        this.countInFuture = countInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(int count);

    public abstract void onFinish();

    private Timer timer;

    private class CountTimerTask extends TimerTask {
        private int count;
        private boolean finished;
        /**
         * Initialised when start constructs the task, after the timer field has been assigned, so
         * it captures the Timer that runs this task.
         */
        private final Timer owner = timer;

        public void setCount(int count) {
            this.count = count;
        }

        public CountTimerTask(int count) {
            this.count = count;
        }

        @Override
        public final void run() {
            Handler handler = new Handler(Looper.getMainLooper());

            // 処理はメインスレッドで非同期に実行される
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Stops posts already queued on the main thread from ticking again after the
                    // finish.
                    if (finished) {
                        return;
                    }
                    // With countInFuture 3, the first run at delay 0 gives onTick(2), then
                    // onTick(1), then onTick(0) plus onFinish. With a count of 0, the first run
                    // gives onTick(-1) and finishes.
                    count--;

                    if (count > 0) {
                        onTick(count);
                    } else {
                        finished = true;
                        onTick(count);
                        onFinish();
                        // Resolves to this TimerTask's cancel, which stops further runs; the owning
                        // Timer is then cancelled so its thread ends.
                        cancel();
                        owner.cancel();
                    }
                }
            });
        }
    }

    public RepeatCountTimer start() {
        synchronized (lock) {
            cancel();
            this.timer = new Timer();
            timer.schedule(new CountTimerTask(countInFuture), 0, countDownInterval);
            return this;
        }
    }

    /**
     * Stops future timer runs only; runnables already posted to the main thread still execute.
     */
    public void cancel() {
        synchronized (lock) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }
}
