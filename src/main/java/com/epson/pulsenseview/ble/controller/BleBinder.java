/*
 * Gives the app one object that binds to BleService and forwards BLE commands to it. The
 * constructor only prepares the ServiceConnection. startBleService binds, and the service
 * reference arrives later through onServiceConnected and is cleared in onServiceDisconnected. Most
 * command methods quietly do nothing while that reference is null, and their callbacks are then
 * never called. The scan, connection and state methods use the reference directly and need the
 * service to be connected first. Pairing queries return false or empty strings until the service
 * connects.
 */
package com.epson.pulsenseview.ble.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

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
import com.epson.pulsenseview.ble.service.BleService;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.ServiceUtils;
import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;

import java.util.Observer;
import java.util.Set;

/**
 * BleServiceとBindするためのクラス
 */
public class BleBinder {

    /**
     * Intent returned when the service was started; it is null until startBleService runs and is
     * handed back to ServiceUtils.stop.
     */
    private Intent bleServiceIntent;
    /**
     * Set only by onServiceConnected and reset to null on disconnect; every forwarding method
     * reads it.
     */
    private BleService bleService;
    private ServiceConnection serviceConnection;
    private Context context;

    public Intent getBleServiceIntent() {
        return this.bleServiceIntent;
    }

    /**
     * Creating the binder does not start the service; call startBleService before any command.
     */
    public BleBinder(Context context) {

        LogUtils.d("BleController created");

        this.context = context;

        this.connectBleService();
    }

    public BleService getBleService(){
        return this.bleService;
    }

    private void connectBleService() {

        this.serviceConnection = new ServiceConnection() {

            @Override public void onServiceConnected(ComponentName componentName, IBinder binder) {

                LogUtils.d(LogUtils.m() + ":" + componentName);

                // The cast relies on the binder coming from BleService's own BleServiceBinder; any
                // other binder type throws ClassCastException.
                bleService = ((BleService.BleServiceBinder) binder).getService();

                LogUtils.d("BleController connected to service");
            }

            // Android invokes this when the connection is lost, such as when the service's process
            // dies; the app's own unbinding does not trigger it.
            @Override public void onServiceDisconnected(ComponentName componentName) {

                LogUtils.d(LogUtils.m() + ":" + componentName);

                bleService = null;

                LogUtils.d("BleController disconnected to service");
            }
        };
    }

    public void startBleService() {

        LogUtils.d(LogUtils.m());

        // The constructor always assigns serviceConnection, so this guard only trips if that step
        // is skipped.
        if (this.serviceConnection == null) throw new BadLogicException("serviceConnection is null");

        // The returned intent is kept so that stopBleService can pass the same one back.
        this.bleServiceIntent = ServiceUtils.start(this.context, BleService.class, this.serviceConnection);

        LogUtils.d("BleController started service");
    }

    public void stopBleService() {

        LogUtils.d(LogUtils.m());

        if (this.serviceConnection == null) throw new BadLogicException("serviceConnection is null");

        // If startBleService was never called, the intent passed here is still null.
        ServiceUtils.stop(this.context, this.bleServiceIntent, this.serviceConnection);

        LogUtils.d("BleController stopped service");
    }

    /**
     * Unlike the request methods, this method and the scan and connect methods below dereference
     * bleService directly, so they throw NullPointerException before the service has connected.
     */
    public boolean isBleEnabled() {
        return bleService.isBleEnabled();
    }

    public void enableBle(final BleCompletionCallback callback) {

        bleService.enableBle(callback);
    }

    public Set<Peripheral> retrieveConnectedPeripherals(){
        return bleService.retrieveConnectedPeripherals();
    }

    public void scanPeripherals(final BleScanCallback callback) {

        bleService.scanPeripherals(callback);

        LogUtils.d("BleController started scan");
    }

    public void stopScan() {

        bleService.stopScan();

        LogUtils.d("BleController stopped scan");
    }

    public void connectPeripheral(Peripheral peripheral, BleConnectCallback callback){
        bleService.connectPeripheral(peripheral, callback);
    }

    /**
     * Returns false without registering when the service is not yet connected, letting the caller
     * retry after binding completes; true means the observer was handed on.
     */
    public boolean addObserver(NotificationName notificationName, Observer observer){

        LogUtils.d(LogUtils.m() + ":" + this.bleService);

        boolean result = false;
        if(this.bleService != null){
            this.bleService.addObserver(notificationName, observer);
            result = true;
        }

        return result;
    }

    public void removeObserver(NotificationName notificationName, Observer observer){

        LogUtils.d(LogUtils.m());

        // No null check here: removing an observer before the service connects throws
        // NullPointerException.
        this.bleService.removeObserver(notificationName, observer);
    }

    /*
             以下はBinderが担う、BLE通信を行うcommandをまとめたもの。
     */
    public void enableHeartRate() {

        // Each command from here on is dropped when the service is not connected; nothing is
        // queued and the callback is never invoked, so callers should check the connection first.
        if(this.bleService != null){
            this.bleService.enableHeartRate();
        }
    }

    public void requestGetBatteryLevel(final BleReadBatteryLevelCallback callback){

        if (this.bleService != null) {
            this.bleService.requestGetBatteryLevel(callback);
        }
    }

