/*
 * Uploads measurement data and branches on the result. On failure it shows an error for
 * screen-transition or update-button requests and moves to UploadSequence1Task2W with the start
 * date. On success there are two paths: if a term-change sequence is running, it marks that
 * sequence as interrupted and ends the progress display; otherwise it clears that flag and
 * continues to UploadSequence1Task3M with today. Laps on two TimeMeasurementHelper tags mark the
 * start, the end and the redraw of this step.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

public class UploadSequence1Task1U implements ICallbackTask {

    private final static String TASK_ID = UploadSequence1Task1U.class.getSimpleName();

    private static final String ARG_START_DATE = "startDate";
    private static final String ARG_TODAY = "today";

    public static void setArgs(
            CallbackTaskAccessor accessor,
            String baseRequestId,
            Date startDate,
            Date today) {
        String requestId = accessor.generateRequestID(baseRequestId, TASK_ID);

        accessor.putArgDate(requestId, ARG_START_DATE, startDate);
        accessor.putArgDate(requestId, ARG_TODAY, today);
    }

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] 計測データアップロード開始");
        // Start laps on both tags are taken before uploadData, so they mark the moment the upload
        // is requested.
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, LogUtils.m() + ":start");
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":start");
        context.uploadData(requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] 計測データアップロード終了");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Date today = context.getArgDate(requestId, ARG_TODAY);
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, LogUtils.m() + ":end");
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":end");

        // Any result other than the SUCCESS name, including a missing one, takes the failure path.
        if (!MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {
            // アップロード失敗時
            if (context.getAccessor().isScreenTransitionSequenceRequest(requestId)
                    || context.getAccessor().isUpdateSequenceRequest(requestId)) {
                context.showErrorAlert(context.getAccessor().getLastError(requestId));
            }
            // A failure still continues the sequence, passing on only the start date.
            UploadSequence1Task2W.setArgs(context.getAccessor(), requestId, startDate);
            context.getAccessor().send(requestId, new UploadSequence1Task2W());
        } else {
            // 期間変更シーケンスを実行中か
            if (context.getAccessor().isChangeTermSequenceRunning()) {
                // 割り込み処理実行済みである旨を設定する
                context.getAccessor().setChangeTermSequenceInterruptFlag(true);

                // 処理中表示を終了
                context.progressEnd();

            } else {
                // 割り込み処理を実行かかったか初期化
                context.getAccessor().setChangeTermSequenceInterruptFlag(false);

                // Only today is passed on to the next step.
                UploadSequence1Task3M.setArgs(context.getAccessor(), requestId, today);
                context.getAccessor().send(requestId, new UploadSequence1Task3M());
            }
        }
        // Runs on every path before the closing laps, so the icon is updated even after a failed
        // upload.
        context.updateNewIcon();
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, LogUtils.m() + ":draw");
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":draw");
    }

}
