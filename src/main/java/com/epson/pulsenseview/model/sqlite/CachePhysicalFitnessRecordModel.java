/*
 * Binds PhysicalFitnessRecordModel's operations to cache_physical_fitness_record: read all, delete
 * all, prune expired rows, and upsert a list.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkPhysicalFitnessRecordEntity;

import java.util.List;

public class CachePhysicalFitnessRecordModel extends PhysicalFitnessRecordModel {
    private static final String TABLE_NAME = "cache_physical_fitness_record";


    /**
     * 体力推定スコア記録の全件取得
     * @param db データベース
     * @return List<WorkPhysicalFitnessRecordEntity>
     */
    public static List<WorkPhysicalFitnessRecordEntity> selectAll(final Database db) {

        return selectAll(db, TABLE_NAME);
    }


    /**
     * 体力推定スコア記録の全件削除
     * @param db データベース
     */
    public static void deleteAll(final Database db) {

        deleteAll(db, TABLE_NAME);
    }


    /**
     * 有効期限切れの体力推定記録を削除
     *
     * @param db データベース
     */
    public static void deleteExpiration(final Database db) {

        deleteExpiration(db, TABLE_NAME);
    }


    /**
     * 体力推定スコア記録の挿入
     * @param db データベース
     * @param fitnessRecords リリースあたのAPIレスポンス
     */
    public static void insertOrUpdateAll(final Database db, List<WorkPhysicalFitnessRecordEntity> fitnessRecords) {

        // The records are upserted one by one through the parent in list order, with no enclosing
        // transaction opened here.
        for (WorkPhysicalFitnessRecordEntity record : fitnessRecords) {
            insertOrUpdateOne(db, record, TABLE_NAME);
        }
    }
}
