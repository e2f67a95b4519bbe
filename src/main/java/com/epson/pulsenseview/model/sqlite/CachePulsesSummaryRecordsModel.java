/*
 * Keeps the pulse summary cache in cache_pulses_summary_records through
 * PulsesSummaryRecordsModel's date-range select, full delete, expiry pruning and upsert.
 * insertOrUpdateDiff loads the cached range into a map keyed by date. Within one transaction it
 * upserts only the incoming records that have no cached entry for their date or differ from it.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkPulsesSummaryRecordEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CachePulsesSummaryRecordsModel extends PulsesSummaryRecordsModel {
    private static final String TABLE_NAME = "cache_pulses_summary_records";

    /**
     * 心拍歩調消費カロリー集計の取得
     * @param db データベース
     * @param startDate 取得開始日
     * @param endDate   取得終了日
     *
     * @return List<WorkPulsesSummaryRecordEntity>
     */
    public static List<WorkPulsesSummaryRecordEntity> select(final Database db, final String startDate, final String endDate) {

        return select(db, startDate, endDate, TABLE_NAME);
    }

    /**
     * 心拍歩調消費カロリー集計の全件削除
     * @param db データベース
     */
    public static void deleteAll(final Database db) {

        deleteAll(db, TABLE_NAME);
    }

    /**
     * 心拍歩調消費カロリー集計の削除
     * @param db データベース
     */
    public static void deleteExpiration(final Database db) {

        deleteExpiration(db, TABLE_NAME);
    }


    /**
     * 心拍歩調消費カロリー集計の更新
     * @param db データベース
     * @param pulsesSummaryRecords 心拍歩調消費カロリー集計
     */
    public static void insertOrUpdateAll(final Database db, List<WorkPulsesSummaryRecordEntity> pulsesSummaryRecords) {

        // This is a plain loop of upserts with no transaction of its own and no comparison against
        // the cache.
        for (WorkPulsesSummaryRecordEntity record : pulsesSummaryRecords) {
            insertOrUpdateOne(db, record, TABLE_NAME);
        }
    }

    /*
     * 指定期間のキャッシュと日付ごとに比較し、キャッシュに無いか内容の異なるレコードのみ登録または更新
     * @param db                データベースの指定
     * @param pulsesSummaryRecords リリースあたAPIレスポンス結果
     */
    public static void insertOrUpdateDiff(final Database db,
                                          List<WorkPulsesSummaryRecordEntity> pulsesSummaryRecords,
                                          String startDate,
                                          String endDate) {
        // The cache read and every upsert happen in one transaction, ended in finally, so the
        // writes commit together or not at all.
        db.beginTransaction();
        try {

            final List<WorkPulsesSummaryRecordEntity> diffSource = select(db, startDate, endDate);
            // Capacity is the row count × 1.34 rounded down. For example, 50 rows gives 67, and 67
            // × 0.75 = 50.25, which holds all 50 under the default load factor.
            final int cacheSize = (int)Math.floor(diffSource.size() * 1.34f);
            final Map<String, WorkPulsesSummaryRecordEntity> diffCacheMap = new HashMap<>(cacheSize);
            for (WorkPulsesSummaryRecordEntity record : diffSource) {
                // Entries are keyed by date alone. If two cached rows share a date, the later one
                // in the list replaces the earlier one in the map.
                diffCacheMap.put(record.getDate(), record);
            }

            for (WorkPulsesSummaryRecordEntity record : pulsesSummaryRecords) {
                // A record is upserted when its date is new to the cache or its cached counterpart
                // is not equal to it. Equal records are skipped, and no delete precedes the
                // upsert, unlike the pulse-record diff.
                if (diffCacheMap.containsKey(record.getDate())) {
                    if (!diffCacheMap.get(record.getDate()).equals(record)) {
                        insertOrUpdateOne(db, record, TABLE_NAME);
                    }
                } else {
                    insertOrUpdateOne(db, record, TABLE_NAME);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
