/*
 * Stores and reads the user profile in work_profile_record through the Database argument.
 * selectAll returns every row as WorkProfileRecordEntity, deleteAll clears the table, and
 * insertOne adds one profile row without touching rows already present.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkProfileRecordEntity;

import java.util.List;

public class WorkProfileRecordModel {

    private static final String TABLE_NAME = "work_profile_record";

    public static List<WorkProfileRecordEntity> selectAll(Database database) {
        String sql = "SELECT * FROM " + TABLE_NAME;

        return database.query(WorkProfileRecordEntity.class, sql);
    }

    public static void deleteAll(Database database) {
        String sql = "DELETE FROM " + TABLE_NAME;
        database.execute(sql);
    }

    public static void insertOne(Database database, WorkProfileRecordEntity entity) {
        // The eight column names, the eight placeholders and the eight getter arguments below line
        // up by position. Adding a column therefore needs a name here, another ? in VALUES and a
        // matching getter in the same slot.
        String sql = "INSERT INTO " + TABLE_NAME + "( user_id, user_name, diet_advice_flag, pic, mail_receipt_flag, mail_receipt_timestamp, service_starting_date, last_login_timestamp ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        database.execute(sql,
                entity.getUserId(),
                entity.getUserName(),
                entity.getDietAdviceFlag(),
                entity.getPic(),
                entity.getMailReceiptFlag(),
                entity.getMailReceiptTimestamp(),
                entity.getServiceStartingDate(),
                entity.getLastLoginTimestamp()
        );
    }
}
