/*
 * Routes system broadcasts for this receiver. On boot completion it starts a new thread that calls
 * onDeviceBoot. On a package being added or changed it calls
 * AlertNotificationService.requestPackageChanged directly on the receiving thread. The two action
 * checks are independent, and any other action only produces the start log.
 */
package com.epson.pulsenseview.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.epson.pulsenseview.service.notification.AlertNotificationService;
import com.epson.pulsenseview.utility.LogUtils;

/**
 * <pre>
 * Boot Complete,Packege Added Event Receiver.
 * </pre>
 */
public class AlertNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        LogUtils.d("AlertNotificationReceiver" + LogUtils.m() + " :start");

        // Boot handling runs on a separately started thread, so onReceive returns without waiting
        // for it; at present onDeviceBoot only logs.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            LogUtils.d("AlertNotificationReceiver" + LogUtils.m() + " :ACTION_BOOT_COMPLETED");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("AlertNotificationReceiver" + LogUtils.m() + " :Thread");
                    onDeviceBoot(context);
                }
            }).start();

        }

        // Added and changed packages take the same path, and unlike boot it runs synchronously
        // inside onReceive.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                || Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
            LogUtils.d("AlertNotificationReceiver" + LogUtils.m() + " :ACTION_PACKAGE_ADDED or ACTION_PACKAGE_CHANGED");
            onPackageChanged(context);
        }

    }

    /**
     * Device boot complete event.
     *
     * @param context
     */
    private void onDeviceBoot(Context context) {
        LogUtils.d("AlertNotificationReceiver" + LogUtils.m() + " :end");
    }

    /**
     * Packege Added Event.
     *
     * @param context Context.
     */
    private void onPackageChanged(Context context) {
        AlertNotificationService.requestPackageChanged(context);
    }
}
