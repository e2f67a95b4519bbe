package com.epson.pulsenseview.constant;

import android.net.Uri;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.utility.PreferencesUtils;

import java.util.UUID;

/**
 * Global ID pages, opened in the browser. The migration and account pages get the user's login
 * one-time key, a new random state and the URL to return to (getSchema()); SchemeActivity accepts
 * the return only when it carries the state kept here. The sign-up page gets its state from newState()
 * as well, and its return is checked the same way.
 */
public class GlobalIdUrl {
    private static final String SCHEMA = "pulsenseview://globalId";
    private static final String KEY_STATE = "global_id_state";

    public static String getSchema() {
        return SCHEMA;
    }

    public static String getState() {
        return PreferencesUtils.getString(KEY_STATE);
    }

    public static void removeState() {
        PreferencesUtils.remove(KEY_STATE);
    }

    public static String newState() {
        String state = UUID.randomUUID().toString();
        PreferencesUtils.setString(KEY_STATE, state);
        return state;
    }

    public static String getMigrationGlobalIdURL(String loginOnetimeKey) {
        return makeUrl("migration", loginOnetimeKey);
    }

    public static String getAccountMaintenanceGlobalIdURL(String loginOnetimeKey) {
        return makeUrl("account", loginOnetimeKey);
    }

    public static String getAboutMigrationGlobalIdURL() {
        return AppConfig.getWebAuthHostName() + "/globalid/about?ui_locales="
                + EnvironmentPreferenceHelper.getAuthUiLocales();
    }

    private static String makeUrl(String page, String loginOnetimeKey) {
        return AppConfig.getWebAuthHostName() + "/globalid/" + page
                + "?login_onetime_key=" + Uri.encode(loginOnetimeKey)
                + "&state=" + newState()
                + "&redirect_uri=" + Uri.encode(SCHEMA)
                + "&ui_locales=" + EnvironmentPreferenceHelper.getAuthUiLocales();
    }
}
