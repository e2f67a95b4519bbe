package com.epson.pulsenseview;

import android.content.Intent;

import com.epson.pulsenseview.entity.webrequest.WebApiServiceEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.WebRequestThread;
import com.epson.pulsenseview.utility.LogUtils;

/**
 * Sends one web request per intent (the "request" extra, a WebApiServiceEntity from
 * WebRequestAgent.sendRequest) and broadcasts the WebResponseEntity under the "HTTP" extra.
 * WebBroadcastReceiver then runs the spec's responseProcessing and tells the screen. A request
 * that got no response is reported with status code 0 (WEB_COMMUNICATION_FAIL).
 */
public abstract class BaseWebService extends BaseIntentService {

    public BaseWebService() {
        super(LogUtils.m());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        WebApiServiceEntity serviceEntity = (WebApiServiceEntity) intent.getSerializableExtra("request");
        if (serviceEntity == null) {
            return;
        }
        WebRequestEntity request = serviceEntity.getRequest().getWebRequestEntity();

        // The constructor refreshes the access token when needed; a refresh that failed with 400
        // is the result.
        WebRequestThread webRequestThread = new WebRequestThread(this, request, serviceEntity.isCheckAccessToken());
        WebResponseEntity response = webRequestThread.getWebResponseEntity();
        if (response == null) {
            // Runs on this service's worker thread.
            webRequestThread.run();
            response = webRequestThread.getWebResponseEntity();
        }
        if (response == null) {
            response = new WebResponseEntity(serviceEntity.getEpsonWebRequestCode(), 0, null, null);
        }
        response.setResultDbWrite(request.isResultDbWrite());

        Intent broadcast = new Intent();
        broadcast.putExtra("HTTP", response);
        broadcast.setAction("W310_COMMON_ACTION");
        broadcast.setPackage(getPackageName());
        sendBroadcast(broadcast);
    }
}
