/*
 * Requests a simple summary for the stored start date and day count, timing the round trip with
 * TimeMeasurementHelper. On success it stores the data, reads the daily summary when today's tab
 * is selected, ends the update button and keeps simple summary mode on. A BLE invalid data class
 * ID error instead turns the mode off, reverts the shown error and jumps straight to
 * UploadSequence2Task1U, skipping the refresh and the workout step. Every other failure ends the
 * update button and keeps the mode on. In all cases except that error, the step then refreshes the
 * wellness view and sends UpdateTask7S with the same arguments.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

public class UpdateTask5S implements ICallbackTask {

    private final static String TASK_ID = UpdateTask5S.class.getSimpleName();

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
        LogUtils.d("[PERFORMANCE_DATA_SYNC] 簡易サマリー取得開始");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestId, ARG_NUMBER_OF_DAYS);
        context.getSimpleSummaryData(startDate, numberOfDays, requestId);
        // The timer starts after the request is issued. The reply handler records laps on the same
        // tag at its start and at its end.
        TimeMeasurementHelper.start(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY_DISP_GRAPH, " : " + UpdateTask5S.class.getSimpleName() + " send");
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] 簡易サマリー取得終了");
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY_DISP_GRAPH, " : " + UpdateTask5S.class.getSimpleName() + " receive start");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestId, ARG_NUMBER_OF_DAYS);
        Date today = context.getArgDate(requestId, ARG_TODAY);

        if (MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {
            // 取得成功時

            context.receiveEntity(startDate, numberOfDays, requestId);

            // 「本日」タブを選択中の場合
            if (context.isSelectedTermToday(startDate, numberOfDays, today)) {
                // 当日累計取得処理を実行
                context.receiveDailySummary();
            }

            context.updateButtonEnd();
            context.getAccessor().setSimpleSummaryMode(true);
        } else {
            // 取得失敗時
            if (context.getAccessor().getLastError(requestId) == LocalError.BLE_COMMAND_INVALID_DATA_CLASS_ID) {
                // シンプルサマリー送信エラー時
                context.getAccessor().setSimpleSummaryMode(false);
                context.getAccessor().revertShowError();

                // The fallback carries all three arguments on to upload sequence 2.
                UploadSequence2Task1U.setArgs(context.getAccessor(), requestId, startDate, numberOfDays, today);
                context.getAccessor().send(requestId, new UploadSequence2Task1U());
                // Returning here skips the wellness refresh, UpdateTask7S and the closing timer
                // lap, so the flow continues only through the upload task.
                return;

            } else if (!context.getAccessor().isScreenTransitionSequenceRequest(requestId) &&
                    !context.getAccessor().isUpdateSequenceRequest(requestId)) {
                // 画面遷移/更新ボタンが起因のリクエストで無い場合

                context.updateButtonEnd();
                // Same handling as success, minus the error alert shown in the next branch.
                context.getAccessor().setSimpleSummaryMode(true);

            } else {
                // 画面遷移/更新ボタンが起因のリクエストの場合

                context.showErrorAlert(context.getAccessor().getLastError(requestId));
                context.updateButtonEnd();
                context.getAccessor().setSimpleSummaryMode(true);
            }
        }

        // ウェルネス画面更新
        context.refreshWellness(true);

        // Reached on success and on every failure except the invalid class ID case, so the workout
        // fetch follows.
        UpdateTask7S.setArgs(context.getAccessor(), requestId, startDate, numberOfDays, today);
        context.getAccessor().send(requestId, new UpdateTask7S());
        // The final lap is taken after send returns, so the measured span includes the call to
        // send.
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY_DISP_GRAPH, " : " + UpdateTask5S.class.getSimpleName() + " receive end");
    }

}
