/*
 * Routes event-marker operations to cache_event_marker_records by forwarding each call to
 * EventMarkerRecordsModel's static methods with this table's name. These cover reading one date or
 * all rows, deleting, pruning, inserting, insert-or-ignore, upserting and replacing. The list
 * methods open no transaction here, so each record goes to the parent method on its own.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerRecordEntity;

import java.util.List;

public class CacheEventMarkerRecordsModel extends EventMarkerRecordsModel {
    private static final String TABLE_NAME = "cache_event_marker_records";

    /**
     * 指定した日付の教示記録取得
     * @param db 現在開いているデータベース
     * @param date 日付
     * @return List<WorkEventMarkerRecordEntity> イベントマーカーの教示記録
     */
    public static List<WorkEventMarkerRecordEntity> select(final Database db, final String date) {

        // The date string is passed unchanged to the parent select together with the cache table
        // name.
        return select(db, date, TABLE_NAME);
    }

    /**
     * イベントマーカー記録の全件取得
     */
    public static List<WorkEventMarkerRecordEntity> selectAll(final Database db) {

        return selectAll(db, TABLE_NAME);
    }

    /**
     * イベントマーカー記録を全件削除
     */
    public static void deleteAll(final Database db) {

        deleteAll(db, TABLE_NAME);
    }

    /**
     * 指定日付のイベントマーカー記録を削除
     * @param db 現在開いているデータベース
     */
    public static void delete(final Database db, final String startDate) {

        // startDate is forwarded as given to the parent delete for this table.
        delete(db, startDate, TABLE_NAME);
    }

    /**
     * 有効期限切れのイベントマーカー記録を削除
     * @param db 現在開いているデータベース
     */
    public static void deleteExpiration(final Database db) {

        deleteExpiration(db, TABLE_NAME);
    }

    /**
     * イベントマーカーの教示記録を保存
     * @param db 現在開いているデータベース
     * @param record イベントマーカーの教示記録
     */
    public static void insertOne(final Database db, WorkEventMarkerRecordEntity record) {

        insertOne(db, record, TABLE_NAME);
    }

    /**
     * イベントマーカーの教示記録を保存(すでに登録されていた場合は無視)
     * @param db 現在開いているデータベース
     * @param recordEntity イベントマーカーの教示記録
     */
    public static void insertOrIgnore(final Database db, WorkEventMarkerRecordEntity recordEntity) {

        // The name says a record that is already stored is left as it is. How that is decided
        // belongs to the parent insertOrIgnore.
        insertOrIgnore(db, recordEntity, TABLE_NAME);
    }


    /**
     * APIから取得したイベントマーカーの教示記録をキャッシュテーブルに1件つづ編集.
     * @param db データベースの指定
     * @param eventMarkerRecords イベントマーカーの教示記録リスト
     */
    public static void insertOrUpdateAll(final Database db, List<WorkEventMarkerRecordEntity> eventMarkerRecords) {

        // Records are upserted one at a time in list order. Nothing is opened or committed here,
        // so an exception partway through leaves the earlier records written.
        for (WorkEventMarkerRecordEntity eventMarkerRecord : eventMarkerRecords) {
            insertOrUpdateOne(db, eventMarkerRecord, TABLE_NAME);
        }
    }


    /**
     * APIから取得したイベントマーカーの教示記録で一部キャッシュテーブルのデータを新しいものに編集.
     * @param db データベースの指定
     * @param eventMarkerRecords イベントマーカーの教示記録リスト
     */
    public static void replaceAll(final Database db, List<WorkEventMarkerRecordEntity> eventMarkerRecords) {

        // Same loop as insertOrUpdateAll, but each record goes through the parent replaceOne
        // instead of an upsert.
        for (WorkEventMarkerRecordEntity eventMarkerRecord : eventMarkerRecords) {
            replaceOne(db, eventMarkerRecord, TABLE_NAME);
        }
    }
}
