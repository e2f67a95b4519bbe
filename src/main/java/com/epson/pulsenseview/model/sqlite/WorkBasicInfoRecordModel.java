/*
 * Points the table-name helpers inherited from BasicInfoRecordModel at work_basic_info_record,
 * giving callers fixed-table selectAll, deleteAll and insertOne.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkBasicInfoRecordEntity;

import java.util.List;

public class WorkBasicInfoRecordModel extends BasicInfoRecordModel {
    private static final String TABLE_NAME = "work_basic_info_record";

    /**
     * 全件取得
     * @param database
     * @return List<WorkBasicInfoRecordEntity>
     */
    public static List<WorkBasicInfoRecordEntity> selectAll(Database database) {
        // The two-argument call resolves to the inherited overload that takes the table name.
        return selectAll(database, TABLE_NAME);
    }

    /**
     * DB全削除
     * @param database
     */
    public static void deleteAll(Database database) {
        deleteAll(database, TABLE_NAME);
    }

    /**
     * 登録
     * @param database
     * @param entity
     */
    public static void insertOne(Database database, WorkBasicInfoRecordEntity entity) {
        insertOne(database, entity, TABLE_NAME);
    }
}
