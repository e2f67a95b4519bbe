/*
 * First step of a user-driven term change: fetches cached data for the chosen term, stores it on
 * success, refreshes the display, then queues ChangeTermTask2M with the same term and today. Its
 * three arguments are written by setArgs and read back by request ID in the callbacks.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.MeterStatus;

import java.util.Date;

/**
 * 期間変更のシーケンス補助
 * 期間変更をユーザーがしたときのシーケンス
 */
public class ChangeTermTask1C implements ICallbackTask {
    private static final String TASK_ID = "ChangeTermTask1C";  // Task-IDとしてクラス名を用いる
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
        // Uses the default fetch target type 1.
        context.getCache(startDate, numberOfDays, requestID);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestID) {
        Date startDate = context.getArgDate(requestID, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestID, ARG_NUMBER_OF_DAYS);
        Date today = context.getArgDate(requestID, ARG_TODAY);
        // A null or non-SUCCESS result takes the failure path; the error dialog is shown only for
        // screen-transition or update sequences, and the display is refreshed either way.
        if(MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestID))) {
            context.receiveEntity(startDate, numberOfDays, requestID);
        } else if(context.getAccessor().isScreenTransitionSequenceRequest(requestID) || context.getAccessor().isUpdateSequenceRequest(requestID)) {
            context.showErrorAlert(context.getAccessor().getLastError(requestID));
        }
        context.refreshWellness(true);

        // 工程作成
        ChangeTermTask2M.setArgs(context.getAccessor(), requestID, startDate, numberOfDays, today);
        // ChangeTermTask2M is queued even when the cache fetch failed.
        context.getAccessor().send(requestID, new ChangeTermTask2M());
    }

    public static void setArgs(CallbackTaskAccessor accessor, String requestID, Date startDate, Long numberOfDays, Date today) {
        // The values are stored under a request ID derived from the parent request and this task
        // ID; if it differs from the ID the callbacks receive, the dates read back as now and
        // numberOfDays as 0.
        String newRequestID = accessor.generateRequestID(requestID, TASK_ID);
        accessor.putArgDate(newRequestID, ARG_START_DATE, startDate);
        accessor.putArgLong(newRequestID, ARG_NUMBER_OF_DAYS, numberOfDays);
        accessor.putArgDate(newRequestID, ARG_TODAY, today);
    }
}
