/*
 * Delivers the result entity of an attempt to connect to a peripheral.
 */
package com.epson.pulsenseview.ble.callback;

import com.epson.pulsenseview.ble.entity.ConnectPeripheralResultEntity;

public interface BleConnectCallback {
    void onConnect(ConnectPeripheralResultEntity connectPeripheralResultEntity);
}
