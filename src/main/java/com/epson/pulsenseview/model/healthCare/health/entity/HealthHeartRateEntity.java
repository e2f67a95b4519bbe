/*
 * Holds one heart rate reading as a whole number at a single date-time. The value is stored and
 * returned exactly as given, with no range check.
 */
package com.epson.pulsenseview.model.healthCare.health.entity;

import java.util.Date;

public class HealthHeartRateEntity {

    /**
     * 日時
     */
    private Date mDatetime;

    /**
     * 心拍数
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

}
