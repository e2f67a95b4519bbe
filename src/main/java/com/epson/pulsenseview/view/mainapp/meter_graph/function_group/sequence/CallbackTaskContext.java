/*
 * Gives the sequence tasks one place to start data requests, run the BLE time write-back, refresh
 * the meter and graph, show error dialogs and keep arguments for each request. Data requests go to
 * a new MeterGraphApp built on the activity. Refresh, button, progress and entity calls go to the
 * activity's sequence controller. Tasks pass values between steps through the args Bundle, where
 * each key is the request ID and a name joined by a dot. The same Bundle records which error
 * dialogs are open, so the restore methods can reopen them after setArgs installs a Bundle that
 * carries those flags.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.epson.pulsenseview.application.meter.MeterGraphApp;
import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.controller.BleWriter;
import com.epson.pulsenseview.ble.helper.BleTimeSettingWritebackHelper;
import com.epson.pulsenseview.ble.model.TimeSettingModel;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.MeterData;
import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.entity.appmessage.MeterGraphMessage;
import com.epson.pulsenseview.entity.meter.UploadResponseEntity;
import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.global.AppMessageQueue;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;
import com.epson.pulsenseview.view.dialog.CommonDialog;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/** シーケンスを構成するTaskが操作するオペレーション群 */
public class CallbackTaskContext {

    /**
     * Used both to build MeterGraphApp instances and to host error dialogs; getSequenceController
     * casts its controller to SequenceControllerImpl.
     */
    private MainActivity activity;
    private CallbackTaskAccessor accessor;
    /**
     * Shared argument store; every putArg/getArg method locks on the instance held here, and
     * setArgs replaces it.
     */
    private Bundle args = new Bundle();

    private static final String DOWNLOAD_ORDER = "desc";
    private static final int DOWNLOAD_LIMIT = 100;
    /**
     * Errors that showErrorAlert still shows while simple summary mode is on; any LocalError
     * outside this set, including BLE_MUTEX, is dropped in that mode.
     */
    private static final Set<LocalError> SHOW_ERROR_WITH_NON_UI_SEQUENCE =
            new HashSet<LocalError>() {{
                add(LocalError.BLE_LOST_PAIRING);
                add(LocalError.WEB_INVALID_GRANT_1);
                add(LocalError.WEB_INVALID_GRANT_2);
                add(LocalError.WEB_SYSTEM_MAINTENACE);
                add(LocalError.WEB_SERVICE_UNAVAILABEL);
                add(LocalError.WEB_TEMPORARILY_UNAVAILABLE);
                add(LocalError.WEB_COMMUNICATION_HTTP_503);
            }};

    /**
     * Dialog state for one alert: name is the Bundle key for its open flag, error picks the dialog
     * content, show blocks a second copy while one is open, and restored lets restoreAlert reopen
     * it at most once.
     */
    private final class AlertType {
        private String name;
        private LocalError error;
        private boolean show = false;
        private boolean restored = false;
        private AlertType(String name, LocalError error) {
            this.name = name;
            this.error = error;
        }

        public String getName() {
            return name;
        }

        public LocalError getError() {
            return error;
        }

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public boolean isRestored() {
            return restored;
        }

        public void setRestored(boolean restored) {
            this.restored = restored;
        }
    }

    private final AlertType bleMutex =
            new AlertType("isShowBLEMutexAlert", LocalError.BLE_MUTEX);
    private final AlertType bleLostPairing =
            new AlertType("isShowBLELostPairingAlert", LocalError.BLE_LOST_PAIRING);
    /**
     * showErrorAlert routes WEB_INVALID_GRANT_2 here too, so both grant errors open the dialog for
     * WEB_INVALID_GRANT_1 and share one open flag.
     */
    private final AlertType webInvalidGrant =
            new AlertType("isShowWebInvalidGrantAlert", LocalError.WEB_INVALID_GRANT_1);
    /**
     * This alert and the next three share one Bundle key, so the saved open flag does not tell
     * which of the four was open, while each keeps its own in-memory show flag.
     */
    private final AlertType webSystemMaintenanceAlert =
            new AlertType("isShowWebCommunicationHttp503Alert", LocalError.WEB_SYSTEM_MAINTENACE);
    private final AlertType webServiceUnavailabelAlert =
            new AlertType("isShowWebCommunicationHttp503Alert", LocalError.WEB_SERVICE_UNAVAILABEL);
    private final AlertType webTemporarilyUnavailableAlert =
            new AlertType("isShowWebCommunicationHttp503Alert", LocalError.WEB_TEMPORARILY_UNAVAILABLE);
    private final AlertType webCommunicationHttp503Alert =
            new AlertType("isShowWebCommunicationHttp503Alert", LocalError.WEB_COMMUNICATION_HTTP_503);

