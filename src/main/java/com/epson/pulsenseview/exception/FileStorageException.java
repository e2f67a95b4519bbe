/*
 * Plain ApplicationException subtype; the one-argument constructor hands its message to the
 * superclass.
 */
package com.epson.pulsenseview.exception;

public class FileStorageException extends ApplicationException {
    public FileStorageException() {
    }

    public FileStorageException(String message) {
        super(message);
    }

}
