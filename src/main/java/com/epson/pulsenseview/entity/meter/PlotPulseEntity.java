/*
 * Mutable holder for one plotted pulse point: a pulse value, a timetable type and a trend stored
 * as strings, plus an ID, an order number and created and updated values. The constructor gives
 * every field a non-null default. Equality and hashing use only pulse, timetableType and trend;
 * toString adds orderNo but leaves out _id, createdAt and updatedAt.
 */
package com.epson.pulsenseview.entity.meter;

import com.epson.pulsenseview.constant.TimetableType;

/**
 * プロットpulseEntity
 */
public class PlotPulseEntity {

    private Long _id;
    private Long orderNo;
    private Long pulse;
    /**
     * Stored as a String rather than the TimetableType enum, so the setter accepts any text; the
     * default is the name of the NotMeasuredTime constant.
     */
    private String timetableType;
    private String trend;
    private Long createdAt;
    private Long updatedAt;

    /**
     * Sets every field to a non-null default, so the getters on a new instance never return null
     * until a setter stores one.
     */
    public PlotPulseEntity() {

        Long initCount = 0L;

        this._id = initCount;
        this.orderNo = initCount;
        this.pulse = initCount;
        // name() gives the constant's declared name, so a later TimetableType.valueOf on this
        // string returns NotMeasuredTime.
        this.timetableType = TimetableType.NotMeasuredTime.name();
        // A new String object is empty and non-null, so a fresh trend still passes null checks.
        this.trend = new String();
        this.createdAt = initCount;
        this.updatedAt = initCount;
    }

    public Long get_id() {
        return this._id;
    }

    public Long getOrderNo() {
        return this.orderNo;
    }

    public Long getPulse() {
        return this.pulse;
    }

    public String getTimetableType() {
        return this.timetableType;
    }

    public String getTrend() {
        return this.trend;
    }

    public Long getCreatedAt() {
        return this.createdAt;
    }

    public Long getUpdatedAt() {
        return this.updatedAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setOrderNo(Long orderNo) {
        this.orderNo = orderNo;
    }

    public void setPulse(Long pulse) {
        this.pulse = pulse;
    }

    public void setTimetableType(String timetableType) {
        this.timetableType = timetableType;
    }

    public void setTrend(String trend) {
        this.trend = trend;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PlotPulseEntity;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof PlotPulseEntity)) return false;
        final PlotPulseEntity other = (PlotPulseEntity) o;
        // Lets a subclass that overrides canEqual refuse equality, which keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$pulse = this.getPulse();
        final Object other$pulse = other.getPulse();
        // Null-safe check: two nulls are equal, a null and a value are not, otherwise the field's
        // own equals decides; _id, orderNo and the two time fields are never compared.
        if (this$pulse == null ? other$pulse != null : !this$pulse.equals(other$pulse)) return false;
        final Object this$timetableType = this.getTimetableType();
        final Object other$timetableType = other.getTimetableType();
        if (this$timetableType == null ? other$timetableType != null : !this$timetableType.equals(other$timetableType))
            return false;
        final Object this$trend = this.getTrend();
        final Object other$trend = other.getTrend();
        if (this$trend == null ? other$trend != null : !this$trend.equals(other$trend)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds in pulse, timetableType and trend in that order, each as result*59 plus its hash,
        // with 43 for null; a fresh instance starts from pulse 0, giving 1*59+0 = 59 before the
        // two string hashes are added.
        final int PRIME = 59;
        int result = 1;
        final Object $pulse = this.getPulse();
        result = result * PRIME + ($pulse == null ? 43 : $pulse.hashCode());
        final Object $timetableType = this.getTimetableType();
        result = result * PRIME + ($timetableType == null ? 43 : $timetableType.hashCode());
        final Object $trend = this.getTrend();
        result = result * PRIME + ($trend == null ? 43 : $trend.hashCode());
        return result;
    }

    public String toString() {
        // Includes orderNo even though equals ignores it, so two equal points can print
        // differently.
        return "PlotPulseEntity(orderNo=" + this.getOrderNo() + ", pulse=" + this.getPulse() + ", timetableType=" + this.getTimetableType() + ", trend=" + this.getTrend() + ")";
    }

}
