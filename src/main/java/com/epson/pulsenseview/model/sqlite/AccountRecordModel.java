/*
 * Runs the SQL for account records against whichever table name the caller passes, so these
 * protected static methods can serve more than one table. Reads and full deletes build plain
 * statements from that name, and pruning removes rows whose last update is more than six months
 * old. Writes first turn the entity into ContentValues through SQLiteHelper and then insert it, or
 * update and fall back to inserting.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;

import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.SQLiteHelper;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;

import java.util.Date;
import java.util.List;

public class AccountRecordModel {
    /**
     * Age limit in months for deleteExpiration: a row is removed once its updated_at date falls
     * before the current time moved back this many months.
     */
    private static final int MONTH_OF_VALIDITY = 6;

    /**
     * accountテーブルの全件取得
     * @param db データベース
     * @param tableName 取得愛するテーブルの名前
     * @return List<WorkAccountRecordEntity>
     */
    protected static List<WorkAccountRecordEntity> selectAll(final Database db, final String tableName) {

        String sql = "SELECT *"
                + " FROM "+tableName;
        return db.query(WorkAccountRecordEntity.class, sql);
        }


    /**
     * accountテーブルの全件削除
     * @param db データベース
     * @param tableName 取得愛するテーブルの名前
     */
    protected static void deleteAll(final Database db, final String tableName) {
        String sql = "DELETE FROM " + tableName;
        db.execute(sql);
    }


    /**
     * 有効期限切れアカウント情報を削除
     * @param db SQLiteDatabase
     * @param tableName 取得愛するテーブルの名前
     */
    protected static void deleteExpiration(final Database db, final String tableName) {
        // The cutoff is passed as a bound argument. SQLite's date() drops the time of day on both
        // sides, and the comparison is strict, so a row updated on the cutoff day itself is kept.
        Date date = CalendarUtils.addMonth(new Date(), -MONTH_OF_VALIDITY);
        String dbDate = DateTimeConvertHelper.getDbDateString(date);
        String sql = "DELETE FROM " + tableName + " WHERE date(updated_at) < date(?)";
        db.execute(sql, dbDate);
    }


    /**
     * accountテーブルに1件insert.
     * @param db データベースの指定
     * @param account アカウント情報
     * @param tableName 取得愛するテーブルの名前
     */
    protected static void insertOne(final Database db, WorkAccountRecordEntity account, final String tableName) {

        ContentValues cv = SQLiteHelper.createContentValues(db, tableName, account);
        db.insert(tableName, null, cv);
        }


    /**
     * @param db データベースの指定
     * @param account アカウント情報
     * @param tableName 取得愛するテーブルの名前
     */
    protected static void insertOrUpdateOne(final Database db, WorkAccountRecordEntity account, final String tableName){

        ContentValues cv = SQLiteHelper.createContentValues(db, tableName, account);
        db.beginTransaction();

        try {
            String where = "";
            String[] whereArgs = {};
            // The empty where clause with no arguments puts no condition on the update, so any
            // stored row is overwritten. Only when the update reports zero changed rows, as on an
            // empty table, are the values inserted instead. The transaction makes the update and
            // the insert commit together.
            if (db.update(tableName, cv, where, whereArgs) == 0) {
                db.insert(tableName, null, cv);
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }
}
