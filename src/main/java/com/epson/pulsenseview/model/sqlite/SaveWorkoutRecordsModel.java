/*
 * Static helpers for the workout record table: a read with an optional trailing clause, a delete
 * of all rows or one row by _id, and a single insert. The read is named selectAll but still
 * accepts a filter. Inserts take their values from the entity through SQLiteHelper, keyed by this
 * table's name.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;

import com.epson.pulsenseview.entity.sqlite.SaveWorkoutRecordEntity;
import com.epson.pulsenseview.helper.SQLiteHelper;

import java.util.List;

public class SaveWorkoutRecordsModel {

    private static final String TABLE_NAME = "save_workout_records";

    /**
     * テーブルから対象のレコードを取得する
     * @param whereQuery ここで指定しているクエリは select * from TABLE_NAME のあとに指定する
     */
    public static List<SaveWorkoutRecordEntity> selectAll(Database db, String whereQuery) {
        String query;
        // Only a null whereQuery makes this return the whole table. A non-null clause is appended
        // after one space and narrows the result.
        if (whereQuery != null) {
            query = "SELECT * FROM " + TABLE_NAME + " " + whereQuery;
        } else {
            query = "SELECT * FROM " + TABLE_NAME;
        }
        return db.query(SaveWorkoutRecordEntity.class, query);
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
        // A null _id turns into "_id = null", so no row is removed.
        String query = "DELETE FROM " + TABLE_NAME +
                " WHERE _id = " + _id;
        db.execute(query);
    }

    /**
     * ワークアウト記録テーブルに引数のデータを挿入する
     * @param entity 1件分のワークアウト記録を格納したEntity
     */
    public static void insertOne(Database db, SaveWorkoutRecordEntity entity) {
        ContentValues values = SQLiteHelper.createContentValues(db, TABLE_NAME, entity);
        db.insert(TABLE_NAME, null, values);
    }

}
