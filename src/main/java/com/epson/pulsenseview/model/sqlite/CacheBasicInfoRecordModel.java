/*
 * Points BasicInfoRecordModel's table-parametrized statements at cache_basic_info_record through
 * public overloads that supply the table name. It also offers a list write that wraps the
 * per-record upserts in one transaction.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkBasicInfoRecordEntity;

import java.util.List;

public class CacheBasicInfoRecordModel extends BasicInfoRecordModel {
    private static final String TABLE_NAME = "cache_basic_info_record";

    /**
     * basic_info_recordテーブルの全件取得
     * @param db データベース
     * @return List<WorkBasicInfoRecordEntity>
     */
    public static List<WorkBasicInfoRecordEntity> selectAll(final Database db) {
        return selectAll(db, TABLE_NAME);
        }

    /**
     * basic_info_recordの全件削除
     * @param db データベース
     */
    public static void deleteAll(final Database db) {
        deleteAll(db, TABLE_NAME);
    }

    /**
     * 有効期限切れ生体情報記録を削除
     * @param db SQLiteDatabase
     */
    public static void deleteExpiration(final Database db) {
        deleteExpiration(db, TABLE_NAME);
    }

    /**
     * @param db データベースの指定
     * @param basicInfoRecords 生体情報記録
     */
    public static void insertOrUpdateAll(final Database db, List<WorkBasicInfoRecordEntity> basicInfoRecords){
        // If any record throws, the loop stops before setTransactionSuccessful, and the finally
        // block ends the transaction without marking it successful. An empty list simply opens and
        // commits an empty transaction.
        db.beginTransaction();
        try {
            for (WorkBasicInfoRecordEntity basicInfoRecord : basicInfoRecords) {
                insertOrUpdateOne(db, basicInfoRecord);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * basic_info_recordテーブルにすでにデータが1件格納されていたら編集を、
     * そうでない場合は新規に1件登録
     * @param db データベースの指定
     * @param basicInfoRecord 生体情報記録
     */
    public static void insertOrUpdateOne(final Database db, WorkBasicInfoRecordEntity basicInfoRecord){
        // This delegates to the parent's update-then-insert on the cache table. That update has no
        // condition, so each call overwrites the single stored row.
        insertOrUpdateOne(db, basicInfoRecord, TABLE_NAME);
    }
}
