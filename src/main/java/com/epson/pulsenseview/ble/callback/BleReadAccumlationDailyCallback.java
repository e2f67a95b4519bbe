/*
 * Delivers daily activity, exercise and zone bytes; BleGetAccumulateDaily passes all three as null
 * on failure.
 */
package com.epson.pulsenseview.ble.callback;

import com.epson.pulsenseview.constant.LocalError;

public interface BleReadAccumlationDailyCallback {

    void onRead(LocalError error, byte[] activity, byte[] exercise, byte[] heartRateZone);
}
