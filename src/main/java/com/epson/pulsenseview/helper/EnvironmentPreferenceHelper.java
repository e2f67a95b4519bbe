/*
 * Stores the user's country, language, unit system and 12/24-hour time style as short string codes
 * in preferences, and reads them back with fallbacks when nothing is stored. Each setting has an
 * enum, a setter that writes the code from the matching getRowValue overload, and a getter that
 * maps the stored code back to the enum. Country and language codes are compared ignoring case,
 * and time style codes exactly. An unrecognized stored code becomes JAPAN, JA_JP, METRIC_SYSTEM or
 * TIME_STYLE_12. A missing country or language is taken from the device locale. A missing unit
 * system or time style is derived from getCountry, so it follows whichever country source is
 * active at that moment.
 */
package com.epson.pulsenseview.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

import java.util.Locale;

/**
 * 環境設定関連のヘルパ。
 */
public class EnvironmentPreferenceHelper {
    // 国 ： 日本
    private static final String VAL_JAPAN = "jp";
    // 国 ： 台湾
    private static final String VAL_TAIWAN = "tw";
    // 国 ： アメリカ
    private static final String VAL_USA = "us";
    // 国 ： 英国
    private static final String VAL_UK = "gb";
    // 国 ： フランス
    private static final String VAL_FRANCE = "fr";
    // 国 ： カナダ
    private static final String VAL_CANADA = "ca";
    // 国 ： ドイツ
    private static final String VAL_GERMANY = "de";
    // 言語 ： 日本語
    private static final String VAL_JA_JP = "ja-JP";
    // 言語 ： 英語（アメリカ）
    private static final String VAL_EN_US = "en-US";
    // 言語 ： 英語（イギリス）
    private static final String VAL_EN_GB = "en-GB";
    // 言語 ： 繁体字中文
    private static final String VAL_ZH_TW = "zh-TW";
    // 言語 ： フランス語（フランス）
    private static final String VAL_FR_FR = "fr-FR";
    // 言語 ： フランス語（カナダ）
    private static final String VAL_FR_CA = "fr-CA";
    // 言語 ： ドイツ語
    private static final String VAL_DE_DE = "de-DE";
    // 単位 : Metric System
    private static final String VAL_METRIC_SYSTEM   = "metric_system";
    // 単位 ： Imperial Units
    private static final String VAL_IMPERIAL_UNITS  = "imperial_units";
    // 時刻表示 24時間
    private static final String VAL_TIME_STYLE_24   = "24";
    // 時刻表示 12時間
    private static final String VAL_TIME_STYLE_12   = "12";

    // テストによる国の変更を行ったかのフラグ
    private static boolean isChangeCountry = false;

    /**
     * 国タイプの列挙。
     */
    public enum CountryType {
        JAPAN,
        TAIWAN,
        USA,
        UK,
        FRANCE,
        CANADA,
        GERMANY
    }

    /**
     * 言語タイプの列挙。
     */
    public enum LanguageType {
        JA_JP("ja", "JP"),
        EN_US("en", "US"),
        EN_GB("en", "GB"),
        ZH_TW("zh", "TW"),
        FR_FR("fr", "FR"),
        FR_CA("fr", "CA"),
        DE_DE("de", "DE");

        /**
         * Built once per constant from its language and country codes, e.g. EN_GB becomes
         * Locale("en", "GB"), whose toString() is "en_GB" and whose getLanguage() is "en".
         */
        private Locale locale;

        public Locale getLocale() {
            return locale;
        }

        private LanguageType(String language, String country) {
            locale = new Locale(language, country);
        }
    }

    /**
     * 単位タイプの列挙。
     */
    public enum UnitSystemType {
        IMPERIAL_UNITS,
        METRIC_SYSTEM,
    }

    /**
     * 時刻表示の列挙。
     */
    public enum TimeStyleType {
        TIME_STYLE_12,
        TIME_STYLE_24
    }

