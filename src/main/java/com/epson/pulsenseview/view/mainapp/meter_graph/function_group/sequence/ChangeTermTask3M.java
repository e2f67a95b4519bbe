/*
 * Last, non-cancelable step of a term change: fetches the merged daily summary for today alone and
 * stores it as a one-day entity. The display is refreshed only when the selected term is today,
 * and a failure refreshes nothing.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.MeterStatus;

import java.util.Date;

/**
 * 期間変更のシーケンス補助
 * 期間変更をユーザーがしたときのシーケンス
 */
public class ChangeTermTask3M implements INonCancelableCallbackTask {
    private static final String TASK_ID = "ChangeTermTask3M";  // Task-IDとしてクラス名を用いる
    private static final String ARG_TODAY = "today";

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestID) {
        // サマリー
        Date today = context.getArgDate(requestID, ARG_TODAY);
        // Uses the single-day overload, so only today is needed.
        context.getDailySummaryMergedData(today, requestID);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestID) {
        Date today = context.getArgDate(requestID, ARG_TODAY);
        if(MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestID))) {
            // Stored with numberOfDays 1 to match the one-day request.
            context.receiveEntity(today, 1L, requestID);
            // 現在選択している期間が"今日"の場合は表示を更新する
            if(context.isSelectedTermToday()) {
                context.refreshWellnessForce(true);
            }
        } else if(context.getAccessor().isScreenTransitionSequenceRequest(requestID) || context.getAccessor().isUpdateSequenceRequest(requestID)) {
            // No refresh follows a failure here, unlike the earlier steps.
            context.showErrorAlert(context.getAccessor().getLastError(requestID));
        }
    }

    public static void setArgs(CallbackTaskAccessor accessor, String requestID, Date today) {
        String newRequestID = accessor.generateRequestID(requestID, TASK_ID);
        accessor.putArgDate(newRequestID, ARG_TODAY, today);
    }
}
