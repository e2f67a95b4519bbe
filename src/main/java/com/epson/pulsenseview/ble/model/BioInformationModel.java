/*
 * Gives typed access to a user profile byte array. Each getter and setter reads or writes a fixed
 * offset in place, so edits show up in getBytes. The device name decides whether the weight-update
 * timestamp is read at all. setBytes must come before any field access.
 */
package com.epson.pulsenseview.ble.model;

import com.epson.pulsenseview.ble.utility.BinUtils;
import com.epson.pulsenseview.ble.utility.SimpleDate;

import java.util.Arrays;

import lombok.Getter;
import lombok.Setter;

public class BioInformationModel implements IBinaryModel {

	/**
	 * The sex byte is at 0, height is a short at 2 and weight is a short at 4. The birthday takes
	 * 4 bytes at 6, the activity level is a short at 32, and the weight-update value takes 4 bytes
	 * at 36.
	 */
	private static final int SEX_OFFSET = 0;
	private static final int HEIGHT_OFFSET = 2;
	private static final int WEIGHT_OFFSET = 4;
	private static final int BIRTHDAY_OFFSET = 6;
	private static final int PHYSICAL_ACTIVITY_LEVEL_OFFSET = 32;
	private static final int WEIGHT_LAST_UPDATE_AT = 36;

	@Setter
	@Getter
	private String mDeviceName;

	@Getter
	private byte[] bytes;

	private BioInformationModel() {

	}

	@Override
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * Only the exact name PS-600 makes getWeightLastUpdateAt read the record.
	 */
	public void setDeviceName(String deviceName) {
		mDeviceName = deviceName;
	}

	public int getSex() {
		return BinUtils.getByte(bytes, SEX_OFFSET);
	}

	public void setSex(int sex) {
		BinUtils.setByte(bytes, SEX_OFFSET, sex);
	}

	public int getHeight() {
		return BinUtils.getShort(bytes, HEIGHT_OFFSET);
	}

	public void setHeight(int height) {
		BinUtils.setShort(bytes, HEIGHT_OFFSET, height);
	}

	public int getWeight() {
		return BinUtils.getShort(bytes, WEIGHT_OFFSET);
	}

	public void setWeight(int weight) {
		BinUtils.setShort(bytes, WEIGHT_OFFSET, weight);
	}

	public SimpleDate getBirthday() {
		SimpleDate birthday = new SimpleDate();
		// The birthday is a short year followed by a month byte and a day byte. For example, the
		// bytes at 6 to 9 hold the year, then the month at 8 and the day at 9.
		birthday.setYear(BinUtils.getShort(bytes, BIRTHDAY_OFFSET));
		birthday.setMonth(BinUtils.getByte(bytes, BIRTHDAY_OFFSET + 2));
		birthday.setDay(BinUtils.getByte(bytes, BIRTHDAY_OFFSET + 3));
		return birthday;
	}

	public void setBirthday(SimpleDate birthday) {
		BinUtils.setShort(bytes, BIRTHDAY_OFFSET, birthday.getYear());
		BinUtils.setByte(bytes, BIRTHDAY_OFFSET + 2, birthday.getMonth());
		BinUtils.setByte(bytes, BIRTHDAY_OFFSET + 3, birthday.getDay());
	}

	public int getPhysicalAcitivityLevel() {
		return BinUtils.getShort(bytes, PHYSICAL_ACTIVITY_LEVEL_OFFSET);
	}

	public void setPhysicalAcitivityLevel(int level) {
		BinUtils.setShort(bytes, PHYSICAL_ACTIVITY_LEVEL_OFFSET, level);
	}

	public long getWeightLastUpdateAt() {
		// Calling equals on the literal handles a null device name, which simply returns 0.
		if ("PS-600".equals(mDeviceName)) {
			// The four bytes at 36 to 39 are copied into a separate array and decoded from its
			// start.
			return BinUtils.getLong(Arrays.copyOfRange(bytes, WEIGHT_LAST_UPDATE_AT, WEIGHT_LAST_UPDATE_AT + 4), 0);
		}

		return 0;
	}
}
