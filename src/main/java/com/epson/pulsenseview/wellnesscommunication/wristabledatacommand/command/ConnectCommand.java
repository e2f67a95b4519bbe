/*
 * Builds the fixed five-byte connect request. Response parsing is left to the Command defaults,
 * which expect no command response header and no payload beyond the common header.
 */
package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command;

import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant.CommandId;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class of connect command data.
 */

public class ConnectCommand extends Command {

    /**
     * Factory method.
     *
     * @return Instance.
     */
    public static ConnectCommand create() {
        return new ConnectCommand();
    }

    private ConnectCommand() {
        // Does nothing
    }

    @Override
    public byte[] createRequest() {
        ByteBuffer buffer = ByteBuffer.allocate(COMMAND_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte)CommandId.CONNECT.getCommandId());
        // Count of bytes that follow this five-byte header, zero because connect carries no
        // parameters.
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
