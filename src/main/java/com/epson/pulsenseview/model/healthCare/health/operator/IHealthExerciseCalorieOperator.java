/*
 * Stores a batch of exercise-calorie entities or deletes those between a start and an end date;
 * each call also takes a HealthSimpleCallback.
 */
package com.epson.pulsenseview.model.healthCare.health.operator;

import com.epson.pulsenseview.model.healthCare.health.entity.HealthExerciseCalorieEntity;

import java.util.Date;
import java.util.List;

public interface IHealthExerciseCalorieOperator {
    // データ設定
    void setExerciseCalories(List<HealthExerciseCalorieEntity> calories,HealthSimpleCallback callback);

    // データ削除
    void deleteExerciseCalories(Date startDate,Date endDate,HealthSimpleCallback callback);
}
