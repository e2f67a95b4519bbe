/*
 * Runs one step of the update chain. The send step asks the context for the daily summary starting
 * at the stored start date. On the reply, a success refreshes the wellness view when the summary
 * was received and today's term is selected. A failure shows an error, but only for
 * screen-transition or update-button requests. Whatever the result, the step passes its three
 * arguments on to UpdateTask8T and sends that task with the same request id, so the chain always
 * moves on from here.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

public class UpdateTask2D implements ICallbackTask {

    /**
     * Simple class name. generateRequestID uses it to key this task's arguments, and getTaskId
     * returns it.
     */
    private final static String TASK_ID = UpdateTask2D.class.getSimpleName();

    private static final String ARG_START_DATE = "startDate";
    private static final String ARG_NUMBER_OF_DAYS = "numberOfDays";
    private static final String ARG_TODAY = "today";

    public static void setArgs(
            CallbackTaskAccessor accessor,
            String baseRequestId,
            Date startDate,
            Long numberOfDays,
            Date today) {
        // The arguments are stored under the id derived from the caller's id and TASK_ID. Call
        // this before send so that this task's callbacks can read them back with the same keys.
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
        LogUtils.d("[PERFORMANCE_DATA_SYNC] 当日累計取得開始");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        context.getDailySummaryData(startDate, requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] 当日累計取得終了");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestId, ARG_NUMBER_OF_DAYS);
        Date today = context.getArgDate(requestId, ARG_TODAY);

        // Compares the accessor's result string with the SUCCESS enum name. Any other value,
        // including null, takes the failure branch.
        if (MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {
            // receiveDailySummary is always called on success, and its result gates the refresh.
            // Because of the &&, isSelectedTermToday is not consulted when it returns false.
            if (context.receiveDailySummary() && context.isSelectedTermToday()) {
                //当日表示する場合、ウェルネス画面の更新を行う
                context.refreshWellness(true);
            }
        } else {
            // Errors are shown only for requests started by a screen transition or the update
            // button; other failures pass silently.
            if (context.getAccessor().isScreenTransitionSequenceRequest(requestId) ||
                    context.getAccessor().isUpdateSequenceRequest(requestId)) {
                context.showErrorAlert(context.getAccessor().getLastError(requestId));
            }
        }

        // Runs on both success and failure, forwarding the unchanged arguments so that the
        // time-setting step follows.
        UpdateTask8T.setArgs(context.getAccessor(), requestId, startDate, numberOfDays, today);
        context.getAccessor().send(requestId, new UpdateTask8T());
    }

}
