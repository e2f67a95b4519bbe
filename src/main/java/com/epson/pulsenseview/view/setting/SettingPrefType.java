/*
 * Lists the kinds of setting screens passed to the setting-controller callbacks.
 */
package com.epson.pulsenseview.view.setting;

public enum SettingPrefType {

    ACCOUNT, PROFILE, PROFILE_PIC,
    TARGET,
    CALCULATE_GOAL,
    DEVICE,
    ALARM,
    SLEEP,
    PAIRING,
    CONNECT,
    SEND_MAIL,
    ENVVIRONMENT,
	FIRMUPDATE,
}
