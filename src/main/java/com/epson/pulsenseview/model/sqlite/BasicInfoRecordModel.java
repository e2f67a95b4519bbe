/*
 * Holds the SQL for basic-info records, with the table name supplied by each caller so subclasses
 * can point it at their own table. It selects or deletes every row and prunes rows not updated
 * within six months. It writes an entity by converting it to ContentValues with SQLiteHelper, then
 * inserting it, or updating and inserting only when nothing was updated.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;

import com.epson.pulsenseview.entity.sqlite.WorkBasicInfoRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.SQLiteHelper;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;

import java.util.Date;
import java.util.List;

public class BasicInfoRecordModel {
    /**
     * Months of history kept by deleteExpiration. Six means a row survives only while its
     * updated_at date is no earlier than six months before now.
     */
    private static final int MONTH_OF_VALIDITY = 6;

    /**
     * basic_info_recordテーブルの全件取得
     * @param db データベース
     * @param tableName 取得愛するテーブルの名前
     * @return List<WorkBasicInfoRecordEntity>
     */
    protected static List<WorkBasicInfoRecordEntity> selectAll(final Database db, final String tableName) {

        String sql = "SELECT *"
                + " FROM "+tableName;
        return db.query(WorkBasicInfoRecordEntity.class, sql);
        }

    /**
     * basic_info_recordテーブルの全件削除
     * @param db データベース
     * @param tableName 取得愛するテーブルの名前
     */
    protected static void deleteAll(final Database db, final String tableName) {
        String sql = "DELETE FROM " + tableName;
        db.execute(sql);
    }


    /**
     * 有効期限切れ生体情報記録を削除
     * @param db SQLiteDatabase
     * @param tableName 取得愛するテーブルの名前
     */
    protected static void deleteExpiration(final Database db, final String tableName) {
        // The current time is shifted back six months and formatted as a database date string.
        // date(updated_at) < date(?) then compares calendar days only, so the time of day never
        // decides whether a row is deleted.
        Date date = CalendarUtils.addMonth(new Date(), -MONTH_OF_VALIDITY);
        String dbDate = DateTimeConvertHelper.getDbDateString(date);
        String sql = "DELETE FROM " + tableName + " WHERE date(updated_at) < date(?)";
        db.execute(sql, dbDate);
    }


    /**
     * basic_info_recordテーブルに1件insert.
     * @param db データベースの指定
     * @param basicInfoRecord 生体情報記録
     * @param tableName 取得愛するテーブルの名前
     */
    protected static void insertOne(final Database db, WorkBasicInfoRecordEntity basicInfoRecord, final String tableName) {

        ContentValues cv = SQLiteHelper.createContentValues(db, tableName, basicInfoRecord);
        db.insert(tableName, null, cv);
        }

    /**
     * basic_info_recordテーブルに1件編集 / 返値はなし
     * @param db データベースの指定
     * @param basicInfoRecord 生体情報記録
     * @param tableName 取得愛するテーブルの名前
     */
    protected static void insertOrUpdateOne(final Database db, WorkBasicInfoRecordEntity basicInfoRecord, final String tableName){

        // The values are built before the transaction begins.
        ContentValues cv = SQLiteHelper.createContentValues(db, tableName, basicInfoRecord);
        db.beginTransaction();

        try {
            String where = "";
            String[] whereArgs = {};
            // The update has no condition, so it rewrites whatever row is already stored. A return
            // of 0 means there was nothing to update, and only then is a new row inserted. This
            // keeps the table at the one current record once it has one.
            if (db.update(tableName, cv, where, whereArgs) == 0) {
                db.insert(tableName, null, cv);
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }
}
