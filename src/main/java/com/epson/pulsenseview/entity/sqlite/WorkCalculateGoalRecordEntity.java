/*
 * Stores the values captured when a goal was calculated: a numeric code with a string status,
 * total and exercise calorie-out targets, three calorie-in levels, and a per-zone duration held as
 * a single string. It is a plain mutable holder with paired getters and setters and no logic, so
 * keeping the fields consistent with each other is left to callers.
 */
package com.epson.pulsenseview.entity.sqlite;

/**
 * Without equality overrides, instances compare by identity, so comparing two records means
 * comparing their getters one by one.
 */
public class WorkCalculateGoalRecordEntity {

    /**
     * All fields start as null rather than zero, so a getter on a field that was never set returns
     * null, and unboxing that result to a long throws a NullPointerException.
     */
    private Long _id;
    /** 目標計算時コード */
    private Long code;
    /** 目標計算時ステータス */
    private String statusCode;
    /** 目標設定時全消費カロリー */
    private Long goalTotalCalorieOut;
    /** 目標設定時運動消費カロリー */
    private Long goalExerciseCalorieOut;
    /** 目標設定時摂取カロリー_Low */
    private Long goalCalorieInLow;
    /** 目標設定時摂取カロリー_Mid */
    private Long goalCalorieInMid;
    /** 目標設定時摂取カロリー_High */
    private Long goalCalorieInHigh;
    /** 目標設定時ゾーン別リカバー秒数 */
    private String zoneDuration;
    /** 作成日時 */
    private Long createdAt;
    /** 更新日時 */
    private Long updatedAt;

    public void setCode(Long code) {
        this.code = code;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setGoalCalorieInHigh(Long goalCalorieInHigh) {
        this.goalCalorieInHigh = goalCalorieInHigh;
    }

    public void setGoalCalorieInLow(Long goalCalorieInLow) {
        this.goalCalorieInLow = goalCalorieInLow;
    }

    public void setGoalCalorieInMid(Long goalCalorieInMid) {
        this.goalCalorieInMid = goalCalorieInMid;
    }

    public void setGoalExerciseCalorieOut(Long goalExerciseCalorieOut) {
        this.goalExerciseCalorieOut = goalExerciseCalorieOut;
    }

    public void setGoalTotalCalorieOut(Long goalTotalCalorieOut) {
        this.goalTotalCalorieOut = goalTotalCalorieOut;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * zoneDuration holds every zone in one string, and how the zones are packed into it is decided
     * outside this class.
     */
    public void setZoneDuration(String zoneDuration) {
        this.zoneDuration = zoneDuration;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public Long get_id() {
        return _id;
    }

    public Long getCode() {
        return code;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public Long getGoalTotalCalorieOut() {
        return goalTotalCalorieOut;
    }

    public Long getGoalExerciseCalorieOut() {
        return goalExerciseCalorieOut;
    }

    public Long getGoalCalorieInLow() {
        return goalCalorieInLow;
    }

    public Long getGoalCalorieInMid() {
        return goalCalorieInMid;
    }

    public Long getGoalCalorieInHigh() {
        return goalCalorieInHigh;
    }

    public String getZoneDuration() {
        return zoneDuration;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }
}
