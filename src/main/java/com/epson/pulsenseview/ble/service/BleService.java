/*
 * Gives bound Android clients access to a BleManager: a client binds, calls getService on the
 * returned binder, and then calls the request methods, which forward to the manager. The manager
 * exists only from onCreate until onDestroy. Most methods check it for null first, and when it is
 * missing, void requests do nothing and never call their callback, while queries return false,
 * null or an empty string. The scan, stop-scan, connect and observer methods have no such check
 * and need a live manager. Results come back through the passed callbacks or through observers
 * registered for each NotificationName.
 */
package com.epson.pulsenseview.ble.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.epson.pulsenseview.BaseService;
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
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.constant.NotificationName;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;

import java.util.Observer;
import java.util.Set;

/**
 * BLEサービス
 */
public class BleService extends BaseService {

    /** BLEアクセス */
    private BleManager mBleManager;

    /** バインダ */
    private IBinder mBinder = new BleServiceBinder();

    /**
     * バインダ
     */
    public class BleServiceBinder extends Binder {
        /**
         * Returns the enclosing service; the binder is a non-static inner class, so it keeps that
         * service referenced while a client holds it.
         */
        public BleService getService() {
            return BleService.this;
        }
    }

    /**
     * Creates the manager after the base class setup, passing the service itself to its
     * constructor, so the forwarding methods below have a target.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(LogUtils.m());

        //  BleManager初期化
        mBleManager = new BleManager(this);
    }

    /**
     * Only logs, then returns whatever BaseService decides for this start command.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(LogUtils.m());
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Clears the manager before the base teardown. After this, guarded calls take their null
     * branch, and the unguarded scan, connect and observer methods would throw
     * NullPointerException.
     */
    @Override
    public void onDestroy() {
        LogUtils.d(LogUtils.m());

        // BleManagerの解放
        mBleManager = null;
        super.onDestroy();
    }

    /**
     * Each bind gets the same binder, created once with the service, so every client reaches the
     * same service and manager.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(LogUtils.m() + intent.getAction());
        return mBinder;
    }

    /**
     * Returns BaseService's result unchanged; in Android that value decides whether onRebind is
     * called when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.d(LogUtils.m());
        return super.onUnbind(intent);
    }

    /**
     * Bleの有効判定
     * @return true: 有効 false: 無効
     */
    public boolean isBleEnabled() {
        // Reports disabled while no manager exists, so callers cannot tell a missing manager from
        // Bluetooth being off.
        if (mBleManager == null) {
            return false;
        } else {
            return mBleManager.isBleEnabled();
        }
    }

    /**
     * Ble有効化を要求する
     * @param callback 有効化完了通知
     */
    public void enableBle(final BleCompletionCallback callback) {

        // With no manager the request is dropped and the callback is never invoked. The same holds
        // for every guarded request below, so callers must not rely on a callback firing outside
        // onCreate to onDestroy.
        if (mBleManager != null) {
            mBleManager.enableBle(callback);
        }
    }

    /**
     * 既につながっているBLEペリフェラルを取得する
     * @return 接続済みペリフェラル、BleManager未生成時はnull
     */
    public Set<Peripheral> retrieveConnectedPeripherals() {

        // Returns null, not an empty set, when there is no manager, so callers must check for null
        // before iterating.
        if (mBleManager != null) {
            return mBleManager.retrieveConnectedPeripherals();
        } else {
            return null;
        }
    }

    /**
     * ペリフェラルのスキャン開始
     * @param callback スキャン通知
     */
    public void scanPeripherals(final BleScanCallback callback) {
        // No null check here: this method, stopScan, connectPeripheral, addObserver and
        // removeObserver may only be called while the manager exists.
        mBleManager.scanPeripherals(callback);
    }

    /**
     * ペリフェラルのスキャン終了
     */
    public void stopScan() {
        mBleManager.stopScan();
    }

    /**
     * 接続要求
     * @param peripheral スキャンで発見したペリフェラル情報
     * @param callback 接続完了通知
     */
    public void connectPeripheral(final Peripheral peripheral, final BleConnectCallback callback) {
        mBleManager.connectPeripheral(peripheral, callback);
    }

