/*
 * Reports the end of a BLE command as a LocalError describing its outcome.
 */
package com.epson.pulsenseview.ble.callback;

import com.epson.pulsenseview.constant.LocalError;

public interface BleCompletionCallback {

    void onComplete(LocalError error);
}
