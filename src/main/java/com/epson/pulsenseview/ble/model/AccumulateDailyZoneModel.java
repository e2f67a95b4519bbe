/*
 * Decodes five accumulated heart-rate zone durations from a 15-byte record. Each duration is three
 * bytes, read in the order seconds, minutes, hours and combined into seconds. BinaryModelFactory
 * creates the object reflectively and calls setBytes. The getters return 0 until that call.
 */
package com.epson.pulsenseview.ble.model;

import com.epson.pulsenseview.utility.BynaryUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import lombok.Getter;
import lombok.ToString;

@ToString(exclude = "bytes")
public final class AccumulateDailyZoneModel implements IBinaryModel {

	@Getter
	private byte[] bytes;

	@Getter
	private Long accumulateBelowTime = 0L;

	@Getter
	private Long accumulateFatburnTime = 0L;

	@Getter
	private Long accumulateAerobicTime = 0L;

	@Getter
	private Long accumulateNonAerobicTime = 0L;

	@Getter
	private Long accumulateMaximumTime = 0L;

	private AccumulateDailyZoneModel() {
	}

	@Override
	public void setBytes(byte[] bytes) {
		// The array is kept as passed in and is left out of toString. The fields below are decoded
		// once here and are not updated if the array changes later.
		this.bytes = bytes;
		ByteBuffer bytereader = ByteBuffer.wrap(bytes).order(
				ByteOrder.LITTLE_ENDIAN);
		// Each zone is parsed the same way. For example, the bytes 0, 30, 1 give 0 + 60*30 +
		// 3600*1 = 5400 seconds. Fewer than 15 bytes makes ByteBuffer throw
		// BufferUnderflowException.
		this.accumulateBelowTime = (long) BynaryUtils.unsigned(bytereader.get());
		this.accumulateBelowTime += 60 * BynaryUtils.unsigned(bytereader.get());
		this.accumulateBelowTime += 60 * 60 * BynaryUtils.unsigned(bytereader.get());
		this.accumulateFatburnTime = (long) BynaryUtils.unsigned(bytereader.get());
		this.accumulateFatburnTime += 60 * BynaryUtils.unsigned(bytereader.get());
		this.accumulateFatburnTime += 60 * 60 * BynaryUtils.unsigned(bytereader.get());
		this.accumulateAerobicTime = (long) BynaryUtils.unsigned(bytereader.get());
		this.accumulateAerobicTime += 60 * BynaryUtils.unsigned(bytereader.get());
		this.accumulateAerobicTime += 60 * 60 * BynaryUtils.unsigned(bytereader.get());
		this.accumulateNonAerobicTime = (long) BynaryUtils.unsigned(bytereader.get());
		this.accumulateNonAerobicTime += 60 * BynaryUtils.unsigned(bytereader.get());
		this.accumulateNonAerobicTime += 60 * 60 * BynaryUtils.unsigned(bytereader.get());
		this.accumulateMaximumTime = (long) BynaryUtils.unsigned(bytereader.get());
		this.accumulateMaximumTime += 60 * BynaryUtils.unsigned(bytereader.get());
		this.accumulateMaximumTime += 60 * 60 * BynaryUtils.unsigned(bytereader.get());
	}

}
