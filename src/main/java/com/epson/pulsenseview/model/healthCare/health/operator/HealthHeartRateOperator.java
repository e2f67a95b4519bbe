/*
 * Writes heart-rate readings to Google Fit as bpm interval data points and deletes heart-rate data
 * by range through the inherited deleteData. Both methods pass a single Status to the callback
 * before returning.
 */
package com.epson.pulsenseview.model.healthCare.health.operator;

import android.content.Context;

import com.epson.pulsenseview.model.healthCare.health.entity.HealthHeartRateEntity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HealthHeartRateOperator extends AbsHealthOperator implements IHealthHeartRateOperator {
    public HealthHeartRateOperator(Context context) {
        super(context);
    }

    /**
     * 心拍は計測時刻の10分前からの区間データとしてDataSetにいれる
     */
    @Override
    public void setHeartRates(List<HealthHeartRateEntity> entityList, HealthSimpleCallback callback) {
        DataSource dataSource = buildDataSource(DataType.TYPE_HEART_RATE_BPM);

        DataSet.Builder builder = DataSet.builder(dataSource);
        for (HealthHeartRateEntity entity : entityList) {
            // 10 * 60 * 1000 is 600000 ms, so a reading at 12:00:00 becomes the interval from
            // 11:50:00 to 12:00:00. The product fits in an int before it is subtracted from the
            // long time.
            long startTimestamp = entity.getDatetime().getTime() - (10 * 60 * 1000);
            builder.add(DataPoint.builder(dataSource)
                    .setTimeInterval(startTimestamp, entity.getDatetime().getTime(), TimeUnit.MILLISECONDS)
                    .setField(Field.FIELD_BPM, (float) entity.getValue())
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
    public void deleteHeartRates(Date startDatetime, Date endDatetime, HealthSimpleCallback callback) {
        // Uses plain deleteData, so unlike the step and calorie operators nothing is collected for
        // re-registration.
        callback.onFinish(
                deleteData(DataType.TYPE_HEART_RATE_BPM, startDatetime, endDatetime)
        );
    }
}
