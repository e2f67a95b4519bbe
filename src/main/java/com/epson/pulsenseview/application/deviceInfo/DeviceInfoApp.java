/*
 * Sends device information by starting the device-info web service in the foreground with the
 * given request entity. The caller's callback is kept in a static field, shared by all instances,
 * which the static getter exposes. When no activity is present, nothing is sent and the callback
 * is told UNKNOWN_ERROR with a null response.
 */
package com.epson.pulsenseview.application.deviceInfo;

import android.app.Activity;
import android.content.Intent;

import com.epson.pulsenseview.DeviceInfoWebService;
import com.epson.pulsenseview.application.BaseAppModel;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.deviceInfo.DeviceInfoServiceAddRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.utility.ForegroundServiceUtils;
import com.epson.pulsenseview.utility.LogUtils;

/**
 * デバイス情報送信要求アプリケーション。
 *
 */
public class DeviceInfoApp extends BaseAppModel {
    /** レスポンス発生時に呼び出すコールバッククラス。 */
    private static Callback callback;
    /**
     * The activity is also passed to the superclass constructor, but addData checks this copy. A
     * null value sends every call to the error branch.
     */
    private Activity activity;

    /**
     * callbackのgetter
     * @return 現在のcallback。
     */
    public static Callback getCallback() {
        return callback;
    }

    /**
     * コンストラクタ
     * @param activity 呼び出し元Activity。
     */
    public DeviceInfoApp(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * データを送信する。
     *
     * @param requestEntity データ追加要求パラメータ
     * @param callback 結果を受け取るコールバックインスタンス
     */
    public void addData(DeviceInfoServiceAddRequestEntity requestEntity, Callback callback) {
        DeviceInfoApp.callback = callback;
        if(activity != null) {
            Intent request = new Intent(activity, DeviceInfoWebService.class);
            // The request entity is passed to the service under the extra key addRequest.
            request.putExtra("addRequest", requestEntity);
            ForegroundServiceUtils.startForegroundService(activity, request);
        }else{
            if(callback != null) {
                LogUtils.d(LogUtils.m());
                callback.onReadComplete(LocalError.UNKNOWN_ERROR, null);
            }
        }
    }


    public interface Callback {
        /**
         * 送信完了時のコールバック。
         *
         * @param localError ローカルエラーコード
         * @param responseEntity HTTPレスポンスから生成されたレスポンスエンティティ
         */
        void onReadComplete(LocalError localError, WebResponseEntity responseEntity);
    }


}
