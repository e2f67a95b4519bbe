package com.epson.pulsenseview.ble.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.epson.pulsenseview.ble.callback.BleCompletionCallback;
import com.epson.pulsenseview.ble.callback.BleConnectCallback;
import com.epson.pulsenseview.ble.callback.BleGetIndexTableCallback;
import com.epson.pulsenseview.ble.callback.BleGetSizeCallback;
import com.epson.pulsenseview.ble.callback.BleReadAccumlationDailyCallback;
import com.epson.pulsenseview.ble.callback.BleReadBatteryLevelCallback;
import com.epson.pulsenseview.ble.callback.BleReadProgressCallback;
import com.epson.pulsenseview.ble.callback.BleScanCallback;
import com.epson.pulsenseview.ble.callback.BleWriteCompletionCallback;
import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.command.BleAlertNotifyCommand;
import com.epson.pulsenseview.ble.command.BleDisconnectCommand;
import com.epson.pulsenseview.ble.command.BleEnableHeartRateCommand;
import com.epson.pulsenseview.ble.command.BleGetAccumulateDaily;
import com.epson.pulsenseview.ble.command.BleGetBatteryLevelCommand;
import com.epson.pulsenseview.ble.command.BleGetDataClassAutoCommand;
import com.epson.pulsenseview.ble.command.BleGetDataClassManualCommand;
import com.epson.pulsenseview.ble.command.BleGetDataSizeCommand;
import com.epson.pulsenseview.ble.command.BleGetIndexTableCommand;
import com.epson.pulsenseview.ble.command.BleResetCommand;
import com.epson.pulsenseview.ble.command.BleResetEnergyExpendedCommand;
import com.epson.pulsenseview.ble.command.BleSetDataClassCommand;
import com.epson.pulsenseview.ble.command.BleSetUploadFlagCommand;
import com.epson.pulsenseview.ble.command.BleUpdateFirmwareCommand;
import com.epson.pulsenseview.ble.command.IBleRequestCommand;
import com.epson.pulsenseview.ble.constant.BleUuid;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.constant.NotificationName;
import com.epson.pulsenseview.ble.entity.AlertNotifyEvent;
import com.epson.pulsenseview.ble.entity.ConnectPeripheralResultEntity;
import com.epson.pulsenseview.ble.entity.HeartRateMeasurement;
import com.epson.pulsenseview.ble.entity.NotificationEntity;
import com.epson.pulsenseview.ble.entity.ScanPeripheralsResultEntity;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.ble.utility.SimpleTime;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;
import com.epson.pulsenseview.wellnesscommunication.callback.CompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.ConnectCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.DisconnectCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.NotificationCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.ReadResultCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.ScanCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.CommandConfiguration;
import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.constant.IndexTableFilter;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.utility.LoggerInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * State is shared between WellnessCommunication callbacks, Timer threads and a Handler on the main
 * looper; only lockDevice, disconnectProcess and the queue methods are synchronized on this
 * instance.
 */
public class BleManager {
    /** 60s */
    public static final int CONNECTION_TIMEOUT_SECOND = 60;
    /** 5s */
    public static final int AUTO_DISCONNECT_TIMEOUT_SECOND = 5;
    /** リトライ回数 3回 */
    public static final int CONNECT_RETRY_COUNT = 3;
    /** スキャン時間(s) 5s */
    private static final int RESCAN_TIME_SECOND = 5;
    /**
     * Length of the scan that internalScanBySecond runs before connecting when the stored
     * peripheral has no name.
     */
    private static final int RECONNECT_SCAN_TIME_SECOND = 5;
    /** 再接続インターバル(ms) 1s */
    private static final int RECONNECT_INTERVAL = 1000;
    /**
     * Reconnect delay used once the app is in the background and realReconnectCount has reached 4,
     * i.e. 30 s instead of the 1 s RECONNECT_INTERVAL.
     */
    private static final int RECONNECT_INTERVAL_BACKGROUND = 30000;
    /**
     * Name prefixes a peripheral must start with before scanPeripherals or
     * retrieveConnectedPeripherals report it; see startsWithProduct.
     */
    private static final String[] DEVICE_PRODUCT_NAMES = { "PS-500", "PS-100", "PS-600"};

    /** Wellness Communication */
    private WellnessCommunication communication;

    /** 再接続回数 */
    private int reconnectCount;

    /** 実際の再接続回数(バックグラウンド時の切り替えに使用) */
    private int realReconnectCount;

    /** 再接続フラグ */
    private boolean isWaitingReconnect;

    /** 接続のサービスレベル */
    private int serviceLevel = 0;
    /**
     * Each successful connect step (link, data events, heart-rate notification) adds one to
     * serviceLevel, so 3 means all three are done; setSpeedModeHigh jumps straight to 7.
     */
    public static final int LOW_SPEED_MODE_STANDBY = 3;
    public static final int HIGH_SPEED_MODE_STANDBY = 7;

    /** 接続のサービスレベル 要求値 */
    private int requiredServiceLevel = 0;

    /**
     * Created on first use in reconnectPeripheral on the main looper; it reposts pending
     * reconnects when the app moves between foreground and background.
     */
    private UsefulHandler reconnectIntervalHandler;

    /** Context in Application */
    private Context context;

    /** Queue */
    private Queue<IBleRequestCommand> requestCommandQueue = new ConcurrentLinkedQueue<>();
    /**
     * Command now executing; non-null means busy. It is cleared by onExecuteRequest when this same
     * command reports back, by cancelRequest, or by clearRequestCommand on a failing disconnect.
     */
    private IBleRequestCommand requestCommand;

    /** Wellness Communication Logger */
    private LoggerInterface logger;

    /** Wellness Communication Disconnect Callback */
    private DisconnectCallback disconnectCallback;

    /** BLEイネーブル完了コールバック */
    private BleCompletionCallback bleEnableCallback;

    /** BLE接続の完了コールバック */
    private BleConnectCallback connectCallback;

    /** Peripheral */
    private Peripheral peripheral;

    /** 接続状態 */
    private boolean isConnected;

    /** コネクトタイムアウト */
    private boolean isConnectTimeout = false;

    /** mutexロック状態 */
    private boolean isDeviceLocked;

    /** コマンド準備完了 */
    private boolean isCommandReady;

    /** コマンド準備待ち */
    private boolean isWaitingCommandReady;

    /** ペアリング解除処理中 */
    private boolean isWaitingReleasePairing;

    /** ペアリング失効フラグ */
    private boolean isPairingLost;

    /** 接続中 */
    private boolean isActivating;

    /** Notification Callback (心拍値) */
    private NotificationCallback notificationCallback;

    /**
     * Arms a 5 s disconnect after the queue drains at level 7; it does nothing if a command is
     * queued or running when it fires.
     */
    private Timer autoDisconnectTimer;
    /**
     * Restarted at each connect step; if 60 s pass before heart-rate notification is enabled, the
     * attempt counts as a connect failure.
     */
    private Timer connectTimeoutTimer;

    /**
     * Silent GATT-error retries of enableDataEvent so far; reset when enableDataEvent succeeds or
     * a disconnect carries a real error.
     */
    private int retryEnableDataEventCount;
    public static final int ENABLE_DATA_EVENT_RETRY_COUNT = 1;

    /**
     * True from the forced disconnect in requestSpeedModeHigh until the high-speed configuration
     * is set after the reconnect; it makes the disconnect callback reconnect instead of reporting
     * an error.
     */
    private boolean isChangingSpeedMode;
    /**
     * Set by the connect timeout; on the next reconnect on a device below KITKAT,
     * connectPeripheral scans for RESCAN_TIME_SECOND first.
     */
    private boolean needsScanBeforeReconnect = false;
    /**
     * Set when disconnectProcess starts while connected; it blocks processRequestQueue until the
     * forced disconnect completes and disconnectProcessAfter clears it.
     */
    private boolean isWaitingForceDisconnect;

    /** Notification用Observable */
    private Map<NotificationName, BleObservable> observableMap = new ConcurrentHashMap<NotificationName, BleObservable>() {
        {
            // Only these three names have an Observable; addObserver, removeObserver and
            // postNotification ignore any other name.
            put(NotificationName.BleNotification_Disconnect, new BleObservable());
            put(NotificationName.BleNotification_SummaryReady, new BleObservable());
            put(NotificationName.BleNotification_HeartRate, new BleObservable());
        }
    };

