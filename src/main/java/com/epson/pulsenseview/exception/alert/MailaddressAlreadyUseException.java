/*
 * Alert for R.string.error_mailaddress_already_use via the supplied Context; fromError returns it
 * for LocalError.MAILADDRESS_ALREADY_USE, while server-side duplicate e-mail errors get
 * CommunicationUserAlreadyExistsException instead.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class MailaddressAlreadyUseException extends AlertableException {
    public MailaddressAlreadyUseException() {
    }

    public MailaddressAlreadyUseException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(final Context context) {
        return context.getString(R.string.error_mailaddress_already_use);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
