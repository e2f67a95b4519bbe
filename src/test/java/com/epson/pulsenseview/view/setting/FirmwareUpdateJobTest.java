/*
 * Runs the wristband firmware update from settings against a stub server and a FakeBand. setUp
 * publishes a 3000-byte image as 01.10, installs a band that reports 01.05, and stores pairing
 * preferences so the app treats the band as paired. The main test taps through the menus, starts
 * the update, checks the bytes the band received and the progress, runs the restart timer through
 * reflection, and confirms the result on the completion activity. Helpers locate the firmware
 * fragment in nested fragment managers and tap only once the app's click lock clears.
 */
package com.epson.pulsenseview.view.setting;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.controller.FirmwareUpdateCompleteActivity;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.NewBadgeHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.RebootConfirmHelper;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.dialog.FirmupdateProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.band.FakeBand;
import stubs.server.WebApiServer;

/** Updating the band's firmware from the wristband settings: list, download, transfer, reset, check. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateJobTest {
    static final String EMAIL = "user@example.com";
    static final String PASSWORD = "password1";
    WebApiServer server;
    FakeBand band;
    byte[] image;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The click lock is static app state; clearing it first keeps click() from waiting on a
        // lock that was never released before this test.
        OnClickStopper.unlock();
        // Granting both Bluetooth permissions up front lets the app's permission checks pass
        // without a system prompt.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        server = AppRun.startServer();
        server.addAccount(EMAIL, PASSWORD);
        server.put(EMAIL, "account", "{\"sex\":\"1\",\"date_of_birth\":\"1980-05-06\"}");
        // the list offers 01.10 for this model; a small image keeps the transfer short
        image = new byte[3000];
        Arrays.fill(image, (byte) 0x5A);
        File file = File.createTempFile("firmware", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), image);
        // The image is registered under this model string and version, which is what the firmware
        // list later offers.
        server.addFirmware("PS-500 Android Series", "01.10", file);
        // a band running 01.05, paired earlier (as the pairing screens store it)
        band = FakeBand.install(app);
        band.putBody(DataClassId.FirmwareInformation, 0, version("01.05"));
        // Zero-filled bodies of each class's declared size give the app readable hardware and
        // system records.
        band.putBody(DataClassId.HardwareInformation, 0, new byte[DataClassId.HardwareInformation.getDataClassSize()]);
        band.putBody(DataClassId.SystemSetting, 0, new byte[DataClassId.SystemSetting.getDataClassSize()]);
        // Activation step 3 plus the stored address and name are the preferences that mark the
        // band as already paired.
        PreferencesUtils.setInt("activation_step", 3);
        PreferencesUtils.setString("pairing_device_uuid", FakeBand.DEFAULT_ADDRESS);
        PreferencesUtils.setString("pairing_device_name", FakeBand.DEFAULT_NAME);
    }

    @After
    public void tearDown() throws Exception {
        // the app lets the band go 5 s after its last command; its timers must not outlive the test
        waitFor(() -> !band.isLinked(), 10000);
        band.shutdown();
        server.stop();
    }

    @Test
    public void updatesBandFirmwareAndConfirmsNewVersion() throws Exception {
        Intent next = AppRun.loggedIn(EMAIL, PASSWORD);
        // loggedIn returns the intent for the next screen, and the rest of the test assumes that
        // screen is the main one.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = (MainActivity) AppRun.start(next);
        waitFor(() -> main.findViewById(R.id.immersive_mode_back_button) != null, 5000);

        // menu, settings, wristband (after the nearby-device explanation), firmware
        click(main, R.id.immersive_mode_back_button);
        click(main, R.id.tableNewSettingMenu);
        click(main, R.id.tableRow_device);
        // The nearby-device explanation must be accepted with its positive button before the
        // wristband screen opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.findViewById(R.id.tableRowFirmware) != null, 10000);
        AppRun.idle(1000);
        click(main, R.id.tableRowFirmware);

        // the page offers 01.10 for the band's 01.05, and the "new" badge shows
        Fragment page = firmwarePage(main);
        View ok = page.getView().findViewById(R.id.buttonOk);
        // OK enables only after the offered version and the band's version have both been read, so
        // the text checks below rely on this wait.
        waitFor(ok::isEnabled, 15000);
        assertEquals("01.10", text(page, R.id.text_progress_name));
        assertTrue(text(page, R.id.text_version_from_to), text(page, R.id.text_version_from_to).contains("01.05"));
        assertTrue(NewBadgeHelper.getNewBadgeStateWristBand());

        // OK: download, transfer with progress, reset; then the wait for the band's restart
        click(main, ok);
        // The firmware-update alert showing marks the end of download, transfer and reset.
        waitFor(() -> DialogHelper.getFirmupdatekAlert() != null && DialogHelper.getFirmupdatekAlert().isShowing(), 20000);
        assertTrue(Arrays.equals(image, band.getFirmwareImage()));
        assertEquals(getString(R.string.setting_firmupdate_transfer_completed), text(page, R.id.text_progress_state));
        ProgressBar bar = page.getView().findViewById(R.id.progressBar);
        // Progress counts bytes, so a complete transfer of this image ends at 3000.
        assertEquals(image.length, bar.getProgress());
        assertFalse(NewBadgeHelper.getNewBadgeStateWristBand());

        // the band restarts on the new image and reports its version (the image's layout is the
        // band's own, so the test gives the restarted band its new firmware information); the
        // screen's two-minute wait for the restart is ended rather than slept through
        band.putBody(DataClassId.FirmwareInformation, 0, version("01.10"));
        // timerExec is private, so it is called through reflection; renaming it makes
        // getDeclaredMethod throw NoSuchMethodException.
        Method timerExec = FirmwareSettingFragment.class.getDeclaredMethod("timerExec");
        timerExec.setAccessible(true);
        timerExec.invoke(page);
        // The check screen is the next activity the main screen starts, and the test waits up to 5
        // s for it.
        Intent check = AppRun.nextStarted(main, 5000);
        assertEquals(FirmwareUpdateCompleteActivity.class.getName(), check.getComponent().getClassName());

        // the complete screen reads the band's version and confirms the update
        ActivityController<FirmwareUpdateCompleteActivity> complete =
                Robolectric.buildActivity(FirmwareUpdateCompleteActivity.class, check).setup();
        waitFor(() -> resultDialog() != null, 20000);
        String confirmation = shadowOf(resultDialog()).getMessage().toString();
        // The expected text is the resource string formatted with the model name argument.
        assertTrue(confirmation, confirmation.contains(getString(R.string.setting_firmupdate_check_result_completion, "PS-500")));
        click(complete.get(), resultDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(complete.get().isFinishing());
        // The positive button finishes the activity with the confirmed version in the
        // "firmVersion" extra.
        assertEquals("01.10", shadowOf(complete.get()).getResultIntent().getStringExtra("firmVersion"));
        // Takes the completion activity through its remaining lifecycle before tearDown waits for
        // the band link to drop.
        complete.pause().stop().destroy();
    }

    @Test
    public void shutdownAfterSecurityChangeCountsAsReboot() throws Exception {
        // an update across 01.03 left the security change pending; then the phone shuts down
        RebootConfirmHelper.securityChanged();
        // The shutdown broadcast goes to receivers registered in the app; the idle gives them time
        // to run before isRebooted is checked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        AppRun.idle(500);
        assertTrue(RebootConfirmHelper.isRebooted());
    }

    @Test
    public void progressDialogShowsTheFirmwareLayout() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DialogFragment progress = FirmupdateProgressDialog.newInstance(FirmupdateProgressDialog.POSITION_TOP);
        progress.show(host.getSupportFragmentManager(), "progress");
        // The idle lets the show transaction commit, so getDialog() is non-null below.
        AppRun.idle(300);
        assertNotNull(progress.getDialog().findViewById(R.id.countdown_in_sec));
    }

    /**
     * Builds a FirmwareInformation body with the ASCII version at the front and zeros after it;
     * "01.05" fills indexes 0 to 4. Text longer than the body makes arraycopy throw.
     */
    static byte[] version(String version) {
        byte[] body = new byte[DataClassId.FirmwareInformation.getDataClassSize()];
        byte[] text = version.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, body, 0, text.length);
        return body;
    }

    static String getString(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is absent.
     */
    static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    static AlertDialog resultDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Depth-first search across the activity's top-level fragments in order; returns the first
     * firmware page found, or null.
     */
    static Fragment firmwarePage(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            Fragment page = firmwarePage(fragment);
            if (page != null) return page;
        }
        return null;
    }

    static Fragment firmwarePage(Fragment fragment) {
        if (fragment instanceof FirmwareSettingFragment) return fragment;
        // Recurses into child fragment managers, because the firmware page sits inside nested
        // fragments.
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            Fragment page = firmwarePage(child);
            if (page != null) return page;
        }
        return null;
    }

    static void click(Activity activity, int id) throws InterruptedException {
        View view = activity.findViewById(id);
        // The resource entry name is the failure message, so a missing view is reported by its id
        // name.
        assertNotNull(activity.getResources().getResourceEntryName(id), view);
        click(activity, view);
    }

    /** Taps a view once the screen has settled (the app drops taps while a transition holds its click lock). */
    static void click(Activity activity, View view) throws InterruptedException {
        // Waits up to 5 s for the lock to clear, then gives 500 ms for the tap's work to run.
        waitFor(() -> !OnClickStopper.isLock(), 5000);
        view.performClick();
        AppRun.idle(500);
    }

    /** Runs the app until the condition holds; fails after the time. */
}
