/*
 * Decodes a little-endian record into two calorie totals and four accumulated durations. The
 * calorie fields are 32-bit values divided by 10. Each duration is three bytes combined into
 * seconds. BinaryModelFactory builds instances through the private constructor and then calls
 * setBytes, so every getter returns 0 until setBytes has run.
 */
package com.epson.pulsenseview.ble.model;

import com.epson.pulsenseview.utility.BynaryUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import lombok.Getter;
import lombok.ToString;

@ToString(exclude = "bytes")
public final class AccumulateDailyActivityModel implements IBinaryModel {

	@Getter
	private byte[] bytes;

	@Getter
	private Long nonExerciseCalorie = 0L;

	@Getter
	private Long exerciseCalorie = 0L;

	@Getter
	private Long accumulateExcitedTime = 0L;

	@Getter
	private Long accumulateRelaxedTime = 0L;

	@Getter
	private Long accumulateRestressSleepTime = 0L;

	@Getter
	private Long accumulateStillSleepTime = 0L;

	private AccumulateDailyActivityModel() {
	}

	@Override
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
		ByteBuffer bytereader = ByteBuffer.wrap(bytes).order(
				ByteOrder.LITTLE_ENDIAN);
		// The division is on whole numbers, so a raw value of 12345 gives 1234. The record is read
		// strictly in sequence and needs 20 bytes. A shorter array makes ByteBuffer throw
		// BufferUnderflowException partway through, and any fields not yet reached keep their
		// earlier values.
		this.nonExerciseCalorie = BynaryUtils.unsigned(bytereader.getInt()) / 10;
		this.exerciseCalorie = BynaryUtils.unsigned(bytereader.getInt()) / 10;
		// Each duration is read as seconds, then minutes, then hours, and combined into total
		// seconds. For example, the bytes 30, 15, 2 give 30 + 60*15 + 3600*2 = 8130.
		this.accumulateExcitedTime = (long) BynaryUtils.unsigned(bytereader.get());
		this.accumulateExcitedTime += 60 * BynaryUtils.unsigned(bytereader.get());
		this.accumulateExcitedTime += 60 * 60 * BynaryUtils.unsigned(bytereader.get());
		this.accumulateRelaxedTime = (long) BynaryUtils.unsigned(bytereader.get());
		this.accumulateRelaxedTime += 60 * BynaryUtils.unsigned(bytereader.get());
		this.accumulateRelaxedTime += 60 * 60 * BynaryUtils.unsigned(bytereader.get());
		this.accumulateRestressSleepTime = (long) BynaryUtils.unsigned(bytereader.get());
		this.accumulateRestressSleepTime += 60 * BynaryUtils.unsigned(bytereader.get());
		this.accumulateRestressSleepTime += 60 * 60 * BynaryUtils.unsigned(bytereader.get());
		this.accumulateStillSleepTime = (long) BynaryUtils.unsigned(bytereader.get());
		this.accumulateStillSleepTime += 60 * BynaryUtils.unsigned(bytereader.get());
		this.accumulateStillSleepTime += 60 * 60 * BynaryUtils.unsigned(bytereader.get());
	}

}
