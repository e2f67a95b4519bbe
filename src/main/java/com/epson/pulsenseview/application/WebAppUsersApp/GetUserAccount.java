/*
 * Fetches the current user's account from the web platform host with a bearer token. When the
 * response is flagged for a DB write, it replaces the work account table with the result, which
 * also updates preferences through storeResult, and then upserts the cache account table.
 * parseEntity does the same conversion with no writes and returns zero or one records.
 */
package com.epson.pulsenseview.application.WebAppUsersApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;
import com.epson.pulsenseview.entity.web.WebAccountEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.CacheAccountRecordModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkAccountRecordModel;

import java.util.ArrayList;
import java.util.List;

/**
 * GET user accountリクエスト (ユーザーアカウント取得リクエスト).
 * <p>
 * 
 */
public class GetUserAccount extends BaseUserAccount implements EpsonWebRequestSpec {

    @Override
    public String getUrl() {

        String url = AppConfig.getWebPfHostName();
        // users APIの追加
        url = url + "/1/users";
        // Query Stringが無い場合USER ID
        url = url + "/" + UserDefault.getUserId() + "/";
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getAccept() {
        return "application/json";
    }

    @Override
    public String getContentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getAuthorization() {
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void responseProcessing(WebResponseEntity webRes) {

        if(webRes.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_ACCOUNT){

        	WebAccountEntity webEntity = GsonHelper.fromJson(webRes, WebAccountEntity.class);

        	if (webEntity != null) {

            	// isResultDbWrite gates all persistence; when it is false, the parsed account is
            	// simply dropped.
            	if(webRes.isResultDbWrite()){

	        		// WorkDatabaseオープン
                	Database workDb = Database.open(true);
        			// The delete and the insert share one transaction. endTransaction rolls both
        			// back unless setTransactionSuccessful was reached, so a failure leaves the
        			// earlier work rows in place.
        			workDb.beginTransaction();
        			try{
        				// 削除→登録
        				WorkAccountRecordModel.deleteAll(workDb);

        				// WEBから取れた値をWorkDBに追加
		        		storeResult(workDb, webEntity);

		        		workDb.setTransactionSuccessful();

	                } finally {
	                	workDb.endTransaction();
	                }

        			// 全てのDB処理が成功したら、WebDBも更新
            		CacheAccountRecordModel.insertOrUpdateOne(Database.open(false), BaseUserAccount.toWorkEntity(webEntity));

            	}

            }
        }else{
            throw new BadLogicException("期待してないコード:"+webRes.getEpsonWebRequestCode());
        }
    }

    /**
     * WebAccountEntityから、WorkAccountRecordEntityのリストへ変換.
     * 
     * @param webRes
     * @return listWork
     */
    public static List<WorkAccountRecordEntity> parseEntity(WebResponseEntity webRes){

    	List<WorkAccountRecordEntity> listWork = new ArrayList<>();
        if(webRes.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_ACCOUNT){
	    	WebAccountEntity webEntity = GsonHelper.fromJson(webRes, WebAccountEntity.class);

        	if (webEntity != null) {
      			listWork.add(BaseUserAccount.toWorkEntity(webEntity));
            }

        }else{
            throw new BadLogicException("期待してないコード:"+webRes.getEpsonWebRequestCode());
        }
        return listWork;

    }
}
