/*
 * Reads fixed fields from a product record. These are a 20-byte name, a 4-byte model type at 20, a
 * 4-byte destination at 24, a 2-byte language at 28, an int service id at 48, a 32-byte user id at
 * 52 and an address-check byte at 84. The user id is the only field that can be written, and it is
 * written in place.
 */
package com.epson.pulsenseview.ble.model;

import com.epson.pulsenseview.ble.utility.BinUtils;

import lombok.Getter;

public class ProductInformationModel implements IBinaryModel {

	private static final int MODEL_TYPE_OFFSET = 20;
	private static final int DESTINATION_OFFSET = 24;
	private static final int LANGUAGE_OFFSET = 28;
	private static final int SERVICE_ID_OFFSET = 48;
	private static final int USER_ID_OFFSET = 52;
	private static final int ADDRESS_CHECK_OFFSET = 84;

	@Getter
	private byte[] bytes;

	private ProductInformationModel() {
	}

	@Override
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public String getProductName() {
		// 文字列中に0x00が格納されている点に注意
		return BinUtils.getString(bytes, 0, 20, false);
	}

	public String getModelType() {
		// 文字列中に0x00が格納されている点に注意
		return BinUtils.getString(bytes, MODEL_TYPE_OFFSET, 4, false);
	}

	public String getDestination() {
		// 文字列中に0x00が格納されている点に注意
		return BinUtils.getString(bytes, DESTINATION_OFFSET, 4, false);
	}

	public String getLanguage() {
		// 文字列中に0x00が格納されている点に注意
		return BinUtils.getString(bytes, LANGUAGE_OFFSET, 2, false);
	}

	public int getServiceID() {
		return BinUtils.getInt(bytes, SERVICE_ID_OFFSET);
	}

	public String getUserID() {
		return BinUtils.getString(bytes, USER_ID_OFFSET, 32);
	}

	public void setUserID(String userId) {
		// The user id is written into the same 32-byte slot that getUserID reads.
		BinUtils.setString(bytes, USER_ID_OFFSET, 32, userId);
	}

	public boolean isUserIdEmpty() {
		// String.trim removes all characters up to U+0020, including NUL. So a user id made only
		// of spaces or zero padding counts as empty.
		return getUserID().trim().isEmpty();
	}

	public int getAddressCheck() {
		return BinUtils.getByte(bytes, ADDRESS_CHECK_OFFSET);
	}

}
