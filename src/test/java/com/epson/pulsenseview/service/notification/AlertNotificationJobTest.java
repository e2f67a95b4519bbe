/*
 * Tests that phone notifications and calls become alerts on a fake band. setUp pairs the band
 * through the stored preferences, installs a mail app, binds the notification listener and lists
 * it as running in the ActivityManager. hosted() fetches from HostedGlobal the instance that
 * binding created, so the test can post notifications straight to it. The test then posts a mail
 * notification, rings and drops a call through the telephony shadow, and adds a calendar app by
 * broadcast, reading the band's alerts in order.
 */
package com.epson.pulsenseview.service.notification;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.net.Uri;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.HostedGlobal;
import com.epson.pulsenseview.utility.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import stubs.band.FakeBand;

/** Forwarding the phone's notifications to the paired band. */
@RunWith(RobolectricTestRunner.class)
public class AlertNotificationJobTest {
    /**
     * Only package names; installApp gives each one activity, with an ACTION_SENDTO filter on
     * mailto for mail and an ACTION_INSERT filter on content for the calendar.
     */
    static final String MAIL_APP = "org.example.mail";
    static final String CALENDAR_APP = "org.example.calendar";
    Application app;
    FakeBand band;
    AlertNotificationService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_PHONE_STATE);
        band = FakeBand.install(app);
        // paired with the band (as the pairing screen stores it)
        PreferencesUtils.setString("pairing_device_uuid", FakeBand.DEFAULT_ADDRESS);
        PreferencesUtils.setString("pairing_device_name", FakeBand.DEFAULT_NAME);
        // Installed before the listener binds, unlike the calendar app, which the test adds later
        // to exercise the package broadcast.
        installApp(MAIL_APP, Intent.ACTION_SENDTO, "mailto");
        // notification access granted: the system binds the listener (HostedGlobal hosts it) and lists it as running
        app.bindService(new Intent(NotificationListenerService.SERVICE_INTERFACE).setClass(app, AlertNotificationService.class),
                new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder binder) {}
                    public void onServiceDisconnected(ComponentName name) {}
                }, Context.BIND_AUTO_CREATE);
        // Fetched from the host so the test calls the instance bound above and not a separate one.
        service = (AlertNotificationService) hosted(AlertNotificationService.class);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AlertNotificationService.class);
        // Lists the service as running in the ActivityManager shadow, as the system does for a
        // listener with notification access.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    /** The instance the host (HostedGlobal) created for a service. */
    static Object hosted(Class<?> type) throws Exception {
        // Reads HostedGlobal's private field running from the application object, a map from
        // service class to its ServiceController; if the field is renamed, getDeclaredField throws
        // NoSuchFieldException.
        Field running = HostedGlobal.class.getDeclaredField("running");
        running.setAccessible(true);
        return ((ServiceController<?>) ((Map<?, ?>) running.get(RuntimeEnvironment.getApplication())).get(type)).get();
    }

    @After
    public void tearDown() {
        // Shuts down the band installed in setUp after each test.
        band.shutdown();
    }

    @Test
    public void forwardsMailCallsAndNewCalendarAppToBand() throws Exception {
        // a mail app posts a notification
        service.onNotificationPosted(posted(MAIL_APP, new Notification()));
        waitFor(() -> band.getAlerts().size() == 1, 20000);
        // event Add, category mail (6), the serial id: the last 3 characters of the band's name
        assertArrayEquals(new byte[]{0, 0, 6, 0, '0', 'A', '1'}, band.getAlerts().get(0));

        // a call rings and is not answered: incoming call, then missed call
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Ringing gives the second alert; going idle without answering gives the third.
        waitFor(() -> band.getAlerts().size() == 2, 20000);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitFor(() -> band.getAlerts().size() == 3, 20000);
        // Byte 2 is the category, as in the mail alert: 1 for the incoming call, 2 for the missed
        // one.
        assertEquals(1, band.getAlerts().get(1)[2]);
        assertEquals(2, band.getAlerts().get(2)[2]);

        // a calendar app installed later: the package broadcast makes the service list it
        installApp(CALENDAR_APP, Intent.ACTION_INSERT, "content");
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CALENDAR_APP));
        app.sendBroadcast(added);
        // The pause gives the service time to take in the PACKAGE_ADDED broadcast before the
        // calendar notification is posted.
        AppRun.idle(200);
        service.onNotificationPosted(posted(CALENDAR_APP, new Notification()));
        waitFor(() -> band.getAlerts().size() == 4, 20000);
        // The calendar app's alert has category 5.
        assertEquals(5, band.getAlerts().get(3)[2]);
    }

    /** Installs an app with an activity that handles the action for the scheme. */
    void installApp(String packageName, String action, String scheme) {
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addDataScheme(scheme);
        // The activity is added first because the filter is attached to an existing activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /**
     * Builds a notification posted now by the package under the current user, with id 1, no tag
     * and uid 10001; EmailNotificationTest uses it too.
     */
    static StatusBarNotification posted(String packageName, Notification notification) {
        return new StatusBarNotification(packageName, packageName, 1, null, 10001, 0, 0, notification,
                Process.myUserHandle(), System.currentTimeMillis());
    }

}
