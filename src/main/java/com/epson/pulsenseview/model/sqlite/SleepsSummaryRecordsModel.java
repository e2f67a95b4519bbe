/*
 * Reads and writes sleep summary rows in a table whose name the caller passes in, so one set of
 * queries can serve more than one table with the same columns. Every read goes through
 * querySleepSummaryList, which turns each result row into a WorkSleepsSummaryRecordEntity. Every
 * write builds its column values with createContentValues. insertOrUpdateOne first tries a plain
 * insert and, when a constraint violation is raised, overwrites the row with the same end_date
 * instead. The only shared state is the validity period used by deleteExpiration.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;

import com.epson.pulsenseview.entity.sqlite.WorkSleepsSummaryRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.model.sqlite.database.ICursor;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * フェーズ毎の睡眠データModel
 */
public class SleepsSummaryRecordsModel {

    /**
     * Months subtracted from the current date to get the cutoff in deleteExpiration.
     */
    private static final int MONTH_OF_VALIDITY = 6;

    /**
     * 全件検索
     * @param database
     * @param tableName
     * @return List<WorkSleepsSummaryRecordEntity>
     */
    protected static List<WorkSleepsSummaryRecordEntity> selectAll(Database database, String tableName) {
        String sql = "SELECT * FROM " + tableName;
        return querySleepSummaryList(database, sql);
    }

    /**
     * 範囲指定検索
     * @param database
     * @param startDate
     * @param endDate
     * @return List<WorkSleepsSummaryRecordEntity>
     */
    protected static List<WorkSleepsSummaryRecordEntity> select(Database database, String startDate, String endDate, String tableName) {
        // Both bounds are inclusive, and date() compares only the calendar day, so passing the
        // same day as start and end returns every row whose end_date falls on that day, whatever
        // its time part.
        String sql = "SELECT * FROM " + tableName + " WHERE date(end_date) >= date(?) AND date(end_date) <= date(?)";
        return querySleepSummaryList(database, sql, startDate, endDate);
    }

    /**
     * 最低脈拍が存在するデータを取得します。
     * @param database
     * @param startDate
     * @param endDate
     * @return List<WorkSleepsSummaryRecordEntity>
     */
    protected static List<WorkSleepsSummaryRecordEntity> selectExistMinPulse(Database database, String startDate, String endDate, String tableName) {
        // Rows whose min_pulse is zero, negative or NULL are left out, because in SQL a NULL
        // compared with 0 is never true.
        String sql = "SELECT * FROM " + tableName + " WHERE date(end_date) >= date(?) AND date(end_date) <= date(?) AND min_pulse > 0";
        return querySleepSummaryList(database, sql, startDate, endDate);
    }

    /**
     * 全削除
     * @param database
     */
    protected static void deleteAll(Database database, String tableName) {
        String sql = "DELETE FROM " + tableName;
        database.execute(sql);
    }

    /**
     * 6ヶ月以上経過したデータを削除します。
     * @param database
     */
    protected static void deleteExpiration(Database database, String tableName) {
        // The cutoff is today minus six months, formatted by the helper into the database date
        // form.
        String targetDate = DateTimeConvertHelper.getDbDateString(CalendarUtils.addMonth(new Date(), -MONTH_OF_VALIDITY));
        // Rows are aged by updated_at, not by end_date, so a sleep record that was rewritten
        // recently is kept however old its end_date is.
        String sql = "DELETE FROM " + tableName + " WHERE date(updated_at) < date(?)";
        database.execute(sql, targetDate);
    }

    /**
     * 睡眠情報削除
     * @param database
     * @param endDate
     */
    protected static void delete(Database database, String endDate, String tableName) {
        // This matches end_date as an exact string, unlike the date() range in select, so the
        // argument must be in the same format as the stored value.
        String sql = "DELETE FROM " + tableName + " WHERE end_date = ?";
        // If the delete fails, the exception is printed and rethrown, and endTransaction in
        // finally rolls the change back because setTransactionSuccessful was never reached.
        try {
            database.beginTransaction();
            database.execute(sql, endDate);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * ワーク用に一件登録
     * @param database
     * @param entity
     */
    protected static void insertOne(Database database, WorkSleepsSummaryRecordEntity entity, String tableName) {
        database.insert(tableName, null, createContentValues(entity));
    }

    /**
     * 登録/更新
     * @param database
     * @param entity
     */
    protected static void insertOrUpdateOne(Database database, WorkSleepsSummaryRecordEntity entity, String tableName) {
        // The values are built once and used for both the insert and the fallback update.
        ContentValues values = createContentValues(entity);
        try {
            database.insert(tableName, null, values);
        } catch (SQLiteConstraintException e) {
            // A constraint violation on insert is taken to mean a row with this end_date already
            // exists, so that row is overwritten with the same values.
            database.update(tableName, values, "end_date = ?", new String[]{entity.getEndDate()});
        } catch (net.sqlcipher.database.SQLiteConstraintException e) {
            database.update(tableName, values, "end_date = ?", new String[]{entity.getEndDate()});
        }
    }

    /**
     * _id is not put here, so inserts get an id assigned by the database and updates keep the id
     * already stored.
     */
    private static ContentValues createContentValues(WorkSleepsSummaryRecordEntity entity) {
        ContentValues values = new ContentValues();
        values.put("end_date", entity.getEndDate());
        values.put("duration_l1", entity.getDurationL1());
        values.put("duration_l2", entity.getDurationL2());
        values.put("duration_l3", entity.getDurationL3());
        values.put("duration_l4", entity.getDurationL4());
        values.put("awake_duration", entity.getAwakeDuration());
        values.put("min_pulse", entity.getMinPulse());
        return values;
    }

    /**
     * Returns the rows in cursor order, or an empty list when nothing matches. The finally block
     * closes the cursor even if reading a column throws.
     */
    private static List<WorkSleepsSummaryRecordEntity> querySleepSummaryList(Database database, String sql, String... selectionArgs) {
        List list = new ArrayList();
        ICursor cursor = null;
        try {
            cursor = database.getDatabase().rawQuery(sql, selectionArgs);
            // The loop relies on isAfterLast being true for an empty result, so that no row is
            // read when nothing matched.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                WorkSleepsSummaryRecordEntity entity = new WorkSleepsSummaryRecordEntity();
                // Columns are looked up by name on every row, so the query must select these
                // columns under exactly these names.
                entity.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
                entity.setEndDate(cursor.getString(cursor.getColumnIndex("end_date")));
                entity.setDurationL1(cursor.getLong(cursor.getColumnIndex("duration_l1")));
                entity.setDurationL2(cursor.getLong(cursor.getColumnIndex("duration_l2")));
                entity.setDurationL3(cursor.getLong(cursor.getColumnIndex("duration_l3")));
                entity.setDurationL4(cursor.getLong(cursor.getColumnIndex("duration_l4")));
                entity.setAwakeDuration(cursor.getLong(cursor.getColumnIndex("awake_duration")));
                entity.setMinPulse(cursor.getLong(cursor.getColumnIndex("min_pulse")));
                list.add(entity);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }
}
