/*
 * Starts event marker work in EventMarkerWebService from an activity: getData requests markers for
 * a target date and direction, and setMemo updates one marker's memo and feeling. Each call puts a
 * request entity into an Intent extra and starts the service as a foreground service. When no
 * activity is held, the given callback receives UNKNOWN_ERROR with a null response instead. The
 * constructor also opens a working database, which getWorkDatabase hands out.
 */
package com.epson.pulsenseview.application.eventmarker;

import android.app.Activity;
import android.content.Intent;

import com.epson.pulsenseview.EventMarkerWebService;
import com.epson.pulsenseview.application.BaseAppModel;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.eventmarker.EventMarkerServiceGetRequestEntity;
import com.epson.pulsenseview.entity.eventmarker.EventMarkerServiceUpdateRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.utility.ForegroundServiceUtils;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class EventMarkerApp extends BaseAppModel {
    // コールバック用
    public interface Callback {
        void onReadComplete(LocalError error, WebResponseEntity response);
    }

    private static String date;
    /**
     * Static, so every instance shares it; each getData or setMemo call replaces the callback
     * stored by the one before, whichever instance made it.
     */
    private static Callback callback;

    private Database workDatabase = null;
    private Activity activity = null;

    public EventMarkerApp(Activity activity) {
        super(activity);
        this.activity = activity;
        // Opened once per instance with the true flag; getWorkDatabase returns this same handle.
        workDatabase = Database.open(true);
    }

    /**
     * ワーキングメモリ用DBの取得
     */
    public Database getWorkDatabase() {
        return workDatabase;
    }

    /**
     * イベントマーカー取得開始.
     * @param callback コールバック
     */
    public void getData(boolean isResultDbWrite, Date targetDate, String direction, Callback callback) {
        LogUtils.d(LogUtils.m());
        // The date is stored as a UTC database date string, while the request below carries the
        // target date passed through UTC2Local.
        date = DateTimeConvertHelper.getDbDateString(targetDate, AppTimeZone.UTC);
        this.callback = callback;

        if (activity != null) {
            Intent intent = new Intent(activity, EventMarkerWebService.class);
            EventMarkerServiceGetRequestEntity getRequestEntity = new EventMarkerServiceGetRequestEntity();
            getRequestEntity.setResultDbWrite(isResultDbWrite);
            getRequestEntity.setTargetDate(DateTimeConvertHelper.UTC2Local(targetDate));
            getRequestEntity.setDirection(direction);
            // The extra key "getRequest" here and "updateRequest" in setMemo are what tell the two
            // request entities apart inside the intent.
            intent.putExtra("getRequest", getRequestEntity);
            ForegroundServiceUtils.startForegroundService(activity, intent);
        } else if (callback != null) {
            // 失敗通知
            LogUtils.d(LogUtils.m());
            // Reached only when the activity is null; if the callback is null too, nothing is
            // reported at all.
            callback.onReadComplete(LocalError.UNKNOWN_ERROR, null);
        }
    }

    /**
     * メモ及び解釈ID更新開始.
     * @param id イベントマーカーID
     * @param memo メモ
     */
    public void setMemo(String id, String memo, String feeling, Callback callback) {
        // A null or empty id throws InvalidArgumentException before the callback is stored, so the
        // callback from an earlier call stays in place.
        if(StringUtils.isEmpty(id)) {
            //IDが未指定の場合
            throw new InvalidArgumentException();
        }
        this.callback = callback;

        if (activity != null) {
            Intent intent = new Intent(activity, EventMarkerWebService.class);
            EventMarkerServiceUpdateRequestEntity updateRequestEntity = new EventMarkerServiceUpdateRequestEntity();
            updateRequestEntity.setId(id);
            updateRequestEntity.setMemo(memo);
            updateRequestEntity.setFeeling(feeling);
            intent.putExtra("updateRequest", updateRequestEntity);
            ForegroundServiceUtils.startForegroundService(activity, intent);
        } else if (callback != null) {
            // 失敗通知
            LogUtils.d(LogUtils.m());
            callback.onReadComplete(LocalError.UNKNOWN_ERROR, null);
        }
    }
}
