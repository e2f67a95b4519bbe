/*
 * A read-only view over an event marker record. The record holds a 4-byte date (a short year, a
 * month byte and a day byte), a time as hour, minute and second, a signed time-zone byte, a DST
 * byte, a pulse byte and an event code. getBytes returns null, so the raw record can be inspected
 * only through toHexString.
 */
package com.epson.pulsenseview.ble.model;

import com.epson.pulsenseview.ble.constant.EventType;
import com.epson.pulsenseview.ble.utility.BinUtils;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.ble.utility.SimpleTime;

/**
 * イベントマーカーモデル
 *
 */
public class EventMarkerModel implements IBinaryModel {

	private static final int DATE_OFFSET = 0;
	private static final int TIME_OFFSET = DATE_OFFSET + 4;
	private static final int TIME_ZONE_OFFSET = TIME_OFFSET + 3;
	private static final int DST_OFFSET_OFFSET = TIME_OFFSET + 4;
	private static final int PULSE_OFFSET = TIME_OFFSET + 5;
	/**
	 * The event code sits at byte 10, so the record needs at least 11 bytes for every getter to
	 * work.
	 */
	private static final int EVENT_OFFSET = TIME_OFFSET + 6;


	private byte[] bytes;

	private EventMarkerModel() {

	}

	@Override
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	@Deprecated
	public byte[] getBytes() {
		return null;
	}

	public SimpleDate getDate() {
		SimpleDate date = new SimpleDate();
		date.setYear(BinUtils.getShort(bytes, DATE_OFFSET));
		date.setMonth(BinUtils.getByte(bytes, DATE_OFFSET + 2));
		date.setDay(BinUtils.getByte(bytes, DATE_OFFSET + 3));
		return date;
	}

	public SimpleTime getTime() {
		SimpleTime time = new SimpleTime();
		time.setHour(BinUtils.getByte(bytes, TIME_OFFSET));
		time.setMinute(BinUtils.getByte(bytes, TIME_OFFSET + 1));
		time.setSecond(BinUtils.getByte(bytes, TIME_OFFSET + 2));
		return time;

	}

	public int getTimeZone() {
		// Only this field is read with the signed accessor, so time-zone values below zero keep
		// their sign.
		return BinUtils.getSignedByte(bytes, TIME_ZONE_OFFSET);
	}

	public int getDstOffset() {
		return BinUtils.getByte(bytes, DST_OFFSET_OFFSET);
	}

	public int getPulse() {
		return BinUtils.getByte(bytes, PULSE_OFFSET);
	}

	public EventType getEvent() {
		int event = BinUtils.getByte(bytes, EVENT_OFFSET);
		// The raw code is mapped through EventType.order.
		return EventType.order(event);

	}

	public String toHexString() {
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF stops sign extension. A byte of -1 becomes ff instead of ffffffff.
			int b = 0xFF & bytes[i];
			// Bytes below 0x10 are padded to two digits. For example, the bytes 0x0A and 0xFF
			// print as 0x0aff.
			if (b < 0x10) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(b));
		}
		return "0x" + sb.toString();
	}
}
