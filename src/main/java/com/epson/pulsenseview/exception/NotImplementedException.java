/*
 * ApplicationException subtype with no behaviour of its own besides forwarding an optional detail
 * message.
 */
package com.epson.pulsenseview.exception;

public class NotImplementedException extends ApplicationException {

    public NotImplementedException() {
    }

    public NotImplementedException(String detailMessage) {
        super(detailMessage);
    }
}
