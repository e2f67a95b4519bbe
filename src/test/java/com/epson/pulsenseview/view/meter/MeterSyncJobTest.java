package com.epson.pulsenseview.view.meter;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.model.BinaryModelFactory;
import com.epson.pulsenseview.ble.model.BioInformationModel;
import com.epson.pulsenseview.ble.model.ProductInformationModel;
import com.epson.pulsenseview.ble.utility.BinUtils;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.SaveMeasureDataRecordsModel;
import com.epson.pulsenseview.model.sqlite.database.CipherDatabase;
import com.epson.pulsenseview.model.sqlite.database.MemoryDatabase;
import com.epson.pulsenseview.utility.PreferencesUtils;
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

import java.util.Calendar;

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
        reopenDatabases();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        server = AppRun.startServer();
        userId = server.addAccount(EMAIL, "password");
        server.put(EMAIL, "account", "{\"sex\":\"1\",\"date_of_birth\":\"1990-04-01\"}");
        server.put(EMAIL, "basic_info", "{\"height\":\"170.00\",\"physical_activity_level\":2}");
        server.put(EMAIL, "goal", "{\"activity_goal\":{\"step\":1800,\"calorie_out\":2500,\"zone_duration\":3600}}");
        band = FakeBand.install(app);
        AppRun.loggedIn(EMAIL, "password");
    }

    @After
    public void tearDown() throws Exception {
        if (mainScreen != null) mainScreen.pause().stop().destroy();
        // the app lets the band go 5 s after its last command; its timers must not outlive the test
        waitFor(() -> !band.isLinked(), 10000);
        band.shutdown();
        server.stop();
    }

    @Test
    public void metersShowTheBandsDayAfterTheSync() throws Exception {
        pairedBand(userId, 0);
        startMainAndSync();

        MeterGroupView meters = main.findViewById(R.id.meter_group);
        assertEquals(2000f, meters.getMeterRenderer("meter.step").getTextValue(), 0f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.customview_step_target_reach).getVisibility());
        assertEquals(1, deviceData().size());
        assertEquals(UploadFlag.Uploaded, band.getUploadFlag(DataClassId.MeasurementLog, 0));
    }

    @Test
    public void aSummaryOfAnotherFormatVersionIsNotShown() throws Exception {
        pairedBand(userId, 1);
        startMainAndSync();

        MeterGroupView meters = main.findViewById(R.id.meter_group);
        assertEquals(0f, meters.getMeterRenderer("meter.step").getTextValue(), 0f);
    }

    @Test
    public void aBandPairedToAnotherUserIsNotUploaded() throws Exception {
        pairedBand("another-user", 0);
        startMainAndSync();

        assertEquals(0, deviceData().size());
        assertEquals(UploadFlag.NotUploaded, band.getUploadFlag(DataClassId.MeasurementLog, 0));
    }

    @Test
    public void aFailedUploadIsSentAgainFromTheSaveTable() throws Exception {
        pairedBand(userId, 0);
        int port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:", ""));
        server.stop();
        startMainAndSync();
        assertEquals(1, SaveMeasureDataRecordsModel.select(Database.open(false), null).size());
        assertEquals(UploadFlag.NotUploaded, band.getUploadFlag(DataClassId.MeasurementLog, 0));

        // the server is back; the band's next summary starts a sync from the main screen
        server.start(port);
        band.sendSummaryReady();
        waitFor(() -> band.getUploadFlag(DataClassId.MeasurementLog, 0) == UploadFlag.Uploaded, 60000);
        waitFor(() -> !main.getSequenceController().isSyncSequenceRunning(), 60000);

        assertEquals(1, deviceData().size());
        assertEquals(0, SaveMeasureDataRecordsModel.select(Database.open(false), null).size());
    }

    /**
     * The band as pairing left it (activation wrote this user's id and body data), holding one
     * measurement not yet uploaded and a simple summary of today, and the app's pairing record.
     */
    private void pairedBand(String bandUserId, int summaryVersion) {
        ProductInformationModel product = (ProductInformationModel) BinaryModelFactory.create(ProductInformationModel.class,
                new byte[DataClassId.ProductInformation.getDataClassSize()]);
        BinUtils.setString(product.getBytes(), 0, 20, "PS-500");
        product.setUserID(bandUserId);
        band.putBody(DataClassId.ProductInformation, 0, product.getBytes());
        BioInformationModel bio = (BioInformationModel) BinaryModelFactory.create(BioInformationModel.class,
                new byte[DataClassId.BioInformation.getDataClassSize()]);
        bio.setSex(1);
        bio.setHeight(17000);
        bio.setWeight(6500);
        bio.setBirthday(new SimpleDate(1990, 4, 1));
        bio.setPhysicalAcitivityLevel(175);
        band.putBody(DataClassId.BioInformation, 0, bio.getBytes());
        for (DataClassId id : new DataClassId[]{DataClassId.FirmwareInformation, DataClassId.HardwareInformation,
                DataClassId.TimeSetting, DataClassId.PhysicalFitness, DataClassId.SystemSetting, DataClassId.Target,
                DataClassId.AlarmSetting, DataClassId.ManualSleepSetting, DataClassId.MeasurementSummary}) {
            band.putBody(id, 0, new byte[id.getDataClassSize()]);
        }
        band.putBody(DataClassId.MeasurementLog, 0, new byte[40]);
        band.putBody(DataClassId.SimpleSummary, 0, simpleSummary(summaryVersion));
        PreferencesUtils.setString("pairing_device_uuid", FakeBand.DEFAULT_ADDRESS);
        PreferencesUtils.setString("pairing_device_name", FakeBand.DEFAULT_NAME);
    }

    /** Today first of the summary's three days: 2000 steps (1500 at 9 h, 500 at 10 h). */
    private static byte[] simpleSummary(int version) {
        byte[] body = new byte[DataClassId.SimpleSummary.getDataClassSize()];
        Calendar today = Calendar.getInstance();
        BinUtils.setByte(body, 0, version);
        BinUtils.setByte(body, 1, today.get(Calendar.YEAR) - 2000);
        BinUtils.setByte(body, 2, today.get(Calendar.MONTH) + 1);
        BinUtils.setByte(body, 3, today.get(Calendar.DAY_OF_MONTH));
        BinUtils.setInt(body, 4, 1600);
        BinUtils.setShort(body, 416 + 9 * 2, 1500);
        BinUtils.setShort(body, 416 + 10 * 2, 500);
        BinUtils.setShort(body, 464 + 9 * 2, 3600);
        BinUtils.setShort(body, 464 + 10 * 2, 3600);
        return body;
    }

    /** Opens the main screen, which syncs with the band as it starts, and waits for the sync to end. */
    private void startMainAndSync() throws Exception {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        assertTrue(main.getSequenceController().isSyncSequenceRunning());
        waitFor(() -> !main.getSequenceController().isSyncSequenceRunning(), 60000);
    }

    /** A new process opens this test's databases; the app holds its open ones in statics. */
    private static void reopenDatabases() throws Exception {
        for (Class<?> type : new Class<?>[]{CipherDatabase.class, MemoryDatabase.class}) {
            for (String name : new String[]{"instance", "database"}) {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    private com.google.gson.JsonArray deviceData() {
        return JsonParser.parseString(server.get(EMAIL, "devicedata")).getAsJsonArray();
    }

}
