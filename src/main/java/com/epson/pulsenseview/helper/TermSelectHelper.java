/*
 * Holds the state of a date-range picker for day, week or month views. target and termType produce
 * the shown Term through getTermDate, and next and prev move target, clamped between minDay and
 * maxDay (today at midnight). The first flag changes how terms are built: until the first move,
 * week and month terms are trailing windows ending at target, and afterwards they align to a
 * Sunday-start week or to the first of the month. isNext and isPrev probe a move and then restore
 * state, and toString formats the current term as a localized label.
 */
package com.epson.pulsenseview.helper;

import android.content.Context;
import android.util.SparseIntArray;

import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;

import java.util.Calendar;
import java.util.Date;

import lombok.Data;

public class TermSelectHelper {

    /**
     * These constants are both type codes and lengths. DAY and WEEK are the day steps used by
     * getNext and getPrev, while MONTH is the length of the first trailing window, and month steps
     * use addMonth instead.
     */
    public static final int DAY = 1;
    public static final int WEEK = 7;
    public static final int MONTH = 31;

    private Date today = new Date();
    /**
     * Initially target points at the same Date object as today, which is the construction instant
     * and not yet midnight.
     */
    private Date target = today;
    private int termType = DAY;
    private Date minDay = today;
    private Date maxDay = today;
    private boolean first = true;

    @Data
    public static class Term {
        private Date start = new Date();
		private Date end = new Date();
		private long numberOfDays = 1L;
	}

    /**
     * Maps a Calendar day-of-week to the number of days since Sunday, for example WEDNESDAY maps
     * to 3.
     */
    private static final SparseIntArray DIFF_SUNDAY = new SparseIntArray() {
        {
            append(Calendar.SUNDAY, 0);
            append(Calendar.MONDAY, 1);
            append(Calendar.TUESDAY, 2);
            append(Calendar.WEDNESDAY, 3);
            append(Calendar.THURSDAY, 4);
            append(Calendar.FRIDAY, 5);
            append(Calendar.SATURDAY, 6);
        }
    };

    /**
     * minDay is derived from today by fixing the year 2014, month 1 and day 1, then truncating to
     * midnight. maxDay is today at midnight.
     */
    public TermSelectHelper() {
        minDay = CalendarUtils.setYear(minDay, 2014);
        minDay = CalendarUtils.setMonth(minDay, 1);
        minDay = CalendarUtils.setDayOfMonth(minDay, 1);
        minDay = CalendarUtils.setMidnight(minDay);
        maxDay = CalendarUtils.setMidnight(today);
    }

    public Date getToday() {
        return today;
    }

    public Date getTarget() {
        return target;
    }

    public void setTarget(Date target) {
        this.target = target;
    }

    public int getTermType() {
        return termType;
    }

    public void setTermType(int termType) {
        this.termType = termType;
    }

    public Date getMinDay() {
        return minDay;
    }

