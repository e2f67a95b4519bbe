/*
 * Final step of the upload chain: fetches the merged summary for the stored today date and adds it
 * to the graph on success. It then either syncs the linked health-care app or refreshes the icon,
 * and ends progress. setArgs must already have stored the date under the request ID derived from
 * the previous task's ID. Failures show an alert only within screen-transition or update
 * sequences.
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

public class UploadSequence2Task3M implements ICallbackTask {
    private static final String TASK_ID = UploadSequence2Task3M.class.getSimpleName();
    private static final String ARG_TODAY = "today";

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] Web取得開始");

        Date today = context.getArgDate(requestId, ARG_TODAY);
        context.getDailySummaryMergedData(today, requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] Web取得終了");
        Date today = context.getArgDate(requestId, ARG_TODAY);

        //当日データ取得レスポンス受信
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

        // Unlike the one-shot variant, the icon here is refreshed only when no health-care link is
        // set; with a link, the permission check and sync path run and no refresh is made.
        if(PreferencesUtils.getBoolean(PreferencesKey.IS_LINKED_HEALTHCARE_APP)){
            // 健康管理アプリとの連携を取得して、かつ権限が許可されている場合、データを同期する
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (context.getActivity().getApplicationContext().checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // A missing permission clears the link flag, so this pass neither syncs nor
                    // refreshes the icon, and later passes take the outer else branch.
                    PreferencesUtils.setBoolean(PreferencesKey.IS_LINKED_HEALTHCARE_APP, false);
                } else{
                    HealthCareUseCase useCase = HealthCareUseCase.getInstance();
                    useCase.setActivity(context.getActivity());
                    useCase.syncHealthCare();
                }
            }else {
                HealthCareUseCase useCase = HealthCareUseCase.getInstance();
                useCase.setActivity(context.getActivity());
                useCase.syncHealthCare();
            }
        }else {
            // This no-argument form gets no stored period, unlike the three-argument call in the
            // upload task; the icon is refreshed only when it returns true.
            if (context.isSelectedTermToday()) {
                //スリーフォース更新アイコン表示
                context.refreshWellnessForce(true);
            }
        }

        // Runs on every path; the upload and period tasks leave progress open when they hand
        // control here, so this call ends it.
        context.progressEnd();
    }

    public static void setArgs(CallbackTaskAccessor accessor, String prevRequestId,
                               Date today) {
        // 既存と衝突しないリクエストIDを生成
        String requestId = accessor.generateRequestID(prevRequestId, TASK_ID);
        accessor.putArgDate(requestId, ARG_TODAY, today);
    }

}
