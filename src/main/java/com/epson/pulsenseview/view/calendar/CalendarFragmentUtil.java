package com.epson.pulsenseview.view.calendar;

import java.util.Calendar;

/**
 * カレンダーユーティリティクラス.
 */
public class CalendarFragmentUtil {
    /**
     * Six rows of seven cells is enough for any month whatever its starting weekday: day 1 at the
     * last column (offset 6) plus 31 days ends at cell 36, within the 42 cells.
     */
    public static final int WEEKS_OF_MONTH = 6;
    public static final int DAYS_OF_WEEK = 7;
    /**
     * コンストラクタ.
     */
    private CalendarFragmentUtil() {
    }

    /**
     * 日付から曜日を取得する.
     * @param y 年
     * @param m 月
     * @param d 日
     * @return 指定した日付の曜日
     */
    public static int getDayOfDate(int y, int m, int d) {
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, y);
        // Calendar months are zero-based, while this class takes 1 to 12, so m=3 sets index 2
        // (MARCH).
        cal.set(Calendar.MONTH, m - 1);
        cal.set(Calendar.DATE, d);
        // Returns Calendar.SUNDAY (1) through SATURDAY (7), which the grid and label code rely on.
        return  cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 月の最初の曜日を取得する.
     * @param y 年
     * @param m 月
     * @return 月の最初の曜日
     */
    public static int getFirstDayOfMonth(int y, int m) {
        return getDayOfDate(y, m, getFirstDateOfMonth(y, m));
    }

    /**
     * 月の最初の日付を取得する.
     * @param y 年
     * @param m 月
     * @return 月の最初の日付
     */
    public static int getFirstDateOfMonth(int y, int m) {
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, y);
        cal.set(Calendar.MONTH, m - 1);
        return cal.getActualMinimum(Calendar.DATE);
    }

    /**
     * 月の最終日付を取得する.
     * @param y 年
     * @param m 月
     * @return 月の最終日付
     */
    public static int getLastDateOfMonth(int y, int m) {
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, y);
        cal.set(Calendar.MONTH, m - 1);
        // Resets the day of month first, so a day carried over from today, such as 31, cannot roll
        // a shorter month into the next one before the maximum is read.
        cal.set(Calendar.DATE, getFirstDateOfMonth(y, m));
        return cal.getActualMaximum(Calendar.DATE);
    }

    /**
     * 設定の始まる曜日を取得する.
     * @return カレンダーの始まる曜日
     */
    public static int getFirstDayOfWeek() {
        final Calendar cal = Calendar.getInstance();
        // Depends on the default locale, for example SUNDAY (1) or MONDAY (2).
        return cal.getFirstDayOfWeek();
    }

    /**
     * 年月をyyyy-mm形式の文字列に変換する.
     * @param y 年
     * @param m 月
     * @return 指定した年月の文字列
     */
    public static String numberDateToStr(int y, int m) {
        return String.format("%04d-%02d", y, m);
    }

    /**
     * 年月日をyyyy-mm-dd形式の文字列に変換する.
     * @param y 年
     * @param m 月
     * @param d 日
     * @return 指定した年月日の文字列
     */
    public static String numberDateToStr(int y, int m, int d) {
        return String.format("%04d-%02d-%02d", y, m, d);
    }

    /**
     * 年月をyyyy-mm形式の文字列の年の部分だけを取り出す.
     * @param ym yyyy-mm形式の文字列
     * @return 年の値、ただし変な文字列の場合には-1を返す
     */
    public static int strYearMonthToNumberYear(String ym) {
        if (ym == null) {
            return -1;
        }
        // Input without exactly one hyphen gives -1; for example "2015" splits into one part. A
        // non-numeric part makes Integer.valueOf throw NumberFormatException.
        if (ym.split("-").length != 2) {
            return -1;
        }
        return  Integer.valueOf(ym.split("-")[0]);
    }

    /**
     * 年月をyyyy-mm形式の文字列の月の部分だけを取り出す.
     * @param ym yyyy-mm形式の文字列
     * @return 月の値、ただし変な文字列の場合には-1を返す
     */
    public static int strYearMonthToNumberMonth(String ym) {
        if (ym == null) {
            return -1;
        }
        if (ym.split("-").length != 2) {
            return -1;
        }
        return  Integer.valueOf(ym.split("-")[1]);
    }
}
