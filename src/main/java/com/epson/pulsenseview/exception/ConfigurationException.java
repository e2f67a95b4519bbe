/*
 * ApplicationException subtype whose only content is an optional message passed to the superclass.
 */
package com.epson.pulsenseview.exception;

public class ConfigurationException extends ApplicationException {

    public ConfigurationException() {
    }

    public ConfigurationException(String message) {
        super(message);
    }
}
