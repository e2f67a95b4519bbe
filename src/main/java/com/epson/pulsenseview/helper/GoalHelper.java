/*
 * Works out goal periods from dates. differenceMonth counts the calendar months between two dates
 * and ignores the day and time of day. getTargetTerm maps that count to a term code: 1 for a year,
 * 2 for half a year, 3 for three months. getGoalEndDate adds the term's months to a start date and
 * steps back one day when the day of month comes out unchanged.
 */
package com.epson.pulsenseview.helper;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class GoalHelper {
    public static long getTargetTerm(Date startDate, Date today) {
        // Today is passed first, so the count is positive when today is later than the start.
        int diff = differenceMonth(today, startDate);
        // Example: a start in January and today in July of the same year give 6, so term 2.
        if (12 <= diff) {
            return 1;
        } else if (6 <= diff) {
            return 2;
        } else {
            return 3;
        }
    }

    private static int differenceMonth(String ymdA, String ymdB) throws ParseException {
        return GoalHelper.differenceMonth(DateFormat.getDateInstance().parse(ymdA), DateFormat.getDateInstance().parse(ymdB));
    }

    /** 2つの日時の差分を月数で取得 */
    public static int differenceMonth(Date start, Date end) {
        Calendar calA = Calendar.getInstance();
        calA.setTime(start);
        // The day and the time of day are both reset, so two times in the same month give 0.
        calA.set(calA.get(Calendar.YEAR), calA.get(Calendar.MONTH), 1, 0, 0, 0);
        calA.set(Calendar.MILLISECOND, 0);

        Calendar calB = Calendar.getInstance();
        calB.setTime(end);
        calB.set(calB.get(Calendar.YEAR), calB.get(Calendar.MONTH), 1, 0, 0, 0);
        calB.set(Calendar.MILLISECOND, 0);

        // Starts at -1 so that the first pass of the else loop brings equal months to 0.
        int diff = -1;
        // Example: start in March and end in May take two passes, giving -2.
        if (calA.before(calB)) {
            diff = 0;
            while (calA.before(calB)) {
                calA.add(Calendar.MONTH, 1);
                diff--;
            }
        } else {
            // Example: start in May and end in March take three passes (May, April, March), giving
            // 2.
            while (!calA.before(calB)) {
                calA.add(Calendar.MONTH, -1);
                diff++;
            }
        }

        return diff;
    }

    /**
     *
     * @param startDate 目標_開始日
     * @param goalTerm 目標_期間(1：一年、2：半年、3：3ヶ月)
     * @return 目標終了日
     */
    public static Date getGoalEndDate(Date startDate, long goalTerm) {
        Calendar targetDate = DateTimeConvertHelper.getCalendar(startDate);
        int currentDay = targetDate.get(Calendar.DAY_OF_MONTH);

        // Any other term adds no months, so the day matches and the date steps back one day.
        switch ((int) goalTerm) {
            case 1:
                targetDate.add(Calendar.MONTH, 12);
                break;
            case 2:
                targetDate.add(Calendar.MONTH, 6);
                break;
            case 3:
                targetDate.add(Calendar.MONTH, 3);
                break;
        }

        // 開始日と同じ日付になった場合は、日付を一つ前に持っていく
        if (currentDay == targetDate.get(Calendar.DAY_OF_MONTH)) {
            targetDate.add(Calendar.DAY_OF_MONTH, -1);
        }

        return targetDate.getTime();
    }
}
