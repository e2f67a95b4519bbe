/*
 * Installs itself as the process's default uncaught-exception handler and turns the stack trace of
 * an uncaught throwable into text. That text goes to a LogService started as a foreground service,
 * and is also offered by email when debug mode is on. The throwable is then passed on to the
 * handler that was installed before this one.
 */
package com.epson.pulsenseview.global;

import android.content.Context;
import android.content.Intent;

import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.service.log.LogService;
import com.epson.pulsenseview.utility.ForegroundServiceUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class GlobalExceptionLogger implements Thread.UncaughtExceptionHandler {
    private volatile boolean reEnter = false;

    /**
     * Captured when the logger is constructed, so creating it before setHandler() keeps the
     * previous handler rather than this one.
     */
    private final Thread.UncaughtExceptionHandler savedHandler
            = Thread.getDefaultUncaughtExceptionHandler();

    public void setHandler() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            if(!reEnter) {
                this.logException(throwable);
            }
        } finally {
            // Runs in finally so the previous handler still receives the crash even if building or
            // sending the log throws.
            savedHandler.uncaughtException(thread, throwable);
        }
    }

    private void logException(Throwable throwable) {
        final StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));

        final String result = stringWriter.toString();

        // Throws if Global.onCreate has not yet stored the context; the finally above then still
        // forwards the crash.
        Context context = Global.getContext();

        sendMail(result, context);
        writeLog(result, context);
    }

    /**
     * The trace reaches LogService in the intent extra "key".
     */
    public void writeLog(String result, Context context) {
        Intent intent = new Intent(context, LogService.class);
        intent.putExtra("key", result);
        ForegroundServiceUtils.startForegroundService(context, intent);
    }

    /**
     * Acts only when Global.isDefiniteDebug() is true; it then opens an email chooser in a new
     * task, addressed to the stored login id, with the trace as the body.
     */
    public void sendMail(String result, Context context) {
       if (!Global.isDefiniteDebug()) {
           return;
       }

        String emailAddress = PreferencesUtils.getString(PreferencesKey.LOGIN_ID);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        intent.putExtra(Intent.EXTRA_SUBJECT, "w310 android stack trace");
        intent.putExtra(Intent.EXTRA_TEXT, result);
        intent.setType("message/rfc822");

        Intent chooser = Intent.createChooser(intent, "choose email client");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
