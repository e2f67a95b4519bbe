/*
 * Fixes the table name to work_sleeps_summary_records and forwards read, clear and insert calls to
 * the table-parameterised methods inherited from SleepsSummaryRecordsModel.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkSleepsSummaryRecordEntity;

import java.util.List;

public class WorkSleepsSummaryRecordsModel extends SleepsSummaryRecordsModel {

    private static final String TABLE_NAME = "work_sleeps_summary_records";

    public static List<WorkSleepsSummaryRecordEntity> selectAll(Database database) {
        // The extra table argument picks the inherited overload.
        return selectAll(database, TABLE_NAME);
    }

    public static void deleteAll(Database database) {
        deleteAll(database, TABLE_NAME);
    }

    public static void insertOne(Database database, WorkSleepsSummaryRecordEntity entity) {
        insertOne(database, entity, TABLE_NAME);
    }

}
