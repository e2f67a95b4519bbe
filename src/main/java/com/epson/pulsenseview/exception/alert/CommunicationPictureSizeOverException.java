/*
 * Alert showing R.string.error_communication_picture_size_over, read through the supplied Context;
 * fromError returns it only for WebError.PROFILE_PICTURE_SIZE_OVER, and getLinkUrl returns an
 * empty string.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class CommunicationPictureSizeOverException extends AlertableException {
    public CommunicationPictureSizeOverException() {
    }

    public CommunicationPictureSizeOverException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(final Context context) {
        return context.getString(R.string.error_communication_picture_size_over);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
