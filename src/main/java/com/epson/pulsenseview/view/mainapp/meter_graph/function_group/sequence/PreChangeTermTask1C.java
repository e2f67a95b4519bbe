/*
 * Standalone cache fetch for a term using fetch target type 2: it stores the entity when the
 * response succeeds, may show an error when it fails, and always refreshes the display. It queues
 * no follow-up task, so the sequence ends here.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.MeterStatus;

import java.util.Date;

/**
 * 期間変更のシーケンス補助
 */
public class PreChangeTermTask1C implements ICallbackTask {
    private static final String TASK_ID = "PreChangeTermTask1C";  // Task-IDとしてクラス名を用いる
    private static final String ARG_START_DATE = "startDate";
    private static final String ARG_NUMBER_OF_DAYS = "numberOfDays";
    private static final String ARG_TODAY = "today";

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestID) {
        // キャッシュ
        Date startDate = context.getArgDate(requestID, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestID, ARG_NUMBER_OF_DAYS);
        // Type 2 differs from the type 1 used by the cache request in ChangeTermTask1C.
        context.getCache(startDate, numberOfDays, requestID, 2);

    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestID) {
        Date startDate = context.getArgDate(requestID, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestID, ARG_NUMBER_OF_DAYS);
        if(MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestID))) {
            context.receiveEntity(startDate, numberOfDays, requestID);
        } else if(context.getAccessor().isScreenTransitionSequenceRequest(requestID) || context.getAccessor().isUpdateSequenceRequest(requestID)) {
            context.showErrorAlert(context.getAccessor().getLastError(requestID));
        }
        // The meter refresh is skipped when the displayed entity can stand for the new one; the
        // graph is always refreshed.
        context.refreshWellness(true);

        // 工程作成(何もしない)
    }

    public static void setArgs(CallbackTaskAccessor accessor, String requestID, Date startDate, Long numberOfDays, Date today) {
        // The keys match the ones both callbacks read back; a missing startDate reads as now and a
        // missing numberOfDays as 0.
        String newRequestID = accessor.generateRequestID(requestID, TASK_ID);
        accessor.putArgDate(newRequestID, ARG_START_DATE, startDate);
        accessor.putArgLong(newRequestID, ARG_NUMBER_OF_DAYS, numberOfDays);
        accessor.putArgDate(newRequestID, ARG_TODAY, today);
    }
}
