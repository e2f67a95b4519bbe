/*
 * Central table of string keys for settings and cached values, grouped by topic: country and
 * language, device and firmware, debug counters, permission explanations, targets and body data,
 * profile, login credentials, device options and sleep times. Only the string values identify an
 * entry; the constant names are labels for code, and several names and values differ. Some keys
 * here share their value with RebootConfirmConst, so both classes reach the same entries.
 */
package com.epson.pulsenseview.constant;

public class PreferencesKey {

    /**
     * Each locale setting has a WEB_ twin with a distinct value, so the local and web copies are
     * separate entries; ORIGINAL_COUNTRY is a third, separate country entry.
     */
    public final static String COUNTRY = "country";
    public final static String ORIGINAL_COUNTRY = "original_country";
    public final static String WEB_COUNTRY = "web_country";
    public final static String TIME_ZONE = "time_zone";
    public final static String LANGUAGE = "language";
    public final static String WEB_LANGUAGE = "web_language";
    public final static String NEED_PS_AGREEMENT = "need_ps_agreement";
    public final static String WEB_PS_AGREEMENT_GET_DATE = "web_ps_agreement_get_date";
    public final static String WEB_GENDER = "web_gender";
    public final static String INFORMATION_ZONE = "information_zone";
    public final static String ACTIVATION_STEP = "activation_step";
    public final static String HEALTHCARE_LAST_UPDATE = "healthcare_last_update";
    public final static String LAST_UPDATE = "last_update";

    public final static String UNIT_SYSTEM = "unit_system";

    public final static String BUSINESS_SERVICE_ID = "business_service_id";

    /**
     * Device identity keys; AFTER_ACTIVATION_STEP_2 is an entry separate from ACTIVATION_STEP
     * above.
     */
    public static final String AFTER_ACTIVATION_STEP_2 = "after_activation_step_2";
    public final static String DEVICE_SERIAL_NO = "device_serial_no";
    public static final String DEVICE_FIRMWARE_VERSION = "device_firmware_version";

    /**
     * Debug error counters; the value of DEBUG_ERROR_COUNT_START_DATE ends in start_time, not
     * start_date, so searches must use the value.
     */
    public final static String DEBUG_ERROR_COUNT_UNSENT_DB_DATA_COUNT = "debug_error_count_unsent_db_data_count";
    public final static String DEBUG_ERROR_COUNT_UNSENT_DEVICE_DATA_COUNT = "debug_error_count_unsent_device_data_count";
    public final static String DEBUG_ERROR_COUNT_START_DATE = "debug_error_count_start_time";
    public final static String DEBUG_ERROR_COUNT_COMPARE_CACHE = "debug_error_count_compare_cache";
    public final static String DEBUG_ERROR_COUNT_COMPARE_CACHE_DATE = "debug_error_count_compare_cache_date";
    public final static String DEBUG_ERROR_COUNT_UNSENT_DATA_COUNT_DATE = "debug_error_count_ucount_nsent_data_count_date";

    public final static String DEBUG_ERROR_COUNT_PREF = "debug_error_count_pref_";

    public static final String DATA_UPDATE_CONFIRMED = "data_update_confirmed";

    /**
     * Pairing keys come as a name and UUID pair; the firmware security pair below has the same
     * shape.
     */
    public static final  String PAIRING_DEVICE_NAME = "pairing_device_name";
    public static final  String PAIRING_DEVICE_UUID = "pairing_device_uuid";

    /**
     * These two, together with FIRMWARE_SECURITY_CHANGED and FIRMWARE_SECURITY_REBOOT, share their
     * values with RebootConfirmConst, so reads and writes through either class meet the same
     * entries.
     */
    public static final String FIRMWARE_SECURITY_DEVICE_NAME = "firmware_security_device_name";
    public static final String FIRMWARE_SECURITY_DEVICE_UUID = "firmware_security_device_uuid";

