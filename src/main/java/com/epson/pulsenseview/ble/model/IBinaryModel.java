package com.epson.pulsenseview.ble.model;

public interface IBinaryModel {

	/**
	 * 情報バイトを設定する。
	 *
	 * @param bytes
	 *            情報バイト
	 */
	void setBytes(byte[] bytes);

	/**
	 * bytesフィールドを更新した場合は、何もしなくてもよい。 bytesフィールドをそのまま返す。
	 *
	 * @return 情報バイト
	 */
	byte[] getBytes();

}
