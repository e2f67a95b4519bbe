/*
 * Workout step of the screen-transition sequence: requests one day of workout data for the stored
 * start date. Only a failure changes what the response handler does, by showing the last error for
 * screen-transition or update requests. The next task depends on isUploadStandby. If it is true,
 * UploadSequence1Task1U starts. If it is false, UploadSequence1RetryTask1 starts and
 * sendDataUploadCancel tells the watcher that sending has ended.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

/**
 * 画面切り替わりシーケンス : ワークアウト取得
 */
public class ScreenTransitionTask4S implements ICallbackTask {

    private static final String TASK_ID = ScreenTransitionTask4S.class.getSimpleName();

    private static final String ARG_START_DATE = "startDate";
    private static final String ARG_TODAY = "today";

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] ワークアウト取得開始");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        // The workout fetch is limited to one day, starting from the start date.
        context.getWorkoutData(startDate, 1L, requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] ワークアウト取得終了");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Date today = context.getArgDate(requestId, ARG_TODAY);

        if (MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {

        } else if (context.getAccessor().isScreenTransitionSequenceRequest(requestId)
                || context.getAccessor().isUpdateSequenceRequest(requestId)) {
            // ControllerからScreenTransitionsSequenceが呼ばれた場合のみLastErrorを表示する
            context.showErrorAlert(context.getAccessor().getLastError(requestId));
        }

        // 処理継続確認
        // 表示中の期間に対しデータ未送信がある場合
        if (context.isUploadStandby()) {
            // 吸い出しシーケンス 1 の始まり
            UploadSequence1Task1U.setArgs(context.getAccessor(), requestId, startDate, today);
            context.getAccessor().send(requestId, new UploadSequence1Task1U());
        } else {
            // 吸い出しシーケンス 1 リトライの始まり
            UploadSequence1RetryTask1.setArgs(context.getAccessor(), requestId, startDate, today);
            // sendDataUploadCancel runs after the retry task has been sent, and only on this
            // branch.
            context.getAccessor().send(requestId, new UploadSequence1RetryTask1());
            // 送信終了をウォッチャーへ指示
            context.sendDataUploadCancel();
        }
    }

    /**
     * Stores both dates; this task's own request never uses today and only passes it on to the
     * upload tasks.
     */
    public static void setArgs(CallbackTaskAccessor accessor, String requestId, Date startDate, Date today) {
        String taskRequestId = accessor.generateRequestID(requestId, TASK_ID);
        accessor.putArgDate(taskRequestId, ARG_START_DATE, startDate);
        accessor.putArgDate(taskRequestId, ARG_TODAY, today);
    }
}
