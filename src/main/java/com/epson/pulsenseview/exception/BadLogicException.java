/*
 * Adds nothing to ApplicationException except passing an optional detail message upward.
 */
package com.epson.pulsenseview.exception;

public class BadLogicException extends ApplicationException {
    public BadLogicException() {
    }

    public BadLogicException(String message) {
        super(message);
    }
}
