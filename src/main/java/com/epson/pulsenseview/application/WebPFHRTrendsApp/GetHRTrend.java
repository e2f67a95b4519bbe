/*
 * Describes the GET request that reads a page of heart-rate trend records for the stored user and
 * converts the list reply into work entities. getUrl returns a template whose limit, offset and
 * order must be filled in before sending. responseProcessing only verifies the request code and
 * leaves conversion to the static parseEntity, which returns a list instead of the single entity
 * the add and set parsers return.
 */
package com.epson.pulsenseview.application.WebPFHRTrendsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkHRTrendsEntity;
import com.epson.pulsenseview.entity.web.WebHRTrendEntity;
import com.epson.pulsenseview.entity.web.WebHRTrendsEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;

import java.util.ArrayList;
import java.util.List;

/**
 * 心拍数トレンドデータ取得処理
 *  
 */
public class GetHRTrend extends BaseHRTrend implements EpsonWebRequestSpec {

    /**
     * URLの取得
     * {@inheritDoc}
     * @see com.epson.pulsenseview.application.EpsonWebRequestSpec#getUrl()
     */
    @Override
    public String getUrl() {
        // Checking the user id first makes a missing login fail with BadLogicException instead of
        // producing a path containing the text null.
        if (UserDefault.getUserId() == null) {
            throw new BadLogicException();
        }
        // The three %s placeholders are returned unfilled and must be substituted in order; for
        // example, limit 20 with offset 40 asks for the third page of 20 records.
        return AppConfig.getWebApiHostName() +"/pulsense-webapi/1/users" +
            		"/" + UserDefault.getUserId() + "/physical_conditions/?limit=%s&offset=%s&order=%s";
    }

    /**
     * GET メソッドの取得
     * {@inheritDoc}
     * @see com.epson.pulsenseview.application.EpsonWebRequestSpec#getMethod()
     */
    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    /**
     * Authorizationの取得
     * {@inheritDoc}
     * @see com.epson.pulsenseview.application.EpsonWebRequestSpec#getAuthorization()
     */
    @Override
    public String getAuthorization() {
        return "Bearer " + UserDefault.getAccessToken();
    }

    /**
     * レスポンス後処理
     * {@inheritDoc}
     * @see com.epson.pulsenseview.application.EpsonWebRequestSpec#responseProcessing(com.epson.pulsenseview.entity.webresponse.WebResponseEntity)
     */
    @Override
    public void responseProcessing(WebResponseEntity entity) {
        // A mismatched code raises BadLogicException; a matching reply needs nothing more, because
        // nothing is stored at this step.
        if (entity.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_HR_TREND) {
            throw new BadLogicException("期待してないコード:" + entity.getEpsonWebRequestCode());
        }
        // do nothing
    }

    /**
     * Web応答結果のEntity変換サンプル
     * 
     * @param webResponse
     * @return 変換したもの
     */
    public static List<WorkHRTrendsEntity> parseEntity(WebResponseEntity webResponse) { 
        // The list starts empty, so a body Gson cannot turn into an object gives an empty list,
        // never null.
        List<WorkHRTrendsEntity> workHRTrends = new ArrayList<WorkHRTrendsEntity>();
        
        if (webResponse.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_HR_TREND) {
            throw new BadLogicException("期待してないコード:" + webResponse.getEpsonWebRequestCode());
        }
        
        WebHRTrendsEntity body = GsonHelper.fromJson(webResponse, WebHRTrendsEntity.class);
        if (body != null) {
	        // Items are converted in the order the server returned them, so the list mirrors the
	        // requested page.
	        for (WebHRTrendEntity webHRTrend: body.getItems()) {
	            workHRTrends.add(toWorkEntity(webHRTrend));
	        }
        }
        return workHRTrends;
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
        // This GET sends no body, so no content type is declared.
        return null;
    }
}
