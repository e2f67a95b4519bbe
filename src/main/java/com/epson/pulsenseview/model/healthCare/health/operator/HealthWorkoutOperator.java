/*
 * Inserts a workout as a Google Fit session built from the entity's type, start and end, with no
 * data sets attached. It deletes a workout with a request limited to the entity's time range that
 * names a session rebuilt from the same values. Each method passes the single Status it gets back
 * to the callback.
 */
package com.epson.pulsenseview.model.healthCare.health.operator;

import android.content.Context;

import com.epson.pulsenseview.model.healthCare.health.entity.HealthWorkoutEntity;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.util.concurrent.TimeUnit;

public class HealthWorkoutOperator extends AbsHealthOperator implements IHealthWorkoutOperator {
    public HealthWorkoutOperator(Context context) {
        super(context);
    }

    @Override
    public void setWorkout(HealthWorkoutEntity workoutEntity, HealthSimpleCallback callback) {
        // The entity's type is passed as the activity string unchanged, and no data set is added,
        // so only the session itself is stored.
        Session session = new Session.Builder()
                .setActivity(workoutEntity.getType())
                .setStartTime(workoutEntity.getStartDatetime().getTime(), TimeUnit.MILLISECONDS)
                .setEndTime(workoutEntity.getEndDatetime().getTime(), TimeUnit.MILLISECONDS)
                .build();

        SessionInsertRequest sessionInsertRequest = new SessionInsertRequest.Builder()
                .setSession(session)
                .build();

        callback.onFinish(
                insertSession(sessionInsertRequest)
        );
    }

    @Override
    public void deleteWorkout(HealthWorkoutEntity workoutEntity, HealthSimpleCallback callback) {
        // The session named for deletion is rebuilt from the same type and times used at insert.
        // It is built through the inherited buildSession, whereas the insert uses Session.Builder
        // directly.
        Session session = buildSession(workoutEntity.getType(), workoutEntity.getStartDatetime(), workoutEntity.getEndDatetime());

        // The delete interval is exactly the workout's start-to-end span.
        DataDeleteRequest dataDeleteRequest = new DataDeleteRequest.Builder()
                .setTimeInterval(workoutEntity.getStartDatetime().getTime(), workoutEntity.getEndDatetime().getTime(), TimeUnit.MILLISECONDS)
                .addSession(session)
                .build();
        callback.onFinish(
                deleteData(dataDeleteRequest)
        );
    }
}
