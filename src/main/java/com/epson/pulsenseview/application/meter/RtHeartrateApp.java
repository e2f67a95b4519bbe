/*
 * Controls real-time heart-rate measurement through DeviceDataManagerService and reads its meter,
 * graph and timing data. A static service reference is shared by all instances; while it is null,
 * start, stop and most data calls bind to the service, and the connection callback stores the
 * reference, replays the last start or stop request and then unbinds. Data getters return a
 * placeholder (null, -1 or false) until that reference exists, so callers need to ask again later.
 * The methods that bind first start the service when Global holds no intent for it.
 */
package com.epson.pulsenseview.application.meter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.epson.pulsenseview.DeviceDataManagerService;
import com.epson.pulsenseview.application.BaseAppModel;
import com.epson.pulsenseview.entity.meter.RtHeartrateGraphEntity;
import com.epson.pulsenseview.entity.meter.RtHeartrateMeterEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPhysicalFitnessRecordEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.model.sqlite.CachePhysicalFitnessRecordModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;
import java.util.List;

/**
 * リアルタイム心拍データを管理するサービス（{@link DeviceDataManagerService}）と<br>
 * 連携し、リアルタイム心拍の計測開始・停止、及び表示用データの取得を行う。
 */
public class RtHeartrateApp extends BaseAppModel {

    /**
     * Static, so the reference set through one instance's connection is seen by all instances; it
     * stays set after the unbind and is cleared only in onServiceDisconnected.
     */
    private static DeviceDataManagerService deviceDataManagerService;
    private Activity activity;
    /**
     * Last requested state, true after start and false after stop; onServiceConnected reads it to
     * choose which call to replay.
     */
    private static boolean beingMeasuredRequest;

    /**
     * 心拍計測を停止する日時。
     * {@link DeviceDataManagerService#startRtHeartrate(java.util.Date)}を参照。
     * Static like beingMeasuredRequest, so every pending bind replays the last start(Date).
     */
    private static Date stopDateTime;

    /**
     * One connection per instance, reused by every bind call made on that instance.
     */
    private ServiceConnection bleDataManagerServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's own binder class; a binder of any other type
            // would throw a ClassCastException here.
            RtHeartrateApp.deviceDataManagerService = ((DeviceDataManagerService.BleDataManagerServiceBinder)service)
                    .getService();

            if(RtHeartrateApp.deviceDataManagerService != null){
                // Always uses the timed overload, passing the stopDateTime of the last start(Date),
                // which is null until start(Date) has been called.
                if (beingMeasuredRequest) {
                    RtHeartrateApp.deviceDataManagerService
                            .startRtHeartrate(stopDateTime);
                } else {
                    RtHeartrateApp.deviceDataManagerService.stopRtHeartrate(false);
                }
            }

