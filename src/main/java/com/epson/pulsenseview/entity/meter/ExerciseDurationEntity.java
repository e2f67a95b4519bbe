/*
 * Mutable holder for per-day exercise durations split into five bands, plus an ID, an order number
 * and created and updated values, all stored as Long and set to 0 by the constructor.
 * getDailyAboveDuration derives a total from three of the bands. Equality, hashing and toString
 * use only the five duration bands; _id, orderNo, createdAt and updatedAt are left out of all
 * three.
 */
package com.epson.pulsenseview.entity.meter;

/**
 * 運動時間Entity
 */
public class ExerciseDurationEntity {

    /**
     * Not part of equals or hashCode, so two rows with different IDs but the same durations
     * compare equal.
     */
    private Long _id;
    private Long orderNo;
    private Long dailyMaximumDuration;
    private Long dailyAnaerobicDuration;
    private Long dailyAerobicDuration;
    private Long dailyZoneDuration;
    private Long dailyBelowDuration;
    private Long createdAt;
    private Long updatedAt;

    /**
     * Adds the maximum, anaerobic and aerobic durations, counting a null field as 0; for example
     * 600, null and 300 give 900. The zone and below durations are not part of this sum.
     */
    public Long getDailyAboveDuration() {
        // すべてnullの場合はnull
        if (this.dailyMaximumDuration == null
                && this.dailyAnaerobicDuration == null
                && this.dailyAerobicDuration == null) {
            return null;
        }

        // Summed as a primitive long and autoboxed to Long on return, so the result is a new Long
        // and the fields are left unchanged.
        long returnDailyAboveDuration = 0L;
        if (this.dailyMaximumDuration != null) {
            returnDailyAboveDuration += this.dailyMaximumDuration;
        }

        if (this.dailyAnaerobicDuration != null) {
            returnDailyAboveDuration += this.dailyAnaerobicDuration;
        }

        if (this.dailyAerobicDuration != null) {
            returnDailyAboveDuration += this.dailyAerobicDuration;
        }

        return returnDailyAboveDuration;
    }

    public ExerciseDurationEntity() {

        // All nine fields start at 0 rather than null, so the getters and getDailyAboveDuration
        // return numbers on a fresh instance.
        Long initTime = 0L;

        this._id = initTime;
        this.orderNo = initTime;
        this.dailyMaximumDuration = initTime;
        this.dailyAnaerobicDuration = initTime;
        this.dailyAerobicDuration = initTime;
        this.dailyZoneDuration = initTime;
        this.dailyBelowDuration = initTime;
        this.createdAt = initTime;
        this.updatedAt = initTime;
    }

    public Long get_id() {
        return this._id;
    }

    public Long getOrderNo() {
        return this.orderNo;
    }

    public Long getDailyMaximumDuration() {
        return this.dailyMaximumDuration;
    }

    public Long getDailyAnaerobicDuration() {
        return this.dailyAnaerobicDuration;
    }

    public Long getDailyAerobicDuration() {
        return this.dailyAerobicDuration;
    }

    public Long getDailyZoneDuration() {
        return this.dailyZoneDuration;
    }

