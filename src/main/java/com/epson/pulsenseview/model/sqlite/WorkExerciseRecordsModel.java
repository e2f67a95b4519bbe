/*
 * Reads, clears and fills the work_exercise_records table through the Database object passed in,
 * with static methods that keep no state of their own. selectAll maps every row into
 * WorkExerciseRecordsEntity, deleteAll empties the table, and insertOne adds one exercise row.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkExerciseRecordsEntity;

import java.util.List;

public class WorkExerciseRecordsModel {

    private static final String TABLE_NAME = "work_exercise_records";

    public static List<WorkExerciseRecordsEntity> selectAll(Database database) {
        String sql = "SELECT * FROM " + TABLE_NAME;

        return database.query(WorkExerciseRecordsEntity.class, sql);
    }

    public static void deleteAll(Database database) {
        String sql = "DELETE FROM " + TABLE_NAME;
        database.execute(sql);
    }

    public static void insertOne(Database database, WorkExerciseRecordsEntity entity) {
        // Each ? is filled by position, so the column list must stay in step with the getter order
        // below; reordering only one side would write, say, the calorie value into the type
        // column.
        String sql = "INSERT INTO " + TABLE_NAME + "( id, start_date, start_time, end_date,  end_time, type, exercise_calorie_out) VALUES (?, ?, ?, ?, ?, ?, ?)";
        database.execute(sql,
                entity.getId(),
                entity.getStartDate(),
                entity.getStartTime(),
                entity.getEndDate(),
                entity.getEndTime(),
                entity.getType(),
                entity.getExerciseCalorieOut()
        );
    }
}
