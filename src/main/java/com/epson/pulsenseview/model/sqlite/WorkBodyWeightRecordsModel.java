/*
 * Points the table-name helpers inherited from BodyWeightRecordsModel at work_body_weight_records.
 * It adds selectRecent, a query of its own that returns rows ordered by date, newest first.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;

import java.util.List;

/**
 * ワーク用身長体重情報Model
 */
public class WorkBodyWeightRecordsModel extends BodyWeightRecordsModel{
    private static final String TABLE_NAME = "work_body_weight_records";

    /**
     * 全件取得
     * @param database
     * @return List<WorkBodyWeightRecordEntity>
     */
    public static List<WorkBodyWeightRecordEntity> selectAll(Database database) {
        // The two-argument call resolves to the inherited overload that takes the table name.
        return selectAll(database, TABLE_NAME);
    }

    public static List<WorkBodyWeightRecordEntity> selectRecent(Database database) {
        // This is the only query written here rather than inherited. It sorts the stored date
        // values in descending order.
        String sql = "SELECT * FROM " + TABLE_NAME + " order by date desc";
        return database.query(WorkBodyWeightRecordEntity.class, sql);
    }

    /**
     * 全削除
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
    public static void insertOne(Database database, WorkBodyWeightRecordEntity entity) {
        insertOne(database, entity, TABLE_NAME);
    }

    /**
     * 登録・更新
     * 日付が同じデータが存在する場合は更新、無い場合は登録
     * @param database
     * @param entity
     */
    public static void insertOrUpdateOne(Database database, WorkBodyWeightRecordEntity entity) {
        // Matching an existing row and choosing between update and insert are handled by the
        // inherited three-argument method.
        insertOrUpdateOne(database, entity, TABLE_NAME);
    }
}
