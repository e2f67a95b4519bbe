/*
 * A process-wide ISQLiteDatabase backed by an unnamed, in-memory Android SQLite database, whose
 * tables come from the DDL assets in the work directory. open lazily builds the single instance
 * with double-checked locking and creates the tables before publishing it. Later calls return that
 * same object. Each interface method forwards directly to the SQLiteDatabase held in a static
 * field, and its data lasts only while that database stays open.
 */
package com.epson.pulsenseview.model.sqlite.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.utility.LogUtils;

public class MemoryDatabase implements ISQLiteDatabase {

    private static final String DDL_DIR = "sqlite/create_table_statement/work";
    private static SQLiteDatabase database;
    /**
     * volatile, so a thread that reads a non-null instance outside the lock sees a fully built
     * object with its tables.
     */
    private static volatile ISQLiteDatabase instance;
    private static final int DATABASE_VERSION = 1;

    public static ISQLiteDatabase open() {
        if (instance == null) {
            LogUtils.d("try initialize MemoryDatabase");
            // Locks on the application context object, so any other code that synchronizes on that
            // object contends with this block.
            synchronized (Global.getContext()) {
                LogUtils.d("enter synchronized block");
                if (instance == null) {
                    LogUtils.d("instance is null");
                    ISQLiteDatabase created = new MemoryDatabase();
                    LogUtils.d("MemoryDatabase is initialized");
                    // Tables and triggers are created before instance is assigned, so callers
                    // never get a database without its tables.
                    SQLTableCreator.createTable(created, DDL_DIR);
                    LogUtils.f("work table created.");
                    instance = created;
                }
            }
        }
        return instance;
    }

    private MemoryDatabase() {
        OpenHelper openHelper = new OpenHelper();
        // Sets the static field that every forwarding method uses.
        database = openHelper.getWritableDatabase();
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void execSQL(String sql, Object... bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    @Override
    public int insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        // The long row id from SQLite is narrowed to int.
        return (int) database.insertOrThrow(table, nullColumnHack, values);
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    @Override
    public ICursor rawQuery(String sql, String[] selectionArgs) {
        return new MemoryCursor(database.rawQuery(sql, selectionArgs));
    }

    @Override
    public void replaceOrThrow(String table, String nullColumnHack, ContentValues values) {
        database.replaceOrThrow(table, nullColumnHack, values);
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper() {
            // A null name makes SQLiteOpenHelper open an in-memory database, and a null factory
            // selects the default cursor factory.
            super(Global.getContext(), null, null, DATABASE_VERSION);
        }

        /**
         * The schema is built by SQLTableCreator from open, not here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // nop
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // nop
        }
    }
}
