/*
 * A BLE command, run by the manager, that sends the device a disconnect command and reports the
 * result once. Completion is routed through onCancel, so success and failure share one path. That
 * path notifies the manager, then calls the caller's callback and clears it. The command needs the
 * high-speed standby service level and cannot be cancelled.
 */
package com.epson.pulsenseview.ble.command;

import com.epson.pulsenseview.ble.callback.BleCompletionCallback;
import com.epson.pulsenseview.ble.service.BleManager;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.CompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

public class BleDisconnectCommand implements IBleRequestCommand {

    private BleManager bleManager;
    private BleCompletionCallback callback;

    public BleDisconnectCommand(BleManager bleManager, BleCompletionCallback callback) {
        this.bleManager = bleManager;
        this.callback = callback;
    }

    @Override
    public void execute(WellnessCommunication wellnessCommunication) {
        LogUtils.d("BleDisconnectCommand call sendDisconnectCommand");

        wellnessCommunication.sendDisconnectCommand(new CompletionCallback() {
            @Override
            public void onComplete(Result result) {
                LogUtils.d("sendDisconnectCommand callback result =" + result.getErrorCode().toString());
                // Success also goes through onCancel. The converted result, even ERROR_NONE,
                // reaches the caller through the same one-time path as a real cancel.
                onCancel(bleManager.localError(result));
            }
        });
    }

    @Override
    public void onCancel(LocalError error) {
        bleManager.onExecuteRequest(this);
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
        return BleManager.HIGH_SPEED_MODE_STANDBY;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }
}
