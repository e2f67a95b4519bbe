package com.epson.pulsenseview.wellnesscommunication.callback;

import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.utility.HandlerThreadHelper;

/**
 * Completion of an operation that returns no value.
 */
public interface CompletionCallback {

    void onComplete(Result result);

    /**
     * Delivers the result on the shared HandlerThreadHelper thread. A null callback is skipped.
     */
    class Caller {
        public static void post(final CompletionCallback callback, final Result result) {
            if (callback == null) return;
            HandlerThreadHelper.INSTANCE.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(result);
                }
            });
        }
    }
}
