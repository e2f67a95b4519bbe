/*
 * ApplicationException subtype that only forwards an optional message to its superclass.
 */
package com.epson.pulsenseview.exception;

public class XmlResourceExcption extends ApplicationException {
    public XmlResourceExcption() {
    }

    public XmlResourceExcption(String message) {
        super(message);
    }
}
