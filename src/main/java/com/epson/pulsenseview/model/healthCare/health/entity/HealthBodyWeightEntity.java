/*
 * Holds one body weight reading as a date-time and a float value. The setters store what they are
 * given without validation, and nothing here fixes the unit of the value.
 */
package com.epson.pulsenseview.model.healthCare.health.entity;

import java.util.Date;

public class HealthBodyWeightEntity {

    /**
     * 日時
     */
    private Date mDatetime;

    /**
     * 体重
     */
    private float mValue;

    public Date getDatetime() {
        return mDatetime;
    }

    public void setDatetime(Date date) {
        this.mDatetime = date;
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        this.mValue = value;
    }

}
