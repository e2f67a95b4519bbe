/*
 * Upload-state codes kept as bytes; Uploaded is 0 here but 2 in IndexTableFilter, so the two codes
 * aren't interchangeable.
 */
package com.epson.pulsenseview.wellnesscommunication.constant;

public enum UploadFlag {
    Uploaded(0),
    NotUploaded(1),
    PartiallyUploaded(2),
    ;

    private byte value;
    public byte getValue() { return value; }
    UploadFlag(int value) { this.value = Integer.valueOf(value).byteValue(); }
}