    public static final String BLE_GENERAL_MEASURE_ERROR = "ble_general_measure_error";
    public static final String BLE_SKIN_TEMPERATURE_ERROR = "ble_skin_temperature_error";

    /**
     * Permission explanation flags; IS_ALREADY_EXPLAINED is its own entry, not a parent of the
     * three more specific keys, and ACTIVITY_RECOGNITION_ALREADY_EXPLAINED puts the topic first.
     */
    public static final String IS_ALREADY_EXPLAINED_FOR_PHONE = "is_already_explained_for_phone";
    public static final String IS_ALREADY_EXPLAINED_FOR_NOTIFICATION = "is_already_explained_for_notification";
    public static final String IS_ALREADY_EXPLAINED_FOR_NEARBY_DEVICE = "is_already_explained_for_nearby_device";
    public static final String ACTIVITY_RECOGNITION_ALREADY_EXPLAINED = "activity_recognition_already_explained";
    public static final String IS_ALREADY_EXPLAINED = "is_already_explained";

    /**
     * Firmware download keys; NEW_FIRMWARE_VERSION and NEW_FIRMWARE_VERSION_GET_TIME further down
     * form a separate pair.
     */
    public static final String DOWNLOAD_FIRMWARE_DEVICE_NAME = "download_firmware_device_name";
    public static final String DOWNLOAD_FIRMWARE_VERSION = "download_firmware_version";
    public static final String DOWNLOAD_FIRMWARE_SIZE = "download_firmware_size";
    public static final String NEW_FIRMWARE_VERSION = "new_firmware_version";

    public final static String GLOBAL_ID_MESSAGE_SHOW_DATE = "global_id_message_show_date";

    public static final String FIRMWARE_SECURITY_CHANGED = "firmware_security_changed";
    public static final String FIRMWARE_SECURITY_REBOOT = "firmware_security_reboot";

    public final static String OPERATION_GUIDE_INVISIBLE_COUNT = "operation_guide_invisible_count";
    public final static String OPERATION_GUIDE_REDISPLAY_DATE = "operation_guide_redisplay_date";

    public static final String IS_LINKED_HEALTHCARE_APP = "is_linked_healthcare_app";

    public static final String NEW_FIRMWARE_VERSION_GET_TIME =  "new_firmware_version_get_time";

    public static final String COUNTRY_DEBUG = "country_debug";

    public final static String DATE_TIME_FORMAT = "date_time_format";
    public final static String TIME_STYLE = "time_style";

    /**
     * Target-reach values invert the name's word order: LAST_TARGET_REACH_STEP maps to
     * step_last_target_reach, and likewise for calorie and exercise.
     */
    public static final String DAILY_STEP = "daily_step";
    public static final String DISTANCE = "distance";
    public static final String LAST_TARGET_REACH_STEP = "step_last_target_reach";
    public static final String LAST_TARGET_REACH_CALORIE = "calorie_last_target_reach";
    public static final String LAST_TARGET_REACH_EXERCISE = "exercise_last_target_reach";
    public static final String VIBRATION_FLAG_DETAIL = "vibration_flag_detail";

    public static final String CURRENT_WEIGHT = "current_weight";
    public static final String CURRENT_FAT = "current_fat";

    /**
     * Each calorie in and out amount, and ZONE_DURATION below, has _MAX and _MIN companion
     * entries, making three entries per quantity.
     */
    public static final String DAILY_CARORIE_IN = "daily_carorie_in";
    public static final String DAILY_CARORIE_OUT = "daily_carorie_out";

    public static final String DAILY_CARORIE_IN_MAX = "daily_carorie_in_max";
    public static final String DAILY_CARORIE_IN_MIN = "daily_carorie_in_min";
    public static final String DAILY_CARORIE_OUT_MAX = "daily_carorie_out_max";
    public static final String DAILY_CARORIE_OUT_MIN = "daily_carorie_out_min";
    public static final String ZONE_DURATION = "zone_duration";
    public static final String ZONE_DURATION_MAX = "zone_duration_max";
    public static final String ZONE_DURATION_MIN = "zone_duration_min";

