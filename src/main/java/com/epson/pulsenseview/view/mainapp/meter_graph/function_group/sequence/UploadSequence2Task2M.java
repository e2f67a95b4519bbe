/*
 * Fetches the merged daily summaries for a stored period and, when the response arrives, adds them
 * to the graph, then always goes on to the today fetch. setArgs stores start date, day count and
 * today under the derived request ID. onSendRequest passes all three to the fetch, and
 * onReceiveResponse passes the start date and day count to receiveEntity. Progress is not ended
 * here; UploadSequence2Task3M ends it.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

public class UploadSequence2Task2M implements ICallbackTask {
    private static final String TASK_ID = UploadSequence2Task2M.class.getSimpleName();
    private static final String ARG_START_DATE = "startDate";
    private static final String ARG_NUMBER_OF_DAYS = "numberOfDays";
    private static final String ARG_TODAY = "today";

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] Web取得開始");

        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestId, ARG_NUMBER_OF_DAYS);
        Date today = context.getArgDate(requestId, ARG_TODAY);

        // Unlike the single-day overload used by the today tasks, this call also gets numberOfDays
        // and today, so the request covers the whole period from startDate.
        context.getDailySummaryMergedData(startDate, numberOfDays, today, requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] Web取得終了");
        //日データ期間終了通知
        // 期間開始日
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        // 期間日数
        Long numberOfDays = context.getArgLong(requestId, ARG_NUMBER_OF_DAYS);
        // Today: メイン画面表示日
        Date today = context.getArgDate(requestId, ARG_TODAY);

        // 期間日データ取得レスポンス受信
        if (MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {
            //グラフデータ追加
            context.receiveEntity(startDate, numberOfDays, requestId);
        } else {
            //グラフ更新シーケンス処理中の画面遷移
            if (context.getAccessor().isScreenTransitionSequenceRequest(requestId) ||
                    context.getAccessor().isUpdateSequenceRequest(requestId)) {
                context.showErrorAlert(context.getAccessor().getLastError(requestId));
            }
        }

        //スリーフォース更新アイコン表示
        context.refreshWellnessForce(true);

        //下の当日データ取得（非同期処理）
        UploadSequence2Task3M.setArgs(context.getAccessor(), requestId, today);
        // The today fetch is queued even after a failed period fetch, so today's data and the
        // progressEnd in that task still follow.
        context.getAccessor().send(requestId, new UploadSequence2Task3M());
    }

    public static void setArgs(CallbackTaskAccessor accessor, String prevRequestId,
                               Date startDate, Long numberOfDays, Date today) {
        // 既存と衝突しないリクエストIDを生成
        String requestId = accessor.generateRequestID(prevRequestId, TASK_ID);
        accessor.putArgDate(requestId, ARG_START_DATE, startDate);
        accessor.putArgLong(requestId, ARG_NUMBER_OF_DAYS, numberOfDays);
        accessor.putArgDate(requestId, ARG_TODAY, today);
    }
}
