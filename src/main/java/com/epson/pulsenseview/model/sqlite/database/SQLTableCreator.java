/*
 * Builds a schema from asset files, where each file in the given directory holds one table's DDL
 * and the file's base name is taken as the table name. For each table the DDL runs first, then an
 * AFTER UPDATE trigger that stamps updated_at with CURRENT_TIMESTAMP on the changed row.
 */
package com.epson.pulsenseview.model.sqlite.database;

import com.epson.pulsenseview.model.local.AssetReader;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class SQLTableCreator {

    public static void createTable(ISQLiteDatabase database, String ddlDir) {
        for (Map.Entry<String, String> entry : getCreateTableStatements(ddlDir).entrySet()) {
            database.execSQL(entry.getValue());
            // replaceAll swaps every % for the table name, so a file workout.sql yields a trigger
            // workout_updated_at on table workout. The table therefore needs _id and updated_at
            // columns.
            database.execSQL(CREATE_TRIGGER_STATEMENT.replaceAll("%", entry.getKey()));
        }
    }

    private static final String CREATE_TRIGGER_STATEMENT =
            "CREATE TRIGGER  IF NOT EXISTS %_updated_at AFTER UPDATE ON %" +
                    " BEGIN UPDATE % SET updated_at = CURRENT_TIMESTAMP" +
                    " WHERE _id = old._id; END";

    private static Map<String, String> getCreateTableStatements(String ddlDir) {
        // A HashMap, so tables are created in no fixed order, and one table's DDL cannot count on
        // another already existing.
        Map<String, String> map = new HashMap<>();

        for (String file : AssetReader.list(ddlDir)) {
            String tableName = FilenameUtils.getBaseName(file);
            String tableDDL = AssetReader.read(ddlDir + "/" + file);
            map.put(tableName, tableDDL);
        }

        return map;
    }
}
