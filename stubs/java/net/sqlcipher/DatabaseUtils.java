/*
 * Stand-in for SQLCipher's net.sqlcipher.DatabaseUtils (the members the app calls), working on the
 * stand-in SQLiteDatabase.
 */
package net.sqlcipher;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUtils {

    /**
     * Number of rows in the table.
     */
    public static long queryNumEntries(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        try {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
}
