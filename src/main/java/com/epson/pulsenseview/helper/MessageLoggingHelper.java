/*
 * Installs a LogPrinter on a Looper, the main one by default, that times each dispatched message
 * and counts messages per handler key. The looper prints a line starting ">" before a message and
 * "<" after it; the printer notes the time at ">" and on "<" warns when the elapsed milliseconds
 * reach the threshold, so 0 logs every message. At most once per second it warns for keys seen 200
 * or more times, then clears the counts.
 */
package com.epson.pulsenseview.helper;

import android.os.Looper;
import android.util.Log;
import android.util.LogPrinter;

import com.epson.pulsenseview.utility.LogUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageLoggingHelper {

    public static void loggingMessageDuration(){
        loggingMessageDuration(Looper.getMainLooper(),0);
    }

    public static void loggingMessageDuration(long criticalTimeInMilliSeconds){
        loggingMessageDuration(Looper.getMainLooper(), criticalTimeInMilliSeconds);
    }

    public static void loggingMessageDuration(Looper looper, final long criticalTimeInMilliSeconds) {
        looper.setMessageLogging(new LogPrinter(Log.DEBUG, "MessageLoggingHelper") {

            private static final long PRINT_COUNT = 200;
            private static final long NANO2MILLISECONDS = 1000000;
            private static final long NANO2SECONDS = 1000000000;

            private long startTime = 0;
            private long lastTime = 0;
            private Map<String, Integer> count = new HashMap<String, Integer>();
            // Keys run from the first "Handler" up to the next '@' or ':' in the printed line.
            private Pattern pattern = Pattern.compile("Handler[^@:]*");

            @Override
            public void println(String x) {
                long currentNanoTime = System.nanoTime();
                // ">" marks the start of a dispatch and "<" its end.
                if (x.startsWith(">")) {
                    startTime = currentNanoTime;
                } else if (x.startsWith("<")) {
                    // Nanoseconds to milliseconds, so 25,000,000 ns gives 25 ms.
                    long elapsedTimeInMilliSeconds = (currentNanoTime - startTime) / NANO2MILLISECONDS;
                    if(elapsedTimeInMilliSeconds>=criticalTimeInMilliSeconds){
                        LogUtils.w(String.format(Locale.US, "%s [%04dms] %s", "MessageLoggingHelper", elapsedTimeInMilliSeconds, x));
                    }
                }

                Matcher matcher = pattern.matcher(x);
                if (matcher.find()) {
                    String key = matcher.group();
                    if (count.containsKey(key)) {
                        count.put(key, count.get(key) + 1);
                    } else {
                        count.put(key, 1);
                    }
                }

                // Reports at most once per second; the counts cover the time since the last
                // report.
                if( lastTime + NANO2SECONDS <= currentNanoTime){
                    lastTime = currentNanoTime;

                    for (Map.Entry<String, Integer> entry : count.entrySet()) {
                        if (PRINT_COUNT <= entry.getValue()) {
                            LogUtils.w(String.format(Locale.US, "%s [count:%04d] %s", "MessageLoggingHelper", entry.getValue(), entry.getKey()));
                        }
                    }
                    // Counts restart empty for the next window.
                    count.clear();
                }
            }
        });
    }
}
