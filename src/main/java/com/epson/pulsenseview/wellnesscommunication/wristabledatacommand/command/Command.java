package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command;

import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.utility.BinaryUtils;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant.CommandError;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant.CommandId;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base class of command data container.
 */

public abstract class Command {

    /**
     * Create the request command.
     *
     * @return Request command.
     */
    public abstract byte[] createRequest();

    /**
     * Get the size of request command header.
     *
     * @return The size of request command header.
     */
    public abstract int getRequestHeaderSize();

    /**
     * Get the size of common command response that response header.
     *
     * @return The size of common command response.
     */
    public int getCommonResponseHeaderSize() {
        // Five bytes: a one-byte command id, then four bytes that this base class does not read.
        return COMMON_RESPONSE_HEADER_SIZE;
    }

    private static final int COMMON_RESPONSE_HEADER_SIZE = 5;

    /**
     * Parse the command response header.
     *
     * @param data Command response header data.
     * @return Error code.
     */
    public ErrorCode parseCommonResponseHeader(byte[] data) {
        // A null or short header gives UnknownError and leaves the flag unchanged.
        if ((data != null) && (data.length >= COMMON_RESPONSE_HEADER_SIZE)) {
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

            // This uses an absolute read at index 0, so the buffer position is never moved.
            int reqCmdId = BinaryUtils.unsigned(buffer.get(0));
            if (reqCmdId == CommandId.ERROR_RESPONSE.getCommandId()) {
                isErrorResponse = true;
            }

            // An error response still returns NoError here. The device's error code comes later
            // from parseErrorResponseHeader.
            return ErrorCode.NoError;
        } else {
            return ErrorCode.UnknownError;
        }
    }

    /**
     * Get the size of command response header.
     *
     * @return The size of command response header.
     */
    public int getCommandResponseHeaderSize() {

        // The default 0 means commands that do not override this have no command-specific response
        // header.
        return 0;
    }

    /**
     * Parse the command response header.
     *
     * @param data Command response header data.
     * @return Error code.
     */
    public ErrorCode parseCommandResponseHeader(byte[] data) {

        return ErrorCode.NoError;
    }

    /**
     * Get the size of command response payload.
     *
     * @return The size of command response payload.
     */
    public int getCommandResponsePayloadSize() {

        // The default 0 means no payload is expected after the headers.
        return 0;
    }

    /**
     * Parse the command response data.
     *
     * @param data Command response data.
     * @return Error code.
     */
    public ErrorCode parseCommandResponsePayload(byte[] data) {

        return ErrorCode.NoError;
    }

    /**
     * Get the size of error command response.
     *
     * @return The size of command response.
     */
    public int getErrorResponseHeaderSize() {

        // This is 2 only after parseCommonResponseHeader has seen the error-response id; otherwise
        // the caller reads no error header.
        return isErrorResponse ? ERROR_RESPONSE_HEADER_SIZE : 0;
    }

    private static final int ERROR_RESPONSE_HEADER_SIZE = 2;

    /**
     * Parse the error command response data.
     *
     * @param data Error command response data.
     * @return Error code.
     */
    public ErrorCode parseErrorResponseHeader(byte[] data) {

        if ((data != null) && (data.length >= ERROR_RESPONSE_HEADER_SIZE)) {
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

            // This is an unsigned little-endian 16-bit code; bytes 0x01 0x02 give 0x0201 = 513.
            int errCode = BinaryUtils.unsigned(buffer.getShort(0));

            CommandError commandError = CommandError.fromCommandError(errCode);

            return commandError.errorCode;
        } else {
            return ErrorCode.UnknownError;
        }
    }

    /**
     * Get flag of notification progress.
     *
     * @return Flag of notification progress.
     */
    public boolean isNotifyProgess() {

        // This returns false by default; of these commands, only GetDataClassBodyCommand returns
        // true.
        return false;
    }

    protected boolean isErrorResponse = false;
}
