/*
 * A BLE command, run by the manager, that reads three daily accumulation characteristics from the
 * realtime profile service in order (activity, then exercise, then zone) and delivers all three
 * arrays in one callback. Each read starts only from the previous read's success callback, and the
 * bytes are kept in fields until the chain ends. A failed read stops the chain and reports through
 * onCancel with null arrays. Either way the manager is notified and the caller's callback is
 * cleared after use.
 */
package com.epson.pulsenseview.ble.command;

import com.epson.pulsenseview.ble.callback.BleReadAccumlationDailyCallback;
import com.epson.pulsenseview.ble.constant.BleUuid;
import com.epson.pulsenseview.ble.service.BleManager;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.ReadResultCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

public class BleGetAccumulateDaily implements IBleRequestCommand {

    private BleManager manager;
    private BleReadAccumlationDailyCallback callback;
    /**
     * Stored by execute so that the chained reads can reach the connection from inside their
     * callbacks.
     */
    private WellnessCommunication communication;
    /**
     * These hold each read's bytes until the final step. Nothing resets them, so they keep the
     * last run's values.
     */
    private byte[] activity = null;
    private byte[] exercise = null;
    private byte[] zone = null;


    public BleGetAccumulateDaily(BleManager manager, BleReadAccumlationDailyCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void execute(WellnessCommunication wellnessCommunication) {
        this.communication = wellnessCommunication;
        readActivity();
    }

    @Override
    public void onCancel(LocalError error) {
        manager.onExecuteRequest(this);
        if (callback != null) {
            callback.onRead(error, null, null, null);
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

    /**
     * First link of the chain: on success it stores the bytes and starts the exercise read; on
     * failure it ends the command through onCancel.
     */
    private void readActivity() {
        communication.readCharacteristic(
                BleUuid.PULSENSE_REALTIME_PROFILE_SERVICE,
                BleUuid.ACCUMULATION_DAILY_ACTIVITY_CHARACTERISTIC,
                new ReadResultCallback() {
                    @Override
                    public void onRead(byte[] data, Result result) {
                        if (result.isSuccess()) {
                            activity = data;
                            readExercise();
                        } else {
                            onCancel(manager.localError(result));

                        }
                    }
                });
    }

    /**
     * Second link: it runs only after activity succeeded, and on success it moves on to the zone
     * read.
     */
    private void readExercise() {
        communication.readCharacteristic(
                BleUuid.PULSENSE_REALTIME_PROFILE_SERVICE,
                BleUuid.ACCUMULATION_DAILY_EXERCISE_CHARACTERISTIC,
                new ReadResultCallback() {
                    @Override
                    public void onRead(byte[] data, Result result) {
                        if (result.isSuccess()) {
                            exercise = data;
                            readZone();
                        } else {
                            onCancel(manager.localError(result));
                        }
                    }
                });
    }

    private void readZone() {
        communication.readCharacteristic(
                BleUuid.PULSENSE_REALTIME_PROFILE_SERVICE,
                BleUuid.ACCUMULATION_DAILY_ZONE_CHARACTERISTIC,
                new ReadResultCallback() {
                    @Override
                    public void onRead(byte[] data, Result result) {
                        if (result.isSuccess()) {
                            zone = data;
                            callback();
                        } else {
                            onCancel(manager.localError(result));
                        }
                    }
                });
    }

    /**
     * A read can report success and still return null data. If any of the three arrays is null,
     * none is delivered and BLE_UNKNOWN_ERROR is reported instead.
     */
    private void callback() {

        if ((activity != null) && (exercise != null) && (zone != null)) {
            manager.onExecuteRequest(this);
            if (callback != null) {
                callback.onRead(LocalError.ERROR_NONE, activity, exercise, zone);
                callback = null;
            }
        } else {
            onCancel(LocalError.BLE_UNKNOWN_ERROR);
        }
    }
}
