package com.epson.pulsenseview.ble.model;

import com.epson.pulsenseview.ble.constant.LED;
import com.epson.pulsenseview.ble.constant.Language;
import com.epson.pulsenseview.ble.constant.Notification;
import com.epson.pulsenseview.ble.constant.Unit;
import com.epson.pulsenseview.ble.constant.Vibration;
import com.epson.pulsenseview.ble.constant.ZoneAlarm;
import com.epson.pulsenseview.ble.utility.BinUtils;

import java.util.EnumSet;

import lombok.Getter;

/**
 * システム設定モデル
 * SystemSetting (16 bytes) and SystemSettingPS600 (32 bytes) share the first 16 bytes; only the
 * PS-600 body holds the detailed vibration flags. Enums are stored by ordinal, flag sets as bits,
 * update times in seconds since 2000-01-01.
 */
public class SystemSettingModel implements IBinaryModel {

	private static final String PS600 = "PS-600";

	private static final int LED_OFFSET = 0;
	private static final int VIBRATION_OFFSET = 1;
	private static final int LANGUAGE_OFFSET = 2;
	private static final int UNIT_OFFSET = 3;
	private static final int CLOCK_OFFSET = 4;
	private static final int ZONE_ALARM_OFFSET = 5;
	private static final int NOTIFICATION_OFFSET = 6;
	private static final int ZONE_ALARM_UPDATE_AT_OFFSET = 8;
	private static final int VIBRATION_SETTING_UPDATE_AT_OFFSET = 12;
	private static final int VIBRATION_PS600_OFFSET = 16;

	@Getter
	private byte[] bytes;

	private String deviceName;

	private SystemSettingModel() {

	}

	@Override
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public LED getLED() {
		return LED.order(BinUtils.getByte(bytes, LED_OFFSET));
	}

	public void setLED(LED led) {
		BinUtils.setByte(bytes, LED_OFFSET, led.ordinal());
	}

	public boolean getVibration() {
		return BinUtils.getByte(bytes, VIBRATION_OFFSET) == 1;
	}

	public void setVibration(boolean vibration) {
		BinUtils.setByte(bytes, VIBRATION_OFFSET, vibration ? 1 : 0);
	}

	/**
	 * Null unless the model was read from a PS-600.
	 */
	public EnumSet<Vibration> getVibrationForPS600() {
		if (!PS600.equals(deviceName)) {
			return null;
		}
		return Vibration.makeEnumSet(BinUtils.getByte(bytes, VIBRATION_PS600_OFFSET));
	}

	/**
	 * Ignored unless the model was read from a PS-600, whose body alone has the field.
	 */
	public void setVibrationForPS600(EnumSet<Vibration> flags) {
		if (PS600.equals(deviceName)) {
			BinUtils.setByte(bytes, VIBRATION_PS600_OFFSET, (int) Vibration.makeBitFlags(flags));
		}
	}

	public Language getLanguage() {
		return Language.order(BinUtils.getByte(bytes, LANGUAGE_OFFSET));
	}

	public void setLanguage(Language language) {
		BinUtils.setByte(bytes, LANGUAGE_OFFSET, language.ordinal());
	}

	public Unit getUnit() {
		return Unit.order(BinUtils.getByte(bytes, UNIT_OFFSET));
	}

	public void setUnit(Unit unit) {
		BinUtils.setByte(bytes, UNIT_OFFSET, unit.ordinal());
	}

	/**
	 * true: 24-hour clock.
	 */
	public boolean getClock() {
		return BinUtils.getByte(bytes, CLOCK_OFFSET) == 1;
	}

	public void setClock(boolean is24Hour) {
		BinUtils.setByte(bytes, CLOCK_OFFSET, is24Hour ? 1 : 0);
	}

	public ZoneAlarm getZoneAlarm() {
		return ZoneAlarm.order(BinUtils.getByte(bytes, ZONE_ALARM_OFFSET));
	}

	public void setZoneAlarm(ZoneAlarm zoneAlarm) {
		BinUtils.setByte(bytes, ZONE_ALARM_OFFSET, zoneAlarm.ordinal());
	}

	public EnumSet<Notification> getNotification() {
		return Notification.makeEnumSet(BinUtils.getByte(bytes, NOTIFICATION_OFFSET));
	}

	public void setNotification(EnumSet<Notification> notification) {
		BinUtils.setByte(bytes, NOTIFICATION_OFFSET, Notification.makeBitFlags(notification));
	}

	/**
	 * Set by the device when the zone alarm changes.
	 */
	public long getZoneAlarmUpdateAt() {
		return BinUtils.getLong(bytes, ZONE_ALARM_UPDATE_AT_OFFSET);
	}

	/**
	 * Set by the device when the vibration setting changes.
	 */
	public long getVibrationSettingUpdateAt() {
		return BinUtils.getLong(bytes, VIBRATION_SETTING_UPDATE_AT_OFFSET);
	}
}
