package com.epson.pulsenseview.wellnesscommunication.callback;

import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.utility.HandlerThreadHelper;

/**
 * Called once per advertisement found during a scan, or once with null values when the scan
 * cannot start.
 */
public interface ScanCallback {

    void onScan(Peripheral peripheral, byte[] advertisementData, Result result);

    /**
     * Delivers the result on the shared HandlerThreadHelper thread. A null callback is skipped.
     */
    class Caller {
        public static void post(final ScanCallback callback, final Peripheral peripheral, final byte[] advertisementData, final Result result) {
            if (callback == null) return;
            HandlerThreadHelper.INSTANCE.post(new Runnable() {
                @Override
                public void run() {
                    callback.onScan(peripheral, advertisementData, result);
                }
            });
        }
    }
}
