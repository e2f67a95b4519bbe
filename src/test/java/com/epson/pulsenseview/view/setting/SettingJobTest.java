package com.epson.pulsenseview.view.setting;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.model.BinaryModelFactory;
import com.epson.pulsenseview.ble.model.BioInformationModel;
import com.epson.pulsenseview.ble.model.SystemSettingModel;
import com.epson.pulsenseview.ble.constant.Unit;
import com.epson.pulsenseview.controller.LoginSignupActivity;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The settings screens, opened from the main screen's menu with the band paired; each change is read back from the server and the band. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobTest extends AppRun.PairedUser {
    @Before
    public void setUp() throws Exception {
        openSettingsMenu();
    }

    /** One session, as a user goes through the menu: account, mail, environment, then log out. */
    @Test
    public void settingsScreensSaveWhatTheUserChanges() throws Exception {
        // account: the maintenance page opens with a one-time key
        View screen = open(R.id.tableRow_account);
        screen.findViewById(R.id.account_maintenance_button).performClick();
        Intent page = AppRun.nextStarted(main, 10000);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().matches(".*[0-9a-f-]{32,}.*"));
        screen.findViewById(R.id.back_button).performClick();
        AppRun.idle(1000);

        // mail: both flags are saved on leaving
        screen = open(R.id.tableRow_mail);
        screen.findViewById(R.id.tableRowAdviceMail).performClick();
        screen.findViewById(R.id.tableRowNotificationMail).performClick();
        screen.findViewById(R.id.buttonMailBack).performClick();
        waitFor(() -> server.get(EMAIL, "profile").contains("diet_advice_flag"), 20000);
        String profile = server.get(EMAIL, "profile");
        assertTrue(profile, profile.contains("\"diet_advice_flag\":\"1\""));
        assertTrue(profile, profile.contains("\"mail_receipt_flag\":\"1\""));
        AppRun.idle(1000);

        // profile: gender and height go to the server and the band, after the nearby-device explanation's OK
        screen = open(R.id.tableRow_profile);
        screen.findViewById(R.id.tableRowGender).performClick();
        AppRun.idle(300);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        screen.findViewById(R.id.tableRowHeight).performClick();
        AppRun.idle(300);
        AlertDialog height = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) height.findViewById(R.id.fragment_dialog_height_long)).setValue(165);
        height.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        screen.findViewById(R.id.back_button).performClick();
        AppRun.idle(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.get(EMAIL, "basic_info").contains("\"height\":\"165.0\""), 20000);
        assertTrue(server.get(EMAIL, "account").contains("\"sex\":\"2\""));
        waitFor(() -> bio().getHeight() == 16500, 20000);
        assertEquals(0, bio().getSex());
        AppRun.idle(1000);

        // environment: 12-hour clock and imperial units redraw, reach the server and the band
        screen = open(R.id.tableRow_environment);
        screen.findViewById(R.id.tableRowTense).performClick();
        screen.findViewById(R.id.tableRowUnit).performClick();
        AppRun.idle(300);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppRun.idle(300);
        assertEquals(main.getString(R.string.common_unit_imperial_units), ((TextView) screen.findViewById(R.id.textViewUnit)).getText().toString());
        screen.findViewById(R.id.buttonLanguageEtcBack).performClick();
        waitFor(() -> server.get(EMAIL, "account").contains("\"time_style\":\"12\""), 20000);
        assertTrue(server.get(EMAIL, "account").contains("\"unit_system\":\"imperial_units\""));
        waitFor(() -> !main.getSequenceController().isSyncSequenceRunning(), 40000);
        SystemSettingModel system = (SystemSettingModel) BinaryModelFactory.create(SystemSettingModel.class, band.getBody(DataClassId.SystemSetting, 0));
        assertEquals(Unit.YARD, system.getUnit());
        assertFalse(system.getClock());
        AppRun.idle(1000);
        View profileScreen = open(R.id.tableRow_profile); // the profile now shows the height (165 cm) in inches
        assertEquals("  65" + main.getString(R.string.common_unit_in), ((TextView) profileScreen.findViewById(R.id.textViewHeight)).getText().toString());
        waitFor(() -> !OnClickStopper.isLock(), 20000);
        profileScreen.findViewById(R.id.back_button).performClick();
        waitFor(() -> profileScreen.getParent() == null, 20000);

        // log out: tokens cleared, back to the login screen
        main.findViewById(R.id.tableRow_logout).performClick();
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = AppRun.nextStarted(main, 5000);
        assertEquals(LoginSignupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(PreferencesUtils.getString("access_token"));
    }

    /** A double tap on the unit row opens one dialog; choosing a unit in it closes it and shows the unit. */
    @Test
    public void unitChosenAfterADoubleTapClosesTheDialog() throws Exception {
        View screen = open(R.id.tableRow_environment);
        screen.findViewById(R.id.tableRowUnit).performClick();
        screen.findViewById(R.id.tableRowUnit).performClick();
        AppRun.idle(300);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        AppRun.idle(300);
        assertFalse(dialog.isShowing());
        assertEquals(main.getString(R.string.common_unit_imperial_units), ((TextView) screen.findViewById(R.id.textViewUnit)).getText().toString());
    }

    /** A language chosen while the checked one is scrolled off screen is the only one left checked. */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void languageChosenWithTheCheckedOneOffScreen() throws Exception {
        View screen = open(R.id.tableRow_environment);
        screen.findViewById(R.id.tableRowLanguage).performClick();
        AppRun.idle(1000);
        ListView list = main.findViewById(R.id.listViewLanguage);
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.setSelection(list.getCount() - 1);
        AppRun.idle(300);
        assertTrue(list.getFirstVisiblePosition() > 0);
        int last = list.getCount() - 1;
        list.performItemClick(list.getChildAt(last - list.getFirstVisiblePosition()), last, last);
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals(i == last, ((LanguageSettingData) list.getItemAtPosition(i)).isChecked);
        }
    }

    private BioInformationModel bio() {
        return (BioInformationModel) BinaryModelFactory.create(BioInformationModel.class, band.getBody(DataClassId.BioInformation, 0));
    }

    /** Taps a row of the settings menu and lets the form load; returns the form's view. */
    private View open(int row) throws Exception {
        main.findViewById(row).performClick();
        AppRun.idle(2000);
        ViewGroup forms = main.findViewById(R.id.fragment_settings);
        return forms.getChildAt(forms.getChildCount() - 1);
    }

}
