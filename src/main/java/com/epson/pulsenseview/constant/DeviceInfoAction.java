package com.epson.pulsenseview.constant;

/**
 * Selects which device info request to run.
 */
public enum DeviceInfoAction {
	DEVICE_INFO_ADD;	//デバイス情報の登録
}
