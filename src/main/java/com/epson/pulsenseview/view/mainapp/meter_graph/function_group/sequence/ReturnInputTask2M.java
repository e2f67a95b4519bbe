/*
 * Second step of the data-fetch sequence: fetches merged daily summary data for exactly one day,
 * the stored today date, and applies it to the context on success. Whatever the result, it forces
 * a wellness refresh only when the selected term is today, and then ends without chaining another
 * task.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.MeterStatus;

import java.util.Date;

/**
 * データ取得シーケンス：本日
 */
public class ReturnInputTask2M implements ICallbackTask {

    private static final String TASK_ID = ReturnInputTask2M.class.getSimpleName();

    private static final String ARG_TODAY = "today";

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestId) {
        Date startDate = context.getArgDate(requestId, ARG_TODAY);
        // The range is fixed at one day that starts and ends on the stored date, so setArgs only
        // needs to store the today argument.
        Long numberOfDays = 1L;
        Date today = startDate;
        context.getDailySummaryMergedData(startDate, numberOfDays, today, requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        Date startDate = context.getArgDate(requestId, ARG_TODAY);
        Long numberOfDays = 1L;

        if (MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {
            context.receiveEntity(startDate, numberOfDays, requestId);
        }

        // 本日のWellnessを更新
        if (context.isSelectedTermToday()) {
            context.refreshWellnessForce(true);
        }

        // シーケンス終了
    }

    public static void setArgs(CallbackTaskAccessor accessor, String requestId, Date today) {
        String taskRequestId = accessor.generateRequestID(requestId, TASK_ID);
        accessor.putArgDate(taskRequestId, ARG_TODAY, today);
    }
}
