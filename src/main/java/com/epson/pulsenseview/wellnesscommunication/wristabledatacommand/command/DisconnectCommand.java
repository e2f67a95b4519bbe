/*
 * Builds the fixed five-byte disconnect request. Replies go through the Command defaults, so only
 * the common header, and an error header when one is flagged, is read.
 */
package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command;

import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant.CommandId;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class of disconnect command data.
 */

public class DisconnectCommand extends Command {

    /**
     * Factory method.
     *
     * @return Instance.
     */
    public static DisconnectCommand create() {
        return new DisconnectCommand();
    }

    private DisconnectCommand() {
        // Does nothing
    }

    @Override
    public byte[] createRequest() {
        ByteBuffer buffer = ByteBuffer.allocate(COMMAND_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte)CommandId.DISCONNECT.getCommandId());
        // Number of bytes after the five-byte header, zero since disconnect sends nothing more.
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
