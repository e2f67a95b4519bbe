/*
 * Binds the inherited sleep-record operations to the cache_sleep_records_ver2 table, so callers
 * pass only the Database, a range, an etag or entities. Every method forwards to the parent
 * overload that takes a table name, directly or once per list element. The list methods open no
 * transaction of their own; callers that need all-or-nothing writes must wrap them.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;

import java.util.List;

public class CacheSleepRecordsModel extends SleepRecordsModel{
    /**
     * 旧キャッシュ用
     */
    public static final String OLD_TABLE_NAME = "cache_sleep_records";

    /**
     * Every method in this class reads and writes this table, not the table named by
     * OLD_TABLE_NAME.
     */
    public static final String TABLE_NAME = "cache_sleep_records_ver2";

    public static List<WorkSleepRecordEntity> selectAll(Database db) {
        return selectAll(db, TABLE_NAME);
    }

    public static List<WorkSleepRecordEntity> select(Database db, String from, String to) {
        return select(db, from, to, TABLE_NAME);
    }

    public static List<WorkSleepRecordEntity> selectLocal(Database db, String from, String to) {
        return selectLocal(db, from, to, TABLE_NAME);
    }

    public static void deleteAll(Database db){
        deleteAll(db, TABLE_NAME);
    }

    public static void delete(Database db, String from, String to){
        delete(db, from, to, TABLE_NAME);
    }

    public static void deleteWeb(Database db, String from, String to){
        deleteWeb(db, from, to, TABLE_NAME);
    }

    public static void deleteETag(Database db, String etag){
        deleteETag(db, etag, TABLE_NAME);
    }

    public static void deleteExpiration(Database db){
        deleteExpiration(db, TABLE_NAME);
    }

    public static void insertOne(Database db, WorkSleepRecordEntity entity){
        insertOne(db, entity, TABLE_NAME);
    }

    /**
     * Inserts each record in list order. If an insert throws, records inserted before it remain
     * unless the caller runs this inside a transaction.
     */
    public static void insertAll(Database db, List<WorkSleepRecordEntity> workSleepRecordList){
        for(WorkSleepRecordEntity workSleepRecord : workSleepRecordList) {
            insertOne(db, workSleepRecord, TABLE_NAME);
        }
    }

    public static void insertOrIgnore(Database db, WorkSleepRecordEntity entity){
        insertOrIgnore(db, entity, TABLE_NAME);
    }

    /**
     * Same loop as insertAll but through insertOrIgnore, so whether a conflicting record stops the
     * loop depends on the parent's ignore handling.
     */
    public static void insertOrIgnoreAll(Database db, List<WorkSleepRecordEntity> workSleepRecordList){
        for(WorkSleepRecordEntity workSleepRecord : workSleepRecordList) {
            insertOrIgnore(db, workSleepRecord, TABLE_NAME);
        }
    }

    /**
     * The etag is passed separately from the entity, so the entity's new content can be written
     * against the row identified by this etag.
     */
    public static void updateOne(Database db, WorkSleepRecordEntity entity, String etag) {
        updateOne(db, entity, etag, TABLE_NAME);
    }

    public static void replaceOne(Database db, WorkSleepRecordEntity entity){
        replaceOne(db, entity, TABLE_NAME);
    }

    /**
     * Replaces each entity in turn with no enclosing transaction.
     */
    public static void replaceAll(Database db, List<WorkSleepRecordEntity> entityList){
        for(WorkSleepRecordEntity entity : entityList){
            replaceOne(db, entity, TABLE_NAME);
        }
    }
}
