/*
 * Stores typed values in a private preferences file reached through the context held by Global.
 * Strings and numbers are turned into strings by EncodeHelper before they are put and decoded
 * after they are read, while booleans are stored as plain booleans. Every setter, and remove,
 * commits synchronously, and each call looks the preferences up again instead of keeping a
 * reference.
 */
package com.epson.pulsenseview.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.EncodeHelper;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 永久的な情報を保持する{@link SharedPreferences}
 */
public class PermanentPreferencesUtils
{
	/**Preference ファイル名**/
	private static final String PERMANENT_PREFERENCES_FILENAME = "permanent.dat";


	private static SharedPreferences getSharedPreferences()
	{
		// MODE_PRIVATE keeps the file to this app; every method goes through here, so all of them
		// share the one store named by the constant.
		return Global.getContext().getSharedPreferences(PERMANENT_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key)
	{
		SharedPreferences sharedPreferences = getSharedPreferences();

		// A missing key and a stored empty string both come back as null without reaching the
		// decoder.
		String value = sharedPreferences.getString(key, "");
		if (StringUtils.isEmpty(value))
		{
			return null;
		}
		return EncodeHelper.decodeToString(value);
	}

	public static void setString(String key, String value)
	{
		// putString with null acts as remove, so setString(key, null) deletes the entry instead of
		// storing an empty value.
		String storedValue = value != null ? EncodeHelper.encodeFromString(value) : null;
		getSharedPreferences().edit().putString(key, storedValue).commit();
	}

	public static long getLong(String key)
	{
		SharedPreferences sharedPreferences = getSharedPreferences();

		String value = sharedPreferences.getString(key, "0");
		// The raw default "0" marks a missing key and returns 0 without decoding; any stored value
		// other than the literal "0" goes through decodeToLong.
		if (value.equals("0"))
			return 0;
		return EncodeHelper.decodeToLong(value);
	}

	public static void setLong(String key, long value)
	{
		String encodedValue = EncodeHelper.encodeFromLong(value);
		getSharedPreferences().edit().putString(key, encodedValue).commit();
	}

	public static int getInt(String key)
	{
		SharedPreferences sharedPreferences = getSharedPreferences();

		String value = sharedPreferences.getString(key, "0");
		if (value.equals("0"))
			return 0;
		return EncodeHelper.decodeToInt(value);
	}

	public static int getInt(String key, int defaultValue)
	{
		// The default is compared as text: with defaultValue 5 a missing key reads as "5", matches
		// the sentinel, and 5 is returned undecoded.
		String stringDefaultValue = String.valueOf(defaultValue);
		SharedPreferences sharedPreferences = getSharedPreferences();

		String value = sharedPreferences.getString(key, stringDefaultValue);
		if (stringDefaultValue.equals(value))
			return defaultValue;
		return EncodeHelper.decodeToInt(value);
	}

	public static void setInt(String key, int value)
	{
		String encodedValue = EncodeHelper.encodeFromInt(value);
		getSharedPreferences().edit().putString(key, encodedValue).commit();
	}

	public static float getFloat(String key)
	{
		SharedPreferences sharedPreferences = getSharedPreferences();

		// Unlike getLong and getInt, a missing key is not short-circuited here: the raw default
		// "0" is handed to the decoder.
		String value = sharedPreferences.getString(key, "0");
		return EncodeHelper.decodeToFloat(value);
	}

	public static void setFloat(String key, Float value)
	{
		String encodedValue = EncodeHelper.encodeFromFloat(value);
		getSharedPreferences().edit().putString(key, encodedValue).commit();
	}

	public static double getDouble(String key)
	{
		SharedPreferences sharedPreferences = getSharedPreferences();

		String value = sharedPreferences.getString(key, "0");
		return EncodeHelper.decodeToFDouble(value);
	}

	public static void setDouble(String key, double value)
	{
		String encodedValue = EncodeHelper.encodeFromDouble(value);
		getSharedPreferences().edit().putString(key, encodedValue).commit();
	}

	public static boolean getBoolean(String key)
	{
		SharedPreferences sharedPreferences = getSharedPreferences();

		// Booleans bypass EncodeHelper, so a key written by setBoolean must be read with
		// getBoolean.
		return sharedPreferences.getBoolean(key, false);
	}

	public static void setBoolean(String key, boolean value)
	{
		getSharedPreferences().edit().putBoolean(key, value).commit();
	}

	public static boolean contains(String key)
	{
		SharedPreferences sharedPreferences = getSharedPreferences();

		return sharedPreferences.contains(key);
	}

	public static void remove(String key)
	{
		final SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.remove(key);
		editor.commit();
	}

	public static void resetAll()
	{
		final SharedPreferences sharedPreferences = getSharedPreferences();
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		// Keys from this snapshot are removed through one editor and written by a single commit;
		// an empty store skips the commit.
		final Map<String, ?> map = sharedPreferences.getAll();

		if (map.size() > 0)
		{
			for (String key : map.keySet())
			{
				editor.remove(key);
			}

			editor.commit();
		}
	}

	/**
	 * Each string value goes through getString, so the log shows the decoded text rather than the
	 * stored encoding. Other values are logged as stored.
	 */
	public static void logAll()
	{
		final SharedPreferences sharedPreferences = getSharedPreferences();
		final Map<String, ?> map = sharedPreferences.getAll();

		if (map.size() > 0)
		{
			for (String key : map.keySet())
			{
				Object rawValue = map.get(key);
				LogUtils.f("Preferences[" + key + "] = " + (rawValue instanceof String ? getString(key) : rawValue));
			}
		}
	}
}
