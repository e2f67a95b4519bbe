/*
 * Opens one encrypted SQLCipher cache database per process, brings its cipher format and schema up
 * to date, and passes the ISQLiteDatabase calls straight through to it. open() builds the single
 * instance under a lock. The constructor opens the file through OpenHelper, whose hook runs the
 * cipher migration right after keying, and SQLTableCreator then runs the table scripts from the
 * asset folder. OpenHelper.onUpgrade runs each schema step from the stored version up to 6 in
 * order, and each step checks for a column before adding it, so a step can run again. The instance
 * methods all use the static database field that the constructor sets, so they depend on open()
 * having succeeded first.
 */
package com.epson.pulsenseview.model.sqlite.database;

import android.content.ContentValues;
import android.util.Base64;

import com.epson.pulsenseview.exception.alert.UnknownErrorException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.model.local.AssetReader;
import com.epson.pulsenseview.model.sqlite.CacheSleepRecordsModel;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class CipherDatabase implements ISQLiteDatabase {

	/**
	 * Asset folder for the cache table scripts; table creation in open() reads it, and so does the
	 * version 1 to 2 upgrade when it loads its _ver2.sql scripts.
	 */
	private static final String DDL_DIR = "sqlite/create_table_statement/cache";

	/**
	 * volatile lets the unlocked check in open() see a fully built object; the field is assigned
	 * only after the tables are created.
	 */
	private static volatile ISQLiteDatabase instance = null;
	/**
	 * Handle shared by every instance method; the constructor assigns it, so it is set only once
	 * the file has opened and the migration check has passed.
	 */
	private static SQLiteDatabase database = null;

	private final static String DBNAME = "sqlite.db";
	/**
	 * Passed to OpenHelper; a file stored with a lower version goes through onUpgrade, which needs
	 * a matching "oldVersion < N" step for each raise.
	 */
	private static final int DATABASE_VERSION = 6;

	/**
	 * Length of both key arrays and of the merged key; merge() reads exactly this many bytes from
	 * each array.
	 */
	private final static int DATASIZE = 16;
	// the database key is DATA1 XOR DATA2
	private final static byte[] DATA1 = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
	private final static byte[] DATA2 = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };

	/**
	 * Builds the raw key one byte at a time into a new array on each call, and the constructor
	 * Base64-encodes the result into the passphrase.
	 */
	private static byte[] merge() {
		byte[] result = new byte[DATASIZE];

		int i;
		for (i = 0; i < DATASIZE; i++) {
			result[i] = (byte) (DATA1[i] ^ DATA2[i]);
		}

		return result;
	}

	/**
	 * Double-checked lazy start-up: the unlocked test skips the lock once an instance exists, and
	 * the second test inside the lock keeps two threads from both opening the file. If the
	 * constructor throws, instance stays null and a later call tries again.
	 */
	public static ISQLiteDatabase open() {
		if (instance == null) {
			LogUtils.d("try initialize CipherDatabase");

			// Locks on the application context object, so any other code that synchronizes on that
			// same object contends with this block.
			synchronized (Global.getContext()) {
				if (instance == null) {
					final ISQLiteDatabase created = new CipherDatabase();
					// Tables are created before instance is assigned, so another thread never gets
					// the object while tables are still missing.
					SQLTableCreator.createTable(created, DDL_DIR);
					instance = created;
					LogUtils.d("cache table created.");
				}
			}
		}

		return instance;
	}

	/**
	 * loadLibs has to come before any other SQLCipher call. The hook reports its result through a
	 * one-element array because the anonymous class can only capture final locals. Any exception
	 * while opening, including one from onUpgrade, is turned into UnknownErrorException.
	 */
	private CipherDatabase() {
		SQLiteDatabase.loadLibs(Global.getContext());
		// Stays false unless postKey runs and the migration reports 0, so a hook that never ran
		// also counts as a failure.
		final boolean[] success = { false };
		try {
			final SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
				@Override
				public void preKey(SQLiteDatabase database) {
				}

				@Override
				public void postKey(SQLiteDatabase database) {

					// Runs once the key is applied and before the helper reads the stored version;
					// SQLCipher reports 0 when the file needed no migration or was migrated.
					final String pragma = CipherDatabase.singleValueFromQuery(database, "PRAGMA cipher_migrate");
					// Integer.valueOf throws NumberFormatException on the empty string that
					// singleValueFromQuery returns when it gets no cursor.
					success[0] = Integer.valueOf(pragma) == 0;
				}
			};

			// Opens or creates the file using the Base64 text of the merged key as the passphrase;
			// during this call the hook runs, followed by onCreate or onUpgrade as the stored
			// version requires.
			database = new OpenHelper(hook).getWritableDatabase(Base64.encodeToString(merge(), Base64.DEFAULT));
		} catch (final Exception ignored) {
			throw new UnknownErrorException("Unexpected error occurred while migrating cipher-database.");
		}

		// Checked after the try block, so a migration that returns non-zero without throwing still
		// makes the open fail.
		if (!success[0]) {
			throw new UnknownErrorException("Unexpected error occurred while migrating cipher-database.");
		}
	}

	/**
	 * Returns the first column of the first row as text, or "" when rawQuery gives no cursor, so
	 * the caller has to cope with the empty string.
	 */
	private static String singleValueFromQuery(final SQLiteDatabase database, final String query) {
		final Cursor cursor = database.rawQuery(query, new String[0]);
		String returnValue = "";
		if (cursor != null) {
			cursor.moveToFirst();
			returnValue = cursor.getString(0);
			cursor.close();
		}
		return returnValue;
	}

	/**
	 * Repairs a file already marked version 3 whose cache_pulses_records still has no pitch column
	 * by running the 1-to-2 and 2-to-3 steps again. At any other version it returns at once and
	 * leaves the work to the normal chain in onUpgrade.
	 */
	private static void rerunFailedUpgradeVersion1To3(SQLiteDatabase db) {
		if (db.getVersion() != 3) {
			return;
		}

		if (!finishedCreateColumn(db, "cache_pulses_records", "pitch")) {
			upgradeVersion1ToVersion2(db);
			upgradeVersion2ToVersion3(db);
		}
	}

	/**
	 * Takes the column names from the result metadata of a LIMIT 1 select, so an empty table still
	 * reports its columns. Returns null only when rawQuery gives no cursor, and the finally block
	 * closes the cursor on every path.
	 */
	private static List<String> getColumns(SQLiteDatabase db, String tableName) {
		List<String> ar = null;
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 1", null);
			if (c != null) {
				ar = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
			}
		} finally {
			if (c != null)
				c.close();
		}
		return ar;
	}

	/**
	 * Example: ["a","b","c"] with "," gives "a,b,c"; an empty list gives "".
	 */
	private static String join(List<String> list, String delim) {
		StringBuilder buf = new StringBuilder();
		int num = list.size();
		for (int i = 0; i < num; i++) {
			if (i != 0)
				buf.append(delim);
			buf.append(list.get(i));
		}
		return buf.toString();
	}

	/**
	 * Exact, case-sensitive match on the name. The upgrade steps use it to skip ALTER TABLE ADD
	 * COLUMN when the column already exists, which is what lets a step run twice.
	 */
	private static boolean finishedCreateColumn(SQLiteDatabase db, String tableName, String columnName) {
		List<String> columns = getColumns(db, tableName);
		for (String column : columns) {
			if (columnName.equals(column)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The transaction calls go straight to the shared handle; callers call
	 * setTransactionSuccessful before endTransaction to commit, otherwise the work rolls back.
	 */
	@Override
	public void beginTransaction() {
		database.beginTransaction();
	}

	@Override
	public void endTransaction() {
		database.endTransaction();
	}

	@Override
	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	@Override
	public void execSQL(String sql, Object... bindArgs) {
		database.execSQL(sql, bindArgs);
	}

	@Override
	public int insertOrThrow(String table, String nullColumnHack,
			ContentValues values) {
		// The library returns the row id as a long; the cast keeps only its low 32 bits.
		return (int) database.insertOrThrow(table, nullColumnHack, values);
	}

	@Override
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return database.update(table, values, whereClause, whereArgs);
	}

	@Override
	public ICursor rawQuery(String sql, String[] selectionArgs) {
		// Wraps the SQLCipher cursor in MemoryCursor so that the interface's ICursor type is
		// returned.
		return new MemoryCursor(database.rawQuery(sql, selectionArgs));
	}

	@Override
	public void replaceOrThrow(String table, String nullColumnHack, ContentValues values) {
		database.replaceOrThrow(table, nullColumnHack, values);
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper() {
			super(Global.getContext(), DBNAME, null, DATABASE_VERSION);
		}

		public OpenHelper(final SQLiteDatabaseHook hook) {
			super(Global.getContext(), DBNAME, null, DATABASE_VERSION, hook);
		}

		/**
		 * The body is empty, so a newly created file gets its tables only from SQLTableCreator in
		 * open().
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		/**
		 * The repair runs first, so a version 3 file without pitch is fixed before the version
		 * steps. After that, each step whose target is above oldVersion runs in ascending order.
		 * Example: oldVersion 4 runs only the 4-to-5 and 5-to-6 steps, while oldVersion 1 runs all
		 * five.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogUtils.d("CipherDatabase Version old = " + oldVersion + " new = " + newVersion);

			rerunFailedUpgradeVersion1To3(db);

			if (oldVersion < 2) {
				upgradeVersion1ToVersion2(db);
			}

			if (oldVersion < 3) {
				upgradeVersion2ToVersion3(db);
			}

			if (oldVersion < 4) {
				upgradeVersion3ToVersion4(db);
			}

			if (oldVersion < 5) {
				upgradeVersion4ToVersion5(db);
			}

			if (oldVersion < 6) {
				upgradeVersion5ToVersion6(db);
			}
		}
	}

	/**
	 * Three separate phases, each in its own transaction: clear and rebuild
	 * save_sleep_summary_records, do the same for save_event_marker_records, then copy
	 * cache_sleep_records rows into cache_sleep_records_ver2 with an etag added. A failing phase
	 * is logged, rolled back and flagged, and recovery blocks at the end rebuild any flagged table
	 * with no data. Neither caller reads the returned flag.
	 */
	private static boolean upgradeVersion1ToVersion2(SQLiteDatabase db) {
		boolean saveSleepSuccess = false;
		boolean saveEventMarkerSuccess = false;
		boolean webSleepSuccess = false;

		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM " + "save_sleep_summary_records");
			// The ver2 script runs after the delete, so any statement in it acts on an empty
			// table.
			final String saveSleepSumSql = AssetReader.read(DDL_DIR + "/" + "save_sleep_summary_records" + "_ver2.sql");
			db.execSQL(saveSleepSumSql);
			db.setTransactionSuccessful();
			saveSleepSuccess = true;
		} catch (android.database.sqlite.SQLiteConstraintException e) {
			LogUtils.d("saveSleep　android.database.sqlite.SQLiteConstraintException : " + e.toString());
		} catch (net.sqlcipher.database.SQLiteConstraintException e) {
			LogUtils.d("saveSleep net.sqlcipher.database.SQLiteConstraintException : " + e.toString());
		} catch (Exception e) {
			LogUtils.d("ERROR : " + e.toString());
		} finally {
			db.endTransaction();
		}

		// Debug-only check: logs whether the old table and its _ver2 table exist and how many rows
		// queryNumEntries counts.
		if (Global.isDefiniteDebug()) {
			Cursor cursor;
			cursor = db.rawQuery(
					"SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='save_sleep_summary_records';", null);
			cursor.moveToFirst();
			LogUtils.d("TABLEDATA saveSleepResultable = " + cursor.getString(0));
			cursor.moveToLast();

			long saveSleepRowCount = DatabaseUtils.queryNumEntries(db, "save_sleep_summary_records");
			int saveSleepRowCount2 = cursor.getCount();
			LogUtils.d("TABLEDATA saveSleepRowCount = " + saveSleepRowCount + " saveSleepRowCount2 = "
					+ saveSleepRowCount2);
			cursor.close();

			cursor = db.rawQuery(
					"SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='save_sleep_summary_records_ver2';",
					null);
			cursor.moveToFirst();
			LogUtils.d("TABLEDATA new saveSleepResultable = " + cursor.getString(0));
			cursor.close();
		}

		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM " + "save_event_marker_records");
			final String markerSql = AssetReader.read(DDL_DIR + "/"
					+ "save_event_marker_records" + "_ver2.sql");
			db.execSQL(markerSql);
			db.setTransactionSuccessful();
			saveEventMarkerSuccess = true;
		} catch (android.database.sqlite.SQLiteConstraintException e) {
			LogUtils.d("saveEventMarker　android.database.sqlite.SQLiteConstraintException : " + e.toString());
		} catch (net.sqlcipher.database.SQLiteConstraintException e) {
			LogUtils.d("saveEventMarker net.sqlcipher.database.SQLiteConstraintException : " + e.toString());
		} catch (Exception e) {
			LogUtils.d("ERROR : " + e.toString());
		} finally {
			db.endTransaction();
		}

		if (Global.isDefiniteDebug()) {
			Cursor cursor;
			cursor = db.rawQuery(
					"SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='save_event_marker_records';", null);
			cursor.moveToFirst();
			LogUtils.d("TABLEDATA saveEventMarkerTable = " + cursor.getString(0));
			cursor.moveToLast();
			long saveEventMarkerRowCount = DatabaseUtils.queryNumEntries(db, "save_event_marker_records");
			int saveEventMarkerRowCount2 = cursor.getCount();
			LogUtils.d("TABLEDATA saveEventMarkerRowCount = " + saveEventMarkerRowCount
					+ " saveEventMarkerRowCount2 = " + saveEventMarkerRowCount2);
			cursor.close();

			cursor = db.rawQuery(
					"SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='save_event_marker_records_ver2';",
					null);
			cursor.moveToFirst();
			LogUtils.d("TABLEDATA new saveEventMarkerTable = " + cursor.getString(0));
			cursor.close();
		}

		//ここから cache_sleep_records
		db.beginTransaction();
		// The sleep rows are moved through a temporary table: copy them out, empty the old table,
		// create the _ver2 table from its script, then insert each row with an etag. All of this
		// is one transaction, so a failure at any step leaves the old rows in place.
		try {
			Cursor cursor;
			long oldRowCount;
			int oldRowCount2;
			List<String> columns;

			if (Global.isDefiniteDebug()) {
				cursor = db.rawQuery("SELECT * FROM " + "cache_sleep_records" + "", new String[] {});
				cursor.moveToLast();
				oldRowCount = DatabaseUtils.queryNumEntries(db, "cache_sleep_records");
				oldRowCount2 = cursor.getCount();
				LogUtils.d("TABLEDATA oldRowCount = " + oldRowCount + " oldRowCount2 = " + oldRowCount2);
				cursor.close();
			}

			columns = getColumns(db, "cache_sleep_records");

			LogUtils.d("TABLEDATA oldcolumns = " + columns.toString());


			// The temporary table lists columns without types; it only holds the rows while
			// cache_sleep_records is emptied.
			String sql = "CREATE TEMPORARY TABLE " + "temp_" + "cache_sleep_records_ver2" + " ("
					+ "_id" + ","
					+ "id" + ","
					+ "start_date" + ","
					+ "start_time" + ","
					+ "end_date" + ","
					+ "end_time" + ","
					+ "duration_l1" + ","
					+ "duration_l2" + ","
					+ "duration_l3" + ","
					+ "duration_l4" + ","
					+ "awake_duration" + ","
					+ "created_at" + ","
					+ "updated_at"
					+ ")";
			db.execSQL(sql);

			// The same list of columns found in the old table is used on both sides of the INSERT.
			// A temp column missing from the old table stays null in the copy, and an old column
			// the temp table lacks makes the statement throw and the phase roll back.
			String columnsStr = join(columns, ",");
			String insertSQL = String.format("INSERT INTO temp_%s (%s) SELECT %s from %s", "cache_sleep_records_ver2",
					columnsStr, columnsStr, "cache_sleep_records");
			db.execSQL(insertSQL);

			if (Global.isDefiniteDebug()) {
				cursor = db.rawQuery("SELECT * FROM " + "temp_" + "cache_sleep_records_ver2" + "", new String[] {});
				cursor.moveToLast();
				long tempRowCount = DatabaseUtils.queryNumEntries(db, "temp_" + "cache_sleep_records_ver2");
				int tempRowCount2 = cursor.getCount();
				LogUtils.d("TABLEDATA tempRowCounts = " + tempRowCount + " tempRowCount2 = " + tempRowCount2);
				cursor.close();
			}

			// The old rows are deleted only after the copy into the temporary table has succeeded.
			db.execSQL("DELETE FROM " + "cache_sleep_records" + "");

			if (Global.isDefiniteDebug()) {
				cursor = db.rawQuery("SELECT * FROM " + "cache_sleep_records" + "", new String[] {});
				cursor.moveToLast();
				long deleteRowCount = DatabaseUtils.queryNumEntries(db, "cache_sleep_records");
				int deleteRowCount2 = cursor.getCount();
				LogUtils.d("TABLEDATA deleteRowCounts = " + deleteRowCount + " deleteRowCount2 = " + deleteRowCount2);
				cursor.close();
				LogUtils.d("TABLEDATA deleteColumns = " +  getColumns(db, "cache_sleep_records").toString());
			}

			// Creates the cache_sleep_records_ver2 table, with its etag column, that the loop
			// below fills.
			final String webSleepSQL = AssetReader.read(DDL_DIR + "/cache_sleep_records" + "_ver2.sql");
			db.execSQL(webSleepSQL);

			if (Global.isDefiniteDebug()) {
				LogUtils.d("TABLEDATA createColumns = " +  getColumns(db, "cache_sleep_records" + "_ver2").toString());
				LogUtils.d("TABLEDATA tempcolumns = " + getColumns(db, "temp_cache_sleep_records_ver2").toString());
			}

			// The column indexes are looked up once and reused for every row; the loop header
			// moves the cursor to the first row again.
			cursor = db.rawQuery("SELECT * FROM " + "temp_cache_sleep_records_ver2" + "", new String[] {});
			cursor.moveToFirst();

			int _id = cursor.getColumnIndex("_id");
			int id = cursor.getColumnIndex("id");
			int start_date = cursor.getColumnIndex("start_date");
			int start_time = cursor.getColumnIndex("start_time");

			int end_date = cursor.getColumnIndex("end_date");
			int end_time = cursor.getColumnIndex("end_time");
			int duration_l1 = cursor.getColumnIndex("duration_l1");
			int duration_l2 = cursor.getColumnIndex("duration_l2");
			int duration_l3 = cursor.getColumnIndex("duration_l3");
			int duration_l4 = cursor.getColumnIndex("duration_l4");
			int awake_duration = cursor.getColumnIndex("awake_duration");

			int created_at = cursor.getColumnIndex("created_at");
			int updated_at = cursor.getColumnIndex("updated_at");

			// The loop goes on while the cursor is on a row and ends when moveToNext returns
			// false, so an empty temporary table inserts nothing.
			for (boolean isEof = cursor.moveToFirst(); isEof; isEof = cursor.moveToNext()) {
				// The etag is built from each row's start and end date and time, which are its
				// four inputs.
				String etag = CacheSleepRecordsModel.generateDummyETag(cursor.getString(start_date), cursor.getString(start_time), cursor.getString(end_date), cursor.getString(end_time));

				// text values are bound as strings, so a null value is stored as the text 'null'
				db.execSQL("INSERT INTO " + "cache_sleep_records_ver2" + " (" +
						"_id" + "," +
						"etag" + "," +
						"id" + "," +
						"start_date" + "," +
						"start_time" + "," +
						"end_date" + "," +
						"end_time" + "," +
						"duration_l1" + "," +
						"duration_l2" + "," +
						"duration_l3" + "," +
						"duration_l4" + "," +
						"awake_duration" + "," +
						"created_at" + "," +
						"updated_at" +
						") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
						new Object[] {
							cursor.getInt(_id),
							String.valueOf(etag),
							String.valueOf(cursor.getString(id)),
							String.valueOf(cursor.getString(start_date)),
							String.valueOf(cursor.getString(start_time)),
							String.valueOf(cursor.getString(end_date)),
							String.valueOf(cursor.getString(end_time)),
							cursor.getInt(duration_l1),
							cursor.getInt(duration_l2),
							cursor.getInt(duration_l3),
							cursor.getInt(duration_l4),
							cursor.getInt(awake_duration),
							cursor.getInt(created_at),
							cursor.getInt(updated_at) });
			}

			if (Global.isDefiniteDebug()) {
				LogUtils.d("TABLEDATA newColumns = " +  getColumns(db, "cache_sleep_records" + "_ver2").toString());
			}
			cursor.close();
			if (Global.isDefiniteDebug()) {
				cursor = db.rawQuery("SELECT * FROM " + "cache_sleep_records" + "_ver2" + "", new String[] {});
				cursor.moveToLast();
				long newRowCount = DatabaseUtils.queryNumEntries(db, "cache_sleep_records" + "_ver2");
				int newRowCount2 = cursor.getCount();
				String strID = cursor.getColumnName(1);
				int index = cursor.getColumnIndex("etag");
				LogUtils.d("TABLEDATA newRowCount = " + newRowCount + " newRowCount2 = " + newRowCount2);
				LogUtils.d("TABLEDATA etagString = " + strID + " index = " + index);
				cursor.close();
			}

			// Dropping the temporary table is the last step before the commit.
			db.execSQL("DROP TABLE " + "temp_cache_sleep_records_ver2");

			db.setTransactionSuccessful();
			webSleepSuccess = true;
		} catch (android.database.sqlite.SQLiteConstraintException e) {
			LogUtils.d("webSleep　android.database.sqlite.SQLiteConstraintException : " + e.toString());
		} catch (net.sqlcipher.database.SQLiteConstraintException e) {
			LogUtils.d("webSleep net.sqlcipher.database.SQLiteConstraintException : " + e.toString());
		} catch (Exception e) {
			LogUtils.d("ERROR : " + e.toString());
		} finally {
			db.endTransaction();
		}


		// Recovery for a phase that rolled back: the table is emptied and the ver2 script runs
		// again, with no data copied. These blocks have no catch, so an exception here leaves the
		// method and, through onUpgrade, makes the open fail.
		if (!saveSleepSuccess) {
			db.beginTransaction();
			try {
				LogUtils.d("TABLEDATA recover seqence : SaveSleepSummaryRecords start");
				db.execSQL("DELETE FROM " + "save_sleep_summary_records");
				final String saveSleepSumSql = AssetReader.read(DDL_DIR + "/"
						+ "save_sleep_summary_records" + "_ver2.sql");
				db.execSQL(saveSleepSumSql);
				db.setTransactionSuccessful();
				LogUtils.d("TABLEDATA recover seqence : SaveSleepSummaryRecords success end");
			} finally {
				db.endTransaction();
			}
		}

		if (!saveEventMarkerSuccess) {
			db.beginTransaction();
			try {
				LogUtils.d("TABLEDATA recover seqence : SaveEventMarkerRecords start");
				db.execSQL("DELETE FROM " + "save_event_marker_records");
				final String markerSql = AssetReader.read(DDL_DIR + "/"
						+ "save_event_marker_records" + "_ver2.sql");
				db.execSQL(markerSql);
				db.setTransactionSuccessful();
				LogUtils.d("TABLEDATA recover seqence : SaveEventMarkerRecords success end");
			} finally {
				db.endTransaction();
			}
		}

		// For the sleep cache, the recovery empties cache_sleep_records and creates the _ver2
		// table empty, so the old sleep rows are not carried over.
		if (!webSleepSuccess) {
			db.beginTransaction();
			try {
				LogUtils.d("TABLEDATA recover seqence : CacheSleepRecords start");
				db.execSQL("DELETE FROM " + "cache_sleep_records" + "");
				final String webSleepSQL = AssetReader.read(DDL_DIR + "/" + "cache_sleep_records" + "_ver2.sql");
				db.execSQL(webSleepSQL);
				db.setTransactionSuccessful();
				LogUtils.d("TABLEDATA recover seqence : CacheSleepRecords success end");

			} finally {
				db.endTransaction();
			}
		}

		// True only when all three first attempts succeeded; a table rebuilt by recovery still
		// gives false.
		boolean isSuccess = (saveSleepSuccess && saveEventMarkerSuccess && webSleepSuccess);
		LogUtils.d("TABLEDATA isSuccess = " + isSuccess);
		return isSuccess;
	}

	/**
	 * Adds five columns across four tables in one transaction. Each ALTER is guarded by
	 * finishedCreateColumn, so the rerun from rerunFailedUpgradeVersion1To3 skips columns that
	 * already exist. If any statement throws, all five roll back and the exception propagates.
	 */
	private static void upgradeVersion2ToVersion3(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			if (!finishedCreateColumn(db, "cache_pulses_records", "pitch")) {
				db.execSQL("ALTER TABLE cache_pulses_records ADD COLUMN pitch TEXT");
			}

			if (!finishedCreateColumn(db, "cache_pulses_records", "trend_measure_cycle")) {
				db.execSQL("ALTER TABLE cache_pulses_records ADD COLUMN trend_measure_cycle INTEGER");
			}

			if (!finishedCreateColumn(db, "cache_sleep_records_ver2", "min_pulse")) {
				db.execSQL("ALTER TABLE cache_sleep_records_ver2 ADD COLUMN min_pulse INTEGER");
			}

			if (!finishedCreateColumn(db, "cache_sleeps_summary_records", "min_pulse")) {
				db.execSQL("ALTER TABLE cache_sleeps_summary_records ADD COLUMN min_pulse INTEGER");
			}

			if (!finishedCreateColumn(db, "cache_goal_record", "updated_at_time")) {
				db.execSQL("ALTER TABLE cache_goal_record ADD COLUMN updated_at_time TEXT");
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Same guarded pattern, adding a single column to cache_body_weight_records.
	 */
	private static void upgradeVersion3ToVersion4(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			if (!finishedCreateColumn(db, "cache_body_weight_records", "updated_at_time")) {
				db.execSQL("ALTER TABLE cache_body_weight_records ADD COLUMN updated_at_time TEXT");
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Adds two columns to cache_account_record in one transaction; if the second ALTER throws, the
	 * first rolls back too.
	 */
	private static void upgradeVersion4ToVersion5(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			if (!finishedCreateColumn(db, "cache_account_record", "sensing_id")) {
				db.execSQL("ALTER TABLE cache_account_record ADD COLUMN sensing_id INTEGER");
			}

			if (!finishedCreateColumn(db, "cache_account_record", "email_address_verified")) {
				db.execSQL("ALTER TABLE cache_account_record ADD COLUMN email_address_verified INTEGER");
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The step for version 6, which matches DATABASE_VERSION; a new schema change needs another
	 * step like this one plus a higher version number.
	 */
	private static void upgradeVersion5ToVersion6(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			if (!finishedCreateColumn(db, "cache_account_record", "registration_completed")) {
				db.execSQL("ALTER TABLE cache_account_record ADD COLUMN registration_completed INTEGER");
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
