/*
 * Stores meal records in a table named by the caller, mapping rows to entities through
 * Database.query and entities to values through SQLiteHelper. select and delete compute their
 * bounds the same way: "yyyy-MM-dd" strings are parsed in UTC, widened to cover the whole start
 * and end day, and formatted back into SQLite date strings for an inclusive date() comparison.
 * deleteExpiration trims rows whose updated_at is more than MONTH_OF_VALIDITY months old.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;

import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.entity.sqlite.WorkMealRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.SQLiteHelper;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MealRecordsModel {
    /**
     * Number of months a row may go without an update before deleteExpiration removes it.
     */
    private static final int MONTH_OF_VALIDITY = 6;

    protected static List<WorkMealRecordEntity> selectAll(Database db, String tableName) {
        String strSQL = "SELECT * FROM " + tableName;

        return db.query(WorkMealRecordEntity.class, strSQL);
    }
    protected static List<WorkMealRecordEntity> select(Database db, String startDate, String endDate, String tableName) {
        TimeZone zone = AppTimeZone.UTC;

        //"yyyy-MM-dd" を UTCタイムゾーンでパースする 同じ日付文字列をパースしても、ローカルタイムゾーンでパースするのと値が異なることに注意
        Date dateStart = DateTimeConvertHelper.getDateFromOriginalFormat(startDate, zone);
        Date dateEnd = DateTimeConvertHelper.getDateFromOriginalFormat(endDate, zone);

        //UTCで
        dateStart = UTCCalendarUtils.setMidnight(dateStart); //こうなる 2016-09-01T00:00:00.000Z
        // Adding a day and then taking off a minute keeps the end on the same calendar day.
        // Because the WHERE compares through date(), only that day part counts, so the whole last
        // day is included.
        dateEnd = UTCCalendarUtils.addMinute(UTCCalendarUtils.addDate(dateEnd, 1), -1); //こうなる 2016-09-07T23:59:00.000Z

        //SQLite文字列にしたいので、そのままのタイムゾーンで SQL文字列にする
        String strDateStart = DateTimeConvertHelper.getDbDateString(dateStart, zone);
        String strDateEnd = DateTimeConvertHelper.getDbDateString(dateEnd, zone);

        // Both bounds are inclusive. There is no ORDER BY, so row order is left to SQLite.
        String strSQL = "SELECT * FROM " + tableName + " WHERE date(date) >= date(?) AND date(date) <= date(?)";

        return db.query(WorkMealRecordEntity.class, strSQL, strDateStart, strDateEnd);
    }
    protected static void deleteAll(Database db, String tableName) {
        String strSQL = "DELETE FROM " + tableName;
        db.execute(strSQL);
    }
    protected static void delete(Database db, String start, String end, String tableName) {
        TimeZone zone = AppTimeZone.UTC;

        //"yyyy-MM-dd" を UTCタイムゾーンでパースする 同じ日付文字列をパースしても、ローカルタイムゾーンでパースするのと値が異なることに注意
        Date dateStart = DateTimeConvertHelper.getDateFromOriginalFormat(start, zone);
        Date dateEnd = DateTimeConvertHelper.getDateFromOriginalFormat(end, zone);
        //UTCで
        dateStart = UTCCalendarUtils.setMidnight(dateStart); //こうなる 2016-09-01T00:00:00.000Z
        dateEnd = UTCCalendarUtils.addMinute(UTCCalendarUtils.addDate(dateEnd, 1), -1); //こうなる 2016-09-07T23:59:00.000Z


        //SQLite文字列にしたいので、そのままのタイムゾーンで SQL文字列にする
        String strDateStart = DateTimeConvertHelper.getDbDateString(dateStart, zone);
        String strDateEnd = DateTimeConvertHelper.getDbDateString(dateEnd, zone);

        // Uses the same bounds as select, so deleting a range removes exactly the rows select
        // returns for it.
        String strSQL = "DELETE FROM " + tableName + " WHERE date(date) >= date(?) AND date(date) <= date(?)";

        db.execute(strSQL, strDateStart, strDateEnd);
    }
    protected static void deleteExpiration(Database db, String tableName) {
        // The cutoff is now minus six months, compared strictly. Run on the 15th, this deletes
        // rows last updated before the 15th six months earlier and keeps rows updated on that day.
        Date expirationDate = CalendarUtils.addMonth(new Date(), -MONTH_OF_VALIDITY);

        // Formatted without the UTC zone passed in select and delete, so the cutoff day follows
        // getDbDateString's own zone handling.
        String strDate = DateTimeConvertHelper.getDbDateString(expirationDate);
        String strSQL = "DELETE FROM " + tableName + " WHERE date(updated_at) < date(?)";

        db.execute(strSQL, strDate);
    }
    protected static void insertOne(Database db, WorkMealRecordEntity workPulsesRecordEntity, String tableName) {
        ContentValues values = SQLiteHelper.createContentValues(db, tableName, workPulsesRecordEntity);
        // No transaction or catch here, so any failure is handled only as Database.insert handles
        // it.
        db.insert(tableName, null, values);
    }
}
