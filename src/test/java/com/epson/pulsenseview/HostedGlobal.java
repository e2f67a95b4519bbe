package com.epson.pulsenseview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.service.upload.UploadService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's Global as the tests run it (robolectric.properties names it). It does what the system
 * does for the app's services, which Robolectric leaves undone: each service is created once, its
 * binder goes to the connections that bind it, and the intents the app starts it with are handed to
 * it (runStartedServices, called while the main looper runs).
 */
public class HostedGlobal extends Global {
    static {
        // The app reads its server setting once; it points at this machine, where the tests start the
        // stubs/ server (AppRun.startServer) on the port chosen here.
        if (System.getProperty("pulsenseview.server") == null) {
            try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
                System.setProperty("pulsenseview.server", "http://127.0.0.1:" + socket.getLocalPort());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
    private int startId;

    @Override
    public void onCreate() {
        super.onCreate();
        // bound from activities, whose bindService can't be seen here
        for (Class<? extends Service> type : List.of(DeviceDataManagerService.class, UploadService.class)) {
            service(type);
        }
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        service(serviceClass(intent));
        return super.bindService(intent, connection, flags);
    }

    /** Robolectric ends each run with onTerminate, which no device ever calls: left out, as there. */
    @Override
    public void onTerminate() {
    }

    /** Hands each intent the app has started a service with to that service. */
    public void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(this).getNextStartedService()) != null) {
            service(serviceClass(intent)).withIntent(intent).startCommand(0, ++startId);
        }
    }

    private ServiceController<? extends Service> service(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = running.get(type);
        if (controller == null) {
            Intent intent = new Intent(this, type);
            controller = Robolectric.buildService(type, intent).create();
            running.put(type, controller);
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(this, type), controller.get().onBind(intent));
        }
        return controller;
    }

    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
