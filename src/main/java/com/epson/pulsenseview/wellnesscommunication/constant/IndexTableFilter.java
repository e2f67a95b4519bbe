/*
 * Filter codes 0 to 3 that select index-table entries by upload state, each kept as a single byte.
 */
package com.epson.pulsenseview.wellnesscommunication.constant;

public enum IndexTableFilter {
    None(0),
    NotUploaded(1),
    Uploaded(2),
    PartiallyUploaded(3),
    ;

    private byte value;
    public byte getValue() { return value; }
    IndexTableFilter(int value) { this.value = Integer.valueOf(value).byteValue(); }
}
