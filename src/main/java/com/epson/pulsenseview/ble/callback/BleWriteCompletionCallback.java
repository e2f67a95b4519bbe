/*
 * Reports that a write for one data class has finished, together with its error.
 */
package com.epson.pulsenseview.ble.callback;

import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.constant.LocalError;

public interface BleWriteCompletionCallback {

    void onComplete(LocalError error, DataClassId dataClassId);
}
