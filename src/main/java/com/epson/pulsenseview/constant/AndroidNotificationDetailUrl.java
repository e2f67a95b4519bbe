package com.epson.pulsenseview.constant;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;

/**
 * The help page about the notification shown while a service runs in the foreground.
 */
public class AndroidNotificationDetailUrl {

    public static String getUrl() {
        return AppConfig.PULSENSE_HELP_URL
                + EnvironmentPreferenceHelper.getLanguage().getLocale().toString().replace("_", "-")
                + "/android_notification.html";
    }
}
