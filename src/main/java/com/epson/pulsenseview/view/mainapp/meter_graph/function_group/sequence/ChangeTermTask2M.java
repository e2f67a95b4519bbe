/*
 * Second step of a term change: requests the merged daily summary for the chosen term, stores it
 * on success and force-refreshes the meter and graph. When the accessor's change-term interrupt
 * flag is set, it clears the flag and queues ChangeTermTask3M to fetch today's summary; otherwise
 * the sequence ends here.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.MeterStatus;

import java.util.Date;

/**
 * 期間変更のシーケンス補助
 * 期間変更をユーザーがしたときのシーケンス
 */
public class ChangeTermTask2M implements ICallbackTask {
    private static final String TASK_ID = "ChangeTermTask2M";  // Task-IDとしてクラス名を用いる
    private static final String ARG_START_DATE = "startDate";
    private static final String ARG_NUMBER_OF_DAYS = "numberOfDays";
    private static final String ARG_TODAY = "today";

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestID) {
        Date startDate = context.getArgDate(requestID, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestID, ARG_NUMBER_OF_DAYS);
        Date today = context.getArgDate(requestID, ARG_TODAY);
        context.getDailySummaryMergedData(startDate, numberOfDays, today, requestID);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestID) {
        Date startDate = context.getArgDate(requestID, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestID, ARG_NUMBER_OF_DAYS);
        Date today = context.getArgDate(requestID, ARG_TODAY);
        // Success and failure are handled as in ChangeTermTask1C, and the refresh below also runs
        // after a failure.
        if(MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestID))) {
            context.receiveEntity(startDate, numberOfDays, requestID);
        } else if(context.getAccessor().isScreenTransitionSequenceRequest(requestID) || context.getAccessor().isUpdateSequenceRequest(requestID)) {
            context.showErrorAlert(context.getAccessor().getLastError(requestID));
        }
        // Unlike ChangeTermTask1C, the meter is refreshed without comparing against the displayed
        // entity.
        context.refreshWellnessForce(true);

        // The flag is cleared before ChangeTermTask3M is queued, so one interrupt leads to one
        // extra summary fetch.
        if(context.getAccessor().isChangeTermSequenceInterruptFlag()) {
            // 中断フラグを戻して今日のサマリーを取得する
            context.getAccessor().setChangeTermSequenceInterruptFlag(false);
            // 工程作成
            ChangeTermTask3M.setArgs(context.getAccessor(), requestID, today);
            context.getAccessor().send(requestID, new ChangeTermTask3M());
        }
    }

    /**
     * Uses the same key layout as ChangeTermTask1C.setArgs; both callbacks read all three values
     * back.
     */
    public static void setArgs(CallbackTaskAccessor accessor, String requestID, Date startDate, Long numberOfDays, Date today) {
        String newRequestID = accessor.generateRequestID(requestID, TASK_ID);
        accessor.putArgDate(newRequestID, ARG_START_DATE, startDate);
        accessor.putArgLong(newRequestID, ARG_NUMBER_OF_DAYS, numberOfDays);
        accessor.putArgDate(newRequestID, ARG_TODAY, today);
    }
}
