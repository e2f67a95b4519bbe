/*
 * Forwards incoming-call and missed-call events to the paired BLE device as alert notifications.
 * Each kind keeps its own running flag, time stamp and retry counter, and both kinds use the
 * handler's lock to guard them. An event passes a gate only when no request of its kind is running
 * and any stamp left from an earlier request is at least 5 seconds old. The event then posts the
 * BLE request to the handler. The completion callback either clears the state on success, or
 * reports a missing BLE service through the optional INotificationNotSupported, or gives up at the
 * retry limit, or reopens the gate and sends the event again.
 */
package com.epson.pulsenseview.service.notification;

import android.os.Handler;

import com.epson.pulsenseview.ble.callback.BleCompletionCallback;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

public class CallNotification extends Object implements IAlertNotification {
    /**
     * Serves two roles: its monitor guards the throttle fields, and its message queue runs the
     * posted BLE requests. It must be non-null, since both event methods synchronize on it.
     */
    private Handler handler = null;

    //Not supported feature
    private INotificationNotSupported notificationNotSupported = null;

    //Save number of attempts.
    private int retryIncommingCallCnt = 0;
    /**
     * This counter and the one above count retries already queued for the current request. Each is
     * reset to 0 on success, on a missing service, or at the limit.
     */
    private int retryMissedCallCnt = 0;

    //Maximum retry count for continuous event
    private static final int RETRY_COUNT_MAX = 2;

    //Threshold of Execution time
    private static final long CONTINUITY_EXECUTE_WAIT_MILL_SECOND = (5 * 1000);

    //Execution time of previous request
    private Date execIncommingCallTime = null;
    /**
     * A non-null stamp with the running flag false means the last request ended through the
     * not-ready or not-paired paths, which leave the stamp set. The next event is then held back
     * until 5 seconds have passed.
     */
    private Date execMissedCallTime = null;

    /**
     * True from posting a request until its outcome is handled. While true, every new event of
     * that kind is dropped, not queued.
     */
    private boolean isIncommingCallRuntime;
    private boolean isMissedCallRuntime;


    public CallNotification(final Handler handler, final INotificationNotSupported notSupported) {
        super();

        this.handler = handler;
        this.notificationNotSupported = notSupported;

        this.isIncommingCallRuntime = false;
        this.isMissedCallRuntime = false;
    }


