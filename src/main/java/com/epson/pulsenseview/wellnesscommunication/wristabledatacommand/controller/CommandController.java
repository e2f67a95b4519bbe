/*
 * Runs one request/response exchange with the device over a WristableDataStream. sendCommand
 * builds the Command's request and sends it, then the stream calls back as bytes go out and come
 * in. Incoming data is parsed in stages: common header, then command or error header, then
 * payload, with flags so each header is parsed once per command. Outcomes are posted to a handler
 * thread, where cleanup clears command and callback so the controller is free for the next
 * sendCommand. Configuration, data-event and disconnect calls share the same callbacks but set no
 * command.
 */
package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.controller;

import com.epson.pulsenseview.wellnesscommunication.callback.NotificationCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.CommandConfiguration;
import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.utility.HandlerThreadHelper;
import com.epson.pulsenseview.wellnesscommunication.utility.Logger;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.callback.CommandControllerCallback;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.Command;
import com.epson.pulsenseview.wellnesscommunication.wristabledatastream.WristableDataStream;

public class CommandController implements WristableDataStream.WristableDataStreamCallback {

    private WristableDataStream stream;
    private CommandControllerCallback callback;
    private Command command;

    /**
     * Per-command parse state, reset by sendCommand. Each header flag is cleared once that header
     * has parsed without error.
     */
    private boolean shouldParseCommonHeader;
    private boolean shouldParseCommandHeader;
    private boolean didSendRequestHeader;
    /**
     * Stream setup runs on the first sendCommand and again after reset().
     */
    private boolean shouldSetupStream = true;

    public CommandController() {
        super();
    }

    /**
     * Unlike cleanup, this also destroys the stream and drops the reference, so the next call must
     * pass a stream again.
     */
    public void destroy() {
        Logger.d(Logger.m());
        if (this.stream != null) {
            this.stream.setCallback(null);
            this.stream.destroy();
            this.stream = null;
        }
        this.callback = null;
        this.command = null;
    }

    /**
     * A command stays busy until a posted completion, error or final progress notification runs
     * cleanup, or until cancelCommand.
     */
    public boolean getIsBusy() {
        return this.command != null;
    }

    /**
     * The stream reference is kept but detached, so late stream events no longer reach this
     * controller.
     */
    private void cleanup() {

        if (this.stream != null) {
            this.stream.setCallback(null);
        }
        this.callback = null;
        this.command = null;
    }

    public void reset() {
        this.shouldSetupStream = true;
    }

    public void sendCommand(Command command, CommandControllerCallback callback, WristableDataStream stream) {

        // This rejection is reported synchronously on the caller's thread, not through the handler
        // thread like other outcomes.
        if (this.getIsBusy()) {
            Logger.d("[ERROR] command is busy.");
            callback.notifyError(new Result(ErrorCode.CommandIsBusy));
            return;
        }

        this.command = command;
        this.callback = callback;
        this.stream = stream;
        // Registers before setup and send so that no stream event is missed.
        this.stream.setCallback(this);

        if (this.shouldSetupStream) {
            this.stream.setup();
            this.shouldSetupStream = false;
        }

        // Reset before sending because the stream may report send progress and responses as soon
        // as sendCommand is called.
        didSendRequestHeader = false;

        shouldParseCommonHeader = true;
        shouldParseCommandHeader = true;

        byte[] request = command.createRequest();
        this.stream.sendCommand(request);
    }

    /**
     * Nothing is notified. The pending command's callback is dropped without completion or error.
     */
    public void cancelCommand() {
        if (this.stream != null) {
            this.stream.setCallback(null);
            this.stream.cancelCommand();
        }
        this.callback = null;
        this.command = null;
    }

    /**
     * No command is set, so getIsBusy stays false and didReceive ignores data. The outcome arrives
     * through didUpdateConfiguration.
     */
    public void setConfiguration(CommandConfiguration configuration, CommandControllerCallback callback, WristableDataStream stream) {
        this.callback = callback;
        this.stream = stream;
        this.stream.setCallback(this);
        this.stream.setCommandConfiguration(configuration);
    }

    public void enableDataEvent(NotificationCallback notificationCallback, CommandControllerCallback commandCallback, WristableDataStream stream) {
        this.callback = commandCallback;
        this.stream = stream;
        this.stream.setCallback(this);
        this.stream.enableDataEvent(notificationCallback);
    }

    public void disableDataEvent(CommandControllerCallback callback, WristableDataStream stream) {
        this.callback = callback;
        this.stream = stream;
        this.stream.setCallback(this);
        this.stream.disableDataEvent();
    }

    public void forceDisconnect(CommandControllerCallback callback, WristableDataStream stream) {
        this.callback = callback;
        this.stream = stream;
        this.stream.setCallback(this);
        this.stream.forceDisconnect();
    }

    //  WristableDataStreamCallback

    @Override
    public void didSendRequest(WristableDataStream stream, long requested) {
        // Send progress is reported only once the whole request header has gone out. The first
        // call after that subtracts the header size once; for example, requested 20 with an 8-byte
        // header reports 12. Later calls pass requested unchanged.
        if (stream.getSendedRequestSize() < command.getRequestHeaderSize()) {
            return;
        }
        if (!didSendRequestHeader) {
            didSendRequestHeader = true;
            requested = requested - command.getRequestHeaderSize();
        }
        postNotifySendProgress(callback, command, requested);
    }

