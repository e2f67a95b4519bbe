/*
 * Alert whose text is R.string.error_communication_limit_exceeded, looked up through the Context
 * passed in; it is what fromError returns for WebError.RATE_LIMIT_EXCEEDED, and it supplies an
 * empty link.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class CommunicationLimitExceededException extends AlertableException {

    public CommunicationLimitExceededException() {
    }

    public CommunicationLimitExceededException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(final Context context) {
        return context.getString(R.string.error_communication_limit_exceeded);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
