/*
 * Fetches workout data for the stored start date and day count. On failure it shows an error for
 * screen-transition or update-button requests; a success needs no handling here. It then branches
 * on whether the stored term is today. If not, UpdateTask6C reads today's cache before uploading;
 * if it is, the chain goes straight to UploadSequence2Task1U. Both paths carry the same three
 * arguments.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

public class UpdateTask7S implements ICallbackTask {

    private final static String TASK_ID = UpdateTask7S.class.getSimpleName();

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
        LogUtils.d("[PERFORMANCE_DATA_SYNC] ワークアウト取得開始");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestId, ARG_NUMBER_OF_DAYS);
        // Unlike the cache step, this request uses the stored range rather than today alone.
        context.getWorkoutData(startDate, numberOfDays, requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] ワークアウト取得終了");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestId, ARG_NUMBER_OF_DAYS);
        Date today = context.getArgDate(requestId, ARG_TODAY);

        // Only failure is handled; a successful reply does nothing in this method beyond
        // continuing the chain.
        if (!MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {
            // 取得失敗時
            if (context.getAccessor().isScreenTransitionSequenceRequest(requestId)
                    || context.getAccessor().isUpdateSequenceRequest(requestId)) {
                context.showErrorAlert(context.getAccessor().getLastError(requestId));
            }
        }

        //本日を選択していない場合、本日分のキャッシュ取得を実行する
        if (!context.isSelectedTermToday(startDate, numberOfDays, today)) {
            UpdateTask6C.setArgs(context.getAccessor(), requestId, startDate, numberOfDays, today);
            context.getAccessor().send(requestId, new UpdateTask6C());
        } else {
            UploadSequence2Task1U.setArgs(context.getAccessor(), requestId, startDate, numberOfDays, today);
            context.getAccessor().send(requestId, new UploadSequence2Task1U());
        }
    }

}
