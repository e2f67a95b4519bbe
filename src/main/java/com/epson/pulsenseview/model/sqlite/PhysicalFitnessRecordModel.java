/*
 * Holds physical fitness records in a caller-named table, with the same whole-table read,
 * six-month expiry and plain insert as the other record models. Its insertOrUpdateOne puts no
 * filter on its update, so it treats the table as holding one current record.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;

import com.epson.pulsenseview.entity.sqlite.WorkPhysicalFitnessRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.SQLiteHelper;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;

import java.util.Date;
import java.util.List;

public class PhysicalFitnessRecordModel {
    private static final int MONTH_OF_VALIDITY = 6;

    protected static List<WorkPhysicalFitnessRecordEntity> selectAll(Database db, String tableName) {
        String strSQL = "SELECT * FROM " + tableName;

        return db.query(WorkPhysicalFitnessRecordEntity.class, strSQL);
    }
    protected static void deleteAll(Database db, String tableName) {
        String strSQL = "DELETE FROM " + tableName;

        db.execute(strSQL);
    }
    protected static void deleteExpiration(Database db, String tableName) {
        // Cutoff is now minus six months. Rows whose updated_at date is strictly earlier than that
        // day are deleted.
        Date expirationDate = CalendarUtils.addMonth(new Date(), -MONTH_OF_VALIDITY);

        String strDate = DateTimeConvertHelper.getDbDateString(expirationDate);
        String strSQL = "DELETE FROM " + tableName + " WHERE date(updated_at) < date(?)";

        db.execute(strSQL, strDate);
    }
    protected static void insertOne(Database db, WorkPhysicalFitnessRecordEntity entity, String tableName) {
        ContentValues values = SQLiteHelper.createContentValues(db, tableName, entity);
        db.insert(tableName, null, values);
    }

    protected static void insertOrUpdateOne(Database db, WorkPhysicalFitnessRecordEntity entity, String tableName){
        // Values are built before the transaction starts, so a failure here leaves no transaction
        // open.
        ContentValues values = SQLiteHelper.createContentValues(db, tableName, entity);

        db.beginTransaction();
        try {
            // An empty where clause with no arguments filters nothing, so every row receives the
            // new values. A row is inserted only when the table is empty and ret is therefore 0.
            int ret = db.update(tableName, values, "", new String[] {});
            if (ret == 0) {
                db.insert(tableName,  null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
