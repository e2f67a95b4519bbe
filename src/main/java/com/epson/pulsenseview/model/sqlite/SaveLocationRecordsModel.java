/*
 * Static helpers for a table of saved locations: read every row, delete all rows or one row by
 * _id, and insert one row from a web-response LocationRecordEntity. Unlike its sibling models, the
 * insert names its four columns in a parameterised statement and does not build values from the
 * whole entity.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.SaveLocationRecordsEntity;
import com.epson.pulsenseview.entity.webresponse.LocationRecordEntity;

import java.util.List;

public class SaveLocationRecordsModel {

    private static final String TABLE_NAME = "save_location_records";

    /**
     * テーブルから全レコードを取得する
     */
    public static List<SaveLocationRecordsEntity> selectAll(Database db) {
        String query = "SELECT * FROM " + TABLE_NAME;
        return db.query(SaveLocationRecordsEntity.class, query);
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
        String query = "DELETE FROM " + TABLE_NAME +
                " where _id = " + _id;
        db.execute(query);
    }

    /**
     * 位置情報の記録をテーブルに挿入する
     */
    public static void insertOne(Database db, LocationRecordEntity entity) {
        // Only these four columns are written. The getters below bind to the placeholders in this
        // order, so the column list and the argument order must be changed together.
        String query = "INSERT INTO " + TABLE_NAME +
                 "(arrival_at, depart_from, latitude, longitude) " +
                "VALUES(?, ?, ?, ?)";
        db.execute(query, entity.getArrival_at(), entity.getDepart_from(), entity.getLatitude(), entity.getLongitude());
    }

}