    /**
     * Observable only notifies after the protected setChanged, so this override marks every post
     * as a change and each post reaches the observers registered at that moment.
     */
    public class BleObservable extends Observable {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            LogUtils.d(LogUtils.m() + "::" + hasChanged());
            super.notifyObservers(arg);
        }
    }

    /**
     * Builds the communication object, the logger and the heart-rate and disconnect callbacks, but
     * starts no connection; connectPeripheral or a queued request does that.
     */
    public BleManager(Context context) {
        this.communication = WellnessCommunication.create(context);
        this.context = context;

        // setLogger is called on the class, so the logger is shared; each level forwards to the
        // LogUtils method of the same name.
        WellnessCommunication.setLogger(logger = new LoggerInterface() {
            @Override
            public void v(String msg) {
                LogUtils.v(msg, 4);
            }

            @Override
            public void d(String msg) {
                LogUtils.d(msg, 4);
            }

            @Override
            public void i(String msg) {
                LogUtils.i(msg, 4);
            }

            @Override
            public void w(String msg) {
                LogUtils.w(msg, 4);
            }

            @Override
            public void e(String msg) {
                LogUtils.e(msg, 4);
            }
        });

        // Registered on the heart-rate measurement characteristic by enableHeartRateInternal and
        // BleEnableHeartRateCommand; each payload is wrapped in HeartRateMeasurement and posted to
        // HeartRate observers.
        notificationCallback = new NotificationCallback() {
            @Override
            public void onNotify(byte[] data) {
                LogUtils.f("BLE heartrate notification");
                postNotification(NotificationName.BleNotification_HeartRate, new HeartRateMeasurement(data));
            }
        };

        // Decides whether a dropped link is a silent retry, a speed-mode switch or a final error.
        // A drop with both levels at 0, the state disconnectProcess leaves behind, is ignored. So
        // is a drop while a reconnect is already scheduled. Otherwise observers hear of it before
        // the branch.
        disconnectCallback = new DisconnectCallback() {
            @Override
            public void onDisconnect(Result result) {
                LogUtils.d(LogUtils.m() + ": receive disconnect notification. result = "
                        + result.getErrorCode().toString() + ", status = " + result.getStatus());
                if (serviceLevel == 0 && requiredServiceLevel == 0) {
                    LogUtils.d(LogUtils.m() + ": Ignore callback [serviceLevel: "
                            + serviceLevel + ", required:" + requiredServiceLevel + "]");
                    return;
                }
                if (isWaitingReconnect) {
                    LogUtils.d(LogUtils.m() + ": waiting reconnect");
                    return;
                }
                postNotification(NotificationName.BleNotification_Disconnect, localError(result));
                // Below level 3 with retries left, e.g. a drop at level 2 with reconnectCount 1,
                // the disconnect passes ERROR_NONE, so any pending connect callback stays open and
                // a reconnect is scheduled.
                if (serviceLevel < LOW_SPEED_MODE_STANDBY
                        && reconnectCount < CONNECT_RETRY_COUNT) {
                    disconnectProcess(LocalError.ERROR_NONE);
                } else {
                    // At level 3 or above, or once retries are used up: a speed-mode switch
                    // reconnects silently; otherwise the pending connect callback gets the error
                    // and the failing disconnect cancels the queue.
                    if (isChangingSpeedMode) {
                        disconnectProcess(LocalError.ERROR_NONE);
                        // disconnectProcessAfter also calls reconnectPeripheral; whichever of the
                        // two calls comes later returns early on isWaitingReconnect while the
                        // first one's delayed reconnect is still pending.
                        reconnectPeripheral();
                    } else {
                        // Cleared before disconnectProcess so that it does not start a forced
                        // disconnect for a link that has already dropped.
                        isConnected = false;
                        onConnectError(localError(result));
                        disconnectProcess(localError(result));
                    }
                }
            }
        };
    }

    /**
     * Bluetoothが有効か
     *
     * @return true:有効/false:無効
     */
    public boolean isBleEnabled() {
        if (this.communication != null) {
            boolean ret = this.communication.isBluetoothEnabled();
            LogUtils.d(LogUtils.m() + " isBluetoothEnabled=" + ret);
            return ret;
        } else {
            return false;
        }
    }

    /**
     * Bluetoothの有効化
     */
    public void enableBle(BleCompletionCallback callback) {
        if (this.communication == null) {
            callback.onComplete(LocalError.BLE_UNAVAILALE);
            return;
        }

        // The callback is kept until answered and then cleared; if a disconnect runs first,
        // disconnectProcessAfter answers it with BLE_UNAVAILALE instead.
        this.bleEnableCallback = callback;
        this.communication.enableBluetooth(new CompletionCallback() {
            @Override
            public void onComplete(Result result) {
                if (result.isSuccess()) {
                    if (bleEnableCallback != null) {
                        bleEnableCallback.onComplete(LocalError.ERROR_NONE);
                        bleEnableCallback = null;
                    }
                } else {
                    if (bleEnableCallback != null) {
                        bleEnableCallback.onComplete(localError(result));
                        bleEnableCallback = null;
                    }
                }
            }
        });
    }

    /**
     * Bluetoothの無効化/有効化
     */
    private void resetBluetooth() {
        // Switches the adapter off and on and then reconnects, whatever the outcome of each step.
        // isWaitingReconnect stays true meanwhile, so disconnect events and reconnectPeripheral
        // calls in between return early.
        LogUtils.d(LogUtils.m());
        if (this.communication != null) {
            this.isWaitingReconnect = true;

            this.communication.disableBluetooth(new CompletionCallback() {
                @Override
                public void onComplete(Result result) {
                    LogUtils.d("disableBluetooth:" + result.getErrorCode() + ", status:" + result.getStatus());
                    if (result.isSuccess()) {
                        communication.enableBluetooth(new CompletionCallback() {
                            @Override
                            public void onComplete(Result result) {
                                LogUtils.d("enableBluetooth:" + result.getErrorCode() + ", status:" + result.getStatus());
                                if (result.isSuccess()) {
                                    isWaitingReconnect = false;
                                    reconnectPeripheral();
                                } else {
                                    isWaitingReconnect = false;
                                    reconnectPeripheral();
                                }
                            }
                        });
                    } else {
                        isWaitingReconnect = false;
                        reconnectPeripheral();
                    }
                }
            });
        }
    }

    /**
     * Callers pass the peripheral name as address; the result is true only when it begins with one
     * of DEVICE_PRODUCT_NAMES, and false for null.
     */
    private boolean startsWithProduct(String address) {
        boolean result = false;

        if (address != null) {
            for (String name : DEVICE_PRODUCT_NAMES) {
                if (address.startsWith(name)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * BLEスキャン開始
     */
    public void scanPeripherals(final BleScanCallback callback) {
        // Passes null for both filter arguments and forwards only successful results whose name
        // has a product prefix; a failure is forwarded with a null peripheral and the mapped
        // error.
        LogUtils.d(LogUtils.m());
        String[] serviceUuids = new String[]{BleUuid.HEART_RATE_SERVICE};
        communication.scanPeripherals(null, null, new ScanCallback() {
            @Override
            public void onScan(Peripheral peripheral, byte[] advertisementData, Result result) {
                if (callback == null) {
                    return;
                }
                if (result.isSuccess()) {
                    LogUtils.d("BLE scan success");
                    if (startsWithProduct(peripheral.getName())) {
                        callback.onScan(new ScanPeripheralsResultEntity(peripheral, LocalError.ERROR_NONE));
                    }
                } else {
                    LogUtils.d(LogUtils.m() + " " + result.getErrorCode().toString() + ",status=" + result.getStatus());
                    callback.onScan(new ScanPeripheralsResultEntity(null, localError(result)));
                }
            }
        });
    }

    /**
     * BLEスキャン停止
     */
    public void stopScan() {
        LogUtils.d(LogUtils.m());
        this.communication.stopScan();
    }

    /**
     * BLE接続済みデバイス取得
     *
     * @return Peripheralコレクション（UUID, NAME）
     */
    public Set<Peripheral> retrieveConnectedPeripherals() {
        // Narrows the library's connected set to peripherals whose name has a product prefix;
        // returns a new set, empty when none match.
        LogUtils.d(LogUtils.m());
        Set<Peripheral> retrieve = this.communication.retrieveConnectedPeripherals();
        Set<Peripheral> result = new HashSet<>();
        for (Peripheral peripheral : retrieve) {
            if (startsWithProduct(peripheral.getName())) {
                result.add(peripheral);
            }
        }
        return result;
    }

    /**
     * BLEデバイス取得
     *
     * @return Peripheral（UUID, NAME）
     */
    private Peripheral retrievePeripheral() {
        // Looks up the peripheral by the UUID saved in preferences; null when nothing is paired.
        LogUtils.d(LogUtils.m());
        String uuid = getPairingDeviceUuid();
        if (uuid == null) {
            return null;
        }

        return this.communication.retrievePeripheral(uuid);
    }

    /**
     * ペアリング済みか
     *
     * @return true: ペアリング済み / false: ペアリングしていない
     */
    public boolean isPairing() {
        // Both the saved UUID and the saved name must be present; releasePairingInfo clears both.
        String uuid = getPairingDeviceUuid();
        String name = getPairingDeviceName();
        return uuid != null && name != null;
    }

    /**
     * ペアリング情報の保存
     */
    public void savePairingInfo() {
        // Ends the activation phase, so a later failing disconnect may drop this.peripheral;
        // nothing is saved when no peripheral is set.
        LogUtils.d(LogUtils.m());
        this.isActivating = false;
        if (this.peripheral != null) {
            PreferencesUtils.setString(PreferencesKey.PAIRING_DEVICE_UUID, this.peripheral.getUuid());
            PreferencesUtils.setString(PreferencesKey.PAIRING_DEVICE_NAME, this.peripheral.getName());
        }
    }

    /**
     * ペアリングしているデバイス名を取得
     *
     * @return デバイス名
     */
    public String getConnectingDeviceName() {
        // Cuts the connected peripheral's name down to the product prefix it contains, e.g. a
        // prefix followed by a serial becomes just the prefix. Other names pass through, a null
        // name stays null, and no peripheral gives an empty string.
        String result;
        if (this.peripheral != null) {
            result = this.peripheral.getName();

            if (result != null) {
                if (result.contains("PS-100")) {
                    result = "PS-100";
                } else if (result.contains("PS-500")) {
                    result = "PS-500";
                } else if (result.contains("PS-600")) {
                    result = "PS-600";
                }
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * ペアリング情報削除
     */
    public void releasePairingInfo() {
        // Clears saved pairing, serial, service and summary data, then disconnects or defers.
        // Mid-connect, the next step of enableDataEvent or enableHeartRateInternal sees
        // isWaitingReleasePairing; mid-command, onExecuteRequest sees it when the command ends.
        LogUtils.d(LogUtils.m());
        PreferencesUtils.setString(PreferencesKey.PAIRING_DEVICE_UUID, null);
        PreferencesUtils.setString(PreferencesKey.PAIRING_DEVICE_NAME, null);
        PreferencesUtils.setString(PreferencesKey.DEVICE_SERIAL_NO, null);
        PreferencesUtils.setBoolean(PreferencesKey.BUSINESS_SERVICE_ID, false);
        removeLastSummaryReadyDate();

        this.peripheral = null;
        this.isActivating = false;
        if (this.serviceLevel < this.requiredServiceLevel) {
            // 接続シーケンスの途中の場合（イネーブルデータイベント中など）は、ペアリング解除
            // から切断するための準備の完了を待つ
            this.isWaitingReleasePairing = true;
        } else {
            if (this.requestCommand != null) {
                // イネーブルデータイベント後のコマンドシークエンスの途中の場合も、ペアリング
                // 解除からの切断処理待ち
                this.isWaitingReleasePairing = true;
            } else {
                // Queued and running commands get BLE_NOT_PAIRED; with the peripheral cleared and
                // no pairing saved, the reconnect at the end of the disconnect stops at once.
                disconnectPeripheral(LocalError.BLE_NOT_PAIRED);
            }
        }
    }

    /**
     * ペアリングしているデバイスのUUIDの取得
     *
     * @return ペアリングデバイスUUID
     */
    public String getPairingDeviceUuid() {
        return PreferencesUtils.getString(PreferencesKey.PAIRING_DEVICE_UUID);
    }

    /**
     * ペアリングしているデバイスの名取得
     *
     * @return ペアリングデバイス名
     */
    public String getPairingDeviceName() {
        return PreferencesUtils.getString(PreferencesKey.PAIRING_DEVICE_NAME);
    }

    /**
     * ペアリングデバイスのシリアルID取得
     *
     * @return シリアルID
     */
    private String getPairingDeviceSerialId() {
        // Takes the last three characters of the saved name, e.g. "ABC-123" gives "123"; null when
        // there is no name or it is shorter than three characters.
        String deviceName = getPairingDeviceName();
        if (deviceName == null || deviceName.length() < 3) {
            return null;
        }
        return deviceName.substring(deviceName.length() - 3);
    }

    /**
     * Connect to Ble Peripheral
     *
     * @param peripheral Peripheral（UUID, NAME）
     * @param callback   callback
     */
    public void connectPeripheral(Peripheral peripheral, final BleConnectCallback callback) {
        // Public entry point and also the target of every scheduled reconnect. A non-null callback
        // marks an activation and requires level 3; reconnects pass on the still-pending callback,
        // and requestServiceLevel passes null.
        LogUtils.d(LogUtils.m() + ": count = " + this.reconnectCount);

        // Each new attempt lifts the lost-pairing stop that disconnectProcessAfter sets.
        this.isPairingLost = false;
        if (peripheral == null) {
            LogUtils.d(LogUtils.m() + ": peripheral is null.");
            if (callback != null) {
                callback.onConnect(new ConnectPeripheralResultEntity(null, LocalError.BLE_INVALID_PARAMETER));
            }
            // A null peripheral fails at once; the failing disconnect also cancels queued and
            // running commands with BLE_INVALID_PARAMETER.
            disconnectProcess(LocalError.BLE_INVALID_PARAMETER);
            return;
        }

        // Already connected to the same UUID: reports success with the current peripheral and
        // changes no state.
        if (this.isConnected && this.peripheral != null && peripheral.getUuid().equals(this.peripheral.getUuid())) {
            LogUtils.d(LogUtils.m() + ": peripheral is connected.");
            if (callback != null) {
                callback.onConnect(new ConnectPeripheralResultEntity(this.peripheral, LocalError.ERROR_NONE));
            }
            return;
        }

        if (callback != null) {
            this.isActivating = true;
            this.requiredServiceLevel = LOW_SPEED_MODE_STANDBY;
            LogUtils.d("BleServiceLevelRequired: " + requiredServiceLevel);
        }

        // disconnectProcessAfter replaces the communication object, so the disconnect observer has
        // to be registered again on every attempt.
        this.communication.setDisconnectObserver(disconnectCallback);
        this.peripheral = peripheral;
        this.connectCallback = callback;

        Peripheral retrievePeripheral = retrievePeripheral();
        // Three paths: after a timeout on a device below KITKAT, a retry scans for
        // RESCAN_TIME_SECOND first. If Bluetooth is on and the stored peripheral has no name, it
        // scans for RECONNECT_SCAN_TIME_SECOND. Otherwise it connects now. Both scans end in the
        // private connectPeripheral on a Timer thread.
        if (this.reconnectCount > 0
                && this.needsScanBeforeReconnect
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            // Cleared before scanning, so only one retry after a timeout pays for the extra scan.
            this.needsScanBeforeReconnect = false;
            internalScan();
        } else {
            // デバイス名が取得できない場合はスキャンしてから接続する
            if (communication.isBluetoothEnabled()
                    && retrievePeripheral != null
                    && (retrievePeripheral.getName() == null || retrievePeripheral.getName().isEmpty())) {
                internalScanBySecond(RECONNECT_SCAN_TIME_SECOND);
            } else {
                connectPeripheral();
            }
        }
    }

    /**
     * Starts a scan whose results are only logged, stops it after the given seconds on a Timer
     * thread, then connects to this.peripheral; e.g. 5 gives a 5000 ms wait.
     */
    private void internalScanBySecond(int second) {
        LogUtils.d(LogUtils.m());
        String[] serviceUuids = new String[]{BleUuid.HEART_RATE_SERVICE};
        communication.scanPeripherals(null, null, new ScanCallback() {
            @Override
            public void onScan(Peripheral peripheral, byte[] advertisementData, Result result) {
                if (result.isSuccess()) {
                    LogUtils.d("BLE scan success:" + peripheral.getUuid());
                }
            }
        });
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each call makes its own one-shot Timer; cancel ends that Timer's thread once the
                // task has run.
                timer.cancel();
                LogUtils.d("internal scan stop.");
                communication.stopScan();
                connectPeripheral();
            }
        }, TimeUnit.SECONDS.toMillis(second));
    }

    /**
     * Same sequence as internalScanBySecond with the fixed RESCAN_TIME_SECOND.
     */
    private void internalScan() {
        LogUtils.d(LogUtils.m());
        String[] serviceUuids = new String[]{BleUuid.HEART_RATE_SERVICE};
        communication.scanPeripherals(null, null, new ScanCallback() {
            @Override
            public void onScan(Peripheral peripheral, byte[] advertisementData, Result result) {
                if (result.isSuccess()) {
                    LogUtils.d("BLE scan success:" + peripheral.getUuid());
                }
            }
        });
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                LogUtils.d("internal scan stop.");
                communication.stopScan();
                connectPeripheral();
            }
        }, TimeUnit.SECONDS.toMillis(RESCAN_TIME_SECOND));
    }

    /**
     * First step of the level climb: starts the 60 s timeout and asks the library to connect to
     * this.peripheral.
     */
    private void connectPeripheral() {
        LogUtils.d(LogUtils.m());
        if (this.peripheral == null) {
            LogUtils.d(LogUtils.m() + ": peripheral is null.");
            onConnectError(LocalError.BLE_INVALID_PARAMETER);
            disconnectProcess(LocalError.BLE_INVALID_PARAMETER);
            return;

        }
        startConnectTimeout();

        this.communication.connectPeripheral(this.peripheral, new ConnectCallback() {
            @Override
            public void onConnect(Peripheral peripheral, Result result) {
                // Results that arrive while the timeout task is running its disconnect are
                // dropped; disconnectProcess clears the flag again at its end.
                if (isConnectTimeout) {
                    LogUtils.d(LogUtils.m() + ": skip due to connect timeout.");
                    return;
                }

                // Success moves to level 1, keeps the peripheral object the library returned, and
                // restarts the timeout for the next step.
                if (result.isSuccess()) {
                    BleManager.this.peripheral = peripheral;
                    serviceLevel++;
                    LogUtils.d("BleServiceLevel: " + serviceLevel);

                    startConnectTimeout();

                    enableDataEvent();
                } else {
                    LogUtils.d(LogUtils.m() + " " + result.getErrorCode().toString());
                    // reconnectCount grows with each reconnectPeripheral; the first attempt and
                    // those at counts 1 and 2 retry silently, and a failure at count 3 is reported
                    // and resets the count.
                    if (reconnectCount >= CONNECT_RETRY_COUNT) {
                        reconnectCount = 0;
                        onConnectError(localError(result));
                        disconnectProcess(localError(result));
                    } else {
                        // 接続リトライ回数以内はdisconnectProcessはコールバックを呼ばない
                        disconnectProcess(LocalError.ERROR_NONE);
                    }
                }
            }
        });


    }

    /**
     * Second step: waits 1 s on the calling thread and then subscribes to device data events; a
     * pending pairing release is honoured first and ends the connect here.
     */
    private void enableDataEvent() {
        LogUtils.d(LogUtils.m());
        sleep(1000L);
        if (this.isWaitingReleasePairing) {
            LogUtils.d(LogUtils.m() + ": cancel enable data event due to release pairing.");
            this.isWaitingReleasePairing = false;
            onConnectError(LocalError.BLE_NOT_PAIRED);
            disconnectProcess(LocalError.BLE_NOT_PAIRED);
            return;
        }

        this.communication.enableDataEvent(new NotificationCallback() {
            @Override
            public void onNotify(byte[] data) {
                // Byte 1 of each event is its type: 0x10 posts SummaryReady and saves the hour,
                // 0x90 and 0x91 save a timestamp under the general-measure and skin-temperature
                // error keys, and other types are ignored.
                int eventType = data[1] & 0xFF;
                if (eventType == 0x10) {
                    postNotification(NotificationName.BleNotification_SummaryReady, 0);
                    saveLastSummaryReadyDate(new Date());
                } else {
                    Date now = new Date();
                    // The saved timestamp is the SimpleDate text and the SimpleTime text joined by
                    // a space.
                    String timestamp = new SimpleDate(now).toString() + " " + new SimpleTime(now).toString();
                    if (eventType == 0x90) {
                        LogUtils.f("BLE detect general measure error.");
                        PreferencesUtils.setString(PreferencesKey.BLE_GENERAL_MEASURE_ERROR, timestamp);
                    } else if (eventType == 0x91) {
                        LogUtils.f("BLE detect skin temperature error");
                        PreferencesUtils.setString(PreferencesKey.BLE_SKIN_TEMPERATURE_ERROR, timestamp);
                    }
                }
            }
        }, new CompletionCallback() {
            @Override
            public void onComplete(Result result) {
                // Success resets the GATT retry count, moves to level 2 and restarts the timeout
                // for the heart-rate step.
                if (result.isSuccess()) {
                    retryEnableDataEventCount = 0;

                    serviceLevel++;
                    LogUtils.d("BleServiceLevel: " + serviceLevel);

                    startConnectTimeout();

                    enableHeartRateInternal();
                } else {
                    // One silent retry for BLE_GATT_ERROR: the ERROR_NONE disconnect leads to a
                    // reconnect, and a second GATT error before any success is reported.
                    if (localError(result) == LocalError.BLE_GATT_ERROR
                            && retryEnableDataEventCount < ENABLE_DATA_EVENT_RETRY_COUNT) {
                        LogUtils.d("enable data evnet BLE_GATT_ERROR internal retry.");
                        retryEnableDataEventCount++;
                        disconnectProcess(LocalError.ERROR_NONE);
                    } else {
                        LogUtils.d(LogUtils.m() + " " + result.getErrorCode().toString());
                        // Failures count only while the level is still 1; if a disconnect has
                        // reset it meanwhile, the late result is ignored.
                        if (serviceLevel != 1) {
                            LogUtils.d("Ignore callback due to invalid serviceLevel: " + serviceLevel);
                            return;
                        }
                        onConnectError(localError(result));
                        disconnectProcess(localError(result));
                    }
                }
            }
        });
    }

    /**
     * Runs only below KITKAT, before the speed switch: success goes on to requestSpeedModeHigh,
     * failure disconnects with the mapped error.
     */
    private void disableDataEvent() {
        LogUtils.d(LogUtils.m());
        this.communication.disableDataEvent(new CompletionCallback() {
            @Override
            public void onComplete(Result result) {
                LogUtils.d(LogUtils.m() + ": result = " + result.getErrorCode() + ", status = " + result.getStatus());
                if (result.isSuccess()) {
                    requestSpeedModeHigh();
                } else {
                    disconnectProcess(localError(result));
                }
            }
        });
    }

    /**
     * Third step: enables notification on the heart-rate measurement characteristic and routes its
     * data to notificationCallback.
     */
    private void enableHeartRateInternal() {
        LogUtils.d(LogUtils.m());
        if (this.isWaitingReleasePairing) {
            LogUtils.d(LogUtils.m() + ": cancel enable data event due to release pairing.");
            this.isWaitingReleasePairing = false;
            onConnectError(LocalError.BLE_NOT_PAIRED);
            disconnectProcess(LocalError.BLE_NOT_PAIRED);
            return;
        }

        this.communication.setCharacteristicNotification(BleUuid.HEART_RATE_SERVICE,
                BleUuid.HEART_RATE_MEASUREMENT_CHARACTERISTIC, true, notificationCallback, new CompletionCallback() {
            @Override
            public void onComplete(Result result) {
                if (result.isSuccess()) {
                    // Success completes the connect: level 3, both retry counters reset, and the
                    // timeout cancelled.
                    isConnected = true;

                    reconnectCount = 0;
                    realReconnectCount = 0;
                    serviceLevel++;
                    LogUtils.d("BleServiceLevel: " + serviceLevel);

                    cancelConnectTimeout();

                    // A release requested while this step ran is honoured now, before any success
                    // reaches the caller.
                    if (isWaitingReleasePairing) {
                        LogUtils.d(LogUtils.m() + ": release pairing.");
                        isWaitingReleasePairing = false;
                        onConnectError(LocalError.BLE_NOT_PAIRED);
                        disconnectProcess(LocalError.BLE_NOT_PAIRED);
                        return;
                    }
                    // An activation answers its callback; otherwise a higher pending requirement
                    // is pursued, or the queue resumes at level 3.
                    if (connectCallback != null) {
                        onConnect();
                    } else {
                        if (serviceLevel < requiredServiceLevel) {
                            requestServiceLevel(requiredServiceLevel);
                        } else {
                            processRequestQueue();
                        }
                    }
                } else {
                    LogUtils.d(LogUtils.m() + " " + result.getErrorCode().toString());
                    // As in enableDataEvent, but a failure counts only while the level is still 2.
                    if (serviceLevel != 2) {
                        LogUtils.d("Ignore callback due to invalid serviceLevel: " + serviceLevel);
                        return;
                    }
                    onConnectError(localError(result));
                    disconnectProcess(localError(result));
                }
            }
        });
    }

    /**
     * Queues a command that enables heart-rate notification again, only once level 3 is reached;
     * below that the request is dropped and nothing is called back.
     */
    public void enableHeartRate() {
        LogUtils.d(LogUtils.m());
        if (this.serviceLevel < LOW_SPEED_MODE_STANDBY) {
            LogUtils.d(LogUtils.m() + ": skip");
            return;
        }
        executeRequest(new BleEnableHeartRateCommand(this, notificationCallback, null));
    }

    /**
     * Takes and clears connectCallback before calling it, so each connect is answered at most
     * once, even if the callback starts another connect.
     */
    private void onConnect() {
        if (this.connectCallback == null) {
            return;
        }
        BleConnectCallback cb = this.connectCallback;
        this.connectCallback = null;
        cb.onConnect(new ConnectPeripheralResultEntity(this.peripheral, LocalError.ERROR_NONE));
    }

    /**
     * Takes the device mutex needed at level 7; success sets isDeviceLocked and goes on to the
     * connect command, failure disconnects with BLE_MUTEX.
     */
    private synchronized void lockDevice() {
        LogUtils.d("try device lock mutex");
        this.communication.lockMutex(new CompletionCallback() {
            @Override
            public void onComplete(Result result) {
                if (result.isSuccess()) {
                    isDeviceLocked = true;
                    LogUtils.d("get device lock mutex");
                    sendConnectCommand();
                } else {
                    LogUtils.d(LogUtils.m() + " " + result.getErrorCode().toString());
                    disconnectProcess(LocalError.BLE_MUTEX);
                }
            }
        });
    }

    /**
     * isWaitingCommandReady keeps a second call from sending while one is in flight; success sets
     * isCommandReady and resumes the queue.
     */
    private void sendConnectCommand() {
        LogUtils.d(LogUtils.m());
        if (isWaitingCommandReady) {
            LogUtils.d(LogUtils.m() + ": isWaitingCommandReady");
            return;
        }
        isWaitingCommandReady = true;
        this.communication.sendConnectCommand(new CompletionCallback() {
            @Override
            public void onComplete(Result result) {
                isWaitingCommandReady = false;
                if (result.isSuccess()) {
                    LogUtils.d("connect command ok.");
                    isCommandReady = true;
                    processRequestQueue();
                } else {
                    LogUtils.d(LogUtils.m() + " " + result.getErrorCode().toString());
                    disconnectProcess(localError(result));
                }
            }
        });
    }

    /**
     * Sets the continue-high-speed configuration and then checks the current mode through
     * checkSpeedMode.
     */
    @Deprecated
    private void continueSpeedMode() {
        LogUtils.d(LogUtils.m());
        this.communication.setCommandConfiguration(
                CommandConfiguration.SPEED_MODE_CONTINUE_HIGH_SPEED, new CompletionCallback() {
                    @Override
                    public void onComplete(Result result) {
                        if (result.isSuccess()) {
                            checkSpeedMode();
                        } else {
                            LogUtils.d(LogUtils.m() + " " + result.getErrorCode().toString());
                            disconnectProcess(localError(result));
                        }
                    }
                });
    }

    /**
     * Reads the data status: if the device is not in high speed mode, it drops from 7 to 3 and
     * forces a disconnect flagged as a speed change. Otherwise it sets level 7 and continues with
     * the lock, the connect command or the queue.
     */
    @Deprecated
    private void checkSpeedMode() {
        LogUtils.d(LogUtils.m());
        if (this.isChangingSpeedMode) {
            this.isChangingSpeedMode = true;
            setSpeedModeHigh();
            return;
        }
        this.communication.readDataStatus(new ReadResultCallback() {
            @Override
            public void onRead(byte[] data, Result result) {
                if (result.isSuccess()) {
                    if (!isHighSpeedMode(data)) {
                        LogUtils.d(LogUtils.m() + "speedmode is not high");
                        if (serviceLevel == HIGH_SPEED_MODE_STANDBY) {
                            serviceLevel = LOW_SPEED_MODE_STANDBY;
                            LogUtils.d("BleServiceLevel: " + serviceLevel);
                            isDeviceLocked = false;
                        }

                        isChangingSpeedMode = true;
                        communication.forceDisconnectPeripheral(new CompletionCallback() {
                            @Override
                            public void onComplete(Result result) {
                                LogUtils.d(LogUtils.m() + "forceDisconnect:" + result.getErrorCode() + ", status:" + result.getStatus());
                                if (!result.isSuccess()) {
                                    disconnectProcess(localError(result));
                                }
                            }
                        });
                    } else {
                        LogUtils.d(LogUtils.m() + "speedmode is high");
                        serviceLevel = HIGH_SPEED_MODE_STANDBY;
                        LogUtils.d("BleServiceLevel: " + serviceLevel);
                        if (!isDeviceLocked) {
                            lockDevice();
                        } else if (!isCommandReady) {
                            sendConnectCommand();
                        } else {
                            processRequestQueue();
                        }
                    }
                } else {
                    LogUtils.d(LogUtils.m() + " " + result.getErrorCode().toString());
                    disconnectProcess(localError(result));
                }
            }
        });
    }

    /**
     * True when the lowest bit of the first status byte is set, e.g. 0x03 gives true and 0x02
     * false.
     */
    @Deprecated
    private boolean isHighSpeedMode(byte[] data) {
        return (data[0] & 0x01) == 0x01;
    }

    /**
     * Two-pass switch to high speed. With the flag clear, it leaves level 7 if set, raises the
     * flag and forces a disconnect; the reconnect climbs back to 3 and requestServiceLevel calls
     * this again. With the flag set, it clears it and applies the high-speed configuration.
     */
    private void requestSpeedModeHigh() {
        LogUtils.d(LogUtils.m() + ": isChangingSpeedMode = " + this.isChangingSpeedMode);
        if (this.isChangingSpeedMode) {
            this.isChangingSpeedMode = false;
            setSpeedModeHigh();
        } else {
            // Leaving level 7 also clears the mutex flag, so the lock is taken again after the
            // switch.
            if (serviceLevel == HIGH_SPEED_MODE_STANDBY) {
                serviceLevel = LOW_SPEED_MODE_STANDBY;
                LogUtils.d("BleServiceLevel: " + serviceLevel);
                isDeviceLocked = false;
            }

            this.isChangingSpeedMode = true;
            this.communication.forceDisconnectPeripheral(new CompletionCallback() {
                @Override
                public void onComplete(Result result) {
                    LogUtils.d(LogUtils.m() + "forceDisconnect:" + result.getErrorCode() + ", status:" + result.getStatus());
                    // A GATT error on the forced disconnect becomes a silent retry that keeps the
                    // speed-change flag and reconnects; other failures disconnect with the error,
                    // and success waits for the disconnect callback.
                    if (localError(result) == LocalError.BLE_GATT_ERROR) {
                        LogUtils.d("force disconnect BLE_GATT_ERROR internal retry.");
                        disconnectProcess(LocalError.ERROR_NONE);
                    } else if (!result.isSuccess()) {
                        disconnectProcess(localError(result));
                    }
                }
            });
        }
    }

    /**
     * On success it sets level 7 and does whichever of lock, connect command or queue is still
     * outstanding; lockDevice itself continues to the connect command and the queue.
     */
    private void setSpeedModeHigh() {
        LogUtils.d(LogUtils.m());
        this.communication.setCommandConfiguration(
                CommandConfiguration.SPEED_MODE_HIGH_SPEED, new CompletionCallback() {
                    @Override
                    public void onComplete(Result result) {
                        if (result.isSuccess()) {
                            serviceLevel = HIGH_SPEED_MODE_STANDBY;
                            LogUtils.d("BleServiceLevel: " + serviceLevel);

                            if (!isDeviceLocked) {
                                lockDevice();
                            } else if (!isCommandReady) {
                                sendConnectCommand();
                            } else {
                                processRequestQueue();
                            }
                        } else {
                            LogUtils.d(LogUtils.m() + " " + result.getErrorCode().toString());
                            disconnectProcess(localError(result));
                        }
                    }
                });
    }

    /**
     * Replaces any running timeout with a fresh 60 s one, so each connect step gets its own
     * window.
     */
    private void startConnectTimeout() {
        if (this.connectTimeoutTimer != null) {
            this.connectTimeoutTimer.cancel();
            this.connectTimeoutTimer = null;
        }

        this.connectTimeoutTimer = new Timer();
        this.connectTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtils.d(LogUtils.m() + ": connect timeout.");
                // Marks the timeout and asks for a scan before the next retry; the retry limit and
                // reporting follow the same rule as a failed connect.
                isConnectTimeout = true;
                needsScanBeforeReconnect = true;
                connectTimeoutTimer = null;
                LocalError error = LocalError.BLE_CONNECT_TIMEOUT_ERROR;
                if (reconnectCount >= CONNECT_RETRY_COUNT) {
                    reconnectCount = 0;
                    onConnectError(error);
                    disconnectProcess(error);
                } else {
                    disconnectProcess(LocalError.ERROR_NONE);
                }
            }
        }, TimeUnit.SECONDS.toMillis(CONNECTION_TIMEOUT_SECOND));
    }

    private void cancelConnectTimeout() {
        if (this.connectTimeoutTimer != null) {
            this.connectTimeoutTimer.cancel();
            this.connectTimeoutTimer = null;
        }
    }

    /**
     * Answers a pending connect once with a null peripheral and ends activation, so the following
     * failing disconnect may clear this.peripheral.
     */
    private void onConnectError(LocalError error) {
        if (this.connectCallback == null) {
            return;
        }
        isActivating = false;
        BleConnectCallback cb = this.connectCallback;
        this.connectCallback = null;
        cb.onConnect(new ConnectPeripheralResultEntity(null, error));
    }

    /**
     * Deliberate disconnect: zeroing both counters gives the following reconnect a fresh retry
     * count and the short 1 s delay.
     */
    private void disconnectPeripheral(LocalError localError) {
        LogUtils.d(LogUtils.m());
        this.reconnectCount = 0;
        this.realReconnectCount = 0;
        disconnectProcess(localError);
    }

    /**
     * Common teardown for errors, silent retries and deliberate disconnects. It resets levels and
     * flags and stops both timers. It then runs disconnectProcessAfter at once, or after a forced
     * disconnect when the link was up.
     */
    private synchronized void disconnectProcess(final LocalError error) {
        LogUtils.d(LogUtils.m());

        // Must be read before isConnected is cleared below.
        if (isConnected) {
            isWaitingForceDisconnect = true;
        }

        this.serviceLevel = 0;
        LogUtils.d("BleServiceLevel: " + serviceLevel);
        this.requiredServiceLevel = 0;
        LogUtils.d("BleServiceLevelRequired: " + requiredServiceLevel);
        this.isConnected = false;
        this.isDeviceLocked = false;
        this.isCommandReady = false;
        this.isWaitingCommandReady = false;
        this.isWaitingReleasePairing = false;

        cancelConnectTimeout();
        cancelAutoDisconnectTimeout();

        if (isWaitingForceDisconnect) {
            this.communication.forceDisconnectPeripheral(new CompletionCallback() {
                @Override
                public void onComplete(Result result) {
                    disconnectProcessAfter(error);
                }
            });
        } else {
            disconnectProcessAfter(error);
        }
        // Reset here even when the forced disconnect above completes later, so this can happen
        // before disconnectProcessAfter runs.
        this.isConnectTimeout = false;
    }

    /**
     * Swaps in a fresh communication object and answers a pending enableBle with BLE_UNAVAILALE. A
     * real error cancels the running and queued commands with that error. ERROR_NONE is a silent
     * retry that keeps the counters, the speed-change flag and the queue. It ends by scheduling a
     * reconnect.
     */
    private void disconnectProcessAfter(LocalError error) {

        this.communication.destroy();
        this.communication = WellnessCommunication.create(context);

        if (bleEnableCallback != null) {
            bleEnableCallback.onComplete(LocalError.BLE_UNAVAILALE);
            bleEnableCallback = null;
        }

        boolean isSuccess = error.isSuccess();
        if (!isSuccess) {
            retryEnableDataEventCount = 0;
            isChangingSpeedMode = false;

            needsScanBeforeReconnect = false;

            // 接続処理中でなければデバイスをクリアする
            if (!isActivating) {
                // Even when cleared, reconnectPeripheral reloads the peripheral from preferences
                // while pairing is saved.
                this.peripheral = null;
            }

            // The running command is cancelled before the queued ones. The queue is swapped for a
            // new one before its commands are cancelled, so requests enqueued from a cancel
            // callback survive.
            clearRequestCommand(error);
            clearRequestCommandQueue(error);
        }
        // ペアリング消失を記録する
        if (error == LocalError.BLE_LOST_PAIRING) {
            // Stops reconnectPeripheral until the next public connectPeripheral call clears it.
            this.isPairingLost = true;
        }
        this.isWaitingForceDisconnect = false;
        reconnectPeripheral();
    }

    /**
     * Schedules one delayed reconnect. It returns without scheduling on lost pairing, no
     * peripheral, a level change in progress, or a reconnect already pending.
     */
    public void reconnectPeripheral() {
        LogUtils.d(LogUtils.m());
        if (this.isPairingLost) {
            LogUtils.d(LogUtils.m() + ": peripheral lost pairing");
            return;
        }

        // Reloads the peripheral from saved pairing after a teardown cleared it.
        if (this.peripheral == null && this.isPairing()) {
            this.peripheral = retrievePeripheral();
        }

        if (this.peripheral == null) {
            LogUtils.d(LogUtils.m() + ": peripheral is null");
            return;
        }

        if (this.serviceLevel < this.requiredServiceLevel) {
            LogUtils.d(LogUtils.m() + ": changing service level.");
            return;
        }

        if (this.isWaitingReconnect) {
            LogUtils.d(LogUtils.m() + ": waiting reconnect.");
            return;
        }

        // Both counters grow per scheduled attempt: reconnectCount drives the retry limit and is
        // reset by the connect path, while realReconnectCount only picks the delay.
        this.isWaitingReconnect = true;
        this.reconnectCount++;
        this.realReconnectCount++;

        this.requiredServiceLevel = LOW_SPEED_MODE_STANDBY;
        LogUtils.d("BleServiceLevelRequired: " + requiredServiceLevel);
        LogUtils.d("RealReconnectCount: " + realReconnectCount);

        if (this.reconnectIntervalHandler == null) {
            this.reconnectIntervalHandler = new UsefulHandler(this.context, Looper.getMainLooper());
        }

        int delayInterval;
        // In the foreground, or for the first three attempts, the delay is 1 s; otherwise it is 30
        // s. For example, the fourth attempt in the background waits 30000 ms.
        if (Global.isAppForeground() || (realReconnectCount < 4)) {
            delayInterval = RECONNECT_INTERVAL;
        } else {
            delayInterval = RECONNECT_INTERVAL_BACKGROUND;
        }
        // If the app changes foreground state before this fires, UsefulHandler reposts it with
        // RECONNECT_INTERVAL, so a pending 30 s wait becomes 1 s.
        this.reconnectIntervalHandler.postDelayedUseful(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("BleManager: reconnect fired!!");
                isWaitingReconnect = false;
                // Passes on the pending connect callback, so an activation that is still retrying
                // gets its answer from a later attempt.
                connectPeripheral(peripheral, connectCallback);
            }
        }, delayInterval, RECONNECT_INTERVAL);
        LogUtils.d("BleManager: reconnect post delayed[" + delayInterval + "ms]!!");
    }


    /**
     * オートディスコネクトタイムアウトの設定
     */
    public void setAutoDisconnectTimeout() {
        // Restarts a 5 s timer. When it fires with nothing queued or running, it disconnects
        // without an error, ending the level-7 session and reconnecting back to level 3.
        if (this.autoDisconnectTimer != null) {
            LogUtils.f("BleManager#setAutoDisconnectTimeout: cancel timer.");
            this.autoDisconnectTimer.cancel();
            this.autoDisconnectTimer = null;
        }

        this.autoDisconnectTimer = new Timer();
        this.autoDisconnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Work queued since arming keeps the link; the timer is not rearmed here, as
                // processRequestQueue arms it again when the queue drains at level 7.
                if (!requestCommandQueue.isEmpty() || requestCommand != null) {
                    LogUtils.f("BleManager#setAutoDisconnectTimeout: cancel.");
                } else {
                    LogUtils.f("BleManager#setAutoDisconnectTimeout: reconnect.");
                    LocalError localError = LocalError.ERROR_NONE;
                    disconnectPeripheral(localError);
                }
                BleManager.this.autoDisconnectTimer = null;
            }
        }, TimeUnit.SECONDS.toMillis(AUTO_DISCONNECT_TIMEOUT_SECOND));

    }

    /**
     * オートディスコネクトタイムアウトの無効化
     */
    public void cancelAutoDisconnectTimeout() {
        LogUtils.f("BleManager#cancelAutoDisconnectTimeout");
        if (this.autoDisconnectTimer != null) {
            this.autoDisconnectTimer.cancel();
            this.autoDisconnectTimer = null;
        }
    }

    /**
     * BLEコマンドの実行要求
     *
     * @param request IBleRequestCommand
     */
    private void executeRequest(IBleRequestCommand request) {
        // Rejects a request through onCancel when nothing is paired or Bluetooth is off; otherwise
        // it enqueues the request and runs the queue, which may first raise the level.
        LogUtils.d(LogUtils.m());
        if (!this.isPairing() && this.peripheral == null) {
            LogUtils.e("BleManager has no pairing device");
            request.onCancel(LocalError.BLE_NOT_PAIRED);
            return;
        }

        if (!this.isBleEnabled()) {
            LogUtils.e("BleManager got request but Bluetooth is now disable");
            request.onCancel(LocalError.BLE_UNAVAILALE);
            return;
        }

        // Loads the saved peripheral so code that reads this.peripheral, such as
        // reconnectPeripheral, has a target.
        if (this.peripheral == null) {
            this.peripheral = this.retrievePeripheral();
        }

        this.requestCommandQueue.offer(request);
        this.processRequestQueue();
    }


    /**
     * リクエスト：Battery Level
     */
    public void requestGetBatteryLevel(BleReadBatteryLevelCallback callback) {
        LogUtils.d(LogUtils.m());
        executeRequest(new BleGetBatteryLevelCommand(this, callback));
    }

    /**
     * リクエスト：Reset Energy Expended
     */
    public void requestResetEnergyExpended(BleCompletionCallback callback) {
        LogUtils.d(LogUtils.m());
        executeRequest(new BleResetEnergyExpendedCommand(this, callback));
    }

    /**
     * リクエスト：Get Accumulate Daily
     */
    public void requestGetAccumulateDaily(BleReadAccumlationDailyCallback callback) {
        LogUtils.d(LogUtils.m());
        executeRequest(new BleGetAccumulateDaily(this, callback));
    }

    /**
     * リクエスト：Alert Notification Control Point（着信）
     */
    public void requestIncommingCallAlertNotify(BleCompletionCallback callback) {
        LogUtils.d(LogUtils.m());
        // The serial id is the last three characters of the saved device name, or null when the
        // name is missing or too short; the other alert requests below do the same.
        executeRequest(new BleAlertNotifyCommand(this, AlertNotifyEvent.CategoryId.IncomingCall, getPairingDeviceSerialId(), callback));
    }

    /**
     * リクエスト：Alert Notification Control Point（不在着信）
     */
    public void requestMissedCallAlertNotify(BleCompletionCallback callback) {
        LogUtils.d(LogUtils.m());
        executeRequest(new BleAlertNotifyCommand(this, AlertNotifyEvent.CategoryId.MissedCall, getPairingDeviceSerialId(), callback));
    }

    /**
     * リクエスト：Alert Notification Control Point（スケジュール）
     */
    public void requestScheduleAlertNotify(BleCompletionCallback callback) {
        LogUtils.d(LogUtils.m());
        executeRequest(new BleAlertNotifyCommand(this, AlertNotifyEvent.CategoryId.Schedule, getPairingDeviceSerialId(), callback));
    }

    /**
     * リクエスト：Alert Notification Control Point（メール）
     */
    public void requestEmailAlertNotify(BleCompletionCallback callback) {
        LogUtils.d(LogUtils.m());
        executeRequest(new BleAlertNotifyCommand(this, AlertNotifyEvent.CategoryId.Email, getPairingDeviceSerialId(), callback));
    }

    /**
     * リクエスト：本体DIT出力要求
     */
    public void requestGetIndexTable(DataClassId dataClassId, BleGetIndexTableCallback callback) {
        LogUtils.d(LogUtils.m());
        // The index table is always requested with the NotUploaded filter.
        executeRequest(new BleGetIndexTableCommand(this, dataClassId, IndexTableFilter.NotUploaded, callback));
    }

    /**
     * リクエスト：データクラスサイズ要求
     */
    public void requestGetDataSize(DataClassId dataClassId, int elementId, BleGetSizeCallback callback) {
        LogUtils.d(LogUtils.m());
        executeRequest(new BleGetDataSizeCommand(this, dataClassId, elementId, callback));
    }

    /**
     * リクエスト：データアップロードフラグ設定
     */
    public void requestSetUploadFlag(DataClassId dataClassId, int index, BleWriteCompletionCallback callback) {
        LogUtils.d(LogUtils.m());
        executeRequest(new BleSetUploadFlagCommand(this, dataClassId, index, callback));
    }

    /**
     * リクエスト：データクラス要求
     */
    public void requestGetDataClass(DataClassId dataClassId, BleReadProgressCallback callback) {
        LogUtils.d(LogUtils.m());
        executeRequest(new BleGetDataClassAutoCommand(this, dataClassId, callback));
    }
    /**
     * Manual variant that takes an element and a start offset; the long offset is cast to int, so
     * values above Integer.MAX_VALUE wrap.
     */
    public void requestGetDataClass(DataClassId dataClassId, int elementId, long offset, BleReadProgressCallback callback) {
        LogUtils.d(LogUtils.m());
        executeRequest(new BleGetDataClassManualCommand(this, dataClassId, elementId, (int)offset, callback));
    }

    /**
     * リクエスト：データクラス設定
     */
    public void requestSetDataClass(DataClassId dataClassId, int elementId, byte[] data, BleWriteProgressCallback callback) {
        LogUtils.d(LogUtils.m());
        executeRequest(new BleSetDataClassCommand(this, dataClassId, elementId, data, callback));
    }


    /**
     * リクエスト：disconnect
     */
    public void requestDisconnectCommand(BleCompletionCallback callback) {
        LogUtils.d(LogUtils.m());
        // When this command reports back, onExecuteRequest clears isCommandReady, so the next
        // high-speed command sends the connect command again.
        executeRequest(new BleDisconnectCommand(this, callback));
    }

    /**
     * リクエスト：update firmware
     */
    public void requestUpdateFirmware(byte[] firmwareData, BleWriteProgressCallback callback) {
        LogUtils.d(LogUtils.m());
        executeRequest(new BleUpdateFirmwareCommand(this, firmwareData, callback));
    }

    /**
     * リクエスト：reset command
     */
    public void requestResetCommand(BleCompletionCallback callback) {
        LogUtils.d(LogUtils.m());
        executeRequest(new BleResetCommand(this, callback));
    }

    /**
     * リクエストキャンセル
     */
    public synchronized void cancelRequest() {
        // Removes only cancelable commands from the queue, without calling onCancel on them; a
        // cancelable running command gets cancel() and the queue moves on.
        LogUtils.d(LogUtils.m());
        // キュー内のキャンセル可能なコマンドを削除
        for (Iterator iterator = this.requestCommandQueue.iterator(); iterator.hasNext(); ) {
            IBleRequestCommand command = (IBleRequestCommand) iterator.next();
            if (command.isCancelable()) {
                iterator.remove();
            }
        }

        if (this.requestCommand != null && this.requestCommand.isCancelable()) {
            this.requestCommand.cancel();
            this.requestCommand = null;

            // コマンド準備完了のフラグをリセットする
            this.isCommandReady = false;

            // Resumes at once; onExecuteRequest ignores a later report from the cancelled command
            // because it is no longer requestCommand.
            processRequestQueue();
        }
    }


    /**
     * コマンド処理
     */
    private synchronized void processRequestQueue() {
        // Runs at most one command at a time. It returns early while a forced disconnect is
        // pending, the level is still climbing or a command is running. It then handles an empty
        // queue, raises the level the head command needs, and for level-7 commands waits for the
        // mutex and the connect command.
        LogUtils.d(LogUtils.m());
        if (isWaitingForceDisconnect) {
            LogUtils.d(LogUtils.m() + ": waiting force disconnect.");
            return;
        }
        if (this.serviceLevel < this.requiredServiceLevel) {
            LogUtils.d(LogUtils.m() + ": changing service level.");
            return;
        }

        if (this.requestCommand != null) {
            LogUtils.d(LogUtils.m() + ": busy.");
            return;
        }

        if (this.requestCommandQueue.isEmpty()) {
            LogUtils.d(LogUtils.m() + ": queue is empty.");

            // An empty queue at level 7 arms the auto-disconnect. Below that, SummaryReady is
            // posted once per local clock hour: a saved hour string equal to now's suppresses it,
            // and a different one posts and saves the new hour.
            if (this.serviceLevel >= HIGH_SPEED_MODE_STANDBY) {
                setAutoDisconnectTimeout();
            } else {
                Date now = new Date();
                if (this.needsPostSummaryReady(now)) {
                    LogUtils.d(LogUtils.m() + ": post summary ready in reconnect.");
                    postNotification(NotificationName.BleNotification_SummaryReady, 0);
                    saveLastSummaryReadyDate(now);
                }
            }
            return;
        }

        cancelAutoDisconnectTimeout();
        // peek leaves the head command queued while the level is raised; when the climb ends,
        // processRequestQueue runs again and finds it still at the head.
        IBleRequestCommand headCommand = this.requestCommandQueue.peek();
        if (this.serviceLevel < headCommand.getRequiredServiceLevel()) {
            requestServiceLevel(headCommand.getRequiredServiceLevel());
            return;
        }

        if (headCommand.getRequiredServiceLevel() >= HIGH_SPEED_MODE_STANDBY) {
            // The lock was started by setSpeedModeHigh, and it resumes the queue through
            // sendConnectCommand when done.
            if (!isDeviceLocked) {
                LogUtils.d(LogUtils.m() + ": waiting lock device.");
                return;
            }
            if (this.isWaitingCommandReady) {
                LogUtils.d(LogUtils.m() + ": waiting connect command.");
                return;
            }
            if (!this.isCommandReady) {
                sendConnectCommand();
                return;
            }
        }

        // Polled only once every precondition holds, so a waiting command stays at the head until
        // it can run.
        this.requestCommand = this.requestCommandQueue.poll();
        this.processRequest(this.requestCommand);
    }

    /**
     * コマンドキューのクリア
     */
    private synchronized void clearRequestCommandQueue(LocalError localError) {
        // Each waiting command gets onCancel with the given error, in queue order.
        LogUtils.d(LogUtils.m());
        Queue<IBleRequestCommand> queue = this.requestCommandQueue;
        requestCommandQueue = new ConcurrentLinkedQueue<>();
        while (!queue.isEmpty()) {
            IBleRequestCommand waiting = queue.poll();
            waiting.onCancel(localError);
        }
    }

    /**
     * 実行中コマンドのクリア
     */
    private synchronized void clearRequestCommand(LocalError localError) {
        // requestCommand is cleared before onCancel, so a callback that enqueues new work does not
        // find the manager busy.
        LogUtils.d(LogUtils.m());
        IBleRequestCommand command = this.requestCommand;
        if (command != null) {
            this.requestCommand = null;
            command.onCancel(localError);
        }
    }

    /**
     * コマンドの実行
     *
     * @param request IBleRequestCommand
     */
    private synchronized void processRequest(IBleRequestCommand request) {
        // Hands the current communication object to the command.
        LogUtils.d(LogUtils.m() + ":command=" + request.getClass().getSimpleName());
        request.execute(this.communication);
    }

    /**
     * Called when a command finishes. Only the current command frees the slot; a deferred pairing
     * release disconnects here; otherwise the queue resumes while pairing and Bluetooth remain.
     */
    public void onExecuteRequest(IBleRequestCommand request) {
        LogUtils.d(LogUtils.m() + ":command=" + request.getClass().getSimpleName());

        // processRequestQueue will send the connect command again before the next high-speed
        // command.
        if (request instanceof BleDisconnectCommand) {
            this.isCommandReady = false;
        }
        if (this.requestCommand == request) {
            this.requestCommand = null;
            // コマンドシークエンス終了
            if (this.isWaitingReleasePairing) {
                this.isWaitingReleasePairing = false;
                disconnectPeripheral(LocalError.BLE_NOT_PAIRED);
                return;
            }
            if (!this.isPairing() && this.peripheral == null) {
                LogUtils.e("BleManager has no pairing device");
                return;
            }

            if (!this.isBleEnabled()) {
                LogUtils.e("BleManager got request but Bluetooth is now disable");
                return;
            }

            processRequestQueue();
        }
    }

    /**
     * サービスレベルリクエスト
     *
     * @param level サービスレベル
     */
    private void requestServiceLevel(int level) {
        // Records the target level and starts the transition the current level allows. From 0, it
        // connects afresh to the saved peripheral. From 3, it starts the speed switch, going
        // through disableDataEvent first below KITKAT. At 1 or 2 the running chain reaches 3 and
        // then checks requiredServiceLevel.
        LogUtils.d(LogUtils.m() + ": " + this.serviceLevel + " -> " + level);

        int current = this.serviceLevel;
        if (current >= level) {
            return;
        }

        this.requiredServiceLevel = level;

        switch (current) {
            case 0:
                // A connect started for a command gets a fresh retry count and no callback, so its
                // failure reaches the command through queue cancellation instead.
                this.reconnectCount = 0;
                this.realReconnectCount = 0;
                connectPeripheral(retrievePeripheral(), null);
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    requestSpeedModeHigh();
                } else {
                    disableDataEvent();
                }
                break;
            case 4:
                break;
            case 5:
            case 6:
                break;
            default:
                break;
        }
    }

    //-----------------------------------------------------------
    // NOTIFICATION
    //-----------------------------------------------------------

    public void addObserver(NotificationName name, Observer observer) {
        // Unknown names are ignored without error.
        LogUtils.d(LogUtils.m() + " NotificationName:" + name);
        BleObservable observable = observableMap.get(name);
        if (observable != null) {
            observable.addObserver(observer);
            LogUtils.d(LogUtils.m() + ":addObserver:");
        }
    }

    public void removeObserver(NotificationName name, Observer observer) {
        LogUtils.d(LogUtils.m() + " NotificationName:" + name);
        BleObservable observable = observableMap.get(name);
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    /**
     * Observers run synchronously on the posting thread and receive a NotificationEntity carrying
     * the name and payload.
     */
    private void postNotification(NotificationName name, Object object) {
        LogUtils.d(LogUtils.m() + " NotificationName:" + name);
        BleObservable observable = observableMap.get(name);
        if (observable != null) {
            observable.notifyObservers(new NotificationEntity(name, object));
        }
    }

    private void saveLastSummaryReadyDate(Date date) {
        PreferencesUtils.setString(PreferencesKey.LAST_SUMMARY_READY_DATE, lastSummaryReadyDateToString(date));
    }

    private String loadLastSummaryReadyDate() {
        return PreferencesUtils.getString(PreferencesKey.LAST_SUMMARY_READY_DATE);
    }

    private void removeLastSummaryReadyDate() {
        PreferencesUtils.setString(PreferencesKey.LAST_SUMMARY_READY_DATE, null);
    }

    /**
     * Hour precision in the default time zone: two times in the same local hour give the same
     * string, and a new hour or day gives a different one.
     */
    private String lastSummaryReadyDateToString(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH", Locale.US);
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(date);
    }

    /**
     * True when no hour is saved, as on first use or after releasePairingInfo, or when the saved
     * hour differs from now's.
     */
    private boolean needsPostSummaryReady(Date now) {
        String lastDate = this.loadLastSummaryReadyDate();
        if (lastDate == null) {
            return true;
        }
        String nowDate = lastSummaryReadyDateToString(now);
        LogUtils.d(LogUtils.m() + ": last = " + lastDate + ", now = " + nowDate);
        return !lastDate.equals(nowDate);
    }

    /**
     * Handler that keeps each pending runnable with a retry delay; on either the foreground or the
     * background broadcast, it drops every pending post and reposts each kept runnable after its
     * retry delay.
     */
    private static class UsefulHandler extends Handler {
        /**
         * Each entry is removed when its runnable runs, whichever path runs it.
         */
        private List<Pair<Runnable, Integer>> runPairs = new ArrayList<>();

        public UsefulHandler(Context context, Looper looper) {
            super(looper);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Global.ACTION_APPLICATION_ENTER_FOREGROUND);
            filter.addAction(Global.ACTION_APPLICATION_ENTER_BACKGROUND);
            // One receiver is registered per handler, and the manager creates its handler only
            // once.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // removeCallbacksAndMessages(null) drops every pending post of this handler,
                    // including the original delayed ones, so each runnable then runs only from
                    // its repost.
                    removeCallbacksAndMessages(null);
                    for (final Pair<Runnable, Integer> pair : runPairs) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pair.first.run();
                                runPairs.remove(pair);
                            }
                        }, pair.second);
                    }
                }

            }, filter);
        }

        /**
         * millis is the first delay and retryMillis the delay used if a state broadcast reposts
         * it; the result is that of Handler.postDelayed.
         */
        public boolean postDelayedUseful(final Runnable runnable, final int millis, int retryMillis) {
            final Pair<Runnable, Integer> pair = new Pair<>(runnable, retryMillis);
            runPairs.add(pair);
            return super.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runPairs.remove(pair);
                    pair.first.run();
                }
            }, millis);
        }
    }

    /**
     * Blocks the current thread for the interval; an interrupt ends the wait early and is only
     * logged.
     */
    private void sleep(long interval) {
        try {
            LogUtils.f("wating interval " + interval);
            Thread.sleep(interval);
        } catch (InterruptedException e) {
            LogUtils.f("wating interval interrupted.");
        }
    }

    /**
     * Result -> LocalError
     * @param result WellnessCommunication
     * @return LocalError
     */
    public LocalError localError(Result result) {
        // Null gives BLE_UNKNOWN_ERROR and success gives ERROR_NONE. A nonzero GATT status wins
        // over the error code, e.g. status 133 with any code gives BLE_GATT_ERROR; status 0 falls
        // back to the code.
        if (result == null) {
            return LocalError.BLE_UNKNOWN_ERROR;
        }
        if (result.isSuccess()) {
            return LocalError.ERROR_NONE;
        }
        if (result.getStatus() != 0) {
            return localError(result.getStatus());
        }
        if (result.getErrorCode() != null) {
            return localError(result.getErrorCode());
        }
        return LocalError.BLE_UNKNOWN_ERROR;
    }

    /**
     * GATT status -> LocalError
     * @param status GATT status
     * @return LocalError
     */
    private LocalError localError(int status) {
        // Statuses not listed map to BLE_UNKNOWN_ERROR.
        switch (status) {
            // BluetoothGatt#GATT_SUCCESS                       : 0
            case 2:                 //BluetoothGatt#GATT_READ_NOT_PERMITTED            : 0x02
                return LocalError.BLE_GATT_READ_NOT_PERMITTED;
            case 3:                 //BluetoothGatt#GATT_WRITE_NOT_PERMITTED           : 0x03
                return LocalError.BLE_GATT_WRITE_NOT_PERMITTED;
            case 5:                 //BluetoothGatt#GATT_INSUFFICIENT_AUTHENTICATION   : 0x05
                return LocalError.BLE_GATT_INSUFFICIENT_AUTHENTICATION;
            case 6:                 //BluetoothGatt#GATT_REQUEST_NOT_SUPPORTED         : 0x06
                return LocalError.BLE_GATT_REQUEST_NOT_SUPPORTED;
            case 7:                 //BluetoothGatt#GATT_INVALID_OFFSET                : 0x07
                return LocalError.BLE_GATT_INVALID_OFFSET;
            case 13:                //BluetoothGatt#GATT_INVALID_ATTRIBUTE_LENGTH      : 0x0d
                return LocalError.BLE_GATT_INVALID_ATTRIBUTE_LENGTH;
            case 15:                //BluetoothGatt#GATT_INSUFFICIENT_ENCRYPTION       : 0x0f
                return LocalError.BLE_GATT_INSUFFICIENT_ENCRYPTION;
            case 129:               //BluetoothGatt#GATT_INTERNAL_ERROR                : 0x81(129)
                return LocalError.BLE_GATT_INTERNAL_ERROR;
            case 133:
                return LocalError.BLE_GATT_ERROR;
            case 0x101:             //BluetoothGatt#GATT_FAILURE                       : 0x101
                return LocalError.BLE_GATT_FAILURE;
            default:
                return LocalError.BLE_UNKNOWN_ERROR;
        }
    }

    private LocalError localError(ErrorCode code) {
        // Several invalid-argument codes collapse into BLE_COMMAND_INVALID_PARAMETER and both
        // not-connected codes into BLE_PERIPHERAL_NOT_CONNECTED; PeripheralNotPaired becomes
        // BLE_LOST_PAIRING, which disconnectProcessAfter uses to stop reconnecting.
        switch (code) {
            case NoError:
                return LocalError.ERROR_NONE;
            case CommandExecutionFailure:
                return LocalError.BLE_COMMAND_EXECUTION_FAILURE;
            case CommandInvalidDataClassId:
                return LocalError.BLE_COMMAND_INVALID_DATA_CLASS_ID;
            case CommandInvalidElementId:
                return LocalError.BLE_COMMAND_INVALID_PARAMETER;
            case CommandInvalidFilter:
                return LocalError.BLE_COMMAND_INVALID_PARAMETER;
            case CommandInvalidIndex:
                return LocalError.BLE_COMMAND_INVALID_PARAMETER;
            case CommandInvalidOperation:
                return LocalError.BLE_COMMAND_INVALID_PARAMETER;
            case CommandInvalidOffset:
                return LocalError.BLE_COMMAND_INVALID_PARAMETER;
            case CommandInvalidParameter:
                return LocalError.BLE_COMMAND_INVALID_PARAMETER;
            case CommandInvalidSize:
                return LocalError.BLE_COMMAND_INVALID_PARAMETER;
            case CommandIsBusy:
                return LocalError.BLE_COMMAND_IS_BUSY;
            case CommandNotAvailable:
                return LocalError.BLE_COMMAND_NOT_AVAILABLE;
            case CommandParseResponseError:
                return LocalError.BLE_COMMAND_UNKNOWN_ERROR;
            case CommandSequenceError:
                return LocalError.BLE_COMMAND_SEQUENCE_ERROR;
            case CommandTimeoutError:
                return LocalError.BLE_COMMAND_TIMEOUT_ERROR;
            case CommandUnknownError:
                return LocalError.BLE_COMMAND_UNKNOWN_ERROR;
            case CommandInvalidReorder:
                return LocalError.BLE_COMMAND_INVALID_REORDER;
            case BluetoothUnavailable:
                return LocalError.BLE_UNAVAILALE;
            case BluetoothNotConnected:
            case BluetoothDidDisconnect:
                return LocalError.BLE_PERIPHERAL_NOT_CONNECTED;
            case CharacteristicNotFound:
                return LocalError.BLE_CHARACTERISTIC_NOT_FOUND;
            case ServiceNotFound:
                return LocalError.BLE_SERVICE_NOT_FOUND;
            case ExecutionFailure:
                return LocalError.BLE_OPERATION_FAILURE;
            case PeripheralNotPaired:
                return LocalError.BLE_LOST_PAIRING;
            case InvalidParameter:
                return LocalError.BLE_INVALID_PARAMETER;
            case IsBusy:
                return LocalError.BLE_INTERNAL_STATE_ERROR;
            default:
                break;
        }
        // Codes not listed above map to BLE_UNKNOWN_ERROR.
        return LocalError.BLE_UNKNOWN_ERROR;
    }
}
