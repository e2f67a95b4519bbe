/*
 * Keeps an encoded, rotating log in the app's external files directory. getPath caches the current
 * file, switches to a new timestamped file once the current one passes ROTATE_FILESIZE, and prunes
 * old files. writeLog and readLastedLog both go through getPath, and each line is stored as
 * EncodeHelper output.
 */
package com.epson.pulsenseview.model.local;

import android.content.Context;

import com.epson.pulsenseview.exception.ConfigurationException;
import com.epson.pulsenseview.exception.FileStorageException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.EncodeHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public final class SDCardLog {

	/**
	 * Static caches: dir must be set by getDir before getLogList runs, and path stays null until
	 * getPath picks or names a file.
	 */
	private static File dir;
	private static File path;
	public static final long ROTATE_FILESIZE = 8 * 1024 * 1024;		// 8MB
	public static final int LEAVE_COUNT = 10;

	/**
	 * Locale.US keeps the 14 digits ASCII so generated names match pattern; with a shared prefix,
	 * descending string order is newest first.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
	private static Pattern pattern = Pattern.compile("pulsenseview[0-9]{14}\\.txt");

	public static File getDir() {
		if (dir == null || !dir.exists()) {
			Context context = Global.getContext();
			dir = context.getExternalFilesDir(null);
		}
		return dir;
	}

	public static String getPath() {
		getDir();

		// パス生成
		if (path == null) {
			// On first use the newest existing log is resumed rather than a new one started.
			String[] logfiles = getLogList();
			if (logfiles.length > 0) {
				path = new File(dir.getAbsolutePath(), logfiles[0]);
			}
		}

		if (path != null) {
			try {
				// Only a file over 8,388,608 bytes forces rotation; a failure during the check
				// also drops the cached path.
				if (FileStorage.exists(path.getAbsolutePath()) && FileStorage.sizeOf(path.getAbsolutePath()) > ROTATE_FILESIZE) {
					path = null;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				path = null;
			} catch (FileStorageException e) {
				e.printStackTrace();
				path = null;
			}
		}

		if (path == null) {
			// The new file is only named here; the first append in writeLog creates it.
			path = new File(dir.getAbsolutePath(), "pulsenseview" + dateFormat.format(new Date()) + ".txt");

			// Index 9 is the tenth newest, so deleting it repeatedly leaves nine old files plus
			// the new one. With 12 files it deletes three times.
			String old_path = getPathFromNewest(LEAVE_COUNT - 1);
			while (old_path != null) {
				FileStorage.delete(old_path);
				old_path = getPathFromNewest(LEAVE_COUNT - 1);
			}
		}

		return path.getAbsolutePath();
	}
	
	public static String getPathFromNewest(int index) {
		getDir();
		
		String[] logfiles = getLogList();
		// Returns null when fewer than index + 1 logs exist.
		if (logfiles.length > index) {
			File old_file = new File(dir.getAbsolutePath(), logfiles[index]);
			return old_file.getAbsolutePath();
		} else {
			return null;
		}
	}

	public static String readLastedLog(){
		String path = getPath();

		return readLog(path);
	}

	public static String readLog(String full_path){
		// ログ読取
		StringBuilder result = new StringBuilder();

		if (FileStorage.exists(full_path)) {
			try {
				for (String line : FileStorage.readLines(full_path)) {
					result.append(EncodeHelper.decodeToString(line));
					result.append("\n");
				}
			} catch (ConfigurationException e) {
				// 暗号化ミスっているログは削除する
				FileStorage.delete(full_path);
				return "";
			}
		}

		return result.toString();
	}
	
	public static boolean writeLog(String text) {
		// ログ保存
		String path = getPath();
		try {
			// Failures of the append are printed and reported as false instead of being thrown.
			FileStorage.write(EncodeHelper.encodeFromString(text) + "\n", path, true);
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (FileStorageException e) {
			e.printStackTrace();
		}
		return false;
	}

	private static String[] getLogList() {
		String[] logfiles = FileStorage.list(dir.getAbsolutePath(), new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return pattern.matcher(filename).matches();
			}
		});

		// 新しい順に並べる
		Arrays.sort(logfiles, new Comparator<String>() {
			@Override
			public int compare(String arg0, String arg1) {
				return arg1.compareTo(arg0);
			}
		});

		return logfiles;
	}
}
