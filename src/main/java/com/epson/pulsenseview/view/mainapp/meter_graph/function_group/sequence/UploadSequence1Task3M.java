/*
 * Requests the merged daily summary for a stored today date and, once the response arrives, adds
 * it to the graph, may sync the linked health-care app, ends progress and refreshes the icon.
 * setArgs must be called first so that both callbacks can read the date back under the request ID
 * it derives from the previous one. On failure an error alert is shown only for screen-transition
 * or update sequences, and other failures pass quietly to the common steps at the end.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.model.healthCare.HealthCareUseCase;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

import java.util.Date;

public class UploadSequence1Task3M implements ICallbackTask {
    private static final String TASK_ID = UploadSequence1Task3M.class.getSimpleName();
    private static final String ARG_TODAY = "today";

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] Web取得開始");

        Date today = context.getArgDate(requestId, ARG_TODAY);
        // This overload takes only the date, which matches the single day (1L) later passed to
        // receiveEntity.
        context.getDailySummaryMergedData(today, requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] Web取得終了");
        Date today = context.getArgDate(requestId, ARG_TODAY);

        // 当日データ取得レスポンス受信
        if (MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {
            //グラフデータ追加
            context.receiveEntity(today, 1L, requestId);
        } else {
            //グラフ更新シーケンス処理中の画面遷移
            if (context.getAccessor().isScreenTransitionSequenceRequest(requestId) ||
                    context.getAccessor().isUpdateSequenceRequest(requestId)) {
                context.showErrorAlert(context.getAccessor().getLastError(requestId));
            }
        }

        // The health-care sync is tried only while the link flag is set; from Android 10 (API 29,
        // Q) on, activity recognition is a runtime permission, so it is checked first.
        if(PreferencesUtils.getBoolean(PreferencesKey.IS_LINKED_HEALTHCARE_APP)){
            // 健康管理アプリとの連携を取得して、かつ権限が許可されている場合、データを同期する
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (context.getActivity().getApplicationContext().checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission the link flag is cleared, so no sync happens in this
                    // pass and later responses skip this whole block.
                    PreferencesUtils.setBoolean(PreferencesKey.IS_LINKED_HEALTHCARE_APP, false);
                } else{
                    HealthCareUseCase useCase = HealthCareUseCase.getInstance();
                    useCase.setActivity(context.getActivity());
                    useCase.syncHealthCare();
                }
            }else {
                // Below Q no runtime check is made, so the sync runs whenever the link flag is
                // set.
                HealthCareUseCase useCase = HealthCareUseCase.getInstance();
                useCase.setActivity(context.getActivity());
                useCase.syncHealthCare();
            }
        }

        // Reached on every path, including failure and a skipped sync; unlike the one-day fetch
        // task, this one makes no NEW icon update.
        context.progressEnd();
        //スリーフォース更新アイコン表示
        context.refreshWellnessForce(true);
    }

    public static void setArgs(CallbackTaskAccessor accessor, String prevRequestId,
                               Date today) {
        String requestId = accessor.generateRequestID(prevRequestId, TASK_ID);
        accessor.putArgDate(requestId, ARG_TODAY, today);
    }
}
