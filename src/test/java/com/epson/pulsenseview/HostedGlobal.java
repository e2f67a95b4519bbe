package com.epson.pulsenseview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.epson.pulsenseview.global.Global;

import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's Global as the tests run it (robolectric.properties names it). It does what the system
 * does for bindService: creates each bound service of the app once and hands its binder to the
 * connections that bind it.
 */
public class HostedGlobal extends Global {
    private final Set<Class<?>> hosted = new HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        host(DeviceDataManagerService.class);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        try {
            host(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return super.bindService(intent, connection, flags);
    }

    /** Robolectric ends each run with onTerminate, which no device ever calls: left out, as there. */
    @Override
    public void onTerminate() {
    }

    private void host(Class<? extends Service> type) {
        if (!hosted.add(type)) return;
        Intent intent = new Intent(this, type);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(this, type), service.onBind(intent));
    }
}
