/*
 * Moves body fat readings between HealthBodyFatEntity objects and body-fat percentage points in
 * the fitness history, using the blocking helpers of the base class. Each method finishes all of
 * its work, including the network wait, before invoking the callback on the calling thread.
 */
package com.epson.pulsenseview.model.healthCare.health.operator;

import android.content.Context;

import com.epson.pulsenseview.model.healthCare.health.entity.HealthBodyFatEntity;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DataReadResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HealthBodyFatOperator extends AbsHealthOperator implements IHealthBodyFatOperator {

    public HealthBodyFatOperator(Context context) {
        super(context);
    }

    /**
     * Builds one instantaneous point at the entity's date-time, with its value in the percentage
     * field, so the entity's date-time must be set. The point goes into a one-point data set from
     * this app's raw source, and the insert status is passed to the callback.
     */
    @Override
    public void setBodyFat(HealthBodyFatEntity entity, HealthSimpleCallback callback) {
        DataSource dataSource = this.buildDataSource(DataType.TYPE_BODY_FAT_PERCENTAGE);

        DataPoint dataPoint =
                DataPoint.builder(dataSource)
                        .setTimestamp(entity.getDatetime().getTime(), TimeUnit.MILLISECONDS)
                        .setField(Field.FIELD_PERCENTAGE, entity.getValue())
                        .build();

        DataSet dataSet =
                DataSet.builder(dataSource)
                        .add(dataPoint)
                        .build();

        callback.onFinish(this.insertData(dataSet));
    }

    @Override
    public void getBodyFats(Date fromDate, Date toDate, GetBodyFatsCallback callback) {
        DataReadResponse dataReadResponse =
                this.readData(DataType.TYPE_BODY_FAT_PERCENTAGE, fromDate, toDate);

        List<HealthBodyFatEntity> list = new ArrayList<HealthBodyFatEntity>();

        // Each point's timestamp and percentage become one entity. A failed status or an empty
        // response leaves the list empty, and the callback still receives the response status.
        if (dataReadResponse.getStatus().isSuccess() && dataReadResponse.getDataSets().size() > 0) {
            DataSet dataSet;

            //noinspection UnusedAssignment
            DataPoint point;

            for (Iterator i = dataReadResponse.getDataSets().iterator(); i.hasNext();) {
                dataSet = (DataSet)i.next();
                for (Iterator j = dataSet.getDataPoints().iterator(); j.hasNext(); ) {
                    point = (DataPoint)j.next();

                    HealthBodyFatEntity entity = new HealthBodyFatEntity();

                    long timestamp = point.getTimestamp(TimeUnit.MILLISECONDS);
                    float value = point.getValue(Field.FIELD_PERCENTAGE).asFloat();

                    entity.setDatetime(new Date(timestamp));
                    entity.setValue(value);
                    list.add(entity);
                }
            }
        }

        // Reverses the order in which the response listed the points before handing the list to
        // the callback.
        Collections.reverse(list);

        callback.onGet(dataReadResponse.getStatus(), list);
    }

    @Override
    public void deleteBodyFats(Date fromDate, Date toDate, HealthSimpleCallback callback) {
        // Deletion goes through deleteTimestampData, so the deleted range runs one second past
        // toDate.
        callback.onFinish(this.deleteTimestampData(DataType.TYPE_BODY_FAT_PERCENTAGE, fromDate, toDate));
    }
}
