/*
 * Subset of SQLite database operations that callers use instead of a concrete class.
 * MemoryDatabase implements it by forwarding each call to the Android SQLiteDatabase, and queries
 * return rows through ICursor.
 */
package com.epson.pulsenseview.model.sqlite.database;

import android.content.ContentValues;

public interface ISQLiteDatabase {
    void beginTransaction();
    void endTransaction();
    void setTransactionSuccessful();
    void execSQL(String sql, Object... bindArgs);
    int insertOrThrow(String table, String nullColumnHack, ContentValues values);
    int update(String table, ContentValues values, String whereClause, String[] whereArgs);
    ICursor rawQuery(String sql, String[] selectionArgs);
    void replaceOrThrow(String table, String nullColumnHack, ContentValues values);
}
