/*
 * Reads files bundled in the app's assets through the AssetManager of the context held by Global,
 * returning a listing, whole text, lines, bytes or an open stream. Each method fetches the manager
 * again, and every IOException is printed and rethrown as the unchecked AssetException naming the
 * path, so callers need no checked handling.
 */
package com.epson.pulsenseview.model.local;

import android.content.Context;
import android.content.res.AssetManager;

import com.epson.pulsenseview.exception.AssetException;
import com.epson.pulsenseview.global.Global;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class AssetReader {
	
	public static final String[] list(String filePath) {
		try {
			AssetManager mgr = getAssets();
			return mgr.list(filePath);
		} catch (IOException e) {
			e.printStackTrace();
			throw new AssetException("failed to list " + filePath);
		}
	}
	
	public static final String read(String filePath) {
		try {
			AssetManager mgr = getAssets();
			InputStream in = mgr.open(filePath);
			// Decodes with the platform default charset, so asset text must be in that encoding to
			// read back correctly; readLines does the same.
			String text = IOUtils.toString(in, Charset.defaultCharset());
			IOUtils.closeQuietly(in);
			return text;
		} catch (IOException e) {
			e.printStackTrace();
			throw new AssetException("failed to read " + filePath);
		}
	}
	
	public static final List<String> readLines(String filePath) {
		try {
			AssetManager mgr = getAssets();
			InputStream in = mgr.open(filePath);
			List<String> lines = IOUtils.readLines(in, Charset.defaultCharset());
			IOUtils.closeQuietly(in);
			return lines;
		} catch (IOException e) {
			e.printStackTrace();
			throw new AssetException("failed to read " + filePath);
		}
	}
	
	public static final byte[] readBytes(String filePath) {
		try {
			AssetManager mgr = getAssets();
			InputStream in = mgr.open(filePath);
			byte[] bytes = new byte[in.available()];
			in.read(bytes);
			IOUtils.closeQuietly(in);
			return bytes;
		} catch (IOException e) {
			e.printStackTrace();
			throw new AssetException("failed to read " + filePath);
		}
	}
	
	/**
	 * The buffered stream belongs to the caller, who must close it.
	 */
	public static final InputStream openInputStream(String filePath) {
		try {
			AssetManager mgr = getAssets();
			return new BufferedInputStream(mgr.open(filePath));
		} catch (IOException e) {
			e.printStackTrace();
			throw new AssetException("failed to open " + filePath);
		}
	}
	
	/**
	 * Needs Global to hold a context, and asks it each time instead of caching the manager.
	 */
	private static final AssetManager getAssets() {
		Context context = Global.getContext();
		return context.getAssets();
	}
	
}
