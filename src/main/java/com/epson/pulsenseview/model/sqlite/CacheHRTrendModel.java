package com.epson.pulsenseview.model.sqlite;

import android.database.sqlite.SQLiteException;

import com.epson.pulsenseview.entity.sqlite.WorkHRTrendsEntity;

import java.util.List;

/**
 * Heart rate trend operations bound to cache_hr_trend_records.
 */
public class CacheHRTrendModel extends HRTrendModel {
    private static final String TABLE_NAME = "cache_hr_trend_records";


    /**
     * 心拍歩調集計テーブルあてにSELECT文発動
     * @param db 現在開いているデータベース
     * @param startDate 始まりの日付
     * @param endDate 終わりの日付
     * @return List<WorkHRTrendsEntity> 心拍集計結果
     */
    public static List<WorkHRTrendsEntity> select(final Database db, final String startDate, final String endDate) {

        // startDate and endDate are forwarded unchanged to HRTrendModel.select, which decides how
        // the range is applied.
        return select(db, startDate, endDate, TABLE_NAME);
    }


    /**
     * クリア
     * @param db 現在開いているデータベース
     */
    public static void deleteAll(final Database db) {

        deleteAll(db, TABLE_NAME);
    }


    /**
     * 心拍歩調集計テーブルにデータを登録
     * @param db 現在開いているデータベース
     * @param hrTrendsEntity 心拍歩調結果エンティティ
     */
    public static String insertOne(final Database db, WorkHRTrendsEntity hrTrendsEntity) {

        // The returned string is passed straight through from HRTrendModel.insertOne.
        return insertOne(db, hrTrendsEntity, TABLE_NAME);
    }


    /**
     * 心拍歩調データを登録
     * @param db データベースの指定
     * @param hrTrendses リリースあてAPIのレスポンス
     */
    public static void insertOrUpdateAll(final Database db, List<WorkHRTrendsEntity> hrTrendses) {

        // All records in the list are written inside this one transaction.
        db.beginTransaction();
        try {
            for (WorkHRTrendsEntity trend : hrTrendses) {
                insertOrUpdateOne(db, trend, TABLE_NAME);
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 指定した日付・時間の歩数・心拍数を変更
     * @param db 現在開いているデータベース
     * @param hrTrendsEntity 心拍歩調結果エンティティ
     */
    public static void update(final Database db, WorkHRTrendsEntity hrTrendsEntity) {

        update(db, hrTrendsEntity, TABLE_NAME);
    }


    /**
     * 指定した日付・時間の歩数・心拍数を削除
     * @param db 現在開いているデータベース
     * @param date 日付時刻
     */
    public static void delete(final Database db, final String date) {

        delete(db, date, TABLE_NAME);
    }
}
