/*
 * Posts a change-email-address request for the current user to the platform host with a bearer
 * token. It extends the request base class directly rather than BaseUserAccount. Its response
 * handler stores nothing and only rejects unexpected request codes.
 */
package com.epson.pulsenseview.application.WebAppUsersApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;

/**
 * メールアドレス変更申請.
 * 
 */

public class SetEmail extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec{

    @Override
    public String getUrl() {
        // The URL has the form "<host>/1/users/" plus the user id and
        // "/request_change_email_address/". For example, user id 42 gives
        // "<host>/1/users/42/request_change_email_address/".
        String url = AppConfig.getWebPfHostName();
        // users APIの追加
        url = url + "/1/users";
        // Query Stringが無い場合USER ID
        url = url + "/" + UserDefault.getUserId() + "/request_change_email_address/";
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getAccept() {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getContentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getAuthorization() {
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void requestBodyProcessing(WebRequestEntity webReq) {

    	// 特に何もしない
    }


    @Override
    public void responseProcessing(WebResponseEntity webRes) {
        // Only the request code is checked; the response body is never read.
        if(webRes.getEpsonWebRequestCode() != EpsonWebRequestCode.SET_EMAIL){
            throw new BadLogicException("期待してないコード:"+webRes.getEpsonWebRequestCode());
        }
    }
}
