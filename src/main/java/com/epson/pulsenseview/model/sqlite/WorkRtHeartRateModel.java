/*
 * Keeps a bounded rolling set of real-time heart-rate samples in work_rt_heart_rate and offers
 * max, min and average queries over it. Each read may take a raw SQL suffix appended to its base
 * query. insertOrUpdateOne counts the rows; once the count reaches MAX_RECORD, it overwrites the
 * sample with the earliest time instead of inserting, all inside one transaction.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkRtHeartRateEntity;

import java.util.List;

public class WorkRtHeartRateModel {

    private static final String TABLE_NAME = "work_rt_heart_rate";

    /**
     * 最大レコード数
     */
    private static final int MAX_RECORD = 75;

    /**
     * condition is appended after one space exactly as given, not bound as a parameter. It must
     * therefore be a whole clause such as "WHERE ..." or "ORDER BY time ASC LIMIT 1"; null means
     * all rows.
     */
    public static List<WorkRtHeartRateEntity> select(Database database, String condition) {
        String sql = "SELECT * FROM " + TABLE_NAME;

        if(condition != null) {
            sql += " " + condition;
        }

        return database.query(WorkRtHeartRateEntity.class, sql);
    }

    public static List<WorkRtHeartRateEntity> selectMax(Database database, String condition) {
        // The literal zeros pad the select list to six columns, with the two aggregates in third
        // and fourth place. Without a GROUP BY in condition, SQLite returns exactly one row, and
        // the aggregates are NULL when no row matches.
        String sql = "SELECT " + 0 + ", " + 0 + ", max(heart_rate), " + "max(energy_expended)," + " " + 0 + ", " + 0 + " FROM " + TABLE_NAME;

        if(condition != null) {
            sql += " " + condition;
        }

        return database.query(WorkRtHeartRateEntity.class, sql);
    }

    public static List<WorkRtHeartRateEntity> selectMin(Database database, String condition) {
        // Same six-column padding as selectMax, using min.
        String sql = "SELECT " + 0 + ", " + 0 + ", min(heart_rate), " + "min(energy_expended)," + " " + 0 + ", " + 0 + " FROM " + TABLE_NAME;

        if(condition != null) {
            sql += " " + condition;
        }

        return database.query(WorkRtHeartRateEntity.class, sql);
    }

    public static List<WorkRtHeartRateEntity> selectAvg(Database database, String condition) {
        // SQLite's avg gives a floating-point result even for integer columns; for example,
        // samples 60 and 61 average to 60.5.
        String sql = "SELECT " + 0 + ", " + 0 + ", avg(heart_rate), " + "avg(energy_expended)," + " " + 0 + ", " + 0 + " FROM " + TABLE_NAME;

        if(condition != null) {
            sql += " " + condition;
        }

        return database.query(WorkRtHeartRateEntity.class, sql);
    }

    public static void deleteAll(Database database) {
        String sql = "DELETE FROM " + TABLE_NAME;
        database.execute(sql);
    }

    public static void insertOrUpdateOne(Database database, WorkRtHeartRateEntity entity) {
        // The count, the lookup of the oldest row and the write all run in one transaction, so
        // they are finished together by endTransaction.
        database.beginTransaction();

        try {
            // Fetches every row only to learn how many there are.
            List<WorkRtHeartRateEntity> list = select(database, null);
            // Example: with 74 rows the new sample is inserted, making 75. The next call finds 75,
            // so it overwrites the earliest row and the count stays at 75.
            if(list.size() >= MAX_RECORD) {
                list = select(database, " ORDER BY time ASC LIMIT 1");
                // The oldest row is matched by its time value. If several rows share that time,
                // all of them receive the new sample.
                String sql = "UPDATE " + TABLE_NAME + " SET time = ?, heart_rate = ?, energy_expended = ? WHERE time = ?";
                database.execute(sql,
                        entity.getTime(),
                        entity.getHeartRate(),
                        entity.getEnergyExpended(),
                        list.get(0).getTime()
                );
            } else {
                String sql = "INSERT INTO " + TABLE_NAME + "( time, heart_rate, energy_expended) VALUES (?, ?, ?)";
                database.execute(sql,
                        entity.getTime(),
                        entity.getHeartRate(),
                        entity.getEnergyExpended()
                );
            }
            // Reached only after the write succeeds; an exception skips it and goes straight to
            // endTransaction.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
