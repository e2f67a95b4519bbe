package com.epson.pulsenseview.helper;

import android.content.ContentValues;

import com.epson.pulsenseview.entity.sqlite.SQLiteMaster;
import com.epson.pulsenseview.entity.sqlite.TableInfo;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.utility.StrUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * <jp>sqliteのヘルパークラスです</jp>
 * <en>This is a helper class of sqlite</en>
 */
public class SQLiteHelper {

    /**
     * <jp>SQLiteのマスター情報を取得します。テーブルの一覧などが確認できます。</jp>
     * <en>Get SQLite master information. You can check a list of tables etc.</en>
     */
    public static final List<SQLiteMaster> getSQLiteMaster(Database database) {
        return database.query(SQLiteMaster.class, "SELECT * FROM sqlite_master");
    }

    /**
     * <jp>SQLiteに接続して target が存在するか確認します</jp>
     * <en>Connect to SQLite and check if target exists</en>
     */
    public static final boolean isTableExisted(Database database, String target) {
        List<SQLiteMaster> list = database.query(SQLiteMaster.class, "SELECT * FROM sqlite_master WHERE tbl_name = ? ", target);
        // True only when at least one sqlite_master row has that tbl_name; a null result counts as
        // absent.
        return null != list && !list.isEmpty();
    }

    /**
     * <jp>tableNameのカラム情報を取得する</jp>
     * <en>Get column information of tableName</en>
     */
    public static final List<TableInfo> getTableInfo(Database database, String tableName) {
        // The table name is spliced into the statement text, not bound as a parameter.
        return database.query(TableInfo.class, "PRAGMA table_info(" + tableName + ")");
    }

    /**
     * <jp>objectからtableNameにINSERTする用のContentValuesを生成します</jp>
     * <en>Generate ContentValues to INSERT from object to tableName</en>
     */
    public static final <T> ContentValues createContentValues(Database database, String tableName, T object) {
        ContentValues contentValues = new ContentValues();
        // Only fields declared on the object's own class are seen; inherited fields are not
        // matched.
        Field[] fields = object.getClass().getDeclaredFields();
        List<TableInfo> tableInfoList = getTableInfo(database, tableName);
        try {
            for (TableInfo info : tableInfoList) {
                Field field = null;
                for (Field f : fields) {
                    if (StrUtils.camelToSnake(f.getName()).equals(info.getName())) {
                        field = f;
                        break;
                    }
                }
                // Columns with no matching field are skipped, and fields with no matching column
                // are ignored.
                if (null == field) {
                    continue;
                }
                if (!Modifier.isPublic(field.getModifiers())) {
                    field.setAccessible(true);
                }

                // Dispatch uses the field's declared type, so only String, boxed Long, boxed
                // Double and byte[] are accepted. A primitive long or an Integer field reaches the
                // throw.
                Class<?> type = field.getType();

                Object data = field.get(object);
                if (null == data) {
                    contentValues.putNull(info.getName());
                } else if (String.class.equals(type)) {
                    contentValues.put(info.getName(), (String) data);
                } else if (Long.class.equals(type)) {
                    contentValues.put(info.getName(), (Long) data);
                } else if (Double.class.equals(type)) {
                    contentValues.put(info.getName(), (Double) data);
                } else if (byte[].class.equals(type)) {
                    contentValues.put(info.getName(), (byte[]) data);
                } else {
                    // This RuntimeException is not caught by the handlers below and reaches the
                    // caller.
                    throw new RuntimeException();
                }
            }

            //INSERT時に不要な項目を削除
            contentValues.remove("_id");
            // These keys are dropped whatever the object held, so the INSERT never supplies them.
            contentValues.remove("created_at");
            contentValues.remove("updated_at");

            return contentValues;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached only when reflection access fails.
        return null;
    }
}
