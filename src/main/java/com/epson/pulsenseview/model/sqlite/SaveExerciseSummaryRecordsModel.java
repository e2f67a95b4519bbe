/*
 * Static helpers that read, delete and insert rows of one fixed SQLite table through a Database
 * the caller passes in. The class keeps no state, so each call works on whatever connection it is
 * given. Reads map rows onto SaveExerciseSummaryRecordEntity, and inserts build their column
 * values from such an entity through SQLiteHelper.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;

import com.epson.pulsenseview.entity.sqlite.SaveExerciseSummaryRecordEntity;
import com.epson.pulsenseview.helper.SQLiteHelper;

import java.util.List;

/**
 * 運動コンディション記録用テーブルにアクセスするための処理を集約したクラス
 */
public class SaveExerciseSummaryRecordsModel {

    private static final String TABLE_NAME = "save_exercise_summary_records";

    /**
     * テーブルから対象のレコードを取得する
     * @param whereQuery ここで指定しているクエリは select * from TABLE_NAME のあとに指定する
     */
    public static List<SaveExerciseSummaryRecordEntity> select(Database db, String whereQuery) {
        String query;
        // A null whereQuery returns every row. Otherwise the text is appended after one space, so
        // it must be a valid continuation of the SELECT, such as a WHERE or ORDER BY clause.
        if (whereQuery != null) {
            query = "SELECT * FROM " + TABLE_NAME + " " + whereQuery;
        } else {
            query = "SELECT * FROM " + TABLE_NAME;
        }
        return db.query(SaveExerciseSummaryRecordEntity.class, query);
    }

    /**
     * テーブルから全レコード削除する
     */
    public static void deleteAll(Database db) {
        String query = "DELETE FROM " + TABLE_NAME;
        db.execute(query);
    }

    /**
     * 指定したレコードを削除する
     * @param _id DBの主キー
     */
    public static void delete(Database db, Long _id) {
        // _id is joined in as text, so a null argument gives "_id = null", which matches no row in
        // SQL.
        String query = "DELETE FROM " + TABLE_NAME +
                " WHERE _id = " + _id;
        db.execute(query);
    }

    /**
     * 引数のレコードをテーブルに挿入する
     * @param entity 1件分のレコードを格納したEntity
     */
    public static void insertOne(Database db, SaveExerciseSummaryRecordEntity entity) {
        ContentValues values = SQLiteHelper.createContentValues(db, TABLE_NAME, entity);
        db.insert(TABLE_NAME, null, values);
    }

}
