package com.epson.pulsenseview.controller;

/**
 * Restart通知を行う.
 */

public interface IOnRestartListener {
    /**
     * Restart通知.
     */
    void onRestart();
}
