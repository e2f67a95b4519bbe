package com.epson.pulsenseview.application.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.constant.Notification;
import com.epson.pulsenseview.ble.model.BinaryModelFactory;
import com.epson.pulsenseview.ble.model.SystemSettingModel;
import com.epson.pulsenseview.utility.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;

/** The band's system setting as the wristband screen and the sync write it back. */
@RunWith(RobolectricTestRunner.class)
public class SettingPrefAppTest {

    /** Nothing differs: no write. Then only the notifications the app holds a value for change; the others stay as the band has them. */
    @Test
    public void deviceWriteMergesTheAppsSettingsIntoTheBands() {
        SystemSettingModel band = (SystemSettingModel) BinaryModelFactory.create(SystemSettingModel.class,
                new byte[DataClassId.SystemSetting.getDataClassSize()]);
        band.setNotification(EnumSet.of(Notification.PHONE, Notification.SCHEDULE));
        PreferencesUtils.setString("device_led", "0");
        PreferencesUtils.setString("device_vibration", "0");
        PreferencesUtils.setLong("information_zone", 0L);
        assertFalse(SettingPrefApp.isNeedDeviceWrite(band));

        PreferencesUtils.setBoolean("device_mail", true);
        PreferencesUtils.setBoolean("device_schedule", false);
        assertTrue(SettingPrefApp.isNeedDeviceWrite(band));
        assertEquals(EnumSet.of(Notification.PHONE, Notification.MAIL), band.getNotification());
    }
}
