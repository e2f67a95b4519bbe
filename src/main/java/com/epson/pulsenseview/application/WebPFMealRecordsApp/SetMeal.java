/*
 * Describes the PUT that updates one meal record on the wellness platform and then mirrors the
 * returned record into the local work table. responseProcessing checks the set code and decodes
 * the UTF-8 body with Gson. It then clears WorkMealRecordsModel and inserts the single converted
 * record through BaseMeal.storeResult, the same storage path the add request uses.
 */
package com.epson.pulsenseview.application.WebPFMealRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.web.WebMealRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkMealRecordsModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * 食事データ更新処理
 * 
 *  
 */
public class SetMeal extends BaseMeal implements EpsonWebRequestSpec {

    /**
     * URLの取得
     * {@inheritDoc}
     * @see com.epson.pulsenseview.application.EpsonWebRequestSpec#getUrl()
     */
    @Override
    public String getUrl() {
        // The trailing %s must be filled with the id of the meal to update; once filled for id 15,
        // the path ends in /meals/15.
        return AppConfig.getWebPfHostName()+"/1/wellness/users" + "/" +UserDefault.getUserId()+
        "/meals/%s";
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
        return "Bearer " + UserDefault.getAccessToken();
    }

    /**
     * レスポンス後処理
     * {@inheritDoc}
     * @see com.epson.pulsenseview.application.EpsonWebRequestSpec#responseProcessing(com.epson.pulsenseview.entity.webresponse.WebResponseEntity)
     */
    @Override
    public void responseProcessing(WebResponseEntity entity) {
        // A wrong code raises BadLogicException before the body is read, so the local table is
        // only touched for set replies.
        if (entity.getEpsonWebRequestCode() != EpsonWebRequestCode.SET_MEAL) {
            throw new BadLogicException("期待してないコード:" + entity.getEpsonWebRequestCode());
        }
        
        // webBody stays null if parsing fails. Both exceptions are only printed, and a null body
        // stops processing before the database step.
        WebMealRecordEntity webBody = null;
        Gson gson = new Gson();
        try {
            // The body bytes are decoded as UTF-8 before parsing, matching the charset declared in
            // the headers.
            webBody = gson.fromJson(new String(entity.getBody(), "UTF-8"), WebMealRecordEntity.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (webBody == null) {
            return;
        }

        
        Database db = Database.open(true);
        // The whole work table is emptied before the insert, so it holds only the updated record
        // afterwards; the two calls run without a transaction.
        WorkMealRecordsModel.deleteAll(db);
        storeResult(db, webBody);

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
        // The updated meal is sent as a JSON body, so the content type is declared.
        return "application/json;charset=utf-8";
    }
}