    /**
     * コンストラクタ
     *
     * @param activity  SequenceのUIスレッドで動作すべきオペレーションを操作するためのインタフェース
     * @param accessor  SequenceのUIスレッドで動作すべきでないオペレーションを操作するためのインタフェース
     */
    public CallbackTaskContext(MainActivity activity, CallbackTaskAccessor accessor) {
        this.activity = activity;
        this.accessor = accessor;
    }

    public CallbackTaskAccessor getAccessor() {
        return accessor;
    }

    public Bundle getArgs() {
        return args;
    }

    public void setArgs(Bundle args) {
        this.args = args;
    }

    /**
     * Each request method builds a new MeterGraphApp on the activity and passes the request ID,
     * the same ID the tasks later give to getResponseResult.
     */
    public void uploadData(String requestID) {
        new MeterGraphApp(activity).doUpload(requestID);
    }

    public void sendDataUploadCancel() {
        new MeterGraphApp(activity).cancelRequest();
    }

    public void sendMerterGraphWebServiceCancel(String curRequestID) {
        new MeterGraphApp(activity).sendMerterGraphWebServiceCancel(curRequestID);
    }

    /**
     * キャッシュデータを取得します。
     */
    public final void getCache(Date startDate, Long numberOfDays, String requestID) {
        // Fetch target type 1 is the default; PreChangeTermTask1C calls the four-argument form
        // with 2.
        getCache(startDate, numberOfDays, requestID, 1);
    }

    /**
     * キャッシュデータを取得します。
     */
    public void getCache(Date startDate, Long numberOfDays, String requestID, int fetchTargeType) {
        // startDate must be non-null because toString is called for this log line before the
        // request is made; a null numberOfDays is printed as null by %d.
        LogUtils.d(LogUtils.m() + String.format(" startDate=%s, numberOfDays=%d, requestId=%s", startDate.toString(), numberOfDays, requestID));
        new MeterGraphApp(activity).getCache(startDate, numberOfDays, requestID, fetchTargeType);
    }

    public void getDailySummaryData(Date date, String requestID) {
        LogUtils.d(LogUtils.m() + String.format(" date=%s requestId=%s", date.toString(), requestID));
        new MeterGraphApp(activity).getDailySummaryData(date, requestID);
    }

    public void getSimpleSummaryData(Date startDate, Long numberOfDays, String requestID){
        LogUtils.d(LogUtils.m() + String.format(" startDate=%s, numberOfDays=%d, requestId=%s", startDate.toString(), numberOfDays, requestID));
        new MeterGraphApp(activity).getSimpleSummaryData(startDate, numberOfDays, requestID);
    }

    public void getWorkoutData(Date startDate, Long numberOfDays, String requestID){
        new MeterGraphApp(activity).getWorkoutData(startDate, numberOfDays, requestID);
    }

    public void getDailySummaryMergedData(Date date, String requestID) {
        LogUtils.d(LogUtils.m() + String.format(" today=%s requestId=%s", date.toString(), requestID));
        new MeterGraphApp(activity).getDailySummaryMergedData(date, requestID);
    }

    public void getDailySummaryMergedData(Date date, Long numberOfDays, Date today, String requestID) {
        LogUtils.d(LogUtils.m() + String.format(" date=%s numberOfDays=%d today=%s requestId=%s", date.toString(), numberOfDays, today.toString(), requestID));
        new MeterGraphApp(activity).getDailySummaryMergedData(date, numberOfDays, today, requestID);
    }

    /**
     * Workout・Samples のデータを取得する。
     */
    public void getData(Date startDate, Long numberOfDays, String requestID) {
        LogUtils.d(LogUtils.m() + String.format(" startDate=%s, numberOfDays=%d, requestId=%s", startDate.toString(), numberOfDays, requestID));
        new MeterGraphApp(activity).getData(startDate, numberOfDays, requestID);
    }

