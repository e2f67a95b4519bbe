package com.epson.pulsenseview.view.mainapp;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.band.FakeBand;
import stubs.server.WebApiServer;

/**
 * The main screen's notices: the news dialog and "new" badge while the help site's news page has
 * changed since the user read it, the data update dialog after 15 days without an upload, and the
 * badge for a newer firmware.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesJobTest {
    private static final String EMAIL = "user@example.com";
    private WebApiServer server;
    private FakeBand band;
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;
    private String news;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OnClickStopper.unlock();
        AppRun.reopenDatabases();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        server = AppRun.startServer();
        String userId = server.addAccount(EMAIL, "password");
        server.put(EMAIL, "account", "{\"sex\":\"1\",\"date_of_birth\":\"1990-04-01\"}");
        band = FakeBand.install(app);
        AppRun.loggedIn(EMAIL, "password");
        AppRun.pairedBand(band, userId, 6500, AppRun.todaySummary());
        news = HelpUrl.getNewsURL();
        server.putHelpPage(Uri.parse(news).getPath(), "<html>news</html>");
    }

    @After
    public void tearDown() throws Exception {
        try {
            if (mainScreen != null) mainScreen.pause().stop().destroy();
            // the app lets the band go 5 s after its last command (after a return from the
            // background it may keep a standby link); its timers must not outlive the test
            AppRun.idleUntilBandLetGo(band, 8000);
        } finally {
            band.shutdown();
            server.stop();
        }
    }

    @Test
    public void newsBadgeStaysUntilTheNewsIsReadAndComesBackWhenItChanges() throws Exception {
        startMain();
        waitFor(() -> dialog(R.string.information_news_alert) != null, 20000);
        assertEquals(R.drawable.nav_setting_button_new, backgroundOf(R.id.back_button));

        // "later": the badge stays, in the menu too; the information page's news row opens the page
        press(dialog(R.string.information_news_alert), DialogInterface.BUTTON_NEGATIVE);
        click(R.id.back_button);
        assertEquals(View.VISIBLE, main.findViewById(R.id.image_base_information_menu).getVisibility());
        click(R.id.tableRowInformation);
        assertEquals(View.VISIBLE, main.findViewById(R.id.image_infomation_new).getVisibility());
        click(R.id.tableRowInformationNews);
        assertEquals(news, shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.image_infomation_new).getVisibility());
        click(R.id.settings_information_menu_button);
        click(R.id.tableRowMeter);
        assertEquals(R.drawable.nav_setting_button, backgroundOf(R.id.back_button));

        // back to the app: the page is unchanged, so neither dialog nor badge
        restartMain();
        assertNull(dialog(R.string.information_news_alert));
        assertEquals(R.drawable.nav_setting_button, backgroundOf(R.id.back_button));

        // the news changes: dialog and badge again
        server.putHelpPage(Uri.parse(news).getPath(), "<html>more news</html>");
        restartMain();
        waitFor(() -> dialog(R.string.information_news_alert) != null, 20000);
        assertEquals(R.drawable.nav_setting_button_new, backgroundOf(R.id.back_button));
    }

    @Test
    public void dataUpdateDialogAfterFifteenDaysThenNewsAndFirmwareBadge() throws Exception {
        // the band runs 01.05, the server offers 01.10; the last upload was 16 days ago
        File file = File.createTempFile("firmware", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[16]);
        server.addFirmware("PS-500 Android Series", "01.10", file);
        band.putBody(DataClassId.FirmwareInformation, 0, version("01.05"));
        PermanentPreferencesUtils.setString("last_update",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 16 * 86400000L)));
        startMain();

        // OK goes on to the news check; "now" opens the news page
        waitFor(() -> dialog(R.string.information_data_update_alert) != null, 20000);
        press(dialog(R.string.information_data_update_alert), DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> dialog(R.string.information_news_alert) != null, 20000);
        press(dialog(R.string.information_news_alert), DialogInterface.BUTTON_POSITIVE);
        assertEquals(news, shadowOf(main).getNextStartedActivity().getDataString());

        // the news is read, the firmware still shows the badge, on the main screen and the menu's settings row
        waitFor(() -> !main.getSequenceController().isSyncSequenceRunning(), 40000);
        assertEquals(R.drawable.nav_setting_button_new, backgroundOf(R.id.back_button));
        click(R.id.back_button);
        assertEquals(View.VISIBLE, main.findViewById(R.id.image_base_settings_menu).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.image_base_information_menu).getVisibility());
    }

    private void startMain() throws Exception {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        waitFor(() -> !main.getSequenceController().isSyncSequenceRunning(), 40000);
    }

    /** The user leaves the app and comes back to the main screen; its update runs to the end. */
    private void restartMain() throws Exception {
        mainScreen.pause().stop();
        AppRun.idle(500);
        mainScreen.restart().start().resume();
        AppRun.idle(1000);
        waitFor(() -> !main.getSequenceController().isSyncSequenceRunning(), 40000);
        AppRun.idle(1000);
    }

    /** The dialog on screen if it shows the given message. */
    private AlertDialog dialog(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && main.getString(message).equals(shadowOf(dialog).getMessage().toString()) ? dialog : null;
    }

    private static void press(AlertDialog dialog, int button) throws InterruptedException {
        dialog.getButton(button).performClick();
        AppRun.idle(500);
    }

    private int backgroundOf(int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Taps a view once the screen has settled (the app drops taps while a transition holds its click lock). */
    private void click(int id) throws InterruptedException {
        waitFor(() -> !OnClickStopper.isLock(), 10000);
        main.findViewById(id).performClick();
        AppRun.idle(500);
    }

    private static byte[] version(String version) {
        byte[] body = new byte[DataClassId.FirmwareInformation.getDataClassSize()];
        byte[] text = version.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, body, 0, text.length);
        return body;
    }
}
