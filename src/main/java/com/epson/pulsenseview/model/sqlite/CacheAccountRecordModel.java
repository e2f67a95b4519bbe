/*
 * Binds AccountRecordModel's table-name methods to cache_account_record. It does this through
 * public overloads that drop the name parameter and forward it. It adds a batch upsert that writes
 * a list of accounts inside one transaction.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;

import java.util.List;

public class CacheAccountRecordModel extends AccountRecordModel {

    public static final String TABLE_NAME = "cache_account_record";

    /**
     * accountテーブルの全件取得
     * @param db データベース
     * @return List<WorkAccountRecordEntity>
     */
    public static List<WorkAccountRecordEntity> selectAll(final Database db) {
        return selectAll(db, TABLE_NAME);
        }


    /**
     * accountテーブルの全件削除
     * @param db データベース
     */
    public static void deleteAll(final Database db) {
        deleteAll(db, TABLE_NAME);
    }


    /**
     * 有効期限切れアカウント情報を削除
     * @param db SQLiteDatabase
     */
    public static void deleteExpiration(final Database db) {
        deleteExpiration(db, TABLE_NAME);
    }


    /**
     * @param db データベースの指定
     * @param accounts アカウント情報
     */
    public static void insertOrUpdateAll(final Database db, List<WorkAccountRecordEntity> accounts){
        // Each account goes through the single-row upsert, which opens its own transaction inside
        // this one. setTransactionSuccessful is reached only when every account was written
        // without an exception.
        db.beginTransaction();
        try {
            for (WorkAccountRecordEntity account : accounts) {
                insertOrUpdateOne(db, account);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @param db データベースの指定
     * @param account アカウント情報
     */
    public static void insertOrUpdateOne(final Database db, WorkAccountRecordEntity account){
        insertOrUpdateOne(db, account, TABLE_NAME);
    }
}
