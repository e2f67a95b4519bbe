/*
 * Converts between Date values and the strings the app stores and shows: fixed storage patterns
 * such as yyyy-MM-dd, yyyy-MM-dd HH:mm:ss and the T-separated form with a numeric offset, plus
 * display patterns read from string resources. Most methods build a new SimpleDateFormat on each
 * call and set the time zone if one is given. Overloads without a zone fall back to the JVM
 * default zone, and parse failures are printed and turned into null. Twelve-hour text goes through
 * replaceMarker so the literal AM and PM markers become resource texts, and some paths also
 * rewrite "00:" to "12:". Other methods compare dates by calendar fields, shift wall-clock time
 * between local and UTC, and decide whether a server timestamp is at or after a device timestamp
 * counted in seconds from 2000-01-01 local time.
 */
package com.epson.pulsenseview.helper;

import android.content.Context;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 日時変換ヘルパー
 */
public class DateTimeConvertHelper {
    /**
     * Placed between the start-day text and the end-day text of the range built by getBetweenWeek.
     */
    private static final String DATE_FROM_TO_SEPARATOR = " - ";

    /**
     * Public form of the storage date-time pattern, written in GMT with Locale.US by
     * makeDateObjectIgnoreTimeZoneForInfomationModified.
     */
    public static final String FORMAT_DATE_INFOMATION_MODIFIED = "yyyy-MM-dd HH:mm:ss";
    /**
     * Weekday and month come out as abbreviated names and zzz as a zone name, so the text depends
     * on the locale the formatter is built with.
     */
    public static final String FORMAT_DATE_INFOMATION_MODIFIED_RFC1123 = "E, dd MMM yyyy HH:mm:ss zzz";

    /** 日付 Format */
    private static final String FORMAT_DATE_ORIGINAL = "yyyy-MM-dd";
    /**
     * Used for every local or zoned date-time storage string, and for parsing "1980-01-01 " plus
     * an HH:mm:ss time in the time-string methods.
     */
    private static final String FORMAT_DATE_ORIGINAL_FULL = "yyyy-MM-dd HH:mm:ss";
    /**
     * Z writes and reads a numeric offset such as +0900, so strings in this form carry their own
     * offset.
     */
    private static final String FORMAT_DATE_ORIGINAL_RCF = "yyyy-MM-dd'T'HH:mm:ssZ";

    /** 時刻 Format */
    private static final String FORMAT_TIME_ORIGINAL = "HH:mm:ss";
    /**
     * A pattern made of the marker field alone, so formatting yields just the am/pm text.
     */
    public static final String FORMAT_TIME_12_AMPM = "aaa";
    /**
     * The literal marker that replaceMarker searches for; it is replaced only when the formatter's
     * locale emits exactly this text.
     */
    public static final String FORMAT_TIME_12_AM = "AM";
    public static final String FORMAT_TIME_12_PM = "PM";
    private static final String FORMAT_TIME_12 = "hh:mm aaa";
    /**
     * HH keeps the leading zero, so 7:05 in the morning is written "07:05".
     */
    private static final String FORMAT_TIME_24 = "HH:mm";
    /**
     * A single H drops the leading zero, so the same time is written "7:05" in workout views.
     */
    private static final String FORMAT_WORKOUT_TIME_24 = "H:mm";

    /**
     * Includes milliseconds so that the format-then-reparse shifts in local2UTC and UTC2Local keep
     * the millisecond part.
     */
    private static final String FORMAT_DATETIME_LOCAL2UTC = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * The pattern ends at the seconds. SimpleDateFormat.parse(String) stops there and ignores any
     * trailing offset, so the zone set on the formatter alone decides the instant.
     */
    private static final String FORMAT_DATE_RCF_IGNORE_TIMEZONE = "yyyy-MM-dd'T'HH:mm:ss";

    private static final boolean USE_ANDROID_AMPM = true;

    /**
     * 12時間表示の AM 表記をリソースから取得
     */
    private static String getDateFormatStringTime12Am() {
        return Global.getContext().getResources().getString(R.string.common_time_am);
    }

    /**
     * 12時間表示の PM 表記をリソースから取得
     */
    private static String getDateFormatStringTime12Pm() {
        return Global.getContext().getResources().getString(R.string.common_time_pm);
    }

    /**
     * 12時間表示の AM 表記をリソースから取得_拡張
     */
    private static String getDateFormatStringTime12AmEx() {
        // The extended AM and PM texts are the ones replaceMarker puts in place of the literal
        // markers.
        return Global.getContext().getResources().getString(R.string.common_time_am_ex);
    }

    /**
     * 12時間表示の PM 表記をリソースから取得_拡張
     */
    private static String getDateFormatStringTime12PmEx() {
        return Global.getContext().getResources().getString(R.string.common_time_pm_ex);
    }

    /**
     * Stringリソースから 12時間表示 文字列書式を取得
     * AMPM表示なしのバージョン（00:00 など）
     */
    private static String getDateFormatStringTime12HourMinute() {
        // Resource pattern for twelve-hour time without a marker, read anew on every call; used by
        // getTime12HourMinute.
        return Global.getContext().getResources().getString(R.string.common_date_string_format_12_hour_minute);
    }

    /**
     * Stringリソースから 12時間表示 文字列書式を取得
     * AMPM表示アリのバージョン（12:00 AM など）
     */
    private static String getDateFormatStringTime12HourMinuteWithAmPm() {
        return Global.getContext().getResources().getString(R.string.common_date_string_format_12_hour_minute_with_ampm);

    }

