/*
 * Sends an authenticated DELETE for the current user's account to the web platform host. The
 * request machinery takes the URL, method, headers and bearer token from these overrides. It then
 * passes the reply to responseProcessing, which checks the request code and logs when the body
 * parses as an account; nothing is stored.
 */
package com.epson.pulsenseview.application.WebAppUsersApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.web.WebAccountEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.utility.LogUtils;

/**
 * ユーザーアカウントの削除リクエスト(DELETE).
 * 
 */
public class DelUserAccount extends BaseUserAccount implements EpsonWebRequestSpec{

    @Override
    public String getUrl() {
        // The URL is the platform host followed by "/1/users/", the user id and a trailing slash.
        // For example, user id 42 gives "<host>/1/users/42/".
        String url = AppConfig.getWebPfHostName();
        // users APIの追加
        url = url + "/1/users";
        // Query Stringが無い場合USER ID
        url = url + "/" + UserDefault.getUserId() + "/";
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.DELETE;
    }

    @Override
    public String getAccept() {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public String getAuthorization() {
        // The access token is read from UserDefault on each call, so the token current at send
        // time is used.
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void responseProcessing(WebResponseEntity webRes) {
        // Any code other than DEL_ACCOUNT throws BadLogicException with the code in its message.
        if(webRes.getEpsonWebRequestCode() == EpsonWebRequestCode.DEL_ACCOUNT){
        	WebAccountEntity webEntity = GsonHelper.fromJson(webRes, WebAccountEntity.class);

            if (webEntity != null) {
    			LogUtils.d("Delete user account.");
    		}
        }else{
            throw new BadLogicException("期待してないコード:"+webRes.getEpsonWebRequestCode());
        }
    }
}
