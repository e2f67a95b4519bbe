/*
 * Stores or deletes one workout entity, picked by the entity itself rather than by a date range;
 * both calls take a callback.
 */
package com.epson.pulsenseview.model.healthCare.health.operator;

import com.epson.pulsenseview.model.healthCare.health.entity.HealthWorkoutEntity;

public interface IHealthWorkoutOperator {
    // データ設定
    void setWorkout(HealthWorkoutEntity workout,HealthSimpleCallback callback);

    // データ削除
    void deleteWorkout(HealthWorkoutEntity workout,HealthSimpleCallback callback);
}
