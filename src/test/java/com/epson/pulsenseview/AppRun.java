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

    /** Starts the web server on 127.0.0.1 at the port the app's setting names (HostedGlobal chose it). */
    public static WebApiServer startServer() throws Exception {
        WebApiServer server = new WebApiServer();
        server.start(java.net.URI.create(System.getProperty("pulsenseview.server")).getPort());
        server.setClient(System.getProperty("pulsenseview.client_id", "pulsenseview"),
                System.getProperty("pulsenseview.client_secret", "pulsenseview"));
        return server;
    }

    /**
     * Lets the main looper and background work run for about the given real time; the main
     * looper's clock moves with the real one, so its delayed work is due as it would be on a phone.
     */
    public static void idle(long millis) throws InterruptedException {
        long last = System.currentTimeMillis();
        long end = last + millis;
        while (System.currentTimeMillis() < end) {
            runServices();
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(20, now - last)));
            last = now;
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

    /** Hands the services the app has started their intents, as the system would (idle does it too). */
    public static void runServices() {
        ((HostedGlobal) org.robolectric.RuntimeEnvironment.getApplication()).runStartedServices();
    }

    /** Runs the app until the condition holds; fails when it doesn't within the given time. */
    public static void waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
        }
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Logs the user in through the app as a user does from the launcher: SplashActivity, the
     * licence agreed if it asks, then the login screen (LoginSignupActivity, password grant). The
     * app stores the tokens and reads login history, account, profile, weight, fat and basic info
     * as on any login. The account needs a date_of_birth on the server (else the app opens its
     * sign-up page and null is returned). Returns the screen the app goes on to (pairing or main),
     * not started; the screens before it are ended.
     */
    public static Intent loggedIn(String email, String password) throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        org.robolectric.android.controller.ActivityController<? extends Activity> screen =
                Robolectric.buildActivity(com.epson.pulsenseview.controller.SplashActivity.class).setup();
        while (true) {
            Intent next = nextStarted(screen.get(), 20000);
            while (next != null && next.getComponent() == null) {
                // a browser page the app opened on the way (e.g. Global ID): the app's own screen is next
                next = shadowOf(screen.get()).getNextStartedActivity();
            }
            screen.pause().stop().destroy();
            String name = next == null ? "" : next.getComponent().getClassName();
            if (name.equals(com.epson.pulsenseview.controller.LicenseActivity.class.getName())) {
                screen = Robolectric.buildActivity(com.epson.pulsenseview.controller.LicenseActivity.class, next).setup();
                idle(200);
                screen.get().findViewById(R.id.buttonAgree).performClick();
            } else if (name.equals(com.epson.pulsenseview.controller.LoginSignupActivity.class.getName())) {
                screen = Robolectric.buildActivity(com.epson.pulsenseview.controller.LoginSignupActivity.class, next).setup();
                idle(200);
                ((android.widget.EditText) screen.get().findViewById(R.id.editTextLoginId)).setText(email);
                ((android.widget.EditText) screen.get().findViewById(R.id.editTextPassword)).setText(password);
                screen.get().findViewById(R.id.buttonLogin).performClick();
            } else {
                return next;
            }
        }
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
