/*
 * Binds the inherited simple-summary record operations to the cache_simple_summary_records table,
 * so callers pass only the Database and the data. Each method forwards to the parent overload that
 * takes a table name, either directly or once per list element.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.SimpleSummaryParseRecordEntity;
import com.epson.pulsenseview.entity.sqlite.SimpleSummaryRecordEntity;

import java.util.List;

public class CacheSimpleSummaryRecordModel extends SimpleSummaryRecordsModel {
    private static final String TABLE_NAME = "cache_simple_summary_records";

    public static List<SimpleSummaryParseRecordEntity> select(Database db, String from, String to){
        return select(db, from, to, TABLE_NAME);
    }

    public static List<SimpleSummaryParseRecordEntity> selectAll(Database db){
        return selectAll(db, TABLE_NAME);
    }

    public static void deleteAll(Database db){
        deleteAll(db, TABLE_NAME);
    }

    public static void deleteExpiration(Database db){
        deleteExpiration(db, TABLE_NAME);
    }

    public static void insertOne(Database db, SimpleSummaryRecordEntity entity){
        insertOne(db, entity, TABLE_NAME);
    }

    public static void insertOrIgnore(Database db, SimpleSummaryRecordEntity entity){
        insertOrIgnore(db, entity, TABLE_NAME);
    }

    /**
     * Writes only entities whose format version is zero or negative; an entity with a positive
     * version is skipped without notice. No transaction is opened, so rows written before a
     * failing element stay written.
     */
    public static void insertOrUpdateAll(Database db, List<SimpleSummaryRecordEntity> entityList){
        for(SimpleSummaryRecordEntity entity : entityList){
            if (entity.getFormatVersion() <= 0)
                    insertOrUpdateOne(db, entity, TABLE_NAME);
        }
    }

    public static void replaceOne(Database db, SimpleSummaryRecordEntity entity){
        replaceOne(db, entity, TABLE_NAME);
    }

    /**
     * Each entity is replaced one by one with no transaction around the loop, so a failure part
     * way leaves earlier rows already replaced.
     */
    public static void replaceAll(Database db, List<SimpleSummaryRecordEntity> entityList){
        for(SimpleSummaryRecordEntity entity : entityList){
            replaceOne(db, entity, TABLE_NAME);
        }
    }
}
