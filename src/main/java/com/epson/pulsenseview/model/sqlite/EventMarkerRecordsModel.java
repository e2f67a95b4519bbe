/*
 * Provides table-name-parameterised reads, deletes and writes for event-marker rows, so cache or
 * other tables can share one implementation. Plain SQL with bound parameters is used for most
 * operations. insertOrUpdateOne instead builds ContentValues and falls back through a chain of
 * updates when inserts hit constraints. Constraint failures are handled for both the Android and
 * the SQLCipher exception types, because the Database may be backed by either store.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.SQLiteHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;

import java.util.Date;
import java.util.List;

public class EventMarkerRecordsModel {
    //ETag文字列長をダミー文字列生成の基準にする
    private final static int ETAG_LENGTH = 32;
    /**
     * Retention period in months used by deleteExpiration.
     */
    private final static int MONTH_OF_VALIDITY = 6;

    /**
     * 1日分のレコードの取得
     *
     * daytimeのフォーマットはyyyy-MM-dd
     */
    public static List<WorkEventMarkerRecordEntity> select(Database db, String daytime, String tableName) {
        // Appending % to a yyyy-MM-dd value makes LIKE match every daytime that starts with that
        // day, whatever time part follows.
        String sql = "SELECT * FROM " + tableName + " WHERE daytime LIKE ? ORDER BY daytime DESC";

        return db.query(WorkEventMarkerRecordEntity.class, sql, daytime + "%");
    }

    /**
     * 全てのレコードを取得する
     */
    protected static List<WorkEventMarkerRecordEntity> selectAll(Database db, String tableName) {
        String sql = "SELECT * FROM " + tableName + " ORDER BY daytime DESC";

        return db.query(WorkEventMarkerRecordEntity.class, sql);
    }

    /**
     *  すべてのレコードを削除する
     */
    protected static void deleteAll(Database db, String tableName) {
        db.execute("DELETE FROM " + tableName);
    }

    /**
     * 指定のレコードを削除する
     */
    protected static void delete(Database db, String etag, String tableName){
        // A null etag is refused with a debug log and nothing is deleted.
        if(etag == null) {
            LogUtils.d("It is forbidden to specify a null in the etag.");
            return;
        }
        db.execute("DELETE FROM " + tableName + " WHERE etag = ?", etag);
    }

    /**
     * 6ヶ月前のレコードを削除する
     */
    protected static void deleteExpiration(Database db, String tableName) {
        // The cutoff is the current date minus six months, formatted for the database. Comparing
        // with date() on both sides compares whole days, so rows last updated on the cutoff day
        // itself are kept.
        String date = DateTimeConvertHelper.getDbDateString(CalendarUtils.addMonth(new Date(), -MONTH_OF_VALIDITY));

        db.execute("DELETE FROM " + tableName + " WHERE date(updated_at) < date(?)", date);
    }

    /**
     * 1件のレコードを挿入する
     */
    protected static void insertOne(Database db, WorkEventMarkerRecordEntity entity, String tableName){
        // Plain insert, so a constraint violation propagates to the caller.
        db.execute("INSERT INTO " + tableName + "( etag, daytime, pulse, feeling, status, memo)" +
                " VALUES (?, ?, ?, ?, ?, ?)",
                entity.getEtag(),
                entity.getDaytime(),
                entity.getPulse(),
                entity.getFeeling(),
                entity.getStatus(),
                entity.getMemo());
    }

    /**
     * 1件のレコードを挿入する
     *
     * 制約違反で挿入できない場合は無視する
     */
    protected static void insertOrIgnore(Database db, WorkEventMarkerRecordEntity entity, String tableName) {

        String str = "INSERT INTO " + tableName + "( etag, daytime, pulse, feeling, status, memo) VALUES (?, ?, ?, ?, ?, ?)";

        // Only the two constraint exception types are swallowed, each logged at verbose level;
        // other SQL errors still propagate.
        try {
            db.execute(str,
                entity.getEtag(),
                entity.getDaytime(),
                entity.getPulse(),
                entity.getFeeling(),
                entity.getStatus(),
                entity.getMemo());
        } catch (SQLiteConstraintException e) {
            Log.v("insertOrIgnore", "Insert failure. android.database.sqlite.SQLiteConstraintException");
        } catch (net.sqlcipher.database.SQLiteConstraintException e) {
            Log.v("insertOrIgnore", "Insert failure. net.sqlcipher.database.SQLiteConstraintException");
        }
    }

    /**
     * 1件のレコードを挿入する
     */
    protected static void replaceOne(Database db, WorkEventMarkerRecordEntity entity, String tableName) {
        // REPLACE removes any row that conflicts on a unique constraint and inserts this one, so
        // the stored row is fully overwritten rather than merged.
        db.execute("REPLACE INTO " + tableName + "( etag, daytime, pulse, feeling, status, memo) VALUES (?, ?, ?, ?, ?, ?)",
                entity.getEtag(),
                entity.getDaytime(),
                entity.getPulse(),
                entity.getFeeling(),
                entity.getStatus(),
                entity.getMemo());
    }

    /**
     * 指定のレコードを更新する(なければ挿入する)
     */
    protected static void insertOrUpdateOne(Database db, WorkEventMarkerRecordEntity entity, String tableName) {
        // Tries an insert first. On a constraint violation it updates the row with the same etag.
        // If that update also violates a constraint, it gives the entity a dummy etag built from
        // its daytime and updates the row with the same daytime instead. All of this runs in one
        // transaction.
        db.beginTransaction();

        try {
            ContentValues values = SQLiteHelper.createContentValues(db, tableName, entity);

            try {
                db.insert(tableName, null ,values);
            } catch (SQLiteConstraintException e) {
                try {
                    db.update(tableName, values,
                            "etag = ?",
                            new String[] { entity.getEtag() });
                } catch (SQLiteConstraintException e2) {
                    // The entity passed in is changed: the caller's object keeps the dummy etag
                    // afterwards. The values are rebuilt so the update writes the new etag.
                    entity.setEtag(generateDummyETag(entity.getDaytime()));
                    values = SQLiteHelper.createContentValues(db, tableName, entity);
                    db.update(tableName, values,
                            "daytime = ?",
                            new String[] { entity.getDaytime() });
                } catch (net.sqlcipher.database.SQLiteConstraintException e2) {
                    entity.setEtag(generateDummyETag(entity.getDaytime()));
                    values = SQLiteHelper.createContentValues(db, tableName, entity);
                    db.update(tableName, values,
                            "daytime = ?",
                            new String[] { entity.getDaytime() });
                }
            } catch (net.sqlcipher.database.SQLiteConstraintException e) {
                // Same fallback chain as above, for the SQLCipher form of the insert's constraint
                // exception.
                try {
                    db.update(tableName, values,
                            "etag = ?",
                            new String[] { entity.getEtag() });
                } catch (SQLiteConstraintException e2) {
                    entity.setEtag(generateDummyETag(entity.getDaytime()));
                    values = SQLiteHelper.createContentValues(db, tableName, entity);
                    db.update(tableName, values,
                            "daytime = ?",
                            new String[] { entity.getDaytime() });
                } catch (net.sqlcipher.database.SQLiteConstraintException e2) {
                    entity.setEtag(generateDummyETag(entity.getDaytime()));
                    values = SQLiteHelper.createContentValues(db, tableName, entity);
                    db.update(tableName, values,
                            "daytime = ?",
                            new String[] { entity.getDaytime() });
                }
            }

            // Reached only if no exception escaped the fallbacks, so any other failure rolls the
            // whole step back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * ETag に時間の文字列＋文字列長が一致するようダミーの '-'文字列を挿入したETag文字列を取得する
     */
    public static String generateDummyETag( String time ){

        // Pads the time string with '-' up to ETAG_LENGTH. For example, a 19-character time gets
        // 13 dashes, giving 32 characters. A string of 32 or more characters is returned
        // unchanged, not cut.
        StringBuilder str = new StringBuilder( time );

        int dummyCnt = ETAG_LENGTH - time.length();
        if( dummyCnt > 0 ){
            for( int i=0; i < dummyCnt; i++ )
                str.append( "-" );
        }

        return str.toString();
    }
}
