package com.epson.pulsenseview.exception;

/**
 * Base of the application's own exceptions. It is unchecked, so callers throw its subclasses
 * without declaring them.
 */
public class ApplicationException extends RuntimeException {

    public ApplicationException() {
    }

    public ApplicationException(String message) {
        super(message);
    }
}
