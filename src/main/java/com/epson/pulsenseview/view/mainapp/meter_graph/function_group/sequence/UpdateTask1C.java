/*
 * First step of the update sequence: reads cached data for a stored date range of numberOfDays
 * days, applies it on success and always refreshes wellness. A failure shows the last error only
 * for screen-transition or update requests. It then chooses the next task from Bluetooth state
 * and, on API 31 and above, from the scan and connect permissions. With the device available it
 * continues to UpdateTask2D with the full range. Otherwise it goes to UpdateTask4W with only today
 * when isSelectedTermToday holds, or to UpdateTask3W with the full range when it does not.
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
 * 更新シーケンス : キャッシュ取得
 */
public class UpdateTask1C implements ICallbackTask {

    private static final String TASK_ID = UpdateTask1C.class.getSimpleName();

    private static final String ARG_START_DATE = "startDate";
    private static final String ARG_NUMBER_OF_DAYS = "numberOfDays";
    /**
     * The cache request does not use this value; it is read on response to choose the next task
     * and is then passed along.
     */
    private static final String ARG_TODAY = "today";

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] キャッシュ取得開始");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestId, ARG_NUMBER_OF_DAYS);
        context.getCache(startDate, numberOfDays, requestId);
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        LogUtils.d("[PERFORMANCE_DATA_SYNC] キャッシュ取得終了");
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Long numberOfDays = context.getArgLong(requestId, ARG_NUMBER_OF_DAYS);
        Date today = context.getArgDate(requestId, ARG_TODAY);

        if (MeterStatus.SUCCESS.name().equals(context.getAccessor().getResponseResult(requestId))) {
            context.receiveEntity(startDate, numberOfDays, requestId);
        } else if (context.getAccessor().isScreenTransitionSequenceRequest(requestId)
                || context.getAccessor().isUpdateSequenceRequest(requestId)) {
            // ControllerからScreenTransitionsSequenceが呼ばれた場合のみLastErrorを表示する
            context.showErrorAlert(context.getAccessor().getLastError(requestId));
        }
        // Called with true after both success and failure, whereas the screen-transition version
        // passes its stored first-boot flag.
        context.refreshWellness(true);

        boolean bleEnabled;
        // From API 31, with BLE on and paired, both the BLUETOOTH_SCAN and BLUETOOTH_CONNECT
        // permissions must be granted to take the device path. On these versions the flag is set
        // to false when BLE is off or unpaired. Below API 31, only the adapter state and pairing
        // decide.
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
            bleEnabled = (context.isBleEnabled() && context.isPairing());
        }

        // 処理継続確認
        if (bleEnabled) {
            UpdateTask2D.setArgs(context.getAccessor(), requestId, startDate, numberOfDays, today);
            context.getAccessor().send(requestId, new UpdateTask2D());
        } else {
            // 途中の期間が表示されていたか今日含んでいたか
            if (context.isSelectedTermToday(startDate, numberOfDays, today)) {
                // On this branch only the today date is stored for the next task; the start date
                // and the day count are dropped.
                UpdateTask4W.setArgs(context.getAccessor(), requestId, today);
                context.getAccessor().send(requestId, new UpdateTask4W());
            } else {
                // Here the full range goes forward unchanged.
                UpdateTask3W.setArgs(context.getAccessor(), requestId, startDate, numberOfDays, today);
                context.getAccessor().send(requestId, new UpdateTask3W());
            }
        }
    }

    /**
     * All three values are read back in onReceiveResponse, so each must be stored before this task
     * is sent. numberOfDays is a boxed Long that is passed through to the cache call as it is.
     */
    public static void setArgs(CallbackTaskAccessor accessor, String requestId, Date startDate, Long numberOfDays, Date today) {
        String taskRequestId = accessor.generateRequestID(requestId, TASK_ID);
        accessor.putArgDate(taskRequestId, ARG_START_DATE, startDate);
        accessor.putArgLong(taskRequestId, ARG_NUMBER_OF_DAYS, numberOfDays);
        accessor.putArgDate(taskRequestId, ARG_TODAY, today);
    }
}
