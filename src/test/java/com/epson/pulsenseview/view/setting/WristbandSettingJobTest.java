package com.epson.pulsenseview.view.setting;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.constant.Notification;
import com.epson.pulsenseview.ble.model.BinaryModelFactory;
import com.epson.pulsenseview.ble.model.BioInformationModel;
import com.epson.pulsenseview.ble.model.ProductInformationModel;
import com.epson.pulsenseview.ble.model.SystemSettingModel;
import com.epson.pulsenseview.ble.utility.BinUtils;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.EnumSet;

import stubs.band.FakeBand;
import stubs.server.WebApiServer;

/** The wristband settings screen, opened from the main screen's menu with the band paired; changes reach the server and the band. */
@RunWith(RobolectricTestRunner.class)
public class WristbandSettingJobTest {
    private static final String EMAIL = "user@example.com";
    private WebApiServer server;
    private FakeBand band;
    private MainActivity main;
    private ActivityController<MainActivity> mainController;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        server = AppRun.startServer();
        String userId = server.addAccount(EMAIL, "password");
        server.put(EMAIL, "account", "{\"sex\":\"1\",\"date_of_birth\":\"1990-04-01\",\"unit_system\":\"metric_system\",\"time_style\":\"24\"}");
        server.put(EMAIL, "basic_info", "{\"height\":\"170.00\",\"physical_activity_level\":2}");
        server.put(EMAIL, "goal", "{\"activity_goal\":{\"step\":1800,\"calorie_out\":2500,\"zone_duration\":3600}}");
        band = FakeBand.install(app);
        AppRun.loggedIn(EMAIL, "password");
        pairedBand(userId);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        waitFor(() -> !main.getSequenceController().isSyncSequenceRunning(), 40000);
        main.findViewById(R.id.back_button).performClick();
        AppRun.idle(1000);
        main.findViewById(R.id.tableNewSettingMenu).performClick();
        AppRun.idle(1000);
    }

    @After
    public void tearDown() {
        if (mainController != null) mainController.pause().stop().destroy();
        if (band != null) band.shutdown();
        if (server != null) server.stop();
    }

    /** Vibration on and mail notification on; leaving the screen sends both to the server and the band. */
    @Test
    public void wristbandSettingsReachServerAndBand() throws Exception {
        main.findViewById(R.id.tableRow_device).performClick();
        ViewGroup forms = main.findViewById(R.id.fragment_settings);
        AppRun.idle(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> forms.getChildCount() > 0 && forms.getChildAt(forms.getChildCount() - 1).findViewById(R.id.switchMail) != null
                && forms.getChildAt(forms.getChildCount() - 1).findViewById(R.id.switchMail).isEnabled()
                && !ShadowDialog.getLatestDialog().isShowing(), 20000);
        View screen = forms.getChildAt(forms.getChildCount() - 1);
        screen.findViewById(R.id.tableRowVibration).performClick();
        screen.findViewById(R.id.tableRowMail).performClick();
        assertTrue(((CompoundButton) screen.findViewById(R.id.switchVibration)).isChecked());
        assertTrue(((CompoundButton) screen.findViewById(R.id.switchMail)).isChecked());
        waitFor(() -> !OnClickStopper.isLock(), 10000);
        screen.findViewById(R.id.back_button).performClick();

        waitFor(() -> server.get(EMAIL, "device_setting").contains("\"vibration_flag\":\"1\""), 20000);
        SystemSettingModel system = (SystemSettingModel) BinaryModelFactory.create(SystemSettingModel.class, band.getBody(DataClassId.SystemSetting, 0));
        assertTrue(system.getVibration());
        assertEquals(EnumSet.of(Notification.MAIL), system.getNotification());
        waitFor(() -> forms.getChildCount() == 0 || forms.getChildAt(forms.getChildCount() - 1).findViewById(R.id.switchMail) == null, 10000);
    }

    /** The band as pairing left it: this user's id and zeroed settings, and the app's pairing record. */
    private void pairedBand(String userId) {
        ProductInformationModel product = (ProductInformationModel) BinaryModelFactory.create(ProductInformationModel.class,
                new byte[DataClassId.ProductInformation.getDataClassSize()]);
        BinUtils.setString(product.getBytes(), 0, 20, "PS-500");
        product.setUserID(userId);
        band.putBody(DataClassId.ProductInformation, 0, product.getBytes());
        for (DataClassId id : new DataClassId[]{DataClassId.FirmwareInformation, DataClassId.HardwareInformation,
                DataClassId.TimeSetting, DataClassId.PhysicalFitness, DataClassId.SystemSetting, DataClassId.Target,
                DataClassId.AlarmSetting, DataClassId.ManualSleepSetting, DataClassId.MeasurementSummary}) {
            band.putBody(id, 0, new byte[id.getDataClassSize()]);
        }
        BioInformationModel bio = (BioInformationModel) BinaryModelFactory.create(BioInformationModel.class,
                new byte[DataClassId.BioInformation.getDataClassSize()]);
        bio.setSex(1);
        bio.setHeight(17000);
        bio.setWeight(6500);
        bio.setBirthday(new SimpleDate(1990, 4, 1));
        bio.setPhysicalAcitivityLevel(175);
        band.putBody(DataClassId.BioInformation, 0, bio.getBytes());
        band.putBody(DataClassId.MeasurementLog, 0, new byte[40]);
        byte[] summary = new byte[DataClassId.SimpleSummary.getDataClassSize()];
        java.util.Calendar today = java.util.Calendar.getInstance();
        BinUtils.setByte(summary, 1, today.get(java.util.Calendar.YEAR) - 2000);
        BinUtils.setByte(summary, 2, today.get(java.util.Calendar.MONTH) + 1);
        BinUtils.setByte(summary, 3, today.get(java.util.Calendar.DAY_OF_MONTH));
        band.putBody(DataClassId.SimpleSummary, 0, summary);
        PreferencesUtils.setString("pairing_device_uuid", FakeBand.DEFAULT_ADDRESS);
        PreferencesUtils.setString("pairing_device_name", FakeBand.DEFAULT_NAME);
    }
}
