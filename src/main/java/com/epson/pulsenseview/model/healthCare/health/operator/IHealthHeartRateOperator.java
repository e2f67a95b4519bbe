/*
 * Stores a list of heart-rate entities or deletes those between a start and an end date; both
 * calls take a HealthSimpleCallback.
 */
package com.epson.pulsenseview.model.healthCare.health.operator;

import com.epson.pulsenseview.model.healthCare.health.entity.HealthHeartRateEntity;

import java.util.Date;
import java.util.List;

public interface IHealthHeartRateOperator {
    // データ設定
    void setHeartRates(List<HealthHeartRateEntity> heartRates,HealthSimpleCallback callback);

    // データ削除
    void deleteHeartRates(Date startDate,Date endDate,HealthSimpleCallback callback);
}
