/*
 * Starts the screen-transition sync by loading one day of cached data for the stored start date.
 * On success it applies that data, and it then refreshes wellness using the stored first-boot
 * flag. A failed read shows the last error only when the request belongs to the screen-transition
 * or update sequence. It then picks the next task from Bluetooth availability. The device path
 * goes to ScreenTransitionTask2D, which continues through the time-setting, simple-summary and
 * workout tasks. The other path starts the upload sequence with UploadSequence1Task2W, which
 * receives only startDate.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

/**
 * 画面切り替わりシーケンス : キャッシュ取得
 */
public class ScreenTransitionTask1C implements ICallbackTask {

    private static final String TASK_ID = ScreenTransitionTask1C.class.getSimpleName();

    private static final String ARG_START_DATE = "startDate";
    private static final String ARG_TODAY = "today";
    /**
     * Read only in onReceiveResponse, where it is passed to refreshWellness; the send step does
     * not use it.
     */
    private static final String ARG_FIRST_BOOT = "firstBoot";

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] キャッシュ取得開始");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        // The cache read always covers a single day, so setArgs stores no day count.
        Long numberOfDays = 1L;
        context.getCache(startDate, numberOfDays, requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] キャッシュ取得終了");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Date today = context.getArgDate(requestId, ARG_TODAY);
        Boolean firstBoot = context.getArgBoolean(requestId, ARG_FIRST_BOOT);
        Long numberOfDays = 1L;

        if (MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {
            context.receiveEntity(startDate, numberOfDays, requestId);
        } else if (context.getAccessor().isScreenTransitionSequenceRequest(requestId)
                || context.getAccessor().isUpdateSequenceRequest(requestId)) {
            // ControllerからScreenTransitionsSequenceが呼ばれた場合のみLastErrorを表示する
            context.showErrorAlert(context.getAccessor().getLastError(requestId));
        }
        // Runs after both the success and the failure branch, so wellness is refreshed even when
        // the cache read failed.
        context.refreshWellness(firstBoot);

        boolean bleEnabled;
        // From API 31, with BLE on and paired, both the BLUETOOTH_SCAN and BLUETOOTH_CONNECT
        // runtime permissions must be granted to take the device path. On these versions the flag
        // is set to false when BLE is off or unpaired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //Android12
            Activity activity = context.getActivity();
            if (context.isBleEnabled() && context.isPairing()) {
                bleEnabled = (activity.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)
                        && (activity.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED);
            } else {
                bleEnabled = false;
            }
        } else {
        // Below API 31 no runtime permission is checked. Example: BLE on but not paired gives
        // false, so the upload branch runs.
        bleEnabled = (context.isBleEnabled() && context.isPairing());
        }

        if (bleEnabled) {
            ScreenTransitionTask2D.setArgs(context.getAccessor(), requestId, startDate, today);
            context.getAccessor().send(requestId, new ScreenTransitionTask2D());
        } else {
            // 吸い出しシーケンス 1 の始まり
            UploadSequence1Task2W.setArgs(context.getAccessor(), requestId, startDate);
            context.getAccessor().send(requestId, new UploadSequence1Task2W());
        }
    }

    /**
     * Must run before the task is sent, since both callbacks read these three values back under
     * the derived request id.
     */
    public static void setArgs(CallbackTaskAccessor accessor, String requestId, Date startDate, Date today, boolean firstBoot) {
        String taskRequestId = accessor.generateRequestID(requestId, TASK_ID);
        accessor.putArgDate(taskRequestId, ARG_START_DATE, startDate);
        accessor.putArgDate(taskRequestId, ARG_TODAY, today);
        accessor.putArgBoolean(taskRequestId, ARG_FIRST_BOOT, firstBoot);
    }
}
