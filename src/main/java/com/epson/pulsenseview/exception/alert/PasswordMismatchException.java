/*
 * Alertable error whose alert text is the error_password_missmatch string resource, looked up
 * through the caller's Context when shown; its link URL is always an empty string.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class PasswordMismatchException extends AlertableException {
    public PasswordMismatchException() { }

    public PasswordMismatchException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(Context context) {
        return context.getString(R.string.error_password_missmatch);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