    /**
     * Reads the time setting over BLE, passes the model to
     * BleTimeSettingWritebackHelper.currentTimeSetting and writes it back. Either way the outcome
     * is posted as a WRITEBACK_TIME MeterGraphMessage on the global queue, followed by a
     * W310_COMMON_ACTION broadcast that carries an empty UploadResponseEntity.
     */
    public void writebackTime(final String requestID){
        LogUtils.d(LogUtils.m() + ":時刻取得開始");
        new BleReader().read(new BleReader.TimeSettingCallback() {
            @Override
            public void onReadComplete(LocalError localError, DataClassId dataClassId, TimeSettingModel timeSettingModel) {
                LogUtils.d("writebackTime:onReadComplete localError=" + localError);

                if(LocalError.ERROR_NONE == localError){

                    BleTimeSettingWritebackHelper.currentTimeSetting(timeSettingModel);

                    // The write is attempted only after a successful read; a failed read goes to
                    // the else branch without writing.
                    new BleWriter().write(timeSettingModel, new BleWriteProgressCallback() {
                        @Override
                        public void onProgress(LocalError localError, DataClassId dataClassId, int i, boolean finished) {

                            // Intermediate progress calls are ignored; only the final one reports,
                            // with SUCCESS or FAILED taken from localError.isSuccess().
                            if(finished){
                                LogUtils.d("writebackTime:onProgress localError=" + localError.isSuccess());
                                Intent intent2 = new Intent("W310_COMMON_ACTION");
                                intent2.putExtra("UPLOAD", new UploadResponseEntity());
                                AppMessageQueue appMessageQueue = Global.getMessageQueue();
                                // The message is queued before the broadcast is sent, so it is
                                // already in the queue when the broadcast arrives.
                                appMessageQueue.offer(new MeterGraphMessage(MeterData.WRITEBACK_TIME,
                                        localError.isSuccess() ? MeterStatus.SUCCESS : MeterStatus.FAILED, null, 0,requestID,localError));
                                Global.getContext().sendBroadcast(intent2);
                            }
                        }
                    });
                }else{
                    // On a read failure FAILED is reported with the read error, so a
                    // WRITEBACK_TIME result is still posted.
                    Intent intent = new Intent("W310_COMMON_ACTION");
                    intent.putExtra("UPLOAD", new UploadResponseEntity());
                    AppMessageQueue appMessageQueue = Global.getMessageQueue();
                    appMessageQueue.offer(new MeterGraphMessage(MeterData.WRITEBACK_TIME,
                            MeterStatus.FAILED, null, 0,requestID,localError));
                    Global.getContext().sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Always refreshes the graph, and also refreshes the meter unless the displayed entity can
     * stand for the new one. The checks run in order and stop at the first that asks for a
     * refresh: same object, different class, different start date or day count, or
     * lessenFromDisplayingEntity returning false. Example: a new 7-day entity with the same class
     * and start as a displayed 7-day one reaches the last check, while a 1-day one stops at the
     * third.
     */
    public void refreshWellness(boolean clearEntity) {
        boolean needMeterGraphRefresh = false;
        SequenceControllerImpl sequenceController = getSequenceController();
        WEDataEntity entity = sequenceController.getEntity();
        WEDataEntity displayingEntity = sequenceController.getDisplayingEntity();
        needMeterGraphRefresh |= entity == displayingEntity;
        if(!needMeterGraphRefresh) {
            // A null displayingEntity makes isInstance return false, so the meter refresh is
            // chosen here before getStartDate could be called on null.
            needMeterGraphRefresh |= !entity.getClass().isInstance(displayingEntity);
        }
        if(!needMeterGraphRefresh) {
            needMeterGraphRefresh |= !entity.getStartDate().equals(displayingEntity.getStartDate()) ||
                    !entity.getNumberOfDays().equals(displayingEntity.getNumberOfDays());
        }
        if(!needMeterGraphRefresh) {
            needMeterGraphRefresh |= !sequenceController.lessenFromDisplayingEntity(entity);
        }
        if(needMeterGraphRefresh) {
            LogUtils.d("CallbackTaskContext#refreshWellness Meter+Graph");
            sequenceController.refreshMeter(clearEntity);
        } else {
            LogUtils.d("CallbackTaskContext#refreshWellness Graph");
        }
        // The graph is refreshed in both branches with the same clearEntity.
        sequenceController.refreshGraph(clearEntity);
    }

    /**
     * Skips the comparison and refreshes the meter, but the graph is always called with false, so
     * it is never told to clear its entity.
     */
    public void refreshWellnessForce(boolean clearEntity) {
        LogUtils.d("CallbackTaskContext#refreshWellnessForce Meter+Graph");
        SequenceControllerImpl sequenceController = getSequenceController();
        sequenceController.refreshMeter(clearEntity);
        sequenceController.refreshGraph(false);
    }

    public void updateButtonEnd() {
        getSequenceController().updateButtonEnd();
    }

    public void progressEnd() {
        getSequenceController().progressEnd();
    }

    public void updateNewIcon() {
        getSequenceController().updateNewIcon();
        LogUtils.d("check:updateNewIcon");
    }

    /**
     * Two gates apply before any dialog: first the simple-summary filter, then the rule that the
     * input, calendar and event marker screens must all be closed. An error that fails either
     * gate, or matches no branch below, is dropped rather than deferred.
     */
    public void showErrorAlert(LocalError error) {
        // シンプルサマリ表示中は非同期シーケンスで表示対象のエラー以外は表示しない
        if (accessor.isSimpleSummaryMode() && !isShowErrorWithNonUiSequence(error)) {
            return;
        }
        if (activity.getMainFragmentContext().isCloseInput() && activity.getMainFragmentContext().isCloseCalendar() && activity.getMainFragmentContext().isCloseEventMarker()) {
            // 入力画面や日付選択画面が閉じている場合のみエラーメッセージ表示を許可する
            if(error == LocalError.BLE_MUTEX) {
                showAlert(bleMutex);
            } else if(error == LocalError.BLE_LOST_PAIRING) {
                showAlert(bleLostPairing);
            } else if(error == LocalError.WEB_INVALID_GRANT_1|| error == LocalError.WEB_INVALID_GRANT_2) {
                showAlert(webInvalidGrant);
            } else if(error == LocalError.WEB_SYSTEM_MAINTENACE) {
                showAlert(webSystemMaintenanceAlert);
            } else if(error == LocalError.WEB_SERVICE_UNAVAILABEL) {
                showAlert(webServiceUnavailabelAlert);
            } else if(error == LocalError.WEB_TEMPORARILY_UNAVAILABLE) {
                showAlert(webTemporarilyUnavailableAlert);
            } else if(error == LocalError.WEB_COMMUNICATION_HTTP_503) {
                showAlert(webCommunicationHttp503Alert);
            }
        }
    }

    /**
     * 非同期シーケンスの場合にエラー表示するエラーかチェックする
     *
     * @param localError エラーID
     * @return true:表示する false:表示しない
     */
    public boolean isShowErrorWithNonUiSequence(LocalError localError) {
        return SHOW_ERROR_WITH_NON_UI_SEQUENCE.contains(localError);
    }

    /**
     * The open flag is written to the Bundle and show is set before posting, so a second call made
     * before the dialog appears is already ignored. The dialog is posted to the main looper only
     * while the activity is neither finishing nor destroyed, and every way of closing it clears
     * both flags.
     */
    private void showAlert(final AlertType type) {
        if(type.isShow()) {
            LogUtils.d("Showing error alert " + type.getError().name());
            return;
        }
        putArgBoolean(CallbackTaskContext.class.getName(), type.getName(), true);
        type.setShow(true);
        if(activity != null && !activity.isFinishing() && !activity.isDestroyed()) new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DialogHelper.openCommonDialog(activity, type.getError(), new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onButtonClick(CommonDialog dialog, int flag) {
                        putArgBoolean(CallbackTaskContext.class.getName(), type.getName(), false);
                        type.setShow(false);
                    }

                    @Override
                    public void onCancel() {
                        putArgBoolean(CallbackTaskContext.class.getName(), type.getName(), false);
                        type.setShow(false);
                    }

                    @Override
                    public void onDetailButtonClick(LocalError localError) {
                        putArgBoolean(CallbackTaskContext.class.getName(), type.getName(), false);
                        type.setShow(false);
                        // Both flags are cleared before the help page opens, so the same error can
                        // raise a new dialog afterwards.
                        ErrorDetailWebActivity.start(activity, HelpUrl.getHelpLocalErrorURL(localError));
                    }
                });
            }
        });
    }

    public void restoreBLEMutexAlert() {
        restoreAlert(bleMutex);
    }

    public void restoreBLELostPairingAlert() {
        restoreAlert(bleLostPairing);
    }

    public void restoreWebInvalidGrantAlert() {
        restoreAlert(webInvalidGrant);
    }

    /**
     * Reopens a dialog whose open flag is true in the current Bundle, at most once per AlertType;
     * restored is set only when a dialog is reopened, so a call that finds the flag false can be
     * repeated later.
     */
    private void restoreAlert(AlertType type) {
        if(type.isRestored()) return;
        if(getArgBoolean(CallbackTaskContext.class.getName(), type.getName())) {
            type.setRestored(true);
            showAlert(type);
        }
    }

    /**
     * ペアリングされているかを取得します。
     */
    public boolean isPairing() {
        return Global.getBle().isPairing();
    }

    /**
     * BLEの有効無効の設定を取得する。
     * @return trueの場合BLEをonにする設定がされている, falseの場合BLEをoffにする設定がされている
     */
    public boolean isBleEnabled(){
        return Global.getBle().isBleEnabled();
    }

    /**
     * True when the new MeterGraphApp reports no upload in progress.
     */
    public boolean isUploadStandby() {
        return !new MeterGraphApp(activity).isUploading();
    }

    public void receiveEntity(Date startDate, Long numberOfDays, String requestId) {
        getSequenceController().receiveEntity(startDate, numberOfDays, requestId);
    }

    public boolean receiveDailySummary() {
        return getSequenceController().receiveDailySummary();
    }

    public boolean isSelectedTermToday() {
        return getSequenceController().isSelectedTermToday();
    }

    /**
     * True only for a one-day term on today's date: CalendarUtils.equalDays must report startDate
     * and today equal, and numberOfDays must be 1, so a 7-day term starting today gives false.
     */
    public boolean isSelectedTermToday(Date startDate, long numberOfDays, Date today) {
        return CalendarUtils.equalDays(startDate, today) && 1 == numberOfDays;
    }

    /**
     * Every typed accessor builds the key as requestID + "." + name, so request R1 and name
     * startDate give R1.startDate, and locks the Bundle so calls on it run one at a time. A null
     * value throws when it is unboxed for putLong.
     */
    public void putArgLong(String requestID, String name, Long value) {
        synchronized (args) {
            args.putLong(requestID + "." + name, value);
        }
    }

    /**
     * Returns 0 when the key is missing.
     */
    public Long getArgLong(String requestID, String name) {
        synchronized (args) {
            return args.getLong(requestID + "." + name, 0L);
        }
    }

    public void putArgDate(String requestID, String name, Date value) {
        synchronized (args) {
            // Dates are stored as epoch milliseconds with putLong, so a date and a long stored
            // under the same name overwrite each other; a null value throws here.
            args.putLong(requestID + "." + name, value.getTime());
        }
    }

    public Date getArgDate(String requestID, String name) {
        Date result;
        synchronized (args) {
            // A missing key yields the current time, not null, so a task that reads a date that
            // was never set gets now.
            result = new Date(args.getLong(requestID + "." + name, new Date().getTime()));
        }
        return result;
    }

    public void putArgBoolean(String requestID, String name, Boolean value) {
        synchronized (args) {
            // A null value throws when it is unboxed for putBoolean.
            args.putBoolean(requestID + "." + name, value);
        }
    }

    public Boolean getArgBoolean(String requestID, String name) {
        synchronized (args) {
            // Returns false when the key is missing, which restoreAlert treats as no dialog open.
            return args.getBoolean(requestID + "." + name, false);
        }
    }

    public void putArgString(String requestID, String name, String value) {
        synchronized (args) {
            args.putString(requestID + "." + name, value);
        }
    }

    public String getArgString(String requestID, String name) {
        synchronized (args) {
            // Returns an empty string rather than null when the key is missing.
            return args.getString(requestID + "." + name, new String());
        }
    }

    public MainActivity getActivity() {
        return activity;
    }

    private SequenceControllerImpl getSequenceController() {
        // Throws ClassCastException if the activity's controller is another implementation.
        return (SequenceControllerImpl)activity.getSequenceController();
    }
}
