/*
 * Walks a logged-in user through pairing a band, using a local web server and a FakeBand. setUp
 * puts the user's sign-up data, goal and alarm on the server and gives the band zeroed settings
 * plus product, firmware and hardware bodies with no user id. The tests then check what pairing
 * wrote to the band, to the server and to the app's pairing state. User steps go through click,
 * which waits out the click lock, and waitFor polls the running app until a view or dialog shows
 * up. Helpers near the end build and read the band's fixed-size byte bodies.
 */
package com.epson.pulsenseview.view.pairing;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.controller.PairingActivity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.service.upload.UploadService;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.dialog.BleEnablingDialog;
import com.epson.pulsenseview.wellnesscommunication.constant.UploadFlag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import stubs.band.FakeBand;
import stubs.server.WebApiServer;

/** Pairing a wristband after login: search, activation, pairing success, tutorial, main. */
@RunWith(RobolectricTestRunner.class)
public class PairingJobTest {
    static final String EMAIL = "user@example.com";
    static final String PASSWORD = "password1";
    WebApiServer server;
    FakeBand band;
    String userId;
    ActivityController<PairingActivity> pairingScreen;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: no click lock left by the screens of an earlier test
        OnClickStopper.unlock();
        server = AppRun.startServer();
        // The id returned here is what the band should hold once paired.
        userId = server.addAccount(EMAIL, PASSWORD);
        // what the user gave at sign-up, and the goal and alarm kept on the web
        server.put(EMAIL, "account", "{\"sex\":\"2\",\"date_of_birth\":\"1985-04-12\"}");
        server.put(EMAIL, "basic_info", "{\"height\":\"165.00\",\"physical_activity_level\":2}");
        server.put(EMAIL, "body_weights", "{\"date\":\"2024-05-01\",\"value\":\"58.50\"}");
        server.put(EMAIL, "goal", "{\"start_date\":\"2024-05-01\",\"end_date\":\"2024-08-01\","
                + "\"activity_goal\":{\"step\":9000,\"calorie_out\":2100,\"zone_duration\":1800}}");
        server.put(EMAIL, "alarm_setting", "{\"alarm1\":{\"enable_flag\":\"1\",\"alarm_time\":\"06:45\","
                + "\"move_day\":\"1111100\",\"check_window\":\"20\",\"delete_flag\":\"0\"}}");
        // Scan and connect are granted so the search runs without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // a band as it leaves the factory: its information and settings, no user yet
        band = FakeBand.install(app);
        // Each settings class gets a zeroed body of its declared size, so the app has something to
        // read and overwrite.
        for (DataClassId id : new DataClassId[]{DataClassId.TimeSetting, DataClassId.BioInformation, DataClassId.PhysicalFitness,
                DataClassId.SystemSetting, DataClassId.AlarmSetting, DataClassId.ManualSleepSetting, DataClassId.Target}) {
            band.putBody(id, 0, new byte[id.getDataClassSize()]);
        }
        // An empty user id, so the band belongs to no one, and address check byte 0.
        band.putBody(DataClassId.ProductInformation, 0, productInformation("", 0));
        // Firmware version at offset 0 of 16 bytes and serial at offset 2 of 32; both turn up in
        // device_infos on the server after pairing.
        band.putBody(DataClassId.FirmwareInformation, 0, ascii(16, 0, "1.2.3"));
        band.putBody(DataClassId.HardwareInformation, 0, ascii(32, 2, "SN00A1"));
    }

    @After
    public void tearDown() throws Exception {
        // the app lets the band go 5 s after its last command; its timers must not outlive the test
        waitFor(() -> !band.isLinked(), 10000);
        band.shutdown();
        server.stop();
    }

    @Test
    public void pairsBandThenSuccessTutorialAndMain() throws Exception {
        PairingActivity activity = loggedInToPairing();
        searchPs500(activity);
        pairListedBand(activity);
        waitFor(() -> activity.findViewById(R.id.goto_main) != null, 40000);

        // The app's pairing state now names the band.
        assertTrue(Global.getBle().isPairing());
        assertEquals(FakeBand.DEFAULT_NAME, Global.getBle().getPairingDeviceName());
        // the band now holds the web settings (the goal, the alarm) and whose band it is
        ByteBuffer target = le(band.getBody(DataClassId.Target, 0));
        assertEquals(9000, target.getInt(20));
        assertEquals(21000, target.getInt(16));
        // The alarm as bytes: enable 1; then the days "1111100", read with character i as bit i,
        // so bits 0 to 4 are set, giving 0x1F; then hour 6, minute 45 and the 20-minute window.
        byte[] alarm = band.getBody(DataClassId.AlarmSetting, 0);
        assertEquals(1, alarm[0]);
        assertEquals(0x1F, alarm[1]);
        assertEquals(6, alarm[2]);
        assertEquals(45, alarm[3]);
        assertEquals(20, alarm[4]);
        // Pairing wrote this account's id into the product body.
        assertEquals(userId, userIdOnBand());
        // and the server holds the device info read from the band
        String deviceInfos = server.get(EMAIL, "device_infos");
        // The whole JSON is the failure message, so a mismatch shows what the server got.
        assertTrue(deviceInfos, deviceInfos.contains("\"serial\":\"SN00A1\"") && deviceInfos.contains("\"fw_version\":\"1.2.3\""));

        click(activity, R.id.goto_main);
        click(activity, R.id.fragment_tutorial_button);
        // The tutorial's button starts the main screen; nextStarted waits up to five seconds for
        // that intent.
        Intent next = AppRun.nextStarted(activity, 5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Activation step 3 marks pairing as finished.
        assertEquals(3, PreferencesUtils.getInt("activation_step"));
    }

    @Test
    public void bandOfAnotherUserIsTakenOverOnlyWhenConfirmed() throws Exception {
        // The band already carries user id 999 and address check 1, plus one exercise summary
        // record.
        band.putBody(DataClassId.ProductInformation, 0, productInformation("999", 1));
        band.putBody(DataClassId.ExerciseSummary, 0, new byte[64]);
        PairingActivity activity = loggedInToPairing();
        searchPs500(activity);

        pairListedBand(activity);
        // The bar listed now is kept, to tell the listing that comes after the decline apart from
        // this one.
        View declinedBar = activity.findViewById(R.id.register_button);
        // Pairing reaches a dialog that asks whether to take over another user's band.
        waitFor(() -> reactivationDialog() != null, 60000);
        // Declining leaves the band with its old owner and the app unpaired.
        reactivationDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // the search starts again and lists the band anew
        waitFor(() -> activity.findViewById(R.id.register_button) != null
                && activity.findViewById(R.id.register_button) != declinedBar, 20000);
        assertFalse(Global.getBle().isPairing());
        assertEquals("999", userIdOnBand());

        pairListedBand(activity);
        waitFor(() -> reactivationDialog() != null, 60000);
        // Confirming goes on to the success page and writes this account's id to the band.
        reactivationDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.findViewById(R.id.goto_main) != null, 40000);
        assertTrue(Global.getBle().isPairing());
        assertEquals(userId, userIdOnBand());
        // the other user's records stay off this user's uploads
        assertEquals(UploadFlag.Uploaded, band.getUploadFlag(DataClassId.ExerciseSummary, 0));
    }

    @Test
    public void bandNotFoundShowsHelpAndSkipGoesOn() throws Exception {
        // With the band gone, the search finds nothing.
        band.shutdown();
        PairingActivity activity = loggedInToPairing();
        searchPs500(activity);
        // The search ends with a help link and no listed band.
        waitFor(() -> activity.findViewById(R.id.link_bar).getVisibility() == View.VISIBLE, 10000);
        assertNull(activity.findViewById(R.id.register_button));
        // The link opens the error detail web screen.
        click(activity, R.id.link);
        assertEquals(ErrorDetailWebActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Skip finishes the flow unpaired, yet the activation step still reaches 3.
        click(activity, R.id.skip);
        waitFor(() -> activity.findViewById(R.id.goto_main) != null, 5000);
        assertFalse(Global.getBle().isPairing());
        assertEquals(3, PreferencesUtils.getInt("activation_step"));
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Both the state and the enabled flag are turned off, so the app sees Bluetooth as off
        // whichever one it reads.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        shadowOf(adapter).setEnabled(false);
        PairingActivity activity = loggedInToPairing();
        searchPs500(activity);
        // The app asks through a dialog fragment, found here by its tag.
        BleEnablingDialog dialog = BleEnablingDialog.findInstance(activity.getSupportFragmentManager(), "BleEnablingDialog");
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(adapter::isEnabled, 5000);
        // the system announces the adapter's new state (Robolectric's adapter only changes it)
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        // Previous state turning on and new state on: the broadcast the app waits for before it
        // searches.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_ON)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The search then lists the band.
        waitFor(() -> activity.findViewById(R.id.register_button) != null, 15000);
    }

    @Test
    public void settingsPairsAndDeletesThePairing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the system hosts the upload service the main screen binds
        app.bindService(new Intent(app, UploadService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {}
            public void onServiceDisconnected(ComponentName name) {}
        }, Context.BIND_AUTO_CREATE);
        PairingActivity pairing = loggedInToPairing();
        // Skipping reaches main with no band, so the pairing below is done from settings.
        click(pairing, R.id.skip);
        waitFor(() -> pairing.findViewById(R.id.goto_main) != null, 5000);
        click(pairing, R.id.goto_main);
        click(pairing, R.id.fragment_tutorial_button);
        Intent mainIntent = AppRun.nextStarted(pairing, 5000);
        // The pairing screen is taken down before main is started by hand from its intent.
        pairingScreen.pause().stop().destroy();
        MainActivity main = (MainActivity) AppRun.start(mainIntent);
        // Main is ready once the settings menu row exists.
        waitFor(() -> main.findViewById(R.id.tableNewSettingMenu) != null, 5000);
        click(main, R.id.back_button);
        click(main, R.id.tableNewSettingMenu);
        click(main, R.id.tableRow_pairing);
        // The add button belongs to the wristband page, which offers it while nothing is paired.
        waitFor(() -> main.findViewById(R.id.add_button) != null, 5000);

        // Adding runs the same search and listing steps as the pairing screen.
        click(main, R.id.add_button);
        searchPs500(main);
        pairListedBand(main);
        // back on the wristband page, which names the paired band
        waitFor(() -> main.findViewById(R.id.device_name).getVisibility() == View.VISIBLE, 40000);
        assertTrue(Global.getBle().isPairing());
        assertEquals(userId, userIdOnBand());

        // Edit, stop and delete remove the pairing; the page then offers add again.
        click(main, R.id.edit_button);
        click(main, R.id.stop_button);
        click(main, R.id.delete_button);
        assertFalse(Global.getBle().isPairing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_button).getVisibility());
    }

    // ---- the user's steps ----

    PairingActivity loggedInToPairing() throws Exception {
        // A user with no paired band is sent to the pairing screen next, which the assert checks.
        Intent next = AppRun.loggedIn(EMAIL, PASSWORD);
        assertEquals(PairingActivity.class.getName(), next.getComponent().getClassName());
        // Kept in the field so that a test can take the screen down later.
        pairingScreen = Robolectric.buildActivity(PairingActivity.class, next).setup();
        return pairingScreen.get();
    }

    static void searchPs500(Activity activity) throws Exception {
        // Half a second lets the screen settle before the first tap.
        AppRun.idle(500);
        // Picks the model, then steps through its three guide pages; the last one starts the
        // search.
        click(activity, R.id.select_ps500);
        click(activity, R.id.ps500_1of3_next_button);
        click(activity, R.id.ps500_2of3_next_button);
        click(activity, R.id.ps500_3of3_next_button);
    }

    static void pairListedBand(Activity activity) throws Exception {
        // The register button appears only once the band is listed.
        waitFor(() -> activity.findViewById(R.id.register_button) != null, 10000);
        click(activity, R.id.register_button);
    }

    /** Taps a view once the screen has settled (the app drops taps while a transition holds its click lock). */
    static void click(Activity activity, int id) throws InterruptedException {
        // Taps made while the lock is set would be dropped.
        waitFor(() -> !OnClickStopper.isLock(), 5000);
        View view = activity.findViewById(id);
        // If the view is missing, the failure message is the id's resource name.
        assertNotNull(activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        // A short idle lets the click's work run.
        AppRun.idle(300);
    }

    /** Runs the app (looper and the services it starts) until the condition holds; fails after the time. */

    static AlertDialog reactivationDialog() {
        // Only a dialog that is still showing counts, so an earlier dismissed dialog reads as
        // none.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    // ---- the band's bodies ----

    String userIdOnBand() {
        // The user id field at 52 is 32 bytes; trim strips the zero padding because NUL sorts
        // below space, so "999" followed by 29 zeros gives "999".
        return new String(band.getBody(DataClassId.ProductInformation, 0), 52, 32, StandardCharsets.US_ASCII).trim();
    }

    /** ProductInformation: product name, service id 0, user id at 52, address check at 84. */
    static byte[] productInformation(String userId, int addressCheck) {
        // A 128-byte body: the name at 0, then the whole 32-byte user id field copied in, so an
        // empty id leaves zeros there, then the check byte at 84.
        byte[] body = ascii(128, 0, "PS-500");
        System.arraycopy(ascii(32, 0, userId), 0, body, 52, 32);
        body[84] = (byte) addressCheck;
        return body;
    }

    static byte[] ascii(int size, int offset, String text) {
        // Zero-filled to size, with the text's ASCII bytes copied in at offset; text that runs
        // past the end throws.
        byte[] body = new byte[size];
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, body, offset, bytes.length);
        return body;
    }

    static ByteBuffer le(byte[] body) {
        // Wraps the same array and reads it little-endian, the order in which the band's numbers
        // are read here.
        return ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
    }
}
