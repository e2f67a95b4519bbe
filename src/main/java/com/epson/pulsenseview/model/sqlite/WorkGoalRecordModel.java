/*
 * Fixes the table name to work_goal_record and forwards select, delete and insert to the
 * table-parameterised methods inherited from GoalRecordModel.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkGoalRecordEntity;

import java.util.List;

public class WorkGoalRecordModel extends GoalRecordModel {

    private static final String TABLE_NAME = "work_goal_record";

    public static List<WorkGoalRecordEntity> selectAll(Database database) {
        // The extra table argument selects the inherited overload, not this method.
        return selectAll(database, TABLE_NAME);
    }

    public static void deleteAll(Database database) {
        deleteAll(database, TABLE_NAME);
    }

    public static void insertOne(Database database, WorkGoalRecordEntity entity) {
        insertOne(database, entity, TABLE_NAME);
    }
}
