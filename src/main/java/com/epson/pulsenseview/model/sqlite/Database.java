/*
 * Wraps either an in-memory or an encrypted SQLite backend behind one object, passing
 * transactions, raw SQL, inserts, updates and replaces straight through. query maps each result
 * row onto a new instance of an entity class by reflection. It matches the class's declared fields
 * to cursor column names converted from snake case to camel case. Field arrays and converted
 * column names are cached per entity class for the life of this object. Callers pair
 * beginTransaction with endTransaction in a finally block, calling setTransactionSuccessful only
 * when every step succeeded.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;

import com.epson.pulsenseview.exception.NonCheckedException;
import com.epson.pulsenseview.model.sqlite.database.CipherDatabase;
import com.epson.pulsenseview.model.sqlite.database.ICursor;
import com.epson.pulsenseview.model.sqlite.database.ISQLiteDatabase;
import com.epson.pulsenseview.model.sqlite.database.MemoryDatabase;
import com.epson.pulsenseview.utility.StrUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Androidのデータベースをラップしたデータベース
 *
 * Field名とColumn名のマッピングを記述する必要がなくなる
 */
public class Database {
    /**
     * Backend chosen once in open; every call on this object is delegated to it.
     */
    private ISQLiteDatabase database;
    /**
     * Per-class cache of declared fields, already made accessible, so reflection setup runs once
     * per entity class.
     */
    private Map<Class<?>, Field[]> fieldsCache = new HashMap<Class<?>, Field[]>();
    /**
     * Per-class cache of camel-cased column names, taken from the first query run for that class.
     * Later queries for the same class must return the same columns in the same order, or fields
     * will be read from the wrong positions.
     */
    private Map<Class<?>, String[]> columnsCache = new HashMap<Class<?>, String[]>();

    private Database () {
    }

    public ISQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * The constructor is private, so this is the only way to get an instance with its backend set.
     */
    public static Database open(boolean isMemory) {
        Database database = new Database();
        if (isMemory) {
            database.database = MemoryDatabase.open();
        } else {
            database.database = CipherDatabase.open();
        }
        return database;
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

    public void execute(String sql, Object... params) {
        database.execSQL(sql, params);
    }

    /**
     * Uses insertOrThrow, so a constraint violation surfaces as an exception that callers such as
     * insertOrUpdateOne catch to fall back to an update.
     */
    public int insert(String table, String nullColumnHack, ContentValues values) {
        return database.insertOrThrow(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    /**
     * The row count fixes the loop length, so an empty result gives an empty list without reading
     * any row. Reflection failures are rethrown unchecked, and the cursor is closed in every case.
     */
    public <T> List<T> query(Class<T> clazz, String sql, String... selectionArgs) {
        ICursor cursor = null;
        try {
            cursor = this.database.rawQuery(sql, selectionArgs);
            cursor.moveToFirst();

            int length = cursor.getCount();
            Field[] fields = getFields(clazz);
            String[] columns = getColumns(clazz, cursor);

            List<T> recordList  = new ArrayList<T>(length);
            T record;
            for (int i = 0; i < length; i++) {
                record = createRecord(clazz, fields, columns, cursor);
                recordList.add(record);

                cursor.moveToNext();
            }
            return recordList;
        } catch (InstantiationException e) {
            throw new NonCheckedException("InstantiationException from Database.query", e);
        } catch (IllegalAccessException e) {
            throw new NonCheckedException("IllegalAccessException from Database.query", e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public void replace(String table, String nullColumnHack, ContentValues values) {
        this.database.replaceOrThrow(table, nullColumnHack, values);
    }

    /**
     * Only fields declared directly on the class are used, not inherited ones. Non-public fields
     * are made accessible here so createRecord can set private fields.
     */
    private <T> Field[] getFields(Class<T> clazz) {
        Field[] fields = fieldsCache.get(clazz);
        if (fields == null) {
            fields = clazz.getDeclaredFields();
            int length = fields.length;
            for (int i = 0; i < length; i++) {
                Field field = fields[i];
                if (!Modifier.isPublic(field.getModifiers())) {
                    field.setAccessible(true);
                }
            }
            fieldsCache.put(clazz, fields);
        }
        return fields;
    }

    /**
     * Column names are converted with StrUtils.snakeToCamel so they can be compared with Java
     * field names.
     */
    private <T> String[] getColumns(Class<T> clazz, ICursor cursor) {
        String[] columns = columnsCache.get(clazz);
        if (columns == null) {
            columns = cursor.getColumnNames();
            int length = columns.length;
            for (int i = 0; i < length; i++) {
                columns[i] = StrUtils.snakeToCamel(columns[i]);
            }
            columnsCache.put(clazz, columns);
        }
        return columns;
    }

    /**
     * For each declared field, finds the column with the same name and reads it by the field's
     * declared type. Only String, Long, Double and byte[] are supported; a field of any other
     * type, including primitives such as long, makes the whole query fail with a RuntimeException.
     * A SQL NULL becomes a Java null.
     */
    private <T> T createRecord(Class<T> clazz, Field[] fields, String[] columns,
            ICursor cursor) throws IllegalAccessException, InstantiationException {
        // Needs a no-argument constructor the code can call; otherwise the exception is wrapped
        // into a NonCheckedException by query.
        T record = clazz.newInstance();
        for (Field field : fields) {
            // ArrayUtils.indexOf returns -1 when no column has the field's name, so each declared
            // field should have a matching column in the query.
            int index = ArrayUtils.indexOf(columns, field.getName());
            String fieldTypeName = field.getType().getSimpleName();
            if (fieldTypeName.equals("String")) {
                if (cursor.isNull(index)) {
                    field.set(record, null);
                } else {
                    field.set(record, cursor.getString(index));
                }
            } else if (fieldTypeName.equals("Long")) {
                if (cursor.isNull(index)) {
                    field.set(record, null);
                } else {
                    field.set(record, cursor.getLong(index));
                }
            } else if (fieldTypeName.equals("Double")) {
                if (cursor.isNull(index)) {
                    field.set(record, null);
                } else {
                    field.set(record, cursor.getDouble(index));
                }
            } else if (fieldTypeName.equals("byte[]")) {
                if (cursor.isNull(index)) {
                    field.set(record, null);
                } else {
                    field.set(record, cursor.getBlob(index));
                }
            } else {
                throw new RuntimeException();
            }
        }
        return record;
    }
}
