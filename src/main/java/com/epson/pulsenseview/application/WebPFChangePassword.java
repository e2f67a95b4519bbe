/*
 * Sends a password change for the signed-in user. storeData puts the current and new password into
 * a JSON body and addresses the request with the stored user id and access token. It always hands
 * the request to WebRequestAgent.sendRequest, so the caller gets no response back.
 */
package com.epson.pulsenseview.application;

import android.app.Activity;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.webrequest.PasswordEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.google.gson.Gson;

public class WebPFChangePassword extends BaseAppModel {

    public WebPFChangePassword(Activity activity) {
        super(activity);
    }

    public void storeData(String oldPassword, String newPassword) {
        // Only null is rejected, and before any request is built; empty strings pass this check
        // and are sent as they are.
        if(oldPassword == null || newPassword == null) {
            throw new InvalidArgumentException();
        }
        WebRequestEntity requestEntity = new WebRequestEntity();
        requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.SET_PASSWORD);

        PasswordEntity entity = new PasswordEntity();
        entity.setCurrent_password(oldPassword);
        entity.setNew_password(newPassword);

        String jsonBody = new Gson().toJson(entity);
        requestEntity.setJsonBody(jsonBody);
        // The user id is the sole URL parameter; the passwords go only in the body.
        String[] urlList = {
                UserDefault.getUserId()
        };
        requestEntity.setUrlParams(urlList);
        requestEntity.setAccessToken(UserDefault.getAccessToken());

        WebRequestAgent.sendRequest(getContext(), requestEntity, true);
    }
}