    @Override
    public void didReceive(WristableDataStream stream, boolean isBlocked) {

        // Ignores data that arrives after cleanup, or during operations that set no command.
        if (command == null) {
            return;
        }

        // 共通ヘッダー解析
        if (shouldParseCommonHeader) {
            // If the header is incomplete, the method returns and waits for more data. It is an
            // error only when isBlocked is set.
            if (stream.getReceivedResponseSize() < command.getCommonResponseHeaderSize()) {
                if (isBlocked) {
                    postNotifyError(callback, new Result(ErrorCode.CommandUnknownError));
                }
                return;
            }
            byte[] receivedCommandResponse = stream.getResponse(command.getCommonResponseHeaderSize());
            ErrorCode errorCode = command.parseCommonResponseHeader(receivedCommandResponse);
            if (errorCode != ErrorCode.NoError) {
                postNotifyError(callback, new Result(errorCode));
                return;
            }
            // Cleared only after a successful parse, so the next didReceive skips straight to the
            // command header.
            shouldParseCommonHeader = false;
        }

        // コマンド以降のヘッダー解析
        // エラーレスポンスを含む
        if (shouldParseCommandHeader) {
            // A positive error-header size means the response is parsed as an error response. Its
            // parsed code is always posted as an error, whatever it is.
            if (command.getErrorResponseHeaderSize() > 0) {
                if (stream.getReceivedResponseSize() < command.getErrorResponseHeaderSize()) {
                    if (isBlocked) {
                        postNotifyError(callback, new Result(ErrorCode.CommandUnknownError));
                    }
                    return;
                }
                byte[] receivedCommandResponse = stream.getResponse(command.getErrorResponseHeaderSize());
                ErrorCode errorCode = command.parseErrorResponseHeader(receivedCommandResponse);
                postNotifyError(callback, new Result(errorCode));
                return;
            } else {
                if (stream.getReceivedResponseSize() < command.getCommandResponseHeaderSize()) {
                    if (!isBlocked) {
                        return;
                    }
                }
                byte[] receivedCommandResponse = stream.getResponse(command.getCommandResponseHeaderSize());
                ErrorCode errorCode = command.parseCommandResponseHeader(receivedCommandResponse);
                if (errorCode != ErrorCode.NoError) {
                    postNotifyError(callback, new Result(errorCode));
                    return;
                }
                // Once cleared, later calls go straight to the payload.
                shouldParseCommandHeader = false;
            }
        }

        // ペイロード
        if (command.isNotifyProgess()) {
            byte[] receivedCommandResponse = stream.getResponse(stream.getReceivedResponseSize());
            postNotifyReceiveProgress(callback, command, receivedCommandResponse, isBlocked);
        } else {
            if (isBlocked) {
                byte[] receivedCommandResponse = stream.getResponse(stream.getReceivedResponseSize());
                ErrorCode errorCode = command.parseCommandResponsePayload(receivedCommandResponse);
                if (errorCode == ErrorCode.NoError) {
                    postNotifyCompletion(callback, command);
                } else {
                    postNotifyError(callback, new Result(errorCode));
                }
            }
        }
    }

    @Override
    public void didFail(WristableDataStream stream, Result result) {
        // Stream failures go straight to the callback; the posted task runs cleanup.
        postNotifyError(callback, result);
    }

    @Override
    public void didUpdateConfiguration(WristableDataStream stream, CommandConfiguration configuration, Result result) {
        if (result.isSuccess()) {
            // Configuration results complete with a null command, since setConfiguration sets
            // none.
            postNotifyCompletion(callback, null);
        } else {
            postNotifyError(callback, result);
        }
    }

    /**
     * Unlike the other post methods, this one leaves the command in place, so the controller stays
     * busy.
     */
    private void postNotifySendProgress(final CommandControllerCallback callback, final Command command, final long sendedSize) {
        // The callback is the field captured at call time. After cleanup it is null, so late
        // events post nothing.
        if (callback == null) return;
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.notifySendProgress(command, sendedSize);
                }
            }
        });
    }

    private void postNotifyReceiveProgress(final CommandControllerCallback callback, final Command command, final byte[] data, final boolean isBlocked) {
        if (callback == null) return;
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                if (isBlocked) {
                    // Cleanup runs only on the final chunk, so the command stays busy between
                    // intermediate chunks.
                    cleanup();
                }
                if (callback != null) {
                    callback.notifyReceiveProgress(command, data, isBlocked);
                }
            }
        });
    }

    private void postNotifyCompletion(final CommandControllerCallback callback, final Command command) {
        if (callback == null) return;
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                // Cleanup runs before the callback, so the callback can call sendCommand again
                // without getting CommandIsBusy.
                cleanup();
                if (callback != null) {
                    callback.notifyCompletion(command);
                }
            }
        });
    }

    private void postNotifyError(final CommandControllerCallback callback, final Result result) {
        if (callback == null) return;
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                // Cleanup comes first here too, so the controller is already free when notifyError
                // runs.
                cleanup();
                if (callback != null) {
                    callback.notifyError(result);
                }
            }
        });
    }
}