    public void requestResetEnergyExpended(final BleCompletionCallback callback) {

        if (this.bleService != null) {
            this.bleService.requestResetEnergyExpended(callback);
        }
    }

    public void requestGetAccumulateDaily(final BleReadAccumlationDailyCallback callback){

        if(this.bleService != null){
            this.bleService.requestGetAccumulateDaily(callback);
        }
    }

    public void requestIncommingCallAlertNotify(final BleCompletionCallback callback){

        if(this.bleService != null){
            this.bleService.requestIncommingCallAlertNotify(callback);
        }
    }

    public void requestMissedCallAlertNotify(final BleCompletionCallback callback){

        if(this.bleService != null){
            this.bleService.requestMissedCallAlertNotify(callback);
        }
    }

    public void requestScheduleAlertNotify(final BleCompletionCallback callback) {

        if (this.bleService != null) {
            this.bleService.requestScheduleAlertNotify(callback);
        }
    }

    public void requestEmailAlertNotify(final BleCompletionCallback callback){
        if(this.bleService != null){
            this.bleService.requestEmailAlertNotify(callback);
        }
    }

    /**
     * BleFlagger starts its flag writes from this callback, so when the service is missing it is
     * never notified.
     */
    public void requestGetIndexTable(DataClassId id, final BleGetIndexTableCallback callback) {

        if (this.bleService != null) {
            this.bleService.requestGetIndexTable(id, callback);
        }
    }

    public void requestGetDataSize(DataClassId dataClassId, int index, final BleGetSizeCallback callback) {

        if (this.bleService != null) {
            this.bleService.requestGetDataSize(dataClassId, index, callback);
        }
    }

    public void requestSetUploadFlag(DataClassId dataClassId, int index, final BleWriteCompletionCallback callback) {

        if (this.bleService != null) {
            this.bleService.requestSetUploadFlag(dataClassId, index, callback);
        }
    }

    public void requestGetDataClass(DataClassId dataClassId, final BleReadProgressCallback callback) {

        if (this.bleService != null) {
            this.bleService.requestGetDataClass(dataClassId, callback);
        }
    }

    /**
     * This overload also passes an entry index and a long offset on to the service.
     */
    public void requestGetDataClass(DataClassId dataClassId, int index, long offset, final BleReadProgressCallback callback) {

        if (this.bleService != null) {
            this.bleService.requestGetDataClass(dataClassId, index, offset, callback);
        }
    }

    /**
     * The dataBuffer array is handed on as is; no length check against DataClassId sizes happens
     * here.
     */
    public void requestSetDataClass(DataClassId dataClassId, int index, byte[] dataBuffer, final BleWriteProgressCallback callback){

        if(this.bleService != null){
            this.bleService.requestSetDataClass(dataClassId, index, dataBuffer, callback);
        }
    }

    public void requestDisconnectCommand(final BleCompletionCallback callback) {

        if (this.bleService != null) {
            this.bleService.requestDisconnectCommand(callback);
        }
    }

    public void requestUpdateFirmware(byte[] dataBuffer, final BleWriteProgressCallback callback) {

        if (this.bleService != null) {
            this.bleService.requestUpdateFirmware(dataBuffer, callback);
        }
    }

    public void requestResetCommand(final BleCompletionCallback callback) {

        if (this.bleService != null) {
            this.bleService.requestResetCommand(callback);
        }
    }

    public void cancelRequest() {

        if (this.bleService != null) {
            this.bleService.cancelRequest();
        }
    }

    //ペアリング時の情報を保持
    public boolean isPairing(){
        // Reports false, not an error, when the service is not connected.
        boolean result = false;
        if (this.bleService != null) {
            result = this.bleService.isPairing();
        }
        return result;

    }

    public void savePairingInfo(){
        if (this.bleService != null) {
            this.bleService.savePairingInfo();
        }
    }

    public String getConnectingDeviceName() {

        // getPairingDeviceName yields an empty string, not null, when no service is connected, so
        // the fallback to the connecting device's name runs only when the service itself returns
        // null for the paired name.
        String deviceName = getPairingDeviceName();
        if (deviceName == null && this.bleService != null) {
            deviceName = this.bleService.getConnectingDeviceName();
        }

        if(deviceName != null) {
            // A name containing a model code is cut down to that code, checked in the order
            // PS-100, PS-500, PS-600; a name with none of them is returned unchanged.
            if (deviceName.contains("PS-100"))
                deviceName = "PS-100";
            else if (deviceName.contains("PS-500"))
                deviceName = "PS-500";
            else if (deviceName.contains("PS-600"))
                deviceName = "PS-600";
        }

        return deviceName;
    }


    //ペアリング情報を解除
    public void releasePairingInfo(){
        if (this.bleService != null) {
            this.bleService.releasePairingInfo();
        }
    }

    //ペアリングデバイスのUUIDを取得
    public String getPairingDeviceUuid(){
        // Empty string when the service is not connected, so callers cannot tell that case apart
        // from a service that returns an empty UUID.
        String result = "";
        if (this.bleService != null) {
            result = this.bleService.getPairingDeviceUuid();
        }
        return result;
    }

    //ペアリングデバイスの名前を取得
    public String getPairingDeviceName(){
        String result = "";
        if (this.bleService != null) {
            result = this.bleService.getPairingDeviceName();
        }
        return result;
    }
}
