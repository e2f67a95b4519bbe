/*
 * Asks the device for the index table of one data class under a filter, then reads the reply in
 * two steps. The response header must echo the class identifier, the index-table element and the
 * filter, and it supplies the byte length of the table, which becomes the payload size. The
 * payload is then decoded as unsigned 16-bit little-endian entries into a list that getIndexTable
 * exposes. The header must be parsed before the payload, since until then the expected payload
 * size is zero.
 */
package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command;

import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.constant.IndexTableFilter;
import com.epson.pulsenseview.wellnesscommunication.utility.BinaryUtils;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant.CommandId;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant.DataClassCommandResponseResult;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant.DataClassElementId;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Class of 'get data class index table' command data.
 */

public class GetDataClassIndexTableCommand extends Command {

    /**
     * Get index table.
     *
     * @return Index table.
     */
    public List<Integer> getIndexTable() {
        // Returns the live list, which each successful payload parse clears and refills.
        return indexTable;
    }

    /**
     * Factory method.
     *
     * @param dataClassId Data class identifier.
     * @param filter      Index table filter.
     * @return Instance.
     */
    public static GetDataClassIndexTableCommand create(int dataClassId, IndexTableFilter filter) {

        GetDataClassIndexTableCommand instance = new GetDataClassIndexTableCommand();
        instance.dataClassId = dataClassId;
        instance.filter = filter;
        instance.indexTableSize = 0;

        return instance;
    }

    private GetDataClassIndexTableCommand() {
        // Does nothing
    }

    @Override
    public byte[] createRequest() {

        ByteBuffer buffer = ByteBuffer.allocate(REQUEST_SIZE).order(ByteOrder.LITTLE_ENDIAN);

        buffer.put((byte)CommandId.GET_DATA.getCommandId());
        // Four bytes follow the header: class id 2, element 1 and filter 1, which gives the 9-byte
        // request.
        buffer.putInt(COMMAND_SIZE);
        buffer.putShort(((Integer)dataClassId).shortValue());
        buffer.put(DataClassElementId.INDEX_TABLE.getValue());
        buffer.put(filter.getValue());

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
        if (getDataClassElementId != DataClassElementId.INDEX_TABLE.getValue()) {
            return ErrorCode.CommandParseResponseError;
        }

        int getIndexTableFilter = BinaryUtils.unsigned(buffer.get());
        if (getIndexTableFilter != filter.getValue()) {
            return ErrorCode.CommandParseResponseError;
        }

        // The reply layout is result 1, class id 2, element 1, filter 1 and table length 4, which
        // matches RESPONSE_SIZE of 9.
        indexTableSize = (int)BinaryUtils.unsigned(buffer.getInt());

        return ErrorCode.NoError;
    }

    @Override
    public int getCommandResponsePayloadSize() {
        return indexTableSize;
    }

    @Override
    public ErrorCode parseCommandResponsePayload(byte[] data) {

        // The do-while(false) block lets the empty case break out to the shared success return.
        do {
            // The payload must be exactly as long as the header announced; before any header parse
            // that length is zero, so only an empty array passes.
            if ((data == null) || (data.length != getCommandResponsePayloadSize())) {
                return ErrorCode.CommandParseResponseError;
            }

            if (data.length == 0) {
                // Index table is empty.
                indexTable.clear();
                break;
            }

            indexTable.clear();
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

            // Each pair of bytes becomes one entry, so a six-byte payload 01 00 02 00 FF FF gives
            // the list 1, 2, 65535. An odd length leaves one byte over, and getShort throws
            // BufferUnderflowException.
            while (buffer.hasRemaining()) {
                int tableValue = BinaryUtils.unsigned(buffer.getShort());
                indexTable.add(tableValue);
            }
        } while(false);

        return ErrorCode.NoError;
    }

    private int dataClassId;
    private IndexTableFilter filter;
    private int indexTableSize;

    private List<Integer> indexTable = new ArrayList<>();

    private static final int REQUEST_SIZE = 9;
    private static final int COMMAND_SIZE = 4;
    private static final int RESPONSE_SIZE = 9;
}
