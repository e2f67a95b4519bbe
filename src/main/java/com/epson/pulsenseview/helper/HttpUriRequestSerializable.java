/*
 * Holds a WebRequestEntity in a Serializable wrapper and rebuilds an Apache HttpUriRequest from
 * it. build looks up the spec for the request code in the given map and fills the spec's URL
 * template with the path and query parameters. It gets a request of the spec's method from
 * WebRequestHelper, then sets the Accept, optional Content-Type and Authorization headers.
 * setWebRequestEntity must be called before build.
 */
package com.epson.pulsenseview.helper;

import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.utility.LogUtils;

import java.io.Serializable;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * シリアライズ可能なHttpUriRequest
 */
public class HttpUriRequestSerializable implements Serializable {


    /** Webリクエスト */
    private WebRequestEntity webRequestEntity;


    public WebRequestEntity getWebRequestEntity() {
        return webRequestEntity;
    }


    public void setWebRequestEntity(WebRequestEntity webRequestEntity) {
        this.webRequestEntity = webRequestEntity;
    }


    /**
     * HTTPリクエストを生成する
     */
    public HttpUriRequest build(Map<EpsonWebRequestCode, EpsonWebRequestSpec> map){

        // HTTPリクエストを生成
        EpsonWebRequestSpec epsonWebRequestSpec = map.get(webRequestEntity.getEpsonWebRequestCode());
        // The map must have a spec for this code; without one this line throws.
        LogUtils.i(epsonWebRequestSpec.getMethod().toString());


        // URLを組み立てる
        String url = UrlUtils.buildUrl(
                epsonWebRequestSpec.getUrl(),
                webRequestEntity.getUrlParams(),
                webRequestEntity.getQueryParams()
        );
        LogUtils.i("url:" + url);
        HttpUriRequest httpRequest = WebRequestHelper.getRequest(epsonWebRequestSpec, url, webRequestEntity);
        httpRequest.setHeader("Accept", epsonWebRequestSpec.getAccept());
        LogUtils.i("Accept:" + epsonWebRequestSpec.getAccept());
        String contentType = epsonWebRequestSpec.getContentType();
        // Content-Type is set only when the spec defines one, for example for a method with no
        // body.
        if ( contentType!=null ) {
            httpRequest.setHeader("Content-Type", contentType);
            LogUtils.i("Content-Type:" + contentType);
        }
        // Authorization is always set from the spec.
        httpRequest.setHeader("Authorization", epsonWebRequestSpec.getAuthorization());

        return httpRequest;
    }
}