    /**
     * 通知Observer登録
     * @param name Notification名
     * @param observer Observable通知
     */
    public void addObserver(NotificationName name, Observer observer) {
        LogUtils.d(LogUtils.m());
        // Observers are registered on the current manager, so a manager created by a later
        // onCreate does not have them.
        mBleManager.addObserver(name, observer);
    }

    /**
     * 通知Observer削除
     * @param name Notification名
     * @param observer Observable通知
     */
    public void removeObserver(NotificationName name, Observer observer) {
        LogUtils.d(LogUtils.m());
        mBleManager.removeObserver(name, observer);
    }

    /**
     * 心拍検知(Heart Rate)の開始通知要求
     */
    public void enableHeartRate() {
        // No callback is passed, so nothing here reports whether heart-rate notification was
        // actually enabled.
        if (mBleManager != null) {
            mBleManager.enableHeartRate();
        }
    }

    /**
     * バッテリーの残量要求
     * @param callback 残量通知
     */
    public void requestGetBatteryLevel(final BleReadBatteryLevelCallback callback) {

        if (mBleManager != null) {
            mBleManager.requestGetBatteryLevel(callback);
        }
    }

    /**
     * カロリー積算値のリセット要求
     * @param callback コマンド完了通知
     */
    public void requestResetEnergyExpended(final BleCompletionCallback callback) {

        if (mBleManager != null) {
            mBleManager.requestResetEnergyExpended(callback);
        }
    }

    /**
     * 累計値の取得
     * @param callback 累計値通知
     */
    public void requestGetAccumulateDaily(final BleReadAccumlationDailyCallback callback) {

        if (mBleManager != null) {
            mBleManager.requestGetAccumulateDaily(callback);
        }
    }

    /**
     * 着信履歴の通知有効化
     * @param callback 通知有効化完了
     */
    public void requestIncommingCallAlertNotify(final BleCompletionCallback callback) {
        if (mBleManager != null) {
            mBleManager.requestIncommingCallAlertNotify(callback);
        }
    }

    /**
     * 不在着信履歴の通知有効化
     * @param callback 通知有効化完了
     */
    public void requestMissedCallAlertNotify(final BleCompletionCallback callback) {
        if (mBleManager != null) {
            mBleManager.requestMissedCallAlertNotify(callback);
        }
    }

    /**
     * スケジュールの通知有効化
     * @param callback コマンド完了通知
     */
    public void requestScheduleAlertNotify(final BleCompletionCallback callback) {
        if (mBleManager != null) {
            mBleManager.requestScheduleAlertNotify(callback);
        }
    }


    /**
     * Emailの通知有効化
     * @param callback コマンド完了通知
     */
    public void requestEmailAlertNotify(final BleCompletionCallback callback) {
        if (mBleManager != null) {
            mBleManager.requestEmailAlertNotify(callback);
        }
    }

    /**
     * データ種別インデックス情報を要求する
     * @param category カテゴリ
     * @param callback インデックス通知
     */
    public void requestGetIndexTable(DataClassId category, final BleGetIndexTableCallback callback) {
        // The index-table, size, upload-flag, read and write requests take a DataClassId to pick
        // the data class, and most also take an index within it.
        if (mBleManager != null) {
            mBleManager.requestGetIndexTable(category, callback);
        }
    }

    /**
     * 指定したデータ種別のデータサイズを要求する
     * @param category カテゴリ
     * @param index インデックス
     * @param callback サイズ通知
     */
    public void requestGetDataSize(DataClassId category, int index, final BleGetSizeCallback callback) {
        if (mBleManager != null) {
            mBleManager.requestGetDataSize(category, index, callback);
        }
    }

    /**
     * アップロードフラグをセットする
     * @param category カテゴリ
     * @param index インデックス
     * @param callback コマンド完了通知
     */
    public void requestSetUploadFlag(DataClassId category, int index, final BleWriteCompletionCallback callback) {
        if (mBleManager != null) {
            mBleManager.requestSetUploadFlag(category, index, callback);
        }
    }

