/*
 * Fixes the table name to work_meal_records and forwards each call to the matching
 * table-parameterised method inherited from MealRecordsModel.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkMealRecordEntity;

import java.util.List;

public class WorkMealRecordsModel extends MealRecordsModel {

    private static final String TABLE_NAME = "work_meal_records";

    public static List<WorkMealRecordEntity> selectAll(Database database) {
        // Resolves to the inherited two-argument overload, so there is no recursion.
        return selectAll(database, TABLE_NAME);
    }

    public static void deleteAll(Database database) {
        deleteAll(database, TABLE_NAME);
    }

    public static void insertOne(Database database, WorkMealRecordEntity entity) {
        insertOne(database, entity, TABLE_NAME);
    }
}
