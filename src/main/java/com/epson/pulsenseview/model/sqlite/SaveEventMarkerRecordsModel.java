/*
 * Reads and writes event marker rows in the fixed table held by TABLE_NAME. Unlike the other
 * models in this package, the table name is a constant rather than a parameter.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;

import com.epson.pulsenseview.entity.sqlite.SaveEventMarkerRecordEntity;
import com.epson.pulsenseview.helper.SQLiteHelper;

import java.util.List;

public class SaveEventMarkerRecordsModel {
    public static final String TABLE_NAME = "save_event_marker_records_ver2";

    public static final String OLD_TABLE_NAME = "save_event_marker_records";

    public static List<SaveEventMarkerRecordEntity> select(Database db, String prefix) {
        // The LIKE pattern is the prefix plus "%", so it matches every daytime starting with the
        // prefix, and "ab" matches "abc". Any % or _ inside prefix also acts as a wildcard. Rows
        // are ordered by daytime text, highest first.
        String strSQL = "SELECT * FROM " + TABLE_NAME + " WHERE daytime LIKE ? ORDER BY daytime DESC";

        return db.query(SaveEventMarkerRecordEntity.class, strSQL, prefix + "%");
    }

    public static List<SaveEventMarkerRecordEntity> selectAll(Database db, String whereClause) {
        String strSQL = "SELECT * FROM " + TABLE_NAME;
        // The clause is appended raw after the table name, so it must include its own WHERE
        // keyword. A null clause selects every row.
        if (whereClause != null) {
            strSQL = strSQL + " " + whereClause;
        }

        return db.query(SaveEventMarkerRecordEntity.class, strSQL);
    }

    public static void deleteAll(Database db) {
        String strSQL = "DELETE FROM " + TABLE_NAME;

        db.execute(strSQL);
    }

    public static void delete(Database db, Long id) {
        // The id is concatenated into the SQL, not bound. A null id yields "_id = null", which
        // matches no row.
        String strSQL = "DELETE FROM " + TABLE_NAME + " WHERE _id = " + id;

        db.execute(strSQL);
    }

    public static void insertOne(Database db, SaveEventMarkerRecordEntity unit) {
        ContentValues values = SQLiteHelper.createContentValues(db, TABLE_NAME, unit);
        db.insert(TABLE_NAME, null, values);
    }

    public static void replaceOne(Database db, SaveEventMarkerRecordEntity unit) {
        ContentValues values = SQLiteHelper.createContentValues(db, TABLE_NAME, unit);
        // Replace inserts the values. When they conflict with a unique or primary key, the
        // conflicting row is removed first and these values take its place.
        db.replace(TABLE_NAME, null, values);
    }
}
