/*
 * Reconciles the device's system settings (LED, vibration, language, unit, clock style and zone
 * alarm) with the values held in preferences and on the server. writeback starts an asynchronous
 * BLE read, and its callback passes the read model to updateSystemSetting. That method then takes
 * one of two paths: it writes preference values to the device, posting them to the server first
 * when no zone alarm is stored, or it sends the device's values to the server. Every outcome ends
 * in one of three protected hooks, which do nothing here and are overridden by subclasses such as
 * SystemSetting. mActivity and mChangeUser are set in writeback and read later inside the callback
 * chain.
 */
package com.epson.pulsenseview.ble.helper;

import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.application.WebAppDevices;
import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.constant.LED;
import com.epson.pulsenseview.ble.constant.Language;
import com.epson.pulsenseview.ble.constant.Unit;
import com.epson.pulsenseview.ble.constant.Vibration;
import com.epson.pulsenseview.ble.constant.ZoneAlarm;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.controller.BleWriter;
import com.epson.pulsenseview.ble.model.SystemSettingModel;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

/**
 * 本体とWebの情報が異なっていた場合に上書きするヘルパー
 */
public class BleSystemSettingWritebackHelper implements IWritebackHelper {

    /**
     * Activity handed to WebAppDevices when device info is posted; assigned in writeback.
     */
    FragmentActivity mActivity;
    BleReader reader = new BleReader();
    BleWriter writer = new BleWriter();

    /**
     * When true, the timestamp comparison is skipped and preference values always go to the
     * device.
     */
    private boolean mChangeUser;

    @Override
    public final void writeback(FragmentActivity activity, boolean changeUser) {
        // The read is asynchronous; the comparison and any writes happen only inside its callback.
        readSystemSetting();
        mActivity = activity;
        mChangeUser = changeUser;
    }

    private void readSystemSetting() {
        reader.read(new BleReader.SystemSettingCallback() {
            @Override
            public void onReadComplete(LocalError error, DataClassId readAt, SystemSettingModel model) {
                // Any code other than ERROR_NONE counts as a read failure, and no write or server
                // call follows.
                if (error != LocalError.ERROR_NONE) {
                    onReadError(error);
                    LogUtils.f("SystemSetting read fail");
                } else {
                    updateSystemSetting(model);
                    LogUtils.f("SystemSetting read success");
                }
            }
        });
    }

    private void updateSystemSetting(SystemSettingModel model) {
        boolean isTransferDevice;

        if (mChangeUser) {
            // 別ユーザーでの書き出しは無条件で上書き
            isTransferDevice = true;
        } else {
            // ゾーンアラーム・振動設定の新しい方の更新日時とサーバーの更新日時の比較
            String serverDtStr = PreferencesUtils.getString(PreferencesKey.SETTING_DEVISE_UPDATED_AT);

            // Takes the later of the two device timestamps, e.g. zone alarm 100 and vibration 200
            // give 200; equal values give that same value.
            long m = model.getZoneAlarmUpdateAt() < model.getVibrationSettingUpdateAt() ? model.getVibrationSettingUpdateAt() : model.getZoneAlarmUpdateAt();
            // The result decides the direction: true copies preferences onto the device, false
            // sends the device's values to the server.
            isTransferDevice = DateTimeConvertHelper.isServerUpdateAtLatest(m , serverDtStr);
        }

        if (isTransferDevice) {
            // Webプリファレンスの内容を本体に書き込む
            if(writeSystemSettingModel(model)) {
                WebResponseEntity response = updateServerDeviceInfo(model);
                if (response != null && response.isOk()) {
                    writeSystemSetting(model);
                } else {
                    // A null response is reported as WEB_COMMUNICATION_FAIL; otherwise the
                    // response's own error is passed on.
                    LocalError error = response == null ? LocalError.WEB_COMMUNICATION_FAIL : response.getLocalError();
                    onWriteError(error);
                    LogUtils.f("SystemSetting write fail");
                }
            } else {
                writeSystemSetting(model);
            }
        } else {
            // 本体の内容をWebプリファレンスに書き込む
            WebResponseEntity response = updateServerDeviceInfo(model);
            if (response != null && response.isOk()) {
                onWriteAfter(response.getLocalError());
                LogUtils.f("SystemSetting write success");
            } else {
                LocalError error = response == null ? LocalError.WEB_COMMUNICATION_FAIL : response.getLocalError();
                onWriteError(error);
                LogUtils.f("SystemSetting write fail");
            }
        }
    }

