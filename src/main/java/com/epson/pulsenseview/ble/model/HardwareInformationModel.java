/*
 * Exposes a 16-byte serial number string that starts at byte 2. getBytes returns null, so only the
 * decoded string is available.
 */
package com.epson.pulsenseview.ble.model;

import com.epson.pulsenseview.ble.utility.BinUtils;

public class HardwareInformationModel implements IBinaryModel {

	private static final int SERIAL_NUMBER_OFFSET = 2;

	private byte[] bytes;

	private HardwareInformationModel() {
	};

	@Override
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public String getSerialNumber() {
		return BinUtils.getString(bytes, SERIAL_NUMBER_OFFSET, 16);
	}

	@Deprecated
	@Override
	public byte[] getBytes() {
		return null;
	}

}
