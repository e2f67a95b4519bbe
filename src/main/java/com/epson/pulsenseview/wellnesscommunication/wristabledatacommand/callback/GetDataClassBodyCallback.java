/*
 * Adapts command-controller events for a data-class body read into a DataClassProgressCallback,
 * tagging each report with the data class ID given to create. Each received chunk is forwarded
 * with its last flag and a NoError result, and an error is reported as a final progress call with
 * null data. Send progress and completion are ignored, so the consumer learns the read has ended
 * only from the last flag or an error.
 */
package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.callback;

import com.epson.pulsenseview.wellnesscommunication.callback.DataClassProgressCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.Command;

public class GetDataClassBodyCallback implements CommandControllerCallback {
    private int dataClassId;
    private DataClassProgressCallback<byte[]> callback;

    public static GetDataClassBodyCallback create(int dataClassId, DataClassProgressCallback<byte[]> callback) {
        GetDataClassBodyCallback instance = new GetDataClassBodyCallback();
        instance.dataClassId = dataClassId;
        instance.callback = callback;
        return instance;
    }

    @Override
    public void notifySendProgress(Command command, long packetWrittenLength) {
        // nop
    }

    @Override
    public void notifyReceiveProgress(Command command, byte[] data, boolean lastInfo) {
        if (callback != null) {
            callback.onProgress(dataClassId, data, lastInfo, new Result(ErrorCode.NoError));
        }
    }

    @Override
    public void notifyCompletion(Command command) {
        // nop
    }

    @Override
    public void notifyError(Result result) {
        if (callback != null) {
            callback.onProgress(dataClassId, null, true, result);
        }
    }
}
