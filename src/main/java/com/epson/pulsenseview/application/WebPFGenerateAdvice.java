/*
 * Asks the web platform to generate advice. storeData turns each int in adviceData into an advice
 * entry and wraps the list with the language. It sends the result as the JSON body of an
 * ADD_ADVICE request through sendRequest and returns no response.
 */
package com.epson.pulsenseview.application;

import android.app.Activity;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.webrequest.WebAddAdviceRequestEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webrequest.advice;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.google.gson.Gson;

import java.util.ArrayList;

public class WebPFGenerateAdvice extends BaseAppModel {

    public WebPFGenerateAdvice(Activity activity) {
        super(activity);
    }

    public void storeData(String language, int[] adviceData) {
        WebRequestEntity requestEntity = new WebRequestEntity();
        requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.ADD_ADVICE);
        WebAddAdviceRequestEntity entity = new WebAddAdviceRequestEntity();
        entity.setLanguage(language);
        ArrayList<advice> adviceList = new ArrayList<>();
        // Entries keep the array order, one per int. An empty array sends an empty advice list,
        // and a null array throws NullPointerException here.
        for (int i : adviceData) {
            advice advic = new advice();
            advic.setAdvice_item(i);
            adviceList.add(advic);
        }
        entity.setAdvice(adviceList);

        String jsonBody = new Gson().toJson(entity);
        requestEntity.setJsonBody(jsonBody);
        requestEntity.setAccessToken(UserDefault.getAccessToken());

        // No URL parameters are set; only the body and the access token go with the request.
        WebRequestAgent.sendRequest(getContext(), requestEntity, true);
    }
}
