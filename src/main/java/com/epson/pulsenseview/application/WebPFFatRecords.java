/*
 * Manages body fat records on the web platform. loadData pages through records in a date range,
 * storeData adds one, updateData changes one and removeData deletes one. Bodies are a date and a
 * value in a WebBodyWeightRecordEntity serialized by Gson, and every request carries the access
 * token from UserDefault. Only loadData lets the caller choose between sendRequest, returning
 * null, and sendRequestThread, returning the response; the other three always use sendRequest and
 * return nothing.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.web.WebBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WebPFFatRecords extends BaseAppModel {

    public WebPFFatRecords(Context context) {
        super(context);
    }


    public WebResponseEntity loadData(boolean background, String from, String to, int limit, int offset, String lastRecordId) {
        WebRequestEntity requestEntity = new WebRequestEntity();
        requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.GET_FAT);
        // The URL parameters are positional: limit, offset, lastRecordId. For limit 10 and offset
        // 0, the first two are "10" and "0".
        String[] urlList = {
                Integer.toString(limit),
                Integer.toString(offset),
                lastRecordId
        };
        requestEntity.setUrlParams(urlList);
        // The date bounds go in the query string under the keys from and to.
        Map<String, String> queryList = new HashMap<>();
        queryList.put("from", from);
        queryList.put("to", to);
        requestEntity.setQueryParams(queryList);
        requestEntity.setAccessToken(UserDefault.getAccessToken());
        WebResponseEntity result = null;

        // 開始【Web:GetFat】
        if (background) {
            WebRequestAgent.sendRequest(getContext(), requestEntity, true);
        } else {
            result = WebRequestAgent.sendRequestThread(getContext(), requestEntity, true);
        }

        // Null when background is true, since only the sendRequestThread branch assigns result.
        return result;
    }

    public void updateData(String recordId, String date, String value) {
        // A null or empty id is rejected before any request is built, because the id is what
        // addresses the record in the URL.
        if (StringUtils.isEmpty(recordId)) {
            throw new InvalidArgumentException();
        }

        WebRequestEntity requestEntity = new WebRequestEntity();
        requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.SET_FAT);

        // jsonを作成
        WebBodyWeightRecordEntity entity = new WebBodyWeightRecordEntity();
        entity.setDate(date);
        entity.setValue(value);
        String jsonBody = new Gson().toJson(entity);
        requestEntity.setJsonBody(jsonBody);

        // URLパラメータ準備
        String[] urlList = {
                recordId,
        };
        requestEntity.setUrlParams(urlList);

        requestEntity.setAccessToken(UserDefault.getAccessToken());

        // 開始【Web:SetFat】
        WebRequestAgent.sendRequest(getContext(), requestEntity, true);
    }


    /**
     * Adds a record without any record id; the date and value make up the whole body, and there
     * are no URL parameters.
     */
    public void storeData(String date, String value) {
        WebRequestEntity requestEntity = new WebRequestEntity();
        requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.ADD_FAT);

        // jsonを作成
        WebBodyWeightRecordEntity entity = new WebBodyWeightRecordEntity();
        entity.setDate(date);
        entity.setValue(value);

        String jsonBody = new Gson().toJson(entity);
        requestEntity.setJsonBody(jsonBody);
        requestEntity.setAccessToken(UserDefault.getAccessToken());

        // 開始【Web:AddFat】
        WebRequestAgent.sendRequest(getContext(), requestEntity, true);
    }


    public void removeData(String recordId) {
        // Uses the same id check as updateData; the delete sends the id in the URL and has no
        // body.
        if (StringUtils.isEmpty(recordId)) {
            throw new InvalidArgumentException();
        }

        WebRequestEntity requestEntity = new WebRequestEntity();
        requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.DEL_FAT);

        // URLパラメータ準備
        String[] urlList = {
                recordId,
        };
        requestEntity.setUrlParams(urlList);

        requestEntity.setAccessToken(UserDefault.getAccessToken());

        // 開始【Web:DelFat】
        WebRequestAgent.sendRequest(getContext(), requestEntity, true);
    }

}
