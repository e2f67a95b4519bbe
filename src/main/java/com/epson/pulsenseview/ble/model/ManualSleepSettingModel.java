/*
 * Maps a 4-byte record to start and end times: start hour, start minute, end hour, end minute. The
 * getters build a new SimpleTime with seconds set to 0. The setters write hour and minute in place
 * into the array given to setBytes, so setBytes must come first.
 */
package com.epson.pulsenseview.ble.model;

import com.epson.pulsenseview.ble.utility.BinUtils;
import com.epson.pulsenseview.ble.utility.SimpleTime;

import lombok.Getter;

public class ManualSleepSettingModel implements IBinaryModel {

	private static final int START_HOUR_OFFSET = 0;
	private static final int START_MINUTE_OFFSET = START_HOUR_OFFSET + 1;
	/**
	 * The end hour and end minute are at offsets 2 and 3, both counted from the start-hour base.
	 */
	private static final int END_HOUR_OFFSET = START_HOUR_OFFSET + 2;
	private static final int END_MINUTE_OFFSET = START_HOUR_OFFSET + 3;

	@Getter
	private byte[] bytes;

	private ManualSleepSettingModel() {
		// コンストラクタはprivate
	}

	@Override
	public void setBytes(byte[] bytes) {
		// 型キャストを行わずそのまま渡す。
		this.bytes = bytes;
	}

	public SimpleTime getStartTime() {
		SimpleTime startTime = new SimpleTime();
		startTime.setHour(BinUtils.getByte(bytes, START_HOUR_OFFSET));
		startTime.setMinute(BinUtils.getByte(bytes, START_MINUTE_OFFSET));
		// No seconds are stored, so a round trip through setStartTime always loses them.
		startTime.setSecond(0);
		return startTime;
	}

	public void setStartTime(SimpleTime startTime) {
		// The write goes straight into the shared array, so getBytes then returns the updated
		// record.
		BinUtils.setByte(bytes, START_HOUR_OFFSET, startTime.getHour());
		BinUtils.setByte(bytes, START_MINUTE_OFFSET, startTime.getMinute());
	}

	public SimpleTime getEndTime() {
		SimpleTime endTime = new SimpleTime();
		endTime.setHour(BinUtils.getByte(bytes, END_HOUR_OFFSET));
		endTime.setMinute(BinUtils.getByte(bytes, END_MINUTE_OFFSET));
		endTime.setSecond(0);
		return endTime;
	}

	public void setEndTime(SimpleTime endTime) {
		BinUtils.setByte(bytes, END_HOUR_OFFSET, endTime.getHour());
		BinUtils.setByte(bytes, END_MINUTE_OFFSET, endTime.getMinute());
	}

}
