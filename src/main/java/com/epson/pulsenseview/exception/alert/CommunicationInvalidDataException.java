/*
 * Alert showing R.string.error_communication_invalid_data through the given Context; fromError has
 * no case producing it, and the optional constructor message is passed to the superclass without
 * changing the alert text.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class CommunicationInvalidDataException extends AlertableException {
    public CommunicationInvalidDataException() {
    }

    public CommunicationInvalidDataException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(final Context context) {
        return context.getString(R.string.error_communication_invalid_data);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
