package com.epson.pulsenseview.helper;

import android.util.Base64;

import com.epson.pulsenseview.exception.ConfigurationException;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the values kept in preferences and log files, and decodes them back. A value is kept
 * as the Base64 text (no line breaks) of its UTF-8 string form. Text that does not decode throws
 * ConfigurationException.
 */
public class EncodeHelper {

    public static String encodeFromString(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeToString(String value) {
        try {
            return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ConfigurationException("cannot decode: " + e.getMessage());
        }
    }

    public static String encodeFromLong(long value) {
        return encodeFromString(String.valueOf(value));
    }

    public static long decodeToLong(String value) {
        return Long.parseLong(decodeToString(value));
    }

    public static String encodeFromInt(int value) {
        return encodeFromString(String.valueOf(value));
    }

    public static int decodeToInt(String value) {
        return Integer.parseInt(decodeToString(value));
    }

    public static String encodeFromFloat(Float value) {
        return encodeFromString(String.valueOf(value));
    }

    public static float decodeToFloat(String value) {
        return Float.parseFloat(decodeToString(value));
    }

    public static String encodeFromDouble(double value) {
        return encodeFromString(String.valueOf(value));
    }

    public static double decodeToFDouble(String value) {
        return Double.parseDouble(decodeToString(value));
    }
}
