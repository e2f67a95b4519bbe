/*
 * Requests a window of a data class body, given by class identifier, index, offset and size, and
 * checks that the response header echoes the same class, body element and index. The reply's
 * offset and size then overwrite the values sent, so the instance holds what the device reports.
 * Payload size stays at the Command default of zero, and the command asks for progress
 * notification.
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
 * Class of 'get data class body' command data.
 */

public class GetDataClassBodyCommand extends Command {

    /**
     * Factory method.
     *
     * @param dataClassId Data class identifier.
     * @param index       Data index.
     * @param offset      Data offset.
     * @param size        Element size.
     * @return Instance.
     */
    public static GetDataClassBodyCommand create(int dataClassId, int index, int offset, int size) {

        GetDataClassBodyCommand instance = new GetDataClassBodyCommand();

        instance.dataClassId = dataClassId;
        instance.index = index;
        instance.readOffset = offset;
        instance.readSize = size;

        return instance;
    }

    private GetDataClassBodyCommand() {
        // Does nothing
    }

    @Override
    public boolean isNotifyProgess() {
        return true;
    }

    @Override
    public byte[] createRequest() {
        ByteBuffer buffer = ByteBuffer.allocate(REQUEST_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte)CommandId.GET_DATA.getCommandId());
        // Thirteen bytes follow the five-byte header: class id 2, element 1, index 2, offset 4 and
        // size 4, which gives the 18-byte request.
        buffer.putInt(COMMAND_SIZE);
        // Only the low 16 bits of the identifier are sent, while the reply is read unsigned, so
        // the echo check passes only for identifiers 0 to 65535; for example, 70000 goes out as
        // 4464 and the reply 4464 fails the comparison.
        buffer.putShort(((Integer)dataClassId).shortValue());
        buffer.put(DataClassElementId.BODY.getValue());
        buffer.putShort(((Integer)index).shortValue());
        buffer.putInt(readOffset);
        buffer.putInt(readSize);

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

        // The result byte is checked before the length check, so a short reply that carries only a
        // failure result still returns its mapped error code.
        int result = BinaryUtils.unsigned(buffer.get());
        ErrorCode errorCode = DataClassCommandResponseResult.fromResult(result).getErrorCode();
        if (errorCode != ErrorCode.NoError) {
            return errorCode;
        }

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

        // The int cast keeps the low 32 bits, so a reported value of 2^31 or more is stored as a
        // negative number.
        this.readOffset = (int)BinaryUtils.unsigned(buffer.getInt());
        this.readSize = (int)BinaryUtils.unsigned(buffer.getInt());

        return ErrorCode.NoError;
    }

    private int dataClassId;
    private int index;
    private int readOffset;
    private int readSize;

    private static final int REQUEST_SIZE = 18;
    private static final int COMMAND_SIZE = 13;
    private static final int RESPONSE_SIZE = 14;
}
