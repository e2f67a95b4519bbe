/*
 * Wraps the Android Bluetooth low energy adapter and one GATT client connection behind an
 * asynchronous, callback-based API. create registers the broadcast receivers, scanPeripherals
 * passes onLeScan results to a single scan callback, and connectPeripheral opens the GATT client.
 * The GATT callbacks resolve the stored connect callback once service discovery finishes. Reads,
 * writes and notification setup each park their callback in a map keyed by the normalized
 * characteristic UUID and start a per-key timer; the matching GATT callback, the timer or the
 * disconnect path then completes them. A one-permit semaphore serializes most public calls with
 * the connection-state callback and the adapter-state receiver, and destroy unregisters the
 * receivers, stops scanning and drops the connection.
 */
package com.epson.pulsenseview.wellnesscommunication.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.epson.pulsenseview.wellnesscommunication.callback.CompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.ConnectCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.DisconnectCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.NotificationCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.ReadResultCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.ScanCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.WriteCompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.Configuration;
import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.utility.BinaryUtils;
import com.epson.pulsenseview.wellnesscommunication.utility.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

/**
 * Provides an interface for scanning for, connecting to, and retrieving information from devices that support the Bluetooth Smart
 * protocol (also known as Bluetooth low energy).
 *
 */
public class Bluetooth implements BluetoothAdapter.LeScanCallback {

    /**
     * Context passed to create. The receivers are registered on it and destroy unregisters them
     * from the same object, and its main looper runs connectGatt and close. It stays null for
     * instances built with the public constructor.
     */
    private Context mContext;

    // Indicates whether receiver is registered
    private boolean mIsReceiverRegistered;

    // Interval for command timeout
    private long mTimeoutInterval;

    // Lock related
    private Semaphore mSemaphore;

    // Bluetooth related
    private BluetoothManager mBluetoothManager;
    /**
     * Null only for instances that did not come through create, because create returns null when
     * no adapter exists; every public operation checks it first and reports BluetoothUnavailable.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Assigned on the main thread by the runnable that connectPeripheral posts. A null value means
     * no connection, and onConnectionStateChange drops events while it is null, so nulling it
     * first in disconnectPeripheral turns late connection events into no-ops.
     */
    private BluetoothGatt mBluetoothGatt;

    // 主な処理が終了した場合に返すコンテキストをストック
    private ScanCallback mScanCallback;
    /**
     * Pending connect result, which also acts as the busy flag for connectPeripheral. It is posted
     * and cleared by service discovery, by any connection failure, or by disconnectCompletion.
     */
    private ConnectCallback mConnectCallback;
    /**
     * Resolved by mBluetoothStateChangeReceiver when STATE_ON arrives; a later enable call before
     * that replaces the stored callback.
     */
    private CompletionCallback mEnableCallback;
    /**
     * Resolved by mBluetoothStateChangeReceiver when STATE_OFF arrives, in the same way as
     * mEnableCallback.
     */
    private CompletionCallback mDisableCallback;

    // Holds a reference to the connected peripheral
    private Peripheral mPeripheral;

    // Product names used to filter scan results
    private String[] mScanProductNames;
    /**
     * Parsed with UUID.fromString, which ignores letter case, so the lowercase spelling still
     * matches descriptors reported by the stack.
     */
    private static final String DESCRIPTOR_CLIENT_CHARACTERISTIC_CONFIGURATION_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * data structure for holding all the various state callbacks
     */
    private Map<String, DisconnectCallback> mDisconnectCallbackMap;
    /**
     * Pending reads, keyed by formatUuid output. Each characteristic can have only one outstanding
     * read; a second one gets IsBusy.
     */
    private Map<String, ReadResultCallback> mReadCallbackMap;
    /**
     * Pending writes. Only writes that supplied a callback get an entry, so writes without a
     * callback are never rejected as busy.
     */
    private Map<String, WriteCompletionCallback> mWriteCallbackMap;
    /**
     * Callbacks waiting for the descriptor write that enables or disables a notification, keyed by
     * the characteristic, not the descriptor.
     */
    private Map<String, CompletionCallback> mSetNotificationCallbackMap;
    /**
     * Long-lived notification listeners. An entry stays until it is replaced, notifications are
     * disabled, or disconnectCompletion clears the map.
     */
    private Map<String, NotificationCallback> mNotificationCallbackMap;
    /**
     * One java.util.Timer per characteristic key. Each Timer runs its own background thread, so
     * every entry must be cancelled to stop it; startTimeoutTimer cancels any previous timer for
     * the same key.
     */
    private Map<String, Timer> mTimeoutTimer;

    /**
     * Override of the {@link BroadcastReceiver} class used to capture the Bluetooth adapter's state changes, and report them to the
     * pending enable/disable callbacks.
     */
    private final BroadcastReceiver mBluetoothStateChangeReceiver = new BroadcastReceiver() {
        // Resolves a pending enable or disable callback only on the terminal state, so TURNING_ON
        // and TURNING_OFF broadcasts leave it pending. Those callbacks are posted before the lock
        // is taken; the connection teardown that follows runs under the lock.
        @Override
        public void onReceive(final Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int state = bundle.getInt(BluetoothAdapter.EXTRA_STATE);
            int prevState = bundle.getInt(BluetoothAdapter.EXTRA_PREVIOUS_STATE);

            Logger.v(Logger.m() + " - [" + stateName(prevState) +"] -> [" + stateName(state) + "]");

            if (mEnableCallback != null) {
                if (state == BluetoothAdapter.STATE_ON) {
                    // result
                    CompletionCallback.Caller.post(mEnableCallback, new Result(ErrorCode.NoError));
                    mEnableCallback = null;
                }
            }
            if (mDisableCallback != null) {
                if (state == BluetoothAdapter.STATE_OFF) {
                    // result
                    CompletionCallback.Caller.post(mDisableCallback, new Result(ErrorCode.NoError));
                    mDisableCallback = null;
                }
            }

            lock();
            // Teardown runs at TURNING_OFF, while isConnected still reports true, so pending
            // operations and observers learn of the disconnect through disconnectCompletion.
            // disconnectCompletion does not lock, which is why the call is wrapped in lock and
            // unlock here.
            if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                if (isConnected()) {
                    disconnectCompletion(0);
                }
            }
            unlock();
        }

