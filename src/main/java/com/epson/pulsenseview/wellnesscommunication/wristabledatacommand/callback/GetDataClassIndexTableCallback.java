/*
 * Turns the events of a GetDataClassIndexTableCommand run into one DataClassResultCallback call
 * that carries the data class id. On completion it reads the index table from the finished
 * command. On an error, or on a completion with a null command, it reports a null table with the
 * failing Result. Progress events are ignored, and a null callback makes every outcome a no-op.
 */
package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.callback;

import com.epson.pulsenseview.wellnesscommunication.callback.DataClassResultCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.Command;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.GetDataClassIndexTableCommand;

import java.util.List;

/**
 * Reports the index table of one data class once, on completion or on error.
 */
public class GetDataClassIndexTableCallback implements CommandControllerCallback {
    /**
     * Not taken from the command; it is echoed back so the receiver can tell which class the table
     * belongs to.
     */
    private int dataClassId;
    private DataClassResultCallback<List<Integer>> callback;

    /**
     * The id and callback are fixed at creation, since there are no setters and the constructor is
     * private.
     */
    public static GetDataClassIndexTableCallback create(int dataClassId, DataClassResultCallback<List<Integer>> callback) {
        GetDataClassIndexTableCallback instance = new GetDataClassIndexTableCallback();
        instance.dataClassId = dataClassId;
        instance.callback = callback;
        return instance;
    }

    private GetDataClassIndexTableCallback() {
    }

    @Override
    public void notifySendProgress(Command command, long packetWrittenLength) {
        // nop
    }

    /**
     * Ignored even when lastInfo is true, because the table is read only once the command
     * completes.
     */
    @Override
    public void notifyReceiveProgress(Command command, byte[] data, boolean lastInfo) {
        // nop
    }

    @Override
    public void notifyCompletion(Command command) {
        if (command != null) {
            // Paired only with a GetDataClassIndexTableCommand.
            GetDataClassIndexTableCommand getDataClassIndexTableCommand = (GetDataClassIndexTableCommand) command;
            if (callback != null) {
                // The table is passed on as the command returns it, and the call runs on the
                // notifying thread without being posted.
                callback.onComplete(dataClassId, getDataClassIndexTableCommand.getIndexTable(), new Result(ErrorCode.NoError));
            }
        } else {
            // A null command gives no table to report.
            notifyError(new Result(ErrorCode.CommandUnknownError));
        }
    }

    @Override
    public void notifyError(Result result) {
        if (callback != null) {
            // Data is null on every error path, including the CommandUnknownError raised when
            // completion arrives without a command.
            callback.onComplete(dataClassId, null, result);
        }
    }
}
