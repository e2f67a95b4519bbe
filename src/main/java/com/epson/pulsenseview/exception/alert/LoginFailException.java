/*
 * Alert for R.string.error_login_fail via the given Context; fromError returns it for
 * WebError.LOCKED, so a locked account shows this login-failure text, and its link is empty.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class LoginFailException extends AlertableException {
    public LoginFailException() {
    }

    public LoginFailException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(final Context context) {
        return context.getString(R.string.error_login_fail);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
