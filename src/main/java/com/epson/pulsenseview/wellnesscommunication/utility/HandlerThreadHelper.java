/*
 * Enum singleton that owns one background HandlerThread; runnables given to post run one at a
 * time, in posting order, on that thread.
 */
package com.epson.pulsenseview.wellnesscommunication.utility;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public enum HandlerThreadHelper {
    INSTANCE;

    private HandlerThread thread;
    private Handler handler;

    HandlerThreadHelper() {
        thread = new HandlerThread("HandlerThread");
        // The thread must be started before its looper is requested.
        thread.start();

        handler = new Handler(getLooper());
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    private Looper getLooper() {
        return thread.getLooper();
    }
}
