/*
 * Counts selected failures for debug builds in permanent preferences, one integer per key made
 * from PREF_PREFIX plus an error name. The increment methods do nothing unless
 * Global.isDefiniteDebug() is true. The getters read regardless and return 0 for keys never
 * written. Increments and clear serialize on the lock object. The measure-duration mismatch
 * counter and its check date also synchronize on the MISMATCH_MEASURE_DURATION string, and
 * checkToday resets that counter when the date changes, so it holds a count for the current day
 * only. clear removes every counter and then either restamps or removes the count start date.
 */
package com.epson.pulsenseview.helper;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * デバッグ用にエラー回数をカウントするヘルパ。
 */
public class ErrorCountHelper {
    /**
     * Keys look like "debug_error_count_pref_WEB_PARSE_ERROR", with the LocalError name or one of
     * the constants below appended.
     */
    private static final String PREF_PREFIX = "debug_error_count_pref_";
    private static final String OTHER400 = "OTHER400";
    private static final String MISMATCH_MEASURE_DURATION = "MISMATCH_MEASURE_DURATION";
    private static final String MISMATCH_MEASURE_DURATION_CHECK_DATE = "MISMATCH_MEASURE_DURATION_CHECK_DATE";
    private static final String REFRESH_ACCESS_TOKEN_INTERNAL_FAILED = "REFRESH_ACCESS_TOKEN_INTERNAL_FAILED";
    private static final String REFRESH_ACCESS_TOKEN_NETWORK_FAILED = "REFRESH_ACCESS_TOKEN_NETWORK_FAILED";
    private static final String REFRESH_ACCESS_TOKEN_SERVER_FAILED = "REFRESH_ACCESS_TOKEN_SERVER_FAILED";

    /**
     * Shared by every increment method and by clear; the getters read without it.
     */
    private static final Object lock = new Object();

    // 特定のWebエラーと、その他の400エラーの回数をカウントする
    public static void increment(WebResponseEntity webResponseEntity) {
        synchronized (lock) {
            if (!Global.isDefiniteDebug()) {
                return;
            }

            // A null entity is treated as WEB_COMMUNICATION_FAIL, which is not in the counted
            // list. The OTHER400 branch also needs a non-null entity, so a null entity is never
            // counted.
            LocalError localError = webResponseEntity != null ?
                    webResponseEntity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL;

            switch (localError) {
                case WEB_VALIDATION_ERROR:
                case WEB_PARSE_ERROR:
                case WEB_INVALID_DATE:
                case WEB_INVALID_START_DATE:
                case WEB_INVALID_END_DATE:
                case WEB_INTERNAL_SERVER_ERROR:
                case WEB_ARRIVE_AFTER_DEPART_DAYTIME:
                case WEB_DATA_ALREADY_EXISTS:
                case WEB_RESOURCE_DUPLICATED:
                    // Read-modify-write under the lock; a missing key reads as 0, so the first
                    // occurrence stores 1.
                    int cnt = PermanentPreferencesUtils.getInt(PREF_PREFIX + localError.name(), 0);
                    PermanentPreferencesUtils.setInt(PREF_PREFIX + localError.name(), ++cnt);
                    break;
                default:
                    // Errors outside the list are counted as OTHER400 only when the entity reports
                    // a bad request; every other error is ignored.
                    if (webResponseEntity != null && webResponseEntity.isBadRequestrError()) {
                        int cntOtherBadRequestrError = PermanentPreferencesUtils.getInt(PREF_PREFIX + OTHER400, 0);
                        PermanentPreferencesUtils.setInt(PREF_PREFIX + OTHER400, ++cntOtherBadRequestrError);
                    }
                    break;
            }
        }
    }

