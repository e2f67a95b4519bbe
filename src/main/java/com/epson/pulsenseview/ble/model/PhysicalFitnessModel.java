/*
 * Reads and writes three single-byte heart-rate values in place: base at byte 0, maximum at 1 and
 * rest at 2. Changes appear directly in the array returned by getBytes. setBytes must be called
 * first, because every accessor indexes into that array.
 */
package com.epson.pulsenseview.ble.model;

import com.epson.pulsenseview.ble.utility.BinUtils;

import lombok.Getter;

public class PhysicalFitnessModel implements IBinaryModel {

	private static final int HEART_RATE_BASE_OFFSET = 0;
	private static final int HEART_RATE_MAX_OFFSET = HEART_RATE_BASE_OFFSET + 1;
	private static final int HEART_RATE_REST_OFFSET = HEART_RATE_BASE_OFFSET + 2;

	@Getter
	private byte[] bytes;

	private PhysicalFitnessModel() {

	}

	@Override
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public int getHeartRateBase() {
		return BinUtils.getByte(bytes, HEART_RATE_BASE_OFFSET);
	}

	public void setHeartRateBase(int value) {
		BinUtils.setByte(bytes, HEART_RATE_BASE_OFFSET, value);
	}

	public int getHeartRateMax() {
		return BinUtils.getByte(bytes, HEART_RATE_MAX_OFFSET);
	}

	public void setHeartRateMax(int value) {
		BinUtils.setByte(bytes, HEART_RATE_MAX_OFFSET, value);
	}

	public int getHeartRateRest() {
		return BinUtils.getByte(bytes, HEART_RATE_REST_OFFSET);
	}

	public void setHeartRateRest(int value) {
		BinUtils.setByte(bytes, HEART_RATE_REST_OFFSET, value);
	}

}
