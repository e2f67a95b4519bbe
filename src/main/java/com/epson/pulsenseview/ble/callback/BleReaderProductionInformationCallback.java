/*
 * Delivers production information read from the device as a string.
 */
package com.epson.pulsenseview.ble.callback;

public interface BleReaderProductionInformationCallback {
    void onRead(String data);
}
