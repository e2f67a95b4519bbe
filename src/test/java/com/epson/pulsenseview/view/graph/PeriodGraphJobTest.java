package com.epson.pulsenseview.view.graph;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.entity.meter.ExerciseDurationEntity;
import com.epson.pulsenseview.entity.meter.WEDataExerciseEntity;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.view.graph.renderer.WellnessDataGraphRenderer;
import com.epson.pulsenseview.view.widget.PeriodSelectorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's graph after a sync with the band: day, week and month picked in the period
 * selector each draw the band's days.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodGraphJobTest extends AppRun.PairedUser {
    @Before
    public void setUp() throws Exception {
        pairedUser("{\"sex\":\"1\",\"date_of_birth\":\"1990-04-01\",\"country\":\"gb\"}", AppRun.twoDaySummary());
    }

    @Test
    public void dayWeekAndMonthGraphsShowTheBandsDays() throws Exception {
        startMain();
        // the exercise meter comes first, under the real-time heart rate drawer: close it, open the graph
        tap(R.id.meter_graph_show_meter_button);
        tap(R.id.meter_graph_show_meter_graph_button);
        shows(WellnessDataGraphRenderer.GRAPH_STATE_DAY);
        assertEquals("graph.exercise", graph().getCurrantGraphType());
        assertEquals(900L, (long) graph().getExerciseDailyEntity().getDailyExerciseEntity().getZoneDuration());

        pickPeriod(1);
        shows(WellnessDataGraphRenderer.GRAPH_STATE_WEEK);
        assertEquals(7, graph().getExerciseWeekEntity().getDailyDurations().size());
        assertEquals(List.of(1800L, 900L), zones(graph().getExerciseWeekEntity()));

        // the graph lets the phone turn: the screen comes back in landscape on the same graph
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        // (Robolectric recreates the activity but leaves showing its window to the test)
        mainController.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration()).visible();
        main = mainController.get();
        shows(WellnessDataGraphRenderer.GRAPH_STATE_WEEK);
        assertEquals(List.of(1800L, 900L), zones(graph().getExerciseWeekEntity()));

        pickPeriod(2);
        shows(WellnessDataGraphRenderer.GRAPH_STATE_MONTH);
        assertEquals(List.of(1800L, 900L), zones(graph().getExerciseMonthEntity()));

        pickPeriod(0);
        shows(WellnessDataGraphRenderer.GRAPH_STATE_DAY);
        assertEquals(900L, (long) graph().getExerciseDailyEntity().getDailyExerciseEntity().getZoneDuration());
    }

    private WellnessDataGraphRenderer graph() {
        return ((WellnessDataGraphView) main.findViewById(R.id.mainapp_meter_graph_graph)).getMRenderer();
    }

    /** Runs the app, drawing the graph as a device draws it, until it shows the exercise graph of the period. */
    private void shows(int period) throws InterruptedException {
        WellnessDataGraphView view = main.findViewById(R.id.mainapp_meter_graph_graph);
        waitFor(() -> view.getWidth() > 0 && view.getHeight() > 0, 20000);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        waitFor(() -> {
            view.draw(new Canvas(bitmap));
            WellnessDataGraphRenderer graph = view.getMRenderer();
            return graph.getCurrantGraphState() == period && "graph.exercise".equals(graph.getCurrantGraphType())
                    && (period != WellnessDataGraphRenderer.GRAPH_STATE_DAY || (graph.getExerciseDailyEntity() != null
                    && graph.getExerciseDailyEntity().getDailyExerciseEntity().getZoneDuration() > 0));
        }, 30000);
    }

    private void tap(int id) throws InterruptedException {
        waitFor(() -> !OnClickStopper.isLock() && main.findViewById(id) != null, 20000);
        main.findViewById(id).performClick();
    }

    /** The days' fat-burning zone durations the graph holds, in its order, days without any left out. */
    private static List<Long> zones(WEDataExerciseEntity entity) {
        List<Long> zones = new ArrayList<>();
        for (ExerciseDurationEntity day : entity.getDailyDurations()) {
            if (day != null && day.getDailyZoneDuration() > 0) zones.add(day.getDailyZoneDuration());
        }
        return zones;
    }

    /**
     * Taps a column of the period selector (0 day, 1 week, 2 month). The selector is drawn as a
     * device draws it, since it lays out its columns only when drawn.
     */
    private void pickPeriod(int column) throws InterruptedException {
        PeriodSelectorView selector = main.findViewById(R.id.meter_graph_period_selector);
        Bitmap bitmap = Bitmap.createBitmap(selector.getWidth(), selector.getHeight(), Bitmap.Config.ARGB_8888);
        waitFor(() -> {
            selector.draw(new Canvas(bitmap));
            return !OnClickStopper.isLock() && selector.isClickable() && selector.getAlpha() == 1;
        }, 20000);
        float x = selector.getWidth() * (0.1f + 0.8f * (column + 0.5f) / 3);
        float y = selector.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        selector.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