    /**
     * 認証画面で使用する言語情報を取得する。
     * @return 言語情報
     */
    public static String getAuthUiLocales() {
        // Some languages yield only the bare language code and others the full tag. JA_JP gives
        // "ja", FR_FR gives "fr" and DE_DE gives "de". EN_US also gives "en", because it reads
        // EN_GB's language. EN_GB, ZH_TW and FR_CA give "en-GB", "zh-TW" and "fr-CA".
        switch (getLanguage()) {
            case JA_JP:
                return LanguageType.JA_JP.getLocale().getLanguage();
            case EN_US:
                return LanguageType.EN_GB.getLocale().getLanguage();
            case EN_GB:
                // Locale.toString() joins language and country with an underscore, so "en_GB" is
                // rewritten to the hyphenated "en-GB".
                return LanguageType.EN_GB.getLocale().toString().replace("_", "-");
            case ZH_TW:
                return LanguageType.ZH_TW.getLocale().toString().replace("_", "-");
            case FR_FR:
                return LanguageType.FR_FR.getLocale().getLanguage();
            case FR_CA:
                return LanguageType.FR_CA.getLocale().toString().replace("_", "-");
            case DE_DE:
                return LanguageType.DE_DE.getLocale().getLanguage();
            default:
                return LanguageType.JA_JP.getLocale().getLanguage();
        }
    }

    /**
     * 国情報を保存する。<br>
     *
     * @param country
     *            国情報
     */
    public static void setCountry(CountryType country) {
        // COUNTRY is written every time, but getCountry only reads it while logged in. In debug
        // builds the value is also written to COUNTRY_DEBUG, and the static flag is raised so
        // getCountry prefers that copy. The flag lives only in memory, so after a process restart
        // the debug copy is ignored until setCountry is called again.
        PreferencesUtils.setString(PreferencesKey.COUNTRY, getRowValue(country));

        if (Global.isDefiniteDebug()) {
            isChangeCountry = true;
            PreferencesUtils.setString(PreferencesKey.COUNTRY_DEBUG, getRowValue(country));
        }
    }

    /**
     * 国情報を返す。<br>
     * <br>
     * 未設定の場合はシステムの値を返す。<br>
     *
     * @return 国情報
     */
    public static CountryType getCountry() {
        // A stored refresh token is what counts as being logged in here.
        boolean isLogin = UserDefault.getRefreshToken() != null;
        String rowValue = null;

        //開発時チェック用
        if (isChangeCountry && Global.isDefiniteDebug()) {
            rowValue = PreferencesUtils.getString(PreferencesKey.COUNTRY_DEBUG);
            if (rowValue == null) {
                isChangeCountry = false;
            }
        }

        // Falls back to the stored device-region value before login and to the in-app selection
        // after login.
        if (rowValue == null) {
            if (!isLogin) {
                // 未ログイン時は、端末の地域情報
                rowValue = PreferencesUtils.getString(PreferencesKey.ORIGINAL_COUNTRY);
            } else {
                // ログイン時は、アプリ内での地域選択情報
                rowValue = PreferencesUtils.getString(PreferencesKey.COUNTRY);
            }
        }

        LogUtils.d("help check :getCountry() value = " + rowValue);

        // A missing value falls back to the device locale, while a present but unmatched value,
        // including "jp" itself, maps to JAPAN.
        if (rowValue == null) {
            return getDefaultCountry();

        } else if (VAL_USA.equalsIgnoreCase(rowValue)) {
            return CountryType.USA;

        } else if (VAL_UK.equalsIgnoreCase(rowValue)) {
            return CountryType.UK;

        } else if (VAL_TAIWAN.equalsIgnoreCase(rowValue)) {
            return CountryType.TAIWAN;

        } else if (VAL_FRANCE.equalsIgnoreCase(rowValue)) {
            return CountryType.FRANCE;

        } else if (VAL_CANADA.equalsIgnoreCase(rowValue)) {
            return CountryType.CANADA;

        } else if (VAL_GERMANY.equalsIgnoreCase(rowValue)) {
            return CountryType.GERMANY;

        } else {
            return CountryType.JAPAN;
        }
    }

    /**
     * 国の保存値を返す。<br>
     *
     * @return 国の保存値
     */
    public static String getRowValue(CountryType countryType) {
        // JAPAN, and also null, fall through to "jp".
        if (CountryType.USA == countryType) {
            return VAL_USA;
        } else if (CountryType.UK == countryType) {
            return VAL_UK;
        } else if (CountryType.TAIWAN == countryType) {
            return VAL_TAIWAN;
        } else if (CountryType.FRANCE == countryType) {
            return VAL_FRANCE;
        } else if (CountryType.CANADA == countryType) {
            return VAL_CANADA;
        } else if (CountryType.GERMANY == countryType) {
            return VAL_GERMANY;
        } else {
            return VAL_JAPAN;
        }
    }

