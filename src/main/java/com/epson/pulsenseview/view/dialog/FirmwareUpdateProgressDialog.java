/*
 * Shows a full-screen, transparent progress dialog that counts down the seconds left while the
 * device reboots after a firmware update. onStart sets the count to 120 seconds and starts a Timer
 * whose task fires at once and then every second. Each tick shows the current count and decrements
 * it, posting the text to the main thread because the Timer runs on its own thread.
 * refreshCountDownTime can shorten the count and restart the ticking, and onStop cancels the
 * Timer. The count is shared between the Timer thread and callers, and both methods that change it
 * are synchronized on the dialog.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.utility.ClassUtils;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FirmwareUpdateProgressDialog extends Dialog {

    // 時間のカウントに使う定数
    public static final long TIMER_DELAY_TIME_IN_MSEC = 120*1000; // 起動待ち時間の最大値（ミリ秒）
    public static final long TIMER_PERIOD_IN_MSEC = 1000;	// カウントダウンタイマの発火間隔（ミリ秒）

    /**
     * Null until onStart runs. After that it drops by one on each tick and can go below zero.
     */
    private Integer mCountDownTimeInSec;
    private Timer mCountDownTimer;
    private TimerTask mCountDownTimerTask;

    public FirmwareUpdateProgressDialog(Context context) {
        super(context);
        mCountDownTimeInSec = null;
        mCountDownTimer = null;
        // A TimerTask can be scheduled only once, so this first task is replaced by a new one in
        // onStart and again in restartTimer.
        mCountDownTimerTask = createTimerTask();
        init(context);
    }

    public FirmwareUpdateProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        mCountDownTimeInSec = null;
        mCountDownTimer = null;
        mCountDownTimerTask = createTimerTask();
        init(context);
    }

    public FirmwareUpdateProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mCountDownTimeInSec = null;
        mCountDownTimer = null;
        mCountDownTimerTask = createTimerTask();
        init(context);
    }

    private TimerTask createTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // タイマで実行する処理
                updateCountDownTime();
            }
        };
    };

    /**
     * Runs from every constructor, before onCreate, so the title feature is requested before any
     * content is set.
     */
    protected void init(Context context) {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_dialog_firmupdate_progress);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setPosition(int position) {
        Context context = getContext();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        switch (position) {
            case FirmupdateProgressDialog.POSITION_TOP:
                params.y -= (metrics.heightPixels / 4);
                break;
            case FirmupdateProgressDialog.POSITION_BOTTOM:
                params.y += (metrics.heightPixels / 4);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(LogUtils.m()+":");
        super.onCreate(savedInstanceState);

        TextView message = (TextView)findViewById(R.id.message);
        // The message is formatted with 120, the full wait in seconds, not with the running count.
        message.setText(String.format(getContext().getResources().getString(R.string.setting_firmupdate_rebooting), TIMER_DELAY_TIME_IN_MSEC/1000));
    }

    @Override
    protected void onStart() {
        LogUtils.d(LogUtils.m()+":");
        super.onStart();
        mCountDownTimeInSec = (int) (TIMER_DELAY_TIME_IN_MSEC/1000);

        // カウントダウン用のタイマーを起動
        mCountDownTimer = new Timer();
        mCountDownTimerTask = createTimerTask();
        // A delay of 0 shows 120 immediately; the following ticks show 119, 118 and so on.
        mCountDownTimer.schedule(mCountDownTimerTask, 0, TIMER_PERIOD_IN_MSEC);
    }

    @Override
    protected void onStop() {
        LogUtils.d(LogUtils.m()+":");
        super.onStop();

        // タイマを停止
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void updateCountDownTime(Integer countDownTimeInSec) {
        LogUtils.d(LogUtils.m()+":" + countDownTimeInSec);
        String cntDownTxt = "";
        // A null or negative count leaves the text empty, so the label goes blank on the tick
        // after 0 is shown.
        if (null != countDownTimeInSec && 0 <= countDownTimeInSec) {
            cntDownTxt = (0 <= countDownTimeInSec) ? countDownTimeInSec.toString() : Integer.valueOf(0).toString();
        }
        setCountDownInSecText(cntDownTxt);
    }

    private void setCountDownInSecText(final String cntDownInSecText) {
        // Views may only be touched on the main thread, and this method is called on the Timer
        // thread.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                TextView cntDownInSec = (TextView)findViewById(R.id.countdown_in_sec);
                LogUtils.d(LogUtils.m()+":"+ ClassUtils.toHashCodeHexString(cntDownInSec));
                // If the lookup yields null, such as when the layout has no countdown view, the
                // tick only logs.
                if (null == cntDownInSec) {
                    return;
                }
                cntDownInSec.setText(cntDownInSecText);
            }
        });
    }

    // カウントダウンタイマを進める
    protected synchronized void updateCountDownTime() {
        LogUtils.d(LogUtils.m()+":" + mCountDownTimeInSec);
        updateCountDownTime(mCountDownTimeInSec);
        // The count is shown before it is decremented, so after a refresh to 30 the next tick
        // shows 30.
        mCountDownTimeInSec = Integer.valueOf(mCountDownTimeInSec - 1);
    }

    /** カウントダウンタイマを必要に応じて更新
     * @param rebootWaitTimeInSec 外部から指定した待機時間
     * @return 実際に適用された待機時間
     */
    public synchronized int refreshCountDownTime(int rebootWaitTimeInSec) {
        // The count is unboxed here, so this expects onStart to have set it. Only a shorter wait
        // is taken: with 80 left, 30 applies and 100 is ignored. The return value is the count now
        // in effect.
        if (rebootWaitTimeInSec < mCountDownTimeInSec.intValue()) {
            // 外部から指定された待機時間が短い場合は上書き
            mCountDownTimeInSec = rebootWaitTimeInSec;
            LogUtils.d(LogUtils.m()+":" + "refreshed.: mCountDownTimeInSec=" +mCountDownTimeInSec);
        }

        // タイマを再起動
        restartTimer();

        return mCountDownTimeInSec;
    }

    // カウントダウンタイマを再起動
    public void restartTimer() {
        // タイマを停止
        if (null != mCountDownTimer) {
            // Reached only while a Timer exists, which is between onStart and onStop. Otherwise
            // nothing is rescheduled.
            mCountDownTimer.cancel();
            mCountDownTimer.purge();
            mCountDownTimer = null;

            // 再起動す前にタイマタスクを新たに作り直し
            mCountDownTimerTask = createTimerTask();

            // 起動し直し
            mCountDownTimer = new Timer();
            // A delay of 0 makes the refreshed count appear at once instead of a second later.
            mCountDownTimer.schedule(mCountDownTimerTask, 0, TIMER_PERIOD_IN_MSEC);
        }
    }

 }
