/*
 * ApplicationException subtype carrying only an optional detail message, forwarded to the
 * superclass constructor.
 */
package com.epson.pulsenseview.exception;

public class InvalidArgumentException extends ApplicationException {
    public InvalidArgumentException() {
    }

    public InvalidArgumentException(String detailMessage) {
        super(detailMessage);
    }
}
