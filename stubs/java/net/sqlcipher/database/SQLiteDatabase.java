/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: the served library's native part
 * cannot load on the JVM, so every call hands on to an android.database.sqlite.SQLiteDatabase. The
 * file is not encrypted.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;
import android.database.MatrixCursor;

import net.sqlcipher.Cursor;

import java.util.Locale;

public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * SQLCipher loads its native library here; the stand-in has none to load.
     */
    public static void loadLibs(Context context) {
    }

    /**
     * SQLCipher's cipher_migrate pragma answers 0 when the file needs no (further) migration, which
     * is always so for the plain file here; any other SQL goes to SQLite.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        if (sql.trim().toLowerCase(Locale.US).matches("pragma\\s+cipher_migrate;?")) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "cipher_migrate" });
            cursor.addRow(new Object[] { "0" });
            return new CipherCursor(cursor);
        }
        return new CipherCursor(database.rawQuery(sql, selectionArgs));
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return database.insertOrThrow(table, nullColumnHack, values);
    }

    public long replaceOrThrow(String table, String nullColumnHack, ContentValues values) {
        return database.replaceOrThrow(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int getVersion() {
        return database.getVersion();
    }

    private static class CipherCursor extends CursorWrapper implements Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
