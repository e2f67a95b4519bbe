/*
 * Wraps a Bluetooth link and a CommandController behind one facade for talking to a wristable
 * device. create builds a single Configuration and hands it to Bluetooth; every
 * WristableDataStream later built from the same pair shares it. Most operations are posted through
 * HandlerThreadHelper rather than run inline, and each posted task reads the fields into locals
 * first. If destroy has already cleared the fields, the task reports
 * ErrorCode.BluetoothUnavailable through the caller's callback instead of proceeding.
 * Data-transfer requests pair a Command with a matching CommandControllerCallback adapter and a
 * fresh WristableDataStream, then funnel through sendCommand, which refuses work while the
 * controller is busy.
 */
package com.epson.pulsenseview.wellnesscommunication;

import android.content.Context;

import com.epson.pulsenseview.wellnesscommunication.bluetooth.Bluetooth;
import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;
import com.epson.pulsenseview.wellnesscommunication.callback.CompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.ConnectCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.DataClassProgressCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.DataClassResultCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.DisconnectCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.NotificationCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.ReadResultCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.ScanCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.WriteCompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.CommandConfiguration;
import com.epson.pulsenseview.wellnesscommunication.constant.Configuration;
import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.constant.IndexTableFilter;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.constant.UploadFlag;
import com.epson.pulsenseview.wellnesscommunication.utility.HandlerThreadHelper;
import com.epson.pulsenseview.wellnesscommunication.utility.Logger;
import com.epson.pulsenseview.wellnesscommunication.utility.LoggerInterface;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.callback.CommandControllerCallback;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.callback.DefaultCommandControllerCallback;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.callback.GetDataClassBodyCallback;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.callback.GetDataClassIndexTableCallback;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.callback.GetDataClassSizeCallback;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.callback.SetDataClassBodyCallback;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.callback.SetUploadFlagCallback;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.Command;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.ConnectCommand;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.DisconnectCommand;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.GetDataClassBodyCommand;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.GetDataClassIndexTableCommand;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.GetDataClassSizeCommand;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.ResetCommand;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.SetDataClassBodyCommand;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.command.SetDataClassUploadFlagCommand;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.controller.CommandController;
import com.epson.pulsenseview.wellnesscommunication.wristabledatastream.WristableDataStream;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The public entry point is the static create method, since the constructor is private. Callers
 * hold one instance per device session and release it with destroy.
 */
public class WellnessCommunication {

    /**
     * Runs the command protocol over a WristableDataStream; cleared to null by destroy, which
     * posted tasks treat as "unavailable".
     */
    private CommandController commandController;
    /**
     * Low-level BLE access. A null value means either that destroy has run or, during create, that
     * Bluetooth could not be set up.
     */
    private Bluetooth bluetooth;
    /**
     * Shared between Bluetooth and each WristableDataStream built in this class; it is built once
     * in create and cleared in destroy.
     */
    private Configuration configuration;

    private WellnessCommunication() {
    }

    /**
     * Static and global: the logger is installed on Logger, not on an instance, so it affects
     * every WellnessCommunication.
     */
    public static void setLogger(LoggerInterface logger) {
        Logger.setLogger(logger);
    }

    /**
     * Returns null, not a half-built object, when Bluetooth.create yields null, so callers must
     * null-check the result before use.
     */
    public static WellnessCommunication create(Context parentContext) {
        final WellnessCommunication instance = new WellnessCommunication();
        // The configuration is created before Bluetooth because Bluetooth.create receives it, and
        // the same object is reused for every data stream.
        instance.configuration = new Configuration();
        instance.commandController = new CommandController();
        instance.bluetooth = Bluetooth.create(parentContext, instance.configuration);
        if (instance.bluetooth == null) return null;
        return instance;
    }

    /**
     * Releases the command controller and Bluetooth resources
     */
    public void destroy() {
        // Controller first, then Bluetooth, so the command layer stops before the link it uses is
        // released. Both fields are dereferenced without checks, so this expects a live instance.
        commandController.destroy();
        bluetooth.destroy();
        // Nulling the fields is what makes later and already-queued operations report
        // BluetoothUnavailable instead of touching released objects.
        bluetooth = null;
        commandController = null;
        configuration = null;
    }

