/*
 * Packages the most recent device logs into a zip and opens the platform share chooser so the user
 * can mail it. sendLog first builds the archive through createZipFile, then fills an ACTION_SEND
 * intent with a subject and a body and attaches the archive. The subject and the body are built
 * fresh on each call from today's date, device and app version data, and the paired device's name
 * and firmware.
 */
package com.epson.pulsenseview.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;

import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.model.local.SDCardLog;
import com.epson.pulsenseview.utility.AndroidStatUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.utility.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Helper for Send Log
 */
public class SendLogHelper {

    /**
     * Name of the archive, which is always written into the log directory given by
     * SDCardLog.getDir().
     */
    public static final String LOGFILE = "pulsenseview.txt.zip";

    /**
     * The archive must exist before the intent is built, because the attachment is a file Uri to
     * it. The empty EXTRA_EMAIL array leaves the recipient for the user to fill in, and the
     * read-grant flag lets the receiving app open the attached Uri.
     */
    public void sendLog(Activity context) {
        File file = createZipFile();

        // Intent
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
        intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mailBody());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        context.startActivity(intent);
    }

    /**
     * Collects at most two log paths, the newest (index 0) and the next one (index 1). Each is
     * added only if it is non-null and exists on disk, so the list passed to compress can be
     * empty.
     */
    File createZipFile() {
        List<String> sourcePathList = new ArrayList<String>();

        String path = SDCardLog.getPathFromNewest(0);
        String path1days = SDCardLog.getPathFromNewest(1);

        if (path != null && new File(path).exists()) {
            sourcePathList.add(path);
        }

        if (path1days != null && new File(path1days).exists()) {
            sourcePathList.add(path1days);
        }

        File zip = new File(SDCardLog.getDir(), LOGFILE);
        ZipUtils.compress(sourcePathList, zip.getAbsolutePath());
        return zip;
    }

    /**
     * Uses the device's default calendar and time zone, giving for example "2014/03/07".
     */
    String today() {
        return (String) DateFormat.format("yyyy/MM/dd", Calendar.getInstance());
    }

    String mailSubject() {
        return "障害情報 Android " + today();
    }

    /**
     * Each field goes on its own line ending in CRLF, and every value is read at call time.
     */
    String mailBody() {
        StringBuilder sb = new StringBuilder();
        sb.append("Report Date:     ").append(today()).append("\r\n");
        sb.append("App Version:     ").append(AndroidManifestHelper.getVersionName()).append("\r\n");
        sb.append("Android version: ").append(AndroidStatUtils.getAndroidVersion()).append("\r\n");
        sb.append("Kernel version:  ").append(AndroidStatUtils.getKernelVersion()).append("\r\n");
        sb.append("Build version:   ").append(AndroidStatUtils.getBuildNumber()).append("\r\n");
        sb.append("Model number:    ").append(AndroidStatUtils.getModelNumber()).append("\r\n");
        sb.append("Device name:   ").append(Global.getBle().getPairingDeviceName()).append("\r\n");
        sb.append("Firmware version:    ").append(PreferencesUtils.getString(PreferencesKey.DEVICE_FIRMWARE_VERSION)).append("\r\n");
        return sb.toString();
    }
}
