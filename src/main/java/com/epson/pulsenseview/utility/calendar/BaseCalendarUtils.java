/*
 * Wraps one mutable java.util.Calendar, fixed to a time zone when the instance is built, behind
 * chainable setters, adders and getters that use 1-based months. Instance setters and adders
 * change the wrapped calendar and return this, so each step in a chain sees the result of the step
 * before, and getTime reads the final instant. Static helpers take a zone and a Date, build a
 * fresh instance for each call, apply one operation and return a Date or a field value, so they
 * keep no state between calls. Day comparisons first cut both instants to midnight in the given
 * zone.
 */
package com.epson.pulsenseview.utility.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Calendarを扱うユーティリティ (Base)
 *
 * 取扱はGregorianCalendarを想定しています。
 *
 * ＜利用方法＞
 *   ① 処理を継続して実行したい場合
 *     --------------------------------------------------
 *     BaseCalendarUtils calendarUtils =
 *              new BaseCalendarUtils(TimeZone.getDefault(), new Date());
 *     Date date =calendarUtils.setHourOfDay(12)
 *                          .setMinute(30).getTime();
 *     --------------------------------------------------
 *
 *   ② 処理を１回だけ実行したい場合
 *     --------------------------------------------------
 *     Date date = BaseCalendarUtils.setMinute(
 *                   TimeZone.getDefault(), new Date(), 30);
 *     --------------------------------------------------
 *
 */
public class BaseCalendarUtils {
    /**
     * Only this instance uses it. Both constructors set it and every setter and adder changes it
     * in place. It is private, so subclasses reach it only through these methods, while the static
     * check helpers read it directly on instances they create.
     */
    private Calendar calendar = null;


    /**
     * コンストラクタ (指定時間: 現在)
     * @param timeZone タイムゾーン
     */
    protected BaseCalendarUtils(TimeZone timeZone) {
        // Calendar.getInstance starts at the current instant in the given zone; equalDays and
        // compareDays then overwrite that time with setTime.
        calendar = Calendar.getInstance(timeZone);

        return;
    }

    /**
     * コンストラクタ (指定時間)
     * @param timeZone タイムゾーン
     * @param date 時間
     */
    protected BaseCalendarUtils(TimeZone timeZone, Date date) {
        calendar = Calendar.getInstance(timeZone);
        // Only the instant of date is used; a null date throws NullPointerException from
        // Calendar.setTime.
        calendar.setTime(date);

        return;
    }



    //--------------------------------------------------
    // Get
    //--------------------------------------------------
    public Date getTime() {
        // Returns a new Date on each call, so callers may keep it while this instance goes on
        // changing.
        return calendar.getTime();
    }

    public int getMillisecond() {
        return calendar.get(Calendar.MILLISECOND);
    }

    public int getSecond() {
        return calendar.get(Calendar.SECOND);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public int getHourOfDay() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public final int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Calendar.MONTH counts January as 0, so adding 1 gives 1 to 12; setMonth reverses this.
     */
    public final int getMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public final int getYear() {
        return calendar.get(Calendar.YEAR);
    }



    //--------------------------------------------------
    // Set
    //--------------------------------------------------
    public BaseCalendarUtils setTime(Date date) {
        // Replaces every field with the given instant while keeping the constructed zone, which
        // lets equalDays and compareDays reuse one instance for two dates.
        calendar.setTime(date);

        return this;
    }

    /**
     * Calendar is lenient by default, so an out-of-range value rolls into the next field instead
     * of failing: setMillisecond(1500) moves the second forward by 1 and leaves 500.
     */
    public BaseCalendarUtils setMillisecond(int millisecond) {
        calendar.set(Calendar.MILLISECOND, millisecond);

        return this;
    }

    public BaseCalendarUtils setSecond(int second) {
        calendar.set(Calendar.SECOND, second);

        return this;
    }

    public BaseCalendarUtils setMinute(int minute) {
        calendar.set(Calendar.MINUTE, minute);

        return this;
    }

    public BaseCalendarUtils setHourOfDay(int hourOfDay) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);

