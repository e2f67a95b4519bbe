package com.epson.pulsenseview.utility;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.AndroidNotificationDetailUrl;
import com.epson.pulsenseview.global.Global;

/**
 * ForegroundService support for Android
 */
public class ForegroundServiceUtils {
    /**
     * Notification builder for the foreground service
     */
    private static NotificationCompat.Builder mNotificationBuilder;

    /**
     * Puts the service in the foreground on Android 8.0 (API 26) and later
     *
     * @param service service to start in the foreground
     */
    public static void startForeground(Service service) {
        // Below API 26 this does nothing, and the service stays a background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The notification id must be nonzero for startForeground. On API 26+, a service
            // started via context.startForegroundService has to call this soon after starting.
            service.startForeground(1, getNotificationForForegroundService(service));
        }
    }

    /**
     * Start the service in the foreground regardless of the level of Android
     *
     * @param context for startService.
     * @param service The description of the service to start.
     * @return If the service is being started or is already running, the ComponentName of the
     * actually started service is returned. If the service does not exist, null is returned.
     * SecurityException may be thrown if you do not have permission to start this service.
     */
    public static ComponentName startForegroundService(Context context, Intent service) {
        // startForegroundService exists only from API 26. Earlier versions use a plain
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.startForegroundService(service);
        } else {
            return context.startService(service);
        }
    }

    /**
     * Builds (once) the notification shown while the service runs in the foreground.
     *
     * @param context context used to build the notification
     * @return notification for the foreground service
     */
    private static Notification getNotificationForForegroundService(Context context) {
        // The builder is built once and cached statically. The context, strings and PendingIntent
        // of the first call are reused for all later notifications.
        if (mNotificationBuilder == null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AndroidNotificationDetailUrl.getUrl()));

            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists only from API 23. Newer platforms require an explicit
            // mutability flag on PendingIntents.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_IMMUTABLE |
                                PendingIntent.FLAG_UPDATE_CURRENT);
            }

            mNotificationBuilder = new NotificationCompat.Builder(context, Global.FOREGROUND_SERVICE_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getString(R.string.android_notification_message))
                    .addAction(R.drawable.setting_external_link_button, context.getString(R.string.common_details), pendingIntent);
        }

        return mNotificationBuilder.build();
    }
}
