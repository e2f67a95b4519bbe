/*
 * Delivers the index table read for one data class, together with its error and class id.
 */
package com.epson.pulsenseview.ble.callback;

import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.constant.LocalError;

import java.util.List;

public interface BleGetIndexTableCallback {

    void onComplete(LocalError error, DataClassId dataClassId, List<Integer> indexTable);
}
