package com.epson.pulsenseview;

import android.app.IntentService;

import com.epson.pulsenseview.utility.ForegroundServiceUtils;

/**
 * Base of the app's worker services. They are started with
 * ForegroundServiceUtils.startForegroundService, so each one goes to the foreground when created.
 * Subclasses send their results as "W310_COMMON_ACTION" broadcasts, which WebBroadcastReceiver
 * reads (Common.registerReceiver).
 */
public abstract class BaseIntentService extends IntentService {

    public BaseIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ForegroundServiceUtils.startForeground(this);
    }
}
