/*
 * Holds expended energy in whole kcal over a period with a start and an end date-time. The setters
 * store values as given and do not check that the end follows the start.
 */
package com.epson.pulsenseview.model.healthCare.health.entity;

import java.util.Date;

public class HealthExerciseCalorieEntity {

    /**
     * 開始日時
     */
    private Date mStartDatetime;

    /**
     * 終了日時
     */
    private Date mEndDatetime;

    /**
     * 消費カロリー(kcal)
     */
    private int mValue;

    public Date getStartDatetime() {
        return mStartDatetime;
    }

    public void setStartDatetime(Date startDatetime) {
        this.mStartDatetime = startDatetime;
    }

    public Date getEndDatetime() {
        return mEndDatetime;
    }

    public void setEndDatetime(Date endDatetime) {
        this.mEndDatetime = endDatetime;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        this.mValue = value;
    }

}
