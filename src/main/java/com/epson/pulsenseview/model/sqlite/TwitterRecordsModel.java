/*
 * Keeps one row per Twitter account name in twitter_records, with a selected flag that marks the
 * account in use. insertOrUpdateOne clears the flag on every row and then writes the given
 * account, updating its row or inserting a new one. If the entity carries selected as 1, it
 * therefore ends as the only selected account. delete removes an account and, if no selected row
 * is left, selects the remaining account that was updated most recently.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;

import com.epson.pulsenseview.entity.sqlite.TwitterRecordEntity;
import com.epson.pulsenseview.helper.SQLiteHelper;

import java.util.List;

public class TwitterRecordsModel {

    private static final String TABLE_NAME = "twitter_records";

    /**
     * Newest first by updated_at. delete depends on this order to choose which account to select
     * next.
     */
    public static List<TwitterRecordEntity> selectAll(Database database) {
        String sql = "SELECT * FROM " + TABLE_NAME + " " +
                " ORDER BY updated_at DESC ";
        return database.query(TwitterRecordEntity.class, sql);
    }

    public static void deleteAll(Database database) {
        String sql = "DELETE FROM " + TABLE_NAME;
        database.execute(sql);
    }

    /**
     * 登録
     * @param database
     * @param entity
     */
    public static void insertOne(Database database, TwitterRecordEntity entity) {
        database.insert(TABLE_NAME, null, SQLiteHelper.createContentValues(database, TABLE_NAME, entity));
    }

    /**
     * 登録 / 更新
     * @param database
     * @param entity
     */
    public static void insertOrUpdateOne(Database database, TwitterRecordEntity entity) {
        ContentValues values = SQLiteHelper.createContentValues(database, TABLE_NAME, entity);

        // Clearing the flags and writing the account run in one transaction, so a failure part way
        // does not leave every account unselected.
        database.beginTransaction();
        try {
            // This resets selected on all rows before the write, including the row about to be
            // updated.
            database.execute("UPDATE twitter_records SET selected = 0 ");

            // A count of 0 means no row exists yet for this account name, so the same values are
            // inserted as a new row.
            int count = database.update(TABLE_NAME, values, "account_name=?", new String[]{entity.getAccountName()});
            if (count == 0) {
                // insert
                database.insert(TABLE_NAME, null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * アカウント削除
     * @param database
     * @param accountName
     */
    public static void delete(Database database, String accountName) {
        database.beginTransaction();
        try {
            database.execute("DELETE FROM twitter_records WHERE account_name = ?", accountName);
            // The fallback runs only when the deleted account was the selected one or nothing was
            // selected. If no accounts remain, nothing is selected.
            if(database.query(TwitterRecordEntity.class, "SELECT * FROM " + TABLE_NAME + " WHERE selected = 1").size() == 0){
                List<TwitterRecordEntity> list = selectAll(database);
                if(list.size() > 0) {
                    list.get(0).setSelected(1L);
                    database.update(
                            TABLE_NAME,
                            SQLiteHelper.createContentValues(database, TABLE_NAME, list.get(0)),
                            "account_name=?",
                            new String[] {list.get(0).getAccountName()});
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
