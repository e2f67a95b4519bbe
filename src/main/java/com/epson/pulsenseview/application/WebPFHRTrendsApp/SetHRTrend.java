/*
 * Describes the PUT request that updates one existing heart-rate trend record and checks its
 * reply. It shares its headers and response check with the add request, and its URL ends in a
 * placeholder for the record id. The static parseEntity converts the returned record through
 * BaseHRTrend.toWorkEntity, or gives null when the body cannot be read.
 */
package com.epson.pulsenseview.application.WebPFHRTrendsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkHRTrendsEntity;
import com.epson.pulsenseview.entity.web.WebHRTrendEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;

/**
 * 心拍数トレンドデータ更新処理
 *
 */
public class SetHRTrend extends BaseHRTrend implements EpsonWebRequestSpec{

    /**
     * URLの取得
     * {@inheritDoc}
     * @see com.epson.pulsenseview.application.EpsonWebRequestSpec#getUrl()
     */
    @Override
    public String getUrl() {
        // The trailing %s must be filled with the id of the record to update; once filled for
        // record 7, the path ends in /physical_conditions/7.
        return AppConfig.getWebApiHostName() +"/pulsense-webapi/1/users" +
                "/" + UserDefault.getUserId() + "/physical_conditions/%s";
    }

    /**
     *  PUT メソッドの取得
     * {@inheritDoc}
     * @see com.epson.pulsenseview.application.EpsonWebRequestSpec#getMethod()
     */
    @Override
    public HttpMethod getMethod() {
        return HttpMethod.PUT;
    }

    /**
     * Authorizationの取得
     * {@inheritDoc}
     * @see com.epson.pulsenseview.application.EpsonWebRequestSpec#getAuthorization()
     */
    @Override
    public String getAuthorization() {
        // The token comes from UserDefault at call time, like the other trend requests.
        return "Bearer " + UserDefault.getAccessToken();
    }

    /**
     * レスポンス後処理
     * {@inheritDoc}
     * @see com.epson.pulsenseview.application.EpsonWebRequestSpec#responseProcessing(com.epson.pulsenseview.entity.webresponse.WebResponseEntity)
     */
    @Override
    public void responseProcessing(WebResponseEntity entity) {
        // Only the request code is verified; a wrong code raises BadLogicException, and the
        // updated record is not stored here.
        if (entity.getEpsonWebRequestCode() != EpsonWebRequestCode.SET_HR_TREND) {
            throw new BadLogicException("期待してないコード:" + entity.getEpsonWebRequestCode());
        }
    }

    /**
     * Web応答結果のEntity変換サンプル
     * 
     * @param webResponse
     * @return 変換したもの
     */
    public static WorkHRTrendsEntity parseEntity(WebResponseEntity webResponse) {
        // The code is checked before parsing, so a reply from another request is never converted.
        if (webResponse.getEpsonWebRequestCode() != EpsonWebRequestCode.SET_HR_TREND) {
            throw new BadLogicException("期待してないコード:" + webResponse.getEpsonWebRequestCode());
        }
        
        WebHRTrendEntity webHRTrend = GsonHelper.fromJson(webResponse, WebHRTrendEntity.class);
        // A body Gson cannot turn into an object gives null, so callers must handle a missing
        // result.
        return (webHRTrend != null) ? toWorkEntity(webHRTrend) : null;
    }

    /**
     * アクセプトの取得
     * {@inheritDoc}
     * @see com.epson.pulsenseview.application.EpsonWebRequestSpec#getAccept()
     */
    @Override
    public String getAccept() {
        return "application/json;charset=utf-8";
    }

    /**
     * コンテンツタイプの取得
     * {@inheritDoc}
     * @see com.epson.pulsenseview.application.EpsonWebRequestSpec#getContentType()
     */
    @Override
    public String getContentType() {
        // A JSON body carrying the updated fields is sent, so the content type is declared.
        return "application/json;charset=utf-8";
    }
}
