package com.epson.pulsenseview.application.WebAppEventMarkersApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;

/**
 * イベントマーカーの削除
 * DELETE /pulsense-webapi/1/users/{user_id}/event_markers/{event_marker_id}
 */
public class DelEventMarker extends BaseEventMarker implements EpsonWebRequestSpec {

    @Override
    public String getUrl() {
        // The trailing %s is the event marker id, which the caller must format in.
        return AppConfig.getWebApiHostName() + "/pulsense-webapi/1/users"+"/" + UserDefault.getUserId()+"/event_markers/%s";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.DELETE;
    }

    @Override
    public String getAuthorization() {
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public String getAccept() {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getContentType() {
        // A DELETE sends no body, so there is no Content-Type.
        return null;
    }

    @Override
    public void responseProcessing(WebResponseEntity aEntity) {
        // Only the request code is checked; the local event marker table is left unchanged.
        if (aEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.DEL_EVENT_MARKER) {
            throw new BadLogicException("期待してないコード:" + aEntity.getEpsonWebRequestCode());
        }
    }
}