    public Long getDailyBelowDuration() {
        return this.dailyBelowDuration;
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

    public void setDailyAerobicDuration(Long dailyAerobicDuration) {
        this.dailyAerobicDuration = dailyAerobicDuration;
    }

    public void setDailyAnaerobicDuration(Long dailyAnaerobicDuration) {
        this.dailyAnaerobicDuration = dailyAnaerobicDuration;
    }

    public void setDailyBelowDuration(Long dailyBelowDuration) {
        this.dailyBelowDuration = dailyBelowDuration;
    }

    public void setDailyMaximumDuration(Long dailyMaximumDuration) {
        this.dailyMaximumDuration = dailyMaximumDuration;
    }

    public void setDailyZoneDuration(Long dailyZoneDuration) {
        this.dailyZoneDuration = dailyZoneDuration;
    }

    public void setOrderNo(Long orderNo) {
        this.orderNo = orderNo;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ExerciseDurationEntity;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ExerciseDurationEntity)) return false;
        final ExerciseDurationEntity other = (ExerciseDurationEntity) o;
        // Lets a subclass that overrides canEqual refuse equality, which keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$dailyMaximumDuration = this.getDailyMaximumDuration();
        final Object other$dailyMaximumDuration = other.getDailyMaximumDuration();
        // Null-safe check used for each of the five bands: two nulls are equal, a null and a value
        // are not, otherwise Long.equals decides.
        if (this$dailyMaximumDuration == null ? other$dailyMaximumDuration != null : !this$dailyMaximumDuration.equals(other$dailyMaximumDuration))
            return false;
        final Object this$dailyAnaerobicDuration = this.getDailyAnaerobicDuration();
        final Object other$dailyAnaerobicDuration = other.getDailyAnaerobicDuration();
        if (this$dailyAnaerobicDuration == null ? other$dailyAnaerobicDuration != null : !this$dailyAnaerobicDuration.equals(other$dailyAnaerobicDuration))
            return false;
        final Object this$dailyAerobicDuration = this.getDailyAerobicDuration();
        final Object other$dailyAerobicDuration = other.getDailyAerobicDuration();
        if (this$dailyAerobicDuration == null ? other$dailyAerobicDuration != null : !this$dailyAerobicDuration.equals(other$dailyAerobicDuration))
            return false;
        final Object this$dailyZoneDuration = this.getDailyZoneDuration();
        final Object other$dailyZoneDuration = other.getDailyZoneDuration();
        if (this$dailyZoneDuration == null ? other$dailyZoneDuration != null : !this$dailyZoneDuration.equals(other$dailyZoneDuration))
            return false;
        final Object this$dailyBelowDuration = this.getDailyBelowDuration();
        final Object other$dailyBelowDuration = other.getDailyBelowDuration();
        if (this$dailyBelowDuration == null ? other$dailyBelowDuration != null : !this$dailyBelowDuration.equals(other$dailyBelowDuration))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds in the five bands in the same order equals checks them, each as result*59 plus its
        // hash, with 43 for null; on a fresh instance every band is 0, so the result is 59^5 =
        // 714924299.
        final int PRIME = 59;
        int result = 1;
        final Object $dailyMaximumDuration = this.getDailyMaximumDuration();
        result = result * PRIME + ($dailyMaximumDuration == null ? 43 : $dailyMaximumDuration.hashCode());
        final Object $dailyAnaerobicDuration = this.getDailyAnaerobicDuration();
        result = result * PRIME + ($dailyAnaerobicDuration == null ? 43 : $dailyAnaerobicDuration.hashCode());
        final Object $dailyAerobicDuration = this.getDailyAerobicDuration();
        result = result * PRIME + ($dailyAerobicDuration == null ? 43 : $dailyAerobicDuration.hashCode());
        final Object $dailyZoneDuration = this.getDailyZoneDuration();
        result = result * PRIME + ($dailyZoneDuration == null ? 43 : $dailyZoneDuration.hashCode());
        final Object $dailyBelowDuration = this.getDailyBelowDuration();
        result = result * PRIME + ($dailyBelowDuration == null ? 43 : $dailyBelowDuration.hashCode());
        return result;
    }

    public String toString() {
        // Shows the same five bands that equals uses; the derived above-duration total is not
        // printed.
        return "ExerciseDurationEntity(dailyMaximumDuration=" + this.getDailyMaximumDuration() + ", dailyAnaerobicDuration=" + this.getDailyAnaerobicDuration() + ", dailyAerobicDuration=" + this.getDailyAerobicDuration() + ", dailyZoneDuration=" + this.getDailyZoneDuration() + ", dailyBelowDuration=" + this.getDailyBelowDuration() + ")";
    }

}
