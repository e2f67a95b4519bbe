/*
 * Builds the POST request that changes the password of the user whose id is stored in UserDefault.
 * Its methods supply the URL, method, headers and an empty body hook, and responseProcessing
 * checks the reply. The user id and access token are read from UserDefault each time the URL or
 * Authorization header is built, so both must be stored before the request is made. Nothing from
 * the reply is kept.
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

public class SetPassword extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {

    @Override
    public void requestBodyProcessing(WebRequestEntity webRequestEntity){
        // Body処理は何もしない。現状はbodyに何も情報を乗せない
    }

    @Override
    public String getUrl() {
        String hostname = AppConfig.getWebPfHostName();
        String urlStr = hostname + "/1/users";
        // The id goes between the users path and change_password, giving host +
        // "/1/users/<userId>/change_password/" with the trailing slash kept.
        urlStr = urlStr + "/" + UserDefault.getUserId() + "/change_password/";
        return urlStr;
    }

    public HttpMethod getMethod(){
        return HttpMethod.POST;
    }

    @Override
    public String getAuthorization(){
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void responseProcessing(WebResponseEntity webResponseEntity){

        EpsonWebRequestCode epsonCode = webResponseEntity.getEpsonWebRequestCode();
        // Only the SET_PASSWORD code is accepted. Any other code throws BadLogicException, and the
        // body is never read.
        if (epsonCode != EpsonWebRequestCode.SET_PASSWORD) {
            throw new BadLogicException("期待してないコード:" + webResponseEntity.getEpsonWebRequestCode());
        }

    }

    @Override
    public String getAccept(){
        return "application/json;charset=utf-8";
    }
    @Override
    public String getContentType(){
        return "application/json;charset=utf-8";
    }
}
