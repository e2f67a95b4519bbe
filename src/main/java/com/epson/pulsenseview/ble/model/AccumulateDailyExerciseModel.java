/*
 * Decodes a step total and a distance total. Both are little-endian 32-bit values taken from the
 * first 8 bytes. BinaryModelFactory creates the object through the private constructor and fills
 * it with setBytes.
 */
package com.epson.pulsenseview.ble.model;

import com.epson.pulsenseview.utility.BynaryUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import lombok.Getter;
import lombok.ToString;

@ToString(exclude = "bytes")
public final class AccumulateDailyExerciseModel implements IBinaryModel {

	@Getter
	private byte[] bytes;

	@Getter
	private Long accumulateSteps = 0L;

	@Getter
	private Long accumulateDistance = 0L;

	private AccumulateDailyExerciseModel() {
	}

	@Override
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
		ByteBuffer bytereader = ByteBuffer.wrap(bytes).order(
				ByteOrder.LITTLE_ENDIAN);
		// With fewer than 8 bytes, ByteBuffer throws BufferUnderflowException and the remaining
		// fields keep their previous values.
		this.accumulateSteps = BynaryUtils.unsigned(bytereader.getInt());
		this.accumulateDistance = BynaryUtils.unsigned(bytereader.getInt());
	}

}
