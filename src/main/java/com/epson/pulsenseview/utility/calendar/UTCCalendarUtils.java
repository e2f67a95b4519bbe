/*
 * Binds the base calendar helpers to the zone held in AppTimeZone.UTC, so every field it reads or
 * writes uses that zone whatever the device setting is. An instance starts either now or at a
 * given Date. Each setter and adder override calls the base version and returns this as
 * UTCCalendarUtils, so chains keep this type. The static methods take no zone argument and forward
 * to the base static helper of the same name with the fixed zone, so the same Date can give
 * different fields or days here than in CalendarUtils.
 */
package com.epson.pulsenseview.utility.calendar;

import com.epson.pulsenseview.constant.AppTimeZone;

import java.util.Date;
import java.util.TimeZone;

/**
 * Calendarを扱うユーティリティ (UTC)
 *
 * UTCのタイムゾーンを使います。
 * 取扱はGregorianCalendarを想定しています。
 */
public class UTCCalendarUtils extends BaseCalendarUtils {
    /**
     * Read once when the class is initialised; all instances and static calls share it.
     */
    private static final TimeZone TIMEZONE = AppTimeZone.UTC;


    /**
     * コンストラクタ (指定時間: 現在)
     */
    public UTCCalendarUtils() {
        // The instance starts at the current instant, viewed in the fixed zone.
        super(TIMEZONE, new Date());

        return;
    }

    /**
     * コンストラクタ (指定時間)
     * @param date 時間
     */
    public UTCCalendarUtils(Date date) {
        // A null date fails inside the base constructor at Calendar.setTime.
        super(TIMEZONE, date);

        return;
    }



    //--------------------------------------------------
    // Set
    //--------------------------------------------------
    @Override
    public UTCCalendarUtils setTime(Date date) {
        // The override only narrows the return type so that chaining stays on UTCCalendarUtils.
        super.setTime(date);

        return this;
    }

    @Override
    public UTCCalendarUtils setMillisecond(int millisecond) {
        super.setMillisecond(millisecond);

        return this;
    }

    @Override
    public UTCCalendarUtils setSecond(int second) {
        // Lenient like the base class: setSecond(75) gives second 15 of the next minute.
        super.setSecond(second);

        return this;
    }

    @Override
    public UTCCalendarUtils setMinute(int minute) {
        super.setMinute(minute);

        return this;
    }

    @Override
    public UTCCalendarUtils setHourOfDay(int hourOfDay) {
        super.setHourOfDay(hourOfDay);

        return this;
    }

    @Override
    public UTCCalendarUtils setDayOfMonth(int dayOfMonth) {
        super.setDayOfMonth(dayOfMonth);

        return this;
    }

    @Override
    public UTCCalendarUtils setMonth(int month) {
        // Takes a 1-based month; the base class subtracts 1 before storing it.
        super.setMonth(month);

        return this;
    }

    @Override
    public UTCCalendarUtils setYear(int year) {
        super.setYear(year);

        return this;
    }



    @Override
    public UTCCalendarUtils setMidnight() {
        // Clears the time of day in the fixed zone, giving 00:00:00.000 on that day there.
        super.setMidnight();

        return this;
    }



    //--------------------------------------------------
    // Add
    //--------------------------------------------------
    @Override
    public UTCCalendarUtils addMillisecond(int second) {
        // The argument is added as milliseconds.
        super.addMillisecond(second);

        return this;
    }

    @Override
    public UTCCalendarUtils addSecond(int second) {
        super.addSecond(second);

        return this;
    }

    @Override
    public UTCCalendarUtils addMinute(int minute) {
        super.addMinute(minute);

        return this;
    }

    @Override
    public UTCCalendarUtils addHour(int hour) {
        // Carries across midnight into the next or previous day in the fixed zone.
        super.addHour(hour);

        return this;
    }

    @Override
    public UTCCalendarUtils addDate(int date) {
        super.addDate(date);

        return this;
    }

    @Override
    public UTCCalendarUtils addMonth(int month) {
        // Calendar.add keeps the day inside the month, so 31 January plus 1 month gives the last
        // day of February.
        super.addMonth(month);

        return this;
    }



    //==================================================
    // Utilities
    //==================================================
    //--------------------------------------------------
    // Set
    //--------------------------------------------------
    public static Date setMillisecond(Date date, int second) {
        // Each static form wraps a fresh base instance in the fixed zone and returns a new Date,
        // leaving the argument unchanged.
        return BaseCalendarUtils.setMillisecond(TIMEZONE, date, second);
    }

    public static Date setSecond(Date date, int second) {
        return BaseCalendarUtils.setSecond(TIMEZONE, date, second);
    }

    public static Date setMinute(Date date, int minute) {
        return BaseCalendarUtils.setMinute(TIMEZONE, date, minute);
    }

