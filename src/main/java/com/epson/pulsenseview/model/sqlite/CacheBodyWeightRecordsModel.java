/*
 * Applies BodyWeightRecordsModel's operations to cache_body_weight_records: full read, latest-date
 * read, full delete, expiry pruning and upserts. The list upsert runs all its per-record
 * insert-or-update calls within one enclosing transaction.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;

import java.util.List;

/**
 * 体重記録キャッシュテーブルに対する操作
 */
public class CacheBodyWeightRecordsModel extends BodyWeightRecordsModel {

    public static final String TABLE_NAME = "cache_body_weight_records";

    /**
     * 体重記録キャッシュテーブルの全件数取得
     * @param db データベース
     * @return List<WorkBodyWeightRecordEntity>
     */
    public static List<WorkBodyWeightRecordEntity> selectAll(final Database db) {
        return selectAll(db, TABLE_NAME);
        }

    /**
     * 体重記録キャッシュテーブルの最終日取得
     * @param db データベース
     * @return List<WorkBodyWeightRecordEntity>
     */
     public static List<WorkBodyWeightRecordEntity> selectLast(final Database db) {
        // Returns at most one record, the one with the latest date in the cache table.
        return selectLast(db, TABLE_NAME);
        }


    /**
     * 体重記録キャッシュテーブルの全件削除
     * @param db データベース
     */
    public static void deleteAll(final Database db) {
        deleteAll(db, TABLE_NAME);
    }


    /**
     * 有効期限切れ生体データの削除
     * @param db SQLiteDatabase
     */
    public static void deleteExpiration(final Database db) {
        deleteExpiration(db, TABLE_NAME);
    }


    /**
     * APIから取得した体重記録をキャッシュテーブルに1件つづ編集.
     * @param db データベースの指定
     * @param bodyWeightRecords 体重記録
     */
    public static void insertOrUpdateAll(final Database db, List<WorkBodyWeightRecordEntity> bodyWeightRecords) {

        // Each record is tried as an insert and, on a constraint failure, updated by id. The outer
        // transaction is marked successful only after every record in the list has been handled
        // without an exception.
        db.beginTransaction();
        try {
            for (WorkBodyWeightRecordEntity bodyWeightRecord : bodyWeightRecords) {
                insertOrUpdateOne(db, bodyWeightRecord);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 体重記録キャッシュテーブルに一件編集
     * @param db データベースの指定
     * @param bodyWeightRecord 体重記録
     */
    public static void insertOrUpdateOne(final Database db, WorkBodyWeightRecordEntity bodyWeightRecord){
        insertOrUpdateOne(db, bodyWeightRecord, TABLE_NAME);
    }
}
