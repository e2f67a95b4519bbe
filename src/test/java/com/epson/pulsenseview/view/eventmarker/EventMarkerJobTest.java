/*
 * Runs MainActivity against a stub server that holds a Japanese account, two event markers on one
 * day and one stay, with location permissions granted. The tests walk the menu to the marker list
 * and step back to the markers' day. They check that the map places only the marker inside the
 * stay, edit a memo and see it reach the server, and feed location fixes that are uploaded, or
 * kept in SQLite while the server is down. Other tests delete a marker through WebAppEventMarkers
 * and check that leaving the marker screen leaves MainActivity's restart listener count as it was
 * on the meter.
 */
package com.epson.pulsenseview.view.eventmarker;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.WebAppEventMarkers;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.SaveLocationRecordsModel;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.server.WebApiServer;

/** Event markers of a day with their places, a memo saved, and the phone's location log. */
@RunWith(RobolectricTestRunner.class)
public class EventMarkerJobTest {
    static final String EMAIL = "user@example.com";
    WebApiServer server;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before MainActivity is built, so fixes simulated on the shadow LocationManager
        // reach the app.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        server = AppRun.startServer();
        server.addAccount(EMAIL, "password");
        // event markers and location logging are offered outside the USA and Canada
        server.put(EMAIL, "account", "{\"date_of_birth\":\"1990-01-01\",\"country\":\"JP\"}");
        // Two markers on the same day, at 10:00 and 12:00 UTC; only the first has a memo, which
        // the memo test edits.
        server.put(EMAIL, "event_markers", "{\"daytime\":\"2024-05-01T10:00:00+0000\",\"memo\":\"lunch\",\"feeling\":\"1\",\"pulse\":80,\"status\":\"0\"}");
        server.put(EMAIL, "event_markers", "{\"daytime\":\"2024-05-01T12:00:00+0000\",\"memo\":\"\",\"pulse\":90,\"status\":\"0\"}");
        // One stay from 09:00 to 11:00 UTC at these coordinates; the map test expects the selected
        // marker at this latitude.
        server.put(EMAIL, "locations", "{\"arrival_at\":\"2024-05-01T09:00:00+0000\",\"depart_from\":\"2024-05-01T11:00:00+0000\",\"latitude\":\"35.681236\",\"longitude\":\"139.767125\"}");
        AppRun.loggedIn(EMAIL, "password");
        PreferencesUtils.setInt("activation_step", 3);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the start-up requests to the stub finish before a test taps anything.
        AppRun.idle(1000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsMarkersOfADayOnTheMapAndSavesAMemo() throws Exception {
        // The back button on the first screen opens the menu, where the event marker row is found.
        main.findViewById(R.id.back_button).performClick();
        AppRun.idle(500);
        main.findViewById(R.id.tableRowEventMarker).performClick();
        AppRun.idle(2000);
        ListView list = main.findViewById(R.id.event_marker_list);
        assertEquals(0, list.getCount()); // none today

        main.findViewById(R.id.prev_date_button).performClick();
        // Stepping back one day must load the seeded day's two markers; the wait allows up to 10 s
        // for the fetch.
        waitFor(() -> list.getCount() == 2, 10000);
        assertEquals("May 1", ((TextView) main.findViewById(R.id.target_date)).getText().toString());
        // The map fragment is found from the first view placed in the map area.
        EventMarkerGoogleMapFragment map = FragmentManager.findFragment(
                ((ViewGroup) main.findViewById(R.id.map_area)).getChildAt(0));
        assertEquals(1, map.getTotalMarkers()); // only the 10:00 marker lies in a stay
        assertEquals(35.681236, map.selectedMarkerLatLng().latitude, 1e-6);

        // populateItems makes the ListView create its row views, so getChildAt returns a row that
        // can be tapped.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.memo_button).performClick();
        AppRun.idle(500);
        View memo = main.findViewById(R.id.memo_fragment);
        // The first row is the 10:00 marker, so the memo editor opens holding its memo.
        assertEquals("lunch", ((EditText) memo.findViewById(R.id.memo_text)).getText().toString());
        ((EditText) memo.findViewById(R.id.memo_text)).setText("after lunch walk");
        memo.findViewById(R.id.complete_button).performClick();
        // Waits until the stub stores the new memo; the rows are then rebuilt so the list's own
        // text can be checked.
        waitFor(() -> server.get(EMAIL, "event_markers").contains("after lunch walk"), 10000);
        AppRun.idle(300);
        shadowOf(list).populateItems();
        assertEquals("after lunch walk", ((TextView) list.getChildAt(0).findViewById(R.id.memo_text)).getText().toString());

        // the phone's location fixes go to the server as they come
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.5);
        fix.setLongitude(135.25);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Coordinates reach the server as strings with six decimals: 34.5 becomes 34.500000.
        waitFor(() -> server.get(EMAIL, "locations").contains("\"latitude\":\"34.500000\",\"longitude\":\"135.250000\""), 10000);
    }

    @Test
    public void removingAMarkerDeletesItOnTheServer() throws Exception {
        // Takes the id of the first marker the stub lists.
        String id = JsonParser.parseString(server.get(EMAIL, "event_markers")).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        new WebAppEventMarkers(main).removeData(id);
        waitFor(() -> !server.get(EMAIL, "event_markers").contains("\"id\":\"" + id + "\""), 10000);
        // The other marker, with pulse 90, stays, so only the given id is removed.
        assertTrue(server.get(EMAIL, "event_markers").contains("\"pulse\":90"));
    }

    @Test
    public void leavingTheMarkersTakesTheirRestartListenerOffTheActivity() throws Exception {
        // The listener list is read once; its size is compared with the meter screen's count after
        // two visits to the markers.
        List<?> listeners = ReflectionHelpers.getField(main, "restartListener");
        int onMeter = listeners.size();
        // the markers twice: menu, markers, then their menu button and back to the meter
        for (int i = 0; i < 2; i++) {
            for (int id : new int[]{R.id.back_button, R.id.tableRowEventMarker, R.id.event_back_button, R.id.tableRowMeter}) {
                // Before each tap, waits up to 5 s until OnClickStopper no longer reports a lock.
                waitFor(() -> !OnClickStopper.isLock(), 5000);
                main.findViewById(id).performClick();
                AppRun.idle(1000);
            }
        }
        // Equal counts mean the listener count is back to the meter screen's count after both
        // visits.
        assertEquals(onMeter, listeners.size());
    }

    @Test
    public void aFixTheServerDoesNotTakeIsKeptForTheNextUpload() throws Exception {
        // With the server stopped, the next fix cannot be uploaded.
        server.stop();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.0);
        fix.setLongitude(141.5);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The fix must turn up in the SaveLocationRecordsModel table, read through
        // Database.open(false).
        waitFor(() -> !SaveLocationRecordsModel.selectAll(Database.open(false)).isEmpty(), 10000);
        assertEquals(141.5, SaveLocationRecordsModel.selectAll(Database.open(false)).get(0).getLongitude(), 1e-6);
    }

}
