/*
 * A BLE command, run by the manager, that turns on notifications for the heart-rate measurement
 * characteristic and registers the given notification callback with the communication layer. It
 * reports once, when the subscription request completes. As with the disconnect command,
 * completion goes through onCancel, which notifies the manager and then calls and clears the
 * caller's callback. The command runs at low-speed standby and cannot be cancelled.
 */
package com.epson.pulsenseview.ble.command;

import com.epson.pulsenseview.ble.callback.BleCompletionCallback;
import com.epson.pulsenseview.ble.constant.BleUuid;
import com.epson.pulsenseview.ble.service.BleManager;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.CompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.NotificationCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

public class BleEnableHeartRateCommand implements IBleRequestCommand {

    private BleManager manager;
    private BleCompletionCallback callback;
    /**
     * Passed to the communication layer along with the subscription; unlike the completion
     * callback, this class never clears it.
     */
    private NotificationCallback notificationCallback;

    public BleEnableHeartRateCommand(BleManager manager, NotificationCallback notificationCallback, BleCompletionCallback callback) {
        this.manager = manager;
        this.notificationCallback = notificationCallback;
        this.callback = callback;
    }

    @Override
    public void execute(WellnessCommunication wellnessCommunication) {
        LogUtils.d("BleEnableHeartRateCommand call enableHeartRate");
        wellnessCommunication.setCharacteristicNotification(
                BleUuid.HEART_RATE_SERVICE, BleUuid.HEART_RATE_MEASUREMENT_CHARACTERISTIC, true, notificationCallback, new CompletionCallback() {

                    @Override
                    public void onComplete(Result resultData) {
                        LogUtils.d("enableHeartRate : errorCode = " + resultData.getErrorCode() + ", status = " + resultData.getStatus());
                        // The subscription outcome, success or error, is reported through
                        // onCancel's one-time path.
                        onCancel(manager.localError(resultData));
                    }
                });
    }

    @Override
    public void onCancel(LocalError error) {
        manager.onExecuteRequest(this);
        if (callback != null) {
            callback.onComplete(error);
            callback = null;
        }
    }

    /**
     * Left empty; isCancelable returns false.
     */
    @Override
    public void cancel() {

    }

    @Override
    public int getRequiredServiceLevel() {
        return BleManager.LOW_SPEED_MODE_STANDBY;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }
}
