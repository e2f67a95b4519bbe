/*
 * A BLE command, run by the manager, that reads the battery level characteristic once and reports
 * it as an int. The read callback notifies the manager first and then works out the level. The
 * level is the first byte, capped at 100, or 0 when the read fails or returns no bytes. The
 * command runs at low-speed standby and cannot be cancelled.
 */
package com.epson.pulsenseview.ble.command;

import com.epson.pulsenseview.ble.callback.BleReadBatteryLevelCallback;
import com.epson.pulsenseview.ble.constant.BleUuid;
import com.epson.pulsenseview.ble.service.BleManager;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.ReadResultCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

public class BleGetBatteryLevelCommand implements IBleRequestCommand {

    private BleManager manager;
    private BleReadBatteryLevelCallback callback;

    public BleGetBatteryLevelCommand(BleManager manager, BleReadBatteryLevelCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void execute(WellnessCommunication wellnessCommunication) {

        wellnessCommunication.readCharacteristic(
                BleUuid.BATTERY_SERVICE,
                BleUuid.BATTERY_LEVEL_CHARACTERISTIC,
                new ReadResultCallback() {
                    @Override
                    public void onRead(byte[] data, Result result) {
                        manager.onExecuteRequest(BleGetBatteryLevelCommand.this);
                        // 0 is the fallback that is sent along with the error when the read fails,
                        // data is null or data is empty.
                        int resultLevel = 0;
                        if (result.isSuccess() && (data != null) && (data.length > 0)) {
                            // The byte is read as a signed value, so the cap below can only see
                            // values up to 127; a first byte of 110 becomes 100.
                            resultLevel = (int) data[0];
                            if (resultLevel > 100) {
                                resultLevel = 100;
                            }
                        }
                        if (callback != null) {
                            // The error comes from the Result even when the level fell back to 0.
                            callback.onRead(manager.localError(result), resultLevel);
                            callback = null;
                        }
                    }
                });
    }

    @Override
    public void onCancel(LocalError error) {
        // Unlike the other commands here, the manager is notified only while the callback is still
        // set, so a cancel after completion does nothing at all.
        if (callback != null) {
            manager.onExecuteRequest(this);
            callback.onRead(error, 0);
            callback = null;
        }
    }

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
