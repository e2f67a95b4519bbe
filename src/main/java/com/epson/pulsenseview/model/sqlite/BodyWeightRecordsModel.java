/*
 * Holds the SQL for body-weight records on a caller-named table. It can read all rows, read only
 * the row with the latest date, delete everything, or prune rows not updated for six months.
 * Single writes convert the entity with SQLiteHelper. The upsert tries an insert first and falls
 * back to an update keyed by the entity's id when the insert breaks a table constraint.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;

import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.SQLiteHelper;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;

import java.util.Date;
import java.util.List;

public class BodyWeightRecordsModel {
    /**
     * Retention in months used by deleteExpiration below.
     */
    private static final int MONTH_OF_VALIDITY = 6;

    /**
     * body_weight_recordsテーブルの全件取得
     * @param db データベース
     * @param tableName 取得愛するテーブルの名前
     * @return List<WorkBodyWeightRecordEntity>
     */
    protected static List<WorkBodyWeightRecordEntity> selectAll(final Database db, final String tableName) {

        String sql = "SELECT *"
                + " FROM "+tableName;
        return db.query(WorkBodyWeightRecordEntity.class, sql);
        }

    /**
     * body_weight_recordsテーブルの最終日取得
     * @param db データベース
     * @param tableName 取得愛するテーブルの名前
     * @return List<WorkBodyWeightRecordEntity>
     */
    protected static List<WorkBodyWeightRecordEntity> selectLast(final Database db, final String tableName) {

        // Sorting by date descending and keeping one row returns only the newest record, so the
        // list holds at most one entry.
        String sql = "SELECT *"
                + " FROM "+tableName
                +" order by date desc"
                + " limit 1";
        return db.query(WorkBodyWeightRecordEntity.class, sql);
    }

    /**
     * body_weight_recordsテーブルの全件削除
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
        // Rows whose updated_at day is before the day six months ago are deleted. A row touched
        // exactly on that day stays because the test is strictly less-than.
        Date date = CalendarUtils.addMonth(new Date(), -MONTH_OF_VALIDITY);
        String dbDate = DateTimeConvertHelper.getDbDateString(date);
        String sql = "DELETE FROM " + tableName + " WHERE date(updated_at) < date(?)";
        db.execute(sql, dbDate);
    }


    /**
     * body_weight_recordsテーブルに1件insert.
     * @param db データベースの指定
     * @param bwtl 体重記録
     * @param tableName 取得愛するテーブルの名前
     */
    protected static void insertOne(final Database db, WorkBodyWeightRecordEntity bwtl, final String tableName) {

        ContentValues cv = SQLiteHelper.createContentValues(db, tableName, bwtl);
        db.insert(tableName, null, cv);
        }

    /**
     * body_weight_recordsテーブルに1件編集.
     * @param db データベースの指定
     * @param bwrl 体重記録
     * @param tableName 取得愛するテーブルの名前
     */
    protected static void insertOrUpdateOne(final Database db, WorkBodyWeightRecordEntity bwrl, final String tableName){

        // The whole insert-or-update runs in one transaction, ended in finally, so an exception
        // other than a constraint failure leaves the transaction ended without being marked
        // successful.
        db.beginTransaction();

        try {

            ContentValues cv = SQLiteHelper.createContentValues(db, tableName, bwrl);
            try {
                // A new row is attempted first. An existing record makes the insert fail with a
                // constraint exception, and either the Android or the SQLCipher variant is caught.
                // Each catch rewrites the stored row whose id matches the entity's id with the
                // same values.
                db.insert(tableName, null, cv);
            } catch (SQLiteConstraintException ex) {
                db.update(tableName, cv, "id = ?", new String[] { bwrl.getId() });
            } catch (net.sqlcipher.database.SQLiteConstraintException ex) {
                db.update(tableName, cv, "id = ?", new String[] { bwrl.getId() });
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }
}
