package com.epson.pulsenseview.wellnesscommunication.callback;

import com.epson.pulsenseview.wellnesscommunication.utility.HandlerThreadHelper;

/**
 * Receives the value of each notification or indication of a characteristic.
 */
public interface NotificationCallback {

    void onNotify(byte[] value);

    /**
     * Delivers the value on the shared HandlerThreadHelper thread. A null callback is skipped.
     */
    class Caller {
        public static void post(final NotificationCallback callback, final byte[] value) {
            if (callback == null) return;
            HandlerThreadHelper.INSTANCE.post(new Runnable() {
                @Override
                public void run() {
                    callback.onNotify(value);
                }
            });
        }
    }
}
