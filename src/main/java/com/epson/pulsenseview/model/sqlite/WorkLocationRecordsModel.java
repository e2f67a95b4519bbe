/*
 * Static accessors for the work_location_records table: selectAll maps every row into
 * WorkLocationRecordEntity, deleteAll empties the table, and insertOne writes one location row.
 * All work goes through the Database argument, so the methods share no state.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkLocationRecordEntity;

import java.util.List;

public class WorkLocationRecordsModel {

    private static final String TABLE_NAME = "work_location_records";
    public static List<WorkLocationRecordEntity> selectAll(Database database) {
        String sql = "SELECT * FROM " + TABLE_NAME;

        return database.query(WorkLocationRecordEntity.class, sql);
    }

    public static void deleteAll(Database database) {
        String sql = "DELETE FROM " + TABLE_NAME;
        database.execute(sql);
    }

    public static void insertOne(Database database, WorkLocationRecordEntity entity) {
        // Five placeholders, bound in column order: id, arrival, departure, then latitude and
        // longitude.
        String sql = "INSERT INTO " + TABLE_NAME + "(id, arrival_at, depart_from, latitude, longitude) VALUES(?, ?, ?, ?, ?)";
        database.execute(sql,
                entity.getId(),
                entity.getArrivalAt(),
                entity.getDepartFrom(),
                entity.getLatitude(),
                entity.getLongitude()
        );
    }

}
