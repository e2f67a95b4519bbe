/*
 * Application subclass that owns the process-wide singletons, reached through static getters:
 * onCreate builds the saved-state store, the message queue, the BLE binder and the crash logger,
 * and registers receivers and the foreground-service notification channel. Most statics stay null
 * until onCreate runs, and getContext throws until then. An activity lifecycle callback counts
 * started activities to track whether the app is in the foreground and broadcasts each switch.
 * SnsContainer is a separate static holder for data passed between the SNS sharing screens.
 */
package com.epson.pulsenseview.global;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.BaseActivity;
import com.epson.pulsenseview.controller.IResultListener;
import com.epson.pulsenseview.controller.LoginSignupActivity;
import com.epson.pulsenseview.controller.PSReAgreementActivity;
import com.epson.pulsenseview.exception.InvalidErrorException;
import com.epson.pulsenseview.helper.AndroidManifestHelper;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.receiver.AlertNotificationReceiver;
import com.epson.pulsenseview.receiver.RebootConfirmReceiver;
import com.epson.pulsenseview.service.upload.UploadService;
import com.epson.pulsenseview.sns.twitter.TwitterConstant;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.utility.ServiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Global extends Application {
    private static BleBinder ble;
    private static Context context;
    /**
     * Set when the Global class is initialized, before onCreate runs, and never changed
     * afterwards; uptimeMillis counts from boot and excludes deep sleep.
     */
    private static long startUptimeMillis = SystemClock.uptimeMillis();
    private static AppMessageQueue messageQueue;

    /**
     * True from onCreate until the last started activity stops; the lifecycle callbacks below keep
     * it in step with the foreground and background broadcasts.
     */
    private static boolean isAppForeground;
    public static final String ACTION_APPLICATION_ENTER_FOREGROUND =
            "com.epson.pulsenseview.ACTION_APPLICATION_ENTER_FOREGROUND";
    public static final String ACTION_APPLICATION_ENTER_BACKGROUND =
            "com.epson.pulsenseview.ACTION_APPLICATION_ENTER_BACKGROUND";

    private static SaveState saveState;
    private static Intent deviceDataManagerServiceIntent;
    private static Intent locationServiceIntent;
    private static GlobalExceptionLogger logger;
    /**
     * These lists hold the activity instances callers register and must remove again; the getters
     * hand out the live lists, not copies.
     */
    private static List<PSReAgreementActivity> psReAgreementActivityList = new ArrayList<>();
    private static List<LoginSignupActivity> loginSignupActivities = new ArrayList<>();

    /**
     * Static store shared by the SNS sharing screens: screenshot, location, tweet text, result
     * listener and the registered SNS activities. A null latitude or longitude means no location
     * has been set.
     */
    public static class SnsContainer {
        private static Bitmap screenShot;
        private static Double latitude = null, longitude = null;
        private static List<BaseActivity> snsActivities;
        private static IResultListener callback;
        private static boolean isCreated;
        private static String tweetMessage;

        public static String oneTimeKey;

        public static IResultListener getListener() {
            return callback;
        }

        public static void setListener(IResultListener callback) {
            SnsContainer.callback = callback;
        }

        public static Bitmap getScreenShot() {
            return screenShot;
        }

        public static void setTweetMessage(String message) {
            tweetMessage = message;
        }

        /**
         * Creates the list lazily on first use; the same activity added twice is listed twice.
         */
        public static void setSnsActivity(BaseActivity sns) {
            if (snsActivities == null) {
                snsActivities = new ArrayList<>();
            }
            snsActivities.add(sns);
        }

        /**
         * Never returns null, and returns the live list, so callers can add or remove entries
         * directly.
         */
        public static List<BaseActivity> getSnsActivities() {
            if (snsActivities == null) {
                snsActivities = new ArrayList<>();
            }
            return snsActivities;
        }

        /**
         * Falls back to TwitterConstant.HASH_TAG_PULSENSE while no message has been set or after
         * it was set to null.
         */
        public static String getTweetMessage() {
            if (tweetMessage == null) {
                return TwitterConstant.HASH_TAG_PULSENSE;
            }
            return tweetMessage;
        }

        /**
         * Passing null frees the held bitmap's pixels with recycle() before dropping it; passing a
         * new bitmap only replaces the reference and does not recycle the old one.
         */
        public static void setScreenShot(Bitmap screenShot) {
            if (screenShot == null && SnsContainer.screenShot != null) {
                SnsContainer.screenShot.recycle();
            }
            SnsContainer.screenShot = screenShot;
        }

        public static Double getLatitude() {
            return latitude;
        }

        public static void setLatitude(Double latitude) {
            SnsContainer.latitude = latitude;
        }

        public static void setLongitude(Double longitude) {
            SnsContainer.longitude = longitude;
        }

        public static Double getLongitude() {
            return longitude;
        }

        public static void setCreated(boolean created) {
            isCreated = created;
        }

        public static boolean isCreated() {
            return isCreated;
        }
    }

    public static SaveState getSaveState() {
        return saveState;
    }

    public static AppMessageQueue getMessageQueue() {
        return messageQueue;
    }

    public static long getStartUptimeMillis() {
        return startUptimeMillis;
    }

    public static void setDeviceDataManagerServiceIntent(Intent intent) {
        deviceDataManagerServiceIntent = intent;
    }

    public static Intent getDeviceDataManagerServiceIntent() {
        return deviceDataManagerServiceIntent;
    }

    public static void setLocationServiceIntent(Intent intent) {
        locationServiceIntent = intent;
    }

    public static final String FOREGROUND_SERVICE_CHANNEL_ID = "com.epson.pulsenseview.global.Global.FOREGROUND_SERVICE_CHANNEL_ID";

    @Override
    public void onCreate() {
        super.onCreate();

        // Foreground is assumed at start, before any activity has been started and counted by the
        // lifecycle callbacks.
        isAppForeground = true;

        // Assigned first so that getContext(), which throws while this is null, works for
        // everything started later in onCreate, including the crash logger.
        Global.context = this.getApplicationContext();

        LogUtils.i("------------------------------------------------------------------------------------");
        LogUtils.i("Application Start");
        LogUtils.i("App Version: " + AndroidManifestHelper.getResourceSettingTopVersionString());

        {
            // Records the device locale's country in lower case, for example US becomes "us",
            // before forceDefaultConfiguration is applied below.
            Locale locale =  getResources().getConfiguration().locale;
            String country = locale.getCountry().toLowerCase();
            LogUtils.d("help check :onCreate() original_country = " + country);
            PreferencesUtils.setString(PreferencesKey.ORIGINAL_COUNTRY, country);
        }

        AndroidUiHelper.forceDefaultConfiguration(Global.context);

        // The save-state store and the message queue below are only created here, so their getters
        // return null before onCreate.
        Global.saveState = new SaveState();

        // Constructing the logger captures the current default uncaught-exception handler;
        // setHandler then installs the logger in its place, so crashes are logged first and then
        // passed on.
        Global.logger = new GlobalExceptionLogger();
        Global.logger.setHandler();

        // The binder is kept in a static field for getBle() and its service is started at once;
        // onTerminate stops it.
        Global.ble = new BleBinder(this);
        ble.startBleService();

        Global.messageQueue = new AppMessageQueue();

        // Turns off persistent HTTP connections for the platform URL connection stack in this
        // process.
        System.setProperty("http.keepAlive", "false");

        // Resets the shared SNS state: no listener, and any held screenshot is recycled.
        SnsContainer.setListener(null);
        SnsContainer.setScreenShot(null);

        this.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        initializeNotificationChannel(this);

        // Sends package added or changed broadcasts, matched on the package data scheme, to
        // AlertNotificationReceiver, registered on the Application itself.
        IntentFilter filer = new IntentFilter();
        filer.addAction(Intent.ACTION_PACKAGE_ADDED);
        filer.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filer.addDataScheme("package");
        BroadcastReceiver receiver = new AlertNotificationReceiver();
        registerReceiver(receiver, filer);

        // Device shutdown broadcasts go to RebootConfirmReceiver.
        IntentFilter shutdownFilter = new IntentFilter();
        shutdownFilter.addAction(Intent.ACTION_SHUTDOWN);
        BroadcastReceiver shutdown = new RebootConfirmReceiver();
        registerReceiver(shutdown, shutdownFilter);
    }

    /**
     * Creates the channel only on Android 8.0 (API 26) and later, where channels exist, and only
     * when no channel with this id is registered yet; IMPORTANCE_MIN gives its notifications the
     * lowest visible priority.
     */
    private static void initializeNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager.getNotificationChannel(FOREGROUND_SERVICE_CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(
                        FOREGROUND_SERVICE_CHANNEL_ID,
                        context.getString(R.string.android_notification_category),
                        NotificationManager.IMPORTANCE_MIN
                );
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Stops the BLE service, the upload service and the service described by the intent passed to
     * setLocationServiceIntent.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();

        LogUtils.d(LogUtils.m());

        ble.stopBleService();

        UploadService.stop(this);
        ServiceUtils.stop(this, Global.locationServiceIntent);
    }

    /**
     * Throws InvalidErrorException instead of returning null when called before onCreate has
     * stored the application context.
     */
    public static Context getContext() {
        if (Global.context == null) {
            throw new InvalidErrorException();
        }
        return Global.context;
    }

    public static BleBinder getBle() {
        return Global.ble;
    }

    public static boolean isAppForeground() {
        return isAppForeground;
    }

    /**
     * Always false; isDefiniteDebug() returns this same value, and the crash logger checks it
     * before offering an email.
     */
    public static boolean isDebug() {
        return false;
    }

    public static boolean isDefiniteDebug() {
        return isDebug();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }


    public static List<PSReAgreementActivity> getPsReAgreementActivityList() {
        return psReAgreementActivityList;
    }

    public static void addPsReAgreementActivity(PSReAgreementActivity activity) {
        psReAgreementActivityList.add(activity);
    }

    public static void removePsReAgreementActivity(PSReAgreementActivity activity) {
        psReAgreementActivityList.remove(activity);
    }

    public static List<LoginSignupActivity> getLoginSignupActivityList() {
        return loginSignupActivities;
    }

    public static void addLoginSignupActivity(LoginSignupActivity activity) {
        loginSignupActivities.add(activity);
    }

    public static void removeLoginSignupActivity(LoginSignupActivity activity) {
        loginSignupActivities.remove(activity);
    }

    /**
     * Tracks foreground by counting activities between onStart and onStop across the whole app.
     * Example: A starts (count 1, enter-foreground broadcast), A opens B so B starts (2) before A
     * stops (1), and pressing Home stops B (0, enter-background broadcast). Only the 0 to 1 and 1
     * to 0 steps broadcast.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        private int activityCount = 0;
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;

            if (activityCount == 1) {
                // foreground 発行
                LogUtils.d("Application Enter Foreground");
                // The flag is set before broadcasting so receivers that read isAppForeground() see
                // the new value.
                isAppForeground = true;
                context.sendBroadcast(new Intent(ACTION_APPLICATION_ENTER_FOREGROUND));
            }
        }

        @Override
        public void onActivityResumed(Activity activity) { }

        @Override
        public void onActivityPaused(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;

            if (activityCount == 0) {
                // background 発行
                LogUtils.d("Application Enter Background");
                isAppForeground = false;
                context.sendBroadcast(new Intent(ACTION_APPLICATION_ENTER_BACKGROUND));
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    };
}
