/*
 * Reports the goal writeback to a BleActivationHelper. Each of the three hooks inherited from
 * BleTargetWritebackHelper logs a line and passes its error to helper.onWriteBack. Failures and
 * success therefore all reach that one method.
 */
package com.epson.pulsenseview.ble.helper;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.utility.LogUtils;

class Target extends BleTargetWritebackHelper {

    /**
     * Receives every outcome; set once in the constructor.
     */
    private BleActivationHelper helper;

    public Target(BleActivationHelper helper) {
            this.helper = helper;
        }

    @Override
    protected void onReadError(LocalError error) {
        LogUtils.f("Target onReadError");
        this.helper.onWriteBack(error);
    }

    @Override
    protected void onWriteError(LocalError error) {
        LogUtils.f("Target onWriteError");
        this.helper.onWriteBack(error);
    }

    @Override
    protected void onWriteAfter(LocalError error) {
        LogUtils.f("Target Writback complete");
        this.helper.onWriteBack(error);
    }
}
