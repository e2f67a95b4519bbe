/*
 * Reads and writes the user's heart-rate fitness settings through the web API. loadData sends
 * GET_PHYSICAL_FITNESS. updateData packs base, rest and max heart rate into a
 * WebPhysicalFitnessEntity, serialises it with Gson as the JSON body and sends
 * SET_PHYSICAL_FITNESS. Both attach the access token from UserDefault. With isSync false they
 * return the threaded response; with true they send without returning one.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.web.WebPhysicalFitnessEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.google.gson.Gson;

public class WebAppPhysicalFitness extends BaseAppModel {

    public WebAppPhysicalFitness(Context context) {
        super(context);
    }

    /**
     * No URL parameters are set; the request is identified by its code and access token alone.
     */
    public WebResponseEntity loadData(boolean isSync) {

        WebRequestEntity webRequest = new WebRequestEntity();
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.GET_PHYSICAL_FITNESS);
        webRequest.setAccessToken(UserDefault.getAccessToken());

        WebResponseEntity webResponse = null;
        if (isSync) {
            WebRequestAgent.sendRequest(getContext(), webRequest, true);
        } else {
            webResponse = WebRequestAgent.sendRequestThread(getContext(), webRequest, true);
        }

        return webResponse;

    }

    public WebResponseEntity updateData(boolean isSync,
                                        Long hr_base, Long hr_rest, Long hr_max) {

        WebRequestEntity webRequest = new WebRequestEntity();
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.SET_PHYSICAL_FITNESS);

        WebPhysicalFitnessEntity physicalFitness = new WebPhysicalFitnessEntity();
        // The Long values pass through unchanged; Gson leaves null fields out of the JSON by
        // default, so a null argument omits that field from the body.
        physicalFitness.setHr_base(hr_base);
        physicalFitness.setHr_rest(hr_rest);
        physicalFitness.setHr_max(hr_max);

        Gson gson = new Gson();
        String json = gson.toJson(physicalFitness);
        webRequest.setJsonBody(json);
        webRequest.setAccessToken(UserDefault.getAccessToken());

        WebResponseEntity webResponse = null;
        // As in loadData, only the false branch returns a response object; true returns null.
        if (isSync) {
            WebRequestAgent.sendRequest(getContext(), webRequest, true);
        } else {
            webResponse = WebRequestAgent.sendRequestThread(getContext(), webRequest, true);
        }

        return webResponse;

    }

}
