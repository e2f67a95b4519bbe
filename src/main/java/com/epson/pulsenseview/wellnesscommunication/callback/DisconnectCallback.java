package com.epson.pulsenseview.wellnesscommunication.callback;

import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.utility.HandlerThreadHelper;

/**
 * Told when the link to the peripheral drops.
 */
public interface DisconnectCallback {

    void onDisconnect(Result result);

    /**
     * Delivers the result on the shared HandlerThreadHelper thread. A null callback is skipped.
     */
    class Caller {
        public static void post(final DisconnectCallback callback, final Result result) {
            if (callback == null) return;
            HandlerThreadHelper.INSTANCE.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDisconnect(result);
                }
            });
        }
    }
}
