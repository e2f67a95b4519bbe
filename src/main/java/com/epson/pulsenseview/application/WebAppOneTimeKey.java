/*
 * Fetches a one-time login key from the web API and delivers it to a fragment. loadData sends a
 * GET_ONE_TIME_KEY request. getOneTimeKey runs that request on the threaded path, applies the
 * request spec's response processing and maps the outcome to a LocalError. It then calls the
 * fragment's IWanResponseListener with either the key or the error; a fragment that does not
 * implement that interface receives nothing.
 */
package com.epson.pulsenseview.application;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebOneTimeKeyEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.helper.WebRequestHelper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.setting.IWanResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class WebAppOneTimeKey extends BaseAppModel {

    public WebAppOneTimeKey(Activity activity) {
        super(activity);
    }

    /**
     * With isSync false the response from sendRequestThread is returned; with true the request
     * goes through sendRequest and null comes back.
     */
    public WebResponseEntity loadData(boolean isSync) {

        WebRequestEntity webRequest = new WebRequestEntity();
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.GET_ONE_TIME_KEY);
        webRequest.setAccessToken(UserDefault.getAccessToken());

        WebResponseEntity webResponse = null;
        if (isSync) {
            WebRequestAgent.sendRequest(getContext(), webRequest, true);
        } else {
            webResponse = WebRequestAgent.sendRequestThread(getContext(), webRequest, true);
        }

        return webResponse;

    }

    public void getOneTimeKey(Fragment fragment) {
        // A separate instance is built from the fragment's activity and always called with false,
        // so the response object comes back here to be inspected.
        WebAppOneTimeKey webApp = new WebAppOneTimeKey(fragment.getActivity());
        WebResponseEntity webResponseEntity = webApp.loadData(false);
        LocalError localError = null;

        if (webResponseEntity != null) {
            WebRequestHelper webRequestHelper = new WebRequestHelper();
            // The spec is looked up by the request code carried in the response; its
            // responseProcessing runs only when a body is present and isOk holds.
            EpsonWebRequestSpec spec = webRequestHelper.getSpecMap().get(webResponseEntity.getEpsonWebRequestCode());
            if (webResponseEntity.getBody() != null && webResponseEntity.isOk()) {
                spec.responseProcessing(webResponseEntity);
            }

            // Error precedence: start at ERROR_NONE, take the API's own error if isApiError, then
            // let a status code of 0 override both; e.g. an API error with status 0 reports
            // WEB_COMMUNICATION_FAIL.
            localError = LocalError.ERROR_NONE;
            if (webResponseEntity.isApiError()) {
                localError = webResponseEntity.getLocalError();
            }

            if (webResponseEntity.getStatusCode() == 0) {
                localError = LocalError.WEB_COMMUNICATION_FAIL;
            }
            LogUtils.d(LogUtils.m() + ":" + localError + ":" + webResponseEntity.getEpsonWebRequestCode());
            if (localError == LocalError.ERROR_NONE) {
                if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_ONE_TIME_KEY) {
                    Gson gson = new Gson();
                    try {
                        // The body is decoded as UTF-8 and mapped to WebOneTimeKeyEntity; on a
                        // parse or encoding exception the trace is printed and neither onSucsess
                        // nor onError is called.
                        String json = new String(webResponseEntity.getBody(), "UTF-8");
                        WebOneTimeKeyEntity result = gson.fromJson(json, WebOneTimeKeyEntity.class);
                        if (fragment instanceof IWanResponseListener) {
                            IWanResponseListener callback = (IWanResponseListener) fragment;
                            callback.onSucsess(result.getLogin_onetime_key());
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (fragment instanceof IWanResponseListener) {
                    IWanResponseListener callback = (IWanResponseListener) fragment;
                    callback.onError(localError);
                }
            }
        } else {
            // A null response is reported to the listener as WEB_COMMUNICATION_FAIL.
            if (fragment instanceof IWanResponseListener) {
                IWanResponseListener callback = (IWanResponseListener) fragment;
                callback.onError(LocalError.WEB_COMMUNICATION_FAIL);
            }
        }

    }
}
