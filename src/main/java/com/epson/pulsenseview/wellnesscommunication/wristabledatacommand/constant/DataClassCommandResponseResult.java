/*
 * Maps the one-byte result field of a data-class command response to an ErrorCode. Success maps to
 * NoError, so callers can compare getErrorCode() with NoError to detect success.
 */
package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant;

import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;

public enum DataClassCommandResponseResult {

    Success(0x00, ErrorCode.NoError),
    InvalidDataClassId(0x01, ErrorCode.CommandInvalidDataClassId),
    InvalidElementID(0x02, ErrorCode.CommandInvalidElementId),
    InvalidIndex(0x03, ErrorCode.CommandInvalidIndex),
    InvalidFilter(0x04, ErrorCode.CommandInvalidFilter),
    InvalidOperation(0x05, ErrorCode.CommandInvalidOperation),
    InvalidOffset(0x06, ErrorCode.CommandInvalidOffset),
    InvalidSize(0x07, ErrorCode.CommandInvalidSize),
    UnknownError(0xff, ErrorCode.CommandUnknownError)
    ;

    private final int result;
    private final ErrorCode errorCode;
    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Compares the full int, so the caller must pass the result as an unsigned value; a byte 0xff
     * read as signed -1 matches nothing. Both that case and any unlisted value return
     * UnknownError.
     */
    public static DataClassCommandResponseResult fromResult(int result) {
        for (DataClassCommandResponseResult e: values()) {
            if (e.result == result) {
                return e;
            }
        }
        return UnknownError;
    }

    DataClassCommandResponseResult(int result, ErrorCode errorCode) {
        this.result = result;
        this.errorCode = errorCode;
    }
}
