/*
 * Alert showing R.string.error_communication_user_already_exists through the given Context;
 * fromError returns it for twelve WebError codes, covering duplicate identities as well as
 * authorization and forbidden responses, and its link is empty.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class CommunicationUserAlreadyExistsException extends AlertableException {

    public CommunicationUserAlreadyExistsException() {
    }

    public CommunicationUserAlreadyExistsException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(final Context context) {
        return context.getString(R.string.error_communication_user_already_exists);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
