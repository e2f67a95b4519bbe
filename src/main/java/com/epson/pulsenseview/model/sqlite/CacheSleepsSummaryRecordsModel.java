/*
 * Binds the inherited sleep-summary operations to the cache_sleeps_summary_records table. Reads
 * and deletes forward directly to the parent overloads. The bulk insert-or-update runs every
 * element inside one transaction so the list is written as a unit.
 */
package com.epson.pulsenseview.model.sqlite;

import android.database.SQLException;

import com.epson.pulsenseview.entity.sqlite.WorkSleepsSummaryRecordEntity;

import java.util.List;

public class CacheSleepsSummaryRecordsModel extends SleepsSummaryRecordsModel {
    public static final String TABLE_NAME = "cache_sleeps_summary_records";

    public static List<WorkSleepsSummaryRecordEntity> selectAll(Database db) {
        return selectAll(db, TABLE_NAME);
    }

    public static List<WorkSleepsSummaryRecordEntity> select(Database db, String from, String to) {
        return select(db, from, to, TABLE_NAME);
    }

    public static List<WorkSleepsSummaryRecordEntity> selectExistMinPulse(Database db, String from, String to) {
        return selectExistMinPulse(db, from, to, TABLE_NAME);
    }

    public static void deleteAll(Database db) {
        deleteAll(db, TABLE_NAME);
    }

    public static void deleteExpiration(Database db) {
        deleteExpiration(db, TABLE_NAME);
    }

    public static void delete(Database db, String checkDate) {
        delete(db, checkDate, TABLE_NAME);
    }

    public static void insertOrUpdateAll(Database db, List<WorkSleepsSummaryRecordEntity> workSleepsSummaryRecordList) {
        // One transaction around the whole loop: either every record is inserted or updated, or,
        // on an exception, none of them are kept.
        db.beginTransaction();

        try {
            for(WorkSleepsSummaryRecordEntity record : workSleepsSummaryRecordList) {
                insertOrUpdateOne(db, record, TABLE_NAME);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }
    }
}
