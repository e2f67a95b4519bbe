/*
 * Starts the activation web service in the foreground to fetch activation preferences, and passes
 * its result to a caller-supplied callback. The callback lives in a static field, so all instances
 * share it and each getWebData call overwrites it. onCompleteActivationPref and the static getter
 * both read that field. Without an activity, no request is sent and the callback receives
 * UNKNOWN_ERROR at once.
 */
package com.epson.pulsenseview.application.activation;

import android.app.Activity;
import android.content.Intent;

import com.epson.pulsenseview.ActivationWebService;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.IActivationPrefController;
import com.epson.pulsenseview.entity.activation.ActivationServiceRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.utility.ForegroundServiceUtils;
import com.epson.pulsenseview.utility.LogUtils;

/**
 * ActivationPrefサービス要求アプリケーション。
 *
 */
public class ActivationPrefApp implements IActivationPrefController {

    /** レスポンス発生時に呼び出すコールバッククラス。 */
    private static Callback callback;

    /** 呼び出し元Activity。 */
    private Activity activity = null;

    /**
     * callbackのgetter
     * @return 現在のcallback。
     */
    public static Callback getCallback() {
        return callback;
    }

    /**
     * 非同期でActivationPrefを要求する。
     *
     * @param callback 結果を受け取るコールバックインスタンス
     */
    public void getWebData(Callback callback) {
        LogUtils.d(LogUtils.m());
        // The callback is stored before the service starts, so a later completion or a getCallback
        // lookup finds it. A null argument is stored too, which silences any later result.
        ActivationPrefApp.callback = callback;

        if(activity != null) {
            Intent intent = new Intent(activity, ActivationWebService.class);
            // The service receives a new, empty request entity under the extra key request.
            intent.putExtra("request", new ActivationServiceRequestEntity());
            LogUtils.d(LogUtils.m() + ":ActivationWebService(1)");
            ForegroundServiceUtils.startForegroundService(activity, intent);
            LogUtils.d(LogUtils.m() + ":ActivationWebService(2)");
        }else{
            if(callback != null) {
                LogUtils.d(LogUtils.m());
                callback.onReadComplete(LocalError.UNKNOWN_ERROR, null);
            }
        }
    }

    /**
     * アクティベーション設定読み込み完了時のコールバック。
     *
     */
    @Override
    public void onCompleteActivationPref(LocalError localErrorCode, WebResponseEntity webResponseEntity) {
        LogUtils.d(LogUtils.m());
        // Results that arrive while no callback is set are dropped silently.
        if (callback != null) {
            LogUtils.d(LogUtils.m());
            callback.onReadComplete(localErrorCode, webResponseEntity);
        }

    }

    /**
     * コンストラクタ
     * @param activity 呼び出し元Activity。
     */
    public ActivationPrefApp(Activity activity) {
        this.activity = activity;
    }


    public interface Callback {
        /**
         * 読み込み完了時のコールバック。
         *
         * @param localErrorCode ローカルエラーコード
         * @param responseEntity HTTPレスポンスから生成されたレスポンスエンティティ
         */
        void onReadComplete(LocalError localErrorCode, WebResponseEntity responseEntity);
    }
}
