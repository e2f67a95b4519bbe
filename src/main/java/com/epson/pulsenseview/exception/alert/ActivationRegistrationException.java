/*
 * Alert whose text is R.string.error_activation_registration, read through the given Context on
 * each call; fromError returns it for WebError.VALIDATION_ERROR and
 * LocalError.ACTIVATION_REGISTRATION, and getLinkUrl returns an empty string.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class ActivationRegistrationException extends AlertableException {
    public ActivationRegistrationException() {
    }

    public ActivationRegistrationException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(final Context context) {
        return context.getString(R.string.error_activation_registration);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
