/*
 * Delivers a battery level, which BleGetBatteryLevelCommand caps at 100, along with an error.
 */
package com.epson.pulsenseview.ble.callback;

import com.epson.pulsenseview.constant.LocalError;

public interface BleReadBatteryLevelCallback {

    void onRead(LocalError error, int batteryLevel);
}
