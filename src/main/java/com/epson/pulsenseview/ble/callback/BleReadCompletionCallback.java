/*
 * Delivers the byte payload read for one data class, together with any error.
 */
package com.epson.pulsenseview.ble.callback;

import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.constant.LocalError;

public interface BleReadCompletionCallback {

    void onComplete(LocalError error, DataClassId dataClassId, byte[] data);
}