            // The binding is held only long enough to capture the reference and replay the pending
            // request.
            activity.unbindService(bleDataManagerServiceConnection);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes the next call bind again instead of using a lost
            // service.
            RtHeartrateApp.deviceDataManagerService = null;
        }
    };


    /**
     * Exposes the shared reference, which is null until a connection has completed and again after
     * a disconnect.
     */
    static public DeviceDataManagerService getDeviceDataManagerService() {
        return deviceDataManagerService;
    }

    public RtHeartrateApp(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * リアルタイム心拍の測定開始(停止時間なし)。
     */
    public void start() {
        // Starts the service if Global has no intent for it yet, since the bind below uses that
        // intent.
        if (Global.getDeviceDataManagerServiceIntent() == null) {
            LogUtils.d("DeviceDataManagerService が起動していない");
            DeviceDataManagerService.srart(getContext());
        }

        beingMeasuredRequest = true;

        // With no reference yet the start is deferred: the bind leads to onServiceConnected, which
        // starts measuring because beingMeasuredRequest was just set to true.
        if (deviceDataManagerService == null) {
            activity.bindService(Global.getDeviceDataManagerServiceIntent(),
                    bleDataManagerServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // Already connected: measuring starts immediately with no stop time.
            deviceDataManagerService.startRtHeartrate();
        }

    }

    /**
     * リアルタイム心拍の測定開始(停止時間ありの場合)。
     * @param stopDateTime 計測を停止する日時
     */
    public void start(Date stopDateTime) {

        // Stored before anything else so that a deferred start through onServiceConnected uses
        // this stop time.
        RtHeartrateApp.stopDateTime = stopDateTime;

        if (Global.getDeviceDataManagerServiceIntent() == null) {
            LogUtils.d("DeviceDataManagerService が起動していない");
            DeviceDataManagerService.srart(getContext());
        }

        beingMeasuredRequest = true;
        if (deviceDataManagerService == null) {
            activity.bindService(Global.getDeviceDataManagerServiceIntent(),
                    bleDataManagerServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            deviceDataManagerService.startRtHeartrate(stopDateTime);
        }

    }

    /**
     * リアルタイム心拍の測定終了。
     */
    public void stop() {
        if (Global.getDeviceDataManagerServiceIntent() == null) {
            LogUtils.d("DeviceDataManagerService が起動していない");
            DeviceDataManagerService.srart(getContext());
        }

        // Set before the bind so that onServiceConnected replays stopRtHeartrate(false).
        beingMeasuredRequest = false;
        if (deviceDataManagerService == null) {
            activity.bindService(Global.getDeviceDataManagerServiceIntent(),
                    bleDataManagerServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // The false argument is the same in the direct and the deferred path.
            deviceDataManagerService.stopRtHeartrate(false);
        }
    }

    /**
     * メーター表示のためのデータを返す。
     *
     * @return {@link DeviceDataManagerService}が保持する{@link RtHeartrateMeterEntity}。サービス未接続の場合は{@code null}
     */
    public RtHeartrateMeterEntity getRtHeartrateMeterEntity() {
        if (Global.getDeviceDataManagerServiceIntent() == null) {
            LogUtils.d("DeviceDataManagerService が起動していない");
            DeviceDataManagerService.srart(getContext());
        }

        // beingMeasuredRequest is left untouched here, so a bind started by this call replays
        // whatever the last start or stop set.
        if (deviceDataManagerService == null) {
            activity.bindService(Global.getDeviceDataManagerServiceIntent(),
                    bleDataManagerServiceConnection, Context.BIND_AUTO_CREATE);
            // null means the service is not connected yet; the bind just started lets a later call
            // return data.
            return null;
        } else {
            return deviceDataManagerService.getRtHeartrateMeter();
        }
    }


    /**
     * グラフ表示用のデータを取得する。<br>
     * {@link DeviceDataManagerService}が保持する{@link RtHeartrateGraphEntity}とする。<br/>
     * @return サービス未接続の場合は{@code null}
     */
    public RtHeartrateGraphEntity getRtHeartrateGraphEntity() {
        if (Global.getDeviceDataManagerServiceIntent() == null) {
            LogUtils.d("DeviceDataManagerService が起動していない");
            DeviceDataManagerService.srart(getContext());
        }

        // Same connect-or-read pattern as getRtHeartrateMeterEntity, returning null while
        // unconnected.
        if (deviceDataManagerService == null) {
            activity.bindService(Global.getDeviceDataManagerServiceIntent(),
                    bleDataManagerServiceConnection, Context.BIND_AUTO_CREATE);

            return null;
        } else {
            return deviceDataManagerService.getRtHeartrateGraph();
        }
    }

    /**
     * 最新の体力情報を取得する。
     * @return 体力情報は、{@link WorkPhysicalFitnessRecordEntity#getHrRest()}、
     *          {@link WorkPhysicalFitnessRecordEntity#getHrMax()}のみを設定する。
     *          体力データなし場合は{@code null}。
     */
    public RtHeartrateMeterEntity getPhysicalFitness(){
        RtHeartrateMeterEntity entity = new RtHeartrateMeterEntity();
        // Reads from the local SQLite cache, not the service, so it works whether or not the
        // service is connected.
        List<WorkPhysicalFitnessRecordEntity> list = CachePhysicalFitnessRecordModel.selectAll(Database.open(false));
        // Only the first row returned is used; for an empty result the method returns null rather
        // than an entity with unset fields.
        if( list.size() > 0 ){
            entity.setHrRest(list.get(0).getHrRest());
            entity.setHrMax(list.get(0).getHrMax());
            return entity;
        }else{
            return null;
        }
    }

    /**
     * リアルタイム心拍計測の計測開始時刻を取得する<br/>
     * @return 計測開始日時のミリ秒値。サービス未接続の場合は -1
     */
    public long getRtHeartrateStartTime(){

        if (Global.getDeviceDataManagerServiceIntent() == null) {
            LogUtils.d("DeviceDataManagerService が起動していない");
            DeviceDataManagerService.srart(getContext());
        }


        // beingMeasuredRequest is left untouched here, so a bind started by this call replays
        // whatever the last start or stop set.
        if (deviceDataManagerService == null) {
            activity.bindService(Global.getDeviceDataManagerServiceIntent(),
                    bleDataManagerServiceConnection, Context.BIND_AUTO_CREATE);

            // Returns -1 while the bind started here is pending, so callers must treat a negative
            // value as no data.
            return -1;
        } else {
            return deviceDataManagerService.getRtHeartrateStartTime();
        }
    }

    /**
     * リアルタイム心拍計測の終了時刻を取得する<br/>
     * @return 計測終了日時のミリ秒値。サービス未接続の場合は -1
     */
    public long getRtHeartrateEndTime() {

        if (Global.getDeviceDataManagerServiceIntent() == null) {
            LogUtils.d("DeviceDataManagerService が起動していない");
            DeviceDataManagerService.srart(getContext());
        }


        if (deviceDataManagerService == null) {
            activity.bindService(Global.getDeviceDataManagerServiceIntent(),
                    bleDataManagerServiceConnection, Context.BIND_AUTO_CREATE);

            return -1;
        } else {
            return deviceDataManagerService.getRtHeartrateEndTime();
        }
    }

    /**
     * 心拍計測を終了する契機が時間変更によるものかどうかを返す。
     */
    public boolean isStopReasonTimeChange() {

        if (Global.getDeviceDataManagerServiceIntent() == null) {
            LogUtils.d("DeviceDataManagerService が起動していない");
            DeviceDataManagerService.srart(getContext());
        }


        if (deviceDataManagerService == null) {
            activity.bindService(Global.getDeviceDataManagerServiceIntent(),
                    bleDataManagerServiceConnection, Context.BIND_AUTO_CREATE);

            // false while unconnected, which a caller cannot tell apart from a real false reported
            // by the service.
            return false;
        } else {
            return deviceDataManagerService.isStopReasonTimeChange();
        }
    }


    /**
     * リアルタイム心拍計測中かどうかを返す。<br>
     * @return リアルタイム心拍計測中の場合は{@code true}
     */
    public boolean isBeingMeasured(){
        // Unlike the other getters, this neither starts nor binds the service; it reports false
        // until some other call has connected it.
        if (Global.getDeviceDataManagerServiceIntent() == null) {
            return false;
        }

        if (deviceDataManagerService == null) {
            return false;
        } else {
            return deviceDataManagerService.isBeingMeasured();
        }
    }

    /**
     * リアルタイム心拍の計測回数を取得する。
     * @return リアルタイム心拍の計測回数
     */
    public int getMeasureCount(){

        // Also passive: returns 0 without starting or binding when the service is unavailable.
        if (Global.getDeviceDataManagerServiceIntent() == null) {
            return 0;
        }

        if (deviceDataManagerService == null) {
            return 0;
        } else {
            return deviceDataManagerService.getMeasureCount();
        }
    }

}
