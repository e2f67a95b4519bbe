/*
 * Seeds a stub server with four days of sleep, each with its own minimum pulse, and conditions on
 * the first two days, then opens the heart-rate trend screen from the menu. Tests read the graph's
 * days from its private mTrendData list and match them to RecyclerView columns by date, formatted
 * as yyyy-MM-dd. Picking a condition clicks a column, then an icon in the popup that column opens.
 * The server must add a new condition or change an existing one, each day must show its condition
 * icon, and a pick must be refused while a sync is marked as running.
 */
package com.epson.pulsenseview.view.hrtrend;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.utility.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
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

/** The heart-rate trend: resting pulses and conditions of the week, and a condition set by the user. */
@RunWith(RobolectricTestRunner.class)
public class HRTrendJobTest {
    static final String EMAIL = "user@example.com";
    WebApiServer server;
    MainActivity main;
    TrendGraph graph;
    /**
     * days[0] is three days ago and days[3] is today, filled in setUp.
     */
    final String[] days = new String[4];

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        server.addAccount(EMAIL, "password");
        server.put(EMAIL, "account", "{\"date_of_birth\":\"1990-01-01\"}");
        int[] restingPulses = {58, 62, 55, 60};
        for (int i = 0; i < days.length; i++) {
            // Day i is today minus 3 − i days: i = 0 gives three days ago and i = 3 gives today.
            // The date is formatted in the default time zone, as format() does, so the strings
            // match.
            days[i] = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - (3 - i) * 86400000L));
            // A six-hour sleep from 00:00 on each day, with minimum pulses 58, 62, 55 and 60 in
            // that order; the graph reports these as the days' minimum pulses.
            server.put(EMAIL, "sleeps", "{\"start_date\":\"" + days[i] + "\",\"start_time\":\"00:00:00\",\"end_date\":\"" + days[i]
                    + "\",\"end_time\":\"06:00:00\",\"min_pulse\":" + restingPulses[i] + ",\"duration_l1\":3600}");
        }
        // Only days[0] (condition 1) and days[1] (condition 3) start with a condition; days[2] and
        // days[3] have none.
        server.put(EMAIL, "physical_conditions", "{\"day\":\"" + days[0] + "\",\"physical_cond\":\"1\",\"memo\":\"\"}");
        server.put(EMAIL, "physical_conditions", "{\"day\":\"" + days[1] + "\",\"physical_cond\":\"3\",\"memo\":\"\"}");
        AppRun.loggedIn(EMAIL, "password");
        PreferencesUtils.setInt("activation_step", 3);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.idle(1000);
        main.findViewById(R.id.back_button).performClick();
        AppRun.idle(500);
        main.findViewById(R.id.tableRowHRTrend).performClick();
        // Waits up to 10 s until the graph exists and days[1] in its data has an id, which the
        // tests' first checks need.
        waitFor(() -> main.findViewById(R.id.fragment_hrtrend_trend_graph) != null && day(days[1]).getId() != null, 10000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheWeekAndSetsConditions() throws Exception {
        assertEquals(62, day(days[1]).getMinPulse());
        assertEquals("3", day(days[1]).getPhysicalCond());
        assertEquals(55, day(days[2]).getMinPulse());
        assertEquals("", day(days[2]).getPhysicalCond());

        // a day without a condition gets one added, a day with one has it changed
        pickCondition(days[2], 1);
        waitFor(() -> server.get(EMAIL, "physical_conditions").contains("\"day\":\"" + days[2] + "\",\"memo\":\"\",\"physical_cond\":\"2\""), 10000);
        // Waits until days[2] has an id before the next pick.
        waitFor(() -> day(days[2]).getId() != null, 5000);
        pickCondition(days[1], 0);
        waitFor(() -> server.get(EMAIL, "physical_conditions").contains("\"day\":\"" + days[1] + "\",\"physical_cond\":\"1\""), 10000);
        // Counting "id" keys: the two seeded conditions plus the one added make 3, so changing
        // days[1] updated its record and added none.
        assertEquals(3, server.get(EMAIL, "physical_conditions").split("\"id\"").length - 1);
    }

    @Test
    public void eachDayShowsTheIconOfItsCondition() throws Exception {
        // Condition 1 is drawn with the _01 selection icon and condition 3 with the _03 one; the
        // wait covers columns still being laid out.
        waitFor(() -> iconOf(days[0]) == R.drawable.i08_hrtrend_graph_select_01_2x
                && iconOf(days[1]) == R.drawable.i08_hrtrend_graph_select_03_2x, 10000);
    }

    /** The drawable resource the day's point is drawn with (0 while the day has no column). */
    int iconOf(String date) {
        // Only columns currently attached to the RecyclerView are checked; if a day's column is
        // not attached, 0 is returned and waitFor tries again.
        RecyclerView columns = findRecycler(graph());
        List<TrendData> data = ReflectionHelpers.getField(graph(), "mTrendData");
        for (int i = 0; i < columns.getChildCount(); i++) {
            View column = columns.getChildAt(i);
            if (format(data.get(columns.getChildAdapterPosition(column)).getMeasuredAt()).equals(date)) {
                for (int k = 0; k < ((ViewGroup) column).getChildCount(); k++) {
                    if (((ViewGroup) column).getChildAt(k) instanceof ImageButton) {
                        // The first ImageButton in the column is the day's point; the shadow
                        // reports which drawable resource its background came from.
                        return shadowOf(((ViewGroup) column).getChildAt(k).getBackground()).getCreatedFromResId();
                    }
                }
            }
        }
        return 0;
    }

    @Test
    public void whileASyncRunsAConditionIsRefused() throws Exception {
        String before = server.get(EMAIL, "physical_conditions");
        // With the graph marked busy, a pick must show the "other processing" message and send
        // nothing.
        graph().setIsProcessing(true); // as the sync's start sets it
        AppRun.idle(300);
        pickCondition(days[2], 1);
        AppRun.idle(1000);
        // messageOf takes the AlertDialog's message text out of the latest dialog's view tree.
        assertEquals(main.getString(R.string.common_other_processing_message), messageOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertEquals(before, server.get(EMAIL, "physical_conditions"));
    }

    /**
     * Clicks every attached column whose day matches date, then taps child number icon of the
     * popup that opened, which must be showing.
     */
    void pickCondition(String date, int icon) throws InterruptedException {
        RecyclerView columns = findRecycler(graph());
        List<TrendData> data = ReflectionHelpers.getField(graph(), "mTrendData");
        for (int i = 0; i < columns.getChildCount(); i++) {
            View column = columns.getChildAt(i);
            if (format(data.get(columns.getChildAdapterPosition(column)).getMeasuredAt()).equals(date)) {
                column.performClick();
            }
        }
        // Idles so the popup opened by the column click exists before it is looked up.
        AppRun.idle(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ViewGroup) popup.getContentView()).getChildAt(icon).performClick();
    }

    TrendGraph graph() {
        return main.findViewById(R.id.fragment_hrtrend_trend_graph);
    }

    TrendData day(String date) {
        List<TrendData> data = ReflectionHelpers.getField(graph(), "mTrendData");
        for (TrendData d : data) {
            if (format(d.getMeasuredAt()).equals(date)) return d;
        }
        // A date missing from the graph's data fails the test, with that date as the message.
        throw new AssertionError(date);
    }

    /**
     * Formats in Locale.US and the default time zone, the same as the dates built in setUp.
     */
    static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Depth-first search that returns the first RecyclerView under view, or null if there is none.
     */
    static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static String messageOf(View view) {
        // android.R.id.message is the id AlertDialog gives its message TextView; the first match
        // in depth-first order is returned, or null if there is none.
        if (view instanceof TextView && view.getId() == android.R.id.message) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = messageOf(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

}
