/*
 * Holds one day's accumulated activity totals as a plain mutable record, with a getter and setter
 * per column and no logic beyond storing values. Every measurement field starts at zero, so a
 * freshly built instance reads as an empty day until the setters fill it in. The row key and the
 * two timestamps have no default and start as null. Lombok generates equality, hashing and the
 * text form from the measurement fields only, so callers can compare two days by content whatever
 * their key or timing.
 */
package com.epson.pulsenseview.entity.sqlite;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Because the key and timestamps are left out, two instances with the same totals but different
 * keys or timestamps compare equal and hash alike. A field added later joins the comparison and
 * the text form automatically unless it is also added to both exclude lists.
 */
@EqualsAndHashCode(exclude = {"_id", "createdAt", "updatedAt"})
@ToString(exclude = {"_id", "createdAt", "updatedAt"})
public class WorkAccumulateDailyEntity {

    // Unlike the measurement fields below, the key has no default and stays null until set_id is
    // called.
    private Long _id;
    /** 作成日付 */
    private Long createdAt;
    /** 更新日付 */
    private Long updatedAt;
    /** 基礎代謝カロリー */
    private Long nonExerciseCalorie = 0L;
    /** 運動代謝カロリー */
    private Long exerciseCalorie = 0L;
    /** 集中状態比率(s) */
    private Long accumulateExcitedTime = 0L;
    /** リラックス状態比率(s) */
    private Long accumulateRelaxedTime = 0L;
    /** レストレス状態比率(s) */
    private Long accumulateRestressSleepTime = 0L;
    /** 静止状態 */
    private Long accumulateStillSleepTime = 0L;
    /** 歩数 合計 */
    private Long accumulateSteps = 0L;
    /** 距離 合計 */
    private Long accumulateDistance = 0L;
    /** ゾーン心拍数 */
    // below
    private Long accumulateBelowTime = 0L;
    // fatburn
    private Long accumulateFatburnTime = 0L;
    // aerobic
    private Long accumulateAerobicTime = 0L;
    // nonAerobic
    private Long accumulateNonAerobicTime = 0L;
    // maximum
    private Long accumulateMaximumTime = 0L;

    // Each setter stores the given Long as is, with no range or null check. Passing null replaces
    // the zero default, and that null then takes part in equality and hashing like any other
    // value.
    public void setAccumulateAerobicTime(Long accumulateAerobicTime) {
        this.accumulateAerobicTime = accumulateAerobicTime;
    }

    public void setAccumulateBelowTime(Long accumulateBelowTime) {
        this.accumulateBelowTime = accumulateBelowTime;
    }

    public void setAccumulateDistance(Long accumulateDistance) {
        this.accumulateDistance = accumulateDistance;
    }

    public void setAccumulateExcitedTime(Long accumulateExcitedTime) {
        this.accumulateExcitedTime = accumulateExcitedTime;
    }

    public void setAccumulateFatburnTime(Long accumulateFatburnTime) {
        this.accumulateFatburnTime = accumulateFatburnTime;
    }

    public void setAccumulateMaximumTime(Long accumulateMaximumTime) {
        this.accumulateMaximumTime = accumulateMaximumTime;
    }

    public void setAccumulateNonAerobicTime(Long accumulateNonAerobicTime) {
        this.accumulateNonAerobicTime = accumulateNonAerobicTime;
    }

    public void setAccumulateRelaxedTime(Long accumulateRelaxedTime) {
        this.accumulateRelaxedTime = accumulateRelaxedTime;
    }

    public void setAccumulateRestressSleepTime(Long accumulateRestressSleepTime) {
        this.accumulateRestressSleepTime = accumulateRestressSleepTime;
    }

    public void setAccumulateSteps(Long accumulateSteps) {
        this.accumulateSteps = accumulateSteps;
    }

    public void setAccumulateStillSleepTime(Long accumulateStillSleepTime) {
        this.accumulateStillSleepTime = accumulateStillSleepTime;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setExerciseCalorie(Long exerciseCalorie) {
        this.exerciseCalorie = exerciseCalorie;
    }

    public void setNonExerciseCalorie(Long nonExerciseCalorie) {
        this.nonExerciseCalorie = nonExerciseCalorie;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    // Returns null for an instance whose key was never set, even though every total on the same
    // instance already reads as zero.
    public Long get_id() {
        return _id;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public Long getNonExerciseCalorie() {
        return nonExerciseCalorie;
    }

    public Long getExerciseCalorie() {
        return exerciseCalorie;
    }

    public Long getAccumulateExcitedTime() {
        return accumulateExcitedTime;
    }

    public Long getAccumulateRelaxedTime() {
        return accumulateRelaxedTime;
    }

    public Long getAccumulateRestressSleepTime() {
        return accumulateRestressSleepTime;
    }

    public Long getAccumulateStillSleepTime() {
        return accumulateStillSleepTime;
    }

    public Long getAccumulateSteps() {
        return accumulateSteps;
    }

    public Long getAccumulateDistance() {
        return accumulateDistance;
    }

    // The five zone getters return the stored values unchanged; nothing here checks that they add
    // up to any other total in the record.
    public Long getAccumulateBelowTime() {
        return accumulateBelowTime;
    }

    public Long getAccumulateFatburnTime() {
        return accumulateFatburnTime;
    }

    public Long getAccumulateAerobicTime() {
        return accumulateAerobicTime;
    }

    public Long getAccumulateNonAerobicTime() {
        return accumulateNonAerobicTime;
    }

    public Long getAccumulateMaximumTime() {
        return accumulateMaximumTime;
    }
}
