package com.epson.pulsenseview.view.meter;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.OnClickStopper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;

/**
 * The main screen's history after a sync with the band: each meter's detail page shows what the
 * band's day carries, and a day picked in the calendar moves the pages to that day.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest extends AppRun.PairedUser {
    @Before
    public void setUp() throws Exception {
        pairedUser("{\"sex\":\"1\",\"date_of_birth\":\"1990-04-01\",\"country\":\"gb\",\"unit_system\":\"metric_system\",\"time_style\":\"24\"}", AppRun.twoDaySummary());
        // today's running totals: 30 min restless and 6 h still sleep
        byte[] activity = new byte[20];
        activity[15] = 30;
        activity[19] = 6;
        band.setDaily(activity, new byte[8], new byte[15]);
    }

    @Test
    public void detailPagesShowTheBandsDayAndMoveToTheDayPickedInTheCalendar() throws Exception {
        startMain();
        // outside the USA and Canada the exercise meter comes first, under the real-time heart rate drawer
        tap(R.id.meter_graph_show_meter_button);
        shows(R.id.meter_graph_detaildata_exercise_zone, "00:15");
        shows(R.id.meter_graph_detaildata_exercise_above, "00:10");
        tap(R.id.meter_graph_exercise_side_button);
        shows(R.id.meter_graph_detaildata_exercise_detail_fatburn, "00:15");
        shows(R.id.meter_graph_detaildata_exercise_detail_aerobic, "00:10");

        swipeMeters();
        shows(R.id.meter_graph_detaildata_calorie_active, "100");
        waitFor(() -> 100 + Integer.parseInt(text(R.id.meter_graph_detaildata_calorie_resting))
                == Integer.parseInt(text(R.id.meter_graph_detaildata_calorie_out_burn)), 30000);
        swipeMeters();
        shows(R.id.meter_graph_detaildata_sleep_quiet, "06:00");
        shows(R.id.meter_graph_detaildata_sleep_restless, "00:30");
        swipeMeters();
        shows(R.id.meter_graph_detaildata_stress_excite_time, "01:00");
        shows(R.id.meter_graph_detaildata_stress_relax_time, "02:00");
        swipeMeters();
        shows(R.id.meter_graph_detaildata_step_distance, "3.2");

        // the calendar: yesterday's cell moves the pages to the band's day before
        String today = text(R.id.meter_navivar_title_text);
        tap(R.id.navbar_right_button);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        if (yesterday.get(Calendar.DAY_OF_MONTH) > Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            tap(R.id.fragment_input_time_base_button_prev);
        }
        String day = String.format(Locale.US, "%04d-%02d-%02d", yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH));
        waitFor(() -> position(day) >= 0, 20000);
        ((GridView) main.findViewById(R.id.fragment_calendar_grid_view)).performItemClick(null, position(day), 0);
        shows(R.id.meter_graph_detaildata_step_distance, "6.4");
        assertNotEquals(today, text(R.id.meter_navivar_title_text));
        swipeMeters();
        shows(R.id.meter_graph_detaildata_exercise_detail_fatburn, "00:30");
        shows(R.id.meter_graph_detaildata_exercise_detail_aerobic, "00:20");
    }

    @Test
    public void aMeterPickedAsTheScreenGoesAwayShowsItsPageOnReturn() throws Exception {
        startMain();
        tap(R.id.meter_graph_show_meter_button);
        shows(R.id.meter_graph_detaildata_exercise_zone, "00:15");
        // the meters settle on calorie on their own thread; their pick reaches the screen once it
        // has stopped and saved its state
        swipeMeters();
        Thread.sleep(1000);
        mainController.pause().stop().saveInstanceState(new Bundle());
        AppRun.idle(1000);
        // back on the screen, laid out before it is drawn
        mainController.restart().resume();
        AppRun.idle(1000);
        shows(R.id.meter_graph_detaildata_calorie_active, "100");
    }

    private void tap(int id) throws InterruptedException {
        waitFor(() -> !OnClickStopper.isLock() && main.findViewById(id) != null, 20000);
        main.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The calendar cell of the day, or -1 while the calendar doesn't show it. */
    private int position(String day) {
        GridView grid = main.findViewById(R.id.fragment_calendar_grid_view);
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
            if (day.equals(grid.getAdapter().getItem(i))) return i;
        }
        return -1;
    }

    /**
     * Runs the app until the detail page shows the text. The page area is drawn as a device draws
     * it, since the pages' fade-in (which lets the meters take touch again) runs only when drawn.
     */
    private void shows(int id, String expected) throws InterruptedException {
        View pages = main.findViewById(R.id.fragment_meter_graph_detaildata);
        Bitmap bitmap = Bitmap.createBitmap(pages.getWidth(), pages.getHeight(), Bitmap.Config.ARGB_8888);
        waitFor(() -> {
            pages.draw(new Canvas(bitmap));
            TextView view = main.findViewById(id);
            return view != null && view.isShown() && expected.equals(view.getText().toString());
        }, 30000);
    }

    /** Drags the meters one place to the left at a finger's pace (their own thread follows the drag). */
    private void swipeMeters() throws InterruptedException {
        MeterGroupView view = main.findViewById(R.id.meter_group);
        waitFor(() -> !OnClickStopper.isLock() && view.isTouchEnable(), 20000);
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float w = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.8f - 0.1f * i), y, 0));
            Thread.sleep(40);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.3f, y, 0));
    }
}
