/*
 * Describes the POST request that adds one heart-rate trend record through the web API and checks
 * its reply. The sender reads the URL, method, headers and response check through the
 * EpsonWebRequestSpec methods. The static parseEntity turns the reply body into a
 * WorkHRTrendsEntity using the shared converter in BaseHRTrend. The user id and access token are
 * read from UserDefault on every call, so they must be set before the request is built.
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
 * 心拍数トレンドデータ設定処理
 *  
 */
public class AddHRTrend extends BaseHRTrend implements EpsonWebRequestSpec {

    /**
     * URLの取得
     * {@inheritDoc}
     * @see com.epson.pulsenseview.application.EpsonWebRequestSpec#getUrl()
     */
    @Override
    public String getUrl() {
        // Targets the collection path with a trailing slash and no record id or placeholder; for
        // user 42 the path ends in /pulsense-webapi/1/users/42/physical_conditions/.
        return AppConfig.getWebApiHostName() +"/pulsense-webapi/1/users" +
                "/" + UserDefault.getUserId() + "/physical_conditions/";
    }

    /**
     * POST メソッドの取得
     * {@inheritDoc}
     * @see com.epson.pulsenseview.application.EpsonWebRequestSpec#getMethod()
     */
    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    /**
     * Authorizationの取得
     * {@inheritDoc}
     * @see com.epson.pulsenseview.application.EpsonWebRequestSpec#getAuthorization()
     */
    @Override
    public String getAuthorization() {
        // The token is read at call time, so a token stored in UserDefault after this object was
        // created is still used.
        return "Bearer " + UserDefault.getAccessToken();
    }

    /**
     * レスポンス後処理
     * {@inheritDoc}
     * @see com.epson.pulsenseview.application.EpsonWebRequestSpec#responseProcessing(com.epson.pulsenseview.entity.webresponse.WebResponseEntity)
     */
    @Override
    public void responseProcessing(WebResponseEntity entity) {
        // Only checks that the reply carries the add code and raises BadLogicException for any
        // other code; nothing is parsed or stored here.
        if (entity.getEpsonWebRequestCode() != EpsonWebRequestCode.ADD_HR_TREND) {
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
        // The code is checked first, so a reply from another request is never parsed as a trend
        // record.
        if (webResponse.getEpsonWebRequestCode() != EpsonWebRequestCode.ADD_HR_TREND) {
            throw new BadLogicException("期待してないコード:" + webResponse.getEpsonWebRequestCode());
        }
        
        WebHRTrendEntity webHRTrend = GsonHelper.fromJson(webResponse, WebHRTrendEntity.class);
        // When Gson yields no object, null is returned rather than an empty entity, so callers
        // must check the result.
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
        return "application/json;charset=utf-8";
    }
}
