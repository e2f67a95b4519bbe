/*
 * Cursor contract that query code walks with moveToFirst, isAfterLast and moveToNext, reading
 * columns by the index getColumnIndex gives, then closing it.
 */
package com.epson.pulsenseview.model.sqlite.database;

public interface ICursor {
    void moveToFirst();
    void moveToNext();
    boolean isAfterLast();
    void close();
    String getString(int columnIndex);
    long getLong(int columnIndex);
    double getDouble(int index);
    byte[] getBlob(int index);
    int getColumnIndex(String columnName);
    int getCount();
    boolean isNull(int index);
    String[] getColumnNames();
}
