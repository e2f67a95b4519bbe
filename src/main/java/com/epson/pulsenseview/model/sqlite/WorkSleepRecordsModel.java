/*
 * Fixes the table name to work_sleep_records and forwards select, delete, insert and replace to
 * the table-parameterised methods inherited from SleepRecordsModel.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;

import java.util.List;

public class WorkSleepRecordsModel extends SleepRecordsModel {

    private static final String TABLE_NAME = "work_sleep_records";

    public static List<WorkSleepRecordEntity> selectAll(Database database) {
        // The table name argument picks the inherited overload.
        return selectAll(database, TABLE_NAME);
    }

    public static void deleteAll(Database database) {
        deleteAll(database, TABLE_NAME);
    }

    public static void insertOne(Database database, WorkSleepRecordEntity entity) {
        insertOne(database, entity, TABLE_NAME);
    }

    public static void replaceOne( Database database, WorkSleepRecordEntity workSleepsRecordEntity ) {
        // The entity is handed unchanged to the inherited replaceOne, along with this table's
        // name.
        replaceOne(database, workSleepsRecordEntity, TABLE_NAME);
    }

}
