/*
 * Supplies the OS and app version strings that describe the uploading device.
 */
package com.epson.pulsenseview.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class EnvironmentUtils {

    public static String getUploaderOs() {
        return String.format("Android %s", Build.VERSION.RELEASE);
    }

    public static String getUploaderAppVersion(Context context) {
        String appVersion = null;
        try {
            appVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Null if the package manager cannot find this app's own package.
        return appVersion;
    }
}
