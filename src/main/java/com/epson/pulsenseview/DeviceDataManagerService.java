/*
 * Keeps the latest heart rate and energy expended from BLE notifications in static fields guarded
 * by a lock. A repeating timer samples those fields every 4 s, or every 1 s when the connected
 * device name is "PS-600". On each tick the timer stores a row in the work table and broadcasts a
 * meter value. While a measurement runs, it also broadcasts a graph entity with max, min and
 * average heart rate, calories and the stored samples. startRtHeartrate clears the table and asks
 * the device to zero its energy counter, and stopRtHeartrate ends the run. A time-change receiver
 * stops a run when the clock moves back more than 4 s, then rebuilds the timer.
 */
package com.epson.pulsenseview;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.epson.pulsenseview.ble.callback.BleCompletionCallback;
import com.epson.pulsenseview.ble.constant.NotificationName;
import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.ble.entity.HeartRateMeasurement;
import com.epson.pulsenseview.ble.entity.NotificationEntity;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.meter.RtHeartrateGraphEntity;
import com.epson.pulsenseview.entity.meter.RtHeartrateMeterEntity;
import com.epson.pulsenseview.entity.sqlite.WorkRtHeartRateEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.UnitConvertHelper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkRtHeartRateModel;
import com.epson.pulsenseview.service.upload.UploadService;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.ServiceUtils;

