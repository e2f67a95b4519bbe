/*
 * A BLE command, run by the manager, that writes an alert-notify event for a category and serial
 * id to the device and then reports the result once. Both completion paths, the write callback and
 * onCancel, first tell the manager the request has finished, then call the caller's callback and
 * clear it. The caller therefore hears back at most once. The command runs at the low-speed
 * standby service level and cannot be cancelled.
 */
package com.epson.pulsenseview.ble.command;

import com.epson.pulsenseview.ble.callback.BleCompletionCallback;
import com.epson.pulsenseview.ble.constant.BleUuid;
import com.epson.pulsenseview.ble.entity.AlertNotifyEvent;
import com.epson.pulsenseview.ble.service.BleManager;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.WriteCompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

public class BleAlertNotifyCommand implements IBleRequestCommand {

    private BleManager manager;
    private BleCompletionCallback callback;
    private AlertNotifyEvent.CategoryId categoryId;
    private String serialId;

    public BleAlertNotifyCommand(BleManager manager, AlertNotifyEvent.CategoryId categoryId, String serialId, BleCompletionCallback callback) {
        this.manager = manager;
        this.categoryId = categoryId;
        this.serialId = serialId;
        this.callback = callback;
    }

    @Override
    public void execute(WellnessCommunication wellnessCommunication) {
        // This command only ever sends the Add event id; the category and serial id come from the
        // constructor.
        wellnessCommunication.writeCharacteristic(
                BleUuid.PULSENSE_ALERT_NOTIFY_SERVICE,
                BleUuid.ALERT_NOTIFY_EVENT_CHARACTERISTIC,
                AlertNotifyEvent.createValue(AlertNotifyEvent.EventId.Add, categoryId, serialId),
                true,
                new WriteCompletionCallback() {
                    @Override
                    public void onWrite(String characteristicUUID, Result result) {
                        // The manager is notified before the caller, and the write Result is
                        // converted to a LocalError through the manager.
                        manager.onExecuteRequest(BleAlertNotifyCommand.this);
                        if (callback != null) {
                            callback.onComplete(manager.localError(result));
                            // Clearing the callback turns a later onCancel into a manager
                            // notification only, with nothing more sent to the caller.
                            callback = null;
                        }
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
