/*
 * Alert for R.string.error_password_fail, read through the given Context on each call; fromError
 * returns it for LocalError.PASSWORD_FAIL, and its link is an empty string.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class PasswordFailException extends AlertableException {
    public PasswordFailException() {
    }

    public PasswordFailException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(final Context context) {
        return context.getString(R.string.error_password_fail);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
