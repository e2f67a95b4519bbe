/*
 * Connects the alarm-setting writeback to the activation sequence. Each of its three hooks (read
 * error, write error, write completion) logs the event and passes the LocalError to
 * BleActivationHelper.onWriteBack, which then advances to the next step or fails.
 */
package com.epson.pulsenseview.ble.helper;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.utility.LogUtils;

class AlarmSetting extends BleAlarmSettingWritebackHelper {
    private BleActivationHelper helper;

    public AlarmSetting(BleActivationHelper helper) {
        this.helper = helper;
    }

    @Override
    protected void onReadError(LocalError localError) {
        LogUtils.f("AlarmSetting onReadError");
        helper.onWriteBack(localError);
    }

    @Override
    protected void onWriteError(LocalError localError) {
        LogUtils.f("AlarmSetting onWriteError");
        helper.onWriteBack(localError);
    }

    @Override
    protected void onWriteAfter(LocalError localError) {
        LogUtils.f("AlarmSetting Writback complete");
        helper.onWriteBack(localError);
    }
}