    /**
     * WorkOutレポートのために、時間を12時間フォーマット表示（AM/PMつき）で生成するためのフォーマットスタイルを取得。
     * * format string 例 "hh:mm aaa" の、"hh:" の部分を "h:" にすることで、表示上のzeroサプレスを反映。
     *
     * @return 12時間フォーマット表示用スタイル (例 "hh:mm aaa" ＞＞ "h:mm AM"
     */
    private static String getWorkoutDateFormatStringTime12HourMinuteWithAmPm() {
        // Derives the workout variant from the same resource pattern as the normal twelve-hour
        // display, so both stay in step.
        String dateFormat = Global.getContext().getResources().getString(R.string.common_date_string_format_12_hour_minute_with_ampm);
        // Only the first matching branch applies. For "hh:mm aaa" the result is "h:mm aaa", so
        // 7:05 PM shows as "7:05 PM" instead of "07:05 PM". A "KK:" pattern (hour 0-11) becomes
        // "K:", and a pattern with neither form is returned unchanged.
        if ( dateFormat.contains("hh:")  )
            return dateFormat.replace("hh:", "h:");
        if ( dateFormat.contains("KK:") )
            return dateFormat.replace("KK:", "K:");
        return dateFormat;
    }

    /**
     * Date型のオブジェクトを引数として 12時間表示（AMPMなし）の文字列を返します.
     *
     * @param time Dateオブジェクト
     * @return 12時間表示の文字列
     */
    public static String getTime12HourMinute(Date time) {
        // No zone or locale is passed, so the device default zone and default locale decide the
        // text.
        return new SimpleDateFormat(getDateFormatStringTime12HourMinute()).format(time);
    }

    /**
     * Date型のオブジェクトを引数として 12時間表示（AMPMつき）の文字列を返します.
     *
     * @param time Dateオブジェクト
     * @return 12時間表示（AMPMつき）の文字列
     */
    public static String getTime12HourMinuteWithAmPm(Date time) {
        // Formats in the default zone, then swaps the literal AM/PM markers for the resource
        // texts.
        String oText = new SimpleDateFormat(getDateFormatStringTime12HourMinuteWithAmPm()).format(time);
        return replaceMarker(oText);
    }

    /**
     * Date型のオブジェクトを引数として 12時間表示（AMPMつき）の文字列を返します.
     *
     * @param time Dateオブジェクト
     * @param timeZone 指定タイムゾーン
     * @return 12時間表示（AMPMつき）の文字列
     */
    public static String getTime12HourMinuteWithAmPm(Date time ,TimeZone timeZone) {
        SimpleDateFormat dateFormat =new SimpleDateFormat(getDateFormatStringTime12HourMinuteWithAmPm());
        dateFormat.setTimeZone(timeZone);
        String oText = dateFormat.format(time);
        // Each "00:" in the text becomes "12:". With a K-based resource pattern, half past
        // midnight formats as "00:30 AM" and is shown as "12:30 AM".
        return replaceMarker(oText).replace("00:", "12:");
    }

    /**
     *
     * @param time Dateオブジェクト
     * @return "AM" or "PM"
     */
    public static String getTime12AmPm(Date time) {
        // The default locale decides the marker text, and replaceMarker changes it only if that
        // text is exactly AM or PM.
        String oText = new SimpleDateFormat(FORMAT_TIME_12_AMPM).format(time);
        return replaceMarker(oText);
    }

    /**
     * Date型のオブジェクトを引数として HH:mm形式の文字列を返します.
     *
     * @param time Dateオブジェクト
     * @return HH:mm形式の文字列
     */
    public static String getTime24(Date time) {
        // No zone is set, so the hour and minute are those of the device default zone.
        return new SimpleDateFormat(FORMAT_TIME_24).format(time);
    }

    /**
     * Date型のオブジェクトを引数として HH:mm形式の文字列を返します.
     *
     * @param time Dateオブジェクト
     * @param timeZone 指定タイムゾーン
     * @return HH:mm形式の文字列
     */
    public static String getTime24(Date time, TimeZone timeZone) {
        SimpleDateFormat dateFormat =new SimpleDateFormat(FORMAT_TIME_24);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(time);
    }

    /**
     * getDayAndMonthAndYear.
     * 文字列で日付を渡される場合、UTC基準。
     *
     * @param context Context
     * @param date         date String。UTC基準
     * @return dayAndMonthAndYear
     */
    public static String getDayAndMonthAndYear(Context context, String date) {
        // The date string is read as midnight UTC and written back in UTC, so the calendar day
        // shown is the same one named in the string whatever the device zone is.
        Date convertDate = getDateFromOriginalFormat(date, AppTimeZone.UTC);

        // Locale.US is fixed here, so any month or weekday names in the resource pattern come out
        // in English, unlike the getDayAndMonth overloads that use the default locale.
        SimpleDateFormat portraitDateFormat = new SimpleDateFormat(
                context.getResources().getString(R.string.common_date_string_format_day_and_month_and_year), Locale.US);

        portraitDateFormat.setTimeZone(AppTimeZone.UTC);
        return portraitDateFormat.format(convertDate);
    }

    /**
     * Day,Monthの文字列を返却。
     *
     * @param context Context
     * @param date         date String。指定タイムゾーン基準
     * @param timeZone タイムゾーン
     * @return Day,Month(String)
     */
    public static String getDayAndMonth(Context context, String date, TimeZone timeZone) {
        // Parsing and formatting in the same zone keeps the day named in the string unchanged.
        // Parsing in one zone and formatting in another could move it by a day.
        Date convertDate = getDateFromOriginalFormat(date, timeZone);

        SimpleDateFormat portraitDateFormat = new SimpleDateFormat(
                context.getResources().getString(R.string.common_date_string_format_day_and_month), Locale.getDefault());

        //指定されるタイムゾーンで文字列へ
        portraitDateFormat.setTimeZone(timeZone);

        return portraitDateFormat.format(convertDate);
    }

    /**
     * Day,Monthの文字列を返却。
     *
     * @param context Context
     * @param date         date String。デフォルトタイムゾーン基準
     * @return Day,Month(String)
     */
    public static String getDayAndMonth(Context context, String date) {
        // Both parse and format use the default zone, so the string's day round-trips.
        Date convertDate = getDateFromOriginalFormat(date);

        SimpleDateFormat portraitDateFormat = new SimpleDateFormat(
                context.getResources().getString(R.string.common_date_string_format_day_and_month), Locale.getDefault());

        return portraitDateFormat.format(convertDate);
    }