    private void writeSystemSetting(SystemSettingModel model) {
        writer.write(model, new BleWriteProgressCallback() {
            @Override
            public void onProgress(LocalError error, DataClassId writeAt, int percentage, boolean isComplete) {
                // The error alone picks the hook; percentage and isComplete are not consulted, so
                // each successful progress report reaches onWriteAfter.
                if (!error.isSuccess()) {
                    onWriteError(error);
                    LogUtils.f("SystemSetting write fail");
                } else {
                    onWriteAfter(error);
                    LogUtils.f("SystemSetting write success");
                }
            }
        });
    }

    // ゾーンアラームが未設定(NONE)の場合に true を返す
    private boolean writeSystemSettingModel(SystemSettingModel model) {
        boolean ret = true;
        String ledString = PreferencesUtils.getString(PreferencesKey.DEVICE_LED);
        // A setting missing from preferences leaves the device's read value in the model; the LED
        // preference is parsed as an integer and mapped through LED.order.
        if (ledString != null) {
            model.setLED(LED.order(Integer.parseInt(ledString)));
        }

        // Only the string "1" enables vibration; a missing or different value disables it.
        model.setVibration("1".equals(PreferencesUtils.getString(PreferencesKey.DEVICE_VIBRATION)));

        model.setVibrationForPS600(Vibration.makeEnumSet(PreferencesUtils.getLong(PreferencesKey.VIBRATION_FLAG_DETAIL)));

        model.setLanguage(Language.fromString(PreferencesUtils.getString(PreferencesKey.LANGUAGE)));

        // Any value other than "metric_system", including a missing one, selects YARD.
        model.setUnit("metric_system".equals(PreferencesUtils.getString(PreferencesKey.UNIT_SYSTEM)) ? Unit.METER : Unit.YARD);

        // 24時間制オプション
        String timeStyle = PreferencesUtils.getString(PreferencesKey.TIME_STYLE);
        // A missing time style keeps the device's clock flag; "24" sets true and any other value
        // sets false.
        if (timeStyle != null) {
            model.setClock(timeStyle.equals("24") ? true : false);
        }

        // A stored zone alarm of NONE leaves the device's own zone alarm in the model.
        if(ZoneAlarm.getZoneAlarm(PreferencesUtils.getLong(PreferencesKey.INFORMATION_ZONE)) != ZoneAlarm.NONE) {
            model.setZoneAlarm(ZoneAlarm.getZoneAlarm(PreferencesUtils.getLong(PreferencesKey.INFORMATION_ZONE)));
            ret = false;
        }
        return ret;
    }

    private WebResponseEntity updateServerDeviceInfo(SystemSettingModel model) {

        // LED
        String led = LED.getString(model.getLED());
        // 振動
        String vibration = model.getVibration() ? "1" : "0";
        // 詳細振動
        String vibrationDetailFlag = (model.getVibrationForPS600() != null)
                ? Vibration.makeString(model.getVibrationForPS600()) : null;
        String zublalarm = ZoneAlarm.getString(model.getZoneAlarm());
        // LED, vibration, vibration detail (null when the model has none) and zone alarm go to the
        // server as strings; callers treat a null return as a communication failure.
        return new WebAppDevices(mActivity).updateData( false, led, vibration, vibrationDetailFlag,  zublalarm );
    }

    /**
     * Hooks called with the final result of a writeback; empty here and overridden by the subclass
     * that runs this helper.
     */
    protected void onReadError(LocalError error) {
        // 本体からの読み込み失敗時
    }
    protected void onWriteError(LocalError error) {
        // 書き込み失敗時
    }
    protected void onWriteAfter(LocalError error) {
        // 書き込み成功時
    }
}
