/*
 * Maps typed getters and setters onto a byte array given through setBytes, each working in place
 * at a fixed offset, so a setter changes the very array getBytes returns. setBytes must come
 * first; until then every accessor fails on the null array.
 */
package com.epson.pulsenseview.ble.model;

import com.epson.pulsenseview.ble.utility.BinUtils;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.ble.utility.SimpleTime;

import lombok.Getter;

/**
 * 目標管理のターゲットモデル
 * One layout within the first 32 bytes, so it serves Target (64 bytes) and TargetPS600 (32 bytes).
 * Calorie is in 0.1 kcal, weight in 0.1 kg, the update date in seconds since 2000-01-01.
 */
public class TargetModel implements IBinaryModel {

	/**
	 * Fields: start date 0-3, end date 4-7, weight 8-9, duration 10-12, calorie 16-19, steps
	 * 20-23, update date 24-27, all inside the first 32 bytes.
	 */
	private static final int START_DATE_OFFSET = 0;
	private static final int END_DATE_OFFSET = 4;
	private static final int WEIGHT_OFFSET = 8;
	private static final int DURATION_OFFSET = 10;
	private static final int CALORIE_OFFSET = 16;
	private static final int STEP_OFFSET = 20;
	private static final int UPDATE_DATE_OFFSET = 24;

	@Getter
	private byte[] bytes;

	private String deviceName;

	private TargetModel() {

	}

	@Override
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public SimpleDate getTargetStartDate() {
		return getDate(START_DATE_OFFSET);
	}

	public void setTargetStartDate(SimpleDate date) {
		setDate(START_DATE_OFFSET, date);
	}

	public SimpleDate getTargetEndDate() {
		return getDate(END_DATE_OFFSET);
	}

	public void setTargetEndDate(SimpleDate date) {
		setDate(END_DATE_OFFSET, date);
	}

	public float getTargetWeight() {
		// Unsigned 16-bit tenths: a stored 655 gives 65.5.
		return BinUtils.getUnsignedShort(bytes, WEIGHT_OFFSET) / 10f;
	}

	public void setTargetWeight(float weight) {
		// Rounds to the nearest tenth, e.g. 65.46 becomes 654.6 and then 655; only the low 16 bits
		// are kept, so the weight must stay within 0 to 6553.5 to read back unchanged.
		BinUtils.setShort(bytes, WEIGHT_OFFSET, Math.round(weight * 10));
	}

	public SimpleTime getDuration() {
		SimpleTime duration = new SimpleTime();
		duration.setHour(BinUtils.getByte(bytes, DURATION_OFFSET));
		duration.setMinute(BinUtils.getByte(bytes, DURATION_OFFSET + 1));
		duration.setSecond(BinUtils.getByte(bytes, DURATION_OFFSET + 2));
		return duration;
	}

	public void setDuration(SimpleTime duration) {
		BinUtils.setByte(bytes, DURATION_OFFSET, duration.getHour());
		BinUtils.setByte(bytes, DURATION_OFFSET + 1, duration.getMinute());
		BinUtils.setByte(bytes, DURATION_OFFSET + 2, duration.getSecond());
	}

	public int getCalorie() {
		// Unlike weight, the calorie value is not scaled here: 12345 stands for 1234.5 kcal and
		// the caller converts.
		return BinUtils.getInt(bytes, CALORIE_OFFSET);
	}

	public void setCalorie(int calorie) {
		BinUtils.setInt(bytes, CALORIE_OFFSET, calorie);
	}

	public int getStep() {
		return BinUtils.getInt(bytes, STEP_OFFSET);
	}

	public void setStep(int step) {
		BinUtils.setInt(bytes, STEP_OFFSET, step);
	}

	/**
	 * Set by the device when the target changes.
	 */
	public long getTargetUpdateDate() {
		// Unsigned 4-byte seconds count, widened to long.
		return BinUtils.getLong(bytes, UPDATE_DATE_OFFSET);
	}

	private SimpleDate getDate(int offset) {
		SimpleDate date = new SimpleDate();
		// The year is a signed little-endian 16-bit value, then month and day as unsigned bytes;
		// setDate writes the same layout.
		date.setYear(BinUtils.getShort(bytes, offset));
		date.setMonth(BinUtils.getByte(bytes, offset + 2));
		date.setDay(BinUtils.getByte(bytes, offset + 3));
		return date;
	}

	private void setDate(int offset, SimpleDate date) {
		BinUtils.setShort(bytes, offset, date.getYear());
		BinUtils.setByte(bytes, offset + 2, date.getMonth());
		BinUtils.setByte(bytes, offset + 3, date.getDay());
	}
}
