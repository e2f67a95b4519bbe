/*
 * Table-generic helpers for workout pulse rows: every method takes the table name, so subclasses
 * or classes in this package can point the same logic at different tables. Rows are read per
 * workout in start order, inserted from ContentValues built by SQLiteHelper, updated or inserted
 * by id, or deleted per workout. The two methods that wrap writes in a transaction print any
 * SQLException and rethrow it.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;
import android.database.SQLException;

import com.epson.pulsenseview.entity.sqlite.WorkWorkoutPulseRecordEntity;
import com.epson.pulsenseview.helper.SQLiteHelper;

import java.util.List;

public class WorkoutPulseRecoredsModel {

    protected static List<WorkWorkoutPulseRecordEntity> select(Database database, String workoutId, String tableName) {
        // workoutId is bound as a parameter. Rows sort by start_date, and start_time only breaks
        // ties within the same date.
        String sql = "SELECT * FROM " + tableName + " WHERE workout_id=? ORDER BY start_date ASC, start_time ASC";
        return database.query(WorkWorkoutPulseRecordEntity.class, sql, workoutId);
     }


    protected static void deleteAll( Database database, String tableName ) {
        String sql = "DELETE FROM " + tableName;
        database.execute( sql );
    }

    protected static String insertOne(Database database, WorkWorkoutPulseRecordEntity entity, String tableName) {
        // The id that insert returns comes back to the caller as a String.
        long newId = database.insert(tableName, null, SQLiteHelper.createContentValues(database, tableName, entity));
        return String.valueOf(newId);
    }


    protected static void insertOrUpdateOne(Database database, WorkWorkoutPulseRecordEntity entity, String tableName) {

        database.beginTransaction();

        try {
            // The values are built once and reused by both the update and the fallback insert, so
            // both paths write the same columns.
            ContentValues cv = SQLiteHelper.createContentValues(database, tableName, entity);
            // The update by id comes first; a result of zero or less means no row matched, so the
            // row is inserted instead. Example: id "12" absent, update returns 0, insert runs.
            int result = database.update(tableName, cv, "id = ?", new String[]{ entity.getId() });
            if(result <= 0) {
                database.insert(tableName, null, cv);
            }

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            // After printing, the exception is rethrown so callers still see the failure; finally
            // ends the transaction without it having been marked successful.
            e.printStackTrace();
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    protected static void delete(Database database, String workoutId, String tableName) {
        String sql = "DELETE FROM " + tableName + " WHERE workout_id = ?";

        try {
            // Wraps the delete in a transaction so every row for the workout is removed as one
            // unit.
            database.beginTransaction();
            database.execute(sql, workoutId);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            // Same print-and-rethrow handling as insertOrUpdateOne; the transaction is never
            // marked successful on this path.
            e.printStackTrace();
            throw e;
        } finally {
            database.endTransaction();
        }
    }

}
