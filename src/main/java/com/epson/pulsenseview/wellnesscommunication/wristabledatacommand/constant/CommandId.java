package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant;

/**
 * First byte of every command request and response. A response echoes the id of its request,
 * except that a failed command is answered with ERROR_RESPONSE and a 2-byte CommandError code.
 * These values are the one place the ids are defined.
 */
public enum CommandId {
    CONNECT(0x01),
    DISCONNECT(0x02),
    RESET(0x03),
    GET_DATA(0x10),
    SET_DATA(0x11),
    ERROR_RESPONSE(0xFF),
    ;

    private final int commandId;

    /**
     * The unsigned byte value, 0x00 to 0xFF, as parseCommonResponseHeader compares it.
     */
    public int getCommandId() {
        return commandId;
    }

    CommandId(int commandId) {
        this.commandId = commandId;
    }
}
