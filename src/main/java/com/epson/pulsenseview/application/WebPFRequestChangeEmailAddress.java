/*
 * Sends a SET_EMAIL request asking for the user's email address to be changed. The new address
 * goes in a Gson-built JSON body, and the current user ID is the URL parameter. The method returns
 * the response only when the call is synchronous.
 */
package com.epson.pulsenseview.application;

import android.app.Activity;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.webrequest.NewEMailEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.google.gson.Gson;

public class WebPFRequestChangeEmailAddress extends BaseAppModel {
    public WebPFRequestChangeEmailAddress(Activity activity){
        super(activity);
    }

    //////////////////////////////////////////////
    // Web通信用メソッド
    //////////////////////////////////////////////
    /**
     Emailアドレスをリクエストする
     @param isAsync 非同期かどうか
     @param newEmailAddress 新しいメールアドレスについて
     @return WEB応答結果
     */
    public WebResponseEntity storeData(boolean isAsync,String newEmailAddress){
        WebRequestEntity webRequest = new WebRequestEntity();
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.SET_EMAIL);

        NewEMailEntity newEMailEntity = new NewEMailEntity();
        // The address is passed through unchecked, so a null value is left out of the JSON by
        // Gson's default serialization.
        newEMailEntity.setNew_email_address(newEmailAddress);

        webRequest.setJsonBody(new Gson().toJson(newEMailEntity));
        webRequest.setUrlParams(new String[]{UserDefault.getUserId()});
        webRequest.setAccessToken(UserDefault.getAccessToken());

        // ret stays null when isAsync is true.
        WebResponseEntity ret = null;
        if (isAsync == true){
            WebRequestAgent.sendRequest(getContext(), webRequest,true);
        }else{
            ret = WebRequestAgent.sendRequestThread(getContext(), webRequest,true);
        }

        return ret;
    }
}