import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceDataManagerService extends BaseService {

    private static final boolean LOG_FULL = false;

    /**
     * Guards the handoff of heart rate, energy expended and last update time between the BLE
     * observer thread and the timer thread, so a tick reads all three from the same notification.
     */
    private static Object mLockObject = new Object();
    private static Date mLastUpdateTime = new Date();
    /**
     * Null until the first heart-rate notification; the timer writes null back here after more
     * than 20 s without fresh data.
     */
    private static Long mCurrentHeartRate = null;
    private static Long mCurrentEnergyExpended = null;

    /**
     * Largest energy value seen in the current run, so the displayed calories never drop when the
     * device reports a smaller number; startRtHeartrate resets it to 0.
     */
    private static Long lastEnergyExpended = 0L;

    /**
     * While true, the observer sends no further reset request; it is cleared by start, by stop and
     * by a failed reset callback.
     */
    private static boolean sendingEnergyExpended = false;
    /**
     * While true, incoming energy values are not stored, so the 0 set by startRtHeartrate holds
     * until the device confirms the reset.
     */
    private static boolean resettingEnergyExpended = false;
    /**
     * Shared by srart, unbind and stop so that all three use one connection; its callbacks only
     * log.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(LogUtils.m() + ":" + name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(LogUtils.m() + ":" + name);
        }
    };
    /**
     * Set by srart and reused by stop; it stays null until srart has run.
     */
    private static Intent intent = null;

    protected static void setCurrentHeartRate(Long currentHeartRate) {
        mCurrentHeartRate = currentHeartRate;
    }

    protected static Long getCurrentHeartRate() {
        return mCurrentHeartRate;
    }

    protected static void setCurrentEnergyExpended(Long energyExpended) {
        mCurrentEnergyExpended = energyExpended;
    }

    protected static Long getCurrentEnergyExpended() {
        return mCurrentEnergyExpended;
    }

    protected static void setLastUpdateTime(Date updateTime) {
        mLastUpdateTime = updateTime;
    }

    protected static Date getLastUpdateTime() {
        return mLastUpdateTime;
    }

    /**
     * Builds the service intent, publishes it through Global, and starts the service with the
     * shared connection.
     */
    public static void srart(Context context) {
        intent = new Intent(context, DeviceDataManagerService.class);

        Global.setDeviceDataManagerServiceIntent(intent);
        ServiceUtils.start(context, intent, serviceConnection);
    }

    public static void unbind(Context context) {
        ServiceUtils.unbind(context, serviceConnection);
    }

    public static void stop(Context context) {
        try {
            // Any IllegalArgumentException from stopping is printed and swallowed, so stop always
            // returns normally.
            ServiceUtils.stop(context, intent, serviceConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Hands bound clients the running instance, so they can call startRtHeartrate and the getters
     * directly.
     */
    public class BleDataManagerServiceBinder extends Binder {
        public DeviceDataManagerService getService() {
            return DeviceDataManagerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(LogUtils.m() + ":" + intent.getAction());
        return new BleDataManagerServiceBinder();
    }


    /**
     * Registered for heart-rate notifications; any other notification is only logged, at most
     * every 15th timer tick.
     */
    private static Observer heartRateObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            NotificationEntity entity = (NotificationEntity) data;
            // countForLog is advanced by the timer, not here, so this logs only while the current
            // tick count is a multiple of 15.
            if (countForLog % 15 == 0) {
                LogUtils.f(LogUtils.m() + ":" + entity.getName());
            }
            if (entity.getName().equals(NotificationName.BleNotification_HeartRate)) {
                HeartRateMeasurement hdata = (HeartRateMeasurement) entity.getData();
                if (hdata == null) {
                    return;
                }
                synchronized (mLockObject) {
                    long heartRate = hdata.getHeartRate();
                    // && binds tighter than ||, so values 1..27 and values above 240 become 0,
                    // while 0 itself passes. For example 20 becomes 0, 241 becomes 0, and 28 and
                    // 240 are kept.
                    if (heartRate > 0 && heartRate < 28L || heartRate > 240L) {
                        LogUtils.d(LogUtils.m() + ":HeartRate(" + heartRate + ") is out of range. set to 0.");
                        heartRate = 0;
                    }

                    setCurrentHeartRate(heartRate);

                    if (!resettingEnergyExpended) {
                        setCurrentEnergyExpended((long) hdata.getEnergyExpended());
                    }

                    // A new Date object on every notification; the timer uses both its value and
                    // its identity.
                    setLastUpdateTime(new Date());
                }

                if (countForLog % 15 == 0) {
                    LogUtils.f(LogUtils.m() + ":heart rate:" + hdata.getHeartRate()
                            + ", energy expended:" + hdata.getEnergyExpended());
                }

                // Retries the energy reset on each notification until a request goes out; a failed
                // callback clears the flag, so the next notification sends again.
                if (!sendingEnergyExpended) {
                    requestResetEnergyExpended();
                }
            }
        }
    };

    /**
     * Only logs disconnect notifications.
     */
    private static Observer disconnectObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            NotificationEntity entity = (NotificationEntity) data;
            LogUtils.f(LogUtils.m() + ":" + entity.getName());
        }
    };

    /**
     * Stamp of the current timer tick.
     */
    private Date currentTime;
    private Long maxHeartrate = null;
    private Long minHeartrate = null;
    private Double avgHeartrate = null;
    /**
     * Number of samples folded into avgHeartrate after the first (seed) value.
     */
    private Long count = 0L;
    private Timer timer = null;
    private RtHeartrateMeterEntity rtHeartrateMeterEntity = null;
    private RtHeartrateGraphEntity rtHeartrateGraphEntity = null;
    /**
     * Wall-clock ms at run start. rtHeartrateEndTime advances by one interval per measured tick,
     * so end minus start counts measured time without reading the clock again.
     */
    private long rtHeartrateStartTime;
    private long rtHeartrateEndTime;
    /**
     * Optional deadline after which graph values stop updating; the no-argument start leaves it
     * unchanged.
     */
    private Date stopDateTime = null;
    private boolean stopReasonTimeChange = false;
    /**
     * Static, so the time-change receiver and every instance read the same flag.
     */
    private static boolean beingMeasured;
    private int measureCount = 0;
    /**
     * Notification time of the last tick that had a heart rate; the 20 s no-data timeout is
     * measured from it.
     */
    private Date mLastValidTime = null;

    public long getRtHeartrateEndTime() {
        return rtHeartrateEndTime;
    }

    public long getRtHeartrateStartTime() {
        return rtHeartrateStartTime;
    }

    public boolean isStopReasonTimeChange() {
        return stopReasonTimeChange;
    }

    /**
     * When summary data is ready, asks the upload service for a background upload if one exists,
     * and otherwise only logs.
     */
    private static Observer summaryReadyObserver = new Observer() {

        @Override
        public void update(Observable arg0, Object arg1) {
            // サマリーデータ受信
            NotificationEntity entity = (NotificationEntity) arg1;
            LogUtils.f(LogUtils.m() + ":" + entity.getName());
            if (UploadService.getUploadService() != null) {
                UploadService.getUploadService().uploadRequestForBackground();
            } else {
                LogUtils.d("UploadService.getUploadService() is null");
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(LogUtils.m());
        measureCount = 0;
    }

    /**
     * Receivers tell the two broadcasts apart by extra key: "RT_METER" here, "RT_GRAPH" in the
     * graph overload.
     */
    private void sendBroadcast(RtHeartrateMeterEntity rtHeartrateMeterEntity) {
        Intent intent = new Intent();
        intent.putExtra("RT_METER", rtHeartrateMeterEntity);
        intent.setAction("W310_COMMON_ACTION");
        sendBroadcast(intent);
    }


    private void sendBroadcast(RtHeartrateGraphEntity rtHeartrateGraphEntity) {
        Intent intent = new Intent();
        intent.putExtra("RT_GRAPH", rtHeartrateGraphEntity);
        intent.setAction("W310_COMMON_ACTION");
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        LogUtils.d(LogUtils.m());
        BleBinder ble = Global.getBle();
        if (ble == null) {
            throw new BadLogicException();
        }
        // Sets destroyed and removes the observers under the same lock the registration thread
        // holds, so that thread cannot add observers after this removal.
        synchronized (this) {
            destroyed = true;
            ble.removeObserver(NotificationName.BleNotification_HeartRate, heartRateObserver);
            ble.removeObserver(NotificationName.BleNotification_Disconnect, disconnectObserver);
            // サマリーデータ受信
            ble.removeObserver(NotificationName.BleNotification_SummaryReady, summaryReadyObserver);
        }
        // Cancel stops the repeating task and purge drops it from the timer's queue.
        timer.cancel();
        timer.purge();

        unregisterReceiver(receiver);

        super.onDestroy();
    }

    private BroadcastReceiver receiver;

    private boolean destroyed = false;

    /**
     * Time of the previous timer tick; the time-change receiver compares the new clock against it.
     */
    private Date lastTime = new Date();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(LogUtils.m());
        super.onStartCommand(intent, flags, startId);
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        // A repeated start replaces the old receiver, so only one stays registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.f(LogUtils.m() + ":時刻が変更された");

                // 計測中に時刻が4秒以上戻された場合
                if (beingMeasured) {
                    Date date = new Date();
                    LogUtils.d(LogUtils.m() + ":" + (lastTime.getTime() - date.getTime()));
                    // Stops only when now is more than 4000 ms before the last tick. For example,
                    // lastTime 100000 and now 95000 gives 100000 - 4000 > 95000, so the run stops
                    // with isTimeChange true.
                    if (lastTime.getTime() - 4 * 1000 > date.getTime()) {
                        // 停止する
                        stopRtHeartrate(true);
                    }
                }

                //タイマーの再設定をする
                if (timer != null) {
                    // The timer is rebuilt after any clock change, measured or not.
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                DeviceDataManagerService.this.timerSet();
            }
        };

        registerReceiver(receiver, filter);

        BleBinder ble = Global.getBle();
        if (ble == null) {
            throw new BadLogicException("0");
        }

        // BLEサービスの準備を待ってからオブザーバーを登録する
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                while (ble.getBleService() == null) {
                    if (++count < 200) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }

                // intentがnullでないときは起動中と判断する.
                synchronized (DeviceDataManagerService.this) {
                    if (intent != null && !destroyed) {
                        // Each failed registration throws on this background thread, with code
                        // "1", "2" or "3".
                        if (!ble.addObserver(NotificationName.BleNotification_HeartRate, heartRateObserver)) {
                            throw new BadLogicException("1");
                        }
                        if (!ble.addObserver(NotificationName.BleNotification_Disconnect, disconnectObserver)) {
                            throw new BadLogicException("2");
                        }
                        // サマリーデータ受信
                        if (!ble.addObserver(NotificationName.BleNotification_SummaryReady, summaryReadyObserver)) {
                            throw new BadLogicException("3");
                        }
                    }
                }
            }
        }).start();

        // Only the first start creates the timer; later starts keep the running schedule.
        if (timer == null) {
            this.timerSet();
        }

        // START_NOT_STICKY: the system does not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    private void timerSet() {
        LogUtils.d(LogUtils.m());
        long interval = 4 * 1000;
        if ("PS-600".equals(Global.getBle().getConnectingDeviceName())) {
            interval = 1 * 1000; // PS-600は1s間隔
        }
        final long measurementInterval = interval;
        // The first run comes one interval after scheduling, then one run per interval, on a
        // non-daemon timer thread.
        timer = new Timer(false);
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Long heartrate;
                Long energyExpended;
                Date lastUpdateTime;
                synchronized (mLockObject) {
                    heartrate = getCurrentHeartRate();
                    energyExpended = getCurrentEnergyExpended();
                    lastUpdateTime = getLastUpdateTime();
                }

                currentTime = new Date();
                LogUtils.f(LogUtils.m() + ":"
                        + currentTime + ":" + lastTime
                        + ":HR=" + heartrate + ":EE=" + energyExpended + ":LUT=" + lastUpdateTime);
                // A backward clock is deliberately ignored here; the time-change receiver handles
                // it.
                if (lastTime.getTime() > currentTime.getTime()) {
                    if (beingMeasured) {
                        // 時刻が戻った場合も、ここでは何もしない.
                    }
                }
                lastTime = currentTime;
                Long elapsed = null;
                if (mLastValidTime != null) {
                    elapsed = currentTime.getTime() - mLastValidTime.getTime();
                }
                countForLog++;

                // 計測間隔内に受信した心拍数（平均計算用）
                Long recentHeartrate;
                // The heart rate is recent only if a notification arrived within the last
                // interval. With a 4000 ms interval, an update 3500 ms ago counts, but one 4500 ms
                // ago gives a null recentHeartrate.
                if (currentTime.getTime() - lastUpdateTime.getTime() < measurementInterval) {
                    recentHeartrate = heartrate;
                } else {
                    if (countForLog % 15 == 0) {
                        LogUtils.f(LogUtils.m() + ":4秒以内のデータがない");
                    }

                    // 最後の有効値から20秒を超えたらデータ無しとする
                    if (mLastValidTime != null && elapsed > 20 * 1000) {
                        heartrate = null;
                    }
                    recentHeartrate = null;
                }

                if (null == heartrate) {
                    String msg1 = String.format("No Data %s (> %d) sec from LastValidTime=" + mLastValidTime,
                            null == elapsed ? "--" : String.valueOf(elapsed.longValue() / 1000), 20L);
                    LogUtils.f(LogUtils.m() + ":" + msg1);
                } else {
                    mLastValidTime = lastUpdateTime;
                }
                synchronized (mLockObject) {
                    // Compares Date identity: a notification after the snapshot creates a new
                    // Date, and then the possibly nulled value is not written over the newer one.
                    if (lastUpdateTime == DeviceDataManagerService.getLastUpdateTime()) {
                        setCurrentHeartRate(heartrate);
                    }
                }

                // DB書き込み
                Database database = Database.open(true);
                // Counts measured seconds including this tick. With a 1 s interval, tick k of a
                // run gives k, so a row is written every 4th tick; with 4 s it is always a
                // multiple of 4. While not measuring the value is fixed, so rows are written on
                // every tick or on none.
                long paslSec = (rtHeartrateEndTime + measurementInterval - rtHeartrateStartTime) / 1000;
                if (paslSec % 4 == 0) {
                    WorkRtHeartRateEntity entity = new WorkRtHeartRateEntity();
                    entity.setTime(currentTime.getTime());
                    entity.setHeartRate(heartrate);
                    entity.setEnergyExpended(energyExpended);
                    WorkRtHeartRateModel.insertOrUpdateOne(database, entity);
                }

                // 心拍メーター
                rtHeartrateMeterEntity = new RtHeartrateMeterEntity();
                rtHeartrateMeterEntity.setRtHeartrate(heartrate);
                sendBroadcast(rtHeartrateMeterEntity);

                if (stopDateTime != null && stopDateTime.getTime() < new Date().getTime()) {
                    // 停止時刻を過ぎていればグラフ値を更新しない
                    return;
                }
                if (beingMeasured) {
                    rtHeartrateEndTime += measurementInterval;
                    paslSec = (rtHeartrateEndTime - rtHeartrateStartTime) / 1000;
                    // The graph updates only on whole multiples of 4 measured seconds, so with a 1
                    // s interval three of every four ticks return here.
                    if (paslSec % 4 != 0) {
                        return;
                    }
                    rtHeartrateGraphEntity = new RtHeartrateGraphEntity();
                    // 最大心拍数
                    List<WorkRtHeartRateEntity> maxHeartrateList = WorkRtHeartRateModel.selectMax(database, null);
                    //最大心拍数、最小心拍数はdataが0のときも反応するようにしている
                    if (heartrate != null) {
                        if (maxHeartrate == null) {
                            maxHeartrate = heartrate;
                        }
                        if (maxHeartrateList != null
                                && maxHeartrateList.size() > 0
                                && maxHeartrateList.get(0).getHeartRate() != null
                                && maxHeartrate < maxHeartrateList.get(0).getHeartRate()
                                && maxHeartrateList.get(0).getHeartRate() >= 28) {
                            maxHeartrate = maxHeartrateList.get(0).getHeartRate();
                        }
                    }
                    rtHeartrateGraphEntity.setMaxHeartrate(maxHeartrate);

                    List<WorkRtHeartRateEntity> minHeartrateList = WorkRtHeartRateModel.selectMin(database, null);
                    if (heartrate != null) {
                        if (minHeartrate == null) {
                            minHeartrate = heartrate;
                        }
                        if (minHeartrateList != null
                                && minHeartrateList.size() > 0
                                && minHeartrateList.get(0).getHeartRate() != null
                                && minHeartrate > minHeartrateList.get(0).getHeartRate()
                                && minHeartrateList.get(0).getHeartRate() >= 28) {
                            minHeartrate = minHeartrateList.get(0).getHeartRate();
                        }
                    }
                    rtHeartrateGraphEntity.setMinHeartrate(minHeartrate);

                    if (countForLog % 15 == 0) {
                        LogUtils.f(LogUtils.m() + ":minHeartrate:" + minHeartrate);
                    }

                    // 平均心拍数計算、心拍数が28未満はカウントしない
                    if (recentHeartrate != null) {
                        if (avgHeartrate == null) {
                            avgHeartrate = (double) recentHeartrate;
                        } else if (recentHeartrate >= 28) {
                            ++count;
                            avgHeartrate = ((avgHeartrate * count) + recentHeartrate) / (count + 1);
                        }
                    }
                    rtHeartrateGraphEntity.setAveHeartrate(avgHeartrate != null ? avgHeartrate.longValue() : null);
                    // kJ values are converted with kJ2Cal from the largest value seen so far. If
                    // last was 50 and now 40, it shows 50; if null, it shows the last value.
                    if (energyExpended == null) {
                        rtHeartrateGraphEntity.setCalorieOut((long) UnitConvertHelper.kJ2Cal(lastEnergyExpended));
                    } else if (energyExpended >= lastEnergyExpended) {
                        rtHeartrateGraphEntity.setCalorieOut((long) UnitConvertHelper.kJ2Cal(energyExpended));
                        lastEnergyExpended = energyExpended;
                    } else {
                        rtHeartrateGraphEntity.setCalorieOut((long) UnitConvertHelper.kJ2Cal(lastEnergyExpended));
                    }
                    rtHeartrateGraphEntity.setHeartrateList(WorkRtHeartRateModel.select(database, "ORDER BY time"));
                    sendBroadcast(rtHeartrateGraphEntity);
                } else {
                    // Resets stats on every idle tick, leaving max at 0 rather than null.
                    this.init();
                }

            }

            private void init() {
                maxHeartrate = 0L;
                minHeartrate = null;
                avgHeartrate = null;
                count = 0L;
            }
        }, measurementInterval, measurementInterval);
    }

    /**
     * Static tick counter used only to thin logging to every 15th tick.
     */
    private static int countForLog = 0;

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.d(LogUtils.m());
        return super.onUnbind(intent);
    }

    public void startRtHeartrate(Date stopTime) {
        stopDateTime = stopTime;
        this.startRtHeartrate();
    }

    /**
     * The flags are set before the reset request so the observer does not store device energy
     * before confirmation. The table is then cleared and start equals end, so measured time begins
     * at zero.
     */
    public void startRtHeartrate() {
        ++measureCount;
        beingMeasured = true;

        // エネルギー消費量ゼロ化チェック処理の状態変数初期化
        sendingEnergyExpended = false;
        resettingEnergyExpended = true;
        // エネルギー消費量ゼロ化
        requestResetEnergyExpended();

        // DB削除処理
        Database database = Database.open(true);
        WorkRtHeartRateModel.deleteAll(database);

        setCurrentEnergyExpended(0L);
        lastEnergyExpended = 0L;

        // 開始時間を設定する
        rtHeartrateStartTime = new Date().getTime();
        rtHeartrateEndTime = rtHeartrateStartTime;

        stopReasonTimeChange = false;
    }

    /**
     * Clears flags and stats, but leaves the table and the last graph entity, which stay readable
     * through the getters.
     */
    public void stopRtHeartrate(boolean isTimeChange) {
        LogUtils.d(LogUtils.m() + ":" + isTimeChange);
        stopReasonTimeChange = isTimeChange;
        beingMeasured = false;
        maxHeartrate = 0L;
        minHeartrate = null;
        avgHeartrate = null;

        // エネルギー消費量ゼロ化チェック処理の状態変数初期化
        sendingEnergyExpended = false;
        resettingEnergyExpended = false;
        count = 0L;
    }

    /**
     * Returns the last entity built by the timer, or null before the first one.
     */
    public RtHeartrateMeterEntity getRtHeartrateMeter() {
        return rtHeartrateMeterEntity;
    }

    public RtHeartrateGraphEntity getRtHeartrateGraph() {
        return rtHeartrateGraphEntity;
    }

    public boolean isBeingMeasured() {
        return beingMeasured;
    }

    public int getMeasureCount() {
        return measureCount;
    }

    /**
     * Sends only when the binder and service exist and BLE is enabled and paired. Otherwise
     * nothing changes, so the next notification retries. On success the callback lifts the energy
     * block; on failure it allows a resend.
     */
    private static void requestResetEnergyExpended() {
        BleBinder ble = Global.getBle();
        if (ble != null && ble.getBleService() != null) {
            if (ble.isBleEnabled() && ble.isPairing()) {
                sendingEnergyExpended = true;
                ble.requestResetEnergyExpended(new BleCompletionCallback() {
                    @Override
                    public void onComplete(LocalError error) {
                        LogUtils.d(LogUtils.m() + ":" + error.isSuccess());
                        if (error.isSuccess()) {
                            resettingEnergyExpended = false;
                        } else {
                            // エネルギー消費量ゼロ化指示結果OK通知受信が行えなかったため次回指示送信を行う
                            sendingEnergyExpended = false;
                        }
                    }
                });
            }
        }
    }
}
