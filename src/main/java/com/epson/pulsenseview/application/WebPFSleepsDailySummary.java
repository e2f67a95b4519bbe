/*
 * Requests per-day sleep summaries for a date range from the web API as a single GET_SLEEP_SUMMARY
 * call. loadData sets paging and order as URL params and the range as query params, adds the
 * stored access token, and either waits for the response or only starts the request, depending on
 * boolThread.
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

/**
 * WebSleepsDailySummary
 */
public class WebPFSleepsDailySummary extends BaseAppModel {

    // コンストラクタ
    public WebPFSleepsDailySummary(Context context) {
        super(context);
    }

    /**
     * フレームワーク: 睡眠の日付毎サマリー 取得(日付期間指定)
     * @param boolThread 通信をスレッド内で行うかどうか
     * @param boolResultDbWrite 結果をDBに書き込むかどうか
     * @param from 取得開始日 yyyy-MM-dd
     * @param to 取得終了日 yyyy-MM-dd
     * @param limit 1回あたりの取得件数上限
     * @param offset 取得開始位置 0始まり
     * @param order 取得順 ASC or DESC
     */

    public WebResponseEntity loadData(boolean boolThread, boolean boolResultDbWrite, String from, String to, int limit, int offset, String order) {
        WebRequestEntity webRequestEntity = new WebRequestEntity();
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.GET_SLEEP_SUMMARY);
        // Unlike the sleep-record request, no user id is in the path. The URL params are limit,
        // offset and order, in that order.
        webRequestEntity.setUrlParams(new String[]{Integer.toString(limit), Integer.toString(offset), order});
        Map<String, String> queries = new HashMap<>();
        queries.put("from", from);
        queries.put("to", to);
        webRequestEntity.setQueryParams(queries);
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());
        webRequestEntity.setResultDbWrite(boolResultDbWrite);
        WebResponseEntity webResponseEntity = null;

        // With boolThread false the response is returned. With true, null is returned after the
        // request is started.
        if (false == boolThread) {
            // スレッド内で実行
            webResponseEntity = WebRequestAgent.sendRequestThread(getContext(), webRequestEntity, true);
        } else {
            // スレッド起動のみ
            WebRequestAgent.sendRequest(getContext(), webRequestEntity, true);
        }
        return webResponseEntity;
    }
}
