/*
 * Wraps the user-profile calls of the web API, each attaching the access token from UserDefault.
 * loadData and loadDataWithPSAgreement fetch the profile, the first keyed by the stored user id
 * and the second by a fixed URL parameter. updateData sends a multipart request with a JSON
 * profile part and a picture part. The picture bytes are first saved to the local database, and
 * the request carries only the row id.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.UserProfileEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkBinaryBodyRecordsModel;
import com.google.gson.Gson;

public class WebAppUsers extends BaseAppModel {

    public WebAppUsers(Context context) {
        super(context);
    }

    public WebResponseEntity loadData(boolean isSync) {

        WebRequestEntity webRequest = new WebRequestEntity();
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.GET_PROFILE);
        // The stored user id is the URL parameter; with isSync true the method returns null, with
        // false it returns the threaded response.
        webRequest.setUrlParams(new String[] {UserDefault.getUserId()});
        webRequest.setAccessToken(UserDefault.getAccessToken());

        WebResponseEntity webResponse = null;
        if (isSync) {
            WebRequestAgent.sendRequest(getContext(), webRequest, true);
        } else {
            webResponse = WebRequestAgent.sendRequestThread(getContext(), webRequest, true);
        }

        return webResponse;

    }

    public WebResponseEntity loadDataWithPSAgreement(boolean isSync) {

        WebRequestEntity webRequest = new WebRequestEntity();
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.GET_PROFILE_WITH_PS_AGREEMENT);
        // The URL parameter is the literal "1" rather than the user id.
        webRequest.setUrlParams(new String[] {"1"});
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
                                        String user_name, String diet_advice_flag,
                                        String mail_recipt_flag, String mail_recipt_timestamp,
                                        byte[] user_pic) {

        WebRequestEntity webRequest = new WebRequestEntity();
        // Multipart is set before the parts are named below: the JSON body as "profile" and the
        // binary body as "profile-pic".
        webRequest.setMultipart(true);
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.SET_PROFILE);

        UserProfileEntity userProfile = new UserProfileEntity();
        userProfile.setUser_name(user_name);
        userProfile.setDiet_advice_flag(diet_advice_flag);
        userProfile.setMail_receipt_flag(mail_recipt_flag);
        userProfile.setMail_receipt_timestamp(mail_recipt_timestamp);

        Gson gson = new Gson();
        String json = gson.toJson(userProfile);
        webRequest.setJsonBody(json);
        webRequest.setJsonBodyName("profile");

        // The picture is inserted into a database opened with open(true), tagged with the
        // SET_PROFILE code, and only the id that insertOne returns goes on the request.
        webRequest.setBinaryBodyId(WorkBinaryBodyRecordsModel.insertOne(Database.open(true), EpsonWebRequestCode.SET_PROFILE.toString(), user_pic));
        webRequest.setBinaryBodyName("profile-pic");
        webRequest.setUrlParams(new String[] {UserDefault.getUserId()});
        webRequest.setAccessToken(UserDefault.getAccessToken());

        WebResponseEntity webResponse = null;
        if (isSync) {
            WebRequestAgent.sendRequest(getContext(), webRequest, true);
        } else {
            webResponse = WebRequestAgent.sendRequestThread(getContext(), webRequest, true);
        }

        return webResponse;

    }

}
