/*
 * Shared base for the alarm-setting web requests: it turns a parsed alarm-setting response into
 * five work-table rows. storeResult walks alarm slots 1 to 5, picks the matching getter, converts
 * each alarm with setAlarm and inserts the row through WorkAlarmSettingRecordsModel. It does not
 * clear the table itself, so callers delete the existing rows first; otherwise earlier sets would
 * be kept alongside the new ones.
 */
package com.epson.pulsenseview.application.WebAppAlarmApp;

import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.entity.sqlite.WorkAlarmSettingRecordEntity;
import com.epson.pulsenseview.entity.web.WebAlarmSettingEntity;
import com.epson.pulsenseview.entity.web.alarm;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkAlarmSettingRecordsModel;
import com.epson.pulsenseview.utility.LogUtils;

/**
 * アプリ内部からこのサーバーのAPI実行して、結果を取得する為の仕様クラスです。
 *
 */
public class BaseAlarmSetting extends EpsonWebRequestSpecImpl
        implements EpsonWebRequestSpec {

    public void storeResult(Database database, WebAlarmSettingEntity entity){
        // The loop index is also the stored alarm number, so the slot read with getAlarm3 is saved
        // with alarmNo 3.
        for (int idx = 1; idx <= 5; idx++) {
            alarm alarm = null;
            switch (idx) {
                case 1:
                    alarm = entity.getAlarm1();
                    break;
                case 2:
                    alarm = entity.getAlarm2();
                    break;
                case 3:
                    alarm = entity.getAlarm3();
                    break;
                case 4:
                    alarm = entity.getAlarm4();
                    break;
                case 5:
                    alarm = entity.getAlarm5();
                    break;
            }

            WorkAlarmSettingRecordsModel.insertOne(database, setAlarm(idx, alarm));
        }
    }

    /**
     * Copies one alarm's fields into a new record entity; alarmNo comes from the caller, not from
     * the alarm.
     */
    private WorkAlarmSettingRecordEntity setAlarm(int alarmNo, alarm alarm){
        WorkAlarmSettingRecordEntity entityAlarm = new WorkAlarmSettingRecordEntity();
        entityAlarm.setAlarmNo((long) alarmNo);
        entityAlarm.setEnableFlag(alarm.getEnable_flag());
        entityAlarm.setAlarmTime(alarm.getAlarm_time());

        LogUtils.d("Alarm Check :setAlarm()moveDay = " + alarm.getMove_day());

        entityAlarm.setMoveDay(alarm.getMove_day());
        entityAlarm.setCheckWindow(alarm.getCheck_window());
        entityAlarm.setDeleteFlag(alarm.getDelete_flag());

        return entityAlarm;
    }
}
