/*
 * Writes expended-calorie intervals to Google Fit and deletes them by range. Deletion calls the
 * inherited deleteTimeIntervalData, which returns a Status and fills a list with data points to be
 * registered again. When the delete succeeds and the list is not empty, those points are turned
 * back into entities and written again through setExerciseCalories. The status of that write
 * becomes the final result passed to the callback.
 */
package com.epson.pulsenseview.model.healthCare.health.operator;

import android.content.Context;

import com.epson.pulsenseview.model.healthCare.health.entity.HealthExerciseCalorieEntity;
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

public class HealthExerciseCalorieOperator extends AbsHealthOperator implements IHealthExerciseCalorieOperator {
    public HealthExerciseCalorieOperator(Context context) {
        super(context);
    }

    @Override
    public void setExerciseCalories(List<HealthExerciseCalorieEntity> entityList, HealthSimpleCallback callback) {
        DataSource dataSource = buildDataSource(DataType.TYPE_CALORIES_EXPENDED);

        DataSet.Builder builder = DataSet.builder(dataSource);
        // Each entity becomes one interval data point from its start to its end time, with its
        // calories widened to float.
        for (HealthExerciseCalorieEntity entity : entityList) {
            builder.add(DataPoint.builder(dataSource)
                    .setTimeInterval(entity.getStartDatetime().getTime(), entity.getEndDatetime().getTime(), TimeUnit.MILLISECONDS)
                    .setField(Field.FIELD_CALORIES, (float) entity.getValue())
                    .build());
        }
        DataSet dataSet = builder.build();

        // An empty list skips the store call and reports success; the built data set is simply
        // discarded.
        Status status = new Status(CommonStatusCodes.SUCCESS);
        if (!entityList.isEmpty()) {
            status = insertData(dataSet);
        }

        callback.onFinish(status);
    }

    @Override
    public void deleteExerciseCalories(Date startDate, Date endDate, HealthSimpleCallback callback) {
        List<DataPoint> shouldBeReRegisteredDataPointList = new ArrayList<>();
        Status status = deleteTimeIntervalData(DataType.TYPE_CALORIES_EXPENDED, startDate, endDate, shouldBeReRegisteredDataPointList);
        // Reports the delete's Status directly when the delete failed or left nothing to
        // re-register. Re-registration only follows a successful delete.
        if (!status.isSuccess() || shouldBeReRegisteredDataPointList.size() <= 0) {
            log("should be re-registered data not exists");
            callback.onFinish(status);
        } else {
            log("should be re-registered data exists");
            List<HealthExerciseCalorieEntity> reRegisteredExerciseCalorieList = new ArrayList<>();
            for (DataPoint dataPoint : shouldBeReRegisteredDataPointList) {
                HealthExerciseCalorieEntity exerciseCalorieEntity = new HealthExerciseCalorieEntity();
                exerciseCalorieEntity.setStartDatetime(new Date(dataPoint.getStartTime(TimeUnit.MILLISECONDS)));
                exerciseCalorieEntity.setEndDatetime(new Date(dataPoint.getEndTime(TimeUnit.MILLISECONDS)));
                // Calories are truncated to int for the entity and widened back to float on write,
                // so a point of 12.7 kcal is written again as 12.0.
                exerciseCalorieEntity.setValue((int) dataPoint.getValue(Field.FIELD_CALORIES).asFloat());
                reRegisteredExerciseCalorieList.add(exerciseCalorieEntity);
            }

            // The nested callback forwards the re-insert's Status as the overall result. A failed
            // re-insert is reported even though the delete itself succeeded.
            setExerciseCalories(reRegisteredExerciseCalorieList, new HealthSimpleCallback() {
                @Override
                public void onFinish(Status status) {
                    callback.onFinish(status);
                }
            });
        }
    }
}
