/*
 * Builds location requests for the web API and hands them to WebRequestAgent, attaching the access
 * token held by UserDefault. loadData fetches one location by id. storeData sends an add-location
 * request whose JSON body is a WorkLocationRecordEntity serialised by Gson.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.sqlite.WorkLocationRecordEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.google.gson.Gson;

public class WebAppLocations extends BaseAppModel {

    public WebAppLocations(Context context) {
        super(context);
    }

    /**
     * The id is the single URL parameter of a GET_LOCATION request. With isSync true the request
     * goes through sendRequest and null is returned; with false the response from
     * sendRequestThread is returned, so callers that need the body must pass false.
     */
    public WebResponseEntity loadData(boolean isSync, String id) {

        WebRequestEntity webRequest = new WebRequestEntity();
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.GET_LOCATION);
        webRequest.setUrlParams(new String[] {id});
        webRequest.setAccessToken(UserDefault.getAccessToken());

        WebResponseEntity webResponse = null;
        if (isSync) {
            WebRequestAgent.sendRequest(getContext(), webRequest, true);
        } else {
            webResponse = WebRequestAgent.sendRequestThread(getContext(), webRequest, true);
        }

        return webResponse;

    }

    public void storeData(String name, String address, String latitude, String longitude, int toarrival, int leaveoff, int monday, int tuesday, int wednesday) {

        WebRequestEntity webRequest = new WebRequestEntity();
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.ADD_LOCATION);

        WorkLocationRecordEntity workLocationRecord = new WorkLocationRecordEntity();
        //TODO:set parameter for JSON

        Gson gson = new Gson();
        // The body is the entity exactly as built above, serialised by Gson; the method returns
        // nothing to its caller.
        String json = gson.toJson(workLocationRecord);
        webRequest.setJsonBody(json);
        webRequest.setAccessToken(UserDefault.getAccessToken());

        WebRequestAgent.sendRequest(getContext(), webRequest, true);

    }

}
