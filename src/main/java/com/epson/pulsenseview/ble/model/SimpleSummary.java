/*
 * Wraps one 512-byte day summary and decodes fields on demand: each getter reads at a fixed offset
 * through BinUtils, so nothing is parsed until asked. Scalar fields are unsigned bytes or a 4-byte
 * value; the per-slot and per-hour series are handed out as raw byte copies for the caller to
 * decode.
 */
package com.epson.pulsenseview.ble.model;

import com.epson.pulsenseview.ble.utility.BinUtils;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.ble.utility.SimpleTime;

import java.util.Arrays;

/**
 * One day of SimpleSummaryModel (512 bytes). The date is stored as in WorkoutModel (year from
 * 2000, month, day), durations as hour, minute, second. The day is split into 144 ten-minute
 * slots for pulses and activity trends (one byte each) and 24 hours for calories (0.1 kcal),
 * steps and measurement durations (seconds), each an unsigned little-endian 16-bit value.
 */
public class SimpleSummary {

	static final int SIZE = 512;

	private static final int VERSION_OFFSET = 0;
	private static final int DATE_OFFSET = 1;
	private static final int DISTANCE_OFFSET = 4;
	private static final int FAT_BURNING_ZONE_LOWER_LIMIT_OFFSET = 8;
	private static final int FAT_BURNING_ZONE_UPPER_LIMIT_OFFSET = 9;
	private static final int EASY_ZONE_DURATION_OFFSET = 10;
	private static final int FAT_BURNING_ZONE_DURATION_OFFSET = 13;
	private static final int AEROBIC_ZONE_DURATION_OFFSET = 16;
	private static final int NON_AEROBIC_ZONE_DURATION_OFFSET = 19;
	private static final int MAXIMUM_ZONE_DURATION_OFFSET = 22;
	private static final int MENTAL_STRESS_DURATION_OFFSET = 25;
	private static final int RELAX_DURATION_OFFSET = 28;
	private static final int PULSES_OFFSET = 32;
	/**
	 * Each block starts where the previous one ends: pulses at 32, trends at 176, exercise
	 * calories at 320, relax calories at 368, steps at 416 and measurement durations at 464; each
	 * hourly block is 24 hours times 2 bytes, and 464 + 48 = 512, so the last block ends exactly
	 * at SIZE.
	 */
	private static final int TRENDS_OFFSET = PULSES_OFFSET + 144;
	private static final int EXERCISE_CALORIES_OFFSET = TRENDS_OFFSET + 144;
	private static final int RELAX_CALORIES_OFFSET = EXERCISE_CALORIES_OFFSET + 48;
	private static final int STEPS_OFFSET = RELAX_CALORIES_OFFSET + 48;
	private static final int MEASUREMENT_DURATIONS_OFFSET = STEPS_OFFSET + 48;

	private byte[] bytes;

	/**
	 * Keeps the array itself; SimpleSummaryModel passes a fresh copy of its 512-byte slice, so
	 * reads here never see later changes to the model's bytes.
	 */
	SimpleSummary(byte[] bytes) {
		this.bytes = bytes;
	}

	public int getVersion() {
		return BinUtils.getByte(bytes, VERSION_OFFSET);
	}

	public SimpleDate getDate() {
		SimpleDate date = new SimpleDate();
		// The year byte is unsigned, so stored years run from 2000 to 2255.
		date.setYear(2000 + BinUtils.getByte(bytes, DATE_OFFSET));
		date.setMonth(BinUtils.getByte(bytes, DATE_OFFSET + 1));
		date.setDay(BinUtils.getByte(bytes, DATE_OFFSET + 2));
		return date;
	}

	public long getDistance() {
		// Reads bytes 4 to 7 as an unsigned 32-bit value, widened to long so values above
		// 2147483647 stay positive.
		return BinUtils.getLong(bytes, DISTANCE_OFFSET);
	}

	public int getFatBurningZoneLowerLimit() {
		return BinUtils.getByte(bytes, FAT_BURNING_ZONE_LOWER_LIMIT_OFFSET);
	}

	public int getFatBurningZoneUpperLimit() {
		return BinUtils.getByte(bytes, FAT_BURNING_ZONE_UPPER_LIMIT_OFFSET);
	}

	public SimpleTime getEasyZoneDuration() {
		return getDuration(EASY_ZONE_DURATION_OFFSET);
	}

	public SimpleTime getFatBurningZoneDuration() {
		return getDuration(FAT_BURNING_ZONE_DURATION_OFFSET);
	}

	public SimpleTime getAerobicZoneDuration() {
		return getDuration(AEROBIC_ZONE_DURATION_OFFSET);
	}

	public SimpleTime getNonAerobicZoneDuration() {
		return getDuration(NON_AEROBIC_ZONE_DURATION_OFFSET);
	}

	public SimpleTime getMaximumZoneDuration() {
		return getDuration(MAXIMUM_ZONE_DURATION_OFFSET);
	}

	public SimpleTime getMentalStressDuration() {
		return getDuration(MENTAL_STRESS_DURATION_OFFSET);
	}

	public SimpleTime getRelaxDuration() {
		return getDuration(RELAX_DURATION_OFFSET);
	}

	public byte[] getPulses() {
		// Returns a copy of 144 bytes, one per ten-minute slot, so slot i covers minutes i*10 to
		// i*10+9 of the day; changing the returned array leaves this summary unchanged.
		return Arrays.copyOfRange(bytes, PULSES_OFFSET, TRENDS_OFFSET);
	}

	public byte[] getTrends() {
		return Arrays.copyOfRange(bytes, TRENDS_OFFSET, EXERCISE_CALORIES_OFFSET);
	}

	public byte[] getExerciseCalories() {
		// Raw 48 bytes: hour h is the little-endian pair at bytes 2h and 2h+1 of the result, e.g.
		// 0x2C 0x01 is 300, that is 30.0 kcal.
		return Arrays.copyOfRange(bytes, EXERCISE_CALORIES_OFFSET, RELAX_CALORIES_OFFSET);
	}

	public byte[] getRelaxCalories() {
		return Arrays.copyOfRange(bytes, RELAX_CALORIES_OFFSET, STEPS_OFFSET);
	}

	public byte[] getSteps() {
		return Arrays.copyOfRange(bytes, STEPS_OFFSET, MEASUREMENT_DURATIONS_OFFSET);
	}

	public byte[] getMeasurementDurations() {
		return Arrays.copyOfRange(bytes, MEASUREMENT_DURATIONS_OFFSET, SIZE);
	}

	private SimpleTime getDuration(int offset) {
		// Hour, minute and second are three consecutive unsigned bytes, each 0 to 255, copied as
		// is.
		SimpleTime time = new SimpleTime();
		time.setHour(BinUtils.getByte(bytes, offset));
		time.setMinute(BinUtils.getByte(bytes, offset + 1));
		time.setSecond(BinUtils.getByte(bytes, offset + 2));
		return time;
	}
}
