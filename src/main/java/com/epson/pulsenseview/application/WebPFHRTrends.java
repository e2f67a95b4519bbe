/*
 * Builds requests for the HR trend endpoints and hands them to WebRequestAgent: one reads a page
 * of trends, one updates a trend by ID and one adds a new trend. Each method fills a fresh
 * WebRequestEntity with a request code, then URL parameters or a Gson-serialized body, then the
 * access token read from UserDefault at call time. It then either sends the request with
 * sendRequest and returns null, or sends it with sendRequestThread and returns that response. No
 * state is kept between calls.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.web.WebHRTrendEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class WebPFHRTrends extends BaseAppModel {
    public WebPFHRTrends(Context  context){
        super(context);
    }

    //////////////////////////////////////////////
    // Web通信用メソッド
    //////////////////////////////////////////////
    /**
    HR Trend情報をWEBから取得する
     @param isAsync 非同期かどうか
     @param resultDbWrite 結果をDBに書き込むかどうか
     @param  from  オプション。取得したいデータの開始日 (YYYY-MM-DD)
     @param  to  オプション。　取得したいデータの終了日 (YYYY-MM-DD)
     @param  count  オプション。　取得するデータ数
     @param  offset  オプション。　fromから何件目のデータを取得するかを設定
     @param  sort  オプション。　並び順
     @return WEB応答結果
     */
    public WebResponseEntity loadData(boolean isAsync, boolean resultDbWrite, String from, String to, int count, int offset, String sort){
        WebRequestEntity webRequest = new WebRequestEntity();
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.GET_HR_TREND);
        // URL parameters are positional, in the order count, offset, sort. A count or offset of 0
        // is sent as the text "0" rather than being left out.
        webRequest.setUrlParams(new String[]{Integer.toString(count),Integer.toString(offset),sort});
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("from",from);
        queryParam.put("to",to);
        webRequest.setQueryParams(queryParam);
        webRequest.setAccessToken(UserDefault.getAccessToken());
        // In this file only this request sets resultDbWrite; the update and add requests leave it
        // at the entity's default.
        webRequest.setResultDbWrite(resultDbWrite);
        WebResponseEntity ret = null;
        // In the async branch ret stays null, so a caller passing isAsync true always gets null
        // from this method.
        if (isAsync == true) {
            WebRequestAgent.sendRequest(getContext(), webRequest, true);
        } else {
            ret = WebRequestAgent.sendRequestThread(getContext(), webRequest, true);
        }
        return ret;
    }

    /**
     指定したIDのHR Trend情報をWEBで更新する
     @param isAsync 非同期かどうか
     * @param  id  更新したいHR Trend情報のID

     @param  mealTime  オプション。　測定日時 (ISO8601)
     @param  memo  オプション。　メモ
     @param  physicalCond  オプション。　体調
     @return WEB応答結果
     */
    public WebResponseEntity updateData(boolean isAsync, String id ,String mealTime ,String memo,String physicalCond){
        // A null or empty id throws InvalidArgumentException before any request is built. The id
        // becomes the only URL parameter.
        if (StringUtils.isEmpty(id)) throw new InvalidArgumentException();

        WebRequestEntity webRequest = new WebRequestEntity();
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.SET_HR_TREND);
        WebHRTrendEntity WebHRTrendEntity = new WebHRTrendEntity();
        WebHRTrendEntity.setMemo(memo);
        // The measurement time passed as mealTime is stored through setDay. Gson's default
        // serialization leaves null fields out of the JSON, so optional arguments passed as null
        // are not sent in the body.
        WebHRTrendEntity.setDay(mealTime);
        WebHRTrendEntity.setPhysical_cond(physicalCond);
        webRequest.setJsonBody(new Gson().toJson(WebHRTrendEntity));
        webRequest.setUrlParams(new String[]{id});
        webRequest.setAccessToken(UserDefault.getAccessToken());
        WebResponseEntity ret = null;
        if (isAsync == true){
            WebRequestAgent.sendRequest(getContext(), webRequest,true);
        }else{
            ret = WebRequestAgent.sendRequestThread(getContext(), webRequest,true);
        }
        return ret;
    }
    /**
     HR Trend情報をWEBに登録する
     @param isAsync 非同期かどうか
     @param  mealTime  測定日時 (ISO8601)
     @param  memo  オプション。　メモ
     @param  physicalCond  オプション。　体調
     @return WEB応答結果
     */
    public WebResponseEntity addData(boolean isAsync, String mealTime ,String memo ,String physicalCond){
        // Builds the same body as updateData but with ADD_HR_TREND and no URL parameter, because
        // the new trend has no ID yet. mealTime is not checked for null here.
        WebRequestEntity webRequest = new WebRequestEntity();
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.ADD_HR_TREND);
        WebHRTrendEntity WebHRTrendEntity = new WebHRTrendEntity();
        WebHRTrendEntity.setMemo(memo);
        WebHRTrendEntity.setDay(mealTime);
        WebHRTrendEntity.setPhysical_cond(physicalCond);
        webRequest.setJsonBody(new Gson().toJson(WebHRTrendEntity));
        webRequest.setAccessToken(UserDefault.getAccessToken());
        WebResponseEntity ret = null;
        if (isAsync == true){
            WebRequestAgent.sendRequest(getContext(), webRequest,true);
        }else{
            ret = WebRequestAgent.sendRequestThread(getContext(), webRequest,true);
        }

        return ret;
    }
}
