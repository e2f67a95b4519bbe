/*
 * Reports the progress of a data-class body write to a DataClassProgressCallback tagged with the
 * data class ID given to create. Each send-progress event passes the written length as a non-final
 * update. Completion and errors both send a final update with value 0, so the receiver tells them
 * apart only by the Result. Received data is ignored.
 */
package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.callback;

import com.epson.pulsenseview.wellnesscommunication.callback.DataClassProgressCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.Command;

public class SetDataClassBodyCallback implements CommandControllerCallback {
    private int dataClassId;
    private DataClassProgressCallback<Integer> callback;

    public static SetDataClassBodyCallback create(int dataClassId, DataClassProgressCallback<Integer> callback) {
        SetDataClassBodyCallback instance = new SetDataClassBodyCallback();
        instance.dataClassId = dataClassId;
        instance.callback = callback;
        return instance;
    }

    /**
     * Private so that instances come only from create.
     */
    private SetDataClassBodyCallback() {
    }

    @Override
    public void notifySendProgress(Command command, long packetWrittenLength) {
        if (callback != null) {
            // The long length is cast to int, so values beyond the int range wrap.
            callback.onProgress(dataClassId, (int)packetWrittenLength, false, new Result(ErrorCode.NoError));
        }
    }

    @Override
    public void notifyReceiveProgress(Command command, byte[] data, boolean lastInfo) {
        // nop
    }

    @Override
    public void notifyCompletion(Command command) {
        if (callback != null) {
            callback.onProgress(dataClassId, 0, true, new Result(ErrorCode.NoError));
        }
    }

    @Override
    public void notifyError(Result result) {
        if (callback != null) {
            callback.onProgress(dataClassId, 0, true, result);
        }
    }
}
