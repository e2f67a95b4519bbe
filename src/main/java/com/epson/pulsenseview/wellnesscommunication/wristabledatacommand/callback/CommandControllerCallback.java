package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.callback;

import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.Command;

/**
 * Events of one command run by CommandController. A run ends with either notifyCompletion or
 * notifyError, or for progress commands with notifyReceiveProgress whose lastInfo is true.
 */
public interface CommandControllerCallback {

    void notifySendProgress(Command command, long packetWrittenLength);

    void notifyReceiveProgress(Command command, byte[] data, boolean lastInfo);

    /**
     * The command is null when a configuration change completes.
     */
    void notifyCompletion(Command command);

    void notifyError(Result result);
}
