/*
 * Adapts an Android Cursor to the app's ICursor interface, with each method forwarding to the
 * wrapped cursor unchanged. The wrapper adds no state of its own, so its position, row count and
 * lifetime are those of the wrapped cursor.
 */
package com.epson.pulsenseview.model.sqlite.database;

import android.database.Cursor;

/**
 * ICursor over an android.database.Cursor (SQLCipher's cursor is one too), passing every call on.
 */
public class MemoryCursor implements ICursor {
    /**
     * Owned by this wrapper from construction. close passes straight through, and the cursor must
     * not be read after that.
     */
    private final Cursor cursor;

    public MemoryCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public void moveToFirst() {
        // The boolean that Cursor.moveToFirst returns is dropped, so callers learn of an empty
        // result only through isAfterLast or getCount.
        cursor.moveToFirst();
    }

    @Override
    public void moveToNext() {
        // Its boolean result is dropped as well, so loops must test isAfterLast after each step.
        cursor.moveToNext();
    }

    @Override
    public boolean isAfterLast() {
        return cursor.isAfterLast();
    }

    @Override
    public void close() {
        cursor.close();
    }

    @Override
    public String getString(int columnIndex) {
        return cursor.getString(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        return cursor.getLong(columnIndex);
    }

    @Override
    public double getDouble(int index) {
        return cursor.getDouble(index);
    }

    @Override
    public byte[] getBlob(int index) {
        return cursor.getBlob(index);
    }

    @Override
    public int getColumnIndex(String columnName) {
        // Returns -1 for a column that is not in the result, and the getters here pass that index
        // on unchecked.
        return cursor.getColumnIndex(columnName);
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public boolean isNull(int index) {
        return cursor.isNull(index);
    }

    @Override
    public String[] getColumnNames() {
        return cursor.getColumnNames();
    }
}
