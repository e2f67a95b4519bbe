/*
 * Drives the input screen of the main activity end to end against a stub web API server: meal,
 * sleep and weight/fat rows are entered, edited and deleted through their list rows and picker
 * dialogs. Each test then checks both what the server stores and what the rows show. Every tap
 * goes through click, which taps and lets the app run for a moment. settle then waits until the
 * input fragment reports no request in flight, so records() reads the server only after a save has
 * finished. Views are found by walking the window's view tree, so last() reaches the newest row
 * and all() keeps on-screen order.
 */
package com.epson.pulsenseview.view.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubs.server.WebApiServer;

/** Entering meals, sleeps, weight and fat on the input screen (main screen, input button), saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class InputJobTest {
    /**
     * The account that every server call in this class is keyed by.
     */
    private static final String EMAIL = "user@example.com";
    private WebApiServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        String userId = server.addAccount(EMAIL, "password");
        // a returning user (same account as last time, so no pairing) who started a month ago, in pounds
        server.put(EMAIL, "account", "{\"date_of_birth\":\"1980-01-01\",\"unit_system\":\"imperial_units\"}");
        // LocalDate.toString gives the ISO yyyy-MM-dd form, the same form date_of_birth uses
        // above.
        server.put(EMAIL, "profile", "{\"service_starting_date\":\"" + LocalDate.now().minusDays(30) + "\"}");
        PermanentPreferencesUtils.setString("last_userId", userId);
        Intent main = AppRun.loggedIn(EMAIL, "password");
        // Confirms that login led to the main screen and not some other activity, since every
        // lookup below assumes MainActivity's views.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the login's intent.
        activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Gives the main screen's startup work time to run before the input button is tapped.
        AppRun.idle(1000);
        activity.findViewById(R.id.meter_graph_input_button).performClick();
        // Waits out the input screen's first load, so each test starts with no request in flight.
        settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mealsAreEnteredEditedAndDeleted() throws Exception {
        // Each pass adds a fresh row, which is the last one in the tree, so last() edits and saves
        // the new meal at 08:15 and then at 12:15.
        for (int hour : new int[]{8, 12}) {
            click(activity.findViewById(R.id.fragment_input_meal_imageview_add));
            click(last(R.id.fragment_input_meal_listrow_start_time));
            setTime(hour, 15);
            click(last(R.id.fragment_input_meal_listrow_check));
            // Settling after each save keeps the second add from being tapped while the first save
            // is still in flight.
            settle();
        }
        JsonArray meals = records("meals");
        assertEquals(2, meals.size());
        // the type follows the time: breakfast from 5:00, lunch from 10:30
        assertEquals("10", field(meals, 0, "type"));
        assertEquals("20", field(meals, 1, "type"));
        // Row times come back in view-tree order, so the list matches the on-screen order of the
        // rows.
        assertEquals(texts(R.id.fragment_input_meal_listrow_start_time).toString(), "[08:15 AM, 12:15 PM]");

        // The first row is the 08:15 meal; its amount row opens the amount dialog, looked up by
        // its fragment tag.
        click(all(R.id.fragment_input_meal_listrow_amount).get(0));
        AlertDialog amount = dialog("InputAmountSelectorDialog");
        ((NumberPicker) amount.findViewById(R.id.fragment_dialog_input_amount_numberpicker)).setValue(0);
        click(amount.getButton(DialogInterface.BUTTON_POSITIVE));
        click(all(R.id.fragment_input_meal_listrow_check).get(0));
        settle();
        // The first record is the edited breakfast, and amount 0 is stored as calorie_in 0.
        assertEquals("0", field(records("meals"), 0, "calorie_in"));

        // Deletes the 12:15 row, which asks for confirmation in a dialog tagged with the meal
        // fragment's name.
        click(last(R.id.fragment_input_meal_listrow_delete));
        click(dialog("MealFragment").getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
        assertEquals(1, records("meals").size());
        // Only the 08:15 row is left on screen.
        assertEquals("[08:15 AM]", texts(R.id.fragment_input_meal_listrow_start_time).toString());
    }

    @Test
    public void sleepsAreEnteredEditedAndDeleted() throws Exception {
        // Pass 0 enters 22:30 to 06:45 and pass 1 enters 23:30 to 07:45.
        for (int n = 0; n < 2; n++) {
            click(activity.findViewById(R.id.fragment_input_sleep_imageview_add));
            click(last(R.id.fragment_input_sleep_listrow_sleep));
            setTime(22 + n, 30);
            click(last(R.id.fragment_input_sleep_listrow_wakeup));
            setTime(6 + n, 45);
            click(last(R.id.fragment_input_sleep_listrow_check));
            settle();
        }
        JsonArray sleeps = records("sleeps");
        assertEquals(2, sleeps.size());
        assertEquals("23:30:00", field(sleeps, 1, "start_time"));
        // duration_l1 is in seconds: 22:30 to 06:45 is 8 h 15 min, which is 8.25 x 3600 = 29700.
        assertEquals("29700", field(sleeps, 0, "duration_l1"));
        assertEquals("[10:30 PM, 11:30 PM]", texts(R.id.fragment_input_sleep_listrow_sleep).toString());

        // Moves the first sleep's wake-up from 06:45 to 07:00 and saves it.
        click(all(R.id.fragment_input_sleep_listrow_wakeup).get(0));
        setTime(7, 0);
        click(all(R.id.fragment_input_sleep_listrow_check).get(0));
        settle();
        assertEquals("07:00:00", field(records("sleeps"), 0, "end_time"));

        // Deletes the 23:30 sleep, leaving the edited one with its 07:00 wake-up.
        click(last(R.id.fragment_input_sleep_listrow_delete));
        click(dialog("SleepFragment").getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
        assertEquals(1, records("sleeps").size());
        assertEquals("[07:00 AM]", texts(R.id.fragment_input_sleep_listrow_wakeup).toString());
    }

    @Test
    public void weightAndFatAreEnteredInPoundsEditedAndDeleted() throws Exception {
        // a 60 kg goal lost at 500 kcal a day
        server.put(EMAIL, "goal", "{\"body_goal\":{\"weight\":\"60.0\"},\"activity_goal\":{\"calorie_out\":2500,\"calorie_in\":2000}}");
        // The weight rows are still found through the whole window, but the add button, graph and
        // paging button are read from this fragment's own view.
        View weight = input().getWeightFragment().getView();
        click(weight.findViewById(R.id.fragment_input_weight_imageview_add));
        click(last(R.id.fragment_input_weight_listrow_weight));
        // Enters 150.0 lb through the whole and tenths pickers, then 20.5 % fat.
        pick(150, 0, R.id.fragment_dialog_weight_long, R.id.fragment_dialog_weight_float);
        click(last(R.id.fragment_input_weight_listrow_fat));
        pick(20, 5, R.id.fragment_dialog_fat_long, R.id.fragment_dialog_fat_float);
        click(last(R.id.fragment_input_weight_listrow_check));
        settle();
        // shown in pounds, kept in kilograms (150 lb x 0.453)
        assertEquals("67.95", field(records("body_weights"), 0, "value"));
        assertEquals("20.5", field(records("body_fats"), 0, "value"));
        assertEquals("[150.0]", texts(R.id.fragment_input_weight_listrow_weight).toString());
        boolean drawn = false;
        boolean estimated = false;
        InputGraphView graph = weight.findViewById(R.id.fragment_input_weight_graph);
        for (InputGraphView.GridEntity grid : graph.getGrids()) {
            // An exact float compare works here because the graph is expected to hold the very
            // value parsed from the stored record.
            drawn |= grid.weight == 67.95f;
            // A grid is counted as the estimation's start only when its drawn coordinate lies
            // within 0.1 of the saved weight.
            estimated |= grid.weight == 67.95f && Math.abs(grid.coodinate - 67.95f) < 0.1f;
        }
        assertTrue("the graph shows the saved weight", drawn);
        // the estimation line starts at today's weight and reaches the goal in 7.95 kg x 7200 / 500 kcal = 115 days
        assertTrue("the graph draws the estimation from today's weight", graph.hasCooinate && estimated);
        // The first goal row's text is the date shown for reaching the goal.
        String goalDay = texts(R.id.fragment_input_weight_listrow_goal).get(0);
        LocalDate reached = LocalDate.now().plusDays(115);
        // the app takes the day from its float line, which may land just before that midnight
        assertTrue(goalDay, goalDay.equals(DateTimeConvertHelper.getDayAndMonth(activity, reached.toString(), AppTimeZone.UTC))
                || goalDay.equals(DateTimeConvertHelper.getDayAndMonth(activity, reached.minusDays(1).toString(), AppTimeZone.UTC)));

        // one entry a day: the second goes on a day of the week before, starting from the latest values
        click(weight.findViewById(R.id.fragment_input_time_base_button_prev));
        // Waits until the earlier day's rows have loaded before the add button is tapped.
        settle();
        click(weight.findViewById(R.id.fragment_input_weight_imageview_add));
        click(last(R.id.fragment_input_weight_listrow_check));
        settle();
        JsonArray weights = records("body_weights");
        assertEquals(2, weights.size());
        // Both records hold 67.95 at this point, so this check passes whichever order the server
        // lists them in.
        assertEquals("67.95", field(weights, 0, "value"));

        click(last(R.id.fragment_input_weight_listrow_weight));
        // 149 lb x 0.453 = 67.497, which is stored as 67.50.
        pick(149, 0, R.id.fragment_dialog_weight_long, R.id.fragment_dialog_weight_float);
        click(last(R.id.fragment_input_weight_listrow_check));
        settle();
        assertEquals("67.50", field(records("body_weights"), 0, "value"));
        assertEquals("[149.0]", texts(R.id.fragment_input_weight_listrow_weight).toString());

        click(last(R.id.fragment_input_weight_listrow_delete));
        click(dialog("WeightFragment").getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
        assertEquals(1, records("body_weights").size());
        assertEquals(1, records("body_fats").size());
        // The shown day has no weight rows left after its only entry is deleted.
        assertEquals("[]", texts(R.id.fragment_input_weight_listrow_weight).toString());
    }

    /** A sleep must start after noon and end before noon of the next day, within 12 hours, and not repeat one. */
    @Test
    public void sleepOutsideItsWindowIsRefused() throws Exception {
        // Per the later comment, a new row starts as 22:00 to 06:00, so only the wake-up time is
        // changed here.
        click(activity.findViewById(R.id.fragment_input_sleep_imageview_add));
        click(last(R.id.fragment_input_sleep_listrow_wakeup));
        // A wake-up at 14:00 is past noon of the next day, so the row is refused.
        setTime(14, 0);
        assertRefused(R.string.error_input_sleep_time_over);
        click(last(R.id.fragment_input_sleep_listrow_wakeup));
        setTime(11, 0);
        // 22:00 to 11:00 is 13 hours
        assertRefused(R.string.error_input_sleep_time_over);
        click(last(R.id.fragment_input_sleep_listrow_wakeup));
        // 22:00 to 06:00 is 8 hours, inside the window, so this row is saved.
        setTime(6, 0);
        click(last(R.id.fragment_input_sleep_listrow_check));
        settle();
        // a new entry starts as 22:00 to 06:00 again
        click(activity.findViewById(R.id.fragment_input_sleep_imageview_add));
        assertRefused(R.string.error_input_sleep_same_time);
        // The refused duplicate added no record; the count is still one.
        assertEquals(1, records("sleeps").size());
    }

    // ------------------------------------------------------------------ driving the screen

    private InputFragment input() {
        // The input fragment sits one level down, inside a child fragment manager of a top-level
        // fragment, so both levels are searched.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof InputFragment) return (InputFragment) c;
            }
        }
        // Fails the test instead of returning null when no input fragment is attached.
        throw new AssertionError("no input screen");
    }

    /** Runs the app until the input screen has had no request in flight for a while (at most 20 s). */
    private void settle() throws Exception {
        // The deadline is wall-clock time, so a screen that never goes quiet ends the loop after
        // 20 s.
        long end = System.currentTimeMillis() + 20000;
        // Five quiet polls in a row (about 250 ms) are needed, and any busy poll resets the count
        // to zero.
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            AppRun.idle(50);
            quiet = input().isConnecting() ? 0 : quiet + 1;
        }
        // Reached after the deadline too, and fails if a request is still in flight.
        assertTrue("requests still in flight", !input().isConnecting());
    }

    private void click(View view) throws Exception {
        // performClick returns true only when a click listener handled the tap, so tapping a view
        // that has no handler fails here.
        assertTrue(view.performClick());
        AppRun.idle(200);
    }

    /** Saving the last sleep row shows the message and sends nothing; OK closes it. */
    private void assertRefused(int message) throws Exception {
        // Counts the records first, so the check at the end shows that nothing new was sent.
        int before = records("sleeps").size();
        click(last(R.id.fragment_input_sleep_listrow_check));
        // The refusal dialog has no fragment tag to look it up by, so the latest dialog shown is
        // taken.
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals(activity.getString(message), ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        click(shown.getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
        assertEquals(before, records("sleeps").size());
    }

    private AlertDialog dialog(String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A missing fragment fails with the tag as the message.
        assertNotNull(tag, f);
        return (AlertDialog) f.getDialog();
    }

    private void setTime(int hour, int minute) throws Exception {
        AlertDialog d = dialog("InputTimeSelectorDialog");
        // The picker has no id to look it up by, so the first TimePicker in the dialog's view tree
        // is used.
        TimePicker picker = find(d.getWindow().getDecorView(), TimePicker.class);
        // The hour is given on the 24-hour scale, for example 22 for 10 PM.
        picker.setHour(hour);
        picker.setMinute(minute);
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The weight and fat dialogs (both shown under this tag): whole number and tenths. */
    private void pick(int whole, int tenth, int wholeId, int tenthId) throws Exception {
        // Both pickers are looked up by id inside the dialog found under that tag.
        AlertDialog d = dialog("InputTimeSelectorDialog");
        ((NumberPicker) d.findViewById(wholeId)).setValue(whole);
        ((NumberPicker) d.findViewById(tenthId)).setValue(tenth);
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private List<View> all(int id) {
        List<View> out = new ArrayList<>();
        // Searches the whole window, including dialogs' parents, depth first, so rows come back in
        // tree order.
        collect(activity.getWindow().getDecorView(), id, out);
        return out;
    }

    private View last(int id) {
        List<View> views = all(id);
        // With no matching view this throws IndexOutOfBoundsException, which fails the test.
        return views.get(views.size() - 1);
    }

    private List<String> texts(int id) {
        List<String> out = new ArrayList<>();
        // Texts are trimmed, so padding around a row's text does not affect the comparisons.
        for (View v : all(id)) out.add(((TextView) v).getText().toString().trim());
        return out;
    }

    private static void collect(View view, int id, List<View> out) {
        // The root itself is counted when it has the id, before its children are searched.
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Returns the first match in depth-first order, or null when there is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T t = find(((ViewGroup) view).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private JsonArray records(String resource) {
        // The server returns the stored records of the resource as a JSON array string.
        return JsonParser.parseString(server.get(EMAIL, resource)).getAsJsonArray();
    }

    private static String field(JsonArray records, int index, String name) {
        // getAsString gives numbers as text too, which is why the tests compare type and values as
        // strings such as "10".
        return ((JsonObject) records.get(index)).get(name).getAsString();
    }
}