    public static Date setHourOfDay(Date date, int hourOfDay) {
        return BaseCalendarUtils.setHourOfDay(TIMEZONE, date, hourOfDay);
    }

    public static Date setDayOfMonth(Date date, int dayOfMonth) {
        return BaseCalendarUtils.setDayOfMonth(TIMEZONE, date, dayOfMonth);
    }

    public static Date setMonth(Date date, int month) {
        return BaseCalendarUtils.setMonth(TIMEZONE, date, month);
    }

    public static Date setYear(Date date, int year) {
        return BaseCalendarUtils.setYear(TIMEZONE, date, year);
    }

    public static Date setTime(Date date, int hourOfDay, int minute, int second) {
        // Also zeroes milliseconds, so hour 9, minute 0, second 0 yields 09:00:00.000 in the fixed
        // zone.
        return BaseCalendarUtils.setTime(TIMEZONE, date, hourOfDay, minute, second);
    }

    public static Date roundDownMinute(Date date) {
        // Clears minute, second and millisecond, giving the start of the hour that holds date.
        return BaseCalendarUtils.roundDownMinute(TIMEZONE, date);
    }

    public static Date roundUpMinute(Date date) {
        // Returns date itself when minute, second and millisecond are already zero, otherwise the
        // start of the next hour.
        return BaseCalendarUtils.roundUpMinute(TIMEZONE, date);
    }

    public static Date setMidnight(Date date) {
        // Gives 00:00:00.000 on date's day in the fixed zone.
        return BaseCalendarUtils.setMidnight(TIMEZONE, date);
    }



    //--------------------------------------------------
    // Add
    //--------------------------------------------------
    public static Date addMillisecond(Date date, int millisecond) {
        return BaseCalendarUtils.addMillisecond(TIMEZONE, date, millisecond);
    }

    public static Date addSecond(Date date, int second) {
        return BaseCalendarUtils.addSecond(TIMEZONE, date, second);
    }

    public static Date addMinute(Date date, int minute) {
        return BaseCalendarUtils.addMinute(TIMEZONE, date, minute);
    }

    public static Date addHour(Date date, int hour) {
        return BaseCalendarUtils.addHour(TIMEZONE, date, hour);
    }

    public static Date addDate(Date date, int day) {
        // Days are counted on the fixed zone's calendar.
        return BaseCalendarUtils.addDate(TIMEZONE, date, day);
    }

    public static Date addMonth(Date date, int month) {
        return BaseCalendarUtils.addMonth(TIMEZONE, date, month);
    }



    //--------------------------------------------------
    // Get
    //--------------------------------------------------
    public static int getSecond(Date date) {
        return BaseCalendarUtils.getSecond(TIMEZONE, date);
    }

    public static int getMinute(Date date) {
        return BaseCalendarUtils.getMinute(TIMEZONE, date);
    }

    public static int getHourOfDay(Date date) {
        // Returns HOUR_OF_DAY, 0 to 23, in the fixed zone.
        return BaseCalendarUtils.getHourOfDay(TIMEZONE, date);
    }

    public static int getDayOfMonth(Date date) {
        return BaseCalendarUtils.getDayOfMonth(TIMEZONE, date);
    }

    public static int getMonth(Date date) {
        // Returns 1 to 12, not Calendar's 0-based month.
        return BaseCalendarUtils.getMonth(TIMEZONE, date);
    }

    public static int getYear(Date date) {
        return BaseCalendarUtils.getYear(TIMEZONE, date);
    }



    //--------------------------------------------------
    // Check
    //--------------------------------------------------
    public static boolean isAM(Date date) {
        // True for hours 0 to 11 in the fixed zone; isPM covers the rest.
        return BaseCalendarUtils.isAM(TIMEZONE, date);
    }

    public static boolean isPM(Date date) {
        return BaseCalendarUtils.isPM(TIMEZONE, date);
    }

    public static boolean equalDays(Date date, Date toDate) {
        // Compares calendar days in the fixed zone after cutting both instants to midnight.
        return BaseCalendarUtils.equalDays(TIMEZONE, date, toDate);
    }

    public static long differenceSeconds(Date date, Date toDate) {
        // Absolute difference of epoch milliseconds, truncated to whole seconds.
        return BaseCalendarUtils.differenceSeconds(TIMEZONE, date, toDate);
    }

    public static long differenceMinutes(Date date, Date toDate) {
        // Truncated to whole minutes, so 119,999 ms apart gives 1.
        return BaseCalendarUtils.differenceMinutes(TIMEZONE, date, toDate);
    }

    public static long differenceDays(Date date, Date toDate) {
        // Never negative; 0 when both fall on the same day in the fixed zone.
        return BaseCalendarUtils.differenceDays(TIMEZONE, date, toDate);
    }

    public static long compareDays(Date date, Date toDate) {
        // Signed day count: positive when date's day is later than toDate's.
        return BaseCalendarUtils.compareDays(TIMEZONE, date, toDate);
    }
}
