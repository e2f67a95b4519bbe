/*
 * Reads and writes the user's basic profile through the web platform. loadData asks for it with
 * GET_BASIC_INFO, and updateData sends height and physical activity level with SET_BASIC_INFO.
 * Both build a WebRequestEntity addressed by the stored user id, attach the access token from
 * UserDefault and the caller's isResultDbWrite flag, and hand it to WebRequestAgent. The
 * background flag chooses sendRequest, after which the method returns null, or sendRequestThread,
 * whose response is returned.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.BasicInfoEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.google.gson.Gson;

public class WebPFBasicInfo extends BaseAppModel {

    public WebPFBasicInfo(Context context) {
        super(context);
    }


    public WebResponseEntity loadData(boolean background, boolean isResultDbWrite) {
        WebRequestEntity requestEntity = new WebRequestEntity();
        requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.GET_BASIC_INFO);
        // The user id is the only URL parameter, so the request is addressed to the signed-in
        // user's record.
        String[] urlList = {
                UserDefault.getUserId()
        };
        requestEntity.setUrlParams(urlList);
        requestEntity.setAccessToken(UserDefault.getAccessToken());
        requestEntity.setResultDbWrite(isResultDbWrite);
        WebResponseEntity result = null;
        // 開始
        if (background) {
            // background
            WebRequestAgent.sendRequest(getContext(), requestEntity, true);
        } else {
            // not background
            result = WebRequestAgent.sendRequestThread(getContext(), requestEntity, true);
        }
        // Null whenever background is true, because only the sendRequestThread branch assigns
        // result; a caller that needs the response must pass false.
        return result;
    }


    public WebResponseEntity updateData(boolean background, boolean isResultDbWrite,
                       String height, Long physicalActivityLevel) {
        WebRequestEntity requestEntity = new WebRequestEntity();
        requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.SET_BASIC_INFO);
        BasicInfoEntity entity = new BasicInfoEntity();
        entity.setHeight(height);
        entity.setPhysical_activity_level(physicalActivityLevel);
        // Gson serializes only height and activity level into the body; the user id travels in the
        // URL, not in the JSON.
        String jsonBody = new Gson().toJson(entity);
        requestEntity.setJsonBody(jsonBody);
        String[] urlList = {
                UserDefault.getUserId()
        };
        requestEntity.setUrlParams(urlList);
        requestEntity.setAccessToken(UserDefault.getAccessToken());
        requestEntity.setResultDbWrite(isResultDbWrite);

        WebResponseEntity result = null;

        // 開始【Web:SetBasicInfo】
        if (background) {
            // background
            WebRequestAgent.sendRequest(getContext(), requestEntity, true);
        } else {
            // not background
            result = WebRequestAgent.sendRequestThread(getContext(), requestEntity, true);
        }
        return result;
    }
}
