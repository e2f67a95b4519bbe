/*
 * Opens the device row of the paired user's settings menu, accepts the dialog it raises, and waits
 * for the wristband form to show an enabled mail switch with no dialog left open. The test then
 * turns vibration and mail notification on by tapping their rows, goes back, and checks the
 * server's device_setting and the band's SystemSetting record. Finally it waits for the form to
 * leave the settings container.
 */
package com.epson.pulsenseview.view.setting;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.constant.Notification;
import com.epson.pulsenseview.ble.model.BinaryModelFactory;
import com.epson.pulsenseview.ble.model.SystemSettingModel;
import com.epson.pulsenseview.helper.OnClickStopper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.EnumSet;

/** The wristband settings screen, opened from the main screen's menu with the band paired; changes reach the server and the band. */
@RunWith(RobolectricTestRunner.class)
public class WristbandSettingJobTest extends AppRun.PairedUser {
    @Before
    public void setUp() throws Exception {
        // This leaves the settings menu shown, which is where the device row is found.
        openSettingsMenu();
    }

    /** Vibration on and mail notification on; leaving the screen sends both to the server and the band. */
    @Test
    public void wristbandSettingsReachServerAndBand() throws Exception {
        main.findViewById(R.id.tableRow_device).performClick();
        // The container is fetched before the idle, so that every later wait watches the same
        // ViewGroup.
        ViewGroup forms = main.findViewById(R.id.fragment_settings);
        AppRun.idle(300);
        // The dialog raised by the device row is accepted with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The poll lasts up to 20 s. The newest form must hold switchMail, that switch must be
        // enabled, and the latest dialog must be closed.
        waitFor(() -> forms.getChildCount() > 0 && forms.getChildAt(forms.getChildCount() - 1).findViewById(R.id.switchMail) != null
                && forms.getChildAt(forms.getChildCount() - 1).findViewById(R.id.switchMail).isEnabled()
                && !ShadowDialog.getLatestDialog().isShowing(), 20000);
        View screen = forms.getChildAt(forms.getChildCount() - 1);
        // Tapping a row, rather than its switch, flips the switch; both switches are then checked
        // straight away.
        screen.findViewById(R.id.tableRowVibration).performClick();
        screen.findViewById(R.id.tableRowMail).performClick();
        assertTrue(((CompoundButton) screen.findViewById(R.id.switchVibration)).isChecked());
        assertTrue(((CompoundButton) screen.findViewById(R.id.switchMail)).isChecked());
        // Back is clicked only after the lock left by the row taps is released.
        waitFor(() -> !OnClickStopper.isLock(), 10000);
        screen.findViewById(R.id.back_button).performClick();

        waitFor(() -> server.get(EMAIL, "device_setting").contains("\"vibration_flag\":\"1\""), 20000);
        // The band record is decoded once the server shows the flag, and is read without a further
        // wait.
        SystemSettingModel system = (SystemSettingModel) BinaryModelFactory.create(SystemSettingModel.class, band.getBody(DataClassId.SystemSetting, 0));
        assertTrue(system.getVibration());
        // EnumSet equality requires mail to be the only notification set.
        assertEquals(EnumSet.of(Notification.MAIL), system.getNotification());
        // The form counts as gone when the container is empty or its newest child lacks
        // switchMail.
        waitFor(() -> forms.getChildCount() == 0 || forms.getChildAt(forms.getChildCount() - 1).findViewById(R.id.switchMail) == null, 10000);
    }
}
