/*
 * Reports the system setting writeback to a BleActivationHelper. Each of the three hooks inherited
 * from BleSystemSettingWritebackHelper logs a line and forwards its error to helper.onWriteBack.
 * Read failure, write failure and success all arrive at that one method.
 */
package com.epson.pulsenseview.ble.helper;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.utility.LogUtils;

class SystemSetting extends BleSystemSettingWritebackHelper {

    /**
     * Receives every outcome; set once in the constructor.
     */
    private BleActivationHelper helper;

    public SystemSetting(BleActivationHelper helper) {
        this.helper = helper;
    }

    @Override
    protected void onReadError(LocalError error) {
        LogUtils.f("SystemSetting onReadError");
        this.helper.onWriteBack(error);
    }

    @Override
    protected void onWriteError(LocalError error) {
        LogUtils.f("SystemSetting onWriteError");
        this.helper.onWriteBack(error);
    }

    @Override
    protected void onWriteAfter(LocalError error) {
        LogUtils.f("SystemSetting Writback complete");
        this.helper.onWriteBack(error);
    }
}