        // Used only for logging. An unrecognized value is printed with its number, for example 99
        // becomes STATE_UNKNOWN(99).
        private String stateName(int state) {
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    return "STATE_OFF";
                case BluetoothAdapter.STATE_ON:
                    return "STATE_ON";
                case BluetoothAdapter.STATE_TURNING_OFF:
                    return "STATE_TURNING_OFF";
                case BluetoothAdapter.STATE_TURNING_ON:
                    return "STATE_TURNING_ON";
                default:
                    return "STATE_UNKNOWN(" + state + ")";
            }
        }
    };

    /**
     * Override of the {@link android.content.BroadcastReceiver} class used to log a change to a Bluetooth device's bond status.
     */
    private final BroadcastReceiver mBondStateChangeReceiver = new BroadcastReceiver() {
        // Only logs the transition with the device address; bonding does not change any state in
        // this class.
        @Override
        public void onReceive(final Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            BluetoothDevice device = bundle.getParcelable(BluetoothDevice.EXTRA_DEVICE);
            int prevBondState = bundle.getInt(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE);
            int bondState = bundle.getInt(BluetoothDevice.EXTRA_BOND_STATE);

            Logger.v(Logger.m() + " - " + device.getAddress() + " : [" + bondStateName(prevBondState) + "] -> ["
                    + bondStateName(bondState) + "]");
        }

        private String bondStateName(int bondState) {
            switch (bondState) {
                case BluetoothDevice.BOND_BONDING:
                    return "BOND_BONDING";
                case BluetoothDevice.BOND_BONDED:
                    return "BOND_BONDED";
                case BluetoothDevice.BOND_NONE:
                    return "BOND_NONE";
                default:
                    return "BOND_UNKNOWN(" + bondState + ")";
            }
        }
    };

    /**
     * Logs the ACL connected, disconnect-requested and disconnected actions registered in create,
     * with the device address; it changes no state.
     */
    private final BroadcastReceiver mAclReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            BluetoothDevice device = bundle.getParcelable(BluetoothDevice.EXTRA_DEVICE);

            Logger.v(Logger.m() + " - " + device.getAddress() + ": " + intent.getAction());
        }
    };

    /**
     * A {@link BluetoothGattCallback} used to receive updates about remote Bluetooth device events.
     */
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

        // Runs under the lock. Any non-success status first fails a pending connect. The switch
        // then still runs, so a failed status with STATE_DISCONNECTED reaches disconnectCompletion
        // after mConnectCallback is already null, and disconnect observers or pending operations
        // receive BluetoothDidDisconnect carrying that status.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            Logger.v(Logger.m() + " - status:" + status + ", state:" + stateName(newState));

            lock();
            // Null means disconnectPeripheral already tore the connection down, so the event is
            // dropped instead of closing or notifying a second time.
            if (mBluetoothGatt == null) {
                Logger.v(Logger.m() + " - ignore due to mBluetoothGatt == null");
                unlock();
                return;
            }

            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (mConnectCallback != null) {
                    ConnectCallback.Caller.post(mConnectCallback, null, new Result(ErrorCode.UnknownError, status));
                    mConnectCallback = null;
                }
            }

            switch (newState) {
                case android.bluetooth.BluetoothProfile.STATE_DISCONNECTED:
                    disconnectCompletion(status);
                    break;
                case android.bluetooth.BluetoothProfile.STATE_CONNECTED:
                    BluetoothDevice device = mBluetoothGatt.getDevice();
                    Logger.d(Logger.m() + " - start discover services");
                    // Reaching STATE_CONNECTED does not complete connectPeripheral. The connect
                    // callback stays pending until onServicesDiscovered and fails here only if
                    // discovery cannot be started.
                    if (!mBluetoothGatt.discoverServices()) {
                        if (mConnectCallback != null) {
                            Logger.e(Logger.m() + " - failed to discoverServices()");
                            ConnectCallback.Caller.post(mConnectCallback, null, new Result(ErrorCode.ServiceNotFound));
                            mConnectCallback = null;
                        }
                    }
                    break;
                case android.bluetooth.BluetoothProfile.STATE_CONNECTING:
                    // nothing to do
                    break;
                case android.bluetooth.BluetoothProfile.STATE_DISCONNECTING:
                    // nothing to do
                    break;
            }
            unlock();
        }

        // Completes connectPeripheral. On success the Peripheral object originally passed to
        // connectPeripheral is handed back; on failure the GATT status travels inside the
        // UnknownError result.
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            Logger.v(Logger.m() + " - status:" + status);
            lock();
            if (status == BluetoothGatt.GATT_SUCCESS) {

                // result
                if (mConnectCallback != null) {
                    ConnectCallback.Caller.post(mConnectCallback, mPeripheral, new Result(ErrorCode.NoError));
                    mConnectCallback = null;
                }
            } else {
                // result
                if (mConnectCallback != null) {
                    ConnectCallback.Caller.post(mConnectCallback, null, new Result(ErrorCode.UnknownError, status));
                    mConnectCallback = null;
                }
            }
            unlock();
        }

        // Runs without the lock. The key is normalized exactly as readCharacteristic normalized
        // it, because getUuid().toString() gives lowercase text while stored keys are uppercase.
        // If the timer already fired and removed the entry, the callback is missing and the late
        // response is dropped, so a read is never reported twice.
        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            Logger.d(Logger.m() + " - uuid: " + characteristic.getUuid().toString() + "\n" + BinaryUtils.hexDump(characteristic.getValue()));

            String targetCharacteristicUuid = formatUuid(characteristic.getUuid().toString());
            cancelTimeoutTimer(targetCharacteristicUuid);

            ReadResultCallback callback = mReadCallbackMap.get(targetCharacteristicUuid);
            if (callback == null) {
                return; // unknown read
            }
            // Removing the entry before posting lets the callback start a new read of the same
            // characteristic without getting IsBusy.
            mReadCallbackMap.remove(targetCharacteristicUuid);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // result
                ReadResultCallback.Caller.post(callback, characteristic.getValue(), new Result(ErrorCode.NoError));
            } else {
                // result
                ReadResultCallback.Caller.post(callback, null, new Result(ErrorCode.UnknownError, status));
            }
        }

        // Mirrors onCharacteristicRead for writes. The reported UUID is the normalized form, for
        // example 0000ABCD-0000-1000-8000-00805F9B34FB for a request made with "abcd".
        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            Logger.d(Logger.m() + " - uuid: " + characteristic.getUuid().toString() + ", status:" + status);

            String targetCharacteristicUuid = formatUuid(characteristic.getUuid().toString());
            cancelTimeoutTimer(targetCharacteristicUuid);

            WriteCompletionCallback callback = mWriteCallbackMap.get(targetCharacteristicUuid);
            if (callback == null) {
                return; // unknown write
            }
            mWriteCallbackMap.remove(targetCharacteristicUuid);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // result
                WriteCompletionCallback.Caller.post(callback, targetCharacteristicUuid, new Result(ErrorCode.NoError));
            } else {
                // result
                WriteCompletionCallback.Caller.post(callback, targetCharacteristicUuid, new Result(ErrorCode.UnknownError, status));
            }
        }

        // Delivers each notified or indicated value to the listener registered through
        // setCharacteristicNotificationCallback. There is no timer or lock, and values for
        // characteristics without a listener are dropped after logging.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Logger.d(Logger.m() + " - uuid: " + characteristic.getUuid().toString() + "\n" + BinaryUtils.hexDump(characteristic.getValue()));

            String targetCharacteristicUuid = formatUuid(characteristic.getUuid().toString());
            NotificationCallback notificationCallback = mNotificationCallbackMap.get(targetCharacteristicUuid);
            if (notificationCallback != null) {
                NotificationCallback.Caller.post(notificationCallback, characteristic.getValue());
            }
        }

        // The key comes from the descriptor's parent characteristic, which is the key
        // setCharacteristicNotification used when it stored the callback and started the timer.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger.d(Logger.m() + " - uuid: " + descriptor.getCharacteristic().getUuid().toString() + ", status:" + status);

            String targetCharacteristicUuid = formatUuid(descriptor.getCharacteristic().getUuid().toString());

            cancelTimeoutTimer(targetCharacteristicUuid);

            CompletionCallback callback = mSetNotificationCallbackMap.get(targetCharacteristicUuid);
            if (callback == null) {
                return; // unknown set notification
            }
            mSetNotificationCallbackMap.remove(targetCharacteristicUuid);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // result
                CompletionCallback.Caller.post(callback, new Result(ErrorCode.NoError));
            } else {
                // result
                CompletionCallback.Caller.post(callback, new Result(ErrorCode.UnknownError, status));
            }
        }

        // Used only for logging the newState value of onConnectionStateChange.
        private String stateName(int newState) {
            switch (newState) {
                case android.bluetooth.BluetoothProfile.STATE_DISCONNECTED:
                    return "STATE_DISCONNECTED";
                case android.bluetooth.BluetoothProfile.STATE_CONNECTED:
                    return "STATE_CONNECTED";
                case android.bluetooth.BluetoothProfile.STATE_CONNECTING:
                    return "STATE_CONNECTING";
                case android.bluetooth.BluetoothProfile.STATE_DISCONNECTING:
                    return "STATE_DISCONNECTING";
                default:
                    return "STATE_UNKNOWN";
            }
        }
    };

    /**
     * ConcurrentHashMap is used because GATT callbacks, timer threads and
     * setCharacteristicNotificationCallback touch these maps without taking the semaphore. The
     * semaphore has one permit and is not reentrant, so code that already holds it, such as
     * disconnectCompletion, must never call lock.
     */
    public Bluetooth() {
        mSemaphore = new Semaphore(1);

        mDisconnectCallbackMap = new ConcurrentHashMap<>();
        mReadCallbackMap = new ConcurrentHashMap<>();
        mWriteCallbackMap = new ConcurrentHashMap<>();
        mSetNotificationCallbackMap = new ConcurrentHashMap<>();
        mNotificationCallbackMap = new ConcurrentHashMap<>();
        mTimeoutTimer = new ConcurrentHashMap<>();
    }

    /**
     * Returns null when the system has no BluetoothManager or no adapter. Receivers are registered
     * only on success, and mIsReceiverRegistered records that so destroy unregisters exactly once.
     */
    static public Bluetooth create(Context context, Configuration configuration) {
        Bluetooth bluetooth = new Bluetooth();

        bluetooth.mContext = context;
        // Read once here; startTimeoutTimer uses this copy for every command.
        bluetooth.mTimeoutInterval = configuration.getTimeoutInterval();

        bluetooth.mBluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetooth.mBluetoothManager == null) {
            Logger.e(Logger.m() + ": Failed to get BluetoothManager.");
            return null;
        }

        bluetooth.mBluetoothAdapter = bluetooth.mBluetoothManager.getAdapter();
        if (bluetooth.mBluetoothAdapter == null) {
            Logger.e(Logger.m() + ": Failed to get BluetoothAdapter.");
            return null;
        }

        // register receiver
        context.registerReceiver(bluetooth.mBluetoothStateChangeReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        context.registerReceiver(bluetooth.mBondStateChangeReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

        // The three ACL actions share one filter and one receiver because each is only logged.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        context.registerReceiver(bluetooth.mAclReceiver, filter);
        bluetooth.mIsReceiverRegistered = true;

        return bluetooth;
    }

    /**
     * Receivers are unregistered first, so no adapter-state teardown can run concurrently with the
     * shutdown below. disconnectPeripheral then clears every callback map without posting, so
     * operations still pending at destroy receive no result.
     */
    public void destroy() {
        Logger.d(Logger.m());

        if (mIsReceiverRegistered) {
            mContext.unregisterReceiver(mBluetoothStateChangeReceiver);
            mContext.unregisterReceiver(mBondStateChangeReceiver);
            mContext.unregisterReceiver(mAclReceiver);
            mIsReceiverRegistered = false;
        }

        stopScan();
        disconnectPeripheral();
    }

    /**
     * Blocks until the single permit is free. Each public operation pairs it with unlock on every
     * return path.
     */
    private void lock() {
        try {
            mSemaphore.acquire();
            Logger.d(Logger.m() + ": get lock");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always paired with a preceding lock; the release is not tied to the thread that acquired the
     * permit.
     */
    private void unlock() {
        mSemaphore.release();
        Logger.d(Logger.m() + ": release lock");
    }

    /**
     * False both when the adapter is missing and when it is switched off.
     */
    public boolean isEnabled() {
        return (mBluetoothAdapter != null) && mBluetoothAdapter.isEnabled();
    }

    /**
     * Reports at once when there is no adapter or it is already on. Otherwise the callback is
     * stored under the lock before the adapter is asked to turn on, so the STATE_ON broadcast can
     * find it.
     */
    public void enable(CompletionCallback callback) {
        if (mBluetoothAdapter == null) {
            // result
            CompletionCallback.Caller.post(callback, new Result(ErrorCode.BluetoothUnavailable));
            return;
        }

        if (isEnabled()) {
            // result
            CompletionCallback.Caller.post(callback, new Result(ErrorCode.NoError));
            return;
        }

        lock();
        mEnableCallback = callback;
        mBluetoothAdapter.enable();
        unlock();
    }

    /**
     * Symmetric to enable: it answers at once when there is no adapter or the adapter is already
     * off, and otherwise waits for the STATE_OFF broadcast.
     */
    public void disable(CompletionCallback callback) {
        if (mBluetoothAdapter == null) {
            // result
            CompletionCallback.Caller.post(callback, new Result(ErrorCode.BluetoothUnavailable));
            return;
        }

        if (!isEnabled()) {
            // result
            CompletionCallback.Caller.post(callback, new Result(ErrorCode.NoError));
            return;
        }

        lock();
        mDisableCallback = callback;
        mBluetoothAdapter.disable();
        unlock();
    }

    /**
     * Start scanning for peripherals that support the given service UUIDs. When a peripheral advertises itself the {@code callback}
     * will be called.
     * @param  serviceUUIDs 検索対象とするService（いずれか）のUUID群を指定する
     * @param  filters 検索対象とする器具名群を指定する
     * @param  callback スキャン結果を受け取るコールバック
     */
    public void scanPeripherals(String[] serviceUUIDs, String[] filters, ScanCallback callback) {
        // Only one scan can run at a time; a second request gets IsBusy until stopScan clears
        // mScanCallback. A null filters array disables name filtering, and a null or empty
        // serviceUUIDs array starts an unfiltered scan.
        Logger.d(Logger.m() + ": hashCode = "+ hashCode());
        lock();
        if (mBluetoothAdapter == null) {
            // result
            ScanCallback.Caller.post(callback, null, null, new Result(ErrorCode.BluetoothUnavailable));
            unlock();
            return;
        }

        if (mScanCallback != null) {
            // result
            ScanCallback.Caller.post(callback, null, null, new Result(ErrorCode.IsBusy));
            unlock();
            return;
        }

        // Stored before the scan starts, so onLeScan results that arrive immediately already see
        // the callback and the name filter.
        mScanCallback = callback;
        mScanProductNames = filters;

        if ((serviceUUIDs != null) && (serviceUUIDs.length > 0)) {
            // Each service UUID passes through formatUuid, so four-digit short forms are accepted.
            if (!mBluetoothAdapter.startLeScan(uuidsFromStrings(serviceUUIDs), this)) {
                ScanCallback.Caller.post(mScanCallback, null, null, new Result(ErrorCode.ExecutionFailure));
                mScanCallback = null;
            }
        } else {
            if (!mBluetoothAdapter.startLeScan(this)) {
                ScanCallback.Caller.post(mScanCallback, null, null, new Result(ErrorCode.ExecutionFailure));
                mScanCallback = null;
            }
        }
        unlock();
    }

    /**
     * Stops scanning for more peripherals.
     */
    public void stopScan() {
        // Can be called when no scan is running. Clearing mScanCallback also makes onLeScan ignore
        // results that are still being delivered.
        Logger.d(Logger.m() + ": hashCode = "+ hashCode());
        lock();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(this);
        }
        mScanCallback = null;
        unlock();
    }

    /**
     * Runs without the lock. Name filtering is an exact, case-sensitive match on device.getName(),
     * so a device with no name is dropped whenever a filter list is set. Every accepted
     * advertisement posts a new Peripheral, and this method does not remove duplicates.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Logger.d(Logger.m() + " - name: " + device.getName() + " [" + device.getAddress() + "]");

        if (mScanCallback == null) {
            return; // not scan
        }

        if ((mScanProductNames != null) && (!Arrays.asList(mScanProductNames).contains(device.getName()))) {
            return; // not required
        }

        boolean bonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
        Peripheral peripheral = Peripheral.create(device.getName(), device.getAddress(), rssi, bonded);
        ScanCallback.Caller.post(mScanCallback, peripheral, scanRecord, new Result(ErrorCode.NoError));
    }

    /**
     * Returns null without an adapter and an empty set when nothing qualifies. Classic-only
     * devices are excluded because only LE and dual-mode types pass, and each result is marked
     * bonded because it comes from the bonded list.
     */
    public Set<Peripheral> retrieveBondedPeripherals() {
        if (mBluetoothAdapter == null) {
            return null;
        }

        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
        Set<Peripheral> results = new HashSet<Peripheral>();
        for (BluetoothDevice device : devices) {
            if ((device != null) && ((device.getType() == BluetoothDevice.DEVICE_TYPE_LE) || (device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL))) {
                results.add(Peripheral.create(device.getName(), device.getAddress(), 0, true));
            }
        }
        return results;
    }

    /**
     * Lists devices the manager reports as connected on the GATT profile and keeps only the LE and
     * dual-mode ones. Unlike retrieveBondedPeripherals, the bond state is read from each device.
     */
    public Set<Peripheral> retrieveConnectedPeripherals() {
        if (mBluetoothManager == null) {
            return null;
        }

        List<BluetoothDevice> devices = mBluetoothManager.getConnectedDevices(BluetoothGatt.GATT);
        Set<Peripheral> results = new HashSet<Peripheral>();
        for (BluetoothDevice device : devices) {
            if ((device != null) && ((device.getType() == BluetoothDevice.DEVICE_TYPE_LE) || (device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL))) {
                results.add(Peripheral.create(device.getName(), device.getAddress(), 0, device.getBondState() == BluetoothDevice.BOND_BONDED));
            }
        }
        return results;
    }

    /**
     * Returns null for a missing adapter or address. The name and bond state are read only while
     * the adapter is on; otherwise the result has an empty name and bonded false. getRemoteDevice
     * throws IllegalArgumentException for a malformed address.
     */
    public Peripheral retrievePeripheral(final String address) {
        if ((mBluetoothAdapter == null) || (address == null)) {
            return null;
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (mBluetoothAdapter.isEnabled()) {
            return Peripheral.create(device.getName(), device.getAddress(), 0, device.getBondState() == BluetoothDevice.BOND_BONDED);
        } else {
            return Peripheral.create("", device.getAddress(), 0, false);
        }
    }

    /**
     * Validates and stores the request under the lock, then posts connectGatt to the main looper
     * and releases the lock. Because the call is posted rather than run inline, the runnable's own
     * lock comes after this unlock even when the caller is on the main thread.
     */
    public void connectPeripheral(Peripheral peripheral, ConnectCallback callback) {
        lock();
        if (mBluetoothAdapter == null) {
            ConnectCallback.Caller.post(callback, null, new Result(ErrorCode.BluetoothUnavailable));
            unlock();
            return;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            ConnectCallback.Caller.post(callback, null, new Result(ErrorCode.BluetoothUnavailable));
            unlock();
            return;
        }

        // A connect still waiting for its result makes a new request fail with IsBusy without
        // disturbing the pending one.
        if (mConnectCallback != null) {
            ConnectCallback.Caller.post(callback, null, new Result(ErrorCode.IsBusy));
            unlock();
            return;
        }

        mPeripheral = peripheral;
        mConnectCallback = callback;

        // The value from peripheral.getUuid() is passed to getRemoteDevice as the device address.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(peripheral.getUuid());

        // connectGatt() is called on the main thread
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                lock();
                // autoConnect false requests a direct connection attempt. Results arrive in
                // mBluetoothGattCallback, starting with onConnectionStateChange.
                mBluetoothGatt = device.connectGatt(mContext, false, mBluetoothGattCallback);
                if (mBluetoothGatt != null) {
                    Logger.v("connectPeripheral() - BluetoothGatt[" + mBluetoothGatt.hashCode() +"]");
                } else {
                    Logger.v("connectGatt() - failed.");
                    // A null GATT object means no connection attempt exists, so the request fails
                    // and the stored peripheral is cleared, leaving isConnected false.
                    ConnectCallback.Caller.post(mConnectCallback, null, new Result(ErrorCode.ExecutionFailure));
                    mConnectCallback = null;
                    mPeripheral = null;
                }
                unlock();
            }
        });
        unlock();
    }

    /**
     * Causes this central manager to disconnect from a connected peripheral, or cancel a pending connection to a peripheral.
     *
     */
    public void disconnectPeripheral() {
        // Clears all state synchronously under the lock and only then closes the client on the
        // main thread. Pending connect, enable, disable, read, write and notification callbacks
        // are all dropped without a result, and disconnect observers are removed without being
        // notified.
        lock();
        BluetoothGatt bluetoothGatt = mBluetoothGatt;
        mBluetoothGatt = null;
        mPeripheral = null;
        mConnectCallback = null;
        mEnableCallback = null;
        mDisableCallback = null;
        mReadCallbackMap.clear();
        mWriteCallbackMap.clear();
        mSetNotificationCallbackMap.clear();
        mNotificationCallbackMap.clear();
        mDisconnectCallbackMap.clear();
        cancelAllTimeoutTimer();
        closeGatt(bluetoothGatt);
        unlock();
    }

    // closes the GATT client on the main thread
    private void closeGatt(final BluetoothGatt bluetoothGatt) {
        // The client object is passed in rather than read from mBluetoothGatt, so callers can null
        // the field right away while close still reaches the old client.
        if (bluetoothGatt == null) return;
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bluetoothGatt.close();
            }
        });
    }

    /**
     * Callers must already hold the lock. Timers are cancelled first so no timeout fires for
     * operations that are about to be reported as disconnected. Notification listeners are
     * cleared, so they must be registered again after reconnecting.
     */
    private void disconnectCompletion(int status) {
        // stop timeout timer
        cancelAllTimeoutTimer();

        // Must read mBluetoothGatt before the field is nulled two lines later, or the old client
        // would never be closed.
        closeGatt(mBluetoothGatt);
        mPeripheral = null;
        mBluetoothGatt = null;
        mNotificationCallbackMap.clear();

        // A connect that is still pending fails with UnknownError and the GATT status; only when
        // no connect is pending does the disconnect reach operations and observers.
        if (mConnectCallback != null) {
            // 接続要求結果通知（失敗）
            ConnectCallback.Caller.post(mConnectCallback, null, new Result(ErrorCode.UnknownError, status));
            mConnectCallback = null;
        } else {
            // 器具切断通知
            notifyDisconnect(status);
        }
    }

    /**
     * Every pending read, write and set-notification callback receives BluetoothDidDisconnect with
     * the status. Observers are notified only when none of those were pending. For example, one
     * pending read plus one observer means the read gets the result and the observer is removed
     * silently. The observer map is cleared in every case, so observers fire at most once.
     */
    private void notifyDisconnect(int status) {
        boolean notified = false;
        Result result = new Result(ErrorCode.BluetoothDidDisconnect, status);
        if (mConnectCallback != null) {
            ConnectCallback.Caller.post(mConnectCallback, null, result);
            mConnectCallback = null;
            return;
        }

        for(ReadResultCallback callback : mReadCallbackMap.values()) {
            ReadResultCallback.Caller.post(callback, null, result);
            notified = true;
        }
        mReadCallbackMap.clear();
        for(Map.Entry<String, WriteCompletionCallback> entry : mWriteCallbackMap.entrySet()) {
            String characteristicUuid = entry.getKey();
            WriteCompletionCallback.Caller.post(entry.getValue(), characteristicUuid, result);
            notified = true;
        }
        mWriteCallbackMap.clear();
        for(CompletionCallback callback : mSetNotificationCallbackMap.values()) {
            CompletionCallback.Caller.post(callback, result);
            notified = true;
        }
        mSetNotificationCallbackMap.clear();

        if (!notified) {
            for(DisconnectCallback callback : mDisconnectCallbackMap.values()) {
                DisconnectCallback.Caller.post(callback, result);
            }
        }
        mDisconnectCallbackMap.clear();
    }

    /**
     * Replaces any observer under the same identifier, and a null callback just removes it. A null
     * identifier throws NullPointerException, because ConcurrentHashMap rejects null keys.
     */
    public void setDisconnectObserver(String identifier, DisconnectCallback callback) {
        if (mDisconnectCallbackMap.containsKey(identifier)) {
            mDisconnectCallbackMap.remove(identifier);
        }

        if (callback == null) return;
        mDisconnectCallbackMap.put(identifier, callback);
    }

    /**
     * Checks, in order, the adapter, the connection, the service and the characteristic, and posts
     * a distinct error code for each failure. The result arrives later through
     * onCharacteristicRead, through timeout with CommandTimeoutError, or through notifyDisconnect.
     */
    public void readCharacteristic(String serviceUuid, String characteristicUuid, ReadResultCallback callback) {
        Logger.d(Logger.m() + " - uuid: " + characteristicUuid);

        lock();
        if (mBluetoothAdapter == null) {
            // result
            ReadResultCallback.Caller.post(callback, null, new Result(ErrorCode.BluetoothUnavailable));
            unlock();
            return;
        }

        if (mBluetoothGatt == null) {
            // result
            ReadResultCallback.Caller.post(callback, null, new Result(ErrorCode.BluetoothNotConnected));
            unlock();
            return;
        }

        String targetServiceUuid = formatUuid(serviceUuid);
        String targetCharacteristicUuid = formatUuid(characteristicUuid);

        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(targetServiceUuid));
        if (service == null) {
            // result
            ReadResultCallback.Caller.post(callback, null, new Result(ErrorCode.ServiceNotFound));
            unlock();
            return;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(targetCharacteristicUuid));
        if (characteristic == null) {
            // result
            ReadResultCallback.Caller.post(callback, null, new Result(ErrorCode.CharacteristicNotFound));
            unlock();
            return;
        }

        // 同一コマンドは処理中エラー
        if (mReadCallbackMap.containsKey(targetCharacteristicUuid)) {
            // result
            ReadResultCallback.Caller.post(callback, null, new Result(ErrorCode.IsBusy));
            unlock();
            return;
        }

        // The entry and timer are created before the request is sent, because onCharacteristicRead
        // does not take the lock and could otherwise arrive before the entry exists.
        mReadCallbackMap.put(targetCharacteristicUuid, callback);
        startTimeoutTimer(targetCharacteristicUuid);

        // When the stack refuses the request, the timer and entry are rolled back so the
        // characteristic is not left busy.
        if (!mBluetoothGatt.readCharacteristic(characteristic)) {
            cancelTimeoutTimer(targetCharacteristicUuid);
            mReadCallbackMap.remove(targetCharacteristicUuid);

            // result
            ReadResultCallback.Caller.post(callback, null, new Result(ErrorCode.ExecutionFailure));
            unlock();
            return;
        }
        unlock();
    }

    /**
     * The callback is optional; without one, no map entry is made and no busy check applies.
     * Errors before normalization report the caller's raw UUID, while later ones report the
     * normalized form, for example "abcd" for BluetoothNotConnected but
     * 0000ABCD-0000-1000-8000-00805F9B34FB for ServiceNotFound.
     */
    public void writeCharacteristic(String serviceUuid, String characteristicUuid, byte[] data, boolean isResponseRequired, WriteCompletionCallback callback) {
        Logger.d(Logger.m() + " - uuid: " + characteristicUuid + "\n" + BinaryUtils.hexDump(data));

        lock();
        if (mBluetoothAdapter == null) {
            // result
            WriteCompletionCallback.Caller.post(callback, characteristicUuid, new Result(ErrorCode.BluetoothUnavailable));
            unlock();
            return;
        }

        if (mBluetoothGatt == null) {
            // result
            WriteCompletionCallback.Caller.post(callback, characteristicUuid, new Result(ErrorCode.BluetoothNotConnected));
            unlock();
            return;
        }

        String targetServiceUuid = formatUuid(serviceUuid);
        String targetCharacteristicUuid = formatUuid(characteristicUuid);

        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(targetServiceUuid));
        if (service == null) {
            // result
            WriteCompletionCallback.Caller.post(callback, targetCharacteristicUuid, new Result(ErrorCode.ServiceNotFound));
            unlock();
            return;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(targetCharacteristicUuid));
        if (characteristic == null) {
            // result
            WriteCompletionCallback.Caller.post(callback, targetCharacteristicUuid, new Result(ErrorCode.CharacteristicNotFound));
            unlock();
            return;
        }

        if (callback != null) {
            // 同一コマンドは処理中エラー
            if (mWriteCallbackMap.containsKey(targetCharacteristicUuid)) {
                // result
                WriteCompletionCallback.Caller.post(callback, targetCharacteristicUuid, new Result(ErrorCode.IsBusy));
                unlock();
                return;
            }

            mWriteCallbackMap.put(targetCharacteristicUuid, callback);
        }

        // A true isResponseRequired selects WRITE_TYPE_DEFAULT, an acknowledged write; false
        // selects WRITE_TYPE_NO_RESPONSE.
        characteristic.setValue(data);
        if (isResponseRequired) {
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        } else {
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        }

        // The timer is started even for writes without a callback; when it fires, timeout finds no
        // entry for the key and does nothing.
        startTimeoutTimer(targetCharacteristicUuid);

        if (!mBluetoothGatt.writeCharacteristic(characteristic)) {
            cancelTimeoutTimer(targetCharacteristicUuid);

            Logger.d("write characteritic failure.");
            if (callback != null) {
                mWriteCallbackMap.remove(targetCharacteristicUuid);
                WriteCompletionCallback.Caller.post(callback, targetCharacteristicUuid, new Result(ErrorCode.ExecutionFailure));
            }
            unlock();
            return;
        }
        unlock();
    }

    /**
     * Only registers or removes the local listener used by onCharacteristicChanged; it sends
     * nothing to the device and takes no lock. Registering before setCharacteristicNotification
     * ensures that the first value is not dropped.
     */
    public void setCharacteristicNotificationCallback(String uuid, NotificationCallback callback) {
        Logger.d(Logger.m() + " - uuid: " + uuid);

        String characteristicUuid = formatUuid(uuid);
        if (callback != null) {
            mNotificationCallbackMap.put(characteristicUuid, callback);
        } else {
            mNotificationCallbackMap.remove(characteristicUuid);
        }
    }

    /**
     * First runs the same lookup checks as readCharacteristic. It then turns local delivery on or
     * off, writes the configuration descriptor, and stores the callback, which onDescriptorWrite,
     * timeout or notifyDisconnect completes later. A null callback skips both the stored entry and
     * the timer.
     */
    public void setCharacteristicNotification(String serviceUuid, String characteristicUuid, boolean enabled, CompletionCallback callback) {
        Logger.d(Logger.m() + " - uuid: " + characteristicUuid);

        BluetoothGattCharacteristic characteristicObj;
        BluetoothGattService serviceObj;

        lock();
        if (mBluetoothAdapter == null) {
            // result
            CompletionCallback.Caller.post(callback, new Result(ErrorCode.BluetoothUnavailable));
            unlock();
            return;
        }

        if (mBluetoothGatt == null) {
            // result
            CompletionCallback.Caller.post(callback, new Result(ErrorCode.BluetoothNotConnected));
            unlock();
            return;
        }

        String targetServiceUuid = formatUuid(serviceUuid);
        String targetCharacteristicUuid = formatUuid(characteristicUuid);

        serviceObj = mBluetoothGatt.getService(UUID.fromString(targetServiceUuid));
        if (serviceObj == null) {
            // result
            CompletionCallback.Caller.post(callback, new Result(ErrorCode.ServiceNotFound));
            unlock();
            return;
        }

        characteristicObj = serviceObj.getCharacteristic(UUID.fromString(targetCharacteristicUuid));
        if (characteristicObj == null) {
            // result
            CompletionCallback.Caller.post(callback, new Result(ErrorCode.CharacteristicNotFound));
            unlock();
            return;
        }

        // 同一コマンドは処理中エラー （無効化は可）
        if (enabled) {
            if (mSetNotificationCallbackMap.containsKey(targetCharacteristicUuid)) {
                // result
                CompletionCallback.Caller.post(callback, new Result(ErrorCode.IsBusy));
                unlock();
                return;
            }
        }

        // Disabling is allowed while another request is pending. It discards that pending callback
        // without a result and removes the listener, so no further values are delivered.
        if (!enabled) {
            mSetNotificationCallbackMap.remove(targetCharacteristicUuid);
            mNotificationCallbackMap.remove(targetCharacteristicUuid);
        }

        // This only changes local delivery; the device starts or stops sending only after the
        // descriptor write below.
        boolean result = mBluetoothGatt.setCharacteristicNotification(characteristicObj, enabled);
        if (!result) {
            // result
            CompletionCallback.Caller.post(callback, new Result(ErrorCode.ExecutionFailure));
            unlock();
            return;
        }

        // Write notification descriptor（Indicate、Notify）
        BluetoothGattDescriptor descriptorObj = characteristicObj.getDescriptor(UUID.fromString(DESCRIPTOR_CLIENT_CHARACTERISTIC_CONFIGURATION_UUID));
        // When a characteristic supports both indicate and notify, only the notify value is
        // written, and result reflects that writeDescriptor call.
        if (((characteristicObj.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0)
                && ((characteristicObj.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0)) {
            descriptorObj.setValue(enabled ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            result = mBluetoothGatt.writeDescriptor(descriptorObj);
        }

        if ((characteristicObj.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            descriptorObj.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            result = mBluetoothGatt.writeDescriptor(descriptorObj);
        }

        // Covers a descriptor write that the stack refused; the local setting from above is left
        // as it was changed.
        if (!result) {
            // result
            CompletionCallback.Caller.post(callback, new Result(ErrorCode.ExecutionFailure));
            unlock();
            return;
        }

        // 結果通知用コールバックを保持
        if (callback != null) {
            mSetNotificationCallbackMap.put(targetCharacteristicUuid, callback);
            // Unlike writeCharacteristic, the timer runs only when there is a callback for it to
            // expire.
            startTimeoutTimer(targetCharacteristicUuid);
        }
        unlock();
    }

    /**
     * Each string passes through formatUuid, so four-digit short forms and full UUIDs can be
     * mixed; a malformed string makes UUID.fromString throw IllegalArgumentException.
     */
    private UUID[] uuidsFromStrings(String[] uuidStrings) {
        List<UUID> uuids = new ArrayList<>();
        for (String uuidString : uuidStrings) {
            uuids.add(UUID.fromString(formatUuid(uuidString)));
        }
        return uuids.toArray(new UUID[0]);
    }

    /**
     * Normalizes every key used by the maps and timers. A four-character short form is embedded
     * into the Bluetooth base UUID, so "abcd" becomes 0000ABCD-0000-1000-8000-00805F9B34FB. Any
     * other length is only uppercased, which makes the lowercase toString of a stack UUID match a
     * key built from caller input. Locale.ENGLISH keeps the result independent of the device
     * locale.
     */
    private String formatUuid(final String uuid) {
        final String upper = uuid.toUpperCase(Locale.ENGLISH);
        if (upper.length() == 4) {
            return "0000" + upper + "-0000-1000-8000-00805F9B34FB";
        } else {
            return upper;
        }
    }

    /**
     * Runs on the Timer's own thread without the lock, and calls the callback directly instead of
     * through Caller.post. It checks reads, then writes, then set-notification, and stops at the
     * first map holding the key. Removing the entry makes a response that arrives later find
     * nothing and be ignored.
     */
    private void timeout(String characteristicUuid) {
        Logger.d(Logger.m() + ": " + characteristicUuid);

        final String targetCharacteristicUuid = characteristicUuid;

        // Read
        ReadResultCallback readCallback = mReadCallbackMap.remove(targetCharacteristicUuid);
        if (readCallback != null) {
            readCallback.onRead(null, new Result(ErrorCode.CommandTimeoutError));
            return;
        }

        // Write
        WriteCompletionCallback writeCallback = mWriteCallbackMap.remove(targetCharacteristicUuid);
        if (writeCallback != null) {
            writeCallback.onWrite(targetCharacteristicUuid, new Result(ErrorCode.CommandTimeoutError));
            return;
        }

        // Set Notification
        CompletionCallback setNotificationCallback = mSetNotificationCallbackMap.remove(targetCharacteristicUuid);
        if (setNotificationCallback != null) {
            setNotificationCallback.onComplete(new Result(ErrorCode.CommandTimeoutError));
            return;
        }
    }

    /**
     * Normalizing again leaves an already normalized key unchanged, so callers can pass either
     * form. Any previous timer for the same key is cancelled and replaced, and each call creates a
     * new Timer with its own thread.
     */
    private void startTimeoutTimer(String characteristicUuid) {
        Logger.d(Logger.m() + ": " + characteristicUuid + ", interval = " + mTimeoutInterval);

        final String formattedKey = formatUuid(characteristicUuid);

        Timer timer = mTimeoutTimer.get(formattedKey);
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeout(formattedKey);
            }
        }, mTimeoutInterval);
        mTimeoutTimer.put(formattedKey, timer);
    }

    /**
     * Cancelling stops future runs only; a timeout task that is already executing still completes.
     */
    private void cancelAllTimeoutTimer() {
        for (Timer timer : mTimeoutTimer.values()) {
            timer.cancel();
        }
        mTimeoutTimer.clear();
    }

    /**
     * Does nothing when no timer exists for the key, which happens for responses that arrive after
     * the timeout or after a disconnect.
     */
    private void cancelTimeoutTimer(String characteristicUuid) {
        Logger.d(Logger.m() + ": " + characteristicUuid);

        final String formattedKey = formatUuid(characteristicUuid);

        Timer timer = mTimeoutTimer.get(formattedKey);
        if (timer == null) {
            return;
        }

        timer.cancel();
        mTimeoutTimer.remove(formattedKey);
    }

    /**
     * A {@link Peripheral} is considered connected while one is held by this instance.
     *
     * @return true if connected, false otherwise.
     */
    public boolean isConnected() {
        // mPeripheral is set as soon as connectPeripheral accepts a request, so this is already
        // true while the link and service discovery are pending. It becomes false again after
        // disconnectPeripheral, disconnectCompletion or a failed connectGatt.
        return (mPeripheral != null);
    }
}
