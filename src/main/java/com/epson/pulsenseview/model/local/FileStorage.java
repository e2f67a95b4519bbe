/*
 * Wraps java.io.File and Commons IO for paths resolved by path(), which roots relative names in
 * the app's internal files directory and passes absolute ones through unchanged. Query methods
 * return the File results directly. Operations that fail, whether by an IOException or by a false
 * result, become unchecked FileStorageException messages naming the operation and the caller's
 * path. Text is read and written in the platform default charset, and streams handed out are
 * buffered and owned by the caller.
 */
package com.epson.pulsenseview.model.local;

import android.content.Context;

import com.epson.pulsenseview.exception.FileStorageException;
import com.epson.pulsenseview.global.Global;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class FileStorage {
	
	/**
	 * A null or empty argument gives the files directory itself, and a leading '/' means the
	 * argument is used as is. Anything else is concatenated directly onto the files-directory path
	 * string. SDCardLog relies on the '/' case to reach the external files directory.
	 */
	private static String path(String filePath) {
		Context context = Global.getContext();
		String dirPath = context.getFilesDir().getPath();
		if (StringUtils.isEmpty(filePath))
			return dirPath;
		if (filePath.charAt(0) == '/')
			return filePath;
		return dirPath + filePath;
	}
	
	/**
	 * Returns File.list as is, which is null when the path is not a readable directory.
	 */
	public static final String[] list(String filePath) {
		File dir = new File(path(filePath));
		return dir.list();
	}
	
	public static final String[] list(String filePath, FilenameFilter filter) {
		File dir = new File(path(filePath));
		return dir.list(filter);
	}
	
	public static final boolean exists(String filePath) {
		File file = new File(path(filePath));
		return file.exists();
	}
	
	public static final boolean isFile(String filePath) {
		File file = new File(path(filePath));
		return file.isFile();
	}
	
	public static final boolean isDirectory(String filePath) {
		File file = new File(path(filePath));
		return file.isDirectory();
	}
	
	/**
	 * For a directory, Commons IO sums the sizes of its contents recursively.
	 */
	public static final long sizeOf(String filePath) {
		File file = new File(path(filePath));
		return FileUtils.sizeOf(file);
	}
	
	/**
	 * File.lastModified is 0 for a missing file, so this returns the epoch instant rather than
	 * failing.
	 */
	public static final Date updatedAt(String filePath) {
		File file = new File(path(filePath));
		return new Date(file.lastModified());
	}
	
	/**
	 * Creates an empty file if absent, otherwise only updates its modification time.
	 */
	public static final void touch(String filePath) {
		File file = new File(path(filePath));
		try {
			FileUtils.touch(file);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileStorageException("failed to touch: " + filePath);
		}
	}
	
	/**
	 * deleteQuietly never throws and deletes directories recursively, so false is the only failure
	 * signal. A path that does not exist also gives false and therefore throws here.
	 */
	public static final void delete(String filePath) {
		File file = new File(path(filePath));
		boolean ret = FileUtils.deleteQuietly(file);
		if (!ret)
			throw new FileStorageException("failed to delete file: " + filePath);
	}

	/**
	 * Deletion is deferred until the JVM exits and is recursive for a directory; the file stays
	 * usable until then.
	 */
	public static final void deleteOnExit(String filePath) {
		File file = new File(path(filePath));
		try {
			FileUtils.forceDeleteOnExit(file);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileStorageException("failed to delete file: " + filePath);
		}
	}
	
	/**
	 * renameTo reports failure only through its boolean, which is turned into an exception.
	 */
	public static final void rename(String sourceFilePath, String targetFilePath) {
		File sourceFile = new File(path(sourceFilePath));
		File targetFile = new File(path(targetFilePath));
		boolean ret = sourceFile.renameTo(targetFile);
		if (!ret)
			throw new FileStorageException("failed to rename file: " + sourceFilePath + " to " + targetFilePath);
	}
	
	public static final File getFile(String filePath) {
		return new File(path(filePath));
	}
	
	/**
	 * mkdirs returns false when the directory already exists, so calling this on an existing
	 * directory throws.
	 */
	public static final void makeDirectory(String dirPath) {
		File dir = new File(path(dirPath));
		boolean ret = dir.mkdirs();
		if (!ret)
			throw new FileStorageException("failed to make directory: " + dirPath);
	}
	
	/**
	 * As in delete, a missing directory makes deleteQuietly return false and this throw.
	 */
	public static final void deleteDirectory(String dirPath) {
		File dir = new File(path(dirPath));
		boolean ret = FileUtils.deleteQuietly(dir);
		if (!ret)
			throw new FileStorageException("failed to delete directory: " + dirPath);
	}
	
	/**
	 * Removes everything inside the directory but keeps the directory itself.
	 */
	public static final void cleanDirectory(String dirPath) {
		File dir = new File(path(dirPath));
		try {
			FileUtils.cleanDirectory(dir);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileStorageException("failed to clearn: " + dirPath);
		}
	}
	
	/**
	 * Commons IO moves by renaming when it can and otherwise copies then deletes the source; an
	 * existing target makes it fail.
	 */
	public static final void renameDirectory(String sourceDirPath, String targetDirPath) {
		File sourceDir = new File(path(sourceDirPath));
		File targetDir = new File(path(targetDirPath));
		try {
			FileUtils.moveDirectory(sourceDir, targetDir);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileStorageException("failed to rename: " + sourceDirPath + " to " + targetDirPath);
		}
	}
	
	public static final String read(String filePath) {
		File file = new File(path(filePath));
		try {
			return FileUtils.readFileToString(file, Charset.defaultCharset());
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileStorageException("failed to read: " + filePath);
		}
	}
	
	public static final List<String> readLines(String filePath) {
		File file = new File(path(filePath));
		try {
			// This Commons IO overload takes no charset and decodes with the platform default,
			// matching read.
			return FileUtils.readLines(file);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileStorageException("failed to read: " + filePath);
		}
	}
	
	public static final byte[] readBytes(String filePath) {
		File file = new File(path(filePath));
		try {
			return FileUtils.readFileToByteArray(file);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileStorageException("failed to read: " + filePath);
		}
	}
	
	/**
	 * Replaces any existing content; Commons IO creates missing parent directories before writing.
	 */
	public static final void write(String content, String filePath) {
		File file = new File(path(filePath));
		try {
			FileUtils.writeStringToFile(file, content, Charset.defaultCharset());
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileStorageException("failed to write: " + filePath);
		}
	}
	
	/**
	 * With append true the text goes after the existing bytes, and a missing file is created.
	 */
	public static final void write(String content, String filePath, boolean append) {
		File file = new File(path(filePath));
		try {
			FileUtils.writeStringToFile(file, content, Charset.defaultCharset(), append);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileStorageException("failed to write: " + filePath);
		}
	}
	
	/**
	 * Each element is written followed by the platform line separator, replacing existing content.
	 */
	public static final void writeLines(List<String> content, String filePath) {
		File file = new File(path(filePath));
		try {
			FileUtils.writeLines(file, content);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileStorageException("failed to write: " + filePath);
		}
	}
	
	public static final void writeLines(List<String> content, String filePath, boolean append) {
		File file = new File(path(filePath));
		try {
			FileUtils.writeLines(file, content, append);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileStorageException("failed to write: " + filePath);
		}
	}
	
	public static final void writeBytes(byte[] data, String filePath) {
		File file = new File(path(filePath));
		try {
			FileUtils.writeByteArrayToFile(file, data);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileStorageException("failed to write: " + filePath);
		}
	}
	
	/**
	 * Same as writeBytes, but append true keeps the existing bytes and adds data after them.
	 */
	public static final void writeBytes(byte[] data, String filePath, boolean append) {
		File file = new File(path(filePath));
		try {
			FileUtils.writeByteArrayToFile(file, data, append);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileStorageException("failed to write: " + filePath);
		}
	}
	
	/**
	 * The caller must close the returned stream.
	 */
	public static final InputStream openInputStream(String filePath) {
		File file = new File(path(filePath));
		try {
			return new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new FileStorageException("failed to open(read): " + filePath);
		}
	}
	
	/**
	 * Truncates an existing file; unlike the write methods, FileOutputStream does not create
	 * missing parent directories.
	 */
	public static final OutputStream openOutputStream(String filePath) {
		File file = new File(path(filePath));
		try {
			return new BufferedOutputStream(new FileOutputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new FileStorageException("failed to open(write): " + filePath);
		}
	}
	
	/**
	 * append true keeps existing content and writes after it.
	 */
	public static final OutputStream openOutputStream(String filePath, boolean append) {
		File file = new File(path(filePath));
		try {
			return new BufferedOutputStream(new FileOutputStream(file, append));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new FileStorageException("failed to open(write): " + filePath);
		}
	}
	
}
