/*
 * Fixes the table name to work_physical_fitness_record and forwards read, clear and insert calls
 * to the table-parameterised methods inherited from PhysicalFitnessRecordModel.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkPhysicalFitnessRecordEntity;

import java.util.List;

public class WorkPhysicalFitnessRecordModel extends PhysicalFitnessRecordModel {

    private static final String TABLE_NAME = "work_physical_fitness_record";

    public static List<WorkPhysicalFitnessRecordEntity> selectAll(Database database) {
        // The extra table argument picks the inherited overload, not this method.
        return selectAll(database, TABLE_NAME);
    }

    public static void deleteAll(Database database) {
        deleteAll(database, TABLE_NAME);
    }

    public static void insertOne(Database database, WorkPhysicalFitnessRecordEntity entity) {
        insertOne(database, entity, TABLE_NAME);
    }
}
