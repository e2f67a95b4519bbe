/*
 * Provides table-name-parameterised access to goal rows: read all, delete all, delete rows older
 * than six months, insert, and insert-or-update. Writes go through ContentValues built by
 * SQLiteHelper from the entity. insertOrUpdateOne treats the table as holding one goal set,
 * overwriting whatever rows exist and inserting only when there are none.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;

import com.epson.pulsenseview.entity.sqlite.WorkGoalRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.SQLiteHelper;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;

import java.util.Date;
import java.util.List;

public class GoalRecordModel {
    /**
     * Retention period in months used by deleteExpiration.
     */
    private final static int MONTH_OF_VALIDITY = 6;

    /**
     * すべてのレコードを取得する
     */
    protected static List<WorkGoalRecordEntity> selectAll(Database db, String tableName) {
        String sql = "SELECT * FROM " + tableName;

        return db.query(WorkGoalRecordEntity.class, sql);
    }

    /**
     *  全てのレコードを削除する
     */
    protected static void deleteAll(Database db, String tableName) {
        db.execute("DELETE FROM " + tableName);
    }

    /**
     * 6ヶ月前のレコードを削除する
     */
    protected static void deleteExpiration(Database db, String tableName) {
        String date = DateTimeConvertHelper.getDbDateString(CalendarUtils.addMonth(new Date(), -MONTH_OF_VALIDITY));

        // Removes rows whose updated_at day is before the day six months ago; rows from that day
        // on are kept.
        db.execute("DELETE FROM " + tableName + " WHERE date(updated_at) < date(?)", date);
    }

    /**
     * 1件のレコードを挿入する
     */
    protected static void insertOne(Database db, WorkGoalRecordEntity entity, String tableName){
        ContentValues values = SQLiteHelper.createContentValues(db, tableName, entity);

        // Goes through Database.insert, which uses insertOrThrow, so a constraint violation throws
        // instead of being ignored.
        db.insert(tableName, null, values);
    }

    /**
     * 全レコードを更新する(更新件数が0件なら挿入する)
     */
    protected static void insertOrUpdateOne(Database db, WorkGoalRecordEntity entity, String tableName){
        ContentValues values = SQLiteHelper.createContentValues(db, tableName, entity);

        db.beginTransaction();

        try {

            // The empty where clause with no arguments does not narrow the update, so every
            // existing row is overwritten with these values. Only when the table has zero rows is
            // the entity inserted, with both steps inside one transaction.
            int updateCount = db.update(tableName, values, "", new String[]{});
            if (updateCount == 0) {
                db.insert(tableName, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
