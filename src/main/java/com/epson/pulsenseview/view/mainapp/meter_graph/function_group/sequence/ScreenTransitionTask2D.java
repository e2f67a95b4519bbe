/*
 * Device step of the screen-transition sequence: requests the current day's accumulated totals for
 * the stored start date. On success it refreshes wellness only if receiveDailySummary reports that
 * it applied the totals. On failure it shows the last error for screen-transition or update
 * requests. Either way it always continues to ScreenTransitionTask5T with the same start and today
 * dates.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

/**
 * 画面切り替わりシーケンス : 当日累計取得
 */
public class ScreenTransitionTask2D implements ICallbackTask {

    private static final String TASK_ID = ScreenTransitionTask2D.class.getSimpleName();

    private static final String ARG_START_DATE = "startDate";
    private static final String ARG_TODAY = "today";

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] 当日累計取得開始");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        // No day count is passed here; the request carries only the start date.
        context.getDailySummaryData(startDate, requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] 当日累計取得終了");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Date today = context.getArgDate(requestId, ARG_TODAY);

        if (MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {
            // 当日累計を反映できた場合のみWellnessを更新
            if (context.receiveDailySummary()) {
                context.refreshWellness(true);
            }
        } else if (context.getAccessor().isScreenTransitionSequenceRequest(requestId)
                || context.getAccessor().isUpdateSequenceRequest(requestId)) {
            // ControllerからScreenTransitionsSequenceが呼ばれた場合のみLastErrorを表示する
            context.showErrorAlert(context.getAccessor().getLastError(requestId));
        }

        // 処理継続確認
        // 時刻設定
        ScreenTransitionTask5T.setArgs(context.getAccessor(), requestId, startDate, today);
        // A failure does not stop the chain, because the time-setting step runs next regardless of
        // the result.
        context.getAccessor().send(requestId, new ScreenTransitionTask5T());
    }

    /**
     * Stores the dates that later tasks in the chain need; this task's own request uses only the
     * start date and passes today forward.
     */
    public static void setArgs(CallbackTaskAccessor accessor, String requestId, Date startDate, Date today) {
        String taskRequestId = accessor.generateRequestID(requestId, TASK_ID);
        accessor.putArgDate(taskRequestId, ARG_START_DATE, startDate);
        accessor.putArgDate(taskRequestId, ARG_TODAY, today);
    }
}
