/*
 * Alert for R.string.error_communication_maintenance via the given Context; fromError returns it
 * for SYSTEM_MAINTENACE, SERVICE_UNAVAILABEL and TEMPORARILY_UNAVAILABLE, so all three show the
 * same maintenance text.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class CommunicationMaintenanceException extends AlertableException {

    public CommunicationMaintenanceException() {
    }

    public CommunicationMaintenanceException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(final Context context) {
        return context.getString(R.string.error_communication_maintenance);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
