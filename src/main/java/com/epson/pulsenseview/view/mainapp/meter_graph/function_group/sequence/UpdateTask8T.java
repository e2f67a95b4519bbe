/*
 * Writes the time back through writebackTime. If that fails, it shows an error for
 * screen-transition or update-button requests. The step does not use its three stored arguments
 * itself; it reads them on the reply only to pass them to UpdateTask5S. A failed time write
 * therefore never stops the chain from moving on to the simple summary fetch.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

public class UpdateTask8T implements ICallbackTask {

    private final static String TASK_ID = UpdateTask8T.class.getSimpleName();

    private static final String ARG_START_DATE = "startDate";
    private static final String ARG_NUMBER_OF_DAYS = "numberOfDays";
    private static final String ARG_TODAY = "today";

    public static void setArgs(
            CallbackTaskAccessor accessor,
            String baseRequestId,
            Date startDate,
            Long numberOfDays,
            Date today) {
        String requestId = accessor.generateRequestID(baseRequestId, TASK_ID);

        accessor.putArgDate(requestId, ARG_START_DATE, startDate);
        accessor.putArgLong(requestId, ARG_NUMBER_OF_DAYS, numberOfDays);
        accessor.putArgDate(requestId, ARG_TODAY, today);
    }

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] 時刻設定開始");
        // The request carries only the request id; no dates are needed to write the time.
        context.writebackTime(requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] 時刻設定終了");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestId, ARG_NUMBER_OF_DAYS);
        Date today = context.getArgDate(requestId, ARG_TODAY);

        // There is no success branch: a SUCCESS result simply continues to the next step.
        if (!MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {
            // 設定失敗時

            if (context.getAccessor().isScreenTransitionSequenceRequest(requestId) ||
                    context.getAccessor().isUpdateSequenceRequest(requestId)) {
                context.showErrorAlert(context.getAccessor().getLastError(requestId));
            }
        }
        // Reached after success and failure alike, with the arguments unchanged.
        UpdateTask5S.setArgs(context.getAccessor(), requestId, startDate, numberOfDays, today);
        context.getAccessor().send(requestId, new UpdateTask5S());
    }

}
