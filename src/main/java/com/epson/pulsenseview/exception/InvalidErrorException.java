/*
 * Adds no fields or methods to ApplicationException; the detail message, if given, goes to the
 * superclass.
 */
package com.epson.pulsenseview.exception;

public class InvalidErrorException extends ApplicationException {

    public InvalidErrorException() {
    }

    public InvalidErrorException(String detailMessage) {
        super(detailMessage);
    }
}
