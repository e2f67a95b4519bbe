package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkMealsSummaryRecordEntity;

import java.util.List;

/**
 * Meals summary operations bound to cache_meals_summary_records.
 */
public class CacheMealsSummaryRecordsModel extends MealsSummaryRecordsModel {
    private static final String TABLE_NAME = "cache_meals_summary_records";

    /**
     * 食事記録集計の全件取得
     * @param db データベース
     * @return List<WorkMealsSummaryRecordEntity>
     */
    public static List<WorkMealsSummaryRecordEntity> selectAll(final Database db) {

        return selectAll(db, TABLE_NAME);
    }

    /**
     * 食事記録集計の取得
     * @param db データベース
     * @param startDate 取得開始日
     * @param endDate   取得終了日
     *
     * @return List<WorkMealsSummaryRecordEntity>
     */
    public static List<WorkMealsSummaryRecordEntity> select(final Database db, final String startDate, final String endDate) {

        return select(db, startDate, endDate, TABLE_NAME);
    }

    /**
     * 食事記録集計の全件削除
     * @param db データベース
     */
    public static void deleteAll(final Database db) {

        deleteAll(db, TABLE_NAME);
    }

    /**
     * 有効期限切れの食事記録集計情報を削除
     * @param db データベース
     */
    public static void deleteExpiration(final Database db) {

        deleteExpiration(db, TABLE_NAME);
    }

    /**
     * 食事記録集計を1件登録
     * @param db データベース
     */
    public static void insertOne(final Database db, WorkMealsSummaryRecordEntity mealsSummaryRecord) {

        // A plain insert with no update fallback, unlike insertOrUpdateAll.
        insertOne(db, mealsSummaryRecord, TABLE_NAME);
    }

    /**
     * 食事記録集計を1件ずつ登録または更新
     * @param db データベース
     * @param mealsSummaryRecords 登録する記録あたAPIレスポンス
     */
    public static void insertOrUpdateAll(final Database db, List<WorkMealsSummaryRecordEntity> mealsSummaryRecords) {

        // Each record is upserted on its own and no transaction is opened here. Callers that need
        // all-or-nothing must wrap this call.
        for (WorkMealsSummaryRecordEntity mealsSummaryRecord : mealsSummaryRecords) {
            insertOrUpdateOne(db, mealsSummaryRecord, TABLE_NAME);
        }
    }
}
