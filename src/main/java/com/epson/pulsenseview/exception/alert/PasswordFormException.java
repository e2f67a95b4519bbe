package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

/**
 * Alertable error shown with the error_password_form string resource. Its link URL is always an
 * empty string.
 */
public class PasswordFormException extends AlertableException {
    public PasswordFormException() { }

    public PasswordFormException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(Context context) {
        return context.getString(R.string.error_password_form);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
