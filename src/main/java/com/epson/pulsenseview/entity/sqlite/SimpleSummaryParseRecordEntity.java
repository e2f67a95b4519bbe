/*
 * Holds a day's summary as separate values: arrays of pulse, activity-trend, calorie-out, step and
 * measure-duration entries, beside scalar zone, sleep, stress and activity durations and totals.
 * Scalar fields start at 0L and array fields at null. An unset scalar therefore reads as zero,
 * while an unset array must be null-checked before indexing. Getters and setters pass each value
 * and array reference straight through, with no copying, totalling or validation.
 */
package com.epson.pulsenseview.entity.sqlite;

public class SimpleSummaryParseRecordEntity {
    private Long _id;
    /**
     * This String id sits beside the Long _id, and nothing links the two, so each must be set on
     * its own.
     */
    private String id;
    private String date;

    /**
     * formatVersion starts at 0L, so a record whose version was never set reads as version 0.
     */
    private Long formatVersion = 0L;

    /**
     * pulses and activityTrends are two-dimensional, so the outer array or any inner row may be
     * null or of a different length; nothing here checks their shape.
     */
    private Long[][] pulses = null;
    private String[][] activityTrends = null;
    /**
     * The one-dimensional arrays are Long[] rather than long[], so single elements can be null,
     * and unboxing such an element into long throws NullPointerException.
     */
    private Long[] exerciseCalorieOuts = null;
    private Long[] staticCalorieOuts = null;
    private Long[] steps = null;
    private Long[] measureDurations = null;
    /**
     * Scalars default to 0L instead of null, so a value that was never set cannot be told apart
     * from a real zero.
     */
    private Long distance = 0L;
    private Long upperZoneLimit = 0L;
    private Long lowerZoneLimit = 0L;
    private Long belowZoneDuration = 0L;
    private Long fatBurnZoneDuration = 0L;
    private Long aerobicZoneDuration = 0L;
    /**
     * The spelling anaaerobicZoneDuration is used in both the getter and the setter, so callers
     * must use that exact name.
     */
    private Long anaaerobicZoneDuration = 0L;
    private Long maximumZoneDuration = 0L;
    private Long deepSleepDuration = 0L;
    private Long sleepSleepDuration = 0L;
    private Long otherSleepDuration = 0L;
    private Long mentalLowStressDuration = 0L;
    private Long nonActivityDuration = 0L;
    private Long activityDuration = 0L;
    private Long mentalHighStressDuration = 0L;
    private Long exerciseHighStressDuration = 0L;
    /**
     * lastRecordTimestamp also defaults to 0L, so an unset timestamp reads as 0 rather than null.
     */
    private Long lastRecordTimestamp = 0L;

    /**
     * These totals are stored fields, not computed from the arrays. After changing
     * exerciseCalorieOuts, staticCalorieOuts, steps or measureDurations, a caller must also set
     * the total fields to keep them in agreement.
     */
    private Long totalExerciseCalorieOut = 0L;
    private Long totalStaticCalorieOut = 0L;
    private Long totalStep = 0L;
    private Long totalMeasureDuration = 0L;

    /**
     * Unlike the other Long fields, createdAt and updatedAt have no default, so they read as null
     * until set.
     */
    private Long createdAt;
    private Long updatedAt;

