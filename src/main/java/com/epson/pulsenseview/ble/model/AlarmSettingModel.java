/*
 * Reads and writes alarm records in place on the array given to setBytes, so setBytes must be
 * called before getAlarm, setAlarm or clearAlarm. The records lie one after another. Edits made
 * through setAlarm show up in getBytes. The alarmSettings array is held separately and is never
 * synced with the bytes.
 */
package com.epson.pulsenseview.ble.model;

import com.epson.pulsenseview.ble.utility.BinUtils;

import lombok.Getter;

public class AlarmSettingModel implements IBinaryModel {
	private static final int WEEK_OFFSET = 1;
	private static final int ENABLE_OFFSET = 0;
	private static final int HOUR_OFFSET = 2;
	private static final int MINUTE_OFFSET = 3;
	/**
	 * Within a record, the enabled flag is at 0, the weekday byte at 1, the hour at 2, the minute
	 * at 3 and the window at 4. Records are 6 bytes apart, and no method here touches byte 5.
	 */
	private static final int WINDOW_OFFSET = WEEK_OFFSET + 3;
	private static final int ARRAY_OFFSET = WEEK_OFFSET + 5;
	@Getter
	private Alarm[] alarmSettings;

	public void setAlarmSettings(Alarm[] alarmSettings) {
		this.alarmSettings = alarmSettings;
	}

	@Getter
	private byte[] bytes;

	private AlarmSettingModel() {

	}

	@Override
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;

	}

	public Alarm getAlarm(int index) {
		Alarm alarmSetting = new Alarm();
		// Index 2, for example, starts at byte 12, and its window byte is at 16.
		int offset = index * ARRAY_OFFSET;
		// An alarm counts as enabled only when the stored byte is exactly 1. Any other value reads
		// as disabled.
		alarmSetting.setEnabled(BinUtils.getByte(bytes, offset + ENABLE_OFFSET) == 1);
		alarmSetting.setWeeks(BinUtils.getByte(bytes, offset + WEEK_OFFSET));
		alarmSetting.setHour(BinUtils.getByte(bytes, offset + HOUR_OFFSET));
		alarmSetting.setMinute(BinUtils.getByte(bytes, offset + MINUTE_OFFSET));
		alarmSetting.setWindow(BinUtils.getByte(bytes, offset + WINDOW_OFFSET));
		return alarmSetting;
	}

	public void setAlarm(int index, Alarm alarm) {
		int offset = index * ARRAY_OFFSET;
		BinUtils.setByte(bytes, offset + ENABLE_OFFSET, alarm.isEnabled() ? 1 : 0);
		BinUtils.setByte(bytes, offset + WEEK_OFFSET, alarm.getWeeks());
		BinUtils.setByte(bytes, offset + HOUR_OFFSET, alarm.getHour());
		BinUtils.setByte(bytes, offset + MINUTE_OFFSET, alarm.getMinute());
		BinUtils.setByte(bytes, offset + WINDOW_OFFSET, alarm.getWindow());
	}

	public void clearAlarm(int index) {
		int offset = index * ARRAY_OFFSET;
		// Only the enabled flag is reset. The weekday, hour, minute and window bytes keep their
		// old values.
		BinUtils.setByte(bytes, offset + ENABLE_OFFSET, 0);
	}
}
