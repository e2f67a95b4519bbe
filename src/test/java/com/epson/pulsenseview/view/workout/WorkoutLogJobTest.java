/*
 * Seeds a stub web API server with an account and workouts, logs in, and builds MainActivity to
 * drive the workout log. The first test checks the list count, a single marked calendar cell, and
 * the heart-rate points read by reflection from the graph view. It also checks that the same type
 * changes nothing on the server, that a new type is sent, and that delete removes the run from
 * both server and list. The second test takes the size of the activity's restartListener list on
 * the meter screen and expects it unchanged after visiting the log twice. tearDown stops the
 * server that each test started.
 */
package com.epson.pulsenseview.view.workout;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.PreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.server.WebApiServer;

/** The workout log: list, calendar, heart-rate curve, type change and delete. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutLogJobTest {
    static final String EMAIL = "user@example.com";
    WebApiServer server;

    @After
    public void tearDown() {
        // The server field is set inside each test, and this stops it after each one.
        server.stop();
    }

    @Test
    public void listsWorkoutsShowsTheCurveChangesTheTypeAndDeletes() throws Exception {
        server = AppRun.startServer();
        server.addAccount(EMAIL, "password");
        server.put(EMAIL, "account", "{\"date_of_birth\":\"1990-01-01\"}");
        // Locale.US keeps the date digits ASCII under any default locale. Both workouts fall on
        // today, so only one calendar cell should be marked.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The run has event "0" and ten pulse values peaking at 130. The second workout starts an
        // hour later with five values.
        String run = workout(today, "06:00:00", "0", "100,105,110,115,120,125,130,128,126,124");
        workout(today, "07:00:00", "1", "90,95,100,105,110");
        AppRun.loggedIn(EMAIL, "password");
        // The preference is set before the activity is built, so it is already in place when the
        // activity starts.
        PreferencesUtils.setInt("activation_step", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.idle(1000);
        main.findViewById(R.id.back_button).performClick();
        AppRun.idle(500);
        main.findViewById(R.id.tableRowWorkOutLog).performClick();
        // The poll waits until the list view exists and holds both workouts.
        waitFor(() -> main.findViewById(R.id.fragment_workout_log_list_list_view) != null
                && ((ListView) main.findViewById(R.id.fragment_workout_log_list_list_view)).getCount() == 2, 10000);
        ListView list = main.findViewById(R.id.fragment_workout_log_list_list_view);

        // the calendar marks today and a tap on it goes back to the list
        main.findViewById(R.id.fragment_workout_log_navbar_right_button).performClick();
        AppRun.idle(1000);
        GridView grid = findGrid(main.findViewById(R.id.fragment_workout_log_main_body_layout));
        // marked stays -1 until a cell's icon is visible, and assertEquals(-1, marked) fails on a
        // second such cell.
        int marked = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Cells are built from the adapter rather than read from the grid's children, so every
            // position is checked even when it is laid out off screen.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (cell.findViewById(R.id.fragment_calendar_cell_icon_image_view).getVisibility() == View.VISIBLE) {
                assertEquals(-1, marked);
                marked = i;
            }
        }
        // Tapping the marked cell returns to the list, and a null findGrid shows the calendar is
        // gone.
        grid.performItemClick(grid.getAdapter().getView(marked, null, grid), marked, marked);
        AppRun.idle(1000);
        assertTrue(findGrid(main.findViewById(R.id.fragment_workout_log_main_body_layout)) == null);

        // the run (listed second, newest first) with its heart-rate curve
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // The poll waits for the curve to reach 130, and the curve must then hold exactly ten
        // points, one for each pulse value.
        waitFor(() -> curve(main).contains(130L), 10000);
        assertEquals(10, curve(main).size());

        // the same type changes nothing; bicycle is sent
        String before = server.get(EMAIL, "workouts");
        pickType(main, 0);
        AppRun.idle(1000);
        assertEquals(before, server.get(EMAIL, "workouts"));
        pickType(main, 2);
        // Icon 2 must reach the server as event "2".
        waitFor(() -> server.get(EMAIL, "workouts").contains("\"event\":\"2\""), 10000);

        // the type tap holds the double-tap lock for 250 ms; Delete is tapped after it
        waitFor(() -> !OnClickStopper.isLock(), 1000);
        main.findViewById(R.id.fragment_workout_log_navbar_right_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The run's id from workout must disappear from the server before the list is expected to
        // shrink to one entry.
        waitFor(() -> !server.get(EMAIL, "workouts").contains("\"id\":\"" + run + "\""), 10000);
        waitFor(() -> list.getCount() == 1, 10000);
    }

    @Test
    public void leavingTheLogTakesItsRestartListenerOffTheActivity() throws Exception {
        server = AppRun.startServer();
        server.addAccount(EMAIL, "password");
        server.put(EMAIL, "account", "{\"date_of_birth\":\"1990-01-01\"}");
        AppRun.loggedIn(EMAIL, "password");
        PreferencesUtils.setInt("activation_step", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.idle(1000);
        // The field holds the live list, so its size after the navigation below shows any listener
        // added and not removed.
        List<?> listeners = ReflectionHelpers.getField(main, "restartListener");
        int onMeter = listeners.size();
        // the log twice: menu, log, then its menu button and back to the meter
        for (int i = 0; i < 2; i++) {
            // Each step waits for the click lock, clicks, and then idles 1 s.
            for (int id : new int[]{R.id.back_button, R.id.tableRowWorkOutLog, R.id.fragment_workout_log_navbar_left_button, R.id.tableRowMeter}) {
                waitFor(() -> !OnClickStopper.isLock(), 5000);
                main.findViewById(id).performClick();
                AppRun.idle(1000);
            }
        }
        assertEquals(onMeter, listeners.size());
    }

    /**
     * A workout is posted, its id is read from the JSON reply, and the pulses are posted with that
     * id. end_time keeps "HH:MM:" and appends "40", so "06:00:00" becomes "06:00:40", matching
     * measure_duration 40.
     */
    String workout(String day, String start, String event, String pulses) throws Exception {
        String id = new JSONObject(server.put(EMAIL, "workouts", "{\"start_date\":\"" + day + "\",\"start_time\":\"" + start
                + "\",\"end_date\":\"" + day + "\",\"end_time\":\"" + start.substring(0, 6) + "40\",\"measure_duration\":40,\"event\":\""
                + event + "\",\"type\":\"1\",\"max\":130,\"min\":90,\"average\":110,\"exercise_calorie_out\":100,\"steps\":2000,\"distance\":1500}")).getString("id");
        server.put(EMAIL, "workout_pulses", "{\"workout_id\":\"" + id + "\",\"start_date\":\"" + day + "\",\"start_time\":\"" + start
                + "\",\"measure_duration\":40,\"measure_cycle\":4,\"trend_measure_cycle\":4,\"pulse\":\"" + pulses + "\"}");
        return id;
    }

    /**
     * The type button opens a popup, the icon-th child of its content is clicked, and the popup
     * must then be closed.
     */
    static void pickType(MainActivity main, int icon) throws InterruptedException {
        main.findViewById(R.id.fragment_workout_log_heartrate_workout_type_image_button).performClick();
        AppRun.idle(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(icon).performClick();
        assertFalse(popup.isShowing());
    }

    static List<Long> curve(MainActivity main) {
        View graph = main.findViewById(R.id.fragment_workout_log_heartrate_heartrate_graph_view);
        // The list is read by reflection, and an empty list is returned while the graph view is
        // absent, so polls do not throw.
        return graph == null ? List.of() : ReflectionHelpers.getField(graph, "mHeartRateList");
    }

    static GridView findGrid(View view) {
        // The search is depth-first and returns the first GridView found, or null when there is
        // none.
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) return grid;
            }
        }
        return null;
    }

}
