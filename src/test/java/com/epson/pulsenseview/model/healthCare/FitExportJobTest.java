/*
 * Runs the whole Fit export with a stub web server and a fake band behind a logged-in user. The
 * band's summary of today is filled with known steps, heart rates and calories. Fit is linked
 * through the settings fragment, and only then is the main screen started, which runs the sync
 * that writes to Fit. fit() reads Fit's history back oldest first, and hour() gives the local time
 * stamps it is compared with.
 */
package com.epson.pulsenseview.model.healthCare;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.ble.utility.BinUtils;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.setting.HealthCareCooperationFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.band.FakeBand;
import stubs.server.WebApiServer;

/** With Fit linked, the main screen's band sync exports the day's steps, heart rates and burned calories to Fit. */
@RunWith(RobolectricTestRunner.class)
public class FitExportJobTest {
    private static final String EMAIL = "user@example.com";
    private WebApiServer server;
    private FakeBand band;
    /**
     * Kept in a field so tearDown can stop it together with the band and server; it is still null
     * if the test fails before the main screen is built.
     */
    private ActivityController<MainActivity> mainScreen;

    @After
    public void tearDown() throws Exception {
        AppRun.stopWhenBandLetGo(mainScreen, band, server);
    }

    @Test
    public void aBandSyncExportsStepsHeartRatesAndCalories() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OnClickStopper.unlock();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        server = AppRun.startServer();
        String userId = server.addAccount(EMAIL, "password");
        server.put(EMAIL, "account", "{\"sex\":\"1\",\"date_of_birth\":\"1990-04-01\"}");
        server.put(EMAIL, "basic_info", "{\"height\":\"170.00\",\"physical_activity_level\":2}");
        band = FakeBand.install(app);
        AppRun.loggedIn(EMAIL, "password");
        // the band paired to this user, its summary of today: 1500 steps at 9 h and 500 at 10 h,
        // heart rates 72 at 9:00 and 80 at 9:10, 120.5 kcal burned at 9 h
        byte[] summary = AppRun.todaySummary();
        // Heart rates start at byte 32 with six one-byte slots an hour, so hour 9 begins at 32 +
        // 54 = 86, and the next byte, 87, is the 9:10 slot.
        BinUtils.setByte(summary, 32 + 9 * 6, 72);
        BinUtils.setByte(summary, 32 + 9 * 6 + 1, 80);
        // Calories are shorts in tenths from byte 320, two bytes an hour: 1205 at byte 338 is the
        // 120.5 kcal of hour 9.
        BinUtils.setShort(summary, 320 + 9 * 2, 1205);
        // Steps are shorts from byte 416, two bytes an hour, so hour 9 sits at byte 434 and hour
        // 10 at byte 436.
        BinUtils.setShort(summary, 416 + 9 * 2, 1500);
        BinUtils.setShort(summary, 416 + 10 * 2, 500);
        BinUtils.setShort(summary, 464 + 9 * 2, 3600);
        BinUtils.setShort(summary, 464 + 10 * 2, 3600);
        AppRun.pairedBand(band, userId, 6500, summary);

        // Fit linked in the settings
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HealthCareCooperationFragment screen = new HealthCareCooperationFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        AppRun.idle(700);
        screen.getView().findViewById(R.id.switchHealthcareCooperationEdit).performClick();
        AppRun.idle(800);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The link counts as done once healthcare_last_update is written; waiting here keeps the
        // main screen from starting before Fit is linked.
        waitFor(() -> PreferencesUtils.getString("healthcare_last_update") != null, 20000);

        // the main screen syncs with the band as it starts, then with Fit
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !fit(DataType.TYPE_CALORIES_EXPENDED).isEmpty(), 60000);

        List<DataPoint> steps = fit(DataType.TYPE_STEP_COUNT_DELTA);
        assertEquals(2, steps.size());
        assertEquals(1500, steps.get(0).getValue(Field.FIELD_STEPS).asInt());
        // The first step point spans local 9:00 to 10:00, one bucket of an hour, and holds the
        // 1500 planted for hour 9.
        assertEquals(hour(9), steps.get(0).getStartTime(TimeUnit.MILLISECONDS));
        assertEquals(hour(10), steps.get(0).getEndTime(TimeUnit.MILLISECONDS));
        List<DataPoint> pulses = fit(DataType.TYPE_HEART_RATE_BPM);
        assertEquals(2, pulses.size());
        assertEquals(72f, pulses.get(0).getValue(Field.FIELD_BPM).asFloat(), 0f);
        assertEquals(80f, pulses.get(1).getValue(Field.FIELD_BPM).asFloat(), 0f);
        // The 1205 tenths planted for hour 9 are expected in Fit as 120, not 120.5.
        assertEquals(120f, fit(DataType.TYPE_CALORIES_EXPENDED).get(0).getValue(Field.FIELD_CALORIES).asFloat(), 0f);
    }

    /** What Fit holds of a type, oldest first. */
    private static List<DataPoint> fit(DataType type) {
        Application app = RuntimeEnvironment.getApplication();
        List<DataPoint> points = new ArrayList<>();
        // The range runs from the epoch to hour(48), which the lenient Calendar rolls forward to
        // midnight two days ahead, so everything written today falls inside it.
        for (DataSet set : Fitness.getHistoryClient(app, GoogleSignIn.getLastSignedInAccount(app)).readData(new DataReadRequest.Builder()
                .read(type).setTimeRange(0, hour(48), TimeUnit.MILLISECONDS).build()).getResult().getDataSets()) {
            points.addAll(set.getDataPoints());
        }
        // Points from all data sets are merged and sorted by start time, so index 0 is the
        // earliest, which the step and heart-rate assertions rely on.
        points.sort((a, b) -> Long.compare(a.getStartTime(TimeUnit.MILLISECONDS), b.getStartTime(TimeUnit.MILLISECONDS)));
        return points;
    }

    /**
     * Today's date in the default time zone at the given hour, with minutes, seconds and
     * milliseconds cleared; hour(9) is today at 09:00:00.000 local time.
     */
    private static long hour(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

}
