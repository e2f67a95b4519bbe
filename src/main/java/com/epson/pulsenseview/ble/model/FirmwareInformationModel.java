/*
 * Exposes the first five bytes of the record as a version string. getBytes returns null, so the
 * raw array cannot be read back.
 */
package com.epson.pulsenseview.ble.model;

import com.epson.pulsenseview.ble.utility.BinUtils;

public class FirmwareInformationModel implements IBinaryModel {

	private byte[] bytes;

	private FirmwareInformationModel() {
	};

	@Override
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * 5ASCIIコードからなるバージョン情報を返します
	 * 
	 * @return バージョン情報
	 */
	public String getVersion() {
		return BinUtils.getString(bytes, 0, 5);
	}

	@Deprecated
	@Override
	public byte[] getBytes() {
		return null;
	}

}
