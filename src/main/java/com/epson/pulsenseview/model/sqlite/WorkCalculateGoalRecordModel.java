/*
 * Holds calculated goal values in work_calculate_goal_record as whole-table operations: read all
 * rows, delete all rows, or insert one row. Each insert copies eight fields from the entity,
 * covering a code, a status code, calorie goals and a zone duration.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkCalculateGoalRecordEntity;

import java.util.List;

/**
 * Modelクラス
 */
public class WorkCalculateGoalRecordModel {

    private final static String TABLE_NAME = "work_calculate_goal_record";

    /**
     * 全データ取得
     *
     * @param database
     * @return List<WorkCalculateGoalRecordEntity>
     */
    public static List<WorkCalculateGoalRecordEntity> selectAll(Database database) {
        // No ORDER BY, so callers should not rely on row order.
        String sql = "SELECT * FROM " + TABLE_NAME;

        return database.query(WorkCalculateGoalRecordEntity.class, sql);
    }

    /**
     * DB全削除
     * @param database
     */
    public static void deleteAll(Database database) {

        // Every row is removed, which is how callers can reset the table before inserting fresh
        // values.
        String sql = "DELETE FROM " + TABLE_NAME;
        database.execute(sql);

    }

    /**
     * 登録
     * @param database
     * @param entity
     */
    public static void insertOne(Database database, WorkCalculateGoalRecordEntity entity) {
        // _id is not listed, so the database assigns it. The eight placeholders match the eight
        // getters below in order.
        String sql = "INSERT INTO " + TABLE_NAME + "( " +
                "code, " +
                "status_code, " +
                "goal_total_calorie_out, " +
                "goal_exercise_calorie_out, " +
                "goal_calorie_in_low, " +
                "goal_calorie_in_mid, " +
                "goal_calorie_in_high, " +
                "zone_duration " +
                " ) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

        // The arguments are bound by position, so reordering one list without the other would
        // write values into the wrong columns.
        database.execute(sql,
                entity.getCode(),
                entity.getStatusCode(),
                entity.getGoalTotalCalorieOut(),
                entity.getGoalExerciseCalorieOut(),
                entity.getGoalCalorieInLow(),
                entity.getGoalCalorieInMid(),
                entity.getGoalCalorieInHigh(),
                entity.getZoneDuration()
        );
    }
}
