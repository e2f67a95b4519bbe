/*
 * Builds one GET_PULSE_SUMMARY request for pulse summary data, filtered by an optional from/to
 * date range and paged by count, offset and sort. It sends the request through WebRequestAgent
 * either asynchronously, returning null, or on the calling thread, returning the response.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;

import java.util.HashMap;
import java.util.Map;

public class WebPFPulsesDailySummary extends BaseAppModel {
    public WebPFPulsesDailySummary(Context context){
        super(context);
    }

    //////////////////////////////////////////////
    // Web通信用メソッド
    //////////////////////////////////////////////
    /**
     心拍サマリー情報をWEBから取得する
     @param isAsync 非同期かどうか
     @param  from  オプション。 取得したいデータの開始日 (YYYY-MM-DD)
     @param  to  オプション。　取得したいデータの終了日 (YYYY-MM-DD)
     @param  count  オプション。　取得するデータ数
     @param  offset  オプション。　fromから何件目のデータを取得するかを設定
     @param  sort  オプション。　並び順
     @return WEB応答結果
     */
    public WebResponseEntity loadData(boolean isAsync, String from, String to, int count, int offset, String sort){
        WebRequestEntity webRequest = new WebRequestEntity();
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.GET_PULSE_SUMMARY);
        // URL parameters are positional: count, offset, then sort. Zero values are sent as "0"
        // rather than omitted.
        webRequest.setUrlParams(new String[]{Integer.toString(count),Integer.toString(offset),sort});
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("from",from);
        queryParam.put("to",to);
        webRequest.setQueryParams(queryParam);
        webRequest.setAccessToken(UserDefault.getAccessToken());
        // Only the synchronous path assigns ret; an asynchronous call always returns null.
        WebResponseEntity ret = null;
        if (isAsync == true){
            WebRequestAgent.sendRequest(getContext(), webRequest,true);
        }else{
            ret = WebRequestAgent.sendRequestThread(getContext(), webRequest,true);
        }

        return ret;
    }
}
