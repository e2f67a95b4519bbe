/*
 * Maps the numeric command error codes reported in a response to this library's ErrorCode values.
 * fromCommandError scans the constants in declaration order and returns the first whose code
 * matches.
 */
package com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant;

import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;

public enum CommandError {

    /**
     * IdError and Unknown both carry CommandUnknownError, so callers that look only at errorCode
     * cannot tell them apart.
     */
    IdError(0x0101, ErrorCode.CommandUnknownError),
    DataSizeError(0x0102, ErrorCode.CommandInvalidSize),
    SequenceError(0x0103, ErrorCode.CommandSequenceError),
    InvalidParameter(0x0104, ErrorCode.CommandInvalidParameter),
    NotAvailable(0x0201, ErrorCode.CommandNotAvailable),
    ExecutionFailure(0x0202, ErrorCode.CommandExecutionFailure),
    IsBusy(0xf001, ErrorCode.CommandIsBusy),
    Unknown(0xffff, ErrorCode.CommandUnknownError),
    ;

    public final int commandError;
    public final ErrorCode errorCode;

    public static CommandError fromCommandError(int commandError) {
        for (CommandError e : CommandError.values()) {
            if (e.commandError == commandError) {
                return e;
            }
        }
        // Any code not listed above, such as 0x0105, falls back to Unknown instead of null.
        return CommandError.Unknown;
    }

    CommandError(int commandError, ErrorCode errorCode) {
        this.commandError = commandError;
        this.errorCode = errorCode;
    }
}
