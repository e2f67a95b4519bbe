/*
 * Opens the app's SQLite database and builds its schema from SQL text files packaged as assets
 * rather than in onCreate. Each constructor opens a writable database, and createTable then runs
 * every statement under the cache and work asset folders, adding an updated_at trigger for each
 * table named by a file. Because this happens on every construction, each asset statement has to
 * succeed against a database that already holds its table.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.epson.pulsenseview.exception.ConfigurationException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.utility.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * SQLite Connection Class
 *
 */
class  SQLiteConnection extends SQLiteOpenHelper {
    /**
     * File name used by the no-argument constructor.
     */
    public static final String DATABASE_NAME = "fgdb.sqlite";
    private static final int DATABASE_VERSION = 1;

    private static final String DDL_DIR_CACHE = "sqlite/create_table_statement/cache";
    private static final String DDL_DIR_WORK = "sqlite/create_table_statement/work";
    /**
     * "%" stands for the table name. The table needs _id and updated_at columns. For a key "abc"
     * this creates trigger abc_updated_at, which stamps CURRENT_TIMESTAMP into updated_at of each
     * row updated in abc.
     */
    private static final String CREATE_TRIGGER_STATEMENT = "CREATE TRIGGER  IF NOT EXISTS %_updated_at AFTER UPDATE ON % BEGIN UPDATE % SET updated_at = CURRENT_TIMESTAMP WHERE _id = old._id; END";

    /**
     * Constructor
     */
    public SQLiteConnection() {
        super(Global.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        // Runs the table statements before the constructor returns, so a new connection already
        // has every table.
        createTable();
        LogUtils.d(LogUtils.m());
    }

    /**
     * Constructor
     */
    public SQLiteConnection(String databaseName) {
        super(Global.getContext(), databaseName, null, DATABASE_VERSION);
        createTable();
        LogUtils.d(LogUtils.m());
    }

    private void createTable() {

        // Opening the writable database creates the file if it is missing and calls onCreate,
        // which only logs.
        SQLiteDatabase db = this.getWritableDatabase();

        for (Map.Entry<String, String> entry : getCreateTableStatements(DDL_DIR_CACHE).entrySet()) {
            db.execSQL(entry.getValue());

            // "%" has no special meaning in a regex, so replaceAll swaps every occurrence, in the
            // trigger name as well as in both table references.
            String triggerStatement = CREATE_TRIGGER_STATEMENT.replaceAll("%", entry.getKey());
            db.execSQL(triggerStatement);
        }
        for (Map.Entry<String, String> entry : getCreateTableStatements(DDL_DIR_WORK).entrySet()) {
            db.execSQL(entry.getValue());

            String triggerStatement = CREATE_TRIGGER_STATEMENT.replaceAll("%", entry.getKey());
            db.execSQL(triggerStatement);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.d(LogUtils.m());
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Maps each file's base name to the file's whole text, read with the platform default charset.
     * For example "abc.sql" becomes key "abc". The key is also used as the table name for the
     * trigger, so file names must match table names. HashMap order is unspecified, so tables are
     * created in no set order.
     */
    private Map<String, String> getCreateTableStatements(String ddlDir) {
        try {
            Map<String, String> ddlMap = new HashMap<>();
            AssetManager am = getAssetManager();
            String[] files = am.list(ddlDir);
            for (String file : files) {
                // get base name
                String baseName = FilenameUtils.getBaseName(file);
                // read file.
                String filePath = ddlDir + "/" + file;
                InputStream open = am.open(filePath);
                String statement = IOUtils.toString(open, Charset.defaultCharset());
                IOUtils.closeQuietly(open);
                ddlMap.put(baseName, statement);
            }
            return ddlMap;
        } catch (IOException e) {
            // An IOException from listing or reading the assets is rethrown as a
            // ConfigurationException.
            throw new ConfigurationException("failed to read create-table-sql file");
        }
    }

    private AssetManager getAssetManager() {
        return Global.getContext().getResources().getAssets();
    }
}
