/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteConstraintException (see SQLiteException:
 * constraint errors reach callers as android.database.sqlite.SQLiteConstraintException).
 */
package net.sqlcipher.database;

public class SQLiteConstraintException extends SQLiteException {
}
