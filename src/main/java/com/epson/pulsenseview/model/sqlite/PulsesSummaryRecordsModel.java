/*
 * Keeps pulse summary rows in a caller-named table, one row per date as the fallback update in
 * insertOrUpdateOne assumes. The class is abstract and has only static methods, so it is used
 * without instances. select is public, while the other methods are protected to the package and
 * subclasses.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;

import com.epson.pulsenseview.entity.sqlite.WorkPulsesSummaryRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.SQLiteHelper;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;

import java.util.Date;
import java.util.List;

public abstract class PulsesSummaryRecordsModel {
    private static final int MONTH_OF_VALIDITY = 6;

    public static List<WorkPulsesSummaryRecordEntity> select(Database db, String date_from, String date_to, String tableName) {
        // Compares the raw date strings rather than going through date(). This works only when the
        // stored dates and the arguments share a format whose text order matches date order, such
        // as "yyyy-MM-dd". Both ends are inclusive.
        String strSQL = "SELECT * FROM " + tableName + " WHERE date >= ? AND date <= ?";

        return db.query(WorkPulsesSummaryRecordEntity.class, strSQL, date_from, date_to);
    }
    protected static List<WorkPulsesSummaryRecordEntity> selectAll(Database db, String tableName) {
        String strSQL = "SELECT * FROM " + tableName;

        return db.query(WorkPulsesSummaryRecordEntity.class, strSQL);
    }
    protected static void deleteAll(Database db, String tableName) {
        String strSQL = "DELETE FROM " + tableName;

        db.execute(strSQL);
    }
    protected static void deleteExpiration(Database db, String tableName) {
        // Cutoff is six months before now. Rows whose updated_at date is strictly earlier than
        // that day are deleted.
        Date expirationDate = CalendarUtils.addMonth(new Date(), -PulsesSummaryRecordsModel.MONTH_OF_VALIDITY);

        String strDate = DateTimeConvertHelper.getDbDateString(expirationDate);
        String strSQL = "DELETE FROM " + tableName + " WHERE date(updated_at) < date(?)";

        db.execute(strSQL, strDate);
    }

    protected static void insertOne(Database db, WorkPulsesSummaryRecordEntity entity, String tableName) {
        ContentValues values = SQLiteHelper.createContentValues(db, tableName, entity);
        db.insert(tableName, null, values);
    }

    protected static void insertOrUpdateOne(Database db, WorkPulsesSummaryRecordEntity entity, String tableName){

        // Tries an insert first and falls back to updating the row with the same date. Either path
        // is committed in this one transaction.
        db.beginTransaction();
        try {
            ContentValues values = SQLiteHelper.createContentValues(db, tableName, entity);
            try {
                db.insert(tableName, null, values);
            } catch (SQLiteConstraintException e) {
                db.update(tableName, values, "date = ?", new String[]{entity.getDate()});
            } catch (net.sqlcipher.database.SQLiteConstraintException e) {
                db.update(tableName, values, "date = ?", new String[]{entity.getDate()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
