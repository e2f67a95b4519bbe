/*
 * Alert reading R.string.error_ble_search through the supplied Context; neither fromError overload
 * maps any code to it, and the detail message does not alter the alert text.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class BleSearchException extends AlertableException {
    public BleSearchException() {
    }

    public BleSearchException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(final Context context) {
        return context.getString(R.string.error_ble_search);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
