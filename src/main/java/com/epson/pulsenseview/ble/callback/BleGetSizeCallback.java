/*
 * Delivers the size read for one data class, together with its error.
 */
package com.epson.pulsenseview.ble.callback;

import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.constant.LocalError;

public interface BleGetSizeCallback {

    void onComplete(LocalError error, DataClassId dataClassId, int size);
}
