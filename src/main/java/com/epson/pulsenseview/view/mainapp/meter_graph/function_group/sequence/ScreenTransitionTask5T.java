/*
 * Time-setting step of the screen-transition sequence: asks the context to write the time back,
 * using only the request id. After the response, a failure shows the last error for
 * screen-transition or update requests. In every case the stored start and today dates are passed
 * on to ScreenTransitionTask3S. In the chain shown, this step sits between the daily-totals task
 * and the simple-summary task.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

/**
 * 画面切り替わりシーケンス 5 : 時刻設定
 */
public class ScreenTransitionTask5T implements ICallbackTask {

    private static final String TASK_ID = ScreenTransitionTask5T.class.getSimpleName();

    private static final String ARG_START_DATE = "startDate";
    private static final String ARG_TODAY = "today";

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] 時刻設定開始");
        // The request reads no stored argument; the dates are held only to be handed on.
        context.writebackTime(requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] 時刻設定終了");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Date today = context.getArgDate(requestId, ARG_TODAY);

        if (MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {

        } else if (context.getAccessor().isScreenTransitionSequenceRequest(requestId)
                || context.getAccessor().isUpdateSequenceRequest(requestId)) {
            // ControllerからScreenTransitionsSequenceが呼ばれた場合のみLastErrorを表示する
            context.showErrorAlert(context.getAccessor().getLastError(requestId));
        }

        // 処理継続確認
        // 簡易サマリ取得
        ScreenTransitionTask3S.setArgs(context.getAccessor(), requestId, startDate, today);
        // Runs whatever the time-setting result was.
        context.getAccessor().send(requestId, new ScreenTransitionTask3S());
    }

    public static void setArgs(CallbackTaskAccessor accessor, String requestId, Date startDate, Date today) {
        String taskRequestId = accessor.generateRequestID(requestId, TASK_ID);
        accessor.putArgDate(taskRequestId, ARG_START_DATE, startDate);
        accessor.putArgDate(taskRequestId, ARG_TODAY, today);
    }
}
