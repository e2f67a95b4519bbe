/*
 * Keeps one day's calorie summary: the start time, the burn and intake targets, and the resting
 * and active sums, in a mutable record with a getter and setter per field. Lombok builds equality,
 * hashing and the text form from the five remaining fields only, leaving out the key and
 * timestamps.
 */
package com.epson.pulsenseview.entity.sqlite;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(exclude = {"_id", "createdAt", "updatedAt"})
@ToString(exclude = {"_id", "createdAt", "updatedAt"})
public class WorkDailyCalorieEntity {

    // Every field, the key included, starts at 0L. Unlike the other entities here, a fresh
    // instance therefore returns zero rather than null from each getter, and an unset key reads as
    // 0.
    private Long _id = 0L;
    /** 計測開始時刻 */
    private Long startDate = 0L;
    /** 目標消費カロリー */
    private Long targetBurnCalorie = 0L;
    /** 目標摂取カロリー */
    private Long targetTakenCalorie = 0L;
    /** 基礎代謝合計(安静時消費エネルギー) */
    private Long restingCalorieSum = 0L;
    /** 活動代謝合計 */
    private Long activeCalorieSum = 0L;
    /** 作成日時 */
    private Long createdAt = 0L;
    /** 更新日時 */
    private Long updatedAt = 0L;

    // Setters accept null, and that field then reads null, replacing its zero default.
    public void setActiveCalorieSum(Long activeCalorieSum) {
        this.activeCalorieSum = activeCalorieSum;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setRestingCalorieSum(Long restingCalorieSum) {
        this.restingCalorieSum = restingCalorieSum;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public void setTargetBurnCalorie(Long targetBurnCalorie) {
        this.targetBurnCalorie = targetBurnCalorie;
    }

    public void setTargetTakenCalorie(Long targetTakenCalorie) {
        this.targetTakenCalorie = targetTakenCalorie;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public Long get_id() {
        return _id;
    }

    public Long getStartDate() {
        return startDate;
    }

    public Long getTargetBurnCalorie() {
        return targetBurnCalorie;
    }

    public Long getTargetTakenCalorie() {
        return targetTakenCalorie;
    }

    public Long getRestingCalorieSum() {
        return restingCalorieSum;
    }

    public Long getActiveCalorieSum() {
        return activeCalorieSum;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }
}
