/*
 * Reads and writes the sleep-setting schedule through the web API. loadData sends
 * GET_SLEEP_SETTING. updateData packs the enable flag and start and end times into a
 * WebSleepSettingEntity, serialises it with Gson as the JSON body and sends SET_SLEEP_SETTING.
 * Both attach the access token from UserDefault. With isSync false they return the threaded
 * response; with true they send without returning one.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.web.WebSleepSettingEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.google.gson.Gson;

public class WebAppSleepSetting extends BaseAppModel {

    public WebAppSleepSetting(Context context) {
        super(context);
    }

    /**
     * No URL parameters are set; the request is identified by its code and access token alone.
     */
    public WebResponseEntity loadData(boolean isSync) {

        WebRequestEntity webRequest = new WebRequestEntity();
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.GET_SLEEP_SETTING);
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
                                        String enable_flag, String start_time, String end_time) {

        WebRequestEntity webRequest = new WebRequestEntity();
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.SET_SLEEP_SETTING);

        WebSleepSettingEntity sleepSetting = new WebSleepSettingEntity();
        // All three values are strings taken as given; no format or range check is made here.
        sleepSetting.setEnable_flag(enable_flag);
        sleepSetting.setStart_time(start_time);
        sleepSetting.setEnd_time(end_time);

        Gson gson = new Gson();
        // Gson omits null fields by default, so a null argument leaves that key out of the body.
        String json = gson.toJson(sleepSetting);
        webRequest.setJsonBody(json);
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
