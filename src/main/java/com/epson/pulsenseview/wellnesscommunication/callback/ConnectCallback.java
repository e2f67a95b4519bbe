package com.epson.pulsenseview.wellnesscommunication.callback;

import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.utility.HandlerThreadHelper;

/**
 * Result of a connection attempt. The peripheral is null unless the connection succeeded.
 */
public interface ConnectCallback {

    void onConnect(Peripheral peripheral, Result result);

    /**
     * Delivers the result on the shared HandlerThreadHelper thread. A null callback is skipped.
     */
    class Caller {
        public static void post(final ConnectCallback callback, final Peripheral peripheral, final Result result) {
            if (callback == null) return;
            HandlerThreadHelper.INSTANCE.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnect(peripheral, result);
                }
            });
        }
    }
}
