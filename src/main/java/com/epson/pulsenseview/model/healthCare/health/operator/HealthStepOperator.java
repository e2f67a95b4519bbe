/*
 * Writes step-count deltas over time intervals to Google Fit and deletes them by range. Like the
 * calorie operator, deleteSteps takes the data points that the inherited deleteTimeIntervalData
 * puts in a list after a successful delete and writes them back through setSteps. The re-insert's
 * Status then becomes the result.
 */
package com.epson.pulsenseview.model.healthCare.health.operator;

import android.content.Context;

import com.epson.pulsenseview.model.healthCare.health.entity.HealthStepEntity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HealthStepOperator extends AbsHealthOperator implements IHealthStepOperator {
    public HealthStepOperator(Context context) {
        super(context);
    }

    @Override
    public void setSteps(List<HealthStepEntity> entityList, HealthSimpleCallback callback) {
        DataSource dataSource = buildDataSource(DataType.TYPE_STEP_COUNT_DELTA);

        DataSet.Builder builder = DataSet.builder(dataSource);
        for (HealthStepEntity entity : entityList) {
            // Each entity becomes one interval point; the step value is set as an int.
            builder.add(DataPoint.builder(dataSource)
                    .setTimeInterval(entity.getStartDatetime().getTime(),entity.getEndDatetime().getTime(), TimeUnit.MILLISECONDS)
                    .setField(Field.FIELD_STEPS, entity.getValue())
                    .build());
        }
        DataSet dataSet = builder.build();

        // An empty list makes no store call and reports success.
        Status status = new Status(CommonStatusCodes.SUCCESS);
        if (!entityList.isEmpty()) {
            status = insertData(dataSet);
        }

        callback.onFinish(status);
    }

    @Override
    public void deleteSteps(Date startDatetime, Date endDatetime, HealthSimpleCallback callback) {
        List<DataPoint> reRegistreDataPointsList = new ArrayList<>();
        Status status = deleteTimeIntervalData(DataType.TYPE_STEP_COUNT_DELTA, startDatetime, endDatetime,
                reRegistreDataPointsList);
        // Same rule as the calorie operator: report the delete's Status unless it succeeded and
        // left points to re-register.
        if (!(status.isSuccess() && reRegistreDataPointsList.size() > 0)) {
            log("should be re-registered data not exists");
            callback.onFinish(status);
        } else {
            log("should be re-registered data exists");
            List<HealthStepEntity> entityList = new ArrayList<>();
            for (DataPoint dataPoint : reRegistreDataPointsList) {
                HealthStepEntity entity = new HealthStepEntity();
                entity.setStartDatetime(new Date(dataPoint.getStartTime(TimeUnit.MILLISECONDS)));
                entity.setEndDatetime(new Date(dataPoint.getEndTime(TimeUnit.MILLISECONDS)));
                // Steps are read with asInt, so re-registered counts equal the stored values, with
                // no truncation.
                entity.setValue(dataPoint.getValue(Field.FIELD_STEPS).asInt());
                entityList.add(entity);
            }

            // Forwards the re-insert's Status as the overall result.
            setSteps(entityList, new HealthSimpleCallback() {
                @Override
                public void onFinish(Status status) {
                    callback.onFinish(status);
                }
            });
        }
    }
}