    public Long get_id() {
        return _id;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public Long getFormatVersion() {
        return formatVersion;
    }

    /**
     * Returns the stored array itself, not a copy, so writes through the result change this
     * record.
     */
    public Long[][] getPulses() {
        return pulses;
    }

    public String[][] getActivityTrends() {
        return activityTrends;
    }

    public Long[] getExerciseCalorieOuts() {
        return exerciseCalorieOuts;
    }

    public Long[] getStaticCalorieOuts() {
        return staticCalorieOuts;
    }

    public Long[] getSteps() {
        return steps;
    }

    public Long[] getMeasureDurations() {
        return measureDurations;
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

    public Long getDeepSleepDuration() {
        return deepSleepDuration;
    }

    public Long getSleepSleepDuration() {
        return sleepSleepDuration;
    }

    public Long getOtherSleepDuration() {
        return otherSleepDuration;
    }

    public Long getMentalLowStressDuration() {
        return mentalLowStressDuration;
    }

    public Long getNonActivityDuration() {
        return nonActivityDuration;
    }

    public Long getActivityDuration() {
        return activityDuration;
    }

    public Long getMentalHighStressDuration() {
        return mentalHighStressDuration;
    }

    public Long getExerciseHighStressDuration() {
        return exerciseHighStressDuration;
    }

    public Long getLastRecordTimestamp() {
        return lastRecordTimestamp;
    }

    public Long getTotalExerciseCalorieOut() {
        return totalExerciseCalorieOut;
    }

    public Long getTotalStaticCalorieOut() {
        return totalStaticCalorieOut;
    }

    public Long getTotalStep() {
        return totalStep;
    }

    public Long getTotalMeasureDuration() {
        return totalMeasureDuration;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Passing null replaces the 0L default, after which the matching getter returns null rather
     * than zero.
     */
    public void setActivityDuration(Long activityDuration) {
        this.activityDuration = activityDuration;
    }

    /**
     * Keeps the caller's array reference, so later changes the caller makes to that array show up
     * here.
     */
    public void setActivityTrends(String[][] activityTrends) {
        this.activityTrends = activityTrends;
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

    public void setDeepSleepDuration(Long deepSleepDuration) {
        this.deepSleepDuration = deepSleepDuration;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public void setExerciseCalorieOuts(Long[] exerciseCalorieOuts) {
        this.exerciseCalorieOuts = exerciseCalorieOuts;
    }

    public void setExerciseHighStressDuration(Long exerciseHighStressDuration) {
        this.exerciseHighStressDuration = exerciseHighStressDuration;
    }

    public void setFatBurnZoneDuration(Long fatBurnZoneDuration) {
        this.fatBurnZoneDuration = fatBurnZoneDuration;
    }

    public void setFormatVersion(Long formatVersion) {
        this.formatVersion = formatVersion;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastRecordTimestamp(Long lastRecordTimestamp) {
        this.lastRecordTimestamp = lastRecordTimestamp;
    }

    public void setLowerZoneLimit(Long lowerZoneLimit) {
        this.lowerZoneLimit = lowerZoneLimit;
    }

    public void setMaximumZoneDuration(Long maximumZoneDuration) {
        this.maximumZoneDuration = maximumZoneDuration;
    }

    public void setMeasureDurations(Long[] measureDurations) {
        this.measureDurations = measureDurations;
    }

    public void setMentalHighStressDuration(Long mentalHighStressDuration) {
        this.mentalHighStressDuration = mentalHighStressDuration;
    }

    public void setMentalLowStressDuration(Long mentalLowStressDuration) {
        this.mentalLowStressDuration = mentalLowStressDuration;
    }

    public void setNonActivityDuration(Long nonActivityDuration) {
        this.nonActivityDuration = nonActivityDuration;
    }

    public void setOtherSleepDuration(Long otherSleepDuration) {
        this.otherSleepDuration = otherSleepDuration;
    }

    public void setPulses(Long[][] pulses) {
        this.pulses = pulses;
    }

    public void setSleepSleepDuration(Long sleepSleepDuration) {
        this.sleepSleepDuration = sleepSleepDuration;
    }

    public void setStaticCalorieOuts(Long[] staticCalorieOuts) {
        this.staticCalorieOuts = staticCalorieOuts;
    }

    public void setSteps(Long[] steps) {
        this.steps = steps;
    }

    public void setTotalExerciseCalorieOut(Long totalExerciseCalorieOut) {
        this.totalExerciseCalorieOut = totalExerciseCalorieOut;
    }

    public void setTotalMeasureDuration(Long totalMeasureDuration) {
        this.totalMeasureDuration = totalMeasureDuration;
    }

    public void setTotalStaticCalorieOut(Long totalStaticCalorieOut) {
        this.totalStaticCalorieOut = totalStaticCalorieOut;
    }

    public void setTotalStep(Long totalStep) {
        this.totalStep = totalStep;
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
