package com.epson.pulsenseview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;

import stubs.server.WebApiServer;

/** Helpers the tests share: the stubs/ server the app's setting points at, and running the main looper. */
public final class AppRun {
    private AppRun() {}

    /** Starts the web server on a free port of 127.0.0.1 and points the app's setting at it. */
    public static WebApiServer startServer() throws Exception {
        WebApiServer server = new WebApiServer();
        int port = server.start(0);
        System.setProperty("pulsenseview.server", "http://127.0.0.1:" + port);
        server.setClient(System.getProperty("pulsenseview.client_id", "pulsenseview"),
                System.getProperty("pulsenseview.client_secret", "pulsenseview"));
        return server;
    }

    /** Lets the main looper and background work run for about the given real time. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Runs the app until the activity starts another one (or the time is up); returns that intent. */
    public static Intent nextStarted(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            idle(50);
        }
        return next;
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
