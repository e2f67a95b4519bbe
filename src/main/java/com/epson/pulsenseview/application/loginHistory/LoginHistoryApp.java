/*
 * Records a login in the web API's login history for the signed-in user. addData builds a request
 * entity tagged ADD_LOGIN_HISTORY, fills it with the stored user id and access token, and passes
 * it to WebRequestAgent, which reports the outcome to the caller's listener.
 */
package com.epson.pulsenseview.application.loginHistory;

import android.app.Activity;

import com.epson.pulsenseview.application.BaseAppModel;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.helper.WebResponseListener;
import com.epson.pulsenseview.model.helper.UserDefault;

/**
 * ログイン履歴の処理
 */
public class LoginHistoryApp extends BaseAppModel {

    /**
     * コールバックインタフェース
     */
    public interface Callback {
        /**
         * Result hook taking a local error and a web response entity; addData does not use it and
         * reports through a WebResponseListener instead.
         */
        void onReadComplete(LocalError error, WebResponseEntity result);
    }

    /**
     * コンストラクタ
     * @param context
     */
    public LoginHistoryApp(Activity context) {
        super(context);
    }

    /**
     * 履歴記録Web APIの呼び出し
     * @param listener
     */
    public void addData(WebResponseListener listener) {
        WebRequestEntity webRequestEntity = new WebRequestEntity();
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.ADD_LOGIN_HISTORY);
        // The user id is the only URL parameter, so the request names whose history is written.
        webRequestEntity.setUrlParams(new String[]{UserDefault.getUserId()});
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());
        WebRequestAgent.sendRequestTask(getContext(), webRequestEntity, listener, false);
    }

}