    // 測定時間不一致の検知用
    public static void increment(List<WorkPulsesRecordEntity> workPulsesRecordEntities) {
        synchronized (lock) {
            if (!Global.isDefiniteDebug()) {
                return;
            }
            if (workPulsesRecordEntities == null) {
                return;
            }

            // Runs first so that a count left over from an earlier day is cleared before today's
            // records are added.
            checkToday();
            for (WorkPulsesRecordEntity workPulsesRecordEntity: workPulsesRecordEntities) {
                // A null duration is treated as 0 and a null pulse as empty, so the length check
                // below still works.
                int measureDuration = workPulsesRecordEntity.getMeasureDuration() != null ? workPulsesRecordEntity.getMeasureDuration().intValue() : 0;
                String pulse = workPulsesRecordEntity.getPulse() != null ? workPulsesRecordEntity.getPulse() : "";
                // Counts pulse entries by splitting on commas, e.g. "60,62,61" gives 3, while null
                // or empty text gives 0.
                String[] pulses = !StringUtils.isEmpty(workPulsesRecordEntity.getPulse()) ? workPulsesRecordEntity.getPulse().split(",") : new String[0];
                // A record is skipped when its measure mode is "0", or when its duration differs
                // from pulse count × 4 by less than 600. For example, 300 pulses give 1200: a
                // duration of 1500 differs by 300 and is skipped, while 2000 differs by 800 and is
                // counted.
                if ( ( ( workPulsesRecordEntity.getMeasureMode() != null ) && "0".equals(workPulsesRecordEntity.getMeasureMode()) ) || (Math.abs(measureDuration - (pulses.length * 4)) < 10 * 60 ) ) {
                    continue;
                }

                String description = "MISMATCH MEASURE DURATION " +
                        "startDate=" + workPulsesRecordEntity.getStartDate() + " " + workPulsesRecordEntity.getStartTime() +
                        " endDate=" + workPulsesRecordEntity.getEndDate() + " " + workPulsesRecordEntity.getEndTime() +
                        ", measureDuration=" + measureDuration + ", measureMode=" + workPulsesRecordEntity.getMeasureMode() +
                        ", pulseCount=" + pulses.length + ", pulse=[" + pulse + "]";
                LogUtils.d( description, 3, -1);

                // ここまで来たらカウントアップ
                synchronized (MISMATCH_MEASURE_DURATION) {
                    // Also locked on the constant string, so that checkToday cannot clear the
                    // counter between this read and write.
                    int cntMismatchDuraion = PermanentPreferencesUtils.getInt(PREF_PREFIX + MISMATCH_MEASURE_DURATION, 0);
                    PermanentPreferencesUtils.setInt(PREF_PREFIX + MISMATCH_MEASURE_DURATION, ++cntMismatchDuraion);
                }
            }
        }
    }

    public static void incrementRefreshAccessTokenInternalFailed() {
        synchronized (lock) {
            if (!Global.isDefiniteDebug()) {
                return;
            }
            // Same read-increment-write pattern as above; the new total is also logged.
            int cnt = PermanentPreferencesUtils.getInt(PREF_PREFIX + REFRESH_ACCESS_TOKEN_INTERNAL_FAILED, 0);
            PermanentPreferencesUtils.setInt(PREF_PREFIX + REFRESH_ACCESS_TOKEN_INTERNAL_FAILED, ++cnt);
            LogUtils.d("[USER INVALID] incrementRefreshAccessTokenInternalFailed [INTERNAL] count = " + cnt);
        }
    }

    public static void incrementRefreshAccessTokenNetworkFailed() {
        synchronized (lock) {
            if (!Global.isDefiniteDebug()) {
                return;
            }
            int cnt = PermanentPreferencesUtils.getInt(PREF_PREFIX + REFRESH_ACCESS_TOKEN_NETWORK_FAILED, 0);
            PermanentPreferencesUtils.setInt(PREF_PREFIX + REFRESH_ACCESS_TOKEN_NETWORK_FAILED, ++cnt);
            LogUtils.d("[USER INVALID] incrementRefreshAccessTokenNetworkFailed [NETWORK] count = " + cnt);
        }
    }

    public static void incrementRefreshAccessTokenServerFailed() {
        synchronized (lock) {
            if (!Global.isDefiniteDebug()) {
                return;
            }
            int cnt = PermanentPreferencesUtils.getInt(PREF_PREFIX + REFRESH_ACCESS_TOKEN_SERVER_FAILED, 0);
            PermanentPreferencesUtils.setInt(PREF_PREFIX + REFRESH_ACCESS_TOKEN_SERVER_FAILED, ++cnt);
            LogUtils.d("[USER INVALID] incrementRefreshAccessTokenServerFailed [SERVER] count = " + cnt);
        }
    }

    /**
     * Compares the stored check date with today's database-format date string. If the stored date
     * is missing or different, the mismatch counter is removed. The check date is then set to
     * today, so only the first call on a new day clears anything. This method takes only the
     * string lock, not the lock object.
     */
    public static void checkToday() {
        if (!Global.isDefiniteDebug()) {
            return;
        }

        Date date = new Date();
        String today = DateTimeConvertHelper.getDbDateString(date);

        // 測定時間不一致カウントの排他
        synchronized (MISMATCH_MEASURE_DURATION) {
            // check日が当日でない場合はクリアする
            String checkDate = PermanentPreferencesUtils.getString(PREF_PREFIX + MISMATCH_MEASURE_DURATION_CHECK_DATE);
            if (checkDate == null || !checkDate.equals(today)) {
                clearCountMismatchMeasureDuration();
                LogUtils.d("clearCountMismatchMeasureDuration");
            }

            // check日を当日で更新
            PermanentPreferencesUtils.setString(PREF_PREFIX + MISMATCH_MEASURE_DURATION_CHECK_DATE, today);
        }
    }

    /**
     * Null yields 0, and so does an error that was never counted.
     */
    public static int getCount(LocalError localError) {
        if (localError == null) {
            return 0;
        }

        return PermanentPreferencesUtils.getInt(PREF_PREFIX + localError.name(), 0);
    }