    /**
     * Day,Monthの文字列を返却。
     *
     * @param context Context
     * @param date   日付
     * @param timeZone タイムゾーン
     * @return Day,Month(String)
     */
    public static String getDayAndMonth(Context context, Date date, TimeZone timeZone) {
        SimpleDateFormat portraitDateFormat = new SimpleDateFormat(
                context.getResources().getString(R.string.common_date_string_format_day_and_month), Locale.getDefault());

        //指定されるタイムゾーンで文字列へ
        portraitDateFormat.setTimeZone(timeZone);
        return portraitDateFormat.format(date);
    }

    /**
     * Day,Monthの文字列を返却。
     *
     * @param context Context
     * @param date   日付
     * @return Day,Month(String)
     */
    public static String getDayAndMonth(Context context, Date date) {

        // No zone is set, so the day and month are those of the instant in the default zone.
        SimpleDateFormat portraitDateFormat = new SimpleDateFormat(
                context.getResources().getString(R.string.common_date_string_format_day_and_month), Locale.getDefault());

        return portraitDateFormat.format(date);
    }

    /**
     * 指定日までの1週間の期間文字列を返却。
     * 期間が月をまたぐ場合は、終了日にもMonthを付ける(例:7.28-8.03など)
     * 期間が同じ月の場合は、終了日にMonthを出さない(例:7.22-28など)
     *
     * @param context Context
     * @param date   date String（yyyy-MM-dd）。デフォルトタイムゾーン基準
     * @return String
     */
    public static String getBetweenWeek(Context context, String date) {
        // Builds a seven-day range that ends on the given day: that day and the six days before
        // it, all in the default zone and locale.
        Calendar calendar = Calendar.getInstance();
        Date convertDate = getDateFromOriginalFormat(date);
        calendar.setTime(convertDate);

        // The end day's month is read before the calendar is moved, because the same calendar is
        // reused for the start day.
        int checkMonth = calendar.get(Calendar.MONTH);

        // Calendar.add rolls across month and year ends. From day 3 of a month, subtracting 6
        // lands on a day near the end of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        Date agoDate = calendar.getTime();
        // An end on day 28 gives a start on day 22 of the same month, so this is true. An end on
        // day 3 gives false. A year change always changes the month too, so comparing only the
        // month field suffices.
        boolean isPeriodInTheMonth = checkMonth == calendar.get(Calendar.MONTH);

        StringBuilder sb = new StringBuilder();
        sb.append(DateTimeConvertHelper.getSimpleDateFormat(context, R.string.common_date_string_format_day_and_month)
                .format(agoDate));
        sb.append(DATE_FROM_TO_SEPARATOR);

        // When the range lies within one month the end shows only its day. Otherwise it repeats
        // the day-and-month format so the month change is visible.
        if (isPeriodInTheMonth) {
            sb.append(DateTimeConvertHelper.getSimpleDateFormat(context, R.string.common_date_string_format_day)
                    .format(convertDate));
        } else {
            sb.append(DateTimeConvertHelper.getSimpleDateFormat(context,
                    R.string.common_date_string_format_day_and_month).format(convertDate));
        }

        return sb.toString();
    }

    /**
     * 日付を取得
     */
    public static String getDay(Context context, Date date) {
        // Uses the default locale and default zone, since getSimpleDateFormat sets no zone.
        return getSimpleDateFormat(context, R.string.common_date_string_format_day).format(date);
    }

    /**
     * 月を取得
     *
     * @param context Context
     * @param date    date
     * @return month
     */
    public static String getMonth(Context context, String date) {
        // The string is read as local midnight and formatted in the default zone, so the month
        // shown is the one in the string.
        Date convertDate = getDateFromOriginalFormat(date);
        return getSimpleDateFormat(context, R.string.common_date_string_format_month).format(convertDate);
    }

    /**
     * 月を取得
     *
     * @param context Context
     * @param date    date
     * @param timeZone タイムゾーン
     * @return month
     */
    public static String getMonth(Context context, Date date, TimeZone timeZone) {
        SimpleDateFormat month = getSimpleDateFormat(context, R.string.common_date_string_format_month);
        // A null zone falls back to the default zone instead of being passed to the formatter.
        month.setTimeZone((null!=timeZone)?timeZone:TimeZone.getDefault());
        return month.format(date);
    }

    /**
     * 月を取得
     * タイムゾーンはデフォルトを渡す。
     *
     * @param context Context
     * @param date    date
     * @return month
     */
    public static String getMonth(Context context, Date date) {
        return getMonth(context, date, TimeZone.getDefault());
    }

    /**
     * Calendar instance を取得
     *
     * @param date 日付文字列（yyyy-MM-dd）
     * @return Calendar
     */
    public static Calendar getCalendar(String date) {
        // The calendar is in the default zone and set to local midnight of the given day, so its
        // field values match the string.
        Calendar calendar = Calendar.getInstance();
        Date convertDate = getDateFromOriginalFormat(date);
        calendar.setTime(convertDate);
        return calendar;
    }

    /**
     * Calendar instance を取得
     *
     * @param date 日付
     * @param timeZone タイムゾーン
     * @return Calendar
     */
    public static Calendar getCalendar(Date date,TimeZone timeZone) {

        // The calendar's fields such as DAY_OF_MONTH are read in the given zone, not the device
        // zone.
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Calendar instance を取得
     *
     * @param date 日付
     * @return Calendar
     */
    public static Calendar getCalendar(Date date) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }


    /**
     * 入力した日付を文字列で返却する
     *
     * @param year  年
     * @param month 月
     * @param day   日
     * @return yyyy-MM-dd 形式の文字列
     */
    public static String getDbDateString(int year, int month, int day) {
        // Each part is zero-padded to 4, 2 and 2 digits, e.g. (7, 3, 9) gives "0007-03-09". The
        // month is written as given with no +1, so a zero-based Calendar.MONTH value must be
        // incremented by the caller first.
        return String.format("%04d",year) + "-" + String.format("%02d",month) + "-" + String.format("%02d",day);
    }

