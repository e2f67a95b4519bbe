/*
 * Reads the manual sleep setting from the device over BLE, replaces its start and end times with
 * the times saved in preferences, and writes the model back. A successful read triggers the update
 * and then the write. A read failure stops before anything is written. Outcomes reach the three
 * protected hooks, which have empty bodies here.
 */
package com.epson.pulsenseview.ble.helper;

import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.controller.BleWriter;
import com.epson.pulsenseview.ble.model.ManualSleepSettingModel;
import com.epson.pulsenseview.ble.utility.SimpleTime;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

public class BleManualSleepSettingWritebackHelper implements  IWritebackHelper {

    BleReader reader = new BleReader();
    BleWriter writer = new BleWriter();

    @Override
    public final void writeback(FragmentActivity activity, boolean changeUser) {
        readManualSleepSetting();
    }

    private void readManualSleepSetting(){
        reader.read(new BleReader.ManualSleepSettingCallback() {
            @Override
            public void onReadComplete(LocalError error, DataClassId dataClassId, ManualSleepSettingModel result) {
                // Only ERROR_NONE leads to the update and write. The read model is the object that
                // is later written.
                if(error != LocalError.ERROR_NONE){
                    onReadError(error);

                    LogUtils.f("ManualSleepSetting read fail");

                    return;
                }

                updateManualSleepSetting(result);

                LogUtils.f("ManualSleepSetting read success");
            }
        });
    }

    private void updateManualSleepSetting(ManualSleepSettingModel model) {
        // ":00" is appended before parsing, so a stored "23:30" is passed to SimpleTime as
        // "23:30:00".
        String value = PreferencesUtils.getString(PreferencesKey.SLEEP_START_TIME);
        try{
            model.setStartTime(new SimpleTime(value + ":00"));
        }
        catch(IllegalArgumentException e){
            e.printStackTrace();
            LogUtils.e("invalid value: sleepStartTime = " + value);
        }

        value = PreferencesUtils.getString(PreferencesKey.SLEEP_END_TIME);
        try{
            model.setEndTime(new SimpleTime(value + ":00"));
        } catch (IllegalArgumentException e){
            e.printStackTrace();
            LogUtils.e("invalid value: sleepEndTime = " + value);
        }

        // The write always runs. If both times were rejected, the device receives its own times
        // back.
        writeManualSleepSetting(model);
    }

    private void writeManualSleepSetting(ManualSleepSettingModel model){
        writer.write(model, new BleWriteProgressCallback() {
            @Override
            public void onProgress(LocalError error, DataClassId dataClassId, int processSize, boolean isFinished) {
                if(!error.isSuccess()){
                    onWriteError(error);

                    LogUtils.f("ManualSleepSetting write fail");

                    return;
                }

                onWriteAfter(error);

                LogUtils.f("ManualSleepSetting write success");
            }
        });
    }

    /**
     * A subclass overrides these hooks. Without an override, results are only logged.
     */
    protected void onReadError(LocalError error) {
    }

    protected void onWriteAfter(LocalError error) {
    }

    protected void onWriteError(LocalError error) {
    }
}
