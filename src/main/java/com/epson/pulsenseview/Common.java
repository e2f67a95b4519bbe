package com.epson.pulsenseview;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Shared by the screens that receive the services' results.
 */
public class Common {
    /**
     * Action of every result broadcast the app's services send.
     */
    private static final String COMMON_ACTION = "W310_COMMON_ACTION";

    /**
     * Registers the receiver for the services' result broadcasts. The caller unregisters it.
     */
    public static void registerReceiver(Context context, WebBroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(COMMON_ACTION);
        // The broadcasts come from this app only, so the receiver is not exported (API 33+).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
