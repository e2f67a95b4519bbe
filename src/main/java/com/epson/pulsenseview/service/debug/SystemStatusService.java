/*
 * Shows a debug overlay window of system status text and refreshes it once a second. The text
 * holds elapsed time, app info, CPU use and memory figures taken from AndroidStatUtils. Static
 * start and stop keep a reference count, so several callers share one running service.
 * isLocalService chooses how the service is run: binding, which goes through onServiceConnected,
 * or a foreground start, which goes through onStartCommand. Either path creates the window and
 * then starts the timer. Timer ticks are posted to a Handler so updateStatus touches the view on
 * the service's thread. onDestroy cancels the timer and then removes the window.
 */
package com.epson.pulsenseview.service.debug;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.epson.pulsenseview.BaseService;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.entity.debug.CpuUseRate;
import com.epson.pulsenseview.entity.debug.MemStat;
import com.epson.pulsenseview.entity.debug.ProcCpuStat;
import com.epson.pulsenseview.utility.AndroidStatUtils;
import com.epson.pulsenseview.utility.ForegroundServiceUtils;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <pre>
 * デバッグ用のシステム情報を表示するサービスです。
 * </pre>
 */
public class SystemStatusService extends BaseService {
    /**
     * 24 * 60 * 60 = 86,400, which is one day of entries at one sample per TIMER_INTERVAL_TIME
     * (1000 ms); it is handed to AndroidStatUtils on each start.
     */
    public static final int MAX_SYS_ITEM_LIST_SIZE = 24 * 60 * 60;
    /**
     * The timer first fires TIMER_DELAY_TIME (100 ms) after scheduling, then every 1000 ms.
     */
    public static final long TIMER_INTERVAL_TIME = 1000;
    public static final long TIMER_DELAY_TIME = 100;
    public static final long SIZE_KB = 1024;
    /**
     * 1024 * 1024 = 1,048,576 bytes per megabyte.
     */
    public static final long SIZE_MB = SIZE_KB * SIZE_KB;
    /**
     * Number of seconds passed to getCpuUseRate on every update.
     */
    public static final int CPU_UPDATE_TIME_SEC = 5;

