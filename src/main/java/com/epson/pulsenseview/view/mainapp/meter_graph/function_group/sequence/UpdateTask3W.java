/*
 * Fetches web data for the stored start date and day count. On success it stores the data through
 * receiveEntity; on failure it shows an error for screen-transition or update-button requests.
 * After either outcome it forces a wellness refresh. It then hands only the today date to
 * UpdateTask4W, which fetches a single day, so the start date and day count go no further than
 * this step.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

public class UpdateTask3W implements ICallbackTask {

    private final static String TASK_ID = UpdateTask3W.class.getSimpleName();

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
        LogUtils.d("[PERFORMANCE_DATA_SYNC] Web取得開始");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestId, ARG_NUMBER_OF_DAYS);

        // The request covers numberOfDays days from startDate. The same pair is read again on the
        // reply so that receiveEntity gets the range that was requested.
        context.getData(startDate, numberOfDays, requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] Web取得終了");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestId, ARG_NUMBER_OF_DAYS);
        Date today = context.getArgDate(requestId, ARG_TODAY);

        // Any result other than the SUCCESS name, including a missing one, lands in the failure
        // branch.
        if (MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {
            // 取得成功時
            context.receiveEntity(startDate, numberOfDays, requestId);
        } else {
            // 取得失敗時
            if (context.getAccessor().isScreenTransitionSequenceRequest(requestId) ||
                    context.getAccessor().isUpdateSequenceRequest(requestId)) {
                context.showErrorAlert(context.getAccessor().getLastError(requestId));
            }
        }
        //ウェルネス画面更新
        context.refreshWellnessForce(true);

        // The next step needs only today, because it always fetches exactly one day.
        UpdateTask4W.setArgs(context.getAccessor(), requestId, today);
        context.getAccessor().send(requestId, new UpdateTask4W());
    }

}
