/*
 * Identifies which element of a data class a command addresses, stored as the single byte written
 * into requests.
 */
package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant;

public enum DataClassElementId {
    BODY(0x00),
    COUNT(0x01),
    INDEX_TABLE(0x02),
    BODY_SIZE(0x41),
    UPLOAD_FLAG(0x42),
    META_DATA(0x80),
    ;

    private byte value;
    public byte getValue() {
        return value;
    }

    DataClassElementId(int value) {
        // byteValue narrows to a signed byte, so META_DATA's 0x80 is held as -128.
        this.value = Integer.valueOf(value).byteValue();
    }
}
