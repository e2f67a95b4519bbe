/*
 * Holds one graph day: its date, its trend record ID (null if none exists yet), the resting pulse
 * taken from sleep data and the editable condition text.
 */
package com.epson.pulsenseview.view.hrtrend;

import java.util.Date;

public class TrendData {
    private String mId;
    private Date mMeasuredAt;
    private long mMinPulse;
    private String mPhysicalCond;

    public TrendData(String id, Date measuredAt, long minPulse, String physicalCond) {
        mId = id;
        mMeasuredAt = measuredAt;
        mMinPulse = minPulse;
        mPhysicalCond = physicalCond;
    }

    public String getId() {
        return mId;
    }

    public Date getMeasuredAt() {
        return mMeasuredAt;
    }

    public long getMinPulse() {
        return mMinPulse;
    }

    public void setPhysicalCond(String cond) {
        mPhysicalCond = cond;
    }

    public String getPhysicalCond() {
        return mPhysicalCond;
    }

    /**
     * Only positive pulses count; the -1 stored for days without a sleep value makes this false.
     */
    public boolean isValid() {
        return mMinPulse > 0;
    }
}
