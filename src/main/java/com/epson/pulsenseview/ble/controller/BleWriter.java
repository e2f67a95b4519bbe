/*
 * Serializes setting and information models with getBytes and asks the shared BleBinder to write
 * them to the matching data class on the connected device. Every write starts at offset 0. The
 * model type selects the overload. The system setting and target writes switch to alternate data
 * classes when the connected device name equals the checked literal, which is the same rule
 * BleReader applies on read. Completion and errors reach the caller through the
 * BleWriteProgressCallback passed straight to the binder.
 */
package com.epson.pulsenseview.ble.controller;

import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.model.AlarmSettingModel;
import com.epson.pulsenseview.ble.model.BioInformationModel;
import com.epson.pulsenseview.ble.model.ManualSleepSettingModel;
import com.epson.pulsenseview.ble.model.PhysicalFitnessModel;
import com.epson.pulsenseview.ble.model.ProductInformationModel;
import com.epson.pulsenseview.ble.model.SystemSettingModel;
import com.epson.pulsenseview.ble.model.TargetModel;
import com.epson.pulsenseview.ble.model.TimeSettingModel;
import com.epson.pulsenseview.global.Global;

/**
 * BLEにデータを書き込む
 */
public class BleWriter {
    /**
     * Binder captured from Global once, when the writer is constructed, and used by every write.
     */
    private BleBinder ble;

    /**
     * コンストラクタ
     *
     */
    public BleWriter() {
        ble = Global.getBle();
    }

    /**
     * 製品情報書き込み
     */
    public void write(ProductInformationModel model, BleWriteProgressCallback callback) {
        // Writes the whole serialized model starting at offset 0 of the data class.
        ble.requestSetDataClass(DataClassId.ProductInformation, 0, model.getBytes(), callback);
    }

    /**
     * 時刻情報書き込み
     */
    public void write(TimeSettingModel model, BleWriteProgressCallback callback) {
        ble.requestSetDataClass(DataClassId.TimeSetting, 0, model.getBytes(), callback);
    }

    /**
     * バイオ情報書き込み
     */
    public void write(BioInformationModel model, BleWriteProgressCallback callback) {
        ble.requestSetDataClass(DataClassId.BioInformation, 0, model.getBytes(), callback);
    }

    /**
     * 体力情報書き込み
     */
    public void write(PhysicalFitnessModel model, BleWriteProgressCallback callback) {
        ble.requestSetDataClass(DataClassId.PhysicalFitness, 0, model.getBytes(), callback);
    }

    /**
     * システム情報書き込み
     */
    public void write(SystemSettingModel model, BleWriteProgressCallback callback) {
        DataClassId id = DataClassId.SystemSetting;
        // The name is read at call time; a null name fails equals and keeps SystemSetting.
        final String deviceName = ble.getConnectingDeviceName();
        if ("PS-600".equals(deviceName)) {
            id = DataClassId.SystemSettingPS600;
        }
        ble.requestSetDataClass(id, 0, model.getBytes(), callback);
    }

    /**
     * アラーム設定書き込み
     */
    public void write(AlarmSettingModel model, BleWriteProgressCallback callback) {
        ble.requestSetDataClass(DataClassId.AlarmSetting, 0, model.getBytes(), callback);
    }

    /**
     * 睡眠設定書き込み
     */
    public void write(ManualSleepSettingModel model, BleWriteProgressCallback callback) {
        ble.requestSetDataClass(DataClassId.ManualSleepSetting, 0, model.getBytes(), callback);
    }

    /**
     * 運動目標設定書き込み
     */
    public void write(TargetModel model, BleWriteProgressCallback callback) {
        // Same device-name switch as the system setting write, choosing TargetPS600 for the
        // matching device.
        DataClassId id = DataClassId.Target;
        final String deviceName = ble.getConnectingDeviceName();
        if ("PS-600".equals(deviceName)) {
            id = DataClassId.TargetPS600;
        }
        ble.requestSetDataClass(id, 0, model.getBytes(), callback);
    }
}
