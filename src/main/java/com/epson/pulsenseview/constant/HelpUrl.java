package com.epson.pulsenseview.constant;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;

/**
 * Pages of the help site (AppConfig.PULSENSE_HELP_URL), each in the current language: the site's
 * folder for the language ("ja-JP/", "en-US/", ...) followed by the page. When the system property
 * "pulsenseview.help.user" is set, the site asks for Basic authentication with it and
 * "pulsenseview.help.password".
 */
public class HelpUrl {

    private static String makeUrl(String page) {
        return getHelpSiteDomain()
                + EnvironmentPreferenceHelper.getLanguage().getLocale().toString().replace("_", "-")
                + "/" + page;
    }

    public static String getHelpSiteDomain() {
        return AppConfig.PULSENSE_HELP_URL;
    }

    public static boolean isNeedAuth() {
        return getHelpSiteUser() != null;
    }

    public static String getHelpSiteUser() {
        return System.getProperty("pulsenseview.help.user");
    }

    public static String getHelpSitePassword() {
        return System.getProperty("pulsenseview.help.password");
    }

    public static String getHelpIndexURL() {
        return makeUrl("index.html");
    }

    /**
     * The page explaining the error, named by its code (00-0000-0000).
     */
    public static String getHelpLocalErrorURL(LocalError error) {
        return makeUrl("error/" + error.getErrorCoodeString() + ".html");
    }

    public static String getHelpLowTemperatureErrorURL() {
        return makeUrl("low_temperature.html");
    }

    public static String getHelpLastUpdateURL() {
        return makeUrl("last_update.html");
    }

    public static String getFirmUpdateRebootDetailURL() {
        return makeUrl("firmware_update_reboot.html");
    }

    public static String getFirmHistoryURL() {
        return makeUrl("firmware_history.html");
    }

    public static String getHelpLoginGuideURL() {
        return makeUrl("login_guide.html");
    }

    public static String getHelpEventMarkerNotFoundURL() {
        return makeUrl("event_marker_not_found.html");
    }

    public static String getHelpDeviceNotFoundURL() {
        return makeUrl("device_not_found.html");
    }

    public static String getHelpActivationPS600URL() {
        return makeUrl("activation_ps600.html");
    }

    public static String getHelpAdviceMailURL() {
        return makeUrl("advice_mail.html");
    }

    /**
     * News page; its Last-Modified tells whether there is news (HttpModified).
     */
    public static String getNewsURL() {
        return makeUrl("news.html");
    }
}