    public Date getMaxDay() {
        return maxDay;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    /**
     * Copies every field except target, which is set to a copy of the source's today, so a copy
     * always starts on today rather than on the source's selection.
     */
    public TermSelectHelper(TermSelectHelper termSelectHelper) {
        this.today = new Date(termSelectHelper.today.getTime());
        this.target = new Date(termSelectHelper.today.getTime());
        this.termType = termSelectHelper.termType;
        this.minDay = new Date(termSelectHelper.minDay.getTime());
        this.maxDay = new Date(termSelectHelper.maxDay.getTime());
        this.first = termSelectHelper.first;
    }

    /**
     * Truncates to midnight and moves maxDay with it, but leaves target unchanged.
     */
    public void setToday(Date today) {
        this.today = CalendarUtils.setMidnight(today);
        this.maxDay = CalendarUtils.setMidnight(this.today);
    }

    /**
     * Restoring first matters because next() clears it, and that alone would change a week or
     * month term. The method returns false when clamping to maxDay leaves the term unchanged, for
     * example in DAY mode with target already at maxDay.
     */
    public boolean isNext() {
        // Move forward temporarily, then restore the state
        Date savedTarget = this.target;
        boolean savedFirst = this.first;
        Term currentTerm = this.getTermDate();
        next();
        Term nextTerm = this.getTermDate();
        this.target = savedTarget;
        this.first = savedFirst;
        return !currentTerm.equals(nextTerm);
    }

    /**
     * Mirror of isNext. It returns false when getPrev clamps to minDay and the term stays equal.
     */
    public boolean isPrev() {
        // Move back temporarily, then restore the state
        Date savedTarget = this.target;
        boolean savedFirst = this.first;
        Term currentTerm = this.getTermDate();
        prev();
        Term prevTerm = this.getTermDate();
        this.target = savedTarget;
        this.first = savedFirst;
        return !currentTerm.equals(prevTerm);
    }

    public void next() {
        target = getNext();
        first = false;
    }

    public void prev() {
        target = getPrev();
        first = false;
    }

    /**
     * Example for WEEK: while first is set, a target of Wed the 10th gives the 4th to the 10th.
     * After a move, a target of Wed the 17th gives Sun the 14th to Sat the 20th. Both are 7 days,
     * counted on UTC-converted dates plus one.
     */
    public Term getTermDate() {
        Term term = new Term();
        switch (termType) {
            case DAY:
                term.setStart(target);
                term.setEnd(target);
                break;
            case WEEK:
                if (first) {
                    term.setStart(CalendarUtils.addDate(target, -WEEK + 1));
                    term.setEnd(target);
                } else {
                    term.setStart(getSunday(target));
                    term.setEnd(CalendarUtils.addDate(term.getStart(), WEEK - 1));
                }
                break;
            case MONTH:
                if (first) {
                    term.setStart(CalendarUtils.addDate(target, -MONTH + 1));
                    term.setEnd(target);
                } else {
                    // For example, 2014-02-10 gives 02-01 to 03-01 minus one day, which is 02-28.
                    term.setStart(getFastDayOfMonth(target));
                    term.setEnd(CalendarUtils.addDate(CalendarUtils.addMonth(term.getStart(), 1), -1));
                }
                break;
            default:
                term.setStart(target);
                term.setEnd(target);
        }
        term.setStart(CalendarUtils.setMidnight(term.getStart()));
        term.setEnd(CalendarUtils.setMidnight(term.getEnd()));

        term.setNumberOfDays(UTCCalendarUtils.differenceDays(
                DateTimeConvertHelper.local2UTC(term.getStart()),
                DateTimeConvertHelper.local2UTC(term.getEnd())) + 1);
        return term;
    }

    /**
     * Steps from target's midnight by +1 day, +7 days or +1 month, then clamps to maxDay. For
     * example, a WEEK step from 3 days before maxDay lands on maxDay.
     */
    private Date getNext() {
        Date retval = null;
        Date presentDate = CalendarUtils.setMidnight(target);
        switch (termType) {
            case DAY:
            case WEEK:
                retval = CalendarUtils.addDate(presentDate, termType);
                break;
            case MONTH:
                retval = CalendarUtils.addMonth(presentDate, 1);
                break;
            default:
                retval = CalendarUtils.addDate(presentDate, termType);
        }

        if (retval.after(maxDay)) {
            retval = maxDay;
        }
        return retval;
    }

    /**
     * Steps back by the same amounts and clamps to minDay.
     */
    private Date getPrev() {
        Date retval = null;
        Date presentDate = CalendarUtils.setMidnight(target);
        switch (termType) {
            case DAY:
            case WEEK:
                retval = CalendarUtils.addDate(presentDate, -termType);
                break;
            case MONTH:
                retval = CalendarUtils.addMonth(presentDate, -1);
                break;
            default:
                retval = CalendarUtils.addDate(presentDate, -termType);
        }

        if (retval.before(minDay)) {
            retval = minDay;
        }
        return retval;
    }

    /**
     * Subtracts the DIFF_SUNDAY offset, so Thursday the 18th becomes Sunday the 14th. The time of
     * day is kept.
     */
    private Date getSunday(Date target) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(target);
        int displayedDate = 0;
        displayedDate = calendar.get(Calendar.DAY_OF_WEEK);
        return CalendarUtils.addDate(target, -DIFF_SUNDAY.get(displayedDate));
    }

    /**
     * Subtracts day-of-month minus 1, so the 17th minus 16 days gives the 1st.
     */
    private Date getFastDayOfMonth(Date target) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(target);
        int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        return CalendarUtils.addDate(target, -day);
    }

    @Override
    public final String toString() {
        Term date = getTermDate();
        Date start = CalendarUtils.setMidnight(date.getStart());
        Date end = CalendarUtils.setMidnight(date.getEnd());
        Context context = Global.getContext();
        if (!start.equals(end)) {
            if (CalendarUtils.getMonth(start) == CalendarUtils.getMonth(end)) {
                if (date.getNumberOfDays() > WEEK) {
                    return DateTimeConvertHelper.getMonth(context, start);
                } else {
                    switch (EnvironmentPreferenceHelper.getLanguage()) {
                        case FR_FR:
                        case FR_CA:
                            return String.format("%s - %s", DateTimeConvertHelper.getDay(context, start),
                                    DateTimeConvertHelper.getDayAndMonth(context, end));
                        case DE_DE:
                            return String.format("%s. - %s", DateTimeConvertHelper.getDay(context, start),
                                    DateTimeConvertHelper.getDayAndMonth(context, end));
                        default:
                            return String.format("%s - %s", DateTimeConvertHelper.getDayAndMonth(context, start),
                                    DateTimeConvertHelper.getDay(context, end));
                    }
                }
            } else {
                return String.format("%s - %s", DateTimeConvertHelper.getDayAndMonth(context, start),
                        DateTimeConvertHelper.getDayAndMonth(context, end));
            }
        }
        return DateTimeConvertHelper.getDayAndMonth(context, start);
    }
}
