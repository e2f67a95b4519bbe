/*
 * Records device restarts by calling RebootConfirmHelper.rebooted() both when boot completes and
 * when the device shuts down. Both broadcasts are routed through the same onDeviceBoot method, and
 * any other action only logs.
 */
package com.epson.pulsenseview.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.epson.pulsenseview.helper.RebootConfirmHelper;
import com.epson.pulsenseview.utility.LogUtils;

/**
 * 端末の再起動状態を取るための BroadcastReceriver の派生クラス。
 */
public class RebootConfirmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("RebootConfirmReceiver" + LogUtils.m() + " :start");
        final String action = intent.getAction();

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            LogUtils.d("RebootConfirmReceiver" + LogUtils.m() + " :ACTION_BOOT_COMPLETED");
            onDeviceBoot(context);
        }

        // Shutdown is sent to the same handler as boot completion, so rebooted() is called once as
        // the device goes down and again as it comes back up.
        if (Intent.ACTION_SHUTDOWN.equals(action)) {
            LogUtils.d("RebootConfirmReceiver" + LogUtils.m() + " :ACTION_SHUTDOWN");
            onDeviceBoot(context);
        }
    }

    /**
     * Device boot event.
     *
     * @param context Context.
     */
    private void onDeviceBoot(Context context) {
        // The helper is called statically and takes no argument, so the context passed in is not
        // used here.
        RebootConfirmHelper.rebooted();
        LogUtils.d("RebootConfirmReceiver" + LogUtils.m() + " :end");
    }

}
