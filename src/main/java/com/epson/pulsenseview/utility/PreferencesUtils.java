/*
 * Keeps typed values in the app's default shared preferences with the same scheme as
 * PermanentPreferencesUtils: EncodeHelper turns strings and numbers into stored strings and back,
 * booleans are stored as they are, and each write commits synchronously. The two classes open
 * different stores, so a value must be read back through the class that wrote it.
 */
package com.epson.pulsenseview.utility;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.EncodeHelper;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PreferencesUtils
{
	private static SharedPreferences getSharedPreferences()
	{
		// PreferenceManager picks the default preferences file for the context held by Global,
		// which is a different file from the one PermanentPreferencesUtils uses.
		return PreferenceManager.getDefaultSharedPreferences(Global.getContext());
	}

	public static String getString(String key)
	{
		SharedPreferences sharedPreferences = getSharedPreferences();

		// An absent key reads as "", and that or any stored empty string returns null before
		// decoding.
		String value = sharedPreferences.getString(key, "");
		if (StringUtils.isEmpty(value))
		{
			return null;
		}
		return EncodeHelper.decodeToString(value);
	}

	public static void setString(String key, String value)
	{
		// A null value removes the key, because putString with null acts as remove.
		String storedValue = value != null ? EncodeHelper.encodeFromString(value) : null;
		getSharedPreferences().edit().putString(key, storedValue).commit();
	}

	public static long getLong(String key)
	{
		SharedPreferences sharedPreferences = getSharedPreferences();

		String value = sharedPreferences.getString(key, "0");
		// The literal "0" stands for an absent key and short-circuits to 0; every other stored
		// string is decoded.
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
		// Example: defaultValue -1 gives the sentinel "-1"; a missing key reads as "-1", matches
		// it, and -1 is returned without decoding.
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

		// No sentinel check here or in getDouble: when the key is missing, "0" itself goes to the
		// decoder.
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

		// Read with the native boolean getter, since setBoolean stores no encoded string.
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
		// Keys are removed one by one from a snapshot and committed together; nothing is written
		// when the map is empty.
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

	@Deprecated
	public static void logAll()
	{
		final SharedPreferences sharedPreferences = getSharedPreferences();
		final Map<String, ?> map = sharedPreferences.getAll();

		if (map.size() > 0)
		{
			for (String key : map.keySet())
			{
				// String values are shown decoded through getString; other values as stored.
				final Object value = map.get(key);
				LogUtils.f("Preferences[" + key + "] = " + (value instanceof String ? getString(key) : value));
			}
		}
	}
}
