/*
 * Alert whose text is R.string.error_communication_fail, looked up through the given Context;
 * fromError never returns it, and getLinkUrl gives an empty string rather than a link.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class CommunicationFailException extends AlertableException {
    public CommunicationFailException() {
    }

    public CommunicationFailException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(final Context context) {
        return context.getString(R.string.error_communication_fail);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
