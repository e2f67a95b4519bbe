/*
 * ApplicationException subtype with no added behaviour beyond an optional detail message.
 */
package com.epson.pulsenseview.exception;

public class AssetException extends ApplicationException {

    public AssetException() {
    }

    public AssetException(String message) {
        super(message);
    }
}
