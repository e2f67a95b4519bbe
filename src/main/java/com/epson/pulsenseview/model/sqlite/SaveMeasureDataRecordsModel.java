/*
 * Static helpers for the measurement-condition table: a filtered read that maps rows onto
 * SaveMeasureDataRecordEntity, a delete of all rows or one row by _id, and a single insert. The
 * class holds no state; every method acts on the Database it is given. Inserts derive their column
 * values from the entity through SQLiteHelper, using this table's name.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;

import com.epson.pulsenseview.entity.sqlite.SaveMeasureDataRecordEntity;
import com.epson.pulsenseview.helper.SQLiteHelper;

import java.util.List;

public class SaveMeasureDataRecordsModel {

    private static final String TABLE_NAME = "save_measure_data_records";

    /**
     * 測定コンディション記録テーブルから対象のレコードを取得する
     * @param whereQuery ここで指定しているクエリは select * from TABLE_NAME のあとに指定する
     */
    public static List<SaveMeasureDataRecordEntity> select(Database db, String whereQuery) {
        String query;
        // With whereQuery null, the whole table is returned. Any other text follows "SELECT * FROM
        // table " directly, so it has to start with a clause keyword.
        if (whereQuery != null) {
            query = "SELECT * FROM " + TABLE_NAME + " " + whereQuery;
        } else {
            query = "SELECT * FROM " + TABLE_NAME;
        }
        return db.query(SaveMeasureDataRecordEntity.class, query);
    }

    /**
     * 測定コンディション記録テーブルから全レコード削除する
     */
    public static void deleteAll(Database db) {
        String query = "DELETE FROM " + TABLE_NAME;
        db.execute(query);
    }

    /**
     * 測定コンディション記録テーブルから指定したレコードを削除する
     * @param _id DBの主キー
     */
    public static void delete(Database db, Long _id) {
        // A null _id gives "_id = null", which deletes nothing.
        String query = "DELETE FROM " + TABLE_NAME +
                " WHERE _id = " + _id;
        db.execute(query);
    }

    /**
     * 測定コンディション記録テーブルに引数のデータを挿入する
     * @param entity 1件分の測定コンディションを記録したEntity
     */
    public static void insertOne(Database db, SaveMeasureDataRecordEntity entity) {
        ContentValues values = SQLiteHelper.createContentValues(db, TABLE_NAME, entity);
        db.insert(TABLE_NAME, null, values);
    }

}
