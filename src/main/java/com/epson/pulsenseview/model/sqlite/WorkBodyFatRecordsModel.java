/*
 * Stores body fat readings in work_body_fat_records as whole-table operations: read all rows, read
 * all rows newest date first, delete all rows, or insert one reading with its id taken from the
 * entity.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkBodyFatRecordEntity;

import java.util.List;

/**
 * 体脂肪率model
 */
public class WorkBodyFatRecordsModel {

	private static final String TABLE_NAME = "work_body_fat_records";

    public static List<WorkBodyFatRecordEntity> selectAll(Database database) {
        String sql = "SELECT * FROM " + TABLE_NAME;
        return database.query(WorkBodyFatRecordEntity.class, sql);
    }

    public static List<WorkBodyFatRecordEntity> selectRecent(Database database) {
        // Sorting is on the stored date column, so the order is only chronological if the stored
        // date values sort that way.
        String sql = "SELECT * FROM " + TABLE_NAME + " order by date desc";
        return database.query(WorkBodyFatRecordEntity.class, sql);
    }

    public static void deleteAll(Database database) {
        String sql = "DELETE FROM " + TABLE_NAME;
        database.execute(sql);
    }

    public static void insertOne(Database database, WorkBodyFatRecordEntity entity) {
        // id is supplied by the entity rather than generated, so the caller decides the identifier
        // of each reading.
        String sql = "INSERT INTO " + TABLE_NAME + "( " +
                "id" +
                ", date" +
                ", value" +
                ") " +
                "VALUES (?, ?, ? )";

        database.execute(sql,
                entity.getId(),
                entity.getDate(),
                entity.getValue()
        );
    }
}
