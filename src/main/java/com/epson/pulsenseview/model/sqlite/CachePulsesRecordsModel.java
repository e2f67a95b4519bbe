/*
 * Stores pulse records in cache_pulses_records by delegating to PulsesRecordsModel with the table
 * name filled in. insertOrUpdateDiff reads the cached rows for a date range and indexes them in a
 * HashMap by a key joining start date, start time, end date and end time. It then writes only the
 * incoming records that are missing from the cache or differ from it, all in one transaction.
 * Cached rows with no matching incoming record are left in place.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkPulsesRecordEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CachePulsesRecordsModel extends PulsesRecordsModel {
    public static final String TABLE_NAME = "cache_pulses_records";

    /**
     * パルス記録取得
     * @param db データベース
     *
     * @return パルス記録
     */
    public static List<WorkPulsesRecordEntity> select(final Database db) {

        // Calls the parent's three-argument select, not the date-range overload below, passing an
        // empty string as the second argument.
        return PulsesRecordsModel.select(db, "", TABLE_NAME);
    }


    /**
     * パルス記録取得
     * @param db データベース
     * @param startDate 取得開始日
     * @param endDate   取得終了日
     *
     * @return パルス記録
     */
    public static List<WorkPulsesRecordEntity> select(final Database db, final String startDate, final String endDate) {

        return select(db, startDate, endDate, TABLE_NAME);
    }

    /**
     * パルス記録の全件削除
     * @param db データベース
     */
    public static void deleteAll(final Database db) {

        deleteAll(db, TABLE_NAME);
    }


    /**
     * 活動記録の削除
     * @param db データベース
     */
    public static void deleteExpiration(final Database db) {

        deleteExpiration(db, TABLE_NAME);
    }


    /**
     * パルス記録を1件ずつ登録または更新
     * @param db            データベースの指定
     * @param pulsesRecords リリースあたAPIレスポンス結果
     */
    @Deprecated
    public static void insertOrUpdateAll(final Database db, List<WorkPulsesRecordEntity> pulsesRecords) {

        // Every record is upserted, whether or not it matches the cache. No transaction is opened
        // around the loop.
        for (WorkPulsesRecordEntity record : pulsesRecords) {
            insertOrUpdateOne(db, record, TABLE_NAME);
        }
    }

    /*
     * 指定期間のキャッシュと比較し、キャッシュに無いレコードは登録、
     * 内容の異なるレコードは削除してから登録し直す
     * @param db            データベースの指定
     * @param pulsesRecords リリースあたAPIレスポンス結果
     */
    public static void insertOrUpdateDiff(final Database db,
                                          List<WorkPulsesRecordEntity> pulsesRecords,
                                          String startDate,
                                          String endDate) {
        // The read, the comparison and all writes share one transaction, so the cached range is
        // never left half-replaced when an exception occurs.
        db.beginTransaction();
        try {

            final List<WorkPulsesRecordEntity> diffSource = select(db, startDate, endDate);
            // The initial capacity is sized so HashMap's default 0.75 load factor fits every
            // cached row without a resize. For example, 100 rows gives floor(134.0) = 134, and 134
            // × 0.75 = 100.5 covers 100 entries.
            final int cacheSize = (int)Math.floor(diffSource.size() * 1.34f);
            final Map<String, WorkPulsesRecordEntity> diffCacheMap = new HashMap<>(cacheSize);

            final StringBuilder builderStart = new StringBuilder();
            for (WorkPulsesRecordEntity record : diffSource) {
                // A missing field contributes the text "null", so two records match only when all
                // four fields produce the same text. For example, start fields a and b, no end
                // date, and end time d give the key "abnulld".
                String key = builderStart
                        .append(record.getStartDate() != null ? record.getStartDate() : "null")
                        .append(record.getStartTime() != null ? record.getStartTime() : "null")
                        .append(record.getEndDate() != null ? record.getEndDate() : "null")
                        .append(record.getEndTime() != null ? record.getEndTime() : "null")
                        .toString();

                // 同じキーが重複する場合は空のエンティティを入れ、必ず再登録させる
                if (!diffCacheMap.containsKey(key)) {
                    diffCacheMap.put(key, record);
                } else {
                    diffCacheMap.put(key, new WorkPulsesRecordEntity());
                }
                // The shared builder is cleared after each key is built. Otherwise every new key
                // would carry the text of all earlier ones and no lookup would match.
                builderStart.setLength(0);
            }

            final StringBuilder builderEnd = new StringBuilder();
            for (WorkPulsesRecordEntity record : pulsesRecords) {
                String key = builderEnd
                        .append(record.getStartDate() != null ? record.getStartDate() : "null")
                        .append(record.getStartTime() != null ? record.getStartTime() : "null")
                        .append(record.getEndDate() != null ? record.getEndDate() : "null")
                        .append(record.getEndTime() != null ? record.getEndTime() : "null")
                        .toString();

                // An incoming record whose key is in the map is compared with the cached entity.
                // When they are equal nothing is written, which is what keeps an unchanged range
                // from being rewritten.
                if (diffCacheMap.containsKey(key)) {
                    if (!diffCacheMap.get(key).equals(record)) {
                        // When they differ, the cached rows for that start/end date and time are
                        // deleted before the incoming record is upserted, so the old version is
                        // not kept alongside the new one.
                        deleteDayTime(db,
                                record.getStartDate(),
                                record.getStartTime(),
                                record.getEndDate(),
                                record.getEndTime(),
                                TABLE_NAME);
                        insertOrUpdateOne(db, record, TABLE_NAME);
                    }

                } else {
                    // A key not present in the cache means a new interval, so the record is
                    // upserted without any delete.
                    insertOrUpdateOne(db, record, TABLE_NAME);
                }
                builderEnd.setLength(0);
            }

            // This is reached only if every incoming record was processed without an exception.
            // Otherwise the transaction ends unmarked in finally.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
