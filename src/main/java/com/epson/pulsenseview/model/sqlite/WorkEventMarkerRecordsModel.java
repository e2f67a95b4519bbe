/*
 * Stores event markers in work_event_marker_records as whole-table operations: read all rows,
 * delete all rows, or insert one marker. Each insert copies the marker's own id, time, memo,
 * feeling, pulse and status from the entity.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerRecordEntity;

import java.util.List;

public class WorkEventMarkerRecordsModel {
	private static final String TABLE_NAME = "work_event_marker_records";

    /**
     * 全件検索
     * @param database
     * @return
     */
    public static List<WorkEventMarkerRecordEntity> selectAll(Database database) {
        String sql = "SELECT * FROM " + TABLE_NAME;
        // No ORDER BY, so rows are not guaranteed to be in daytime order.
        return database.query(WorkEventMarkerRecordEntity.class, sql);
    }

    /**
     * 全削除
     * @param database
     */
    public static void deleteAll(Database database) {
        String sql = "DELETE FROM " + TABLE_NAME;
        database.execute(sql);
    }

    public static void insertOne(Database database, WorkEventMarkerRecordEntity entity) {
        // id is supplied by the entity rather than generated. The six placeholders match the six
        // getters below in order.
        String sql = "INSERT INTO " + TABLE_NAME + "( " +
                "id" +
                ", daytime" +
                ", memo" +
                ", feeling" +
                ",  pulse" +
                ", status" +
                ") " +
                "VALUES (?, ?, ?, ?, ?, ?)";

        // The arguments are bound by position, so a column added to the INSERT needs a getter at
        // the same position here.
        database.execute(sql,
                entity.getId(),
                entity.getDaytime(),
                entity.getMemo(),
                entity.getFeeling(),
                entity.getPulse(),
                entity.getStatus()
        );
    }
}
