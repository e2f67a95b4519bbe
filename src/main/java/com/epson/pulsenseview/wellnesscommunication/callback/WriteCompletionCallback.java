package com.epson.pulsenseview.wellnesscommunication.callback;

import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.utility.HandlerThreadHelper;

/**
 * Completion of a characteristic write, with the UUID of the characteristic written.
 */
public interface WriteCompletionCallback {

    void onWrite(String uuid, Result result);

    /**
     * Delivers the result on the shared HandlerThreadHelper thread. A null callback is skipped.
     */
    class Caller {
        public static void post(final WriteCompletionCallback callback, final String uuid, final Result result) {
            if (callback == null) return;
            HandlerThreadHelper.INSTANCE.post(new Runnable() {
                @Override
                public void run() {
                    callback.onWrite(uuid, result);
                }
            });
        }
    }
}
