/*
 * Holds one workout: a free-text kind, start and end date-times, total distance in metres as a
 * double, and expended energy in whole kcal. The fields are independent of each other. Nothing
 * ties the calorie value to the time span or the distance, and the kind string is stored
 * unchecked.
 */
package com.epson.pulsenseview.model.healthCare.health.entity;

import java.util.Date;

public class HealthWorkoutEntity {

    /**
     * 運動名
     */
    private String mType;

    /**
     * 開始日時
     */
    private Date mStartDatetime;

    /**
     * 終了日時
     */
    private Date mEndDatetime;

    /**
     * 距離(m)
     */
    private double mTotalDistance;

    /**
     * 消費カロリー(kcal)
     */
    private int mExerciseCalorie;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public Date getStartDatetime() {
        return mStartDatetime;
    }

    public void setStartDatetime(Date startDatetime) {
        this.mStartDatetime = startDatetime;
    }

    public Date getEndDatetime() {
        return mEndDatetime;
    }

    public void setEndDatetime(Date endDatetime) {
        this.mEndDatetime = endDatetime;
    }

    public double getTotalDistance() {
        return mTotalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.mTotalDistance = totalDistance;
    }

    public int getExerciseCalorie() {
        return mExerciseCalorie;
    }

    public void setExerciseCalorie(int exerciseCalorie) {
        this.mExerciseCalorie = exerciseCalorie;
    }

}
