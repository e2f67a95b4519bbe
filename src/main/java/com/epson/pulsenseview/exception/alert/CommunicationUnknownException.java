/*
 * Alert for R.string.error_communication_unknown via the given Context; fromError returns it for
 * twelve WebError codes, the request, grant, advice and date-parsing group, so its text must fit
 * all of them.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class CommunicationUnknownException extends AlertableException {
    public CommunicationUnknownException() {
    }

    public CommunicationUnknownException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(final Context context) {
        return context.getString(R.string.error_communication_unknown);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
