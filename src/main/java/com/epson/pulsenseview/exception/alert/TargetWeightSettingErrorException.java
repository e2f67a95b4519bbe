/*
 * Alertable error for a target weight setting failure: the alert text is read from the
 * error_target_weight_setting_error string resource through the given Context, and the link URL is
 * always empty.
 */
package com.epson.pulsenseview.exception.alert;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.AlertableException;

public class TargetWeightSettingErrorException extends AlertableException {
    public TargetWeightSettingErrorException () { }

    public TargetWeightSettingErrorException(String message) {
        super(message);
    }

    @Override
    public String getAlertMessage(Context context) {
        return context.getString(R.string.error_target_weight_setting_error);
    }

    @Override
    public String getLinkUrl(Context context) {
        return "";
    }
}
