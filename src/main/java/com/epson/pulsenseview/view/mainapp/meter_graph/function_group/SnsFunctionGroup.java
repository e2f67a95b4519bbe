/*
 * Opens the SNS selection dialog and disables the SNS button while a process-wide
 * SnsButtonDisabler singleton requires it. Callers disable the button either until the next check
 * (disable()) or for a time span (disable(long)). Both forms notify the registered listener at
 * once, which posts setEnabled(false) to the main thread. While the fragment is resumed, a Timer
 * polls exec() every 100 ms and posts setEnabled(true) once nothing holds the button disabled. The
 * listener is registered in the constructor and cleared in onDestroyView only if it still belongs
 * to this group.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.view.dialog.SnsSelectDialog;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterGraphFragment;

import java.util.Timer;
import java.util.TimerTask;

/**
 * SNSボタン関連処理
 */

public class SnsFunctionGroup extends MeterGraphFunctionGroup implements ILifecycle {
    private View buttonSns;

    public static class SnsButtonDisabler {
        public interface ISnsButtonDisablerListener {
            void onDisable();
            void onEnable();
        }
        /**
         * A deadline in epoch milliseconds, or null when no timed disable is pending. It only
         * moves later: disable(1000) at t=0 and then disable(300) at t=500 keep the end at 1000,
         * because 800 < 1000.
         */
        private Long disableEndTime;
        /**
         * A one-shot flag set by disable() and consumed by the next exec().
         */
        private boolean disable = false;

        private ISnsButtonDisablerListener listener;

        private static SnsButtonDisabler instance;
        private static Object lock = new Object();

        public static SnsButtonDisabler getInstance() {
            if (instance == null) {
                synchronized (lock) {
                    if (instance == null) {
                        instance = new SnsButtonDisabler();
                    }
                }
            }
            return instance;
        }

        private void setListener(ISnsButtonDisablerListener l) {
            listener = l;
        }

        /**
         * The flag is cleared by the first exec() call, so the button stays disabled for at least
         * one timer tick after this call.
         */
        public synchronized void disable() {
            if (listener != null) {
                listener.onDisable();
            }
            disable = true;
        }

        public synchronized void disable(long time) {
            if (listener != null) {
                listener.onDisable();
            }
            long t = System.currentTimeMillis() + time;
            if (disableEndTime == null || disableEndTime < t) {
                disableEndTime =  t;
            }
        }

        /**
         * Returns true while the button must stay disabled. It consumes the one-shot flag first,
         * then checks the deadline and clears it once it has passed. Example: the deadline is 1000
         * and the check runs at 1050, so the deadline becomes null and the result is false.
         */
        private synchronized boolean exec() {
            if (disable) {
                disable = false;
                return true;
            }

            if (disableEndTime == null) {
                return false;
            }
            if (disableEndTime <= System.currentTimeMillis()) {
                disableEndTime = null;
                return false;
            }

            return true;
        }
    }
    private Timer disableTimer;
    /**
     * Used as both the initial delay and the period of the polling timer, in milliseconds.
     */
    private static final long FRAME_TIME = 100;

    private SnsButtonDisabler.ISnsButtonDisablerListener listener = new SnsButtonDisabler.ISnsButtonDisablerListener() {
        public void onDisable() {
            if (buttonSns != null) {
                // setEnabled is posted to the main looper because views must be changed on the
                // main thread.
                Runnable task = new Runnable() {
                    public void run() {
                        buttonSns.setEnabled(false);
                    }
                };
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(task);

            }
        }
        public void onEnable() {
            // Skips posting when the button is already enabled, so each 100 ms tick does not queue
            // a redundant task.
            if (buttonSns != null && !buttonSns.isEnabled()) {
                Runnable task = new Runnable() {
                    public void run() {
                        buttonSns.setEnabled(true);
                    }
                };
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(task);

            }
        }
    };

    public SnsFunctionGroup(MeterGraphFragment context) {
        super(context);
        AQuery b = getOwner().getAQuery();
        buttonSns = b.id(R.id.meter_graph_sns_button).getView();
        SnsButtonDisabler.getInstance().setListener(listener);

    }

    public void openSnsSelectDialog() {
        FragmentManager fragmentManager = getOwner().getChildFragmentManager();
        // TAG が同じ存在するなら何もしない
        if(fragmentManager.findFragmentByTag("SnsSelectDialog") == null){ // 多重起動を防ぐ
            SnsSelectDialog fragment = SnsSelectDialog.newInstance();
            // The dialog is shown only when OnClickStopper.lock accepts this fragment.
            if (OnClickStopper.lock(fragment)) {
                fragment.show(fragmentManager, "SnsSelectDialog");
            }
        }
    }

    @Override
    public Bundle onCreateInstanceState() {
        return new Bundle();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // A new Timer is created on every resume and cancelled in onPause, so polling only happens
        // while the fragment is resumed.
        disableTimer = new Timer();
        disableTimer.schedule(new TimerTask() {
            public void run() {
                if (SnsButtonDisabler.getInstance().exec()) {
                    // 無効化中は有効に戻さない
                    return;
                }

                if (listener != null) {
                    listener.onEnable();
                }
            }
        }, FRAME_TIME, FRAME_TIME);
    }

    @Override
    public void onPause() {
        disableTimer.cancel();
        disableTimer = null;
    }

    @Override
    public void onDestroyView() {
        // Clears the singleton's listener only if it is still this group's listener, so a newer
        // group's listener registered since then is kept.
        if (SnsButtonDisabler.getInstance().listener == listener) {
            SnsButtonDisabler.getInstance().setListener(null);
        }
    }


}
