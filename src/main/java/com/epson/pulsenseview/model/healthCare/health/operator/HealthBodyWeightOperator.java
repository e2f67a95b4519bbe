/*
 * Writes, reads and deletes body-weight samples in the Google Fit store through helpers inherited
 * from AbsHealthOperator. Each public method builds one request and gets a Status back from the
 * helper. It then calls the caller's callback once, from inside the method, with that Status. The
 * read also passes a list of entities made from the returned data points.
 */
package com.epson.pulsenseview.model.healthCare.health.operator;

import android.content.Context;

import com.epson.pulsenseview.model.healthCare.health.entity.HealthBodyWeightEntity;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DataReadResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HealthBodyWeightOperator extends AbsHealthOperator implements IHealthBodyWeightOperator {
    public HealthBodyWeightOperator(Context context) {
        super(context);
    }

    @Override
    public void setBodyWeight(HealthBodyWeightEntity entity, HealthSimpleCallback callback) {
        DataSource dataSource = buildDataSource(DataType.TYPE_WEIGHT);

        // One point-in-time data point carries the entity's time in milliseconds and its weight
        // value in FIELD_WEIGHT.
        DataSet dataSet = DataSet.builder(dataSource)
                .add(DataPoint.builder(dataSource)
                        .setTimestamp(entity.getDatetime().getTime(), TimeUnit.MILLISECONDS)
                        .setField(Field.FIELD_WEIGHT, entity.getValue())
                        .build())
                .build();

        callback.onFinish(
                insertData(dataSet)
        );
    }

    @Override
    public void getBodyWeights(Date startDatetime, Date endDatetime, GetBodyWeightCallback callback) {
        DataReadResponse dataReadResponse = readData(DataType.TYPE_WEIGHT, startDatetime, endDatetime);

        List<HealthBodyWeightEntity> entityList = new ArrayList<>();
        // When the read fails, the list stays empty but is still delivered with the failing
        // Status, so the caller can tell failure apart from an empty range.
        if (dataReadResponse.getStatus().isSuccess()) {
            if (dataReadResponse.getDataSets().size() > 0) {
                for (DataSet dataSet : dataReadResponse.getDataSets()) {
                    for (DataPoint dataPoint : dataSet.getDataPoints()) {
                        long timestamp = dataPoint.getTimestamp(TimeUnit.MILLISECONDS);
                        float value = dataPoint.getValue(Field.FIELD_WEIGHT).asFloat();

                        HealthBodyWeightEntity entity = new HealthBodyWeightEntity();
                        Date datetime = new Date(timestamp);
                        entity.setDatetime(datetime);
                        entity.setValue(value);
                        entityList.add(entity);
                    }
                }
            }
        }

        // Reverses the order in which the nested loops collected points across all returned data
        // sets, so the last point read comes first.
        Collections.reverse(entityList);
        callback.onGet(dataReadResponse.getStatus(), entityList);
    }

    @Override
    public void deleteBodyWeights(Date startDate, Date endDate, HealthSimpleCallback callback) {
        // Delegates to the inherited deleteTimestampData for TYPE_WEIGHT over the given range and
        // forwards its Status unchanged.
        callback.onFinish(
                deleteTimestampData(DataType.TYPE_WEIGHT, startDate, endDate)
        );
    }
}
