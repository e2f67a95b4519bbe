/*
 * Adapts a CompletionCallback to the events of one command run that produces no value. Success
 * becomes a new NoError Result and an error passes its Result through unchanged, so the caller
 * gets one onComplete per run. Progress events are dropped.
 */
package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.callback;

import com.epson.pulsenseview.wellnesscommunication.callback.CompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.Command;

/**
 * For commands and configurations that return no value: completion and error both end in one
 * onComplete call; progress is ignored.
 */
public class DefaultCommandControllerCallback implements CommandControllerCallback {
    /**
     * May be null, in which case both outcomes are silently dropped.
     */
    private CompletionCallback callback;

    /**
     * The only way to build an instance, because the constructor is private.
     */
    public static DefaultCommandControllerCallback create(CompletionCallback callback) {
        DefaultCommandControllerCallback instance = new DefaultCommandControllerCallback();
        instance.callback = callback;
        return instance;
    }

    private DefaultCommandControllerCallback() {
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
            // Completion of a command and of a configuration change (which has a null command)
            // both count as success.
            callback.onComplete(new Result(ErrorCode.NoError));
        }
    }

    @Override
    public void notifyError(Result result) {
        if (callback != null) {
            // Called directly on the notifying thread, not posted through
            // CompletionCallback.Caller.
            callback.onComplete(result);
        }
    }
}
