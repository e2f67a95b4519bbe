/*
 * Wraps the sleep-record web API so callers can fetch, update, add and delete sleep data. Each
 * method fills a WebRequestEntity with a request code, URL params, an optional JSON body and the
 * access token from UserDefault, then hands it to WebRequestAgent. A false boolThread runs
 * sendRequestThread and returns its response, and a true one only calls sendRequest. The
 * non-deprecated loadData is the one with more logic: run synchronously, it pages through results
 * PAGE_COUNT at a time and gathers every page into a single GetSleepResponseEntity.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.application.WebPFSleepRecordsApp.GetSleep;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.WebPFPulsesApp.GetSleepResponseEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.entity.web.WebSleepRecordEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.entity.webresponse.WebSleepRecordsEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.utility.LogUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * WebSleepRecords
 */
public class WebPFSleepRecords extends BaseAppModel {

    // 1コール最大件数
    private static final int PAGE_COUNT = 100;

    // コンストラクタ
    public WebPFSleepRecords(Context context) {
        super(context);
    }

    /**
     * フレームワーク: 睡眠 取得(日付期間指定)
     * @param boolThread 通信をスレッド内で行うかどうか
     * @param boolResultDbWrite 結果をDBに書き込むかどうか
     * @param userId ユーザID
     * @param from 取得開始日 yyyy-MM-dd
     * @param to 取得終了日 yyyy-MM-dd
     * @param limit 1回あたりの取得件数上限
     * @param offset 取得開始位置 0始まり
     * @param order 取得順 ASC or DESC
     */

