/*
 * Uploads measurement data and then picks the next fetch in the chain from the stored period.
 * setArgs stores start date, day count and today under a request ID derived from the previous one,
 * and onReceiveResponse reads them back. After the upload it either queues the period fetch, which
 * goes on to the today fetch itself, or, when the selected term is today, queues the today fetch
 * directly unless a term change is running. Timing laps mark the start, end and draw of the
 * upload.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

public class UploadSequence2Task1U implements ICallbackTask {
    private static final String TASK_ID = UploadSequence2Task1U.class.getSimpleName();
    private static final String ARG_START_DATE = "startDate";
    private static final String ARG_NUMBER_OF_DAYS = "numberOfDays";
    private static final String ARG_TODAY = "today";

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] 計測データアップロード開始");
        // 計測データアップロード計測
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, LogUtils.m() + ":start");
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":start");

        // The upload needs no stored arguments; the period values are read only after the response
        // arrives.
        context.uploadData(requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] 計測データアップロード終了");
        //計測データアップロードレスポンス受信
        // 期間開始日
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        // 期間日数
        Long numberOfDays = context.getArgLong(requestId, ARG_NUMBER_OF_DAYS);
        // Today: メイン画面表示日
        Date today = context.getArgDate(requestId, ARG_TODAY);

        // 計測データアップロード計測
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, LogUtils.m() + ":end");
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":end");

        // A failed upload does not stop the chain: the period or today fetch below is still queued
        // after the alert.
        if (!MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId)) &&
                (context.getAccessor().isScreenTransitionSequenceRequest(requestId) ||
                        context.getAccessor().isUpdateSequenceRequest(requestId))) {
            //グラフ更新シーケンス処理中の画面遷移
            context.showErrorAlert(context.getAccessor().getLastError(requestId));
        }

        // When the selected period is not just today, the whole period is fetched first;
        // UploadSequence2Task2M then queues the today fetch itself, so both branches reach
        // UploadSequence2Task3M unless interrupted.
        if (!context.isSelectedTermToday(startDate, numberOfDays, today)) {

            //下の日データ期間取得（同期処理、非同期処理）
            UploadSequence2Task2M.setArgs(context.getAccessor(), requestId, startDate, numberOfDays, today);
            // Arguments are stored before send, chained from this requestId, so the next task's
            // callbacks can read them back.
            context.getAccessor().send(requestId, new UploadSequence2Task2M());

        } else {

            // If a term-change sequence is already running, the interrupt flag is set and progress
            // is ended here instead of fetching today's data; otherwise the flag is cleared so an
            // earlier interrupt does not carry over.
            if (context.getAccessor().isChangeTermSequenceRunning()) {
                context.getAccessor().setChangeTermSequenceInterruptFlag(true);
                context.progressEnd();
            } else {
                context.getAccessor().setChangeTermSequenceInterruptFlag(false);

                //下の当日データ取得（非同期処理）
                UploadSequence2Task3M.setArgs(context.getAccessor(), requestId, today);
                context.getAccessor().send(requestId, new UploadSequence2Task3M());
            }

        }

        //NEWアイコン表示更新
        context.updateNewIcon();

        // 計測データアップロード計測
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, LogUtils.m() + ":draw");
        // The draw lap is taken after the next task has been handed to send and the NEW icon is
        // updated.
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":draw");
    }

    /**
     * generateRequestID builds this task's ID from prevRequestId and TASK_ID, and the three values
     * are stored under it for onReceiveResponse to read.
     */
    public static void setArgs(CallbackTaskAccessor accessor, String prevRequestId,
                               Date startDate, Long numberOfDays, Date today) {
        // 既存と衝突しないリクエストIDを生成
        String requestId = accessor.generateRequestID(prevRequestId, TASK_ID);
        accessor.putArgDate(requestId, ARG_START_DATE, startDate);
        accessor.putArgLong(requestId, ARG_NUMBER_OF_DAYS, numberOfDays);
        accessor.putArgDate(requestId, ARG_TODAY, today);
    }
}
