/*
 * Keeps meal summary rows in a caller-named table, one row per date as the fallback update in
 * insertOrUpdateOne assumes. Reads return either the whole table or an inclusive date() range.
 * deleteExpiration drops rows whose updated_at is older than MONTH_OF_VALIDITY months.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;

import com.epson.pulsenseview.entity.sqlite.WorkMealsSummaryRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.SQLiteHelper;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;

import java.util.Date;
import java.util.List;

public class MealsSummaryRecordsModel {
    private static final int MONTH_OF_VALIDITY = 6;

    protected static List<WorkMealsSummaryRecordEntity> selectAll(Database db, String tableName) {
        String strSQL = "SELECT * FROM " + tableName;

        return db.query(WorkMealsSummaryRecordEntity.class, strSQL);
    }

    protected static List<WorkMealsSummaryRecordEntity> select(Database db, String dateStart, String dateEnd, String tableName) {
        // The bounds are used exactly as given, unlike MealRecordsModel.select, which first
        // converts them through UTC. Both ends are inclusive.
        String strSQL = "SELECT * FROM " + tableName + " WHERE date(date) >= date(?) AND date(date) <= date(?)";

        return db.query(WorkMealsSummaryRecordEntity.class, strSQL, dateStart, dateEnd);
    }
    protected static void deleteAll(Database db, String tableName) {
        String strSQL = "DELETE FROM " + tableName;

        db.execute(strSQL);
    }
    protected static void deleteExpiration(Database db, String tableName) {
        // Cutoff is six months before now. A row whose updated_at date falls on the cutoff day is
        // kept, because the comparison is strict.
        Date expirationDate = CalendarUtils.addMonth(new Date(), -MONTH_OF_VALIDITY);

        String strDate = DateTimeConvertHelper.getDbDateString(expirationDate);
        String strSQL = "DELETE FROM " + tableName + " WHERE date(updated_at) < date(?)";

        db.execute(strSQL, strDate);
    }
    protected static void insertOne(Database db, WorkMealsSummaryRecordEntity entity, String tableName) {
        ContentValues values = SQLiteHelper.createContentValues(db, tableName, entity);
        db.insert(tableName, null, values);
    }
    protected static void insertOrUpdateOne(Database db, WorkMealsSummaryRecordEntity entity, String tableName){

        // Tries an insert first and falls back to updating the row with the same date. Either path
        // is committed in this one transaction.
        db.beginTransaction();
        try {
            ContentValues values = SQLiteHelper.createContentValues(db, tableName, entity);
            try {
                db.insert(tableName,  null, values);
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
