/*
 * Static helpers for the sleep summary table. The table name carries a version suffix, and every
 * query here runs against that newer name. They read with an optional clause, delete all rows or
 * one row by _id, and write one entity either with insert or with replace. Both write paths build
 * their ContentValues through SQLiteHelper from the same table name, so they differ only in the
 * final database call.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;

import com.epson.pulsenseview.entity.sqlite.SaveSleepSummaryRecordEntity;
import com.epson.pulsenseview.helper.SQLiteHelper;

import java.util.List;

public class SaveSleepSummaryRecordsModel {

    public static final String OLD_TABLE_NAME = "save_sleep_summary_records";

    public static final String TABLE_NAME = "save_sleep_summary_records_ver2";

    /**
     * 睡眠サマリ記録テーブルから対象のレコードを取得する
     * @param whereQuery ここで指定しているクエリは select * from TABLE_NAME のあとに指定する
     */
    public static List<SaveSleepSummaryRecordEntity> select(Database db, String whereQuery) {
        String query;
        if (whereQuery != null) {
            // A null whereQuery reads all rows. Otherwise the clause is appended after a space,
            // for example "WHERE _id > 10".
            query = "SELECT * FROM " + TABLE_NAME + " " + whereQuery;
        } else {
            query = "SELECT * FROM " + TABLE_NAME;
        }
        return db.query(SaveSleepSummaryRecordEntity.class, query);
    }

    /**
     * 睡眠サマリ記録テーブルから全レコード削除する
     */
    public static void deleteAll(Database db) {
        String query = "DELETE FROM " + TABLE_NAME;
        db.execute(query);
    }

    /**
     * 睡眠サマリ記録テーブルから指定したレコードを削除する
     * @param _id DBの主キー
     */
    public static void delete(Database db, Long _id) {
        // Concatenating a null _id produces "_id = null", which matches nothing.
        String query = "DELETE FROM " + TABLE_NAME +
                " WHERE _id = " + _id;
        db.execute(query);
    }

    /**
     * 睡眠サマリ記録テーブルに引数のデータを挿入する
     * @param entity 睡眠サマリを記録したEntity
     */
    public static void insertOne(Database db, SaveSleepSummaryRecordEntity entity) {
        ContentValues values = SQLiteHelper.createContentValues(db, TABLE_NAME, entity);
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * 睡眠サマリ記録テーブルに引数のデータを挿入/更新する
     * @param entity 睡眠サマリを記録したEntity
     */
    public static void replaceOne(Database db, SaveSleepSummaryRecordEntity entity) {
        ContentValues values = SQLiteHelper.createContentValues(db, TABLE_NAME, entity);
        // Value building is identical to insertOne. Only this call differs, so the
        // insert-or-update behaviour described for this method comes from db.replace.
        db.replace(TABLE_NAME, null, values);
    }

}