    /**
     * 入力した日付を文字列で返却する
     *
     * @param date 日付
     * @return yyyy-MM-dd 形式の文字列（ローカル時刻)
     */
    public static String getDbDateString(Date date) {
        return getDbDateString(date,TimeZone.getDefault());
    }

    /**
     * 入力した日付を文字列で返却する
     *
     * @param date 日付
     * @param timeZone タイムゾーン
     * @return yyyy-MM-dd 形式の文字列（指定タイムゾーン基準）
     */
    public static String getDbDateString(Date date,TimeZone timeZone) {
        // Built without a locale argument, so the default locale applies. The zone set next
        // decides which calendar day an instant near midnight belongs to.
        SimpleDateFormat dbDate =new SimpleDateFormat(FORMAT_DATE_ORIGINAL);
        //指定されるタイムゾーンで文字列へ
        dbDate.setTimeZone(timeZone);
        return dbDate.format(date);
    }



    /**
     * 入力した日付を文字列で返却する
     *
     * @param date 日付
     * @return yyyy-MM-dd HH:mm:ss 形式の文字列，ローカルタイム
     */
    public static String getDbDateTimeString(Date date) {
        // The default zone is used, matching the local-time return described above.
        SimpleDateFormat dbDate = new SimpleDateFormat(FORMAT_DATE_ORIGINAL_FULL);
        return dbDate.format(date);
    }

    /**
     * 入力した日付を文字列で返却する
     *
     * @param date 日付
     * @return yyyy-MM-dd HH:mm:ss 形式の文字列
     */
    public static String getDbDateTimeString(Date date,TimeZone timeZone) {
        SimpleDateFormat dbDate =new SimpleDateFormat(FORMAT_DATE_ORIGINAL_FULL);
        //指定されるタイムゾーンで文字列へ
        dbDate.setTimeZone(timeZone);
        return dbDate.format(date);
    }

    /**
     * 入力した日付を文字列で返却する
     *
     * @param date 日付
     * @return yyyy-MM-dd'T'HH:mm:ssZ 形式の文字列（ローカル時刻）
     */
    public static String getDbDateTimeRCFString(Date date) {
        // Z writes the default zone's offset, so the result also says which zone its wall-clock
        // time belongs to.
        SimpleDateFormat dbDate = new SimpleDateFormat(FORMAT_DATE_ORIGINAL_RCF, Locale.getDefault());
        return dbDate.format(date);
    }

    /**
     * 入力した日付を文字列で返却する
     *
     * @param date 日付
     * @return yyyy-MM-dd'T'HH:mm:ssZ 形式の文字列
     */
    public static String getDbDateTimeRCFString(Date date,TimeZone timeZone) {
        // Z writes the offset of the given zone, e.g. +0000 for UTC.
        SimpleDateFormat dbDate =new SimpleDateFormat(FORMAT_DATE_ORIGINAL_RCF);
        //指定されるタイムゾーンで文字列へ
        dbDate.setTimeZone(timeZone);
        return dbDate.format(date);
    }

    /**
     * 入力した日付を文字列で返却する
     *
     * @param date 日付
     * @return HH:mm:ss 形式の文字列（ローカル）
     */
    public static String getDbTimeString(Date date) {
        return getDbTimeString(date,TimeZone.getDefault());
    }

    /**
     * 入力した日付を文字列で返却する
     *
     * @param date 日付
     * @return HH:mm:ss 形式の文字列（指定タイムゾーン基準）
     */
    public static String getDbTimeString(Date date,TimeZone timeZone) {
        // The seconds are kept here, unlike the display time methods, which show only hours and
        // minutes.
        SimpleDateFormat dbTime = new SimpleDateFormat(FORMAT_TIME_ORIGINAL, Locale.getDefault());

        //指定されるタイムゾーンで文字列へ
        dbTime.setTimeZone(timeZone);
        return dbTime.format(date);
    }

    /**
     * TimeStringを返却。
     *
     * @param time   String string （HH:mm:ss 形式の時刻）
     * @param is24timeFormat is24timeFormat
     * @param timeZone タイムゾーン
     * @return String string
     */
    public static String getTimeString(String time, boolean is24timeFormat, TimeZone timeZone) {
        // Converts an HH:mm:ss string into display text. The time is attached to a fixed date so
        // the full date-time pattern can parse it, and the same zone is used for parsing and
        // formatting so the wall-clock time is kept.
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_DATE_ORIGINAL_FULL, Locale.US);
        // A null zone is replaced by the default zone before it is used for both parsing and
        // formatting.
        if(timeZone == null) timeZone = TimeZone.getDefault();
        format.setTimeZone(timeZone);

