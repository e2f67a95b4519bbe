/*
 * Persists weight and body-fat entries in work_weight_input_records. For both reading and writing,
 * it uses WeightInputRecordEntity from the input package rather than a sqlite entity. selectAll
 * maps every row into that entity, deleteAll empties the table, and insertOne adds one entry.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.input.WeightInputRecordEntity;

import java.util.List;

public class WorkWeightInputRecordsModel {

    private static final String TABLE_NAME = "work_weight_input_records";

    public static List<WeightInputRecordEntity> selectAll( Database database ) {
        String sql = "SELECT * FROM " + TABLE_NAME;

        return database.query( WeightInputRecordEntity.class, sql );
    }

    public static void deleteAll( Database database ) {
        String sql = "DELETE FROM " + TABLE_NAME;
        database.execute( sql );
    }

    public static void insertOne( Database database, WeightInputRecordEntity weightInputRecordEntity ) {
        // One row holds both a weight and a fat value, each with its own id. The five getters are
        // bound in the same order as this column list.
        String sql = "INSERT INTO " + TABLE_NAME + "( weight_id, fat_id, date, weight, fat) VALUES (?, ?, ?, ?, ? )";
        database.execute( sql,
                weightInputRecordEntity.getWeightId(),
                weightInputRecordEntity.getFatId(),
                weightInputRecordEntity.getDate(),
                weightInputRecordEntity.getWeight(),
                weightInputRecordEntity.getFat()
        );
    }
}