    public static int getCountOtherBadRequestrError() {
        return PermanentPreferencesUtils.getInt(PREF_PREFIX + OTHER400, 0);
    }

    public static int getCountMismatchMeasureDuration() {
        return PermanentPreferencesUtils.getInt(PREF_PREFIX + MISMATCH_MEASURE_DURATION, 0);
    }

    public static int getCountRefreshAccessTokenInternalFailed() {
        return PermanentPreferencesUtils.getInt(PREF_PREFIX + REFRESH_ACCESS_TOKEN_INTERNAL_FAILED, 0);
    }

    public static int getCountRefreshAccessTokenNetworkFailed() {
        return PermanentPreferencesUtils.getInt(PREF_PREFIX + REFRESH_ACCESS_TOKEN_NETWORK_FAILED, 0);
    }

    public static int getCountRefreshAccessTokenServerailed() {
        return PermanentPreferencesUtils.getInt(PREF_PREFIX + REFRESH_ACCESS_TOKEN_SERVER_FAILED, 0);
    }

    /**
     * Returns an empty string when no start date has been recorded.
     */
    public static String getCountStartDate() {
        if (PermanentPreferencesUtils.contains(PreferencesKey.DEBUG_ERROR_COUNT_START_DATE)) {
            return PermanentPreferencesUtils.getString(PreferencesKey.DEBUG_ERROR_COUNT_START_DATE);
        } else {
            return "";
        }
    }

    /**
     * Removes one key for each LocalError value, whether or not it was ever counted, and then
     * removes the fixed counter keys and the mismatch check date. Some of the related debug keys
     * live in PreferencesUtils and others in PermanentPreferencesUtils, so each is removed from
     * the store that holds it.
     */
    public static void clear() {
        synchronized (lock) {
            LocalError[] errors = LocalError.values();
            for (LocalError errorErrors : errors) {
                clear(errorErrors);
            }

            PermanentPreferencesUtils.remove(PREF_PREFIX + OTHER400);
            PermanentPreferencesUtils.remove(PREF_PREFIX + MISMATCH_MEASURE_DURATION);
            PermanentPreferencesUtils.remove(PREF_PREFIX + MISMATCH_MEASURE_DURATION_CHECK_DATE);
            PermanentPreferencesUtils.remove(PREF_PREFIX + REFRESH_ACCESS_TOKEN_INTERNAL_FAILED);
            PermanentPreferencesUtils.remove(PREF_PREFIX + REFRESH_ACCESS_TOKEN_NETWORK_FAILED);
            PermanentPreferencesUtils.remove(PREF_PREFIX + REFRESH_ACCESS_TOKEN_SERVER_FAILED);

            // In debug builds a cleared count restarts from now; otherwise the start date is
            // dropped.
            if (Global.isDefiniteDebug()) {
                PermanentPreferencesUtils.setString(PreferencesKey.DEBUG_ERROR_COUNT_START_DATE, DateTimeConvertHelper.getDbDateTimeString(new Date()));
            } else {
                PermanentPreferencesUtils.remove(PreferencesKey.DEBUG_ERROR_COUNT_START_DATE);
            }
            PreferencesUtils.remove(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DATA_COUNT_DATE);
            PreferencesUtils.remove(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DEVICE_DATA_COUNT);
            PreferencesUtils.remove(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DB_DATA_COUNT);
            PermanentPreferencesUtils.remove(PreferencesKey.DEBUG_ERROR_COUNT_COMPARE_CACHE_DATE);
            PermanentPreferencesUtils.remove(PreferencesKey.DEBUG_ERROR_COUNT_COMPARE_CACHE);
        }
    }

    /**
     * Stamps the start date only if none exists, so an earlier start survives restarts; non-debug
     * builds remove it.
     */
    public static void initDate() {
        if (Global.isDefiniteDebug()) {
            if (!PermanentPreferencesUtils.contains(PreferencesKey.DEBUG_ERROR_COUNT_START_DATE)) {
                PermanentPreferencesUtils.setString(PreferencesKey.DEBUG_ERROR_COUNT_START_DATE, DateTimeConvertHelper.getDbDateTimeString(new Date()));
            }
        } else {
            PermanentPreferencesUtils.remove(PreferencesKey.DEBUG_ERROR_COUNT_START_DATE);
        }
    }

    /**
     * Removes the single counter key for this error; null is ignored.
     */
    private static void clear(LocalError localError) {
        if (localError == null) {
            return;
        }

        PermanentPreferencesUtils.remove(PREF_PREFIX + localError.name());
    }

    private static void clearCountMismatchMeasureDuration() {
        PermanentPreferencesUtils.remove(PREF_PREFIX + MISMATCH_MEASURE_DURATION);
    }
}
