package com.epson.pulsenseview.view.setting;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.constant.Week;
import com.epson.pulsenseview.ble.model.Alarm;
import com.epson.pulsenseview.ble.model.AlarmSettingModel;
import com.epson.pulsenseview.ble.model.BinaryModelFactory;
import com.epson.pulsenseview.ble.model.ManualSleepSettingModel;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.PreferencesUtils;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Alarms and the sleep window, opened from the main screen's menu → wristband; each change is read back from the server and the band. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingJobTest extends AppRun.PairedUser {
    /** Logged in with the band paired, the main screen synced, then settings menu → wristband. */
    private void openWristbandSettings() throws Exception {
        // a new process: no click lock and no open databases left by an earlier test
        OnClickStopper.unlock();
        AppRun.reopenDatabases();
        openSettingsMenu();
        main.findViewById(R.id.tableRow_device).performClick();
        AppRun.idle(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // nearby-device explanation
        waitFor(() -> find(WristBandSettingFragment.class) != null && find(WristBandSettingFragment.class).getView() != null, 20000);
        waitFor(() -> find(WristBandSettingFragment.class).getView().findViewById(R.id.switchMail).isEnabled(), 20000);
    }

    @After
    @Override
    public void tearDown() throws Exception {
        AppRun.stopWhenBandLetGo(mainController, band, server);
    }

    /**
     * Adds an alarm at 06:45 on Monday and Saturday with a 15-minute window; later adds a second,
     * edits it to 05:30, switches it off and deletes the first. Each time, leaving the screen sends
     * the list to the band and the server.
     */
    @Test
    public void alarmsReachServerAndBand() throws Exception {
        openWristbandSettings();
        View list = openForm(R.id.tableRowAlarm, AlarmSettingFragment.class);
        tap(list, R.id.buttonAdd);
        View detail = form(AlarmDetailSettingFragment.class);
        tap(detail, R.id.tableRowAlarmTime);
        setTime(6, 45);
        tap(detail, R.id.tableRowAlarmRepeat);
        View repeat = form(AlarmRepeatSettingFragment.class);
        ListView days = repeat.findViewById(R.id.listViewAlarmRepeat);
        for (int row : new int[]{0, 2, 3, 4, 5}) { // untick Sunday, Tuesday..Friday: Monday and Saturday stay
            days.performItemClick(days.getChildAt(row), row, row);
        }
        tap(repeat, R.id.buttonAlarmRepeatBack);
        assertEquals(main.getString(R.string.common_mon) + " " + main.getString(R.string.common_sat),
                ((TextView) detail.findViewById(R.id.textViewAlarmRepeat)).getText().toString());
        tap(detail, R.id.tableRowAlarmAddWindowTime);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.fragment_dialog_add_window_time_value) != null, 10000);
        AlertDialog window = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) window.findViewById(R.id.fragment_dialog_add_window_time_value)).setValue(3); // "15"
        window.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        assertEquals("15" + main.getString(R.string.common_unit_min),
                ((TextView) detail.findViewById(R.id.textViewAlarmAddWindowTime)).getText().toString());
        tap(detail, R.id.buttonDone);
        tap(list, R.id.back_button);

        waitFor(() -> server.get(EMAIL, "alarm_setting").contains("06:45"), 20000);
        assertEquals("0100001", web("alarm1", "move_day"));
        assertEquals("1", web("alarm2", "delete_flag"));
        assertEquals("15", web("alarm1", "check_window"));
        Alarm alarm = alarms().getAlarm(0);
        assertTrue(alarm.isEnabled());
        assertEquals(6, alarm.getHour());
        assertEquals(45, alarm.getMinute());
        assertEquals(Week.MONDAY.f | Week.SATURDAY.f, alarm.getWeeks());
        assertEquals(15, alarm.getWindow());

        // again: add a second alarm as offered (07:00 daily), edit it to 05:30 and off, delete the first
        list = openForm(R.id.tableRowAlarm, AlarmSettingFragment.class);
        ListView alarmList = list.findViewById(R.id.listViewAlarm);
        waitFor(() -> alarmList.getChildCount() == 1, 20000);
        tap(list, R.id.buttonAdd);
        tap(form(AlarmDetailSettingFragment.class), R.id.buttonDone);
        waitFor(() -> alarmList.getChildCount() == 2, 10000);
        alarmList.performItemClick(alarmList.getChildAt(1), 1, 1);
        View edit = form(AlarmEditSettingFragment.class);
        tap(edit, R.id.tableRowAlarmTime);
        setTime(5, 30);
        tap(edit, R.id.tableRowOnOff); // switched off
        tap(edit, R.id.back_button);
        waitFor(() -> main.getString(R.string.common_off).equals(
                ((TextView) alarmList.getChildAt(1).findViewById(R.id.textViewAlarmEnable)).getText().toString()), 10000);
        tap(alarmList.getChildAt(0), R.id.buttonDelete);
        tap(list, R.id.back_button);

        waitFor(() -> server.get(EMAIL, "alarm_setting").contains("05:30"), 20000);
        assertEquals("1111111", web("alarm1", "move_day"));
        assertEquals("0", web("alarm1", "delete_flag"));
        assertEquals("0", web("alarm1", "enable_flag"));
        assertEquals("1", web("alarm2", "delete_flag"));
        alarm = alarms().getAlarm(0);
        assertEquals(5, alarm.getHour());
        assertEquals(0x7f, alarm.getWeeks());
        assertFalse(alarm.isEnabled());
        assertFalse(alarms().getAlarm(1).isEnabled());
    }

    /**
     * Each weekday ticked alone on the repeat screen comes back to the alarm form as that day's
     * name, is kept as the band's bit for that day, and shows ticked when the screen is opened again.
     */
    @Test
    public void eachRepeatDayKeepsItsNameAndBandBit() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlarmDetailSettingFragment form = new AlarmDetailSettingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        Week[] rows = {Week.SUNDAY, Week.MONDAY, Week.TUESDAY, Week.WEDNESDAY, Week.THURSDAY, Week.FRIDAY, Week.SATURDAY};
        int[] names = {R.string.common_sun, R.string.common_mon, R.string.common_tue, R.string.common_wed,
                R.string.common_thu, R.string.common_fri, R.string.common_sat};
        for (int day = 0; day < 7; day++) {
            View repeat = repeatScreen(form).getView();
            ListView list = repeat.findViewById(R.id.listViewAlarmRepeat);
            for (int row = 0; row < 7; row++) {
                if (checkBox(list, row).isChecked() != (row == day)) list.performItemClick(list.getChildAt(row), row, row);
            }
            repeat.findViewById(R.id.buttonAlarmRepeatBack).performClick();
            AppRun.idle(300);
            assertEquals(host.getString(names[day]), ((TextView) form.getView().findViewById(R.id.textViewAlarmRepeat)).getText().toString());
            AlarmRepeatSettingFragment again = repeatScreen(form);
            // what the form hands the repeat screen is what it saves; SettingPrefApp sends character i as bit i
            String moveDay = again.getArguments().getString("moveDay");
            assertEquals(rows[day].f, Integer.parseInt(new StringBuilder(moveDay).reverse().toString(), 2));
            list = again.getView().findViewById(R.id.listViewAlarmRepeat);
            for (int row = 0; row < 7; row++) assertEquals(row == day, checkBox(list, row).isChecked());
            again.getView().findViewById(R.id.buttonAlarmRepeatBack).performClick();
            AppRun.idle(300);
        }
    }

    /** On a screen too short for all seven rows, the days ticked come back as they are, the rows off screen too. */
    @Test
    @Config(qualifiers = "w480dp-h240dp")
    public void repeatDaysComeBackFromAShortScreen() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlarmDetailSettingFragment form = new AlarmDetailSettingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        AlarmRepeatSettingFragment repeat = repeatScreen(form);
        ListView list = repeat.getView().findViewById(R.id.listViewAlarmRepeat);
        assertTrue(list.getChildCount() < 7);
        list.performItemClick(list.getChildAt(1), 1, 1); // untick Monday
        repeat.getView().findViewById(R.id.buttonAlarmRepeatBack).performClick();
        AppRun.idle(300);
        assertEquals("1111110", repeatScreen(form).getArguments().getString("moveDay"));
    }

    private AlarmRepeatSettingFragment repeatScreen(AlarmDetailSettingFragment form) throws Exception {
        waitFor(() -> !OnClickStopper.isLock(), 10000);
        form.getView().findViewById(R.id.tableRowAlarmRepeat).performClick();
        AppRun.idle(300);
        return find(form.getChildFragmentManager(), AlarmRepeatSettingFragment.class);
    }

    private static CheckBox checkBox(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.checkBoxAlarmRepeatSettingItem);
    }

    private String web(String alarm, String field) {
        return JsonParser.parseString(server.get(EMAIL, "alarm_setting")).getAsJsonObject().getAsJsonObject(alarm).get(field).getAsString();
    }

    /** The sleep window 22:30 to 06:15, switched on, reaches the server and the band on leaving. */
    @Test
    public void sleepWindowReachesServerAndBand() throws Exception {
        openWristbandSettings();
        View sleep = openForm(R.id.tableRowSleep, SleepSettingFragment.class);
        tap(sleep, R.id.tableRowOnOff); // a new account's window is off
        tap(sleep, R.id.tableRowSleep);
        setTime(22, 30);
        tap(sleep, R.id.tableRowAwake);
        setTime(6, 15);
        tap(sleep, R.id.back_button);

        waitFor(() -> server.get(EMAIL, "manual_sleep_setting").contains("22:30"), 20000);
        String web = server.get(EMAIL, "manual_sleep_setting");
        assertTrue(web, web.contains("\"enable_flag\":\"1\"") && web.contains("06:15"));
        ManualSleepSettingModel model = (ManualSleepSettingModel) BinaryModelFactory.create(ManualSleepSettingModel.class,
                band.getBody(DataClassId.ManualSleepSetting, 0));
        assertEquals(22, model.getStartTime().getHour());
        assertEquals(30, model.getStartTime().getMinute());
        assertEquals(6, model.getEndTime().getHour());
        assertEquals(15, model.getEndTime().getMinute());
    }

    /** With no sleep window stored on the phone, switching the window on and leaving still closes the screen. */
    @Test
    public void sleepScreenClosesWithNoWindowStored() throws Exception {
        openWristbandSettings();
        View sleep = openForm(R.id.tableRowSleep, SleepSettingFragment.class);
        PreferencesUtils.remove(PreferencesKey.SLEEP_START_TIME);
        PreferencesUtils.remove(PreferencesKey.SLEEP_END_TIME);
        tap(sleep, R.id.tableRowOnOff);
        tap(sleep, R.id.back_button);
        waitFor(() -> find(SleepSettingFragment.class) == null, 20000);
    }

    private AlarmSettingModel alarms() {
        return (AlarmSettingModel) BinaryModelFactory.create(AlarmSettingModel.class, band.getBody(DataClassId.AlarmSetting, 0));
    }

    /** Taps a row of the wristband screen and waits for its form to have loaded its values. */
    private View openForm(int row, Class<? extends Fragment> type) throws Exception {
        tap(find(WristBandSettingFragment.class).getView(), row);
        View v = form(type);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000); // the network progress of the load
        return v;
    }

    private View form(Class<? extends Fragment> type) throws Exception {
        waitFor(() -> find(type) != null && find(type).getView() != null, 20000);
        AppRun.idle(300);
        return find(type).getView();
    }

    private void tap(View screen, int id) throws Exception {
        waitFor(() -> !OnClickStopper.isLock(), 20000);
        screen.findViewById(id).performClick();
        AppRun.idle(300);
    }

    /** Sets the time picker of the open time dialog and taps its done button. */
    private void setTime(int hour, int minute) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && picker(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()) != null, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = picker(dialog.getWindow().getDecorView());
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
    }

    private static TimePicker picker(View v) {
        if (v instanceof TimePicker) return (TimePicker) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TimePicker p = picker(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    private <T extends Fragment> T find(Class<T> type) {
        return find(main.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
