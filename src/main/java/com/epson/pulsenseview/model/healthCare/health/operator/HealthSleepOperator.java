/*
 * Stores each sleep record as a Google Fit session with activity "sleep", with its light and deep
 * periods attached as activity-segment points. It also deletes this app's sleep sessions in a
 * range. setSleeps sends one session insert per entity, in list order, and stops at the first
 * failure. deleteSleeps reads the sessions in the range and keeps only those owned by this
 * application with activity "sleep". It removes them with one delete request whose interval spans
 * all of them.
 */
package com.epson.pulsenseview.model.healthCare.health.operator;

import android.content.Context;

import com.epson.pulsenseview.model.healthCare.health.entity.HealthSleepEntity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HealthSleepOperator extends AbsHealthOperator implements IHealthSleepOperator {
    public HealthSleepOperator(Context context) {
        super(context);
    }

    @Override
    public void setSleeps(List<HealthSleepEntity> entityList, HealthSimpleCallback callback) {
        // Starts as success so an empty list reports success. After the loop it holds the last
        // attempted insert's Status. On a failure, entities already inserted stay stored and later
        // ones are not sent.
        Status status = new Status(CommonStatusCodes.SUCCESS);
        for (HealthSleepEntity entity : entityList) {
            HealthSleepEntity.HealthSleepPeriodEntity sleepPeriodEntity = entity.getPeriod();
            Date startDatetime = sleepPeriodEntity.getStartDatetime();
            Date endDatetime = sleepPeriodEntity.getEndDatetime();

            // A new data source and data set per entity keep each night's segments out of the next
            // entity's session.
            DataSource dataSource = buildDataSource(DataType.TYPE_ACTIVITY_SEGMENT);
            DataSet dataSet = DataSet.create(dataSource);
            for (HealthSleepEntity.HealthSleepPeriodEntity lightSleepPeriodEntity : entity.getLightPeriodList()) {
                Date startLightDate = lightSleepPeriodEntity.getStartDatetime();
                Date endLightDate = lightSleepPeriodEntity.getEndDatetime();
                DataPoint dataPoint = dataSet.createDataPoint();
                dataPoint.setTimeInterval(startLightDate.getTime(), endLightDate.getTime(), TimeUnit.MILLISECONDS);
                // Light and deep periods are tagged with the activity strings "sleep.light" and
                // "sleep.deep" on FIELD_ACTIVITY.
                dataPoint.getValue(Field.FIELD_ACTIVITY).setActivity("sleep.light");
                dataSet.add(dataPoint);
            }
            for (HealthSleepEntity.HealthSleepPeriodEntity deepSleepPeriodEntity : entity.getDeepPeriodList()) {
                Date startDeepDate = deepSleepPeriodEntity.getStartDatetime();
                Date endDeepDate = deepSleepPeriodEntity.getEndDatetime();
                DataPoint dataPoint = dataSet.createDataPoint();
                dataPoint.setTimeInterval(startDeepDate.getTime(), endDeepDate.getTime(), TimeUnit.MILLISECONDS);
                dataPoint.getValue(Field.FIELD_ACTIVITY).setActivity("sleep.deep");
                dataSet.add(dataPoint);
            }

            // The session spans the entity's overall period, while the segments come only from its
            // light and deep lists.
            Session session = buildSession("sleep", startDatetime, endDatetime);

            SessionInsertRequest.Builder builder = new SessionInsertRequest.Builder();
            builder.setSession(session);
            // The data set is attached only when it has points, so a record with no light or deep
            // periods is inserted as a bare session.
            if (!dataSet.getDataPoints().isEmpty()) {
                builder.addDataSet(dataSet);
            }

            status = insertSession(builder.build());
            if (!status.isSuccess()) {
                break;
            }
        }

        callback.onFinish(status);
    }

    @Override
    public void deleteSleeps(Date startDatetime, Date endDatetime, HealthSimpleCallback callback) {
        List<Session> deleteSessionList = readSession(DataType.TYPE_ACTIVITY_SEGMENT, startDatetime, endDatetime);

        List<Session> sleepSessionList = new ArrayList<>();
        for (Session session : deleteSessionList) {
            // Both conditions must hold, so sessions from other apps and non-sleep sessions of
            // this app in the range are left untouched.
            if (session.getAppPackageName().equals(getApplicationPackage()) && "sleep".equals(session.getActivity())) {
                sleepSessionList.add(session);
            }
        }

        Status status;
        if (sleepSessionList.size() > 0) {
            // The seeds are always replaced because the list is non-empty. For example, sessions
            // 23:00-06:00 and 22:30-05:00 give the interval 22:30 to 06:00.
            long minStartTime = Long.MAX_VALUE;
            long maxEndTime = 0L;
            for (Session session : sleepSessionList) {
                minStartTime = Math.min(session.getStartTime(TimeUnit.MILLISECONDS), minStartTime);
                maxEndTime = Math.max(session.getEndTime(TimeUnit.MILLISECONDS), maxEndTime);
            }

            // The interval covers every session added below, and addDataType limits point deletion
            // to activity segments.
            DataDeleteRequest.Builder builder = new DataDeleteRequest.Builder()
                    .setTimeInterval(minStartTime, maxEndTime, TimeUnit.MILLISECONDS)
                    .addDataType(DataType.TYPE_ACTIVITY_SEGMENT);
            for (Session session : sleepSessionList) {
                builder.addSession(session);
            }
            status = deleteData(builder.build());
        } else {
            // No matching session means no delete request is sent and success is reported.
            status = new Status(CommonStatusCodes.SUCCESS);
        }

        callback.onFinish(status);
    }
}
