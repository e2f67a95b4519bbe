/*
 * Fetches one day of data from a stored start date as one step of a callback-driven sequence, then
 * updates the graph and icons when the response arrives. setArgs must run first, because both
 * callbacks read the start date back under the request ID it derives. On failure an alert is shown
 * only for screen-transition or update sequences.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

public class UploadSequence1Task2W implements ICallbackTask {
    private static final String TASK_ID = UploadSequence1Task2W.class.getSimpleName();
    private static final String ARG_START_DATE = "startDate";


    @Override
    public String getTaskId() {
        return TASK_ID;
    }


    @Override
    public void onSendRequest(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] Web取得開始");

        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        // The 1L is the day count, so only the single day at startDate is requested, and
        // onReceiveResponse passes the same 1L to receiveEntity.
        context.getData(startDate, 1L, requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] Web取得終了");
        // 期間開始日
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);

        // データ取得レスポンス受信
        if (MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {
            //グラフデータ追加
            context.receiveEntity(startDate, 1L, requestId);
        } else {
            //グラフ更新シーケンス処理中の画面遷移
            if (context.getAccessor().isScreenTransitionSequenceRequest(requestId) ||
                    context.getAccessor().isUpdateSequenceRequest(requestId)) {
                context.showErrorAlert(context.getAccessor().getLastError(requestId));
            }
        }

        // This and the two icon updates run on both success and failure, so progress is cleared
        // even when no alert is shown.
        context.progressEnd();
        //スリーフォース更新アイコン表示
        context.refreshWellnessForce(true);

        //NEWアイコン表示更新
        context.updateNewIcon();
    }

    public static void setArgs(CallbackTaskAccessor accessor, String prevRequestId,
                               Date startDate) {
        String requestId = accessor.generateRequestID(prevRequestId, TASK_ID);
        accessor.putArgDate(requestId, ARG_START_DATE, startDate);
    }
}
