/*
 * Alert for R.string.error_communication_user_not_found, read through the supplied Context;
 * fromError returns it for fifteen WebError codes, every not-found code plus the method,
 * media-type, acceptability and precondition ones.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class CommunicationUserNotFoundException extends AlertableException {

    public CommunicationUserNotFoundException() {
    }

    public CommunicationUserNotFoundException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(final Context context) {
        return context.getString(R.string.error_communication_user_not_found);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
