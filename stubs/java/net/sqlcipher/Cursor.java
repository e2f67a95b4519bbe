/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor: the served library's native part cannot load on
 * the JVM, so the stand-in database hands out plain android.database cursors under this type.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
