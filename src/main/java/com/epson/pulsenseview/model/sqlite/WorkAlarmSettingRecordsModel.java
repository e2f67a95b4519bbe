/*
 * Stores alarm settings in work_alarm_setting_records as whole-table operations: read every row,
 * delete every row, or add one row whose six columns are copied from the entity.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkAlarmSettingRecordEntity;

import java.util.List;

/**
 * Alarm設定用モデルクラス
 */
public class WorkAlarmSettingRecordsModel {
    private static final String TABLE_NAME = "work_alarm_setting_records";

    /**
     * 全件取得
     * @param database
     * @return
     */
    public static List<WorkAlarmSettingRecordEntity> selectAll(Database database) {
        String sql = "SELECT * FROM " + TABLE_NAME;
        // Rows come back in no guaranteed order, since the query has no ORDER BY.
        return database.query(WorkAlarmSettingRecordEntity.class, sql);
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
    public static void insertOne(Database database, WorkAlarmSettingRecordEntity entity) {
        // _id is not listed, so the database assigns it. The six placeholders are bound in the
        // same column order as the getters passed below.
        String sql = "INSERT INTO " + TABLE_NAME + "( " +
                "alarm_no, " +
                "enable_flag, " +
                " alarm_time, " +
                " move_day, " +
                " check_window, " +
                " delete_flag " +
                ") " +
                "VALUES (?, ?, ?, ?, ?, ?)";

        // A duplicate alarm_no is inserted as another row unless the table schema forbids it. This
        // method does no check of its own.
        database.execute(sql,
                entity.getAlarmNo(),
                entity.getEnableFlag(),
                entity.getAlarmTime(),
                entity.getMoveDay(),
                entity.getCheckWindow(),
                entity.getDeleteFlag()
        );

    }
}
