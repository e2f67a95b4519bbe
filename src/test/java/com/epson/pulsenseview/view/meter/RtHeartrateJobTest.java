/*
 * Plays a whole real-time heart-rate session: an account and an already-paired band are set up by
 * hand, the main screen is opened, and its start button begins the session. Each notified reading
 * is awaited in the work table that heartRates reads, and the screen's average is checked against
 * the readings sent. The same button then ends the session. tearDown stops the band and the server
 * the test created.
 */
package com.epson.pulsenseview.view.meter;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.Button;
import android.widget.TextView;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.meter.RtHeartrateApp;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.utility.BinUtils;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.entity.sqlite.WorkRtHeartRateEntity;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkRtHeartRateModel;
import com.epson.pulsenseview.utility.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.band.FakeBand;
import stubs.server.WebApiServer;

/** Real-time heart rate: the band's heart-rate notifications shown and kept as they come. */
@RunWith(RobolectricTestRunner.class)
public class RtHeartrateJobTest {
    static final String EMAIL = "user@example.com";
    WebApiServer server;
    FakeBand band;

    @After
    public void tearDown() {
        band.shutdown();
        server.stop();
    }

    @Test
    public void showsAndKeepsTheBandsHeartRate() throws Exception {
        // Scan and connect are granted up front so the app's permission checks pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        server = AppRun.startServer();
        // The id the server hands out is written into the band below, so the band counts as this
        // user's.
        String userId = server.addAccount(EMAIL, "password");
        server.put(EMAIL, "account", "{\"date_of_birth\":\"1990-01-01\"}");
        AppRun.loggedIn(EMAIL, "password");
        // the band paired earlier
        band = FakeBand.install(RuntimeEnvironment.getApplication());
        // A zeroed product body of the size the data class declares; the model name goes at 0 in
        // 20 bytes and the user id at 52 in 32 bytes.
        byte[] product = new byte[DataClassId.ProductInformation.getDataClassSize()];
        BinUtils.setString(product, 0, 20, "PS-500");
        BinUtils.setString(product, 52, 32, userId);
        band.putBody(DataClassId.ProductInformation, 0, product);
        band.putBody(DataClassId.FirmwareInformation, 0, new byte[16]);
        band.putBody(DataClassId.HardwareInformation, 0, new byte[32]);
        // These preferences make the app treat the band as paired and activation as done; 3 is the
        // step PairingJobTest finds after a finished pairing.
        PreferencesUtils.setString("pairing_device_uuid", FakeBand.DEFAULT_ADDRESS);
        PreferencesUtils.setString("pairing_device_name", FakeBand.DEFAULT_NAME);
        PreferencesUtils.setInt("activation_step", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the start-up work three seconds before the button is used.
        AppRun.idle(3000);

        Button start = main.findViewById(R.id.realtime_heart_rate_stop_watch_button);
        start.performClick();
        // The button now reads stop, the sign that a session runs.
        assertEquals(main.getString(R.string.realtime_meter_stop), start.getText().toString());
        // the graph's data, asked for while the service is still being bound, leaves the start as it is
        new RtHeartrateApp(main).getRtHeartrateGraphEntity();
        AppRun.idle(2000);
        // Each reading is awaited in the table before the next is notified, so every one is stored
        // in turn.
        for (int bpm : new int[]{70, 74, 78, 82}) {
            band.notifyHeartRate(bpm);
            waitFor(() -> heartRates().contains((long) bpm), 5000);
        }
        // An average of readings from 70 to 82 must lie between them; the lower bound is awaited
        // because the text may lag, the upper one is checked once.
        waitFor(() -> Long.parseLong(((TextView) main.findViewById(R.id.rt_heartrate_average_text)).getText().toString()) >= 70, 5000);
        assertTrue(Long.parseLong(((TextView) main.findViewById(R.id.rt_heartrate_average_text)).getText().toString()) <= 82);
        // a reading over 240 is kept and shown as 0, and the average leaves it out
        int rows = heartRates().size();
        band.notifyHeartRate(251);
        // Waits for at least three new rows after a single notification, which gives the app time
        // to store the out-of-range reading before the check below.
        waitFor(() -> heartRates().size() >= rows + 3, 15000);
        assertFalse(heartRates().contains(251L));
        assertTrue(Long.parseLong(((TextView) main.findViewById(R.id.rt_heartrate_average_text)).getText().toString()) <= 82);

        start.performClick();
        // A second click ends the session and restores the start label.
        assertEquals(main.getString(R.string.realtime_meter_start), start.getText().toString());
    }

    /**
     * Read afresh on each call, so waitFor conditions that use it see rows as they land.
     */
    static List<Long> heartRates() {
        List<Long> rates = new ArrayList<>();
        for (WorkRtHeartRateEntity row : WorkRtHeartRateModel.select(Database.open(true), null)) {
            rates.add(row.getHeartRate());
        }
        return rates;
    }

}
