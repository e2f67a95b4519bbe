/*
 * Builds the fixed five-byte reset request, and relies on the Command defaults to read only the
 * common header and any flagged error header.
 */
package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command;

import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant.CommandId;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class of reset command data.
 */

public class ResetCommand extends Command {

    /**
     * Factory method.
     *
     * @return Instance.
     */
    public static ResetCommand create() {
        return new ResetCommand();
    }

    private ResetCommand() {
        // Does nothing
    }

    @Override
    public byte[] createRequest() {
        ByteBuffer buffer = ByteBuffer.allocate(COMMAND_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte)CommandId.RESET.getCommandId());
        // Length of the data after the header, zero because reset has no parameters.
        buffer.putInt(0);

        return buffer.array();
    }

    @Override
    public int getRequestHeaderSize() {
        return COMMAND_SIZE;
    }

    private static final int REQUEST_SIZE = 5;
    private static final int COMMAND_SIZE = REQUEST_SIZE;
}