    /**
     * 言語情報を保存する。<br>
     *
     * @param language
     *            言語情報
     */
    public static void setLanguage(LanguageType language) {
        PreferencesUtils.setString(PreferencesKey.LANGUAGE, getRowValue(language));
    }

    /**
     * 言語情報を返す。<br>
     * <br>
     * 未設定の場合はシステムの値を返す。<br>
     *
     * @return 言語情報
     */
    public static LanguageType getLanguage() {
        // A missing value falls back to the device locale, and any unmatched stored value, such as
        // "ja-JP" or "xx", maps to JA_JP.
        String rowValue = PreferencesUtils.getString(PreferencesKey.LANGUAGE);

        if (rowValue == null) {
            return getDefaultLanguage();

        } else if (VAL_EN_US.equalsIgnoreCase(rowValue)) {
            return LanguageType.EN_US;

        } else if (VAL_EN_GB.equalsIgnoreCase(rowValue)) {
            return LanguageType.EN_GB;

        } else if (VAL_ZH_TW.equalsIgnoreCase(rowValue)) {
            return LanguageType.ZH_TW;

        } else if (VAL_FR_FR.equalsIgnoreCase(rowValue)) {
            return LanguageType.FR_FR;

        } else if (VAL_FR_CA.equalsIgnoreCase(rowValue)) {
            return LanguageType.FR_CA;

        } else if (VAL_DE_DE.equalsIgnoreCase(rowValue)) {
            return LanguageType.DE_DE;

        } else {
            return LanguageType.JA_JP;
        }
    }

    /**
     * 言語の保存値を返す。<br>
     *
     * @return 言語の保存値
     */
    public static String getRowValue(LanguageType languageType) {
        // JA_JP and null both produce "ja-JP".
        if (LanguageType.EN_US == languageType) {
            return VAL_EN_US;
        } else if (LanguageType.EN_GB == languageType) {
            return VAL_EN_GB;
        } else if (LanguageType.ZH_TW == languageType) {
            return VAL_ZH_TW;
        } else if (LanguageType.FR_FR == languageType) {
            return VAL_FR_FR;
        } else if (LanguageType.FR_CA == languageType) {
            return VAL_FR_CA;
        } else if (LanguageType.DE_DE == languageType) {
            return VAL_DE_DE;
        } else {
            return VAL_JA_JP;
        }
    }

    /**
     * 単位情報を保存する。<br>
     *
     * @param unitSystemType
     *            単位情報
     */
    public static void setUnitSystem(UnitSystemType unitSystemType) {
        PreferencesUtils.setString(PreferencesKey.UNIT_SYSTEM, getRowValue(unitSystemType));
    }

    /**
     * 単位情報を返す。<br>
     * <br>
     * 未設定の場合は国情報に応じた値を返す。<br>
     *
     * @return 単位情報
     */
    public static UnitSystemType getUnitSystem() {
        String rowValue = PreferencesUtils.getString(PreferencesKey.UNIT_SYSTEM);

        // Only "imperial_units" in any letter case gives IMPERIAL_UNITS; any other stored string
        // gives METRIC_SYSTEM.
        if (rowValue == null) {
            return getDefaultUnitSystem();

        } else if (VAL_IMPERIAL_UNITS.equalsIgnoreCase(rowValue)) {
            return UnitSystemType.IMPERIAL_UNITS;

        } else {
            return UnitSystemType.METRIC_SYSTEM;
        }
    }

    /**
     * 単位の保存値を返す。<br>
     *
     * @return 単位の保存値
     */
    public static String getRowValue(UnitSystemType unitSystemType) {
        // Null maps to "metric_system" along with METRIC_SYSTEM.
        if (UnitSystemType.IMPERIAL_UNITS == unitSystemType) {
            return VAL_IMPERIAL_UNITS;
        } else {
            return VAL_METRIC_SYSTEM;
        }
    }

