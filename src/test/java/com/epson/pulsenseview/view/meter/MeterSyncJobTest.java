/*
 * Drives the main screen through a real start-up against a FakeBand and a local web server, then
 * checks what the meters show, what reached the server and which upload flags the band holds. Each
 * test first pairs the band with a summary body built by simpleSummary. startMainAndSync then
 * opens the screen and blocks until the sync the screen launches has ended. The server is started
 * before loggedInUser, which takes it. tearDown hands the screen, band and server to AppRun so
 * that none of them outlives the test.
 */
package com.epson.pulsenseview.view.meter;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.utility.BinUtils;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.SaveMeasureDataRecordsModel;
import com.epson.pulsenseview.view.mainapp.meter_graph.UpdateButton;
import com.epson.pulsenseview.wellnesscommunication.constant.UploadFlag;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.band.FakeBand;
import stubs.server.WebApiServer;

/**
 * The main screen after login and pairing: it syncs with the band at start (simple summary, time,
 * uploads, write-backs, web caches) and its meters show what the band's summary carries.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterSyncJobTest {
    private static final String EMAIL = "user@example.com";
    private WebApiServer server;
    private String userId;
    private FakeBand band;
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: no click lock left by the screens of an earlier test
        OnClickStopper.unlock();
        AppRun.reopenDatabases();
        server = AppRun.startServer();
        band = FakeBand.install(app);
        // The login needs the server started just above; the JSON holds the account fields stored
        // for the user.
        userId = AppRun.loggedInUser(server, EMAIL, "{\"sex\":\"1\",\"date_of_birth\":\"1990-04-01\"}");
    }

    @After
    public void tearDown() throws Exception {
        AppRun.stopWhenBandLetGo(mainScreen, band, server);
    }

    @Test
    public void metersShowTheBandsDayAfterTheSync() throws Exception {
        AppRun.pairedBand(band, userId, 6500, simpleSummary(0));
        startMainAndSync();

        MeterGroupView meters = main.findViewById(R.id.meter_group);
        // The 1500 + 500 steps written by simpleSummary give the 2000 on the step meter.
        assertEquals(2000f, meters.getMeterRenderer("meter.step").getTextValue(), 0f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.customview_step_target_reach).getVisibility());
        // One devicedata entry on the server and the Uploaded flag on the band's first measurement
        // log show that the day went up once.
        assertEquals(1, deviceData().size());
        assertEquals(UploadFlag.Uploaded, band.getUploadFlag(DataClassId.MeasurementLog, 0));
    }

    @Test
    public void aSummaryOfAnotherFormatVersionIsNotShown() throws Exception {
        AppRun.pairedBand(band, userId, 6500, simpleSummary(1));
        startMainAndSync();

        MeterGroupView meters = main.findViewById(R.id.meter_group);
        // The same body with format byte 1 leaves the step meter at 0, so a summary of an unknown
        // version is not read into the meters.
        assertEquals(0f, meters.getMeterRenderer("meter.step").getTextValue(), 0f);
    }

    @Test
    public void aBandPairedToAnotherUserIsNotUploaded() throws Exception {
        // The band is paired with a user id other than the logged-in one, so its records must not
        // reach this account.
        AppRun.pairedBand(band, "another-user", 6500, simpleSummary(0));
        startMainAndSync();

        assertEquals(0, deviceData().size());
        assertEquals(UploadFlag.NotUploaded, band.getUploadFlag(DataClassId.MeasurementLog, 0));
    }

    @Test
    public void aFailedUploadIsSentAgainFromTheSaveTable() throws Exception {
        AppRun.pairedBand(band, userId, 6500, simpleSummary(0));
        int port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:", ""));
        // Stopped before the screen opens, so the start-up sync's upload fails.
        server.stop();
        startMainAndSync();
        // The failed upload leaves one row in the save table, and the band's record stays
        // NotUploaded.
        assertEquals(1, SaveMeasureDataRecordsModel.select(Database.open(false), null).size());
        assertEquals(UploadFlag.NotUploaded, band.getUploadFlag(DataClassId.MeasurementLog, 0));

        // the server is back; the band's next summary starts a sync from the main screen
        server.start(port);
        band.sendSummaryReady();
        // The flag turns Uploaded first; waiting for the sequence to end as well keeps the server
        // and table checks below from racing the rest of the sync.
        waitFor(() -> band.getUploadFlag(DataClassId.MeasurementLog, 0) == UploadFlag.Uploaded, 60000);
        waitFor(() -> !main.getSequenceController().isSyncSequenceRunning(), 60000);

        assertEquals(1, deviceData().size());
        // The resend empties the save table.
        assertEquals(0, SaveMeasureDataRecordsModel.select(Database.open(false), null).size());
    }

    @Test
    public void theReloadButtonDrawsTheProgressSetWhileItSyncs() throws Exception {
        AppRun.pairedBand(band, userId, 6500, simpleSummary(0));
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        UpdateButton button = main.findViewById(R.id.meter_graph_reload_button_layout_base);
        assertEquals(UpdateButton.Icon.UPDATE, button.getIcon());
        // Half progress; the draw below must pick the progress drawable rather than the plain
        // update icon asserted above.
        button.setProgress(0.5f);
        Canvas canvas = new Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        button.draw(canvas);
        // The shadow canvas records the drawables drawn on it by resource name, which is what this
        // matches.
        assertTrue(shadowOf(canvas).getDescription().contains("drawable/i01_meter_view_reloadnow_btn_progress_2x"));
        // The start-up sync is still running; letting it end keeps tearDown from stopping the
        // screen mid-sync.
        waitFor(() -> !main.getSequenceController().isSyncSequenceRunning(), 60000);
    }

    /** Today first of the summary's three days: 2000 steps (1500 at 9 h, 500 at 10 h). */
    private static byte[] simpleSummary(int version) {
        byte[] body = AppRun.todaySummary();
        // Byte 0 is the format version the meters check, as
        // aSummaryOfAnotherFormatVersionIsNotShown shows.
        BinUtils.setByte(body, 0, version);
        BinUtils.setInt(body, 4, 1600);
        // Hourly step counts are shorts from offset 416, two bytes per hour, so hour 9 sits at 434
        // and hour 10 at 436.
        BinUtils.setShort(body, 416 + 9 * 2, 1500);
        BinUtils.setShort(body, 416 + 10 * 2, 500);
        // A second table of per-hour shorts starts at 464 and gets the same value for hours 9 and
        // 10.
        BinUtils.setShort(body, 464 + 9 * 2, 3600);
        BinUtils.setShort(body, 464 + 10 * 2, 3600);
        return body;
    }

    /** Opens the main screen, which syncs with the band as it starts, and waits for the sync to end. */
    private void startMainAndSync() throws Exception {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        // The sync must already be running right after setup; without this check the wait below
        // would pass even if the screen never started one.
        assertTrue(main.getSequenceController().isSyncSequenceRunning());
        waitFor(() -> !main.getSequenceController().isSyncSequenceRunning(), 60000);
    }

    private com.google.gson.JsonArray deviceData() {
        // The server returns the account's devicedata as JSON text; the array's length counts the
        // uploaded entries.
        return JsonParser.parseString(server.get(EMAIL, "devicedata")).getAsJsonArray();
    }

}
