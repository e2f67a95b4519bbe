package com.epson.pulsenseview.model.healthCare.health.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ヘルスケアサービス共通日付ユーティリティクラス
 */
public class HealthDateUtility {

    /**
     * 日付文字列から、指定したタイムゾーンでの一日の開始時刻を取得する
     * @param str 日付文字列
     * @param offset タイムゾーンオフセット時間（分）
     * @return 一日の開始時刻のDate
     */
    public static Date beginningOfDayWithString(String str, int offset) {
        // str must be yyyy-MM-dd. The parsed date is already midnight in the given offset, and the
        // second call pins it there.
        return beginningOfDayWithDate(dateFromDateString(str, offset), offset);
    }

    /**
     * 日付から、指定したタイムゾーンでの一日の開始時刻を取得する
     * @param date 日付
     * @param offset タイムゾーンオフセット時間（分）
     * @return 一日の開始時刻のDate
     */
    public static Date beginningOfDayWithDate(Date date, int offset) {
        // getInstance uses the device zone. The zone is replaced before the date is set, so the
        // fields are computed in the requested offset instead.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(getTimeZone(offset));
        // setTime computes the fields in the zone set above. Clearing them below therefore gives
        // midnight in that offset, not in the device zone.
        calendar.setTime(date);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 日付文字列から、指定したタイムゾーンでの一日の終了時刻を取得する
     * @param str 日付文字列
     * @param offset タイムゾーンオフセット時間（分）
     * @return 一日の終了時刻のDate
     */
    public static Date endOfDayWithString(String str, int offset) {
        return endOfDayWithDate(dateFromDateString(str, offset), offset);
    }

    /**
     * 日付から、指定したタイムゾーンでの一日の終了時刻を取得する
     * @param date 日付
     * @param offset タイムゾーンオフセット時間（分）
     * @return 一日の終了時刻のDate
     */
    public static Date endOfDayWithDate(Date date, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(getTimeZone(offset));
        calendar.setTime(date);

        // The day ends at 23:59:59.000, not .999. A range built from beginning and end leaves out
        // the final fraction of a second.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * ISO8601形式の文字列から指定したタイムゾーンでのDateを取得する
     * 文字列末尾のタイムゾーン表記（+以降またはZ以降）を除去してから変換する。
     * @param str ISO8601形式の文字列
     * @param offset タイムゾーンオフセット時間（分）
     * @return タイムゾーンを加味したDate
     */
    public static Date dateFromDatetimeString(String str, int offset) {
        String datetimeStr = str;
        // Only a "+" or "Z" suffix is removed, and the wall-clock part is then read in the given
        // offset. For example, "2015-03-01T08:00:00+09:00" with offset 0 becomes 08:00 GMT; the
        // string's own +09:00 is ignored.
        int plusPos = datetimeStr.indexOf("+");
        int zPos = datetimeStr.indexOf("Z");

        if (plusPos >= 0) {
            datetimeStr = datetimeStr.substring(0, plusPos);
        } else if(zPos >= 0) {
            datetimeStr = datetimeStr.substring(0, zPos);
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        dateFormat.setTimeZone(getTimeZone(offset));

        Date date = null;
        try {
            date = dateFormat.parse(datetimeStr);
        } catch (ParseException e) {
            // On a parse failure the exception is only printed, and null is returned.
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Dateを指定したタイムゾーンでのISO8601形式の文字列にフォーマットする
     * @param date 日付
     * @param offset タイムゾーンオフセット時間（分）
     * @return yyyy-MM-dd'T'HH:mm:ssZ形式の文字列
     */
    public static String datetimeStringFromDate(Date date, int offset) {
        // Z writes the offset without a colon. For example, offset 540 gives
        // "2015-03-01T08:00:00+0900".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        dateFormat.setTimeZone(getTimeZone(offset));

        return dateFormat.format(date);
    }

    /**
     * yyyy-MM-dd形式の文字列からDateを取得する
     * @param str 日付文字列
     * @param offset タイムゾーンオフセット時間（分）
     * @return 日付
     */
    public static Date dateFromDateString(String str, int offset) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        dateFormat.setTimeZone(getTimeZone(offset));
        Date date = null;
        try {
            // A ParseException is swallowed, so callers receive null for a malformed string.
            date = dateFormat.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * yyyy-MM-dd形式の文字列にフォーマットされた文字列を取得する
     * @param date 日付
     * @param offset タイムゾーンオフセット時間（分）
     * @return yyyy-MM-dd形式の文字列
     */
    public static String dateStringFromDate(Date date, int offset) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        dateFormat.setTimeZone(getTimeZone(offset));

        return dateFormat.format(date);
    }

    /**
     * HH:mm:ss形式の文字列を取得する
     * @param date 指定時間
     * @param offset タイムゾーンオフセット時間（分）
     * @return 指定時間のHH:mm:ss形式の文字列
     */
    public static String startTimeStringFromDate(Date date, int offset) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        dateFormat.setTimeZone(getTimeZone(offset));

        return dateFormat.format(date);
    }

    /**
     * 日付に秒を加算
     * @param date 加算する日付
     * @param second 加算する秒
     * @return 加算後の日付
     */
    public static Date addSecond(Date date, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // This shifts the instant by exactly this many seconds, and a negative value moves it
        // back. The device zone used by getInstance does not change the result.
        calendar.add(Calendar.SECOND, second);
        return calendar.getTime();
    }

    /**
     * タイムゾーンを取得する
     * @param offset タイムゾーンオフセット時間（分）
     * @return タイムゾーン
     */
    private static TimeZone getTimeZone(int offset) {
        // Division and remainder keep the sign of offset. For example, 540 gives "GMT+9:00" and
        // -210 gives -3 and -30, which becomes "GMT-3:30" through Math.abs.
        int hour = offset/60;
        int minute = offset % 60;
        return TimeZone.getTimeZone(String.format(Locale.US, "GMT%+02d:%02d",
                hour, Math.abs(minute)));
    }
}