    /**
     * Stores "24" or "12", so getTimeStyle no longer derives the style from the country.
     */
    public static void setTimeStyle(TimeStyleType timeStyleType) {
        PreferencesUtils.setString(PreferencesKey.TIME_STYLE, getRowValue(timeStyleType));
    }
    public static TimeStyleType getTimeStyle() {
        String rowValue = PreferencesUtils.getString(PreferencesKey.TIME_STYLE);
        // Only an exact "24" means 24-hour; "12" or any other stored text means 12-hour.
        if (rowValue == null) {
            return getDefaultTimeStyle();
        } else if (VAL_TIME_STYLE_24.equals(rowValue)) {
            return TimeStyleType.TIME_STYLE_24;
        } else {
            return TimeStyleType.TIME_STYLE_12;
        }
    }
    /**
     * Each call reads preferences again, and may read the country as well when no time style is
     * stored.
     */
    public static boolean isTimeStyle24() {
        return getTimeStyle() == TimeStyleType.TIME_STYLE_24;
    }
    public static boolean isTimeStyle12() {
        return getTimeStyle() == TimeStyleType.TIME_STYLE_12;
    }
    public static String getRowValue(TimeStyleType timeStyleType) {
        if (TimeStyleType.TIME_STYLE_24 == timeStyleType) {
            return VAL_TIME_STYLE_24;
        } else {
            return VAL_TIME_STYLE_12;
        }
    }

    /**
     * Compares the whole device locale for five countries, but only the country part for Germany.
     * For example, en_DE gives GERMANY, but es_US and en_CA match neither their full locale nor
     * the Germany check, so they fall through to JAPAN.
     */
    private static CountryType getDefaultCountry() {
        Context context = Global.getContext();
        Resources resource = context.getResources();
        Configuration configuration = resource.getConfiguration();
        Locale locale = configuration.locale;

        if (Locale.US.equals(locale)) {
            return CountryType.USA;
        } else if (Locale.TAIWAN.equals(locale)) {
            return CountryType.TAIWAN;
        } else if (Locale.CANADA_FRENCH.equals(locale)) {
            return CountryType.CANADA;
        } else if (Locale.UK.equals(locale)) {
            return CountryType.UK;
        } else if (Locale.FRANCE.equals(locale)) {
            return CountryType.FRANCE;
        } else if ("DE".equals(locale.getCountry())) {
            return CountryType.GERMANY;
        } else {
            return CountryType.JAPAN;
        }
    }

    private static LanguageType getDefaultLanguage() {
        Context context = Global.getContext();
        Resources resource = context.getResources();
        Configuration configuration = resource.getConfiguration();
        Locale locale = configuration.locale;

        // Matches the exact toString() of the device locale, so regional variants such as de_AT or
        // en_AU, and locales with a variant suffix, all end up as JA_JP.
        if (locale.toString().equals("en_US")) {
            return LanguageType.EN_US;
        } else if (locale.toString().equals("en_GB")) {
            return LanguageType.EN_GB;
        } else if (locale.toString().equals("zh_TW")) {
            return LanguageType.ZH_TW;
        } else if (locale.toString().equals("fr_CA")) {
            return LanguageType.FR_CA;
        } else if (locale.toString().equals("fr_FR")) {
            return LanguageType.FR_FR;
        } else if (locale.toString().equals("de_DE")) {
            return LanguageType.DE_DE;
        } else {
            return LanguageType.JA_JP;
        }
    }

    /**
     * USA, UK and CANADA give imperial units and the other countries give metric. The result
     * depends on login state and any debug override, because those decide what getCountry returns.
     */
    private static UnitSystemType getDefaultUnitSystem() {
        CountryType country = getCountry();

        switch (country) {
            case JAPAN:
            case TAIWAN:
            case FRANCE:
            case GERMANY:
                return UnitSystemType.METRIC_SYSTEM;

            case USA:
            case UK:
            case CANADA:
            default:
                return UnitSystemType.IMPERIAL_UNITS;
        }
    }

    /**
     * Same country split as the unit default: USA, UK and CANADA use the 12-hour style, and Japan,
     * Taiwan, France and Germany use the 24-hour style.
     */
    private static TimeStyleType getDefaultTimeStyle() {
        CountryType country = getCountry();
        switch (country) {
            case JAPAN:
            case TAIWAN:
            case FRANCE:
            case GERMANY:
                return TimeStyleType.TIME_STYLE_24;
            case USA:
            case UK:
            case CANADA:
            default:
                return TimeStyleType.TIME_STYLE_12;
        }
    }
}
