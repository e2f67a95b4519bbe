package com.epson.pulsenseview.ble.model;

import java.util.Arrays;

import lombok.Getter;

/**
 * 簡易サマリモデル
 * The SimpleSummary data class (1536 bytes) holds three day summaries of 512 bytes each.
 */
public class SimpleSummaryModel implements IBinaryModel {

	private static final int SUMMARY_SIZE = SimpleSummary.SIZE;

	@Getter
	private byte[] bytes;

	private SimpleSummaryModel() {

	}

	@Override
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * @param index 0 to 2
	 */
	public SimpleSummary getSimpleSummary(int index) {
		int offset = index * SUMMARY_SIZE;
		return new SimpleSummary(Arrays.copyOfRange(bytes, offset, offset + SUMMARY_SIZE));
	}
}
