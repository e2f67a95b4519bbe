/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook: called by the stand-in
 * SQLiteOpenHelper when a database is opened, before (preKey) and after (postKey) the point where
 * SQLCipher would apply the key.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
