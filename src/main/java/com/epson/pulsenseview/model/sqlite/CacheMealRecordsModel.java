package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkMealRecordEntity;

import java.util.List;

/**
 * Meal record operations bound to cache_meal_records.
 */
public class CacheMealRecordsModel extends MealRecordsModel {
    private static final String TABLE_NAME = "cache_meal_records";


    /**
     * ごちそうさま記録の全件取得
     * @param db データベース
     * @return List<WorkMealRecordEntity>
     */
    public static List<WorkMealRecordEntity> selectAll(final Database db) {

        return selectAll(db, TABLE_NAME);
    }


    /**
     * ごちそうさま記録の取得
     * @param db データベース
     * @param startDate 取得開始日
     * @param endDate 取得終了日
     *
     * @return List<WorkMealRecordEntity>
     */
    public static List<WorkMealRecordEntity> select(final Database db, final String startDate, final String endDate) {

        return select(db, startDate, endDate, TABLE_NAME);
    }


    /**
     * 食事記録の全件削除
     * @param db データベース
     */
    public static void deleteAll(final Database db) {

        deleteAll(db, TABLE_NAME);
    }


    /**
     * 食事記録の削除
     * @param db データベース
     * @param from 開始日
     * @param to 終了日
     */
    public static void delete(final Database db, final String from, final String to) {

        // from and to are forwarded in that order as the range bounds for MealRecordsModel.delete.
        delete(db, from, to, TABLE_NAME);
    }


    /**
     * 有効期限切れの食事記録の削除
     * @param db データベース
     */
    public static void deleteExpiration(final Database db) {

        deleteExpiration(db, TABLE_NAME);
    }



    /**
     * @param db データベースの指定
     * @param mealRecords 食事記録
     */
    public static void insertAll(final Database db, List<WorkMealRecordEntity> mealRecords) {

        // Plain inserts with no update fallback and no transaction opened here. Unless the caller
        // holds a transaction, a failure leaves the earlier records in place.
        for (WorkMealRecordEntity mealRecord : mealRecords) {
            insertOne(db, mealRecord, TABLE_NAME);
        }
    }

}
