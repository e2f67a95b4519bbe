/*
 * Holds a step count over an interval from a start to an end date-time. Values are stored exactly
 * as given, with no check on the order of the dates or the sign of the count.
 */
package com.epson.pulsenseview.model.healthCare.health.entity;

import java.util.Date;

public class HealthStepEntity {

    /**
     * 開始日時
     */
    private Date mStartDatetime;

    /**
     * 終了日時
     */
    private Date mEndDatetime;

    /**
     * 歩数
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
