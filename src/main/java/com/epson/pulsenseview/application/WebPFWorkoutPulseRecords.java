/*
 * Fetches the pulse data of one workout from the web API with a single GET_WORKOUT_PULSE request.
 * loadPulseData sets the target id and paging as URL params, adds the access token and the
 * DB-write flag, and then returns the response or null, depending on whether it waited.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;

/**
 * WorkoutWifi WebPulse
 * WebのworkoutカテゴリのうちpulsesのAPIを利用する
 */
public class WebPFWorkoutPulseRecords extends BaseAppModel {
    public WebPFWorkoutPulseRecords(Context context) {
        super(context);
    }

    /**
     * ワークステップ: 脈拍 取得（条件指定）
     * @param boolThread 通信をスレッド内で行うかどうか
     * @param boolResultDbWrite 結果をDBに書き込むかどうか
     * @param id プルデータを取得したいID
     * @param limit 1回あたりの取得件数上限
     * @param offset 取得開始位置 0始まり
     * @param order 取得順 ASC or DESC
     */
    public WebResponseEntity loadPulseData(boolean boolThread, boolean boolResultDbWrite, String id, int limit, int offset, String order) {
        WebRequestEntity webRequestEntity = new WebRequestEntity();
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.GET_WORKOUT_PULSE);
        // The path param order is id, limit, offset, order. No query params are set.
        webRequestEntity.setUrlParams(new String[]{id, Integer.toString(limit), Integer.toString(offset), order});
        // アクセストークンを挿入
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());
        webRequestEntity.setResultDbWrite(boolResultDbWrite);
        WebResponseEntity webResponseEntity = null;

        // With boolThread false the response is returned. With true, the request is only started
        // and null is returned.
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
