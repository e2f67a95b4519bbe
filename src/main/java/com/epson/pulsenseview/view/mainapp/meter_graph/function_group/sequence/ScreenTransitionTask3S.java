/*
 * Simple-summary step of the screen-transition sequence: requests one day of simple summary for
 * the stored start date and times the request with TimeMeasurementHelper from send to the end of
 * receive. On success it applies the entity, and it also applies the daily totals when that one
 * day is today. It then ends the update button state and turns simple-summary mode on. A
 * BLE_COMMAND_INVALID_DATA_CLASS_ID error is treated as an unsupported device: the mode is set off
 * and the pending error display is reverted. Every branch then refreshes wellness and sends
 * ScreenTransitionTask4S.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

/**
 * 画面切り替わりシーケンス : 簡易サマリ取得
 */
public class ScreenTransitionTask3S implements ICallbackTask {

    private static final String TASK_ID = ScreenTransitionTask3S.class.getSimpleName();

    private static final String ARG_START_DATE = "startDate";
    private static final String ARG_TODAY = "today";

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] 簡易サマリー取得開始");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Long numberOfDays = 1L;
        context.getSimpleSummaryData(startDate, numberOfDays, requestId);

        // Starts the timer after the request is issued; the receive side logs laps against the
        // same tag.
        TimeMeasurementHelper.start(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY_DISP_GRAPH, " : ScreenTransitionTask3S send");
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] 簡易サマリー取得終了");
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY_DISP_GRAPH, " : ScreenTransitionTask3S receive start");

        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Date today = context.getArgDate(requestId, ARG_TODAY);

        if (MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {
            // The day count is fixed at one here and in the send step, to match the single-day
            // request.
            context.receiveEntity(startDate, 1L, requestId);

            // 選択期間が本日なら当日累計も反映する
            if (context.isSelectedTermToday(startDate, 1L, today)) {
                context.receiveDailySummary();
            }
            context.updateButtonEnd();
            context.getAccessor().setSimpleSummaryMode(true);
        } else if (context.getAccessor().getLastError(requestId) == LocalError.BLE_COMMAND_INVALID_DATA_CLASS_ID) {
            // 未対応ソフトはエラー扱いとしない
            context.getAccessor().setSimpleSummaryMode(false);
            // 未対応ソフトの場合は表示しない
            context.getAccessor().revertShowError();
        } else if (context.getAccessor().isScreenTransitionSequenceRequest(requestId)
                || context.getAccessor().isUpdateSequenceRequest(requestId)) {
            // ControllerからScreenTransitionsSequenceが呼ばれた場合のみLastErrorを表示する
            context.showErrorAlert(context.getAccessor().getLastError(requestId));
            // Only the unsupported-device branch above leaves the update button as it is and sets
            // simple-summary mode off. Both this branch and the final else still finish the button
            // and keep the mode on.
            context.updateButtonEnd();
            context.getAccessor().setSimpleSummaryMode(true);
        } else {
            context.updateButtonEnd();
            context.getAccessor().setSimpleSummaryMode(true);
        }
        // Wellnessは、簡易サマリで取得したものを反映
        context.refreshWellness(true);

        // 処理継続確認
        // ワークアウト確認
        ScreenTransitionTask4S.setArgs(context.getAccessor(), requestId, startDate, today);
        // Sent after the wellness refresh on every branch, so a failed or unsupported summary does
        // not end the sequence here.
        context.getAccessor().send(requestId, new ScreenTransitionTask4S());

        // This lap is logged after send returns, so it also covers the hand-off to the workout
        // task.
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY_DISP_GRAPH, " : ScreenTransitionTask3S receive end");
    }

    public static void setArgs(CallbackTaskAccessor accessor, String requestId, Date startDate, Date today) {
        String taskRequestId = accessor.generateRequestID(requestId, TASK_ID);
        accessor.putArgDate(taskRequestId, ARG_START_DATE, startDate);
        accessor.putArgDate(taskRequestId, ARG_TODAY, today);
    }
}
