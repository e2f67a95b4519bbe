/*
 * Fixes the table name to work_meals_summary_records and forwards read, clear and insert calls to
 * the table-parameterised methods inherited from MealsSummaryRecordsModel.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkMealsSummaryRecordEntity;

import java.util.List;

public class WorkMealsSummaryRecordsModel extends MealsSummaryRecordsModel {

    private static final String TABLE_NAME = "work_meals_summary_records";

    public static List<WorkMealsSummaryRecordEntity> selectAll(Database database) {
        // The table name argument picks the inherited overload.
        return selectAll(database, TABLE_NAME);
    }

    public static void deleteAll(Database database) {
        deleteAll(database, TABLE_NAME);
    }

    public static void insertOne(Database database, WorkMealsSummaryRecordEntity entity) {
        insertOne(database, entity, TABLE_NAME);
    }
}
