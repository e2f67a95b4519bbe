/*
 * Sums BLE time over bleBegin and bleEnd pairs: bleBegin takes a lap on the upload-service BLE
 * tag, and bleEnd adds the value of the next lap to bleTime until bleClear resets it.
 */
package com.epson.pulsenseview.service.upload;

import com.epson.pulsenseview.helper.TimeMeasurementHelper;

public class Measurement {
    private long bleTime = 0;


    public long getBleTime() {
        return bleTime;
    }

    public void bleClear() {
        bleTime = 0;
    }

    public void bleBegin() {
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_UPLOAD_SERVICE_BLE, null);
    }

    public void bleEnd() {
        bleTime += TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_UPLOAD_SERVICE_BLE, null);
    }

}
