/*
 * Describes the GET that reads a page of meal records for the stored user and converts the list
 * reply into work entities. getUrl returns a template whose limit, offset and order must be filled
 * in. responseProcessing only checks the code and leaves conversion to the static parseEntity.
 * That parser separates a null reply, a reply with the wrong code, and an error reply.
 */
package com.epson.pulsenseview.application.WebPFMealRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkMealRecordEntity;
import com.epson.pulsenseview.entity.web.WebMealRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebMealRecordsEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;

import java.util.ArrayList;
import java.util.List;

/**
 * 食事データ取得処理
 * 
 *  
 */
public class GetMeal extends BaseMeal implements EpsonWebRequestSpec {

    /**
     * URLの取得
     * {@inheritDoc}
     * @see com.epson.pulsenseview.application.EpsonWebRequestSpec#getUrl()
     */
    @Override
    public String getUrl() {
        // A missing user id fails here with BadLogicException instead of producing a path
        // containing the text null.
        if (UserDefault.getUserId() == null) {
            throw new BadLogicException();
        }
        // Limit, offset and order are returned as unfilled %s placeholders; for example, limit 10
        // with offset 0 asks for the first ten meals.
        return AppConfig.getWebPfHostName()+"/1/wellness/users"+
        "/"+UserDefault.getUserId()+"/meals/?limit=%s&offset=%s&order=%s";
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
        // Only the code is checked; storing or converting the meals is left to parseEntity.
        if (entity.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_MEAL) {
            throw new BadLogicException("期待してないコード:" + entity.getEpsonWebRequestCode());
        }
        // do nothing
    }

    /**
     * Web応答結果のEntity変換サンプル
     * 
     * @param webResponse
     * @return 変換したもの
     * @throws BadLogicException
     */
    public static List<WorkMealRecordEntity> parseEntity(WebResponseEntity webResponse)
                throws BadLogicException { 
        // The list starts empty, and that empty list is what an error reply or an unreadable body
        // returns.
        List<WorkMealRecordEntity> workMeals = new ArrayList<WorkMealRecordEntity>();
        
        // Three cases: a GET_MEAL reply is parsed, a reply with another code raises
        // BadLogicException naming that code, and a null reply raises BadLogicException with
        // NetworkError.
        if (webResponse != null && webResponse.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_MEAL) {
            WebMealRecordsEntity body = GsonHelper.fromJson(webResponse, WebMealRecordsEntity.class);
            // Items are converted only when the reply is OK and the body parsed, so an error reply
            // with the right code returns an empty list instead of throwing.
            if (webResponse.isOk() && body != null) {
                for (WebMealRecordEntity webMeal: body.getItems()) {
                    workMeals.add(toWorkEntity(webMeal));
                }
            }
        } else if (webResponse != null) {
            throw new BadLogicException("期待してないコード:" + webResponse.getEpsonWebRequestCode());
        } else {
            throw new BadLogicException("NetworkError");
        }
        return workMeals;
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
        // The GET sends no body, so no content type is declared.
        return null;
    }
}
