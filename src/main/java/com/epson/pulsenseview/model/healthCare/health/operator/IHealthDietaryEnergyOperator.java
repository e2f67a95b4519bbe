/*
 * Contract for writing, reading and range-deleting dietary-energy entries. It offers a plain read,
 * and a filtered read that excludes caller-given keys and also returns one history entry per kept
 * entry.
 */
package com.epson.pulsenseview.model.healthCare.health.operator;

import com.epson.pulsenseview.model.healthCare.health.entity.HealthCareHistoryEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthDietaryEnergyEntity;
import com.google.android.gms.common.api.Status;

import java.util.Date;
import java.util.List;

public interface IHealthDietaryEnergyOperator {
    void setDietaryEnergy(HealthDietaryEnergyEntity dietaryEnergyEntity, HealthSimpleCallback callback);
    void getDietaryEnergies(Date startDatetime, Date endDatetime, GetDietaryEnergyCallback callback);
    /**
     * filterUuids lists keys to exclude; HealthDietaryEnergyOperator requires it to be non-null,
     * and an empty array excludes nothing.
     */
    void getFilteredDietaryEnergies(Date startDatetime, Date endDatetime, String[] filterUuids, GetDietaryEnergyCallbackWithHistory callback);
    void deleteDietaryEnergies(Date startDatetime, Date endDatetime, HealthSimpleCallback callback);

    interface GetDietaryEnergyCallback {
        void onGet(Status status, List<HealthDietaryEnergyEntity> entityList);
    }
    /**
     * In HealthDietaryEnergyOperator both lists have equal length, but only the entity list is
     * reversed, so entity i pairs with history entry n-1-i.
     */
    interface GetDietaryEnergyCallbackWithHistory {
        void onGet(Status status, List<HealthDietaryEnergyEntity> entityList, List<HealthCareHistoryEntity> historyEntityList);
    }
}
