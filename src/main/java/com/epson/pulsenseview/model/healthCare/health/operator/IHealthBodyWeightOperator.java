/*
 * Contract for writing, reading and range-deleting body-weight entries. Writes and deletes report
 * a Status; reads deliver the Status and entities through GetBodyWeightCallback.
 */
package com.epson.pulsenseview.model.healthCare.health.operator;

import com.epson.pulsenseview.model.healthCare.health.entity.HealthBodyWeightEntity;
import com.google.android.gms.common.api.Status;

import java.util.Date;
import java.util.List;

public interface IHealthBodyWeightOperator {
    void setBodyWeight(HealthBodyWeightEntity bodyWeightEntity, HealthSimpleCallback callback);
    void getBodyWeights(Date startDatetime, Date endDatetime, GetBodyWeightCallback callback);
    void deleteBodyWeights(Date startDatetime, Date endDatetime, HealthSimpleCallback callback);

    /**
     * HealthBodyWeightOperator passes an empty list, not null, together with the failing Status
     * when a read fails.
     */
    interface GetBodyWeightCallback {
        void onGet(Status status, List<HealthBodyWeightEntity> entityList);
    }
}
