/*
 * Carries the LocalError outcome of a finished operation, set once by the constructor and read
 * through its getter.
 */
package com.epson.pulsenseview.ble.entity;

import com.epson.pulsenseview.constant.LocalError;

/**
 * 処理完了通知
 */
public class CompletionResultEntity {
    private LocalError localError;
    public LocalError getLocalError() { return this.localError; }

    public CompletionResultEntity(LocalError localError) {
        this.localError = localError;
    }
}
