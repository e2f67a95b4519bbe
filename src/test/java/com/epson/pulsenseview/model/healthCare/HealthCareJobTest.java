/*
 * Checks Google Fit cooperation in three tests. The first plants a weight and a body fat in Fit,
 * turns the settings switch on and accepts its dialog, expects both values on the stub server
 * rounded to one decimal, then turns the switch off and expects the link preference and the Fit
 * read permission to be gone. The other two call the helpers directly: a weight is clamped and
 * rounded, a day's arrays become hourly step and ten-minute heart-rate entities, and day bounds
 * follow the offset given, not the device zone.
 */
package com.epson.pulsenseview.model.healthCare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.model.healthCare.health.HealthAccessor;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthBodyFatEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthBodyWeightEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthStepEntity;
import com.epson.pulsenseview.model.healthCare.health.util.HealthDateUtility;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.setting.HealthCareCooperationFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import stubs.server.WebApiServer;

/** Google Fit cooperation: the switch links (sign-in stand-in) and imports Fit's weight and body fat into the server's records; switching off unlinks. */
@RunWith(RobolectricTestRunner.class)
public class HealthCareJobTest {
    static final String EMAIL = "user@example.com";
    private WebApiServer server;

    @After
    public void tearDown() {
        // server is null if the test failed before startServer returned, so the check avoids a
        // NullPointerException in tearDown.
        if (server != null) server.stop();
    }

    @Test
    public void linkImportsWeightAndFatThenUnlinks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACTIVITY_RECOGNITION);
        server = AppRun.startServer();
        server.addAccount(EMAIL, "password");
        server.put(EMAIL, "account", "{\"date_of_birth\":\"1980-05-06\"}");
        AppRun.loggedIn(EMAIL, "password");

        // a scale app has written to Fit
        HealthAccessor fit = new HealthAccessor(app);
        HealthBodyWeightEntity weight = new HealthBodyWeightEntity();
        // Dated one hour (3600_000 ms) before now; the body fat below gets the same time.
        weight.setDatetime(new Date(System.currentTimeMillis() - 3600_000L));
        weight.setValue(64.27f);
        // The status callbacks do nothing; the values are checked only on the server after
        // linking.
        fit.setBodyWeight(weight, status -> { });
        HealthBodyFatEntity fat = new HealthBodyFatEntity();
        fat.setDatetime(weight.getDatetime());
        fat.setValue(21.04f);
        fit.setBodyFat(fat, status -> { });

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HealthCareCooperationFragment screen = new HealthCareCooperationFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        AppRun.idle(700);
        Switch link = screen.getView().findViewById(R.id.switchHealthcareCooperationEdit);
        link.performClick();
        AppRun.idle(800);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to 100 rounds of AppRun.idle(100) are allowed for is_linked_healthcare_app to turn
        // true.
        for (int i = 0; i < 100 && !PreferencesUtils.getBoolean("is_linked_healthcare_app"); i++) AppRun.idle(100);
        AppRun.runServices(); // body fat is sent through the app's web service
        AppRun.idle(300);
        assertTrue(link.isChecked());
        JsonArray weights = JsonParser.parseString(server.get(EMAIL, "body_weights")).getAsJsonArray();
        // The 64.27 stored in Fit reaches the server as 64.3, one decimal.
        assertEquals("64.3", weights.get(0).getAsJsonObject().get("value").getAsString());
        JsonArray fats = JsonParser.parseString(server.get(EMAIL, "body_fats")).getAsJsonArray();
        // The 21.04 stored in Fit reaches the server as 21.0.
        assertEquals("21.0", fats.get(0).getAsJsonObject().get("value").getAsString());

        AppRun.idle(700);
        // A second click on the same switch unlinks; up to 50 idle rounds are allowed for the
        // preference to turn false.
        link.performClick();
        for (int i = 0; i < 50 && PreferencesUtils.getBoolean("is_linked_healthcare_app"); i++) AppRun.idle(100);
        assertFalse(PreferencesUtils.getBoolean("is_linked_healthcare_app"));
        // After unlinking, the last signed-in account no longer holds read access to Fit weights.
        assertFalse(GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(app),
                com.google.android.gms.fitness.FitnessOptions.builder().addDataType(
                        com.google.android.gms.fitness.data.DataType.TYPE_WEIGHT, com.google.android.gms.fitness.FitnessOptions.ACCESS_READ).build()));
    }

    @Test
    public void fitValuesAreClampedRoundedAndBucketed() throws Exception {
        HealthBodyWeightEntity heavy = new HealthBodyWeightEntity();
        heavy.setDatetime(new Date());
        heavy.setValue(200f);
        // 200 is above the cap, so the weight comes back as 180.0.
        assertEquals("180.0", HealthCareDataUtility.fromBodyWeightEntity(heavy, 0).getValue());
        heavy.setValue(72.45f);
        assertEquals("72.5", HealthCareDataUtility.fromBodyWeightEntity(heavy, 0).getValue());

        DailyActivityDto day = new DailyActivityDto();
        day.setDate("2024-03-01");
        // Three hourly buckets: hour 0 has no steps and gives no entity, which leaves two, for
        // hours 1 and 2.
        day.setSteps(new Long[]{0L, 50000L, 300L});
        day.setExerciseCalorieOuts(new Long[]{0L, 0L, 0L});
        day.setPulses(new Long[][]{{-1L, 70L, 300L, -1L, -1L, -1L}});
        List<DailyActivityDto> days = new ArrayList<>(Arrays.asList(day));
        List<HealthStepEntity> steps = HealthCareDataUtility.toStepEntities(days, 3600);
        assertEquals(2, steps.size());
        // 50000 steps in a 3600-second bucket exceed 10 × 3600 = 36000, so the value is cut to
        // 36000.
        assertEquals(36000, steps.get(0).getValue());      // capped at ten a second
        // The first entity starts one hour after local midnight of 2024-03-01, the bucket at index
        // 1, since index 0 gave none.
        assertEquals(3600_000L, steps.get(0).getStartDatetime().getTime() - new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2024-03-01").getTime());
        // With 600-second slots only the 70 of the six pulse values becomes an entity.
        assertEquals(1, HealthCareDataUtility.toHeartRateEntities(days, 600).size()); // -1 and 300 are not heart rates
    }

    @Test
    public void dayBoundsAreInTheRequestedOffset() {
        TimeZone device = TimeZone.getDefault();
        // The default zone is JVM-wide: setting UTC shows the bounds depend only on the 540-minute
        // offset, and the finally block restores it for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // 2024-03-01 at +09:00 runs from 2024-02-29T15:00:00Z to 2024-03-01T14:59:59Z
            assertEquals(1709218800000L, HealthDateUtility.beginningOfDayWithString("2024-03-01", 540).getTime());
            // The end is 86399000 ms after the beginning, one second short of 24 hours, so the
            // day's last second is inside it.
            assertEquals(1709305199000L, HealthDateUtility.endOfDayWithString("2024-03-01", 540).getTime());
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
