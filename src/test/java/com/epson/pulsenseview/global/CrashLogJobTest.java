package com.epson.pulsenseview.global;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.LogViewActivity;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.model.local.SDCardLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

/** A crash caught by the app's handler goes through LogService to the log file, which the log screen shows and sends. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogJobTest {

    @Test
    public void crashesAreLoggedShownAndSent() throws Exception {
        crash("first crash");
        crash("second crash");

        LogViewActivity screen = Robolectric.buildActivity(LogViewActivity.class).setup().get();
        // one line a crash, newest last (in a shared test JVM each earlier Global's handler is chained in and logs too)
        String log = ((TextView) screen.findViewById(R.id.text_log)).getText().toString();
        assertTrue(log, log.matches("(?s).*?(java.lang.IllegalStateException: first crash\tat [^\n]+\n)+"
                + "(java.lang.IllegalStateException: second crash\tat [^\n]+\n)+"));

        screen.findViewById(R.id.sendmail).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        File zip = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            assertEquals("00.txt", in.getNextEntry().getName());
            assertArrayEquals(Files.readAllBytes(new File(SDCardLog.getPathFromNewest(0)).toPath()), in.readAllBytes());
        }
    }

    /** An uncaught exception on a thread of the app, then the log service the handler starts. */
    private static void crash(String message) throws Exception {
        String before = SDCardLog.readLastedLog();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
        AppRun.runServices();
        for (int i = 0; i < 100 && SDCardLog.readLastedLog().equals(before); i++) AppRun.idle(50);
    }
}
