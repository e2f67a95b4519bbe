/*
 * Describes a POST to the platform's OAuth2 token endpoint. It authenticates with HTTP Basic
 * client credentials from AppConfig and sends a form-urlencoded body. responseProcessing and the
 * body hook are not overridden here, so the inherited versions apply.
 */
package com.epson.pulsenseview.application.WebAuth;

import android.util.Base64;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.HttpMethod;

public class RefreshAccessToken extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {

    @Override
    public String getUrl() {
        String hostnamme = AppConfig.getWebPfHostName();
        return hostnamme + "/oauth2/auth/token";
    }


    public HttpMethod getMethod(){
        return HttpMethod.POST;
    }


    @Override
    public String getAuthorization(){
        String clientId = AppConfig.getAuthClicneID();
        String clientSecret = AppConfig.getAuthClicneSecret();
        // The value is "Basic " plus the Base64 of "clientId:clientSecret". NO_WRAP keeps the
        // encoded text on one line, so no line break ends up inside the header.
        return "Basic " + Base64.encodeToString((clientId + ":" + clientSecret).getBytes(), Base64.NO_WRAP);
    }

    @Override
    public String getAccept(){
        return "application/json;charset=utf-8";
    }
    @Override
    public String getContentType(){
        return  "application/x-www-form-urlencoded";
    }

}
