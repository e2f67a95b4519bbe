/*
 * Reads cached data for today only, ignoring the stored start date for the request itself. On
 * success it stores that day and then reads the daily summary. On failure it shows an error for
 * screen-transition or update-button requests. In either case it forwards the full argument set to
 * UploadSequence2Task1U, including the start date and day count it did not use for the cache read.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

public class UpdateTask6C implements ICallbackTask {

    private final static String TASK_ID = UpdateTask6C.class.getSimpleName();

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
        LogUtils.d("[PERFORMANCE_DATA_SYNC] キャッシュ取得開始");
        Date today = context.getArgDate(requestId, ARG_TODAY);
        // Start date and day count are not read here; the cache request always covers the single
        // day at today.
        context.getCache(today, 1L, requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] キャッシュ取得終了");
        // Start date and day count are read only to be passed on to the upload step.
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestId, ARG_NUMBER_OF_DAYS);
        Date today = context.getArgDate(requestId, ARG_TODAY);

        if (MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {
            // 取得成功時
            context.receiveEntity(today, 1L, requestId);
            // receiveDailySummary is called after receiveEntity has stored today's data.
            context.receiveDailySummary();
        } else {
            // 取得失敗時
            if (context.getAccessor().isScreenTransitionSequenceRequest(requestId)
                    || context.getAccessor().isUpdateSequenceRequest(requestId)) {
                context.showErrorAlert(context.getAccessor().getLastError(requestId));
            }
        }
        UploadSequence2Task1U.setArgs(context.getAccessor(), requestId, startDate, numberOfDays, today);
        context.getAccessor().send(requestId, new UploadSequence2Task1U());
    }

}
