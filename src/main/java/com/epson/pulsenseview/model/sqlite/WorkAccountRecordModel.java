/*
 * Points the table-name helpers inherited from AccountRecordModel at the work_account_record
 * table, giving callers fixed-table selectAll, deleteAll and insertOne.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;

import java.util.List;

/**
 * アカウント情報Modelクラス
 */
public class WorkAccountRecordModel extends AccountRecordModel {

    private static final String TABLE_NAME = "work_account_record";

    /**
     * 全件取得
     * @param database
     * @return List<WorkAccountRecordEntity>
     */
    public static List<WorkAccountRecordEntity> selectAll(Database database) {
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
    public static void insertOne(Database database, WorkAccountRecordEntity entity) {
        insertOne(database, entity, TABLE_NAME);
    }
}
