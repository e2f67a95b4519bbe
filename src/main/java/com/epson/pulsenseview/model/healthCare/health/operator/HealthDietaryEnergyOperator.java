/*
 * Stores and reads dietary energy as the calories entry of Google Fit nutrition data points, and
 * deletes nutrition data by range. Reads turn each point that has a calories value into an entity
 * holding whole calories. The filtered read also builds a key for each point from its source
 * package name and its time to the second. It skips points whose key is in a caller-supplied list
 * and returns one history entry per kept point. Every method runs its helper call and calls the
 * callback once before returning.
 */
package com.epson.pulsenseview.model.healthCare.health.operator;

import android.content.Context;

import com.epson.pulsenseview.model.healthCare.health.entity.HealthCareDataType;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthCareHistoryEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthDietaryEnergyEntity;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DataReadResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HealthDietaryEnergyOperator extends AbsHealthOperator implements IHealthDietaryEnergyOperator {
    public HealthDietaryEnergyOperator(Context context) {
        super(context);
    }

    @Override
    public void setDietaryEnergy(HealthDietaryEnergyEntity entity, HealthSimpleCallback callback) {
        DataSource dataSource = buildDataSource(DataType.TYPE_NUTRITION);

        // FIELD_NUTRIENTS is a map keyed by nutrient name; only the calories entry is set here, so
        // every other nutrient is left absent.
        Map<String, Float> values = new HashMap<>();
        // The entity value is widened to float to fit the map, for example 520 becomes 520.0f.
        values.put(Field.NUTRIENT_CALORIES, (float) entity.getValue());

        DataSet dataSet = DataSet.builder(dataSource)
                .add(DataPoint.builder(dataSource)
                        .setTimestamp(entity.getDatetime().getTime(), TimeUnit.MILLISECONDS)
                        .setField(Field.FIELD_NUTRIENTS, values)
                        .build())
                .build();

        callback.onFinish(
                insertData(dataSet)
        );
    }

    @Override
    public void getDietaryEnergies(Date startDatetime, Date endDatetime, GetDietaryEnergyCallback callback) {
        DataReadResponse dataReadResponse = readData(DataType.TYPE_NUTRITION, startDatetime, endDatetime);

        List<HealthDietaryEnergyEntity> entityList = new ArrayList<>();
        if (dataReadResponse.getStatus().isSuccess()) {
            if (dataReadResponse.getDataSets().size() > 0) {
                for (DataSet dataSet : dataReadResponse.getDataSets()) {
                    for (DataPoint dataPoint : dataSet.getDataPoints()) {
                        long timestamp = dataPoint.getTimestamp(TimeUnit.MILLISECONDS);

                        // Points may lack a calories key. getKeyValue then returns null, and the
                        // point is skipped before the Float is unboxed, which would otherwise
                        // throw NullPointerException.
                        Float calories = dataPoint.getValue(Field.FIELD_NUTRIENTS).getKeyValue(Field.NUTRIENT_CALORIES);
                        if (calories == null) {
                            continue;
                        }
                        float value = calories;

                        HealthDietaryEnergyEntity entity = new HealthDietaryEnergyEntity();
                        Date datetime = new Date(timestamp);
                        entity.setDatetime(datetime);
                        // The cast truncates toward zero, so 250.9 kcal read back becomes 250.
                        entity.setValue((int) value);
                        entityList.add(entity);
                    }
                }
            }
        }

        // Reverses the collection order of the points, as in the unfiltered read.
        Collections.reverse(entityList);
        callback.onGet(dataReadResponse.getStatus(), entityList);
    }

    @Override
    public void getFilteredDietaryEnergies(Date startDatetime, Date endDatetime, String[] filterUuids, GetDietaryEnergyCallbackWithHistory callback) {
        DataReadResponse dataReadResponse = readData(DataType.TYPE_NUTRITION, startDatetime, endDatetime);

        // The array is copied into a list for the lookup. A null filterUuids throws here, while an
        // empty array filters nothing.
        ArrayList<String> filterUuidsList = new ArrayList<>(Arrays.asList(filterUuids));

        List<HealthCareHistoryEntity> historyList = new ArrayList<>();
        List<HealthDietaryEnergyEntity> entityList = new ArrayList<>();
        if (dataReadResponse.getStatus().isSuccess()) {
            if (dataReadResponse.getDataSets().size() > 0) {
                for (DataSet dataSet : dataReadResponse.getDataSets()) {
                    for (DataPoint dataPoint : dataSet.getDataPoints()) {
                        long timestamp = dataPoint.getTimestamp(TimeUnit.MILLISECONDS);
                        Date datetime = new Date(timestamp);
                        // The key is built before filtering so that the history entry below
                        // carries exactly the key that was tested against the filter list.
                        String uuid = createUuid(dataPoint);
                        // Filtered points are skipped before the calories check, so they produce
                        // neither an entity nor a history entry.
                        if (isFilterdUuid(uuid, filterUuidsList)) {
                            continue;
                        }

                        Float calories = dataPoint.getValue(Field.FIELD_NUTRIENTS).getKeyValue(Field.NUTRIENT_CALORIES);
                        if (calories == null) {
                            continue;
                        }
                        float value = calories;
                        HealthDietaryEnergyEntity entity = new HealthDietaryEnergyEntity();
                        entity.setDatetime(datetime);
                        entity.setValue((int) value);
                        entityList.add(entity);

                        // A history entry is added only for points that also produced an entity,
                        // so both lists have equal length. Only the entity list is reversed below,
                        // so entity i pairs with history entry n-1-i.
                        HealthCareHistoryEntity history = new HealthCareHistoryEntity();
                        history.setUUID(uuid);
                        history.setDateTime(datetime);
                        history.setType(HealthCareDataType.DIETARY_ENERGY);
                        historyList.add(history);
                    }
                }
            }
        }

        Collections.reverse(entityList);
        callback.onGet(dataReadResponse.getStatus(), entityList, historyList);
    }

    /**
     * Concatenates the data source's package name with the point's time formatted to whole
     * seconds, with no separator. SimpleDateFormat uses the device's default time zone. Two points
     * from the same package within the same second therefore get the same key.
     */
    private String createUuid(DataPoint dataPoint) {
        String packageName = dataPoint.getDataSource().getAppPackageName();
        long timestamp = dataPoint.getTimestamp(TimeUnit.MILLISECONDS);
        String datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp));
        return packageName + datetime;
    }

    /**
     * Linear scan with exact, case-sensitive string equality; returns false for an empty list.
     */
    private boolean isFilterdUuid(String uuid, ArrayList<String> filterUuidsList) {
        for (String filterUuidStr : filterUuidsList) {
            if (uuid.equals(filterUuidStr))
                return true;
        }

        return false;
    }

    @Override
    public void deleteDietaryEnergies(Date startDate, Date endDate, HealthSimpleCallback callback) {
        // Delegates to deleteTimestampData for TYPE_NUTRITION and forwards its Status.
        callback.onFinish(
                deleteTimestampData(DataType.TYPE_NUTRITION, startDate, endDate)
        );
    }
}
