/*
 * Connects the meter and graph screens to background services: upload requests go to the running
 * UploadService, and data fetches are packed into a MeterGraphServiceRequestEntity and started as
 * foreground services. The upload methods check UploadService.getUploadService() first; when it is
 * null they queue an UploadServiceWaitedMessage on Global's message queue whose Runnable repeats
 * the same call later. Each fetch method sets a MeterData kind, a start time in milliseconds, a
 * day count, an optional today time and the caller's request id, and cancellation of fetches goes
 * by that request id.
 */
package com.epson.pulsenseview.application.meter;

import android.content.Context;
import android.content.Intent;

import com.epson.pulsenseview.application.BaseAppModel;
import com.epson.pulsenseview.constant.MeterData;
import com.epson.pulsenseview.entity.appmessage.UploadServiceWaitedMessage;
import com.epson.pulsenseview.entity.meter.MeterGraphServiceRequestEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.service.sync.MeterGraphWebService1;
import com.epson.pulsenseview.service.sync.MeterGraphWebService2;
import com.epson.pulsenseview.service.upload.UploadService;
import com.epson.pulsenseview.utility.ForegroundServiceUtils;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

/**
 * 処理対象（WEBアップロード・WEBGET・SQLiteGET）の判断、
 * 及び、対象に応じた必要なパラメーターの設定を行う。
 */


public class MeterGraphApp extends BaseAppModel {

