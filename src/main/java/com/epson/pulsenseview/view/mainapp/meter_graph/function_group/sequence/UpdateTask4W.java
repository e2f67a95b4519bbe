/*
 * Ends the web-fetch branch. It fetches one day of data for the stored today date, storing it on
 * success or showing an error on failure. It then either syncs with the linked health care app or
 * refreshes the wellness view. On Android Q (API 29) and later, the sync requires the
 * ACTIVITY_RECOGNITION permission; without it, the link preference is cleared instead of syncing.
 * No further task is sent: the progress display is stopped and the new-data icon updated as the
 * chain's last actions.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.model.healthCare.HealthCareUseCase;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

import java.util.Date;

public class UpdateTask4W implements ICallbackTask {

    private final static String TASK_ID = UpdateTask4W.class.getSimpleName();

    private static final String ARG_TODAY = "today";

    public static void setArgs(
            CallbackTaskAccessor accessor,
            String baseRequestId,
            Date today) {
        String requestId = accessor.generateRequestID(baseRequestId, TASK_ID);
        accessor.putArgDate(requestId, ARG_TODAY, today);
    }

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] Web取得開始");
        Date today = context.getArgDate(requestId, ARG_TODAY);
        // The day count is fixed at 1, so only the today date is fetched whatever term is shown.
        context.getData(today, 1L, requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] Web取得終了");
        Date today = context.getArgDate(requestId, ARG_TODAY);

        if (MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {
            // 取得成功時
            context.receiveEntity(today, 1L, requestId);
        } else {
            // 取得失敗時
            if (context.getAccessor().isScreenTransitionSequenceRequest(requestId) ||
                    context.getAccessor().isUpdateSequenceRequest(requestId)) {
                context.showErrorAlert(context.getAccessor().getLastError(requestId));
            }
        }

        // When the link preference is set, the wellness refresh below is skipped. That refresh
        // runs only on the unlinked path, and only when today's term is selected.
        if (PreferencesUtils.getBoolean(PreferencesKey.IS_LINKED_HEALTHCARE_APP)) {
            Context appContext = context.getActivity().getApplicationContext();
            // Runtime permission checks apply from Q onward; older versions sync without checking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int requestPermissionResult = appContext.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION);
                // Clearing the preference sends later runs down the unlinked path.
                if (requestPermissionResult != PackageManager.PERMISSION_GRANTED) {
                    // 「身体活動」自体のパーミッションが無い場合
                    // 設定のヘルスケアアプリ連携設定のフラグを解除する

                    PreferencesUtils.setBoolean(PreferencesKey.IS_LINKED_HEALTHCARE_APP, false);
                } else {
                    // 「身体活動」自体のパーミッションがある場合

                    HealthCareUseCase healthCareUseCase = HealthCareUseCase.getInstance();
                    // The singleton is given the current activity before syncing; the pre-Q path
                    // repeats the same order.
                    healthCareUseCase.setActivity(context.getActivity());
                    healthCareUseCase.syncHealthCare();
                }
            } else {
                HealthCareUseCase healthCareUseCase = HealthCareUseCase.getInstance();
                healthCareUseCase.setActivity(context.getActivity());
                healthCareUseCase.syncHealthCare();
            }
        } else {
            //ウェルネス画面更新
            if(context.isSelectedTermToday()){
                context.refreshWellnessForce(true);
            }
        }

        // 「処理中」ボタン(「更新ボタン」)非表示、活性化
        context.progressEnd();
        // This call and the progressEnd call before it run on every path (success or failure,
        // linked or not), so the update button is always restored here.
        context.updateNewIcon();
    }

}
