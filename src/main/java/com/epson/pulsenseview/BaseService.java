package com.epson.pulsenseview;

import android.app.Service;

import com.epson.pulsenseview.utility.ForegroundServiceUtils;

/**
 * Base of the app's bound services. They are started with
 * ForegroundServiceUtils.startForegroundService, so each one goes to the foreground when created.
 */
public abstract class BaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ForegroundServiceUtils.startForeground(this);
    }
}
