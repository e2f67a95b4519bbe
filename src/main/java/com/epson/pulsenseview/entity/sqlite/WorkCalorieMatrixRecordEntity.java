/*
 * Holds one row of calorie values for a meal time zone at three levels, heavy, normal and light,
 * plus a key and timestamps. It only stores and returns what callers set.
 */
package com.epson.pulsenseview.entity.sqlite;

public class WorkCalorieMatrixRecordEntity {

    /**
     * No defaults are given, so unset levels read as null. With no equality override, two rows
     * holding the same values are still different objects to equals.
     */
    private Long _id;
    /** 食時タイムゾーン */
    private String mealTimeZone;
    /** ヘビー消費カロリー */
    private Long heavy;
    /** ノーマル消費カロリー */
    private Long normal;
    /** ライト消費カロリー */
    private Long light;
    /** 作成日時 */
    private Long createdAt;
    /** 更新日時 */
    private Long updatedAt;

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setHeavy(Long heavy) {
        this.heavy = heavy;
    }

    public void setLight(Long light) {
        this.light = light;
    }

    public void setMealTimeZone(String mealTimeZone) {
        this.mealTimeZone = mealTimeZone;
    }

    public void setNormal(Long normal) {
        this.normal = normal;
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

    public String getMealTimeZone() {
        return mealTimeZone;
    }

    public Long getHeavy() {
        return heavy;
    }

    public Long getNormal() {
        return normal;
    }

    public Long getLight() {
        return light;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }
}
