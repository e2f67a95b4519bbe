/*
 * Records a login for the current user by sending an ADD_LOGIN_HISTORY request, keyed by the user
 * id and access token held in UserDefault.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;

public class WebAppLoginHistoryRecords extends BaseAppModel {

    public WebAppLoginHistoryRecords(Context context) {
        super(context);
    }

    public WebResponseEntity addLoginHistory(boolean isSync) {

        WebRequestEntity webRequest = new WebRequestEntity();

        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.ADD_LOGIN_HISTORY);
        // The stored user id is the only URL parameter, so UserDefault must hold it before this
        // call.
        webRequest.setUrlParams(new String[] {UserDefault.getUserId()});
        webRequest.setAccessToken(UserDefault.getAccessToken());

        // Only the isSync == false path returns a response; the true path sends via sendRequest
        // and yields null.
        WebResponseEntity webResponse = null;
        if (isSync) {
            WebRequestAgent.sendRequest(getContext(), webRequest, true);
        } else {
            webResponse = WebRequestAgent.sendRequestThread(getContext(), webRequest, true);
        }

        return webResponse;

    }

}
