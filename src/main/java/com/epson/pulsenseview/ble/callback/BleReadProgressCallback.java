/*
 * Delivers one chunk of a data class read; lastIndex marks the final call.
 */
package com.epson.pulsenseview.ble.callback;

import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.constant.LocalError;

public interface BleReadProgressCallback {

    void onProgress(LocalError error, DataClassId dataClassId, byte[] data, boolean lastIndex);
}
