/*
 * Binds work_pulses_records to the helpers inherited from PulsesRecordsModel. Unlike most sibling
 * classes, it offers a filtered select in place of selectAll.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkPulsesRecordEntity;

import java.util.List;

public class WorkPulsesRecordsModel extends PulsesRecordsModel {

    private static final String TABLE_NAME = "work_pulses_records";

    public static List<WorkPulsesRecordEntity> select(Database database, String condition) {
        // condition is forwarded unchanged, together with the table name, to the inherited select.
        return select(database, condition, TABLE_NAME);
    }

    public static void deleteAll(Database database) {
        deleteAll(database, TABLE_NAME);
    }

    public static void insertOne(Database database, WorkPulsesRecordEntity entity) {
        insertOne(database, entity, TABLE_NAME);
    }

}
