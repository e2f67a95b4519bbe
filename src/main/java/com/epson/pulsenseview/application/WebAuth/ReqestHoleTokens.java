/*
 * Posts to the same OAuth2 token endpoint as the refresh request, but adds the query subject=user.
 * It sends a form-urlencoded body with Basic client-credential authentication and leaves response
 * handling to the inherited code.
 */
package com.epson.pulsenseview.application.WebAuth;

import android.util.Base64;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.HttpMethod;

public class ReqestHoleTokens extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {

    @Override
    public String getUrl() {
        String hostname = AppConfig.getWebPfHostName();
        // The query is part of the URL string itself. The form body is not built in this class.
        return hostname + "/oauth2/auth/token?subject=user";
    }


    public HttpMethod getMethod(){
        return HttpMethod.POST;
    }


    @Override
    public String getAuthorization(){
        String clientId = AppConfig.getAuthClicneID();
        String clientSecret = AppConfig.getAuthClicneSecret();
        // NO_WRAP gives a single line. For example, credentials "a" and "b" join to "a:b", which
        // encodes to "YTpi", so the header becomes "Basic YTpi".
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
