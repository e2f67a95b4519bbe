/*
 * Stores event markers that carry location data in work_event_marker_with_position_records as
 * whole-table operations: read all rows, delete all rows, or insert one marker. Each insert copies
 * the same marker fields as the plain event marker table, plus arrival, departure, latitude and
 * longitude.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerWithPositionRecordsEntity;

import java.util.List;

public class WorkEventMarkerWithPositionRecordsModel {
	private static final String TABLE_NAME = "work_event_marker_with_position_records";

    /**
     * 全件検索
     * @param database
     * @return
     */
    public static List<WorkEventMarkerWithPositionRecordsEntity> selectAll(Database database) {
        String sql = "SELECT * FROM " + TABLE_NAME;
        // No ORDER BY, so rows are not guaranteed to be in daytime order.
        return database.query(WorkEventMarkerWithPositionRecordsEntity.class, sql);
    }

    /**
     * 全削除
     * @param database
     */
    public static void deleteAll(Database database) {
        String sql = "DELETE FROM " + TABLE_NAME;
        database.execute(sql);
    }

    public static void insertOne(Database database, WorkEventMarkerWithPositionRecordsEntity entity) {
        // id is supplied by the entity rather than generated. The first six columns match the
        // plain marker table, followed by the four position columns, ten placeholders in all.
        String sql = "INSERT INTO " + TABLE_NAME + "( " +
                "id" +
                ", daytime" +
                ", memo" +
                ", feeling" +
                ",  pulse" +
                ", status" +
                ", arrival_at" +
                ", depart_from" +
                ", latitude" +
                ", longitude " +
                ") " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        // The ten arguments are bound by position, so their order must match the column list above
        // exactly. For example, swapping latitude and longitude here would store each value in the
        // other's column.
        database.execute(sql,
                entity.getId(),
                entity.getDaytime(),
                entity.getMemo(),
                entity.getFeeling(),
                entity.getPulse(),
                entity.getStatus(),
                entity.getArrivalAt(),
                entity.getDepartFrom(),
                entity.getLatitude(),
                entity.getLongitude()
        );
    }
}
