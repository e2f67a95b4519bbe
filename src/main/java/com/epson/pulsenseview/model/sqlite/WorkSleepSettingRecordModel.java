/*
 * Reads, clears and fills work_sleep_setting_record through the Database argument. selectAll maps
 * every row into WorkSleepSettingRecordEntity, deleteAll empties the table, and insertOne adds one
 * setting row without removing existing ones.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkSleepSettingRecordEntity;

import java.util.List;

public class WorkSleepSettingRecordModel {

    private static final String TABLE_NAME = "work_sleep_setting_record";

    public static List<WorkSleepSettingRecordEntity> selectAll(Database database) {
        String sql = "SELECT * FROM " + TABLE_NAME;

        return database.query(WorkSleepSettingRecordEntity.class, sql);
    }

    public static void deleteAll(Database database) {
        String sql = "DELETE FROM " + TABLE_NAME;
        database.execute(sql);
    }

    public static void insertOne(Database database, WorkSleepSettingRecordEntity entity) {
        // Only three columns are written, bound by position in order: enable flag, start time, end
        // time.
        String sql = "INSERT INTO " + TABLE_NAME + "( enable_flag, start_time,  end_time ) VALUES (?, ?, ?)";
        database.execute(sql,
                entity.getEnableFlag(),
                entity.getStartTime(),
                entity.getEndTime()
                );
    }
}
