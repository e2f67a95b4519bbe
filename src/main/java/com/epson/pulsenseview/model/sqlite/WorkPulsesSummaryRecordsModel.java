/*
 * Fixes the table name to work_pulses_summary_records and forwards read, clear and insert calls to
 * the table-parameterised methods inherited from PulsesSummaryRecordsModel.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkPulsesSummaryRecordEntity;

import java.util.List;

public class WorkPulsesSummaryRecordsModel extends PulsesSummaryRecordsModel {

    private static final String TABLE_NAME = "work_pulses_summary_records";

    public static List<WorkPulsesSummaryRecordEntity> selectAll(Database database) {
        // The table name argument picks the inherited overload.
        return selectAll(database, TABLE_NAME);
    }

    public static void deleteAll(Database database) {
        deleteAll(database, TABLE_NAME);
    }

    public static void insertOne(Database database, WorkPulsesSummaryRecordEntity entity) {
        insertOne(database, entity, TABLE_NAME);
    }
}
