/*
 * Static logging front end: when a LoggerInterface has been set, each level call is forwarded to
 * it; otherwise the message goes to Android's Log, tagged with the caller's simple class name and
 * prefixed with its file name and line number. Caller details come from a fresh Throwable's stack
 * trace, so every helper must stay at the same call depth.
 */
package com.epson.pulsenseview.wellnesscommunication.utility;

import android.util.Log;

import java.util.Locale;

public class Logger {

    /**
     * Shared by every caller; null means messages go to Android's Log.
     */
    private static LoggerInterface logger;

    public static void setLogger(LoggerInterface logger) {
        Logger.logger = logger;
    }

    /** debug output **/
    public static void e(String msg) {
        if(logger != null) {
            logger.e(msg);
        } else {
            // Index 2 skips getStackTrace (0) and this method (1), landing on the code that called
            // e.
            StackTraceElement element = getStackTrace(2);
            String tag = getTag(element);
            String head = getHead(element);

            Log.e(tag, head + msg);
        }
    }

    public static void w(String msg) {
        if(logger != null) {
            logger.w(msg);
        } else {
            StackTraceElement element = getStackTrace(2);
            String tag = getTag(element);
            String head = getHead(element);

            Log.w(tag, head + msg);
        }
    }

    public static void i(String msg) {
        if(logger != null) {
            logger.i(msg);
        } else {
            StackTraceElement element = getStackTrace(2);
            String tag = getTag(element);
            String head = getHead(element);

            Log.i(tag, head + msg);
        }
    }

    /** Name of the calling method with '()' appended **/
    public static String m() {
        // Follows the same depth rule as the log methods: index 2 is the caller of m, so calling m
        // from run() yields "run()".
        StackTraceElement element = getStackTrace(2);
        StringBuilder sb = new StringBuilder();
        sb.append(element.getMethodName());
        sb.append("()");
        return sb.toString();
    }

    public static void d(String msg) {
        if(logger != null) {
            logger.d(msg);
        } else {
            StackTraceElement element = getStackTrace(2);
            String tag = getTag(element);
            String head = getHead(element);

            Log.d(tag, head + msg);
        }
    }

    public static void v(String msg) {
        if(logger != null) {
            logger.d(msg);
        } else {
            StackTraceElement element = getStackTrace(2);
            String tag = getTag(element);
            String head = getHead(element);

            Log.v(tag, head + msg);
        }
    }

    /** Get Stack Trace **/
    private static StackTraceElement getStackTrace(int index) {
        return new Throwable().getStackTrace()[index];
    }

    /** Get Tag (String of Class name) **/
    private static String getTag(StackTraceElement element) {
        return getSimpleClassName(element.getClassName());
    }

    /** Get Head (file name and line number) **/
    private static String getHead(StackTraceElement element) {
        return String.format(Locale.JAPANESE, "(%s:%d): ", element.getFileName(), element.getLineNumber());
    }

    /** Extract simple class name excluding package name **/
    private static String getSimpleClassName(String name) {
        final char separateChar = '.';
        // For "a.b.Foo" the last dot is at index 3, so substring(4) gives "Foo"; a name without
        // dots is returned whole.
        int len = name.lastIndexOf(separateChar);

        if (len < 0) return name;

        return name.substring(1 + len);
    }
}
