/*
 * Writes a block of bytes into a data class body at a given index and offset, then checks that the
 * response header echoes the same class, body element and index. The request is an 18-byte header
 * followed by the body bytes, with its lengths derived from the body array. Only the response
 * result and the echoed fields are examined, and the command expects no payload.
 */
package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command;

import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.utility.BinaryUtils;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant.CommandId;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant.DataClassCommandResponseResult;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant.DataClassElementId;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class of 'set data class body' command data.
 */

public class SetDataClassBodyCommand extends Command {

    /**
     * Factory method.
     *
     * @param dataClassId Data class identifier.
     * @param index       Data index.
     * @param offset      Data offset.
     * @param body        Body data.
     * @return Instance.
     */
    public static SetDataClassBodyCommand create(int dataClassId, int index, int offset, byte[] body) {

        SetDataClassBodyCommand instance = new SetDataClassBodyCommand();
        instance.dataClassId = dataClassId;
        instance.index = index;
        instance.writeOffset = offset;
        // The body is copied, so later changes to the caller's array do not alter the request; a
        // null body throws NullPointerException here.
        instance.body = body.clone();

        return instance;
    }

    private SetDataClassBodyCommand() {
        // Does nothing
    }

    @Override
    public byte[] createRequest() {

        // For a 100-byte body the buffer holds 118 bytes, the length field is 113, and the
        // trailing size field is 100.
        ByteBuffer buffer = ByteBuffer.allocate(REQUEST_SIZE + body.length).order(ByteOrder.LITTLE_ENDIAN);

        buffer.put((byte)CommandId.SET_DATA.getCommandId());
        // Counts every byte after the five-byte header: class id 2, element 1, index 2, offset 4
        // and size 4, plus the body.
        buffer.putInt(COMMAND_SIZE + body.length);
        buffer.putShort(((Integer)dataClassId).shortValue());
        buffer.put(DataClassElementId.BODY.getValue());
        buffer.putShort(((Integer)index).shortValue());
        buffer.putInt(writeOffset);
        buffer.putInt(body.length);
        buffer.put(body);

        return buffer.array();
    }

    @Override
    public int getRequestHeaderSize() {
        return REQUEST_SIZE;
    }

    @Override
    public int getCommandResponseHeaderSize() {
        return RESPONSE_SIZE;
    }

    @Override
    public ErrorCode parseCommandResponseHeader(byte[] data) {

        if ((data == null) || (data.length == 0)) {
            return ErrorCode.CommandParseResponseError;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        // Checking the result first lets a short reply with a failure result return its mapped
        // error instead of a parse error.
        int result = BinaryUtils.unsigned(buffer.get());
        ErrorCode errorCode = DataClassCommandResponseResult.fromResult(result).getErrorCode();
        if (errorCode != ErrorCode.NoError) {
            return errorCode;
        }

        // Fourteen bytes must be present, though only the first six, up to the index, are
        // compared.
        if (data.length < getCommandResponseHeaderSize()) {
            return ErrorCode.CommandParseResponseError;
        }

        int getDataClassId = BinaryUtils.unsigned(buffer.getShort());
        if (getDataClassId != dataClassId) {
            return ErrorCode.CommandParseResponseError;
        }

        int getDataClassElementId = BinaryUtils.unsigned(buffer.get());
        if (getDataClassElementId != DataClassElementId.BODY.getValue()) {
            return ErrorCode.CommandParseResponseError;
        }

        int getIndex = BinaryUtils.unsigned(buffer.getShort());
        if (getIndex != index) {
            return ErrorCode.CommandParseResponseError;
        }

        return ErrorCode.NoError;
    }

    private int dataClassId;
    private int index;
    private int writeOffset;
    private byte[] body;

    private static final int REQUEST_SIZE = 18;
    private static final int COMMAND_SIZE = 13;
    private static final int RESPONSE_SIZE = 14;
}
