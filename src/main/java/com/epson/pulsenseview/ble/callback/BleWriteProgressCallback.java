/*
 * Reports the progress of a data class write by chunk index; lastIndex marks the final chunk.
 */
package com.epson.pulsenseview.ble.callback;

import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.constant.LocalError;

public interface BleWriteProgressCallback {

    void onProgress(LocalError error, DataClassId dataClassId, int index, boolean lastIndex);
}
