/*
 * Shared base for the device-setting web requests: storeResult copies a parsed device-setting
 * response into one work-table row and then mirrors its values into preferences for the screens.
 * The row is inserted, not replaced, so callers clear the table first. The preferences are written
 * in a fixed order after the insert. A failure while converting the vibration detail therefore
 * leaves the row stored but the preferences after it unchanged.
 */
package com.epson.pulsenseview.application.WebAppDevicesApp;

import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.entity.sqlite.WorkDeviceSettingRecordEntity;
import com.epson.pulsenseview.entity.web.WebDeviceSettingEntity;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkDeviceSettingRecordModel;
import com.epson.pulsenseview.utility.PreferencesUtils;

/**
 * アプリ内部からこのサーバーのAPI実行して、結果を取得する為の仕様クラスです。
 *
 */
public class BaseDeviceSetting extends EpsonWebRequestSpecImpl {
    /**
     * 保存処理を行う
     */
    public void storeResult(Database database, WebDeviceSettingEntity entity){
        // -------------------------------------------------------
        /**
         * DBに保存する。
         * 画面で使用する設定値は、環境設定を保存しておく。
         */
        WorkDeviceSettingRecordEntity deviceSettingRecordEntity = new WorkDeviceSettingRecordEntity();
        deviceSettingRecordEntity.setLedFlag(entity.getLed_flag());
        deviceSettingRecordEntity.setVibrationFlag(entity.getVibration_flag());
        deviceSettingRecordEntity.setInformationZone(entity.getInformation_zone());
        deviceSettingRecordEntity.setVibrationFlagDetail(entity.getVibration_flag_detail());
        deviceSettingRecordEntity.setUpdatedAtTime(entity.getUpdated_at());

        WorkDeviceSettingRecordModel.insertOne(database, deviceSettingRecordEntity);

        // 環境設定に保存する
        PreferencesUtils.setString(PreferencesKey.DEVICE_LED, deviceSettingRecordEntity.getLedFlag());
        PreferencesUtils.setString(PreferencesKey.DEVICE_VIBRATION, deviceSettingRecordEntity.getVibrationFlag());
        // ビット列の文字列を反転してから2進数として数値に変換する
        long longValueVibrationFlagDetail = Long.parseLong(new StringBuffer(deviceSettingRecordEntity.getVibrationFlagDetail()).reverse().toString(), 2);
        PreferencesUtils.setLong(PreferencesKey.VIBRATION_FLAG_DETAIL, longValueVibrationFlagDetail);

        PreferencesUtils.setString(PreferencesKey.INFORMATION_ZONE, deviceSettingRecordEntity.getInformationZone());
        PreferencesUtils.setString(PreferencesKey.SETTING_DEVISE_UPDATED_AT, deviceSettingRecordEntity.getUpdatedAtTime());
    }
}
