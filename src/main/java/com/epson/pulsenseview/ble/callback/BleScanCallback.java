/*
 * Delivers the result entity of a scan for peripherals.
 */
package com.epson.pulsenseview.ble.callback;

import com.epson.pulsenseview.ble.entity.ScanPeripheralsResultEntity;

public interface BleScanCallback {
    void onScan(ScanPeripheralsResultEntity scanPeripheralsResultEntity);
}
