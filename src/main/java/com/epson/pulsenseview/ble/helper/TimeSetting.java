/*
 * Reports the clock writeback to a BleActivationHelper. Each of the three hooks inherited from
 * BleTimeSettingWritebackHelper logs a line and forwards its error to helper.onWriteBack. Read
 * failure, write failure and success all go through that single method.
 */
package com.epson.pulsenseview.ble.helper;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.utility.LogUtils;

class TimeSetting extends BleTimeSettingWritebackHelper {

    /**
     * Receives every outcome; set once in the constructor.
     */
    private BleActivationHelper helper;

    public TimeSetting(BleActivationHelper helper) {
        this.helper = helper;
    }

    @Override
    protected void onReadError(LocalError error) {
        LogUtils.f("TimeSetting onReadError");
        this.helper.onWriteBack(error);
    }

    @Override
    protected void onWriteError(LocalError error) {
        LogUtils.f("TimeSetting onWriteError");
        this.helper.onWriteBack(error);
    }

    @Override
    protected void onWriteAfter(LocalError error) {
        LogUtils.f("TimeSetting Writback complete");
        this.helper.onWriteBack(error);
    }
}
