/*
 * Builds the privacy statement address by appending prs_%s.htm to the configured base, for example
 * a ja_JP locale gives prs_ja-JP.htm.
 */
package com.epson.pulsenseview.constant;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;

public class PrivacyStatementUrl {

    private static final String PRIVACY_STATEMENT_URL = "prs_%s.htm";

    public static String getPrivacyStatementUrl() {

        return makeUrl(AppConfig.getPrivacyStatementURL() + PRIVACY_STATEMENT_URL);
    }

    private static String makeUrl( String baseUrl ) {
        // The whole base passes through String.format, so it must hold no % sequence other than
        // the appended %s; underscores become hyphens.
        return String.format(baseUrl,
                EnvironmentPreferenceHelper.getLanguage().getLocale().toString().replace("_", "-"));
    }

}
