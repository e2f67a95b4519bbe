/*
 * Sets the upload flag of one indexed entry in a data class and confirms the device applied it to
 * that same entry. The request is a fixed 11-byte message. The reply is a six-byte header of
 * result, class identifier, element and index, and each of these must match what was sent. Nothing
 * past that header is expected.
 */
package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command;

import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.constant.UploadFlag;
import com.epson.pulsenseview.wellnesscommunication.utility.BinaryUtils;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant.CommandId;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant.DataClassCommandResponseResult;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant.DataClassElementId;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class of 'set data class upload flag' command data.
 */

public class SetDataClassUploadFlagCommand extends Command {

    /**
     * Factory method.
     *
     * @param dataClassId Data class identifier.
     * @param index       Data index.
     * @param flag        Upload flag.
     * @return Instance.
     */
    public static SetDataClassUploadFlagCommand create(int dataClassId, int index, UploadFlag flag) {

        SetDataClassUploadFlagCommand instance = new SetDataClassUploadFlagCommand();
        instance.dataClassId = dataClassId;
        instance.index = index;
        // flag must be non-null, because createRequest reads its value.
        instance.uploadFlag = flag;

        return instance;
    }

    private SetDataClassUploadFlagCommand() {
        // Does nothing
    }

    @Override
    public byte[] createRequest() {

        ByteBuffer buffer = ByteBuffer.allocate(REQUEST_SIZE).order(ByteOrder.LITTLE_ENDIAN);

        buffer.put((byte)CommandId.SET_DATA.getCommandId());
        // Six bytes follow the five-byte header: class id 2, element 1, index 2 and flag 1, which
        // gives the 11-byte request.
        buffer.putInt(COMMAND_SIZE);
        // The identifier and index are sent as their low 16 bits and compared unsigned on reply,
        // so values outside 0 to 65535 cannot pass the echo checks; for example, 65536 is sent as
        // 0.
        buffer.putShort(((Integer)dataClassId).shortValue());
        buffer.put(DataClassElementId.UPLOAD_FLAG.getValue());
        buffer.putShort(((Integer)index).shortValue());
        buffer.put(uploadFlag.getValue());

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

        // Null or empty input cannot hold even the result byte.
        if ((data == null) || (data.length == 0)) {
            return ErrorCode.CommandParseResponseError;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        // The result byte is mapped first, so a failure reply shorter than six bytes still returns
        // its own error code.
        int result = BinaryUtils.unsigned(buffer.get());
        ErrorCode errorCode = DataClassCommandResponseResult.fromResult(result).getErrorCode();
        if (errorCode != ErrorCode.NoError) {
            return errorCode;
        }

        // Six bytes are required past this point, and the class id, element and index are each
        // checked against the request.
        if (data.length < getCommandResponseHeaderSize()) {
            return ErrorCode.CommandParseResponseError;
        }

        int getDataClassId = BinaryUtils.unsigned(buffer.getShort());
        if (getDataClassId != dataClassId) {
            return ErrorCode.CommandParseResponseError;
        }

        int getDataClassElementId = BinaryUtils.unsigned(buffer.get());
        if (getDataClassElementId != DataClassElementId.UPLOAD_FLAG.getValue()) {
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
    private UploadFlag uploadFlag;

    private static final int REQUEST_SIZE = 11;
    private static final int COMMAND_SIZE = 6;
    private static final int RESPONSE_SIZE = 6;
}
