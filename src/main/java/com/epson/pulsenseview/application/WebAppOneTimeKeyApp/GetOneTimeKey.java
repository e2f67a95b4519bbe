/*
 * Describes the POST that asks the auth API host, not the web API host, for a login one-time key
 * for the current user. The reply is checked for its request code and decoded with Gson into a
 * WebOneTimeKeyEntity held only in a local variable.
 */
package com.epson.pulsenseview.application.WebAppOneTimeKeyApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.webresponse.WebOneTimeKeyEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class GetOneTimeKey extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {

    @Override
    public String getUrl() {
        if(UserDefault.getUserId()==null){
            // Unlike the other requests here, the thrown error carries a message naming the cause.
            throw new BadLogicException("UserDefault.getUserId() is null");
        }
        return AppConfig.getWebAuthApiHostName() + "/1/auth/subjects/user"+"/" + UserDefault.getUserId()+"/login_onetime_keys/";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getAccept() {
        // Accepts plain JSON with no charset, while the request body is declared as UTF-8 JSON.
        return  "application/json";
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
    public void responseProcessing(WebResponseEntity aEntity) {
        Gson gson = new Gson();
        WebOneTimeKeyEntity entity=null;
        // The code check runs before decoding, so a response with the wrong code is rejected
        // without its body being parsed.
        if (aEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_ONE_TIME_KEY) {
            throw new BadLogicException("期待してないコード:" + aEntity.getEpsonWebRequestCode());
        }
        //デコード結果は保持しない
        try {
            // The bytes are first decoded as UTF-8. A JSON syntax error is printed and leaves
            // entity null.
            entity= gson.fromJson(new String(aEntity.getBody(), "UTF-8"), WebOneTimeKeyEntity.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
