/*
 * Turns the completion of a data-class size command into one DataClassResultCallback call carrying
 * the data class ID given to create. Progress events are ignored; success delivers the size with a
 * NoError result, and every failure delivers a null size with the error result.
 */
package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.callback;

import com.epson.pulsenseview.wellnesscommunication.callback.DataClassResultCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.Command;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.GetDataClassSizeCommand;

public class GetDataClassSizeCallback implements CommandControllerCallback {
    private int dataClassId;
    private DataClassResultCallback<Integer> callback;

    public static GetDataClassSizeCallback create(int dataClassId, DataClassResultCallback<Integer> callback) {
        GetDataClassSizeCallback instance = new GetDataClassSizeCallback();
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
        // nop
    }

    @Override
    public void notifyCompletion(Command command) {
        if (command != null) {
            // The cast assumes the controller completes this callback only with a
            // GetDataClassSizeCommand; any other command type throws ClassCastException.
            GetDataClassSizeCommand getDataClassSizeCommand = (GetDataClassSizeCommand)command;
            if (callback != null) {
                // The size is narrowed to int and auto-boxed to Integer.
                callback.onComplete(dataClassId, (int)getDataClassSizeCommand.getDataClassSize(), new Result(ErrorCode.NoError));
            }
        } else {
            // A missing command is sent through the error path, so the caller receives a null size
            // with CommandUnknownError.
            notifyError(new Result(ErrorCode.CommandUnknownError));
        }
    }

    @Override
    public void notifyError(Result result) {
        if (callback != null) {
            callback.onComplete(dataClassId, null, result);
        }
    }
}
