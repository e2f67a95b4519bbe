/*
 * Describes a PUT to the current user's login history endpoint, sent with JSON headers and a
 * Bearer token read from UserDefault; nothing from the reply is used.
 */
package com.epson.pulsenseview.application.WebAppLoginHistory;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;

public class AddLoginHistory extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {

    @Override
    public String getUrl() {
        // Refuses to build the URL without a user id and throws a logic error instead of producing
        // a path with null in it.
        if(UserDefault.getUserId()==null){
            throw new BadLogicException();
        }
        return AppConfig.getWebApiHostName() + "/pulsense-webapi/1/users"+"/" + UserDefault.getUserId()+"/login_history/";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
    }

    @Override
    public String getAccept() {
        return  "application/json;charset=utf-8";
    }

    @Override
    public String getContentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getAuthorization() {
        // The token is read on each call, so a token stored in UserDefault since the last request
        // is used by the next one.
        return "Bearer " + UserDefault.getAccessToken();
    }


    @Override
    public void responseProcessing(WebResponseEntity aEntity) {
        //レスポンスは処理しない
    }
}