    /**
     * HR_MAX and HR_BASE are entries separate from LOWER_ZONE_LIMIT and UPPER_ZONE_LIMIT further
     * down.
     */
    public static final String HR_MAX = "hr_max";
    public static final String HR_BASE = "hr_base";

    /**
     * Profile and goal keys; BIRTHDAY is stored under birth_day, and the goal period uses a start
     * and end pair.
     */
    public static final String NICKNAME = "nickname";
    public static final String GENDER = "gender";
    public static final String BIRTHDAY = "birth_day";
    public static final String HEIGHT = "height";
    public static final String GOAL_WEIGHT = "goal_weight";
    public static final String GOAL_FAT = "goal_fat";
    public static final String ACTIVITY_LEVEL = "activity_level";
    public static final String GOAL_PERIOD_START = "goal_period_start";
    public static final String GOAL_PERIOD_END = "goal_period_end";


    /**
     * Session and credential keys; OLD_PASSWORD is a second entry beside PASSWORD, and the token
     * expiry has its own key apart from the token.
     */
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String ACCESS_TOKEN_EXPIRES = "access_token_expires";
    public static final String LOGIN_ID = "login_id";
    public static final String PASSWORD = "password";
    public static final String OLD_PASSWORD = "old_password";

    /**
     * One entry per device option; SLEEP_SETTING_ENABLE is kept apart from the sleep start and end
     * times further down.
     */
    public static final String DEVICE_LED = "device_led";
    public static final String DEVICE_VIBRATION = "device_vibration";
    public static final String DEVICE_MAIL = "device_mail";
    public static final String DEVICE_PHONE = "device_phone";
    public static final String DEVICE_SCHEDULE = "device_schedule";
    public static final String DEVICE_APP = "device_app";
    public static final String SLEEP_SETTING_ENABLE = "sleep_setting_enable";

    /**
     * Update timestamps for target and device settings; the device key's value is spelled
     * setting_devise_updated_at, matching its constant name.
     */
    public static final String SETTING_TARGET_UPDATE_AT = "setting_target_update_at";
    public static final String SETTING_DEVISE_UPDATED_AT = "setting_devise_updated_at";

    public static final String MAIL_RECEIPT_FLAG = "mail_receipt_flag";
    public static final String MAIL_RECEIPT_TIMESTAMP = "mail_receipt_timestamp";

    public static final String SLEEP_START_TIME = "sleep_start_time";
    public static final String SLEEP_END_TIME = "sleep_end_time";

    /**
     * This value carries a BleManager. prefix, unlike the plain keys around it.
     */
    public static final String LAST_SUMMARY_READY_DATE = "BleManager.last_summary_ready_date";

    public static final String BATTERY_LEVEL = "battery_level";

    /**
     * LAST_USER_ID, USER_ID and LOGINID use camel-case values, so LOGINID (loginId) and LOGIN_ID
     * (login_id) name two distinct entries.
     */
    public static final String LAST_USER_ID = "last_userId";
    public static final String LAST_LOGIN_TIMESTAMP = "last_login_timestamp";

    public static final String DIET_ADVICE_FLAG = "diet_advice_flag";
    public static final String TODAY_SLEEP_EDIT_DATE = "today_sleep_edit_date";

    public static final String LOWER_ZONE_LIMIT = "lower_zone_limit";
    public static final String UPPER_ZONE_LIMIT = "upper_zone_limit";

    public static final String SERVICE_STARTING_DATE = "service_starting_date";

    public static final String TARGET_TERM = "target_term";

    public static final String TUTORIAL_OPENED = "tutorial_opened";

    public static final String USER_ID = "userId";

    public static final String LOGINID = "loginId";

}
