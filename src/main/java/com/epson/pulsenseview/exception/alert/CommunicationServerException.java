/*
 * Alert whose text is R.string.error_communication_server, looked up through the caller's Context;
 * fromError returns it for INTERNAL_SERVER_ERROR and SERVER_ERROR, and getLinkUrl returns an empty
 * string.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class CommunicationServerException extends AlertableException {

    public CommunicationServerException() {
    }

    public CommunicationServerException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(final Context context) {
        return context.getString(R.string.error_communication_server);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
