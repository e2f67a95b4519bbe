/*
 * Holds a total intake energy value in whole kcal at one point in time. It also sorts that time of
 * day into a breakfast, lunch or dinner code.
 */
package com.epson.pulsenseview.model.healthCare.health.entity;

import java.util.Calendar;
import java.util.Date;

public class HealthDietaryEnergyEntity {

    /**
     * These are the integer codes that getMealType returns.
     */
    public static final class HealthMealType {
        public static final int BREAKFAST   = 1;
        public static final int LUNCH       = 2;
        public static final int DINNER      = 3;
    }

    /**
     * 日時
     */
    private Date mDatetime;

    /**
     * 総摂取カロリー(kcal)
     */
    private int mValue;

    public Date getDatetime() {
        return mDatetime;
    }

    public void setDatetime(Date date) {
        this.mDatetime = date;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        this.mValue = value;
    }

    public int getMealType() {
        // Expects mDatetime to be set before this is called. The hour and minute are read in the
        // default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDatetime);

        // Counts seconds since midnight from the hour and minute only, so the seconds of the time
        // are ignored.
        int time = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60;
        time += calendar.get(Calendar.MINUTE) * 60;

        // The windows are half-open. 10:29 gives 37740, below 37800, so breakfast. 10:30 gives
        // exactly 37800, so lunch. 04:59 gives 17940, below 18000, so it falls through to dinner.
        if (5 * 60 * 60 <= time && time < 10 * 60 * 60 + 30 * 60) {
            // 05:00〜10:30
            return HealthMealType.BREAKFAST;

        } else if (10 * 60 * 60 + 30 * 60 <= time && time < 17 * 60 * 60) {
            // 10:30〜17:00
            return HealthMealType.LUNCH;
        }

        // その他
        return HealthMealType.DINNER;
    }

}
