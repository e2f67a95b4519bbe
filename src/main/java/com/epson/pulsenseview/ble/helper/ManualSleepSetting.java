/*
 * Ties the manual sleep setting writeback to a BleActivationHelper. Each of the three hooks (read
 * failure, write failure, completion) logs a line and passes its error to helper.onWriteBack. The
 * helper therefore gets every outcome through one method, with the error code as the only value
 * that differs.
 */
package com.epson.pulsenseview.ble.helper;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.utility.LogUtils;

class ManualSleepSetting extends BleManualSleepSettingWritebackHelper {

    /**
     * Receives every outcome; set once in the constructor.
     */
    private BleActivationHelper helper;

    public ManualSleepSetting(BleActivationHelper helper) {
        this.helper = helper;
    }

    @Override
    protected void onReadError(LocalError error) {
        LogUtils.f("ManualSleepSetting onReadError");
        this.helper.onWriteBack(error);
    }

    @Override
    protected void onWriteError(LocalError error) {
        LogUtils.f("ManualSleepSetting onWriteError");
        this.helper.onWriteBack(error);
    }

    @Override
    protected void onWriteAfter(LocalError error) {
        LogUtils.f("ManualSleepSetting Writback complete");
        this.helper.onWriteBack(error);
    }
}
