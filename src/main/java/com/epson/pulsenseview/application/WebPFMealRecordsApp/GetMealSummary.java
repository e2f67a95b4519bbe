/*
 * Describes the GET that reads daily meal calorie summaries and replaces the local summary table
 * with them. responseProcessing calls the static parseEntity, which checks the request code and
 * keeps each day's date and calorie intake. It then clears WorkMealsSummaryRecordsModel and
 * inserts every parsed record inside one transaction. The URL template needs its limit, offset and
 * order filled in before sending, and the request has no body.
 */
package com.epson.pulsenseview.application.WebPFMealRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkMealsSummaryRecordEntity;
import com.epson.pulsenseview.entity.webresponse.MealSummaryEntity;
import com.epson.pulsenseview.entity.webresponse.WebMealsSummaryEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkMealsSummaryRecordsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 食事データ概要取得処理
 * 
 *  
 */
public class GetMealSummary extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {

    /**
     * URLの取得
     * {@inheritDoc}
     * @see com.epson.pulsenseview.application.EpsonWebRequestSpec#getUrl()
     */
    @Override
    public String getUrl() {
    		// The three %s placeholders are left unfilled and must be substituted in order; limit
    		// 7 with offset 0 asks for the first seven daily summaries.
    		return AppConfig.getWebPfHostName()+"/1/wellness/users"+"/"+UserDefault.getUserId()+"/meals/daily_summary/?limit=%s&offset=%s&order=%s";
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
        // Parsing runs before the database is opened, so a reply with the wrong code throws
        // without touching the table.
        List<WorkMealsSummaryRecordEntity> records = parseEntity(entity);

        Database db = Database.open(true);
        // The delete runs before beginTransaction, outside it; when the reply is not OK the parsed
        // list is empty, so the table ends up empty.
        WorkMealsSummaryRecordsModel.deleteAll(db);
        // Inserts are grouped in one transaction; endTransaction sits in finally, so it runs even
        // if an insert throws, and setTransactionSuccessful is reached only when every insert
        // finishes.
        db.beginTransaction();
        try {
            for (WorkMealsSummaryRecordEntity record: records) {
                WorkMealsSummaryRecordsModel.insertOne(db, record);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Web応答結果のEntity変換サンプル
     * 
     * @param webResponse
     * @return 変換したもの
     */
    public static List<WorkMealsSummaryRecordEntity> parseEntity(WebResponseEntity webResponse) {
        List<WorkMealsSummaryRecordEntity> workMealSummary = new ArrayList<WorkMealsSummaryRecordEntity>();

        // Unlike the meal list parser, this does not guard against a null reply; it reads the code
        // directly.
        if (webResponse.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_MEAL_SUMMARY) {
            throw new BadLogicException("期待してないコード:" + webResponse.getEpsonWebRequestCode());
        }
        
        // A non-OK reply skips parsing; a null body, null items or an empty item list also leave
        // the list empty.
        if (webResponse.isOk()) {
            WebMealsSummaryEntity webBody = GsonHelper.fromJson(webResponse, WebMealsSummaryEntity.class);
            if (webBody != null) {
        	     if (webBody.getItems() != null) {
            	     if (webBody.getItems().size() > 0) {
            	   		for (MealSummaryEntity record: webBody.getItems()) {
            	   			// Each day keeps only its date and calorie intake; an item for one
            	   			// date with 1800 calories becomes one row holding just those two
            	   			// values.
            	   			WorkMealsSummaryRecordEntity workEntity = new WorkMealsSummaryRecordEntity();
            	   			workEntity.setDate(record.getDate());
            	   			workEntity.setCalorieIn(record.getCalorie_in());
	            	        workMealSummary.add(workEntity);		
            	   		}
            	     }
         	     }        		
             }
        }
        
        // The result is never null, so responseProcessing can loop over it without a check.
        return workMealSummary;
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
