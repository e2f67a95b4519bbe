/*
 * Alert for R.string.error_ble_user_id, resolved through the Context passed in; fromError has no
 * case for it, and the constructor message leaves the alert text unchanged.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class BleUserIdException extends AlertableException {
    public BleUserIdException() {
    }

    public BleUserIdException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(final Context context) {
        return context.getString(R.string.error_ble_user_id);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
