/*
 * Shows a 0–100 progress bar that animates toward queued target percents and pulses its alpha
 * while visible. setProgress turns a fraction into a percent and appends it to a locked FIFO.
 * setBar then steps the bar one percent per RepeatCountTimer tick from pastProgress to the queue
 * head, and onFinish pops the head and chains to the next entry, so pastProgress, progressTimer
 * and the queue are shared by every path. A daemon java.util.Timer drives the pulse by posting
 * each alpha step through mHandler. A head of 0 triggers resetView, and instance state carries the
 * bar value, queue and alpha across recreation.
 */
package com.epson.pulsenseview.view.mainapp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.RepeatCountTimer;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class ProgressBarCustomView extends LinearLayout {

    /** プログレスバー */
    private ProgressBar progressBar;

    /** デフォルトビュー */
    private View view;

    /** ミリの設定 */
    private static final int MILLI_SEC = 70;

    /** プログレスの保存 */
    private static final String KEY_PROGRESS = "progress";

    /** プログレス（Array）の保存 */
    private static final String KEY_PROGRESS_ARRAY = "array";

    /** 以前のプログレスを保存 */
    private int pastProgress = 0;

    /** プログレス（配列）を保存 */
    private ProgressLinkedList arrayProgress = new ProgressLinkedList();

    /** RepeatCountTimer */
    private RepeatCountTimer rCountTimer = null;

    /** プログレスタイマーをリクエスト */
    private Boolean progressTimer = false;

    /** 点滅変数 */
    private Boolean transparency = true;

    /** インターバル */
    private int intervalCounter;
    /**
     * interval is true during the pause between pulses, while intervalCounter counts down; blink()
     * and resetView() clear both.
     */
    private Boolean interval = false;

    /** アルファ */
    private float alpha = 1.0f;

    /** ハンドラー */
    private Handler mHandler = new Handler();

    /** タイマー */
    private Timer mTimer = null;

    /** ロガー */
    private Boolean logging = false;

    /** Bundleキー */
    private static final String KEY_SAVE_SUPER = "super";

    /**
     * Bundle key for the pulse alpha, so a recreated view resumes at the same brightness.
     */
    private static final String KEY_BLINK_ALPHA = "alpha";

    /** プログレス保存 */
    private ArrayList<Integer> saveState;

    /**
     * Percent added per tick; setBar also divides the distance by it to get the tick count, so a
     * move from 20 to 45 takes 25 ticks of MILLI_SEC (70 ms), about 1.75 s.
     */
    private static final int INCREASE_PROGRESS = 1; /* プログレスを増やす項目 */

    // 以下のコンストラクタを宣言しないとLayoutエディタ上でエラーが発生する
    public ProgressBarCustomView(final Context ctx) {
        // All three constructors end in init(), so progressBar exists before any restore or
        // setProgress call, except in the layout editor, where init() returns early and
        // progressBar stays null.
        super(ctx);
        init();
    }

    public ProgressBarCustomView(final Context ctx, final AttributeSet attrs) {
        super(ctx, attrs);
        init();
    }

    public ProgressBarCustomView(final Context ctx, final AttributeSet attrs, final int defStyle) {
        super(ctx, attrs, defStyle);
        init();
    }

    /**
     * Saving view state
     * @return Parcelable
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is wrapped under KEY_SAVE_SUPER, so onRestoreInstanceState must
        // unwrap it before passing it up.
        Bundle bundle = new Bundle();
        if(logging) LogUtils.d("PROGRESS : SAVESTATE");

        /** Saving progress */
        bundle.putParcelable(KEY_SAVE_SUPER, super.onSaveInstanceState());
        bundle.putInt(KEY_PROGRESS, progressBar.getProgress());

        /** Saving progress LinkedList */
        saveState = arrayProgress.toArrayList();
        // The pending targets are saved as a copy in queue order, so onRestoreInstanceState can
        // replay them.
        bundle.putIntegerArrayList(KEY_PROGRESS_ARRAY, saveState);

        /** Stopping timer */
        if (mTimer != null) {
            // The pulse timer is stopped here; the layout listener or onWindowVisibilityChanged
            // restarts it once the bar is shown again.
            mTimer.cancel();
            mTimer = null;
        }
        bundle.putFloat(KEY_BLINK_ALPHA, alpha);

        return bundle;
    }

    /**
     * Restoring view state
     * @param state Parcelable
     */
    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        Bundle bundle = null;
        /** Restore  */
        if (state instanceof Bundle) {
            bundle = (Bundle) state;
			if(logging) LogUtils.d("PROGRESS : RESTORE");

            /** restore alpha */
            alpha = bundle.getFloat(KEY_BLINK_ALPHA);

            /** Restore progress */
            progressBar.setProgress(bundle.getInt(KEY_PROGRESS));
            // pastProgress must match the restored bar so the next setBar animates only the
            // remaining distance.
            pastProgress = progressBar.getProgress();
            // Restored values of 0 or less and 100 or more are not kept: resetView sets the bar to
            // 0 and hides it, so a saved 100 comes back as an empty, hidden bar.
            if(progressBar.getProgress() != 100) progressBar.setVisibility(View.VISIBLE);
            if(progressBar.getProgress() <= 0 || progressBar.getProgress() >= 100) resetView();

            /** Restore progress LinkedList */
            ArrayList<Integer> change = bundle.getIntegerArrayList(KEY_PROGRESS_ARRAY);
            // Rebuilds the FIFO from the saved list with the head first.
            arrayProgress = new ProgressLinkedList(change);

            /** Restart blinking after layout */
            View.OnLayoutChangeListener mRestore = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
                    // Pulsing restarts on a layout pass once the bar is shown; the mTimer check
                    // keeps every later layout pass from restarting the pulse.
                    if (progressBar.isShown()) if (mTimer == null) blink();
                }
            };
            addOnLayoutChangeListener(mRestore);

            /** Restart progress */
            if (!arrayProgress.isEmpty()) {
                // Animation resumes only when the queued head is above the restored value;
                // otherwise the queue is left as it is.
                if (arrayProgress.peek() > pastProgress) {
                    setBar(arrayProgress.peek());
                }
            }
            Parcelable parcelable = bundle.getParcelable(KEY_SAVE_SUPER);
            super.onRestoreInstanceState(parcelable);
        }else super.onRestoreInstanceState(state);
    }

    /**
     * Restarting blink when the window becomes visible again
     * @param visibility int
     */
    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // progressBar is null when init() returned early in the layout editor, so it is checked
        // first; pulsing restarts only if no timer runs and the bar is on screen.
        if (visibility == View.VISIBLE && progressBar != null && mTimer == null && progressBar.isShown()) blink();
    }

    /**
     * Stopping blink timer when detached
     */
    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops the daemon timer from posting alpha steps for a view no
        // longer in a window.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * プログレスの初期化
     */
    private void init() {
        /* Layout Editor上で動作しないようにする */
        if (isInEditMode()) {
            return;
        }
        // Inflating with this as root attaches the layout to this LinearLayout and returns this
        // view itself.
        view = LayoutInflater.from(getContext()).inflate(R.layout.customview_progressbar, this);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

        /* Progress setting */
        progressBar.setMax(100);
        // A max of 100 makes progress values plain percents, matching the (int)(progress * 100)
        // conversion in setProgress.
        progressBar.setIndeterminate(false);

        // The bar starts hidden at 0 with full alpha.
        resetView();
    }

    /**
     * プログレスの形式にリセットする
     */
    public void resetView()
    {
        if(logging) LogUtils.d("PROGRESS : RESETVIEW");
        // Clearing pastProgress makes the next animation start from 0; the pulse returns to full
        // opacity with no pause pending.
        pastProgress = 0;
        alpha = 1.0f;
        interval = false;
        intervalCounter = 0;

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        progressBar.setProgress(0);
        progressBar.setAlpha(alpha);
        // GONE makes isShown() false, so blink() will not start until a later setBar shows the bar
        // again.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * プログレスをアニメーションで進める
     * @param progress プログレス
     * @param isProgress アニメーションで進めるか
     */
    public void setProgress(final float progress, final boolean isProgress) {
        // The fraction is truncated to a percent, e.g. 0.456 becomes 45. offer() also resets the
        // view when the queue head is 0 after the add.
        arrayProgress.offer((int) (progress * 100));
        if(logging) LogUtils.d("PROGRESS START : " + progressTimer + " : " + progress + " : " + arrayProgress +" : " + pastProgress + " : " + isProgress);
        if (isProgress) {
            // The animated path runs on the main looper, so queue pruning and setBar happen on the
            // UI thread after work already posted there.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(logging) LogUtils.d("PROGRESS START : " + progressTimer + " : " + progress);
                    // A value of 0 or less with no animation running hides the bar at once.
                    // Otherwise the queue is pruned and, if nothing is animating, the head is
                    // animated; while an animation runs, the new value stays queued for onFinish
                    // to pick up.
                    if(!(progress <= 0) || progressTimer) {
                        if (arrayProgress.isEmpty())
                            return;

                        /* 同じ数値の値又は0の値が連続した場合 */
                        while(arrayProgress.size() > 1 &&
                                (arrayProgress.get(0).equals(arrayProgress.get(1)) ||
                                        pastProgress == arrayProgress.get(0) ||
                                        arrayProgress.get(0) <= 0)) {
                            arrayProgress.poll();
                        }

                        if(arrayProgress.isEmpty()) return;
                        // progressTimer keeps a second RepeatCountTimer from starting while one is
                        // still ticking.
                        if(!progressTimer) setBar(arrayProgress.peek());
                    }else {
                        resetView();
                    }
                }
            });
        } else {
            /* プログレスタイマーは実行中になる */
            progressTimer = true;
            // Marks an update as running, then jumps straight to the queue head, which is the
            // oldest queued value and not necessarily the one just added.
            setBarNonAnimation(arrayProgress.peek());
        }
    }

    /**
     * アニメーションを適用しないProgressBar
     * @param finalProgress 表示するパーセント
     */
    public void setBarNonAnimation(final int finalProgress) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The bar jumps with no ticks, and pastProgress follows so a later setBar animates
                // from here.
                progressBar.setProgress(finalProgress);
                progressBar.setVisibility(View.VISIBLE);
                pastProgress = finalProgress;

                if (mTimer == null) blink();

                // The shown head is removed, and any remaining targets are animated in order
                // through setBar.
                if (!arrayProgress.isEmpty()) {
                    arrayProgress.poll();
                }
                progressTimer = false;
                if (!arrayProgress.isEmpty()) {
                    setBar(arrayProgress.peek());
                }
            }
        });
    }

    /**
     * ProgressBar
     * @param finalProgress 表示するパーセント
     */
    public void setBar(final int finalProgress) {
        // A head of 0 or less ends the run: the view is reset, that entry is dropped and the next
        // one is processed recursively, so a run of such entries is used up in one call.
        if (!arrayProgress.isEmpty() && arrayProgress.peek() <= 0) {
            resetView();
            arrayProgress.poll();
            progressTimer = false;
            if (!arrayProgress.isEmpty()) {
                setBar(arrayProgress.peek());
            }
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        if(logging) LogUtils.d("PROGRESS : " + finalProgress + " : " + pastProgress + " : " + (finalProgress - pastProgress) / INCREASE_PROGRESS);

        /* アニメーション */
        int fProgress = (finalProgress - pastProgress) / INCREASE_PROGRESS;

        /* 再カウント */
        if (rCountTimer != null) {
            // Any previous count timer is cancelled so only one animation drives the bar.
            rCountTimer.cancel();
            rCountTimer = null;
        }

        /* プログレスタイマーが実行中になる */
        progressTimer = true;
        // Runs fProgress ticks of MILLI_SEC each; e.g. past 20 and target 45 give 25 ticks, each
        // raising the bar by 1 until it reaches 45.
        rCountTimer = new RepeatCountTimer(fProgress, MILLI_SEC) {
            /**
             * onTick
             * @param count 残りのカウント
             */
            @Override
            public void onTick(final int count) {
                // The flag is set again on each tick so setProgress starts no other animation
                // mid-run.
                progressTimer = true;

                // Restarts pulsing if it was stopped, e.g. by onSaveInstanceState.
                if (mTimer == null) blink();

                // If one more step would pass the target, the bar snaps to it; this also covers a
                // target below the current value, where the bar drops at once. Otherwise the bar
                // climbs by 1 only while moving up and while below 100.
                if (progressBar.getProgress() + INCREASE_PROGRESS > finalProgress) {
                    progressBar.setProgress(finalProgress);
                }else if (pastProgress < finalProgress &&
                        progressBar.getProgress() < 100) {
                    progressBar.setProgress(progressBar.getProgress() + INCREASE_PROGRESS);
                }

                if(logging) {
                    LogUtils.d("PROGRESS : ONTICK : " + arrayProgress + " : PAST : " + pastProgress);
                    LogUtils.d("PROGRESS : ONTICK : BAR : " + progressBar.getProgress() + " : COUNT : " + count);
                }
            }

            /**
             * onFinish
             */
            @Override
            public void onFinish() {
                // Targets above 99 are written as 100, the bar's max, and the final value is
                // written even if the ticks fell short; pastProgress then follows the bar.
                if (finalProgress > 99) {
                    progressBar.setProgress(100);
                } else {
                    progressBar.setProgress(finalProgress);
                }
                pastProgress = progressBar.getProgress();
                if(logging) {
                    LogUtils.d("PROGRESS : ONFINISH : ARRAY : " + arrayProgress + " : SIZE : " + arrayProgress.size() + " : PAST : " + pastProgress);
                    LogUtils.d("PROGRESS : ONFINISH : BAR : " + progressBar.getProgress());
                }

                // The finished head is removed and the flag cleared, which lets the next queued
                // target start.
                arrayProgress.poll();
                progressTimer = false;
                if (!arrayProgress.isEmpty()) {
                    // A head of 0 resets the view. The loop then skips any head that repeats the
                    // next value, equals pastProgress or lies strictly between 0 and 100, keeping
                    // the last entry, so the bar jumps to the newest percent; e.g. past 30 with
                    // [50, 70, 90] animates straight to 90.
                    if (arrayProgress.peek() == 0) resetView();

                    /* 同じ数値の値又は0の値が連続した場合 */
                    while (arrayProgress.size() > 1 &&
                            (arrayProgress.get(0).equals(arrayProgress.get(1)) ||
                                    pastProgress == arrayProgress.get(0) ||
                                    (arrayProgress.get(0) > 0 && arrayProgress.get(0) < 100))) {
                        arrayProgress.poll();
                    }

                    // Only a positive head is animated; a head of 0 or less stays in the queue.
                    if(!arrayProgress.isEmpty() && arrayProgress.peek() > 0) setBar(arrayProgress.peek());
                }
            }
        }.start();
    }

    /**
     * 点滅アニメーション
     */
    private void blink() {
        /* プログレスバーが表示されてない場合 */
        if(!progressBar.isShown()) return;

        // Restarting cancels the old timer and clears any pause, so a single timer drives the
        // pulse.
        if(mTimer != null) {
            interval = false;
            intervalCounter = 0;

            mTimer.cancel();
            mTimer = null;
        }

        /* タイマー開始 */
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            public void run() {
                if(logging) LogUtils.d("PROGRESS : BLINK : ALPHA : " + alpha);

                /* プログレスバーが表示されていない場合 */
                if (!progressBar.isShown()) return;

                mHandler.post(new Runnable() {
                    public void run() {

                        // During a pause the counter runs down by one per tick; the pause also
                        // ends at once if alpha has dropped below 1.
                        if (interval) {
                            if (alpha < 1.0f) {
                                intervalCounter = 0;
                                interval = false;
                            } else {
                                intervalCounter--;
                                if (intervalCounter <= 0) {
                                    interval = false;
                                }
                            }
                        } else {
                            // Otherwise alpha moves by 0.07 per tick between 0.3 and 1.0 and
                            // reverses at each end, so one sweep takes about 10 ticks (1 s).
                            if (transparency) {
                                alpha += 0.07f;
                                if (alpha >= 1.0f) {
                                    alpha = 1.0f;
                                    transparency = false;
                                }
                            } else if (!transparency) {
                                alpha -= 0.07f;
                                if (alpha <= 0.3f) {
                                    alpha = 0.3f;
                                    transparency = true;
                                }
                            }
                            progressBar.setAlpha(alpha);
                            intervalCounter++;
                            // After 20 or more fading ticks, reaching full opacity starts a pause
                            // whose length in ticks equals the counter, so it lasts at least 2 s.
                            if (intervalCounter >= 20) {
                                if (alpha >= 1.0f) {
                                    interval = true;
                                }
                            }
                        }

                        // When the queue head is 0 or less and the bar is full, the view is reset;
                        // when the bar is off screen, the timer stops itself. Both checks run only
                        // while the queue holds an entry.
                        if (!arrayProgress.isEmpty())
                            if (arrayProgress.peek() <= 0 && progressBar.getProgress() >= 100) {
                                resetView();
                            } else if (!progressBar.isShown()) {
                                if (mTimer != null) {
                                    mTimer.cancel();
                                    mTimer = null;
                                }
                            }
                    }
                });
            }
        }, 0, 100);
    }

    /**
     * ProgressBar
     *
     */
    private class ProgressLinkedList {
        /**
         * Each access locks this list; Java monitors are reentrant, so the nested isEmpty() and
         * peek() calls inside poll() and offer() do not block.
         */
        private LinkedList<Integer> arrayProgress = new LinkedList<>();

        /**
         * ProgressLinkedList for storing ProgressBar
         */
        public ProgressLinkedList() { }

        /**
         * ProgressLinkedList if ProgressBar is already stored
         * @param progress progressBarすでに値を含む
         */
        public ProgressLinkedList(ArrayList<Integer> progress) {
            arrayProgress = new LinkedList<>(progress);
        }

        /**
         * Empty
         * @return boolean
         */
        public boolean isEmpty() { synchronized (arrayProgress) { return arrayProgress.isEmpty(); } }

        /**
         * Peek
         * @return Integer
         */
        public Integer peek() { synchronized (arrayProgress) { return arrayProgress.peek(); } }

        /**
         * Poll
         * @return Integer
         */
        public Integer poll() {
            synchronized (arrayProgress) {
                Integer check = arrayProgress.poll();
                // Removing the head resets the whole view when the new head is 0, so a caller of
                // poll() may find the bar hidden and pastProgress cleared.
                if(!isEmpty() && peek() == 0) {
                    resetView();
                }
                return check;
            }
        }

        /**
         * Size
         * @return int
         */
        public int size() { synchronized (arrayProgress) { return arrayProgress.size(); } }

        /**
         * Get progress value
         * @param get int
         * @return Integer
         */
        public Integer get(int get) { synchronized (arrayProgress) { return arrayProgress.get(get); } }

        /**
         * Offer
         * @param offer Integer
         * @return boolean
         */
        public boolean offer(Integer offer) {
            synchronized (arrayProgress) {
                boolean check = arrayProgress.offer(offer);
                // Adding also resets the view when the head is 0 afterwards, e.g. when 0 is
                // offered to an empty queue.
                if(!isEmpty() && peek() == 0) resetView();
                return check;
            }
        }

        /**
         * To ArrayList
         * @return {@code ArrayList<Integer>}
         */
        public ArrayList<Integer> toArrayList() { synchronized (arrayProgress) { return new ArrayList<>(arrayProgress); } }
    }
}
