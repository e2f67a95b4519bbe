package com.epson.pulsenseview.view.setting;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.SettingPrefService;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.model.BinaryModelFactory;
import com.epson.pulsenseview.ble.model.TargetModel;
import com.epson.pulsenseview.entity.setting.SettingPrefServiceRequestEntity;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.ForegroundServiceUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import stubs.band.FakeBand;

/** Settings → goals, opened from the main screen's menu with the band paired; changes reach the server and the band. */
@RunWith(RobolectricTestRunner.class)
public class GoalSettingJobTest extends AppRun.PairedUser {
    private View screen;
    private String userId;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        server = AppRun.startServer();
        userId = server.addAccount(EMAIL, "password");
        server.put(EMAIL, "account", "{\"sex\":\"1\",\"date_of_birth\":\"1990-04-01\",\"unit_system\":\"metric_system\",\"time_style\":\"24\"}");
        server.put(EMAIL, "basic_info", "{\"height\":\"170.00\",\"physical_activity_level\":2}");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 3);
        end.add(Calendar.DAY_OF_MONTH, -1);
        server.put(EMAIL, "goal", "{\"start_date\":\"" + day.format(Calendar.getInstance().getTime()) + "\",\"end_date\":\"" + day.format(end.getTime())
                + "\",\"activity_goal\":{\"step\":8000,\"calorie_out\":2500,\"calorie_in\":2300,\"zone_duration\":1800}}");
        server.put(EMAIL, "body_weights", "{\"date\":\"" + day.format(Calendar.getInstance().getTime()) + "\",\"value\":\"70.00\"}");
        AppRun.loggedIn(EMAIL, "password");
    }

    @After
    @Override
    public void tearDown() throws Exception {
        // the form's close, posted as it saves, runs before the main screen ends
        AppRun.idle(500);
        AppRun.stopWhenBandLetGo(mainController, band, server);
    }

    /**
     * Pairs the band, opens the main screen, waits for its sync, then menu → settings; puts this goal on the server
     * when one is given, opens goals and waits for this goal weight; keeps the goals form in screen.
     */
    private void openGoals(String goalOnServer, String goalWeight) throws Exception {
        band = FakeBand.install(RuntimeEnvironment.getApplication());
        AppRun.pairedBand(band, userId, 7000, AppRun.todaySummary());
        settingsMenu();
        if (goalOnServer != null) server.put(EMAIL, "goal", goalOnServer);
        main.findViewById(R.id.tableRow_target).performClick();
        AppRun.idle(1000);
        ViewGroup forms = main.findViewById(R.id.fragment_settings);
        screen = forms.getChildAt(forms.getChildCount() - 1);
        waitFor(() -> text(R.id.textViewGoalWeight).contains(goalWeight), 30000);
        waitFor(() -> !OnClickStopper.isLock(), 10000);
    }

    /** The user sets 12000 steps and a 66.0 kg goal, saves, and finds both on the server and the band. */
    @Test
    public void changedGoalsReachServerAndBand() throws Exception {
        // the goal weight is the new account's, as the server made it
        openGoals(null, "60.0");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.tableRowTargetStep).performClick();
        AlertDialog steps = nextDialog(before);
        int[] digits = {R.id.fragment_dialog_step_1, R.id.fragment_dialog_step_10, R.id.fragment_dialog_step_100,
                R.id.fragment_dialog_step_1000, R.id.fragment_dialog_step_10000};
        int[] values = {0, 0, 0, 2, 1};
        for (int i = 0; i < digits.length; i++) ((NumberPicker) steps.findViewById(digits[i])).setValue(values[i]);
        steps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        assertEquals("12000" + main.getString(R.string.common_unit_steps), text(R.id.textViewTargetStep));
        waitFor(() -> !OnClickStopper.isLock(), 10000);

        long inBefore = PreferencesUtils.getLong("daily_carorie_in");
        screen.findViewById(R.id.tableRowGoalWeit).performClick();
        AlertDialog weight = nextDialog(steps);
        ((NumberPicker) weight.findViewById(R.id.fragment_dialog_weight_long)).setValue(66);
        weight.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // calculate_goal answers for the new goal and the advice redraws
        waitFor(() -> PreferencesUtils.getLong("daily_carorie_in") != inBefore, 20000);
        AppRun.idle(500);
        assertTrue(text(R.id.textViewGoalWeight), text(R.id.textViewGoalWeight).contains("66.0"));
        long in = PreferencesUtils.getLong("daily_carorie_in");
        long out = PreferencesUtils.getLong("daily_carorie_out");
        waitFor(() -> !OnClickStopper.isLock(), 10000);

        // saving asks first for the nearby-device permission; OK goes on to the save
        screen.findViewById(R.id.back_button).performClick();
        nextDialog(weight).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.get(EMAIL, "goal").contains("\"weight\":\"66.0\""), 20000);
        JsonObject goal = JsonParser.parseString(server.get(EMAIL, "goal")).getAsJsonObject();
        JsonObject activity = goal.getAsJsonObject("activity_goal");
        assertEquals(12000, activity.get("step").getAsLong());
        assertEquals(in, activity.get("calorie_in").getAsLong());
        assertEquals(out, activity.get("calorie_out").getAsLong());

        waitFor(() -> target().getStep() == 12000, 20000);
        assertEquals(66.0f, target().getTargetWeight(), 0.01f);
        assertEquals(out * 10, target().getCalorie());
    }

    /** A goal the server holds without a weight shows the lowest weight, and back with nothing changed closes the form. */
    @Test
    public void aGoalWithoutAWeightClosesUnchanged() throws Exception {
        openGoals("{\"body_goal\":{}}", "30.0");
        screen.findViewById(R.id.back_button).performClick();
        waitFor(() -> screen.getParent() == null, 10000);
    }

    /**
     * The period picked sets the days calculate_goal spreads the loss over (term 3 → 93 days, term 1 →
     * 372): the longer period gives more intake, and its zone time (under 15 min) is asked again at the
     * 900 s threshold, while the 3-month answer is kept as it comes.
     */
    @Test
    public void periodSetsTheDaysTheCalorieTargetIsSpreadOver() throws Exception {
        PreferencesUtils.setString("goal_weight", "66.0");
        PreferencesUtils.setLong("target_term", 3L);
        calculateGoal();
        long zone3 = PreferencesUtils.getLong("zone_duration");
        long in3 = PreferencesUtils.getLong("daily_carorie_in");
        assertTrue(String.valueOf(zone3), zone3 > 900 && zone3 < 7200);
        assertEquals(zone3, PreferencesUtils.getLong("zone_duration_max"));

        PreferencesUtils.setLong("target_term", 1L);
        calculateGoal();
        assertEquals(900, PreferencesUtils.getLong("zone_duration"));
        assertEquals(900, PreferencesUtils.getLong("zone_duration_max"));
        assertTrue(PreferencesUtils.getLong("daily_carorie_in") + " vs " + in3, PreferencesUtils.getLong("daily_carorie_in") > in3);
        assertTrue(PreferencesUtils.getLong("daily_carorie_in_min") < PreferencesUtils.getLong("daily_carorie_in"));
    }

    /** Asks the settings service for the calculated goal, as the goals form does (SettingPrefApp.getData). */
    private void calculateGoal() throws Exception {
        PreferencesUtils.remove("daily_carorie_in_min");
        SettingPrefServiceRequestEntity request = new SettingPrefServiceRequestEntity();
        request.setPrefType(SettingPrefType.CALCULATE_GOAL);
        request.setGet(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingPrefService.class).putExtra("request", request);
        ForegroundServiceUtils.startForegroundService(RuntimeEnvironment.getApplication(), intent);
        waitFor(() -> PreferencesUtils.getString("daily_carorie_in_min") != null, 20000);
    }

    /** Waits for a dialog other than the given one to show, and returns it. */
    private AlertDialog nextDialog(AlertDialog previous) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private TargetModel target() {
        return (TargetModel) BinaryModelFactory.create(TargetModel.class, band.getBody(DataClassId.Target, 0));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
