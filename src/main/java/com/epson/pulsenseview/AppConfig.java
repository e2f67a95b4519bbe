package com.epson.pulsenseview;

/**
 * Host names and URLs of the servers the app talks to. They all come from one setting, the system
 * property "pulsenseview.server" (scheme, host and port, no trailing slash), which points at the
 * server on this machine. Without it http://127.0.0.1:18080 is used. The OAuth client id and
 * secret come from "pulsenseview.client_id" and "pulsenseview.client_secret" the same way.
 */
public class AppConfig {
    private static final String DEFAULT_SERVER = "http://127.0.0.1:18080";

    /**
     * Help site; pages under it stay in the sign-up WebView.
     */
    public static final String PULSENSE_HELP_URL = getServer() + "/help/";

    /**
     * Password reset page; %s is the sign-in screen's language (EnvironmentPreferenceHelper.getAuthUiLocales).
     */
    public static final String RESET_PASSWORD_URL = getServer() + "/account/password/reset/?ui_locales=%s";

    private static String getServer() {
        return System.getProperty("pulsenseview.server", DEFAULT_SERVER);
    }

    /** Platform API (wellness records, OAuth token). */
    public static String getWebPfHostName() {
        return getServer();
    }

    /** Application API (pulsense-webapi) and its web pages (pulsense-view). */
    public static String getWebApiHostName() {
        return getServer();
    }

    /** Sign-in web pages. */
    public static String getWebAuthHostName() {
        return getServer();
    }

    /** Auth API (one-time keys). */
    public static String getWebAuthApiHostName() {
        return getServer();
    }

    /** Base of the service cooperation pages; ends with "/". */
    public static String getWebApiHostNameForCooperation() {
        return getServer() + "/pulsense-view/";
    }

    /** Base of the privacy re-agreement page; ends with "/". */
    public static String getWebApiHostNameForPSReAgreement() {
        return getServer() + "/pulsense-view/";
    }

    /** Folder of the privacy statement pages; ends with "/". */
    public static String getPrivacyStatementURL() {
        return getServer() + "/privacy/";
    }

    /** Firmware download list; callers append "&LG2=" and the language. */
    public static String getFirmwareDownloadListURL() {
        return getServer() + "/firmware/DriverUpdateInfo?PR=SS&CTI=93";
    }

    public static String getAuthClicneID() {
        return System.getProperty("pulsenseview.client_id", "pulsenseview");
    }

    public static String getAuthClicneSecret() {
        return System.getProperty("pulsenseview.client_secret", "pulsenseview");
    }
}
