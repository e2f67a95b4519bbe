/*
 * Contract for writing, reading and range-deleting body-fat entries. Writes and deletes report a
 * Status; reads deliver the Status together with the entities through GetBodyFatsCallback.
 */
package com.epson.pulsenseview.model.healthCare.health.operator;

import com.epson.pulsenseview.model.healthCare.health.entity.HealthBodyFatEntity;
import com.google.android.gms.common.api.Status;

import java.util.Date;
import java.util.List;

public interface IHealthBodyFatOperator {
    void setBodyFat(HealthBodyFatEntity bodyFatEntity, HealthSimpleCallback callback);
    void getBodyFats(Date startDatetime, Date endDatetime, GetBodyFatsCallback callback);
    void deleteBodyFats(Date startDatetime, Date endDatetime, HealthSimpleCallback callback);

    interface GetBodyFatsCallback {
        void onGet(Status status, List<HealthBodyFatEntity> entityList);
    }
}
