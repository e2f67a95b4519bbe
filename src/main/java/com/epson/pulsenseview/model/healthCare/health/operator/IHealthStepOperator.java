/*
 * Stores a list of step entities or deletes those between a start and an end date; both calls take
 * a HealthSimpleCallback.
 */
package com.epson.pulsenseview.model.healthCare.health.operator;

import com.epson.pulsenseview.model.healthCare.health.entity.HealthStepEntity;

import java.util.Date;
import java.util.List;

public interface IHealthStepOperator {
    // データ設定
    void setSteps(List<HealthStepEntity> steps,HealthSimpleCallback callback);

    // データ削除
    void deleteSteps(Date startDate,Date endDate,HealthSimpleCallback callback);
}
