/*
 * Forwards goal-record reads, deletes, expiry pruning and list upserts to GoalRecordModel using
 * cache_goal_record as the table.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkGoalRecordEntity;

import java.util.List;

public class CacheGoalRecordModel extends GoalRecordModel {
    public static final String TABLE_NAME = "cache_goal_record";


    /**
     * The public overloads without a table parameter fill in TABLE_NAME and call the parent's
     * protected versions.
     */
    public static List<WorkGoalRecordEntity> selectAll(final Database db) {
        return selectAll(db, TABLE_NAME);
    }

    public static void deleteAll(final Database db) {
        deleteAll(db, TABLE_NAME);
    }

    public static void deleteExpiration(final Database db) {
        deleteExpiration(db, TABLE_NAME);
    }


    /**
     * テーブルにデータ登録.
     * @param db              データベースの指定
     * @param goalRecords     目標記録リスト
     */
    public static void insertOrUpdateAll(final Database db, List<WorkGoalRecordEntity> goalRecords) {

        // Each goal record is upserted separately. No transaction is opened around the loop here.
        for (WorkGoalRecordEntity gr : goalRecords) {
            insertOrUpdateOne(db, gr, TABLE_NAME);
        }
    }
}
