/*
 * Registers device information with the web platform. addData copies the fields of a
 * DeviceInfoServiceAddRequestEntity into a WebDeviceInfoAddEntity and serializes that with Gson as
 * the body of an ADD_DEVICE_INFO request. It attaches the access token and sends the request with
 * sendRequest, returning null, or with sendRequestThread, returning its response.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.deviceInfo.DeviceInfoServiceAddRequestEntity;
import com.epson.pulsenseview.entity.web.WebDeviceInfoAddEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.google.gson.Gson;

public class WebPFDeviceInfoRecords extends BaseAppModel {

    public WebPFDeviceInfoRecords(Context context) {
        super(context);
    }

    public WebResponseEntity addData(boolean background, DeviceInfoServiceAddRequestEntity entity) {
        WebRequestEntity requestEntity = new WebRequestEntity();
        requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.ADD_DEVICE_INFO);

        // Eight fields are copied one by one because the web entity uses snake_case setters such
        // as fw_version and service_type for the same values. A field added to either entity must
        // also be copied here. A null entity throws NullPointerException on the first getter.
        WebDeviceInfoAddEntity webDeviceInfoAddEntity = new WebDeviceInfoAddEntity();
        webDeviceInfoAddEntity.setName(entity.getName());
        webDeviceInfoAddEntity.setModel(entity.getModel());
        webDeviceInfoAddEntity.setSerial(entity.getSerial());
        webDeviceInfoAddEntity.setDestination(entity.getDestination());
        webDeviceInfoAddEntity.setFw_version(entity.getFwVersion());
        webDeviceInfoAddEntity.setVersion(entity.getVersion());
        webDeviceInfoAddEntity.setOs(entity.getOs());
        webDeviceInfoAddEntity.setService_type(entity.getServiceType());

        String jsonBody = new Gson().toJson(webDeviceInfoAddEntity);
        requestEntity.setJsonBody(jsonBody);

        // No URL parameters are set, so unlike the profile requests this one is not addressed with
        // the user id.
        requestEntity.setAccessToken(UserDefault.getAccessToken());

        WebResponseEntity result = null;

        // 開始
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
