package com.epson.pulsenseview.exception;

/**
 * Wraps a checked exception so it can be thrown where it cannot be declared.
 */
public class NonCheckedException extends RuntimeException {

    public NonCheckedException(Throwable cause) {
        super(cause);
    }

    public NonCheckedException(String message, Throwable cause) {
        super(message, cause);
    }
}
