/*
 * Holds the device clock as a byte array given through setBytes and reads or writes date, time,
 * time zone and daylight offset in place, so setBytes must come first and the edited array is the
 * one getBytes returns.
 */
package com.epson.pulsenseview.ble.model;

import com.epson.pulsenseview.ble.utility.BinUtils;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.ble.utility.SimpleTime;

import lombok.Getter;

/**
 * 時刻設定モデル
 * Date and time are laid out as in EventMarkerModel; time zone and daylight saving offset are in
 * 15-minute units.
 */
public class TimeSettingModel implements IBinaryModel {

	private static final int DATE_OFFSET = 0;
	private static final int TIME_OFFSET = DATE_OFFSET + 4;
	/**
	 * Time zone sits at 4 + 3 = 7, right after the three time bytes, and the daylight offset at 4
	 * + 4 = 8.
	 */
	private static final int TIME_ZONE_OFFSET = TIME_OFFSET + 3;
	private static final int DST_OFFSET_OFFSET = TIME_OFFSET + 4;

	@Getter
	private byte[] bytes;

	private TimeSettingModel() {

	}

	@Override
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public SimpleDate getDate() {
		SimpleDate date = new SimpleDate();
		date.setYear(BinUtils.getShort(bytes, DATE_OFFSET));
		date.setMonth(BinUtils.getByte(bytes, DATE_OFFSET + 2));
		date.setDay(BinUtils.getByte(bytes, DATE_OFFSET + 3));
		return date;
	}

	public void setDate(SimpleDate date) {
		BinUtils.setShort(bytes, DATE_OFFSET, date.getYear());
		BinUtils.setByte(bytes, DATE_OFFSET + 2, date.getMonth());
		BinUtils.setByte(bytes, DATE_OFFSET + 3, date.getDay());
	}

	public SimpleTime getTime() {
		SimpleTime time = new SimpleTime();
		time.setHour(BinUtils.getByte(bytes, TIME_OFFSET));
		time.setMinute(BinUtils.getByte(bytes, TIME_OFFSET + 1));
		time.setSecond(BinUtils.getByte(bytes, TIME_OFFSET + 2));
		return time;
	}

	public void setTime(SimpleTime time) {
		BinUtils.setByte(bytes, TIME_OFFSET, time.getHour());
		BinUtils.setByte(bytes, TIME_OFFSET + 1, time.getMinute());
		BinUtils.setByte(bytes, TIME_OFFSET + 2, time.getSecond());
	}

	public int getTimeZone() {
		// Read as a signed byte so zones west of UTC come out negative: UTC-5 is -20 quarter
		// hours, stored as 0xEC and read back as -20.
		return BinUtils.getSignedByte(bytes, TIME_ZONE_OFFSET);
	}

	public void setTimeZone(int timeZone) {
		BinUtils.setByte(bytes, TIME_ZONE_OFFSET, timeZone);
	}

	public int getDstOffset() {
		// Unsigned, unlike the time zone, so 0x04 gives 4 quarter hours, one hour.
		return BinUtils.getByte(bytes, DST_OFFSET_OFFSET);
	}

	public void setDstOffset(int dstOffset) {
		BinUtils.setByte(bytes, DST_OFFSET_OFFSET, dstOffset);
	}
}
