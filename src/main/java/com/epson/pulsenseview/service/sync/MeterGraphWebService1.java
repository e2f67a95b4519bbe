/*
 * Gives this service subclass its own static list of cancelled request ids and a static way to
 * cancel one. requestCancel records the id, then starts the service with a CANCEL request carrying
 * that id. getCancelRequestList returns this class's list, so cancellations here stay apart from
 * MeterGraphWebService2's.
 */
package com.epson.pulsenseview.service.sync;

import android.content.Context;
import android.content.Intent;

import com.epson.pulsenseview.constant.MeterData;
import com.epson.pulsenseview.entity.meter.MeterGraphServiceRequestEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.utility.ForegroundServiceUtils;

import java.util.ArrayList;
import java.util.List;

public class MeterGraphWebService1 extends MeterGraphWebService {

    private static List<String> cancelRequestList = new ArrayList<>();

    @Override
    public List<String> getCancelRequestList() {
        return cancelRequestList;
    }

    public static void requestCancel(String requestId) {
        // The list doubles as the lock, so recording the id and sending the intent form one step
        // for any code that synchronizes on it.
        synchronized (cancelRequestList) {
            // Added before the intent goes out, so the id is already listed when the service can
            // receive the CANCEL request.
            cancelRequestList.add(requestId);
            Context context = Global.getContext();
            Intent intent = new Intent(context, MeterGraphWebService1.class);
            MeterGraphServiceRequestEntity request = new MeterGraphServiceRequestEntity();
            request.setMeterData(MeterData.CANCEL);
            request.setRequestId(requestId);
            intent.putExtra("request", request);

            ForegroundServiceUtils.startForegroundService(context, intent);
        }
    }
}
