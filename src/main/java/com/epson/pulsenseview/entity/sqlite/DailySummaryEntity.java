/*
 * Holds one day's summary values in mutable fields, each written by a setter and read back
 * unchanged by its getter, with no logic tying fields together. Every field is a reference type
 * with no initializer, so each reads as null until its setter runs. Unboxing an unset Long into a
 * primitive long throws NullPointerException.
 */
package com.epson.pulsenseview.entity.sqlite;

public class DailySummaryEntity {
    private Long _id;
    /**
     * The date is kept as a String with no parsing or format check, so whatever text a caller sets
     * comes back as-is.
     */
    private String date;
    /**
     * The high, middle and low zone durations are stored separately, and nothing here sums them or
     * checks them against any total.
     */
    private Long zoneDurationHigh;
    private Long zoneDurationMiddle;
    private Long zoneDurationLow;

    private Long totalStep;
    private Long zoneStepIn;
    /**
     * Exercise calorie-out and total calorie-out are independent fields, and the class does not
     * enforce that one stays at or below the other.
     */
    private Long exerciseCalorieOut;
    private Long totalCalorieOut;

    /**
     * The four stress durations (physical and mental, each high and low) are each stored on their
     * own with no shared total.
     */
    private Long physicalHighStressDuration;
    private Long physicalLowStressDuration;
    private Long mentalHighStressDuration;
    private Long mentalLowStressDuration;
    /**
     * requireUpdate is a Long rather than a boolean, so any number, or null, passes through
     * unchanged.
     */
    private Long requireUpdate;

    /**
     * createdAt and updatedAt are not filled in automatically, so a caller must set both.
     */
    private Long createdAt;
    private Long updatedAt;

    /**
     * Setters take boxed values and accept null, which clears the field back to unset.
     */
    public void set_id(Long _id) {
        this._id = _id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setZoneDurationHigh(Long zoneDurationHigh) {
        this.zoneDurationHigh = zoneDurationHigh;
    }

    public void setZoneDurationMiddle(Long zoneDurationMiddle) {
        this.zoneDurationMiddle = zoneDurationMiddle;
    }

    public void setZoneDurationLow(Long zoneDurationLow) {
        this.zoneDurationLow = zoneDurationLow;
    }

    public void setTotalStep(Long totalStep) {
        this.totalStep = totalStep;
    }

    public void setZoneStepIn(Long zoneStepIn) {
        this.zoneStepIn = zoneStepIn;
    }

    public void setExerciseCalorieOut(Long exerciseCalorieOut) {
        this.exerciseCalorieOut = exerciseCalorieOut;
    }

    public void setTotalCalorieOut(Long totalCalorieOut) {
        this.totalCalorieOut = totalCalorieOut;
    }

    public void setPhysicalHighStressDuration(Long physicalHighStressDuration) {
        this.physicalHighStressDuration = physicalHighStressDuration;
    }

    public void setPhysicalLowStressDuration(Long physicalLowStressDuration) {
        this.physicalLowStressDuration = physicalLowStressDuration;
    }

    public void setMentalHighStressDuration(Long mentalHighStressDuration) {
        this.mentalHighStressDuration = mentalHighStressDuration;
    }

    public void setMentalLowStressDuration(Long mentalLowStressDuration) {
        this.mentalLowStressDuration = mentalLowStressDuration;
    }

    public void setRequireUpdate(Long requireUpdate) {
        this.requireUpdate = requireUpdate;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Long get_id() {
        return _id;
    }

    public String getDate() {
        return date;
    }

    public Long getZoneDurationHigh() {
        return zoneDurationHigh;
    }

    public Long getZoneDurationMiddle() {
        return zoneDurationMiddle;
    }

    public Long getZoneDurationLow() {
        return zoneDurationLow;
    }

    public Long getTotalStep() {
        return totalStep;
    }

    public Long getZoneStepIn() {
        return zoneStepIn;
    }

    public Long getExerciseCalorieOut() {
        return exerciseCalorieOut;
    }

    public Long getTotalCalorieOut() {
        return totalCalorieOut;
    }

    public Long getPhysicalHighStressDuration() {
        return physicalHighStressDuration;
    }

    public Long getPhysicalLowStressDuration() {
        return physicalLowStressDuration;
    }

    public Long getMentalHighStressDuration() {
        return mentalHighStressDuration;
    }

    public Long getMentalLowStressDuration() {
        return mentalLowStressDuration;
    }

    public Long getRequireUpdate() {
        return requireUpdate;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }
}
