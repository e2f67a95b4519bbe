/*
 * Stores pulse measurement records in a caller-named table, each identified by its start and end
 * date and time. Queries go through Database.query into WorkPulsesRecordEntity. Writes build
 * values with createContentValues, which names all 30 columns itself instead of going through
 * SQLiteHelper. The date-range select turns "yyyy-MM-dd" days into UTC datetime bounds,
 * insertOrUpdateOne falls back to an update keyed on etag when an insert hits a constraint, and
 * deleteExpiration removes rows not updated within MONTH_OF_VALIDITY months.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;

import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PulsesRecordsModel {
    /**
     * Number of months a record may go without an update before deleteExpiration removes it.
     */
    private static final int MONTH_OF_VALIDITY = 6;

    protected static List<WorkPulsesRecordEntity> select(Database db, String whereClause, String tableName) {
        // whereClause is appended raw after the table name. It must therefore carry its own WHERE
        // keyword and any ORDER BY, and it is not bound as a parameter. A null whereClause selects
        // every row.
        String strSQL = "SELECT * FROM " + tableName;
        if (whereClause != null) {
            strSQL = strSQL + " " + whereClause;
        }
        return db.query(WorkPulsesRecordEntity.class, strSQL);
    }

    /**
     * The range runs from 00:00:00 UTC on the start day up to, but not including, 00:00:00 UTC on
     * the day after the end day. It is
     * compared as a datetime rather than a date, so the time of day matters here. Results are in
     * ascending start order.
     */
    protected static List<WorkPulsesRecordEntity> select(Database db, String startDate, String endDate, String tableName) {
        TimeZone zone = AppTimeZone.UTC;

        //"yyyy-MM-dd" を UTCタイムゾーンでパースする 同じ日付文字列をパースしても、ローカルタイムゾーンでパースするのと値が異なることに注意
        Date dateStart = DateTimeConvertHelper.getDateFromOriginalFormat(startDate, zone);
        Date dateEnd = DateTimeConvertHelper.getDateFromOriginalFormat(endDate, zone);

        //UTCで
        dateStart = UTCCalendarUtils.setMidnight(dateStart);
        // Nothing is subtracted here, which gives an exclusive bound. An end day of the 7th
        // becomes 00:00:00 on the 8th, so a record starting at 23:59:59 on the 7th is returned and
        // one starting at midnight on the 8th is not.
        dateEnd = UTCCalendarUtils.addDate(dateEnd, 1);

        //SQLite文字列にしたいので、そのままのタイムゾーンで SQL文字列にする
        String strDateStart = DateTimeConvertHelper.getDbDateTimeString(dateStart, zone);
        String strDateEnd = DateTimeConvertHelper.getDbDateTimeString(dateEnd, zone);

        // start_date and start_time are joined with a space so that datetime() reads them as a
        // single timestamp on both sides of the range.
        String strSQL = "SELECT * FROM " + tableName + " WHERE datetime(start_date || ' ' || start_time) >= datetime(?) AND datetime(start_date || ' ' || start_time) < datetime(?) ORDER BY start_date asc, start_time asc";

        return db.query(WorkPulsesRecordEntity.class, strSQL, strDateStart, strDateEnd);
    }
    protected static void deleteAll(Database db, String tableName) {
        String strSQL = "DELETE FROM " + tableName;

        db.execute(strSQL);
    }
    protected static void deleteDayTime(Database db, String start_date, String start_time, String end_date, String end_time, String tableName) {
        // All four values must match the stored strings exactly. This removes only the rows with
        // that exact measurement period and leaves overlapping periods alone.
        String strSQL = "DELETE FROM " + tableName + " WHERE start_date = ? AND start_time = ? AND end_date = ? AND end_time = ?";

        db.execute(strSQL, start_date, start_time, end_date, end_time);
    }
    protected static void deleteExpiration(Database db, String tableName) {
        // Cutoff is six months before now. A row whose updated_at date equals the cutoff day
        // survives, because the comparison is strict.
        Date expirationDate = CalendarUtils.addMonth(new Date(), -MONTH_OF_VALIDITY);

        String strDate = DateTimeConvertHelper.getDbDateString(expirationDate);
        String strSQL = "DELETE FROM " + tableName + " WHERE date(updated_at) < date(?)";

        db.execute(strSQL, strDate);
    }
    protected static void insertOne(Database db, WorkPulsesRecordEntity workPulsesRecordEntity, String tableName) {
        ContentValues values = createContentValues(workPulsesRecordEntity);
        // Runs outside any transaction and leaves failure handling to Database.insert.
        db.insert(tableName, null, values);
    }

    protected static void insertOrUpdateOne(Database db, WorkPulsesRecordEntity workPulsesRecordEntity, String tableName) {
        // The insert and any fallback update are committed together in this one transaction.
        db.beginTransaction();
        try {
            ContentValues values = createContentValues(workPulsesRecordEntity);
            try {
                db.insert(tableName, null, values);
            } catch (SQLiteConstraintException e) {
                db.update(tableName, values, "etag = ?", new String[] {workPulsesRecordEntity.getEtag()});
            } catch (net.sqlcipher.database.SQLiteConstraintException e) {
                db.update(tableName, values, "etag = ?", new String[] {workPulsesRecordEntity.getEtag()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each key must match a column name in the table. ContentValues stores each getter's value
     * under its key, null included.
     */
    private static ContentValues createContentValues(WorkPulsesRecordEntity workPulsesRecordEntity) {
        ContentValues values = new ContentValues();
        values.put("start_date", workPulsesRecordEntity.getStartDate());
        values.put("start_time", workPulsesRecordEntity.getStartTime());
        values.put("end_date", workPulsesRecordEntity.getEndDate());
        values.put("end_time", workPulsesRecordEntity.getEndTime());
        values.put("measure_mode", workPulsesRecordEntity.getMeasureMode());
        values.put("measure_duration", workPulsesRecordEntity.getMeasureDuration());
        values.put("upper_zone_limit", workPulsesRecordEntity.getUpperZoneLimit());
        values.put("lower_zone_limit", workPulsesRecordEntity.getLowerZoneLimit());
        values.put("base", workPulsesRecordEntity.getBase());
        values.put("total", workPulsesRecordEntity.getTotal());
        values.put("exercise_calorie_out", workPulsesRecordEntity.getExerciseCalorieOut());
        values.put("total_calorie_out", workPulsesRecordEntity.getTotalCalorieOut());
        values.put("below_zone_duration", workPulsesRecordEntity.getBelowZoneDuration());
        values.put("fat_burn_zone_duration", workPulsesRecordEntity.getFatBurnZoneDuration());
        values.put("aerobic_zone_duration", workPulsesRecordEntity.getAerobicZoneDuration());
        values.put("anaerobic_zone_duration", workPulsesRecordEntity.getAnaerobicZoneDuration());
        values.put("maximum_zone_duration", workPulsesRecordEntity.getMaximumZoneDuration());
        values.put("step", workPulsesRecordEntity.getStep());
        values.put("distance", workPulsesRecordEntity.getDistance());
        values.put("physical_high_stress_duration", workPulsesRecordEntity.getPhysicalHighStressDuration());
        values.put("physical_low_stress_duration", workPulsesRecordEntity.getPhysicalLowStressDuration());
        values.put("mental_high_stress_duration", workPulsesRecordEntity.getMentalHighStressDuration());
        values.put("mental_low_stress_duration", workPulsesRecordEntity.getMentalLowStressDuration());
        values.put("measure_cycle", workPulsesRecordEntity.getMeasureCycle());
        values.put("pulse", workPulsesRecordEntity.getPulse());
        values.put("pitch", workPulsesRecordEntity.getPitch());
        values.put("trend_measure_cycle", workPulsesRecordEntity.getTrendMeasureCycle());
        values.put("activity_estimate", workPulsesRecordEntity.getActivityEstimate());
        values.put("activity_trend", workPulsesRecordEntity.getActivityTrend());
        values.put("etag", workPulsesRecordEntity.getEtag());
        return values;
    }
}
