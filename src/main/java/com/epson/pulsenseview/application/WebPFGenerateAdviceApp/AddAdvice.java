/*
 * Describes a POST to the user's generate_advice path with JSON accept and content types and a
 * bearer token from UserDefault; the class is marked @Deprecated. responseProcessing throws unless
 * the reply carries the ADD_ADVICE code. It then decodes the body as UTF-8 and parses it with Gson
 * into WebAddAdviceResponseEntity, storing nothing locally and returning nothing.
 */
package com.epson.pulsenseview.application.WebPFGenerateAdviceApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.webresponse.WebAddAdviceResponseEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * WebPF
 * POST /1/wellness/users/:userId/generate_advice/
 *
 * AddAdvice Application
 */
@Deprecated
public class AddAdvice extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {
    @Override
    public String getUrl() {
        return AppConfig.getWebPfHostName() + "/1/wellness/users/" + UserDefault.getUserId() + "/generate_advice/";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getAccept() {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getContentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getAuthorization() {
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void responseProcessing(WebResponseEntity res) {

        // Besides printed stack traces, the code check is the only outcome a caller can observe;
        // the status code is not inspected.
        if (res.getEpsonWebRequestCode() != EpsonWebRequestCode.ADD_ADVICE) {
            throw new BadLogicException("期待してないコード:" + res.getEpsonWebRequestCode());
        }

        Gson gson = new Gson();
        try {
            // パース結果は使わない
            WebAddAdviceResponseEntity entity = gson.fromJson(new String(res.getBody(), "UTF-8"),
                    WebAddAdviceResponseEntity.class);
        } catch (JsonSyntaxException e) {
            // Malformed JSON is printed and then ignored, so the method still returns normally.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
