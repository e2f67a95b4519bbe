/*
 * Reads the alarm setting model from the device over BLE, fills its alarm slots from the work
 * alarm rows in the local SQLite database, and writes the model back to the device. The steps are
 * chained through callbacks: a successful read calls updateAlarmSetting, and that starts the
 * write. A failed read stops the chain before anything is written. Outcomes go to the three
 * protected hooks, whose bodies are empty here.
 */
package com.epson.pulsenseview.ble.helper;

import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.controller.BleWriter;
import com.epson.pulsenseview.ble.model.Alarm;
import com.epson.pulsenseview.ble.model.AlarmSettingModel;
import com.epson.pulsenseview.ble.utility.SimpleTime;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.sqlite.WorkAlarmSettingRecordEntity;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkAlarmSettingRecordsModel;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.List;

public class BleAlarmSettingWritebackHelper implements  IWritebackHelper {

    BleReader reader = new BleReader();
    BleWriter writer = new BleWriter();

    @Override
    public final void writeback(FragmentActivity activity, boolean changeUser) {
        readAlarmSetting();
    }

    /**
     * Only ERROR_NONE moves on. The read result is the object that is edited and written, so any
     * field updateAlarmSetting does not set goes back to the device as it was read.
     */
    private void readAlarmSetting(){
        reader.read(new BleReader.AlarmSettingCallback() {
            @Override
            public void onReadComplete(LocalError error, DataClassId dataClassId, AlarmSettingModel result) {
                if(error != LocalError.ERROR_NONE){
                    LogUtils.f("AlarmSetting read fail");

                    onReadError(error);
                    return;
                }

                LogUtils.f("AlarmSetting read success");

                updateAlarmSetting(result);
            }
        });
    }

    /**
     * Database row i fills alarm slot i, and slots from the row count up to index 4 get a disabled
     * alarm. For example, with two rows, slots 0 and 1 come from the rows and slots 2, 3 and 4 are
     * disabled.
     */
    private void updateAlarmSetting(AlarmSettingModel model) {

        // The row order returned by selectAll decides which slot each alarm lands in.
        List<WorkAlarmSettingRecordEntity> list = WorkAlarmSettingRecordsModel.selectAll(Database.open(true));

        int maxItemCount = list.size();
        Alarm alarm = new Alarm();

        boolean enabled ;
        int weeks;
        int window ;

        for(int i = 0 ;  i < maxItemCount; ++i){
            WorkAlarmSettingRecordEntity ent = list.get(i);

            enabled = ent.getEnableFlag().equals("1"); // enabled only if the enable flag is on and the record is not deleted
            if(enabled && ent.getDeleteFlag().equals("1")){
                enabled = false;
            }

            alarm.setEnabled(enabled);

            String moveDay = ent.getMoveDay();
            LogUtils.d("Alarm Check :" + "updateAlarmSetting()" + "moveDay = " + moveDay);

            weeks = 0;
            // moveDay is read as seven '0' or '1' characters, and character a sets bit a. For
            // example, "1010000" sets bits 0 and 2, so weeks = 5. A string shorter than seven
            // characters throws from charAt.
            for(int a = 0; a < 7; ++a){
                if(moveDay.charAt(a) == '1'){
                    weeks |= (1 << a);
                }
            }
            alarm.setWeeks(weeks);

            String alarmTime =  ent.getAlarmTime();
            SimpleTime time = new SimpleTime();
            // alarmTime must be "H:M" text with numeric parts. For example, "06:30" parses to 6
            // and 30. A value without a colon, or with non-numeric parts, throws.
            String hhmm[] = alarmTime.split(":");
            time.setHour(Integer.parseInt(hhmm[0]));
            time.setMinute(Integer.parseInt(hhmm[1]));
            alarm.setHour(time.getHour());
            alarm.setMinute(time.getMinute());


            window = Integer.parseInt(ent.getCheckWindow());
            // Only 0 to 60 inclusive is accepted. Any other value is logged, and setWindow is
            // skipped for this row.
            if(0 <= window && window <= 60){
                alarm.setWindow(window);
            } else {
                LogUtils.e("invalid value: alarmWindow = " + window);
            }

            model.setAlarm(i, alarm);
        }

        alarm.setEnabled(false);
        for(int i = maxItemCount; i < 5; ++i) {
            model.setAlarm(i, alarm);
        }

        writeAlarmSetting(model);
    }

    private void writeAlarmSetting(AlarmSettingModel model){
        writer.write(model, new BleWriteProgressCallback() {
            @Override
            public void onProgress(LocalError error, DataClassId dataClassId, int processSize, boolean isFinished) {
                if(!error.isSuccess()){
                    onWriteError(error);

                    LogUtils.f("AlarmSetting write fail");

                    return;
                }

                onWriteAfter(error);

                LogUtils.f("AlarmSetting write success");
            }
        });
    }

    /**
     * A subclass overrides these to react to each outcome. Without an override, results are only
     * logged.
     */
    protected void onReadError(LocalError error) {
    }

    protected void onWriteAfter(LocalError error) {
    }

    protected void onWriteError(LocalError error) {
    }
}
