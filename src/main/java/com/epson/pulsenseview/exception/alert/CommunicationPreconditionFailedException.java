/*
 * Alert for R.string.error_communication_precondition_failed, read through the given Context;
 * fromError never returns it, since WebError.PRECONDITION_FAILED maps to
 * CommunicationUserNotFoundException, and its link is an empty string.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class CommunicationPreconditionFailedException extends AlertableException {
    public CommunicationPreconditionFailedException() {
    }

    public CommunicationPreconditionFailedException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(final Context context) {
        return context.getString(R.string.error_communication_precondition_failed);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
