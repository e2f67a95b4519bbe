/*
 * Wraps the body-weight web API with methods to list, update, add and delete weight records. Each
 * method builds a WebRequestEntity with a request code, the path params, a Gson-serialized JSON
 * body where needed, and the access token from UserDefault. It then sends the request through
 * WebRequestAgent, either synchronously, returning the response, or by only starting it, returning
 * null. updateData and removeData reject an empty or null record id before any request is made.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.web.WebBodyFatRecordEntity;
import com.epson.pulsenseview.entity.web.WebBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 体重記録 For WorkstepFramework
 */
public class WebPFWeightRecords extends BaseAppModel {
    public WebPFWeightRecords(Context context) {
        super(context);
    }

    /**
     * フレームワーク: 体重 取得(日付期間指定)
     * @param boolThread 通信をスレッド内で行うかどうか
     * @param from 取得開始日 yyyy-MM-dd
     * @param to 取得終了日 yyyy-MM-dd
     * @param limit 1回あたりの取得件数上限
     * @param offset 取得開始位置 0始まり
     * @param order 取得順 ASC or DESC
     */

    public WebResponseEntity loadData(boolean boolThread, String from, String to, int limit, int offset, String order) {
        // A null end date defaults to today, formatted by DateTimeConvertHelper.getDbDateString. A
        // null from is passed through as is.
        if (to == null) {
            to = DateTimeConvertHelper.getDbDateString(new Date());
        }
        WebRequestEntity webRequestEntity = new WebRequestEntity();
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.GET_WEIGHT);
        // The path carries only paging and order. The date range goes in the query map.
        webRequestEntity.setUrlParams(new String[]{Integer.toString(limit), Integer.toString(offset), order});
        Map<String, String> queries = new HashMap<>();
        queries.put("from", from );
        queries.put("to", to );
        webRequestEntity.setQueryParams(queries);
        // アクセストークンを挿入
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());
        WebResponseEntity webResponseEntity = null;

        // boolThread false returns the response from sendRequestThread, and true returns null.
        if (false == boolThread) {
            // スレッド内で実行
            webResponseEntity = WebRequestAgent.sendRequestThread(getContext(), webRequestEntity, true);
        } else {
            // スレッド起動のみ
            WebRequestAgent.sendRequest(getContext(), webRequestEntity, true);
        }

        return webResponseEntity;
    }

    /**
     * ワークステップフレームワーク: 体重 更新
     * @param boolThread 通信をスレッド内で行うかどうか
     * @param id 体重記録ID
     * @param date 測定日 yyyy-MM-dd
     * @param value 体重
     */
    public WebResponseEntity updateData(boolean boolThread, String id, String date, String value) {
        // 引数チェック
        if (StringUtils.isEmpty(id)) {
            // Null or empty ids throw InvalidArgumentException, so no request is sent.
            throw new InvalidArgumentException();
        }
        WebResponseEntity webResponseEntity = null;
        WebRequestEntity webRequestEntity = new WebRequestEntity();
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.SET_WEIGHT);
        // The body carries the measurement date and weight value as strings. The record id goes in
        // the path instead.
        WebBodyWeightRecordEntity body = new WebBodyWeightRecordEntity();
        body.setDate(date );
        body.setValue(value );
        webRequestEntity.setJsonBody(new Gson().toJson(body));
        webRequestEntity.setUrlParams(new String[]{id});
        // アクセストークンを挿入
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());

        if (false == boolThread) {
            // スレッド内で実行
            webResponseEntity = WebRequestAgent.sendRequestThread(getContext(), webRequestEntity, true);
        } else {
            // スレッド起動のみ
            WebRequestAgent.sendRequest(getContext(), webRequestEntity, true);
        }
        return webResponseEntity;
    }

    /**
     * ワークステップフレームワーク: 体重記録 登録
     * @param boolThread 通信をスレッド内で行うかどうか
     * @param date 測定日 yyyy-MM-dd
     * @param value 体重
     */
    public WebResponseEntity storeData(boolean boolThread, String date, String value) {
        WebRequestEntity webRequestEntity = new WebRequestEntity();
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.ADD_WEIGHT);
        // The body carries only date and value, and no URL params are set, whereas updateData puts
        // the id in the path.
        WebBodyFatRecordEntity body = new WebBodyFatRecordEntity();
        body.setDate(date );
        body.setValue(value );
        webRequestEntity.setJsonBody(new Gson().toJson(body));
        // アクセストークンを挿入
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());

        WebResponseEntity webResponseEntity = null;
        if (false == boolThread) {
            // スレッド内で実行
            webResponseEntity = WebRequestAgent.sendRequestThread(getContext(), webRequestEntity, true);
        } else {
            // スレッド起動のみ
            WebRequestAgent.sendRequest(getContext(), webRequestEntity, true);
        }
        return webResponseEntity;
    }

    /**
     * ワークステップフレームワーク: 体重記録 削除
     * @param id 体重記録ID
     */
    public void removeData(String id) {
        // 引数チェック
        if (StringUtils.isEmpty(id)) {
            throw new InvalidArgumentException();
        }

        WebRequestEntity webRequestEntity = new WebRequestEntity();
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.DEL_WEIGHT);
        webRequestEntity.setUrlParams(new String[]{id});
        // アクセストークンを挿入
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());
        // Delete is only started asynchronously, so no response is available to the caller.
        WebRequestAgent.sendRequest(getContext(), webRequestEntity, true);
    }
}
