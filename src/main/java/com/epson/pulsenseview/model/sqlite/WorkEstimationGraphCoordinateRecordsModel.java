/*
 * Stores estimated weight graph points in work_estimation_graph_coordinate_record. It reads and
 * writes the input-layer WeightInputGraphCoordinatesEntity directly, with no separate database
 * entity. Callers can read all rows, delete all rows or insert one point.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.input.WeightInputGraphCoordinatesEntity;

import java.util.List;

public class WorkEstimationGraphCoordinateRecordsModel {

	private static final String TABLE_NAME = "work_estimation_graph_coordinate_record";

    public static List<WeightInputGraphCoordinatesEntity> selectAll(Database database) {
        String sql = "SELECT * FROM " + TABLE_NAME;
        // No ORDER BY, so callers needing points in date order must sort them.
        return database.query(WeightInputGraphCoordinatesEntity.class, sql);
    }

    public static void deleteAll(Database database) {
        String sql = "DELETE FROM " + TABLE_NAME;
        database.execute(sql);
    }

    public static void insertOne(Database database, WeightInputGraphCoordinatesEntity entity) {
        // coordinates_id comes from the entity rather than being generated. The three placeholders
        // match the three getters below in order.
        String sql = "INSERT INTO " + TABLE_NAME + "( " +
                "coordinates_id" +
                ", date" +
                ", weight" +
                "  ) " +
                "VALUES (?, ?, ?)";

        database.execute(sql,
                entity.getCoordinatesId(),
                entity.getDate(),
                entity.getWeight()
        );
    }
}
