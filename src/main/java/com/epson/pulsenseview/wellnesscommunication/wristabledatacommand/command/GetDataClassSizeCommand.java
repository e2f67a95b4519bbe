/*
 * Requests the body size of one indexed entry in a data class and validates the reply. The
 * response header must echo the class identifier, the body-size element and the index before the
 * unsigned 32-bit size is stored for getDataClassSize. No payload follows, so the Command default
 * of zero payload applies.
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
 * Class of 'get data class size' command data.
 */

public class GetDataClassSizeCommand extends Command {

    /**
     * Get data class size.
     *
     * @return Data class size.
     */
    public long getDataClassSize() {
        // Returns zero until a response header has been parsed successfully; a failed parse leaves
        // the earlier value in place.
        return dataClassSize;
    }

    /**
     * Factory method.
     *
     * @param dataClassId Data class identifier.
     * @param index       Data index.
     * @return Instance.
     */
    public static GetDataClassSizeCommand create(int dataClassId, int index) {

        GetDataClassSizeCommand instance = new GetDataClassSizeCommand();
        instance.dataClassId = dataClassId;
        instance.index = index;

        return instance;
    }

    private GetDataClassSizeCommand() {
        // Does nothing
    }

    @Override
    public byte[] createRequest() {

        ByteBuffer buffer = ByteBuffer.allocate(REQUEST_SIZE).order(ByteOrder.LITTLE_ENDIAN);

        buffer.put((byte)CommandId.GET_DATA.getCommandId());
        // Here COMMAND_SIZE is the five-byte header, so the count of following bytes is 10 - 5 =
        // 5: class id 2, element 1 and index 2.
        buffer.putInt(REQUEST_SIZE - COMMAND_SIZE);
        // The identifier and index are cut to 16 bits, so the echo checks below match only values
        // from 0 to 65535.
        buffer.putShort(((Integer)dataClassId).shortValue());
        buffer.put(DataClassElementId.BODY_SIZE.getValue());
        buffer.putShort(((Integer)index).shortValue());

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

        // The result byte is read before the length check, so a short failure reply still yields
        // its mapped error code.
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
        if (getDataClassElementId != DataClassElementId.BODY_SIZE.getValue()) {
            return ErrorCode.CommandParseResponseError;
        }

        int getIndex = BinaryUtils.unsigned(buffer.getShort());
        if (getIndex != index) {
            return ErrorCode.CommandParseResponseError;
        }

        // Kept as a long so sizes up to 4294967295 survive without turning negative; the ten-byte
        // reply is result 1, class id 2, element 1, index 2 and size 4.
        dataClassSize = BinaryUtils.unsigned(buffer.getInt());

        return ErrorCode.NoError;
    }

    private int dataClassId;
    private int index;

    private long dataClassSize;

    private static final int REQUEST_SIZE = 10;
    private static final int COMMAND_SIZE = 5;
    private static final int RESPONSE_SIZE = 10;
}
