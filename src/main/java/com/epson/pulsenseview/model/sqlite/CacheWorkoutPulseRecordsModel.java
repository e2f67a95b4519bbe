/*
 * Binds the inherited workout-pulse operations to the cache_workout_pulses_records table, keyed by
 * a workout key for select and delete. Each method forwards to the parent overload that takes a
 * table name.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkWorkoutPulseRecordEntity;

import java.util.List;

public class CacheWorkoutPulseRecordsModel extends WorkoutPulseRecoredsModel {
    private static final String TABLE_NAME = "cache_workout_pulses_records";

    public static void deleteAll(Database db){
        deleteAll(db, TABLE_NAME);
    }

    public static String insertOne(Database db, WorkWorkoutPulseRecordEntity entity){
        return insertOne(db, entity, TABLE_NAME);
    }

    public static List<WorkWorkoutPulseRecordEntity> select(Database db, String workoutKey){
        return select(db, workoutKey, TABLE_NAME);
    }

    /**
     * Updates or inserts each record separately with no transaction, so an exception mid-list
     * leaves earlier records written.
     */
    public static void insertOrUpdateAll(Database db, List<WorkWorkoutPulseRecordEntity> workoutPulseRecoredList){
        for(WorkWorkoutPulseRecordEntity workoutPulseRecored : workoutPulseRecoredList) {
            insertOrUpdateOne(db, workoutPulseRecored, TABLE_NAME);
        }
    }
    public static void delete(Database db, String workoutKey){
        delete(db, workoutKey, TABLE_NAME);
    }

}