    /**
     * 指定したデータ種別のデータを要求する
     * @param category カテゴリ
     * @param callback データ通知
     */
    public void requestGetDataClass(DataClassId category, final BleReadProgressCallback callback) {
        // This overload passes neither index nor offset and leaves both to BleManager; the
        // overload below passes them explicitly.
        if (mBleManager != null) {
            mBleManager.requestGetDataClass(category, callback);
        }
    }

    /**
     * 指定したデータ種別のデータを要求する
     * @param category カテゴリ
     * @param index インデックス
     * @param offset オフセット
     * @param callback データ通知
     */
    public void requestGetDataClass(DataClassId category, int index, long offset, final BleReadProgressCallback callback) {
        if (mBleManager != null) {
            mBleManager.requestGetDataClass(category, index, offset, callback);
        }
    }

    /**
     * 指定したデータ種別のデータを送信する
     * @param category カテゴリ
     * @param index インデックス
     * @param data 送信データバイナリ
     * @param callback コマンド完了通知
     */
    public void requestSetDataClass(DataClassId category, int index, byte[] data, final BleWriteProgressCallback callback) {
        // The data array is handed on as given; progress and completion are reported through the
        // write-progress callback.
        if (mBleManager != null) {
            mBleManager.requestSetDataClass(category, index, data, callback);
        }
    }

    /**
     * 切断要求を発行する
     * @param callback 切断完了通知
     */
    public void requestDisconnectCommand(final BleCompletionCallback callback) {
        // Only forwards the disconnect; the manager is kept, so the service can still be used for
        // a later connect.
        if (mBleManager != null) {
            mBleManager.requestDisconnectCommand(callback);
        }
    }

    /**
     * ファームウェア更新データを送信する
     * @param data 送信データバイナリ
     * @param callback コマンド完了通知
     */
    public void requestUpdateFirmware(byte[] data, final BleWriteProgressCallback callback) {
        if (mBleManager != null) {
            mBleManager.requestUpdateFirmware(data, callback);
        }
    }

    /**
     * リセット
     * @param callback コマンド完了通知
     */
    public void requestResetCommand(final BleCompletionCallback callback) {
        if (mBleManager != null) {
            mBleManager.requestResetCommand(callback);
        }
    }

    /**
     * 要求をキャンセルする
     */
    public void cancelRequest() {
        // With no manager there is nothing to cancel, and the call returns without effect.
        if (mBleManager != null) {
            mBleManager.cancelRequest();
        }
    }

    /**
     * ペアリングが済んでいるかどうか
     * @return true: 済 false: 未
     */
    public boolean isPairing() {
        // Returns false without a manager, the same result as an unpaired state.
        if (mBleManager != null) {
            return mBleManager.isPairing();
        } else {
            return false;
        }
    }

    /**
     * ペアリングしたデバイスの情報を保存する
     */
    public void savePairingInfo() {
        // Saving and releasing pairing info both do nothing without a manager, so pairing state
        // cannot be stored or cleared before onCreate or after onDestroy.
        if (mBleManager != null) {
            mBleManager.savePairingInfo();
        }
    }

    /**
     * 接続しているデバイス名を取得する
     * @return デバイス名
     */
    public String getConnectingDeviceName() {
        // Returns an empty string without a manager, which callers see the same as an empty device
        // name.
        if (mBleManager != null) {
            return mBleManager.getConnectingDeviceName();
        } else {
            return "";
        }
    }

    /**
     * ペアリングしたデバイスの情報を解放する
     */
    public void releasePairingInfo() {
        if (mBleManager != null) {
            mBleManager.releasePairingInfo();
        }
    }

    /**
     * ペアリングしたデバイスのUUIDを取得する
     * @return ペアリングしているデバイスのUUID
     */
    public String getPairingDeviceUuid() {
        // The UUID and pairing-name getters also return an empty string when no manager exists.
        if (mBleManager != null) {
            return mBleManager.getPairingDeviceUuid();
        } else {
            return "";
        }
    }

    /**
     * ペアリングしたデバイス名を取得する
     * @return ペアリングしているデバイスのデバイス名
     */
    public String getPairingDeviceName() {
        if (mBleManager != null) {
            return mBleManager.getPairingDeviceName();
        } else {
            return "";
        }
    }
}
