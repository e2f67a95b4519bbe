/*
 * A do-nothing implementation of EpsonWebRequestSpec: each of the five getters returns null, and
 * the request-body and response hooks have empty bodies, so an instance supplies no URL, method or
 * headers.
 */
package com.epson.pulsenseview.application;

import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

public class EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public HttpMethod getMethod() {
        return null;
    }

    @Override
    public String getAuthorization() {
        return null;
    }

    @Override
    public String getAccept() {
        return null;
    }

    @Override
    public String getContentType() {
        return null;
    }

    /**
     * Leaves the given entity as it is.
     */
    @Override
    public void requestBodyProcessing(WebRequestEntity webRequestEntity) {
    }

    @Override
    public void responseProcessing(WebResponseEntity webResponseEntity) {
    }

}
