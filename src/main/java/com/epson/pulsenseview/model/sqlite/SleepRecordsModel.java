/*
 * Static helpers for a sleep record table named by the caller. Range reads and range deletes widen
 * the caller's start and end strings to whole UTC days and match rows on end_date joined with
 * end_time. The etag column splits rows into two groups. selectLocal returns rows whose etag
 * contains '-' and does not start with '+'. deleteWeb removes the other group within the range.
 * generateDummyETagAfterUpload produces '+'-prefixed tags, which fall into the group deleteWeb
 * removes. Only insertOrIgnore wraps its work in a transaction.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;
import android.util.Log;

import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.SQLiteHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SleepRecordsModel {
    /**
     * サマリー表示機能　有効期限（現在日時を起点に６ヶ月）
     */
    private static final int MONTH_OF_VALIDITY = 6;

    //テーブルから全レコード取得する
    protected static List<WorkSleepRecordEntity> selectAll(Database db, String tbName) {
        String query = "SELECT * FROM " + tbName;
        return db.query(WorkSleepRecordEntity.class, query);
    }

    //YEAR.MonthかYEAR.MONTH.DAYを条件にテーブルからレコード取得する
    protected static List<WorkSleepRecordEntity> select
    (Database db, String startDate, String endDate, String tbName) {
        // The start is moved to midnight UTC. The end is moved forward one day and back one
        // minute, so an end parsed at 00:00 becomes 23:59 of that same day, which includes the
        // whole end day.
        TimeZone timeZone = AppTimeZone.UTC;
        Date stt = DateTimeConvertHelper.getDateFromOriginalFormat(startDate, timeZone);
        Date ett = DateTimeConvertHelper.getDateFromOriginalFormat(endDate, timeZone);
        stt = UTCCalendarUtils.setMidnight(stt);

        ett = UTCCalendarUtils.addDate(ett, 1);
        ett = UTCCalendarUtils.addMinute(ett, -1);

        startDate = DateTimeConvertHelper.getDbDateTimeString(stt, timeZone);
        endDate = DateTimeConvertHelper.getDbDateTimeString(ett, timeZone);

        // Joining with a space forms "date time" for datetime(). A row whose end_date or end_time
        // is null yields null and never matches either bound.
        String query = "SELECT * FROM " + tbName + " WHERE " +
                "datetime(end_date || ' ' || end_time) >= datetime(?) AND " +
                "datetime(end_date || ' ' || end_time) <= datetime(?)";
        return db.query(WorkSleepRecordEntity.class, query, startDate, endDate);
    }

    //YEAR.MonthかYEAR.MONTH.DAYを条件に、etagの形式で絞り込んだレコードをテーブルから取得する
    protected static List<WorkSleepRecordEntity> selectLocal
    (Database db, String startDate, String endDate, String tbName) {
        TimeZone timeZone = AppTimeZone.UTC;
        Date stt = DateTimeConvertHelper.getDateFromOriginalFormat(startDate, timeZone);
        Date ett = DateTimeConvertHelper.getDateFromOriginalFormat(endDate, timeZone);
        stt = UTCCalendarUtils.setMidnight(stt);

        ett = UTCCalendarUtils.addDate(ett, 1);
        ett = UTCCalendarUtils.addMinute(ett, -1);

        startDate = DateTimeConvertHelper.getDbDateTimeString(stt, timeZone);
        endDate = DateTimeConvertHelper.getDbDateTimeString(ett, timeZone);

        // This uses the same window as select, narrowed to etags that contain '-' and do not begin
        // with '+'. Rows with a null etag fail both LIKE tests and are left out.
        String query = "SELECT * FROM " + tbName + " WHERE " +
                "datetime(end_date || ' ' || end_time) >= datetime(?) AND " +
                "datetime(end_date || ' ' || end_time) <= datetime(?) AND " +
                "etag LIKE '%-%' AND " +
                "etag NOT LIKE '+%'";
        return db.query(WorkSleepRecordEntity.class, query, startDate, endDate);
    }

    //テーブルから全レコード削除する
    protected static void deleteAll(Database db, String tbName) {
        String query = "DELETE FROM " + tbName;
        db.execute(query);
    }

    //YEAR.MonthかYEAR.MONTH.DAYを条件にテーブルからレコードを削除する
    protected static void delete
    (Database db, String startDate, String endDate, String tbName) {
        TimeZone timeZone = AppTimeZone.UTC;
        Date stt = DateTimeConvertHelper.getDateFromOriginalFormat(startDate, timeZone);
        Date ett = DateTimeConvertHelper.getDateFromOriginalFormat(endDate, timeZone);
        stt = UTCCalendarUtils.setMidnight(stt);

        ett = UTCCalendarUtils.addDate(ett, 1);
        ett = UTCCalendarUtils.addMinute(ett, -1);

        startDate = DateTimeConvertHelper.getDbDateTimeString(stt, timeZone);
        endDate = DateTimeConvertHelper.getDbDateTimeString(ett, timeZone);

        // The window and predicate are the same as in select, so this removes exactly the rows
        // select would return for the same arguments.
        String query = "DELETE FROM " + tbName + " WHERE " +
                "datetime(end_date || ' ' || end_time) >= datetime(?) AND " +
                "datetime(end_date || ' ' || end_time) <= datetime(?)";
        db.execute(query, startDate, endDate);
    }

    //YEAR.MonthかYEAR.MONTH.DAYを条件にテーブルからweb先にある記録を削除する
    protected static void deleteWeb
    (Database db, String startDate, String endDate, String tbName) {
        TimeZone timeZone = AppTimeZone.UTC;
        Date stt = DateTimeConvertHelper.getDateFromOriginalFormat(startDate, timeZone);
        Date ett = DateTimeConvertHelper.getDateFromOriginalFormat(endDate, timeZone);
        stt = UTCCalendarUtils.setMidnight(stt);

        ett = UTCCalendarUtils.addDate(ett, 1);
        ett = UTCCalendarUtils.addMinute(ett, -1);

        startDate = DateTimeConvertHelper.getDbDateTimeString(stt, timeZone);
        endDate = DateTimeConvertHelper.getDbDateTimeString(ett, timeZone);

        // The etag condition is the exact negation of selectLocal's filter. Within the window, a
        // non-null etag row is either returned by selectLocal or deleted here, never both.
        // Null-etag rows match neither.
        String query = "DELETE FROM " + tbName + " WHERE " +
                "datetime(end_date || ' ' || end_time) >= datetime(?) AND " +
                "datetime(end_date || ' ' || end_time) <= datetime(?) AND " +
                "(" + "etag LIKE '+%' OR " +
                "etag NOT LIKE '%-%')";
        db.execute(query, startDate, endDate);
    }

    protected static void deleteETag
    (Database db, String etag, String tbName) {
        // A null etag makes the method log at debug level and return without touching the table.
        if (etag == null) {
            LogUtils.d("It is forbidden to specify a null in the etag.");
            return;
        }
        String query = "DELETE FROM " + tbName + " WHERE etag = ?";
        db.execute(query, etag);
    }

    //テーブルから指定したレコードを削除する
    //一定の有効期限が切れた時間を削除する
    protected static void deleteExpiration(Database db, String tbName) {
        // The cutoff is the same six-month rule as in the summary model, but this delete runs
        // without a transaction.
        String keepDate = DateTimeConvertHelper.getDbDateString(
                CalendarUtils.addMonth(new Date(), -MONTH_OF_VALIDITY));
        String query = "DELETE FROM " + tbName + " WHERE date(updated_at) < date(?)";
        db.execute(query, keepDate);
    }

    //テーブルに指定したレコードを挿入する
    protected static void insertOne(Database db, WorkSleepRecordEntity entity, String tbName) {
        ContentValues values = SQLiteHelper.createContentValues(db, tbName, entity);
        db.insert(tbName, null, values);
    }

    //テーブルにレコードを挿入し、制約違反の時は無視する
    protected static void insertOrIgnore(Database db, WorkSleepRecordEntity entity, String tbName) {
        // A constraint conflict is logged at verbose level and the transaction still commits. Any
        // other exception rolls back and propagates.
        db.beginTransaction();
        try {
            ContentValues values = SQLiteHelper.createContentValues(db, tbName, entity);
            try {
                db.insert(tbName, null, values);
            } catch (android.database.sqlite.SQLiteConstraintException e) {
                Log.v("insertOrIgnore", "Insert failure. android.database.sqlite.SQLiteConstraintException");
            } catch (net.sqlcipher.database.SQLiteConstraintException e) {
                Log.v("insertOrIgnore", "Insert failure. net.sqlcipher.database.SQLiteConstraintException");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //etagを条件にテーブルのレコードを更新する
    protected static void updateOne(Database db, WorkSleepRecordEntity entity, String condition, String tbName) {
        // Every row whose etag equals condition receives the entity's values. If no etag equals
        // condition, nothing changes.
        ContentValues values = SQLiteHelper.createContentValues(db, tbName, entity);
        db.update(tbName, values, "etag = ?", new String[]{condition});
    }

    //テーブルから指定したレコードを入れ替える
    protected static void replaceOne(Database db, WorkSleepRecordEntity entity, String tbName) {
        ContentValues values = SQLiteHelper.createContentValues(db, tbName, entity);
        db.replace(tbName, null, values);
    }

    /**
     * The tag is the year without its first two characters, then the whole month, then the day
     * without its first two characters, then id; year "wxyz", month "mm", day "pqrs" and id "7"
     * give "yzmmrs7". A year or day shorter than two characters throws
     * StringIndexOutOfBoundsException.
     */
    public static String generateDummyETag(String year, String month, String day, String id) {
        return year.substring(2) + month + day.substring(2) + id;
    }

    public static String generateDummyETagAfterUpload(String year, String month, String day, String id) {
        // This is the same tag as generateDummyETag with a leading '+'. That prefix makes
        // deleteWeb's "LIKE '+%'" match the row and keeps selectLocal from returning it.
        return "+" + year.substring(2) + month + day.substring(2) + id;
    }
}
