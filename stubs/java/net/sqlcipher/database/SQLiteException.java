/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException. The stand-in database hands on
 * to android.database.sqlite, so the errors that reach callers are android's own; this type is
 * kept for the callers that catch both.
 */
package net.sqlcipher.database;

public class SQLiteException extends android.database.SQLException {
}