        return this;
    }

    /**
     * With the lenient default, day 31 in a 30-day month rolls to day 1 of the next month, and day
     * 0 gives the last day of the month before.
     */
    public BaseCalendarUtils setDayOfMonth(int dayOfMonth) {
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        return this;
    }

    /**
     * Takes a 1-based month, so setMonth(12) stores 11 (December). A day that does not exist in
     * the target month rolls forward: day 31 with setMonth(4) resolves to 1 May.
     */
    public BaseCalendarUtils setMonth(int month) {
        calendar.set(Calendar.MONTH, month - 1);

        return this;
    }

    public BaseCalendarUtils setYear(int year) {
        calendar.set(Calendar.YEAR, year);

        return this;
    }

    /**
     * Clears the four time-of-day fields in this instance's zone and leaves the date fields as
     * they are, giving the start of that calendar day.
     */
    public BaseCalendarUtils setMidnight() {
        this.setHourOfDay(0);
        this.setMinute(0);
        this.setSecond(0);
        this.setMillisecond(0);

        return this;
    }



    //--------------------------------------------------
    // Add
    //--------------------------------------------------
    public BaseCalendarUtils addMillisecond(int millisecond) {
        // Unlike set, Calendar.add carries into larger fields: adding 1500 to 10:00:00.000 gives
        // 10:00:01.500.
        calendar.add(Calendar.MILLISECOND, millisecond);

        return this;
    }

    public BaseCalendarUtils addSecond(int second) {
        calendar.add(Calendar.SECOND, second);

        return this;
    }

    public BaseCalendarUtils addMinute(int minute) {
        calendar.add(Calendar.MINUTE, minute);

        return this;
    }

    /**
     * Carries across midnight, so adding 1 hour to 23:30 gives 00:30 on the next day.
     */
    public BaseCalendarUtils addHour(int hour) {
        calendar.add(Calendar.HOUR_OF_DAY, hour);

        return this;
    }

    public BaseCalendarUtils addDate(int date) {
        calendar.add(Calendar.DAY_OF_MONTH, date);

        return this;
    }

    public BaseCalendarUtils addMonth(int month) {
        // Calendar.add keeps the day inside the target month, so 31 January plus 1 month gives the
        // last day of February rather than rolling into March.
        calendar.add(Calendar.MONTH, month);

        return this;
    }



    //==================================================
    // Utilities
    //==================================================
    //--------------------------------------------------
    // Set
    //--------------------------------------------------
    public static Date setMillisecond(TimeZone timeZone, Date date, int millisecond) {
        // Each static helper wraps a new instance around date, so the Date passed in is left
        // unchanged and a new Date is returned.
        return new BaseCalendarUtils(timeZone, date)
                    .setMillisecond(millisecond).getTime();
    }

    public static Date setSecond(TimeZone timeZone, Date date, int second) {
        return new BaseCalendarUtils(timeZone, date)
                    .setSecond(second).getTime();
    }

    public static Date setMinute(TimeZone timeZone, Date date, int minute) {
        return new BaseCalendarUtils(timeZone, date)
                    .setMinute(minute).getTime();
    }

    public static Date setHourOfDay(TimeZone timeZone, Date date, int hourOfDay) {
        return new BaseCalendarUtils(timeZone, date)
                    .setHourOfDay(hourOfDay).getTime();
    }

    public static Date setDayOfMonth(TimeZone timeZone, Date date, int dayOfMonth) {
        return new BaseCalendarUtils(timeZone, date)
                    .setDayOfMonth(dayOfMonth).getTime();
    }

    public static Date setMonth(TimeZone timeZone, Date date, int month) {
        return new BaseCalendarUtils(timeZone, date)
                    .setMonth(month).getTime();
    }

    public static Date setYear(TimeZone timeZone, Date date, int year) {
        return new BaseCalendarUtils(timeZone, date)
                    .setYear(year).getTime();
    }

    public static Date setTime(TimeZone timeZone, Date date,
                               int hourOfDay, int minute, int second) {
        // Also zeroes milliseconds, so hour 9, minute 0, second 0 gives exactly 09:00:00.000 on
        // that day in timeZone.
        return new BaseCalendarUtils(timeZone, date)
                    .setHourOfDay(hourOfDay)
                    .setMinute(minute)
                    .setSecond(second)
                    .setMillisecond(0).getTime();
    }

    public static Date roundDownMinute(TimeZone timeZone, Date date) {
        // Clears minute, second and millisecond, giving the start of the hour that holds date:
        // 10:45:12 becomes 10:00:00.000.
        return new BaseCalendarUtils(timeZone, date)
                    .setMinute(0).setSecond(0).setMillisecond(0).getTime();
    }

    public static Date roundUpMinute(TimeZone timeZone, Date date) {
        // An instant already on the hour boundary comes back as the same Date object, so it is not
        // pushed to the next hour.
        if (roundDownMinute(timeZone, date).equals(date))
            return date;

        // Moving forward one hour before clearing gives the start of the next hour: 10:00:00.001
        // becomes 11:00:00.000.
        return new BaseCalendarUtils(timeZone, date)
                    .addHour(1).setMinute(0).setSecond(0).setMillisecond(0).getTime();
    }

    public static Date setMidnight(TimeZone timeZone, Date date) {
        return new BaseCalendarUtils(timeZone, date)
                    .setMidnight().getTime();
    }



    //--------------------------------------------------
    // Add
    //--------------------------------------------------
    public static Date addMillisecond(TimeZone timeZone, Date date, int millisecond) {
        return new BaseCalendarUtils(timeZone, date)
                    .addMillisecond(millisecond).getTime();
    }

    public static Date addSecond(TimeZone timeZone, Date date, int second) {
        return new BaseCalendarUtils(timeZone, date)
                    .addSecond(second).getTime();
    }

    public static Date addMinute(TimeZone timeZone, Date date, int minute) {
        return new BaseCalendarUtils(timeZone, date)
                    .addMinute(minute).getTime();
    }

    public static Date addHour(TimeZone timeZone, Date date, int hour) {
        return new BaseCalendarUtils(timeZone, date)
                    .addHour(hour).getTime();
    }

    public static Date addDate(TimeZone timeZone, Date date, int day) {
        return new BaseCalendarUtils(timeZone, date)
                    .addDate(day).getTime();
    }

    public static Date addMonth(TimeZone timeZone, Date date, int month) {
        return new BaseCalendarUtils(timeZone, date)
                    .addMonth(month).getTime();
    }



    //--------------------------------------------------
    // Get
    //--------------------------------------------------
    public static int getSecond(TimeZone timeZone, Date date) {
        return new BaseCalendarUtils(timeZone, date).getSecond();
    }

    public static int getMinute(TimeZone timeZone, Date date) {
        return new BaseCalendarUtils(timeZone, date).getMinute();
    }

    public static int getHourOfDay(TimeZone timeZone, Date date) {
        return new BaseCalendarUtils(timeZone, date).getHourOfDay();
    }

    public static int getDayOfMonth(TimeZone timeZone, Date date) {
        return new BaseCalendarUtils(timeZone, date).getDayOfMonth();
    }

    public static int getMonth(TimeZone timeZone, Date date) {
        return new BaseCalendarUtils(timeZone, date).getMonth();
    }

    public static int getYear(TimeZone timeZone, Date date) {
        return new BaseCalendarUtils(timeZone, date).getYear();
    }



    //--------------------------------------------------
    // Check
    //--------------------------------------------------
    public static boolean isAM(TimeZone timeZone, Date date) {
        // [12]の時 Calendar.AM(0)
        // [1 ~ 11]の時 Calendar.AM(0)
        // [12]の時 Calendar.PM(1)
        // [1 ~ 11]の時 Calendar.PM(1)
        BaseCalendarUtils calendarUtils = new BaseCalendarUtils(timeZone, date);
        // Reading the private field is allowed because this is the declaring class. AM_PM is AM
        // for HOUR_OF_DAY 0 to 11 and PM for 12 to 23.
        return calendarUtils.calendar.get(Calendar.AM_PM) == Calendar.AM;
    }

    public static boolean isPM(TimeZone timeZone, Date date) {
        // [12]の時 Calendar.AM(0)
        // [1 ~ 11]の時 Calendar.AM(0)
        // [12]の時 Calendar.PM(1)
        // [1 ~ 11]の時 Calendar.PM(1)
        BaseCalendarUtils calendarUtils = new BaseCalendarUtils(timeZone, date);
        // For any instant, exactly one of isAM and isPM is true.
        return calendarUtils.calendar.get(Calendar.AM_PM) == Calendar.PM;
    }

    /**
     * 日付を比較
     * @param timeZone タイムゾーン
     * @param date 日付１
     * @param toDate 日付２
     * @return 日付が同じであればTrue
     */
    public static boolean equalDays(TimeZone timeZone, Date date, Date toDate) {
        // One instance serves both dates because setTime overwrites every field and getTime
        // returns a separate Date.
        BaseCalendarUtils baseCalendarUtils = new BaseCalendarUtils(timeZone);

        Date dayDate1 = baseCalendarUtils.setTime(date).setMidnight().getTime();
        Date dayDate2 = baseCalendarUtils.setTime(toDate).setMidnight().getTime();

        // True when both instants fall on the same calendar day in timeZone: 00:10 and 23:50 on
        // one day both become that day's midnight.
        return dayDate1.equals(dayDate2);
    }

    /**
     * 時差を求める
     * @param timeZone タイムゾーン
     * @param date 日付１
     * @param toDate 日付２
     * @return 時差(秒)
     */
    public static long differenceSeconds(TimeZone timeZone, Date date, Date toDate) {
        // Works on raw epoch milliseconds. The absolute value makes argument order irrelevant, and
        // integer division truncates, so 1,999 ms apart gives 1 second.
        return Math.abs(date.getTime() - toDate.getTime()) / 1000;
    }

    /**
     * 時差を求める
     * @param timeZone タイムゾーン
     * @param date 日付１
     * @param toDate 日付２
     * @return 時差(分)
     */
    public static long differenceMinutes(TimeZone timeZone, Date date, Date toDate) {
        // Same truncation: 119,999 ms apart gives 1 minute.
        return Math.abs(date.getTime() - toDate.getTime()) / (1000 * 60);
    }

    /**
     * 日付の差分を求める (負の値にならない)
     * @param timeZone タイムゾーン
     * @param date 日付１
     * @param toDate 日付２
     * @return 日付が同じ場合、0
     */
    public static long differenceDays(TimeZone timeZone, Date date, Date toDate) {
        // Drops the sign from compareDays, so 3 days either way gives 3.
        return Math.abs(compareDays(timeZone, date, toDate));
    }

    /**
     * 日付の差分を求める (正負の値にする)
     * @param timeZone タイムゾーン
     * @param date 日付１
     * @param toDate 日付２
     * @return (date > toDateの時)　正の値
     *         (date < toDateの時)　負の値
     */
    public static long compareDays(TimeZone timeZone, Date date, Date toDate) {
        BaseCalendarUtils baseCalendarUtils = new BaseCalendarUtils(timeZone);

        // Cutting to local midnight makes the time of day irrelevant: 1 March 23:00 and 3 March
        // 01:00 are 2 days apart, not 1.
        Date dayDate1 = baseCalendarUtils.setTime(date).setMidnight().getTime();
        // If a 23-hour day lies between the two midnights, the quotient is about 0.958 and rounds
        // to 1. The result is positive when date's day is later than toDate's.
        Date dayDate2 = baseCalendarUtils.setTime(toDate).setMidnight().getTime();

        // 夏時間の切替で1日が24時間でない場合に備えて四捨五入する
        return Math.round((dayDate1.getTime() - dayDate2.getTime()) / (double) (1000 * 60 * 60 * 24));
    }
}
