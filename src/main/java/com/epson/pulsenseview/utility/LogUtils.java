/*
 * Provides static log methods named by level (d, e, f, i, v, w), with plain, int-argument and
 * varargs-format overloads. Every one of them has an empty body, and m returns an empty string.
 * The private helpers build the pieces of a log line: a stack frame, its class name as the tag, a
 * file-and-line prefix and a timestamp.
 */
package com.epson.pulsenseview.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log wrapper
 * <p>
 * Logging is disabled in this build, so all output methods do nothing.
 */
public class LogUtils {
    private static final boolean ENABLE_LOGGING = false; /// Logging enabled
    private static final boolean ENABLE_FILE_OUTPUT_LOGGING = false; /// File output log enabled

    private static final int FILE_LOG_MAX_LENGTH = 1024; //// File output log maximum number of characters

    /**
     * Index 0 is this method's own frame and 1 is its caller. An index beyond the stack depth
     * throws ArrayIndexOutOfBoundsException.
     */
    private static StackTraceElement getStackTrace(int position) {
        return new Throwable().getStackTrace()[position];
    }

    private static String getTag(StackTraceElement elem) {
        return elem.getClassName();
    }

    /**
     * Produces a prefix such as "at (Foo.java:42) "; the Japanese locale affects only number
     * formatting.
     */
    private static String getHead(StackTraceElement elem) {
        return String.format(
                Locale.JAPANESE,
                "at (%s:%d) ",
                elem.getFileName(),
                elem.getLineNumber());
    }

    private static String getNow() {
        final Date date = new Date();
        // Creates a new SimpleDateFormat on each call, so concurrent callers share no formatter;
        // the default time zone applies.
        return new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss").format(date);
    }

    private static void writeLog(StackTraceElement elem, String data, int level) {
    }

    /**
     * diagnosis output
     */
    public static void d(String data) {
    }

    public static void d(String data, int value) {
    }

    public static void d(String data, int value, int secondValue) {
    }

    @Deprecated
    public static void d(String format, Object... data) {
    }

    /**
     * error output
     */
    public static void e(String msg) {
    }

    public static void e(String msg, int value) {
    }

    @Deprecated
    public static void e(String format, Object... msg) {
    }

    /**
     * Fatal error output
     */
    public static void f(String msg) {
    }

    public static void f(String msg, int value) {
    }

    /**
     * Information output
     */
    public static void i(String data) {
    }

    public static void i(String data, int value) {
    }

    @Deprecated
    public static void i(String format, Object... data) {
    }

    public static String m() {
        return "";
    }

    /**
     * Verbose output
     */
    public static void v(String data) {
    }

    public static void v(String data, int value) {
    }

    @Deprecated
    public static void v(String format, Object... data) {
    }

    /**
     * warning output
     */
    public static void w(String data) {
    }

    public static void w(String data, int value) {
    }

    @Deprecated
    public static void w(String format, Object... data) {
    }

}
