/*
 * Converts Java's signed byte, short and int to a wider type holding their unsigned value.
 */
package com.epson.pulsenseview.utility;

/**
 * Various data type converters
 * (Java has no unsigned)
 */
public class BynaryUtils {

    public static int signed(byte value) {
        return (int) value;
    }

    public static int unsigned(byte value) {
        // Masking keeps only the low bits, e.g. byte -1 becomes 255.
        return ((int) value) & 0xFF;
    }

    public static int unsigned(short value) {
        return ((int) value) & 0xFFFF;
    }

    public static long unsigned(int value) {
        return ((long) value) & 0xFFFFFFFFL;
    }
}
