/*
 * Runs the first step of a data-fetch sequence by requesting merged daily summary data for a
 * stored date range. On a successful response it hands the result to the context and forces a
 * wellness refresh. Arguments are not passed to the task directly: setArgs stores them under a
 * request id derived from the caller's id and this task's id, and both callbacks read them back.
 * When the range is anything other than the single day today, it chains ReturnInputTask2M so that
 * today's data is fetched on its own.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;

import java.util.Date;

/**
 * データ取得シーケンス：from
 */
public class ReturnInputTask1M implements ICallbackTask {

    /**
     * The simple class name; setArgs combines it with the parent request id to key the stored
     * arguments.
     */
    private static final String TASK_ID = ReturnInputTask1M.class.getSimpleName();

    private static final String ARG_START_DATE = "startDate";
    private static final String ARG_NUMBER_OF_DAYS = "numberOfDays";
    private static final String ARG_TODAY = "today";

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestId) {
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestId, ARG_NUMBER_OF_DAYS);
        Date today = context.getArgDate(requestId, ARG_TODAY);
        context.getDailySummaryMergedData(startDate, numberOfDays, today, requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestId, ARG_NUMBER_OF_DAYS);
        Date today = context.getArgDate(requestId, ARG_TODAY);

        if (MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {
            context.receiveEntity(startDate, numberOfDays, requestId);
            LogUtils.d("refreshWellnessForceXXX");
            context.refreshWellnessForce(true);
        }

        // 処理継続確認
        // まだ本日が含まれていない場合
        if (CalendarUtils.equalDays(startDate, today) == false
                || numberOfDays != 1) {
            // Example: startDate on the same day as today with numberOfDays 1 skips this.
            // startDate equal to today with numberOfDays 7, or any earlier startDate, stores today
            // and queues the today-only task. numberOfDays is unboxed for the != test, so it must
            // not be null here.
            ReturnInputTask2M.setArgs(context.getAccessor(), requestId, today);
            context.getAccessor().send(requestId, new ReturnInputTask2M());
        }

        // シーケンス終了
    }

    public static void setArgs(CallbackTaskAccessor accessor, String requestId, Date startDate, Long numberOfDays, Date today) {
        String taskRequestId = accessor.generateRequestID(requestId, TASK_ID);
        accessor.putArgDate(taskRequestId, ARG_START_DATE, startDate);
        accessor.putArgLong(taskRequestId, ARG_NUMBER_OF_DAYS, numberOfDays);
        accessor.putArgDate(taskRequestId, ARG_TODAY, today);
    }
}