    @Deprecated
    public WebResponseEntity loadData(boolean boolThread, boolean boolResultDbWrite, String userId, String from, String to, int limit, int offset, String order) {
        // Builds one GET_SLEEP request with URL params in the order user id, limit, offset, order,
        // plus the date range as from/to query params. No paging is done here, so the caller
        // chooses the window.
        WebRequestEntity webRequestEntity = new WebRequestEntity();
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.GET_SLEEP);
        webRequestEntity.setUrlParams(new String[]{userId, Integer.toString(limit), Integer.toString(offset), order});
        Map<String, String> queries = new HashMap<>();
        queries.put("from", from);
        queries.put("to", to);
        webRequestEntity.setQueryParams(queries);
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());
        webRequestEntity.setResultDbWrite(boolResultDbWrite);
        WebResponseEntity webResponseEntity = null;

        // With boolThread false the response from sendRequestThread is returned. With true,
        // sendRequest is started and null is returned, so async callers get nothing back from this
        // method.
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
     * フレームワーク: 睡眠 取得(day指定)
     *
     * @param boolThread        通信をスレッド内で行うかどうか
     * @param boolResultDbWrite 結果をDBに書き込むかどうか
     * @param userId            ユーザID
     * @param from              取得開始日 yyyy-MM-dd
     * @param to                取得終了日 yyyy-MM-dd
     * @param limit             1回あたりの取得件数上限
     * @param order             取得順 ASC or DESC
     */
    public GetSleepResponseEntity loadData(boolean boolThread, boolean boolResultDbWrite, String userId, String from, String to, int limit, String order) {
        // The async branch returns this as created, with nothing set on it. The sync branch fills
        // it with the gathered records and the last response.
        GetSleepResponseEntity getSleepLogsResponseEntity = new GetSleepResponseEntity();
        WebRequestEntity webRequestEntity = new WebRequestEntity();
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.GET_SLEEP);

        String strLimit = Integer.toString(limit);
        // The first page is capped at PAGE_COUNT, and 0 also means a full page. For example, limit
        // 30 asks for 30, while limit 0 or 250 asks for 100.
        if (limit == 0 || limit > PAGE_COUNT) {
            strLimit = String.valueOf(PAGE_COUNT);
        }
        // The first page always starts at offset 0. Later pages overwrite these URL params on the
        // same request entity.
        webRequestEntity.setUrlParams(new String[]{userId, strLimit, Integer.toString(0), order});
        Map<String, String> queries = new HashMap<>();
        queries.put("from", from);
        queries.put("to", to);
        webRequestEntity.setQueryParams(queries);
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());
        webRequestEntity.setResultDbWrite(boolResultDbWrite);

        // The async branch returns before the loop, so the returned entity has neither records nor
        // a response.
        if (true == boolThread) {
            // スレッド起動のみ
            WebRequestAgent.sendRequest(getContext(), webRequestEntity, true);
            return getSleepLogsResponseEntity;
        }

        // スレッド内で実行
        int offset = 0;
        // Holds the records still to fetch when limit exceeds PAGE_COUNT, and is recomputed from
        // the server total when limit is 0. For limits 1 to 100 it only has to be positive,
        // because the loop breaks after the first page.
        int iPageTotalCount = limit;        // 要求された最大件数
        List<WorkSleepRecordEntity> records = new ArrayList<>();    // モデル構築
        WebResponseEntity webResponseEntity;
        // The same request entity is resent with new URL params. The loop ends when a response is
        // null or not OK, when the remaining count reaches 0 or below, or by the break. A failed
        // page keeps the records gathered so far together with the failed response.
        do {
            webResponseEntity = WebRequestAgent.sendRequestThread(getContext(), webRequestEntity, true);
            if (null != webResponseEntity && webResponseEntity.isOk()) {
                // 1ページ分結果をモデルに変換
                WebSleepRecordsEntity historyPagingEntityWorkStep = GsonHelper.fromJson(webResponseEntity, WebSleepRecordsEntity.class);
                LogUtils.d(LogUtils.m() + ":" + historyPagingEntityWorkStep.getTotal() + ":" + offset);
                List<WorkSleepRecordEntity> histories = GetSleep.parseEntity(webResponseEntity);    // 1ページ分パース
                for (WorkSleepRecordEntity historyPagingEntity : histories) {
                    records.add(historyPagingEntity);
                }

                // 次のページを求める
                offset += PAGE_COUNT;    // 次回取得位置計算
                String nextLimit;
                String nextOffset = Integer.toString(offset);
                // Each further page asks for at most the remaining count. For limit 250 the count
                // goes 150, 50, then -50, so pages of 100, 100 and 50 are requested.
                if (limit > PAGE_COUNT) {
                    iPageTotalCount -= PAGE_COUNT;
                    nextLimit = String.valueOf(Math.min(PAGE_COUNT, iPageTotalCount));
                } else if (limit == 0) {
                    nextLimit = String.valueOf(PAGE_COUNT);

                    // まだAPIにリクエストした件数が満たされてない場合
                    iPageTotalCount = historyPagingEntityWorkStep.getTotal()- offset;
                } else {
                    // 初回で完結する場合はループしない
                    break;
                }
                webRequestEntity.setUrlParams(new String[]{userId, nextLimit, nextOffset, order});
            }
        } while (null != webResponseEntity && webResponseEntity.isOk() && iPageTotalCount > 0);
        // レスポンスデータから、結果のDataListのみを作成
        getSleepLogsResponseEntity.setRecords(records);
        // Only the final response is kept, so callers see the status of the last request, while
        // the records may come from several pages.
        getSleepLogsResponseEntity.setWebResponseEntity(webResponseEntity);
        return getSleepLogsResponseEntity;
    }

    /**
     * フレームワーク: 睡眠 更新
     * @param userId ユーザID
     * @param sleepDate 睡眠の日付
     * @param sleepTime 睡眠の時刻
     * @param windakeDate 睡眠の日付
     * @param windakeTime 睡眠の時刻
     * @param lightSleepL1 浅い睡眠
     * @param lightSleepL2 深い睡眠 2
     * @param deepSleep 深い睡眠
     * @param movement 体動
     * @param awakeTotal 覚醒時間
     */

    public void updateData(String userId, String sleepDate, String sleepTime, String windakeDate, String windakeTime, Long lightSleepL1, Long lightSleepL2, Long deepSleep, Long movement, Long awakeTotal) {
        // 引数チェック
        if (StringUtils.isEmpty(userId)) {
            // StringUtils.isEmpty is true for both null and "", so either input throws before any
            // request is built.
            throw new InvalidArgumentException();
        }

        WebRequestEntity webRequestEntity = new WebRequestEntity();
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.SET_SLEEP);
        // Maps the sleep arguments onto the body: sleepDate/Time become start_date/time,
        // windakeDate/Time become end_date/time, the three sleep levels and movement become
        // duration_l1 to l4, and awakeTotal becomes awake_duration.
        WebSleepRecordEntity body = new WebSleepRecordEntity();
        body.setStart_date(sleepDate);
        body.setStart_time(sleepTime);
        body.setEnd_date(windakeDate);
        body.setEnd_time(windakeTime);
        body.setDuration_l1(lightSleepL1);
        body.setDuration_l2(lightSleepL2);
        body.setDuration_l3(deepSleep);
        body.setDuration_l4(movement);
        body.setAwake_duration(awakeTotal);
        webRequestEntity.setJsonBody(new Gson().toJson(body));
        webRequestEntity.setUrlParams(new String[]{userId});
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());
        // Only the async sendRequest is used, so the method returns nothing and the outcome is not
        // seen here.
        WebRequestAgent.sendRequest(getContext(), webRequestEntity, true);
    }

    /**
     * フレームワーク: 睡眠 登録
     * @param boolThread 通信をスレッド内で行うかどうか
     * @param sleepDate 睡眠の日付
     * @param sleepTime 睡眠の時刻
     * @param windakeDate 睡眠の日付
     * @param windakeTime 睡眠の時刻
     * @param lightSleepL1 浅い睡眠
     * @param lightSleepL2 深い睡眠 2
     * @param deepSleep 深い睡眠
     * @param movement 体動
     * @param awakeTotal 覚醒時間
     */

    public WebResponseEntity storeData(boolean boolThread, String sleepDate, String sleepTime, String windakeDate, String windakeTime, Long lightSleepL1, Long lightSleepL2,  Long deepSleep, Long movement, Long awakeTotal) {
        // Builds the same body as updateData, but with ADD_SLEEP and without any URL params.
        WebRequestEntity webRequestEntity = new WebRequestEntity();
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.ADD_SLEEP);
        WebSleepRecordEntity body = new WebSleepRecordEntity();
        body.setStart_date(sleepDate);
        body.setStart_time(sleepTime);
        body.setEnd_date(windakeDate);
        body.setEnd_time(windakeTime);
        body.setDuration_l1(lightSleepL1);
        body.setDuration_l2(lightSleepL2);
        body.setDuration_l3(deepSleep);
        body.setDuration_l4(movement);
        body.setAwake_duration(awakeTotal);
        webRequestEntity.setJsonBody(new Gson().toJson(body));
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
     * フレームワーク: 睡眠 削除
     * @param userId ユーザID
     */

    public void removeData(String userId) {
        // 引数チェック
        if (StringUtils.isEmpty(userId)) {
            throw new InvalidArgumentException();
        }

        WebRequestEntity webRequestEntity = new WebRequestEntity();
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.DEL_SLEEP);
        // The user id in the path is the only parameter of the delete request.
        webRequestEntity.setUrlParams(new String[]{userId});
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());
        // The request is only started asynchronously, so the method gives no result.
        WebRequestAgent.sendRequest(getContext(), webRequestEntity, true);
    }
}
