/*
 * Sends email alerts to the paired BLE device and decides which status-bar notifications qualify
 * as email alerts. The send path keeps one running flag, time stamp and retry counter under the
 * handler's lock. It applies a 5-second hold, allows at most two retries, and reports a missing
 * BLE service through the optional callback. isValidation first matches per-package text lists
 * against the ticker and then the title extra. After that it rejects ongoing or foreground
 * notifications and, on older Android versions, silent ones.
 */
package com.epson.pulsenseview.service.notification;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.StatusBarNotification;

import com.epson.pulsenseview.ble.callback.BleCompletionCallback;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.utility.LogUtils;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EmailNotification extends Object implements IAlertNotification {
    /**
     * Serves both as the lock for the throttle fields and as the queue that runs the posted BLE
     * request. It must be non-null.
     */
    private Handler handler = null;

    //Not supported feature
    private INotificationNotSupported notificationNotSupported = null;

    //Save number of attempts.
    private int retryCnt = 0;

    //Maximum retry count for continuous event
    private static final int RETRY_COUNT_MAX = 2;

    //Threshold of Execution time
    private static final long CONTINUITY_EXECUTE_WAIT_MILL_SECOND = (5 * 1000);

    //Execution time of previous request
    private Date execTime = null;

    /**
     * True from posting a request until its outcome is handled. While true, further email events
     * are dropped.
     */
    private boolean isRuntime;

    //Title/ticker text per package that always accepts the notification
    private static final Map<String, Set<String>> WHITE_LIST;

    static {
        {
            // Maps a package name to text fragments. A ticker or title containing any fragment
            // makes isValidation return true before later checks. A package that is not a key gets
            // null and skips the list.
            WHITE_LIST = new HashMap<String, Set<String>>() {{
                put("com.kddi.android.email", new HashSet<String>() {{
                    add("受信しました");
                }});
            }};
        }
    }

    //Title/ticker text per package that always rejects the notification
    private static final Map<String, Set<String>> BLACK_LIST;

    static {
        {
            // Checked after the white list on the same text, so a text matching both lists is
            // accepted. A match here returns false before the flag checks.
            BLACK_LIST = new HashMap<String, Set<String>>() {{
                put("jp.softbank.mb.mail", new HashSet<String>() {{
                    add("送信中");
                }});
                put("jp.co.nttdocomo.carriermail", new HashSet<String>() {{
                    add("送信");
                }});
            }};
        }
    }

    /**
     * Same key as the platform's Notification.EXTRA_TITLE, written as a literal.
     */
    private static final String EXTRA_TITLE = "android.title";


    public EmailNotification(final Handler handler, final INotificationNotSupported notSupported) {
        super();

        this.handler = handler;
        this.notificationNotSupported = notSupported;

        this.isRuntime = false;
    }


    /**
     * Returns at once; the BLE work runs later on the handler's thread.
     */
    void onEmail() {
        synchronized (this.handler) {
            long now = System.currentTimeMillis();
            // Example: the flag is false and the stamp is 3000 ms old; 3000 < 5000, so the event
            // is rejected. At 6000 ms it passes. Success nulls the stamp, so the next event passes
            // at once.
            if ((!isRuntime) && (execTime == null)) {
                //No previous request: OK
            } else if ((!isRuntime) &&
                    ((now - execTime.getTime()) >= CONTINUITY_EXECUTE_WAIT_MILL_SECOND)) {
                //At least 5 seconds since previous request: OK
            } else {
                //Running, or less than 5 seconds since previous request: NG
                return;
            }

            isRuntime = true;
            execTime = new Date();

            //Request email alert notification on the BLE device
            this.handler.post(new Runnable() {
                public void run() {
                    // Only the flag is cleared here. The stamp stays set, so events in the next 5
                    // seconds are still dropped.
                    if ((null == Global.getBle()) ||
                            (null == Global.getBle().getBleService())) {
                        // BLE is not ready
                        isRuntime = false;
                        return;
                    }

                    // When not paired or Bluetooth is off, the else branch releases the flag and
                    // the event is lost, with no retry.
                    if (Global.getBle().isPairing() && Global.getBle().isBleEnabled()) {

                        Global.getBle().getBleService().requestEmailAlertNotify(new BleCompletionCallback() {
                            @Override
                            public void onComplete(LocalError error) {

                                if (error == LocalError.ERROR_NONE) {
                                    LogUtils.d("AlertNotificationService " + LogUtils.m()
                                            + " :getEmailAlertNotify success");
                                    //Set number of attempts to initial value
                                    retryCnt = 0;
                                    isRuntime = false;
                                    execTime = null;
                                } else {
                                    LogUtils.d("AlertNotificationService " + LogUtils.m()
                                            + " :getEmailAlertNotify error: " + error);

                                    // A missing service is reported through the optional callback
                                    // and is not retried.
                                    if (LocalError.BLE_SERVICE_NOT_FOUND == error) {
                                        //Call callback (not supported)
                                        if (null != notificationNotSupported) {
                                            notificationNotSupported.onNotificationNotSupported();
                                        }
                                        retryCnt = 0;
                                        isRuntime = false;
                                        execTime = null;

                                    } else if (retryCnt >= RETRY_COUNT_MAX) {
                                        //Exceeds maximum retry count
                                        //Set number of attempts to initial value
                                        retryCnt = 0;
                                        // With a limit of 2, failures at count 0 and 1 retry, and
                                        // the third failure lands here, so one event sends at most
                                        // three requests.
                                        isRuntime = false;
                                        execTime = null;

                                    } else {
                                        //Retry
                                        synchronized (handler) {
                                            // Clearing flag and stamp first lets the re-entrant
                                            // call below pass its own gate.
                                            isRuntime = false;
                                            execTime = null;

                                            onEmail();

                                            // post only queues, so this increment lands before the
                                            // retried request can complete.
                                            retryCnt++;
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        isRuntime = false;
                    }
                }
            });
        }
    }


    /**
     * Checks run in this order, and the first rule that matches decides: ticker white list, ticker
     * black list, title white list, title black list, then flags. Example: an ongoing notification
     * from a white-listed package whose ticker contains the fragment is still accepted, because
     * the list check returns first.
     */
    public boolean isValidation(StatusBarNotification notification) {
        Notification ntf = notification.getNotification();
        // Reads flags, LED, sound, vibration and ticker in one pass. The debug log prints them
        // all.
        ValidatInfo v = new ValidatInfo(ntf);
        if (Global.isDebug()) {
            LogUtils.d("isValidation " + v.toString());
        }
        // Matching is a plain substring test with indexOf. Without ticker text, the checks move on
        // to the title.
        if (v.tickerText != null) {
            Set<String> list = WHITE_LIST.get(notification.getPackageName());
            if (list != null) {
                for (String s : list) {
                    if (v.tickerText.indexOf(s) >= 0) {
                        return true;
                    }
                }
            }
            list = BLACK_LIST.get(notification.getPackageName());
            if (list != null) {
                for (String s : list) {
                    if (v.tickerText.indexOf(s) >= 0) {
                        return false;
                    }
                }
            }
        }
        Notification n = notification.getNotification();
        Bundle ex = null;
        // getField finds public fields only. Any of the three caught exceptions leaves ex null,
        // which skips only the title checks.
        try {
            //Read extras by reflection
            Field f = n.getClass().getField("extras");
            Object o;
            // instanceof is false for null, so an absent extras value also leaves ex null.
            if (f != null && (o = f.get(n)) instanceof Bundle) {
                ex = (Bundle) o;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (ex != null) {
            // A missing title yields the null default and skips both lists.
            CharSequence title = ex.getCharSequence(EXTRA_TITLE, null);
            if (title != null) {
                Set<String> list = WHITE_LIST.get(notification.getPackageName());
                if (list != null) {
                    for (String s : list) {
                        if (title.toString().indexOf(s) >= 0) {
                            return true;
                        }
                    }
                }
                list = BLACK_LIST.get(notification.getPackageName());
                if (list != null) {
                    for (String s : list) {
                        if (title.toString().indexOf(s) >= 0) {
                            return false;
                        }
                    }
                }
            }
        }
        // Ongoing and foreground-service notifications are rejected, whatever their sound or
        // lights.
        if (v.ongoing) {
            LogUtils.d("isValidation flags=" + ntf.flags + " (" + notification.getPackageName() + ")");
            return false;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
                && !v.isLed && !v.isSound && !v.isVibrate) {
            // Up to API level 25 (N_MR1), a notification with no LED, sound or vibration is
            // rejected. On later versions this branch is skipped and such a notification reaches
            // the final true.
            LogUtils.d("isValidation isLed=" + v.isLed
                    + " isSound=" + v.isSound
                    + " isVibrate=" + v.isVibrate
                    + " (" + notification.getPackageName() + ")");
            return false;
        }
        // Anything not rejected is accepted, including packages absent from both lists.
        return true;
    }


    /**
     * Snapshot of the notification fields the filter needs, taken once at construction.
     */
    private class ValidatInfo {

        public ValidatInfo(Notification ntf) {
            // Bit test: either flag set gives a nonzero mask, so ongoing becomes true.
            ongoing = (ntf.flags & (Notification.FLAG_ONGOING_EVENT |
                    Notification.FLAG_FOREGROUND_SERVICE)) != 0;
            showLights = (ntf.flags & Notification.FLAG_SHOW_LIGHTS) != 0;
            // LED counts when the show-lights flag is set or any colour is given. A colour of 0
            // without the flag does not count.
            isLed = showLights | (ntf.ledARGB != 0);
            isSound = ntf.sound != null;
            isVibrate = ntf.vibrate != null;
            // tickerText stays null when the notification has none, which makes isValidation skip
            // the ticker checks.
            if (ntf.tickerText != null) {
                tickerText = ntf.tickerText.toString();
            }
        }

        private boolean ongoing;
        /**
         * Used only to derive isLed and for the debug string.
         */
        private boolean showLights;
        private boolean isLed;
        private boolean isSound;
        private boolean isVibrate;
        private String tickerText;

        @Override
        public String toString() {
            return "EmailNotification.ValidatInfo(" +
                    "ongoing=" + ongoing +
                    ", showLights=" + showLights +
                    ", isLed=" + isLed +
                    ", isSound=" + isSound +
                    ", isVibrate=" + isVibrate +
                    ", tickerText=" + tickerText +
                    ')';
        }
    }
}
