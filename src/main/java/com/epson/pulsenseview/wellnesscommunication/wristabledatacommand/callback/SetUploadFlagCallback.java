/*
 * Turns the command controller's notices into one DataClassResultCallback call for a single data
 * class id, with a null value. Progress notices are dropped. Completion and error both forward to
 * the same onComplete with the stored id, so a caller tells success from failure only by the
 * Result it receives.
 */
package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.callback;

import com.epson.pulsenseview.wellnesscommunication.callback.DataClassResultCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.Command;

/**
 * Reports once that the upload flag of one data class record was set, or why not. The result
 * carries no value.
 */
public class SetUploadFlagCallback implements CommandControllerCallback {
    private int dataClassId;
    private DataClassResultCallback<Void> callback;

    /**
     * The private constructor makes this the only way to set both fields. A null callback is
     * accepted, and it makes completion and errors silent.
     */
    public static SetUploadFlagCallback create(int dataClassId, DataClassResultCallback<Void> callback) {
        SetUploadFlagCallback instance = new SetUploadFlagCallback();
        instance.dataClassId = dataClassId;
        instance.callback = callback;
        return instance;
    }

    private SetUploadFlagCallback() {
    }

    @Override
    public void notifySendProgress(Command command, long packetWrittenLength) {
        // nop
    }

    @Override
    public void notifyReceiveProgress(Command command, byte[] data, boolean lastInfo) {
        // nop
    }

    @Override
    public void notifyCompletion(Command command) {
        if (callback != null) {
            // The command brings no Result of its own on success, so a new one with
            // ErrorCode.NoError is made here.
            callback.onComplete(dataClassId, null, new Result(ErrorCode.NoError));
        }
    }

    @Override
    public void notifyError(Result result) {
        if (callback != null) {
            callback.onComplete(dataClassId, null, result);
        }
    }
}
