/*
 * Holds a day's summary with each series kept as an uninterpreted byte array (pulse, activity
 * trend, exercise and static calorie-out, step and measure duration), beside Long zone limits,
 * zone durations and mental stress durations. Byte arrays default to null and scalars to 0L.
 * Getters and setters pass values and array references straight through. Compared with
 * SimpleSummaryParseRecordEntity it has no String id, no sleep or activity durations, no totals
 * and no lastRecordTimestamp.
 */
package com.epson.pulsenseview.entity.sqlite;

public class SimpleSummaryRecordEntity {
    private Long _id;
    private String date;

    /**
     * formatVersion starts at 0L. Nothing here reads it or decodes the byte arrays, so their
     * layout is whatever the caller wrote.
     */
    private Long formatVersion = 0L;

    /**
     * Byte arrays start as null, so a getter returns null for a series never set, and callers must
     * check before reading its length or contents.
     */
    private byte[] pulse = null;
    private byte[] activityTrend = null;
    private byte[] exerciseCalorieOut = null;
    private byte[] staticCalorieOut = null;
    private byte[] step = null;
    private byte[] measureDuration = null;
    /**
     * Scalars default to 0L, so an unset distance, limit or duration reads as zero rather than
     * null.
     */
    private Long distance = 0L;
    private Long upperZoneLimit = 0L;
    private Long lowerZoneLimit = 0L;
    private Long belowZoneDuration = 0L;
    private Long fatBurnZoneDuration = 0L;
    private Long aerobicZoneDuration = 0L;
    /**
     * The spelling anaaerobicZoneDuration matches the getter and setter and must be used exactly.
     */
    private Long anaaerobicZoneDuration = 0L;
    private Long maximumZoneDuration = 0L;
    private Long mentalHighStressDuration = 0L;
    private Long mentalLowStressDuration = 0L;

    /**
     * createdAt and updatedAt have no default, so they stay null until set.
     */
    private Long createdAt;
    private Long updatedAt;

    public Long get_id() {
        return _id;
    }

    public String getDate() {
        return date;
    }

    public Long getFormatVersion() {
        return formatVersion;
    }

    /**
     * Returns the stored array, not a copy, so changing its bytes changes this record.
     */
    public byte[] getPulse() {
        return pulse;
    }

    public byte[] getActivityTrend() {
        return activityTrend;
    }

    public byte[] getExerciseCalorieOut() {
        return exerciseCalorieOut;
    }

    public byte[] getStaticCalorieOut() {
        return staticCalorieOut;
    }

    public byte[] getStep() {
        return step;
    }

    public byte[] getMeasureDuration() {
        return measureDuration;
    }

    public Long getDistance() {
        return distance;
    }

    public Long getUpperZoneLimit() {
        return upperZoneLimit;
    }

    public Long getLowerZoneLimit() {
        return lowerZoneLimit;
    }

    public Long getBelowZoneDuration() {
        return belowZoneDuration;
    }

    public Long getFatBurnZoneDuration() {
        return fatBurnZoneDuration;
    }

    public Long getAerobicZoneDuration() {
        return aerobicZoneDuration;
    }

    public Long getAnaaerobicZoneDuration() {
        return anaaerobicZoneDuration;
    }

    public Long getMaximumZoneDuration() {
        return maximumZoneDuration;
    }

    public Long getMentalHighStressDuration() {
        return mentalHighStressDuration;
    }

    public Long getMentalLowStressDuration() {
        return mentalLowStressDuration;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setActivityTrend(byte[] activityTrend) {
        this.activityTrend = activityTrend;
    }

    public void setAerobicZoneDuration(Long aerobicZoneDuration) {
        this.aerobicZoneDuration = aerobicZoneDuration;
    }

    public void setAnaaerobicZoneDuration(Long anaaerobicZoneDuration) {
        this.anaaerobicZoneDuration = anaaerobicZoneDuration;
    }

    public void setBelowZoneDuration(Long belowZoneDuration) {
        this.belowZoneDuration = belowZoneDuration;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public void setExerciseCalorieOut(byte[] exerciseCalorieOut) {
        this.exerciseCalorieOut = exerciseCalorieOut;
    }

    public void setFatBurnZoneDuration(Long fatBurnZoneDuration) {
        this.fatBurnZoneDuration = fatBurnZoneDuration;
    }

    public void setFormatVersion(Long formatVersion) {
        this.formatVersion = formatVersion;
    }

    public void setLowerZoneLimit(Long lowerZoneLimit) {
        this.lowerZoneLimit = lowerZoneLimit;
    }

    public void setMaximumZoneDuration(Long maximumZoneDuration) {
        this.maximumZoneDuration = maximumZoneDuration;
    }

    public void setMeasureDuration(byte[] measureDuration) {
        this.measureDuration = measureDuration;
    }

    public void setMentalHighStressDuration(Long mentalHighStressDuration) {
        this.mentalHighStressDuration = mentalHighStressDuration;
    }

    public void setMentalLowStressDuration(Long mentalLowStressDuration) {
        this.mentalLowStressDuration = mentalLowStressDuration;
    }

    /**
     * Keeps the caller's array reference, and passing null puts the field back to its initial
     * unset state.
     */
    public void setPulse(byte[] pulse) {
        this.pulse = pulse;
    }

    public void setStaticCalorieOut(byte[] staticCalorieOut) {
        this.staticCalorieOut = staticCalorieOut;
    }

    public void setStep(byte[] step) {
        this.step = step;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpperZoneLimit(Long upperZoneLimit) {
        this.upperZoneLimit = upperZoneLimit;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }
}
