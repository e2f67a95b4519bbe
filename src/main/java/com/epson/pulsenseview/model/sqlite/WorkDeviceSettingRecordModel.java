/*
 * Stores device settings in work_device_setting_record as whole-table operations: read all rows,
 * delete all rows, or insert one row. Each insert copies the LED flag, vibration flags,
 * information zone and update time from the entity.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkDeviceSettingRecordEntity;

import java.util.List;

/**
 * Modelクラス
 */
public class WorkDeviceSettingRecordModel {

    private final static String TABLE_NAME = "work_device_setting_record";

    /**
     * 全データ取得
     *
     * @param database
     * @return List<WorkDeviceSettingRecordEntity>
     */
    public static List<WorkDeviceSettingRecordEntity> selectAll(Database database) {
        // No ORDER BY, so callers should not rely on row order.
        String sql = "SELECT * FROM " + TABLE_NAME;

        return database.query(WorkDeviceSettingRecordEntity.class, sql);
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
    public static void insertOne(Database database, WorkDeviceSettingRecordEntity entity) {

        // _id is not listed, so the database assigns it. The five placeholders match the five
        // getters below in order.
        String sql = "INSERT INTO " + TABLE_NAME + "( " +
                "led_flag, " +
                "vibration_flag, " +
                "vibration_flag_detail, " +
                "information_zone, " +
                "updated_at_time " +
                ") " +
                "VALUES (?, ?, ?, ?, ?)";

        // The arguments are bound by position, so a column added to the INSERT needs a getter at
        // the same position here.
        database.execute(sql,
                entity.getLedFlag(),
                entity.getVibrationFlag(),
                entity.getVibrationFlagDetail(),
                entity.getInformationZone(),
                entity.getUpdatedAtTime()
        );
    }
}
