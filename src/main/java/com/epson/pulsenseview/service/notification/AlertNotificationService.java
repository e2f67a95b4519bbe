/*
 * Listens to posted notifications and phone call state, and forwards mail, calendar and call
 * events to EmailNotification, ScheduleNotification and CallNotification objects that share one
 * background handler thread. onCreate builds sets of packages that handle mailto sending and
 * calendar event inserts, registers a call-state listener suited to the API level, and starts the
 * handler thread. onNotificationPosted matches the posting package against those sets, while call
 * states pass through a ringing flag to report incoming and missed calls.
 * onNotificationNotSupported turns all forwarding off until a firmware-changed intent arrives, and
 * the static helpers send such intents only while the service runs.
 */
package com.epson.pulsenseview.service.notification;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.CalendarContract;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.epson.pulsenseview.utility.ForegroundServiceUtils;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlertNotificationService extends NotificationListenerService implements IAlertNotification.INotificationNotSupported {

    /**
     * Extras read by onStartCommand; when an intent carries both, only the package list is
     * rebuilt.
     */
    private static final String EXTRA_PACKAGE_LIST_CHANGED = "EXTRA_PACKAGE_LIST_CHANGED";
    private static final String EXTRA_FIRMWARE_VERSION_CHANGED = "EXTRA_FIRMWARE_VERSION_CHANGED";

    /**
     * Created in onCreate, shared by the three notification objects, and quit in onDestroy.
     */
    private HandlerThread mNotificationThread;
    private Handler mNotificationHandler;
    private CallNotification mCallNotification = null;
    private ScheduleNotification mScheduleNotification = null;
    private EmailNotification mEmailNotification = null;
    /**
     * Every read and rebuild synchronizes on the set itself, so a lookup never sees a half-filled
     * set.
     */
    private Set<String> mMailPackageSet = new HashSet<>();  // メール着信時にアラートON
    private Set<String> mCalendarPackageSet = new HashSet<>();  // カレンダー予定時にアラートON

    private TelephonyManager mTelManager = null;
    /**
     * True from RINGING until the next IDLE or OFFHOOK; an IDLE while it is true is reported as a
     * missed call.
     */
    private boolean mCalling = false;
    /**
     * Set false by onNotificationNotSupported and true again by a firmware-changed intent; every
     * callback checks it first.
     */
    private boolean mFirmNotificationSupported = true; // ファームウェアで 削除/未対応の場合、False
    /**
     * Guards registerCallStateListener against registering twice and is cleared on destroy.
     */
    private boolean mCallListeneRregistered = false;
    /**
     * Only one of the two listeners is created, chosen by API level (31 and up here, below 31 in
     * the next field); the other is null, and registration and removal use the same test.
     */
    private final CallStateListener mCallStateListener = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new CallStateListener(){

        //For Android 12 (31) or kind of later
        @Override
        public void onCallStateChanged(int state) {
            // ファームウェアが通知なしの場合処理しない
            if (!mFirmNotificationSupported)
                return;
            // Example: RINGING reports an incoming call and sets mCalling; hanging up unanswered
            // gives IDLE and a missed call; answering gives OFFHOOK, which clears the flag so the
            // later IDLE reports nothing.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // 有効である時 (通話中)
                    if (mCalling) {
                        LogUtils.d("不在着信/着信拒否");
                        mCallNotification.onMisseeCall();
                        mCalling = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // 電話着信
                    LogUtils.d("電話着信");
                    mCallNotification.onIncomingCall();
                    mCalling = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    mCalling = false;
                    break;
                default:
                    // ない
                    break;
            }
        }
    } : null;
    /**
     * Same call logic for API levels below 31; the incoming number is not used.
     */
    private final PhoneStateListener mPhoneStateListener = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // ファームウェアが通知なしの場合処理しない
            if (!mFirmNotificationSupported)
                return;

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // 有効である時 (通話中)
                    if (mCalling) {
                        LogUtils.d("不在着信/着信拒否");
                        mCallNotification.onMisseeCall();
                        mCalling = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // 電話着信
                    LogUtils.d("電話着信");
                    mCallNotification.onIncomingCall();
                    mCalling = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    mCalling = false;
                    break;
                default:
                    // ない
                    break;
            }
        }
    } : null;

    public AlertNotificationService() {
    }
    /**
     * Empty body, so calling it starts nothing.
     */
    public static void start(Context context) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d("onCreate");
        makeMailPackageSet();
        makeCalendarPackageSet();
        registerCallStateListener();
        mNotificationThread = new HandlerThread("retryAlertNotifyThread");
        // The thread must be started before getLooper is called.
        mNotificationThread.start();
        mNotificationHandler =
                new Handler(mNotificationThread.getLooper());
        // Each notification object gets the shared handler and this service as its
        // INotificationNotSupported callback.
        mCallNotification = new CallNotification(mNotificationHandler,this);
        mScheduleNotification = new ScheduleNotification(mNotificationHandler,this);
        mEmailNotification = new EmailNotification(mNotificationHandler,this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d("onStartCommand");
        int code = super.onStartCommand(intent, flags, startId);

        // The intent can be null when the system restarts the service, so both extras are read
        // only when it exists.
        if (intent != null) {
            if (intent.getBooleanExtra(EXTRA_PACKAGE_LIST_CHANGED, false)) {
                LogUtils.d("Extra = EXTRA_PACKAGE_LIST_CHANGED");
                // パッケージリストを更新
                makeMailPackageSet();
                makeCalendarPackageSet();
            } else if (intent.getBooleanExtra(EXTRA_FIRMWARE_VERSION_CHANGED, false)) {
                LogUtils.d("Extra = EXTRA_FIRMWARE_VERSION_CHANGED");
                // ファームウェアが更新されて Not Backgroud になった場合、Backgroundに復帰
                mFirmNotificationSupported = true;
            }
        }

        // Called on every start command, including those from startForegroundService in the static
        // helpers.
        ForegroundServiceUtils.startForeground(this);
        return code;
    }

    @Override
    public void onDestroy() {
        LogUtils.d("onDestroy");
        super.onDestroy();
        // mTelManager is non-null only after registerCallStateListener has run; the API-level test
        // matches the one used to register.
        if (mTelManager != null) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                mTelManager.unregisterTelephonyCallback(mCallStateListener);
            }else {
                mTelManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            mCallListeneRregistered = false;
        }
        // Quitting the thread drops any messages still pending on its handler.
        mNotificationThread.quit();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // ファームウェアが通知なしの場合処理しない
        if (!mFirmNotificationSupported)
            return;

        // E-mail 着信
        if (isMailApp(sbn.getPackageName())) {
            // Mail notifications also pass isValidation, while calendar ones are forwarded
            // unfiltered; a package in both sets counts only as mail.
            if (mEmailNotification.isValidation(sbn)) {
                LogUtils.d("メール着信");
                mEmailNotification.onEmail();
            }
        } else if (isCalendarApp(sbn.getPackageName())) {
            LogUtils.d("リマインダー");
            mScheduleNotification.onSchedule();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    /**
     * 電話リスナーを登録
     */
    private void registerCallStateListener() {
        // On API 31 and up it registers only when READ_PHONE_STATE is granted, otherwise the flag
        // stays false and no call events arrive; below 31 it registers without a check.
        if (!mCallListeneRregistered) {
            mTelManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // Callbacks run on the main executor.
                    mTelManager.registerTelephonyCallback(getMainExecutor(), mCallStateListener);
                    mCallListeneRregistered = true;
                }
            }else {
                mTelManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                mCallListeneRregistered = true;
            }
        }
    }

    /**
     * E-mail アプリのパッケージセットを作成する。
     */
    private void makeMailPackageSet() {
        LogUtils.d("makeMailPackageSet");

        // Email アプリの ResolveInfo を検索
        Intent ei = new Intent(Intent.ACTION_SENDTO);
        // The address only forms the query, which finds apps able to compose mail.
        ei.setData(Uri.parse("mailto:foo@example.com"));
        List<ResolveInfo> emailApps = getPackageManager().queryIntentActivities(ei, 0);

        // Cleared and refilled under the lock; a package with several matching activities is
        // stored once.
        synchronized (mMailPackageSet) {
            // パッケージをクリア
            mMailPackageSet.clear();
            // E-mail アプリの ApplicationInfo を PackageList に追加
            for (ResolveInfo currentAppInfo : emailApps) {
                ApplicationInfo info = currentAppInfo.activityInfo.applicationInfo;
                LogUtils.d("pkg = " + info.packageName);
                mMailPackageSet.add(info.packageName);
            }
        }
    }

    /**
     * Calendar アプリのパッケージセットを作成する。
     */
    private void makeCalendarPackageSet() {
        LogUtils.d("makeCalendarPackageSet");

        // Calendar アプリの ResolveInfo を検索
        Intent ci = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        List<ResolveInfo> calendarApps = getPackageManager().queryIntentActivities(ci, 0);

        synchronized (mCalendarPackageSet) {
            // パッケージをクリア
            mCalendarPackageSet.clear();
            // Calendar アプリの ApplicationInfo を PackageList に追加
            for (ResolveInfo currentAppInfo : calendarApps) {
                ApplicationInfo info = currentAppInfo.activityInfo.applicationInfo;
                LogUtils.d("pkg = " + info.packageName);
                mCalendarPackageSet.add(info.packageName);
            }
        }
    }

    /**
     * Eメールアプリケーションかを判断する。
     *
     * @param pkg 呼び出し元パッケージ名
     * @return true=Eメールアプリケーションの場合
     */
    private boolean isMailApp(String pkg) {
        synchronized (mMailPackageSet) {
            return mMailPackageSet.contains(pkg);
        }
    }

    /**
     * カレンダーアプリケーションかを判断する。
     *
     * @param pkg 呼び出し元パッケージ名
     * @return true=カレンダーアプリケーションの場合
     */
    private boolean isCalendarApp(String pkg) {
        synchronized (mCalendarPackageSet) {
            return mCalendarPackageSet.contains(pkg);
        }
    }
    //ファームウェアが通知に対応してない場合の処理。
    @Override
    public void onNotificationNotSupported() {
        LogUtils.d("onNotificationNotSupported");

        // Makes every listener and onNotificationPosted return at once; only an
        // EXTRA_FIRMWARE_VERSION_CHANGED intent restores it.
        mFirmNotificationSupported = false;
    }

    /**
     * パッケージリストを更新
     */
    public static void requestPackageChanged(Context context) {
        // Does nothing when the service is not running, so it never starts it.
        if (!isRunning(context))
            return;

        Intent pacAlertIntent = new Intent(context, AlertNotificationService.class);
        pacAlertIntent.putExtra(EXTRA_PACKAGE_LIST_CHANGED, true);

        startForegroundService(context, pacAlertIntent);
    }

    /**
     * アラートサービス起動中に、ファームウェアバージョンが変更した場合に呼び出す。<br>
     * 【仕様】<br>
     * ファームウェアが更新されて Not Backgroud になった場合、Backgroundに復帰
     *
     * @param context　コンテキスト
     */
    public static void postFirmwareVersionChanged(Context context) {
        // Same running check as requestPackageChanged; the intent only resets the support flag.
        if (!isRunning(context))
            return;

        Intent pacAlertIntent = new Intent(context, AlertNotificationService.class);
        pacAlertIntent.putExtra(EXTRA_FIRMWARE_VERSION_CHANGED, true);

        startForegroundService(context, pacAlertIntent);
    }

    /**
     * アラートサービスが動作しているか調べる。<br>
     *
     * @param context コンテキスト
     * @return true=サービス起動中、false=未起動
     */
    public static boolean isRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name across running services; Integer.MAX_VALUE puts no limit on the
        // list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AlertNotificationService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // フォアグラウンドでサービスを起動する
    private static void startForegroundService(Context context, Intent intent) {
        ForegroundServiceUtils.startForegroundService(context,intent);

    } /* method : startForegroundService */

    /**
     * Joins TelephonyCallback with its CallStateListener interface so a single anonymous object
     * can be passed to registerTelephonyCallback; the field creates it only on API 31 and up.
     */
    private static abstract class CallStateListener extends TelephonyCallback
            implements TelephonyCallback.CallStateListener {

        @Override
        public abstract void onCallStateChanged(int state);
    }
}
