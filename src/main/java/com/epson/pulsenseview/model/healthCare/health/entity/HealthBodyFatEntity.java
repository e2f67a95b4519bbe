/*
 * Holds one body fat reading as a date-time and a float value. The fields are plain and mutable,
 * and the setters store what they are given without any check.
 */
package com.epson.pulsenseview.model.healthCare.health.entity;

import java.util.Date;

public class HealthBodyFatEntity {
    /**
     * 日時
     */
    private Date mDatetime;

    /**
     * 体脂肪率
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
