/*
 * Stores the meal calorie matrix in work_calorie_matrix_records, one row per meal time zone
 * holding heavy, normal and light values. Callers can read all rows, delete all rows or insert one
 * row.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkCalorieMatrixRecordEntity;

import java.util.List;

/**
 * 食事カロリーマトリクスModel
 */
public class WorkCalorieMatrixRecordsModel {
    private static final String TABLE_NAME = "work_calorie_matrix_records";

    /**
     * 全件検索
     * @param database
     * @return
     */
    public static List<WorkCalorieMatrixRecordEntity> selectAll(Database database) {
        String sql = "SELECT * FROM " + TABLE_NAME;
        // No ORDER BY, so rows come back in whatever order SQLite returns.
        return database.query(WorkCalorieMatrixRecordEntity.class, sql);
    }

    /**
     * 全削除
     * @param database
     */
    public static void deleteAll(Database database) {
        String sql = "DELETE FROM " + TABLE_NAME;
        database.execute(sql);
    }

    /**
     * 登録
     * @param database
     * @param entity
     */
    public static void insertOne(Database database, WorkCalorieMatrixRecordEntity entity) {

        // _id is not listed, so the database assigns it. The four placeholders match the four
        // getters below in order.
        String sql = "INSERT INTO " + TABLE_NAME + "( " +
                "meal_time_zone, " +
                "heavy, " +
                "normal, " +
                "light" +
                ") " +
                "VALUES (?, ?, ?, ?)";

        // A repeated meal_time_zone is inserted as another row unless the schema forbids it. This
        // method does no check of its own.
        database.execute(sql,
                entity.getMealTimeZone(),
                entity.getHeavy(),
                entity.getNormal(),
                entity.getLight());

    }
}
