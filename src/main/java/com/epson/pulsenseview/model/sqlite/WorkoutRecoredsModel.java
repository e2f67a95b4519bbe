/*
 * Static data-access helpers for workout record tables, with the table name passed in so one set
 * of code serves any table with this column layout. Range and exact-time reads go through
 * queryWorkoutList, which maps each row of a raw query into a WorkWorkoutRecordEntity. Lookups by
 * id use Database.query instead. All writes build their columns in createContentValues, so its
 * column list and the one read back in queryWorkoutList must stay matched. Upserts look for an
 * existing row first by a dummy etag built from the record's start and end date and time, then by
 * its id.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;
import android.util.Log;

import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.ble.utility.SimpleTime;
import com.epson.pulsenseview.entity.sqlite.WorkWorkoutRecordEntity;
import com.epson.pulsenseview.model.sqlite.database.ICursor;

import java.util.ArrayList;
import java.util.List;

public class WorkoutRecoredsModel {

    /**
     * All rows, newest first by start date and then by start time.
     */
    protected static List<WorkWorkoutRecordEntity> selectAll(Database database, String tableName) {
        String sql = "SELECT * FROM " + tableName + " ORDER BY start_date DESC, start_time DESC";
        return queryWorkoutList(database, sql);
    }

    /**
     * Finds the record whose four stored date and time strings equal the arguments exactly;
     * returns null when no row or more than one row matches.
     */
    public static WorkWorkoutRecordEntity selectDate(Database database, String start_date,
                                                     String start_time, String end_date,
                                                     String end_time, String tableName) {
        String sql = "SELECT * FROM " + tableName +
                " WHERE start_date = " + "?" +
                " AND start_time = " + "?" +
                " AND end_date = " + "?" +
                " AND end_time = " + "?";

        List<WorkWorkoutRecordEntity> entities =
                queryWorkoutList(database, sql, start_date, start_time, end_date, end_time);
        if (entities == null || entities.size() != 1) {
            return null;
        } else {
            return entities.get(0);
        }
    }

    /**
     * Returns rows whose start date falls in the range, with both ends inclusive. date() reduces
     * the column and both arguments to a plain day, so a value with a time part still compares by
     * day. Results come newest first.
     */
    protected static List<WorkWorkoutRecordEntity> select(Database database, String start_date, String end_date, String tableName) {
        String sql = "SELECT * FROM " + tableName +
                " WHERE date(start_date) >= " + "date(?)" +
                " AND date(start_date) <= " + "date(?)" +
                " ORDER BY start_date DESC, start_time DESC";
        return queryWorkoutList(database, sql, start_date, end_date);
    }

    /**
     * Looks up by the id column; returns the row only when exactly one matches, otherwise null.
     */
    protected static WorkWorkoutRecordEntity selectResourceId(Database database, String resourceId, String tableName) {
        String sql = "SELECT * FROM " + tableName + " WHERE id = ? ORDER BY start_date DESC";
        List<WorkWorkoutRecordEntity> entities = database.query(WorkWorkoutRecordEntity.class, sql, resourceId);
        if (entities == null || entities.size() != 1) {
            return null;
        } else {
            return entities.get(0);
        }
    }

    /**
     * Looks up by the local _id column; returns the row only when exactly one matches, otherwise
     * null.
     */
    protected static WorkWorkoutRecordEntity selectLocalId(Database database, String localId, String tableName) {
        String sql = "SELECT * FROM " + tableName + " WHERE _id = ? ORDER BY start_date DESC";
        List<WorkWorkoutRecordEntity> entities = database.query(WorkWorkoutRecordEntity.class, sql, localId);
        if (entities == null || entities.size() != 1) {
            return null;
        } else {
            return entities.get(0);
        }
    }

    protected static void deleteAll(Database database, String tableName) {
        database.execute("DELETE FROM " + tableName);
    }

    /**
     * Removes the row with this local _id inside a transaction. An SQLException is printed and
     * swallowed, which skips setTransactionSuccessful, so endTransaction closes a transaction that
     * was never marked successful and the caller gets no signal.
     */
    protected static void delete(Database database, String localId, String tableName) {
        String sql = "DELETE FROM " + tableName + " WHERE _id = ?";
        try {
            database.beginTransaction();
            database.execute(sql, localId);
            database.setTransactionSuccessful();
        } catch (android.database.SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the row id that the insert reports, as a decimal string.
     */
    protected static String insertOne(Database database, WorkWorkoutRecordEntity entity, String tableName) {
        long work_id = database.insert(tableName, null, createContentValues(entity));
        return String.valueOf(work_id);
    }


    //制約違反で登録できない場合は何もしない
    protected static void insertOrIgnore(Database database, WorkWorkoutRecordEntity entity, String tableName) {
        // The transaction is opened before the try, so the endTransaction in finally runs only
        // once one has begun.
        database.beginTransaction();
        try {
            ContentValues values = createContentValues(entity);
            // Constraint failures from either the Android SQLite classes or SQLCipher are caught
            // here, so a duplicate still reaches setTransactionSuccessful. Any other exception
            // skips that call and leaves through finally.
            try {
                database.insert(tableName, null, values);
            } catch (android.database.sqlite.SQLiteConstraintException e) {
                Log.v("insertOrIgnore", "Insert failure. android.database.sqlite.SQLiteConstraintException");
            } catch (net.sqlcipher.database.SQLiteConstraintException e) {
                Log.v("insertOrIgnore", "Insert failure. net.sqlcipher.database.SQLiteConstraintException");
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    //ダミーetagが一致するものをアップデートし，無ければidが一致するものをアップデート，それも無ければインサート
    protected static void insertOrUpdateOne(Database database, WorkWorkoutRecordEntity entity, String tableName) {
        // The dummy etag is rebuilt from the record's own start and end times. Rows whose etag
        // column equals it are overwritten with the full values, including the entity's real etag
        // and id.
        String df_etag = generateDummyETag(new SimpleDate(entity.getStartDate()),
                new SimpleTime(entity.getStartTime()),
                new SimpleDate(entity.getEndDate()),
                new SimpleTime(entity.getEndTime()));

        ContentValues values = createContentValues(entity);
        int num = database.update(tableName, values, "etag = ?", new String[]{df_etag});
        // Zero updated rows means no etag match. The code then falls back to matching by id and
        // inserts only if that also touches nothing. If several rows share the etag, all of them
        // are updated.
        if (num <= 0) {
            int num2 = database.update(tableName, values, "id = ?", new String[]{entity.getId()});
            if (num2 <= 0) {
                database.insert(tableName, null, values);
            }
        }
    }

    //ダミーetagが一致するものをアップデートし，無ければidが一致するものをアップデート
    protected static void update(Database database, WorkWorkoutRecordEntity entity, String tableName) {
        // Same etag-then-id matching as insertOrUpdateOne, but no row is created when neither
        // matches.
        String df_etag = generateDummyETag(new SimpleDate(entity.getStartDate()),
                new SimpleTime(entity.getStartTime()),
                new SimpleDate(entity.getEndDate()),
                new SimpleTime(entity.getEndTime()));

        ContentValues values = createContentValues(entity);
        int num = database.update(tableName, values, "etag = ?", new String[]{df_etag});
        if (num <= 0) {
            database.update(tableName, values, "id = ?", new String[]{entity.getId()});
        }
    }

    /**
     * Joins the start date, start time, end date and end time strings, with each date's first two
     * characters dropped; for example, a 10-character date string contributes 8 characters. A date
     * string shorter than two characters makes substring throw.
     */
    public static String generateDummyETag(SimpleDate start_date, SimpleTime start_time, SimpleDate end_date, SimpleTime end_time) {
        String sta1 = start_date.toString().substring(2);   //先頭2文字を削除
        String sta2 = start_time.toString();
        String end1 = end_date.toString().substring(2);     //先頭2文字を削除
        String end2 = end_time.toString();
        return sta1 + sta2 + end1 + end2;         //dummyETag作成
    }

    /**
     * _id is never set, so the database assigns it on insert and an update leaves it unchanged.
     * Every other column is written, including nulls, so an update replaces all of them.
     */
    private static ContentValues createContentValues(WorkWorkoutRecordEntity entity) {
        ContentValues values = new ContentValues();
        values.put("etag", entity.getEtag());
        values.put("id", entity.getId());
        values.put("start_date", entity.getStartDate());
        values.put("start_time", entity.getStartTime());
        values.put("end_date", entity.getEndDate());
        values.put("end_time", entity.getEndTime());
        values.put("measure_duration", entity.getMeasureDuration());
        values.put("name", entity.getName());
        values.put("memo", entity.getMemo());
        values.put("type", entity.getType());
        values.put("event", entity.getEvent());
        values.put("max", entity.getMax());
        values.put("min", entity.getMin());
        values.put("average", entity.getAverage());
        values.put("hr_rest", entity.getHrRest());
        values.put("hr_max", entity.getHrMax());
        values.put("below_zone_duration", entity.getBelowZoneDuration());
        values.put("fat_burn_zone_duration", entity.getFatBurnZoneDuration());
        values.put("aerobic_zone_duration", entity.getAerobicZoneDuration());
        values.put("anaerobic_zone_duration", entity.getAnaerobicZoneDuration());
        values.put("maximum_zone_duration", entity.getMaximumZoneDuration());
        values.put("custom_zone1_duration", entity.getCustomZone1Duration());
        values.put("custom_zone2_duration", entity.getCustomZone2Duration());
        values.put("custom_zone3_duration", entity.getCustomZone3Duration());
        values.put("custom_zone4_duration", entity.getCustomZone4Duration());
        values.put("custom_zone5_duration", entity.getCustomZone5Duration());
        values.put("exercise_calorie_out", entity.getExerciseCalorieOut());
        values.put("rest_calorie_out", entity.getRestCalorieOut());
        values.put("steps", entity.getSteps());
        values.put("distance", entity.getDistance());
        values.put("lap_count", entity.getLapCount());
        values.put("manual_customise", entity.getManualCustomise());
        values.put("format_version", entity.getFormatVersion());

        return values;
    }

    /**
     * Runs the query with bound arguments and turns every row into an entity. On an empty result
     * the cursor is already past the last row after moveToFirst, so the method returns an empty
     * list, not null.
     */
    private static List<WorkWorkoutRecordEntity> queryWorkoutList(Database database, String sql, String... selectionArgs) {
        List<WorkWorkoutRecordEntity> entities = new ArrayList<>();
        ICursor cursor = null;
        try {
            // If rawQuery throws, cursor stays null and finally skips close.
            cursor = database.getDatabase().rawQuery(sql, selectionArgs);

            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                WorkWorkoutRecordEntity entity = new WorkWorkoutRecordEntity();
                // Columns are looked up by name for each row, so the query must return every one
                // of these columns, as SELECT * does.
                entity.setLocalId(cursor.getString(cursor.getColumnIndex("_id")));
                entity.setEtag(cursor.getString(cursor.getColumnIndex("etag")));
                entity.setId(cursor.getString(cursor.getColumnIndex("id")));
                entity.setStartDate(cursor.getString(cursor.getColumnIndex("start_date")));
                entity.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
                entity.setEndDate(cursor.getString(cursor.getColumnIndex("end_date")));
                entity.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
                // Numeric columns are read as long, the textual ones as String.
                entity.setMeasureDuration(cursor.getLong(cursor.getColumnIndex("measure_duration")));
                entity.setName(cursor.getString(cursor.getColumnIndex("name")));
                entity.setMemo(cursor.getString(cursor.getColumnIndex("memo")));
                entity.setType(cursor.getString(cursor.getColumnIndex("type")));
                entity.setEvent(cursor.getString(cursor.getColumnIndex("event")));
                entity.setMax(cursor.getLong(cursor.getColumnIndex("max")));
                entity.setMin(cursor.getLong(cursor.getColumnIndex("min")));
                entity.setAverage(cursor.getLong(cursor.getColumnIndex("average")));
                entity.setHrRest(cursor.getLong(cursor.getColumnIndex("hr_rest")));
                entity.setHrMax(cursor.getLong(cursor.getColumnIndex("hr_max")));
                entity.setBelowZoneDuration(cursor.getLong(cursor.getColumnIndex("below_zone_duration")));
                entity.setFatBurnZoneDuration(cursor.getLong(cursor.getColumnIndex("fat_burn_zone_duration")));
                entity.setAerobicZoneDuration(cursor.getLong(cursor.getColumnIndex("aerobic_zone_duration")));
                entity.setAnaerobicZoneDuration(cursor.getLong(cursor.getColumnIndex("anaerobic_zone_duration")));
                entity.setMaximumZoneDuration(cursor.getLong(cursor.getColumnIndex("maximum_zone_duration")));
                entity.setCustomZone1Duration(cursor.getLong(cursor.getColumnIndex("custom_zone1_duration")));
                entity.setCustomZone2Duration(cursor.getLong(cursor.getColumnIndex("custom_zone2_duration")));
                entity.setCustomZone3Duration(cursor.getLong(cursor.getColumnIndex("custom_zone3_duration")));
                entity.setCustomZone4Duration(cursor.getLong(cursor.getColumnIndex("custom_zone4_duration")));
                entity.setCustomZone5Duration(cursor.getLong(cursor.getColumnIndex("custom_zone5_duration")));
                entity.setExerciseCalorieOut(cursor.getLong(cursor.getColumnIndex("exercise_calorie_out")));
                entity.setRestCalorieOut(cursor.getLong(cursor.getColumnIndex("rest_calorie_out")));
                entity.setSteps(cursor.getLong(cursor.getColumnIndex("steps")));
                entity.setDistance(cursor.getLong(cursor.getColumnIndex("distance")));
                entity.setLapCount(cursor.getLong(cursor.getColumnIndex("lap_count")));
                entity.setManualCustomise(cursor.getString(cursor.getColumnIndex("manual_customise")));
                entity.setFormatVersion(cursor.getString(cursor.getColumnIndex("format_version")));
                entities.add(entity);

                cursor.moveToNext();
            }
        } finally {
            // Closing in finally releases the cursor even when mapping a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return entities;
    }
}
