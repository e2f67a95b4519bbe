/*
 * Alert for R.string.error_communication_invalid_password, read through the given Context on every
 * call; fromError returns it for WebError.INVALID_PASSWORD only, and getLinkUrl returns an empty
 * string.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class CommunicationInvalidPasswordException extends AlertableException {

    public CommunicationInvalidPasswordException() {
    }

    public CommunicationInvalidPasswordException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(final Context context) {
        return context.getString(R.string.error_communication_invalid_password);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }

}