    /**
     * Returns at once and does the BLE work later on the handler's thread, so the caller never
     * learns whether the alert was sent.
     */
    void onIncomingCall() {
        synchronized (this.handler) {
            long now = System.currentTimeMillis();
            // Gate example: the flag is false and the stamp was set 3000 ms ago; 3000 < 5000, so
            // the event is rejected. At 6000 ms it passes. A successful request nulls the stamp,
            // so the next event passes without waiting.
            if ((!isIncommingCallRuntime) && (execIncommingCallTime == null)) {
                //No previous request: OK
            } else if ((!isIncommingCallRuntime) &&
                    ((now - execIncommingCallTime.getTime()) >= CONTINUITY_EXECUTE_WAIT_MILL_SECOND)) {
                //At least 5 seconds since previous request: OK
            } else {
                //Running, or less than 5 seconds since previous request: NG
                return;
            }

            // Flag and stamp are set while the lock is still held, so a racing second event sees
            // the request as running and returns.
            isIncommingCallRuntime = true;
            execIncommingCallTime = new Date();

            //Request incoming call alert notification on the BLE device
            this.handler.post(new Runnable() {
                // Runs later on the handler's thread, without the lock taken above.
                public void run() {
                    // Only the flag is cleared here. The stamp stays set, so events in the next 5
                    // seconds are still dropped.
                    if ((null == Global.getBle()) ||
                            (null == Global.getBle().getBleService())) {
                        // BLE is not ready
                        isIncommingCallRuntime = false;
                        return;
                    }

                    // The request goes out only while paired and with Bluetooth enabled. Otherwise
                    // the else branch releases the flag, and the event is lost with no retry.
                    if (Global.getBle().isPairing() && Global.getBle().isBleEnabled()) {

                        Global.getBle().getBleService().requestIncommingCallAlertNotify(new BleCompletionCallback() {
                            @Override
                            public void onComplete(LocalError error) {

                                // Success clears all three fields, so the next incoming call is
                                // accepted without the 5-second wait.
                                if (error == LocalError.ERROR_NONE) {
                                    LogUtils.d("AlertNotificationService " + LogUtils.m()
                                            + " :getIncommingCallAlertNotify success");
                                    //Set number of attempts to initial value
                                    retryIncommingCallCnt = 0;
                                    isIncommingCallRuntime = false;
                                    execIncommingCallTime = null;
                                } else {
                                    LogUtils.d("AlertNotificationService " + LogUtils.m()
                                            + " :getIncommingCallAlertNotify error: " + error);

                                    // A missing service is reported through the optional callback
                                    // and is not retried.
                                    if (LocalError.BLE_SERVICE_NOT_FOUND == error) {
                                        //Call callback (not supported)
                                        if (null != notificationNotSupported) {
                                            notificationNotSupported.onNotificationNotSupported();
                                        }
                                        retryIncommingCallCnt = 0;
                                        isIncommingCallRuntime = false;
                                        execIncommingCallTime = null;

                                    } else if (retryIncommingCallCnt >= RETRY_COUNT_MAX) {
                                        //Exceeds maximum retry count
                                        //Set number of attempts to initial value
                                        retryIncommingCallCnt = 0;
                                        // Retry trace with a limit of 2: failures at count 0 and 1
                                        // each retry, and the third failure, at count 2, lands
                                        // here. One event therefore sends at most three requests.
                                        isIncommingCallRuntime = false;
                                        execIncommingCallTime = null;

                                    } else {
                                        //Retry
                                        synchronized (handler) {
                                            // Java locks are re-entrant, so this nested lock is
                                            // fine. Clearing flag and stamp first is what lets the
                                            // call below pass its own gate instead of being
                                            // rejected as running.
                                            isIncommingCallRuntime = false;
                                            execIncommingCallTime = null;
                                            onIncomingCall();
                                            // post only queues the new request, so this increment
                                            // lands before the retried request can complete and
                                            // read the count.
                                            retryIncommingCallCnt++;
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        isIncommingCallRuntime = false;
                    }
                }
            });
        }
    }

    /**
     * Missed-call counterpart with its own flag, stamp and counter, so the two kinds never
     * throttle each other.
     */
    void onMisseeCall() {
        synchronized (this.handler) {
            long now = System.currentTimeMillis();
            if ((!isMissedCallRuntime) && (execMissedCallTime == null)) {
                //No previous request: OK
            } else if ((!isMissedCallRuntime) &&
                    ((now - execMissedCallTime.getTime()) >= CONTINUITY_EXECUTE_WAIT_MILL_SECOND)) {
                //At least 5 seconds since previous request: OK
            } else {
                //Running, or less than 5 seconds since previous request: NG
                return;
            }

            isMissedCallRuntime = true;
            execMissedCallTime = new Date();

            //Request missed call alert notification on the BLE device
            this.handler.post(new Runnable() {
                public void run() {
                    // As on the incoming-call path, the stamp survives this early return and keeps
                    // the 5-second hold in force.
                    if ((null == Global.getBle()) ||
                            (null == Global.getBle().getBleService())) {
                        // BLE is not ready
                        isMissedCallRuntime = false;
                        return;
                    }

                    if (Global.getBle().isPairing() && Global.getBle().isBleEnabled()) {

                        Global.getBle().getBleService().requestMissedCallAlertNotify(new BleCompletionCallback() {
                            @Override
                            public void onComplete(LocalError error) {

                                if (error == LocalError.ERROR_NONE) {
                                    LogUtils.d("AlertNotificationService " + LogUtils.m()
                                            + " :getMissedCallAlertNotify success");
                                    //Set number of attempts to initial value
                                    retryMissedCallCnt = 0;
                                    isMissedCallRuntime = false;
                                    execMissedCallTime = null;
                                } else {
                                    LogUtils.d("AlertNotificationService " + LogUtils.m()
                                            + " :getMissedCallAlertNotify error: " + error);

                                    // A missing service: notify the optional callback and stop
                                    // without retrying.
                                    if (LocalError.BLE_SERVICE_NOT_FOUND == error) {
                                        //Call callback (not supported)
                                        if (null != notificationNotSupported) {
                                            notificationNotSupported.onNotificationNotSupported();
                                        }
                                        retryMissedCallCnt = 0;
                                        isMissedCallRuntime = false;
                                        execMissedCallTime = null;

                                    } else if (retryMissedCallCnt >= RETRY_COUNT_MAX) {
                                        //Exceeds maximum retry count
                                        //Set number of attempts to initial value
                                        retryMissedCallCnt = 0;
                                        // Reached on the third failure, after two retries.
                                        isMissedCallRuntime = false;
                                        execMissedCallTime = null;

                                    } else {
                                        //Retry
                                        synchronized (handler) {
                                            // The gate is reopened, the method re-entered, and the
                                            // counter raised after the new request is queued.
                                            isMissedCallRuntime = false;
                                            execMissedCallTime = null;
                                            onMisseeCall();
                                            retryMissedCallCnt++;
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        isMissedCallRuntime = false;
                    }
                }
            });
        }
    }
}
