/*
 * Wraps the workout web API: uploading raw sensor data as a new workout, and listing, updating and
 * deleting workouts. Each method fills a WebRequestEntity with a request code, path params,
 * optional JSON body and the access token, and sends it through WebRequestAgent. The upload first
 * stores the sensor bytes in the local database and puts only the stored row's id on the request.
 * updateData and deleteData throw on an empty or null id before building a request.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.WorkoutEvent;
import com.epson.pulsenseview.constant.WorkoutType;
import com.epson.pulsenseview.entity.web.WebWorkoutAppendixEntity;
import com.epson.pulsenseview.entity.web.WebWorkoutRecordEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkBinaryBodyRecordsModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * フレームワーク For WorkoutRecord
 */
public class WebPFWorkoutRecords extends BaseAppModel {

    /**
     * コンストラクタ
     */
    public WebPFWorkoutRecords(Context context) {
        super(context);
    }

    /**
     * ワークステップフレームワーク: エクササイズ登録
     * @param boolThread 通信をスレッド内で行うかどうか
     * @param sensorByteBinary センサーデータ
     */
    public WebResponseEntity uploadDeviceData(boolean boolThread, byte[] sensorByteBinary) {
        WebRequestEntity webRequestEntity = new WebRequestEntity();
        // The upload is multipart, with a JSON part named "meta" and a binary part named "binary".
        webRequestEntity.setMultipart(true);
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.ADD_DEVICE_WORKOUT);
        // metaに入れるJSONを作成
        WebWorkoutRecordEntity jsonBody = new WebWorkoutRecordEntity();
        // The meta JSON always has an empty name and memo, type TRAINING and event WALK. It does
        // not depend on the sensor bytes.
        jsonBody.setName("");
        jsonBody.setMemo("");
        jsonBody.setType(WorkoutType.TRAINING);
        jsonBody.setEvent(WorkoutEvent.WALK);

        webRequestEntity.setJsonBody(new Gson().toJson(jsonBody));
        webRequestEntity.setJsonBodyName("meta");
        // DBにデータを登録
        webRequestEntity.setBinaryBodyId(WorkBinaryBodyRecordsModel.insertOne(Database.open(true), EpsonWebRequestCode.ADD_DEVICE_WORKOUT.toString(), sensorByteBinary));
        webRequestEntity.setBinaryBodyName("binary");
        // The path carries the stored user id, not a caller argument.
        webRequestEntity.setUrlParams(new String[]{UserDefault.getUserId()});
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
     * ワークステップフレームワーク: エクササイズ 取得(日付期間指定)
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
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.GET_WORKOUT);
        // Limit and offset are ints written out via Long.toString, which gives the same text as
        // for an int.
        webRequestEntity.setUrlParams(new String[]{Long.toString(limit), Long.toString(offset), order});
        Map<String, String> queries = new HashMap<>();
        queries.put("from", from);
        queries.put("to", to);
        webRequestEntity.setQueryParams(queries);
        // アクセストークンを挿入
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());
        webRequestEntity.setResultDbWrite(boolResultDbWrite);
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
     * ワークステップフレームワーク: エクササイズ更新
     * @param boolThread 通信をスレッド内で行うかどうか
     * @param id 活動ID
     * @param name エクササイズ名
     * @param memo メモ
     * @param type 種別
     * @param event イベント
     */

    public WebResponseEntity updateData(boolean boolThread, String id, String name, String memo, String type, String event) {
        // 引数チェック
        if (StringUtils.isEmpty(id)) {
            // Uses commons-lang StringUtils.isEmpty, so both null and "" throw.
            throw new InvalidArgumentException();
        }
        WebResponseEntity webResponseEntity = null;

        WebRequestEntity webRequestEntity = new WebRequestEntity();
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.SET_WORKOUT);
        // The body holds name, memo, type and event as given. Null values are passed to Gson
        // unchanged.
        WebWorkoutAppendixEntity body = new WebWorkoutAppendixEntity();
        body.setName(name);
        body.setMemo(memo);
        body.setType(type);
        body.setEvent(event);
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
     * ワークステップフレームワーク: エクササイズ削除
     *
     * @param id 活動ID
     */
    public WebResponseEntity deleteData(String id) {
        // 引数チェック
        if (StringUtils.isEmpty(id)) {
            throw new InvalidArgumentException();
        }

        WebRequestEntity webRequestEntity = new WebRequestEntity();
        WebResponseEntity webResponseEntity;
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.DEL_WORKOUT);
        webRequestEntity.setUrlParams(new String[]{id});
        // アクセストークンを挿入
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());
        // Delete always waits for the response, unlike the other methods here, which offer an
        // async option.
        webResponseEntity = WebRequestAgent.sendRequestThread(getContext(), webRequestEntity, true);
        return webResponseEntity;
    }
}
