/*
 * Treats work_accumulate_daily as a single-row store of daily accumulated calorie, time, step and
 * distance totals. select returns the first row or null. insertOrUpdateOne uses select to decide
 * whether to update that row by its _id or to insert the first row, doing both steps inside one
 * transaction. deleteAll empties the table, so the next insertOrUpdateOne inserts again.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkAccumulateDailyEntity;

import java.util.List;

/**
 * アクティベーション項目Model
 */
public class WorkAccumulateDailyModel {

    private static final String TABLE_NAME = "work_accumulate_daily";

    /**
     * 選択
     * @param database
     * @return
     */
    public static WorkAccumulateDailyEntity select(Database database) {
        // There is no ORDER BY, so if more than one row ever existed, which one counts as first is
        // up to SQLite.
        String sql = "SELECT * FROM " + TABLE_NAME;
        List<WorkAccumulateDailyEntity> list = database.query(WorkAccumulateDailyEntity.class, sql);

        // null means the table is empty. insertOrUpdateOne uses that to choose an insert.
        return (!list.isEmpty()) ? list.get(0) : null;
    }

    /**
     * 全削除
     *
     * データは一件のみのため一括で削除します
     *
     * @param database
     */
    public static void deleteAll(Database database) {

        String sql = "DELETE FROM " + TABLE_NAME;
        database.execute(sql);

    }

    /**
     * 挿入/更新
     *
     * データは一件のみのため、既存データがあれば更新、なければ挿入します
     *
     * @param database
     */
    public static void insertOrUpdateOne(Database database, WorkAccumulateDailyEntity entity) {

        // The existence check and the write run in the same transaction, so they act as one unit.
        database.beginTransaction();

        try {
            // 既存データの有無を確認
            WorkAccumulateDailyEntity resultEntity = WorkAccumulateDailyModel.select(database);

            // Only the row returned by select is updated, matched by its _id. Other rows, if any,
            // are left unchanged.
            if (resultEntity != null) {
                // The thirteen SET placeholders are bound in the order of the arguments below, so
                // adding a column means adding it at the same position in both lists.
                String sql = "UPDATE " + TABLE_NAME + " SET " +
                        "non_exercise_calorie = ?, " +
                        "exercise_calorie = ?, " +
                        "accumulate_excited_time = ?, " +
                        "accumulate_relaxed_time = ?, " +
                        "accumulate_restress_sleep_time = ?, " +
                        "accumulate_still_sleep_time = ?, " +
                        "accumulate_steps = ?, " +
                        "accumulate_distance = ?, " +
                        "accumulate_below_time = ?, " +
                        "accumulate_fatburn_time = ?, " +
                        "accumulate_aerobic_time = ?, " +
                        "accumulate_non_aerobic_time = ?, " +
                        "accumulate_maximum_time = ?" +
                        " WHERE _id = ?";

                // The last argument binds the WHERE _id placeholder, after the thirteen column
                // values.
                database.execute(
                        sql,
                        entity.getNonExerciseCalorie(),
                        entity.getExerciseCalorie(),
                        entity.getAccumulateExcitedTime(),
                        entity.getAccumulateRelaxedTime(),
                        entity.getAccumulateRestressSleepTime(),
                        entity.getAccumulateStillSleepTime(),
                        entity.getAccumulateSteps(),
                        entity.getAccumulateDistance(),
                        entity.getAccumulateBelowTime(),
                        entity.getAccumulateFatburnTime(),
                        entity.getAccumulateAerobicTime(),
                        entity.getAccumulateNonAerobicTime(),
                        entity.getAccumulateMaximumTime(),
                        resultEntity.get_id()
                );

            } else {
                // _id is not listed, so the database assigns it. Later updates find the row
                // through that id.
                String sql = "INSERT INTO " + TABLE_NAME + "( " +
                        "non_exercise_calorie, " +
                        "exercise_calorie, " +
                        "accumulate_excited_time, " +
                        "accumulate_relaxed_time, " +
                        "accumulate_restress_sleep_time, " +
                        "accumulate_still_sleep_time, " +
                        "accumulate_steps, " +
                        "accumulate_distance, " +
                        "accumulate_below_time, " +
                        "accumulate_fatburn_time, " +
                        "accumulate_aerobic_time, " +
                        "accumulate_non_aerobic_time, " +
                        "accumulate_maximum_time" +
                        ") " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                // Thirteen values for thirteen placeholders, in the same column order as the
                // UPDATE branch.
                database.execute(
                        sql,
                        entity.getNonExerciseCalorie(),
                        entity.getExerciseCalorie(),
                        entity.getAccumulateExcitedTime(),
                        entity.getAccumulateRelaxedTime(),
                        entity.getAccumulateRestressSleepTime(),
                        entity.getAccumulateStillSleepTime(),
                        entity.getAccumulateSteps(),
                        entity.getAccumulateDistance(),
                        entity.getAccumulateBelowTime(),
                        entity.getAccumulateFatburnTime(),
                        entity.getAccumulateAerobicTime(),
                        entity.getAccumulateNonAerobicTime(),
                        entity.getAccumulateMaximumTime()
                );

            }

            // Without this call, endTransaction in finally rolls back the update or insert.
            database.setTransactionSuccessful();


        } finally {
            database.endTransaction();
        }
    }
}
