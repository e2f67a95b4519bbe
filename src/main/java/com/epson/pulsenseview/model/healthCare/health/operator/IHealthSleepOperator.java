/*
 * Stores a list of sleep entities or deletes those between a start and an end date; both calls
 * take a HealthSimpleCallback.
 */
package com.epson.pulsenseview.model.healthCare.health.operator;

import com.epson.pulsenseview.model.healthCare.health.entity.HealthSleepEntity;

import java.util.Date;
import java.util.List;

public interface IHealthSleepOperator {
    // データ設定
    void setSleeps(List<HealthSleepEntity> sleeps,HealthSimpleCallback callback);

    // データ削除
    void deleteSleeps(Date startDate,Date endDate,HealthSimpleCallback callback);
}