    /** コンストラクタ*/
    public MeterGraphApp(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Kept alongside the base class's context and used as the Intent source for every fetch
     * service.
     */
    private Context context;

    /**
     * 指定されたデータのアップロードを要求する。
     * @param requestId アップロード対象を特定するためのリクエストID。
     */
    public void doUpload(final String requestId){

        // When the service is missing the request is not dropped: the queued Runnable calls
        // doUpload again with the same id, so if the service is still missing at replay time the
        // request is queued once more.
        if (UploadService.getUploadService() != null ) {
            // serviceがnullではない場合
            UploadService.getUploadService().uploadRequest(requestId);

        } else {
            // serviceがnullの場合、Global.getMessageQueue()にofferしておく
            Global.getMessageQueue().offer(new UploadServiceWaitedMessage(new Runnable() {
                @Override
                public void run() {
                    doUpload(requestId);
                }
            }));
            LogUtils.d("UploadService.getUploadService() is null");
        }
    }

    /**
     * <b>ファイルをアップロードするバックグランド実行時</b>の Notification の表示・非表示を設定する。
     *
     * @param notificationBackgroundUpload
     *          notification を表示する場合 true、非表示にする場合 false を指定する。
     */
    public void setNotificationBackgroundUpload(final boolean notificationBackgroundUpload){

        // Same deferral as doUpload; the flag value is captured in the Runnable, so the replay
        // applies the value passed in this call.
        if (UploadService.getUploadService() != null) {
            // serviceがnullではない場合
            UploadService.getUploadService().setNotificationBackgroundUpload(notificationBackgroundUpload);

        } else {
            // serviceがnullの場合、Global.getMessageQueue()にofferしておく
            Global.getMessageQueue().offer(new UploadServiceWaitedMessage(new Runnable() {
                @Override
                public void run() {
                    setNotificationBackgroundUpload(notificationBackgroundUpload);
                }
            }));
            LogUtils.d("UploadService.getUploadService() is null");
        }
    }

    /**
     * アップロードデータ管理用のキャッシュファイルを削除対象とするフラグを設定する。
     */
    public static void setCacheDeleteFlag(){
        // Unlike the other upload calls, nothing is queued when the service is missing, so the
        // flag is lost and only a log line records it.
        if (UploadService.getUploadService() != null ) {
            UploadService.getUploadService().setCacheDeleteFlag(true);
            LogUtils.d("setCacheDeleteFlag() : set deleteFlag");
        } else {
            LogUtils.d("setCacheDeleteFlag() : UploadService.getUploadService() is null");
        }
    }

    /**
     * Requests cached meter data; the service is chosen by refreshUiYyMm, where only the value 2
     * goes to MeterGraphWebService2 and any other value, for example 0 or 1, goes to
     * MeterGraphWebService1.
     */
    public void getCache(final Date startDate, final Long numberOfDays, final String requestId, int  refreshUiYyMm){

        Intent intent = null;

        if (refreshUiYyMm != 2) {
            // MeterGraphWebService1 が担当
            intent = new Intent(context, MeterGraphWebService1.class);
        } else {
            // MeterGraphWebService2 が担当
            intent = new Intent(context, MeterGraphWebService2.class);
        }

        MeterGraphServiceRequestEntity request = new MeterGraphServiceRequestEntity();
        request.setMeterData(MeterData.CACHE);
        // startDate must be non-null because its epoch milliseconds are read; the request then
        // travels as the "request" extra of the Intent.
        request.setStartDate(startDate.getTime());
        request.setNumberOfDays(numberOfDays);
        // today stays null here; only the daily-summary merged requests fill it.
        request.setToday(null);
        request.setRequestId(requestId);
        intent.putExtra("request", request);
        startForegroundService(context, intent);

    }

    /**
     * WEBからデータを取得してくるメソッド。
     * @param date 日時
     * @param requestId 　リクエストID
     */
    public void getDailySummaryData(final Date date, final String requestId){

        // Always a one-day request with no today value, sent to MeterGraphWebService1.
        Intent intent = new Intent(context, MeterGraphWebService1.class);
        MeterGraphServiceRequestEntity request = new MeterGraphServiceRequestEntity();
        request.setMeterData(MeterData.DAILY_SUMMARY);
        request.setStartDate(date.getTime());
        request.setNumberOfDays(1L);
        request.setToday(null);
        request.setRequestId(requestId);
        intent.putExtra("request", request);
        startForegroundService(context, intent);
    }

    /**
     * WEBとローカルキャッシュからデータを取得して、それをマージするメソッド。
     * @param date 日時
     * @param requestId 　リクエストID
     */
    public void getDailySummaryMergedData(final Date date, final String requestId){

        // Same shape as getDailySummaryData but of kind DAILY_SUMMARY_MERGED, with today set to
        // the same instant as the start time.
        Intent intent = new Intent(context, MeterGraphWebService1.class);
        MeterGraphServiceRequestEntity request = new MeterGraphServiceRequestEntity();
        request.setMeterData(MeterData.DAILY_SUMMARY_MERGED);
        request.setStartDate(date.getTime());
        request.setNumberOfDays(1L);
        request.setToday(date.getTime());
        request.setRequestId(requestId);
        intent.putExtra("request", request);
        startForegroundService(context, intent);
    }

    /**
     * WEBからデータを取得してくるメソッド。
     * @param date 日時
     * @param numberOfDays
     * @param requestId リクエストID
     */
    public void getSimpleSummaryData(final Date date, Long numberOfDays, final String requestId){

        // The day count comes from the caller and is passed through unchecked, so null or zero
        // reach the service as given.
        Intent intent = new Intent(context, MeterGraphWebService1.class);
        MeterGraphServiceRequestEntity request = new MeterGraphServiceRequestEntity();
        request.setMeterData(MeterData.SIMPLE_SUMMARY);
        request.setStartDate(date.getTime());
        request.setNumberOfDays(numberOfDays);
        request.setToday(null);
        request.setRequestId(requestId);
        intent.putExtra("request", request);
        startForegroundService(context, intent);

    }

    /**
     * データ種別 WORKOUT のデータを取得を実行する。（フォアグランウンドサービス処理）
     * @param requestId リクエストID
     */
    public void getWorkoutData( final Date startDate, final Long numberOfDays, final String requestId ){

        // Fetches WORKOUT records over the given span through MeterGraphWebService1.
        Intent intent = new Intent(context, MeterGraphWebService1.class);
        MeterGraphServiceRequestEntity request = new MeterGraphServiceRequestEntity();
        request.setMeterData(MeterData.WORKOUT);
        request.setStartDate(startDate.getTime());
        request.setNumberOfDays(numberOfDays);
        request.setToday(null);
        request.setRequestId(requestId);
        intent.putExtra("request", request);
        startForegroundService(context, intent);

    }

    /**
     * Plain fetch of kind WEB over the given number of days starting at date.
     */
    public void getData(final Date date, final Long numberOfDays, final String requestId){

        Intent intent = new Intent(context, MeterGraphWebService1.class);

        MeterGraphServiceRequestEntity request = new MeterGraphServiceRequestEntity();
        request.setMeterData(MeterData.WEB);
        request.setStartDate(date.getTime());
        request.setNumberOfDays(numberOfDays);
        request.setToday(null);
        request.setRequestId(requestId);
        intent.putExtra("request", request);

        startForegroundService(context, intent);

    }


    /**
     * General form of the merged request: the caller supplies the day count and a separate today
     * date, which must be non-null because its time is read.
     */
    public void getDailySummaryMergedData(final Date date, final Long numberOfDays, Date Today, final String requestId){


        Intent intent = new Intent(context, MeterGraphWebService1.class);
        MeterGraphServiceRequestEntity request = new MeterGraphServiceRequestEntity();
        request.setMeterData(MeterData.DAILY_SUMMARY_MERGED);
        request.setStartDate(date.getTime());
        request.setNumberOfDays(numberOfDays);
        request.setToday(Today.getTime());
        request.setRequestId(requestId);
        intent.putExtra("request", request);
        startForegroundService(context, intent);

    }

    /**
     * キャンセルをリクエストする（WEBアップロード処理）。
     */
    public void cancelRequest() {
        // Cancels uploads; when the service is missing the cancel is queued the same way as
        // doUpload, to be repeated on replay.
        if (UploadService.getUploadService() != null ) {
            UploadService.getUploadService().cancelRequest();

        } else {
            Global.getMessageQueue().offer(new UploadServiceWaitedMessage(new Runnable() {
                @Override
                public void run() {
                    cancelRequest();
                }
            }));
            LogUtils.d("UploadService.getUploadService() is null");
        }
    }

    /**
     * キャンセルをリクエストする（WEB取得処理）。<br/>
     * @param requestId リクエストID
     */
    public void sendMerterGraphWebServiceCancel(String requestId){
        // getCache can route a request to either fetch service, so the id is sent to both cancel
        // hooks.
        MeterGraphWebService1.requestCancel(requestId);
        MeterGraphWebService2.requestCancel(requestId);
    }

    /**
     * ファイルアップロード処理中かどうかの情報を取得する。
     * @return ファイルアップロード処理中の場合は{@code true}
     */
    public boolean isUploading() {
        // Answers immediately rather than queuing, reporting false whenever the service is not
        // available.
        if (UploadService.getUploadService() != null ) {
            return  UploadService.getUploadService().isUploadRunning();
        } else {
            LogUtils.d("UploadService.getUploadService() is null");
            return false;
        }
    }

    /**
     * ファイルアップロード処理（バックグランド処理）実行中かどうかの情報を取得する。
     * @return バックグランドのファイルアップロード処理実行中の場合は {@code true}
     */
    public boolean isBackgroundUploadingRunning() {
        // Same immediate answer as isUploading, false when the service is missing.
        if (UploadService.getUploadService() != null ) {
            return UploadService.getUploadService().isBackgroundUploadingRunning();
        } else {
            LogUtils.d("UploadService.getUploadService() is null");
            return false;
        }
    }

    /**
     * Every fetch method starts its service through ForegroundServiceUtils via this wrapper.
     */
    private void startForegroundService(Context context, Intent intent) {
        ForegroundServiceUtils.startForegroundService(context, intent);
    }
}