    // @formatter:off
    private static Timer mTimer;
    /**
     * The timer state, view and context are static, so they outlive a single service instance;
     * startStatus and initStatusWindow create them only while they are null.
     */
    private static TimerTask mTimerTask;
    private static View mView;
    private static Context mContext;
    private static Intent mIntent;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; only the bound path uses it.
     */
    private static SystemStatusService mService;
    /**
     * Counts start calls that have not yet been matched by stop.
     */
    private static int counter;
    /**
     * Defaults to false, which selects the foreground-start path; when true, start binds instead
     * and onBind returns a binder.
     */
    private static boolean isLocalService;
    private static ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(LogUtils.m() + ":ComponentName=" + name);
            // Disconnection stops the timer of the connected instance but leaves the overlay
            // window in place.
            if (mService != null) {
                mService.stopStatus();
                mService = null;
            }

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder mBinder) {
            LogUtils.d(LogUtils.m() + ":ComponentName=" + name + ",IBinder=" + mBinder);
            // The cast holds because onBind returns a SystemStatusBinder in local mode, and its
            // getService returns the same-process instance.
            mService = ((SystemStatusBinder)mBinder).getService();
            // The window must exist before the timer starts, because updateStatus writes to the
            // TextView that initStatusWindow stores.
            mService.initStatusWindow();
            mService.startStatus();
        }
    };
    // @formatter:on

    // Service
    /**
     * バックグランドサービスとして起動します。
     *
     * @param context
     *            コンテキスト。
     */
    private static final void startBackgroundService(Context context) {
        LogUtils.d(LogUtils.m());
        mContext = context;
        // The context and intent are kept so stopBackgroundService can stop the same component; a
        // later start overwrites them.
        mIntent = new Intent(mContext, SystemStatusService.class);
        ForegroundServiceUtils.startForegroundService(mContext, mIntent);
    }

    public static final void stopBackgroundService() {
        LogUtils.d(LogUtils.m());
        // Nothing is stopped if start never ran. Both fields are then cleared, so a repeated stop
        // does nothing.
        if ((mContext != null) && (mIntent != null)) {
            mContext.stopService(mIntent);
        }
        mIntent = null;
        mContext = null;
    }

    /**
     * ローカルサービスとして起動します。
     *
     * @param context
     *            コンテキスト。
     */
    private static final void startLocalService(Context context) {
        LogUtils.d(LogUtils.m());
        mContext = context;
        mIntent = new Intent(mContext, SystemStatusService.class);
        LogUtils.d(LogUtils.m() + ":bindService");
        mContext.bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * ローカルサービスとして停止します。
     */
    public static final void stopLocalService() {
        LogUtils.d(LogUtils.m());
        if ((mContext != null) && (mIntent != null)) {
            LogUtils.d(LogUtils.m() + ":unbindService");
            // Unbinds with the same static connection object that startLocalService used when
            // binding.
            mContext.unbindService(mServiceConnection);
        }
        mIntent = null;
        mContext = null;
    }

    /**
     * デバッグ情報のオーバーレイ表示を開始します。
     *
     * @param context
     *            コンテキスト。
     */
    public static final void start(Context context) {
        LogUtils.d(LogUtils.m() + ":counter=" + counter);
        AndroidStatUtils.setMaxSysItemListSize(MAX_SYS_ITEM_LIST_SIZE);
        if (isLocalService) {
            startLocalService(context);
        } else {
            startBackgroundService(context);
        }
        // The counter is raised on every call, even when the service is already running. For
        // example, two start calls need two stop calls: the first takes the counter from 2 to 1
        // and is skipped, the second takes it to 0 and stops the service.
        counter++;
    }

    /**
     * デバッグ情報のオーバーレイ表示を停止します。
     */
    public static final void stop() {
        counter--;
        LogUtils.d(LogUtils.m() + ":counter=" + counter);
        // A positive count means other callers still want the overlay; at zero or below, the
        // service is stopped.
        if (counter > 0) {
            LogUtils.d(LogUtils.m() + ": Skipped.");
            return;
        }
        if (isLocalService) {
            stopLocalService();
        } else {
            stopBackgroundService();
        }
    }

    // 一時的なStatus表示の為のView
    // @formatter:off
    private final ViewHolder mViewHolder = new ViewHolder();

    class ViewHolder {
        private TextView statusTextView;

        public void setStatusTextView(TextView statusTextView) {
            this.statusTextView = statusTextView;
        }

        public TextView getStatusTextView() {
            return statusTextView;
        }
    }
    // @formatter:on

    public class SysGraph extends View {
        public SysGraph(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
        }
    }

    /**
     * Fetches the system managers lazily and inflates the overlay only once. Because mView is
     * static, a later call reuses the existing view and skips addView.
     */
    protected void initStatusWindow() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LogUtils.d(LogUtils.m() + ":mView=" + mView + ",mWindowManager=" + mWindowManager);
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        }
        if (mWindowManager == null) {
            mWindowManager =
                (WindowManager)getSystemService(WINDOW_SERVICE);
        }
        if (mView == null) {
            LogUtils.d("Create View");
            mView = inflater.inflate(R.layout.overlay_debug_status, null);
            // The overlay is full width and as tall as its content, uses the system overlay type
            // with a translucent format, and is pinned to the top-left corner by gravity.
            WindowManager.LayoutParams params =
                new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            mWindowManager.addView(mView, params);

            // updateStatus relies on this TextView being stored here.
            mViewHolder.setStatusTextView((TextView)mView.findViewById(R.id.overlay_status));
        } else {
            LogUtils.d("Already Exist View");
        }
    }

    /**
     * The view is removed only if both the manager and the view exist. The manager is then cleared
     * so the next initStatusWindow fetches it again.
     */
    protected void closeStatusWindow() {
        if (mWindowManager != null) {
            if (mView != null) {
                mWindowManager.removeView(mView);
                mView = null;
            }
        }
        mWindowManager = null;
    }

    // 情報を取るActivityManager
    private ActivityManager mActivityManager;
    private WindowManager mWindowManager;
    // @formatter:off
    private Handler mHandler = new Handler();

    /**
     * The task and timer are each created only while null, so repeated calls never schedule the
     * updates twice. Timer(true) runs its thread as a daemon.
     */
    public void startStatus() {
        LogUtils.d(LogUtils.m() + ":");
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Ticks arrive on the timer thread. They are posted to mHandler, which belongs
                    // to the thread that constructed this instance, so the view is updated there.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateStatus();
                        }
                    });
                }
            };
        }
        if (mTimer == null) {
            mTimer = new Timer(true);
            mTimer.schedule(mTimerTask, TIMER_DELAY_TIME, TIMER_INTERVAL_TIME);
        }
    }
    // @formatter:on

    protected void stopStatus() {
        LogUtils.d(LogUtils.m() + ":");
        // A cancelled Timer cannot be rescheduled, so both the timer and the task are cleared to
        // let startStatus build new ones.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimerTask = null;
    }

    /**
     * 開始結果文字列を返します。
     *
     * @return 開始結果。
     */
    public static final String toStartResultString(int result) {
        // Turns a Service start constant into a log label; for example, START_NOT_STICKY (2) gives
        // "START_NOT_STICKY (2)".
        switch (result) {
            case START_STICKY:
                return String.format("START_STICKY (%d)", result);
            case START_NOT_STICKY:
                return String.format("START_NOT_STICKY (%d)", result);
            case START_REDELIVER_INTENT:
                return String.format("START_REDELIVER_INTENT (%d)", result);
            case START_STICKY_COMPATIBILITY:
                return String.format("START_STICKY_COMPATIBILITY (%d)", result);
            default:
                return String.format("Unknown (%d)", result);
        }
    }

    /**
     * デバッグ情報の更新をすます。
     */
    protected void updateStatus() {
        MemoryInfo memInfo = new MemoryInfo();
        mActivityManager.getMemoryInfo(memInfo);
        Date now = new Date();
        long currentTime = now.getTime();
        MemStat memStat = AndroidStatUtils.getMemStat(mActivityManager);
        // CPU use is measured over the last CPU_UPDATE_TIME_SEC seconds.
        CpuUseRate cpuUseRate = AndroidStatUtils.getCpuUseRate(CPU_UPDATE_TIME_SEC);
        ProcCpuStat procCpuStat = AndroidStatUtils.getLastProcCpuStat();
        // The first line holds the elapsed time since AndroidStatUtils' start time and the app
        // info. It is followed by four more lines: app CPU, overall CPU, system memory and app
        // memory.
        String status = String.format("%s, %s\n%s\n%s\n%s\n%s",
            AndroidStatUtils.toElapsedTimeString(currentTime - AndroidStatUtils.getStartTime()),
            AndroidStatUtils.toAppInfo(procCpuStat),
            AndroidStatUtils.toAppCpuString(cpuUseRate),
            AndroidStatUtils.toCpuString(cpuUseRate),
            AndroidStatUtils.toSysMemString(memStat),
            AndroidStatUtils.toAppMemString(memStat)
            );
        mViewHolder.getStatusTextView().setText(status);
        LogUtils.d(LogUtils.m() + ":" + status);
    }

    @Override
    public void onCreate() {
        LogUtils.d(LogUtils.m());
        super.onCreate();
    }

    /**
     * デバッグ情報のオーバーレイ表示の開始処理。
     *
     * @param intent
     *            Intent。
     * @param flags
     *            処理のフラグ。
     * @param startId
     *            開始ID。
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(LogUtils.m() + ": flags=" + flags + ",startId=" + startId);
        super.onStartCommand(intent, flags, startId);
        // The window is created before the timer starts, as on the bound path. START_NOT_STICKY
        // means the system does not recreate the service after killing it.
        initStatusWindow();
        startStatus();
        int result = START_NOT_STICKY;
        LogUtils.d(LogUtils.m() + ":" + toStartResultString(result));
        return result;
    }

    @Override
    public void onDestroy() {
        LogUtils.d(LogUtils.m());
        // The timer is cancelled first so no new ticks are scheduled while the window is removed.
        stopStatus();
        closeStatusWindow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Outside local mode this returns null, so no binding client receives a binder.
        SystemStatusBinder mBinder = null;
        if (isLocalService) {
            LogUtils.d(LogUtils.m() + ": isLocalService=" + isLocalService);
            mBinder = new SystemStatusBinder();
        }
        return mBinder;
    }

    class SystemStatusBinder extends Binder {
        SystemStatusService getService() {
            // Handing back the instance directly only works because the client binds from within
            // the same process.
            return SystemStatusService.this; // IPCじゃないからこれでいい
        }
    }
}