    public boolean isBluetoothEnabled() {
        // Copying the field into a local means the null check and the call see the same object
        // even if destroy clears the field in between. A destroyed instance reports false.
        Bluetooth bluetooth = this.bluetooth;
        if (bluetooth == null) return false;
        return bluetooth.isEnabled();
    }

    /**
     * Turn on Bluetooth
     *
     * @param callback Results for bluetooth on
     */
    public void enableBluetooth(final CompletionCallback callback) {
        // The callback fires from the posted task, not from this call, so callers must not expect
        // a result before enableBluetooth returns.
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                // Re-read at run time: destroy may have run after the post, in which case the
                // caller still gets exactly one completion, carrying BluetoothUnavailable.
                Bluetooth bluetooth = WellnessCommunication.this.bluetooth;
                if (bluetooth == null) {
                    callback.onComplete(new Result(ErrorCode.BluetoothUnavailable));
                    return;
                }
                bluetooth.enable(callback);
            }
        });
    }

    /**
     * Turn off Bluetooth
     *
     * @param callback Results for bluetooth off
     */
    public void disableBluetooth(final CompletionCallback callback) {
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                // Same pattern as enableBluetooth: read the field once, and report
                // BluetoothUnavailable if it is gone rather than dropping the callback.
                Bluetooth bluetooth = WellnessCommunication.this.bluetooth;
                if (bluetooth == null) {
                    callback.onComplete(new Result(ErrorCode.BluetoothUnavailable));
                    return;
                }
                bluetooth.disable(callback);
            }
        });
    }

    /**
     * serviceUuids and productNames are passed through unchanged to Bluetooth.scanPeripherals,
     * which decides how they filter results. Scanning is started from the posted task.
     */
    public void scanPeripherals(final String[] serviceUuids,
                                final String[] productNames,
                                final ScanCallback callback) {
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                Bluetooth bluetooth = WellnessCommunication.this.bluetooth;
                if (bluetooth == null) {
                    // The unavailable case is reported through onScan with both peripheral
                    // arguments null, so scan callbacks must tolerate nulls whenever the Result
                    // carries an error.
                    callback.onScan(null, null, new Result(ErrorCode.BluetoothUnavailable));
                    return;
                }
                bluetooth.scanPeripherals(serviceUuids, productNames, callback);
            }
        });
    }

    public void stopScan() {
        // A fast exit on the caller's thread when already destroyed; the posted task checks again
        // because destroy can still run before it executes.
        if (bluetooth == null) return;
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                Bluetooth bluetooth = WellnessCommunication.this.bluetooth;
                // stopScan has no callback, so an unavailable Bluetooth is silently ignored here.
                if (bluetooth != null) {
                    bluetooth.stopScan();
                }
            }
        });
    }

    /**
     * Get registered information
     */
    public Set<Peripheral> retrieveBondedPeripherals() {
        // Runs synchronously on the caller's thread. Null means the instance is destroyed, which
        // callers must tell apart from an empty set of bonded peripherals.
        Bluetooth bluetooth = this.bluetooth;
        if (bluetooth != null) {
            return bluetooth.retrieveBondedPeripherals();
        }
        return null;
    }

    /**
     * Get the connected information
     */
    public Set<Peripheral> retrieveConnectedPeripherals() {
        // Synchronous like retrieveBondedPeripherals; returns null rather than an empty set after
        // destroy.
        Bluetooth bluetooth = this.bluetooth;
        if (bluetooth != null) {
            return bluetooth.retrieveConnectedPeripherals();
        }
        return null;
    }

    /**
     * Get peripheral information from a BLE device address
     *
     * @param address BLE device address
     */
    public Peripheral retrievePeripheral(String address) {
        // Synchronous lookup by address, delegated to Bluetooth. After destroy the result is null
        // whatever address is given.
        Bluetooth bluetooth = this.bluetooth;
        if (bluetooth != null) {
            return bluetooth.retrievePeripheral(address);
        }
        return null;
    }

    /**
     * The connection is opened from the posted task. Success or failure arrives only through
     * callback.onConnect.
     */
    public void connectPeripheral(final Peripheral peripheral, final ConnectCallback callback) {
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                Bluetooth bluetooth = WellnessCommunication.this.bluetooth;
                if (bluetooth == null) {
                    // On unavailability the peripheral argument of onConnect is null, not the
                    // peripheral that was passed in.
                    callback.onConnect(null, new Result(ErrorCode.BluetoothUnavailable));
                    return;
                }
                bluetooth.connectPeripheral(peripheral, callback);
            }
        });
    }

    /**
     * Disconnect from the Wearable device
     */
    public void disconnectPeripheral() {
        // No callback is taken; completion is not reported to the caller, and a destroyed instance
        // makes this a no-op.
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                CommandController commandController = WellnessCommunication.this.commandController;
                Bluetooth bluetooth = WellnessCommunication.this.bluetooth;
                // Any command in progress is cancelled before the link is dropped, so the
                // controller does not keep waiting on a transfer whose connection is being closed.
                // Each part is skipped independently if its field is null.
                if (commandController != null) {
                    commandController.cancelCommand();
                }
                if (bluetooth != null) {
                    bluetooth.disconnectPeripheral();
                }
            }
        });
    }

    /***
     * Send disconnect request
     * @param callback Requests callback for sending
     */
    public void forceDisconnectPeripheral(final CompletionCallback callback) {
        // Unlike disconnectPeripheral, this goes through the command controller and a data stream
        // so the device is sent a disconnect request, and the result is reported through callback.
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                Bluetooth bluetooth = WellnessCommunication.this.bluetooth;
                CommandController commandController = WellnessCommunication.this.commandController;
                Configuration configuration = WellnessCommunication.this.configuration;
                // All three fields are required because the data stream needs bluetooth and
                // configuration and the controller drives the request.
                if (bluetooth == null || commandController == null || configuration == null) {
                    callback.onComplete(new Result(ErrorCode.BluetoothUnavailable));
                    return;
                }
                // DefaultCommandControllerCallback adapts the controller's callback interface to
                // the caller's plain CompletionCallback.
                DefaultCommandControllerCallback callback1 = DefaultCommandControllerCallback.create(callback);
                WristableDataStream wristableDataStream = WristableDataStream.create(bluetooth, configuration);
                commandController.forceDisconnect(callback1, wristableDataStream);
            }
        });
    }

    /**
     * Listen for disconnect events
     *
     * @param callback disconnect event callback
     */
    public void setDisconnectObserver(final DisconnectCallback callback) {
        // Registration happens in the posted task. If the instance is already destroyed the
        // observer is dropped with no error report.
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                Bluetooth bluetooth = WellnessCommunication.this.bluetooth;
                if (bluetooth != null) {
                    // The observer is registered on Bluetooth under the fixed key
                    // "WellnessCommunication".
                    bluetooth.setDisconnectObserver("WellnessCommunication", callback);
                }
            }
        });
    }

    /**
     * uuid is the service UUID and characteristicUuid the characteristic within it; both go
     * straight to Bluetooth.readCharacteristic.
     */
    public void readCharacteristic(final String uuid,
                                   final String characteristicUuid,
                                   final ReadResultCallback callback) {
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                Bluetooth bluetooth = WellnessCommunication.this.bluetooth;
                if (bluetooth == null) {
                    // The unavailable case is reported through onRead with null data, so readers
                    // must check the Result before using the value.
                    callback.onRead(null, new Result(ErrorCode.BluetoothUnavailable));
                    return;
                }
                bluetooth.readCharacteristic(uuid, characteristicUuid, callback);
            }
        });
    }

    /**
     * response is passed through to Bluetooth.writeCharacteristic, which decides how it is used.
     * value is not copied here.
     */
    public void writeCharacteristic(final String uuid,
                                    final String characteristicUuid,
                                    final byte[] value,
                                    final boolean response,
                                    final WriteCompletionCallback callback) {
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                Bluetooth bluetooth = WellnessCommunication.this.bluetooth;
                if (bluetooth == null) {
                    // The error callback still carries characteristicUuid, so a caller issuing
                    // several writes can tell which one failed.
                    callback.onWrite(characteristicUuid, new Result(ErrorCode.BluetoothUnavailable));
                    return;
                }
                bluetooth.writeCharacteristic(uuid, characteristicUuid, value, response, callback);
            }
        });
    }

    public void setCharacteristicNotification(final String uuid,
                                              final String characteristicUuid,
                                              final boolean enabled,
                                              final NotificationCallback notificationCallback,
                                              final CompletionCallback completionCallback) {
        // Two steps run in one posted task: the notification handler is stored, then the
        // notification state on the device is changed. completionCallback reports only the second
        // step.
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                Bluetooth bluetooth = WellnessCommunication.this.bluetooth;
                if (bluetooth == null) {
                    completionCallback.onComplete(new Result(ErrorCode.BluetoothUnavailable));
                    return;
                }
                // The handler is stored before notifications are switched on, so a notification
                // arriving right after enabling already finds a callback for that characteristic.
                bluetooth.setCharacteristicNotificationCallback(characteristicUuid, notificationCallback);
                bluetooth.setCharacteristicNotification(uuid, characteristicUuid, enabled, completionCallback);
            }
        });
    }

    /***
     * Data status readout for data transfer
     *
     * @param callback Results callback for status information
     */
    public void readDataStatus(final ReadResultCallback callback) {
        // The service and data-status UUIDs come from WristableDataStream, so this is
        // readCharacteristic fixed to the data-transfer status characteristic. All error
        // reporting, including the unavailable case, happens inside readCharacteristic.
        String uuid = WristableDataStream.getServiceUuid();
        String dataStatusUuid = WristableDataStream.getDataStatusUuid();
        readCharacteristic(uuid, dataStatusUuid, callback);
    }

    /***
     * Activate notification for data transfer
     *
     * @param notificationCallback Callback when receiving notifications (status changes)
     * @param completionCallback Results callback
     */
    public void enableDataEvent(final NotificationCallback notificationCallback,
                                final CompletionCallback completionCallback) {
        // Unlike setCharacteristicNotification, this goes through the command controller with a
        // fresh data stream. The controller therefore owns both the notification handler and the
        // completion for data-transfer events.
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                Bluetooth bluetooth = WellnessCommunication.this.bluetooth;
                CommandController commandController = WellnessCommunication.this.commandController;
                Configuration configuration = WellnessCommunication.this.configuration;
                if (bluetooth == null || commandController == null || configuration == null) {
                    completionCallback.onComplete(new Result(ErrorCode.BluetoothUnavailable));
                    return;
                }
                DefaultCommandControllerCallback callback = DefaultCommandControllerCallback.create(completionCallback);
                WristableDataStream wristableDataStream = WristableDataStream.create(bluetooth, configuration);
                // notificationCallback is handed to the controller as is, while completionCallback
                // is wrapped so the controller can report through its own callback interface.
                commandController.enableDataEvent(notificationCallback, callback, wristableDataStream);
            }
        });
    }

    /***
     * Stops notification for data transfer
     *
     * @param completionCallback Results callback
     */
    public void disableDataEvent(final CompletionCallback completionCallback) {
        // The counterpart of enableDataEvent, with the same three-field availability check and the
        // result adapted through DefaultCommandControllerCallback.
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                Bluetooth bluetooth = WellnessCommunication.this.bluetooth;
                CommandController commandController = WellnessCommunication.this.commandController;
                Configuration configuration = WellnessCommunication.this.configuration;
                if (bluetooth == null || commandController == null || configuration == null) {
                    completionCallback.onComplete(new Result(ErrorCode.BluetoothUnavailable));
                    return;
                }
                DefaultCommandControllerCallback callback = DefaultCommandControllerCallback.create(completionCallback);
                WristableDataStream wristableDataStream = WristableDataStream.create(bluetooth, configuration);
                commandController.disableDataEvent(callback, wristableDataStream);
            }
        });
    }

    /*
     * Lock the transmission mutex
     * @param completionCallback Results callback
     */
    public void lockMutex(final CompletionCallback completionCallback) {
        // A thin wrapper: locking is just one CommandConfiguration value sent through
        // setCommandConfiguration, with the same asynchronous reporting.
        setCommandConfiguration(CommandConfiguration.MUTEX_LOCK, completionCallback);
    }

    /*
     * Release the transmission mutex
     * @param completionCallback Results callback
     */
    public void unlockMutex(final CompletionCallback completionCallback) {
        // Mirrors lockMutex with MUTEX_UNLOCK; the result comes back through completionCallback.
        setCommandConfiguration(CommandConfiguration.MUTEX_UNLOCK, completionCallback);
    }

    /**
     * Command execution
     */
    public void sendCommand(final Command command,
                            final CommandControllerCallback callback,
                            final WristableDataStream wristableDataStream) {
        // The common route for every request built below. Failures before the controller is
        // reached are reported through callback.notifyError, not through the caller's typed
        // callback directly.
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                CommandController commandController = WellnessCommunication.this.commandController;
                // The bluetooth field is tested directly here, while the controller is tested
                // through a local copy. wristableDataStream was built by the caller, outside this
                // task.
                if (bluetooth == null || commandController == null || wristableDataStream == null) {
                    callback.notifyError(new Result(ErrorCode.BluetoothUnavailable));
                    return;
                }
                // Only one command runs at a time. A second request while one is in progress fails
                // at once with IsBusy instead of being queued, so callers must wait for completion
                // before sending the next one.
                if (commandController.getIsBusy()) {
                    callback.notifyError(new Result(ErrorCode.IsBusy));
                    return;
                }
                commandController.sendCommand(command, callback, wristableDataStream);
            }
        });
    }

    /**
     * Connect, disconnect and reset share one shape: a parameterless command, a default completion
     * adapter, and a data stream built from the current fields on the caller's thread before
     * sendCommand posts the work.
     */
    public void sendConnectCommand(CompletionCallback callback) {
        Command command = ConnectCommand.create();
        CommandControllerCallback commandControllerCallback= DefaultCommandControllerCallback.create(callback);
        WristableDataStream wristableDataStream = WristableDataStream.create(bluetooth, configuration);
        sendCommand(command, commandControllerCallback, wristableDataStream);
    }

    /**
     * Same pattern as sendConnectCommand with DisconnectCommand; the result arrives through
     * callback once the posted task and the controller finish.
     */
    public void sendDisconnectCommand(CompletionCallback callback) {
        Command command = DisconnectCommand.create();
        CommandControllerCallback commandControllerCallback= DefaultCommandControllerCallback.create(callback);
        WristableDataStream wristableDataStream = WristableDataStream.create(bluetooth, configuration);
        sendCommand(command, commandControllerCallback, wristableDataStream);
    }

    /**
     * Same pattern with ResetCommand. Like the other commands, it is rejected with IsBusy if
     * another command is still running.
     */
    public void sendResetCommand(CompletionCallback callback) {
        Command command = ResetCommand.create();
        CommandControllerCallback commandControllerCallback= DefaultCommandControllerCallback.create(callback);
        WristableDataStream wristableDataStream = WristableDataStream.create(bluetooth, configuration);
        sendCommand(command, commandControllerCallback, wristableDataStream);
    }

    /**
     * Request a data class index table
     * @param dataClass data class
     * @param filter Filtering of acquired indexes
     * @param callback Results callback
     */
    public void requestDataClassIndexTable(final int dataClass, final IndexTableFilter filter, final DataClassResultCallback<List<Integer>> callback) {
        // filter is passed into the command, so the device is asked for only the matching indexes.
        // dataClass also goes to the result adapter, which passes it to the caller's callback with
        // the index list.
        Command command = GetDataClassIndexTableCommand.create(dataClass, filter);
        CommandControllerCallback commandControllerCallback = GetDataClassIndexTableCallback.create(dataClass, callback);
        WristableDataStream wristableDataStream = WristableDataStream.create(bluetooth, configuration);
        sendCommand(command, commandControllerCallback, wristableDataStream);
    }

    public void requestMetaData(final int dataClass, final int index, final DataClassResultCallback<byte[]> callback) {
        // Not yet implemented.
    }

    /**
     * Request data class size
     * @param dataClass data class
     * @param index index
     * @param callback Results callback
     */
    public void requestDataClassSize(final int dataClass, final int index, final DataClassResultCallback<Integer> callback) {
        // The command selects one entry by dataClass and index; GetDataClassSizeCallback turns the
        // controller's reply into an Integer result for the caller.
        Command command = GetDataClassSizeCommand.create(dataClass, index);
        CommandControllerCallback commandControllerCallback = GetDataClassSizeCallback.create(dataClass, callback);
        WristableDataStream wristableDataStream = WristableDataStream.create(bluetooth, configuration);
        sendCommand(command, commandControllerCallback, wristableDataStream);
    }

    /**
     * Request data class body
     * @param dataClass data class
     * @param index index
     * @param offset offset
     * @param size size
     * @param callback Results callback
     */
    public void requestDataClassBody(final int dataClass, final int index, final int offset, final int size, final DataClassProgressCallback<byte[]> callback) {
        // offset and size are handed unchanged to the command, which defines the byte range read.
        // The result adapter is a progress callback, so partial progress can be reported before
        // the byte array arrives.
        Command command = GetDataClassBodyCommand.create(dataClass, index, offset, size);
        CommandControllerCallback commandControllerCallback = GetDataClassBodyCallback.create(dataClass, callback);
        WristableDataStream wristableDataStream = WristableDataStream.create(bluetooth, configuration);
        sendCommand(command, commandControllerCallback, wristableDataStream);
    }

    /**
     * Updates the data class body
     * @param dataClass data class
     * @param index index
     * @param data Data to write
     * @param offset offset
     * @param size size
     * @param callback Results callback
     */
    public void updateDataClassBody(final int dataClass, final int index, final byte[] data, final int offset, final int size, final DataClassProgressCallback<Integer> callback) {
        // The command takes the offset and a data array. The bytes written are the first size
        // bytes of the array.
        Command command = SetDataClassBodyCommand.create(dataClass, index, offset,
                (data != null && size >= 0 && size < data.length) ? Arrays.copyOf(data, size) : data);
        // Trimming example: with a 10-byte array, size 4 sends a new 4-byte copy holding bytes 0
        // to 3. A size of 10 or more, or a negative size, sends the original array unchanged, and
        // a null array stays null.
        CommandControllerCallback commandControllerCallback = SetDataClassBodyCallback.create(dataClass, callback);
        WristableDataStream wristableDataStream = WristableDataStream.create(bluetooth, configuration);
        sendCommand(command, commandControllerCallback, wristableDataStream);
    }

    /**
     * Update upload flag
     * @param dataClass data class
     * @param index index
     * @param flag flag
     * @param callback Results callback
     */
    public void updateUploadFlag(final int dataClass, final int index, final UploadFlag flag, final DataClassResultCallback<Void> callback) {
        // flag is forwarded to the command as given. The Void-typed result callback means success
        // is reported without a payload.
        Command command = SetDataClassUploadFlagCommand.create(dataClass, index, flag);
        CommandControllerCallback commandControllerCallback = SetUploadFlagCallback.create(dataClass, callback);
        WristableDataStream wristableDataStream = WristableDataStream.create(bluetooth, configuration);
        sendCommand(command, commandControllerCallback, wristableDataStream);
    }

    /**
     * Cancel the command being processed
     */
    public void cancelCommand() {
        // Unlike most methods here, this runs synchronously on the caller's thread, so the cancel
        // reaches the controller before any later-posted work. After destroy it does nothing.
        CommandController commandController = this.commandController;
        if (commandController != null) {
            commandController.cancelCommand();
        }
    }

    /**
     * Issuance of process settings
     *
     * @param commandConfiguration Settings for commands issued
     * @param callback Results callback
     */
    public void setCommandConfiguration(final CommandConfiguration commandConfiguration,
                                        final CompletionCallback callback) {
        // Used directly and by lockMutex and unlockMutex. The configuration is applied through the
        // command controller over a fresh data stream, and the result is reported through
        // callback.
        HandlerThreadHelper.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                Bluetooth bluetooth = WellnessCommunication.this.bluetooth;
                CommandController commandController = WellnessCommunication.this.commandController;
                Configuration configuration = WellnessCommunication.this.configuration;
                DefaultCommandControllerCallback callback1 = DefaultCommandControllerCallback.create(callback);
                // The stream is built before any null check, from fields that may already be null
                // after destroy.
                WristableDataStream wristableDataStream = WristableDataStream.create(bluetooth, configuration);
                // Availability is judged by the controller and the created stream; bluetooth and
                // configuration are not tested separately here, unlike in enableDataEvent.
                if (commandController == null || wristableDataStream == null) {
                    callback.onComplete(new Result(ErrorCode.BluetoothUnavailable));
                    return;
                }
                commandController.setConfiguration(commandConfiguration, callback1, wristableDataStream);
            }
        });
    }
}
