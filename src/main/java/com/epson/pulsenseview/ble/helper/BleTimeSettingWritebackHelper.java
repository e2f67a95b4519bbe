/*
 * Overwrites the device's clock with the phone's current time. writeback ignores both of its
 * arguments and starts a BLE read. On success, currentTimeSetting fills the read model and it is
 * written back. Each outcome goes to one of three empty protected hooks overridden by subclasses
 * such as TimeSetting. currentTimeSetting is static, so it can fill any TimeSettingModel by
 * itself.
 */
package com.epson.pulsenseview.ble.helper;

import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.controller.BleWriter;
import com.epson.pulsenseview.ble.model.TimeSettingModel;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.ble.utility.SimpleTime;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;

import java.util.Date;
import java.util.TimeZone;

/**
 * 本体の時刻設定を現在時刻で上書きするヘルパー
 */
public class BleTimeSettingWritebackHelper implements IWritebackHelper {
    private BleReader reader = new BleReader();
    private BleWriter writer = new BleWriter();

    /**
     * Date and time are taken from UTCCalendarUtils for one captured instant, so both describe the
     * same moment.
     */
    public static void currentTimeSetting( TimeSettingModel model ) {
        Date now = new Date();
        TimeZone tz = TimeZone.getDefault();

        // 日付
        model.setDate( new SimpleDate(UTCCalendarUtils.getYear(now), UTCCalendarUtils.getMonth(now), UTCCalendarUtils.getDayOfMonth(now)) );

        // 時間
        model.setTime( new SimpleTime(UTCCalendarUtils.getHourOfDay(now), UTCCalendarUtils.getMinute(now), UTCCalendarUtils.getSecond(now)) );

        // タイムゾーン・夏時間は15分単位
        model.setTimeZone(tz.getRawOffset()/(15 * 60 * 1000));
        // Offsets are counted in 900,000 ms steps, e.g. a +9:00 raw offset gives 36 and a one-hour
        // DST saving gives 4; integer division drops any remainder. DST counts only when the zone
        // is in daylight time at this instant, otherwise 0.
        if (tz.inDaylightTime(now)) {
            model.setDstOffset(tz.getDSTSavings()/(15 * 60 * 1000));
        } else {
            model.setDstOffset(0);
        }
        LogUtils.f( LogUtils.m() + ":時刻設定開始:" + model.getDate() + " " + model.getTime() + ":" + model.getTimeZone() + ":" + model.getDstOffset());

    }

    /**
     * Neither argument is used; once the read succeeds, the device time is overwritten
     * unconditionally.
     */
    @Override public final void writeback(FragmentActivity activity, boolean changeUser) {
        readTimeSetting();
    }

    private void readTimeSetting() {
        reader.read(new BleReader.TimeSettingCallback() {
            @Override
            public void onReadComplete(LocalError error, DataClassId readAt, TimeSettingModel model) {
                // A failed read ends the writeback without writing.
                if (error != LocalError.ERROR_NONE) {
                    onReadError(error);
                    LogUtils.f("TimeSetting read fail");
                } else {
                    updateTimeSetting(model);
                    LogUtils.f("TimeSetting read success");
                }
            }
        });
    }

    private void updateTimeSetting(TimeSettingModel model) {
        // The model obtained by the read is filled with the current time and then sent back to the
        // device.
        currentTimeSetting(model);
        writeTimeSetting(model);
    }

    private void writeTimeSetting(TimeSettingModel model) {
        writer.write(model, new BleWriteProgressCallback() {
            @Override
            public void onProgress(LocalError error, DataClassId writeAt, int percentage, boolean isComplete) {
                // The error code alone decides between the failure and success hooks.
                if (!error.isSuccess()) {
                    onWriteError(error);
                    LogUtils.f("Target write fail");
                } else {
                    onWriteAfter(error);
                    LogUtils.f("Target write success");
                }
            }
        });
    }

    protected void onReadError(LocalError error) {
        // 本体からの読み込み失敗時
    }
    protected void onWriteError(LocalError error) {
        // 本体への書き込み失敗時
    }
    protected void onWriteAfter(LocalError error) {
        // 本体への書き込み成功時
    }
}
