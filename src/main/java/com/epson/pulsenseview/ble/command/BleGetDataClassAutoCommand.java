/*
 * A BLE command, run by the manager, that reads the body of one data class, finding its size first
 * when the class does not give one. execute passes the class's preset size to read. A positive
 * size starts a body request at once; otherwise the size is asked from the device and read is
 * called again with the answer. Body chunks are streamed to the caller's progress callback, and
 * the manager is notified when the last chunk arrives or the request fails. The command needs
 * high-speed standby and cannot be cancelled.
 */
package com.epson.pulsenseview.ble.command;

import com.epson.pulsenseview.ble.callback.BleReadProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.service.BleManager;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.DataClassProgressCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.DataClassResultCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

public class BleGetDataClassAutoCommand implements IBleRequestCommand {

    private BleManager manager;
    private BleReadProgressCallback callback;
    private DataClassId dataClassId;
    private WellnessCommunication communication;

    public BleGetDataClassAutoCommand(BleManager manager, DataClassId dataClassId, BleReadProgressCallback callback) {
        this.manager = manager;
        this.dataClassId = dataClassId;
        this.callback = callback;
    }

    @Override
    public void execute(WellnessCommunication wellnessCommunication) {
        this.communication = wellnessCommunication;
        read(dataClassId.getDataClassSize());
    }

    /**
     * Example: with a preset size of 0 the device is asked for the size; a reply of 512 calls
     * read(512), which requests the body with that size.
     */
    private void read(int readSize) {
        if (readSize > 0) {
            this.communication.requestDataClassBody(dataClassId.getDataClassId(), 0, 0, readSize, new DataClassProgressCallback<byte[]>() {
                @Override
                public void onProgress(int position, byte[] data, boolean lastIndex, Result result) {
                    if (result.isSuccess()) {
                        // On the last chunk the manager is notified before the caller sees the
                        // data. The callback is not cleared on this path, so a later onCancel
                        // would still reach the caller.
                        if (lastIndex) {
                            manager.onExecuteRequest(BleGetDataClassAutoCommand.this);
                        }
                        if (callback != null) {
                            callback.onProgress(manager.localError(result), dataClassId, data, lastIndex);
                        }
                    } else {
                        // A failed chunk ends the whole read through onCancel, which sends null
                        // data with lastIndex true.
                        onCancel(manager.localError(result));
                    }
                }
            });
        } else {
            communication.requestDataClassSize(dataClassId.getDataClassId(), 0, new DataClassResultCallback<Integer>() {
                @Override
                public void onComplete(int position, Integer dataClassSize, Result result) {
                    // Only a positive size leads back into read, and that call takes the body
                    // branch, so the size query happens at most once per run.
                    if (result.isSuccess() && dataClassSize > 0) {
                        read(dataClassSize);
                    } else {
                        manager.onExecuteRequest(BleGetDataClassAutoCommand.this);
                        if (callback != null) {
                            // A failed or empty size query ends the request: null data with lastIndex true
                            // marks this as the final call.
                            callback.onProgress(manager.localError(result), dataClassId, null, true);
                            callback = null;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCancel(LocalError error) {
        manager.onExecuteRequest(this);
        if (callback != null) {
            callback.onProgress(error, dataClassId, null, true);
            callback = null;
        }
    }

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
