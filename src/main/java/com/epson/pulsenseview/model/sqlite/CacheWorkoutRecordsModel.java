/*
 * Binds the inherited workout-record operations to the cache_workout_records table. Single-row
 * lookups by date range, resource id or local id, and deletes by etag, forward directly to the
 * parent. The bulk insert-or-update wraps the whole list in one transaction.
 */
package com.epson.pulsenseview.model.sqlite;

import android.database.sqlite.SQLiteException;

import com.epson.pulsenseview.entity.sqlite.WorkWorkoutRecordEntity;

import java.util.List;

public class CacheWorkoutRecordsModel extends WorkoutRecoredsModel {
    private static final String TABLE_NAME = "cache_workout_records";

    public static List<WorkWorkoutRecordEntity> selectAll(Database db){
        return selectAll(db, TABLE_NAME);
    }
    public static List<WorkWorkoutRecordEntity> select(Database db, String from, String to){
        return select(db, from, to, TABLE_NAME);
    }
    public static WorkWorkoutRecordEntity selectDate(Database db, String workoutType, String key, String from, String to){
        return selectDate(db, workoutType, key, from, to, TABLE_NAME);
    }
    /**
     * Returns a single entity rather than a list, so the parent decides what comes back when
     * several rows or none match.
     */
    public static  WorkWorkoutRecordEntity selectResourceId(Database db, String resourceId) {
        return selectResourceId(db, resourceId, TABLE_NAME);
    }

    public static WorkWorkoutRecordEntity selectLocalId(Database db, String localId){
        return selectLocalId(db, localId, TABLE_NAME);
    }
    public static void deleteAll(Database db){
        deleteAll(db, TABLE_NAME);
    }
    /**
     * Deletes by etag; the parameter is an etag, not a workout key or id.
     */
    public static void delete(Database db, String etag){
        delete(db, etag, TABLE_NAME);
    }
    public static String insertOne(Database db, WorkWorkoutRecordEntity entity){
        return insertOne(db, entity, TABLE_NAME);
    }
    public static void insertOrIgnore(Database db, WorkWorkoutRecordEntity entity){
        insertOrIgnore(db, entity, TABLE_NAME);
    }
    public static void insertOrUpdateAll(Database db, List<WorkWorkoutRecordEntity> workoutRecordList){
        // All records are written in one transaction, so the list is applied as a whole or not at
        // all.
        db.beginTransaction();
        try {
            for(WorkWorkoutRecordEntity entity : workoutRecordList){
                insertOrUpdateOne(db, entity, TABLE_NAME);
            }
            db.setTransactionSuccessful();
        } catch(SQLiteException e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    public static void update(Database db, WorkWorkoutRecordEntity entity) {
        update(db, entity, TABLE_NAME);
    }
}
