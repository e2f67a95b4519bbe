/*
 * Reads and writes per-day heart-rate trend rows (id, day, memo, physical_cond, etag) in a table
 * whose name the caller passes in, so one class can serve any table with these columns. Writes
 * turn an entity into ContentValues through createContentValues. Reads run a raw query through
 * queryHRTrendList, which copies the same five columns back into entities. insertOne, update and
 * delete each open their own transaction, while insertOrUpdateOne opens none.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;
import android.database.SQLException;

import com.epson.pulsenseview.entity.sqlite.WorkHRTrendsEntity;
import com.epson.pulsenseview.model.sqlite.database.ICursor;

import java.util.ArrayList;
import java.util.List;

public class HRTrendModel {
    protected static List<WorkHRTrendsEntity> select(Database db, String startDate, String endDate, String tableName) {
        // Both bounds are inclusive and compared through date(), so a day value stored with a time
        // part still matches its date. Rows come back newest day first.
        String strSQL = "SELECT * FROM " + tableName + " WHERE date(day) >= date(?) AND date(day) <= date(?) ORDER BY day DESC";
        return queryHRTrendList(db,strSQL, startDate, endDate);
    }
    protected static void deleteAll(Database db, String tableName) {
        String strSQL = "DELETE FROM " + tableName;
        db.execute(strSQL);
    }
    protected static String insertOne(Database db, WorkHRTrendsEntity entity, String tableName) {
        // Stays "-1" when insert throws a SQLException. That exception is caught and printed here,
        // so the caller gets "-1" rather than an exception.
        String strId = "-1";
        ContentValues values = createContentValues(entity);
        try {
            db.beginTransaction();
            // The row id returned by insert is handed back to the caller as a string.
            strId = String.valueOf(db.insert(tableName,null, values));
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return strId;
    }
    protected static void update(Database db, WorkHRTrendsEntity entity, String tableName) {

        // There is no catch here. A failing update propagates, and endTransaction then rolls the
        // work back because setTransactionSuccessful was never reached.
        db.beginTransaction();
        try {
            db.update(tableName, createContentValues(entity), "id = ?", new String[]{entity.getId()});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    protected static void insertOrUpdateOne(Database db, WorkHRTrendsEntity entity, String tableName) {
        ContentValues values = createContentValues(entity);
        // Matches on id. When no row has that id, update returns 0 and the same values are
        // inserted as a new row.
        int rows = db.update(tableName, values, "id = ?", new String[]{entity.getId()});
        if (rows <= 0) {
            //insert
            db.insert(tableName,null, values);
        }
    }
    /**
     * Matches day by exact string, unlike select, which compares through date(). A SQLException is
     * printed and thrown on.
     */
    protected static void delete(Database db, String date, String tableName) {
        String strSQL = "DELETE FROM " + tableName + " WHERE day = ?";
        try {
            db.beginTransaction();
            db.execute(strSQL, date);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }
    }
    private static ContentValues createContentValues(WorkHRTrendsEntity worHRTrendsEntity) {
        ContentValues values = new ContentValues();
        values.put("id", worHRTrendsEntity.getId());
        values.put("day", worHRTrendsEntity.getDay());
        values.put("memo", worHRTrendsEntity.getMemo());
        values.put("physical_cond", worHRTrendsEntity.getPhysicalCond());
        values.put("etag", worHRTrendsEntity.getEtag());
        return values;
    }

    /**
     * Reads each column by name, so the query must return id, day, memo, physical_cond and etag.
     * The finally block closes the cursor even when reading a column throws.
     */
    private static List<WorkHRTrendsEntity> queryHRTrendList(Database db, String sql, String... selectionArgs) {
        List<WorkHRTrendsEntity> hRTrendList = new ArrayList<>();
        ICursor cursor = null;
        try {
            cursor = db.getDatabase().rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
            // The loop runs until the cursor reports it is past the last row, so a query that
            // matches nothing yields an empty list.
            while (!cursor.isAfterLast()) {
                WorkHRTrendsEntity HRTrendEntity = new WorkHRTrendsEntity();
                HRTrendEntity.setId(cursor.getString(cursor.getColumnIndex("id")));
                HRTrendEntity.setDay(cursor.getString(cursor.getColumnIndex("day")));
                HRTrendEntity.setMemo(cursor.getString(cursor.getColumnIndex("memo")));
                HRTrendEntity.setPhysicalCond(cursor.getString(cursor.getColumnIndex("physical_cond")));
                HRTrendEntity.setEtag(cursor.getString(cursor.getColumnIndex("etag")));

                hRTrendList.add(HRTrendEntity);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hRTrendList;
    }
}
