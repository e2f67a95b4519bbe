/*
 * Handles event markers through the web API: fetch a from–to range, update one marker by code, add
 * a batch, and delete by code. Each method builds a new WebRequestEntity with its request code and
 * the access token from UserDefault. All but removeData choose between sendRequest (async, returns
 * null) and sendRequestThread (response returned). removeData always sends async and returns
 * nothing.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.web.WebEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.web.WebEventMarkerRecordsEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;

/**
 * イベントマーカーをWebで処理するためのクラス
 * 
 * 
 */
public class WebAppEventMarkers extends BaseAppModel {

    /**
     * A null context throws InvalidArgumentException in the base constructor.
     */
    public WebAppEventMarkers(Context context) {
        super(context);
    }

    /**
     * Webからイベントマーカーのデータを取得します。
     * 
     * @param async
     *            非同期で通信するかどうか(true：非同期・false：同期)
     * @param isResultDbWrite
     *            取得したデータを、DBに書き込むかどうか(true：書き込む・false：書き込まない)
     * @param from 取得範囲From
     * @param to 取得範囲To
     * @return Web通信のレスポンス(非同期の場合はnull)
     */
    public WebResponseEntity loadData(boolean async, boolean isResultDbWrite, String from, String to) {
        // Web通信に使用するEntityを生成
        WebRequestEntity webRequestEntity = new WebRequestEntity();

        // Web通信に使用するコードを設定
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.GET_EVENT_MARKER);

        // Web通信に使用するデータを設定
        webRequestEntity.setUrlParams(new String[] {from, to});

        // Web通信に使用するアクセストークンを設定
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());
        
        // DB書き込みフラグを設定
        webRequestEntity.setResultDbWrite(isResultDbWrite);
        
        // from and to go into the URL parameters in that order without checks. The DB-write flag
        // only travels in the entity for WebRequestAgent to act on.
        if(async){
            // Web通信を実行
            WebRequestAgent.sendRequest(this.getContext(), webRequestEntity, true);
            // On the async path the caller gets null and no response.
            return null;
        }else{
            // Web通信を実行
            return WebRequestAgent.sendRequestThread(this.getContext(), webRequestEntity, true);
        }
    }

    /**
     * Webのイベントマーカーを更新します。
     * 
     * @param async
     *            非同期で通信するかどうか(true：非同期・false：同期)
     * @param code
     *            イベントマーカーのコード
     * @param daytime
     *            日時
     * @param memo
     *            メモ
     * @param feeling
     *            気分
     * @param pulse
     *            脈拍
     * @param status
     *            ステータス
     * @return Web通信のレスポンス(非同期の場合はnull)
     */
    public WebResponseEntity updateData(boolean async, String code, String daytime, String memo, String feeling, Long pulse, String status) {
        // 引数チェック
        if (StringUtils.isEmpty(code)) {
            // Only code is required. The other fields may be null; pulse is a boxed Long for that
            // reason.
            throw (new InvalidArgumentException());
        }
        
        // Web通信に使用するEntityを生成
        WebRequestEntity webRequestEntity = new WebRequestEntity();

        // Web通信に使用するコードを設定
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.SET_EVENT_MARKER);

        // Web通信に使用するJSONを生成
        WebEventMarkerRecordEntity webEventMarkerRecordEntity = new WebEventMarkerRecordEntity();

        // Web通信に使うJSONの属性に値を設定
        webEventMarkerRecordEntity.setDaytime(daytime);
        webEventMarkerRecordEntity.setMemo(memo);
        webEventMarkerRecordEntity.setFeeling(feeling);
        // A default Gson instance leaves null fields out, so a null memo or pulse means no key at
        // all rather than a JSON null.
        webEventMarkerRecordEntity.setPulse(pulse);
        webEventMarkerRecordEntity.setStatus(status);

        // JSONをGsonで生成します。
        Gson gson = new Gson();
        String gsonString = gson.toJson(webEventMarkerRecordEntity);

        // 生成したGsonを設定
        webRequestEntity.setJsonBody(gsonString);
        // The marker code goes into the URL parameters, not the JSON body.
        webRequestEntity.setUrlParams(new String[]{code});

        // Web通信に使用するアクセストークンを設定
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());
        WebResponseEntity webResponseEntity = null;
        if(async){
            // Web通信を実行
            WebRequestAgent.sendRequest(this.getContext(), webRequestEntity, true);
        }else{
            // Web通信を実行
            webResponseEntity = WebRequestAgent.sendRequestThread(this.getContext(), webRequestEntity, true);
        }
        // Null on the async path.
        return webResponseEntity;
    }
    
    /**
     * Webのイベントマーカーを登録します。
     * 
     * @param async
     *            非同期で通信するかどうか(true：非同期・false：同期)
     * @param webEventMarkerRecordsEntity
     *            イベントマーカーのEntity
     * @return Web通信のレスポンス(非同期の場合はnull)
     */
    public WebResponseEntity storeData(boolean async, WebEventMarkerRecordsEntity webEventMarkerRecordsEntity) {
        // Web通信に使用するEntityを生成
        WebRequestEntity webRequestEntity = new WebRequestEntity();

        // Web通信に使用するコードを設定
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.ADD_EVENT_MARKER);

        // JSONをGsonで生成します。
        Gson gson = new Gson();
        // No argument check: a null entity makes Gson produce the body string "null".
        String gsonString = gson.toJson(webEventMarkerRecordsEntity);

        // 生成したGsonを設定
        webRequestEntity.setJsonBody(gsonString);
        
        // Web通信に使用するアクセストークンを設定
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());
        WebResponseEntity webResponseEntity = null;
        if(async){
            // Web通信を実行
            WebRequestAgent.sendRequest(this.getContext(), webRequestEntity, true);
        }else{
            // Web通信を実行
            webResponseEntity = WebRequestAgent.sendRequestThread(this.getContext(), webRequestEntity, true);
        }
        // Null on the async path.
        return webResponseEntity;
    }
    
    /**
     * Webのイベントマーカーを削除します。
     *
     * @param code
     *          対象のレコードコード
     *
     * */
    public void removeData(String code) {
        // 引数チェック
        if (StringUtils.isEmpty(code)) {
            // A null or empty code throws before any request. Otherwise the delete always goes
            // through the async sendRequest, so the caller gets no response from this method.
            throw (new InvalidArgumentException());
        }

        // Web通信に使用するEntityを生成
        WebRequestEntity webRequestEntity = new WebRequestEntity();

        // Web通信に使用するコードを設定
        webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.DEL_EVENT_MARKER);

        // 入力した値を設定
        webRequestEntity.setUrlParams(new String[]{code});

        // Web通信に使用するアクセストークンを設定
        webRequestEntity.setAccessToken(UserDefault.getAccessToken());

        // Web通信を実行
        WebRequestAgent.sendRequest(this.getContext(), webRequestEntity, true);
    }
}