        // 時刻を 1980年1月1日 の日時とみなしてパースする。
        SimpleDateFormat timeFormat = null;
        Date timeDate = null;
        try {
            // An input of "07:05:00" becomes "1980-01-01 07:05:00". The date part only makes
            // parsing possible and never appears in the output, and the seconds are dropped on
            // output.
            timeDate = format.parse("1980-01-01 " + time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //フォーマットを作成
        timeFormat = new SimpleDateFormat((is24timeFormat) ? FORMAT_TIME_24
                : getDateFormatStringTime12HourMinuteWithAmPm());

        //フォーマットに合わせてDateのtimezoneを指定する。
        timeFormat.setTimeZone(timeZone);

        if (is24timeFormat) {
            // replaceMarker leaves "HH:mm" text unchanged because it has no AM/PM marker.
            return replaceMarker(timeFormat.format(timeDate));
        } else {
            // Markers are replaced first, then a zero hour written as "00:" becomes "12:".
            return replaceMarker(timeFormat.format(timeDate)).replace("00:", "12:");
        }
    }

    /**
     * カレンダーに表示するターム文字列を取得する
     * @param context Context
     * @param date   date
     * @return 表示用文字列
     */
    public static String getCalendarTermString(Context context, Date date) {

        // 表示フォーマットのスタイルを定義
        SimpleDateFormat termFormat = getSimpleDateFormat(context, R.string.calendar_term_string_format);
        // Uses the calendar resource pattern with the default locale and zone.
        return termFormat.format(date);
    }

    /**
     * Workout用タイム文字列を返却。
     * 時の先頭ゼロを省いた書式で返す。
     * ( 12時間表示では "00:00 AM" ＞＞ "12:00 AM" などにする）
     *
     * @param time   String string （HH:mm:ss 形式の時刻）
     * @param is24timeFormat is24timeFormat
     * @param timeZone timezone
     * @return String string
     */
    public static String getWorkoutTimeString(String time, boolean is24timeFormat, TimeZone timeZone) {
        // Follows the same parse path as getTimeString but drops the leading zero on the hour. It
        // does not call replaceMarker, so markers stay as the formatter wrote them.
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_DATE_ORIGINAL_FULL, Locale.US);
        if(timeZone == null) timeZone = TimeZone.getDefault();
        format.setTimeZone(timeZone);

        // 時刻を 1980年1月1日 の日時とみなしてパースする。
        SimpleDateFormat timeFormat = null;
        Date timeDate = null;
        try {
            // As in getTimeString, "07:05:00" is parsed as 07:05 on the fixed date in the chosen
            // zone.
            timeDate = format.parse("1980-01-01 " + time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //フォーマットを作成
        timeFormat = new SimpleDateFormat((is24timeFormat) ? FORMAT_WORKOUT_TIME_24
                : getWorkoutDateFormatStringTime12HourMinuteWithAmPm());

        //フォーマットに合わせてDateのtimezoneを指定する。
        timeFormat.setTimeZone(timeZone);

        // For 19:05:00 the result is "19:05" in twenty-four-hour mode. In twelve-hour mode it is
        // "7:05" followed by the marker, as the resource pattern shapes it.
        return (is24timeFormat) ?
                timeFormat.format(timeDate) :   //24時間表示の場合はそのまま書式
                timeFormat.format(timeDate).replace("00:", "12:");   //12時間表示の場合は 12時間表示
    }

    /**
     * TimeStringを返却。UTC基準。
     *
     * @param time   String string （HH:mm:ss 形式の時刻、UTC基準）
     * @param is24timeFormat is24timeFormat
     * @return String string
     */
    public static String getTimeStringUTC(String time, boolean is24timeFormat) {
        // UTC is used for both parse and format, so the time text is shown as given and not
        // shifted to the device zone.
        return getTimeString(time, is24timeFormat,AppTimeZone.UTC);
    }

    /**
     * Workout用タイム文字列を返却。UTC基準。
     *
     * @param time   String string （HH:mm:ss 形式の時刻、UTC基準）
     * @param is24timeFormat is24timeFormat
     * @return String string
     */
    public static String getWorkoutTimeStringUTC(String time, boolean is24timeFormat) {
        // Same UTC handling as getTimeStringUTC, with workout formatting.
        return getWorkoutTimeString(time, is24timeFormat,AppTimeZone.UTC);
    }

    /**
     *
     * @param time time
     * @return Date date
     */
    public static Date getDateFromOriginalFormat(String time) {
        // The date is read as midnight in the default zone.
        return getDateFromOriginalFormat(time,TimeZone.getDefault());
    }

    /**
     *
     * @param time time 日付文字列（数値データyyyy-MM-dd 表記）。
     * @param timeZone タイムゾーン指定
     * @return Date date
     */
    public static Date getDateFromOriginalFormat(String time,TimeZone timeZone) {
        // Parsing in the given zone gives midnight of that day in that zone. The formatter is
        // lenient by default, so an out-of-range month or day rolls over instead of failing.
        SimpleDateFormat portraitDateFormat =new SimpleDateFormat(FORMAT_DATE_ORIGINAL);

        portraitDateFormat.setTimeZone(timeZone);
        try {
            return portraitDateFormat.parse(time);
        } catch (ParseException e) {
            // A parse failure and a null input (the NullPointerException branch) both end in a
            // null return.
            e.printStackTrace();
        } catch( NullPointerException e ){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stringリソースの書式から SimpleDateFormat を生成
     * @param context Context
     * @param resId 書式のリソースID
     * @return SimpleDateFormat
     */
    private static SimpleDateFormat getSimpleDateFormat(Context context, int resId) {
        // A new formatter is made for each call, so no formatter state is shared between callers.
        // The default locale applies and no zone is set.
        return new SimpleDateFormat(
                context.getResources().getString(resId), Locale.getDefault());
    }

    /**
     * Dateオブジェクトを作成する
     * @param date 日付
     * @param time 時刻HH:MM:SS
     * @return date
     */
    public static Date makeDateObject(String date, String time) {
        return makeDateObject(date,time,TimeZone.getDefault());
    }

    /**
     * Dateオブジェクトを作成する
     * @param date 日付
     * @param time 時刻HH:MM:SS
     * @param timeZone タイムゾーン
     * @return date
     */
    public static Date makeDateObject(String date, String time,TimeZone timeZone) {
        // Date and time are joined with one space to match yyyy-MM-dd HH:mm:ss. A null part
        // becomes the text "null", which fails to parse and gives null.
        SimpleDateFormat long_date_format = new SimpleDateFormat(FORMAT_DATE_ORIGINAL_FULL, Locale.getDefault());
        long_date_format.setTimeZone(timeZone);
        try {
            return long_date_format.parse(date + " " + time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Dateオブジェクトを作成する
     * @param dateTimeString 文字列（yyyy-MM-dd HH:mm:ss）Format時刻
     * @return date
     */
    public static Date makeDateObject(String dateTimeString) {
        return makeDateObject(dateTimeString,TimeZone.getDefault());
    }

    /**
     * Dateオブジェクトを作成する
     * @param dateTimeString 文字列（yyyy-MM-dd HH:mm:ss）Format時刻
     * @param timeZone タイムゾーン指定
     * @return Date
     */
    public static Date makeDateObject(String dateTimeString,TimeZone timeZone) {
        // A null input returns null at once. Text that does not match the pattern also returns
        // null after the exception is printed.
        if(dateTimeString == null) return null;
        SimpleDateFormat long_date_format = new SimpleDateFormat(FORMAT_DATE_ORIGINAL_FULL, Locale.getDefault());
        long_date_format.setTimeZone(timeZone);
        try {
            return long_date_format.parse(dateTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * DateオブジェクトをRCF形式文字列から生成する
     * 日付時刻をRCF形式（yyyy-MM-dd'T'HH:mm:ssZ）を元にDate型に変換する。
     * タイムゾーンオーバロードに対応。
     *
     * @param dateTimeString String型の日付時刻
     * @return 変換した日時のDate
     */
    public static Date makeDateObjectRCF(String dateTimeString,TimeZone timeZone) {
        // The numeric offset in the text fixes the instant when it parses, so for such input the
        // zone set here does not change the result.
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE_ORIGINAL_RCF, Locale.getDefault());
        dateFormat.setTimeZone(timeZone);
        try {
            return dateFormat.parse(dateTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Date makeDateObjectRCF(String dateTimeString) {
        return makeDateObjectRCF(dateTimeString,TimeZone.getDefault());
    }


    /**
     * Default-zone overload, so the wall-clock time in the text is taken as device-local.
     */
    public static Date makeDateObjectIgnoreTimeZone(String dateTimeString) {
        return makeDateObjectIgnoreTimeZone(dateTimeString,TimeZone.getDefault());
    }

    /**
     * Text after the seconds, such as a trailing offset, is ignored. With a default zone of UTC+9,
     * "…T09:00:00Z" is read as 09:00 local, which is 00:00 UTC, not 09:00 UTC.
     */
    public static Date makeDateObjectIgnoreTimeZone(String dateTimeString,TimeZone timeZone) {
        if (dateTimeString == null) return null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE_RCF_IGNORE_TIMEZONE, Locale.getDefault());
        dateFormat.setTimeZone(timeZone);
        try {
            return dateFormat.parse(dateTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses with any caller pattern and locale, always in GMT. A null string or null pattern
     * returns null, as does a parse failure. A zone field in the pattern, if present, takes
     * precedence over GMT for the instant.
     */
    public static Date parseDate(String dateTimeString, String format, Locale locale) {
        if (dateTimeString == null) return null;
        if (format == null) return null;
        Date localDateTime;
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, locale);
        dateFormat.setTimeZone(AppTimeZone.GMT);
        try {
            localDateTime = dateFormat.parse(dateTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
            localDateTime = null;
        }
        return localDateTime;
    }

    /**
     * Dateオブジェクトを GMT 基準の yyyy-MM-dd HH:mm:ss 形式文字列に変換する
     *
     * @param date 日付時刻
     * @return 変換した文字列
     */
    public static String makeDateObjectIgnoreTimeZoneForInfomationModified(Date date) {
        if(date == null) return null;
        // GMT and Locale.US are fixed, so the text is the same on every device; it matches
        // FORMAT_DATE_INFOMATION_MODIFIED.
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE_INFOMATION_MODIFIED, Locale.US);
        dateFormat.setTimeZone(AppTimeZone.GMT);
        return dateFormat.format(date);
    }

    /**
     * タイムゾーン表記を無視してローカルタイムゾーンの時刻とみなし、時間を00時にした文字列を返す
     *
     * @param dateTimeString String型の日付時刻
     * @return yyyy-MM-dd'T'HH:mm:ssZ 形式の日付時刻文字列
     */
    public static String getReplacedLocalTimeZone(String dateTimeString) {
        if (dateTimeString != null) {
            // Reads the wall-clock part of the text in the default zone, ignoring any offset
            // written after the seconds.
            Date date = DateTimeConvertHelper.makeDateObjectIgnoreTimeZone(dateTimeString);

            if (date != null) {
                CalendarUtils.setTime(date,0,0,0);
                // The output is written with the default zone's numeric offset.
                return DateTimeConvertHelper.getDbDateTimeRCFString(date);
            }
        }

        // Reached when the input is null or does not parse.
        return null;
    }

    /**
     *
     * @param dateTimeString String型の日付時刻
     * @return 指定タイムゾーンの時刻とみなした日付
     */
    public static Date getReplacedLocalTimeZoneToDate(String dateTimeString,TimeZone timeZone) {
        if (dateTimeString != null) {
            // Does the same as makeDateObjectIgnoreTimeZone with a zone, written inline: any
            // offset after the seconds is ignored, and the wall-clock time is read in the given
            // zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE_RCF_IGNORE_TIMEZONE, Locale.getDefault());
            dateFormat.setTimeZone(timeZone);
            try {
                return dateFormat.parse(dateTimeString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     *
     * @param date Dateオブジェクト
     * @param date2 Dateオブジェクト
     * @return 同じ日かどうか
     */
    public static boolean isDayMatch(Date date, Date date2,TimeZone timeZone) {
        // Compares year, month and day as seen in the given zone, so the same pair can match in
        // one zone and not in another. For example, 23:30 and 00:30 UTC are different days in UTC,
        // but in UTC+9 they are 08:30 and 09:30 of the same day.
        Calendar calendar1 = Calendar.getInstance(timeZone);
        calendar1.setTime(date);
        Calendar calendar2 = Calendar.getInstance(timeZone);
        calendar2.setTime(date2);

        return (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) &&
                (calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)) &&
                (calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH));
    }

    /**
     *
     * @param date Dateオブジェクト
     * @param date2 Dateオブジェクト
     * @return 同じ日かどうか
     */
    public static boolean isDayMatchUTC(Date date, Date date2) {
        // Uses UTC as the zone for deciding the calendar day.
        return isDayMatch(date,date2,AppTimeZone.UTC);
    }

    /**
     *
     * @param date Dateオブジェクト
     * @param date2 Dateオブジェクト
     * @return 同じ日かどうか
     */
    public static boolean isDayMatch(Date date, Date date2) {
        return isDayMatch(date,date2,TimeZone.getDefault());
    }

    /**
     *
     * @param date Dateオブジェクト
     * @param date2 Dateオブジェクト
     * @return 時(hour)が同じかどうか
     */
    public static boolean isTimeHourMatch(Date date, Date date2,TimeZone timeZone) {
        // Only HOUR_OF_DAY is compared, so 10:15 and 10:50 on different days count as a match.
        Calendar calendar1 = Calendar.getInstance(timeZone);
        calendar1.setTime(date);
        Calendar calendar2 = Calendar.getInstance(timeZone);
        calendar2.setTime(date2);

        return (calendar1.get(Calendar.HOUR_OF_DAY) == calendar2.get(Calendar.HOUR_OF_DAY));
    }


    /**
     *
     * @param targetDateUTC Dateオブジェクト
     * @param fromDate Dateオブジェクト
     * @param toDate Dateオブジェクト
     * @return 期間内かどうか
     */
    public static boolean isInRangeUTC(Date targetDateUTC, Date fromDate, Date toDate) {
        // Each date is passed through UTCCalendarUtils.setMidnight before comparison. Both ends
        // are inclusive, so a target equal to from or to counts as inside.
        Calendar target = Calendar.getInstance(AppTimeZone.UTC);
        Calendar from = Calendar.getInstance(AppTimeZone.UTC);
        Calendar to = Calendar.getInstance(AppTimeZone.UTC);
        target.setTime(UTCCalendarUtils.setMidnight(targetDateUTC));
        from.setTime(UTCCalendarUtils.setMidnight(fromDate));
        to.setTime(UTCCalendarUtils.setMidnight(toDate));
        return (target.compareTo(from) >= 0 && target.compareTo(to) <= 0);
    }

    /**
     * Date方式の指定で日数差を取得（UTC基準）
     * @param currentDateUTC 基準日
     * @param checkDateUTC 比較する日
     * @return 日数差
     */
    public static int getDistanceUTC(Date currentDateUTC, Date checkDateUTC) {
        // The day difference from UTCCalendarUtils is narrowed to int.
        return (int) UTCCalendarUtils.differenceDays(currentDateUTC,checkDateUTC);
    }

    /**
     * 日付文字列の指定で日数差を取得
     * @param currentDate 基準日
     * @param checkDate 比較する日（yyyy-MM-dd 表示)
     * @return 日数差
     */
    public static int getDistance(Date currentDate, String checkDate) {
        // The date string is read as midnight in the default zone before the day difference is
        // taken and narrowed to int.
        Date checkDatetime = getDateFromOriginalFormat(checkDate);
        return (int) com.epson.pulsenseview.utility.calendar.CalendarUtils.differenceDays(currentDate, checkDatetime);
    }

    /**
     * AM PM があればリソースの表記に置換
     * @param str 文字列
     * @return 置換した文字列
     */
    public static String replaceMarker(String str) {
        PreferencesUtils.getString(PreferencesKey.LANGUAGE);
        // Every occurrence of the literal markers is replaced: "07:05 PM" becomes "07:05 "
        // followed by the extended PM resource text. Text from locales that do not emit these
        // exact markers passes through unchanged.
        return str.replace(FORMAT_TIME_12_AM, getDateFormatStringTime12AmEx())
                .replace(FORMAT_TIME_12_PM, getDateFormatStringTime12PmEx());
    }

    /**
     * 日時文字列を日付文字列＋時刻文字列に変換
     * @param dateTime 日時文字列
     * @return 変換された日時文字列
     */
    public static String getDateTimeString(String dateTime){
        // A null input is returned as is, and text without a space is returned unchanged.
        if( dateTime == null)return dateTime;

        // Expects "yyyy-MM-dd HH:mm:ss". Only the first two space-separated parts are used.
        String[] strings = dateTime.split(" ");
        if(strings.length < 2) return dateTime;

        // Both parts are read and shown in UTC, the date through the day-month-year resource
        // pattern, and the time in twenty-four- or twelve-hour form as the user preference
        // chooses.
        String date = DateTimeConvertHelper.getDayAndMonthAndYear(Global.getContext(), strings[0]);
        String time = DateTimeConvertHelper.getTimeStringUTC(strings[1], EnvironmentPreferenceHelper.isTimeStyle24());

        // The date and time are put on separate lines.
        return date + "\n" + time;
    }

    //UTCに変換.
    public static Date local2UTC(Date localTimeDate) {
        // Keeps the wall-clock digits and moves the instant. The date is written in the default
        // zone, then the same text is parsed as UTC. With a default zone of UTC+9, 09:00 local
        // (00:00 UTC) becomes 09:00 UTC, nine hours later.
        if( localTimeDate == null ) return null;
        SimpleDateFormat sdf_local = new SimpleDateFormat(FORMAT_DATETIME_LOCAL2UTC, Locale.US);
        try {
            String localTimeString = sdf_local.format(localTimeDate);
            sdf_local.setTimeZone(AppTimeZone.UTC);
            return sdf_local.parse(localTimeString);

        } catch (ParseException e) {
            e.printStackTrace();
            LogUtils.d("deferment local time.");
        }
        // Reached only after a parse failure, returning the input unchanged.
        return localTimeDate;

    }

    /**
     * The reverse of local2UTC: the UTC digits are read as default-zone time. With UTC+9, 00:00
     * UTC becomes 00:00 local, which is 15:00 UTC of the day before.
     */
    public static Date UTC2Local(Date utcTimeDate){
        if(utcTimeDate == null) return null;
        SimpleDateFormat sdf_org = new SimpleDateFormat(FORMAT_DATETIME_LOCAL2UTC, Locale.US);

        try {
            sdf_org.setTimeZone(AppTimeZone.UTC);
            String utcDate = sdf_org.format(utcTimeDate);
            sdf_org.setTimeZone(TimeZone.getDefault());
            return sdf_org.parse(utcDate);
        } catch (ParseException e) {
            e.printStackTrace();
            LogUtils.d("deferment local time.");
        }

        return utcTimeDate;
    }

    /**
     * デバイス側でのデータベース更新可否確認　（サーバー側の更新日時取得）
     * @param timeUpdateSinceDistanceUpdate デバイスの更新日時（2000年1月1日からの経過秒数）
     * @param checkDate "更新された日時"が指定された場合の日時(RCF形式)
     * @return 更新可否(true=更新可能, false=更新不可)
     */
    public static boolean isServerUpdateAtLatest(long timeUpdateSinceDistanceUpdate, String checkDate) {

        // A null timestamp means the server gave none, and the update is treated as allowed.
        if( null == checkDate ) return true;

        // 指定日時がデバイスの更新日時以降の場合は更新可能
        Date utcDate = makeDateObjectRCF(checkDate);
        Date newElseUpdateDate = convertDeviceUpdateAt(timeUpdateSinceDistanceUpdate);

        // Returns true when the server time is equal to or later than the device time, and false
        // only when it is strictly earlier.
        return (utcDate.compareTo(newElseUpdateDate) < 0) ? false : true;
    }

    /**
     * 2000年1月1日からの経過秒数を元に日付時刻を生成する
     * @param timeUpdateSinceDistanceUpdate 2000年1月1日からの秒数
     * @return 日付時刻
     */
    public static Date convertDeviceUpdateAt(long timeUpdateSinceDistanceUpdate) {
        // The base is 2000-01-01 00:00:00 in the default zone; month 0 is January. The millisecond
        // field is cleared because set(...) leaves the current milliseconds from getInstance in
        // place.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2000, 0, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long longDistanceUpdateDate = timeUpdateSinceDistanceUpdate;
        //秒を日と秒に分ける
        int distaceUpdateDays = (int) TimeUnit.SECONDS.toDays(longDistanceUpdateDate);
        int distaceUpdateSeconds = (int) (longDistanceUpdateDate -
                TimeUnit.DAYS.toSeconds(distaceUpdateDays));
        calendar.add(Calendar.DATE, distaceUpdateDays);
        calendar.add(Calendar.SECOND, distaceUpdateSeconds);

        return calendar.getTime();
    }

    /**
     *
     * @param timeUpdateSinceDistanceUpdate デバイスのupdate日時
     * @param checkDate "更新された日付"が指定された場合の日付(yyyy-MM-dd形式）
     * @param checkDateTime　"更新された日時"が指定された場合の日時(RCF)
     * @return　更新可否（true=更新可能, false=更新不可）
     */
    public static boolean isServerUpdateAtLatestDate(long timeUpdateSinceDistanceUpdate, String checkDate, String checkDateTime) {
        // Unlike isServerUpdateAtLatest, a null date here means no update.
        if (null == checkDate) return false;
        // 指定日付がデバイスの更新日以降の場合は更新可能。同日の場合は日時で比較する
        Date utcCheckDate = getDateFromOriginalFormat(checkDate);

        Date newElseUpdateDate = convertDeviceUpdateAt(timeUpdateSinceDistanceUpdate);

        // The two values are first compared by local calendar day. On the same day, the full
        // server date-time decides, and a missing one means no update.
        if(makeDateObjectOnlyDate(utcCheckDate).compareTo(makeDateObjectOnlyDate(newElseUpdateDate)) == 0 ) {

            if (null == checkDateTime) return false;

            Date utcCheckDateTime = DateTimeConvertHelper.makeDateObjectRCF(checkDateTime);
            // True when the server date-time is equal to or later than the device time.
            return (utcCheckDateTime.compareTo(convertDeviceUpdateAt(timeUpdateSinceDistanceUpdate)) < 0) ? false : true;
        }
        // On different days the later day decides: a server day after the device day gives true,
        // an earlier one false.
        return (makeDateObjectOnlyDate(utcCheckDate).compareTo(makeDateObjectOnlyDate(newElseUpdateDate)) < 0) ? false : true;
    }

    //Dateから時刻の部分を0にした結果を返す
    private static Date makeDateObjectOnlyDate(Date date) {
        // Truncates to local midnight in the default zone, so only the year, month and day remain
        // for the comparisons above.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        return calendar.getTime();
    }

    /**
     * ワークアウト日時文字列から、言語設定に応じた月日の文字列に変換
     * @param dateString 日付文字列
     * @return 月日の文字列（対応外の言語の場合は null）
     */
    public static String makeWorkoutDateString( String dateString ){

        // Builds a month/day text without padding, e.g. month 3 and day 9 give "3/9" for JA_JP,
        // EN_US and ZH_TW, "9/3" for EN_GB and FR_FR, "9.3" for DE_DE and "3-9" for FR_CA.
        SimpleDate simpleDate = new SimpleDate(dateString);

        // Stays null for any language the switch does not list, and that null is what the caller
        // receives.
        String ans = null;
        switch (EnvironmentPreferenceHelper.getLanguage()) {

            case JA_JP:
            case EN_US:
            case ZH_TW:
                ans = String.format("%d/%d", simpleDate.getMonth(), simpleDate.getDay());
                break;
            case EN_GB:
            case FR_FR:

                ans = String.format("%d/%d", simpleDate.getDay(),simpleDate.getMonth());
                break;
            case DE_DE:
                ans = String.format("%d.%d", simpleDate.getDay(),simpleDate.getMonth());
                break;
            case FR_CA:
                ans = String.format("%d-%d", simpleDate.getMonth(),simpleDate.getDay());
                break;
        }

        return ans;
    }

}
